package com.netease.gamecenter.feeds.recommend;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.thread.ui.ThreadDetailActivity;
import com.netease.gamecenter.view.XSwipeRefreshLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import server.StubServer;
import unnamed.NetworkMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Tab 1: the recommend feed shows the server's posts, pulls to refresh and opens a post through the router. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFeedsFragmentTest {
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

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static View waitFor(View root, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View v = find(root, text);
            if (v != null) return v;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void showsPostsRefreshesAndOpensPost() throws Exception {
        server.put("threads", "{\"uid\":2,\"group\":1,\"tag_ids\":[1],\"title\":\"推荐流第一帖\",\"content\":\"c\",\"score\":99000,\"created_at\":-60,\"images\":[],\"videos\":[]}");
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        RecommendFeedsFragment tab = (RecommendFeedsFragment) top.bottomBar.getCurrentFragment();
        View list = tab.getView().findViewById(R.id.recyclerview);
        assertNotNull(waitFor(list, "推荐流第一帖"));

        int id = server.put("threads", "{\"uid\":3,\"group\":1,\"tag_ids\":[1],\"title\":\"刷新后的新帖\",\"content\":\"c\",\"score\":99500,\"created_at\":-30,\"images\":[],\"videos\":[]}");
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list)).onRefresh();
        View row = waitFor(list, "刷新后的新帖");
        assertNotNull(row);

        shadowOf(top).clearNextStartedActivities();
        View recycler = ((XSwipeRefreshLayout) list).getRecyclerView();
        while (row.getParent() != recycler) row = (View) row.getParent();
        row.performClick();
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(ThreadDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("thread_id", 0));
    }
}
