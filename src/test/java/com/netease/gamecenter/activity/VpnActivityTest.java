package com.netease.gamecenter.activity;

import android.app.Activity;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;

import unnamed.VpnConfigManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Game acceleration (opened by its intent, as the tools page opens it): the screen gets its VPN server from the stand-in server, 开启 runs the bound VPN service through it, 关闭 stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnActivityTest.DeviceTunnel.class)
public class VpnActivityTest extends CommentSteps {
    /** Robolectric has no VPN tunnel (its Builder parses addresses with a method the JVM lacks, and checks apps with a package service it lacks): the device's tun interface is a file here. */
    @Implements(VpnService.Builder.class)
    public static class DeviceTunnel {
        @RealObject VpnService.Builder builder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addRoute(String address, int prefixLength) {
            return builder;
        }

        @Implementation
        protected VpnService.Builder addDisallowedApplication(String packageName) {
            return builder;
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            return ParcelFileDescriptor.open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tun"), ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    @BeforeClass
    public static void bindRealServices() {
        // As on a device, bindService creates the service and hands its onBind binder to the connection.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void toggleTurnsTheVpnOnAndOff() throws Exception {
        VpnActivity vpn = Robolectric.buildActivity(VpnActivity.class).setup().get();
        TextView toggle = vpn.findViewById(R.id.setting_vpn);
        waitFor(() -> toggle.isEnabled() && vpn.vpnService != null);
        assertEquals(8388, VpnConfigManager.getInstance().getProfile().port);
        toggle.performClick();
        // The system's VPN consent screen: the user allows it.
        shadowOf(vpn).receiveResult(shadowOf(vpn).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> vpn.vpnService.getState() == 2);
        assertEquals("关闭", toggle.getText().toString());
        toggle.performClick();
        waitFor(() -> vpn.vpnService.getState() == 4 && "开启".contentEquals(toggle.getText()));
    }
}
