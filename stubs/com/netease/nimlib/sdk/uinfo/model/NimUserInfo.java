// Stand-in for the NetEase IM SDK: a user's profile.
package com.netease.nimlib.sdk.uinfo.model;

import java.util.Map;

public interface NimUserInfo {
    String getAccount();

    String getName();

    String getAvatar();

    default Map<String, Object> getExtensionMap() {
        return null;
    }
}
