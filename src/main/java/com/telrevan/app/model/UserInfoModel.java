/*
 * Gson target for a user's profile fields. It has no setters, so it is read-only after parsing.
 */
package com.telrevan.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoModel {

    /**
     * A missing key leaves this at 0.
     */
    @SerializedName("user_id")
    @Expose
    private int userId;

    @SerializedName("fullname")
    @Expose
    private String fullname;

    @SerializedName("email")
    @Expose
    private String email;

    /**
     * May be null.
     */
    @SerializedName("avatar")
    @Expose
    private String avatar;

    /**
     * Held as the raw string the server sends; nothing here maps it to fixed values.
     */
    @SerializedName("status")
    @Expose
    private String status;

    public int getUserId() {
        return userId;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getStatus() {
        return status;
    }
}
