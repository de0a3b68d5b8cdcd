/*
 * Declares a GET to v1/verify_subscription/, relative to BASE_URL, that takes no parameters and is
 * parsed into a StatusModel.
 */
package com.telrevan.app.api.ActiveSubscription;

import com.telrevan.app.model.subscriptionstatus.StatusModel;

import retrofit2.Call;
import retrofit2.http.GET;

public interface Api {
    String BASE_URL = "https://api.vpn-service.example/";

    @GET("v1/verify_subscription/")
    Call<StatusModel> getStatus();

}
