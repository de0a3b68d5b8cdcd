/*
 * Drives the dashboard's connect button through both VPN paths. Each test signs in, saves a server
 * from the stub API list as the chosen one, binds the strongSwan state service and opens
 * DashboardActivity; protocols are picked on the real protocol and settings screens, which save
 * them to shared preferences. IKE tests read the strongSwan profile stored under Constant.UUID and
 * play the control, disconnect and timer steps by hand; OpenVPN tests grant or refuse consent and
 * read OpenVpnApi's last profile and VpnStatus.
 */
package com.telrevan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.telrevan.app.AppTest;
import com.telrevan.app.R;
import com.telrevan.app.model.Datum;
import com.telrevan.app.model.UserModel;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.services.TimerService;
import com.telrevan.app.util.Constant;
import com.telrevan.app.util.ProtocolSharedPreference;
import com.telrevan.app.util.RecentLocServerSharedPreference;
import com.telrevan.app.util.UserSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.ui.VpnProfileControlActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Connecting from the dashboard through VPNConnection and the strongSwan and OpenVPN stand-ins.
 */
public class ConnectTest extends AppTest {

    /**
     * JUnit makes a new instance for each test, so this is the application of the current test's
     * run.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openDashboard; a test that uses it must open the dashboard first.
     */
    private VpnStateService stateService;

    /** The stub server's entry of that name, saved as the chosen server. */
    private Datum choose(String name) throws Exception {
        // Stays null when no entry has the name, and a later entry with the same name overwrites
        // an earlier one.
        Datum chosen = null;
        for (Datum datum : APIClient.getClient().getServerList("name", "ASC",
                "Bearer " + UserSharedPreference.getToken(), "application/json").execute().body().getData()) {
            if (datum.getName().equals(name)) {
                chosen = datum;
            }
        }
        // Saved as the recent server, which the dashboard reads as the server to connect to.
        RecentLocServerSharedPreference.getInstance(app).saveServer(chosen);
        return chosen;
    }

    private Datum chooseFrance() throws Exception {
        return choose("France");
    }

    /** A signed-in user's dashboard, once the (unpaid) status answer has arrived. */
    private DashboardActivity openDashboard() throws Exception {
        // Bound before the build so the dashboard's bindService reaches the state service.
        stateService = bindVpnStateService();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The status request answers on another thread; this text shows the unpaid answer has been
        // applied, so later taps see it.
        waitFor("status", () -> text(dashboard, R.id.userActiveStatus).equals("Not Active Status"));
        shadowOf(dashboard).clearNextStartedActivities(); // the permission requests of onCreate
        return dashboard;
    }

