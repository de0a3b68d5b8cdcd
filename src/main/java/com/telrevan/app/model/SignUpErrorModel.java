/*
 * Gson target for the body of a failed sign-up. error is parsed, but only message has a getter.
 */
package com.telrevan.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpErrorModel {

    @SerializedName("error")
    @Expose
    private int error;

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
