/*
 * Lets the user type a support message and hands it to an email app. The content is inflated into
 * the base activity's frame, init binds the text field and the floating button, and a click is
 * routed through onClick to sendEmail. sendEmail refuses empty text; otherwise it opens a chooser
 * with a send intent prefilled with the recipient, subject and body.
 */
package com.telrevan.app.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telrevan.app.R;
import com.telrevan.app.util.GeneralMethods;

public class ContactSupportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the text read at the most recent send attempt.
     */
    String emailContent = "";
    EditText emailContentEditText;
    FloatingActionButton  sendEmailBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_contact_support, contentFrameLayout);
        // Runs before the toolbar and views are set up; it does nothing with the intent.
        intentHandler(getIntent());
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
        actionBar.setTitle("Contact Support");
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
        emailContentEditText = findViewById(R.id.emailContent);

        sendEmailBtn = findViewById(R.id.sendEmailBtn);

        // The method reference sends button clicks through the same onClick switch that the
        // interface implementation uses.
        sendEmailBtn.setOnClickListener(this::onClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vpn_location_menu, menu);
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {

        // Only the send button is handled; clicks from any other view id fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.sendEmailBtn:
                sendEmail();
                break;
        }
    }

    private void sendEmail() {
        emailContent = emailContentEditText.getText().toString();

        // Only exactly empty text is rejected; text made of spaces alone is still sent.
        if (emailContent.isEmpty()) {
            GeneralMethods.showToast(ContactSupportActivity.this, "Empty email can not be send!", Toast.LENGTH_LONG);
        } else {
            Log.i("Send email", "");
            // Start activity for sending email
            String[] TO = {"contact@support.example"};

            // setType clears the mailto data set just before it, so the chooser matches apps by
            // the text/plain type of an ACTION_SEND intent.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.setType("text/plain");


            // EXTRA_EMAIL takes a String array, so the single recipient is wrapped in one.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Oyster Contact Support");
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailContent);


            try {
                // The chooser lets the user pick an app each time; the catch shows a toast when no
                // app can take the intent.
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));

            } catch (ActivityNotFoundException ex) {
                GeneralMethods.showToast(ContactSupportActivity.this, "There is no email client installed.", Toast.LENGTH_LONG);
            }
        }


    }



    private void intentHandler(Intent intent) {

    }

}
