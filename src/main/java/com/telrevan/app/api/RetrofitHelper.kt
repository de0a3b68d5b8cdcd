/*
 * Builds a new Retrofit object on each call, with a Gson converter, on one shared OkHttp client.
 * Interceptors run in the order they are added, so MyInterceptor's headers are already set when
 * ApiAddressInterceptor runs.
 */
package com.telrevan.app.api

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
   val BASE_URL = "https://api.service.example/"
    private val client = OkHttpClient.Builder().apply {
        addInterceptor(MyInterceptor())
        addInterceptor(com.telrevan.app.network.ApiAddressInterceptor())
    }.build()
    fun getInstance(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }
}
