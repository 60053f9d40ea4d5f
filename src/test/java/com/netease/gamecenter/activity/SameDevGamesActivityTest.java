/*
 * Opens SameDevGamesActivity directly with a game id and a developer name, over three stored games
 * of which two share that developer.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The developer's other games, opened as CommentFragment's "more" link opens it. */
@RunWith(RobolectricTestRunner.class)
public class SameDevGamesActivityTest extends CommentSteps {

    @Test
    public void listsTheDevelopersOtherGames() throws Exception {
        int gid = server.put("games", "{\"name_cn\":\"雪山邮差\",\"developer\":\"北风工坊\",\"published_at\":-100}");
        server.put("games", "{\"name_cn\":\"冰湖垂钓\",\"developer\":\"北风工坊\",\"published_at\":-100}");
        server.put("games", "{\"name_cn\":\"沙漠列车\",\"developer\":\"南山\",\"published_at\":-100}");
        TopActivity top = signedIn(server, "13500030004", "北风迷");
        // The passed gameid is the first 北风工坊 game, so the list is expected to show the other one,
        // 冰湖垂钓.
        SameDevGamesActivity a = Robolectric.buildActivity(SameDevGamesActivity.class, new Intent(top, SameDevGamesActivity.class)
                .putExtra("gameid", gid).putExtra("developer", "北风工坊")).setup().get();
        waitFor(() -> texts(a.findViewById(R.id.gamelist)).contains("冰湖垂钓"));
        // The app bar carries the developer name passed in the intent.
        assertTrue(texts(a.appBar).contains("北风工坊"));
        // The game from another developer, 沙漠列车, must stay out of the list.
        assertTrue(!texts(a.findViewById(R.id.gamelist)).contains("沙漠列车"));
    }
}
