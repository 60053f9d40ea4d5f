/*
 * Checks the explore tab of the main screen against the stub server. It opens the tab, waits for
 * the seeded game in the latest section, and rebinds the hot commentators with one user and then
 * three to show that the later bind restores the slots. It then checks that the seed layout puts
 * the hot section first, resets the order on the reorder screen, which posts the layout, and after
 * a pause and resume expects latest before hot. The activity controller is kept for that pause and
 * resume.
 */
package com.netease.gamecenter.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.AdjustExploreOrderActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.data.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Explore tab: the sections come from the server in the user's order; the reorder screen saves a
 * new order, which the tab follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreFragmentTest extends CommentSteps {
    @Test
    public void sectionsFollowServerOrderAndReorderScreenSavesIt() throws Exception {
        // One seeded game gives the latest section a row to show.
        server.put("games", "{\"name_cn\":\"晨曦小镇\",\"tags\":[\"休闲\"],\"score\":8.1,\"download_count\":5,\"published_at\":-1}");
        registered();
        // The controller is kept so the same activity can be paused and resumed at the end.
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity top = controller.get();
        // The third tab container holds the explore tab.
        tap(top.bottomBar.tabContainer3);
        // Both conditions are needed: the tab may switch fragments before the fragment's view
        // exists.
        waitFor(() -> top.bottomBar.getCurrentFragment() instanceof ExploreFragment && top.bottomBar.getCurrentFragment().getView() != null);
        final View root = top.bottomBar.getCurrentFragment().getView();
        final View latest = root.findViewById(R.id.fragment_explore_latest);
        waitFor(() -> texts(latest).contains("晨曦小镇"));
        // texts joins the views' texts with "|"; the section must start with its title, the more
        // link and this game. The first argument is the message shown on failure.
        assertTrue(texts(latest), texts(latest).startsWith("最新入库|更多|晨曦小镇|"));

        // A load with one commentator empties the other slots; a later one with three fills them again.
        ExploreFragment explore = (ExploreFragment) top.bottomBar.getCurrentFragment();
        // The three loaded commentators are the list reused below.
        waitFor(() -> explore.hotCommentators != null && explore.hotCommentators.size() == 3);
        List<User> three = explore.hotCommentators;
        // A one-user list is bound first, then the full list again; user3 being visible proves the
        // second bind shows the slots the first one hid.
        explore.hotCommentators = three.subList(0, 1);
        explore.bindCriticUsers();
        explore.hotCommentators = three;
        explore.bindCriticUsers();
        assertEquals(View.VISIBLE, root.findViewById(R.id.user3).getVisibility());

        // The seed layout puts the hot section before the latest one, unlike the local default.
        final ViewGroup container = (ViewGroup) root.findViewById(R.id.explore_container);
        View hot = root.findViewById(R.id.fragment_explore_hotest);
        // A lower child index means the section is placed higher in the container.
        assertTrue(container.indexOfChild(hot) < container.indexOfChild(latest));

        root.findViewById(R.id.explore_self_define_btn).performClick();
        // The started intent is only recorded, so it is used below to build the reorder activity
        // by hand.
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(AdjustExploreOrderActivity.class.getName(), intent.getComponent().getClassName());
        AdjustExploreOrderActivity adjust = Robolectric.buildActivity(AdjustExploreOrderActivity.class, intent).setup().get();
        // "恢复默认" puts the default order back and saves it.
        TextView reset = (TextView) adjust.findViewById(R.id.secondary_activity_appbar_textbtn);
        assertEquals("恢复默认", reset.getText().toString());
        reset.performClick();
        // The reset saves the order to the server, which this wait confirms before the body is
        // read.
        waitFor(() -> server.requests.toString().contains("POST /api/v2/users/mine/layout"));
        String saved = server.requests.toString();
        // The saved explore order starts with promotion, latest and guess, so latest now comes
        // before hot.
        assertTrue(saved, saved.contains("\"explore\":[\"explore_promotion\",\"explore_latest\",\"explore_guess\""));

        // The pause and resume makes the tab read the order again; the wait covers the reload
        // finishing later.
        controller.pause().resume();
        waitFor(() -> container.indexOfChild(latest) < container.indexOfChild(root.findViewById(R.id.fragment_explore_hotest)));
        assertTrue(container.indexOfChild(latest) < container.indexOfChild(root.findViewById(R.id.fragment_explore_hotest)));
    }
}
