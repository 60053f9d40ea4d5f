// Stand-in for the Weibo SDK 3.x: finds the installed Weibo app through the package manager.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class WeiboAppManager {
    private final Context context;

    private WeiboAppManager(Context context) {
        this.context = context;
    }

    public static WeiboAppManager getInstance(Context context) {
        return new WeiboAppManager(context);
    }

    public WeiboInfo getWeiboInfo() {
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return new WeiboInfo();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static class WeiboInfo {
        /**
         * Always true here for any installed Weibo version, unlike the SDK, which checks it.
         */
        public boolean isLegal() {
            return true;
        }
    }
}
