package com.netease.gamecenter.fragment;

import android.support.v4.view.ViewPager;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The follow and hot pages of the recommend tab, hosted as the legacy bottom bar hosts the tab. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTabFragmentTest extends CommentSteps {
    @Test
    public void followPageRecommendsUsersAndHotPageListsPosts() throws Exception {
        server.put("threads", "{\"uid\":2,\"group\":1,\"tag_ids\":[1],\"title\":\"热门第一帖\",\"content\":\"c\",\"score\":98000,\"created_at\":-60,\"images\":[],\"videos\":[]}");
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        RecommendTabFragment tab = new RecommendTabFragment();
        top.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tab, "recommend").commitNow();
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        waitFor(() -> find(pager, "你可能感兴趣的用户") != null);
        waitFor(() -> find(pager, "星河旅人") != null);

        pager.setCurrentItem(2);
        waitFor(() -> find(pager, "热门第一帖") != null);
        assertTrue(server.requests.toString().contains("GET /api/v2/thread/hot_list"));
    }
}
