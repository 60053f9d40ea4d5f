/*
 * Checks the message box screen opened through the message_box route. One test stores a
 * peer-to-peer chat message locally and expects the peer and its text as a row that opens the
 * chat; another has a second user reply to and like the signed-in user's comment through the API,
 * then expects both notice rows and opens the comment one. A third delivers a comment notice with
 * no comment and expects a row with an unknown-user label, and a fourth opens the
 * received-supports screen with nothing to show. The static server is started once for the class.
 */
package com.netease.gamecenter.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.P2PMessageActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.Api;
import com.netease.gamecenter.api.ApiService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;
import unnamed.AccountManager;
import unnamed.ReplyRequest;

import static com.netease.gamecenter.me.MeSteps.find;
import static com.netease.gamecenter.me.MeSteps.next;
import static com.netease.gamecenter.me.MeSteps.open;
import static com.netease.gamecenter.me.MeSteps.signIn;
import static com.netease.gamecenter.me.MeSteps.signedIn;
import static com.netease.gamecenter.me.MeSteps.texts;
import static com.netease.gamecenter.me.MeSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The message_box route lists the peer of a chat with its latest message, and the comment and like rows fed by the
 * server's notices; each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {
    /**
     * Shared by every test of the class, so records put by one test stay for the next.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Test
    public void messageBoxListsTheContactAfterAChat() throws Exception {
        TopActivity top = signedIn(server, "13700006666", "收信人");
        // A text message from im66 is saved to the local message store with the current time,
        // without any server request.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(MessageBuilder.createTextMessage("im66", SessionTypeEnum.P2P, "周末开黑吗"), true, System.currentTimeMillis());
        Activity box = open(top, "ypwv2://activity/message_box");
        RecyclerView list = (RecyclerView) box.findViewById(R.id.recycler_view);
        // texts ends each text with "|", so "im66|" matches a whole text, not a prefix of a longer
        // one.
        waitFor(() -> texts(list).contains("im66|") && texts(list).contains("周末开黑吗|"));
        // The chat is the only conversation, so it is the row at adapter position 0.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = shadowOf(box).getNextStartedActivity();
        assertEquals(P2PMessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im66", chat.getStringExtra("contactId"));
    }

    @Test
    public void repliesAndLikesToMyCommentFeedTheirRows() throws Exception {
        TopActivity top = signedIn(server, "13700006667", "写评论的人");
        // The comment belongs to the signed-in user; its id is the target of the reply and the
        // like below.
        int comment = server.put("comments", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"ctype\":\"game\",\"target\":1,\"content\":\"这游戏不错\",\"parent\":0,\"created_at\":1500000000}");
        server.put("users", "{\"nickname\":\"路人甲\",\"bind_username\":\"13700006668\",\"login_type\":7}");
        // Signs in as the second user so the reply and the like come from them.
        signIn("13700006668");
        Api api = ApiService.getInstance().api;
        // toBlocking().first() waits until the call emits, so the reply exists before the next
        // step.
        api.postReplyComment(comment, ReplyRequest.create("同意楼上", -1)).toBlocking().first();
        api.addLikeGameComment(comment).toBlocking().first();
        // Signing back in as the comment's author lets the message box load their notices.
        signIn("13700006667");
        Activity box = open(top, "ypwv2://activity/message_box");
        RecyclerView list = (RecyclerView) box.findViewById(R.id.recycler_view);
        waitFor(() -> texts(list).contains("路人甲评论了你|") && texts(list).contains("路人甲赞了你的评论|"));
        // row lifts the found text to its list row, which holds the click listener.
        MeSteps.row(find(list, "路人甲评论了你")).performClick();
        Activity comments = next(box);
        assertEquals(MyCommentActivity.class, comments.getClass());
        // The comments screen must list the reply posted above.
        waitFor(() -> texts(comments.findViewById(R.id.recycler_view)).contains("同意楼上"));
    }

    @Test
    public void aCommentNoticeWithoutItsCommentStillFeedsTheCommentRow() throws Exception {
        TopActivity top = signedIn(server, "13700006669", "收通知的人");
        // The notice goes to the current user's account name and its payload has only a type, with
        // no comment or author.
        com.netease.nimlib.sdk.msg.LocalMsgService.INSTANCE.deliver("im" + AccountManager.getCurrentUserId(), "sys_comment", "{\"type\":\"comment\"}");
        Activity box = open(top, "ypwv2://activity/message_box");
        RecyclerView list = (RecyclerView) box.findViewById(R.id.recycler_view);
        waitFor(() -> texts(list).contains("未知用户评论了你|"));
    }

    @Test
    public void receivedSupportsWithNoneShowTheEmptyNotice() throws Exception {
        TopActivity top = signedIn(server, "13700006670", "没人赞的人");
        // Type 3 selects the received-supports view, the one whose empty notice is checked below.
        Intent intent = new Intent(top, MyCommentActivity.class).putExtra("type", 3);
        Activity supports = org.robolectric.Robolectric.buildActivity(MyCommentActivity.class, intent).setup().get();
        waitFor(() -> texts(supports.findViewById(R.id.empty)).contains("暂无支持|"));
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        // RxBus.get() returns one shared bus, so the monitor is unregistered after each test to
        // keep a registration from one test out of the next.
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
