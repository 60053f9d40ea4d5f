/*
 * Builds the transfer guide screen from a plain intent, taps its guide picture and checks that the
 * next started activity is WifiActivity. No server data is seeded.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The transfer guide: a tap on its picture goes on to the Wi-Fi share screen. */
@RunWith(RobolectricTestRunner.class)
public class TransferGuideActivityTest extends CommentSteps {
    @Test
    public void tapOnGuideOpensWifiShare() throws Exception {
        TopActivity top = started();
        TransferGuideActivity guide = Robolectric.buildActivity(TransferGuideActivity.class, new Intent(top, TransferGuideActivity.class)).setup().get();
        tap(guide.findViewById(R.id.guide));
        // The started activity is read from the guide's own shadow, since the guide is the screen
        // that launches it.
        assertEquals(WifiActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
