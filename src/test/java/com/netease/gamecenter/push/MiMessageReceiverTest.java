/*
 * Sends Xiaomi push broadcasts to the app and checks what each one causes. An arrived comment must
 * produce a push_message broadcast, a clicked collection push must start the main screen on
 * fragment 3, and a register command must send its registration id to the server. The main looper
 * is idled after each broadcast so its receivers run before the checks.
 */
package com.netease.gamecenter.push;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.me.MeSteps;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Xiaomi pushes: an arrived comment becomes the app's push_message broadcast, a clicked collection opens its tab, a registration reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class MiMessageReceiverTest extends MeSteps {
    /**
     * Wraps a push in an intent under key_message; clicked is stored as the message's notified
     * flag, which is what tells the arrived and clicked cases apart.
     */
    static Intent push(String action, String content, boolean clicked) {
        MiPushMessage m = new MiPushMessage();
        m.setContent(content);
        m.setNotified(clicked);
        return new Intent(action).putExtra("key_message", m);
    }

    @Test
    public void pushesBroadcastOpenAndRegister() throws Exception {
        signedIn(server, "13700007777", "推送");
        Application app = RuntimeEnvironment.getApplication();
        // An arrived, unclicked comment push whose content is a query-style string of fields.
        app.sendBroadcast(push("com.xiaomi.mipush.MESSAGE_ARRIVED", "ntype=comment&message_id=5&nid=9", false));
        // Runs the pending broadcast on the main looper before the recorded broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "push_message".equals(i.getAction())));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The loop above drains queued activities so the next one read comes from this clicked
        // push.
        app.sendBroadcast(push("com.xiaomi.mipush.RECEIVE_MESSAGE", "ntype=collection", true));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), opened.getComponent().getClassName());
        // The fragment extra must be 3; a missing one would read as 0.
        assertEquals(3, opened.getIntExtra("fragment", 0));
        MiPushCommandMessage reg = new MiPushCommandMessage();
        reg.setCommand("register");
        reg.setCommandArguments(Collections.singletonList("reg77"));
        // A command travels under key_command instead of key_message.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("key_command", reg));
        // The wait polls until the recorded requests contain the id from the command.
        waitFor(() -> server.requests.toString().contains("\"mpush_regid\":\"reg77\""));
    }
}
