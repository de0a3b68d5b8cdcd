package com.telrevan.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telrevan.app.AppTest;
import com.telrevan.app.R;
import com.telrevan.app.model.Datum;
import com.telrevan.app.network.APIClient;
import com.telrevan.app.services.TimerService;
import com.telrevan.app.util.Constant;
import com.telrevan.app.util.RecentLocServerSharedPreference;
import com.telrevan.app.util.UserSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.ui.VpnProfileControlActivity;

import java.time.Duration;

import de.blinkt.openvpn.OpenVpnApi;

/**
 * Connecting from the dashboard through VPNConnection and the strongSwan and OpenVPN stand-ins.
 */
public class ConnectTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The stub server's France entry, saved as the chosen server. */
    private Datum chooseFrance() throws Exception {
        Datum france = null;
        for (Datum datum : APIClient.getClient().getServerList("name", "ASC",
                "Bearer " + UserSharedPreference.getToken(), "application/json").execute().body().getData()) {
            if (datum.getName().equals("France")) {
                france = datum;
            }
        }
        RecentLocServerSharedPreference.getInstance(app).saveServer(france);
        return france;
    }

    /** A signed-in user's dashboard, once the (unpaid) status answer has arrived. */
    private DashboardActivity openDashboard() throws Exception {
        bindVpnStateService();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor("status", () -> text(dashboard, R.id.userActiveStatus).equals("Not Active Status"));
        shadowOf(dashboard).clearNextStartedActivities(); // the permission requests of onCreate
        return dashboard;
    }

    /** Taps connect past the subscription check (test code only: the stub server answers unpaid). */
    private static void tapPaid(DashboardActivity dashboard) {
        dashboard.SubscriptionStatus = true;
        dashboard.findViewById(R.id.connectBtndash).performClick();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidUserStartsNothing() throws Exception {
        signIn();
        chooseFrance();
        DashboardActivity dashboard = openDashboard();
        dashboard.findViewById(R.id.connectBtndash).performClick();
        assertEquals("You don't have any subscription", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).peekNextStartedActivity());
        assertNull(OpenVpnApi.getLastProfile());
    }

    @Test
    public void noServerChosenAsksForOne() throws Exception {
        signIn();
        DashboardActivity dashboard = openDashboard();
        tapPaid(dashboard);
        assertEquals("Please Select Server", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dashboard).peekNextStartedActivity());
    }

    @Test
    public void ikeConnectsAndDisconnectsThroughDisconnectScreen() throws Exception {
        signIn();
        Datum france = chooseFrance();
        DashboardActivity dashboard = openDashboard();
        tapPaid(dashboard);

        VpnProfileDataSource profiles = new VpnProfileDataSource(app).open();
        VpnProfile stored = profiles.getVpnProfile(Constant.UUID);
        profiles.close();
        assertEquals(france.getDns(), stored.getGateway());
        assertEquals(france.getRemoteId(), stored.getRemoteId());
        assertEquals(EMAIL, stored.getUsername());
        assertEquals(PASSWORD, stored.getPassword());

        Intent start = shadowOf(dashboard).peekNextStartedActivity();
        assertEquals(VpnProfileControlActivity.START_PROFILE, start.getAction());
        launchNext(dashboard, VpnProfileControlActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // (CONNECTING is drawn first; the stand-in reports CONNECTED on the next turn of the looper.)
        assertEquals("CONNECTED", text(dashboard, R.id.connectStatus));
        assertEquals("Protected", text(dashboard, R.id.ConnectStatustxt));

        Intent timer = shadowOf(app).getNextStartedService();
        while (!timer.getComponent().getClassName().equals(TimerService.class.getName())) {
            timer = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(TimerService.class, timer).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:02", text(dashboard, R.id.connectionTime));

        tapPaid(dashboard);
        ShadowActivity.IntentForResult asked = shadowOf(dashboard).peekNextStartedActivityForResult();
        assertEquals(DashboardActivity.IKEDisconnectResult, asked.requestCode);
        DisconnectIKEVPN disconnect = launchNext(dashboard, DisconnectIKEVPN.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(VpnProfileControlActivity.DISCONNECT, shadowOf(disconnect).peekNextStartedActivity().getAction());
        launchNext(disconnect, VpnProfileControlActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(dashboard).receiveResult(asked.intent, shadowOf(disconnect).getResultCode(),
                shadowOf(disconnect).getResultIntent());
        assertEquals("NOT CONNECTED", text(dashboard, R.id.connectStatus));
        assertEquals("Non Protected", text(dashboard, R.id.ConnectStatustxt));
        assertEquals("00:00:00", text(dashboard, R.id.connectionTime));
    }
}
