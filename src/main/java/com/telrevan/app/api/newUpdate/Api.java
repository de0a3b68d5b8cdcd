/*
 * Declares a POST that sends a newVersion body and reads one back. The leading slash makes
 * Retrofit resolve the path from the host root.
 */
package com.telrevan.app.api.newUpdate;

import com.telrevan.app.model.newVersion;
import com.telrevan.app.util.UserSharedPreference;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Api {
    String BASE_URL = "https://api.vpn-service.example/";

    String token = UserSharedPreference.getToken();
    @POST("/api/update_available")

    Call<newVersion> getNewVersionUpdate(@Body newVersion version);


}
