/*
 * Fetches the server list through APIClient with the stored bearer token and forwards the result
 * to the GetServerListInterface listener. getServerList only enqueues the call. The listener later
 * gets onServerListResponse for any HTTP reply, or onServerListFailure for network or conversion
 * errors.
 */
package com.telrevan.app.api;

import android.content.Context;
import android.util.Log;

import com.telrevan.app.model.ServerListModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.util.UserSharedPreference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetServerApi {
    Context context;
    GetServerListInterface apiResponseCallback;

    public interface GetServerListInterface {
        public void onServerListResponse(Call<ServerListModel> call, Response<ServerListModel> response);

        public void onServerListFailure(Call<ServerListModel> call, Throwable t);
    }

    public GetServerApi(Context context, GetServerListInterface apiResponseCallback) {
        this.context = context;
        this.apiResponseCallback = apiResponseCallback;

    }

    public void getServerList() {

        // Passes "name" and "ASC" as the first two arguments, the same values AllLocationFragment
        // uses.
        APIClient.getClient().getServerList("name", "ASC", "Bearer " + UserSharedPreference.getToken(), "application/json")
                .enqueue(new Callback<ServerListModel>() {
                    @Override
                    public void onResponse(Call<ServerListModel> call, Response<ServerListModel> response) {
                        Log.d("TAG-Code", response.code() + "");
                        try {

                            // Exceptions from the listener are logged and dropped here, whereas
                            // GetFavServerApi passes them to onFailure.
                            apiResponseCallback.onServerListResponse(call, response);
                        } catch (Exception e) {
                            Log.e("TAG", "onResponse: ", e);

                        }
                    }

                    @Override
                    public void onFailure(Call<ServerListModel> call, Throwable t) {
                        call.cancel();
                        // Only non-HTTP failures go here; error status codes still arrive through
                        // onServerListResponse.
                        apiResponseCallback.onServerListFailure(call, t);


                    }
                });

    }


}
