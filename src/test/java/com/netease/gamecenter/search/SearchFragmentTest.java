/*
 * Drives the main screen under Robolectric to exercise the search tab. It taps the fourth bottom
 * tab and waits for the search fragment's list to fill from the test server. It then scrolls to
 * check that the hot-post header and a post title are bound, and clicks a hot-search entry.
 * Finally it checks the intent that was started. Each waitFor polls because list content arrives
 * asynchronously, and every assertion re-reads the list's pipe-joined text.
 */
package com.netease.gamecenter.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search tab: hot searches and hot posts come from the server; a hot search opens the search
 * screen with its name as the query.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest extends CommentSteps {
    @Test
    public void tabShowsHotSearchesAndPostsAndOpensSearch() throws Exception {
        final TopActivity top = started();
        tap(top.bottomBar.tabContainer4);
        waitFor(() -> top.bottomBar.getCurrentFragment() instanceof SearchFragment && top.bottomBar.getCurrentFragment().getView() != null);
        final RecyclerView list = (RecyclerView) top.bottomBar.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        // An item count above 12 shows that the hot posts have loaded, not just the hot-search
        // header. That way the scrolls to positions 7 and 8 land on rows that exist.
        waitFor(() -> texts(list).startsWith("热门搜索|星辰远征|") && list.getAdapter().getItemCount() > 12);
        assertTrue(texts(list), texts(list).startsWith("热门搜索|星辰远征|"));
        list.scrollToPosition(7);
        waitFor(() -> texts(list).contains("热帖|"));
        assertTrue(texts(list), texts(list).contains("热帖|"));
        list.scrollToPosition(8);
        waitFor(() -> texts(list).contains("星辰远征新手攻略：前十小时怎么玩|"));
        assertTrue(texts(list), texts(list).contains("星辰远征新手攻略：前十小时怎么玩|"));

        list.scrollToPosition(0);
        // The match is the text view itself. The click is sent two levels up, to the row view the
        // test expects to react.
        waitFor(() -> find(list, "小镇花园") != null);
        ((View) find(list, "小镇花园").getParent().getParent()).performClick();
        // getNextStartedActivity pops the recorded intent, so the search screen is never built.
        // Only its class and the search_text extra are checked.
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("小镇花园", intent.getStringExtra("search_text"));
    }
}
