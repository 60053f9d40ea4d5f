/*
 * Opens one team through its group_info link. In the first test a member waits for the name, post
 * count, intro and member count, checks that one avatar is shown, then quits through the confirm
 * dialog. The quit must reach the server as a DELETE on the user's groups. In the second test the
 * owner opens the permission row and picks the members-only option. That choice must PATCH permit
 * 0 and change the row's label.
 */
package com.netease.gamecenter.team;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.netease.gamecenter.team.TeamSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** One team, opened by its group_info link: a member sees its name, intro and members, and quits it. */
@RunWith(RobolectricTestRunner.class)
public class TeamInfoActivityTest extends CommentSteps {
    @Test
    public void memberSeesTeamAndQuits() throws Exception {
        TopActivity top = signedIn(server, "13100002222", "潜水员");
        int gid = myGroup(server, "{\"name\":\"深海小组\",\"intro\":\"周末一起潜水\",\"permit\":2,\"rights\":1}", 0);
        Activity info = open(top, "ypwv2://activity/group_info?_i_id=" + gid);
        View root = info.getWindow().getDecorView();
        // Zero posts and a member count of 1 mean the account is the group's only member.
        waitFor(() -> texts(root).contains("深海小组|帖子 0|") && texts(root).contains("周末一起潜水|小组成员|1|"));
        // One child in scroll_layout is one avatar for that one member.
        assertEquals("the member's avatar", 1, ((ViewGroup) info.findViewById(R.id.scroll_layout)).getChildCount());
        tap(scrolledTo(info.findViewById(R.id.quit_btn)));
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "残忍退出"));
        waitFor(info::isFinishing);
        // Quitting is a DELETE on the user's own group list, with the group id in the body.
        assertTrue(got(server, "DELETE /api/v2/users/mine/groups", "\"gid\":" + gid));
    }

    @Test
    public void ownerCanMakeTeamMembersOnly() throws Exception {
        TopActivity top = signedIn(server, "13100003333", "园长");
        int gid = myGroup(server, "{\"name\":\"秘密小组\",\"intro\":\"只给组员看\",\"permit\":2,\"rights\":1}", 2);
        Activity info = open(top, "ypwv2://activity/group_info?_i_id=" + gid);
        View root = info.getWindow().getDecorView();
        // The permission row starts out allowing everyone to browse and comment.
        waitFor(() -> texts(root).contains("允许所有人浏览和评论|"));
        tap(scrolledTo(info.findViewById(R.id.layout5)));
        // The option is looked up in the dialog raised by the row, and the assertion fails with a
        // message if it is missing.
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "禁止非小组成员浏览和评论");
        assertNotNull("no members-only row", row);
        tap(row);
        // The trailing space after the id limits the match to a PATCH on the group itself, which
        // must carry permit 0.
        waitFor(() -> got(server, "PATCH /api/v2/groups/" + gid + " ", "\"permit\":0"));
        // The row's label must switch to the members-only text once the choice is made.
        assertTrue(texts(root), texts(root).contains("禁止非小组成员浏览和评论|"));
    }
}
