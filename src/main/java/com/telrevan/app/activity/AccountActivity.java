/*
 * Shows the account screen: the layout is inflated into the base activity's content frame,
 * subscription status is fetched from the server, and the status, renewal and product-name views
 * are filled in. onCreate starts the network call, sets up the toolbar and binds the views, then
 * reads stored flags from shared preferences to pick the subscription message and decide whether
 * the subscription controls are enabled. The asynchronous callback reads getRenewDate and
 * getActiveStatus, which onCreate assigns only after enqueueing. Retrofit on Android delivers the
 * callback on the main thread after onCreate returns, so both fields are set by then. Both the
 * subscription layout and the manage button open the Subscription screen.
 */
package com.telrevan.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.telrevan.app.R;
import com.telrevan.app.api.ActiveSubscription.RetrofitClient;
import com.telrevan.app.model.subscriptionstatus.StatusModel;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountActivity extends BaseActivity {

  TextView accountStatusTV , renewStatusTV , subscriptionStatusTV ,web_iosTV,subscriptionStatusName;
  String accountStatus, renewStatus  ,subscriptionstatus;
  String getRenewDate,getActiveStatus,Non_subscriptionstatus;
  ConstraintLayout subscriptionLayout;
  Button manageSubscriptionTv;
  MaterialToolbar insideTheIncludedLayout;
  String product_name ;
  LinearLayout    toolbarlayout;
  Boolean IsAndroid;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FrameLayout contentFrameLayout = findViewById(R.id.content_frame);

    // Inflating into content_frame rather than calling setContentView keeps the base activity's
    // surrounding layout around this screen's content.
    getLayoutInflater().inflate(R.layout.activity_account, contentFrameLayout);
    // Only enqueues the request; its callback uses views bound in init and fields assigned below,
    // and runs after onCreate has finished.
    getStatus();
    setToolbar();
    init();

    // Reads values stored elsewhere: the active flag as the string "true", a renewal time string,
    // and whether the purchase was made on Android, which defaults to true when the key is absent.
    SharedPreferences sharedPreferences = getSharedPreferences("MySharedPref", Context.MODE_APPEND);
    getActiveStatus = sharedPreferences.getString("getActiveStatus", "");
    getRenewDate = sharedPreferences.getString("renewtime", "");
    Boolean IsAndroid=sharedPreferences.getBoolean("AndroidPurchase", true);

    // A non-Android purchase takes precedence over the active flag and disables both subscription
    // controls, so this screen cannot open the Subscription screen in that case.
    if (Objects.equals(IsAndroid, false)) {
      subscriptionStatusTV.setBackground(getDrawable(R.drawable.notviewpackageradius));
      web_iosTV.setText("You have brought subscription from the web or apply pay already please contact support");
      subscriptionLayout.setEnabled(false);
      manageSubscriptionTv.setEnabled(false);
    }
    else if(Objects.equals(getActiveStatus, "true")) {
      subscriptionStatusTV.setBackground(getDrawable(R.drawable.viewpackageradius));
      web_iosTV.setText("You are already subscribed to TelreVan");

      subscriptionLayout.setEnabled(true);
      manageSubscriptionTv.setEnabled(true);


      }
    else {
      subscriptionStatusTV.setBackground(getDrawable(R.drawable.viewpackageradius));
      web_iosTV.setText("You don't have any subscriptions");
      subscriptionLayout.setEnabled(true);
      manageSubscriptionTv.setEnabled(true);
    }



    subscriptionLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {


        Intent subscriptionIntent = new Intent(AccountActivity.this, Subscription.class);
          startActivity(subscriptionIntent);
      }
    });

    manageSubscriptionTv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        Intent subscriptionIntent = new Intent(AccountActivity.this, Subscription.class);
        startActivity(subscriptionIntent);


      }
    });

  }

  /**
   * Requests subscription status and fills the product name, account status and renewal views from
   * the answer, combined with the locally stored renewal time and active flag.
   */
  private void getStatus(){

    Call<StatusModel> modelCall = RetrofitClient.getInstance().getMyApi().getStatus();
    modelCall.enqueue(new Callback<StatusModel>() {
      @Override
      public void onResponse(Call<StatusModel> call, Response<StatusModel> response) {

        StatusModel model = response.body();



        Log.e("resultaaaa",model.toString());

        product_name = model.getData().getProduct_name();

        // A missing product name sets a single space, which clears the label without leaving
        // earlier text.
        if(product_name!=null){
          subscriptionStatusName.setText(product_name);
        }
        else
        {
          subscriptionStatusName.setText(" ");

        }

        // An empty stored renewal time shows "In-Active" and "-". When a renewal time exists but
        // the active flag is not "true", neither branch sets text, so both views keep what they
        // already show.
        if (!getRenewDate.equals("")) {

          // true = Active / false = Not ACtive

          if (Objects.equals(getActiveStatus, "true")) {

            Log.e("hfusafduhfuasdh","Gfdsag");


            // Keeps only the first 18 characters of the stored renewal time, so the stored value
            // must be at least 18 characters long.
            String formatedDate = getRenewDate.substring(0, 18);

            accountStatusTV.setText("Active");

            // Lifetime products are matched case-insensitively by name and show "Never" instead of
            // a renewal date.
            if(product_name!=null && product_name.toLowerCase().contains("lifetime")){
              renewStatusTV.setText("Never");
            }
            else{
              renewStatusTV.setText(formatedDate);

            }

          }
        } else {
          accountStatusTV.setText("In-Active");
          renewStatusTV.setText("-");
        }


      }

      @Override
      public void onFailure(Call<StatusModel> call, Throwable t) {

        // A failed request is only logged; the views keep whatever text they already had.
        Log.e("errpr[eaf",t.getMessage().toString());
      }
    });

  }

  /**
   * Binds every view that onCreate and the status callback write to, so it must run before the
   * callback does.
   */
  public void init() {

    accountStatusTV = findViewById(R.id.accountStatus);
    renewStatusTV = findViewById(R.id.renewStatus);
    subscriptionStatusTV = findViewById(R.id.subscriptionStatus);
    subscriptionLayout = findViewById(R.id.subscriptonLayout);
    manageSubscriptionTv = findViewById(R.id.Manage_subscription);
    web_iosTV = findViewById(R.id.web_ios);
    subscriptionStatusName = findViewById(R.id.subscriptionStatusName);

    // This runs before any network answer arrives; the status callback overwrites the renewal text
    // later.
    renewStatusTV.setText(renewStatus);

  }

  /**
   * Replaces the built-in title with a centred white TextView holding the same text, then hides
   * the built-in title so it does not appear twice.
   */
  private void setToolbar() {
    Toolbar toolbar = findViewById(R.id.toolbar);

    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    actionBar.setTitle("Account");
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

  /**
   * The menu is always inflated, and returning true keeps it shown.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.vpn_location_menu, menu);
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The toolbar's up arrow closes this screen and returns to the previous one.
    if (id == android.R.id.home) {
      AccountActivity.this.finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override protected void onResume() {
    super.onResume();
  }


}
