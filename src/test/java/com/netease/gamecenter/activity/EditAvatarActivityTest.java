/*
 * Drives profile editing through MeSteps helpers, each test signed in as its own account. The
 * first edits the nickname and intro from the own homepage, then checks the server copy and a
 * freshly opened homepage. The second checks that after an intro edit the level on the edit row
 * matches the level page. The third signs up a new account and checks the invite code's copied
 * text and the invite page URL.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.me.MeSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountManager;
import unnamed.ConfigCache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Editing one's own profile, opened by its edit button: a new nickname and intro are kept by the server and shown on the edit screen and the profile;
 * a new account copies its invite code and opens the invite page with it. */
@RunWith(RobolectricTestRunner.class)
public class EditAvatarActivityTest extends MeSteps {
    @Test
    public void newNicknameIsSavedAndShown() throws Exception {
        TopActivity top = signedIn(server, "13700004444", "旧名字");
        Activity own = open(top, "ypwv2://activity/personal_homepage?_i_uid=" + AccountManager.getCurrentUserId());
        tap(own.findViewById(R.id.secondary_activity_appbar_btn3));
        EditAvatarActivity edit = (EditAvatarActivity) next(own);
        tap(edit.findViewById(R.id.edit_avatar_name_layout));
        EditNameActivity name = (EditNameActivity) next(edit);
        ((EditText) name.findViewById(R.id.edit_name)).setText("新名字");
        name.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        waitFor(name::isFinishing);
        // Reads the nickname back through the app's own API client, blocking for its first result,
        // so the check is against what the server stored.
        assertEquals("新名字", ApiService.getInstance().api.getMyUserInfo().toBlocking().first().nickname);
        // Robolectric does not pass a finished activity's result back to its caller, so
        // onActivityResult is called by hand with request code 3 and RESULT_OK before the nickname
        // row is awaited.
        edit.onActivityResult(3, EditNameActivity.RESULT_OK, null);
        waitFor(() -> ((TextView) edit.findViewById(R.id.edit_avatar_nickname_display)).getText().toString().equals("新名字"));
        tap(edit.findViewById(R.id.intro_group));
        EditMyIntroActivity intro = (EditMyIntroActivity) next(edit);
        ((EditText) intro.findViewById(R.id.content)).setText("周末只玩独立游戏");
        intro.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        waitFor(intro::isFinishing);
        // A new homepage is opened rather than reusing the first, so its card is built from data
        // fetched after both edits.
        View card = open(top, "ypwv2://activity/personal_homepage?_i_uid=" + AccountManager.getCurrentUserId()).findViewById(R.id.user_detail);
        waitFor(() -> texts(card).contains("新名字|") && texts(card).contains("周末只玩独立游戏|"));
    }

    @Test
    public void levelRowShowsTheLevelPagesLevel() throws Exception {
        TopActivity top = signedIn(server, "13700004445", "等级玩家", ",\"reputation\":40,\"experience_points\":120,\"wealth\":60");
        EditAvatarActivity edit = (EditAvatarActivity) open(top, "ypwv2://activity/personal_info_edit");
        // The row is read only at the end, after the intro edit, so the check shows the edit left
        // it at the level the level page reports.
        TextView row = edit.findViewById(R.id.edit_avatar_level_number);
        // An edit sends the whole user back (its counters too); the level stays.
        tap(edit.findViewById(R.id.intro_group));
        EditMyIntroActivity intro = (EditMyIntroActivity) next(edit);
        ((EditText) intro.findViewById(R.id.content)).setText("只玩解谜");
        intro.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        waitFor(intro::isFinishing);
        tap(scrolledTo(edit.findViewById(R.id.my_level_detail)));
        android.app.Activity level = next(edit);
        // find matches part of a text, as the full text asserted next is longer than the label
        // searched for.
        waitFor(() -> find(level.getWindow().getDecorView(), "当前等级") != null);
        assertEquals("当前等级 Lv 7", ((TextView) find(level.getWindow().getDecorView(), "当前等级")).getText().toString());
        assertEquals("Lv7", row.getText().toString().trim());
    }

    @Test
    public void newAccountCopiesItsInviteCodeAndOpensTheInvitePage() throws Exception {
        TopActivity top = started();
        // The started app signs an account in on its own; signIn is called only after that.
        waitFor(AccountManager::isLoggedIn);
        signIn("13700004446"); // no account has this number yet: signing in makes one
        waitFor(() -> ConfigCache.getConfig("invite_template") != null);
        EditAvatarActivity edit = (EditAvatarActivity) open(top, "ypwv2://activity/personal_info_edit");
        TextView code = edit.findViewById(R.id.edit_avatar_my_invite_code);
        View enter = edit.findViewById(R.id.edit_avatar_enter_invite_group);
        // Both the code and the entry row fill in after the screen opens, so they are awaited
        // before either is tapped.
        waitFor(() -> code.length() > 0 && enter.isShown());
        tap(scrolledTo(edit.findViewById(R.id.edit_avatar_my_invite_group)));
        assertEquals("我在用游戏中心，邀请码 " + code.getText(), ((ClipboardManager) edit.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        tap(scrolledTo(enter));
        Intent web = shadowOf(edit).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The invite URL carries the code Base64-encoded with padding, using the platform default
        // charset for its bytes; a code of ABC, for example, gives invCode=QUJD.
        assertEquals(server.base + "/web/invite?from=app&invCode=" + java.util.Base64.getEncoder().encodeToString(code.getText().toString().getBytes()), web.getStringExtra("url"));
    }
}
