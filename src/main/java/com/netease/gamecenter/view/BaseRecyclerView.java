/*
 * A RecyclerView that halves the velocity of every fling before passing it on. When it is given a
 * horizontal LinearLayoutManager, it also calls RecyclerViewHelper.setUp with VERTICAL.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

import unnamed.RecyclerViewHelper;

public class BaseRecyclerView extends RecyclerView {
    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Halved and truncated toward zero: 2501 px/s becomes 1250.
        int x = (int)(velocityX * 0.5f);
        int y = (int)(velocityY * 0.5f);
        Log.d("BaseRecyclerView", "fling, " + x + ", " + y);
        return super.fling(x, y);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Checked after the manager is installed; other managers and vertical linear managers pass
        // through unchanged.
        if (layout instanceof LinearLayoutManager  &&
                ((LinearLayoutManager) layout).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            RecyclerViewHelper.setUp(this, LinearLayoutManager.VERTICAL);
        }
    }
}
