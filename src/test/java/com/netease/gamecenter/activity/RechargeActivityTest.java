/*
 * Exercises the pay flows against the stub server: a quick or typed recharge amount, and buying
 * paid game 10 either with no balance or with enough balance and the pay password. Amounts travel
 * in hundredths, so the 30元 tile becomes amount=3000 and the price 1800 shows as 18.00.
 * buyPaidGame sets up an account, opens the game page and confirms its purchase popup. The tests
 * then follow whichever dialog the balance leads to.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge, alone or to buy a paid game: the order reaches the pay server; the payment stand-in never pays, and the app says so. */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest extends CommentSteps {
    /** A banner's hide timer dies with an earlier test's looper; its static "showing" would refuse the next banner. */
    @org.junit.Before
    public void forgetBanner() { org.robolectric.util.ReflectionHelpers.setStaticField(unnamed.NotificationPopup.class, "showing", false); }

    @Test
    public void quickAmountStaysUnpaid() throws Exception {
        TopActivity top = signedIn(server, "13500001203", "玩家1203");
        // The pay account stores the plain "123456"; only buyPaidGame stores the value
        // PayPasswordRequest.create derives, and only that path types the password in.
        server.put("payaccounts", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"password\":\"123456\"}");
        Activity recharge = open(top, "ypwv2://activity/recharge");
        RecyclerView quick = recharge.findViewById(R.id.quicklist);
        find(quick, "30元").performClick();
        tap(recharge.findViewById(R.id.pay));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The error text is checked in the popup, and the request log then shows the 30元 choice
        // sent as amount=3000.
        assertTrue(texts(popup.getContentView()), texts(popup.getContentView()).contains("第三方支付错误"));
        assertTrue(server.requests.toString(), server.requests.toString().contains("POST /pay/recharge?amount=3000"));
    }

    @Test
    public void manualAmountWithALeadingZeroStaysUnpaid() throws Exception {
        TopActivity top = signedIn(server, "13500001212", "玩家1212");
        server.put("payaccounts", "{\"uid\":" + AccountManager.getCurrentUserId() + ",\"password\":\"123456\"}");
        Activity recharge = open(top, "ypwv2://activity/recharge");
        EditText field = recharge.findViewById(R.id.editText);
        // The request count taken here lets the later sublist cover only what this test sends.
        int before = server.requests.size();
        // None of these charges: a quick amount, then the empty field focused; 12345 then a sixth digit; eight digits sent with Done.
        find(recharge.findViewById(R.id.quicklist), "30元").performClick();
        field.requestFocus();
        tap(recharge.findViewById(R.id.pay));
        field.append("12345");
        field.append("6");
        tap(recharge.findViewById(R.id.pay));
        field.setText("50000000");
        // Calling onEditorAction directly runs the field's Done-key handling without a soft
        // keyboard.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        field.setText("");
        // After the field is cleared, 0 and 8 are typed as separate edits; the request the next
        // tap sends is expected as amount=800, which is eight in hundredths.
        field.append("0");
        field.append("8");
        tap(recharge.findViewById(R.id.pay));
        waitFor(() -> server.requests.toString().contains("POST /pay/recharge?amount=800"));
        String sent = server.requests.subList(before, server.requests.size()).toString();
        // The wait above already saw one recharge, so equal first and last positions mean exactly
        // one was sent since the snapshot and none of the earlier attempts charged.
        assertTrue(sent, sent.indexOf("/pay/recharge") == sent.lastIndexOf("/pay/recharge"));
    }

    /** Opens the paid game 10 (price 1800) for a new player with a pay password and the given paid balance, and takes one copy. */
    static Activity buyPaidGame(String phone, int paidBalance) throws Exception {
        // The name is built from the phone number's tail, so 13500001209 signs in as 玩家1209.
        TopActivity top = signedIn(server, phone, "玩家" + phone.substring(7));
        int uid = AccountManager.getCurrentUserId();
        server.put("payaccounts", "{\"uid\":" + uid + ",\"password\":\"" + unnamed.PayPasswordRequest.create("123456").payPassword + "\"}");
        // A zero balance writes no recharge record at all; a positive one adds a single record
        // with that amount.
        if (paidBalance > 0) server.put("recharges", "{\"uid\":" + uid + ",\"amount\":" + paidBalance + ",\"status\":4}");
        Activity game = open(top, "ypwv2://activity/game?_i_game_id=10");
        waitFor(() -> texts(game.findViewById(android.R.id.content)).contains("王国守卫"));
        // Tapping the download control of a paid game opens the purchase popup, whose text must
        // name the game before its pay button is tapped.
        game.findViewById(R.id.download_state_view).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View param = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(texts(param), texts(param).contains("王国守卫"));
        tap(param.findViewById(R.id.pay));
        return game;
    }

    @Test
    public void paidGameBuyStaysUnpaid() throws Exception {
        buyPaidGame("13500001209", 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With no balance the purchase leads to an alert; its positive button goes on to a
        // recharge for the full price 1800, which ends in the third-party pay error.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).contains("第三方支付错误"));
        assertTrue(server.requests.toString(), server.requests.toString().contains("POST /pay/recharge?amount=1800"));
    }

    @Test
    public void paidGameBoughtWithPayPassword() throws Exception {
        Activity game = buyPaidGame("13500001210", 2000);
        // With 2000 against the price 1800, the flow shows the pay-confirm dialog instead of the
        // alert, and typing the six digits into its password field leads on to the detail screen.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof unnamed.PayConfirmDialog);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.set_pswd_fake_edit)).setText("123456");
        Activity detail = next(game);
        assertTrue(texts(detail.findViewById(android.R.id.content)), texts(detail.findViewById(android.R.id.content)).contains("王国守卫"));
        // The purchase is checked by a pay_download request carrying gid 10; leaving the detail
        // screen then brings the request for the paid download URL.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /pay/pay_download") && r.contains("\"gid\":10")));
        detail.onBackPressed();
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /pay/paid_download_url?gid=10")));
    }

    @Test
    public void countKeptFromAnEarlierPopupIsHeldToTheCopiesLeft() throws Exception {
        TopActivity top = signedIn(server, "13500001211", "玩家1211");
        int uid = AccountManager.getCurrentUserId();
        server.put("payaccounts", "{\"uid\":" + uid + ",\"password\":\"123456\"}");
        Activity game = open(top, "ypwv2://activity/game?_i_game_id=10");
        waitFor(() -> texts(game.findViewById(android.R.id.content)).contains("王国守卫"));
        game.findViewById(R.id.download_state_view).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow first = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Two taps on add raise the popup's count from 1 to 3.
        tap(first.getContentView().findViewById(R.id.add));
        tap(first.getContentView().findViewById(R.id.add));
        assertTrue(texts(first.getContentView()), texts(first.getContentView()).contains("|3|"));
        first.dismiss();
        // Two of the three copies a player may hold are bought; the gift screen offers the last one.
        server.put("payorders", "{\"uid\":" + uid + ",\"gid\":10,\"num\":2,\"total_yo_num\":3600,\"created_at\":-60}");
        Activity gift = open(top, "ypwv2://activity/present_choose_user?_i_gid=10");
        gift.findViewById(R.id.buy).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != first
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.buy_count) != null);
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String shown = texts(second.getContentView());
        second.dismiss();
        // The gift popup shows 1 rather than the 3 chosen earlier, and its total is one copy's
        // 1800 shown as 18.00.
        assertTrue(shown, shown.contains("|1|") && shown.contains("总价 18.00 Yo钻"));
    }
}
