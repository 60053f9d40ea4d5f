package com.netease.gamecenter.me;

import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.robolectric.Robolectric;

import server.StubServer;
import unnamed.AccountManager;

/** Steps the Me-part tests share: CommentSteps' steps, with a sign-in that waits for the guest session to settle. */
public class MeSteps extends CommentSteps {

    /** Starts the main screen, lets its guest session settle, then signs in a new user. */
    public static TopActivity signedIn(StubServer server, String phone, String nickname) throws Exception {
        server.put("users", "{\"nickname\":\"" + nickname + "\",\"bind_username\":\"" + phone + "\",\"login_type\":7}");
        TopActivity top = started();
        waitFor(() -> AccountManager.hasDeviceToken() && AccountManager.isLoggedIn());
        signIn(phone);
        return top;
    }
}
