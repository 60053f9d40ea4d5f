/*
 * Robolectric tests that seed comments and replies on the server with reply(), open a comment list
 * by its route link and tap a comment to reach CommentDetailActivity through detail(). From there
 * they like a reply, use the long-press popup to delete or report one, switch the reply order, and
 * send a quick reply through the bottom bar's editor. Each test checks both the texts on screen
 * and the requests the server recorded. Each test signs in a new user with its own phone number
 * and uses the server that CommentSteps starts once per class.
 */
package com.netease.gamecenter.comment.detail;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.richwidget.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One comment with its replies, opened from a comment list: replies are liked, reported, reordered, one's own deleted; a
 * quick reply from its editor shows as text. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h900dp")
public class CommentDetailActivityTest extends CommentSteps {

    /** Opens link, taps the comment with text in list, waits for the reply with reply. */
    static CommentDetailActivity detail(TopActivity top, String link, int list, String text, String reply) throws Exception {
        // open asserts that the navigator accepted the link, then builds and returns whichever
        // activity the link started.
        Activity from = open(top, link);
        RecyclerView rows = (RecyclerView) from.findViewById(list);
        // Each poll scrolls to the last row so that a comment lower in the list gets bound into a
        // row; find only sees views that are attached and visible.
        waitFor(() -> { rows.scrollToPosition(rows.getAdapter().getItemCount() - 1); return find(rows, text) != null; });
        waitFor(() -> !rows.isLayoutRequested()); // the scroll is laid out, so the row is where the finger goes
        // tap aims at the middle of the view through the window and fails on a hidden or
        // off-screen view, so the row has to be laid out where the scroll left it.
        tap(find(rows, text));
        // The cast fails if tapping the row started any activity other than the detail screen.
        CommentDetailActivity detail = (CommentDetailActivity) next(from);
        // Waiting for the reply text, not just for the activity, means the replies have been
        // fetched and bound before the caller looks at them.
        waitFor(() -> texts(detail.findViewById(R.id.recycler_view)).contains(reply));
        return detail;
    }

    /**
     * Type 4 with the game id opens that game's comment list, whose rows live in chunk_list; the
     * title only travels in the link.
     */
    static CommentDetailActivity gameComment(TopActivity top, int gid, String text, String reply) throws Exception {
        return detail(top, "ypwv2://activity/common_comment?_i_type=4&_i_id=" + gid + "&title=雪山之巅", R.id.chunk_list, text, reply);
    }

    /**
     * Stores one comment row and returns the id the server gives it. A parent of 0 makes a
     * top-level comment, while any other parent makes a reply to that id. The tests pass more
     * negative created_at values for earlier entries, e.g. -900, then -600, then -300.
     */
    static int reply(String type, int target, int parent, int uid, String text, int at) throws Exception {
        return server.put("comments", "{\"uid\":" + uid + ",\"ctype\":\"" + type + "\",\"target\":" + target + ",\"content\":\"" + text + "\",\"parent\":" + parent + ",\"created_at\":" + at + "}");
    }

