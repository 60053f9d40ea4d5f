/*
 * Opens topic game lists through their app links and checks that each list shows only its
 * collection's games, in server order. The indie link loads collection 3 and the VR link loads
 * collection 2, both with a first page of 20. A game outside the topic (星辰远征) must not appear, and
 * for the indie list the app bar shows the topic title.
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

/** Topic game lists from the explore tab: the indie and big-studio lists and the VR list show their topic's games. */
@RunWith(RobolectricTestRunner.class)
public class NewGameListActivityTest extends CommentSteps {
    @Test
    public void indieListShowsTopicGames() throws Exception {
        TopActivity top = started();
        NewGameListActivity list = (NewGameListActivity) open(top, "ypwv2://activity/game_independent");
        final View root = list.findViewById(R.id.list);
        // The wait is on the later of the two expected games, so both are bound before the order
        // is compared.
        waitFor(() -> texts(root).contains("雪山之巅|"));
        String shown = texts(root);
        // The pipe after each name marks the end of a text view, so indexOf compares whole titles
        // in the order they were rendered.
        assertTrue(shown, shown.indexOf("像素地牢|") < shown.indexOf("雪山之巅|"));
        assertTrue(shown, !shown.contains("星辰远征|"));
        assertTrue(texts(list.findViewById(R.id.activity__new_gamelist_appbar)).contains("移植名作|"));
        // The first page is requested with offset 0 and a limit of 20.
        assertTrue(server.requests.toString().contains("GET /api/v2/collections/3/games?limit=20&offset=0"));
    }

    @Test
    public void vrListShowsVrTopicGames() throws Exception {
        TopActivity top = started();
        VRGameListActivity vr = (VRGameListActivity) open(top, "ypwv2://activity/game_vr");
        final View root = vr.findViewById(R.id.recyclerview);
        waitFor(() -> texts(root).contains("VR深海|"));
        assertTrue(texts(root), !texts(root).contains("星辰远征|"));
        assertTrue(server.requests.toString().contains("GET /api/v2/collections/2/games?limit=20&offset=0"));
    }
}
