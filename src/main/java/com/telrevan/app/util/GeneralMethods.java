package com.telrevan.app.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

/**
 * Small helpers shared by the screens.
 */
public class GeneralMethods {

    private static final String TAG = "GeneralMethods";

    /**
     * True when the active network is connected.
     */
    public static boolean getInternetStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The saved VPN protocol ("Strongswan - IKE" when none was saved).
     */
    public static String getProtocol(Context context) {
        ProtocolSharedPreference.getInstance(context);
        return ProtocolSharedPreference.getProtocol();
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static boolean isAndroidTV(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Decodes a Base64 (DEFAULT) encoded image; null when the text is not a decodable image.
     */
    public static Bitmap stringToBitMap(String encodedString) {
        try {
            byte[] bytes = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.e(TAG, "stringToBitMap: " + e.getMessage());
            return null;
        }
    }
}
