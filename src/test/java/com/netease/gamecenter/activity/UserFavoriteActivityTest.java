/*
 * Checks that a favourite posted through the API shows in UserFavoriteActivity and is still listed
 * after the activity is recreated, using one Robolectric ActivityController for both checks.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AccountManager;

/** A player's favourite games; the list is still there after the screen is recreated (rotation). */
@RunWith(RobolectricTestRunner.class)
public class UserFavoriteActivityTest extends CommentSteps {
    @Test
    public void favoritesSurviveRecreation() throws Exception {
        TopActivity top = signedIn(server, "13500050011", "收藏者");
        // The favourite is posted before the screen is built, so the first load must already hold
        // game 1, which the list shows as 星辰远征.
        OldMeScreensTest.post("/api/v2/users/mine/favorites", "{\"gid\":1}");
        ActivityController<UserFavoriteActivity> c = Robolectric.buildActivity(UserFavoriteActivity.class,
                new Intent(top, UserFavoriteActivity.class).putExtra("uid", AccountManager.getCurrentUserId())).setup();
        waitFor(() -> texts(c.get().findViewById(R.id.container)).contains("星辰远征|"));
        // recreate destroys and rebuilds the activity on the same controller, so c.get() then
        // returns the new instance, and the second wait checks that instance's own reload.
        c.recreate();
        waitFor(() -> texts(c.get().findViewById(R.id.container)).contains("星辰远征|"));
    }
}
