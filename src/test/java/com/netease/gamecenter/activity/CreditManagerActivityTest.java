/*
 * Signs in a user whose account carries a credit balance, seeds two credit records for that user,
 * and reaches the balance screen through the store route's coin button. It checks that the balance
 * shown is the account's and that records are listed newest first, with the spending shown as
 * negative and the earning with a plus sign.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Yo币: the mall header opens the balance and the user's records, newest first. */
@RunWith(RobolectricTestRunner.class)
public class CreditManagerActivityTest extends CommentSteps {
    @Test
    public void balanceAndRecords() throws Exception {
        TopActivity top = signedIn(server, "13500001204", "玩家1204", ",\"credits\":230");
        int uid = AccountManager.getCurrentUserId();
        server.put("credits", "{\"uid\":" + uid + ",\"credit\":350,\"reason\":\"完成新手任务\",\"created_at\":-86400}");
        // This record's created_at of -60 is later than the earning's -86400, so newest first puts
        // the -120 row above the +350 row.
        server.put("credits", "{\"uid\":" + uid + ",\"credit\":-120,\"reason\":\"兑换小镇花园限定种子\",\"created_at\":-60}");
        Activity mall = open(top, "ypwv2://activity/store");
        waitFor(() -> mall.findViewById(R.id.btn_yo) != null);
        tap(mall.findViewById(R.id.btn_yo));
        Activity coins = next(mall);
        assertEquals("230", ((TextView) coins.findViewById(R.id.activity_credit_manager_current_credit)).getText().toString());
        // Records arrive after the screen opens, so the older record is awaited before the order
        // is checked.
        waitFor(() -> texts(coins.findViewById(R.id.recyclerview)).contains("完成新手任务"));
        String shown = texts(coins.findViewById(R.id.recyclerview));
        assertTrue(shown, shown.contains("兑换小镇花园限定种子|") && shown.contains("-120|") && shown.indexOf("-120") < shown.indexOf("+350"));
    }
}
