/*
 * Static information screen with no logic of its own. onCreate inflates its layout into the base
 * layout's content frame and sets a toolbar; BaseActivity closes the screen when the up arrow is
 * pressed.
 */
package com.telrevan.app.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.telrevan.app.R;

/**
 * Tells the user how to protect their other devices with the same account.
 */
public class SecureAllDevicesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentView = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_secure_all_devices, contentView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Secure all devices");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back_white);
    }
}
