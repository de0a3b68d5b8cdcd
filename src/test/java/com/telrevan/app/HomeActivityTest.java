package com.telrevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.telrevan.app.util.Constant;
import com.telrevan.app.util.ProtocolSharedPreference;
import com.telrevan.app.util.UserSharedPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.ui.VpnProfileControlActivity;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.activities.DisconnectVPN;

/**
 * HomeActivity, the older main screen: protocol radios, connecting through either stand-in, logout.
 */
public class HomeActivityTest extends AppTest {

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

    @Test
    public void protocolRadiosStoreTheProtocol() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.udp).performClick();
        assertEquals(Constant.UDP, ProtocolSharedPreference.getProtocol());
        home.findViewById(R.id.ike).performClick();
        assertEquals(Constant.IKE, ProtocolSharedPreference.getProtocol());
    }

    @Test
    public void ikeConnectsThroughStrongSwan() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.connectBtn).performClick();
        launchNext(home, VpnProfileControlActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connected", status(home));
    }

    @Test
    public void openVpnConnectsWithBundledTcpThenUdpConfig() throws Exception {
        HomeActivity home = openHome();
        home.findViewById(R.id.tcp).performClick();
        tapConnect(home);
        assertEquals("france.vpn.example", OpenVpnApi.getLastProfile().getHost());
        assertEquals("tcp", OpenVpnApi.getLastProfile().getProto());
        assertEquals("CONNECTED", status(home));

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
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertTrue(home.onOptionsItemSelected(menu.findItem(R.id.logout)));
        assertNull(UserSharedPreference.getUser());
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }
}
