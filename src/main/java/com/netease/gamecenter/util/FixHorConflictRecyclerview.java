/*
 * RecyclerView that stops intercepting a touch gesture once its accumulated horizontal movement
 * exceeds its vertical movement, so children can handle horizontal swipes. All other cases fall
 * through to the normal RecyclerView interception.
 */
package com.netease.gamecenter.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixHorConflictRecyclerview extends RecyclerView {
    private float totalDx;
    private float totalDy;
    private float lastX;
    private float lastY;

    public FixHorConflictRecyclerview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FixHorConflictRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixHorConflictRecyclerview(Context context) {
        super(context);
    }


    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts its totals from zero at the down position.
                totalDx = totalDy = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                // The totals add up absolute step distances, not net displacement; for example
                // steps of (+10,+2) and (-8,+3) give totalDx 18 and totalDy 5, so the gesture is
                // not intercepted.
                totalDx += Math.abs(curX - lastX);
                totalDy += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                if (totalDx > totalDy) {
                    // 横向滑动占优时不拦截，交给子View处理
                    return false;
                }
                break;
        }
        // Vertical-leaning moves, ties and every other action reach the default RecyclerView
        // decision.
        return super.onInterceptTouchEvent(ev);
    }
}
