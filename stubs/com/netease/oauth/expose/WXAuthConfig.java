// Stand-in for the NetEase URS third-party sign-in: the WeChat configuration.
package com.netease.oauth.expose;

public class WXAuthConfig extends AuthConfig {
    public WXAuthConfig(String appId, String secret) {
        super(appId, AuthChannel.WEIXIN);
    }
}
