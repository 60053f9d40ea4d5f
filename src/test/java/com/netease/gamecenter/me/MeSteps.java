package com.netease.gamecenter.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ApiService;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;
import unnamed.AccountManager;
import unnamed.AccountRequest;
import unnamed.LoginResponse;
import unnamed.Navigator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the Me-part tests share: start the app, sign in, follow a link, wait, read the screen. */
public final class MeSteps {

    /** Starts the main screen, lets its guest session settle, then signs in a new user. */
    public static TopActivity signedIn(StubServer server, String phone, String nickname) throws Exception {
        server.put("users", "{\"nickname\":\"" + nickname + "\",\"bind_username\":\"" + phone + "\",\"login_type\":7}");
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        waitFor(() -> AccountManager.hasDeviceToken() && AccountManager.isLoggedIn());
        LoginResponse r = ApiService.getInstance().api.login(AccountRequest.create(phone, "t", 7)).toBlocking().first();
        AccountManager.onLoginSuccess(r.user, r.token);
        return top;
    }

    public static Activity open(Activity from, String link) throws Exception {
        assertTrue(link, Navigator.open(from, link));
        return next(from);
    }

    public static Activity next(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The texts of the visible views under view, each followed by "|". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** The first visible view under root whose text contains text. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }
}
