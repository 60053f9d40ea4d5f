/*
 * Covers a team's home, TeamIndexActivity, from four entry points. The first test seeds 12 posts
 * and scrolls until the second page, at offset 10, is requested. The second joins a team with
 * verify false and expects the post button to replace the join button. The third quits from the
 * info page reached from my teams and expects the team gone from my teams. The fourth applies to a
 * recommended team through its dialog and opens its home from the row. myTeams attaches
 * MyTeamFragment and waits for a named row.
 */
package com.netease.gamecenter.team;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.comment.CommentSteps;
import com.netease.gamecenter.team.TeamIndex.TeamIndexActivity;
import com.netease.gamecenter.team.myteamlist.MyTeamFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.netease.gamecenter.team.TeamSteps.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A team's home, opened by its group_home link as the discover feed's team card opens it, lists the team's posts past the first page of 10; a team that needs no approval is joined from its home at once; opened from my teams, a team quit on its info page leaves my teams on return; below my teams, a recommended team's join button applies and its row opens its home. */
@RunWith(RobolectricTestRunner.class)
public class TeamIndexActivityTest extends CommentSteps {
    @Test
    public void homeListsTeamPostsPastFirstPage() throws Exception {
        // server.put returns the group id used in the link.
        int gid = server.put("groups", "{\"name\":\"晨跑小组\",\"intro\":\"每天六点出发\",\"permit\":1,\"rights\":1}");
        for (int i = 0; i < 12; i++)
            server.put("threads", "{\"uid\":2,\"group\":" + gid + ",\"tag_ids\":[1],\"title\":\"晨跑第" + i + "帖\",\"content\":\"c\",\"created_at\":-" + (60 + i * 60) + ",\"images\":[],\"videos\":[]}");
        // The top activity is built directly, with no sign-in step.
        TopActivity top = Robolectric.buildActivity(TopActivity.class).setup().get();
        Activity home = open(top, "ypwv2://activity/group_home?_i_group_id=" + gid);
        View root = home.getWindow().getDecorView();
        // The header must show 12 posts, 0 members and the intro.
        waitFor(() -> texts(root).contains("晨跑小组|") && texts(root).contains("帖子 12 · 成员 0|每天六点出发|"));
        scrollUntil(root, "晨跑第0帖", "晨跑第11帖");
        assertTrue(got(server, "GET /api/v2/groups/" + gid + "/thread_list", "offset=10"));
    }

    @Test
    public void teamWithoutApprovalJoinsAtOnce() throws Exception {
        TopActivity top = signedIn(server, "13100005555", "路人");
        int gid = server.put("groups", "{\"name\":\"骑行小组\",\"intro\":\"周末骑行\",\"verify\":false,\"permit\":1,\"rights\":1}");
        Activity home = open(top, "ypwv2://activity/group_home?_i_group_id=" + gid);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("骑行小组|") && texts(home.getWindow().getDecorView()).contains("加入小组|")); // the button acts once both the team and its setting are in
        tap(home.findViewById(R.id.join_btn));
        waitFor(() -> home.findViewById(R.id.btn_add_post).isShown() && !home.findViewById(R.id.join_btn).isShown());
        // Joining without approval still sends an application, with an empty desc.
        assertTrue(got(server, "POST /api/v2/groups/" + gid + "/applies", "\"desc\":\"\""));
    }

    @Test
    public void teamQuitFromHomeLeavesMyTeams() throws Exception {
        TopActivity top = signedIn(server, "13100003333", "夜跑者");
        // myGroup adds the account to the group, so the team appears in my teams.
        myGroup(server, "{\"name\":\"夜跑小组\",\"intro\":\"九点集合\",\"permit\":2,\"rights\":1}", 0);
        MyTeamFragment teams = myTeams(top, "夜跑小组");
        View row = find(teams.getView(), "夜跑小组");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The loop above climbs to the RecyclerView's direct child, the row view that takes the
        // click.
        row.performClick();
        Intent intent = shadowOf(top).getNextStartedActivity();
        // The controller lets the home be paused, stopped and later restarted while the info
        // screen covers it.
        ActivityController<TeamIndexActivity> home = Robolectric.buildActivity(TeamIndexActivity.class, intent).setup();
        View root = home.get().getWindow().getDecorView();
        waitFor(() -> texts(root).contains("夜跑小组|") && home.get().findViewById(R.id.btn_add_post).isShown());
        // The app-bar text button opens the team's info screen.
        home.get().findViewById(R.id.secondary_activity_appbar_textbtn).performClick();
        home.pause().stop();
        Activity info = next(home.get());
        waitFor(() -> texts(info.getWindow().getDecorView()).contains("小组成员|") && info.findViewById(R.id.quit_btn).isShown());
        tap(scrolledTo(info.findViewById(R.id.quit_btn)));
        // The dialog's 残忍退出 button confirms the quit.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "残忍退出"));
        waitFor(info::isFinishing);
        // Restarting and resuming the home stands in for returning to it. It must then offer 加入小组
        // again.
        home.restart().start().resume();
        waitFor(() -> texts(root).contains("加入小组|"));
        home.get().onBackPressed();
        returnTo(top, home.get());
        // My teams must drop the group once the home has been returned to the top screen.
        waitFor(() -> find(teams.getView(), "夜跑小组") == null);
    }

    @Test
    public void recommendedTeamJoinButtonAppliesAndRowOpensHome() throws Exception {
        TopActivity top = signedIn(server, "13100004444", "登山客");
        myGroup(server, "{\"name\":\"登山小组\",\"intro\":\"周日登山\",\"permit\":1,\"rights\":1}", 0);
        MyTeamFragment teams = myTeams(top, "登山小组");
        RecyclerView list = (RecyclerView) row(find(teams.getView(), "登山小组")).getParent();
        // The list scrolls 200 px on each poll until the recommended team 星辰舰队 is bound.
        waitFor(() -> { list.scrollBy(0, 200); return find(teams.getView(), "星辰舰队") != null; });
        View row = row(find(teams.getView(), "星辰舰队"));
        shadowOf(top).clearNextStartedActivities();
        row.findViewById(R.id.join_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("申请加入“星辰舰队”小组"));
        // The join button must raise a dialog and must not start any screen.
        assertTrue(shadowOf(top).getNextStartedActivity() == null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn));
        // The confirmed application is sent to group 1.
        waitFor(() -> got(server, "POST /api/v2/groups/1/applies"));
        // The same row, clicked outside its button, opens the team's home.
        row.performClick();
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertTrue(intent != null && TeamIndexActivity.class.getName().equals(intent.getComponent().getClassName()));
    }

    /** Shows the account's team list (MyTeamFragment) over the main screen, once it lists the named team. */
    private static MyTeamFragment myTeams(TopActivity top, String name) throws Exception {
        MyTeamFragment teams = new MyTeamFragment();
        // commitNow attaches the fragment synchronously, so getView is ready for the wait.
        top.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, teams, "my").commitNow();
        waitFor(() -> find(teams.getView(), name) != null);
        return teams;
    }
}