    @Test
    public void repliesAreShownLikedAndDeleted() throws Exception {
        TopActivity top = signedIn(server, "13500005555", "回复玩家");
        int comment = reply("game", 9, 0, 2, "雪景太美了。", -900);
        int other = reply("game", 9, comment, 3, "山顶的极光更美。", -600);
        // The reply is written under the signed-in user's id, so its long-press popup offers 删除
        // rather than 举报.
        int mine = reply("game", 9, comment, AccountManager.getCurrentUserId(), "求极光位置。", -300);
        View replies = gameComment(top, 9, "雪景太美了。", "求极光位置。").findViewById(R.id.recycler_view);
        assertEquals(View.GONE, replies.getRootView().findViewById(R.id.reply_loading).getVisibility());
        String shown = texts(replies);
        // texts puts a "|" after each TextView, so "相关回复|2条|" is the header label followed by the
        // count of the two replies, and it must come after the comment's own text.
        assertTrue(shown, shown.indexOf("雪景太美了。") < shown.indexOf("相关回复|2条|"));
        // The reply at -600 must be listed before the one at -300, oldest first.
        assertTrue(shown, shown.indexOf("山顶的极光更美。") < shown.indexOf("求极光位置。"));

        // row climbs to the RecyclerView's child, so findViewById finds the like view of this
        // reply and not one in another row or in the comment's RichView.
        tap(row(find(replies, "山顶的极光更美。")).findViewById(R.id.like_view));
        waitFor(() -> server.requests.toString().contains("POST /api/v2/comments/" + other + "/likes"));

        // A long press on the row opens a popup window, which is read back as the application's
        // latest popup.
        row(find(replies, "求极光位置。")).performLongClick();
        View delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.comment_report);
        assertEquals("删除", texts(delete).replace("|", ""));
        delete.performClick();
        // Deleting asks for confirmation in a dialog; tap first waits for the new button's layout.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn));
        waitFor(() -> !texts(replies).contains("求极光位置。"));
        assertTrue(server.requests.toString().contains("DELETE /api/v2/comments/" + mine));
        // Once the reply is gone, the header count drops from 2 to 1.
        assertTrue(texts(replies).contains("相关回复|1条|"));
    }

    @Test
    public void othersReplyToAPostIsReported() throws Exception {
        TopActivity top = signedIn(server, "13500005557", "举报玩家");
        int tid = server.put("threads", "{\"uid\":2,\"group\":1,\"title\":\"副本攻略\",\"content\":\"周末开荒。\",\"created_at\":-900,\"images\":[],\"videos\":[],\"tag_ids\":[]}");
        // The inner call stores the top-level comment (parent 0) on the thread, and the outer call
        // stores uid 3's reply to it. Only the reply's id is kept, for the report path.
        int ad = reply("thread", tid, reply("thread", tid, 0, 2, "来组队刷副本。", -800), 3, "低价代练加我。", -600);
        // A post's comments live in recycler_view, so that id is passed to detail as the list to
        // search.
        View replies = detail(top, "ypwv2://activity/post_detail?_i_thread_id=" + tid, R.id.recycler_view, "来组队刷副本。", "低价代练加我。").findViewById(R.id.recycler_view);
        row(find(replies, "低价代练加我。")).performLongClick();
        View report = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.comment_report);
        assertEquals("举报", texts(report).replace("|", ""));
        report.performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/comments/" + ad + "/reports"));
        // The success message comes in a newer popup than the menu, so each poll asks again for
        // the latest popup.
        waitFor(() -> texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).contains("评论举报成功"));
    }

    @Test
    public void replyOrderToggles() throws Exception {
        TopActivity top = signedIn(server, "13500005558", "排序玩家");
        int c = reply("game", 11, 0, 2, "攻略求补充。", -900);
        reply("game", 11, c, 3, "先说第一点。", -600);
        reply("game", 11, c, 4, "再说第二点。", -300);
        CommentDetailActivity detail = gameComment(top, 11, "攻略求补充。", "再说第二点。");
        View replies = detail.findViewById(R.id.recycler_view);
        // By default the earlier reply (-600) is above the later one (-300).
        assertTrue(texts(replies).indexOf("先说第一点。") < texts(replies).indexOf("再说第二点。"));
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // A drag by hand: down at y 600, then moves to 540 and 480, then up at 420, at 20 ms
        // steps, all at x 100.
        for (int i = 0; i < 4; i++) replies.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, 600 - i * 60, 0));
        // The toggle must be shown and the list at rest, or tap would refuse it or hit a view
        // still moving under the finger.
        waitFor(() -> detail.findViewById(R.id.order_chunk).isShown() && ((RecyclerView) replies).getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        tap(detail.findViewById(R.id.order_chunk));
        // Switching the order makes the detail screen ask for the replies again with reverse=1,
        // from offset 0.
        waitFor(() -> server.requests.toString().contains("/api/v2/comments/" + c + "/replies?offset=0&limit=10&reverse=1"));
        waitFor(() -> texts(replies).indexOf("再说第二点。") < texts(replies).indexOf("先说第一点。"));
    }

    @Test
    public void quickReplyShowsAsText() throws Exception {
        TopActivity top = signedIn(server, "13500005559", "快评玩家");
        int c = reply("game", 12, 0, 2, "新版本好玩吗？", -900);
        reply("game", 12, c, 3, "还不错。", -600);
        CommentDetailActivity detail = gameComment(top, 12, "新版本好玩吗？", "还不错。");
        // The bottom bar starts the editor activity, which next builds from the started intent.
        tap(detail.findViewById(R.id.bottombar));
        Activity edit = next(detail);
        ((RichEditor) edit.findViewById(R.id.content)).insertText("我去试试。");
        tap(edit.findViewById(R.id.send));
        // The editor finishes itself once the send has gone through, which is what this waits for.
        waitFor(edit::isFinishing);
        View rows = open(top, "ypwv2://activity/common_comment?_i_type=4&_i_id=12&title=清理大师").findViewById(R.id.chunk_list);
        // The list row shows the sender's nickname, the name of the comment's author after @, and
        // the typed text, all in one TextView.
        waitFor(() -> texts(rows).contains("快评玩家: 回复@林间小鹿 我去试试。|"));
    }

    @org.junit.After
    public void dismissNotifications() {
        // Runs the main looper two seconds ahead after each test, so tasks posted with a delay
        // during the test run before the next test starts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
