package com.netease.gamecenter.activity;

import android.content.Intent;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

/** The old download manager, started by its intent after a game was downloaded from its detail page: it lists the game as downloaded. */
@RunWith(RobolectricTestRunner.class)
public class GameManagerActivityTest extends CommentSteps {
    @Test
    public void listsADownloadedGame() throws Exception {
        GameDetailActivity detail = DownloadedGameManagerActivityTest.detailOnWifi("潮汐钟楼", "com.example.tidetower", 9301);
        tap(detail.findViewById(R.id.download_state_view));
        // The manager lists the games it finds downloading or downloaded as it opens, so the user first sees the button offer the install.
        waitFor(() -> texts(detail.findViewById(R.id.download_state_view)).contains("安装|"));
        assertTrue(server.requests.toString(), server.requests.contains("GET /dl/com.example.tidetower.apk"));

        GameManagerActivity manager = Robolectric.buildActivity(GameManagerActivity.class, new Intent(detail, GameManagerActivity.class)).setup().get();
        android.view.View list = manager.findViewById(R.id.activity_gamemanager_listview);
        waitFor(() -> texts(list).contains("潮汐钟楼|"));
        waitFor(() -> texts(list).contains("已下载|") || texts(list).contains("失败"));
        assertTrue(texts(list), texts(list).contains("已下载|"));
    }

    @Test
    public void listsTheServersDownloadHistory() throws Exception {
        TopActivity top = signedIn(server, "13500009302", "下载玩家");
        int id = server.put("games", "{\"name_cn\":\"星砂旅人\",\"published_at\":-100,\"packs\":[{\"id\":9302,\"package_name\":\"com.example.starsand\",\"version_name\":\"1.0\",\"version\":10,\"size\":16384}]}");
        OldMeScreensTest.post("/api/v2/users/mine/downloads", "{\"gid\":" + id + "}");
        ActivityController<GameManagerActivity> manager = Robolectric.buildActivity(GameManagerActivity.class, new Intent(top, GameManagerActivity.class)).setup();
        android.view.View list = manager.get().findViewById(R.id.activity_gamemanager_listview);
        waitFor(() -> texts(list).contains("星砂旅人|"));
        // Closed as the user leaves it, so its download listeners don't outlive it into the next test.
        manager.pause().stop().destroy();
    }
}
