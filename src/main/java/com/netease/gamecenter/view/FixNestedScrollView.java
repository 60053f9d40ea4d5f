/*
 * Records in a static flag that a finger was lifted on any instance of this NestedScrollView, then
 * passes the event to the normal scrolling code.
 */
package com.netease.gamecenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixNestedScrollView extends NestedScrollView {
    /**
     * Because the flag is static, one value is shared by every instance; this class only sets it
     * to true and never back to false.
     */
    public static boolean touchReleased = false;

    public FixNestedScrollView(Context context) {
        super(context);
    }

    public FixNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                touchReleased = true;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
