/*
 * Creates a team through the group_create link as a signed-in user. The name and intro are entered
 * on the first step, and the first submit runs the name-exists check. The avatar step then picks
 * and crops an image through the test Gallery. The second submit creates the team, and its request
 * body, result code and stored name are checked. A second test presses back with input present and
 * checks the dialog's message and horizontal centring.
 */
package com.netease.gamecenter.team;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.activity.UploadImageActivityTest.Gallery;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.netease.gamecenter.team.TeamSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a team by the group_create link: name and intro (name checked), then avatar picked, cropped and uploaded; the team is created. */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamActivityTest extends CommentSteps {
    @Test
    public void teamIsCreated() throws Exception {
        TopActivity top = signedIn(server, "13100005555", "登山队长");
        // Gallery is installed before the screen opens, so the later avatar pick can be completed
        // by Gallery.pickAndCrop.
        Gallery.install();
        Activity create = open(top, "ypwv2://activity/group_create");
        ((EditText) create.findViewById(R.id.title)).setText("山顶小组");
        ((EditText) create.findViewById(R.id.content)).setText("一起爬山看日出");
        // The first tap submits name and intro. The avatar step's imageLayout only appears once
        // the name check shown in the request log has passed.
        create.findViewById(R.id.header_layout_complete_btn).performClick();
        waitFor(() -> create.findViewById(R.id.imageLayout) != null);
        create.findViewById(R.id.imageLayout).performClick();
        Gallery.pickAndCrop(create);
        // The switch is toggled before the final submit, and the create body below must then carry
        // verify true.
        create.findViewById(R.id.switch_btn).performClick();
        create.findViewById(R.id.header_layout_complete_btn).performClick();
        waitFor(create::isFinishing);
        assertTrue(got(server, "GET /api/v2/groups/check-exists?name=") && got(server, "POST /upload"));
        // The create call is a POST to groups/0. Its avatar must be the uploaded image under the
        // server's /img/ path.
        assertTrue(got(server, "POST /api/v2/groups/0", "\"name\":\"山顶小组\"", "\"intro\":\"一起爬山看日出\"", "\"avatar\":\"" + server.base + "/img/", "\"verify\":true"));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The result intent carries the new team's id, which is read back through the API to
        // confirm the stored name.
        int id = shadowOf(create).getResultIntent().getIntExtra("id", 0);
        assertEquals("山顶小组", ApiService.getInstance().api.getTeamInfo(id).toBlocking().first().name);
    }

    @Test
    public void leavingWithInputAsksWithCentredMessage() throws Exception {
        TopActivity top = signedIn(server, "13100005556", "犹豫的队长");
        Activity create = open(top, "ypwv2://activity/group_create");
        ((EditText) create.findViewById(R.id.title)).setText("河边小组");
        // With a title typed, back raises a confirmation dialog instead of finishing.
        create.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(R.id.dialog_content);
        assertEquals("退出后本次输入的小组信息将不被保存", message.getText().toString());
        // The screen asks for its message centred.
        assertEquals(Gravity.CENTER_HORIZONTAL, message.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }
}
