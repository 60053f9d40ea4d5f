/*
 * Drives logout from the profile edit screen against the stub server, then checks how the app
 * handles a session the server has already ended. The first half taps logout, confirms it in the
 * dialog, and checks that the server received the logout POST and that the account is no longer
 * formal. The second half signs in again and ends that new session with a raw POST carrying the
 * device token. It then reopens the edit screen and expects the login screen to start, with the
 * invalid-token toast. The order matters: the second open has to send the token the server has
 * just dropped.
 */
package com.netease.gamecenter.activity;

import android.app.Application;
import android.content.Intent;

import com.netease.gamecenter.R;
import com.netease.gamecenter.account.LoginActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AccountManager;
import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging out leaves a guest; a session the server has ended sends the user back to login. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends CommentSteps {
    @Test
    public void logoutThenEndedSessionAsksForLogin() throws Exception {
        TopActivity top = signedIn(server, "13500002222", "离开的玩家");
        assertTrue(Navigator.open(top, "ypwv2://activity/personal_info_edit"));
        EditAvatarActivity edit = (EditAvatarActivity) next(top);
        // The logout control is reached through scrolledTo before the tap, and the dialog's
        // positive button must then be pressed, because logout only proceeds once it is confirmed.
        tap(scrolledTo(edit.findViewById(R.id.edit_avatar_logout)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn));
        // The screen finishes only after logout completes, so the request and account checks below
        // wait for that.
        waitFor(edit::isFinishing);
        assertTrue(server.requests.toString().contains("POST /api/v2/logout"));
        assertFalse(AccountManager.isFormalAccount());

        // The server ends the session; the next request with it is refused.
        signIn("13500002222");
        HttpURLConnection end = (HttpURLConnection) new URL(server.base + "/api/v2/logout").openConnection();
        end.setRequestMethod("POST");
        // The raw request carries the device token in its base64 form, so the server ends the
        // session the app is still holding.
        end.setRequestProperty("X-Ypw-Token", AccountManager.getDeviceToken().getBase64Value());
        assertEquals(200, end.getResponseCode());
        Application app = RuntimeEnvironment.getApplication();
        // Clearing here means the peek below only sees activities started after the refused
        // request, not ones queued earlier.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(Navigator.open(top, "ypwv2://activity/personal_info_edit"));
        // Starting the edit screen sends a request with the ended token, and the refusal of that
        // request is what starts the login screen.
        next(top);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(app.getString(R.string.alert_error_token_invalid), ShadowToast.getTextOfLatestToast());
    }
}
