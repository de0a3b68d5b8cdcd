// Stands in for the OpenVPN library's VpnStatus (de.blinkt.openvpn.core), which is not available
// here.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Whether the tunnel is up, and the "connectionState1" broadcasts (String extra "state") that
 * report it to this app.
 */
public class VpnStatus {

    private static final String ACTION_STATE = "connectionState1";
    private static final String EXTRA_STATE = "state";

    private static boolean sActive;

    /**
     * True from the start of a connection until it is taken down.
     */
    public static boolean isVPNActive() {
        return sActive;
    }

    /**
     * Reports CONNECTING now and CONNECTED once the main looper runs again, unless the tunnel was
     * taken down in between.
     */
    public static void tunnelUp(Context context) {
        final Context appContext = context.getApplicationContext();
        sActive = true;
        sendState(appContext, "CONNECTING");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sActive) {
                sendState(appContext, "CONNECTED");
            }
        });
    }

    /**
     * Reports DISCONNECTED.
     */
    public static void tunnelDown(Context context) {
        sActive = false;
        sendState(context.getApplicationContext(), "DISCONNECTED");
    }

    private static void sendState(Context context, String state) {
        Intent intent = new Intent(ACTION_STATE);
        intent.putExtra(EXTRA_STATE, state);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
