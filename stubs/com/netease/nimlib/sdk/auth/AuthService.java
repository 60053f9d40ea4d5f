// Stand-in for the NetEase IM SDK's sign-in service: the in-process IM keeps each account's messages apart.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
