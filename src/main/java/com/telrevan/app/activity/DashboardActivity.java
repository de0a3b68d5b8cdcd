/*
 * Runs the main VPN screen: it shows whether the tunnel is up, picks and shows the server, starts
 * or stops the connection over either a strongSwan IKE profile or the OpenVPN library, and shows a
 * connection timer, a news item, an update banner and a side drawer. The string field
 * vpnConnectionStatus ("CONNECTED", "CONNECTING" or "Not Connected") is the shared state, and
 * changeConnectionView redraws the screen from it. Three sources set it: the bound VpnStateService
 * listener (updateIKEView), the "connectionState1" broadcast for the OpenVPN path, and the results
 * of the permission, server-picker and disconnect screens. A boolean "CONNECTED" in the
 * "MySharedPref" preferences mirrors that state for other screens, and TimerService sends the
 * elapsed time back through a "timerUpdated" broadcast. Views must be bound in init before
 * anything writes to them, and receivers are paired with lifecycle callbacks: onResume/onPause,
 * onStart/onStop and onCreate/onDestroy.
 */
package com.telrevan.app.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.telrevan.app.R;
import com.telrevan.app.adapter.ShorcutAppListAdapter;
import com.telrevan.app.api.ActiveSubscription.RetrofitClient;
import com.telrevan.app.api.GetServerApi;
import com.telrevan.app.api.GetSplitTunnelApps;
import com.telrevan.app.model.AppSelectedModel;
import com.telrevan.app.model.Datum;
import com.telrevan.app.model.FavouriteModel;
import com.telrevan.app.model.IpInfoModel;
import com.telrevan.app.model.NewsModel;
import com.telrevan.app.model.ServerListModel;
import com.telrevan.app.model.ShortcutAppSelectedModel;
import com.telrevan.app.model.UserModel;
import com.telrevan.app.model.subscriptionstatus.StatusModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.network.APIInterface;
import com.telrevan.app.network.VPNConnection;
import com.telrevan.app.room.LocalDatabase;
import com.telrevan.app.services.TimerService;
import com.telrevan.app.util.GeneralMethods;
import com.telrevan.app.util.OnBootReceiver;
import com.telrevan.app.util.ProtocolSharedPreference;
import com.telrevan.app.util.RecentLocServerSharedPreference;
import com.telrevan.app.util.SplitTunnelOptionSharedPreference;
import com.telrevan.app.util.UserSharedPreference;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;
import nl.psdcompany.duonavigationdrawer.views.DuoMenuView;
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle;

