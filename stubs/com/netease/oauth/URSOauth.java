// Stand-in for the NetEase URS third-party sign-in: authorizes the device's one user of each platform (stable open id, new token) and answers on the main looper.
package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.tencent.QQOauthAccessToken;
import com.netease.oauth.tencent.WechatAccessToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.UUID;

public class URSOauth {
    private static final URSOauth INSTANCE = new URSOauth();
    private static AuthConfig[] configs = {};

    public static void setup(AuthConfig... authConfigs) {
        configs = authConfigs;
    }

    public static URSOauth obtain() {
        return INSTANCE;
    }

    /**
     * Unlike the real sign-in, no platform app or page is opened and nothing fails or is
     * cancelled: success is always posted, with a fresh token and an open id fixed by channel and
     * app id.
     */
    public void authorize(Activity activity, AuthConfig.AuthChannel channel, final URSAPICallback callback) {
        String appId = "";
        for (AuthConfig c : configs) if (c.channel == channel) appId = c.appId;
        String openId = String.valueOf((channel + appId).hashCode() & 0x7fffffffL);
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        final Object token;
        final URSAPI api;
        if (channel == AuthConfig.AuthChannel.SINAWEIBO) {
            token = new Oauth2AccessToken(accessToken, openId);
            api = URSAPI.AUTH_SINA_WEIBO;
        } else if (channel == AuthConfig.AuthChannel.QQ) {
            QQOauthAccessToken qq = new QQOauthAccessToken();
            qq.accessToken = accessToken;
            qq.openId = openId;
            token = qq;
            api = URSAPI.AUTH_QQ;
        } else {
            WechatAccessToken wx = new WechatAccessToken();
            wx.accessToken = accessToken;
            wx.openId = openId;
            token = wx;
            api = URSAPI.AUTH_WX;
        }
        final String account = openId + "@" + channel.name().toLowerCase();
        new Handler(Looper.getMainLooper()).post(() -> {
            NEConfig.keep(account, UUID.randomUUID().toString());
            callback.onSuccess(api, new OauthToken(token, NEConfig.getToken()), null);
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
