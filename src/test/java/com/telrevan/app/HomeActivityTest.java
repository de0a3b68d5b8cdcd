/*
 * Drives HomeActivity against the stub API server. Each test signs in, binds the strongSwan state
 * service and builds the screen, then clicks views and checks the result: the saved protocol, the
 * strongSwan profile stored under Constant.UUID, OpenVPN's last profile, the status text or the
 * saved user.
 */
package com.telrevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.app.activity.SettingsActivityTest;
import com.telrevan.app.model.Datum;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.split_tunnel.SplitTunnelActivity;

import com.telrevan.app.util.Constant;
import com.telrevan.app.util.ProtocolSharedPreference;
import com.telrevan.app.util.UserSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.ui.VpnProfileControlActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.activities.DisconnectVPN;

/**
 * HomeActivity, the older main screen: protocol radios, connecting through either stand-in, logout.
 */
public class HomeActivityTest extends AppTest {

    /**
     * Signing in and binding come before the build so the screen finds a saved user and a bindable
     * state service when it starts; the idle runs the work posted during setup.
     */
    private HomeActivity openHome() throws Exception {
        signIn();
        bindVpnStateService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String status(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.status)).getText().toString();
    }

    /** Taps connect; answers the system's VPN consent screen with OK when the screen asks for it. */
    private static void tapConnect(HomeActivity home) {
        home.findViewById(R.id.connectBtn).performClick();
        acceptVpnConsent(home);
    }

    /**
     * Each radio click saves its protocol at once, without a connect.
     */
    @Test
    public void protocolRadiosStoreTheProtocol() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.udp).performClick();
        assertEquals(Constant.UDP, ProtocolSharedPreference.getProtocol());
        home.findViewById(R.id.ike).performClick();
        assertEquals(Constant.IKE, ProtocolSharedPreference.getProtocol());
    }

    @Test
    public void spinnerListsTheServers() throws Exception {
        HomeActivity home = openHome();
        Spinner spinner = home.findViewById(R.id.serverSpinner);
        // Fetches the same list from the stub server, sorted by name ascending, to learn the count
        // and order the spinner should show.
        List<Datum> servers = APIClient.getClient().getServerList("name", "ASC",
                "Bearer " + UserSharedPreference.getToken(), "application/json").execute().body().getData();
        // The screen's own request answers on another thread, so the spinner fills only once
        // waitFor has idled the looper after that answer.
        waitFor("servers listed", () -> spinner.getCount() == servers.size());
        assertEquals(servers.get(0).getName(), spinner.getItemAtPosition(0));
    }

    @Test
    public void ikeConnectsThroughStrongSwanAndSecondTapDisconnects() throws Exception {
        HomeActivity home = openHome();
        // No protocol was picked, so IKE is used; the tap queues VpnProfileControlActivity, and
        // launchNext runs it as the system would.
        home.findViewById(R.id.connectBtn).performClick();
        launchNext(home, VpnProfileControlActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connected", status(home));

        home.findViewById(R.id.connectBtn).performClick();
        // Peeked, not taken, so launchNext below still finds this disconnect request.
        Intent next = shadowOf(home).peekNextStartedActivity();
        assertEquals(VpnProfileControlActivity.DISCONNECT, next.getAction());
        launchNext(home, VpnProfileControlActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Disconnect", status(home));
    }

    @Test
    public void appsChosenOnSplitTunnelScreenReachTheStoredIkeProfile() throws Exception {
        SettingsActivityTest.installApp("com.example.alpha", "Alpha Browser", true, true);
        // These static lists and HomeActivity's static handling outlive a test, since AppTest's
        // reset does not cover these classes, so they are cleared by hand.
        SplitTunnelActivity.apps.clear();
        SplitTunnelActivity.selectedApp.clear();
        HomeActivity.mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;
        HomeActivity home = openHome();
        home.findViewById(R.id.connectBtn).performClick(); // stores the profile, no split tunnel

        home.findViewById(R.id.splitTunnelBtn).performClick();
        // The split tunnel screen is opened for a result with request code 1234; clearing the
        // queue keeps that intent out of later checks.
        ShadowActivity.IntentForResult asked = shadowOf(home).peekNextStartedActivityForResult();
        assertEquals(1234, asked.requestCode);
        shadowOf(home).clearNextStartedActivities();
        SplitTunnelActivity screen = Robolectric.buildActivity(SplitTunnelActivity.class, asked.intent).setup().get();
        Spinner mode = screen.findViewById(R.id.splitTunnel);
        // Position 1 is the exclude-selected-apps mode, which the stored profile later shows as
        // SELECTED_APPS_EXCLUDE.
        mode.setSelection(1);
        RecyclerView list = screen.findViewById(R.id.appList);
        // The list may fill later, so the test waits until it is visible and has the installed
        // app's row.
        waitFor("apps listed", () -> list.getVisibility() == View.VISIBLE && SettingsActivityTest.rowSwitch(list, "Alpha Browser") != null);
        SettingsActivityTest.rowSwitch(list, "Alpha Browser").performClick();
        // Back sets the screen's result, which is handed to home by hand as the system would
        // deliver it.
        screen.onBackPressed();
        shadowOf(home).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // This connect rewrites the stored profile with the choice returned from the split tunnel
        // screen.
        home.findViewById(R.id.connectBtn).performClick();
        VpnProfileDataSource profiles = new VpnProfileDataSource(RuntimeEnvironment.getApplication()).open();
        VpnProfile stored = profiles.getVpnProfile(Constant.UUID);
        profiles.close();
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE, stored.getSelectedAppsHandling());
        assertEquals(Collections.singletonList("com.example.alpha"), new ArrayList<>(stored.getSelectedApps()));
    }

    @Test
    public void openVpnConnectsWithBundledTcpThenUdpConfig() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.tcp).performClick();
        tapConnect(home);
        // The TCP and UDP configs are bundled with the app and name different hosts, so the host
        // shows which one was loaded.
        assertEquals("france.vpn.example", OpenVpnApi.getLastProfile().getHost());
        assertEquals("tcp", OpenVpnApi.getLastProfile().getProto());
        assertEquals("CONNECTED", status(home));

        // Tapping while connected opens DisconnectVPN; running it ends the tunnel.
        tapConnect(home);
        launchNext(home, DisconnectVPN.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DISCONNECTED", status(home));

        home.findViewById(R.id.udp).performClick();
        tapConnect(home);
        assertEquals("czech.vpn.example", OpenVpnApi.getLastProfile().getHost());
        assertEquals("udp", OpenVpnApi.getLastProfile().getProto());
        assertEquals("CONNECTED", status(home));
    }

    @Test
    public void logoutMenuSignsOut() throws Exception {
        HomeActivity home = openHome();
        // onCreateOptionsMenu fills the RoboMenu so findItem can reach the logout item.
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // Logout must clear the saved user, show a toast and finish the screen.
        assertTrue(home.onOptionsItemSelected(menu.findItem(R.id.logout)));
        assertNull(UserSharedPreference.getUser());
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }
}
