/*
 * Lists an app installed in Robolectric's package manager on the uninstall screen and checks its
 * size and its uninstall action. The test writes a sized file as the app's source, registers the
 * package, and refreshes ApkManager so the screen's data includes it. The screen is opened from
 * the intent Navigator starts for the uninstall link, the list is scanned for the app's label, and
 * the delete button must start the system's ACTION_DELETE intent for that package. The
 * NetworkMonitor is unregistered from RxBus after the test.
 */
package com.netease.gamecenter.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import unnamed.ApkManager;
import unnamed.Navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Managing installed apps: the uninstall screen lists the user's apps with their sizes and its button
 * asks the system to remove one.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageManagerActivityTest {

    @Test
    public void listsInstalledAppAndUninstallsIt() throws Exception {
        // The stub server is started without keeping a handle, since the test checks no requests.
        StubServer.start();
        java.io.File apk = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.apk");
        // The file is set to 3584 × 1024 bytes, 3.5 MB counting 1024 KB per MB, which is the size
        // the row must show.
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(apk, "rw")) { f.setLength(3584 * 1024); }
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.versionName = "3.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "便签";
        // The source file is the one sized above, which is where the listed size comes from.
        info.applicationInfo.sourceDir = apk.getPath();
        info.lastUpdateTime = 1700000000000L;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // ApkManager reads the installed packages again so the newly registered app is part of the
        // screen's data.
        ApkManager.getInstance().refresh();

        TopActivity top = CommentSteps.started();
        assertTrue(Navigator.open(top, "ypwv2://activity/uninstall_manage"));
        // Navigator only starts an intent; building the activity from that intent is what actually
        // creates the screen.
        PackageManagerActivity screen = Robolectric.buildActivity(PackageManagerActivity.class, shadowOf(top).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = null;
        // Holders that are not bound come back null and are skipped; if more than one row matches,
        // the last match is kept.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && "便签".equals(((TextView) holder.itemView.findViewById(R.id.name)).getText().toString())) {
                row = holder;
            }
        }
        assertTrue("便签 is listed", row != null);
        // 3.5MB matches the 3584 KB file written above.
        assertEquals("3.5MB", ((TextView) row.itemView.findViewById(R.id.size)).getText().toString());

        row.itemView.findViewById(R.id.delete).performClick();
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Removing an app is handed to the system through ACTION_DELETE with a package: URI naming
        // the app.
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
