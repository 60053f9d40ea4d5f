// Stand-in for the NetEase IM SDK's friend service (nobody is blacklisted in-process).
package com.netease.nimlib.sdk.friend;

public interface FriendService {
    boolean isInBlackList(String account);
}
