// Stand-in for the NetEase URS sign-in SDK: receives the result of each call.
package com.netease.loginapi.expose;

public interface URSAPICallback {
    void onSuccess(URSAPI api, Object result, Object extra);

    void onError(URSAPI api, int event, int code, Object extra, Object extra1);
}
