// Stand-in for the NetEase URS sign-in SDK: a third-party authorization, with the platform's token object and the URS token.
package com.netease.loginapi.expose;

public class OauthToken {
    private final Object oauthTokenObject;
    private final String token;

    public OauthToken(Object oauthTokenObject, String token) {
        this.oauthTokenObject = oauthTokenObject;
        this.token = token;
    }

    public Object getOauthTokenObject() {
        return oauthTokenObject;
    }

    public String getToken() {
        return token;
    }
}
