// Stand-in for the NetEase IM SDK: builds outgoing messages.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.LocalMsgService.Msg;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file) {
        ImageAttachment attachment = new ImageAttachment();
        attachment.setPath(file.getPath());
        return new Msg(sessionId, sessionType, MsgTypeEnum.image, attachment);
    }

    /** An anchor for history queries; time 0 means "from the newest message". */
    public static IMMessage createEmptyMessage(String account, SessionTypeEnum sessionType, long time) {
        Msg msg = new Msg(account, sessionType, MsgTypeEnum.undef, null);
        msg.time = time;
        return msg;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        Msg msg = new Msg(sessionId, sessionType, MsgTypeEnum.text, null);
        msg.content = text;
        return msg;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum sessionType) {
        return new Msg(sessionId, sessionType, MsgTypeEnum.tip, null);
    }
}
