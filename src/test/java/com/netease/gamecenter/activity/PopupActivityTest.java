/*
 * Drives the app's update check and forced-update flow end to end against the stub server. A
 * release is stored once for the class, and the started app fetches it into the UpdateManager
 * singleton. The yoplay_update route then launches PopupActivity, and the positive button on its
 * prompt starts a download whose progress dialog appears before the installer intent is fired.
 * Each stage is checked in order, since each one waits on state the stage before it produced.
 */
package com.netease.gamecenter.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.Navigator;
import unnamed.UpdateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update prompt: the release the server announces at start shows on the yoplay_update route; a forced update downloads behind the progress dialog, then starts the installer on the file. */
@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest extends CommentSteps {
    @BeforeClass
    public static void putRelease() throws Exception {
        // Version 9 and the minimum of 5 both lie above the version=1 the app reports in its
        // check, and the test then expects needUpdate; the download later shows up as a request
        // for /dl/app.apk.
        server.put("releases", "{\"version_code\":9,\"version_name\":\"2.0.0\",\"min_version\":5,\"url\":\"@/dl/app.apk\",\"title\":\"游戏中心 2.0\",\"msg\":\"新增夜间模式\",\"size\":1048576}");
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void updateRouteShowsLatestReleaseAndDownloadProgress() throws Exception {
        // A connected Wi-Fi network is set before the app starts, so the update check and the
        // download run with an active connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TopActivity top = started();
        final UpdateManager update = UpdateManager.getInstance();
        waitFor(() -> update.latestVersionCode == 9);
        assertTrue(server.requests.toString(), server.requests.toString().contains("GET /api/v2/releases/latest?version=1"));
        assertTrue(update.needUpdate);

        assertTrue(Navigator.open(top, "ypwv2://activity/yoplay_update"));
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("type", 0));
        Robolectric.buildActivity(PopupActivity.class, intent).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("游戏中心 2.0", text(prompt, R.id.dialog_title));
        assertEquals("新增夜间模式", text(prompt, R.id.dialog_content));

        tap(prompt.findViewById(R.id.dialog_positive_btn));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress != prompt); // shown; the app closes it once the download has ended, which may be already
        assertEquals("下载进度", text(progress, R.id.progress_dialog_title));
        waitFor(() -> server.requests.toString().contains("GET /dl/app.apk"));
        Intent[] installer = new Intent[1];
        // Started activities are taken off the queue one at a time until one has the APK MIME
        // type; the one-element array lets the lambda keep the last intent it read.
        waitFor(() -> (installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "application/vnd.android.package-archive".equals(installer[0].getType()));
        // The installer must point at the same URI the UpdateManager recorded for the finished
        // download.
        assertEquals(update.localUri, installer[0].getData().toString());
    }
}
