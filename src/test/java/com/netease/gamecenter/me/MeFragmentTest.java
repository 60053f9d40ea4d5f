/*
 * Checks the Me tab for a signed-in user. Each test opens the fifth bottom tab, waits for it to
 * show, drains the activities queued so far, then clicks one entry and reads the next started
 * intent: my comments with the user's id, or the web page for the served sign-in URL.
 */
package com.netease.gamecenter.me;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tab 5 "Me": the signed-in user's header, the "my comments" entry opens its screen, and "my welfare" opens the served sign-in page. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest extends MeSteps {
    @Test
    public void meTabShowsTheUserAndOpensMyComments() throws Exception {
        TopActivity top = signedIn(server, "13700001111", "白鹭");
        tap(top.findViewById(R.id.bottom_bar_tab5));
        // The nickname view may not exist until the tab's fragment is created, hence the null
        // check before reading its text.
        waitFor(() -> top.findViewById(R.id.me_nickname) != null && "白鹭".contentEquals(((TextView) top.findViewById(R.id.me_nickname)).getText()));
        while (shadowOf(top).getNextStartedActivity() != null) ;
        // The loop above drains intents queued while the tab loaded, so the next intent is the one
        // from this click.
        top.findViewById(R.id.my_comment).performClick();
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(MyCommentActivity.class.getName(), next.getComponent().getClassName());
        // The uid extra must be the current user's id; a missing extra would read as 0.
        assertEquals(AccountManager.getCurrentUserId(), next.getIntExtra("uid", 0));
    }

    @Test
    public void welfareOpensTheSignInPage() throws Exception {
        TopActivity top = signedIn(server, "13700001113", "福利玩家");
        tap(top.findViewById(R.id.bottom_bar_tab5));
        waitFor(() -> find(top.getWindow().getDecorView(), "我的福利") != null);
        while (shadowOf(top).getNextStartedActivity() != null) ;
        // find returns the text view itself; the loop below walks up to the first ancestor with a
        // click listener.
        View entry = find(top.getWindow().getDecorView(), "我的福利");
        while (!entry.hasOnClickListeners()) entry = (View) entry.getParent();
        // The walked-up view is copied into a variable that is not reassigned, so the lambda can
        // use it.
        View welfare = entry;
        // The click is retried on each poll until an intent is queued; peek leaves it in the queue
        // for the read below.
        waitFor(() -> { welfare.performClick(); return shadowOf(top).peekNextStartedActivity() != null; });
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The page URL is built on the stub server's base address.
        assertEquals(server.base + "/web/sign_in", next.getStringExtra("url"));
    }
}
