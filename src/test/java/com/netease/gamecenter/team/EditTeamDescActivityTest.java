/*
 * The owner of a team edits it from its info page. Two editors are opened in turn, one for the
 * intro and one for the admin title. For each, the text is changed and saved, the test waits for
 * the editor to finish and returns it to the info page. Then the page text must show the new
 * value. The final check requires both PATCH requests on the group in the server's request log.
 */
package com.netease.gamecenter.team;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.netease.gamecenter.team.TeamSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The owner edits the team's intro and its admin title from the team page; both are saved and shown. */
@RunWith(RobolectricTestRunner.class)
public class EditTeamDescActivityTest extends CommentSteps {
    @Test
    public void introAndAdminTitleAreSaved() throws Exception {
        TopActivity top = signedIn(server, "13100006666", "园长");
        // The group starts with intro 种花 and admin title 花匠, the values the page and the title
        // editor must show first.
        int gid = myGroup(server, "{\"name\":\"花园小组\",\"intro\":\"种花\",\"permit\":2,\"rights\":1,\"owner_title\":\"园长\",\"admin_title\":\"花匠\"}", 2);
        Activity info = open(top, "ypwv2://activity/group_info?_i_id=" + gid);
        View root = info.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("种花|"));
        info.findViewById(R.id.layout3).performClick();
        Activity desc = next(info);
        ((EditText) desc.findViewById(R.id.content)).setText("种花也种菜");
        desc.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        waitFor(desc::isFinishing);
        // The page is checked only after the finished editor has been returned to it with
        // returnTo.
        returnTo(info, desc);
        assertTrue(texts(root).contains("种花也种菜|"));

        info.findViewById(R.id.layout6).performClick();
        Activity title = next(info);
        EditText edit = (EditText) title.findViewById(R.id.edit_name);
        // The title editor opens pre-filled with the current admin title.
        assertEquals("花匠", edit.getText().toString());
        edit.setText("园丁");
        title.findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        waitFor(title::isFinishing);
        returnTo(info, title);
        assertTrue(texts(root).contains("园丁|"));
        // The trailing space after the id makes the prefix match only a PATCH on the group itself.
        // For gid 5, "PATCH /api/v2/groups/5 " does not match "PATCH /api/v2/groups/5/applies".
        assertTrue(got(server, "PATCH /api/v2/groups/" + gid + " ", "\"intro\":\"种花也种菜\"") && got(server, "PATCH /api/v2/groups/" + gid + " ", "\"admin_title\":\"园丁\""));
    }
}
