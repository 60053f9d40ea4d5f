/*
 * Exercises the mall against a stub server that stores orders and takes Yo币 from the buyer: grid,
 * product detail, order confirmation, order history and the per-user limit. Each test signs in its
 * own phone number and passes a credits field in the user JSON, so every balance starts from a
 * known value. The assertions follow state across screens: the confirmation dialog text, the POST
 * recorded by the server, and the current user's credits, which change only after the order round
 * trip, so they are checked inside waitFor.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mall: the grid, a product's detail, the order confirmed with Yo币; the server keeps the order and takes the coins, up to the product's limit per user. */
@RunWith(RobolectricTestRunner.class)
public class MallActivityTest extends CommentSteps {
    @Test
    public void exchangeVirtualProduct() throws Exception {
        // The trailing fragment is added to the user record, giving this buyer 500 Yo币 to start
        // with.
        TopActivity top = signedIn(server, "13500001201", "玩家1201", ",\"credits\":500");
        Activity mall = open(top, "ypwv2://activity/store");
        RecyclerView grid = mall.findViewById(R.id.recyclerview);
        // The grid is scrolled until the target product's row is bound; only then can find reach
        // it.
        scrollUntil(grid, "像素地牢周边徽章", "小镇花园限定种子");
        assertTrue(texts(grid).contains("120Yo币"));
        row(find(grid, "小镇花园限定种子")).performClick();
        Activity detail = next(mall);
        waitFor(() -> texts(detail.findViewById(android.R.id.content)).contains("立即兑换"));
        detail.findViewById(R.id.activity_product_detail_buy).performClick();
        Activity order = next(detail);
        assertTrue(texts(order.findViewById(android.R.id.content)).contains("120 Yo币"));
        order.findViewById(R.id.activity_order_confirm_btn).performClick();
        // The order is accepted once a dialog shows the redeem code; the dialog may not exist yet,
        // hence the null check inside the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("兑换码:CARD"));
        assertTrue(server.requests.toString().contains("POST /api/v2/orders"));
        // 500 minus the product's 120 gives 380; the balance is refreshed after the order returns,
        // so it is waited for.
        waitFor(() -> AccountManager.getCurrentUser().credits == 380);
    }

    /** The header's 兑换记录 lists the user's orders with who they go to. */
    @Test
    public void historyListsOrders() throws Exception {
        TopActivity top = signedIn(server, "13500001207", "玩家1207", ",\"credits\":900,\"level\":9");
        // The order is seeded directly for the current user, with product 3 and a recipient, so
        // the history has a row without going through checkout.
        server.put("orders", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"pid\":3,\"quantity\":1,\"cost\":800,\"created_at\":-60,\"stat\":0,\"order_no\":100777,\"recipient\":\"张三\",\"cellphone\":\"13500001207\",\"address\":\"海边路1号\"}");
        Activity mall = open(top, "ypwv2://activity/store");
        // The history button is tapped only once it is laid out with a width, because a click
        // before layout may not register.
        waitFor(() -> mall.findViewById(R.id.btn_history) != null && mall.findViewById(R.id.btn_history).getWidth() > 0);
        tap(mall.findViewById(R.id.btn_history));
        Activity history = next(mall);
        // The history row shows the product's name (游戏手柄) for pid 3; the pipe marks the end of one
        // text view in the texts output.
        waitFor(() -> texts(history.findViewById(android.R.id.content)).contains("游戏手柄|"));
        assertTrue(texts(history.findViewById(android.R.id.content)).contains("收件人:张三|"));
    }

    @Test
    public void limitRefusesAnOrderPastIt() throws Exception {
        // A 1000 Yo币 start lets the first two 120 Yo币 orders succeed on coins alone, so a refused
        // third order can only come from the limit.
        TopActivity top = signedIn(server, "13500001206", "玩家1206", ",\"credits\":1000");
        Activity mall = open(top, "ypwv2://activity/store");
        RecyclerView grid = mall.findViewById(R.id.recyclerview);
        scrollUntil(grid, "像素地牢周边徽章", "小镇花园限定种子");
        row(find(grid, "小镇花园限定种子")).performClick();
        Activity detail = next(mall);
        // The detail screen first reports 2 more units allowed for this user.
        waitFor(() -> texts(detail.findViewById(android.R.id.content)).contains("您还可兑换2件|"));
        // The detail keeps what it loaded, so a third order can be sent from it.
        for (int i = 1; i <= 3; i++) {
            detail.findViewById(R.id.activity_product_detail_buy).performClick();
            next(detail).findViewById(R.id.activity_order_confirm_btn).performClick();
            // The loop index is copied into an effectively final local so the lambda can use it;
            // each order is confirmed as sent before the next click.
            long sent = i;
            waitFor(() -> server.requests.stream().filter(r -> r.startsWith("POST /api/v2/orders")).count() == sent);
        }
        // The third order is refused, and the refusal appears as a popup window saying 已达上限.
        waitFor(() -> shadowOf(mall.getApplication()).getLatestPopupWindow() != null && texts(shadowOf(mall.getApplication()).getLatestPopupWindow().getContentView()).contains("已达上限"));
        // 1000 minus two orders of 120 is 760, which shows the refused third order took no coins.
        waitFor(() -> AccountManager.getCurrentUser().credits == 760);
        scrollUntil(grid, "像素地牢周边徽章", "小镇花园限定种子");
        row(find(grid, "小镇花园限定种子")).performClick();
        Activity again = next(mall);
        // A newly opened detail reloads from the server and reports 0 units left, with the buy
        // button disabled.
        waitFor(() -> texts(again.findViewById(android.R.id.content)).contains("您还可兑换0件|"));
        assertFalse(again.findViewById(R.id.activity_product_detail_buy).isEnabled());
        assertTrue(texts(again.findViewById(android.R.id.content)).contains("已达上限|"));
    }
}
