// Stand-in for the NetEase URS third-party sign-in: a QQ access token.
package com.netease.oauth.tencent;

public class QQOauthAccessToken {
    public String accessToken;
    public String openId;
}
