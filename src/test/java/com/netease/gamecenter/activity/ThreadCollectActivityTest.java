/*
 * Seeds one thread on the fake server, signs a user in and marks the thread as a favourite through
 * the blocking API call. It then starts the collect screen directly and waits for the thread's
 * title to appear anywhere in the window's text.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Collected posts: a post the user collected is listed when the me tab opens this screen. */
@RunWith(RobolectricTestRunner.class)
public class ThreadCollectActivityTest extends CommentSteps {
    @Test
    public void collectedPostIsListed() throws Exception {
        // put returns the id the fake server gave the new thread, and the favourite call below
        // needs that id.
        int tid = server.put("threads", "{\"uid\":2,\"title\":\"雾港夜钓指南\",\"content\":\"涨潮前一小时最好。\",\"created_at\":-300,\"images\":[],\"videos\":[],\"tag_ids\":[]}");
        TopActivity top = signedIn(server, "13600001111", "收藏夹主人");
        ApiService.getInstance().api.submitFavoriteThread(tid).toBlocking().first();
        Activity collect = Robolectric.buildActivity(ThreadCollectActivity.class, new Intent(top, ThreadCollectActivity.class)).setup().get();
        // The trailing '|' separator makes the match cover a whole text piece rather than a
        // fragment.
        waitFor(() -> texts(collect.getWindow().getDecorView()).contains("雾港夜钓指南|"));
    }
}
