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

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Chat: a received message is shown, a typed one is sent and becomes the session's latest. */
@RunWith(RobolectricTestRunner.class)
public class P2PMessageActivityTest {
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void sendTextShowsInSessionAndRecents() {
        IMMessage hello = MessageBuilder.createTextMessage("im7", SessionTypeEnum.P2P, "你好");
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(hello, true, System.currentTimeMillis() - 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class)
                .putExtra("contactId", "im7").putExtra("name", "小七").putExtra("enable_input", true);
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
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
