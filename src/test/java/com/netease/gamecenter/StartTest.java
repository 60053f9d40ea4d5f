package com.netease.gamecenter;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.activity.GameListActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.feeds.recommend.RecommendFeedsFragment;
import com.netease.gamecenter.view.BottomBar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import server.StubServer;
import unnamed.Navigator;
import unnamed.NetworkMonitor;
import com.hwangjr.rxbus.RxBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start job: the Application from the manifest, the launcher splash with the server's start
 * page, TopActivity with its five tabs, and the app's router.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static StubServer server;
    /** What the splash showed during the last launch: its countdown text and image controller. */
    static String countdownText;
    static String welcomeImage;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /** Idles the main looper until the condition holds, giving RxJava's threads time to answer. */
    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Starts the launcher activity and lets the splash run on; returns the TopActivity it opens. */
    static TopActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // On a fresh install the splash's start-page call may go before the registration has answered; it is refused and the
        // splash runs on with its default 3 s. A returning user's device is registered.
        CommentSteps.registered();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        final Activity welcome = Robolectric.buildActivity(cls, launcher).setup().get();
        final TextView countdown = (TextView) welcome.findViewById(R.id.countdown);
        waitFor(() -> countdown.getVisibility() == View.VISIBLE, 15000);
        countdownText = countdown.getText().toString();
        welcomeImage = String.valueOf(((SimpleDraweeView) welcome.findViewById(R.id.welcome_image)).getController());
        waitFor(welcome::isFinishing, 10000);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class, next).setup();
        waitFor(() -> top.get().getSupportFragmentManager().findFragmentByTag("1") != null, 5000);
        return top.get();
    }

    /** A process has one Application; the monitor singleton outlives each test's Application. */
    @After
    public void forgetApplication() {
        RxBus.get().unregister(NetworkMonitor.getInstance());
    }

    @Test
    public void launcherSplashOpensTopActivityWithTabs() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        TopActivity top = launch();
        assertTrue(server.requests.toString().contains("GET /api/v2/startpage/latest"));
        assertEquals("跳过 3s", countdownText);
        assertTrue(welcomeImage, welcomeImage.contains("splash1.png"));
        BottomBar bar = top.bottomBar;
        assertEquals(1, bar.currentTab);
        for (View tab : new View[]{bar.tabContainer1, bar.tabContainer2, bar.tabContainer3, bar.tabContainer4, bar.tabContainer5}) {
            assertEquals(View.VISIBLE, tab.getVisibility());
        }
        assertTrue(bar.getCurrentFragment() instanceof RecommendFeedsFragment);
        assertTrue(bar.tabIcon1.isSelected());
    }

    @Test
    public void routerOpensLinkedActivityAndRefusesUnknownOnes() throws Exception {
        TopActivity top = CommentSteps.started();
        shadowOf(top).clearNextStartedActivities();
        // game_new redirects to the game list route with type 1.
        assertTrue(Navigator.open(top, "ypwv2://activity/game_new"));
        Intent started = shadowOf(top).getNextStartedActivity();
        assertEquals(GameListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("type", 0));
        assertFalse(Navigator.open(top, "ypwv2://activity/no_such_page"));
        assertNull(shadowOf(top).getNextStartedActivity());
    }
}
