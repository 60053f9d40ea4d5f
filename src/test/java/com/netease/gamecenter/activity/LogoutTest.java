package com.netease.gamecenter.activity;

import android.app.Application;
import android.content.Intent;

import com.netease.gamecenter.R;
import com.netease.gamecenter.account.LoginActivity;
import com.netease.gamecenter.api.ApiService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import com.hwangjr.rxbus.RxBus;

import server.StubServer;
import unnamed.AccountManager;
import unnamed.AccountRequest;
import unnamed.LoginResponse;
import unnamed.Navigator;
import unnamed.NetworkMonitor;

import static com.netease.gamecenter.account.LoginActivityTest.next;
import static com.netease.gamecenter.account.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging out leaves a guest; a session the server has ended sends the user back to login. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    /** A process has one Application; the monitor singleton outlives each test's Application. */
    @After
    public void forgetApplication() {
        RxBus.get().unregister(NetworkMonitor.getInstance());
    }

    static void signIn(String phone) {
        LoginResponse r = ApiService.getInstance().api.login(AccountRequest.create(phone, "t", 7)).toBlocking().first();
        AccountManager.onLoginSuccess(r.user, r.token);
    }

    @Test
    public void logoutThenEndedSessionAsksForLogin() throws Exception {
        server.put("users", "{\"nickname\":\"离开的玩家\",\"bind_username\":\"13500002222\",\"login_type\":7}");
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        waitFor(AccountManager::hasDeviceToken);
        signIn("13500002222");
        assertTrue(Navigator.open(top, "ypwv2://activity/personal_info_edit"));
        EditAvatarActivity edit = (EditAvatarActivity) next(top);
        edit.findViewById(R.id.edit_avatar_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn).performClick();
        waitFor(edit::isFinishing);
        assertTrue(server.requests.toString().contains("POST /api/v2/logout"));
        assertFalse(AccountManager.isFormalAccount());

        // The server ends the session; the next request with it is refused.
        signIn("13500002222");
        HttpURLConnection end = (HttpURLConnection) new URL(server.base + "/api/v2/logout").openConnection();
        end.setRequestMethod("POST");
        end.setRequestProperty("X-Ypw-Token", AccountManager.getDeviceToken().getBase64Value());
        assertEquals(200, end.getResponseCode());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        assertTrue(Navigator.open(top, "ypwv2://activity/personal_info_edit"));
        next(top);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(app.getString(R.string.alert_error_token_invalid), ShadowToast.getTextOfLatestToast());
    }
}
