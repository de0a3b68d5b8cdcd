// Stands in for the OpenVPN library's OpenVpnApi (de.blinkt.openvpn), which is not available here.
// The OpenVPN engine cannot run here, so no tunnel is made.
package de.blinkt.openvpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.RemoteException;

import java.util.HashSet;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * Starts a tunnel from an OpenVPN config text: reads its remote and proto lines, keeps what was
 * handed over as the last profile, and reports the tunnel through VpnStatus.
 */
public class OpenVpnApi {

    public static final String ACTION_DISCONNECT_VPN = "de.blinkt.openvpn.DISCONNECT_VPN";
    private static final int DEFAULT_PORT = 1194;

    private static VpnProfile sLastProfile;
    private static Context sReceiverContext;

    /**
     * Throws when the config has no "remote host [port]" line or its port is not a number.
     */
    public static void startVpn(Context context, String config, String name, String user, String pass,
                                int splitOption, HashSet<String> apps, boolean allowLocalNetwork)
            throws RemoteException {
        String host = null;
        int port = DEFAULT_PORT;
        String proto = "udp";
        for (String line : config.split("\n")) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("remote") && words.length > 1 && host == null) {
                host = words[1];
                if (words.length > 2) {
                    try {
                        port = Integer.parseInt(words[2]);
                    } catch (NumberFormatException e) {
                        throw new RemoteException("Bad port in the OpenVPN config: " + words[2]);
                    }
                }
            } else if (words[0].equals("proto") && words.length > 1) {
                proto = words[1];
            }
        }
        if (host == null) {
            throw new RemoteException("The OpenVPN config has no remote line");
        }
        sLastProfile = new VpnProfile(config, name, user, proto, host, port, splitOption, apps,
                allowLocalNetwork);
        bringUp(context);
    }

    /**
     * The profile of the last startVpn call, or null when none was started.
     */
    public static VpnProfile getLastProfile() {
        return sLastProfile;
    }

    /**
     * Marks the tunnel up (CONNECTING, then CONNECTED) and makes sure the DISCONNECT_VPN broadcast
     * takes it down again.
     */
    static void bringUp(Context context) {
        Context appContext = context.getApplicationContext();
        if (sReceiverContext != appContext) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    VpnStatus.tunnelDown(context);
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_DISCONNECT_VPN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
            sReceiverContext = appContext;
        }
        VpnStatus.tunnelUp(appContext);
    }
}
