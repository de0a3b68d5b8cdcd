/*
 * Thin static wrappers that forward each call unchanged to a platform or library object and return
 * whatever that call returns. Apart from noop, which does nothing, every method is a single
 * delegating statement with no state, checks or extra logic. They cover quick-settings tile calls
 * on the strongSwan tile service, system-service lookup on the two VPN service classes, receiver
 * registration with flags, autofill importance on a text field, and notification channel
 * construction.
 */
package com.telrevan.app;

import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.quicksettings.Tile;

import com.google.android.material.textfield.TextInputEditText;
import com.telrevan.app.activity.DashboardActivity;

import de.blinkt.openvpn.api.ExternalOpenVPNService;
import de.blinkt.openvpn.core.OpenVPNService;

import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.ui.VpnTileService;

public final class ApiCompatHelper {

    public static boolean isLocked(VpnTileService service) {
        return service.isLocked();
    }

    public static boolean isSecure(VpnTileService service) {
        return service.isSecure();
    }

    public static void startActivityAndCollapse(VpnTileService service, Intent intent) {
        service.startActivityAndCollapse(intent);
    }

    public static void startActivity(VpnTileService service, Intent intent) {
        service.startActivity(intent);
    }

    /**
     * The tile service asks the user to unlock the device before the runnable is run.
     */
    public static void unlockAndRun(VpnTileService service, Runnable runnable) {
        service.unlockAndRun(runnable);
    }

    public static Tile getQsTile(VpnTileService service) {
        return service.getQsTile();
    }

    public static Context getApplicationContext(VpnTileService service) {
        return service.getApplicationContext();
    }

    public static String getString(VpnTileService service, int id) {
        return service.getString(id);
    }

    public static Object getSystemService(CharonVpnService context, Class<?> serviceClass) {
        return context.getSystemService(serviceClass);
    }

    public static Object getSystemService(OpenVPNService context, Class<?> serviceClass) {
        return context.getSystemService(serviceClass);
    }

    public static boolean isLockdownEnabled(OpenVPNService context) {
        return context.isLockdownEnabled();
    }

    /**
     * The int goes to the flags parameter of the three-argument Context.registerReceiver overload,
     * unchanged.
     */
    public static Intent registerReceiver(DashboardActivity context, BroadcastReceiver receiver, IntentFilter filter, int flag) {
        return context.registerReceiver(receiver, filter, flag);
    }

    public static Intent registerReceiver(ExternalOpenVPNService context, BroadcastReceiver receiver, IntentFilter filter, int flag) {
        return context.registerReceiver(receiver, filter, flag);
    }

    public static void setImportantForAutofill(TextInputEditText textView, int mode) {
        textView.setImportantForAutofill(mode);
    }

    /**
     * NotificationChannel exists only on API 26 and later, so callers must check the SDK level
     * first, as OysterApplication.onCreate does.
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static void noop() {}
}
