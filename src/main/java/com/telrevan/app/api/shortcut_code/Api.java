/*
 * Declares a GET to v1/shortcode_details/, relative to BASE_URL, parsed into a shortcut_code
 * model.
 */
package com.telrevan.app.api.shortcut_code;

import com.telrevan.app.model.shortcutcode.shortcut_code;

import retrofit2.Call;
import retrofit2.http.GET;

public interface Api {
    String BASE_URL = "https://api.vpn-service-alt.example/";

    @GET("v1/shortcode_details/")
    Call<shortcut_code> getShortcutData();

}
