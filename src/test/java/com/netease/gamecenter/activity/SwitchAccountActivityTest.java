/*
 * Checks the account switch screen against a saved list of account groups. Each test creates users
 * on the fake server and logs them in through the real API client to get tokens. It signs one of
 * them in through AccountManager and writes a JSON list of groups, each a list of entry maps,
 * under the switch_account_list config key. It then opens the screen by its route and reads the
 * list adapter directly, using each row's check mark to see which account is current.
 */
package com.netease.gamecenter.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.RequestHeaderToken;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import unnamed.AccountManager;
import unnamed.AccountManager2;
import unnamed.AccountRequest;
import unnamed.ConfigCache;
import unnamed.LoginResponse;
import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The accounts kept on the device are listed, and choosing one signs it in with its kept token. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountActivityTest extends CommentSteps {
    /**
     * Logs in by phone through the API client and blocks on the first emitted response, so callers
     * get the user and token synchronously from the fake server.
     */
    static LoginResponse login(String phone) {
        return ApiService.getInstance().api.login(AccountRequest.create(phone, "t", 7)).toBlocking().first();
    }

    @Test
    public void choosingAKeptAccountSwitchesToIt() throws Exception {
        server.put("users", "{\"nickname\":\"甲\",\"bind_username\":\"13600000001\",\"login_type\":7}");
        server.put("users", "{\"nickname\":\"乙\",\"bind_username\":\"13600000002\",\"login_type\":7}");
        TopActivity top = started();
        // b logs in before a, but only a becomes the signed-in account; b's token is used only for
        // its kept entry.
        LoginResponse b = login("13600000002");
        LoginResponse a = login("13600000001");
        AccountManager.onLoginSuccess(a.user, a.token);
        // Round-trips the current device token through the shared mapper to get a separate object,
        // then swaps in b's token string, so b's kept token has the same shape as a real one.
        RequestHeaderToken kept = ApiService.getInstance().mapper.readValue(ApiService.getInstance().mapper.writeValueAsString(AccountManager.getDeviceToken()), RequestHeaderToken.class);
        kept.strToken = b.token;
        // Entry a holds only its id. Entry b also carries a nickname, an account and the
        // serialized token, which the switch uses to sign b in with its kept token.
        Map<String, Object> entryA = new HashMap<>(), entryB = new HashMap<>();
        entryA.put("user_id", a.user.id);
        entryB.put("user_id", b.user.id);
        entryB.put("nickname", "乙");
        entryB.put("account", "13600000002");
        entryB.put("token", ApiService.getInstance().mapper.writeValueAsString(kept));
        // The outer list holds one group that contains both entries.
        ConfigCache.putString("switch_account_list", ApiService.getInstance().mapper.writeValueAsString(Arrays.asList(Arrays.asList(entryA, entryB))));

        assertTrue(Navigator.open(top, "ypwv2://activity/account_switch"));
        SwitchAccountActivity sw = (SwitchAccountActivity) next(top);
        ListView list = (ListView) sw.findViewById(R.id.switch_list_view);
        // Two kept accounts give three rows, one row more than the accounts; only rows 0 and 1 are
        // used below.
        assertEquals(3, list.getAdapter().getCount());
        View rowB = list.getAdapter().getView(1, null, list);
        assertEquals("乙", ((TextView) rowB.findViewById(R.id.switch_item_uesr_name)).getText().toString());
        // b is not current yet, so its check mark is hidden.
        assertEquals(View.GONE, rowB.findViewById(R.id.switch_item_user_check).getVisibility());
        // The switch runs asynchronously after the click, so the test waits until AccountManager
        // reports b's id as current.
        list.performItemClick(rowB, 1, 1);
        waitFor(() -> AccountManager.getCurrentUserId() == b.user.id);
        assertEquals("乙", AccountManager.getCurrentUser().nickname);
        // The check mark moves after the switch: it is visible on b's row and hidden on a's row 0.
        // Both rows are freshly built views.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.switch_item_user_check).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.switch_item_user_check).getVisibility());
    }

    @Test
    public void signingInToAnotherKeptGroupListsThatGroup() throws Exception {
        server.put("users", "{\"nickname\":\"丙\",\"bind_username\":\"13600000003\",\"login_type\":7}");
        server.put("users", "{\"nickname\":\"丁\",\"bind_username\":\"13600000004\",\"login_type\":7}");
        server.put("users", "{\"nickname\":\"戊\",\"bind_username\":\"13600000005\",\"login_type\":7}");
        TopActivity top = started();
        LoginResponse a = login("13600000003"), c = login("13600000004"), d = login("13600000005");
        AccountManager.onLoginSuccess(a.user, a.token);
        Map<String, Object> entryA = new HashMap<>(), entryC = new HashMap<>(), entryD = new HashMap<>();
        entryA.put("user_id", a.user.id);
        entryC.put("user_id", c.user.id);
        entryC.put("nickname", "丁");
        entryD.put("user_id", d.user.id);
        entryD.put("nickname", "戊");
        // Two groups: a alone, then c with d. The screen first lists only a's group, which gives
        // two rows: one account plus the extra row.
        ConfigCache.putString("switch_account_list", ApiService.getInstance().mapper.writeValueAsString(Arrays.asList(Arrays.asList(entryA), Arrays.asList(entryC, entryD))));

        assertTrue(Navigator.open(top, "ypwv2://activity/account_switch"));
        SwitchAccountActivity sw = (SwitchAccountActivity) next(top);
        ListView list = (ListView) sw.findViewById(R.id.switch_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // The list is checked only after the login state is dispatched through AccountManager2.
        // The adapter then holds c's group of two accounts, which gives 4 rows.
        AccountManager.onLoginSuccess(c.user, c.token);
        AccountManager2.getInstance().dispatchState(true, 0);
        assertEquals(4, list.getAdapter().getCount());
        StringBuilder names = new StringBuilder();
        // Joins the names of the first three rows with '|' and checks that c and d both appear, in
        // any order.
        for (int i = 0; i < 3; i++) names.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.switch_item_uesr_name)).getText()).append('|');
        assertTrue(names.toString(), names.toString().contains("丁|") && names.toString().contains("戊|"));
    }
}
