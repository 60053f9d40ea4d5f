package com.netease.gamecenter.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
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
        ActivityController<WifiActivity> c = openOn(
                ShadowScanResult.newInstance("YPW###小明", "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("YPW###小红", "02:00:00:00:00:03", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("YPW###小刚", "02:00:00:00:00:04", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("YPW###小丽", "02:00:00:00:00:05", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("YPW###小军", "02:00:00:00:00:06", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("CoffeeShop", "02:00:00:00:00:02", "[ESS]", -60, 2437),
                ShadowScanResult.newInstance("YPW###小华", "02:00:00:00:00:07", "[WPA2-PSK-CCMP]", -40, 2412));
        WifiActivity wifi = c.get();
        TextView title = (TextView) wifi.findViewById(R.id.secondary_activity_appbar_title);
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

    @Test
    public void wifiGoingOffWhileJoiningEndsTheConnectTask() throws Exception {
        ActivityController<WifiActivity> c = openOn(ShadowScanResult.newInstance("YPW###小明", "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -40, 2412));
        WifiActivity wifi = c.get();
        com.netease.gamecenter.comment.CommentSteps.tap(wifi.findViewById(R.id.ap_candidate1).findViewById(R.id.ap_img));
        // The join comes up on the hotspot's network, then Wi-Fi goes off before the host answers.
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.43.100"));
        shadowOf(info).setSSID("YPW###小明");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_INFO, info)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("创建热点失败", ((TextView) wifi.findViewById(R.id.secondary_activity_appbar_title)).getText().toString());
        // The progress task ends with the failed join, so the app's shared AsyncTask queue runs on while the screen stays.
        java.util.concurrent.CountDownLatch ran = new java.util.concurrent.CountDownLatch(1);
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
        org.junit.Assert.assertTrue(ran.await(5, java.util.concurrent.TimeUnit.SECONDS));
        c.pause().stop().destroy();
    }

    /** Opens the screen on the given scan and waits until it offers the share hotspots found. */
    private static ActivityController<WifiActivity> openOn(ScanResult... scan) throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(scan));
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
        return c;
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
        // the share manager is one per app: the next test's app makes its own
        org.robolectric.util.ReflectionHelpers.setStaticField(unnamed.ShareManager.class, "instance", null);
    }
}
