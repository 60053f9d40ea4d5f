/*
 * Drives the owner's path to promoting a member. The signed-in user is put as owner (type 2) of a
 * group that sets its own owner and admin titles, and a second user is put as an ordinary member
 * (type 0). The group page is opened by its route, and its member panel leads to the member list.
 * There the member's manage button opens a dialog menu; its second item must post the member's uid
 * to the group's members endpoint, after which the member's row shows the admin title.
 */
package com.netease.gamecenter.team;

import android.widget.ListView;

import android.app.Activity;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.netease.gamecenter.team.TeamSteps.*;
import static org.robolectric.Shadows.shadowOf;

/** The owner opens the members from the team page and promotes a member to admin. */
@RunWith(RobolectricTestRunner.class)
public class TeamMemberActivityTest extends CommentSteps {
    @Test
    public void ownerPromotesMember() throws Exception {
        TopActivity top = signedIn(server, "13100003333", "老船长");
        int mate = server.put("users", "{\"nickname\":\"大副\"}");
        int gid = myGroup(server, "{\"name\":\"远航小组\",\"intro\":\"出海\",\"permit\":2,\"rights\":1,\"owner_title\":\"船长\",\"admin_title\":\"舵手\"}", 2);
        server.put("members", "{\"group\":" + gid + ",\"uid\":" + mate + ",\"member_type\":0}");
        Activity info = open(top, "ypwv2://activity/group_info?_i_id=" + gid);
        waitFor(() -> texts(info.getWindow().getDecorView()).contains("远航小组|"));
        info.findViewById(R.id.member_click_panel).performClick();
        Activity members = next(info);
        View root = members.getWindow().getDecorView();
        // Waits until both rows are bound: the mate's name is present, and the owner's row shows
        // the owner title from the group JSON.
        waitFor(() -> find(root, "大副") != null && texts(row(find(root, "老船长"))).contains("老船长|船长|"));
        find(row(find(root, "大副")), "管理").performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pack_list);
        // performItemClick(1) picks the dialog list's second entry, which this test expects to
        // grant the admin role.
        shadowOf(menu).performItemClick(1);
        waitFor(() -> got(server, "POST /api/v2/groups/" + gid + "/members", "\"uid\":" + mate));
        // The row is looked up again by name and must now show the admin title set in the group
        // JSON.
        waitFor(() -> texts(row(find(root, "大副"))).contains("大副|舵手|"));
    }
}
