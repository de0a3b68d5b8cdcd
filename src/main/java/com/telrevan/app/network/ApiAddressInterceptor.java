package com.telrevan.app.network;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends every request to the address in the system property telrevan.api (for example
 * http://127.0.0.1:8085) when it is set: scheme, host and port are replaced, path and query are
 * kept, and the original host is sent as the Host header. The property is read on each request; when it is unset the request goes out unchanged.
 */
public class ApiAddressInterceptor implements Interceptor {

    public static final String API_PROPERTY = "telrevan.api";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String address = System.getProperty(API_PROPERTY);
        if (address == null || address.isEmpty()) {
            return chain.proceed(request);
        }
        HttpUrl target = HttpUrl.parse(address);
        if (target == null) {
            throw new IOException(API_PROPERTY + " is not an http(s) URL: " + address);
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
        // The original host goes along in the Host header, as through a reverse proxy.
        return chain.proceed(request.newBuilder().url(url).header("Host", request.url().host()).build());
    }
}
