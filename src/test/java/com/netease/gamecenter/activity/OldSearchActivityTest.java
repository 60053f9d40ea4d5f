/*
 * Starts the old search screen from its intent with a preset game search history and checks that
 * its clear control empties both the shown list and the stored history. The history is set in
 * AppSettings before the screen is built, so it is read when the screen loads. The assertions
 * follow the tap with no wait, because clearing is expected to take effect straight away.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AppSettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The old search screen, started by its intent: its clear-history control empties the history list. */
@RunWith(RobolectricTestRunner.class)
public class OldSearchActivityTest extends CommentSteps {
    @Test
    public void clearHistoryEmptiesTheList() throws Exception {
        TopActivity top = started();
        // The list must be mutable because clearing may change it in place.
        AppSettings.getInstance().setSearchGameHistory(new ArrayList<>(Arrays.asList("雾港灯塔")));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(top, SearchActivity.class)).setup().get();
        View history = search.findViewById(R.id.history);
        waitFor(() -> texts(history).contains("雾港灯塔|"));
        tap(search.findViewById(R.id.clear_history_wrapper));
        // No waitFor here: the history row has to disappear as part of the tap itself.
        assertFalse(texts(history).contains("雾港灯塔|"));
        assertTrue(AppSettings.getInstance().getSearchGameHistory().isEmpty());
    }
}
