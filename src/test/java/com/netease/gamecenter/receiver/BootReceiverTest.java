/*
 * Checks that a boot-completed broadcast starts the download service again, once the start
 * recorded when the app came up has been drained.
 */
package com.netease.gamecenter.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.netease.gamecenter.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * After the device boots, the download manager starts its service again.
 */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootStartsDownloadService() {
        // Starts the stub server; its return value is not needed here.
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
            // the start of the app already started it once
        }
        // setPackage limits the broadcast to the app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Runs the pending broadcast on the main looper before the started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
    }

    @org.junit.After
    public void unregisterNetworkMonitor() {
        // The monitor is unregistered from the shared bus after the test so it does not stay on it
        // for the next test.
        com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance());
    }
}
