package com.netease.gamecenter.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ApiService;

import org.junit.After;
import org.junit.BeforeClass;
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

/** Steps the tests share: start the app, sign in, follow a link, wait, read the screen. A test class that extends it gets the
 * stand-in server and unregisters the NetworkMonitor after each test. */
public class CommentSteps {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }

    /** Starts the main screen and signs in a new user with this phone number and nickname. */
    public static TopActivity signedIn(StubServer server, String phone, String nickname) throws Exception {
        return signedIn(server, phone, nickname, "");
    }

    /** The same, with extra fields on the user's row (",\"credits\":230"). */
    public static TopActivity signedIn(StubServer server, String phone, String nickname, String extra) throws Exception {
        server.put("users", "{\"nickname\":\"" + nickname + "\",\"bind_username\":\"" + phone + "\",\"login_type\":7" + extra + "}");
        TopActivity top = started();
        signIn(phone);
        return top;
    }

    /** Registers the device, as a returning user's is: until the registration has answered, the app refuses its other calls
     * (and then registers anew), so on a fresh install the first screen may go without its data. The main thread waits without
     * running what the Application's start posted (an update check), which a returning user's token is there for. */
    public static void registered() throws Exception {
        AppContext.getInstance().initRequest();
        long end = System.currentTimeMillis() + 15000;
        while (!AccountManager.hasDeviceToken()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Starts the main screen on a registered device. */
    public static TopActivity started() throws Exception {
        registered();
        return Robolectric.buildActivity(TopActivity.class).setup().get();
    }

    /** Logs the user with this phone number in through the server. */
    public static void signIn(String phone) {
        LoginResponse r = ApiService.getInstance().api.login(AccountRequest.create(phone, "t", 7)).toBlocking().first();
        AccountManager.onLoginSuccess(r.user, r.token);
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
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The list row (the child of the RecyclerView, not of a comment's RichView) that holds view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView) || view.getParent() instanceof com.netease.gamecenter.richwidget.widget.RichView) view = (View) view.getParent();
        return view;
    }

    /** Waits for first, then scrolls its list down until last shows. */
    public static void scrollUntil(View root, String first, String last) throws Exception {
        waitFor(() -> find(root, first) != null);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) row(find(root, first)).getParent();
        waitFor(() -> {
            list.scrollBy(0, 200);
            return find(root, last) != null;
        });
    }

    /** Taps the middle of view as a finger would: the touch goes to the window, which hands it to whatever lies there. Refuses a
     * view that a user could not tap: hidden, 0 px, with its middle off screen, or with no label or picture. */
    public static void tap(View view) {
        // A view just shown (a dialog's button) is laid out on a coming frame, before a finger can reach it.
        for (int frame = 0; frame < 60 && (view.isLayoutRequested() || !view.isLaidOut()); frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        assertTrue(view + " is hidden", view.isShown());
        assertTrue(view + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        android.graphics.Rect screen = new android.graphics.Rect();
        root.getWindowVisibleDisplayFrame(screen);
        assertTrue(view + " is off screen", x >= 0 && y >= 0 && x < Math.min(root.getWidth(), screen.right) && y < Math.min(root.getHeight(), screen.bottom));
        assertTrue(view + " has no label or picture", labelled(view));
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the lists and scroll views that hold view until it is on screen, as a user does before tapping it; returns view. */
    public static View scrolledTo(View view) {
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        return view;
    }

    /** Whether a user sees what view is: a text or hint, a picture, or a shown child that has one. */
    static boolean labelled(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return false;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0 || text.getHint() != null && text.getHint().length() > 0) return true;
            for (android.graphics.drawable.Drawable d : text.getCompoundDrawables()) if (d != null) return true;
            if (view instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) view).getButtonDrawable() != null) return true;
        }
        if (view instanceof android.widget.ImageView && (((android.widget.ImageView) view).getDrawable() != null || view.getBackground() != null)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (labelled(((ViewGroup) view).getChildAt(i))) return true;
            return false;
        }
        return !(view instanceof TextView) && !(view instanceof android.widget.ImageView) && (view.getClass() != View.class || view.getBackground() != null);
    }

    /** The first visible view under root whose text contains text. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
