/*
 * Base for a button on the chat's more panel: a subclass implements onClick and may override
 * onActivityResult. The panel sets the index and container before use. getActivity and
 * getSessionType read the container, so they throw with none set.
 */
package com.netease.gamecenter.im.actions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

import unnamed.SessionContext;

/**
 * A button of the chat's "more" panel. Its request codes carry its index in the panel (bits 8-15)
 * so the panel can hand a result back to it.
 */
public abstract class BaseAction implements Serializable {
    /**
     * Transient: the icon and the container are dropped when the action is serialized, while the
     * title and index are kept.
     */
    private final transient Drawable icon;
    private final String title;
    private transient SessionContext container;
    private int index;

    protected BaseAction(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setContainer(SessionContext container) {
        this.container = container;
    }

    public SessionContext getContainer() {
        return container;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Activity getActivity() {
        return container.activity;
    }

    public SessionTypeEnum getSessionType() {
        return container.sessionType;
    }

    protected int makeRequestCode(int requestCode) {
        // For index 2 and request code 0x13 this gives (3 << 8) + 0x13 = 787. Only the low 8 bits
        // of the code are kept, and the +1 keeps index 0 from yielding a code under 256.
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
