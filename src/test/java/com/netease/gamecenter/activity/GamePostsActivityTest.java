/*
 * Seeds a game and two of its threads, opens the gameposts route with the game's id, and waits
 * until both titles appear in the list. It then checks that the list's request went to that game's
 * threads path with limit=20.
 */
package com.netease.gamecenter.activity;

import android.support.v7.widget.RecyclerView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountManager;
import unnamed.Navigator;

import static org.junit.Assert.assertTrue;

/** A game's posts: the gameposts route lists the game's threads, 20 a page. */
@RunWith(RobolectricTestRunner.class)
public class GamePostsActivityTest extends CommentSteps {
    @Test
    public void routeListsTheGamesPosts() throws Exception {
        // server.put returns the new record's id. That id serves both as the threads' gid and as
        // the route's _i_gameId value.
        int gid = server.put("games", "{\"name_cn\":\"灯塔守望\",\"published_at\":-100}");
        server.put("threads", "{\"uid\":1,\"gid\":" + gid + ",\"title\":\"灯塔守望全收集路线\",\"content\":\"按顺序点亮三座灯塔。\",\"created_at\":-60,\"images\":[],\"videos\":[]}");
        server.put("threads", "{\"uid\":2,\"gid\":" + gid + ",\"title\":\"第二章的谜题怎么解\",\"content\":\"看墙上的星图。\",\"created_at\":-30,\"images\":[],\"videos\":[]}");
        TopActivity top = started();
        assertTrue(Navigator.open(top, "ypwv2://activity/gameposts?_i_gameId=" + gid));
        GamePostsActivity posts = (GamePostsActivity) next(top);
        RecyclerView list = (RecyclerView) posts.findViewById(R.id.recyclerview);
        // Both titles must show; their order is not checked.
        waitFor(() -> texts(list).contains("第二章的谜题怎么解|") && texts(list).contains("灯塔守望全收集路线|"));
        String asked = server.requests.toString();
        // Checked as two substrings, so the position of limit among the query parameters does not
        // matter.
        assertTrue(asked, asked.contains("GET /api/v2/game/" + gid + "/threads") && asked.contains("limit=20"));
    }
}
