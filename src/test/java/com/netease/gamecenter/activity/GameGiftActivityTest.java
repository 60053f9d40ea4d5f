/*
 * Signs a user in, seeds the fake server with a two-copy pay order for game 3, and follows two
 * users. It then opens the present_choose_user route for that game, picks both followed users,
 * sends, and confirms in the dialog. It checks that two POST /pay/present requests reached the
 * server, one per picked user, and that the screen's count of giftable copies falls from 2 to 0.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.ypw.android.business.data.dto.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;

/** Gifts: two bought copies of a game go to two followed users, one after the other. */
@RunWith(RobolectricTestRunner.class)
public class GameGiftActivityTest extends CommentSteps {
    @Test
    public void sendToEachPicked() throws Exception {
        TopActivity top = signedIn(server, "13500001205", "玩家1205");
        // The order's uid is read after signedIn, so the purchase belongs to the signed-in user.
        // Its num of 2 is what the screen later shows as 可赠送 2 份.
        server.put("payorders", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"gid\":3,\"num\":2,\"total_yo_num\":3600,\"created_at\":-60}");
        // Following ids 1 and 2 through the API, blocking on each call, makes them rows of the
        // choose-user list before the screen opens.
        for (int uid : new int[]{1, 2}) {
            Request follow = new Request();
            follow.addProperties("uid", uid);
            ApiService.getInstance().api.addFollow(follow).toBlocking().first();
        }
        Activity gift = open(top, "ypwv2://activity/present_choose_user?_i_gid=3");
        View list = gift.findViewById(R.id.recyclerview);
        // Waits for both the list rows and the count header, so the clicks below find loaded rows.
        waitFor(() -> find(list, "林间小鹿") != null && texts(gift.findViewById(android.R.id.content)).contains("可赠送 2 份"));
        row(find(list, "星河旅人")).performClick();
        row(find(list, "林间小鹿")).performClick();
        gift.findViewById(R.id.gift_send).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        tap(d.findViewById(R.id.dialog_give));
        waitFor(() -> texts(d.getWindow().getDecorView()).contains("赠送完成"));
        // Counts request lines in the server's log: one present per picked user gives 2.
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("POST /pay/present")).count());
        waitFor(() -> texts(gift.findViewById(android.R.id.content)).contains("可赠送 0 份"));
    }
}
