package com.netease.gamecenter.activity;

import android.content.Intent;
import android.os.Looper;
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

import static com.netease.gamecenter.me.MeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Chat: a received message is shown, a typed one is sent and becomes the session's latest; blocking the peer reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class P2PMessageActivityTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Test
    public void sendTextShowsInSessionAndRecentsAndBlockReachesTheServer() throws Exception {
        int uid = server.put("users", "{\"nickname\":\"小七\",\"login_type\":7}");
        IMMessage hello = MessageBuilder.createTextMessage("im" + uid, SessionTypeEnum.P2P, "你好");
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(hello, true, System.currentTimeMillis() - 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class)
                .putExtra("contactId", "im" + uid).putExtra("name", "小七").putExtra("enable_input", true).putExtra("uid", uid);
        P2PMessageActivity activity = Robolectric.buildActivity(P2PMessageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.messageListView);
        assertEquals(1, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.editTextMessage)).setText("在吗");
        activity.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) activity.findViewById(R.id.editTextMessage)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("在吗", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        List<RecentContact> recents = new ArrayList<>();
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new com.netease.nimlib.sdk.RequestCallbackWrapper<List<RecentContact>>() {
            public void onResult(int code, List<RecentContact> result, Throwable e) {
                recents.addAll(result);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("在吗", recents.get(0).getContent());

        activity.findViewById(R.id.secondary_activity_appbar_btn3).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pack_list)).performItemClick(0);
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("POST /api/v2/im/friends") && r.contains("\"op\":3") && r.contains("\"target_uid\":" + uid)));
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
