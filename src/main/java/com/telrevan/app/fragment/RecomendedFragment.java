/*
 * Shows a recommended server list built in a fixed order: the server nearest the user, then the
 * recently used server when one is stored, then every server the server-list endpoint returns.
 * init reads the stored IP-info location into lati/longi before the load, because smartLocation
 * measures each server's great-circle distance from that point to pick the nearest. Row taps pass
 * the Datum at that index to the host activity. Favourite toggles post through GetFavServerApi and
 * patch only the tapped row. A 401 reply opens a dialog that logs the user out; other errors go to
 * the error text, and thrown exceptions are also reported to Sentry.
 */
package com.telrevan.app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.telrevan.app.adapter.RecommendedListAdapter;
import com.telrevan.app.api.GetFavServerApi;
import com.telrevan.app.callback_interface.SelectedServerDataParse;
import com.telrevan.app.model.Datum;
import com.telrevan.app.model.FavouriteModel;
import com.telrevan.app.model.ServerListModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.network.APIInterface;
import com.telrevan.app.util.GeneralMethods;
import com.telrevan.app.util.IpInfoSharedPreference;
import com.telrevan.app.util.RecentLocServerSharedPreference;
import com.telrevan.app.util.UserSharedPreference;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecomendedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RecommendedListAdapter.ServerSelection, GetFavServerApi.PostFavServerAPIApiResponse {

    /**
     * The fragment itself, handed to each adapter so row events return to onServerSelection and
     * onFavServer.
     */
    RecommendedListAdapter.ServerSelection serverSelectionInterface = this;

    APIInterface apiInterface;
    ArrayList<Datum> serverList = new ArrayList<>();

    RecommendedListAdapter recommendedListAdapter;

    RecyclerView recyclerView;

    LinearLayoutManager linearLayoutManager;

    TextView errorMsg;
    ProgressBar progressBar;
    SwipeRefreshLayout swipRefreshLayout;
    /**
     * User coordinates in degrees, parsed from the stored location string by getIpInfoDetail and
     * used as the origin in smartLocation.
     */
    double longi, lati;
    /**
     * Read once in init and passed to every adapter built later, including after refreshes, while
     * the list-building step re-reads the preference to decide whether to insert the recent
     * server.
     */
    boolean isRecentServerAvailble;
    /**
     * Row whose favourite toggle is in flight; onResponse updates this position in the adapter.
     */
    int favServerPos = 0;
    GetFavServerApi getFavServerApi;
    public static final String TAG = "RecomendedFragment";
    public static RecomendedFragment newInstance(String param1, String param2) {
        return new RecomendedFragment();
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
        // ClassCastException on attach.
        selectedServerDataParse = (SelectedServerDataParse) context;

    }

    public void init(View view) {

        isRecentServerAvailble = RecentLocServerSharedPreference.getInstance(getContext()).isServerAvailabe();
        errorMsg = view.findViewById(R.id.errorMsg);
        progressBar = view.findViewById(R.id.progress_bar);
        swipRefreshLayout = view.findViewById(R.id.swipRefresh);
        swipRefreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recommendedListAdapter = new RecommendedListAdapter(getContext(), serverSelectionInterface, serverList, isRecentServerAvailble);
        recyclerView.setAdapter(recommendedListAdapter);
        // Runs before the load so lati and longi are set when smartLocation measures distances.
        getIpInfoDetail();
        callGetServerListAPI();
    }

    private void getIpInfoDetail() {
        IpInfoSharedPreference.getInstance(getContext());
        String loc = IpInfoSharedPreference.getIpInfoDetail().getLoc();
        // The location must be two comma-separated numbers, latitude first: for "10.5,20.25" lati
        // becomes 10.5 and longi 20.25.
        String[] split = loc.split(",");
        longi = Double.parseDouble(split[1]);
        lati = Double.parseDouble(split[0]);
    }

    private void callGetServerListAPI() {

        try {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorMsg.setVisibility(View.GONE);
            // Cleared first so a refresh rebuilds the list instead of appending to it.
            serverList.clear();

            APIInterface apiInterface = APIClient.getClient();
            UserSharedPreference.getInstance(getContext());
            // The stored token is sent as a Bearer credential.
            Call<ServerListModel> call = apiInterface.getServerList("name", "ASC", "Bearer " + UserSharedPreference.getToken(), "application/json");

            call.enqueue(new Callback<ServerListModel>() {
                @Override
                public void onResponse(Call<ServerListModel> call, Response<ServerListModel> response) {

                    Log.d("TAG-Code", response.code() + "");
                    try {
                        // Row positions depend on this order: nearest server at index 0, the
                        // recent server next if stored, then all returned servers, so the nearest
                        // one also appears again further down.
                        if (response.code() == 200) {
                            Log.i("TAG-Body", "" + response.body().getData().toString());
                            smartLocation(response.body().getData());
                            if (RecentLocServerSharedPreference.getInstance(getContext()).isServerAvailabe()) {
                                serverList.add(RecentLocServerSharedPreference.getInstance(getContext()).getServer());
                            }
                            serverList.addAll(response.body().getData());
                            if (serverList.size() > 0) {
                                recommendedListAdapter = new RecommendedListAdapter(getContext(), serverSelectionInterface, serverList, isRecentServerAvailble);
                                recyclerView.setAdapter(recommendedListAdapter);
                                progressBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A 401 opens the sign-out dialog instead of showing the error text.
                            if (response.code() == 401) {
                                alertMsg(response.message());
                            } else {
                                errorMsg.setText(response.message());
                                progressBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                errorMsg.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        Sentry.captureMessage(e.toString());
                        Log.e("TAG", "onResponse: ", e);
                        errorMsg.setText(response.message());
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        errorMsg.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<ServerListModel> call, Throwable t) {
                    // Reached when no usable response was produced, for example on a network
                    // failure; the throwable's message is shown.
                    call.cancel();
                    errorMsg.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    errorMsg.setVisibility(View.VISIBLE);
                }
            });

        } catch (NullPointerException e) {
            Sentry.captureMessage(e.toString());
            Log.e("TAG", "callAPI: ", e);
            errorMsg.setText(e.getMessage());
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            errorMsg.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Sentry.captureMessage(e.toString());
            Log.e("TAG", "callAPI: ", e);
            errorMsg.setText(e.getMessage());
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            errorMsg.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Pairs a server's index in the reply list with its distance from the user in metres; pos
     * indexes the reply data, not serverList.
     */
    class smartModel {

        int pos;
        double dist;

        public smartModel(int pos, double dist) {
            this.pos = pos;
            this.dist = dist;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public double getDist() {
            return dist;
        }

        public void setDist(double dist) {
            this.dist = dist;
        }

        public Double toDouble() {
            return dist;
        }
    }

    // Adds the server closest to the user's location to the list
    private void smartLocation(List<Datum> data) {
        ArrayList<smartModel> arrList = new ArrayList<>();
        int i = 0;
        for (Datum datum : data) {
            // Each server's latitude and longitude strings are parsed here; a non-numeric value
            // throws NumberFormatException out to onResponse's handler.
            arrList.add(new smartModel(i, distance(lati, longi, Double.parseDouble(datum.getLatitude()), Double.parseDouble(datum.getLongitude()))));
            Collections.sort(arrList, new Comparator<smartModel>() {
                @Override
                public int compare(smartModel o1, smartModel o2) {
                    // Ascending by distance, so after the loop arrList.get(0) holds the nearest
                    // server; the list is re-sorted after each add.
                    return Double.compare(o1.dist, o2.dist);
                }
            });
            i++;
        }

        // With empty data arrList is empty and get(0) throws, so nothing is added and onResponse
        // shows the error. On equal distances the stable sort keeps the earlier server first.
        serverList.add((data.get(arrList.get(0).pos)));

        Log.i("TAG", "smartLocation: ");
    }

    // Great-circle distance in metres (one arc minute = 1852 m)
    private double distance(double lat1, double lon1, double lat2, double lon2) {

        double theta = lon1 - lon2;
        // Spherical law of cosines: the cosine of the central angle is sin φ1 sin φ2 + cos φ1 cos
        // φ2 cos Δλ, with all angles converted to radians.
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Example: from (0,0) to (1,0) the sum is cos 1°, acos gives 1°, and 1 × 60 × 1852 =
        // 111120 m; identical points give acos(1) = 0.
        dist = dist * 60 * 1852.0;
        return dist;
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }


    /**
     * The dialog cannot be cancelled, so Ok is the only way out and it logs the user out; msg is
     * the HTTP status text with a sign-in prompt appended.
     */
    public void alertMsg(String msg) {

        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(msg + ". Please Sign-in Again");
        alertDialog.setCancelable(false);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UserSharedPreference.getInstance(getContext());
                UserSharedPreference.logout();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onRefresh() {
        callGetServerListAPI();
        // The swipe spinner stops at once because enqueue returns before the reply; the progress
        // bar shows the pending load.
        swipRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onServerSelection(int pos) {
        // pos indexes serverList, where 0 is the nearest server and 1 may be the recent server.
        Datum data = serverList.get(pos);
        selectedServerDataParse.onServerSelect(data);
    }

    @Override
    public void onFavServer(int pos) {
        // Any exception, such as a position beyond the list, is reported to Sentry and the tap
        // does nothing further.
        try {

            if (getFavServerApi == null) {
                getFavServerApi = new GetFavServerApi(getContext(), this);
            }
            // Remembered so onResponse knows which row to patch; a second toggle before the first
            // reply overwrites it.
            favServerPos = pos;
            Log.i(TAG, "onFavServer: "+pos);
            Log.i(TAG, "onFavServer: serverListSize: "+serverList.size());
            Log.i(TAG, "onFavServer: serverListSize: "+serverList.get(pos).getServerId());
            getFavServerApi.postFavServerAPI(serverList.get(pos).getServerId());
        } catch (NullPointerException e) {
            e.printStackTrace();
            Sentry.captureException(e);
        } catch (Exception e) {
            e.printStackTrace();
            Sentry.captureException(e);
        }
    }

    @Override
    public void onResponse(Call<FavouriteModel> call, Response<FavouriteModel> response) {
        // Only the tapped row is updated with the server's new favourite state from the reply
        // instead of reloading the list; the reply body's message is shown as a toast.
        recommendedListAdapter.updateServer(favServerPos, response.body().getData().getIsFavourited());
        GeneralMethods.showToast(getContext(), response.body().getMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onFailure(Call<FavouriteModel> call, Throwable t) {
        // A failed toggle only shows a toast; the row keeps its current state.
        GeneralMethods.showToast(getContext(), t.getMessage(), Toast.LENGTH_LONG);
    }
}
