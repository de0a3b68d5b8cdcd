/*
 * Shows a settings menu whose rows each open a sub-screen. The description under each row is
 * refilled from stored preferences. onCreate locks the orientation, inflates the layout into the
 * content frame, builds the toolbar and binds the views. onResume then writes the descriptions,
 * which relies on init having bound them first. It also reruns whenever a sub-screen closes, so
 * changed values show on return. The protocol row opens only while a stored "CONNECTED" flag is
 * false.
 */
package com.telrevan.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telrevan.app.R;
import com.telrevan.app.util.GeneralMethods;
import com.telrevan.app.util.ProtocolSharedPreference;
import com.telrevan.app.util.SplitTunnelOptionSharedPreference;

/**
 * Handles every row tap itself through onClick, which switches on the clicked view's id.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Initialised to the activity itself at construction, so it can be used before onCreate; it is
     * passed to the preference singletons.
     */
    Context context = this;
    ConstraintLayout autoConnectLayout, networkProtectionLayout, splitTunnelLayout, vpnProtocolLayout, appAndWebShortcutsLayout, protectionSummaryLayout, helpLayout;
    TextView autoConnectDesc, networkProtectionDesc, splitTunnelDesc, vpnProtocolDesc, appAndWebShortcutsDesc, protectionSummaryDesc, helpDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TV devices are held in landscape and all others in portrait, so the layout never has to
        // handle rotation.
        if (GeneralMethods.isAndroidTV(SettingsActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Inflating into content_frame keeps the hierarchy that is already attached, instead of
        // replacing it with setContentView; every later findViewById depends on this inflation
        // having happened.
        FrameLayout contentView = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_settings, contentView);

        setToolbar();
        init();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Not null here because setSupportActionBar was called just above with a real toolbar.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Settings");
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        // A separate TextView is added so the title can be centred, which the default title cannot
        // be; it copies the action bar's title, and without the hide call below both titles would
        // show.
        TextView titleTextView = new TextView(this);
        titleTextView.setText(actionBar.getTitle());
        titleTextView.setTextSize(20f);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setGravity(Gravity.CENTER);  // Center the title

        // Set layout params to center the title
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        toolbar.addView(titleTextView, params);
        actionBar.setDisplayShowTitleEnabled(false);  // Hide the default title
        // Set the back button icon
        actionBar.setHomeAsUpIndicator(R.drawable.arrow_back_white);

    }

    // Handle back button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow turned on by DISPLAY_HOME_AS_UP; finishing returns to
        // whatever screen opened settings.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the seven rows to this listener and looks up their description views; the description
     * fields stay null until this runs.
     */
    private void init() {

        autoConnectLayout = findViewById(R.id.autoConnectLayout);
        networkProtectionLayout = findViewById(R.id.networkProtectionLayout);
        splitTunnelLayout = findViewById(R.id.splitTunnelLayout);
        vpnProtocolLayout = findViewById(R.id.vpnProtocolLayout);
        appAndWebShortcutsLayout = findViewById(R.id.appAndWebShortcutsLayout);
        protectionSummaryLayout = findViewById(R.id.protectionSummaryLayout);
        helpLayout = findViewById(R.id.helpLayout);

        autoConnectLayout.setOnClickListener(this);
        networkProtectionLayout.setOnClickListener(this);
        splitTunnelLayout.setOnClickListener(this);
        vpnProtocolLayout.setOnClickListener(this);
        appAndWebShortcutsLayout.setOnClickListener(this);
        protectionSummaryLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);

        autoConnectDesc = findViewById(R.id.autoConnectDesc);
        networkProtectionDesc = findViewById(R.id.networkProtectionDesc);
        splitTunnelDesc = findViewById(R.id.splitTunnelDesc);
        vpnProtocolDesc = findViewById(R.id.vpnProtocolDesc);
        appAndWebShortcutsDesc = findViewById(R.id.appAndWebShortcutsDesc);
        protectionSummaryDesc = findViewById(R.id.protectionSummaryDesc);
        helpDesc = findViewById(R.id.helpDesc);


    }

    /**
     * Writes each row's current value from preferences. It needs init's bindings and runs on every
     * resume, so edits made in sub-screens appear without recreating this activity.
     */
    private void updateSettingStatus() {

        // A true startup flag shows "Enable" and false shows "Disable"; the auto-connect row
        // reflects this flag.
        if (ProtocolSharedPreference.getInstance(context).getAndroidStartUp()) {
            autoConnectDesc.setText("Enable");
        } else {
            autoConnectDesc.setText("Disable");
        }


        // Option codes map to text: 0 means all apps use the VPN, 1 excludes the selected apps, 2
        // allows only the selected apps; any other value leaves the text as it was.
        if (SplitTunnelOptionSharedPreference.getInstance(context).getSplitTunnelOption() == 0) {
            splitTunnelDesc.setText(getResources().getString(R.string.all_apps_use_the_vpn));
        } else if (SplitTunnelOptionSharedPreference.getInstance(context).getSplitTunnelOption() == 1) {
            splitTunnelDesc.setText(getResources().getString(R.string.do_not_allow_selected_apps_to_use_the_vpn));
        } else if (SplitTunnelOptionSharedPreference.getInstance(context).getSplitTunnelOption() == 2) {
            splitTunnelDesc.setText(getResources().getString(R.string.only_allow_selected_apps_to_use_the_vpn));
        }

        // The protocol is shown exactly as the stored string.
        vpnProtocolDesc.setText(ProtocolSharedPreference.getInstance(context).getProtocol());

        if (ProtocolSharedPreference.getInstance(context).getShortcuts()) {
            appAndWebShortcutsDesc.setText("Enable");
        } else {
            appAndWebShortcutsDesc.setText("Disable");
        }

    }


    @Override
    public void onClick(View view) {

        // The flag is read again on every tap from the private "MySharedPref" file. A missing key
        // defaults to false, so it counts as disconnected.
        SharedPreferences sharedPreferences = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        Boolean CONNECTEDVALUE = sharedPreferences.getBoolean("CONNECTED", false);
        Log.e("BooleamValue", CONNECTEDVALUE.toString());

        switch (view.getId()) {
            case R.id.autoConnectLayout:
                Intent intent = new Intent(this, AutoConnectActivity.class);
                startActivity(intent);
                break;

            case R.id.networkProtectionLayout:
                Intent intent2 = new Intent(this, NetworkProtectionActivity.class);
                startActivity(intent2);
                break;

            case R.id.splitTunnelLayout:


                Intent intent3 = new Intent(this, SplitTunnelActivity.class);
                startActivity(intent3);
                break;

            // While connected only a toast appears. Otherwise the protocol screen opens and
            // finish() removes this screen from the back stack, so leaving the protocol screen
            // does not return here.
            case R.id.vpnProtocolLayout: {
                if (CONNECTEDVALUE) {
                    Toast.makeText(this, "Please Disconnected the vpn", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent5 = new Intent(this, VpnProtocolActivity.class);
                    startActivity(intent5);
                    finish();
                }
                break;
            }
            case R.id.appAndWebShortcutsLayout:
                Intent intent6 = new Intent(this, ShortcutsActivity.class);
                startActivity(intent6);
                break;


            case R.id.protectionSummaryLayout:
                Intent intent7 = new Intent(this, ProtectionSummeryActivity.class);
                startActivity(intent7);
                break;

            case R.id.helpLayout:

                Intent intent8 = new Intent(this, HelpImproveActivity.class);
                startActivity(intent8);
                break;
        }
    }

    /**
     * Refreshing here rather than in onCreate also covers the return from every sub-screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateSettingStatus();
    }
}
