package com.telrevan.app.network;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client for APIInterface once and hands out the same interface afterwards.
 * The scalars converter comes before Gson, so Call<String> endpoints (isAppUpdated) get the raw
 * body while every other endpoint is parsed by Gson.
 */
public class APIClient {

    private static final String BASE_URL = "https://api.vpn-service.example/api/";

    private static APIInterface apiInterface;

    public static synchronized APIInterface getClient() {
        if (apiInterface == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new ApiAddressInterceptor())
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiInterface = retrofit.create(APIInterface.class);
        }
        return apiInterface;
    }
}
