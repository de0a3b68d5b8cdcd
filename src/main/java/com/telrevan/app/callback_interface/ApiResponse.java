/*
 * Callback pair for an untyped Retrofit call: a received HTTP response or a failure.
 */
package com.telrevan.app.callback_interface;

import retrofit2.Call;
import retrofit2.Response;

public interface ApiResponse {
    public void onResponse(Call<Object> call, Response<Object> response);

    public void onFailure(Call<Object> call, Throwable t);
}
