package com.netease.gamecenter.fragment;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;
import unnamed.NetworkMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The follow and hot pages of the recommend tab, hosted as the legacy bottom bar hosts the tab. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTabFragmentTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /** The Application is made again for each test; the network monitor singleton is not. */
    @After
    public void forgetApplication() {
        RxBus.get().unregister(NetworkMonitor.getInstance());
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static boolean waitFor(View root, String text) throws Exception {
        for (int i = 0; i < 100 && !shows(root, text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shows(root, text);
    }

    @Test
    public void followPageRecommendsUsersAndHotPageListsPosts() throws Exception {
        server.put("threads", "{\"uid\":2,\"group\":1,\"tag_ids\":[1],\"title\":\"热门第一帖\",\"content\":\"c\",\"score\":98000,\"created_at\":-60,\"images\":[],\"videos\":[]}");
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        RecommendTabFragment tab = new RecommendTabFragment();
        top.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tab, "recommend").commitNow();
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        assertTrue(waitFor(pager, "你可能感兴趣的用户"));
        assertTrue(waitFor(pager, "星河旅人"));

        pager.setCurrentItem(2);
        assertTrue(waitFor(pager, "热门第一帖"));
        assertTrue(server.requests.toString().contains("GET /api/v2/thread/hot_list"));
    }
}
