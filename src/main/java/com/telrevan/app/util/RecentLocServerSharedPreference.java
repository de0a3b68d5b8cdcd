/*
 * Keeps two records in one private preferences file. One is the last chosen server: name, flag,
 * address, port, DNS, remote ID and favourite flag. The other is the device's original country and
 * IP. saveServer and getServer convert a Datum to and from separate keys, and each availability
 * check treats that record's country key as proof it was stored. The context is static and set
 * only by the constructor, so getInstance must run before any method, including the static
 * clearServer.
 */
package com.telrevan.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrevan.app.model.Datum;

import java.util.HashMap;
import java.util.Map;

public class RecentLocServerSharedPreference {

    public static final String APP_PREFS_NAME = "OYSTER_RECENT_SERVER_SHARED_PREFERENCE";

    private static final String SERVER_COUNTRY = "server_country";
    private static final String SERVER_FLAG = "server_flag";
    private static final String IP_ADDRESS = "IP_ADDRESS"; // ie X.X.X.X
    private static final String PORT = "PORT";
    private static final String DNS = "DNS";
    private static final String REMOTE_ID = "REMOTE_ID";
    private static final String IS_FAV="IS_FAV";

    public static final String ORIGNAL_COUNTRY = "orignal_country";
    /**
     * Public so callers can use these names as keys into the map from getOrignalNetworkData.
     */
    public static final String ORIGNAL_IP_ADDRESS = "ORIGNAL_IP_ADDRESS";

    private static Context mCtx;
    private static RecentLocServerSharedPreference mInstance;
    private SharedPreferences mPreference;
    private Context context;
    private SharedPreferences.Editor mPrefEditor;

    RecentLocServerSharedPreference(Context context) {

        mCtx = context;

    }

    public static synchronized RecentLocServerSharedPreference getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RecentLocServerSharedPreference(context);
        }
        return mInstance;
    }

    /**
     * The server name stored under SERVER_COUNTRY stands for the whole record. OnBootReceiver
     * relaunches only when it is set.
     */
    public boolean isServerAvailabe() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SERVER_COUNTRY, null) != null;
    }

    public boolean isOrignalIpAvailabe() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(ORIGNAL_COUNTRY, null) != null;
    }

    /**
     * Written with commit, so the write finishes on the calling thread before returning.
     * getRemoteId must not be null, because toString is called on it.
     */
    public void saveServer(Datum datum) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SERVER_COUNTRY, datum.getName());
        editor.putString(SERVER_FLAG, datum.getFlag());
        editor.putString(IP_ADDRESS, datum.getIpAddress());
        editor.putString(PORT, datum.getPort());
        editor.putString(DNS, datum.getDns());
        editor.putString(REMOTE_ID, datum.getRemoteId().toString());
        editor.putBoolean(IS_FAV, datum.getIsFavourited());
        editor.commit();
    }

    /**
     * Shares the file with the server record, so clearServer erases this data too.
     */
    public void saveOrignalNetworkData(String country,String ip) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ORIGNAL_COUNTRY, country);
        editor.putString(ORIGNAL_IP_ADDRESS, ip);
        editor.commit();
    }

    public Datum getServer() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);

        // The constructor's argument order is not the key order: name, IP, port, DNS, remote ID,
        // flag, favourite. With nothing saved, every string is null and favourite is false.
        return new Datum(sharedPreferences.getString(SERVER_COUNTRY, null), sharedPreferences.getString(IP_ADDRESS, null),
                sharedPreferences.getString(PORT, null), sharedPreferences.getString(DNS, null), sharedPreferences.getString(REMOTE_ID, null),
                sharedPreferences.getString(SERVER_FLAG, null),sharedPreferences.getBoolean(IS_FAV, false));
    }

    /**
     * Both keys are always present in the map; a value never saved maps to null rather than being
     * left out.
     */
    public Map<String,String> getOrignalNetworkData() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, String> listMap=new HashMap<String, String>();
        listMap.put(ORIGNAL_COUNTRY,sharedPreferences.getString(ORIGNAL_COUNTRY, null));
        listMap.put(ORIGNAL_IP_ADDRESS,sharedPreferences.getString(ORIGNAL_IP_ADDRESS, null));
        return listMap;
    }

    /**
     * Empties the whole file, removing both the server and the original network data. It uses
     * apply, unlike the commit in the save methods.
     */
    public static void clearServer() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
