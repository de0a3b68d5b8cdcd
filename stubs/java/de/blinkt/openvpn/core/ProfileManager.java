// Stands in for the OpenVPN library's ProfileManager (de.blinkt.openvpn.core), which is not
// available here.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.VpnProfile;

public class ProfileManager {

    /**
     * The profile of the last tunnel started, or null when none was.
     */
    public static VpnProfile getAlwaysOnVPN(Context context) {
        return OpenVpnApi.getLastProfile();
    }
}
