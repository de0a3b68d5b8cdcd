/*
 * Reports whether the device has a connected active network by reading ConnectivityManager's
 * active NetworkInfo; the class holds no state.
 */
package com.telrevan.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check used by HomeActivity.
 */
public class CheckInternetConnection {

    public CheckInternetConnection() {
    }

    /**
     * True when the active network is connected.
     */
    public boolean netCheck(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network this info is null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
