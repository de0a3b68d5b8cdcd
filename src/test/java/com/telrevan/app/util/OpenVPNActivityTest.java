/*
 * Tests util/OpenVPNActivity by tapping its centre image and answering the VPN consent prompt
 * through AppTest's acceptVpnConsent. After each tap the test reads the last profile handed to
 * OpenVpnApi, the status text and VpnStatus.isVPNActive. The status text names the action the next
 * tap takes, so it reads "Disconnect" while the tunnel is up.
 */
package com.telrevan.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.telrevan.app.AppTest;
import com.telrevan.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * util/OpenVPNActivity: connecting with its bundled configs, and the status the tunnel reports.
 */
public class OpenVPNActivityTest extends AppTest {

    private static String status(OpenVPNActivity screen) {
        return ((TextView) screen.findViewById(R.id.status)).getText().toString();
    }

    /** Taps the circle; answers the system's VPN consent screen with OK when the screen asks for it. */
    private static void tap(OpenVPNActivity screen) {
        screen.findViewById(R.id.centerImage).performClick();
        acceptVpnConsent(screen);
    }

    @Test
    public void connectsWithBundledConfigsAndShowsTheState() {
        OpenVPNActivity screen = Robolectric.buildActivity(OpenVPNActivity.class).setup().get();
        tap(screen);
        // The default choice connects to this host over TCP.
        assertEquals("australia1.vpn.example", OpenVpnApi.getLastProfile().getHost());
        assertEquals("tcp", OpenVpnApi.getLastProfile().getProto());
        assertEquals("Disconnect", status(screen));
        assertTrue(VpnStatus.isVPNActive());

        // A tap while connected asks for confirmation in an AlertDialog; its positive button ends
        // the tunnel.
        tap(screen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("Yes takes the tunnel down", VpnStatus.isVPNActive());
        assertEquals("Connect", status(screen));

        // The udp button switches to the other bundled config, so the next connect uses a
        // different host and UDP.
        screen.findViewById(R.id.udp).performClick();
        tap(screen);
        assertEquals("us-charlotte.vpn.example", OpenVpnApi.getLastProfile().getHost());
        assertEquals("udp", OpenVpnApi.getLastProfile().getProto());
        assertEquals("Disconnect", status(screen));
        assertTrue(VpnStatus.isVPNActive());
    }
}
