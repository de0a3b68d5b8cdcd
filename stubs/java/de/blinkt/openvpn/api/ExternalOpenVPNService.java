// Stands in for the OpenVPN library's ExternalOpenVPNService (de.blinkt.openvpn.api), which is not
// available here. It offers no interface to other apps.
package de.blinkt.openvpn.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ExternalOpenVPNService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
