/*
 * Starts the download-medal screen straight from its intent and checks medal progress and rating
 * one downloaded game. The stub server is seeded with a game and two download-count medal levels
 * (thresholds 1 and 5), and one download is recorded through the app's API, so the screen should
 * show one game played and level 2 as the next goal. Rating taps the fifth star of the dialog's
 * StarRatingBar, located by the star helper, and the screen then hides the rate control and the
 * server records the rating POST.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.ypw.android.business.data.dto.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** The old download-medal screen, started by its intent: medal progress, the downloaded games, rating one. */
@RunWith(RobolectricTestRunner.class)
public class MedalDownloadHistoryActivityTest extends CommentSteps {

    @Test
    public void showsMedalProgressAndRatesADownloadedGame() throws Exception {
        int gid = server.put("games", "{\"name_cn\":\"雾港灯塔\"}");
        // With one download the user reaches the threshold-1 level, which makes the threshold-5
        // level the next one shown.
        server.put("medals", "{\"type\":\"download_num\",\"level\":1,\"threshold\":1}");
        server.put("medals", "{\"type\":\"download_num\",\"level\":2,\"threshold\":5}");
        TopActivity top = signedIn(server, "13500070001", "灯塔看守");
        Request r = new Request();
        r.addProperties("gid", gid);
        // The download is recorded through the app's own API, blocking until the first response,
        // so the server counts it before the screen loads.
        ApiService.getInstance().api.addMyDownload(r).toBlocking().first();
        signIn("13500070001");
        MedalDownloadHistoryActivity a = Robolectric.buildActivity(MedalDownloadHistoryActivity.class,
                new Intent(top, MedalDownloadHistoryActivity.class)).setup().get();
        // Both the list and the medal header load asynchronously, so the wait covers both the game
        // name and the next-level text.
        waitFor(() -> texts(a.findViewById(R.id.recyclerview)).contains("雾港灯塔") && texts(a.findViewById(R.id.medal_title_group)).contains("下一级勋章：累计体验5款游戏"));
        assertTrue(texts(a.findViewById(R.id.medal_title_group)).contains("累计体验1款游戏"));
        // Tapping rate opens a dialog; child index 4 of its star bar is the fifth star.
        tap(a.findViewById(R.id.gamemanager_item_rate));
        ((ViewGroup) star(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getChildAt(4).performClick();
        // Once the rating is sent, the row's rate control stops being visible, which marks the end
        // of the round trip.
        waitFor(() -> a.findViewById(R.id.gamemanager_item_rate).getVisibility() != android.view.View.VISIBLE);
        assertTrue(server.requests.toString(), server.requests.toString().contains("POST /api/v2/users/mine/game_ratings/" + gid));
    }

    /**
     * Returns the first StarRatingBar in a depth-first walk of the view tree, or null if there is
     * none. Views that are not groups fail the loop condition straight away, so leaves other than
     * a star bar return null.
     */
    static android.view.View star(android.view.View v) {
        if (v instanceof com.netease.gamecenter.view.StarRatingBar) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.view.View s = star(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return null;
    }
}
