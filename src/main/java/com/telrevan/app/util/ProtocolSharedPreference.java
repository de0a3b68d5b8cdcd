/*
 * Stores the chosen protocol label and three on/off settings (local network, shortcuts, start-up
 * launch) in one private SharedPreferences file. Every method goes through a static context that
 * only the constructor sets. getInstance must therefore be called with a context before any static
 * getter or setter, as OnBootReceiver does. Setters use apply, so reads in this process see a new
 * value at once while the disk write finishes in the background.
 */
package com.telrevan.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ProtocolSharedPreference {

    public static final String SHARED_PREF_NAME = "OYSTER_PROTOCOL_SHARED_PREFERENCE";

    private static final String PROTOCOL = "PROTOCOL";
    private static final String ALLOW_LOCAL_NETWORK = "ALLOW_LOCAL_NETWORK";
    private static final String SHORTCUTS = "SHORTCUTS";
    private static final String ANDROID_STARTUP = "ANDROID_STARTUP";

    private static Context mCtx;
    private static ProtocolSharedPreference mInstance;

    /**
     * Package-private. getInstance creates it only once, so the context from the first call stays
     * in use.
     */
    ProtocolSharedPreference(Context context) {
        mCtx = context;

    }

    public static synchronized ProtocolSharedPreference getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ProtocolSharedPreference(context);
        }
        return mInstance;
    }


    public static void setProtocol(String protocol) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PROTOCOL, protocol);
        editor.apply();
    }

    public static void setAllowLocalNetwork(boolean status) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ALLOW_LOCAL_NETWORK, status);
        editor.apply();
    }

    public static void setShortcuts(boolean status) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHORTCUTS, status);
        editor.apply();
    }

    public static void setAndroidStartUp(boolean status) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ANDROID_STARTUP, status);
        editor.apply();
    }

    /**
     * Unlike getProtocol, this tells a saved value apart from the IKE fallback.
     */
    public boolean isProtocolSaved() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PROTOCOL, null) != null;
    }

    /**
     * Falls back to Constant.IKE when nothing is saved. Code comparing against IKE therefore
     * treats a fresh install as IKE.
     */
    public static String getProtocol() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PROTOCOL, Constant.IKE);
    }

    /**
     * This and the two getters below default to false when never set. Start-up launch, for
     * instance, stays off until setAndroidStartUp(true) runs.
     */
    public static boolean getLocalNetwork() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(ALLOW_LOCAL_NETWORK,false);
    }

    public static boolean getShortcuts() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SHORTCUTS,false);
    }

    public static boolean getAndroidStartUp() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(ANDROID_STARTUP,false);
    }
}
