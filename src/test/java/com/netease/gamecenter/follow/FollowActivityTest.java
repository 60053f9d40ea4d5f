/*
 * Seeds two users, signs in a third, and follows both through the API with blocking calls, so the
 * follows exist before the screen asks. The test then opens the my_follow route and expects both
 * nicknames in its list, and a first-page request for 20 follows at offset 0. The server and the
 * steps come from MeSteps.
 */
package com.netease.gamecenter.follow;

import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.me.MeSteps;
import com.netease.ypw.android.business.data.dto.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The my_follow route lists the players the user follows, 20 a page. */
@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest extends MeSteps {
    @Test
    public void myFollowListsTheFollowedPlayers() throws Exception {
        // Keeps the ids the server gives the two users, so they can be followed by uid.
        int a = server.put("users", "{\"nickname\":\"云雀\",\"login_type\":7}");
        int b = server.put("users", "{\"nickname\":\"鸬鹚\",\"login_type\":7}");
        TopActivity top = signedIn(server, "13700003333", "观鸟人");
        // Each follow is a request with a uid property, sent with toBlocking so it has completed
        // before the next line runs.
        for (int uid : new int[]{a, b}) {
            Request follow = new Request();
            follow.addProperties("uid", uid);
            ApiService.getInstance().api.addFollow(follow).toBlocking().first();
        }
        FollowActivity follows = (FollowActivity) open(top, "ypwv2://activity/my_follow");
        View list = follows.findViewById(R.id.recyclerview);
        // The trailing "|" makes each name match only at the end of a TextView's text.
        waitFor(() -> texts(list).contains("云雀|") && texts(list).contains("鸬鹚|"));
        // The first page is asked for with limit 20 and offset 0.
        assertTrue(server.requests.toString().contains("GET /api/v2/users/mine/follows?limit=20&offset=0"));
    }
}
