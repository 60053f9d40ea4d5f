/*
 * Lets the danmaku library's DanmakuSurfaceView act as the danmaku contract's view. The three
 * constructors pass straight to the superclass, and setPresenter only stores the presenter in a
 * package-visible field.
 */
package com.netease.gamecenter.danmaku;

import android.content.Context;
import android.util.AttributeSet;

import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

import unnamed.DanmakuContract;

public class KzDanmakuSurfaceView extends DanmakuSurfaceView implements DanmakuContract.View2 {

    DanmakuContract.Presenter presenter;

    public KzDanmakuSurfaceView(Context context) {
        super(context);
    }

    public KzDanmakuSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KzDanmakuSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPresenter(DanmakuContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
