package com.netease.gamecenter.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.gamecenter.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;
import unnamed.AccountManager;

import static com.netease.gamecenter.comment.CommentSteps.*;
import static org.junit.Assert.assertTrue;

/** Mall: the grid, a product's detail, the order confirmed with Yo币; the server keeps the order and takes the coins. */
@RunWith(RobolectricTestRunner.class)
public class MallActivityTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() { server = StubServer.start(); }

    @After
    public void unregisterNetworkMonitor() { com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance()); }

    @Test
    public void exchangeVirtualProduct() throws Exception {
        TopActivity top = user("13500001201", ",\"credits\":500,\"level\":3");
        Activity mall = open(top, "ypwv2://activity/store");
        RecyclerView grid = mall.findViewById(R.id.recyclerview);
        waitFor(() -> find(grid, "小镇花园限定种子") != null);
        assertTrue(texts(grid).contains("120Yo币"));
        row(find(grid, "小镇花园限定种子")).performClick();
        Activity detail = next(mall);
        waitFor(() -> texts(detail.findViewById(android.R.id.content)).contains("立即兑换"));
        detail.findViewById(R.id.activity_product_detail_buy).performClick();
        Activity order = next(detail);
        assertTrue(texts(order.findViewById(android.R.id.content)).contains("120 Yo币"));
        order.findViewById(R.id.activity_order_confirm_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("兑换码:CARD"));
        assertTrue(server.requests.toString().contains("POST /api/v2/orders"));
        waitFor(() -> AccountManager.getCurrentUser().credits == 380);
    }

    /** Starts the app and signs in a new user whose row has these extra fields. */
    static TopActivity user(String phone, String extra) throws Exception {
        StubServer.start().put("users", "{\"nickname\":\"玩家" + phone.substring(7) + "\",\"bind_username\":\"" + phone + "\",\"login_type\":7" + extra + "}");
        TopActivity top = org.robolectric.Robolectric.buildActivity(TopActivity.class).setup().get();
        waitFor(AccountManager::hasDeviceToken);
        LogoutTest.signIn(phone);
        return top;
    }
}
