// Stand-in for the NetEase IM SDK: turns the text of an app-defined (custom) attachment into the app's attachment.
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
