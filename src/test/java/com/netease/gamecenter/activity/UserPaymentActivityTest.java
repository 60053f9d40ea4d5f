/*
 * Seeds the server's payaccounts, recharges, payorders, presents and exchanges rows for the
 * signed-in user, then opens the wallet, bill or order screen by its route and waits for the
 * expected texts before asserting amounts and order. Rows carry negative created_at values, and
 * every assertion expects the row with the larger value first. Amounts are stored in hundredths of
 * the figure shown: 5000 recharged less 1800 spent leaves a balance of 3200, shown as 32.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Wallet: the balance is what the paid recharges leave after purchases; the bill lists both and scrolls to its oldest row. */
@RunWith(RobolectricTestRunner.class)
public class UserPaymentActivityTest extends CommentSteps {
    @Test
    public void balanceAndBill() throws Exception {
        TopActivity top = signedIn(server, "13500001202", "玩家1202");
        int uid = AccountManager.getCurrentUserId();
        server.put("payaccounts", "{\"uid\":" + uid + ",\"password\":\"123456\"}");
        // This 5000 recharge and the 1800 order below give the 3200 balance asserted at the end.
        server.put("recharges", "{\"uid\":" + uid + ",\"order_no\":\"T1\",\"amount\":5000,\"status\":4,\"payment\":2,\"created_at\":-7200}");
        server.put("payorders", "{\"uid\":" + uid + ",\"gid\":3,\"num\":1,\"total_yo_num\":1800,\"created_at\":-60}");
        Activity wallet = open(top, "ypwv2://activity/my_diamond");
        // 32 is the 3200 balance shown in whole units, so the price view only reads 32 once both
        // the recharge and the order have been counted.
        waitFor(() -> "32".equals(((TextView) wallet.findViewById(R.id.price)).getText().toString()));
        waitFor(() -> texts(wallet.findViewById(R.id.pager)).contains("充值完成"));
        String bill = texts(wallet.findViewById(R.id.pager));
        assertTrue(bill, bill.contains("小镇花园|") && bill.contains("购买成功"));
        // The purchase (created_at -60) must come before the recharge (-7200): the newer row is
        // listed first.
        assertTrue(bill.indexOf("小镇花园") < bill.indexOf("充值完成"));
        assertEquals(3200, AccountManager.getCurrentUser().payState.getBalance());
    }

    @Test
    public void billScrollsToItsOldestRow() throws Exception {
        TopActivity top = signedIn(server, "13500001204", "玩家1204");
        int uid = AccountManager.getCurrentUserId();
        // Row i has amount i*100 and is 86400*i older. For i = 25 that gives 2500 shown as +25, at
        // -2160000, so +25 is the oldest row and +1 the newest.
        for (int i = 1; i <= 25; i++) {
            server.put("recharges", "{\"uid\":" + uid + ",\"order_no\":\"B" + i + "\",\"amount\":" + i * 100 + ",\"status\":4,\"payment\":2,\"created_at\":" + -86400 * i + "}");
        }
        Activity wallet = open(top, "ypwv2://activity/my_diamond");
        scrollUntil(wallet.findViewById(R.id.pager), "+1", "+25");
        // The list is taken as the parent of the +25 row's view, so the scroll below acts on the
        // list that holds the bill rows.
        RecyclerView list = (RecyclerView) row(find(wallet.findViewById(R.id.pager), "+25")).getParent();
        list.scrollToPosition(0);
        // Back at position 0 the newest row +1 must show again; the surrounding pipes make the
        // match +1 alone and not +10 to +19.
        waitFor(() -> texts(list).contains("|+1|"));
    }

    @Test
    public void billScreensListEachRow() throws Exception {
        TopActivity top = signedIn(server, "13500001203", "玩家1203");
        int uid = AccountManager.getCurrentUserId();
        // Two orders: game 3 for 1800 at -60 and game 1 for 600 at -30. The newer game 1 order is
        // listed first, as 星辰远征|-6|, ahead of 小镇花园|-18|.
        server.put("payorders", "{\"uid\":" + uid + ",\"gid\":3,\"num\":1,\"total_yo_num\":1800,\"created_at\":-60}");
        server.put("payorders", "{\"uid\":" + uid + ",\"gid\":1,\"num\":1,\"total_yo_num\":600,\"created_at\":-30}");
        Activity bill = open(top, "ypwv2://activity/diamond_bill");
        waitFor(() -> texts(bill.findViewById(R.id.activity_pay_bill_list)).contains("小镇花园|"));
        String rows = texts(bill.findViewById(R.id.activity_pay_bill_list));
        // A 1970 date would mean a created_at shown as an epoch time near zero.
        assertTrue(rows, !rows.contains("1970") && rows.indexOf("星辰远征|-6|") < rows.indexOf("小镇花园|-18|"));
        Activity orders = open(top, "ypwv2://activity/diamond_order");
        waitFor(() -> texts(orders.findViewById(R.id.recyclerview)).contains("小镇花园|"));
        String bought = texts(orders.findViewById(R.id.recyclerview));
        // The order screen shows the same 1800 and 600 as 18 and 6 Yo钻.
        assertTrue(bought, bought.contains("消费|6|Yo钻|") && bought.contains("消费|18|Yo钻|"));
    }

    @Test
    public void giftRecordsListNewestFirst() throws Exception {
        TopActivity top = signedIn(server, "13500001205", "玩家1205");
        int uid = AccountManager.getCurrentUserId();
        server.put("presents", "{\"uid\":" + uid + ",\"to_uid\":7,\"gid\":3,\"created_at\":" + -86400 * 3 + "}");
        // The exchange (one day back) is newer than the gift (three days back), so its 兑换码兑换 row
        // must come before the 赠予 row.
        server.put("exchanges", "{\"uid\":" + uid + ",\"gid\":1,\"created_at\":" + -86400 + "}");
        Activity wallet = open(top, "ypwv2://activity/my_diamond");
        waitFor(() -> texts(wallet.findViewById(R.id.pager)).contains("兑换码兑换") && texts(wallet.findViewById(R.id.pager)).contains("赠予 "));
        String bill = texts(wallet.findViewById(R.id.pager));
        assertTrue(bill, bill.indexOf("兑换码兑换") < bill.indexOf("赠予 "));
    }
}
