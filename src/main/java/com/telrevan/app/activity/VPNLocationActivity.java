/*
 * Lets the user pick a VPN server from three tabbed lists and hands it back to the activity that
 * started this one for a result. Selecting a tab calls showTab, which builds a new fragment and
 * swaps it into fragmentContainer. onServerSelect, the SelectedServerDataParse callback, sets the
 * result and closes the screen.
 */
package com.telrevan.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.telrevan.app.R;
import com.telrevan.app.callback_interface.SelectedServerDataParse;
import com.telrevan.app.fragment.AllLocationFragment;
import com.telrevan.app.fragment.FavouriteFragment;
import com.telrevan.app.fragment.RecomendedFragment;
import com.telrevan.app.model.Datum;

/**
 * Server picker with the Recommended, All locations and Favourites lists as tabs. The chosen
 * server goes back to the caller as the Parcelable extra "data".
 */
public class VPNLocationActivity extends BaseActivity implements SelectedServerDataParse {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentView = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_vpn_location, contentView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("VPN location");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back_white);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Recommended"));
        tabLayout.addTab(tabLayout.newTab().setText("All locations"));
        tabLayout.addTab(tabLayout.newTab().setText("Favourites"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab is already selected when it is added, before the listener exists, so no
        // callback fires for it and the first list has to be shown by this explicit call.
        showTab(0);
    }

    private void showTab(int position) {
        Fragment fragment;
        // Any position other than 1 or 2 falls back to the recommended list, which matches tab 0.
        if (position == 1) {
            fragment = new AllLocationFragment();
        } else if (position == 2) {
            fragment = new FavouriteFragment();
        } else {
            fragment = new RecomendedFragment();
        }
        // Each tab switch creates a new fragment instance and replaces the old one. Nothing is
        // added to the back stack, so back closes the whole screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    @Override
    public void onServerSelect(Datum datum) {
        // RESULT_OK is set only here; leaving by the up arrow finishes without a result, so the
        // caller gets RESULT_CANCELED.
        setResult(RESULT_OK, new Intent().putExtra("data", datum));
        finish();
    }
}
