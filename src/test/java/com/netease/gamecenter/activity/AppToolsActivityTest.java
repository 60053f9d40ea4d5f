/*
 * Follows a tool game from the assist-tool route to the package installer. The server holds one
 * tool-category game with one pack, Wi-Fi is reported connected, and the tools screen is built
 * from the intent the route started. Once the tool's row is laid out its download button is
 * tapped, and the test waits for an ACTION_VIEW intent with the APK MIME type and for the server
 * to see the APK fetch and a download record post.
 */
package com.netease.gamecenter.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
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

/**
 * Downloading a game: the download button of a tool fetches its APK from the server, checks it and
 * hands it to the package installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppToolsActivityTest extends CommentSteps {
    /**
     * Scans only the rows currently attached to the list and returns the first whose name text
     * equals the given name exactly, or null; rows scrolled out of view are not found, so callers
     * scroll first, and children lacking the name view are skipped.
     */
    static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.app_tools_item_name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void downloadButtonFetchesApkAndOpensInstaller() throws Exception {
        server.put("games", "{\"name_cn\":\"清理助手\",\"category\":\"tool\",\"published_at\":-100,\"packs\":"
                + "[{\"id\":9101,\"package_name\":\"com.example.cleanhelper\",\"version_name\":\"2.0\",\"version\":20,\"size\":8192}]}");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TopActivity top = started();
        assertTrue(Navigator.open(top, "ypwv2://activity/assist_tool"));
        // Robolectric records a started activity instead of launching it, so the tools screen is
        // built by hand from the intent the top activity started.
        AppToolsActivity tools = Robolectric.buildActivity(AppToolsActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) tools.findViewById(R.id.app_tools_list);
        waitFor(() -> {
            // Each poll selects the last position, pulling later rows into layout, because the
            // tool's row may only exist once the list has loaded.
            list.setSelection(list.getAdapter().getCount() - 1);
            return row(list, "清理助手") != null;
        });

        list.setSelection(list.getPositionForView(row(list, "清理助手")));
        // Idling the main looper runs the layout the selection scheduled, so the row looked up
        // next is on screen when tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(row(list, "清理助手").findViewById(R.id.app_tools_item_download_btn));
        final Intent[] install = new Intent[1];
        waitFor(() -> {
            // Each poll takes the next recorded start; intents other than ACTION_VIEW are dropped
            // until the installer intent appears, and the one-element array lets the lambda keep
            // it.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().getPath().endsWith(".apk"));
        assertTrue(server.requests.toString(), server.requests.contains("GET /dl/com.example.cleanhelper.apk"));
        waitFor(() -> server.requests.toString().contains("POST /api/v2/users/mine/downloads"));
        assertTrue(server.requests.toString().contains("POST /api/v2/users/mine/downloads"));
    }
}
