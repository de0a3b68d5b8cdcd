/*
 * Shows the user's favourite servers in a swipe-to-refresh list and lets them open or unfavourite
 * one. init sets up the views and loads the list from the favourites endpoint straight away. Every
 * reload clears the shared serverList and refills it from the reply. Row events come back through
 * the ServerSelection callbacks. A selection hands the Datum at that index to the host activity,
 * and a favourite toggle posts the server id through GetFavServerApi, whose reply triggers a full
 * reload. On success or error the progress bar is hidden and either the list or the error text is
 * shown.
 */
package com.telrevan.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telrevan.app.R;
import com.telrevan.app.adapter.FavouriteListAdapter;
import com.telrevan.app.adapter.RecommendedListAdapter;
import com.telrevan.app.api.GetFavServerApi;
import com.telrevan.app.callback_interface.SelectedServerDataParse;
import com.telrevan.app.model.Datum;
import com.telrevan.app.model.FavouriteModel;
import com.telrevan.app.model.ServerListModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.network.APIInterface;
import com.telrevan.app.util.GeneralMethods;
import com.telrevan.app.util.UserSharedPreference;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouriteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RecommendedListAdapter.ServerSelection, GetFavServerApi.PostFavServerAPIApiResponse {


    /**
     * The fragment itself, handed to each adapter so row taps and favourite toggles come back to
     * onServerSelection and onFavServer.
     */
    RecommendedListAdapter.ServerSelection serverSelectionInterface = this;

    APIInterface apiInterface;
    /**
     * Shared with every adapter built here; positions the adapter reports are used directly as
     * indexes into this list.
     */
    ArrayList<Datum> serverList = new ArrayList<>();

    FavouriteListAdapter favouriteListAdapter;

    RecyclerView recyclerView;

    LinearLayoutManager linearLayoutManager;

    TextView errorMsg;
    ProgressBar progressBar;
    SwipeRefreshLayout swipRefreshLayout;
    int unfavPosition;

    /**
     * Created on the first favourite toggle and reused afterwards, with this fragment as the
     * receiver of its replies.
     */
    GetFavServerApi getFavServerApi;

    public static FavouriteFragment newInstance(String param1, String param2) {
        return new FavouriteFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recomended, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    SelectedServerDataParse selectedServerDataParse;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SelectedServerDataParse, or this cast throws
        // ClassCastException when the fragment attaches.
        selectedServerDataParse = (SelectedServerDataParse) context;

    }

    public void init(View view) {

        errorMsg = view.findViewById(R.id.errorMsg);
        progressBar = view.findViewById(R.id.progress_bar);
        swipRefreshLayout = view.findViewById(R.id.swipRefresh);
        swipRefreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The first adapter wraps the still-empty serverList; a successful load below swaps in a
        // fresh adapter over the filled list.
        favouriteListAdapter = new FavouriteListAdapter(getContext(), serverSelectionInterface, serverList);
        recyclerView.setAdapter(favouriteListAdapter);
        callGetServerListAPI();
    }

    private void callGetServerListAPI() {

        try {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorMsg.setVisibility(View.GONE);
            // Cleared before the request so a refresh replaces the previous results rather than
            // appending to them.
            serverList.clear();

            APIInterface apiInterface = APIClient.getClient();
            // getInstance is called with the context before the static getToken read; the returned
            // instance is not kept.
            UserSharedPreference.getInstance(getContext());
            // The stored token is sent as a Bearer credential with each request.
            Call<ServerListModel> call = apiInterface.getFavServerList("id", "ASC", "Bearer " + UserSharedPreference.getToken(), "application/json");

            call.enqueue(new Callback<ServerListModel>() {
                @Override
                public void onResponse(Call<ServerListModel> call, Response<ServerListModel> response) {

                    Log.d("TAG-Code", response.code() + "");
                    try {
                        // Only 200 counts as success; a 401 matches neither branch, so the view
                        // stays in its loading state with no message.
                        if (response.code() == 200) {
                            Log.i("TAG-Body", "" + response.body().getData().toString());
                            serverList.addAll(response.body().getData());
                            // An empty favourites reply shows the "No Data Found" text instead of
                            // an empty list.
                            if (serverList.size() > 0) {
                                favouriteListAdapter = new FavouriteListAdapter(getContext(), serverSelectionInterface, serverList);
                                recyclerView.setAdapter(favouriteListAdapter);
                                progressBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                errorMsg.setText("No Data Found");
                                progressBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                errorMsg.setVisibility(View.VISIBLE);
                            }
                        } else if (response.code() != 401) {
                            try {
                                // Error bodies are read as JSON with a "message" field. If parsing
                                // fails, the HTTP status message is shown instead.
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                errorMsg.setText(jsonObject.getString("message"));
                            } catch (JSONException | IOException e) {
                                errorMsg.setText(response.message());
                                e.printStackTrace();
                            }
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            errorMsg.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        errorMsg.setText(response.message());
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        errorMsg.setVisibility(View.VISIBLE);
                        Log.e("TAG", "onResponse: ", e);
                    }
                }

                @Override
                public void onFailure(Call<ServerListModel> call, Throwable t) {
                    // Reached when the call fails without a usable response, for example a network
                    // or conversion error; the throwable's message is shown.
                    call.cancel();
                    errorMsg.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    errorMsg.setVisibility(View.VISIBLE);
                }
            });

        } catch (NullPointerException e) {
            Log.e("TAG", "callAPI: ", e);
            errorMsg.setText(e.getMessage());
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            errorMsg.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e("TAG", "callAPI: ", e);
            errorMsg.setText(e.getMessage());
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            errorMsg.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onRefresh() {
        callGetServerListAPI();
        // The swipe spinner is stopped at once because enqueue returns before the reply arrives;
        // the fragment's progress bar shows the pending load instead.
        swipRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onServerSelection(int pos) {
        // pos is an adapter position and indexes serverList directly.
        Datum data = serverList.get(pos);
        selectedServerDataParse.onServerSelect(data);
    }

    @Override
    public void onFavServer(int pos) {
        if (getFavServerApi == null) {
            getFavServerApi = new GetFavServerApi(getContext(), this);
        }
        unfavPosition = pos;
        // The reply arrives at onResponse or onFailure below.
        getFavServerApi.postFavServerAPI(serverList.get(pos).getServerId());


    }

    @Override
    public void onResponse(Call<FavouriteModel> call, Response<FavouriteModel> response) {
        // Reloading the whole list drops a server that is no longer a favourite; the toast shows
        // the message from the reply body.
        callGetServerListAPI();
        GeneralMethods.showToast(getContext(), response.body().getMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onFailure(Call<FavouriteModel> call, Throwable t) {
        // A failed toggle only shows a toast and leaves the list unchanged.
        GeneralMethods.showToast(getContext(), t.getMessage(), Toast.LENGTH_LONG);
    }
}
