// Stand-in for the NetEase IM SDK: the type of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    undef, text, image, tip, custom
}
