/*
 * Fetches the server list sorted by name in ascending order, using the stored bearer token, and
 * shows it in a vertical RecyclerView. onCreate sets the layout and toolbar, and init binds the
 * list and starts the request. On a 200 answer the servers are appended to serverList and a new
 * ServerListAdapter is attached; a network failure shows a toast. Unlike the other screens, this
 * one extends AppCompatActivity directly and uses setContentView.
 */
package com.telrevan.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.app.R;
import com.telrevan.app.adapter.ServerListAdapter;
import com.telrevan.app.model.Datum;
import com.telrevan.app.model.ServerListModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.network.APIInterface;
import com.telrevan.app.util.UserSharedPreference;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CountryServersActivity extends AppCompatActivity {


    /**
     * Shared with the adapter, which is given this same list; each successful answer appends to
     * it.
     */
    ArrayList<Datum> serverList = new ArrayList<>();
    RecyclerView recyclerView;
    ServerListAdapter serverListAdapter;
    LinearLayoutManager linearLayoutManager;
    APIInterface apiInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_servers);
        setToolbar();
        init();
    }


    /**
     * Replaces the built-in title with a centred white TextView holding the same text, hides the
     * original, and sets a white back arrow.
     */
    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Country Server");
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);

        TextView textView = new TextView(this);
        textView.setText(actionBar.getTitle());
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        toolbar.addView(textView, new Toolbar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        ));

        actionBar.setDisplayShowTitleEnabled(false); // Hide existing title
        actionBar.setHomeAsUpIndicator(R.drawable.arrow_back_white);
    }


    public void init() {

        recyclerView = findViewById(R.id.list);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that content changes do not alter its own size, so adapter updates do
        // not force a full relayout.
        recyclerView.setHasFixedSize(true);

        callGetServerListAPI();
    }

    private void callGetServerListAPI() {
        try {

            APIInterface client = APIClient.getClient();

            // getInstance is called with the application context before the static getToken call
            // below; its return value is not kept.
            UserSharedPreference.getInstance(this.getApplicationContext());
            // Asks for sorting by the "name" field in "ASC" order, with an Authorization value of
            // "Bearer " plus the stored token and a JSON content type.
            Call<ServerListModel> call = client.getServerList("name", "ASC", "Bearer " + UserSharedPreference.getToken(), "application/json");
            call.enqueue(new Callback<ServerListModel>() {
                @Override
                public void onResponse(@NonNull final Call<ServerListModel> call, @NonNull Response<ServerListModel> response) {
                    Log.d("TAG-Code", "" + response.code());

                    try {
                        // Only HTTP 200 fills the list; any other code is just logged and the list
                        // stays empty.
                        if (response.code() == 200) {
                            Log.i("TAG-Body", "" + response.body().getData().toString());
                            // A null body or null data throws here, and the catch below logs it;
                            // no adapter is attached in that case.
                            serverList.addAll(response.body().getData());
                            // Retrofit already calls back on the main thread, so runOnUiThread
                            // runs this at once; the new adapter shows the whole accumulated list.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    serverListAdapter = new ServerListAdapter(CountryServersActivity.this, serverList);
                                    recyclerView.setAdapter(serverListAdapter);
                                }
                            });

                        }

                    } catch (Exception e) {

                        Log.e("TAG", "onResponse: ", e);
                    }

                }

                @Override
                public void onFailure(Call<ServerListModel> call, Throwable t) {
                    // On network failure the call is cancelled and the error is shown to the user.
                    call.cancel();
                    Toast.makeText(CountryServersActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();

                }
            });

        } catch (NullPointerException e) {
            Log.e("TAG", "callAPI: ", e);
        } catch (Exception e) {
            Log.e("TAG", "callAPI: ", e);
        }

    }
}
