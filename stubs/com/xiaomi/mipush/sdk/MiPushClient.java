// Stand-in for the Xiaomi push SDK: there is no push service, so account changes go nowhere; clearing a notification cancels it.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

public class MiPushClient {
    public static void setUserAccount(Context context, String account, String category) {
    }

    public static void unsetUserAccount(Context context, String account, String category) {
    }

    public static void clearNotification(Context context, int notifyId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
    }
}
