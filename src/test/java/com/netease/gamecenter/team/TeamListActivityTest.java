/*
 * Checks that the team list, built from a plain intent, first shows the signed-in user's own group
 * with its intro under one heading and then the full group list. The last group appears only after
 * scrolling, and the list must have asked the server for both first pages.
 */
package com.netease.gamecenter.team;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.view.XSwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.netease.gamecenter.team.TeamSteps.*;

/** The legacy team list, started by its intent, shows the user's groups, then all groups. */
@RunWith(RobolectricTestRunner.class)
public class TeamListActivityTest extends CommentSteps {
    @Test
    public void showsMyTeamsThenAllTeams() throws Exception {
        TopActivity top = signedIn(server, "13100007777", "组员");
        myGroup(server, "{\"name\":\"围棋小组\",\"intro\":\"黑白\"}", 0);
        server.put("groups", "{\"name\":\"象棋小组\",\"intro\":\"楚河汉界\"}");
        // setup() takes the activity through create, start and resume, so its lists begin loading.
        Activity list = Robolectric.buildActivity(TeamListActivity.class, new Intent(top, TeamListActivity.class)).setup().get();
        View root = list.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("我的小组|围棋小组|黑白|+|全部小组|星辰舰队|"));
        RecyclerView rv = ((XSwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_layout)).getRecyclerView();
        // The second group is bound only near the end of the adapter, so the list is scrolled to
        // its last position before its name and intro are awaited.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor(() -> texts(root).contains("象棋小组|楚河汉界|"));
        // Both first pages must have been requested: the user's groups with vip=0 and offset=0,
        // and all groups from offset 0.
        waitFor(() -> got(server, "GET /api/v2/users/mine/groups", "vip=0", "offset=0") && got(server, "GET /api/v2/groups?", "offset=0"));
    }
}
