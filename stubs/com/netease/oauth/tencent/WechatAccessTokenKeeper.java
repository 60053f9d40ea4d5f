// Stand-in for the NetEase URS third-party sign-in: keeps the WeChat token in shared preferences (empty fields when none is kept).
package com.netease.oauth.tencent;

import android.content.Context;
import android.content.SharedPreferences;

public class WechatAccessTokenKeeper {
    public static void writeAccessToken(Context context, WechatAccessToken token) {
        context.getSharedPreferences("WechatAccessTokenKeeper", Context.MODE_PRIVATE).edit().putString("token", token.accessToken).putString("openid", token.openId).apply();
    }

    public static WechatAccessToken readAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("WechatAccessTokenKeeper", Context.MODE_PRIVATE);
        WechatAccessToken token = new WechatAccessToken();
        token.accessToken = prefs.getString("token", "");
        token.openId = prefs.getString("openid", "");
        return token;
    }
}
