// Stand-in for the NetEase IM SDK: the notice that a message was revoked.
package com.netease.nimlib.sdk.msg.model;

public interface RevokeMsgNotification {
    IMMessage getMessage();
}
