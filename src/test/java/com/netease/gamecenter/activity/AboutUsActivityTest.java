package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.PopupWindow;

import com.netease.gamecenter.R;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import unnamed.ConfigCache;

import static com.netease.gamecenter.comment.CommentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From settings: the share page (release QR code), the contact page and the recruiting text; sharing the app to QQ. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {
    static StubServer server;

    @BeforeClass
    public static void startServer() { server = StubServer.start(); }

    @After
    public void unregisterNetworkMonitor() { com.hwangjr.rxbus.RxBus.get().unregister(unnamed.NetworkMonitor.getInstance()); }

    @Test
    public void aboutContactAndJoinPages() throws Exception {
        TopActivity top = signedIn(server, "13500001207", "关于玩家");
        waitFor(() -> ConfigCache.get("social_wechat") != null);
        Activity set = open(top, "ypwv2://activity/system_setting");
        set.findViewById(R.id.setting_invite_friends).performClick();
        next(set);
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /api/v2/releases/latest")));
        set.findViewById(R.id.setting_interact_with_yo).performClick();
        Activity contact = next(set);
        String shown = texts(contact.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("QQ群 123456789|") && shown.contains("微信公众号 游戏中心|") && shown.contains("微博 游戏中心官方|"));
        contact.findViewById(R.id.setting_join_us).performClick();
        Activity join = next(contact);
        waitFor(() -> texts(join.findViewById(android.R.id.content)).contains("我们在寻找热爱游戏的你。"));
        assertTrue(texts(join.findViewById(R.id.join_us_title)).contains("加入我们"));
    }

    @Test
    public void shareAppToQQ() throws Exception {
        Tencent.lastShare = null;
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.versionName = "8.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        TopActivity top = signedIn(server, "13500001208", "分享应用玩家");
        Activity about = open(top, "ypwv2://activity/share_yoplay");
        about.findViewById(R.id.secondary_activity_appbar_btn3).performClick();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> find(panel.getContentView(), "QQ好友") != null);
        View icon = row(find(panel.getContentView(), "QQ好友")).findViewById(R.id.share_item_icon);
        assertTrue(icon.isEnabled());
        icon.performClick();
        Activity qqShare = next(about);
        waitFor(() -> Tencent.lastShare != null);
        assertEquals("http://gamesite.example/", Tencent.lastShare.getString("targetUrl"));
        assertEquals("星河游品位  全是好游戏～", Tencent.lastShare.getString("title"));
        waitFor(qqShare::isFinishing);
    }
}
