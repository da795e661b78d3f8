/*
 * Tells whether the device has a connected network and what kind it is, both read from
 * ConnectivityManager's active network. A null context counts as no network.
 */
package com.selmero.iot_libs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selmero.iot_libs.OtaAgentPolicy;

public class NetUtils {

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * Uses OtaAgentPolicy.sCx: false before init.
     */
    public static boolean isNetWorkAvailable() {
        NetworkInfo info = activeNetwork(OtaAgentPolicy.sCx);
        // A network can be active yet not connected, e.g. while it is still connecting, and that
        // gives false.
        return info != null && info.isConnected();
    }

    /**
     * "WIFI" on Wi-Fi, else the active network's type name, e.g. "MOBILE"; "" without one.
     */
    public static String getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        // Only Wi-Fi is matched by type constant. Any other type passes its platform name through,
        // such as "ETHERNET".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
    }
}
