/*
 * Drives the login screens end to end against the stub server. Each test stores a user record on
 * the server, opens the login route from the main screen, fills in and taps the screens that open,
 * and checks both the login request the server saw and the account AccountManager now holds.
 * openLogin sets the class-wide top field, so each test calls it before reading top.
 */
package com.netease.gamecenter.account;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AccountManager;
import unnamed.Navigator;
import unnamed.NotificationPopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in from the login route: by SMS code, by email and password, by a third-party account. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends CommentSteps {
    /** A banner's hide timer dies with an earlier test's looper; its static "showing" would refuse the next banner. */
    @org.junit.Before
    public void forgetBanner() {
        ReflectionHelpers.setStaticField(NotificationPopup.class, "showing", false);
    }

    /**
     * Set by openLogin. The SMS test reads it after sign-in to reach the fifth tab.
     */
    static TopActivity top;

    /** Opens the login route from the main screen once the device is registered. */
    static LoginActivity openLogin() throws Exception {
        top = started();
        // Fails the test at once if the router does not accept the login link.
        assertTrue(Navigator.open(top, "ypwv2://activity/login"));
        return (LoginActivity) next(top);
    }

    /** On a device the sign-in button's enter loop runs until the server has answered; Robolectric stops an endless loop after two
     * rounds, which idling plays at once, so a slower answer found the loop ended and the screen never closed. */
    static void loopsUntilAnswered(Activity screen) {
        // Reaches the button's private enterAnimator and its inner customAnimator, then sets the
        // private mRepeatCount to INFINITE. It must run before the click that starts the
        // animation.
        Object enter = ReflectionHelpers.getField(screen.findViewById(R.id.btn), "enterAnimator");
        ReflectionHelpers.setField(ValueAnimator.class, ReflectionHelpers.getField(enter, "customAnimator"), "mRepeatCount", ValueAnimator.INFINITE);
    }

    static boolean loggedIn(String account) {
        // Both must hold: the log shows a login POST, and the current user's true account equals
        // the one expected, such as 13912345678 after the SMS test.
        return server.requests.toString().contains("POST /api/v2/login") && account.equals(AccountManager.getCurrentUser().getTrueAccount());
    }

    @Test
    public void phoneNumberAndSmsCodeSignIn() throws Exception {
        // The user record the server answers with. Its nickname is what the fifth tab must show at
        // the end.
        server.put("users", "{\"nickname\":\"短信玩家\",\"bind_username\":\"13912345678\",\"login_type\":7}");
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.editText)).setText("1391234");
        // Checks that seven digits are not accepted before the full eleven-digit number is
        // entered.
        assertFalse(login.findViewById(R.id.btn).isEnabled());
        ((EditText) login.findViewById(R.id.editText)).setText("13912345678");
        login.findViewById(R.id.btn).performClick();
        LoginPhoneActivity code = (LoginPhoneActivity) next(login);
        assertEquals("13912345678", ((TextView) code.findViewById(R.id.phone)).getText().toString());
        int[] boxes = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6};
        // Fills the six one-digit boxes with 1 to 6, so the code sent is 123456.
        for (int i = 0; i < 6; i++) ((EditText) code.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        loopsUntilAnswered(code);
        code.findViewById(R.id.btn).performClick();
        waitFor(code::isFinishing);
        // The code screen must end with RESULT_OK, not just close.
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        assertTrue(loggedIn("13912345678"));
        // Switches to the fifth tab and waits until its nickname view exists and shows the
        // record's nickname.
        tap(top.findViewById(R.id.bottom_bar_tab5));
        waitFor(() -> top.findViewById(R.id.me_nickname) != null && "短信玩家".contentEquals(((TextView) top.findViewById(R.id.me_nickname)).getText()));
    }

    @Test
    public void emailAndPasswordSignIn() throws Exception {
        server.put("users", "{\"nickname\":\"邮箱玩家\",\"bind_username\":\"mail@example.com\",\"login_type\":1}");
        LoginActivity login = openLogin();
        // The fourth icon leads to the email screen rather than a third-party sign-in.
        tap(login.findViewById(R.id.icon4));
        LoginEmailActivity email = (LoginEmailActivity) next(login);
        ((EditText) email.findViewById(R.id.editText1)).setText("mail@example.com");
        ((EditText) email.findViewById(R.id.editText2)).setText("secret");
        loopsUntilAnswered(email);
        email.findViewById(R.id.btn).performClick();
        waitFor(email::isFinishing);
        assertTrue(loggedIn("mail@example.com"));
        assertEquals("邮箱玩家", AccountManager.getCurrentUser().nickname);
    }

    @Test
    public void qqWechatAndWeiboSignIn() throws Exception {
        // Registers one package record for com.tencent.mm with the shadow package manager before
        // the loop runs.
        android.content.pm.PackageInfo wx = new android.content.pm.PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new android.content.pm.ApplicationInfo();
        wx.applicationInfo.sourceDir = "/data/app/com.tencent.mm/base.apk";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        // Each pair is a login icon and the login_type the server must then see, for example icon1
        // with 11. openLogin runs again for every pair, so each sign-in starts from a fresh login
        // screen.
        for (int[] way : new int[][]{{R.id.icon1, 11}, {R.id.icon2, 16}, {R.id.icon3, 13}}) {
            LoginActivity login = openLogin();
            login.findViewById(way[0]).performClick();
            waitFor(login::isFinishing);
            assertTrue(server.requests.toString().contains("\"login_type\":" + way[1]));
            // The user must be a formal account whose loginType matches the pair's number.
            assertTrue(AccountManager.getCurrentUser().isFormalAccount() && AccountManager.getCurrentUser().loginType == way[1]);
        }
    }
}
