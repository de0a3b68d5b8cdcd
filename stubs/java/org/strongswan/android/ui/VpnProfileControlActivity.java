// Stands in for strongSwan's VpnProfileControlActivity (org.strongswan.android.ui), which is not
// available here.
package org.strongswan.android.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;

/**
 * Screenless activity: START_PROFILE connects the stored profile named by the VPN_PROFILE_ID
 * extra, DISCONNECT takes the connection down. Both go through the bound VpnStateService; the
 * activity finishes once the service has been told.
 */
public class VpnProfileControlActivity extends Activity {

    public static final String START_PROFILE = "org.strongswan.android.action.START_PROFILE";
    public static final String DISCONNECT = "org.strongswan.android.action.DISCONNECT";
    public static final String EXTRA_VPN_PROFILE_ID = "org.strongswan.android.VPN_PROFILE_ID";

    private String mAction;
    private VpnProfile mProfile;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof VpnStateService.LocalBinder) {
                VpnStateService stateService = ((VpnStateService.LocalBinder) service).getService();
                if (START_PROFILE.equals(mAction) && mProfile != null) {
                    stateService.connect(mProfile);
                } else if (DISCONNECT.equals(mAction)) {
                    stateService.disconnect();
                }
            }
            getApplicationContext().unbindService(this);
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction = getIntent().getAction();
        if (START_PROFILE.equals(mAction)) {
            String uuid = getIntent().getStringExtra(EXTRA_VPN_PROFILE_ID);
            if (uuid != null) {
                VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
                dataSource.open();
                mProfile = dataSource.getVpnProfile(uuid);
                dataSource.close();
            }
        }
        // Bound through the application context, which outlives this short-lived activity.
        if (!getApplicationContext().bindService(new Intent(this, VpnStateService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE)) {
            finish();
        }
    }
}
