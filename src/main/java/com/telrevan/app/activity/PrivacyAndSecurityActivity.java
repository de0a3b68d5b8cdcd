/*
 * Shows the privacy-and-security screen inside the base activity's content frame, with a centred
 * toolbar title and an up arrow that finishes the activity. init routes the clicks on two rows to
 * onClick, which opens WebViewActivity with a "url" extra and a "title" extra: one row opens an IP
 * address check page, the other a DNS leak test page.
 */
package com.telrevan.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import com.telrevan.app.R;

public class PrivacyAndSecurityActivity extends BaseActivity implements View.OnClickListener {
    ConstraintLayout ipAddressLayout;
    ConstraintLayout dnsLeakTestLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_privacy_and_security, contentFrameLayout);

        setToolbar();
        // init runs after the layout is inflated into the content frame, since it looks up the two
        // rows by id.
        init();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Privacy and Security");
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

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled by DISPLAY_HOME_AS_UP arrives as android.R.id.home and closes the
        // screen; other items go to the superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void init() {
        ipAddressLayout = findViewById(R.id.ipAddressLayout);
        // The method reference forwards to this activity's onClick, which tells the two rows apart
        // by view id.
        ipAddressLayout.setOnClickListener(this::onClick);
        dnsLeakTestLayout = findViewById(R.id.dnsLeakTestLayout);
        dnsLeakTestLayout.setOnClickListener(this::onClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vpn_location_menu, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ipAddressLayout) {
            // The page url carries a fixed query string that marks the mobile layout and tags the
            // campaign as "ip"; the title extra names the page in WebViewActivity.
            startActivity(new Intent(this, WebViewActivity.class)
                    .putExtra("url", "https://seashell.example/what-is-my-ip?mobile&utm_source=app&utm_medium=android&utm_campaign=ip")
                    .putExtra("title", "IP Address Checker"));
        } else if (id == R.id.dnsLeakTestLayout) {
            // Same pattern as the IP row, with the campaign tag "dns" and its own title.
            startActivity(new Intent(this, WebViewActivity.class)
                    .putExtra("url", "https://seashell.example/dns-leak-test?mobile&utm_source=app&utm_medium=android&utm_campaign=dns")
                    .putExtra("title", "DNS Leak Test"));
        }
    }
}
