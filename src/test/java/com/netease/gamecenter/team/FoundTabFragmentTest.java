package com.netease.gamecenter.team;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.PostTypeChooseActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.tag.DragTagActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.StubServer;
import unnamed.NetworkMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 2: one page per server tag with that tag's posts; the drag button edits the tags, the post button opens the chooser. */
@RunWith(RobolectricTestRunner.class)
public class FoundTabFragmentTest {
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
    public void tagPagesShowTagPostsAndButtonsOpenScreens() throws Exception {
        int tag = server.put("boards", "{\"name\":\"测试标签\",\"recommend_weight\":0}");
        server.put("threads", "{\"uid\":2,\"group\":1,\"tag_ids\":[1," + tag + "],\"title\":\"标签下的帖子\",\"content\":\"c\",\"score\":1,\"created_at\":-60,\"images\":[{\"url\":\"@img/t.png\",\"width\":480,\"height\":320}],\"videos\":[]}");
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        top.bottomBar.tabContainer2.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FoundTabFragment tab = (FoundTabFragment) top.bottomBar.getCurrentFragment();
        View root = tab.getView();
        assertTrue(waitFor(root, "测试标签"));
        assertTrue(waitFor(root, "标签下的帖子"));
        assertTrue(server.requests.toString().matches("(?s).*GET /api/v2/tags/(1|" + tag + ")/threads.*"));

        shadowOf(top).clearNextStartedActivities();
        root.findViewById(R.id.iv_drag).performClick();
        Intent drag = shadowOf(top).getNextStartedActivity();
        assertEquals(DragTagActivity.class.getName(), drag.getComponent().getClassName());
        assertTrue(Arrays.asList(drag.getStringArrayExtra("drag_tag")).contains("测试标签"));

        root.findViewById(R.id.btn_add_post).performClick();
        Intent post = shadowOf(top).getNextStartedActivity();
        assertEquals(PostTypeChooseActivity.class.getName(), post.getComponent().getClassName());
        PostTypeChooseActivity chooser = Robolectric.buildActivity(PostTypeChooseActivity.class, post).setup().get();
        assertTrue(chooser.findViewById(R.id.btn_choose_pic_post).isShown());
    }
}
