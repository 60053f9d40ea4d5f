package com.netease.gamecenter.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.P2PMessageActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static com.netease.gamecenter.me.MeSteps.open;
import static com.netease.gamecenter.me.MeSteps.signedIn;
import static com.netease.gamecenter.me.MeSteps.texts;
import static com.netease.gamecenter.me.MeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The message_box route lists the peer of a chat with its latest message; the row opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Test
    public void messageBoxListsTheContactAfterAChat() throws Exception {
        TopActivity top = signedIn(server, "13700006666", "收信人");
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(MessageBuilder.createTextMessage("im66", SessionTypeEnum.P2P, "周末开黑吗"), true, System.currentTimeMillis());
        Activity box = open(top, "ypwv2://activity/message_box");
        RecyclerView list = (RecyclerView) box.findViewById(R.id.recycler_view);
        waitFor(() -> texts(list).contains("im66|") && texts(list).contains("周末开黑吗|"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = shadowOf(box).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im66", chat.getStringExtra("contactId"));
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
