package com.netease.gamecenter.thread.ui;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.AccountManager;
import unnamed.AccountManager2;
import unnamed.AccountRequest;
import unnamed.LoginResponse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reading a post (post_detail route): collect, support and its supporters board; comment, follow the author, share; edit and delete one's own; vote. */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class ThreadDetailActivityTest extends CommentSteps {
    @Test
    public void readCollectSupportAndOpenSupporters() throws Exception {
        int tid = othersPost("灯塔看守", "守夜笔记", "第七夜，海上起雾。");
        // The reader has a bound phone and login type 7 matching the login call below. The
        // lifegift row records that this reader gave 3 credits to the post, so the supporters
        // board must list the reader.
        int me = server.put("users", "{\"nickname\":\"夜航者\",\"bind_username\":\"13700007777\",\"login_type\":7,\"credits\":10}");
        server.put("lifegifts", "{\"tid\":" + tid + ",\"uid\":" + me + ",\"credit\":3}");
        TopActivity top = started();
        // Signs in through the real login API and hands the returned user and token to
        // AccountManager, so the session belongs to the user put above rather than a new one.
        LoginResponse r = ApiService.getInstance().api.login(AccountRequest.create("13700007777", "t", 7)).toBlocking().first();
        AccountManager.onLoginSuccess(r.user, r.token);

        Activity detail = open(top, "ypwv2://activity/post_detail?_i_thread_id=" + tid);
        View root = detail.getWindow().getDecorView();
        // Title, body and author name must all be rendered before any button is clicked.
        waitFor(() -> texts(root).contains("守夜笔记|") && texts(root).contains("第七夜，海上起雾。") && texts(root).contains("灯塔看守|"));
        detail.findViewById(R.id.collect_view).performClick();
        detail.findViewById(R.id.ll_support).performClick();
        // Both clicks are checked only through the server's log: one POST to the post's
        // collections and one to its life endpoint.
        waitFor(() -> server.requests.toString().contains("POST /api/v2/thread/" + tid + "/collections")
                && server.requests.toString().contains("POST /api/v2/thread/" + tid + "/life"));

        View supporters = root.findViewById(R.id.chunk_topk);
        // The strip may start hidden, so the test waits for VISIBLE before clicking it.
        waitFor(() -> supporters.getVisibility() == View.VISIBLE);
        supporters.performClick();
        // next(detail) yields the activity the detail started, here the supporters board, which
        // must list the reader who gave credits.
        Activity board = next(detail);
        waitFor(() -> texts(board.getWindow().getDecorView()).contains("夜航者|"));
    }

    @Test
    public void shareFollowAndCommentOthersPost() throws Exception {
        int tid = othersPost("渔港老人", "渔汛将至", "今年的鱼群来得早。");
        TopActivity top = signedIn(server, "13700007778", "赶海人");
        Activity detail = open(top, "ypwv2://activity/post_detail?_i_thread_id=" + tid);
        View root = detail.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("渔汛将至|"));
        detail.findViewById(R.id.comment).performClick();
        // The comment button starts the editor; its text is set directly and its send button
        // tapped.
        Activity edit = next(detail);
        ((TextView) edit.findViewById(R.id.content)).setText("等着出海");
        tap(edit.findViewById(R.id.send));
        waitFor(() -> server.requests.toString().contains("POST /api/v2/thread/" + tid + "/comments"));
        // The editor finishes after sending, and its result is read only after that.
        waitFor(edit::isFinishing);
        // Robolectric does not hand a finished activity's result to its caller, so it is passed
        // back here. It is paired with the intent the detail used to start the editor, much as
        // TeamSteps.returnTo does.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // Each poll scrolls to the last item before checking for the new comment, so the row is
        // bound even if the list grew since the previous try.
        waitFor(() -> { list.scrollToPosition(list.getAdapter().getItemCount() - 1); return texts(root).contains("等着出海"); });

        detail.findViewById(R.id.follow_view).performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/users/mine/follows"));
        detail.findViewById(R.id.share).performClick();
        // The share panel is a popup window, fetched once after the click. Its QQ friends entry
        // marks it as open.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> panel != null && find(panel.getContentView(), "QQ好友") != null);
    }

    @Test
    public void editAndDeleteOwnPost() throws Exception {
        TopActivity top = signedIn(server, "13700007779", "守塔人");
        // The post's uid is the signed-in user, so this is the user's own post and its overflow
        // menu is expected to hold edit and delete.
        int tid = server.put("threads", "{\"uid\":" + unnamed.AccountManager.getCurrentUserId() + ",\"title\":\"塔灯检修\",\"content\":\"换了新灯泡。\",\"created_at\":-60,\"images\":[],\"videos\":[],\"tag_ids\":[]}");
        Activity detail = open(top, "ypwv2://activity/post_detail?_i_thread_id=" + tid);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("塔灯检修|"));
        menu(detail, "编辑");
        Activity edit = next(detail);
        // The editor is opened with the post's data, so its title field must hold the post's
        // title.
        waitFor(() -> "塔灯检修".equals(((TextView) edit.findViewById(R.id.normal_title)).getText().toString()));

        // A second detail is opened from the top screen for the delete path, leaving the first
        // detail and its editor as they are.
        Activity again = open(top, "ypwv2://activity/post_detail?_i_thread_id=" + tid);
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("塔灯检修|"));
        menu(again, "删除");
        // Delete asks for confirmation in a dialog; its positive button confirms.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn));
        waitFor(() -> server.requests.toString().contains("DELETE /api/v2/thread/" + tid));
        // The latest popup is fetched anew on each poll, since a newer one may replace the popup
        // seen before; its text must report the delete.
        waitFor(() -> { PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); return p != null && texts(p.getContentView()).contains("帖子删除成功"); });
        // After a successful delete the detail finishes itself.
        waitFor(again::isFinishing);
    }

    @Test
    public void aQuickSecondTapOnVoteSendsOneVote() throws Exception {
        TopActivity top = signedIn(server, "13700007780", "投票人");
        // Post 7 is not put by this test; the stub server is expected to already hold it with a
        // vote.
        Activity detail = open(top, "ypwv2://activity/post_detail?_i_thread_id=7");
        View root = detail.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("你喜欢哪种休闲游戏"));
        View vote = find(root, "投票");
        View option = find(root, "消除");
        while (!(option.getParent() instanceof ListView)) option = (View) option.getParent();
        // The list is dragged until the vote button lies wholly inside it, so the taps below reach
        // it.
        onScreen(detail.findViewById(R.id.recycler_view), vote);
        tap(option);
        tap(vote);
        // Two taps in a row with no wait between them; the assertion below allows exactly one vote
        // POST.
        tap(vote);
        waitFor(() -> texts(root).contains("已投票|"));
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("POST /api/v2/votes")).count());
    }

    /** Drags list, as a finger does, until view lies wholly inside it and on screen. */
    public static void onScreen(View list, View view) throws Exception {
        // Each poll checks the position and, if the view is not wholly inside, makes one drag and
        // returns false, so waitFor polls again.
        waitFor(() -> {
            int[] l = new int[2], v = new int[2];
            list.getLocationInWindow(l);
            view.getLocationInWindow(v);
            android.graphics.Rect screen = new android.graphics.Rect();
            list.getWindowVisibleDisplayFrame(screen);
            // The visible bottom is the least of the list's bottom, the window's visible frame
            // bottom and the root height. For example, list top 100 and height 2000 with frame and
            // root at 1920 give 1920.
            int bottom = Math.min(l[1] + list.getHeight(), Math.min(screen.bottom, list.getRootView().getHeight()));
            if (v[1] >= l[1] && v[1] + view.getHeight() <= bottom) return true;
            // The finger starts mid-width and halfway down the visible part. dy is +10 when the
            // view sits above the list's top, so the content moves down; otherwise it is -10 to
            // pull the view up.
            float x = l[0] + list.getWidth() / 2f, y = (l[1] + bottom) / 2f, dy = v[1] < l[1] ? 10 : -10;
            long t = android.os.SystemClock.uptimeMillis();
            // Twelve events: DOWN at i=0, MOVE for i 1 to 10 at 10 px per step, and UP at i=11,
            // which Math.min keeps at the last move's 100 px.
            for (int i = 0; i <= 11; i++) {
                int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
                // Events go to the root view in window coordinates, as a finger's would, so the
                // view under the point receives them.
                list.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), action, x, y + Math.min(i, 10) * dy, 0));
                // Each event is followed by 16 ms of main-looper time, like one frame, which
                // advances uptimeMillis and gives the drag a real duration.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            return false;
        });
    }

    @Test
    public void signingInAgainDoesNotRepeatSections() throws Exception {
        int tid = othersPost("山中樵夫", "砍柴记", "今日上山。");
        TopActivity top = signedIn(server, "13700007780", "过路人");
        Activity detail = open(top, "ypwv2://activity/post_detail?_i_thread_id=" + tid);
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("砍柴记|"));
        // A further second of main-looper time lets queued work run before the item count is
        // taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int shown = list.getAdapter().getItemCount();
        // Matches only GETs of the post itself, with or without a query. For example, with tid 5,
        // "GET /api/v2/thread/5?x=1" counts, but ".../5/comments" and ".../50" do not.
        String thread = "GET /api/v2/thread/" + tid + "(\\?.*)?";
        long loads = server.requests.stream().filter(r -> r.matches(thread)).count();
        // The login screen tells the account listeners on success; the post is loaded again.
        AccountManager2.getInstance().dispatchState(true, 0);
        // Waits for at least one more load of the post than before the sign-in state was
        // dispatched.
        waitFor(() -> server.requests.stream().filter(r -> r.matches(thread)).count() > loads);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the reload, the item count must be the same as before, so the sections were
        // replaced rather than added again.
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    /** Puts another user, with this nickname, and a post of theirs with this title and text; returns the post's id. */
    static int othersPost(String author, String title, String content) throws Exception {
        // The nickname, title and text are spliced into the JSON as they are, so they must hold no
        // quote or backslash.
        int uid = server.put("users", "{\"nickname\":\"" + author + "\"}");
        return server.put("threads", "{\"uid\":" + uid + ",\"title\":\"" + title + "\",\"content\":\"" + content + "\",\"created_at\":-600,\"images\":[],\"videos\":[],\"tag_ids\":[]}");
    }

    /**
     * Opens the detail's overflow menu from the app bar's third image and clicks the entry whose
     * row shows item.
     */
    static void menu(Activity detail, String item) throws Exception {
        // The popup shown before the click is kept, so the wait below can tell when a new one has
        // replaced it.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        detail.findViewById(R.id.secondary_activity_appbar_img3).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter for its position rather than taken from the
            // shown list. Every row holding item has that view clicked, and the others are
            // skipped.
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, item) != null) find(row, item).performClick();
        }
    }

    @org.junit.After
    public void dismissNotifications() {
        // Two more seconds of main-looper time after each test let delayed work still queued run
        // before the next test starts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
