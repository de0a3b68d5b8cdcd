/*
 * Builds the help-and-support screen inside the base activity's content frame. onCreate reads the
 * "title" and "step" extras, sets up a toolbar with a centred custom title, and binds views in
 * init; then it points four topic rows at support web pages opened by an outside viewer. init also
 * shows the app version, shows or hides the about card by step, and starts an asynchronous
 * Retrofit request for the article list. On HTTP 200 the articles are appended to postList and
 * shown in the RecyclerView; tapping one comes back through onArticleSelection, which opens
 * WebViewActivity. The progress dialog is shown before the request and dismissed on every shown
 * outcome path.
 */
package com.telrevan.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;
import com.telrevan.app.R;
import com.telrevan.app.adapter.SupportArticlesListAdapter;
import com.telrevan.app.model.HelpAndSupportModel;
import com.telrevan.app.network.APIClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpActivity extends BaseActivity implements SupportArticlesListAdapter.ArticleSelection, View.OnClickListener {
    /**
     * Held as a field so the anonymous Retrofit callback can pass the activity as the Context for
     * the adapter; inside that callback, this would mean the callback.
     */
    Context context = this;
    ConstraintLayout contentLayout, emailUsLayout;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    ProgressDialog progressDialog;
    /**
     * A method reference to this activity's onArticleSelection, handed to each adapter so that row
     * taps reach onArticleSelection with the tapped position.
     */
    SupportArticlesListAdapter.ArticleSelection mCallBack = this::onArticleSelection;
    ArrayList<String> list = new ArrayList<>();
    /**
     * Articles from the server, in the order received; onArticleSelection indexes this list by the
     * adapter position, so it must hold the same list the adapter was built with.
     */
    ArrayList<HelpAndSupportModel> postList = new ArrayList<>();
    SupportArticlesListAdapter supportArticlesListAdapter;
    SwipeRefreshLayout swipRefreshLayout;
    ConstraintLayout How_to_user_view;
    ConstraintLayout Connectivity_issue;
    ConstraintLayout General_Information;
    ConstraintLayout Account_Billing;
    /**
     * Defaults to 1 and is replaced by the "step" extra; 1 shows the about card and any other
     * value, e.g. 2, hides it.
     */
    int step = 1;
    String title = "";
    TextView aboutLabel;
    MaterialCardView aboutCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_help, contentFrameLayout);

        // Must run before init, because init reads step to choose the about card's visibility.
        intentHandler(getIntent());
        setToolbar();
        init();

        // The four row fields are only assigned in init, so these listeners must be attached after
        // init() or the calls would hit null fields.
        How_to_user_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://support.seashell.example/tutorials/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        Connectivity_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://support.seashell.example/troubleshoot-issues/connectivity-issues/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        General_Information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://support.seashell.example/general-info/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        Account_Billing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://support.seashell.example/billing/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    private void intentHandler(Intent intent) {
        if (intent != null) {
            // getStringExtra yields null when the extra is absent, so title can be null;
            // getIntExtra falls back to 1 when "step" is missing.
            title = intent.getStringExtra("title");
            step = intent.getIntExtra("step", 1);
        }
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The title set here is copied into the custom TextView below before the built-in title is
        // turned off, so the text appears once, centred.
        actionBar.setTitle("Help and Support");
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        TextView textView = new TextView(this);
        textView.setText(actionBar.getTitle());
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // WRAP_CONTENT width with Gravity.CENTER layout params centres the title view in the
        // toolbar, whatever the up arrow takes on the left.
        toolbar.addView(textView, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.arrow_back_white);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vpn_location_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled by DISPLAY_HOME_AS_UP; finishing returns to
        // the previous screen, and other items go to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void init() {
        list.add("How to use the app");
        list.add("I can't connected");
        list.add("I can't connect but there is a problem");
        list.add("Account and billing");
        How_to_user_view = findViewById(R.id.how_to_user);
        Connectivity_issue = findViewById(R.id.connectivity_issue);
        General_Information = findViewById(R.id.general_information);
        Account_Billing = findViewById(R.id.account_billing);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        // Not cancelable, so back cannot hide it; only the dismiss calls in
        // callGetPostTitleListService close it.
        progressDialog.setCancelable(false);
        contentLayout = findViewById(R.id.content);
        recyclerView = findViewById(R.id.list);
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        aboutLabel = findViewById(R.id.aboutLabel);
        try {
            // Flags 0 ask for basic package info only; if the lookup throws NameNotFoundException,
            // the stack trace is printed and the label keeps its layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            aboutLabel.setText("App details: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        emailUsLayout = findViewById(R.id.emailUsLayout);
        aboutCard = findViewById(R.id.aboutCard);
        emailUsLayout.setOnClickListener(this::onClick);
        if (step == 1) {
            aboutCard.setVisibility(View.VISIBLE);
        } else {
            aboutCard.setVisibility(View.GONE);
        }

        // Started last so every view the callback touches (recyclerView, contentLayout,
        // progressDialog) is already bound.
        callGetPostTitleListService();
    }

    @Override
    public void onArticleSelection(int pos) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The title comes from the model's rendered title, and the url is the article link with a
        // fixed query string appended, e.g. a link ending "/article/" becomes
        // "/article/?mobile&utm_source=app&...".
        intent.putExtra("title", postList.get(pos).getTitle().getRendered());
        intent.putExtra("url", postList.get(pos).getLink() + "?mobile&utm_source=app&utm_medium=android&utm_campaign=support");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the email row is handled here; other views routed to this listener do nothing.
        if (id == R.id.emailUsLayout) {
            startActivity(new Intent(this, ContactSupportActivity.class));
        }
    }

    private void callGetPostTitleListService() {
        try {
            progressDialog.show();

            // enqueue runs the request in the background, and Retrofit on Android delivers
            // onResponse and onFailure on the main thread, so the views can be touched directly
            // there.
            Call<List<HelpAndSupportModel>> call = APIClient.getClient().getPostList();
            call.enqueue(new Callback<List<HelpAndSupportModel>>() {
                @Override
                public void onResponse(Call<List<HelpAndSupportModel>> call, Response<List<HelpAndSupportModel>> response) {
                    Log.d("TAG-Code", response.code() + "");
                    try {
                        int responseCode = response.code();

                        // Only exactly 200 is treated as success; any other code, e.g. 404, just
                        // dismisses the dialog and leaves contentLayout's visibility as it was.
                        if (responseCode == 200) {
                            // A null body makes toString throw here, and the catch below then
                            // dismisses the dialog and shows the content.
                            Log.i("TAG-Body", response.body().toString() + "");
                            // addAll appends to postList, so each success adds to any articles
                            // already held rather than replacing them.
                            postList.addAll(response.body());
                            supportArticlesListAdapter = new SupportArticlesListAdapter(context, postList, mCallBack);
                            recyclerView.setAdapter(supportArticlesListAdapter);
                            progressDialog.dismiss();
                            contentLayoutVisibilityChange(1);
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        contentLayoutVisibilityChange(1);
                        Log.e("TAG", "onResponse: ", e);
                    }
                }

                @Override
                public void onFailure(Call<List<HelpAndSupportModel>> call, Throwable throwable) {
                    progressDialog.dismiss();
                    // Cancels the failed call before revealing the content area without the
                    // article list.
                    call.cancel();
                    contentLayoutVisibilityChange(1);
                }
            });
        } catch (NullPointerException e) {
            progressDialog.dismiss();
            contentLayoutVisibilityChange(1);
            Log.e("TAG", "callAPI: ", e);
        } catch (Exception e) {
            progressDialog.dismiss();
            contentLayoutVisibilityChange(1);
            Log.e("TAG", "callAPI: ", e);
        }
    }

    /**
     * Takes 0 to hide the content area; any other value shows it, and every shown caller passes 1.
     */
    private void contentLayoutVisibilityChange(int status) {
        // 1= visible
        if (status == 0) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
