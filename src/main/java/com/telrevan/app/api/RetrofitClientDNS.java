/*
 * getRetrofitInstance creates the Retrofit object on its first call and returns that same object
 * afterwards. Callers create their service interface from it.
 */
package com.telrevan.app.api;

import com.telrevan.app.network.ApiAddressInterceptor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the DNS leak test service (YourApiServiceDNS), built once.
 */
public class RetrofitClientDNS {

    private static final String BASE_URL = "https://bash.ws/";

    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            // Requests pass through ApiAddressInterceptor, so the same system property can
            // redirect this host too.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new ApiAddressInterceptor())
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
