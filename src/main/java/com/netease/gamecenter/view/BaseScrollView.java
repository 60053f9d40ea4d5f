/*
 * A ScrollView that refuses a touch event over the RecyclerView with id
 * recommand_collection_recyclerview when the horizontal part of the move is more than 0.4 of the
 * vertical part. onInterceptTouchEvent stores the position of each move event it sees.
 * onTouchEvent compares the current event with that stored position to get the ratio. Outside that
 * RecyclerView, or when the RecyclerView is absent, touches scroll as in ScrollView.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.netease.gamecenter.R;

public class BaseScrollView extends ScrollView {
    /**
     * Last touch position recorded on a move event in onInterceptTouchEvent
     */
    private float lastTouchY;

    /**
     * Horizontal counterpart of lastTouchY, which also stays 0 until a move passes through
     * onInterceptTouchEvent.
     */
    private float lastTouchX;

    public BaseScrollView(Context context) {
        super(context);
    }

    public BaseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                lastTouchY = ev.getY();
                lastTouchX = ev.getX();
                break;
            default:
                //ignore other action.
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The lookup runs on every touch event, so the bounds follow the list wherever the content
        // has scrolled.
        RecyclerView rv = (RecyclerView)findViewById(R.id.recommand_collection_recyclerview);
        if (rv != null) {
            Rect rectTest = new Rect();
            rv.getHitRect(rectTest);
            int[] location = {0, 0};
            rv.getLocationOnScreen(location);
            // The hit rect supplies only the width and height. The position comes from the
            // on-screen location, which matches the raw screen coordinates of the touch read
            // below.
            Rect rect = new Rect(location[0], location[1], location[0]+rectTest.width(), location[1]+rectTest.height()
            );
            int touchX = (int)ev.getRawX();
            int touchY = (int)ev.getRawY();
            Log.d("BaseScrollView", "Rect: " + rect + "           touchY: " + ev.getY() + "           yInView: " + touchY + "                   parentY: " + location[1]);
            if (rect.contains(touchX, touchY)) {
                float thisTouchY = lastTouchY;
                // Zero counts as no recorded move, so the current position is used and that axis's
                // delta becomes 0.
                if (lastTouchY == 0) {
                    thisTouchY = ev.getY();
                }

                float thisTouchX = lastTouchX;
                if (lastTouchX == 0) {
                    thisTouchX = ev.getX();
                }
                float deltaY = ev.getY() - thisTouchY;
                float deltaX = ev.getX() - thisTouchX;
                Log.d("BaseScrollView", "onTouchEvent, angel: "+(deltaX/deltaY));
                // For example, deltaX 10 and deltaY 20 give 0.5, which is above 0.4, so the event
                // is refused. deltaY 0 with a nonzero deltaX gives infinity and is also refused,
                // while both deltas at 0 give NaN, which fails the test and scrolls normally.
                if (Math.abs(deltaX/deltaY) > 0.4f) {
                    Log.d("BaseScrollView", "move stopped! ");
                    // Returning false without calling super leaves ScrollView unaware of the
                    // event, so it does not scroll.
                    return false;
                }
            }
        }
        return super.onTouchEvent(ev);
    }
}
