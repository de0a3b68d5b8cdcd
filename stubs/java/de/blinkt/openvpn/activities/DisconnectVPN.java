// Stands in for the OpenVPN library's DisconnectVPN (de.blinkt.openvpn.activities), which is not
// available here.
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Screenless activity that takes the tunnel down (DISCONNECTED) and finishes.
 */
public class DisconnectVPN extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnStatus.tunnelDown(this);
        finish();
    }
}
