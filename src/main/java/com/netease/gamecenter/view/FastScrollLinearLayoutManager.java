/*
 * Makes RecyclerView smooth scrolls to a position finish faster over long distances. Each scroll
 * gets its own LinearSmoothScroller whose timing cap shrinks with every timing call.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import android.support.v7.widget.LinearSmoothScroller;

public class FastScrollLinearLayoutManager extends LinearLayoutManager{
    public FastScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public FastScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FastScrollLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            // These fields belong to this scroller instance, so each smoothScrollToPosition call
            // starts again from 3000.
            private int duration = 3000;
            private int minDuration= 100;
            @Override
            protected int calculateTimeForScrolling(int dx) {
                // A distance of 10000px or more is timed as if it were only duration pixels.
                // duration then halves on every call, whatever dx is: 3000, 1500, 750, 375, 187,
                // 93. It is then raised to 100 and held there.
                if(dx >= 10000)
                    dx = duration;
                final int calculateTimeForScrolling = super.calculateTimeForScrolling(dx);
                if (duration > minDuration) {
                    duration /= 2;
                } else if (duration < minDuration) {
                    duration = minDuration;
                }
                return calculateTimeForScrolling;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction comes from the layout manager, which knows its orientation and
                // whether the layout is reversed.
                return FastScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
