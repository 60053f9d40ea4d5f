/*
 * Exercises the settings pages about the app and sharing it. One test goes from system settings to
 * the share page, the contact page and the recruiting page and checks their texts. The other opens
 * the share page and sends the app's link through four platforms. shareToEach installs package
 * records for the four clients, clears what each SDK class last recorded and taps every platform,
 * and the caller then compares each record with the expected link and title.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.PopupWindow;

import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.CommentSteps;
import com.tencent.tauth.Tencent;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXWebPageMessageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ConfigCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From settings: the share page (release QR code), the contact page and the recruiting text; sharing the app to QQ, WeChat, Weibo and Yixin. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest extends CommentSteps {
    @Test
    public void aboutContactAndJoinPages() throws Exception {
        TopActivity top = signedIn(server, "13500001207", "关于玩家");
        // Waits until the config cache holds social_wechat before settings is opened.
        waitFor(() -> ConfigCache.get("social_wechat") != null);
        Activity set = open(top, "ypwv2://activity/system_setting");
        set.findViewById(R.id.setting_invite_friends).performClick();
        // Opens the invite page only so the latest-release request is sent; the next line waits
        // for it, and the page itself is not checked.
        next(set);
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /api/v2/releases/latest")));
        set.findViewById(R.id.setting_interact_with_yo).performClick();
        Activity contact = next(set);
        String shown = texts(contact.findViewById(android.R.id.content));
        // Expects three label-and-value entries, each ending in a bar; the shown text is included
        // in the failure message.
        assertTrue(shown, shown.contains("QQ群 123456789|") && shown.contains("微信公众号 游戏中心|") && shown.contains("微博 游戏中心官方|"));
        contact.findViewById(R.id.setting_join_us).performClick();
        Activity join = next(contact);
        waitFor(() -> texts(join.findViewById(android.R.id.content)).contains("我们在寻找热爱游戏的你。"));
        assertTrue(texts(join.findViewById(R.id.join_us_title)).contains("加入我们"));
    }

    @Test
    public void shareAppToQqWechatWeiboAndYixin() throws Exception {
        TopActivity top = signedIn(server, "13500001208", "分享应用玩家");
        Activity about = open(top, "ypwv2://activity/share_yoplay");
        // Shares through the title bar's third button. The intent returned is the one sent to
        // WeChat.
        Intent wechat = shareToEach(about, about.findViewById(R.id.secondary_activity_appbar_btn3));
        String url = "http://gamesite.example/";
        assertEquals(url, Tencent.lastShare.getString("targetUrl"));
        assertEquals("星河游品位  全是好游戏～", Tencent.lastShare.getString("title"));
        assertEquals(wechat.toString(), "com.tencent.mm", wechat.getComponent().getPackageName());
        // On failure the message lists the intent's extra keys, so a renamed key is easy to spot.
        assertEquals(String.valueOf(wechat.getExtras().keySet()), url, wechat.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(url, WeiboShareSDK.lastRequest.multiMessage.mediaObject.actionUrl);
        assertEquals(url, ((YXWebPageMessageData) YXAPIFactory.lastRequest.message.messageData).webPageUrl);
    }

    /** With QQ, WeChat, Weibo and Yixin installed, taps each platform in the panel that shareButton opens; returns the
     * intent sent to WeChat once Yixin has the last request. */
    static Intent shareToEach(Activity from, View shareButton) throws Exception {
        // Clears each SDK's last record, so the checks afterwards see only this run's shares.
        Tencent.lastShare = null;
        WeiboShareSDK.lastRequest = null;
        YXAPIFactory.lastRequest = null;
        for (String pkg : new String[]{"com.tencent.mobileqq", "com.tencent.mm", "com.sina.weibo", "im.yixin"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = pkg;
            app.versionName = "8.0";
            app.applicationInfo = new android.content.pm.ApplicationInfo();
            app.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
        Intent wechat = null;
        for (String name : new String[]{"QQ好友", "微信好友", "新浪微博", "易信好友"}) {
            // Opens the share panel anew for each name and waits until that name appears in it.
            shareButton.performClick();
            PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            waitFor(() -> find(panel.getContentView(), name) != null);
            // Finds the row holding the name, then that row's icon, which must be enabled before
            // it is tapped.
            View icon = row(find(panel.getContentView(), name)).findViewById(R.id.share_item_icon);
            assertTrue(name, icon.isEnabled());
            icon.performClick();
            // Yixin comes last. Its share is not awaited as a started activity but through
            // lastRequest after the loop.
            if (name.startsWith("易信")) break;
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            // WeChat's intent is taken off the queue and kept. For QQ and Weibo the started screen
            // is awaited until it finishes.
            if (name.startsWith("微信")) wechat = shadowOf(from).getNextStartedActivity();
            else waitFor(next(from)::isFinishing);
        }
        waitFor(() -> YXAPIFactory.lastRequest != null);
        return wechat;
    }
}
