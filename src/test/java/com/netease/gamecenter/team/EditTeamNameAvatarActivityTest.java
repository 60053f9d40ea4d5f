/*
 * The owner edits a team's avatar and name through EditTeamNameAvatarActivity, opened from the
 * info page. The avatar is picked and cropped, and the test waits for its PATCH. The name is
 * changed in a child editor that is returned to the edit screen. The screen is then recreated to
 * check that the new name survives. Back must deliver the new avatar to the info page, which must
 * show the new name, and the server copy is read back.
 */
package com.netease.gamecenter.team;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.activity.UploadImageActivityTest.Gallery;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.netease.gamecenter.team.TeamSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner changes the team's avatar (picked, cropped, uploaded) and its name; the team page shows the new name. */
@RunWith(RobolectricTestRunner.class)
public class EditTeamNameAvatarActivityTest extends CommentSteps {
    @Test
    public void avatarAndNameAreSaved() throws Exception {
        TopActivity top = signedIn(server, "13100007777", "掌柜");
        Gallery.install();
        // The avatar starts empty, so any /img/ avatar later can only come from this test's
        // upload.
        int gid = myGroup(server, "{\"name\":\"茶馆小组\",\"intro\":\"喝茶\",\"avatar\":\"\",\"permit\":2,\"rights\":1}", 2);
        Activity info = open(top, "ypwv2://activity/group_info?_i_id=" + gid);
        View root = info.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("茶馆小组|"));
        info.findViewById(R.id.layout1).performClick();
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        // The controller is kept so the screen can be recreated later.
        ActivityController<EditTeamNameAvatarActivity> screen = Robolectric.buildActivity(EditTeamNameAvatarActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        Activity edit = screen.get();
        edit.findViewById(R.id.layout1).performClick();
        Gallery.pickAndCrop(edit);
        // The avatar PATCH must arrive on its own, before the name is touched.
        waitFor(() -> got(server, "PATCH /api/v2/groups/" + gid + " ", "\"avatar\":\"" + server.base + "/img/"));

        edit.findViewById(R.id.layout2).performClick();
        Activity name = next(edit);
        ((EditText) name.findViewById(R.id.edit_name)).setText("茶楼小组");
        name.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        waitFor(name::isFinishing);
        returnTo(edit, name);
        // the screen turns: what the server took stays on it and goes back to the team page
        edit = screen.recreate().get();
        assertTrue(texts(edit.getWindow().getDecorView()).contains("茶楼小组|"));
        // Back must leave a result intent carrying the uploaded avatar URL.
        edit.onBackPressed();
        assertTrue(shadowOf(edit).getResultIntent().getStringExtra("avatar").startsWith(server.base + "/img/"));
        returnTo(info, edit);
        assertTrue(texts(root).contains("茶楼小组|"));
        // The server copy is read directly, so the rename is proven beyond the page label.
        assertEquals("茶楼小组", ApiService.getInstance().api.getTeamInfo(gid).toBlocking().first().name);
    }
}
