/*
 * Watches connectivity broadcasts for an activity and reports changes between mobile-only,
 * wifi-only and no connection to an optional listener. Callers set the listener, call register to
 * start receiving broadcasts and unregister to stop. The receiver keeps the last reported type in
 * networkType, so repeated broadcasts for the same state produce no further callbacks.
 */
package com.lorratia.liao.conferencelive.utils.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateMonitor {

    /**
     * Null until the first broadcast, so the first classified state always triggers its callback.
     */
    private NetworkType networkType;
    private IntentFilter intentFilter = new IntentFilter();
    private Activity mActivity;
    private OnNetworkChangeListener networkListener;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // An absent NetworkInfo counts as UNKNOWN, which the checks treat as not connected.
            NetworkInfo.State mobileState = NetworkInfo.State.UNKNOWN;
            NetworkInfo.State wifiState = NetworkInfo.State.UNKNOWN;
            if (wifiNetInfo != null) {
                wifiState = wifiNetInfo.getState();
            }
            if (mobNetInfo != null) {
                mobileState = mobNetInfo.getState();
            }
            // When both wifi and mobile are connected, none of the branches match, so no callback
            // fires and networkType is unchanged.
            if (NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED == mobileState) {
                if (networkType != NetworkType.Mobile) {
                    networkType = NetworkType.Mobile;
                    if (networkListener != null) {
                        networkListener.onMobileConnected();
                    }
                }
            } else if (NetworkInfo.State.CONNECTED == wifiState && NetworkInfo.State.CONNECTED != mobileState) {
                if (networkType != NetworkType.Wifi) {
                    networkType = NetworkType.Wifi;
                    if (networkListener != null) {
                        networkListener.onWifiConnected();
                    }
                }
            } else if (NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState) {
                if (networkType != NetworkType.DisConnect) {
                    networkType = NetworkType.DisConnect;
                    if (networkListener != null) {
                        networkListener.onDisconnected();
                    }
                }
            }
        }
    };

    public NetworkStateMonitor(Activity activity) {
        this.mActivity = activity;
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public void setNetworkChangeListener(OnNetworkChangeListener listener) {
        this.networkListener = listener;
    }

    public void register() {
        try {
            // Exceptions are swallowed, so a failed registration fails silently.
            mActivity.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        }
    }

    public void unregister() {
        try {
            // Unregistering a receiver that was never registered throws; that is swallowed here
            // too, so unregister is harmless to call twice.
            mActivity.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    private enum NetworkType {
        DisConnect,
        Mobile,
        Wifi
    }

    public interface OnNetworkChangeListener {

        void onMobileConnected();

        void onWifiConnected();

        void onDisconnected();
    }
}
