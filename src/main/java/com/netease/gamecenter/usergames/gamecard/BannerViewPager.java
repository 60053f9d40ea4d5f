/*
 * Passes drag movement and scroll state on to two optional listeners. Touch events feed
 * OnMovingListener: each move reports the horizontal distance since the previous event, and a lift
 * or cancel reports the end. The page-change listener fires onMovingStopped once the pager settles
 * to idle. Every touch still goes on to the ViewPager afterwards.
 */
package com.netease.gamecenter.usergames.gamecard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Card pager: reports the finger's speed while it drags the cards, and the pager's scroll state.
 */
public class BannerViewPager extends ViewPager {
    public interface ScrollStateListener {
        void onScrollStateChanged(int state);
    }

    public static abstract class OnMovingListener {
        public abstract void onMoving(float speed);

        public void onMovingEnd() {
        }

        public void onMovingStopped() {
        }
    }

    private OnMovingListener movingListener;
    private ScrollStateListener scrollStateListener;
    /**
     * X of the previous touch event; it is set on down, so the first move measures from the press
     * point.
     */
    private float lastX;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (scrollStateListener != null) {
                    scrollStateListener.onScrollStateChanged(state);
                }
                if (state == SCROLL_STATE_IDLE && movingListener != null) {
                    movingListener.onMovingStopped();
                }
            }
        });
    }

    public void setOnMovingLitener(OnMovingListener listener) {
        movingListener = listener;
    }

    public void setScrollState(ScrollStateListener listener) {
        scrollStateListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (movingListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The speed is pixels moved since the last event, not per unit of time: a move
                    // from x 120 to x 100 reports 20.
                    movingListener.onMoving(Math.abs(ev.getX() - lastX));
                    lastX = ev.getX();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    movingListener.onMovingEnd();
                    break;
            }
        }
        // The pager handles every event too, so listening never blocks paging.
        return super.onTouchEvent(ev);
    }
}
