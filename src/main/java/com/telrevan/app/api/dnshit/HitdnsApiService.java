package com.telrevan.app.api.dnshit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The full URL passed in replaces the client's base URL for this call.
 */
public interface HitdnsApiService {

    @GET // Define a GET request without a specific URL path
    Call<ResponseBody> makeApiRequest(@Url String fullUrl); // Pass the full URL as a parameter
}
