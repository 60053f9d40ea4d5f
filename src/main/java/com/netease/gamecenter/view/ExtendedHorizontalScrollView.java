/*
 * Reports to a listener when a horizontal scroll gesture starts and when it ends, along with the
 * direction the finger moved. onInterceptTouchEvent catches each ACTION_DOWN to record the start X
 * and signal the start. onTouchEvent works out the direction on finger up and reports the stop at
 * once unless a fling is marked. Otherwise onScrollChanged reports the stop when a step is under
 * 2px or the offset is 0 or at least the view's width. The touching and flinging flags carry state
 * between these three paths.
 */
package com.netease.gamecenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Will call back when a scrolling event ends (both finger up and fling ended)
 */
public class ExtendedHorizontalScrollView extends HorizontalScrollView
{
    public interface ScrollViewListener
    {
        public void onScrollStart();
        public void onScrollStop(int direction); // 1 - finger moved left, 2 - finger moved right, 0 - no movement
    }

    private ScrollViewListener listener;
    private float touchDownX;
    private int scrollDirection;
    /**
     * touching is true from ACTION_DOWN until finger up or cancel; flinging is set by fling and
     * cleared by onScrollChanged.
     */
    private boolean touching, flinging;

    public ExtendedHorizontalScrollView(Context context)
    {
        super(context);
        listener = null;
    }

    public ExtendedHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        listener = null;
    }

    public ExtendedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        listener = null;
    }

    @Override
    public void fling(int velocityX)
    {
        super.fling(velocityX);
        flinging = true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // A change under 2px, an offset of 0, or an offset at least this view's measured width is
        // treated as the scroll settling; the stop is reported only when no finger is down.
        if (Math.abs(l - oldl) < 2 || l >= getMeasuredWidth() || l == 0)
        {
            // call on scrolled at the end of view
            if (!touching)
            {
                if (listener != null)
                {
                    listener.onScrollStop(scrollDirection);
                }
            }
            flinging = false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                // The direction compares the up X with the down X recorded in
                // onInterceptTouchEvent: moving left by any amount gives 1, right gives 2, and
                // equal gives 0.
                if (event.getX() < touchDownX)
                {
                    scrollDirection = 1;
                }
                else if (event.getX() > touchDownX)
                {
                    scrollDirection = 2;
                }
                else
                {
                    scrollDirection = 0;
                }
                if (!flinging)
                {
                    if (listener != null)
                    {
                        listener.onScrollStop(scrollDirection);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            // A ViewGroup's intercept method sees ACTION_DOWN even when a child will handle the
            // touch, so the start is recorded here; returning super keeps the normal intercept
            // decision.
            case MotionEvent.ACTION_DOWN:
                touching = true;
                touchDownX = ev.getX();
                scrollDirection = 0;
                if (listener != null)
                {
                    listener.onScrollStart();
                }
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollViewListener(ScrollViewListener listener)
    {
        this.listener = listener;
    }
}
