/*
 * Checks two older screens started straight from their intents: favourites, with a games tab and a
 * topics tab, and the old settings screen. Fixtures go into the stub server via server.put, or
 * through the post helper, which sends JSON with the app's own HTTP client so the requests reach
 * the same host as the app's. Settings must offer the seeded release as an update and send a PATCH
 * when the daily push switch is pressed, which also updates the cached user.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.comment.CommentSteps;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountManager;

import static org.junit.Assert.assertTrue;

/** The older screens the legacy Me/personal tabs start: favourites (games and topics) and the old settings. */
@RunWith(RobolectricTestRunner.class)
public class OldMeScreensTest extends CommentSteps {

    @Test
    public void favoritesShowGamesAndFollowedTopic() throws Exception {
        TopActivity top = signedIn(server, "13500050001", "收藏家");
        int tid = server.put("topics", "{\"title\":\"雨夜推理专题\",\"uid\":7,\"publish_time\":-100,\"coll_type\":\"normal\",\"gids\":[]}");
        // Following the topic happens through the same API the app calls, so the server links it
        // to the signed-in user.
        post("/api/v2/users/mine/favorite_collections", "{\"topic_id\":" + tid + "}");
        // Games 1 and 2 are the ones the favourites tab later shows as 星辰远征 and 铁拳街区.
        post("/api/v2/users/mine/favorites", "{\"gid\":1}");
        post("/api/v2/users/mine/favorites", "{\"gid\":2}");
        FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class, new Intent(top, FavoriteActivity.class)).setup().get();
        // The games tab loads first; tab index 1, selected next, is the topics list.
        waitFor(() -> texts(a.findViewById(R.id.favorite_pager)).contains("星辰远征|") && texts(a.findViewById(R.id.favorite_pager)).contains("铁拳街区|"));
        ((TabLayout) a.findViewById(R.id.favorite_tab)).getTabAt(1).select();
        waitFor(() -> texts(a.findViewById(R.id.favorite_pager)).contains("雨夜推理专题|"));
        // Topics are fetched in pages of 10 from offset 0.
        assertTrue(server.requests.toString().contains("GET /api/v2/users/mine/favorite_collections?offset=0&limit=10"));
    }

    /**
     * Sends JSON through the app's own client to the configured server host; the response is not
     * read, and the test relies only on the server's stored state.
     */
    static void post(String path, String json) throws Exception {
        ApiService.getInstance().httpClient.newCall(new Request.Builder().url(AppContext.getInstance().getServerHost() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute();
    }

    @Test
    public void settingsOfferUpdateAndSendPushSwitch() throws Exception {
        // A version code this large is taken as newer than the running app, so settings offers the
        // update and shows its version name.
        server.put("releases", "{\"version_code\":999999,\"version_name\":\"8.8.8\",\"min_version\":0,\"url\":\"@/dl/app.apk\",\"size\":1024}");
        TopActivity top = signedIn(server, "13500050002", "旧设置");
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class, new Intent(top, SettingActivity.class)).setup().get();
        TextView update = set.findViewById(R.id.setting_version_update);
        waitFor(() -> update.getText().toString().equals("点击更新（最新版：8.8.8）"));
        set.findViewById(R.id.activity_setting_push_daily).performClick();
        // Pressing the daily switch sets notifyType to 1 on the cached user only after the server
        // round trip, so it is waited for.
        waitFor(() -> AccountManager.getCurrentUser().notifyType == 1);
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("PATCH /api/v2/users/mine") && r.contains("\"notify_type\":1")));
    }
}
