/*
 * Draws the dots itself, reading the count from the pager's adapter on each draw, so it has no
 * child views. setViewPager subscribes to page changes and to the adapter's data changes, and both
 * only ask for a redraw. The selected index is stored raw and reduced modulo the count at draw
 * time. The adapter must already be set on the pager when setViewPager runs, or its data changes
 * are not observed.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.netease.gamecenter.R;

import unnamed.DensityUtil;

/**
 * A row of dots under a ViewPager, the current page's dot highlighted; nothing shows for one page.
 * An adapter that repeats its pages (an endless banner) tells the real count through
 * RealCountProvider, and the page is taken modulo that count.
 */
public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

    public interface RealCountProvider {
        int getRealCount();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius = DensityUtil.dpToPx(3);
    private final int gap = DensityUtil.dpToPx(6);
    private ViewPager pager;
    private int selected;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    invalidate();
                }
            });
        }
        // Marks the pager's current page at once, before any page change arrives.
        onPageSelected(pager.getCurrentItem());
    }

    private int getCount() {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) return 0;
        return adapter instanceof RealCountProvider ? ((RealCountProvider) adapter).getRealCount() : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits one dot plus vertical padding; width takes what the parent gives.
        int height = radius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count <= 1) return;
        // Centres the row. If radius and gap come out as 3 and 6 px, three dots in a width of 100
        // span 18 + 12 = 30 px, so the first centre is 35 + 3 = 38, then 50 and 62.
        float x = (getWidth() - count * radius * 2 - (count - 1) * gap) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // For an endless banner on page 7 with 3 real pages, dot 7 % 3 = 1 lights up.
            paint.setColor(getResources().getColor(i == selected % count ? R.color.ColorIconPrimary : R.color.ColorBgDivider));
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + gap;
        }
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
