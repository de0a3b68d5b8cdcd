/*
 * Process-wide startup work. On API 26 and later it first registers three notification channels.
 * It then stores the application context in its own static field and in StrongSwanApplication's
 * static field, so code without a Context can reach one. Finally it prepares TLS support. mContext
 * must be assigned before initializeSSLContext, because ProviderInstaller is passed that field.
 */
package com.telrevan.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import de.blinkt.openvpn.core.StatusListener;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.strongswan.android.logic.StrongSwanApplication;

public class OysterApplication extends Application {

    private static Context mContext;
    private StatusListener mStatus;

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }
        mContext = getApplicationContext();
        StrongSwanApplication.mContext = getApplicationContext();
        initializeSSLContext();
    }

    public void initializeSSLContext() {
        try {
            // The returned SSLContext is not kept; if TLSv1.2 is unavailable, the exception is
            // only printed.
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // Lets Google Play services update the security provider; both failure kinds are
            // printed and startup continues.
            ProviderInstaller.installIfNeeded(mContext);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * With penaltyDeath, any detected VM policy violation is logged and then kills the process.
     */
    private void enableStrictModes() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .penaltyDeath()
                .build());
    }

    /**
     * Creating a channel whose id already exists does not change its importance, so edits to
     * importance here do not affect installs that already have the channel. Importance runs from
     * minimum for background, to low for status, to high for user requests.
     */
    private void createNotificationChannels() {
        NotificationManager notMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel channel = ApiCompatHelper.createNotificationChannel(
                "openvpn_bg",
                getString(R.string.channel_name_background),
                NotificationManager.IMPORTANCE_MIN);
        channel.setDescription(getString(R.string.channel_description_background));
        channel.enableLights(false);
        channel.setLightColor(Color.DKGRAY);
        notMgr.createNotificationChannel(channel);

        channel = ApiCompatHelper.createNotificationChannel(
                "openvpn_newstat",
                getString(R.string.channel_name_status),
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(getString(R.string.channel_description_status));
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        notMgr.createNotificationChannel(channel);

        channel = ApiCompatHelper.createNotificationChannel(
                "openvpn_userreq",
                getString(R.string.channel_name_userreq),
                NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(getString(R.string.channel_description_userreq));
        channel.enableVibration(true);
        channel.setLightColor(Color.CYAN);
        notMgr.createNotificationChannel(channel);
    }
}
