// Stands in for strongSwan's VpnProfile (org.strongswan.android.data), which is not available here.
package org.strongswan.android.data;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

/**
 * One IKEv2 profile as VpnProfileDataSource stores it.
 */
public class VpnProfile {

    /**
     * Which apps use the tunnel; getValue() is the stored number (0, 1, 2 in this order).
     */
    public enum SelectedAppsHandling {
        SELECTED_APPS_DISABLE(0),
        SELECTED_APPS_EXCLUDE(1),
        SELECTED_APPS_ONLY(2);

        private final int mValue;

        SelectedAppsHandling(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Null until setUUID is called, unlike strongSwan, whose constructor gives each new profile a
     * random UUID. So a caller must set one before VpnProfileDataSource's insertProfile or
     * updateVpnProfile, which call getUUID().toString().
     */
    private UUID mUUID;
    private String mName;
    private String mGateway;
    private String mUsername;
    private String mPassword;
    private String mCertificateAlias;
    private VpnType mVpnType;
    private String mRemoteId;
    private SelectedAppsHandling mSelectedAppsHandling = SelectedAppsHandling.SELECTED_APPS_DISABLE;
    private SortedSet<String> mSelectedApps = new TreeSet<>();

    public UUID getUUID() {
        return mUUID;
    }

    public void setUUID(UUID uuid) {
        mUUID = uuid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getGateway() {
        return mGateway;
    }

    public void setGateway(String gateway) {
        mGateway = gateway;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getCertificateAlias() {
        return mCertificateAlias;
    }

    public void setCertificateAlias(String alias) {
        mCertificateAlias = alias;
    }

    public VpnType getVpnType() {
        return mVpnType;
    }

    public void setVpnType(VpnType type) {
        mVpnType = type;
    }

    public String getRemoteId() {
        return mRemoteId;
    }

    public void setRemoteId(String remoteId) {
        mRemoteId = remoteId;
    }

    public SelectedAppsHandling getSelectedAppsHandling() {
        return mSelectedAppsHandling;
    }

    public void setSelectedAppsHandling(SelectedAppsHandling handling) {
        mSelectedAppsHandling = handling;
    }

    public SortedSet<String> getSelectedApps() {
        return mSelectedApps;
    }

    /**
     * The set is copied; a later change to the caller's set does not reach the profile.
     */
    public void setSelectedApps(SortedSet<String> selectedApps) {
        mSelectedApps = selectedApps == null ? new TreeSet<String>() : new TreeSet<>(selectedApps);
    }
}
