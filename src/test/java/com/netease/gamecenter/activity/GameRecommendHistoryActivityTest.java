package com.netease.gamecenter.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import unnamed.NetworkMonitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history of today's games, opened as the recommend feed's today card opens it. */
@RunWith(RobolectricTestRunner.class)
public class GameRecommendHistoryActivityTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /** The Application is made again for each test; the network monitor singleton is not. */
    @After
    public void forgetApplication() {
        RxBus.get().unregister(NetworkMonitor.getInstance());
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void listsRecommendedGames() throws Exception {
        server.put("games", "{\"name_cn\":\"往期推荐测试游戏\",\"score\":9.6,\"updated_at\":-5,\"published_at\":-86400,\"hotlist_brief\":\"一句推荐语\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameRecommendHistoryActivity.class);
        GameRecommendHistoryActivity activity = Robolectric.buildActivity(GameRecommendHistoryActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 100 && !shows(root, "往期推荐测试游戏"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(shows(root, "往期推荐测试游戏"));
        assertTrue(server.requests.toString().contains("GET /api/v2/recommends?offset=0&limit=10"));
    }
}
