/*
 * Opens the common comment route for game targets and checks the comment list screen against
 * comments seeded on the fake server. Each test signs in its own user first and reads the text of
 * the chunk_list view, checking order by comparing positions of whole comment texts. The tests
 * drive the sort popup through the sort helper, tap the bottom bar, simulate a long press with raw
 * touch events, and page through more than one page of comments.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading comments: a game's comment list, opened by its link, shows the newest first with their replies, and re-sorts as the sort popup says. */
@RunWith(RobolectricTestRunner.class)
public class UniformCommentActivityTest extends CommentSteps {
    @Test
    public void gameCommentsShowNewestFirstWithReplies() throws Exception {
        TopActivity top = signedIn(server, "13500004444", "读评玩家");
        // The first comment's id becomes the parent of the next one, which makes that one a reply
        // rather than a top-level comment.
        int first = server.put("comments", "{\"uid\":2,\"ctype\":\"game\",\"target\":10,\"content\":\"守城的节奏把握得很好。\",\"like\":2,\"parent\":0,\"created_at\":-600}");
        server.put("comments", "{\"uid\":3,\"ctype\":\"game\",\"target\":10,\"content\":\"第十关太难了。\",\"parent\":" + first + ",\"created_at\":-300}");
        server.put("comments", "{\"uid\":5,\"ctype\":\"game\",\"target\":10,\"content\":\"兵种搭配很有讲究。\",\"parent\":0,\"created_at\":-100}");
        // The route passes a target type, the game id 10 and a title as query parameters.
        Activity list = open(top, "ypwv2://activity/common_comment?_i_type=4&_i_id=10&title=王国守卫");
        View rows = list.findViewById(R.id.chunk_list);
        waitFor(() -> texts(rows).contains("守城的节奏把握得很好。"));
        String shown = texts(rows);
        // Three comments are seeded but the header counts 2, the number with parent 0.
        assertTrue(shown, shown.contains("评论|2条|"));
        // Newest first: the comment created at -100 comes before the one at -600.
        assertTrue(shown, shown.indexOf("兵种搭配很有讲究。") < shown.indexOf("守城的节奏把握得很好。"));
        // The reply is shown after its parent.
        assertTrue(shown, shown.indexOf("守城的节奏把握得很好。") < shown.indexOf("第十关太难了。"));
        // This name is not seeded in this test; it is expected from data the fake server already
        // holds.
        assertTrue(shown, shown.contains("策略大师|"));
    }

    @Test
    public void sortPopupReordersTheList() throws Exception {
        TopActivity top = signedIn(server, "13500004445", "排序读者");
        // Three comments on game 8 whose creation times and like counts differ, so each sort gives
        // a different order.
        server.put("comments", "{\"uid\":2,\"ctype\":\"game\",\"target\":8,\"content\":\"最早的一条。\",\"like\":1,\"parent\":0,\"created_at\":-900}");
        server.put("comments", "{\"uid\":3,\"ctype\":\"game\",\"target\":8,\"content\":\"点赞最多的。\",\"like\":9,\"parent\":0,\"created_at\":-600}");
        server.put("comments", "{\"uid\":5,\"ctype\":\"game\",\"target\":8,\"content\":\"最新的一条。\",\"like\":0,\"parent\":0,\"created_at\":-300}");
        Activity list = open(top, "ypwv2://activity/common_comment?_i_type=4&_i_id=8&title=VR深海");
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.chunk_list);
        waitFor(() -> texts(rows).contains("最早的一条。"));
        // The text is cut at the last occurrence of the 3-comment header, so positions are
        // compared only in the section after it.
        String all = texts(rows).substring(texts(rows).lastIndexOf("评论|3条|"));
        // The default order is newest first: -300, then -600, then -900.
        assertTrue(all, all.indexOf("最新的一条。") < all.indexOf("点赞最多的。") && all.indexOf("点赞最多的。") < all.indexOf("最早的一条。"));

        // 按时间正序 (oldest first) is expected to send order=2 and reorder the list to -900, -600,
        // -300.
        sort(rows, "按时间正序");
        waitFor(() -> server.requests.toString().contains("/api/v2/games/8/comments?offset=0&limit=10&order=2"));
        waitFor(() -> { String s = texts(rows).substring(texts(rows).lastIndexOf("评论|3条|")); return s.indexOf("最早的一条。") < s.indexOf("点赞最多的。") && s.indexOf("点赞最多的。") < s.indexOf("最新的一条。"); });

