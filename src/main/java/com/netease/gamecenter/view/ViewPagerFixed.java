/*
 * A ViewPager that catches IllegalArgumentException from its touch and intercept handling. It logs
 * the exception and returns false, so the event is treated as unhandled instead of crashing.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerFixed extends ViewPager {
    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // swallow invalid pointer errors raised by the pager
            e.printStackTrace();
        }
        // Reached only after a caught exception; false reports the event as not consumed.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Returning false after a caught exception means the pager does not intercept, so children
        // keep receiving the gesture.
        return false;
    }
}
