/*
 * Seeds one game with a recommend blurb, starts TopActivity, and waits for the today card's
 * history button to show. It taps the button and checks that the opened screen lists the game
 * after asking for recommends from offset 0, 10 a page.
 */
package com.netease.gamecenter.activity;

import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The history of today's games, opened by the history button of the recommend feed's today card. */
@RunWith(RobolectricTestRunner.class)
public class GameRecommendHistoryActivityTest extends CommentSteps {
    @Test
    public void listsRecommendedGames() throws Exception {
        server.put("games", "{\"name_cn\":\"往期推荐测试游戏\",\"score\":9.6,\"updated_at\":-5,\"published_at\":-86400,\"hotlist_brief\":\"一句推荐语\"}");
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        // findViewById returns null until the card is inflated, so the null check must come before
        // isShown.
        waitFor(() -> top.findViewById(R.id.history) != null && top.findViewById(R.id.history).isShown());
        top.findViewById(R.id.history).performClick();
        // The decor view covers the whole started window, so the search below reaches every shown
        // text.
        View root = next(top).getWindow().getDecorView();
        waitFor(() -> find(root, "往期推荐测试游戏") != null);
        assertTrue(server.requests.toString().contains("GET /api/v2/recommends?offset=0&limit=10"));
    }
}
