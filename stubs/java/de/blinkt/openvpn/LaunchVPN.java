// Stands in for the OpenVPN library's LaunchVPN (de.blinkt.openvpn), which is not available here.
package de.blinkt.openvpn;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screenless activity that starts the profile named by EXTRA_KEY again, if it is the last one
 * started; any other UUID is ignored.
 */
public class LaunchVPN extends Activity {

    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";
    public static final String EXTRA_HIDELOG = "de.blinkt.openvpn.showNoLogWindow";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnProfile profile = OpenVpnApi.getLastProfile();
        String uuid = getIntent().getStringExtra(EXTRA_KEY);
        if (profile != null && profile.getUUIDString().equals(uuid)) {
            OpenVpnApi.bringUp(this);
        }
        finish();
    }
}
