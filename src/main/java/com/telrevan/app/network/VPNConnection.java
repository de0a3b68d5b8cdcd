/*
 * Starts and stops VPN connections through two engines: strongSwan for IKEv2 and the bundled
 * OpenVPN library. For IKEv2, connectIKE writes the current server, the signed-in user's
 * credentials and the split-tunnel mode into one stored profile with a fixed UUID, then hands that
 * UUID to strongSwan's control activity; disConnectIKE sends an action for the same UUID. For
 * OpenVPN, startVpn rewrites the remote lines of a bundled .ovpn asset and passes the text plus
 * credentials to OpenVpnApi. Both paths dereference the stored user and connectIKE the stored
 * server, so these must be saved first.
 */
package com.telrevan.app.network;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.telrevan.app.adapter.ServerListAdapter;
import com.telrevan.app.model.Datum;
import com.telrevan.app.model.UserModel;
import com.telrevan.app.util.GeneralMethods;
import com.telrevan.app.util.ProtocolSharedPreference;
import com.telrevan.app.util.RecentLocServerSharedPreference;
import com.telrevan.app.util.UserSharedPreference;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.ui.VpnProfileControlActivity;

public class VPNConnection {

    public static final String TAG = VPNConnection.class.getSimpleName();
    Context activity;
    /**
     * Static, so the last mode chosen by connectIKE is shared by every instance and survives into
     * a later call that passes an unrecognised option.
     */
    public static VpnProfile.SelectedAppsHandling mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;
    boolean vpnStart = false;
    APIInterface apiInterface;
    ArrayList<Datum> serverList = new ArrayList<>();
    String protocal = "Strongswan - IKE";
    ServerListAdapter serverListAdapter;
    String email = "user@mail.example";
    String pass = "YOUR_PASSWORD";
    private boolean mVisible;
    private VpnStateService mService;
    ArrayList<String> selection = new ArrayList<>();
    HashSet hashSet = new HashSet();
    private SortedSet<String> mSelectedApps = new TreeSet();
    private IOpenVPNServiceInternal mOpenVpnService;
    private OpenVPNService vpnService = new OpenVPNService();
    private VpnProfileDataSource mDataSource;

    public VPNConnection(Context activity, VpnProfileDataSource data_source) {
        this.activity = activity;
        this.mDataSource = data_source;


    }

    /**
     * The mSelectedApps parameter shadows the field of the same name, which this method leaves
     * untouched; action becomes the Intent action sent to the control activity.
     */
    public void connectIKE(String action, int splitTunnelOption, SortedSet<String> mSelectedApps) {
        // Building VPN profile

        UserSharedPreference.getInstance(activity);
        UserModel userModel = UserSharedPreference.getUser();


        // 0 disables split tunnelling, 1 excludes the selected apps, 2 routes only them; any other
        // value keeps the previous static mode.
        if (splitTunnelOption == 0) {

            mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;

        } else if (splitTunnelOption == 1) {
            mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE;
        } else if (splitTunnelOption == 2) {
            mSelectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY;
        }


        VpnProfile newProfile = new VpnProfile();
        // The same UUID is used when creating the profile and in disConnectIKE, so a single IKEv2
        // profile is reused and overwritten on each connect.
        VpnProfile profile = mDataSource.getVpnProfile("99fc087d-b531-4b96-83b1-ddf0d45b30e4");


        // An existing profile gets the current server's gateway, name and remote id, and the
        // signed-in user's username and password.
        if (profile != null) {
            profile.setUsername(userModel.getData().getUserinfo().getEmail());
            profile.setPassword(userModel.getData().getPass());
            profile.setGateway(RecentLocServerSharedPreference.getInstance(activity).getServer().getDns());
            profile.setName(RecentLocServerSharedPreference.getInstance(activity).getServer().getName());
            profile.setRemoteId(RecentLocServerSharedPreference.getInstance(activity).getServer().getRemoteId());
            // Split tunnelling is written for a non-disabled mode with at least one app; otherwise
            // it is turned off.
            if (mSelectedAppsHandling != VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE && mSelectedApps.size() > 0) {
                profile.setSelectedAppsHandling(mSelectedAppsHandling);
                profile.setSelectedApps(mSelectedApps);


            } else {
                // The app set is still stored here, though with handling disabled it is not
                // applied.
                profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE);
                profile.setSelectedApps(mSelectedApps);
            }
            profile.setName(RecentLocServerSharedPreference.getInstance(activity).getServer().getName());


            // Persisting matters because the control activity receives only the UUID and loads the
            // profile from the data source.
            mDataSource.updateVpnProfile(profile);
        }


