package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;

/** Flow layout of tags; the row being edited is marked activated, so its tags can show it. */
public class KzFlowLayout extends DragFlowLayout {

    public KzFlowLayout(Context context) {
        super(context);
    }

    public KzFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditing(boolean editing) {
        setActivated(editing);
    }
}
