/*
 * Checks that the app-sharing screen lists an installed package whose icon is an
 * AdaptiveIconDrawable, and that tapping its icon marks it chosen. The package is registered
 * through Robolectric's shadow package manager with a label and an adaptive icon, then the
 * activity is built and laid out and its second grid cell is read. After each test the network
 * monitor singleton is taken off the RxBus.
 */
package com.netease.gamecenter.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.gamecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wi-Fi share, adding apps (a class of its own, as the share manager outlives a test): an installed app is
 * shared whatever drawable its icon is.
 */
@RunWith(RobolectricTestRunner.class)
public class AddShareActivityTest {

    @Test
    public void appWithAdaptiveIconIsShared() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.snake";
        info.applicationInfo = new ApplicationInfo();
        // The application entry carries the same package name, so lookups made from it, such as
        // for the label and icon, resolve to this package.
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "贪吃蛇";
        info.applicationInfo.sourceDir = "/data/app/com.example.snake/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        GradientDrawable layer = new GradientDrawable();
        // Without setSize a GradientDrawable reports no intrinsic size; 108 by 108 gives the
        // adaptive icon's layers a positive size, the full layer size adaptive icons use.
        layer.setSize(108, 108);
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(info.packageName, new AdaptiveIconDrawable(layer, layer));
        AddShareActivity add = Robolectric.buildActivity(AddShareActivity.class, new Intent(app, AddShareActivity.class)).setup().get();
        // The package's cell is expected at index 1, the second cell, not the first.
        View cell = ((GridView) add.findViewById(R.id.activity_addshare_apps_gridview)).getChildAt(1);
        assertEquals("贪吃蛇", ((TextView) cell.findViewById(R.id.addshare_app_name_textview)).getText().toString());
        cell.findViewById(R.id.addshare_app_icon_imageview).performClick();
        // A visible mask on the icon is what the test takes as the app being chosen.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.addshare_app_icon_mask_view).getVisibility());
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        // NetworkMonitor is a process-wide singleton on a process-wide bus, so it is unregistered
        // after every test instead of staying registered into the next one.
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
