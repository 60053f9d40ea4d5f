/*
 * Seeds a game, signs in, and opens edit_search_game, which first lists the game among hot games.
 * Typing part of the name and firing the search editor action must send a search request. Once
 * results show, tapping the game's row finishes the screen with RESULT_OK and the game's id as the
 * gid extra.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mentioning a game in a post: edit_search_game lists hot games, searches by name and returns the tapped game's id. */
@RunWith(RobolectricTestRunner.class)
public class InnerSearchActivityTest extends CommentSteps {
    @Test
    public void searchedGameIsReturned() throws Exception {
        // The returned id is what the result's gid extra must equal at the end.
        int gid = server.put("games", "{\"name_cn\":\"风暴灯塔\",\"published_at\":-100,\"download_count\":999999}");
        TopActivity top = signedIn(server, "13900009999", "灯塔迷");
        Activity search = open(top, "ypwv2://activity/edit_search_game");
        View root = search.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("风暴灯塔|"));
        EditText input = (EditText) search.findViewById(R.id.editText1);
        input.setText("风暴");
        // setText alone does not search; the IME_ACTION_SEARCH editor action is what the screen
        // answers with a request.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query is 风暴 percent-encoded as UTF-8.
        waitFor(() -> server.requests.toString().contains("GET /api/v2/search?query=%E9%A3%8E%E6%9A%B4"));
        // Finding the name alone is not enough, since the hot list already showed it; layout2
        // leaving VISIBLE marks the switch to results.
        waitFor(() -> find(root, "风暴灯塔") != null && search.findViewById(R.id.layout2).getVisibility() != View.VISIBLE);
        row(find(root, "风暴灯塔")).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // A missing extra yields the default -1 and fails against the seeded id.
        assertEquals(gid, shadowOf(search).getResultIntent().getIntExtra("gid", -1));
    }
}
