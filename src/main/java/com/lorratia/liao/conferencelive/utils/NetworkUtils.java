/*
 * Asks the ConnectivityManager for the active network and reports whether it is connected.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check before a request.
 */
public class NetworkUtils {

    /**
     * True when some network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If no connectivity service is returned, the answer is false.
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network. This reports a connection to a network, not
        // whether any server can be reached.
        return info != null && info.isConnected();
    }
}
