/*
 * Gson target for the sign-in reply. LoginActivity accepts it only when error is 0, then sets the
 * password on data and saves the whole model.
 */
package com.telrevan.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserModel {

    @SerializedName("error")
    @Expose
    private int error;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private DataModel data;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public DataModel getData() {
        return data;
    }
}
