/*
 * Opens the almanac route from the main screen and confirms it starts ShareCalendarActivity. It
 * then builds that activity from the recorded intent and waits until its image view gets a
 * controller. The request log must show the almanac fetch, and the controller must point at the
 * daily picture.
 */
package com.netease.gamecenter.signin;

import android.content.Intent;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily almanac card, opened by its route, shows the server's picture of the day. */
@RunWith(RobolectricTestRunner.class)
public class ShareCalendarActivityTest extends CommentSteps {
    @Test
    public void routeOpensAlmanacWithDailyPicture() throws Exception {
        TopActivity top = started();
        // Intents recorded during start-up are dropped, so the next one read is the almanac's.
        shadowOf(top).clearNextStartedActivities();
        assertTrue(Navigator.open(top, "ypwv2://activity/almanac"));
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(ShareCalendarActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built by hand from the recorded intent, since starting an intent under
        // Robolectric only records it.
        ShareCalendarActivity card = Robolectric.buildActivity(ShareCalendarActivity.class, next).setup().get();
        SimpleDraweeView image = (SimpleDraweeView) card.findViewById(R.id.iv_calendar);
        // Waiting for a controller also waits for the almanac response that supplies the image
        // URL.
        waitFor(() -> image.getController() != null);
        assertTrue(server.requests.toString().contains("GET /api/v2/almanac"));
        assertTrue(String.valueOf(image.getController()).contains("almanac.png"));
    }
}
