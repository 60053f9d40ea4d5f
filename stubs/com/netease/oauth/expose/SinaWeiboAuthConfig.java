// Stand-in for the NetEase URS third-party sign-in: the Weibo configuration.
package com.netease.oauth.expose;

public class SinaWeiboAuthConfig extends AuthConfig {
    public SinaWeiboAuthConfig(String appKey, String secret, String redirectUrl) {
        super(appKey, AuthChannel.SINAWEIBO);
    }
}
