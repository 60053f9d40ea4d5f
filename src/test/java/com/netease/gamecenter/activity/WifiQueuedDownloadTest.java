/*
 * Starts on a game detail page set up on Wi-Fi, switches Robolectric's active network to mobile
 * data and taps the download button, then picks 加入下载队列 in the dialog that appears. It checks that
 * no apk request reaches the server while on mobile data. It then switches the active network back
 * to Wi-Fi, sends a CONNECTIVITY_ACTION broadcast, and waits until the button reads 安装 and the apk
 * has been fetched.
 */
package com.netease.gamecenter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import unnamed.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A download queued for Wi-Fi from the detail page's mobile-data dialog waits, even with Wi-Fi-only downloads off, and starts once Wi-Fi returns. */
@RunWith(RobolectricTestRunner.class)
public class WifiQueuedDownloadTest extends CommentSteps {
    @Test
    public void queuedDownloadStartsWhenWifiReturns() throws Exception {
        GameDetailActivity detail = DownloadedGameManagerActivityTest.detailOnWifi("风铃小径", "com.example.windchime", 9202);
        // With Wi-Fi-only downloads turned off, only the queue choice can keep the download from
        // starting on mobile data.
        AppSettings.getInstance().setDownloadWifiOnly(false);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of type mobile: the detail page now sees mobile data, which is what
        // brings up the dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        View button = detail.findViewById(R.id.download_state_view);
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加入下载队列") != null);
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "加入下载队列"));
        waitFor(() -> texts(button).contains("等待|"));
        // The pause gives any download request time to reach the server log before it is checked
        // for the apk.
        Thread.sleep(1000);
        assertFalse(server.requests.toString(), server.requests.contains("GET /dl/com.example.windchime.apk"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // setActiveNetworkInfo sends no broadcast of its own, so the app only learns of the change
        // through this one.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> texts(button).contains("安装|"));
        assertTrue(server.requests.toString(), server.requests.contains("GET /dl/com.example.windchime.apk"));
    }
}
