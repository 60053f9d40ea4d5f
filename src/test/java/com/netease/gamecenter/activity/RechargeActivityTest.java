package com.netease.gamecenter.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.netease.gamecenter.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import unnamed.AccountManager;

import static com.netease.gamecenter.activity.MallActivityTest.user;
import static com.netease.gamecenter.comment.CommentSteps.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge: a quick amount creates the order on the pay server; the payment stand-in never pays, and the app says so. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() { server = StubServer.start(); }

    @After
    public void unregisterNetworkMonitor() { com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance()); }

    @Test
    public void quickAmountStaysUnpaid() throws Exception {
        TopActivity top = user("13500001203", "");
        server.put("payaccounts", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"password\":\"123456\"}");
        Activity recharge = open(top, "ypwv2://activity/recharge");
        RecyclerView quick = recharge.findViewById(R.id.quicklist);
        find(quick, "30元").performClick();
        recharge.findViewById(R.id.pay).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(popup.getContentView()), texts(popup.getContentView()).contains("第三方支付错误"));
        assertTrue(server.requests.toString(), server.requests.toString().contains("POST /pay/recharge?amount=3000"));
    }
}
