// Stands in for the OpenVPN library's OpenVPNService (de.blinkt.openvpn.core), which is not
// available here. The OpenVPN engine cannot run here, so the service makes no tunnel.
package de.blinkt.openvpn.core;

import android.net.VpnService;

public class OpenVPNService extends VpnService {
}