        if (profile == null) {

            // On first use the profile is created under the fixed UUID so the lookup above finds
            // it next time.
            newProfile.setUUID(UUID.fromString("99fc087d-b531-4b96-83b1-ddf0d45b30e4"));
            newProfile.setGateway(RecentLocServerSharedPreference.getInstance(activity).getServer().getDns());
            newProfile.setRemoteId(RecentLocServerSharedPreference.getInstance(activity).getServer().getRemoteId());
            newProfile.setUsername(userModel.getData().getUserinfo().getEmail());
            newProfile.setName(RecentLocServerSharedPreference.getInstance(activity).getServer().getName());
            newProfile.setCertificateAlias(null);
            newProfile.setPassword(userModel.getData().getPass());
            newProfile.setVpnType(VpnType.IKEV2_EAP);
            // Unlike the existing-profile branch, the mode is written as chosen even when the app
            // set is empty.
            newProfile.setSelectedAppsHandling(mSelectedAppsHandling);
            newProfile.setSelectedApps(mSelectedApps);
            mDataSource.insertProfile(newProfile);

            profile = newProfile;
        }

        Log.i(TAG, "connectIKE: " + profile.getRemoteId());

        onVpnProfileSelected(action, profile);


    }


    /**
     * Any exception while launching, such as a missing activity, is only printed, so callers get
     * no failure signal.
     */
    public void onVpnProfileSelected(String action, VpnProfile profile) {

        try {

            Intent intent = new Intent(activity, VpnProfileControlActivity.class);

            intent.setAction(action);
            intent.putExtra("org.strongswan.android.VPN_PROFILE_ID", profile.getUUID().toString());
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();

        }


    }


    /**
     * Sends the action for the fixed UUID without loading the profile, and unlike
     * onVpnProfileSelected lets exceptions propagate.
     */
    public void disConnectIKE(String action) {


        Intent intent = new Intent(activity, VpnProfileControlActivity.class);

        intent.setAction(action);
        intent.putExtra("org.strongswan.android.VPN_PROFILE_ID", "99fc087d-b531-4b96-83b1-ddf0d45b30e4");
        activity.startActivity(intent);
    }


    /**
     * Builds the OpenVPN config from the bundled profile, pointing it at the given server, and starts the connection
     */

    public boolean startVpn(String ipaddress, String countryName, int splitTunnel, HashSet hashSet) {

        try {
            InputStream conf;
            UserSharedPreference.getInstance(activity);
            UserModel userModel = UserSharedPreference.getUser();
            // Only the exact string "OpenVPN - TCP" selects the TCP asset; any other protocol
            // falls back to UDP.
            if (GeneralMethods.getProtocol(activity).equals("OpenVPN - TCP")) {
                conf = activity.getAssets().open("tcp.ovpn");

            } else {
                conf = activity.getAssets().open("udp.ovpn");
            }
            InputStreamReader isr = new InputStreamReader(conf);
            BufferedReader br = new BufferedReader(isr);
            String config = "";
            String line;
            while (true) {
                line = br.readLine();
                if (line != null) {
                    // Any line containing "remote" has everything after its first space replaced
                    // by host and port 4443; e.g. "remote oldhost 1194" with ipaddress "newhost
                    // extra" becomes "remote newhost 4443".
                    if (line.contains("remote")) {
                        StringBuffer buffer = new StringBuffer(line);
                        int indexvaluefirst = buffer.indexOf(" ");
                        // With no space indexOf gives -1, so the increment makes it 0 and the
                        // whole line is replaced.
                        ++indexvaluefirst;
                        int indexvaluelast = buffer.length();
                        // Only the first space-separated token of ipaddress is kept, so any suffix
                        // the caller adds is dropped.
                        String[] addressParts = ipaddress.split(" ");
                        StringBuilder stringBuilder = new StringBuilder(addressParts[0]);
                        stringBuilder.append(" 4443");


                        Log.e(TAG, "IpAdress" + stringBuilder);
                        buffer.replace(indexvaluefirst, indexvaluelast, stringBuilder.toString());
                        line = buffer.toString();
                        Log.d(TAG, "startVpn: line: " + line);
                    }

                    config += line + "\n";

                } else {
                    break;
                }
            }

            Log.d(TAG, "startVpn: config: " + config);

            line = br.readLine();
            br.close();
            // Taken from preferences rather than from the caller, and forwarded with the
            // split-tunnel mode and app set.
            boolean localEnable = ProtocolSharedPreference.getInstance(activity).getLocalNetwork();

            OpenVpnApi.startVpn(activity, config, countryName, userModel.getData().getUserinfo().getEmail(), userModel.getData().getPass(), splitTunnel, hashSet, localEnable);
            // Sets vpnStart and returns true as soon as OpenVpnApi.startVpn returns without
            // throwing.
            return vpnStart = true;


        } catch (IOException e) {
            // A missing or unreadable asset, or a RemoteException below, leaves vpnStart false and
            // returns false.
            vpnStart = false;
            e.printStackTrace();

        } catch (RemoteException e) {
            vpnStart = false;
            e.printStackTrace();
        }

        return vpnStart;


    }

}
