/*
 * OkHttp interceptor that copies each outgoing request and adds JSON content type, platform, app
 * version and bearer authorization headers before passing it on.
 */
package com.telrevan.app.api.shortcut_code;

import com.telrevan.app.util.UserSharedPreference;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class interceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        // The token is read on every request, so a newly stored token applies to the next call.
        String token = UserSharedPreference.getToken();
        Request request = chain.request()
                .newBuilder()
                .addHeader("Content-Type", "application/json")
                .addHeader("X-PLATFORM", "android")
                .addHeader("X-APP-VERSION-ANDROID", "1.15.18")
                .addHeader("Authorization", "Bearer " + token)
                .build();
        return chain.proceed(request);
    }
}
