/*
 * Main screen where the user picks a protocol (strongSwan IKEv2, OpenVPN TCP or OpenVPN UDP), sees
 * a server list and starts or stops the tunnel. onCreate runs init, which opens the profile
 * database, binds the views, restores the saved protocol and binds VpnStateService, and then
 * requests the server list. A connect tap branches on the protocol: the IKE path stores a profile
 * with a fixed UUID and hands that UUID to VpnProfileControlActivity, while the OpenVPN path asks
 * for VPN consent and then starts from a bundled .ovpn asset. Status reaches the screen from the
 * VpnStateService listener, held from onStart to onStop, and from a "connectionState1" broadcast,
 * held from onResume to onPause.
 */
package com.telrevan.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrevan.app.activity.TestingActivity;
import com.telrevan.app.adapter.ServerListAdapter;
import com.telrevan.app.model.Datum;
import com.telrevan.app.model.ServerListModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.network.APIInterface;
import com.telrevan.app.split_tunnel.SplitTunnelActivity;
import com.telrevan.app.util.CheckInternetConnection;
import com.telrevan.app.util.ExceptionHandler;
import com.telrevan.app.util.ProtocolSharedPreference;
import com.telrevan.app.util.UserSharedPreference;
import com.skyfishjy.library.RippleBackground;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.ui.VpnProfileControlActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends TestingActivity implements VpnStateService.VpnStateListener, AdapterView.OnItemSelectedListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    Context context = HomeActivity.this;
    CircleImageView connectBtn;
    RippleBackground rippleBackground;
    Spinner serverSpinner;
    ServerListAdapter serverListAdapter;
    Button splitTunnelBtn,connectBtn1;
    TextView statusTV;
    RadioGroup protocolsRG;
    /**
     * Method reference to this activity's own onCheckedChanged, so registering it behaves like
     * registering this.
     */
    RadioGroup.OnCheckedChangeListener radioBtnInstance = this::onCheckedChanged;
    /**
     * Drives only the OpenVPN path: startVpn sets it, stopVpn clears it, and prepareVpn reads it
     * to choose between connecting and disconnecting. IKE state changes and broadcasts do not
     * touch it.
     */
    boolean vpnStart = false;
    ArrayList<Datum> serverList = new ArrayList<>();
    private VpnProfileDataSource mDataSource;
    /**
     * True between onStart and onStop, so onServiceConnected knows whether to register the
     * listener when binding completes after onStart.
     */
    private boolean mVisible;
    /**
     * Null until the binding completes and again after onServiceDisconnected, which is why
     * onStart, onStop, onDestroy and onClick check it first.
     */
    private VpnStateService mService;
    private IOpenVPNServiceInternal mOpenVpnService;
    /**
     * Holds one of three exact strings that are compared with equals throughout. It defaults to
     * IKE and is overwritten from preferences in init and on each radio change.
     */
    String protocal = "Strongswan - IKE";
    APIInterface apiInterface;
    String email = "demo.user@mail.example";
    String pass = "password";
    ArrayList<String> selection = new ArrayList<>();
    /**
     * Split-tunnel packages handed to OpenVpnApi; each RESULT_OK from the picker adds to whatever
     * earlier results left here.
     */
    HashSet hashSet = new HashSet<>();
    private SortedSet<String> mSelectedApps = new TreeSet<>();
    /**
     * Static, so it is shared by every instance; anything other than SELECTED_APPS_DISABLE makes
     * connectIKE copy mSelectedApps into an existing profile.
     */
    public static VpnProfile.SelectedAppsHandling mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;

    private OpenVPNService vpnService = new OpenVPNService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is initialised with this activity and then installed as the default for all
        // threads in the process.
        ExceptionHandler exceptionHandler = ExceptionHandler.getInstance();
        exceptionHandler.init(HomeActivity.this);
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        setContentView(R.layout.activity_main);

        // init must run first because it assigns apiInterface, which callGetServerListAPI uses.
        init();
        callGetServerListAPI();
    }

    private void connectIKE() {
        // Uses the same UUID that the creation branch assigns, so every later tap finds the stored
        // row and does not insert a new one.
        VpnProfile mProfile = mDataSource.getVpnProfile("99fc087d-b531-4b96-83b1-ddf0d45b30e4");

        if (mProfile != null) {
            // Example: with SELECTED_APPS_DISABLE, appSelect is false, so only the handling mode
            // is saved and the stored app list is left as it was.
            boolean appSelect = mSelectedAppsHandling != VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;
            mProfile.setSelectedAppsHandling(mSelectedAppsHandling);
            if (appSelect) {
                mProfile.setSelectedApps(mSelectedApps);
            }
            // An existing profile is written back with the current split-tunnel choice. Gateway and
            // credentials are only set when the profile is first created below.
            mDataSource.updateVpnProfile(mProfile);
        }
        // First run only, when no row has the fixed UUID yet. Here the app set is saved even when
        // the handling mode is disabled.
        if (mProfile == null) {
            mProfile = new VpnProfile();
            mProfile.setUUID(UUID.fromString("99fc087d-b531-4b96-83b1-ddf0d45b30e4"));
            mProfile.setGateway("gw104.vpn-host.example");
            mProfile.setUsername("vpn.user@mail.example");
            mProfile.setName("profile.vpn-host.example");
            mProfile.setCertificateAlias(null);
            mProfile.setPassword("YOUR_PASSWORD");
            mProfile.setVpnType(VpnType.IKEV2_EAP);
            mProfile.setSelectedAppsHandling(mSelectedAppsHandling);
            mProfile.setSelectedApps(mSelectedApps);
            mDataSource.insertProfile(mProfile);
        }
        // Both branches end here; the control activity loads the profile by its UUID and starts
        // it.
        onVpnProfileSelected(mProfile);
    }

    private void init() {
        mDataSource = new VpnProfileDataSource(this);
        // Must be open before connectIKE reads or writes profiles; onDestroy closes it.
        mDataSource.open();

        protocolsRG = findViewById(R.id.protocols);
        serverSpinner = findViewById(R.id.serverSpinner);
        statusTV = findViewById(R.id.status);
        rippleBackground = findViewById(R.id.connectBtn);
        connectBtn = findViewById(R.id.centerImage);
        splitTunnelBtn = findViewById(R.id.splitTunnelBtn);
        // Every use of the static preference accessors in this class comes after a
        // getInstance(context) call.
        ProtocolSharedPreference.getInstance(context);
        protocal = ProtocolSharedPreference.getProtocol();
        UserSharedPreference.getInstance(context);
        UserSharedPreference.getUser();

        // Runs before the radio listener is attached, so checking the saved button does not fire
        // onCheckedChanged and rewrite the preference.
        setSelectedProtocolOnUI();
        serverSpinner.setOnItemSelectedListener(this);
        protocolsRG.setOnCheckedChangeListener(radioBtnInstance);
        rippleBackground.setOnClickListener(this::onClick);
        splitTunnelBtn.setOnClickListener(this);
        apiInterface = APIClient.getClient();
        serverListAdapter = new ServerListAdapter(getApplicationContext(), serverList);
        Context context = getApplicationContext();
        // Bound through the application context, and onDestroy unbinds through the same context.
        // BIND_AUTO_CREATE starts VpnStateService if it is not running.
        context.bindService(new Intent(context, VpnStateService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void callGetServerListAPI() {
        try {
            UserSharedPreference.getInstance(context);
            // Requests servers sorted by name ascending, with the stored token sent as a bearer
            // header. Retrofit's enqueue runs the call off the main thread and delivers the
            // callbacks on the Android main thread, so the views can be touched directly.
            apiInterface.getServerList("name", "ASC", "Bearer " + UserSharedPreference.getToken(), "application/json").enqueue(new Callback<ServerListModel>() {
                @Override
                public void onResponse(Call<ServerListModel> call, Response<ServerListModel> response) {
                    Log.d("TAG-Code", response.code() + "");
                    if (response.body() != null) {
                        Log.i("TAG-Body", response.body().getData().toString() + "");
                    }

                    try {
                        // Only an exact 200 fills the spinner; any other code, including other 2xx
                        // codes, shows the response message as a toast.
                        if (response.code() == 200) {

                            // Appends to serverList without clearing it, and the spinner is given
                            // the names of the whole list.
                            serverList.addAll(response.body().getData());
                            ArrayList<String> names = new ArrayList<>();
                            for (Datum datum : serverList) names.add(datum.getName());
                            serverSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names));
                        } else {
                            showToast(response.message());
                        }
                    } catch (Exception ex) {

                        Log.e("TAG", "onResponse: ", ex);
                    }
                }

                @Override
                public void onFailure(Call<ServerListModel> call, Throwable t) {
                    // Network or parse failure: the throwable's message is shown as a toast.
                    call.cancel();
                    showToast(t.getMessage());
                }
            });
        } catch (NullPointerException e) {
            Log.e("TAG", "callAPI: ", e);
        } catch (Exception e) {
            Log.e("TAG", "callAPI: ", e);
        }
    }

    private void setSelectedProtocolOnUI() {
        // A saved value that matches none of the three strings leaves no radio button checked.
        if (protocal.equals("Strongswan - IKE")) {
            protocolsRG.check(R.id.ike);
        } else if (protocal.equals("OpenVPN - TCP")) {
            protocolsRG.check(R.id.tcp);

        } else if (protocal.equals("OpenVPN - UDP")) {
            protocolsRG.check(R.id.udp);

        }
    }

    private void setProtocol(String protocal) {
        ProtocolSharedPreference.getInstance(context);
        ProtocolSharedPreference.setProtocol(protocal);

    }

    /**
     * getStringExtra returns null for a missing key, so an intent without these extras sets both
     * fields to null.
     */
    private void intentHandler(Intent i) {
        email = i.getStringExtra("email");
        pass = i.getStringExtra("pass");
    }

    public void onVpnProfileSelected(VpnProfile profile) {
        Intent intent = new Intent(this, VpnProfileControlActivity.class);
        intent.setAction("org.strongswan.android.action.START_PROFILE");
        intent.putExtra("org.strongswan.android.VPN_PROFILE_ID", profile.getUUID().toString());
        startActivity(intent);
    }

    /**
     * Redraws the status from VpnStateService. In each handled branch msg is overwritten with a
     * fixed word, so the profile name read above never reaches statusTV. DISABLED leaves the UI as
     * it is.
     */
    public void updateView() {
        int id = mService.getConnectionID();
        String msg = "";
        VpnProfile connectedProfile = mService.getProfile();
        VpnStateService.State state = mService.getState();
        VpnStateService.ErrorState error = mService.getErrorState();

        if (connectedProfile != null) {
            msg = connectedProfile.getName();
        }

        switch (state) {
            case CONNECTING:

                msg = "Connecting...";
                protocolsRG.setEnabled(false);
                rippleBackground.startRippleAnimation();
                connectBtn.setCircleBackgroundColor(getResources().getColor(R.color.warning_text));
                statusTV.setText(msg);

                break;
            case CONNECTED:
                rippleBackground.stopRippleAnimation();
                connectBtn.setCircleBackgroundColor(getResources().getColor(R.color.success_text));
                msg = "Connected";
                statusTV.setText(msg);
                break;
            case DISCONNECTING:
                protocolsRG.setEnabled(true);
                rippleBackground.stopRippleAnimation();
                connectBtn.setCircleBackgroundColor(getResources().getColor(R.color.blue));
                msg = "Disconnect";
                statusTV.setText(msg);
                break;
            case DISABLED:
                break;
        }
    }

    /**
     * Returns the result of CheckInternetConnection.netCheck for this activity.
     */
    public boolean getInternetStatus() {
        // Instance of CheckInternetConnection class
        CheckInternetConnection checkInternetConnection = new CheckInternetConnection();
        if (checkInternetConnection.netCheck(this))
            return true;
        else
            return false;
    }

    /**
     * Toggle for the OpenVPN path. When already started it stops; otherwise it checks connectivity
     * and calls VpnService.prepare, which returns null once the user has granted consent and
     * otherwise returns the consent intent. That intent's result comes back to onActivityResult
     * with request code 1.
     */
    private void prepareVpn() {

        if (!vpnStart) {
            if (getInternetStatus()) {

                // Checking VPN permission
                Intent intent = VpnService.prepare(HomeActivity.this);

                if (intent != null) {
                    startActivityForResult(intent, 1);
                } else startVpn();//have already permission

            } else {
                showToast("you have no internet connection !!");
            }
        } else {
            stopVpn();
        }
    }

    /**
     * Disconnects by launching DisconnectVPN with its disconnect action, then clears vpnStart and
     * the ripple. Returns false only if launching throws.
     */
    public boolean stopVpn() {
        try {


            Intent intentStopService = new Intent(this, DisconnectVPN.class);
            intentStopService.setAction("de.blinkt.openvpn.DISCONNECT_VPN");
            this.startActivity(intentStopService);
            vpnStart = false;
            rippleBackground.stopRippleAnimation();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two request codes share this method: 1234 carries the split-tunnel picker's "list"
        // extra, and 1 is the VPN consent dialog.
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                {
                    selection = (ArrayList<String>) data.getSerializableExtra("list");
                    hashSet.addAll(selection);
                }
            }
        }
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {

                startVpn();

            } else {
                showToast("Permission Deny !! ");
            }
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The asset depends only on the protocol: "OpenVPN - TCP" opens the TCP file and any other
     * value opens the UDP file. Each line is appended with "\n", so a file with lines "a" and "b"
     * becomes "a\nb\n". vpnStart and the ripple change only when reading and OpenVpnApi.startVpn
     * both succeed.
     */
    private void startVpn() {
        try {

            // .ovpn file
            InputStream conf;
            if (protocal.equals("OpenVPN - TCP")) {
                conf = getAssets().open("france_tcp.ovpn");
            } else {
                conf = getAssets().open("czech_UDP.ovpn");
            }
            InputStreamReader isr = new InputStreamReader(conf);
            BufferedReader br = new BufferedReader(isr);
            String config = "";
            String line;

            while (true) {

                line = br.readLine();
                if (line == null) break;
                config += line + "\n";
            }

            br.readLine();
            br.close();
            // hashSet is passed as the per-app selection for OpenVPN, while the IKE path uses
            // mSelectedApps.
            OpenVpnApi.startVpn(HomeActivity.this, config, "France", email, pass, 5, hashSet, true);

            vpnStart = true;
            rippleBackground.startRippleAnimation();
        } catch (IOException | RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Set before registering so that a binding completing later sees the correct visibility.
        mVisible = true;
        if (mService != null) {
            mService.registerListener(this);
            updateView();
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Registered in onResume and unregistered in onPause, so each register has exactly one
        // matching unregister.
        IntentFilter intentFilter = new IntentFilter("connectionState1");
        //adding to intent filter to give which intent this receiver can receive. you can add many intents
        registerReceiver(broadcastReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "showNotification: broadcastReceiverTriger " + intent.getAction());

            try {
                // If the "state" extra is absent, the text is cleared and state.equals throws; the
                // catch only logs the action.
                String state = intent.getStringExtra("state");
                statusTV.setText(state);

                if (state.equals("CONNECTED")) {
                    rippleBackground.stopRippleAnimation();
                    connectBtn.setCircleBackgroundColor(getResources().getColor(R.color.success_text));
                } else if (state.equals("DISCONNECTED")) {
                    connectBtn.setCircleBackgroundColor(getResources().getColor(R.color.blue));
                    showToast("Disconnect Successfully");
                }
            } catch (Exception e) {
                Log.e("TAG", "showNotification: broadcastReceiverTriger " + intent.getAction());


            }

        }
    };

    /**
     * Both service fields come from the same binder. The cast to VpnStateService.LocalBinder works
     * only for an in-process binder.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mOpenVpnService = null;
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                mOpenVpnService = IOpenVPNServiceInternal.Stub.asInterface(service);
                mService = ((VpnStateService.LocalBinder) service).getService();
                // Covers the case where the binding completes after onStart, which could not
                // register the listener because mService was still null.
                if (mVisible) {
                    mService.registerListener(HomeActivity.this);
                    updateView();
                }
            } catch (Exception e) {
                Log.e("TAG", "onServiceConnected: ", e);
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();

        // Mirrors onStart, so the listener is held only while the activity is visible.
        mVisible = false;
        if (mService != null) {
            mService.unregisterListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The unbind is skipped when mService is null, and the profile database is closed after
        // it.
        if (mService != null) {
            getApplicationContext().unbindService(mServiceConnection);
        }
        mDataSource.close();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void stateChanged() {
        // VpnStateService listener callback; it redraws from the current service state.
        updateView();
    }

    @Override
    public void onClick(View v) {
        // The connect case matches rippleBackground, whose layout id is connectBtn; only that view
        // and splitTunnelBtn have this listener.
        switch (v.getId()) {
            case R.id.connectBtn:
                // Snapshots the last picker result into a sorted set before connectIKE saves it
                // into the profile.
                mSelectedApps = new TreeSet<>(selection);
                if (protocal.equals("Strongswan - IKE")) {
                    // A second tap while the tunnel is up takes it down, as on the dashboard.
                    if (mService != null && (mService.getState() == VpnStateService.State.CONNECTED
                            || mService.getState() == VpnStateService.State.CONNECTING)) {
                        startActivity(new Intent(this, VpnProfileControlActivity.class).setAction("org.strongswan.android.action.DISCONNECT"));
                    } else {
                        connectIKE();
                    }
                } else {
                    prepareVpn();
                }
                break;
            case R.id.splitTunnelBtn:
                // Request code 1234 routes the picker result to the split-tunnel branch of
                // onActivityResult.
                startActivityForResult(new Intent(context, SplitTunnelActivity.class), 1234);
                break;
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Clears the stored user through the preference helper and closes this screen.
        if (id == R.id.logout) {
            UserSharedPreference.getInstance(context);
            UserSharedPreference.logout();
            finish();
            Toast.makeText(getApplicationContext(), "Logged out", Toast.LENGTH_LONG).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case updates the in-memory protocol and persists it. Ids outside these three are
        // ignored.
        switch (checkedId) {
            case R.id.ike: {
                protocal = "Strongswan - IKE";
                setProtocol("Strongswan - IKE");
                break;
            }
            case R.id.tcp:
                protocal = "OpenVPN - TCP";
                setProtocol("OpenVPN - TCP");
                break;
            case R.id.udp:
                protocal = "OpenVPN - UDP";
                setProtocol("OpenVPN - UDP");
                break;
        }

    }
}
