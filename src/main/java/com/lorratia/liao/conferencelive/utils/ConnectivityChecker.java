/*
 * Judges from a connectivity-change Intent whether the device has a usable network, and keeps the
 * receiver and context it was created with.
 */
package com.lorratia.liao.conferencelive.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker {
    private BroadcastReceiver receiver;
    private Context mContext;

    private ConnectivityChecker(BroadcastReceiver receiver, Context context) {
        this.receiver = receiver;
        this.mContext = context;
    }

    /**
     * Returns null when receiver is null, so callers must check the result. A null context is
     * accepted.
     */
    public static ConnectivityChecker create(BroadcastReceiver receiver, Context context) {
        if (receiver != null) {
            return new ConnectivityChecker(receiver, context);
        }
        return null;
    }

    /**
     * Returns false only for a connectivity-change broadcast whose network info is not connected,
     * not available, or not Wi-Fi or mobile. Any other action, or a missing info extra, yields
     * true.
     */
    public boolean isNetworkUsable(Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                boolean usable = false;
                NetworkInfo.State state = info.getState();
                if (NetworkInfo.State.CONNECTED == state && info.isAvailable()) {
                    // Mobile counts as well as Wi-Fi. Any other connected type counts as unusable.
                    usable = info.getType() == ConnectivityManager.TYPE_WIFI
                            || info.getType() == ConnectivityManager.TYPE_MOBILE;
                }
                return usable;
            }
        }
        return true;
    }
}
