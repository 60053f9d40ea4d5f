// Stand-in for the NetEase IM SDK's Xiaomi push receiver: the hooks a push receiver overrides, called from the
// push broadcasts (extra "key_message" or "key_command", as the Xiaomi SDK sends them); no push service runs here.
package com.netease.nimlib.sdk.mixpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class MiPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("key_command");
        if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(intent.getAction()) && message != null) {
            onNotificationMessageArrived(context, message);
        } else if (message != null && message.isNotified()) {
            onNotificationMessageClicked(context, message);
        } else if (message != null) {
            onReceivePassThroughMessage(context, message);
        } else if (command != null) {
            onCommandResult(context, command);
            if ("register".equals(command.getCommand())) onReceiveRegisterResult(context, command);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
