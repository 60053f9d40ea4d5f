/*
 * A ViewPager whose touch handling depends on one flag. While scrollEnabled is true, which is the
 * default, both touch methods return false, so the pager neither intercepts nor handles touches
 * and swipe paging does not happen. setCurrentItem still changes pages from code. setScroll(false)
 * restores ViewPager's normal touch handling.
 */
package com.netease.gamecenter.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CusViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public CusViewPager(Context context) {
        super(context);

    }

    public CusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true blocks swipe paging and false allows it.
     */
    public void setScroll(boolean flag) {
        scrollEnabled = flag;
    }

    /**
     * This and the setCurrentItem overrides only delegate to ViewPager.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {

        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {

        super.setCurrentItem(item);
    }
}
