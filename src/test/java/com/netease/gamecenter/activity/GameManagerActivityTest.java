package com.netease.gamecenter.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.Navigator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old download manager, started by its intent after a game was downloaded from its detail page: it lists the game as downloaded. */
@RunWith(RobolectricTestRunner.class)
public class GameManagerActivityTest extends CommentSteps {
    @Test
    public void listsADownloadedGame() throws Exception {
        int id = server.put("games", "{\"name_cn\":\"潮汐钟楼\",\"published_at\":-100,\"packs\":"
                + "[{\"id\":9301,\"package_name\":\"com.example.tidetower\",\"version_name\":\"1.0\",\"version\":10,\"size\":16384}]}");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        assertTrue(Navigator.open(top, "ypwv2://activity/game?_i_game_id=" + id));
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        waitFor(() -> "潮汐钟楼".contentEquals(((TextView) detail.findViewById(R.id.textView1)).getText()));
        detail.findViewById(R.id.download_state_view).performClick();
        waitFor(() -> server.requests.contains("GET /dl/com.example.tidetower.apk"));

        GameManagerActivity manager = Robolectric.buildActivity(GameManagerActivity.class, new Intent(top, GameManagerActivity.class)).setup().get();
        android.view.View list = manager.findViewById(R.id.activity_gamemanager_listview);
        waitFor(() -> texts(list).contains("潮汐钟楼|"));
        waitFor(() -> texts(list).contains("已下载|") || texts(list).contains("失败"));
        assertTrue(texts(list), texts(list).contains("已下载|"));
    }
}
