// Stand-in for the QQ open SDK: the token for QQ open API calls (the stand-in makes none).
package com.tencent.connect.auth;

public class QQToken {
    public QQToken(String appId) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public void setOpenId(String openId) {
    }
}
