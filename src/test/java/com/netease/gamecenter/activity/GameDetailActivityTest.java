package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.activity.ImagePagerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;
import unnamed.AccountManager;
import unnamed.AccountRequest;
import unnamed.LoginResponse;
import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Game detail: the game route shows the game; favourite, screenshots and the facts page work from it. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static Activity next(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** Opens the game route from the main screen, signed in as a new player. */
    static GameDetailActivity openGame(int id) throws Exception {
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        waitFor(AccountManager::hasDeviceToken);
        server.put("users", "{\"nickname\":\"收藏家\",\"bind_username\":\"13600006666\",\"login_type\":7}");
        LoginResponse r = ApiService.getInstance().api.login(AccountRequest.create("13600006666", "t", 7)).toBlocking().first();
        AccountManager.onLoginSuccess(r.user, r.token);
        assertTrue(Navigator.open(top, "ypwv2://activity/game?_i_game_id=" + id));
        GameDetailActivity detail = (GameDetailActivity) next(top);
        waitFor(() -> "雾港谜案".contentEquals(((TextView) detail.findViewById(R.id.textView1)).getText()));
        return detail;
    }

    static int putGame() throws Exception {
        return server.put("games", "{\"name_cn\":\"雾港谜案\",\"developer\":\"灯塔工作室\",\"category\":\"解谜\",\"tags\":[\"解谜\"],\"intro\":\"在雾中的港口寻找真相。\",\"score\":8.1,\"published_at\":-100,"
                + "\"packs\":[{\"id\":9101,\"package_name\":\"com.example.foghaven\",\"version_name\":\"2.3.0\",\"version\":23,\"size\":52428800}]}");
    }

    @Test
    public void favouriteReachesTheServer() throws Exception {
        GameDetailActivity detail = openGame(putGame());
        detail.findViewById(R.id.collect).performClick();
        waitFor(() -> server.requests.toString().contains("POST /api/v2/users/mine/favorites"));
    }

    @Test
    public void screenshotOpensTheImagePager() throws Exception {
        GameDetailActivity detail = openGame(putGame());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.image_pager);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        ImagePagerActivity images = (ImagePagerActivity) next(detail);
        waitFor(() -> "1 / 2".contentEquals(((TextView) images.findViewById(R.id.indicator)).getText()));
    }

    @Test
    public void gameInfoShowsDeveloperAndVersion() throws Exception {
        GameDetailActivity detail = openGame(putGame());
        detail.findViewById(R.id.game_info_title).performClick();
        GameDetailInfoActivity info = (GameDetailInfoActivity) next(detail);
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("灯塔工作室|") && shown.contains("2.3.0"));
        assertEquals("雾港谜案", ((TextView) info.findViewById(R.id.textView1)).getText().toString());
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
