/*
 * Sends a favourite toggle for one server through APIClient with the stored bearer token. The
 * reply goes to the PostFavServerAPIApiResponse listener given at construction. postFavServerAPI
 * only enqueues the call; Retrofit later invokes onResponse or onFailure on the Android main
 * thread, and both are forwarded to the listener.
 */
package com.telrevan.app.api;

import android.content.Context;
import android.util.Log;

import com.telrevan.app.model.FavouriteModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.util.UserSharedPreference;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetFavServerApi {
    Context context;
    PostFavServerAPIApiResponse apiResponseCallback;

    public interface PostFavServerAPIApiResponse {
        public void onResponse(Call<FavouriteModel> call, Response<FavouriteModel> response);

        public void onFailure(Call<FavouriteModel> call, Throwable t);
    }

    public GetFavServerApi(Context context, PostFavServerAPIApiResponse apiResponseCallback) {
        this.context = context;
        this.apiResponseCallback = apiResponseCallback;


    }

    public void postFavServerAPI(int serverID) {

        UserSharedPreference.getInstance(context);


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_id", serverID);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The server id is passed as a string argument alongside the bearer header and the content
        // type.
        APIClient.getClient().postFavServer(String.valueOf(serverID), "Bearer " + UserSharedPreference.getToken(), "application/json").enqueue(new Callback<FavouriteModel>() {
            @Override
            public void onResponse(Call<FavouriteModel> call, Response<FavouriteModel> response) {
                Log.d("TAG-Code", response.code() + "");
                try {
                    // An exception thrown by the listener's onResponse is handed to its onFailure,
                    // so a single call can reach both methods.
                    apiResponseCallback.onResponse(call, response);
                } catch (Exception ex) {
                    apiResponseCallback.onFailure(call, ex);
                    Log.e("TAG", "onResponse: ", ex);

                }
            }

            @Override
            public void onFailure(Call<FavouriteModel> call, Throwable t) {
                call.cancel();
                // Network and conversion failures are forwarded unchanged after the call is
                // cancelled.
                apiResponseCallback.onFailure(call, t);

            }
        });
    }


}
