/*
 * Passes package add, replace and remove broadcasts to ApkManager with the package name taken from
 * the intent data; other actions are ignored.
 */
package com.netease.gamecenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ApkManager;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The data string looks like "package:com.example.game"; cutting the prefix leaves
        // "com.example.game".
        String packageName = intent.getDataString().substring("package:".length());
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            ApkManager.getInstance().onPackageAdded(packageName);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            ApkManager.getInstance().onPackageReplaced(packageName);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            ApkManager.getInstance().onPackageRemoved(packageName);
        }
    }
}
