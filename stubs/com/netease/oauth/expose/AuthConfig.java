// Stand-in for the NetEase URS third-party sign-in: a platform's app id.
package com.netease.oauth.expose;

public class AuthConfig {
    public final String appId;
    public final AuthChannel channel;

    AuthConfig(String appId, AuthChannel channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public enum AuthChannel {
        WEIXIN, SINAWEIBO, QQ
    }
}
