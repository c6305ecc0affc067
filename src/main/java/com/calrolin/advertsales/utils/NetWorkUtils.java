/*
 * Reports whether the device has a connected network, and whether it is on Wi-Fi, by asking the
 * stored context's ConnectivityManager for its active network.
 */
package com.calrolin.advertsales.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Static network checks. setContext must run before any check, because each one reads the static
 * context.
 */
public class NetWorkUtils {

    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // No active network counts as not connected, so callers get false rather than a null.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // Only the active network is checked: if a mobile network is active while Wi-Fi is also
        // up, this returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service is treated like no network, so both checks return false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
