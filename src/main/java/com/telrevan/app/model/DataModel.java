/*
 * Holds the signed-in session: a token and user info mapped from the JSON keys "token" and
 * "userinfo", plus the password kept beside them. The constructor sets all three, and each has a
 * setter to replace it.
 */
package com.telrevan.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataModel {

    @SerializedName("token")
    @Expose
    private  String token;

    @SerializedName("userinfo")
    @Expose
    private  UserInfoModel userinfo;

    private String pass;


    public DataModel(UserInfoModel userInfoModel, String jwt_token, String password) {
        this.token = jwt_token;
        this.userinfo = userInfoModel;
        this.pass = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfoModel getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfoModel userinfo) {
        this.userinfo = userinfo;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
