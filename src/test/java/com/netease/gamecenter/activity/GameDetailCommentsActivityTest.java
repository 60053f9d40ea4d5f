/*
 * Covers a game's comment screens against one StubServer started for the whole class. Helpers seed
 * a game and comments; comments opens the full list from the game page after the title shows, and
 * see waits for a text and reports the whole screen's text if it never appears. Tests check
 * section order, an own comment's reply screen, expert-only listing, the new-style detail page, an
 * emoji reply, likes on a comment listed twice, io thread release after likes, and editor comments
 * in the list. The h900dp qualifier gives a tall screen, so more rows are laid out together.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.comment.detail.CommentDetailActivity;
import com.netease.gamecenter.richwidget.RichEditor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import rx.schedulers.Schedulers;
import server.StubServer;
import unnamed.AccountManager;

import static com.netease.gamecenter.comment.CommentSteps.find;
import static com.netease.gamecenter.comment.CommentSteps.next;
import static com.netease.gamecenter.comment.CommentSteps.open;
import static com.netease.gamecenter.comment.CommentSteps.row;
import static com.netease.gamecenter.comment.CommentSteps.signedIn;
import static com.netease.gamecenter.comment.CommentSteps.tap;
import static com.netease.gamecenter.comment.CommentSteps.texts;
import static com.netease.gamecenter.comment.CommentSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A game's comment screens: the full list from the game page, a comment's replies, expert comments, the new-style detail and the quick reply box. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h900dp")
public class GameDetailCommentsActivityTest {
    /**
     * Shared by every test in the class and never cleared; tests add their own data, so earlier
     * games and comments stay on the server.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /**
     * Each call adds another game under the same name, so only the returned id tells them apart.
     */
    static int game() throws Exception {
        return server.put("games", "{\"name_cn\":\"星海远航\",\"developer\":\"远帆工作室\",\"tags\":[\"策略\"],\"intro\":\"驾驶舰队探索星海。\",\"score\":8.6,\"published_at\":-100,"
                + "\"packs\":[{\"id\":9201,\"package_name\":\"com.example.starsea\",\"version_name\":\"1.2.0\",\"version\":12,\"size\":1048576}]}");
    }

    static int comment(int gid, int uid, String text, int like) throws Exception {
        // created_at is -(100 + like), so more likes give a lower created_at: like 9 gives -109,
        // like 0 gives -100.
        return server.put("comments", "{\"uid\":" + uid + ",\"ctype\":\"game\",\"target\":" + gid + ",\"content\":\"" + text + "\",\"like\":" + like + ",\"parent\":0,\"created_at\":-" + (100 + like) + "}");
    }

    static Activity comments(TopActivity top, int gid) throws Exception {
        Activity detail = open(top, "ypwv2://activity/game?_i_game_id=" + gid);
        waitFor(() -> "星海远航".contentEquals(((TextView) detail.findViewById(R.id.textView1)).getText()));
        // The layout under the title opens the full comment list, returned as the next started
        // activity.
        detail.findViewById(R.id.textLayout1).performClick();
        return next(detail);
    }

    static void see(View root, String text) throws Exception {
        // On timeout the bare assertion is replaced by one carrying all the text under root, which
        // shows what was on screen.
        try { waitFor(() -> texts(root).contains(text)); } catch (AssertionError e) { throw new AssertionError(texts(root)); }
    }

    @Test
    public void commentsShowOwnThenHotThenAll() throws Exception {
        int gid = game();
        comment(gid, 2, "舰队编成很有深度。", 9);
        comment(gid, 3, "画面一般般。", 0);
        TopActivity top = signedIn(server, "13500020004", "星海玩家");
        comment(gid, AccountManager.getCurrentUserId(), "我的评价：值得一玩。", 1);
        // The player rates the game 4; the list is expected to show 8.0 ahead of the player's own
        // comment.
        server.put("ratings", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"gid\":" + gid + ",\"rate\":4}");
        View rows = comments(top, gid).findViewById(R.id.comment_list);
        see(rows, "舰队编成很有深度。");
        String shown = texts(rows);
        // Order checked: the player's rating, then their comment, then the hot section header with
        // a count of 3, which includes the player's comment.
        assertTrue(shown, shown.indexOf("8.0|") < shown.indexOf("我的评价：值得一玩。") && shown.indexOf("我的评价：值得一玩。") < shown.indexOf("精彩评价|3条|"));
        // The player's comment is listed twice, so lastIndexOf finds its later copy, which must
        // come after the comment with 9 likes.
        assertTrue(shown, shown.indexOf("舰队编成很有深度。") < shown.lastIndexOf("我的评价：值得一玩。"));
    }

    @Test
    public void ownCommentOpensItsReplyScreen() throws Exception {
        int gid = game();
        TopActivity top = signedIn(server, "13500020005", "补给玩家");
        comment(gid, AccountManager.getCurrentUserId(), "第三星系的补给点在哪？", 3);
        Activity list = comments(top, gid);
        View rows = list.findViewById(R.id.comment_list);
        see(rows, "第三星系的补给点在哪？");
        // The own comment is the only one, so the first reply view found in the list is its own.
        tap(rows.findViewById(R.id.reply_view));
        GameCommentDetailActivity detail = (GameCommentDetailActivity) next(list);
        see(detail.findViewById(R.id.related_comments_list), "第三星系的补给点在哪？");
        EditText input = (EditText) detail.findViewById(R.id.game_comment_bottom_edit);
        // The reply box is prefilled with a reply prefix naming the player, and the test appends
        // to it rather than replacing it.
        waitFor(() -> input.getText().toString().equals("回复@补给玩家: "));
        input.append("在第七空间站。");
        detail.findViewById(R.id.game_commemt_post_btn).performClick();
        waitFor(() -> server.requests.toString().contains("在第七空间站。"));
        see(detail.findViewById(R.id.related_comments_list), "在第七空间站。");
    }

    @Test
    public void expertCommentsByRoute() throws Exception {
        int gid = game();
        server.put("comments", "{\"uid\":2,\"ctype\":\"game\",\"target\":" + gid + ",\"content\":\"数值平衡出色。\",\"is_pro\":1,\"parent\":0,\"created_at\":-50}");
        comment(gid, 3, "普通玩家的话。", 0);
        TopActivity top = signedIn(server, "13500020001", "专家读者");
        Activity expert = open(top, "ypwv2://activity/expert_comment?_i_game_id=" + gid);
        View rows = expert.findViewById(R.id.recycler_view);
        waitFor(() -> texts(rows).contains("数值平衡出色。"));
        // The plain comment is checked only once the expert comment has shown, so the list has
        // loaded.
        assertTrue(!texts(rows).contains("普通玩家的话。"));
    }

    @Test
    public void newStyleDetailShowsGameAndIntro() throws Exception {
        int gid = game();
        // A second game with the same tag, expected among the similar games the new page shows.
        server.put("games", "{\"name_cn\":\"银河商路\",\"tags\":[\"策略\"],\"published_at\":-100}");
        comment(gid, 3, "新版页面也能看评论。", 2);
        TopActivity top = signedIn(server, "13500020002", "新版玩家");
        Activity x = Robolectric.buildActivity(XGameDetailActivity.class, new Intent(top, XGameDetailActivity.class).putExtra("game_id", gid)).setup().get();
        waitFor(() -> "星海远航".contentEquals(((TextView) x.findViewById(R.id.xgame_detail_game_name)).getText()));
        View root = x.getWindow().getDecorView();
        see(root, "驾驶舰队探索星海。");
        see(root, "银河商路");
        see(root, "以及更高|");
        see(root, "厂商|远帆工作室|");
        assertEquals(1, server.requests.stream().filter(r -> r.contains("/games/" + gid + "/similar_games")).count());
        // find returns the tab's text view; parents are climbed until one is clickable, and that
        // view is clicked to switch tabs.
        View tab = find(x.findViewById(R.id.tab), "评论");
        while (!tab.isClickable()) tab = (View) tab.getParent();
        tab.performClick();
        // The comment list sits in the fragment, so the page's commentFragment field is read for
        // its root view.
        see(((XGameDetailActivity) x).commentFragment.getView(), "新版页面也能看评论。");
        CommentSteps.tap(x.findViewById(R.id.bottombar));
        assertTrue(next(x) instanceof RatingActivity);
    }

    @Test
    public void quickReplyWithEmojiReachesServer() throws Exception {
        TopActivity top = signedIn(server, "13500020003", "快评玩家");
        int id = server.put("comments", "{\"uid\":2,\"ctype\":\"game\",\"target\":8,\"content\":\"谁来组队？\",\"parent\":0,\"created_at\":-90}");
        // The route's id, 8, matches the seeded comment's target.
        Activity list = open(top, "ypwv2://activity/common_comment?_i_type=4&_i_id=8&title=组队");
        waitFor(() -> find(list.findViewById(R.id.chunk_list), "谁来组队？") != null);
        tap(find(list.findViewById(R.id.chunk_list), "谁来组队？"));
        CommentDetailActivity detail = (CommentDetailActivity) next(list);
        waitFor(() -> texts(detail.findViewById(R.id.recycler_view)).contains("谁来组队？"));
        tap(detail.findViewById(R.id.bottombar));
        Activity edit = next(detail);
        TextView editor = (TextView) edit.findViewById(R.id.content);
        editor.setText("我来");
        edit.findViewById(R.id.emoji).performClick();
        waitFor(() -> edit.findViewById(R.id.emoji_pager).isShown());
        GridView emojis = (GridView) edit.findViewById(R.id.emoji_pager).findViewById(R.id.Emoji_GridView);
        waitFor(() -> emojis.getChildCount() > 1);
        // The second emoji, position 1, is expected to add →_→ while the typed text stays.
        emojis.performItemClick(emojis.getChildAt(1), 1, 0);
        assertTrue(editor.getText().toString(), editor.getText().toString().contains("→_→") && editor.getText().toString().contains("我来"));
        tap(edit.findViewById(R.id.send));
        waitFor(() -> server.requests.toString().contains("POST /api/v2/comments/" + id + "/replies"));
        // The emoji reaches the server as the same characters in the posted reply.
        assertTrue(server.requests.toString().contains("→_→"));
    }

    @Test
    public void likeShowsOnBothCopiesOfAComment() throws Exception {
        int gid = game();
        comment(gid, 2, "跃迁航道设计得很巧妙。", 0);
        TopActivity top = signedIn(server, "13500020006", "点赞玩家");
        ViewGroup rows = comments(top, gid).findViewById(R.id.comment_list);
        see(rows, "最新评价|1条|");
        String shown = texts(rows);
        // The single comment appears twice, once under the hot header and once under the latest
        // header, and both headers count 1.
        assertTrue(shown, shown.indexOf("精彩评价|1条|") < shown.indexOf("跃迁航道设计得很巧妙。") && shown.indexOf("最新评价|1条|") < shown.lastIndexOf("跃迁航道设计得很巧妙。"));
        // Likes the first copy found; the check below needs the other copy to show the like as
        // well.
        tap(row(find(rows, "跃迁航道设计得很巧妙。")).findViewById(R.id.like_view));
        // Each copy's like count, top row first: the text of its AnimationTextView and the color of the character painted last, on top.
        Callable<List<String>> likes = () -> IntStream.range(0, rows.getChildCount()).mapToObj(rows::getChildAt).filter(r -> texts(r).contains("跃迁航道设计得很巧妙。")).sorted(Comparator.comparingInt(View::getTop)).map(r -> {
            // Only children currently attached to the list are examined, so both copies must be
            // laid out together; sorting by top keeps the order stable between polls.
            View count = r.findViewById(R.id.like_view).findViewById(R.id.text);
            List<?> painted = ReflectionHelpers.getField(count, "chars");
            return ReflectionHelpers.getField(count, "text") + "#" + Integer.toHexString(ReflectionHelpers.getField(painted.get(painted.size() - 1), "color"));
        }).collect(Collectors.toList());
        // The expected entry for each copy is the count 1 and the liked text color in hex; for a
        // color of 0xFF112233 it reads 1#ff112233.
        String liked = "1#" + Integer.toHexString(top.getResources().getColor(R.color.ColorTextSwitchOn));
        try { waitFor(() -> likes.call().equals(Arrays.asList(liked, liked))); } catch (AssertionError e) { throw new AssertionError(likes.call()); }
    }

    /** The io threads that workers hold: the live RxIoScheduler threads less those idle in the io scheduler's pool. */
    static long heldIoThreads() {
        // RxJava's io scheduler keeps its worker pool in an AtomicReference field named pool, and
        // expiringWorkerQueue holds the workers handed back to it.
        Object pool = ((AtomicReference<?>) ReflectionHelpers.getField(Schedulers.io(), "pool")).get();
        // Threads are matched by the RxIoScheduler name prefix across the whole process, then the
        // idle workers are subtracted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("RxIoScheduler")).count() - ((Collection<?>) ReflectionHelpers.getField(pool, "expiringWorkerQueue")).size();
    }

    /** Each like is stored on an io worker, which gives its thread back to the pool once done: likes do not pile up threads. */
    @Test
    public void likesHoldNoIoThreadOnceStored() throws Exception {
        int gid = game();
        for (int i = 1; i <= 3; i++) comment(gid, 2, "第" + i + "条评价。", 0);
        TopActivity top = signedIn(server, "13500020008", "连赞玩家");
        ViewGroup rows = comments(top, gid).findViewById(R.id.comment_list);
        List<Long> held = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            see(rows, "第" + i + "条评价。");
            tap(row(find(rows, "第" + i + "条评价。")).findViewById(R.id.like_view));
            // A copy of i, as the lambda can capture only an effectively final local.
            long stored = i;
            // The success log accumulates across likes, so the i-th like waits for i messages in
            // total.
            waitFor(() -> ShadowLog.getLogsForTag("UserLikeList").stream().filter(l -> l.msg.equals("Store to db onSuccess")).count() >= stored);
            held.add(heldIoThreads());
        }
        // The held count must fall back to at most its value after the first like; with readings
        // 1, 2, 3 it must return to 1 or below. On timeout the readings and the final count are
        // reported.
        try { waitFor(() -> heldIoThreads() <= held.get(0)); } catch (AssertionError e) { throw new AssertionError(held + " -> " + heldIoThreads()); }
    }

    @Test
    public void editorCommentShowsWithoutTagsInGameList() throws Exception {
        int gid = game();
        TopActivity top = signedIn(server, "13500020007", "雪山玩家");
        // Posts through the comment editor route, with the game given as the commented object.
        Activity edit = open(top, "ypwv2://activity/comment_edit?commented_object_type=game&_i_commented_object_id=" + gid + "&title=星海远航");
        ((RichEditor) edit.findViewById(R.id.content)).insertText("雪山很壮观。");
        edit.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/games/" + gid + "/comments"));
        View rows = comments(top, gid).findViewById(R.id.comment_list);
        see(rows, "最新评价|1条|");
        String shown = texts(rows);
        // The list must show the comment text without the editor's paragraph markup.
        assertTrue(shown, shown.contains("雪山很壮观。") && !shown.contains("<p>"));
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        // The network monitor singleton is taken off the bus after every test, so its registration
        // does not carry into the next.
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
