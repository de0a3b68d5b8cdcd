/*
 * Adds a JSON content type, the platform, the app version and a bearer token to every request. The
 * token is read from UserSharedPreference on each call, so a changed token is used from the next
 * request on.
 */
package com.telrevan.app.api

import com.telrevan.app.util.UserSharedPreference

import okhttp3.Interceptor
import okhttp3.Response

class MyInterceptor :Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {

        val bearerToken = UserSharedPreference.getToken()
        val request = chain.request()
            .newBuilder()
            .addHeader("Content-Type", "application/json")
            .addHeader("X-PLATFORM", "android")
            .addHeader("Authorization", "Bearer $bearerToken")
            .addHeader("X-APP-VERSION-ANDROID", "1.15.18")

            .build()
        return chain.proceed(request)
    }
}
