package com.netease.gamecenter.activity;

import com.netease.gamecenter.comment.CommentSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Game acceleration (opened by its intent): the screen binds the VPN service and shows its state. */
@RunWith(RobolectricTestRunner.class)
public class VpnActivityTest extends CommentSteps {
    @BeforeClass
    public static void bindRealServices() {
        // As on a device, bindService creates the service and hands its onBind binder to the connection.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void screenBindsTheServiceAndShowsItsState() throws Exception {
        VpnActivity vpn = Robolectric.buildActivity(VpnActivity.class).setup().get();
        waitFor(() -> vpn.vpnService != null);
        assertTrue(texts(vpn.getWindow().getDecorView()).contains("该服务目前暂不可用"));
    }
}
