package com.netease.gamecenter.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wi-Fi share: the search finds the share hotspots nearby and offers them by their owner's name; any of the six can be joined.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

    @Test
    public void searchShowsNearbyShareHotspots() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("YPW###小明", "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("YPW###小红", "02:00:00:00:00:03", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("YPW###小刚", "02:00:00:00:00:04", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("YPW###小丽", "02:00:00:00:00:05", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("YPW###小军", "02:00:00:00:00:06", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("CoffeeShop", "02:00:00:00:00:02", "[ESS]", -60, 2437),
                ShadowScanResult.newInstance("YPW###小华", "02:00:00:00:00:07", "[WPA2-PSK-CCMP]", -40, 2412)));
        ActivityController<WifiActivity> c = Robolectric.buildActivity(WifiActivity.class, new Intent(app, WifiActivity.class)).create();
        // the host answers each scan at once, so the screen's rescan after a result would never end: later scans find nothing
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new java.util.ArrayList<>());
            }
        }, new android.content.IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        WifiActivity wifi = c.start().postCreate(null).resume().visible().get();
        TextView title = (TextView) wifi.findViewById(R.id.secondary_activity_appbar_title);
        for (int i = 0; i < 100 && !"选择加入身边的热点".equals(title.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("选择加入身边的热点", title.getText().toString());
        TextView first = (TextView) wifi.findViewById(R.id.ap_candidate1).findViewById(R.id.ap_name);
        assertEquals("小明", first.getText().toString());
        assertEquals(View.VISIBLE, first.getVisibility());
        // six share hotspots fill the six slots, the café's network is not one; the sixth can be joined too
        TextView sixth = (TextView) wifi.findViewById(R.id.ap_candidate6).findViewById(R.id.ap_name);
        assertEquals("小华", sixth.getText().toString());
        com.netease.gamecenter.comment.CommentSteps.tap(wifi.findViewById(R.id.ap_candidate6).findViewById(R.id.ap_img));
        assertEquals("连接中", title.getText().toString());
        assertEquals(View.VISIBLE, wifi.findViewById(R.id.ap_candidate6).findViewById(R.id.ap_progress).getVisibility());

        // Leaving the screen while it connects ends the progress task, so the app's shared AsyncTask queue runs on.
        c.pause().stop().destroy();
        java.util.concurrent.CountDownLatch ran = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
        org.junit.Assert.assertTrue(ran.await(5, java.util.concurrent.TimeUnit.SECONDS));
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
