/*
 * Checks the detail page's download path end to end: detailOnWifi seeds a game with one pack,
 * reports Wi-Fi connected, starts the app and builds the detail screen from the game route.
 * Tapping the download state view must start an ACTION_VIEW intent with the APK MIME type, the
 * server must have served the APK file, and the download-manage route must then list the game by
 * name.
 */
package com.netease.gamecenter.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading a game from its detail page: the APK comes from the server, goes to the installer, and the download manager lists it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedGameManagerActivityTest extends CommentSteps {
    @Test
    public void detailButtonDownloadsHandsToInstallerAndManagerListsIt() throws Exception {
        GameDetailActivity detail = detailOnWifi("灯塔守望", "com.example.lighthouse", 9201);
        Application app = RuntimeEnvironment.getApplication();

        tap(detail.findViewById(R.id.download_state_view));
        final Intent[] install = new Intent[1];
        // Started intents are drained one per poll; only an ACTION_VIEW one is kept, and the
        // one-element array lets the lambda store it.
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install[0] = next;
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(server.requests.toString(), server.requests.contains("GET /dl/com.example.lighthouse.apk"));

        assertTrue(Navigator.open(detail, "ypwv2://activity/download_manage"));
        // The manager screen is built by hand from the intent the route recorded on the detail
        // page, since Robolectric does not launch it.
        DownloadedGameManagerActivity manager = Robolectric.buildActivity(DownloadedGameManagerActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) manager.findViewById(R.id.activity_gamemanager_listview);
        // The list fills after the screen starts, so its text is polled before visibility is
        // checked.
        waitFor(() -> texts(list).contains("灯塔守望|"));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** Puts a game with one pack in the server, turns Wi-Fi on, starts the app and opens the game's detail page by its route. */
    static GameDetailActivity detailOnWifi(String name, String packageName, int packId) throws Exception {
        // put returns the new game's id, which the route below carries.
        int id = server.put("games", "{\"name_cn\":\"" + name + "\",\"published_at\":-100,\"packs\":[{\"id\":" + packId + ",\"package_name\":\"" + packageName
                + "\",\"version_name\":\"1.0\",\"version\":10,\"size\":16384}]}");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TopActivity top = started();
        assertTrue(Navigator.open(top, "ypwv2://activity/game?_i_game_id=" + id));
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        // The title showing the name marks the game as loaded; contentEquals compares the
        // CharSequence without converting it.
        waitFor(() -> name.contentEquals(((TextView) detail.findViewById(R.id.textView1)).getText()));
        return detail;
    }
}
