/*
 * Shows a single switch bound to the start-up connect flag in ProtocolSharedPreference. onCreate
 * inflates the screen into the base layout's content frame and sets up the toolbar. It then loads
 * the stored flag into the switch and writes each later toggle straight back, so there is no
 * separate save step.
 */
package com.telrevan.app.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.telrevan.app.R;
import com.telrevan.app.util.ProtocolSharedPreference;

/**
 * Turns connecting at device start-up on or off. util.OnBootReceiver reads the same flag.
 */
public class AutoConnectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentView = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_auto_connect, contentView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Auto-connect");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back_white);

        // The returned instance is not kept; the call only runs ahead of the static getter and
        // setter that follow.
        ProtocolSharedPreference.getInstance(this);
        SwitchMaterial autoConnectSwitch = findViewById(R.id.autoConnectSwitch);
        // The stored value is set before the listener is attached, so loading it does not write it
        // back.
        autoConnectSwitch.setChecked(ProtocolSharedPreference.getAndroidStartUp());
        autoConnectSwitch.setOnCheckedChangeListener((button, checked) -> ProtocolSharedPreference.setAndroidStartUp(checked));
    }
}
