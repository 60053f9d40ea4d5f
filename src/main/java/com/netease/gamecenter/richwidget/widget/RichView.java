/*
 * Shows rich content as a vertical, non-scrolling list of blocks built by a RichTextBuilder. Every
 * constructor calls initAdapter, so the builder exists before any setter runs. Colour, size,
 * selectability, error reporting and content are all forwarded to the builder.
 */
package com.netease.gamecenter.richwidget.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.netease.gamecenter.domain.model.RichViewInfo;

import unnamed.ErrorReporter;
import unnamed.RichTextBuilder;

public class RichView extends RecyclerView {

    private RichTextBuilder adapter;

    public RichView(Context context) {
        super(context);
        initAdapter();
    }

    public RichView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    public RichView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAdapter();
    }

    public void setTextColor(int color) {
        adapter.setTextColor(color);
    }

    public void setTextSize(float size) {
        adapter.setTextSize(size);
    }

    private void initAdapter() {
        // The builder gets this view's measured width through getType, which is 0 before the first
        // measure pass. A long click on an item fires this view's own long click, so long-click
        // listeners set on RichView receive it.
        adapter = new RichTextBuilder(new RichTextBuilder.TypeSource() {
            @Override
            public int getType() {
                return RichView.this.getMeasuredWidth();
            }

            @Override
            public void onItemLongClick() {
                RichView.this.performLongClick();
            }
        });
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setAdapter(adapter.getAdapter());
    }

    /** The blocks sit inside a row or a page and do not scroll by themselves: a touch that no block took (a link) goes on to
     * the row that holds them. */
    @Override
    public boolean onTouchEvent(android.view.MotionEvent e) {
        return false;
    }

    public void setErrorHandler(ErrorReporter errorHandler) {
        adapter.setSpanHelper(errorHandler);
    }

    public void setTextIsSelectable(boolean canSelect) {
        adapter.setEditable(canSelect);
    }

    /**
     * Content may be set at any time after construction and is handed straight to the builder.
     */
    public void setContent(RichViewInfo richInfo) {
        adapter.setRichInfo(richInfo);
    }
}
