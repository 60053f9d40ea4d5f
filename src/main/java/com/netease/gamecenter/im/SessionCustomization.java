/*
 * Serializable session settings passed in MessageFragment's arguments: the list background, extra
 * panel actions, a sticker flag and custom buttons. The sticker hook returns null and the result
 * hook does nothing by default.
 */
package com.netease.gamecenter.im;

import android.app.Activity;
import android.content.Intent;

import com.netease.gamecenter.im.actions.BaseAction;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会话界面的自定义配置：消息列表背景、底部扩展按钮、贴图表情等
 */
public class SessionCustomization implements Serializable {
    public String backgroundUri;

    public int backgroundColor;

    public ArrayList<BaseAction> actions;//底部扩展的自定义更多按钮
    public boolean withSticker = false;//底部扩展是否包含贴图表情

    public ArrayList<Object> buttons;//自定义按钮

    /**
     * 贴图消息
     */
    public MsgAttachment createStickerAttachment(String category, String item) {
        // By default no sticker attachment is built.
        return null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
