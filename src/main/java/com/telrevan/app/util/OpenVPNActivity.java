/*
 * Screen for a single OpenVPN connection. A radio group picks the protocol, and the round button
 * either asks to disconnect or starts the VPN permission flow. prepareVpn requests VpnService
 * permission when needed; startVpn is then called either from onActivityResult or directly.
 * startVpn reads one bundled .ovpn asset and passes its text to OpenVpnApi. State updates arrive
 * as "connectionState1" broadcasts, received only between onResume and onPause. setStatus maps
 * them to the label text and to vpnStart, which decides what the next tap does.
 */
package com.telrevan.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telrevan.app.R;
import com.skyfishjy.library.RippleBackground;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;

import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

public class OpenVPNActivity extends AppCompatActivity {

    CircleImageView connectBtn;
    Button connectBtn1;
    private VpnProfileDataSource mDataSource;
    private VpnStateService mService;
    private boolean mVisible;
    RadioGroup protocolsRG;
    RippleBackground rippleBackground;
    TextView statusTV;
    /**
     * Set true after startVpn hands off a config or a CONNECTED broadcast arrives; set false on
     * stop or on DISCONNECTED.
     */
    boolean vpnStart = false;
    /**
     * Lowercase key set by the radio group. startVpn treats every value other than "tcp",
     * including "ike", as the UDP config.
     */
    String protocal = "tcp";
    private OpenVPNService vpnService = new OpenVPNService();


    /**
     * Receive broadcast message
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // A missing state yields null, which setStatus ignores, so the UI stays as it is.
                setStatus(intent.getStringExtra("state"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String duration = intent.getStringExtra("duration");
                String lastPacketReceive = intent.getStringExtra("lastPacketReceive");
                String byteIn = intent.getStringExtra("byteIn");
                String byteOut = intent.getStringExtra("byteOut");

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_v_p_n);

        protocolsRG = findViewById(R.id.protocols);
        statusTV = findViewById(R.id.status);

        rippleBackground = findViewById(R.id.connectBtn);
        connectBtn = findViewById(R.id.centerImage);

        protocolsRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // Any checked ID not listed here leaves protocal unchanged.
                switch (checkedId) {
                    case R.id.tcp:
                        protocal = "tcp";
                        break;

                    case R.id.udp:
                        protocal = "udp";
                        break;

                    case R.id.ike:
                        protocal = "ike";
                        break;


                }

            }
        });

        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With a live connection the tap asks for confirmation. Otherwise it starts the
                // permission flow.
                if (vpnStart) {
                    confirmDisconnect();
                } else {
                    prepareVpn();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tunnel's state reaches the receiver only while it is registered, as on the other screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the receiver is registered as not exported, so only broadcasts sent
            // from within this app reach it.
            registerReceiver(broadcastReceiver, new IntentFilter("connectionState1"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, new IntentFilter("connectionState1"));
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    public void confirmDisconnect() {

        // Yes stops the VPN. No only closes the dialog and leaves the connection as it is.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Cencale Connection?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                stopVpn();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // nothing and close dialog
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Prepare for vpn connect with required permission
     */
    private void prepareVpn() {
        if (!vpnStart) {
            // Checking VPN permission
            Intent intent = VpnService.prepare(this);

            if (intent != null) {
                // Request code 1. onActivityResult starts the VPN only on RESULT_OK; a denied
                // permission puts the label back to connect.
                startActivityForResult(intent, 1);
            } else startVpn();

            // Also runs after a direct startVpn, so the label reads connecting until a CONNECTED
            // broadcast arrives.
            status("connecting");

        }

    }

    /**
     * Stop vpn
     *
     * @return boolean: VPN status
     */
    public boolean stopVpn() {
        // Asks the OpenVPN side to disconnect, then resets the label and vpnStart. The return is
        // true unless sending or status throws.
        try {
            sendBroadcast(new Intent("de.blinkt.openvpn.DISCONNECT_VPN"));
            status("connect");
            vpnStart = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. This class only ever issues code 1.
        if (resultCode == RESULT_OK) {
            startVpn();
        } else {
            status("connect");
        }
    }

    /**
     * Start the VPN with a bundled .ovpn config
     */
    private void startVpn() {
        try {
            // .ovpn file
            InputStream conf;
            // Two assets exist: "tcp" selects the TCP config, and anything else selects the UDP
            // one.
            if (protocal.equals("tcp")) {

                conf = getAssets().open("australia1_TCP.ovpn");
            } else {
                conf = getAssets().open("us_charlotte_UDP.ovpn");


            }
            InputStreamReader isr = new InputStreamReader(conf);
            BufferedReader br = new BufferedReader(isr);
            // Re-adds "\n" after every line, so the text always ends with a newline. For example,
            // a file holding lines a and b yields "a\nb\n".
            String config = "";
            String line;
            while (true) {
                line = br.readLine();
                if (line == null) break;
                config += line + "\n";

            }
            br.readLine();
            br.close();

            OpenVpnApi.startVpn(this, config, "US", "user@mail.example", "password", 5, new HashSet<>(), true);

            // Reached only if OpenVpnApi.startVpn does not throw. On an IOException or
            // RemoteException, vpnStart stays false and prepareVpn still sets the label to
            // connecting.
            vpnStart = true;

        } catch (IOException | RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status change with corresponding vpn connection status
     *
     * @param connectionState
     */
    public void setStatus(String connectionState) {
        // Only DISCONNECTED, CONNECTED and RECONNECTING change anything. WAIT, AUTH, NONETWORK,
        // unknown states and null leave the UI and vpnStart untouched.
        if (connectionState != null)
            switch (connectionState) {
                case "DISCONNECTED":
                    status("connect");
                    vpnStart = false;
                    break;
                case "CONNECTED":
                    vpnStart = true;
                    status("connected");
                    break;
                case "WAIT":

                    break;
                case "AUTH":

                    break;
                case "RECONNECTING":
                    status("connecting");
                    break;
                case "NONETWORK":

                    break;
            }

    }

    /**
     * Change button background color and text
     *
     * @param status: VPN current status
     */
    public void status(String status) {

        // Maps a status key to label text, and for the last four keys also to a button colour; an
        // unknown key changes nothing. The connected state reads Disconnect because a tap then
        // offers to disconnect. status must not be null, because equals is called on it.
        if (status.equals("connect")) {

            statusTV.setText(getString(R.string.connect));

        } else if (status.equals("connecting")) {
            statusTV.setText("connecting");

        } else if (status.equals("connected")) {
            statusTV.setText("Disconnect");

        } else if (status.equals("tryDifferentServer")) {
            connectBtn.setCircleBackgroundColor(getResources().getColor(R.color.blue));
            statusTV.setText("Try Different\nServer");

        } else if (status.equals("loading")) {
            connectBtn.setCircleBackgroundColor(getResources().getColor(R.color.blue));
            statusTV.setText("Loading Server..");

        } else if (status.equals("invalidDevice")) {

            connectBtn.setCircleBackgroundColor(getResources().getColor(R.color.success_text));
            statusTV.setText("Invalid Device");

        } else if (status.equals("authenticationCheck")) {
            connectBtn.setCircleBackgroundColor(getResources().getColor(R.color.blue));
            statusTV.setText("Authentication \n Checking...");

        }

    }

    public void isServiceRunning() {

    }
}
