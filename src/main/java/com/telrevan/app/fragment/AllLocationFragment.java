/*
 * Shows the server list grouped by region in an expandable list, fetching it when the view is
 * created and on each swipe to refresh. callGetServerListAPI resets the views and collections. Its
 * response callback sorts servers by region name, groups them into expandableListDetail and builds
 * a new ExpandableRegionListAdapter over that map. Row taps from the adapter go through
 * onServerSelection to the host activity, or through onFavServer to GetFavServerApi, whose answer
 * arrives in onResponse and patches the same map. expandableListDetail, key and pos are the state
 * these steps share.
 */
package com.telrevan.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telrevan.app.R;
import com.telrevan.app.adapter.ExpandableRegionListAdapter;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllLocationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ExpandableRegionListAdapter.ServerSelection, GetFavServerApi.PostFavServerAPIApiResponse {
    SwipeRefreshLayout swipRefreshLayout;
    ProgressBar progressBar;
    TextView errorMsg;

    BaseExpandableListAdapter expandableListAdapter;
    List<String> expandableListTitle;
    ExpandableListView expandableListView;
    /**
     * Passed to each new adapter so its row callbacks reach onServerSelection and onFavServer in
     * this fragment.
     */
    ExpandableRegionListAdapter.ServerSelection serverSelectionInterface = this;
    ArrayList<Datum> serverList = new ArrayList<>();
    SelectedServerDataParse selectedServerDataParse;
    /**
     * Maps a region name to that region's servers. It is rebuilt on each load and read by the
     * adapter, the child-click toast, the selection callbacks and the favourite update.
     */
    HashMap<String, List<Datum>> expandableListDetail = new HashMap<String, List<Datum>>();
    GetFavServerApi getFavServerApi;
    /**
     * Group key and child position of the latest favourite request, kept so onResponse knows which
     * server to update. A newer onFavServer call overwrites them.
     */
    String key = "";
    int pos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_all_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SelectedServerDataParse, otherwise this cast throws
        // ClassCastException on attach.
        selectedServerDataParse = (SelectedServerDataParse) context;
    }

    private void init(View view) {
        errorMsg = view.findViewById(R.id.errorMsg);
        progressBar = view.findViewById(R.id.progress_bar);
        swipRefreshLayout = view.findViewById(R.id.swipRefresh);
        swipRefreshLayout.setOnRefreshListener(this);
        expandableListView = view.findViewById(R.id.expandableListView);
        // Loading is shown by progressBar instead, so the pull-to-refresh spinner starts off.
        swipRefreshLayout.setRefreshing(false);
        callGetServerListAPI();

        // This method is called when the group is expanded
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

// This method is called when the group is collapsed
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // This method is called when a child item is clicked
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Shows the group title and the tapped Datum's string form. expandableListTitle is
                // only set after a successful non-empty load, which is when the list has children
                // to click.
                Toast.makeText(getContext(), expandableListTitle.get(groupPosition)
                        + " -> "
                        + expandableListDetail.get(
                        expandableListTitle.get(groupPosition)).get(
                        childPosition), Toast.LENGTH_SHORT
                ).show();
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    private void callGetServerListAPI() {

        try {

            // Both collections are emptied before the request so servers from the previous load
            // cannot mix into the new grouping.
            expandableListDetail.clear();
            serverList.clear();
            // The list is hidden and the spinner shown until one of the callbacks below sets the
            // final state.
            progressBar.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
            errorMsg.setVisibility(View.GONE);

            APIInterface apiService = APIClient.getClient();

            UserSharedPreference.getInstance(getContext());


            // The arguments match GetServerApi.getServerList. Retrofit runs the callback below on
            // the Android main thread, which lets it update views directly.
            Call<ServerListModel> call = apiService.getServerList("name", "ASC", "Bearer " + UserSharedPreference.getToken(), "application/json");


            call.enqueue(new Callback<ServerListModel>() {
                @Override
                public void onResponse(Call<ServerListModel> call, Response<ServerListModel> response) {
                    Log.d("TAG-Code", response.code() + "");
                    try {
                        if (response.code() == 200) {
                            // A null body or null data throws here and lands in the outer catch,
                            // which shows response.message().
                            Log.i("TAG-Body", "" + response.body().getData().toString());


                            // Cleared again here, so a refresh that overlapped an earlier load
                            // does not add the servers twice.
                            serverList.clear();
                            serverList.addAll(response.body().getData());

                            ArrayList<Datum> listServer = new ArrayList<>();
                            // String.compareTo orders region names case-sensitively, for example
                            // "Asia" before "Europe" before "asia". Servers of the same region
                            // become adjacent, which the grouping loop relies on.
                            Collections.sort(serverList, new Comparator<Datum>() {
                                public int compare(final Datum object1, final Datum object2) {
                                    return object1.getRegion().getName().compareTo(object2.getRegion().getName());
                                }
                            });
                            // Group the sorted servers by region name
                            int indexVal = 0;
                            // listServer holds the current run of one region, and indexVal is set
                            // to its size after each add, so indexVal - 1 below is the index of
                            // its last element. Example with regions Asia, Europe, Europe: index 0
                            // starts the run [Asia]. Index 1 differs, so Asia is stored and a run
                            // [Europe] starts. Index 2 matches, so the run grows to two Europe
                            // servers and, being the last index, is stored under Europe.
                            for (int index = 0; index < serverList.size(); index++) {
                                // First element only: a one-server list is stored right away
                                // because index 0 is also the last index.
                                if (listServer.size() == 0) {
                                    listServer.add(serverList.get(index));
                                    indexVal = listServer.size();
                                    if (index == serverList.size() - 1) {
                                        addToExpnadleList(listServer.get(listServer.size() - 1).getRegion().getName(), listServer);
                                    }
                                } else {
                                    indexVal = indexVal - 1;
                                    if (listServer.get(indexVal).getRegion().getName().equals(serverList.get(index).getRegion().getName())) {
                                        listServer.add(serverList.get(index));
                                        indexVal = listServer.size();
                                        // A run is stored only when a different region appears or
                                        // the loop ends, so each last-index check flushes the
                                        // pending run.
                                        if (index == serverList.size() - 1) {
                                            addToExpnadleList(listServer.get(listServer.size() - 1).getRegion().getName(), listServer);
                                        }
                                    } else {
                                        // The finished run is stored before the clear.
                                        // addToExpnadleList copies it, so clearing listServer does
                                        // not empty the stored group.
                                        addToExpnadleList(listServer.get(listServer.size() - 1).getRegion().getName(), listServer);
                                        listServer.clear();
                                        listServer.add(serverList.get(index));
                                        indexVal = listServer.size();


                                        if (index == serverList.size() - 1) {
                                            addToExpnadleList(listServer.get(listServer.size() - 1).getRegion().getName(), listServer);
                                        }
                                    }


                                }

                            }


                            // Only a non-empty list replaces the adapter; an empty one says so.
                            if(serverList.size()>0){
                                // Group order follows HashMap key iteration, not the region sort
                                // above.
                                expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());

                                // A fresh adapter over the title list and the shared map is built
                                // on each successful load.
                                expandableListAdapter = new ExpandableRegionListAdapter(getContext(), serverSelectionInterface, expandableListTitle, expandableListDetail);
                                expandableListView.setAdapter(expandableListAdapter);
                                progressBar.setVisibility(View.GONE);
                                expandableListView.setVisibility(View.VISIBLE);
                            } else {
                                errorMsg.setText("No Data Found");
                                progressBar.setVisibility(View.GONE);
                                errorMsg.setVisibility(View.VISIBLE);
                            }

                        } else if (response.code() == 401) {
                            // authentication errors are ignored here
                        } else {

                            try {
                                // The error body is expected to be JSON with a message field. If
                                // parsing fails, the HTTP status message is shown instead.
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                errorMsg.setText(jsonObject.getString("message"));
                            } catch (JSONException | IOException e) {
                                errorMsg.setText(response.message());
                                e.printStackTrace();
                            }
                            progressBar.setVisibility(View.GONE);
                            expandableListView.setVisibility(View.GONE);
                            errorMsg.setVisibility(View.VISIBLE);


                        }
                    } catch (Exception ex) {
                        // Any exception from reading the body or grouping falls back to the HTTP
                        // status message.
                        Log.e("TAG", "onResponse: ", ex);

                        errorMsg.setText(response.message());
                        progressBar.setVisibility(View.GONE);
                        expandableListView.setVisibility(View.GONE);
                        errorMsg.setVisibility(View.VISIBLE);

                    }
                }


                @Override
                public void onFailure(Call<ServerListModel> call, Throwable t) {
                    // On a network or conversion failure, the throwable's message is shown in
                    // place of the list.
                    call.cancel();

                    errorMsg.setText(t.getMessage());
                    progressBar.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.GONE);
                    errorMsg.setVisibility(View.VISIBLE);
                }

            });
        } catch (NullPointerException nullPointerException) {

            // Exceptions thrown while setting up the request, such as a NullPointerException from
            // a missing view, are shown the same way as response errors. Both catch blocks act
            // identically.
            Log.e("TAG", "callAPI: ", nullPointerException);
            errorMsg.setText(nullPointerException.getMessage());
            progressBar.setVisibility(View.GONE);
            expandableListView.setVisibility(View.GONE);
            errorMsg.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            Log.e("TAG", "callAPI: ", ex);
            errorMsg.setText(ex.getMessage());
            progressBar.setVisibility(View.GONE);
            expandableListView.setVisibility(View.GONE);
            errorMsg.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Stores a copy of the run so later changes to the caller's list, such as the clear in the
     * grouping loop, leave the stored group intact. A repeated region name replaces the earlier
     * entry.
     */
    private synchronized void addToExpnadleList(String region, ArrayList<Datum> list) {
        List<Datum> addToList = new ArrayList<>();
        addToList.addAll(list);
        expandableListDetail.put(region, addToList);

    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once; progressBar shows loading inside
        // callGetServerListAPI.
        callGetServerListAPI();
        swipRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onServerSelection(String header, int childPos) {
        // header and childPos come from the adapter and index the same map it was built from. A
        // header missing from the map makes get return null and throw NullPointerException.
        Datum datum = expandableListDetail.get(header).get(childPos);
        selectedServerDataParse.onServerSelect(datum);
    }

    @Override
    public void onFavServer(String header, int childPos) {
        if (getFavServerApi == null) {
            // Created once and reused for every later favourite toggle.
            getFavServerApi = new GetFavServerApi(getContext(), this);
        }
        key = header;
        pos = childPos;
        // Only the server id is sent; the new favourite state is read from the reply in
        // onResponse.
        getFavServerApi.postFavServerAPI(expandableListDetail.get(header).get(childPos).getServerId());
    }

    @Override
    public void onResponse(Call<FavouriteModel> call, Response<FavouriteModel> response) {
        // Runs for every response GetFavServerApi delivers, with no status check. A null body
        // throws here, and GetFavServerApi catches that and calls onFailure with the exception.
        GeneralMethods.showToast(getContext(), response.body().getMessage(), Toast.LENGTH_LONG);
        //set server fav status
        ArrayList<Datum> serverList = new ArrayList<>();
        // The copy holds the same Datum objects, so setIsFavourited also changes the object in the
        // old list. replace then puts the copy under the same region key.
        serverList.addAll(expandableListDetail.get(key));
        serverList.get(pos).setIsFavourited(response.body().getData().getIsFavourited());
        expandableListDetail.replace(key, serverList);
        // Redraws the rows from the shared map.
        expandableListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Call<FavouriteModel> call, Throwable t) {
        // Only shows the failure message; no row state is changed.
        GeneralMethods.showToast(getContext(), t.getMessage(), Toast.LENGTH_LONG);


    }
}
