// Stand-in for the NetEase URS third-party sign-in: keeps the Weibo token in shared preferences (empty fields when none is kept).
package com.netease.oauth.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences("AccessTokenKeeper", Context.MODE_PRIVATE).edit().putString("token", token.getToken()).putString("uid", token.getUid()).apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AccessTokenKeeper", Context.MODE_PRIVATE);
        return new Oauth2AccessToken(prefs.getString("token", ""), prefs.getString("uid", ""));
    }
}
