/*
 * Starts the payment host activity under Robolectric, once with a null action and once with an
 * unrecognised one. Each time it checks that the activity is already finishing after create and
 * has left RESULT_CANCELED.
 */
package com.netease.mpay.app;

import android.app.Activity;
import android.content.Intent;

import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payment pages' host: started by its intent, whose action names the page; with no action or an unknown one it closes unanswered. */
@RunWith(RobolectricTestRunner.class)
public class MpayApiActivityTest extends CommentSteps {
    @Test
    public void noOrUnknownActionClosesCanceled() {
        for (String action : new String[] {null, "no_such_page"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MpayApiActivity.class).setAction(action);
            // Only create is driven, so the activity must decide to finish before start or resume
            // ever run.
            ActivityController<MpayApiActivity> page = Robolectric.buildActivity(MpayApiActivity.class, intent).create();
            assertTrue(page.get().isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(page.get()).getResultCode());
            // Destroying each controller releases it before the next action is tried.
            page.destroy();
        }
    }
}
