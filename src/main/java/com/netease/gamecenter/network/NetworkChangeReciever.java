/*
 * Reacts to a connectivity broadcast by asking for the current network type and logging one
 * message for the disconnected, mobile or Wi-Fi state; the intent's contents are never read.
 */
package com.netease.gamecenter.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.netease.gamecenter.AppContext;

import unnamed.NetworkUtils;
import unnamed.Logger2;

public class NetworkChangeReciever extends BroadcastReceiver {
    /**
     * The type is read through the application-wide context, not the context passed in.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // -1: disconnected, 0: mobile network, 1: wifi
        int type = NetworkUtils.getNetworkType(AppContext.getInstance());
        // The cases depend on the platform values TYPE_MOBILE being 0 and TYPE_WIFI being 1.
        switch (type) {
            case -1:
                Logger2.log("NetworkChangeReciever", "网络断开");
                break;
            case ConnectivityManager.TYPE_MOBILE:
                Logger2.log("NetworkChangeReciever", "已连接手机网络");
                break;
            case ConnectivityManager.TYPE_WIFI:
                Logger2.log("NetworkChangeReciever", "已连接wifi网络");
                break;
            // Any other returned type logs nothing.
            default:
                break;
        }
    }
}
