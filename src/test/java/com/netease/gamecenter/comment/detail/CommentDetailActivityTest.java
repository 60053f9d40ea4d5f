package com.netease.gamecenter.comment.detail;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;
import unnamed.AccountManager;

import static com.netease.gamecenter.comment.CommentSteps.find;
import static com.netease.gamecenter.comment.CommentSteps.next;
import static com.netease.gamecenter.comment.CommentSteps.open;
import static com.netease.gamecenter.comment.CommentSteps.row;
import static com.netease.gamecenter.comment.CommentSteps.signedIn;
import static com.netease.gamecenter.comment.CommentSteps.texts;
import static com.netease.gamecenter.comment.CommentSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One comment with its replies: opened from the game's comment list; a reply is liked, one's own reply deleted. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h900dp")
public class CommentDetailActivityTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Test
    public void repliesAreShownLikedAndDeleted() throws Exception {
        TopActivity top = signedIn(server, "13500005555", "回复玩家");
        int comment = server.put("comments", "{\"uid\":2,\"ctype\":\"game\",\"target\":9,\"content\":\"雪景太美了。\",\"parent\":0,\"created_at\":-900}");
        int other = server.put("comments", "{\"uid\":3,\"ctype\":\"game\",\"target\":9,\"content\":\"山顶的极光更美。\",\"parent\":" + comment + ",\"created_at\":-600}");
        int mine = server.put("comments", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"ctype\":\"game\",\"target\":9,\"content\":\"求极光位置。\",\"parent\":" + comment + ",\"created_at\":-300}");
        Activity list = open(top, "ypwv2://activity/common_comment?_i_type=4&_i_id=9&title=雪山之巅");
        waitFor(() -> find(list.findViewById(R.id.chunk_list), "雪景太美了。") != null);
        row(find(list.findViewById(R.id.chunk_list), "雪景太美了。")).performClick();
        CommentDetailActivity detail = (CommentDetailActivity) next(list);
        View replies = detail.findViewById(R.id.recycler_view);
        waitFor(() -> texts(replies).contains("求极光位置。"));
        String shown = texts(replies);
        assertTrue(shown, shown.indexOf("雪景太美了。") < shown.indexOf("相关回复|2条|"));
        assertTrue(shown, shown.indexOf("山顶的极光更美。") < shown.indexOf("求极光位置。"));

        row(find(replies, "山顶的极光更美。")).findViewById(R.id.like_view).performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/comments/" + other + "/likes"));

        row(find(replies, "求极光位置。")).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View delete = menu.getContentView().findViewById(R.id.comment_report);
        assertEquals("删除", texts(delete).replace("|", ""));
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitFor(() -> !texts(replies).contains("求极光位置。"));
        assertTrue(server.requests.toString().contains("DELETE /api/v2/comments/" + mine));
        assertTrue(texts(replies).contains("相关回复|1条|"));
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
