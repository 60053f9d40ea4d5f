package com.netease.gamecenter.team;

import android.app.Activity;
import android.view.View;

import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.netease.gamecenter.team.TeamSteps.got;
import static org.junit.Assert.assertTrue;

/** A team's home, opened by its group_home link as the discover feed's team card opens it, lists the team's posts past the first page of 10. */
@RunWith(RobolectricTestRunner.class)
public class TeamIndexActivityTest extends CommentSteps {
    @Test
    public void homeListsTeamPostsPastFirstPage() throws Exception {
        int gid = server.put("groups", "{\"name\":\"晨跑小组\",\"intro\":\"每天六点出发\",\"permit\":1,\"rights\":1}");
        for (int i = 0; i < 12; i++)
            server.put("threads", "{\"uid\":2,\"group\":" + gid + ",\"tag_ids\":[1],\"title\":\"晨跑第" + i + "帖\",\"content\":\"c\",\"created_at\":-" + (60 + i * 60) + ",\"images\":[],\"videos\":[]}");
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        Activity home = open(top, "ypwv2://activity/group_home?_i_group_id=" + gid);
        View root = home.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("晨跑小组|") && texts(root).contains("帖子 12 · 成员 0|每天六点出发|"));
        scrollUntil(root, "晨跑第0帖", "晨跑第11帖");
        assertTrue(got(server, "GET /api/v2/groups/" + gid + "/thread_list", "offset=10"));
    }
}
