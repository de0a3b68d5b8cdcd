package com.telrevan.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton storing the split tunnel option: 0 = all apps, 1 = exclude selected apps, 2 = only
 * selected apps. getInstance only keeps the latest context, because it is called from Activity
 * field initialisers and constructors before the Activity has a base context; the preferences are
 * opened at call time.
 */
public class SplitTunnelOptionSharedPreference {

    public static final String SHARED_PREF_NAME = "OYSTER_SPLIT_TUNNEL_SHARED_PREFERENCE";

    private static final String SPLIT_TUNNEL_OPTION = "SPLIT_TUNNEL_OPTION";

    private static Context mCtx;
    private static SplitTunnelOptionSharedPreference mInstance;

    SplitTunnelOptionSharedPreference(Context context) {
        mCtx = context;
    }

    public static synchronized SplitTunnelOptionSharedPreference getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SplitTunnelOptionSharedPreference(context);
        } else {
            mCtx = context;
        }
        return mInstance;
    }

    public void setSplitTunnelOption(int option) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SPLIT_TUNNEL_OPTION, option);
        editor.apply();
    }

    /**
     * 0 (all apps) when never saved.
     */
    public static int getSplitTunnelOption() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SPLIT_TUNNEL_OPTION, 0);
    }
}
