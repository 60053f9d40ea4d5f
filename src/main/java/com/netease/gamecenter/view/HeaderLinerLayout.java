/*
 * Lets a vertical LinearLayout scroll its first child, the header, out of view with vertical
 * drags, then snap fully open or fully collapsed on release. Touches go through dispatchTouchEvent
 * to the children first and then to onTouchEvent, which feeds the GestureDetector.
 * ScrollGestureListener keeps the scroll offset within 0..headerHeight. On ACTION_UP a Scroller
 * animates to one end, driven frame by frame by computeScroll. Two flags on the shared AppContext
 * are cleared on each down and set or checked during scrolls.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;

import unnamed.VideoStyleables;

public class HeaderLinerLayout extends LinearLayout {
    public int headerHeight = -1;
    private float snapRatio = 0.8f;

    public GestureDetector gestureDetector;
    public Scroller scroller;
    public ScrollGestureListener gestureListener;
    public boolean pendingSnap = false;

    public HeaderLinerLayout(Context context) {
        super(context);
        gestureListener = new ScrollGestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
    }

    public HeaderLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a =  context.obtainStyledAttributes(attrs, VideoStyleables.Styleable.HeaderLinerLayout);
        // A missing attribute yields 0, which the layout listener below replaces with the first
        // child's measured height.
        headerHeight = (int)a.getDimension(R.styleable.HeaderLinerLayout_headerHeight, 0);

        a.recycle();

        pendingSnap = false;

        gestureListener = new ScrollGestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);

        // After the first layout the view grows by headerHeight, so the rest still fills the
        // original height once the header is scrolled away. The listener removes itself so this
        // happens only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int totalHeight = getHeight();
                if (headerHeight == 0) {
                    headerHeight = getChildAt(0).getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = totalHeight + headerHeight;
                setLayoutParams(params);
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int scrollY = getScrollY();
            // With headerHeight 200 the threshold is 160. Releasing at 170 scrolls +30 to 200 in
            // 270 ms, and releasing at 100 scrolls -100 back to 0 in 300 ms. The two conditions
            // are complementary, so exactly one animation starts on each up.
            if (scrollY >= headerHeight * snapRatio) {
                scroller.startScroll(0, scrollY, 0, headerHeight - scrollY, 270);
                invalidate();
            }
            if (scrollY < headerHeight * snapRatio) {
                scroller.startScroll(0, scrollY, 0, 0 - scrollY, 300);
                invalidate();
            }
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // exceptions thrown while dispatching are swallowed
        boolean result = true;
        try {
            // Children receive the event first, then onTouchEvent runs for every event whether or
            // not a child consumed it, so the gesture tracking sees the whole stream.
            result = super.dispatchTouchEvent(ev);
            onTouchEvent(ev);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void computeScroll() {
        // Called during each draw. While the Scroller runs, it applies the next offset and
        // requests another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            AppContext.getInstance().pendingFlagD = false;
            AppContext.getInstance().readyFlagE = false;

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Horizontal-dominant drags are left to others, and nothing scrolls while readyFlagE
            // is set.
            if (Math.abs(distanceX) > Math.abs(distanceY) || AppContext.getInstance().readyFlagE)
                return false;

            AppContext.getInstance().pendingFlagD = true;

            // Covers the one-argument constructor, where headerHeight stays -1 because no layout
            // listener is registered.
            if (headerHeight <= 0)
                headerHeight = getChildAt(0).getMeasuredHeight();

            int scrollY = getScrollY();

            // distanceY is the previous minus the current position, so a positive value is an
            // upward drag. dy is clamped so scrollY never passes headerHeight. For example, with
            // header 200, scrollY 180 and distance 50, only 20 is scrolled.
            if (scrollY <= headerHeight && distanceY > 0) {
                int dy = Math.min((int) distanceY, headerHeight - scrollY);
                scrollBy(0, dy);
            }

            // Downward drags are clamped so scrollY never goes below 0.
            if (scrollY > 0 && distanceY < 0) {
                int dy = Math.max((int) distanceY, 0 - scrollY);
                scrollBy(0, dy);
            }

            return false;
        }
    }
}
