/*
 * Hosts the network-protection settings. onCreate inflates the layout, sets the toolbar, lets init
 * bind three controls with this activity as their click listener, and then has updateUI load the
 * stored local-network flag into its switch. Clicks are dispatched by view id in onClick: the
 * local-network switch writes its state back to ProtocolSharedPreference, and the block-non-VPN
 * row opens the system VPN settings. Each static ProtocolSharedPreference getter or setter here is
 * preceded by getInstance with a context.
 */
package com.telrevan.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.telrevan.app.R;
import com.telrevan.app.util.ProtocolSharedPreference;

public class NetworkProtectionActivity extends BaseActivity implements View.OnClickListener {
    SwitchMaterial blockInternetSwitch;
    ConstraintLayout blockNonVpnTrafficBtn;
    SwitchMaterial allowLocalNetworkSwitch;
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_network_protection, contentFrameLayout);

        setToolbar();
        init();
        // Runs after init, because allowLocalNetworkSwitch is only assigned there.
        updateUI();
    }

    private void updateUI() {
        // getInstance is called before the static getter, as everywhere in this class.
        ProtocolSharedPreference.getInstance(context);
        allowLocalNetworkSwitch.setChecked(ProtocolSharedPreference.getLocalNetwork());
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Network Protection");
        actionBar.setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        TextView textView = new TextView(this);
        textView.setText(actionBar.getTitle());
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        toolbar.addView(textView, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.arrow_back_white);
    }

    public void init() {
        blockInternetSwitch = findViewById(R.id.blockInternet);
        blockInternetSwitch.setOnClickListener(this);
        blockNonVpnTrafficBtn = findViewById(R.id.blockNonVpnTraffic);
        blockNonVpnTrafficBtn.setOnClickListener(this);
        allowLocalNetworkSwitch = findViewById(R.id.allowLocalNetworkSwitch);
        allowLocalNetworkSwitch.setOnClickListener(this);
        checkSelectedProtocol();
    }

    private void checkSelectedProtocol() {
        ProtocolSharedPreference.getInstance(this);
        // Exact, case-sensitive match against the stored protocol, which must be non-null; only
        // "Strongswan - IKE" hides the VPN settings card, and any other value shows it.
        if (ProtocolSharedPreference.getProtocol().equals("Strongswan - IKE"))
            findViewById(R.id.vpnSettingCardd).setVisibility(View.GONE);
        else
            findViewById(R.id.vpnSettingCardd).setVisibility(View.VISIBLE);
    }

    public void openVpnSettings() {
        // This is the action string of Settings.ACTION_VPN_SETTINGS; startActivity throws
        // ActivityNotFoundException if no activity on the device handles it.
        Intent intent = new Intent("android.settings.VPN_SETTINGS");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Case labels on R.id values require the ids to be compile-time constants in this module.
        switch (v.getId()) {
            case R.id.allowLocalNetworkSwitch:
                // The click listener runs after the switch has toggled, so isChecked gives the new
                // state: turning it on stores true, turning it off stores false.
                if (allowLocalNetworkSwitch.isChecked()) {
                    ProtocolSharedPreference.getInstance(context);
                    ProtocolSharedPreference.setAllowLocalNetwork(true);
                } else {
                    ProtocolSharedPreference.getInstance(context);
                    ProtocolSharedPreference.setAllowLocalNetwork(false);
                }
                break;
            case R.id.blockInternet:
                blockInternetSwitch.isChecked();
                break;
            case R.id.blockNonVpnTraffic:
                openVpnSettings();
                break;
        }
    }
}
