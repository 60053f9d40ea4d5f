/*
 * Exercises the chat screen against the IM SDK's local store and a stub server that this class
 * starts once, using MeSteps helpers instead of inheriting CommentSteps. chat builds the screen as
 * the profile's message button would and idles the main looper so queued loads finish; send types
 * and clicks, then idles again. The first test reads back a saved incoming message, sends one,
 * checks recent contacts, then blocks the peer. The second signs in as the peer and finds the
 * message in the message box and its chat. The third feeds a picture-picker result in which one
 * entry has no file. After each test the NetworkMonitor is unregistered from RxBus.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static com.netease.gamecenter.me.MeSteps.find;
import static com.netease.gamecenter.me.MeSteps.next;
import static com.netease.gamecenter.me.MeSteps.open;
import static com.netease.gamecenter.me.MeSteps.row;
import static com.netease.gamecenter.me.MeSteps.signIn;
import static com.netease.gamecenter.me.MeSteps.signedIn;
import static com.netease.gamecenter.me.MeSteps.texts;
import static com.netease.gamecenter.me.MeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Chat: a received message is shown, a typed one is sent and becomes the session's latest; blocking the peer reaches the server;
 * the peer, once signed in, finds the message in its recent contacts and chat. */
@RunWith(RobolectricTestRunner.class)
public class P2PMessageActivityTest {
    /**
     * Shared by every test in the class and started once before any of them; users, requests and
     * logins therefore build up across tests.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /** The chat with a user as the profile's message button opens it. */
    static P2PMessageActivity chat(int uid, String name) {
        // The contact id has the form "im" plus uid, the same account id the saved message at 517
        // is addressed to, so that message lands in this chat.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class)
                .putExtra("contactId", "im" + uid).putExtra("name", name).putExtra("enable_input", true).putExtra("uid", uid);
        P2PMessageActivity activity = Robolectric.buildActivity(P2PMessageActivity.class, intent).setup().get();
        // Idling runs the loads the setup posted, so callers see the message list already filled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void send(P2PMessageActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.editTextMessage)).setText(text);
        activity.findViewById(R.id.buttonSendMessage).performClick();
        // The send callbacks run on the main looper, so the list and input are updated after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signed in first, as the app is when a chat opens: with the device token in place and the guest session settled
     * (a chat opened before that sends its block request without a token, and the request is dropped). */
    @Test
    public void sendTextShowsInSessionAndRecentsAndBlockReachesTheServer() throws Exception {
        signedIn(server, "13800002500", "发信人");
        int uid = server.put("users", "{\"nickname\":\"小七\",\"login_type\":7}");
        IMMessage hello = MessageBuilder.createTextMessage("im" + uid, SessionTypeEnum.P2P, "你好");
        // The incoming message is stored locally with a time one second in the past, so it sorts
        // before the one sent next.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(hello, true, System.currentTimeMillis() - 1000);
        P2PMessageActivity activity = chat(uid, "小七");
        ListView list = (ListView) activity.findViewById(R.id.messageListView);
        // Only the saved incoming message is in the list before anything is sent.
        assertEquals(1, list.getAdapter().getCount());

        send(activity, "在吗");
        assertEquals("", ((EditText) activity.findViewById(R.id.editTextMessage)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the newly sent message, shown after the earlier incoming one.
        assertEquals("在吗", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        List<RecentContact> recents = new ArrayList<>();
        // The query's callback runs on the main looper; the idle that follows lets it fill the
        // list before it is read.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<List<RecentContact>>() {
            public void onResult(int code, List<RecentContact> result, Throwable e) {
                recents.addAll(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The newest contact comes first, and its content is the latest message sent.
        assertEquals("在吗", recents.get(0).getContent());

        activity.findViewById(R.id.secondary_activity_appbar_btn3).performClick();
        // The app bar's third button opens a list dialog whose first item sends the friend request
        // with op 3 for this peer.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pack_list)).performItemClick(0);
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("POST /api/v2/im/friends") && r.contains("\"op\":3") && r.contains("\"target_uid\":" + uid)));
    }

    @Test
    public void aSentMessageReachesThePeerWhenItSignsIn() throws Exception {
        TopActivity top = signedIn(server, "13800002501", "阿甲");
        // The peer's bind_username is a phone number, which lets the test sign in as this user
        // next.
        int peer = server.put("users", "{\"nickname\":\"阿乙\",\"bind_username\":\"13800002502\",\"login_type\":7}");
        send(chat(peer, "阿乙"), "晚上组队吗");

        // Signing in as the peer switches the account, so the message box is loaded for the
        // recipient.
        signIn("13800002502");
        Activity box = open(top, "ypwv2://activity/message_box");
        RecyclerView contacts = (RecyclerView) box.findViewById(R.id.recycler_view);
        // The contacts list shows the sender's nickname and the latest message text.
        waitFor(() -> texts(contacts).contains("阿甲|") && texts(contacts).contains("晚上组队吗|"));
        row(find(contacts, "阿甲")).performClick();
        ListView list = (ListView) next(box).findViewById(R.id.messageListView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("晚上组队吗", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }

    /** Pictures picked in the chat: one that the device gives no file for is skipped, and the next one is sent. */
    @Test
    public void pickedPicturesAreSentPastOneWithNoFile() throws Exception {
        signedIn(server, "13800002503", "发图人");
        P2PMessageActivity activity = chat(server.put("users", "{\"nickname\":\"阿丙\",\"login_type\":7}"), "阿丙");
        activity.findViewById(R.id.buttonMoreFunction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first action in the more-functions grid starts the picture picker.
        shadowOf((android.widget.GridView) ((android.view.ViewGroup) activity.findViewById(R.id.actionsLayout)).getChildAt(0)).performItemClick(0);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The content URI points to a media entry for which the device gives no file; the second
        // entry is a real temporary file.
        ArrayList<String> picked = new ArrayList<>(java.util.Arrays.asList("content://media/external/images/media/7",
                android.net.Uri.fromFile(java.io.File.createTempFile("picked", ".jpg")).toString()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("output_image_uris", picked));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the picture with a file is sent, so the list holds one message.
        assertEquals(1, ((ListView) activity.findViewById(R.id.messageListView)).getAdapter().getCount());
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
