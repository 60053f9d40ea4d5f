/*
 * Covers older message screens that are opened directly from intents: the tabbed box, a credit
 * message's detail, the flat list with delete, and the comment reply screen. Messages and comments
 * are seeded in the stub server for the current user. The reply and replyScreen helpers build a
 * comment, another user's reply, and the notice that points to it. replyScreen returns only after
 * the screen has marked the notice read, so later request checks do not race that PATCH. The two
 * reply tests check the posted body, which must hold only the typed answer and the reply id, never
 * the 回复@ prefix the edit box shows.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.data.GAMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older message screens nothing in the app starts: the tabbed box with MessageFragment, the flat list, the comment reply. */
@RunWith(RobolectricTestRunner.class)
public class OldMessageScreensTest extends CommentSteps {

    @Test
    public void tabShowsMessagesAndOpensOne() throws Exception {
        TopActivity top = signedIn(server, "13500040001", "收件人");
        server.put("messages", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"mtype\":\"message\",\"title\":\"活动开奖\",\"content\":\"你中奖了\",\"created_at\":-60}");
        MessageListTabActivity a = Robolectric.buildActivity(MessageListTabActivity.class, new Intent(top, MessageListTabActivity.class)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.message_listview);
        waitFor(() -> texts(list).contains("活动开奖|"));
        // Header views take the first list positions, so the first message row sits at the header
        // count.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, 0);
        assertEquals(MessageDetailActivity.class.getName(), next(a).getClass().getName());
    }

    @Test
    public void creditMessagePlaysTheCreditEffect() throws Exception {
        TopActivity top = signedIn(server, "13500040005", "领奖人");
        int mid = server.put("messages", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"mtype\":\"credit\",\"title\":\"积分奖励\",\"content\":\"x\",\"credit\":5,\"created_at\":-20}");
        // The message is fetched through the API so the detail screen receives it exactly as the
        // app would pass it in.
        GAMessage msg = ApiService.getInstance().api.getMessageDetail(mid).toBlocking().first();
        Robolectric.buildActivity(MessageDetailActivity.class, new Intent(top, MessageDetailActivity.class).putExtra("message", msg)).setup();
        waitFor(() -> {
            PopupWindow effect = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The popup's adding_value text must read the message's credit, 5.
            return effect != null && "5".equals(((TextView) effect.getContentView().findViewById(R.id.adding_value)).getText().toString());
        });
    }

    @Test
    public void listDeletesARow() throws Exception {
        TopActivity top = signedIn(server, "13500040002", "删信人");
        int id = server.put("messages", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"mtype\":\"message\",\"title\":\"过期通知\",\"content\":\"x\",\"created_at\":-30}");
        MessageListActivity a = Robolectric.buildActivity(MessageListActivity.class, new Intent(top, MessageListActivity.class)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.message_listview);
        waitFor(() -> texts(list).contains("过期通知|"));
        find(list, "删除").performClick();
        // The row is removed from the list once the delete request has been sent, which is why the
        // list check follows this wait.
        waitFor(() -> server.requests.toString().contains("DELETE /api/v2/messages"));
        assertTrue(texts(list), !texts(list).contains("过期通知"));
        // The server's first page of 20 messages of all types must no longer contain the deleted
        // id.
        waitFor(() -> ApiService.getInstance().api.getMessageList("all", 0, 20).toBlocking().first().messages.stream().noneMatch(m -> m.id == id));
    }

    @Test
    public void commentMessageShowsReplyAndPostsAnswer() throws Exception {
        int gid = server.put("games", "{\"name_cn\":\"雪山行者\",\"published_at\":-100}");
        TopActivity top = signedIn(server, "13500040003", "原作者");
        int reply = reply(gid, "风景很美", "同感");
        Activity a = replyScreen(top, reply);
        String shown = texts(a.getWindow().getDecorView());
        // The screen shows the reply, the quoted original, 我 for the account's own comment, and
        // the game name.
        assertTrue(shown, shown.contains("同感|") && shown.contains("风景很美|") && shown.contains("我|") && shown.contains("雪山行者|"));
        ((EditText) a.findViewById(R.id.game_comment_edit)).append("谢谢");
        tap(a.findViewById(R.id.game_commemt_post_btn));
        // The body starts with the answer and the reply id; the comma after the id shows that more
        // fields follow.
        waitFor(() -> server.requests.toString().contains("POST /api/v2/games/" + gid + "/comments {\"content\":\"谢谢\",\"reply_id\":" + reply + ","));
        // The edit box is cleared only after the post succeeds.
        waitFor(() -> ((EditText) a.findViewById(R.id.game_comment_edit)).length() == 0);
    }

    @Test
    public void editInReplyPrefixDoesNotCutTheAnswer() throws Exception {
        int gid = server.put("games", "{\"name_cn\":\"雾港灯塔\",\"published_at\":-100}");
        TopActivity top = signedIn(server, "13500040004", "答复者");
        int reply = reply(gid, "灯很亮", "确实");
        Activity a = replyScreen(top, reply);
        EditText edit = (EditText) a.findViewById(R.id.game_comment_edit);
        edit.append("谢谢");
        // A deletion inside the "回复@...: " prefix brings the prefix back; it does not shift the answer.
        edit.getText().delete(0, 1);
        // After the prefix is restored, the earlier 谢谢 no longer counts as the answer; only 好 is
        // sent.
        edit.append("好");
        tap(a.findViewById(R.id.game_commemt_post_btn));
        waitFor(() -> server.requests.toString().contains("POST /api/v2/games/" + gid + "/comments {\"content\":\"好\",\"reply_id\":" + reply + ","));
    }

    /** Puts the account's comment on the game and another user's reply to it; returns the reply's id. */
    static int reply(int gid, String mine, String theirs) throws Exception {
        // The comment belongs to the signed-in account and has no parent, so it is top-level.
        int comment = server.put("comments", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"ctype\":\"game\",\"target\":" + gid + ",\"content\":\"" + mine + "\",\"parent\":0,\"created_at\":-300}");
        // User 2 replies to that comment through reply_id; its id is what the notice and the reply
        // screen refer to.
        return server.put("comments", "{\"uid\":2,\"ctype\":\"game\",\"target\":" + gid + ",\"content\":\"" + theirs + "\",\"parent\":0,\"reply_id\":" + comment + ",\"created_at\":-100}");
    }

    /** Opens the reply screen as the account's notice of that reply does, once the screen has marked the notice read. */
    static Activity replyScreen(TopActivity top, int reply) throws Exception {
        // The comment-type notice refers to the reply through ref, so the detail fetched next
        // carries that comment and its game name.
        int mid = server.put("messages", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"mtype\":\"comment\",\"title\":\"评论回复\",\"content\":\"有人回复了你\",\"ref\":" + reply + ",\"created_at\":-50}");
        GAMessage msg = ApiService.getInstance().api.getMessageDetail(mid).toBlocking().first();
        Activity a = Robolectric.buildActivity(MessageCommentActivity.class, new Intent(top, MessageCommentActivity.class)
                .putExtra("comment", msg.comment).putExtra("game_name", msg.gameName).putExtra("message_id", msg.id).putExtra("message", msg)).setup().get();
        waitFor(() -> server.requests.toString().contains("PATCH /api/v2/messages/" + mid));
        return a;
    }
}
