// Stands in for strongSwan's VpnTileService (org.strongswan.android.ui), which is not available
// here. The app only calls what TileService itself offers.
package org.strongswan.android.ui;

import android.service.quicksettings.TileService;

public class VpnTileService extends TileService {
}
