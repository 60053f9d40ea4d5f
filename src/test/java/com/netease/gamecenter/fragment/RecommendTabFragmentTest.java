package com.netease.gamecenter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.square.HotFeedsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import unnamed.FeedContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The follow and hot pages of the recommend tab, hosted as the legacy bottom bar hosts the tab; a recommended group is joined from the follow page. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTabFragmentTest extends CommentSteps {
    @Test
    public void followPageRecommendsUsersAndHotPageListsPosts() throws Exception {
        server.put("threads", "{\"uid\":2,\"group\":1,\"tag_ids\":[1],\"title\":\"热门第一帖\",\"content\":\"c\",\"score\":98000,\"created_at\":-60,\"images\":[],\"videos\":[]}");
        TopActivity top = signedIn(server, "13900000031", "新来的");
        RecommendTabFragment tab = new RecommendTabFragment();
        top.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tab, "recommend").commitNow();
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        waitFor(() -> find(pager, "你可能感兴趣的用户") != null);
        waitFor(() -> find(pager, "星河旅人") != null);
        waitFor(() -> find(pager, "街头车队") != null);
        ((View) find(pager, "街头车队").getParent()).findViewById(R.id.join_btn).performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/groups/2/applies"));

        pager.setCurrentItem(2);
        // The recommend page beside it may list the same post, so it is looked for on the hot page alone.
        Fragment hot = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        waitFor(() -> hot.getView() != null && find(hot.getView(), "热门第一帖") != null);
        assertTrue(server.requests.toString().contains("GET /api/v2/thread/hot_list"));

        // A newer hot post goes on top when the page asks for the latest ones; the post that led stays shown.
        server.put("threads", "{\"uid\":3,\"group\":1,\"tag_ids\":[1],\"title\":\"更热的新帖\",\"content\":\"c\",\"score\":99000,\"created_at\":-30,\"images\":[],\"videos\":[]}");
        Field presenter = HotFeedsFragment.class.getDeclaredField("presenter");
        presenter.setAccessible(true);
        ((FeedContract.FeedItemPresenter) presenter.get(hot)).loadLatest();
        waitFor(() -> find(hot.getView(), "更热的新帖") != null);
        assertTrue(find(hot.getView(), "热门第一帖") != null);
    }
}