        // 按点赞排序 (by likes) sends order=3, and the list is expected as 9 likes, then 1, then 0.
        sort(rows, "按点赞排序");
        waitFor(() -> server.requests.toString().contains("order=3"));
        waitFor(() -> { String s = texts(rows).substring(texts(rows).lastIndexOf("评论|3条|")); return s.indexOf("点赞最多的。") < s.indexOf("最早的一条。") && s.indexOf("最早的一条。") < s.indexOf("最新的一条。"); });
    }

    @Test
    public void bottomBarOpensTheCommentEditor() throws Exception {
        TopActivity top = signedIn(server, "13500004446", "写评玩家");
        Activity list = open(top, "ypwv2://activity/common_comment?_i_type=4&_i_id=11&title=王国守卫");
        // The wait makes sure the bottom bar is on screen before the tap.
        waitFor(() -> list.findViewById(R.id.bottombar).isShown());
        tap(list.findViewById(R.id.bottombar));
        // peek leaves the intent in place, so getNextStartedActivity can still read it after the
        // wait.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        String next = shadowOf(list).getNextStartedActivity().getComponent().getClassName();
        assertTrue(next, next.equals(RatingActivity.class.getName()));
    }

    @Test
    public void longPressOpensOnlyTheMenuAndReportReportsTheComment() throws Exception {
        TopActivity top = signedIn(server, "13500004448", "举报读者");
        // The comment is by another user, uid 2, and its id is kept to match the report request.
        int other = server.put("comments", "{\"uid\":2,\"ctype\":\"game\",\"target\":13,\"content\":\"加群领礼包。\",\"parent\":0,\"created_at\":-300}");
        Activity list = open(top, "ypwv2://activity/common_comment?_i_type=4&_i_id=13&title=王国守卫");
        View rows = list.findViewById(R.id.chunk_list);
        waitFor(() -> texts(rows).contains("加群领礼包。"));
        // A finger held on the comment past the long-press time, then lifted.
        View text = find(rows, "加群领礼包。");
        // Touches aim at the text view's centre in window coordinates, because the events are
        // dispatched to the root view.
        int[] at = new int[2];
        text.getLocationInWindow(at);
        float x = at[0] + text.getWidth() / 2f, y = at[1] + text.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        text.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by a second passes the long-press timeout before the finger is
        // lifted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        text.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the touch events posted before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A long press must not also act as a click, so no activity may have been started.
        assertTrue(String.valueOf(shadowOf(list).peekNextStartedActivity()), shadowOf(list).peekNextStartedActivity() == null);
        // The long-press menu is the latest popup window, and its report item must show only 举报
        // (report).
        View report = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.comment_report);
        assertTrue(texts(report), texts(report).equals("举报|"));
        report.performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/comments/" + other + "/reports"));
        // Reporting must not also delete the comment.
        assertTrue(server.requests.toString(), !server.requests.toString().contains("DELETE /api/v2/comments/" + other));
    }

    /** Opens the sort popup of the comment header and picks the row labelled label. */
    static void sort(ViewGroup rows, String label) {
        // Taps every visible order_chunk among the list's child views to open the popup, so the
        // header must be on screen when this runs.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View chunk = rows.getChildAt(i).findViewById(R.id.order_chunk);
            if (chunk != null && chunk.isShown()) tap(chunk);
        }
        // The popup lists the sort options in its own ListView. Each row is built through the
        // adapter and clicked when its whole text equals the label plus '|'.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if (texts(item).equals(label + "|")) items.performItemClick(item, i, 0);
        }
    }

    @Test
    public void nextPagesLoadAgainAfterTheSortChanges() throws Exception {
        TopActivity top = signedIn(server, "13500004447", "翻页读者");
        // Twelve comments on game 12, one minute apart: i = 0 is the newest at -60 and i = 11 the
        // oldest at -720, and i from 1 to 5 get 5 likes. Pages hold 10, so the list needs two
        // pages.
        for (int i = 0; i < 12; i++)
            server.put("comments", "{\"uid\":2,\"ctype\":\"game\",\"target\":12,\"content\":\"翻页评论第" + i + "条。\",\"like\":" + (i >= 1 && i <= 5 ? 5 : 0) + ",\"parent\":0,\"created_at\":-" + (60 + i * 60) + "}");
        Activity list = open(top, "ypwv2://activity/common_comment?_i_type=4&_i_id=12&title=翻页");
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.chunk_list);
        // Scrolls until both the newest and the oldest comments have appeared, so the second page
        // has been fetched before the sort.
        scrollUntil(rows, "翻页评论第0条。", "翻页评论第11条。");
        android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) rows;
        // Back at the top, the header with the sort control is on screen for sort.
        recycler.scrollToPosition(0);
        waitFor(() -> texts(rows).contains("翻页评论第0条。"));
        sort(rows, "按时间正序");
        // Oldest first, the first page holds comments 11 down to 2, so comment 0 must not be
        // present yet.
        waitFor(() -> { String s = texts(rows); return s.contains("翻页评论第11条。") && !s.contains("翻页评论第0条。"); });
        // A finger's fling ends idle, which lets the list ask for the next page again.
        waitFor(() -> { recycler.smoothScrollBy(0, 600); return find(rows, "翻页评论第0条。") != null; });
        // The second page after the sort asks from offset 10 with order=2, so paging restarted
        // under the new sort.
        assertTrue(server.requests.toString().contains("/api/v2/games/12/comments?offset=10&limit=10&order=2"));
    }
}
