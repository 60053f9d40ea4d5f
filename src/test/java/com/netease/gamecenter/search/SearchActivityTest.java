/*
 * Checks the search screen against the stub server. A search link with text runs the game search
 * at once, lists the match and stores the query first in the history; typing then shows the tips,
 * and clicking the first tip runs its search, hides the tips and puts that tip first in the
 * history. A query with no match must still show suggested games, including one without tags.
 */
package com.netease.gamecenter.search;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;

import unnamed.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search screen: a link with text searches the server's games at once and keeps the query in the
 * history; typing then shows the server's tips, and a tip runs its search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends CommentSteps {
    @Test
    public void linkSearchesGamesKeepsHistoryAndTipsRunSearches() throws Exception {
        server.put("games", "{\"name_cn\":\"潮汐守望者\",\"tags\":[\"策略\"],\"score\":8.0,\"download_count\":10,\"published_at\":-100}");
        // The search_text parameter of the link is the query that runs without typing.
        final SearchActivity search = (SearchActivity) open(started(), "ypwv2://activity/search?search_text=潮汐");
        final View list = search.findViewById(R.id.recycler_view);
        waitFor(() -> texts(list).contains("潮汐守望者"));
        assertTrue(texts(list), texts(list).contains("潮汐守望者|"));
        // The recorded request is URL-decoded first, as the query goes out percent-encoded.
        assertTrue(URLDecoder.decode(server.requests.toString(), "UTF-8").contains("GET /api/v2/search?query=潮汐&stype=1&offset=0&limit=10"));
        // The newest query is at index 0 of the history.
        assertEquals("潮汐", AppSettings.getInstance().getSearchGameHistory().get(0));

        EditText input = (EditText) search.findViewById(R.id.editText1);
        // Setting the text is what asks for the tips; the tip expected below is not put by this
        // test.
        input.setText("星辰");
        final View tips = search.findViewById(R.id.tip_wrapper);
        final ListView tipList = (ListView) tips.findViewById(R.id.listview);
        waitFor(() -> tips.getVisibility() == View.VISIBLE && tipList.getChildCount() > 0);
        assertEquals("星辰远征", ((TextView) tipList.getChildAt(0).findViewById(R.id.text)).getText().toString());

        tipList.getChildAt(0).performClick();
        waitFor(() -> texts(list).contains("星辰远征|"));
        // Running a tip's search hides the tip list.
        assertEquals(View.GONE, tips.getVisibility());
        assertTrue(texts(list), texts(list).contains("星辰远征|"));
        assertEquals("星辰远征", AppSettings.getInstance().getSearchGameHistory().get(0));
    }

    @Test
    public void noResultShowsSuggestedGameWithoutTags() throws Exception {
        // No game matches the query; these two download counts make the untagged game rank above
        // the tagged one.
        server.put("games", "{\"name_cn\":\"无签游戏\",\"tags\":[],\"score\":8.0,\"download_count\":99999999,\"published_at\":-100}");
        server.put("games", "{\"name_cn\":\"有签游戏\",\"tags\":[\"策略\"],\"score\":8.0,\"download_count\":99999998,\"published_at\":-100}");
        SearchActivity search = (SearchActivity) open(started(), "ypwv2://activity/search?search_text=查无此物");
        View root = search.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("无签游戏|"));
        // The untagged game is waited for, then the main looper is idled so the rest of the result
        // is bound before the tagged game is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(root), texts(root).contains("有签游戏|"));
    }
}
