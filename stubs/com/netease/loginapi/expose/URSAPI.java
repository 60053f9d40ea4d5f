// Stand-in for the NetEase URS sign-in SDK: the calls a callback answers.
package com.netease.loginapi.expose;

public enum URSAPI {
    SDK_INIT, AQUIRE_SMS_CODE, VERTIFY_SMS_CODE, LOGIN, AUTH_WX, AUTH_SINA_WEIBO, AUTH_QQ
}
