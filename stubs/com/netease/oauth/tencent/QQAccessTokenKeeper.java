// Stand-in for the NetEase URS third-party sign-in: keeps the QQ token in shared preferences (empty fields when none is kept).
package com.netease.oauth.tencent;

import android.content.Context;
import android.content.SharedPreferences;

public class QQAccessTokenKeeper {
    public static void writeAccessToken(Context context, QQOauthAccessToken token) {
        context.getSharedPreferences("QQAccessTokenKeeper", Context.MODE_PRIVATE).edit().putString("token", token.accessToken).putString("openid", token.openId).apply();
    }

    public static QQOauthAccessToken readAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("QQAccessTokenKeeper", Context.MODE_PRIVATE);
        QQOauthAccessToken token = new QQOauthAccessToken();
        token.accessToken = prefs.getString("token", "");
        token.openId = prefs.getString("openid", "");
        return token;
    }
}
