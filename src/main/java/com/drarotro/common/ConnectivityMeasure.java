package com.drarotro.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks for the background image download.
 */
public class ConnectivityMeasure {

    /**
     * True when the active network is a connected Wi-Fi network.
     */
    public static boolean isConnectedWifi(Context context) {
        // No connectivity service or no active network gives false; a connected mobile network
        // also gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
