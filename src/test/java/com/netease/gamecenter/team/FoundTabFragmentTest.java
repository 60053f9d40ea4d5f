/*
 * Exercises the second bottom tab and the recommend fragment. The first test seeds a tag and a
 * post and waits for both on the tab. It then drags the first tag chip past the second in
 * DragTagActivity and feeds the saved result back, so the tab's first tab must change. It also
 * opens the post-type chooser and, once signed in, the editor, then signs out again. The second
 * test seeds 25 scored posts and scrolls both the hot list and the tag list until a second page is
 * requested at offset 20.
 */
package com.netease.gamecenter.team;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.PostTypeChooseActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.fragment.RecommendTabFragment;
import com.netease.gamecenter.tag.DragTagActivity;
import com.netease.gamecenter.thread.ui.ThreadEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import unnamed.AccountManager;
import unnamed.LoginResponse;
import unnamed.LogoutRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 2: one page per server tag with that tag's posts; the drag button edits the tags, the post button opens the chooser. */
@RunWith(RobolectricTestRunner.class)
public class FoundTabFragmentTest extends CommentSteps {
    @Test
    public void tagPagesShowTagPostsAndButtonsOpenScreens() throws Exception {
        // server.put returns the new record's id. The post is tagged with both tag 1 and this tag,
        // so either tag's page may show it.
        int tag = server.put("boards", "{\"name\":\"测试标签\",\"recommend_weight\":0}");
        server.put("threads", "{\"uid\":2,\"group\":1,\"tag_ids\":[1," + tag + "],\"title\":\"标签下的帖子\",\"content\":\"c\",\"score\":1,\"created_at\":-60,\"images\":[{\"url\":\"@img/t.png\",\"width\":480,\"height\":320}],\"videos\":[]}");
        TopActivity top = started();
        tap(top.bottomBar.tabContainer2);
        // Idling runs the tab switch's pending main-thread work before the current fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        FoundTabFragment tab = (FoundTabFragment) top.bottomBar.getCurrentFragment();
        View root = tab.getView();
        waitFor(() -> find(root, "测试标签") != null);
        waitFor(() -> find(root, "标签下的帖子") != null);
        // The (?s) flag lets .* span the whole request log, so a thread fetch for either tag
        // passes.
        assertTrue(server.requests.toString().matches("(?s).*GET /api/v2/tags/(1|" + tag + ")/threads.*"));

        shadowOf(top).clearNextStartedActivities();
        root.findViewById(R.id.iv_drag).performClick();
        Intent drag = shadowOf(top).getNextStartedActivity();
        assertEquals(DragTagActivity.class.getName(), drag.getComponent().getClassName());
        // The drag_tag extra holds the tag order handed to the editor, and the swap check below is
        // built from it.
        String[] order = drag.getStringArrayExtra("drag_tag");
        assertTrue(Arrays.asList(order).contains("测试标签"));

        // Dragging the first tag past the second and saving hands the new order back to the tab.
        DragTagActivity edit = Robolectric.buildActivity(DragTagActivity.class, drag).setup().get();
        ViewGroup flow = (ViewGroup) edit.findViewById(R.id.drag_tag_list);
        View a = flow.getChildAt(0), b = flow.getChildAt(1);
        // x and y are the centre of the first chip, and dx moves it to ten pixels past the second
        // chip's centre. For example, with chip a at 0–100 and chip b at 120–220, x is 50 and dx
        // is 170 − 50 + 10 = 130.
        float x = (a.getLeft() + a.getRight()) / 2f, y = (a.getTop() + a.getBottom()) / 2f, dx = (b.getLeft() + b.getRight()) / 2f - x + 10;
        long t = SystemClock.uptimeMillis();
        // The down event is followed by 50 ms of idling. Ten moves of one tenth of dx follow, with
        // 20 ms of idling after each, then the up event at the full distance.
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 1; i <= 10; i++) {
            flow.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y, 0));
        // After the drop, the first two chips must read as the original second tag and then the
        // original first.
        assertEquals(order[1] + order[0], ((TextView) flow.getChildAt(0)).getText() + "" + ((TextView) flow.getChildAt(1)).getText());
        edit.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        // Up to five seconds of posted main-thread work run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(edit.isFinishing());
        // The editor's result is delivered to the top activity by hand. The tab must then show the
        // original second tag first.
        shadowOf(top).receiveResult(drag, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        TabLayout tabs = (TabLayout) root.findViewById(R.id.tab);
        assertEquals(order[1], ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_text)).getText().toString());

        root.findViewById(R.id.btn_add_post).performClick();
        Intent post = shadowOf(top).getNextStartedActivity();
        assertEquals(PostTypeChooseActivity.class.getName(), post.getComponent().getClassName());
        PostTypeChooseActivity chooser = Robolectric.buildActivity(PostTypeChooseActivity.class, post).setup().get();
        // The chooser is built from the recorded intent, and the picture-post button must be
        // visible.
        assertTrue(chooser.findViewById(R.id.btn_choose_pic_post).isShown());

        // Signed in, the picture post button fetches the post settings and opens the editor.
        waitFor(AccountManager::hasDeviceToken);
        // The chooser was built as a guest, so the click below runs with the account that signs in
        // here.
        signIn("13800000002");
        chooser.findViewById(R.id.btn_choose_pic_post).performClick();
        waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        Intent editor = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ThreadEditActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(server.requests.toString().contains("GET /api/v2/thread/confs"));
        // Signed out again: the account is static and later test classes expect a guest.
        LoginResponse r = ApiService.getInstance().api.logout(LogoutRequest.create(AccountManager.getCurrentUserId())).toBlocking().first();
        // The logout response's user and token are installed through onLoginSuccess.
        AccountManager.onLoginSuccess(r.user, r.token);
    }

    @Test
    public void hotAndTagListsLoadTheirSecondPage() throws Exception {
        int tag = server.put("boards", "{\"name\":\"分页标签\",\"recommend_weight\":0}");
        // Scores 3000 to 3024 rise with i, so a score-ordered list starts at 分页帖24号 and reaches
        // 分页帖0号 only on the second page.
        for (int i = 0; i < 25; i++)
            server.put("threads", "{\"uid\":2,\"group\":1,\"tag_ids\":[" + tag + "],\"title\":\"分页帖" + i + "号\",\"content\":\"c\",\"score\":" + (3000 + i) + ",\"created_at\":-60,\"images\":[],\"videos\":[]}");
        TopActivity top = started();
        // Hot page (by score): 24 to 5 come first, 0 on the second page.
        RecommendTabFragment hot = new RecommendTabFragment();
        // The recommend fragment is added by hand over the main screen, and commitNow makes its
        // view available at once.
        top.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, hot, "recommend").commitNow();
        ViewPager pager = (ViewPager) hot.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        scrollUntil(pager, "分页帖24号", "分页帖0号");
        // The request log's toString separates entries with commas. [^,]* therefore keeps
        // offset=20 inside the same hot_list request: 25 posts at 20 a page leave 5 for the second
        // page.
        assertTrue(server.requests.toString().matches("(?s).*GET /api/v2/thread/hot_list\\?[^,]*offset=20.*"));
        // Removing the fragment lets the tab tapped below show its own fragment.
        top.getSupportFragmentManager().beginTransaction().remove(hot).commitNow();

        // The tag's page (by post order): 0 comes first, 24 on the second page.
        tap(top.bottomBar.tabContainer2);
        shadowOf(Looper.getMainLooper()).idle();
        View root = top.bottomBar.getCurrentFragment().getView();
        TabLayout tabs = (TabLayout) root.findViewById(R.id.tab);
        waitFor(() -> tabs.getTabCount() > 1);
        // Each tab's custom view is searched for the new tag, and the matching tab is selected so
        // its list loads.
        for (int i = 0; i < tabs.getTabCount(); i++) if (find(tabs.getTabAt(i).getCustomView(), "分页标签") != null) tabs.getTabAt(i).select();
        scrollUntil(root, "分页帖0号", "分页帖24号");
        // Posts 20 to 24 sit on the tag's second page, so the fetch at offset 20 must appear.
        assertTrue(server.requests.toString().matches("(?s).*GET /api/v2/tags/" + tag + "/threads\\?[^,]*offset=20.*"));
    }
}
