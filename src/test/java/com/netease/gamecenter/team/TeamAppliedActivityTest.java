/*
 * The owner of a team opens its pending applications through the group_apply_manage link. The test
 * seeds an applicant with a request text, waits for the row with its accept and reject labels, and
 * clicks accept. The row must change at once, a PATCH with op 2 must reach the server, and the
 * member list must grow to two.
 */
package com.netease.gamecenter.team;

import android.app.Activity;
import android.view.View;

import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.netease.gamecenter.team.TeamSteps.*;
import static org.junit.Assert.assertTrue;

/** The owner opens the pending applications by the group_apply_manage link and accepts one; the applicant becomes a member. */
@RunWith(RobolectricTestRunner.class)
public class TeamAppliedActivityTest extends CommentSteps {
    @Test
    public void ownerAcceptsApplication() throws Exception {
        TopActivity top = signedIn(server, "13100004444", "组长");
        int fan = server.put("users", "{\"nickname\":\"新来的\"}");
        int gid = myGroup(server, "{\"name\":\"钓鱼小组\",\"intro\":\"钓\",\"permit\":1,\"rights\":1}", 2);
        // The members record ties the new user to the group with the application text the page
        // must list.
        server.put("members", "{\"group\":" + gid + ",\"uid\":" + fan + ",\"member_type\":-1,\"desc\":\"想学钓鱼\"}");
        Activity applied = open(top, "ypwv2://activity/group_apply_manage?_i_id=" + gid);
        View root = applied.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("新来的|") && texts(root).contains("想学钓鱼|同意|拒绝|"));
        find(root, "同意").performClick();
        // The label changes to 已同意 straight after the click, before the server call is confirmed.
        assertTrue(texts(root).contains("已同意|"));
        waitFor(() -> got(server, "PATCH /api/v2/groups/" + gid + "/applies", "\"uid\":" + fan, "\"op\":2"));
        // A count of two shows the applicant listed as a member alongside the account already in
        // the group.
        waitFor(() -> ApiService.getInstance().api.getTeamMembers(gid, 0, 20).toBlocking().first().data.size() == 2);
    }
}
