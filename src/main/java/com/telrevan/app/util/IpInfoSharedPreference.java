/*
 * Saves one snapshot of IP lookup details (address, city, region, country, location and timezone)
 * to a private SharedPreferences file and rebuilds it as an IpInfoModel. Only the constructor sets
 * the static context. getInstance must therefore run once before the static setter or getter, or
 * mCtx is null and they throw. Each save overwrites the earlier snapshot key by key.
 */
package com.telrevan.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrevan.app.model.IpInfoModel;

public class IpInfoSharedPreference {

    public static  final String SHARED_PREF_NAME="OYSTER_IPINFO_SHARED_PREFERENCE";
    private static final String IP = "IP";
    private static final String CITY = "CITY";
    private static final String REGION = "REGION";
    private static final String COUNTRY = "COUNTRY";
    private static final String LOCATION = "LOCATION";
    private static final String TIMEZONE = "TIMEZONE";
    /**
     * Static, so the static methods can use it. getInstance builds only one instance, so any
     * context passed in later calls is ignored.
     */
    private static Context mCtx;
    private static IpInfoSharedPreference mInstance;

    IpInfoSharedPreference(Context context) {
        mCtx = context;
    }

    public static synchronized IpInfoSharedPreference getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new IpInfoSharedPreference(context);
        }
        return mInstance;
    }


    /**
     * Saved with apply. Reads in this process see the new values at once, while the disk write
     * finishes in the background. A null field is stored as a removal, so a model with a null IP
     * makes isIpInfoDetailExist return false.
     */
    public static void setIpInfoDetail(IpInfoModel ipInfoModel) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(IP, ipInfoModel.getIp() );
        editor.putString(CITY, ipInfoModel.getCity());
        editor.putString(REGION, ipInfoModel.getRegion());
        editor.putString(COUNTRY, ipInfoModel.getCountry());
        editor.putString(LOCATION, ipInfoModel.getLoc());
        editor.putString(TIMEZONE, ipInfoModel.getTimezone());
        editor.apply();
    }

    /**
     * The IP key alone marks whether a snapshot was saved.
     */
    public boolean isIpInfoDetailExist() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(IP, null) != null;
    }

    /**
     * Always returns a new model and never null. Keys that were never written come back as null
     * fields.
     */
    public static IpInfoModel getIpInfoDetail() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        IpInfoModel ipInfoModel=new IpInfoModel();
        ipInfoModel.setIp(sharedPreferences.getString(IP, null));
        ipInfoModel.setCity(sharedPreferences.getString(CITY, null));
        ipInfoModel.setRegion(sharedPreferences.getString(REGION, null));
        ipInfoModel.setCountry(sharedPreferences.getString(COUNTRY, null));
        ipInfoModel.setLoc(sharedPreferences.getString(LOCATION, null));
        ipInfoModel.setTimezone(sharedPreferences.getString(TIMEZONE, null));
        return ipInfoModel;
    }


}
