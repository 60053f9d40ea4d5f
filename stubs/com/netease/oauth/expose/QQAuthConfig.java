// Stand-in for the NetEase URS third-party sign-in: the QQ configuration.
package com.netease.oauth.expose;

public class QQAuthConfig extends AuthConfig {
    public QQAuthConfig(String appId, String appKey) {
        super(appId, AuthChannel.QQ);
    }
}