    /** Taps connect past the subscription check (test code only: the stub server answers unpaid). */
    private static void tapPaid(DashboardActivity dashboard) {
        // Setting the public flag directly lets the click pass the subscription check that the
        // unpaid answer would fail.
        dashboard.SubscriptionStatus = true;
        dashboard.findViewById(R.id.connectBtndash).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a protocol the way the user does, on the VPN protocol screen. */
    private static void pickProtocol(int radioId) {
        // The click saves the protocol to preferences; the screen itself is not kept.
        VpnProtocolActivity screen = Robolectric.buildActivity(VpnProtocolActivity.class).setup().get();
        screen.findViewById(radioId).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidUserStartsNothing() throws Exception {
        signIn();
        chooseFrance();
        DashboardActivity dashboard = openDashboard();
        // A plain click keeps the flag false, so no VPN screen starts and no OpenVPN profile is
        // made.
        dashboard.findViewById(R.id.connectBtndash).performClick();
        assertEquals("You don't have any subscription", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).peekNextStartedActivity());
        assertNull(OpenVpnApi.getLastProfile());
    }

    @Test
    public void connectNeedsAChosenServerAndANetwork() throws Exception {
        signIn();
        DashboardActivity dashboard = openDashboard();
        tapPaid(dashboard);
        // With no server saved, the tap stops at the server check.
        assertEquals("Please Select Server", ShadowToast.getTextOfLatestToast());
        chooseFrance();
        // A null active network makes the connectivity check report offline, so the second tap
        // stops there.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tapPaid(dashboard);
        assertEquals("Please check your connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).peekNextStartedActivity());
    }

    @Test
    public void ikeConnectsAndDisconnectsThroughDisconnectScreen() throws Exception {
        signIn();
        Datum france = chooseFrance();
        DashboardActivity dashboard = openDashboard();
        // IKE is the default protocol here, so the tap stores a strongSwan profile built from the
        // chosen server and the saved user.
        tapPaid(dashboard);

        VpnProfileDataSource profiles = new VpnProfileDataSource(app).open();
        VpnProfile stored = profiles.getVpnProfile(Constant.UUID);
        profiles.close();
        // The server's DNS name, not its IP address, is the IKE gateway.
        assertEquals(france.getDns(), stored.getGateway());
        assertEquals(france.getRemoteId(), stored.getRemoteId());
        assertEquals(EMAIL, stored.getUsername());
        assertEquals(PASSWORD, stored.getPassword());

        List<String> shown = new ArrayList<>(); // what the dashboard shows at each state change
        // The listener runs at each state change, so it records intermediate states that the final
        // text would hide.
        stateService.registerListener(() -> shown.add(text(dashboard, R.id.connectStatus)));
        Intent start = shadowOf(dashboard).peekNextStartedActivity();
        assertEquals(VpnProfileControlActivity.START_PROFILE, start.getAction());
        launchNext(dashboard, VpnProfileControlActivity.class);
        idle();
        assertEquals(Arrays.asList("CONNECTING...", "CONNECTED"), shown);
        assertEquals("Protected", text(dashboard, R.id.ConnectStatustxt));

        // Other services may have been started first, so the queue is drained until the
        // TimerService intent.
        Intent timer = shadowOf(app).getNextStartedService();
        while (!timer.getComponent().getClassName().equals(TimerService.class.getName())) {
            timer = shadowOf(app).getNextStartedService();
        }
        // Runs onStartCommand with the dashboard's intent; idling two seconds of looper time fires
        // two ticks, and the second broadcasts the start value plus 2, shown as 00:00:02 when the
        // start value is 0.
        Robolectric.buildService(TimerService.class, timer).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:02", text(dashboard, R.id.connectionTime));

        // A tap while connected opens DisconnectIKEVPN for a result instead of stopping the
        // tunnel.
        tapPaid(dashboard);
        ShadowActivity.IntentForResult asked = shadowOf(dashboard).peekNextStartedActivityForResult();
        assertEquals(DashboardActivity.IKEDisconnectResult, asked.requestCode);
        DisconnectIKEVPN disconnect = launchNext(dashboard, DisconnectIKEVPN.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms, and the disconnect screen then asks
        // VpnProfileControlActivity to disconnect.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(VpnProfileControlActivity.DISCONNECT, shadowOf(disconnect).peekNextStartedActivity().getAction());
        launchNext(disconnect, VpnProfileControlActivity.class);
        idle();
        // The result is delivered by hand, as the system would when the disconnect screen
        // finishes.
        shadowOf(dashboard).receiveResult(asked.intent, shadowOf(disconnect).getResultCode(),
                shadowOf(disconnect).getResultIntent());
        assertEquals("NOT CONNECTED", text(dashboard, R.id.connectStatus));
        assertEquals("Non Protected", text(dashboard, R.id.ConnectStatustxt));
        // Disconnecting also resets the shown connection time.
        assertEquals("00:00:00", text(dashboard, R.id.connectionTime));
    }

    /** Taps connect for OpenVPN, granting the system's VPN consent when the app asks for it. */
    private static void connectOpenVpn(DashboardActivity dashboard) {
        tapPaid(dashboard);
        // Consent is asked only while VpnService.prepare returns an intent; once granted, later
        // connects skip this branch.
        ShadowActivity.IntentForResult asked = shadowOf(dashboard).getNextStartedActivityForResult();
        if (asked != null) {
            assertEquals(1, asked.requestCode);
            shadowOf(dashboard).getNextStartedActivity(); // the same consent screen
            ShadowVpnService.setPrepareResult(null); // granted from now on, as on a device
            // RESULT_OK for request code 1 lets the dashboard go on to start OpenVPN.
            shadowOf(dashboard).receiveResult(asked.intent, Activity.RESULT_OK, null);
        }
        idle();
    }

    @Test
    public void openVpnOverTcpAndUdpConnectAndDisconnect() throws Exception {
        signIn();
        Datum france = chooseFrance();
        DashboardActivity dashboard = openDashboard();
        pickProtocol(R.id.tcpProtocol);
        connectOpenVpn(dashboard);
        // OpenVPN connects to the server's IP address, unlike IKE, which uses its DNS name.
        assertEquals(france.getIpAddress(), OpenVpnApi.getLastProfile().getHost());
        assertEquals("tcp", OpenVpnApi.getLastProfile().getProto());
        assertEquals("CONNECTED", text(dashboard, R.id.connectStatus));
        assertEquals("Protected", text(dashboard, R.id.ConnectStatustxt));
        // For OpenVPN a tap while connected stops the tunnel directly, with no disconnect screen.
        tapPaid(dashboard);
        idle();
        assertEquals("NOT CONNECTED", text(dashboard, R.id.connectStatus));
        assertFalse(VpnStatus.isVPNActive());

        // Switching to UDP between connects must change the protocol of the next profile.
        pickProtocol(R.id.udpProtocol);
        connectOpenVpn(dashboard);
        assertEquals(france.getIpAddress(), OpenVpnApi.getLastProfile().getHost());
        assertEquals("udp", OpenVpnApi.getLastProfile().getProto());
        assertEquals("CONNECTED", text(dashboard, R.id.connectStatus));
        tapPaid(dashboard);
        idle();
        assertEquals("Non Protected", text(dashboard, R.id.ConnectStatustxt));
    }

    @Test
    public void settingsShowsChosenProtocolAndRefusesProtocolScreenWhileConnected() throws Exception {
        signIn();
        chooseFrance();
        DashboardActivity dashboard = openDashboard();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With no protocol picked, settings show IKE.
        assertEquals(Constant.IKE, text(settings, R.id.vpnProtocolDesc));
        settings.findViewById(R.id.vpnProtocolLayout).performClick();
        // The protocol screen is reached from settings and saves UDP, which the connect then uses.
        launchNext(settings, VpnProtocolActivity.class).findViewById(R.id.udpProtocol).performClick();
        connectOpenVpn(dashboard);

        // A fresh settings screen reads the saved protocol again.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(Constant.UDP, text(settings, R.id.vpnProtocolDesc));
        settings.findViewById(R.id.vpnProtocolLayout).performClick();
        // While OpenVPN is connected, the protocol row refuses to open the protocol screen.
        assertEquals("Please Disconnected the vpn", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).peekNextStartedActivity());
    }

    @Test
    public void allowLocalNetworkSwitchReachesOpenVpn() throws Exception {
        signIn();
        chooseFrance();
        DashboardActivity dashboard = openDashboard();
        pickProtocol(R.id.tcpProtocol);
        NetworkProtectionActivity protection = Robolectric.buildActivity(NetworkProtectionActivity.class).setup().get();
        // The switch saves the setting, which the app copies into the OpenVPN profile at connect.
        protection.findViewById(R.id.allowLocalNetworkSwitch).performClick();
        connectOpenVpn(dashboard);
        assertTrue(OpenVpnApi.getLastProfile().isAllowLocalNetwork());
    }

    @Test
    public void autoConnectLaunchesAlwaysOnProfileAtBoot() throws Exception {
        signIn();
        chooseFrance();
        DashboardActivity dashboard = openDashboard();
        // Connecting once and disconnecting leaves an OpenVPN profile that the boot receiver can
        // launch.
        pickProtocol(R.id.udpProtocol);
        connectOpenVpn(dashboard);
        tapPaid(dashboard);
        idle();

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals("Disable", text(settings.get(), R.id.autoConnectDesc));
        settings.get().findViewById(R.id.autoConnectLayout).performClick();
        launchNext(settings.get(), AutoConnectActivity.class).findViewById(R.id.autoConnectSwitch).performClick();
        // Pausing and resuming settings makes it read the auto connect setting again.
        settings.pause().resume();
        assertEquals("Enable", text(settings.get(), R.id.autoConnectDesc));

        // The boot broadcast goes to this package only; with auto connect on and OpenVPN chosen,
        // the receiver starts LaunchVPN with the last profile's UUID.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        assertEquals(OpenVpnApi.getLastProfile().getUUIDString(), launch.getStringExtra(LaunchVPN.EXTRA_KEY));
        // Running LaunchVPN as the system would starts the tunnel.
        Robolectric.buildActivity(LaunchVPN.class, launch).setup();
        idle();
        // isVPNActive being true shows the boot path connected without any tap.
        assertTrue(VpnStatus.isVPNActive());
    }

    @Test
    public void ikeProfileFollowsTheChosenServerAndTheSignedInUser() throws Exception {
        signIn();
        chooseFrance();
        DashboardActivity dashboard = openDashboard();
        tapPaid(dashboard);
        // Another server and a changed password are saved after the first connect; the second tap
        // must rebuild the stored profile from them.
        Datum japan = choose("Japan");
        UserModel user = UserSharedPreference.getUser();
        user.getData().setPass("changed");
        UserSharedPreference.saveUser(user);
        tapPaid(dashboard);
        VpnProfileDataSource profiles = new VpnProfileDataSource(app).open();
        VpnProfile stored = profiles.getVpnProfile(Constant.UUID);
        profiles.close();
        assertEquals(japan.getDns(), stored.getGateway());
        assertEquals(japan.getRemoteId(), stored.getRemoteId());
        assertEquals(EMAIL, stored.getUsername());
        // The username stays the email while the password follows the saved user.
        assertEquals("changed", stored.getPassword());
    }

    @Test
    public void decliningTheDisconnectDialogKeepsIkeConnectedUntilTheTunnelEnds() throws Exception {
        signIn();
        chooseFrance();
        DashboardActivity dashboard = openDashboard();
        tapPaid(dashboard);
        launchNext(dashboard, VpnProfileControlActivity.class);
        idle();
        tapPaid(dashboard);
        ShadowActivity.IntentForResult asked = shadowOf(dashboard).peekNextStartedActivityForResult();
        DisconnectIKEVPN disconnect = launchNext(dashboard, DisconnectIKEVPN.class);
        // The negative button dismisses the dialog without disconnecting.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(disconnect).peekNextStartedActivity());
        shadowOf(dashboard).receiveResult(asked.intent, shadowOf(disconnect).getResultCode(),
                shadowOf(disconnect).getResultIntent());
        // Declining leaves the tunnel and the shown state as they were.
        assertEquals("CONNECTED", text(dashboard, R.id.connectStatus));

        stateService.disconnect(); // the tunnel ends without the disconnect screen
        idle();
        // The state service's own disconnect still updates the dashboard.
        assertEquals("NOT CONNECTED", text(dashboard, R.id.connectStatus));
        assertEquals("Non Protected", text(dashboard, R.id.ConnectStatustxt));
    }

    @Test
    public void refusedVpnConsentStartsNoOpenVpn() throws Exception {
        signIn();
        chooseFrance();
        DashboardActivity dashboard = openDashboard();
        pickProtocol(R.id.tcpProtocol);
        tapPaid(dashboard);
        ShadowActivity.IntentForResult asked = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        // Refusing consent stops the connect with a toast and no OpenVPN profile.
        shadowOf(dashboard).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Permission Deny !! ", ShadowToast.getTextOfLatestToast());
        assertNull(OpenVpnApi.getLastProfile());
    }

    @Test
    public void bootLaunchesNothingWhenAutoConnectIsOffOrTheProtocolIsIke() throws Exception {
        signIn();
        chooseFrance();
        DashboardActivity dashboard = openDashboard();
        // Auto connect is left off, so even with an OpenVPN profile the boot broadcast starts
        // nothing.
        pickProtocol(R.id.udpProtocol);
        connectOpenVpn(dashboard);
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertNull(shadowOf(app).peekNextStartedActivity());

        // Turns the start-up setting on directly; with IKE picked, boot must still start nothing.
        ProtocolSharedPreference.setAndroidStartUp(true);
        pickProtocol(R.id.ikeProtocol);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
