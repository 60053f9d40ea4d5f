/*
 * Robolectric tests of the first tab of TopActivity, which is taken as RecommendFeedsFragment.
 * They seed threads with scores and read the feed's list, which is an XSwipeRefreshLayout under
 * the recyclerview id. A refresh is fired by calling SwipeRefreshLayout's private mListener
 * through reflection, the callback a pull gesture reaches. The tests cover opening a post from a
 * row, paging past the first 20 posts, and a pull made while the next page is loading, after which
 * the first rows must be unchanged.
 */
package com.netease.gamecenter.feeds.recommend;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.thread.ui.ThreadDetailActivity;
import com.netease.gamecenter.view.XSwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 1: the recommend feed shows the server's posts, pulls to refresh and opens a post through the router. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFeedsFragmentTest extends CommentSteps {
    @Test
    public void showsPostsRefreshesAndOpensPost() throws Exception {
        server.put("threads", "{\"uid\":2,\"group\":1,\"tag_ids\":[1],\"title\":\"推荐流第一帖\",\"content\":\"c\",\"score\":99000,\"created_at\":-60,\"images\":[],\"videos\":[]}");
        TopActivity top = started();
        // Right after start, the bottom bar's current fragment is the recommend tab.
        RecommendFeedsFragment tab = (RecommendFeedsFragment) top.bottomBar.getCurrentFragment();
        View list = tab.getView().findViewById(R.id.recyclerview);
        waitFor(() -> find(list, "推荐流第一帖") != null);

        int id = server.put("threads", "{\"uid\":3,\"group\":1,\"tag_ids\":[1],\"title\":\"刷新后的新帖\",\"content\":\"c\",\"score\":99500,\"created_at\":-30,\"images\":[],\"videos\":[]}");
        // Reads the listener from SwipeRefreshLayout's private field and calls onRefresh directly,
        // as a pull would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list)).onRefresh();
        waitFor(() -> find(list, "刷新后的新帖") != null);

        // Clears earlier started intents, so the next one read is the one the row click starts.
        shadowOf(top).clearNextStartedActivities();
        row(find(list, "刷新后的新帖")).performClick();
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(ThreadDetailActivity.class.getName(), next.getComponent().getClassName());
        // The post is identified by the thread_id extra, which must equal the id server.put
        // returned.
        assertEquals(id, next.getIntExtra("thread_id", 0));
    }

    @Test
    public void scrollsPastGameCardAndLoadsNextPage() throws Exception {
        // Twenty posts above the seed's push its lowest post (no group: the author is its source) to the second page.
        for (int i = 0; i < 20; i++)
            server.put("threads", "{\"uid\":2,\"group\":1,\"tag_ids\":[1],\"title\":\"翻页帖" + i + "\",\"content\":\"c\",\"score\":" + (5000 + i) + ",\"created_at\":-60,\"images\":[],\"videos\":[]}");
        TopActivity top = started();
        View list = top.bottomBar.getCurrentFragment().getView().findViewById(R.id.recyclerview);
        // Waits for 翻页帖19, then scrolls that list 200 px a poll until the seed post shows.
        scrollUntil(list, "翻页帖19", "新人求推荐好玩的休闲游戏");
        // (?s) lets .* span line breaks in the log, and [^,]* allows no comma between the
        // recommend_feed path and offset=20.
        assertTrue(server.requests.toString().matches("(?s).*GET /api/v2/recommend_feed\\?[^,]*offset=20.*"));
    }

    @Test
    public void pullWhileNextPageLoadsShowsFirstPageOnTop() throws Exception {
        // Twenty more posts make sure a second page exists.
        for (int i = 0; i < 20; i++)
            server.put("threads", "{\"uid\":2,\"group\":1,\"tag_ids\":[1],\"title\":\"中段帖" + i + "\",\"content\":\"c\",\"score\":" + (1000 + i) + ",\"created_at\":-60,\"images\":[],\"videos\":[]}");
        TopActivity top = started();
        XSwipeRefreshLayout list = (XSwipeRefreshLayout) top.bottomBar.getCurrentFragment().getView().findViewById(R.id.recyclerview);
        RecyclerView rv = list.getRecyclerView();
        // The first load must be finished with at least two rows bound before their texts are
        // taken.
        waitFor(() -> !list.isRefreshing() && rv.getChildCount() >= 2);
        // The first two rows' texts, which must be back on top after the refresh.
        String firstRows = texts(rv.getChildAt(0)) + texts(rv.getChildAt(1));
        // A fling reaches the bottom and the next page is asked for; the user pulls before its answer is shown.
        for (int k = 0; k < 200 && !list.isLoading(); k++) rv.scrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
        // Waits in real time, without running the main looper, for the offset=20 request to reach
        // the server. Unlike waitFor, it does not fail when 15 seconds pass.
        long end = System.currentTimeMillis() + 15000;
        while (!server.requests.toString().matches("(?s).*GET /api/v2/recommend_feed\\?[^,]*offset=20.*") && System.currentTimeMillis() < end) Thread.sleep(20);
        // Half a second more without idling the main looper, so nothing posted to the main thread
        // in that time runs before the refresh.
        Thread.sleep(500);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Shows the spinner as a pull would, so the wait below ends only when the refresh clears
        // it.
        list.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list)).onRefresh();
        waitFor(() -> !list.isRefreshing());
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the refresh and a second of main looper time, the top two rows must be the same as
        // before paging.
        assertEquals(firstRows, texts(rv.getChildAt(0)) + texts(rv.getChildAt(1)));
    }
}
