/*
 * Lets the danmaku library's DanmakuView serve as the danmaku contract's view. Its constructors
 * only call the superclass, and setPresenter stores the presenter in a package-visible field.
 */
package com.netease.gamecenter.danmaku;

import android.content.Context;
import android.util.AttributeSet;

import master.flame.danmaku.ui.widget.DanmakuView;

import unnamed.DanmakuContract;

public class KzDanmakuView extends DanmakuView implements DanmakuContract.View2 {

    DanmakuContract.Presenter presenter;

    public KzDanmakuView(Context context) {
        super(context);
    }

    public KzDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KzDanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPresenter(DanmakuContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
