/*
 * AppBarLayout behavior with the same fling-direction correction as FixBounceBehavior, driven by
 * the direction recorded in onNestedPreScroll. For negative flings from a RecyclerView it does not
 * return early. Instead it recomputes the consumed flag from the first visible item's position and
 * passes it to the base class. It has no switch to turn nested scrolling off.
 */
package com.netease.gamecenter.util;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class FixBounceBehaviorUser extends AppBarLayout.Behavior {
    private boolean scrollingDown;

    public FixBounceBehaviorUser() {
        super();
    }

    public FixBounceBehaviorUser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        //velocityY大于0表示下滚， 小于0表示上滚。
        //使惯性方向与最近一次滚动方向一致
        if (((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown))) {
            // The fling's sign is forced to match the last pre-scroll; for example -800 after a
            // last dy of 12 becomes 800.
            velocityY = velocityY * -1;
        }
        //由于RecyclerView向上滚不消费Fling惯性，这时候就把速度消费掉，防止AppBarLayout的BarView滚动
        if (target instanceof RecyclerView && velocityY < 0) {
            RecyclerView recycler = (RecyclerView) target;
            final View firstChild = recycler.getChildAt(0);
            final int childAdapterPosition = recycler.getChildAdapterPosition(firstChild);
            // This replaces whatever consumed value the caller passed; for example a first child
            // at position 2 sends false even if the caller said true, and position 5 sends true.
            consumed = childAdapterPosition > 3;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed) {
        // The direction recorded here after the base call is what the next onNestedFling compares
        // against; dy of 0 counts as upward.
        super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed);
        //dy大于0表示下滚，小于0表示上滚
        scrollingDown = dy > 0;
    }
}
