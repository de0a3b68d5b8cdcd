/*
 * Lets the user pick one of three VPN protocols and saves the choice as a display string in
 * ProtocolSharedPreference. init reads the stored string and checks the matching radio button.
 * Each click stores the clicked button's string. The same three literal strings are compared in
 * setSelectedProtocolOnUI and written in onClick, so they must match exactly. Clearing the other
 * two buttons on each click keeps a single button checked.
 */
package com.telrevan.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.telrevan.app.R;
import com.telrevan.app.util.ProtocolSharedPreference;

public class VpnProtocolActivity extends BaseActivity implements  View.OnClickListener {

    RadioGroup protocolRadioGroup;
    RadioButton ikeProtocol,udpProtocol,tcpProtocol;
    Context context=this;
    String protocol;
    int isOpenFirstTime=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.activity_vpn_protocol, frameLayout);
        setToolbar();
        init();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Vpn Protocol");
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        // centered title view; the default title is hidden below
        TextView textView = new TextView(this);
        textView.setText(actionBar.getTitle());
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        toolbar.addView(textView, params);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.arrow_back_white);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void init() {
        protocolRadioGroup = findViewById(R.id.vpnProtocols);
        ikeProtocol = findViewById(R.id.ikeProtocol);
        udpProtocol = findViewById(R.id.udpProtocol);
        tcpProtocol = findViewById(R.id.tcpProtocol);

        // Click listeners on each button are used instead of a group change listener, so the
        // programmatic checks in setSelectedProtocolOnUI never write back to the preference.
        protocolRadioGroup.findViewById(R.id.ikeProtocol).setOnClickListener(this);
        protocolRadioGroup.findViewById(R.id.tcpProtocol).setOnClickListener(this);
        protocolRadioGroup.findViewById(R.id.udpProtocol).setOnClickListener(this);

        // The helper is initialised with this context before its static getter is read, matching
        // the order used in setProtocol.
        ProtocolSharedPreference.getInstance(context);
        protocol=ProtocolSharedPreference.getProtocol();
        setSelectedProtocolOnUI();
    }

    private void setSelectedProtocolOnUI() {
        // IKE is checked first as the default. If the stored string matches none of the three
        // labels, IKE stays shown; the protocol field keeps that value and nothing is saved until
        // a button is clicked.
        ikeProtocol.setChecked(true);
        if (protocol.equals("Strongswan - IKE")){
            protocolRadioGroup.check(R.id.ikeProtocol);
            udpProtocol.setChecked(false);
            tcpProtocol.setChecked(false);
        }else if(protocol.equals("OpenVPN - TCP")){
            protocolRadioGroup.check(R.id.tcpProtocol);
            ikeProtocol.setChecked(false);
            udpProtocol.setChecked(false);
        }
        else if(protocol.equals("OpenVPN - UDP")){
            protocolRadioGroup.check(R.id.udpProtocol);
            tcpProtocol.setChecked(false);
            ikeProtocol.setChecked(false);
        }
    }

    // stores the protocol that was picked
    private void setProtocol(String s) {
        // Logs the isOpenFirstTime counter; the field is never changed in this class, so it logs
        // 0.
        Log.d("TAG", "setProtocol: "+isOpenFirstTime);
        ProtocolSharedPreference.getInstance(context);
        ProtocolSharedPreference.setProtocol(s);
    }

    @Override
    public void onClick(View view) {
        // Each case clears the other two buttons so only the clicked one stays checked. The
        // protocol field follows the click and setProtocol stores it.
        switch (view.getId()) {
            case R.id.ikeProtocol:
                protocol = "Strongswan - IKE";
                udpProtocol.setChecked(false);
                tcpProtocol.setChecked(false);
                setProtocol(protocol);
                break;
            case R.id.tcpProtocol:
                protocol = "OpenVPN - TCP";
                ikeProtocol.setChecked(false);
                udpProtocol.setChecked(false);
                setProtocol(protocol);
                break;
            case R.id.udpProtocol:
                protocol = "OpenVPN - UDP";
                tcpProtocol.setChecked(false);
                ikeProtocol.setChecked(false);
                setProtocol(protocol);
                break;
        }
    }
}
