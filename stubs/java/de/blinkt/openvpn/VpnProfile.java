// Stands in for the OpenVPN library's VpnProfile (de.blinkt.openvpn), which is not available here.
package de.blinkt.openvpn;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * What one OpenVpnApi.startVpn call handed over, with the tunnel's server read from the config.
 * The password is not kept.
 */
public class VpnProfile {

    private final String mUUID = UUID.randomUUID().toString();
    private final String mConfig;
    private final String mName;
    private final String mUsername;
    private final String mProto;
    private final String mHost;
    private final int mPort;
    private final int mSplitOption;
    private final Set<String> mApps;
    private final boolean mAllowLocalNetwork;

    VpnProfile(String config, String name, String username, String proto, String host, int port,
               int splitOption, Set<String> apps, boolean allowLocalNetwork) {
        mConfig = config;
        mName = name;
        mUsername = username;
        mProto = proto;
        mHost = host;
        mPort = port;
        mSplitOption = splitOption;
        mApps = apps == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(apps));
        mAllowLocalNetwork = allowLocalNetwork;
    }

    public String getUUIDString() {
        return mUUID;
    }

    public String getConfig() {
        return mConfig;
    }

    public String getName() {
        return mName;
    }

    public String getUsername() {
        return mUsername;
    }

    /**
     * "tcp" or "udp" from the config's proto line; "udp", OpenVPN's default, when there is none.
     */
    public String getProto() {
        return mProto;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public int getSplitOption() {
        return mSplitOption;
    }

    public Set<String> getApps() {
        return mApps;
    }

    public boolean isAllowLocalNetwork() {
        return mAllowLocalNetwork;
    }
}