import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends BaseActivity implements VpnStateService.VpnStateListener,
        View.OnClickListener, GetSplitTunnelApps.GetSplitTunnelAppsResponse, GetServerApi.GetServerListInterface {

    private static final String TAG = "DashboardActivity";
    ProgressDialog RprogressDialog;
    Context context = this;
    OnBootReceiver receiver;
    /**
     * True once the OpenVPN path has been started or has reached CONNECTED, and false after
     * stopVpn or a disconnect. prepareVpn reads it to choose between starting and stopping.
     */
    boolean vpnStart = false;
    ImageView serverIcon;

    Datum datum;
    /**
     * Starts true and is flipped on every redraw into the connected state, so its value depends on
     * how many CONNECTED redraws have happened.
     */
    Boolean isConnected = true;
    CircleImageView rippleLevelOne, rippleLevelTwo, rippleLevelThree, rippleLevelFour;
    ConstraintLayout serverSelectionCard, secureAllDeviceBtn;
    MaterialCardView shortcutSelectionCard;
    ConstraintLayout accountBtn, helpBtn, privacyAndSecurityBtn, appUpdateLayout, rateBtn, signOutBtn,settingsBtn;
    APIInterface apiInterface;
    ImageView closeBtn;
    ShorcutAppListAdapter shorcutAppListAdapter;
    TextView UserActiveStatus;
    ProgressDialog progressDialog;
    ProgressBar progressbar;
    VPNConnection vpnConnection;
    CircleImageView serverFlagIcon;
    ImageView backgroundImage;
    TextView connectionstatustitle;
    LinearLayout fullbaselayout;
    ConstraintLayout connectionstatusbox;
    DuoDrawerToggle drawerToggle;
    RecyclerView shortcutRecyclerViewList;
    TextView connectionstatus,news1_,news2_;
    TextView connectiontime,timetitle;
    Runnable updateStopwatch;
    DuoMenuView duoMenuViewMain;
    ConstraintLayout duoMenuView;
    Handler mHandler;
    ImageView statuslogo;

    /**
     * Elapsed connection time in seconds as sent by TimerService. It is passed back to the service
     * on start so the count can continue from this value, and it is reset to zero on disconnect.
     */
    double time = 0.0;

    ImageView mainDashboardlogo;

    private IOpenVPNServiceInternal mOpenVpnService;

    private IOpenVPNServiceInternal mServiceDisconnect;

    private VpnStateService mService;

    DuoDrawerLayout drawer;
    MaterialToolbar insideTheIncludedLayout;
    View toolbarlayout;
    ImageView toolbarlogo;

    TextView connectionStatus,statusTextView;

    ImageView navbar_logo,connectBtndash_,
            connectImageBtn;

    TextView ipAddressTextView, serverLocationTextView;

    CircleImageView Userimage;
    TextView  UserName;
    /**
     * Request codes that onActivityResult uses to tell the picker, permission and disconnect
     * results apart. Each code must stay unique among the ones in this class.
     */
    public static final int VPNLocationActivityResult = 2222;
    public static final int OpenVpnDisconnectResult = 3333;
    NewsModel newsModel;
    ConstraintLayout newsContentLayout;
    TextView newsTextView, newsLinkTextView;
    public static final int IKEDisconnectResult = 1111;
    /**
     * Source of the app set that reConnectVpn hands to the IKE profile, while connectVpn uses
     * hashSet instead.
     */
    ArrayList<String> selection = new ArrayList<>();
    private final static int VPN_REQUEST_CODE = 1;
    int splitTunnelOption;
    /**
     * Package names of the apps chosen for split tunnelling. checkSplitTunnelOption clears it when
     * the option is 0, and onSplitTunnelAppsResponse refills it otherwise. Both VPN paths read it
     * when a connection starts.
     */
    HashSet hashSet = new HashSet();
    /**
     * Static, so every instance of this screen shares one value.
     */
    public static VpnProfile.SelectedAppsHandling mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;
    private SortedSet<String> mSelectedApps = new TreeSet<String>();
    /**
     * True between onStart and onStop. The service connection registers the state listener only
     * while this is set, and onStart registers it in the other case.
     */
    private boolean mVisible;
    private VpnProfileDataSource mDataSource;
    private OpenVPNService vpnService = new OpenVPNService();
    VpnStatus vpnStatus = new VpnStatus();
    /**
     * Drives changeConnectionView. Only the three exact strings "CONNECTED", "CONNECTING" and "Not
     * Connected" select a branch there, so any other value leaves the screen unchanged.
     */
    String vpnConnectionStatus = "";
    /**
     * Set while an OpenVPN connect is under way. It keeps repeated connecting updates from
     * redrawing again, and in connectVpn it turns a second tap into a stop.
     */
    boolean isConnecting = false;
    /**
     * Static list of shortcut apps that the adapter shows. getShortcutAppData clears and refills
     * it on a background thread, then builds a new adapter over it.
     */
    public static List<ShortcutAppSelectedModel> apps = new ArrayList<>();
    Intent serviceIntent;
    Boolean timerStarted = false;
    boolean isRippleOneVisible = false;
    boolean isRippleTwoVisible = false;
    boolean isRippleThreeVisible = false;
    boolean isRippleFourVisible = false;
    /**
     * Name, flag URL and IP of the server shown on screen. They are filled from the saved server
     * in updateInitUI or from the fetched list in onServerListResponse.
     */
    String serverName = "", serverCountryflag = "", serverIPAddress = "", countryName = "",getName="";
    /**
     * The device's own location and IP without the tunnel. They come from the launch intent or
     * from preferences, and are shown while disconnected.
     */
    String locationWithoutVpn = "", ipWithoutVpn = "";
    boolean isAnimationRunning = false;
    AlphaAnimation fadeInAnimation;
    AlphaAnimation fadeOutAnimation;
    ImageView connectBtn;
    TextView ipLocationTextView;
    RatingBar ratingBar;
    LocalDatabase localDatabase;
    IpInfoModel ipInfoModel;
    /**
     * Gates the connect button. It starts from the cached "SubscriptionStatus" preference in init
     * and is overwritten when getStatus gets a response.
     */
    boolean SubscriptionStatus = false;
    String getProduct = null;
    Boolean getActive = null;
    String renewDate = null;

    // Stopwatch
    long elapsedTime = 0;
    long timeInMilliseconds = 0;
    boolean isRunning = true;
    Handler handler = new Handler();
    long startTime = 0;

    /**
     * Set once getStatusOf has received a non-null status body.
     */
    private boolean apiCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the content layout
        FrameLayout frameLayout = findViewById(R.id.content_frame);

        // Inflates the dashboard into the frame of the inherited layout. Every findViewById in
        // init depends on this happening first.
        getLayoutInflater().inflate(R.layout.activity_dashboard, frameLayout);

        // Must run before the calls below, since they write to views and use the bound data source
        // that init sets up.
        init();

        // Restores the connected look when the screen is recreated while a tunnel is already
        // active.
        isOpenVpnRunning();

        // Reads the device's own IP and location from the launch intent, or from preferences when
        // the intent has none.
        intentHandler();

        // Both calls are asynchronous. One updates the subscription label and flag, and the other
        // stores purchase details in preferences.
        getStatus();

        getStatusOf();

        // Notification permission is a runtime permission only from API 33, so older versions skip
        // the request.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }

        // The result of this request is not read anywhere in this class.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BIND_VPN_SERVICE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BIND_VPN_SERVICE}, 1001);
        }

        // The preference instance is created before the static getter is read, the same order used
        // later for the token, protocol and split-tunnel preferences.
        UserSharedPreference.getInstance(context);
        UserModel userModel = UserSharedPreference.getUser();

        String name = userModel.getData().getUserinfo().getFullname();
        String image = userModel.getData().getUserinfo().getAvatar();

        // With a null avatar URL, Glide is not called and the image view keeps its default
        // drawable.
        if (image != null) {

            Glide.with(this)
                    .load(image)
                    .into(Userimage);

        }

        UserName.setText(name);

        navbar_logo.setOnClickListener(v -> drawer.openDrawer());

        // While the drawer slides or stays open, the server card and the connect button are
        // disabled so taps cannot reach them through the drawer. onDrawerClosed enables both
        // again.
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                serverSelectionCard.setEnabled(false);
                connectBtndash_.setEnabled(false);

            }

            @Override
            public void onDrawerOpened(View drawerView) {

                serverSelectionCard.setEnabled(false);
                connectBtndash_.setEnabled(false);

            }

            @Override
            public void onDrawerClosed(View drawerView) {

                // Enable children views when drawer is closed
                serverSelectionCard.setEnabled(true);
                connectBtndash_.setEnabled(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
        }});

        // The same intent is kept so startTimerB and stopTimerB start and stop the same service.
        // startTimerB also puts the time extra on it.
        serviceIntent = new Intent(DashboardActivity.this, TimerService.class);
        // From API 33 a receiver for non-system broadcasts needs an export flag. This one stays
        // registered until onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateTime,new IntentFilter("timerUpdated"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateTime,new IntentFilter("timerUpdated"));
        }

        // The banner starts hidden and is shown by isAppUpdatedService when an update is reported.
        appUpdateLayout.setOnClickListener(view -> openPlayStore());

        // Without a saved server, the default server from the list is shown.
        if (!RecentLocServerSharedPreference.getInstance(context).isServerAvailabe()) {
            // Dismissed at the end of onServerListResponse.
            progressDialog.show();
            new GetServerApi(context, this).getServerList();
        }
    }

    /**
     * Puts the current seconds into "timeExtra" so the service can continue from that value, then
     * starts it. With a null intent it does nothing and timerStarted stays as it was.
     */
    private void startTimerB() {
        // Ensure the service intent is properly configured
        if (serviceIntent != null) {
            // Pass the current time value to the service
            serviceIntent.putExtra("timeExtra", time);
            // Start the service
            startService(serviceIntent);
            // Update the timer started flag
            timerStarted = true;
        }
    }

    /**
     * Zeroes the local count before stopping the service. changeConnectionView writes "00:00:00"
     * to the label itself, and the formatted string made here is not used.
     */
    private void stopTimerB() {
        // Reset the time variable
        time = 0.0;
        getTimeStringFromDouble(time);
        // Stop the service
        stopService(serviceIntent);
        // Update the timer started flag
        timerStarted = false;
    }

    /**
     * Wraps at one day, then splits the seconds. For 3725.0, resultInt is 3725, hours 3725/3600 =
     * 1, minutes (3725 % 3600)/60 = 2 and secs 3725 % 60 = 5, giving "01:02:05". For 90061.0 the
     * wrap leaves 3661, giving "01:01:01".
     */
    private String getTimeStringFromDouble(Double time) {
        // intValue drops the fraction, so 59.9 seconds shows as 59.
        int resultInt = time.intValue() % 86400;  // Wrap around after 24 hours
        int hours = resultInt / 3600;
        int minutes = (resultInt % 3600) / 60;
        int secs = resultInt % 60;

        return makeTimeString(hours, minutes, secs);
    }


    /**
     * Zero-pads each part to two digits. Because of the wrap above, hours never go past 23.
     */
    private String makeTimeString(Integer hours, Integer minutes, Integer secs) {

        return String.format("%02d:%02d:%02d", hours, minutes, secs);

    }

    /**
     * Gets each tick from TimerService and writes the formatted time to the connection timer
     * label.
     */
    private BroadcastReceiver updateTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receive the time value from the service
            time = intent.getDoubleExtra("timeExtra", 0.0);

            // Update the connection time UI
            connectiontime.setText(getTimeStringFromDouble(time));

            // Produces a string that is not used. The label was already set on the line above.
            getTimeStringFromDouble(time);
            Log.e("Timer",""+time);
        }
    };

    /**
     * Toggles the start-side drawer, closing it when open and opening it otherwise, then lets the
     * base class handle the item too.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (drawer.isDrawerOpen(Gravity.START)) {

        Toast.makeText(context,"hello",Toast.LENGTH_SHORT).show();

            drawer.closeDrawer(Gravity.START);

        }else{
            Toast.makeText(context,"not  hwloo",Toast.LENGTH_SHORT).show();

            drawer.openDrawer(Gravity.START);

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Handles the "connectionState1" broadcast for the OpenVPN path, which carries a "state"
     * extra. It is registered in onResume and removed in onPause, so states sent while the screen
     * is paused are not seen.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

Log.d("TAG","showNotification: broadcastReceiverTriger "+intent.getAction());
Log.d("TAG","showNotification: status "+intent.getStringExtra("state"));
            // A missing "state" extra makes the equals calls below throw. The catch only logs the
            // action, so the screen and the stored flag stay as they were.
            try {

                String state = intent.getStringExtra("state");

                SharedPreferences sharedPreferences = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);

                SharedPreferences.Editor myEdit = sharedPreferences.edit();

                // Redraws only when the state actually changes. Repeated "CONNECTED" broadcasts
                // would otherwise restart the timer service and the animations each time.
                if (state.equals("CONNECTED")) {

                    if (!vpnConnectionStatus.equals("CONNECTED")) {

                        vpnConnectionStatus = "CONNECTED";

                        myEdit.putBoolean("CONNECTED", true);
                        myEdit.apply();
                        changeConnectionView();
                    }

                } else if (state.equals("DISCONNECTED")) {

                    // The guard works as above, so the timer is stopped and the views reset once
                    // per disconnect.
                    if (!vpnConnectionStatus.equals("Not Connected")) {

                        vpnConnectionStatus = "Not Connected";
                        myEdit.putBoolean("CONNECTED", false);
                        myEdit.apply();
                        changeConnectionView();
                    }

                } else {

                    // Any state other than the two above counts as connecting. The text changes
                    // every time, but the full redraw runs only on the first such state, until a
                    // connected or disconnected redraw clears isConnecting.
                    statusTextView.setText("CONNECTING...");

                    vpnConnectionStatus = "CONNECTING";

                    // Stored as true while connecting too, so readers of this flag treat a tunnel
                    // in progress as up.
                    myEdit.putBoolean("CONNECTED", true);
                    myEdit.apply();

                    if (!isConnecting) {

                        changeConnectionView();
                    }

                    isConnecting = true;
                }

            } catch (Exception exception) {

                Log.e("TAG", "showNotification: broadcastReceiverTriger " + intent.getAction());
            }

        }
    };


    /**
     * Fetches the subscription status and sets SubscriptionStatus and the active or inactive label
     * from getActive. A null body (for example a non-2xx response) leaves both unchanged, and a
     * failure is only logged.
     */
    private void getStatus() {

        Call<StatusModel> call = RetrofitClient.getInstance().getMyApi().getStatus();

        call.enqueue(new Callback<StatusModel>() {

            @Override
            public void onResponse(Call<StatusModel> call, Response<StatusModel> response) {
              StatusModel statusModel = response.body();

                    if(statusModel!=null){
                        SubscriptionStatus = statusModel.getData().getActive();

                        if(statusModel.getData().getActive()==false){
                            UserActiveStatus.setText("Not Active Status");
                        }else{
                            UserActiveStatus.setText("Active Status");
                        }
                    }

            }
            @Override
            public void onFailure(Call<StatusModel> call, Throwable t) {

                Log.e("Error--->", t.getMessage().toString());

            }
        });
    }

    /**
     * Fetches the same status and stores the product id, the active flag and the end date in
     * "MySharedPref". It also decides "AndroidPurchase", which is true when the product id is in
     * the returned package list, false when it is not, and true when there is no product id.
     */
    private void getStatusOf() {

        Call<StatusModel> call = RetrofitClient.getInstance().getMyApi().getStatus();

        call.enqueue(new Callback<StatusModel>() {

            @Override
            public void onResponse(Call<StatusModel> call, Response<StatusModel> response) {

                StatusModel statusModel = response.body();

                if(statusModel!=null){

                    apiCalled = true;

                    // Copied to an array so the loop below can index it.
                    String[] inAppValues=statusModel.getData().getPackages().toArray(new String[0]);

                    getProduct= statusModel.getData().getProductId();

                    getActive = statusModel.getData().getActive();

                    renewDate = statusModel.getData().getEndsAt();

                    SharedPreferences sharedPreferences = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);

                    SharedPreferences.Editor myEdit = sharedPreferences.edit();

                    // putString with a null value removes the key, so a missing product id or end
                    // date clears the stored one.
                    myEdit.putString("getProductid",getProduct);

                    myEdit.putString("getActiveStatus",getActive.toString());

                    myEdit.putString("renewtime",renewDate);

                    // The last put wins. With packages ["a","b"] and product "b", the first pass
                    // writes false and the second writes true and breaks, so the result is true.
                    // With an empty package list and a product id, nothing is written and the
                    // earlier stored value remains.
                    if (getProduct!=null)
                    {

                    for (int i=0; i<inAppValues.length; i++) {

                        if (inAppValues[i].equals(getProduct)) {

                            myEdit.putBoolean("AndroidPurchase", true);
                            break;

                        }else {
                            myEdit.putBoolean("AndroidPurchase", false);
                        } }


                    }else {

                        // No product id counts as a purchase.
                        myEdit.putBoolean("AndroidPurchase", true);

                    }

                    // Written synchronously, so the values are stored by the time the callback
                    // returns.
                    myEdit.commit();

                    Log.e("Activeas",String.valueOf(statusModel.getData().getActive()));

                }


            }
            @Override
            public void onFailure(Call<StatusModel> call, Throwable t) {

                Log.e("Error--->", t.getMessage().toString());
            }
        });
    }

    /**
     * Shows the saved server's name and flag. The IP line shows "server: IP" while connected and
     * "location: IP" of the device otherwise, and the shown IP is stored under "IPAddress".
     * Without a saved server nothing changes.
     */
    private void updateInitUI() {

        // set user saved server.
        RecentLocServerSharedPreference recentLocServerSharedPreference = RecentLocServerSharedPreference.getInstance(context);

        if (recentLocServerSharedPreference.isServerAvailabe()) {

            serverName = recentLocServerSharedPreference.getServer().getName();

            serverCountryflag = recentLocServerSharedPreference.getServer().getFlag();

            serverIPAddress = recentLocServerSharedPreference.getServer().getIpAddress();

            getName=recentLocServerSharedPreference.getServer().getName();

                serverLocationTextView.setText(getName);

            // get image from url using Glide
            Glide.with(context).load(serverCountryflag).into(serverFlagIcon);

            serverFlagIcon.setVisibility(View.VISIBLE);

            SharedPreferences sharedPreferences = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);

            SharedPreferences.Editor myEdit = sharedPreferences.edit();

            // This depends on vpnConnectionStatus already being set, which is why
            // changeConnectionView calls this method at the end of its connected branch.
            if (vpnConnectionStatus.equals("CONNECTED")){

                ipAddressTextView.setText(serverName+": "+serverIPAddress);

                    myEdit.putString("IPAddress", serverIPAddress.toString());

                 myEdit.commit();

            } else {

                ipAddressTextView.setText(locationWithoutVpn+": "+ipWithoutVpn);

                myEdit.putString("IPAddress", ipWithoutVpn.toString());

                myEdit.commit();

            }

        }

    }

    /**
     * Checks the OpenVPN library's static state. If it reports an active tunnel, the status is set
     * and the screen redrawn as connected. Otherwise nothing happens, and the other status sources
     * decide later.
     */
    private void isOpenVpnRunning() {

        if (VpnStatus.isVPNActive()) {

            vpnConnectionStatus="CONNECTED";

            changeConnectionView();

        }
    }

    /**
     * Tries the store app through its market scheme first. If no activity handles that scheme,
     * startActivity throws ActivityNotFoundException and the web listing opens in a browser
     * instead.
     */
    public void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telrevan.app")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +"com.telrevan.app")));
        }
    }

    /**
     * Takes the device's own IP details from the "IpInfo" extra and saves them, so a later start
     * without the extra can read them back from preferences. Without either source, both fields
     * stay empty.
     */
    private void intentHandler() {

        if (getIntent() != null) {

            ipInfoModel = (IpInfoModel) getIntent().getSerializableExtra("IpInfo");

            if (ipInfoModel != null) {

                // For example, city "Paris" and country "FR" give "Paris, FR". This string is also
                // what gets saved as the original location.
                locationWithoutVpn = ipInfoModel.getCity() + ", " + ipInfoModel.getCountry();

                Toast.makeText(this, locationWithoutVpn, Toast.LENGTH_SHORT).show();

                ipWithoutVpn = ipInfoModel.getIp();

                RecentLocServerSharedPreference recentLocServerSharedPreference = RecentLocServerSharedPreference.getInstance(context);

                recentLocServerSharedPreference.saveOrignalNetworkData(locationWithoutVpn, ipWithoutVpn);

                ipAddressTextView.setText(locationWithoutVpn +":" +ipWithoutVpn);

            }else{

                // Runs when the intent has no "IpInfo" extra, for example when the screen is
                // opened again from elsewhere.
                RecentLocServerSharedPreference recentLocServerSharedPreference = RecentLocServerSharedPreference.getInstance(context);

                if(recentLocServerSharedPreference.isOrignalIpAvailabe()){

                    Map<String,String> networkConfig = recentLocServerSharedPreference.getOrignalNetworkData();

                    // These are the keys of the map that saveOrignalNetworkData stored earlier.
                    locationWithoutVpn = networkConfig.get("orignal_country");

                    ipWithoutVpn = networkConfig.get("ORIGNAL_IP_ADDRESS");

                    ipAddressTextView.setText(locationWithoutVpn +":" +ipWithoutVpn);

                }

            }

        }
    }
    /**
     * Loads the cached subscription flag, opens the profile data source and binds VpnStateService,
     * then looks up views and sets listeners. The binding completes asynchronously, so mService is
     * still null when onCreate returns.
     */
    private void init() {

        // The cached value applies until getStatus returns, so a tap before then uses the last
        // known subscription state.
        SharedPreferences sharedPreferences = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
        SubscriptionStatus = sharedPreferences.getBoolean("SubscriptionStatus", false);

        // Stays open for the life of the screen and is closed in onDestroy. VPNConnection is given
        // this instance.
        mDataSource = new VpnProfileDataSource(this);
        mDataSource.open();

        // BIND_AUTO_CREATE creates the service if it is not running. mServiceConnection receives
        // the binder.
        context.bindService(new Intent(context, VpnStateService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);

        vpnConnection=new VPNConnection(this,mDataSource);

        // Shared by the server fetch and sign-out. Each path dismisses it itself.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        settingsBtn = findViewById(R.id.settingsLayout);
        accountBtn = findViewById(R.id.accountLayout);
        helpBtn = findViewById(R.id.helpAndSupportLayout);
        privacyAndSecurityBtn = findViewById(R.id.privacyLayout);
        secureAllDeviceBtn = findViewById(R.id.secureLayout);
        rateBtn = findViewById(R.id.rateLayout);
        signOutBtn = findViewById(R.id.signOutLayout);
        fullbaselayout = findViewById(R.id.fullBaseLayout);
        toolbarlayout = findViewById(R.id.toolbarLayout);
        progressbar = findViewById(R.id.progressBar);
        connectionstatusbox = findViewById(R.id.connectionStatusBox);
        connectionstatus = findViewById(R.id.ConnectStatustxt);
        timetitle = findViewById(R.id.timeTitle);
        connectiontime = findViewById(R.id.connectionTime);
        news1_ = findViewById(R.id.news1);
        news2_ = findViewById(R.id.news2);
        duoMenuView = findViewById(R.id.DuoMenuView);

        // set listeners
        settingsBtn.setOnClickListener(this);
        accountBtn.setOnClickListener(this);
        helpBtn.setOnClickListener(this);
        privacyAndSecurityBtn.setOnClickListener(this);
        secureAllDeviceBtn.setOnClickListener(this);
        rateBtn.setOnClickListener(this);
        signOutBtn.setOnClickListener(this);

        backgroundImage = findViewById(R.id.background);

        statusTextView = findViewById(R.id.connectStatus);

        ipAddressTextView = findViewById(R.id.ipAddress);

        connectBtndash_ = findViewById(R.id.connectBtndash);

        serverIcon = findViewById(R.id.forwardIcon);

        newsContentLayout = findViewById(R.id.newsContentLayout);

        newsTextView = findViewById(R.id.news1);

        newsLinkTextView = findViewById(R.id.news2);

        appUpdateLayout = findViewById(R.id.updateAppLayout);

        closeBtn = findViewById(R.id.closeBtn);

        connectionstatustitle = findViewById(R.id.connectionStatusTitle);

        duoMenuViewMain = findViewById(R.id.DuoMenuViewMain);

        drawer = findViewById(R.id.drawer);

        connectionStatus = findViewById(R.id.ConnectStatustxt);

        navbar_logo = findViewById(R.id.navbar_logo);

        mainDashboardlogo=findViewById(R.id.main_dash_logo);

        statuslogo=findViewById(R.id.statusLogo);

        UserActiveStatus=findViewById(R.id.userActiveStatus);

        closeBtn.setOnClickListener(this);
        newsContentLayout.setOnClickListener(this);

        shortcutSelectionCard = findViewById(R.id.shortcutSelectionCard);
        shortcutRecyclerViewList = findViewById(R.id.shortcutRecyclerViewList);
        // Horizontal with reverseLayout true, so the first app sits at the end side and the list
        // grows toward the start.
        shortcutRecyclerViewList.setLayoutManager(new LinearLayoutManager(DashboardActivity.this, LinearLayoutManager.HORIZONTAL,true));

        // The adapter is replaced in getShortcutAppData.onPostExecute once the database has been
        // read.
        shorcutAppListAdapter = new ShorcutAppListAdapter(this, apps);
        shortcutRecyclerViewList.setAdapter(shorcutAppListAdapter);

        Userimage = findViewById(R.id.userImage);

        UserName = findViewById(R.id.userName);

        rippleLevelOne = findViewById(R.id.ripple1);

        rippleLevelTwo = findViewById(R.id.ripple2);

        rippleLevelThree = findViewById(R.id.ripple3);

        serverSelectionCard = findViewById(R.id.serverSelectionCard);

        serverFlagIcon = findViewById(R.id.countryFlag);

        serverLocationTextView = findViewById(R.id.serverName);

        ratingBar=findViewById(R.id.ratingBar);

        connectBtndash_.setOnClickListener(this);
        serverIcon.setOnClickListener(this);
        serverSelectionCard.setOnClickListener(this);


        // Two 50 ms alpha animations. The fade-out starts at 0.1, not at full opacity.
        fadeInAnimation = new AlphaAnimation(0, 1); // fade in

        fadeInAnimation.setDuration(50);

        fadeOutAnimation = new AlphaAnimation(0.1f, 0); // fade out

        fadeOutAnimation.setDuration(50);

        // Room database holding the selected shortcut and split-tunnel apps that the background
        // tasks read.
        localDatabase = LocalDatabase.getInstance(context);

    }

    /**
     * Reads the current state from the bound VpnStateService and maps it onto vpnConnectionStatus
     * and the stored flag. mService must be non-null, and every caller in this class checks that
     * or is the service's own listener callback.
     */
    public void updateIKEView() {

        // The connection id, profile name and error state are read here, but the switch below
        // depends only on the state.
        long connectionId = mService.getConnectionID();

        VpnProfile profile = mService.getProfile();

        VpnStateService.State state = mService.getState();

        VpnStateService.ErrorState error = mService.getErrorState();

        String name = "";

        if(profile != null) {

            name = profile.getName();

        }

        SharedPreferences sharedPreferences = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);

        SharedPreferences.Editor myEdit = sharedPreferences.edit();

        // States without a case here leave the screen and the stored flag unchanged.
        switch (state) {

            // Writes only the flag and does not redraw the screen.
            case DISABLED:

                myEdit.putBoolean("CONNECTED", false);
                myEdit.commit();

                break;

            // The redraw is skipped when the OpenVPN path or the permission result has already set
            // isConnecting. This branch never sets it itself.
            case CONNECTING:

                myEdit.putBoolean("CONNECTED", true);
                myEdit.apply();

                vpnConnectionStatus = "CONNECTING";

                // isConnecting is not changed here, so the guard depends on what the OpenVPN path
                // last left in it.
                if (!isConnecting)
                {

                    changeConnectionView();

                }

                break;

            // Redraws on every CONNECTED callback, with no check of the previous status.
            case CONNECTED:

                myEdit.putBoolean("CONNECTED", true);
                myEdit.apply();

                vpnConnectionStatus = "CONNECTED";

                changeConnectionView();

                break;

            // Sets the flag with apply, which writes in the background, unlike commit in DISABLED.
            case DISCONNECTING:

                myEdit.putBoolean("CONNECTED", false);
                myEdit.apply();

                // The tunnel is going down, wherever that was asked, so the screen shows it.
                vpnConnectionStatus = "Not Connected";
                changeConnectionView();

                break;
        }
    }

    /**
     * Receives the VpnStateService binder from the bindService call in init. On connect it keeps
     * the service and, if the screen is visible, registers for state changes and redraws at once.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Both references are cleared on disconnect. The null checks elsewhere then skip
            // registering and unbinding.
            mOpenVpnService = null;
            DashboardActivity.this.mService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of another type would make the cast throw. The catch only logs, and
            // mService stays as it was.
            try {
                DashboardActivity.this.mService = ((VpnStateService.LocalBinder) service).getService();

                // While the screen is stopped, registration waits for onStart, which does the same
                // two steps.
                if(mVisible) {
                    DashboardActivity.this.mService.registerListener(DashboardActivity.this);
                    DashboardActivity.this.updateIKEView();
                }
            } catch(Exception e) {
                Log.e("TAG", "onServiceConnected: ", e);
                e.printStackTrace();
            }
        }

    };

    /**
     * With the shortcuts preference on, the server card is swapped for the shortcut card while
     * connected and back when disconnected. In "CONNECTING" both stay as they are. With the
     * preference off, visibility is never changed here.
     */
    private void shortcutAppVisible() {
        ProtocolSharedPreference.getInstance(context);
        // The instance is obtained before the static getter is read, as with the other preference
        // classes.
        if (ProtocolSharedPreference.getShortcuts()) {
            if (vpnConnectionStatus.equals("CONNECTED")) {
                shortcutSelectionCard.setVisibility(View.VISIBLE);
                serverSelectionCard.setVisibility(View.GONE);
            } else if (vpnConnectionStatus.equals("Not Connected")) {
                shortcutSelectionCard.setVisibility(View.GONE);
                serverSelectionCard.setVisibility(View.VISIBLE);
            }

        }

    }


    /**
     * Dispatches on the clicked view's id. The drawer entries close the drawer before opening
     * their screen so it is not left open on return.
     */
    @Override
    public void onClick(View view) {

        // Switching on R.id values requires the ids to be compile-time constants, which holds in
        // an application module.
        switch (view.getId()) {

            case R.id.settingsLayout:
                drawer.closeDrawer(Gravity.START);
                startActivity(new Intent(context, SettingsActivity.class));
                break;
            case R.id.accountLayout:
                drawer.closeDrawer(Gravity.START);
                startActivity(new Intent(context, AccountActivity.class));
                break;
            case R.id.helpAndSupportLayout:
                drawer.closeDrawer(Gravity.START);
                startActivity(new Intent(context, HelpActivity.class)
                        .putExtra("step", 1)
                        .putExtra("title", "Help And Support"));
                break;
            case R.id.privacyLayout:
                drawer.closeDrawer(Gravity.START);
                startActivity(new Intent(context, PrivacyAndSecurityActivity.class));
                break;

            case R.id.secureLayout:
                drawer.closeDrawer(Gravity.START);
                startActivity(new Intent(context, SecureAllDevicesActivity.class));
                break;

            case R.id.rateLayout:
                openPlayStore();
                break;
            // Sign-out is refused while connected. Otherwise it runs off the main thread, and the
            // progress dialog and toast are posted back with runOnUiThread because views may only
            // be touched on the UI thread.
            case R.id.signOutLayout:
                if (vpnConnectionStatus.equals("CONNECTED")) {
                    Toast.makeText(context, "Disconnect VPN First", Toast.LENGTH_LONG).show();
                } else {
                    progressDialog.show();
                    new Thread(new Runnable() {
                        public void run() {
                            UserSharedPreference.getInstance(context);
                            UserSharedPreference.logout();
                            // finish runs on the worker thread before the UI work is posted, so
                            // the dismissal and toast happen as the screen closes.
                            finish();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    GeneralMethods.showToast(context, "Sign Out", Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }).start();
                }

                break;
            case R.id.serverSelectionCard:
                goToVpnLocation();
                break;
            case R.id.closeBtn:
                appUpdateLayout.setVisibility(View.GONE);
                break;
            // The connect button works only with an active subscription. Both status calls run
            // after every tap either way, so a later tap sees the refreshed flag.
            case R.id.connectBtndash:

                if (SubscriptionStatus) {

                    connectVpn();

                } else {

                    Toast.makeText(context, "You don't have any subscription", Toast.LENGTH_LONG).show();

                }

                getStatus();

                getStatusOf();

                break;

            case R.id.newsContentLayout:
                // The newest item is the last one in the list. With no news loaded, or an empty
                // list, the link is empty, and openURL reports it as invalid.
                String link = newsModel != null && !newsModel.getData().isEmpty() ? newsModel.getData().get(newsModel.getData().size() - 1).getLink() : "";
                openURL(link);
                break;

        }
    }

    /**
     * Needs a saved server and a network connection, and shows a toast for whichever is missing.
     * The protocol preference picks the path. IKE opens a disconnect screen when the service is
     * connected or connecting, and starts the profile otherwise. OpenVPN stops during a connect
     * and goes through prepareVpn otherwise.
     */
    private void connectVpn() {

        RecentLocServerSharedPreference recentLocServerSharedPreference = RecentLocServerSharedPreference.getInstance(context);

        // Only the saved server counts. A server shown by onServerListResponse is not saved, so it
        // is not enough here.
        if (recentLocServerSharedPreference.isServerAvailabe()) {

            datum = recentLocServerSharedPreference.getServer();

            if (GeneralMethods.getInternetStatus(context)) {

                // A sorted copy of the split-tunnel packages. Later changes to hashSet do not
                // affect the set already handed to the connection.
                mSelectedApps = new TreeSet<String>(hashSet);
                String protocol = GeneralMethods.getProtocol(context);
                // Exact string match, so any other protocol value takes the OpenVPN branch.
                if (protocol.equals("Strongswan - IKE")){

                // With no bound service yet, this falls through to starting the profile.
                if (mService != null
                        && (mService.getState() == VpnStateService.State.CONNECTED    || mService.getState() == VpnStateService.State.CONNECTING)) {

                    startActivityForResult(new Intent(context, DisconnectIKEVPN.class), IKEDisconnectResult);
                }
                else {

                    vpnConnection.connectIKE("org.strongswan.android.action.START_PROFILE", splitTunnelOption, mSelectedApps);

                }} else {
                    // Example: while OpenVPN is connected, isConnecting is false and vpnStart is
                    // true, so prepareVpn is called and it stops the tunnel. While connecting, a
                    // tap stops it here directly.
                    if (!isConnecting) {

                        prepareVpn();

                    } else {

                        stopVpn();

                    }

                }
            }

            else {

                GeneralMethods.showToast(context, "Please check your connection", Toast.LENGTH_LONG);

            }

        } else {

            GeneralMethods.showToast(context, "Please Select Server", Toast.LENGTH_LONG);

        }

    }

    /**
     * Saves the given server as the current one, then connects with it without the disconnect
     * checks that connectVpn makes. IKE gets the apps from selection, and OpenVPN gets hashSet.
     */
    private void reConnectVpn(Datum datum) {

        RecentLocServerSharedPreference recentLocServerSharedPreference = RecentLocServerSharedPreference.getInstance(context);

        recentLocServerSharedPreference.saveServer(datum);


        if (GeneralMethods.getInternetStatus(context)) {

            // Built from selection, not from hashSet as in connectVpn.
            mSelectedApps = new TreeSet<String>(selection);
            String protocol = GeneralMethods.getProtocol(context);
            if (protocol.equals("Strongswan - IKE")) {
                vpnConnection.connectIKE("org.strongswan.android.action.START_PROFILE", splitTunnelOption, mSelectedApps);
            }else {
                // prepare returns an intent when the user still has to allow this app to run a
                // VPN, and null when consent is already given. The consent result comes back in
                // onActivityResult under VPN_REQUEST_CODE.
                Intent intent = VpnService.prepare(DashboardActivity.this);
                if (intent != null) {
                    startActivityForResult(intent, VPN_REQUEST_CODE);
                } else {
                    vpnStart = vpnConnection.startVpn(datum.getIpAddress() + " " + datum.getPort(), datum.getName(), splitTunnelOption, hashSet);
                }
            }



        } else {

            GeneralMethods.showToast(context, "Please check your internet connection", Toast.LENGTH_LONG);

        }
    }

    /**
     * Starts OpenVPN when vpnStart is false and stops it when it is true. If consent is still
     * needed, the start is deferred to onActivityResult, which uses the same datum.
     */
    private void prepareVpn() {

        if (!vpnStart) {
            Intent intent = VpnService.prepare(this);
            if (intent != null) {
                startActivityForResult(intent, VPN_REQUEST_CODE);
            } else {
                // datum is set by connectVpn or by the server picker result. Without it, the start
                // is refused with a toast.
                if (datum != null) {
                    vpnStart = vpnConnection.startVpn(datum.getIpAddress() + " " + datum.getPort(), datum.getName(), splitTunnelOption, hashSet);
                } else {
                    Log.e("VPN", "Server details (datum) are null. Cannot start VPN.");
                    Toast.makeText(this, "Server details are missing. Please select a server.", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            stopVpn();
        }
    }


    /**
     * Asks the OpenVPN library to disconnect through its broadcast action and clears vpnStart.
     * vpnConnectionStatus is not changed here; only the state receivers and result handlers change
     * it. It returns true once the broadcast is sent and false if sending throws.
     */
    public boolean stopVpn() {

        try {
                    Intent disconnectVPN = new Intent("de.blinkt.openvpn.DISCONNECT_VPN");
                    sendBroadcast(disconnectVPN);
            // Cleared right away, so the next connect tap goes through prepareVpn toward a fresh
            // start.
            vpnStart = false;
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The server can only be changed while disconnected. The picker's choice comes back in
     * onActivityResult under VPNLocationActivityResult.
     */
    private void goToVpnLocation() {

        // Both the connected and the connecting state block the picker.
        if (!vpnConnectionStatus.equals("CONNECTED") && !vpnConnectionStatus.equals("CONNECTING")) {

            startActivityForResult(new Intent(this, VPNLocationActivity.class), VPNLocationActivityResult);

        } else {

            GeneralMethods.showToast(context, "Disconnect VPN First", Toast.LENGTH_SHORT);
        }

    }

    /**
     * The one place that redraws the screen for vpnConnectionStatus. It animates the progress bar,
     * swaps colours and drawables, starts or stops the timer service and keeps the stored
     * "CONNECTED" flag in line.
     */
    private void changeConnectionView() {


        // Animates the layout changes made below inside the drawer's view tree.
        TransitionManager.beginDelayedTransition(drawer);

        SharedPreferences sharedPreferences = getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);

        SharedPreferences.Editor myEdit = sharedPreferences.edit();

        // The bar moves only from 0 to 20 over 4 seconds, and the connected branch continues from
        // 40.
        if (vpnConnectionStatus.equals("CONNECTING")) {

            // ObjectAnimator sets the bar's progress property through its setter on each frame.
            ObjectAnimator animator = ObjectAnimator.ofInt (progressbar, "progress", 0, 20);
            animator.setDuration (4000);
            animator.setInterpolator (new LinearInterpolator());
            animator.start ();


            statusTextView.setText("CONNECTING...");

            myEdit.putBoolean("CONNECTED", true);
            myEdit.commit();


        }
         else if (vpnConnectionStatus.equals("CONNECTED")) {

            // getDrawable and getColor without a theme argument are deprecated from API 22 and 23
            // but still return the resource.
            ipAddressTextView.setBackground(getResources().getDrawable(R.drawable.ip_location_bg_after_connected));

            ipAddressTextView.setTextColor(getResources().getColor(R.color.white));

            // Starts TimerService with the current time. Connected redraws call it each time, so
            // the IKE path, which redraws on every CONNECTED callback, starts it again with the
            // current count.
            startTimerB();

            // Runs from 40 to 100 over one second, so the bar ends full while connected.
            ObjectAnimator animator = ObjectAnimator.ofInt (progressbar, "progress", 40, 100);
            animator.setDuration (1000);
            animator.setInterpolator (new LinearInterpolator());
            animator.start ();

            connectionstatus.setTextColor(getResources().getColor(R.color.white));
            connectionStatus.setText("Protected");

            statuslogo.setImageDrawable(getResources().getDrawable(R.drawable.check_circle_icon));

            connectionstatusbox.setBackground(getResources().getDrawable(R.drawable.connection_status_box_green));
            connectionstatustitle.setTextColor(getResources().getColor(R.color.white));

            mainDashboardlogo.setImageDrawable(getResources().getDrawable(R.drawable.main_dash_logo_after));
            navbar_logo.setImageDrawable(getResources().getDrawable(R.drawable.drawer_toggle_icon_white));

            fullbaselayout.setBackground(getResources().getDrawable(R.drawable.gradient_background_nav));

            fullbaselayout.setBackground(getResources().getDrawable(R.drawable.gradient_background_nav));

            connectBtndash_.setImageResource(R.drawable.connected_circle);
            duoMenuView.setBackground(getResources().getDrawable(R.drawable.gradient_back_nav));

            // Must run after vpnConnectionStatus is "CONNECTED", which it already is here, so the
            // shortcut card can replace the server card.
            shortcutAppVisible();

            // Marks the tunnel as up, so the next tap on the OpenVPN path stops it through
            // prepareVpn.
            vpnStart = true;

            statusTextView.setText("CONNECTED");
            statusTextView.setTextColor(getResources().getColor(R.color.white));
            // Cleared so later connecting updates are allowed to redraw again.
            isConnecting = false;

            statusTextView.setTextColor(getResources().getColor(R.color.white));
            timetitle.setTextColor(getResources().getColor(R.color.white));
            connectiontime.setTextColor(getResources().getColor(R.color.white));
            news1_.setTextColor(getResources().getColor(R.color.white));
            news1_.setTextColor(getResources().getColor(R.color.white));
            // Flipped, not set, on each connected redraw.
            isConnected = !isConnected;

            progressbar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));

            // Called last so the IP line reads the server IP for the connected state.
            updateInitUI();

        }
        else if (vpnConnectionStatus.equals("Not Connected")) {


            // Stops the service and zeroes the count, then shows "00:00:00" directly, since no
            // tick will come after the stop.
            stopTimerB();

            time = 0.00;

            connectiontime.setText("00:00:00");

            connectionStatus.setText("Non Protected");

            statuslogo.setImageDrawable(getResources().getDrawable(R.drawable.cross_icon));

            navbar_logo.setImageDrawable(getResources().getDrawable(R.drawable.drawer_toggle_icon_black));

            // Runs the bar from 100 down to 0 over one second, whatever its actual level was.
            ObjectAnimator animator = ObjectAnimator.ofInt (progressbar, "progress", 100, 0);
            animator.setDuration (1000);
            animator.setInterpolator (new LinearInterpolator());
            animator.start ();
                    shortcutAppVisible();
            vpnStart = false;
                    statusTextView.setText("Not Connected");
                    isConnecting = false;

            ipAddressTextView.setBackgroundColor(getResources().getColor(R.color.lightesrt_gray));
            ipAddressTextView.setTextColor(getResources().getColor(R.color.black));

            duoMenuView.setBackgroundColor(getResources().getColor(R.color.nav_bar_bac));
            fullbaselayout.setBackground(getResources().getDrawable(R.drawable.not_connected_background));

            mainDashboardlogo.setImageDrawable(getResources().getDrawable(R.drawable.main_logo_dash));

            connectBtndash_.setImageResource(R.drawable.not_connected_circle);

            // The progress drawable is swapped here, while the connected branch changes only the
            // tint, so after a disconnect the bar keeps this drawable.
            progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.disconnect_progressbar_background));

            statusTextView.setTextColor(getResources().getColor(R.color.gray));
            statusTextView.setText("NOT CONNECTED");
            connectionstatusbox.setBackground(getResources().getDrawable(R.drawable.connection_status_box));
            connectionstatustitle.setTextColor(getResources().getColor(R.color.black));
            connectionstatus.setTextColor(getResources().getColor(R.color.black));
            timetitle.setTextColor(getResources().getColor(R.color.black));
            connectiontime.setTextColor(getResources().getColor(R.color.black));
            news1_.setTextColor(getResources().getColor(R.color.black));
            news1_.setTextColor(getResources().getColor(R.color.black));
            progressbar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));

            // Written synchronously so the flag is stored before the redraw returns.
            myEdit.putBoolean("CONNECTED", false);
            myEdit.commit();


        }


    }



    /**
     * Opens the news link in the in-app web view under a fixed title, after adding tracking query
     * parameters. A null or non-matching link gives an "Invalid URL" toast.
     */
    private void openURL(String url) {

        // The null check runs first, so IsValidUrl is never called with null from here.
        if (url != null && IsValidUrl(url)) {

            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "Oyster News");
            // The parameters are appended after a "?" whatever the link already contains.
            intent.putExtra("url", url + "?utm_source=app&utm_medium=android&utm_campaign=news");
            startActivity(intent);

        } else {

            GeneralMethods.showToast(this, "Invalid URL", Toast.LENGTH_LONG);

        }

    }

    /**
     * Uses the platform's WEB_URL pattern with matches, so the whole string must be a URL, not
     * just part of it. A null argument makes matcher throw, and the catch turns that into false.
     */
    public static boolean IsValidUrl(String urlString) {
        try {
            Pattern urlPattern = Patterns.WEB_URL;
            return urlPattern.matcher(urlString).matches();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Callback from VpnStateService. It arrives only while this screen is registered, which is
     * between onStart (or a visible bind) and onStop.
     */
    @Override
    public void stateChanged() {

        updateIKEView();

    }



    /**
     * Handles results by request code: VPN consent, the IKE disconnect screen, the server picker
     * and the OpenVPN disconnect screen. Other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Consent granted starts OpenVPN with datum, which connectVpn or the picker set before the
        // consent screen opened.
        if (requestCode == VPN_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {

                // The screen switches to connecting only when startVpn reports success. A false
                // return leaves the status unchanged and shows no message.
                if (vpnConnection.startVpn(datum.getIpAddress() + " " + datum.getPort(), datum.getName(), splitTunnelOption, hashSet)) {

                    vpnConnectionStatus = "CONNECTING";

                    changeConnectionView();

                    statusTextView.setText("Connecting...");
                    isConnecting = true;

                }

            } else {

                GeneralMethods.showToast(context, "Permission Deny !! ", Toast.LENGTH_LONG);
            }

        } else if (requestCode == IKEDisconnectResult) {

            // The disconnect screen reports success as "result" = 1. Any other value, or no data,
            // leaves the status alone.
            if (data != null) {
                int result = data.getIntExtra("result",0);
                if (result == 1){

                    vpnConnectionStatus = "Not Connected";

                    changeConnectionView();

                }
            }

        } else if (requestCode == VPNLocationActivityResult) {

            // A picker closed without data keeps the current server.
            if (data != null) {

                // The chosen server replaces datum, so the next OpenVPN start uses it.
                datum = data.getParcelableExtra("data");

                serverLocationTextView.setText(datum.getName());

                Glide.with(context)
                        .load(datum.getFlag())
                        .into(serverFlagIcon);
                serverFlagIcon.setVisibility(View.VISIBLE);

                ipAddressTextView.setText(datum.getName()+datum.getIpAddress());

                RecentLocServerSharedPreference recentLocServerSharedPreference = RecentLocServerSharedPreference.getInstance(context);

                // Saving makes this server the one connectVpn and updateInitUI read next.
                recentLocServerSharedPreference.saveServer(datum);

            }
        } else if (requestCode == OpenVpnDisconnectResult) {

            // Clears isConnecting as well, so a later connecting state redraws again.
            if (resultCode == RESULT_OK) {

                vpnConnectionStatus = "Not Connected";

                isConnecting = false;

                changeConnectionView();

            }

        }

    }

    /**
     * Marks the screen visible and registers the boot receiver, which onStop removes. If the state
     * service is already bound, it registers for its changes and redraws at once, because changes
     * made while stopped were not delivered.
     */
    @Override
    public void onStart() {

        mVisible = true;
        // The filter also requires the ACTION_VIEW string as a category, so only broadcasts
        // carrying that category match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
        filter.addCategory(Intent.ACTION_VIEW);
        receiver = new OnBootReceiver();
        // From API 33 an export flag is required. This receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // On the first start the binding has usually not finished yet. The service connection then
        // registers the listener itself, because mVisible is already true.
        if(mService != null) {
            mService.registerListener(this);
            updateIKEView();
        }
        super.onStart();
    }

    /**
     * Registers the connection-state receiver, which onPause removes, and refreshes everything
     * that may have changed on other screens: purchase status, shown server and IP, shortcut apps,
     * split-tunnel apps, news and the update check.
     */
    @Override
    protected void onResume() {

        // Receives the OpenVPN state broadcasts handled by broadcastReceiver.
        IntentFilter intentFilter = new IntentFilter("connectionState1");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(broadcastReceiver,intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver,intentFilter);
        }
        // Only getStatusOf runs here. The subscription flag that gates connecting comes from
        // getStatus, which runs in onCreate and after each connect tap.
        getStatusOf();
        super.onResume();
            // Picks up a server chosen elsewhere and the IP to show for the current state.
            updateInitUI();
        // Reads the shortcut apps on a background thread and replaces the adapter when done.
        new getShortcutAppData().execute();
        shortcutAppVisible();
        // The split-tunnel set may fill asynchronously, so a connect right after resuming can
        // still use the previous set.
        checkSplitTunnelOption();
        callNewsService();
        isAppUpdatedService();

    }

    /**
     * Paired with the registration in onResume. Unregistering a receiver that is not registered
     * throws, so the pairing must be kept.
     */
    @Override
    public void onPause() {
        unregisterReceiver(broadcastReceiver);
        super.onPause();
            }

    /**
     * Stops state callbacks while not visible and removes the boot receiver registered in onStart.
     */
    @Override
    public void onStop() {

        Log.e("onStopCalled", "yes");

        super.onStop();
        mVisible = false;
        // Without a bound service there is nothing to unregister.
        if(mService != null) {
            mService.unregisterListener(this);
        }
        // Registered again in onStart.
        unregisterReceiver(receiver);
        }

    /**
     * Removes the timer receiver from onCreate, unbinds the state service if the binding
     * completed, and closes the profile data source. Errors in the last two steps are printed and
     * ignored.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // This call runs outside the try, so a failure here would stop the cleanup below.
        unregisterReceiver(updateTime);
        try {

            // If the connection never completed or was lost, the unbind is skipped.
            if (mService != null) {

                unbindService(mServiceConnection);

            }

            // Closed after the unbind, at the end of the screen's life.
            mDataSource.close();

        } catch (Exception ex) {

            ex.printStackTrace();

        }

    }

    /**
     * Reads the split-tunnel mode. Zero means no split tunnelling and empties the set; any other
     * value loads the selected apps asynchronously into onSplitTunnelAppsResponse or
     * onSplitTunnelAppsFailure.
     */
    private void checkSplitTunnelOption() {
        SplitTunnelOptionSharedPreference.getInstance(context);
        splitTunnelOption = SplitTunnelOptionSharedPreference.getSplitTunnelOption();
        // The option value itself is also handed to both connect calls.
        if (splitTunnelOption!=0){
            new GetSplitTunnelApps(context,this).execute();
        }else {
            hashSet.clear();
        }
    }

    /**
     * The parameter shadows the field, so the field is reached through this.
     */
    @Override
    public void onSplitTunnelAppsResponse(HashSet hashSet) {
        // Replaces the set, so apps taken out of the selection are no longer applied.
        this.hashSet.clear();
        this.hashSet.addAll(hashSet);
    }

    /**
     * On failure the previous set is kept.
     */
    @Override
    public void onSplitTunnelAppsFailure(Call<FavouriteModel> call, Throwable t) {

    }

    /**
     * Loads the selected shortcut apps from Room on a background thread, since Room queries may
     * not run on the main thread. The new adapter is then set on the UI thread.
     */
    public class getShortcutAppData extends AsyncTask<Void, Void, Void> {
        Context mContext;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The shared static list is cleared first, so a failed query leaves it empty rather
            // than stale.
            apps.clear();
            try {
                // An exception is swallowed and the list stays as far as it was filled.
                apps.addAll(localDatabase.shortcutSelectedAppDAO().getAllSelectedApp());
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return null;
        }

        /**
         * A new adapter is created because the list changed without the old adapter being told.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            shorcutAppListAdapter = new ShorcutAppListAdapter(context, apps);
            shortcutRecyclerViewList.setAdapter(shorcutAppListAdapter);
        }
    }

    /**
     * Rebuilds hashSet from the package names stored in the split-tunnel table, on a background
     * thread.
     */
    public class getSplitTunnelAppData extends AsyncTask<Void, Void, Void> {
        Context mContext;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared first, so packages no longer stored are dropped.
            hashSet.clear();
            try {
                List<AppSelectedModel> appSelectedModels = localDatabase.selectedAppDAO().getAllSelectedApp();
                for (AppSelectedModel e : appSelectedModels) {
                    hashSet.add(e.getPackageName());
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return null;
        }
    }


    /**
     * Looks for the first server in the fetched list whose name is exactly "France" and shows its
     * name, flag and the device's own IP. The server is only shown, not saved, so a connect still
     * needs a server from the picker.
     */
    @Override
    public void onServerListResponse(Call<ServerListModel> call, Response<ServerListModel> response) {

        List<Datum> dataList=response.body().getData();

        for (int i = 0; i < dataList.size(); i++) {
            Log.i(TAG, "onServerListResponse Name: "+dataList.get(i).getName());
            // Without a match nothing is shown, but the progress dialog is still dismissed below.
            if (dataList.get(i).getName().equals("France")){
                serverName = response.body().getData().get(i).getName();
                serverCountryflag = response.body().getData().get(i).getFlag();
                serverIPAddress = response.body().getData().get(i).getIpAddress();

                // set server name
                serverLocationTextView.setText(serverName);

                // get image from url using Glide
                Glide.with(context).load(serverCountryflag).into(serverFlagIcon);
                serverFlagIcon.setVisibility(View.VISIBLE);

                ipAddressTextView.setText(ipWithoutVpn);
                // Setting i to the size ends the loop after the first match, like a break.
                i= dataList.size();

            }
        }
        progressDialog.dismiss();
    }

    /**
     * Only shows a toast. The progress dialog opened in onCreate is not dismissed here.
     */
    @Override
    public void onServerListFailure(Call<ServerListModel> call, Throwable t) {

        GeneralMethods.showToast(context, "Server Not Fetched", Toast.LENGTH_LONG);

    }

    //call news service
    private void callNewsService() {

        // Fetches the news list with the stored bearer token and shows the last item. A 404 saying
        // "Not Found" hides the news box, another 404 message replaces the news text, and other
        // codes show the response message as a toast.
        try {

            APIInterface apiInterface = APIClient.getClient();
            UserSharedPreference.getInstance(context);
            String token = UserSharedPreference.getToken();
            // The token is sent as "Bearer <token>", and the second argument is the JSON content
            // type.
            Call<NewsModel> call = apiInterface.getNewsList("Bearer " + token, "application/json");


            call.enqueue(new Callback<NewsModel>() {
                @Override
                public void onResponse(@NonNull Call<NewsModel> call, @NonNull Response<NewsModel> response) {
                    Log.d("TAG-Code", response.code() + "");
                    try {
                        // Only 200 counts as success, not other 2xx codes.
                        if (response.code() == 200) {
                            Log.i("TAG-Body", response.body().toString());
                            newsModel = response.body();
                            newsContentLayout.setVisibility(View.VISIBLE);

                            // The newest item is the last one in the list. An empty list makes
                            // get(-1) throw, which lands in the catch below and shows its message
                            // as a toast.
                            newsTextView.setText(newsModel.getData().get(newsModel.getData().size() - 1).getText());
                            newsLinkTextView.setText(newsModel.getData().get(newsModel.getData().size() - 1).getLink());

                        } else if (response.code() == 404) {

                            // The error body is read as a string and parsed as JSON, and its
                            // "message" field decides what happens.
                            String jsonError = response.errorBody().string();
                            Log.i(TAG, "onResponse2: " + jsonError);
                            JSONObject jObjError = new JSONObject(jsonError);

                            // A JSON body without "message" makes getString throw, which the catch
                            // below reports.
                            if (jObjError.getString("message").equals("Not Found")) {

                                newsContentLayout.setVisibility(View.GONE);

                            } else {

                                newsTextView.setText(jObjError.getString("message"));
                                newsLinkTextView.setText("");

                            }

                        } else {

                            GeneralMethods.showToast(context, response.message(), Toast.LENGTH_LONG);
                        }

                    } catch (Exception ex) {
                        // Parsing or UI errors are shown as a toast and logged, so a bad response
                        // never reaches the caller.
                        GeneralMethods.showToast(context, ex.getMessage(), Toast.LENGTH_LONG);
                        Log.e("TAG", "onResponse: ", ex);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<NewsModel> call, @NonNull Throwable t) {
                    // Cancelling the failed call has no effect on other calls.
                    call.cancel();
                    GeneralMethods.showToast(context, t.getMessage(), Toast.LENGTH_LONG);
                }
            });


        } catch (NullPointerException ex) {
            GeneralMethods.showToast(context, ex.getMessage(), Toast.LENGTH_LONG);
            Log.e("TAG", "callAPI: ", ex);

        }
        catch (Exception ex) {
            GeneralMethods.showToast(context, ex.getMessage(), Toast.LENGTH_LONG);
            Log.e("TAG", "callAPI: ", ex);

        }

    }
    /**
     * Asks the server whether an update exists for a fixed version string and shows the update
     * banner when data.is_update_available_android is true. A false value leaves the banner as it
     * is.
     */
    private void isAppUpdatedService() {

        try {

            APIInterface apiInterface = APIClient.getClient();
            UserSharedPreference.getInstance(context);
            String token = UserSharedPreference.getToken();
            // The version string is fixed here and does not come from the installed package, so it
            // must be kept in step with the release being built.
            Call<String> call = apiInterface.isAppUpdated("Bearer " + token, "application/json","1.15.18");

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String>  response) {
                    Log.d(TAG, "isAppUpdatedService -> 1.15.18");
                    Log.d(TAG, "isAppUpdatedService -> " + response.code());
                    try {
                        // The body is the raw response text, which is parsed here as JSON.
                        if (response.code() == 200) {
                            Log.i(TAG, "isAppUpdatedService -> " + response.body().toString());

                            // A missing "data" object or flag makes the JSON calls throw, which
                            // the catch reports as a toast.
                            boolean isUpdated =new JSONObject(response.body()).getJSONObject("data").getBoolean("is_update_available_android");
                            if (isUpdated){

                                appUpdateLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (response.code() == 404) {

                            // Same error handling as for the news call. A message other than "Not
                            // Found" is written into the news text views.
                            String jsonError = response.errorBody().string();
                            Log.i(TAG, "onResponse2: " + jsonError);
                            JSONObject jObjError = new JSONObject(jsonError);

                            if (jObjError.getString("message").equals("Not Found")) {

                                appUpdateLayout.setVisibility(View.GONE);

                            } else {

                                newsTextView.setText(jObjError.getString("message"));
                                newsLinkTextView.setText("");

                            }

                        } else {

                            // Any other status code is shown to the user as the response message.
                            GeneralMethods.showToast(context, response.message(), Toast.LENGTH_LONG);
                        }

                    } catch (Exception ex) {
                        GeneralMethods.showToast(context, ex.getMessage(), Toast.LENGTH_LONG);
                        Log.e("TAG", "onResponse: ", ex);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    // Network failures end here, with the throwable's message shown as a toast.
                    call.cancel();
                    GeneralMethods.showToast(context, t.getMessage(), Toast.LENGTH_LONG);
                }
            });

        } catch (NullPointerException ex) {
            GeneralMethods.showToast(context, ex.getMessage(), Toast.LENGTH_LONG);
            Log.e("TAG", "callAPI: ", ex);

        }
        catch (Exception ex) {
            GeneralMethods.showToast(context, ex.getMessage(), Toast.LENGTH_LONG);
            Log.e("TAG", "callAPI: ", ex);

        }

    }

}
