// Stands in for strongSwan's CharonVpnService (org.strongswan.android.logic), which is not
// available here. The IKEv2 daemon cannot run here, so the service makes no tunnel.
package org.strongswan.android.logic;

import android.net.VpnService;

public class CharonVpnService extends VpnService {
}
