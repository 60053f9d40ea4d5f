/*
 * Starts the tools screen by intent for a signed-in user and follows its magic box button into
 * MagicBoxActivity. One test reads the recommended game's title, taps dislike, and checks both the
 * next title and the skip request logged by the server. The other makes the network look like
 * connected mobile data and confirms a download from the no-Wi-Fi button. It then turns
 * auto-download off from the app bar menu while watching the status of game 3's download task.
 */
package com.netease.gamecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.DownloadManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old tools page, started by its intent, opens the magic box: it shows one recommended game, and "dislike" passes to the next. */
@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest extends CommentSteps {
    @Test
    public void magicBoxShowsAGameAndDislikeMovesOn() throws Exception {
        TopActivity top = signedIn(server, "13500070002", "魔盒玩家");
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, new Intent(top, ToolsActivity.class)).setup().get();
        tools.findViewById(R.id.tools_magic_box_button).performClick();
        // next gives the activity the click started, so box is the screen the button really
        // launched.
        MagicBoxActivity box = (MagicBoxActivity) next(tools);
        TextView title = (TextView) box.findViewById(R.id.magic_game_title);
        // The title loads asynchronously, and this game is expected as the first recommendation.
        waitFor(() -> "小镇花园".contentEquals(title.getText()));
        box.findViewById(R.id.magic_dislike_btn).performClick();
        waitFor(() -> "像素地牢".contentEquals(title.getText()));
        // The skip request names game 3, the game that was disliked.
        assertTrue(server.requests.toString(), server.requests.toString().contains("POST /api/v2/magic_game/3/skip"));
    }

    /** On mobile data a confirmed download waits for Wi-Fi (Wi-Fi-only downloads, the default); turning auto-download off pauses it. */
    @Test
    public void autoDownloadOffPausesAWaitingDownload() throws Exception {
        TopActivity top = signedIn(server, "13500070003", "魔盒玩家");
        // Robolectric's shadow connectivity manager reports an active, connected mobile network,
        // so no Wi-Fi is present.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class, new Intent(top, ToolsActivity.class)).setup().get();
        tools.findViewById(R.id.tools_magic_box_button).performClick();
        MagicBoxActivity box = (MagicBoxActivity) next(tools);
        // Once a popup is up, back is pressed to dismiss it before waiting for the no-Wi-Fi
        // button.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        box.onBackPressed();
        waitFor(() -> box.findViewById(R.id.magic_no_wifi_btn).isShown());
        tap(box.findViewById(R.id.magic_no_wifi_btn));
        // The confirm dialog appears asynchronously. The wait checks both that a dialog exists and
        // that its window holds the 确定 (confirm) text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null);
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // Confirming must create a task for game 3 that reaches status 3 before auto-download is
        // changed.
        waitFor(() -> DownloadManager.getInstance().getTaskByGameId(3) != null && DownloadManager.getInstance().getTaskByGameId(3).status == 3);
        // The third app bar button opens the popup that holds the row for auto-downloading
        // recommended games.
        tap(box.findViewById(R.id.secondary_activity_appbar_btn3));
        tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "自动下载推荐的游戏"));
        box.onBackPressed();
        // After auto-download is turned off and the popup is left, the same task moves from status
        // 3 to status 2.
        waitFor(() -> DownloadManager.getInstance().getTaskByGameId(3).status == 2);
    }
}
