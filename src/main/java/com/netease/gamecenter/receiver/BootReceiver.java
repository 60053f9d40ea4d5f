package com.netease.gamecenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.DownloadManager;

/**
 * Starts the download manager (its service, saved downloads) for any broadcast delivered here,
 * without checking the intent action.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager.getInstance().start();
    }
}
