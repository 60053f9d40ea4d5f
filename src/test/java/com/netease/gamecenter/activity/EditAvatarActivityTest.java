package com.netease.gamecenter.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

import static com.netease.gamecenter.me.MeSteps.next;
import static com.netease.gamecenter.me.MeSteps.open;
import static com.netease.gamecenter.me.MeSteps.signedIn;
import static com.netease.gamecenter.me.MeSteps.waitFor;
import static org.junit.Assert.assertEquals;

/** Editing one's own profile: a new nickname is kept by the server and shown on the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class EditAvatarActivityTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Test
    public void newNicknameIsSavedAndShown() throws Exception {
        TopActivity top = signedIn(server, "13700004444", "旧名字");
        EditAvatarActivity edit = (EditAvatarActivity) open(top, "ypwv2://activity/personal_info_edit");
        edit.findViewById(R.id.edit_avatar_name_layout).performClick();
        EditNameActivity name = (EditNameActivity) next(edit);
        ((EditText) name.findViewById(R.id.edit_name)).setText("新名字");
        name.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        waitFor(name::isFinishing);
        assertEquals("新名字", ApiService.getInstance().api.getMyUserInfo().toBlocking().first().nickname);
        edit.onActivityResult(3, EditNameActivity.RESULT_OK, null);
        waitFor(() -> ((TextView) edit.findViewById(R.id.edit_avatar_nickname_display)).getText().toString().equals("新名字"));
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
