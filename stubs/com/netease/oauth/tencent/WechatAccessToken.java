// Stand-in for the NetEase URS third-party sign-in: a WeChat access token.
package com.netease.oauth.tencent;

public class WechatAccessToken {
    public String accessToken;
    public String openId;
}
