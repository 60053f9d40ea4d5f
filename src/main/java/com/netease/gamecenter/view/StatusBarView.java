/*
 * Empty view whose measured height is always the status bar height, fetched once from ScreenUtils
 * when the view is constructed; the parent's width spec passes through unchanged while the height
 * spec is replaced with EXACTLY.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ScreenUtils;

public class StatusBarView extends View {
    private int statusBarHeight;

    public StatusBarView(Context context) {
        super(context);
        init(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        statusBarHeight = ScreenUtils.getStatusBarHeight(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(statusBarHeight, MeasureSpec.EXACTLY));
    }
}
