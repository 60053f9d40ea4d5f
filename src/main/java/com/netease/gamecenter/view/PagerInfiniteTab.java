/*
 * Draws a horizontally scrolling tab strip for a ViewPager whose adapter repeats its items, so the
 * pager can page either way around a middle copy. populateTabs creates one tab per pager page. A
 * layout listener then records the bounds of the first copy's tabs, and the mapping helpers turn a
 * page into a scroll position or an indicator half-width by taking the page modulo the item count.
 * InternalPageListener moves the strip and the indicator while the user swipes pages. When the
 * user drags the strip itself, ACTION_UP starts a chain of handler messages that waits for
 * scrolling to stop, centers the nearest selectable tab, animates the indicator and finally moves
 * the pager.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;

import java.util.ArrayList;

public class PagerInfiniteTab extends HorizontalScrollView {
    private static final CharSequence EMPTY_TITLE = "";
    /**
     * Outside listener. setViewPager installs InternalPageListener on the pager, and it passes
     * every pager callback on to this one after its own work.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    private final LinearLayout tabContainer;
    private Paint indicatorPaint;
    private ViewPager viewPager;
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = ((TabTextView) v).getPosition();
            viewPager.setCurrentItem(position);
        }
    };

    /**
     * 0 idle, 1 the user is touching or has just released, 2 a snap animation is running, 3 the
     * snap has finished and the pager move is queued. Handler message 2 acts only while this is 2.
     */
    private int scrollState = 0;
    /**
     * Cleared on ACTION_UP so pager scroll callbacks stop moving the strip while it snaps. Set
     * again when the pager goes idle.
     */
    private boolean followScroll = true;
    private final InternalPageListener internalPageListener = new InternalPageListener();
    private PagerInfiniteAdapter adapter;
    private int tabPadding = 25;
    private int pageCount;
    /**
     * A virtual pager position, not an item index; selectTab sets it through toVirtualPosition.
     */
    private int currentIndex = -1;
    private int pageScrollState = 0;
    /**
     * Set by populateTabs so the container's next global layout measures the tabs once.
     */
    private boolean needsLayout = true;

    private float viewCenterX = 0;
    /**
     * Holds one entry per item, taken from the first copy of tabs. Every copy reuses these bounds
     * through page modulo item count.
     */
    private ArrayList<TabBounds> tabBounds = new ArrayList<TabBounds>();
    /**
     * Right edge of the last tab in the first copy, that is the width of one copy.
     * getScrollForPage and getPageForScroll use it as the period.
     */
    private float contentWidth = 0;
    private float viewHeight;
    private Typeface tabTypeface = null;
    private float tabTextSize = 18;
    private int textColor = 0xff666666;
    private int selectedTextColor = 0xff00b4b4;
    private int indicatorColor = 0xff00b4b4;
    private int secondaryColor = 0xffd9dbdd;
    private int indicatorHeight = 2;
    private int lineWidth = 1;
    /**
     * Half the indicator width in pixels. onDraw extends it on both sides of the view center.
     */
    private float indicatorX;
    private Runnable scrollRunnable;
    /**
     * scrollStartX and scrollStep let handler message 2 move indicatorX in proportion to how far
     * the snap scroll has gone.
     */
    private int scrollStartX, lastScrollX;
    private float scrollStep;
    private float startOffset;

    public PagerInfiniteTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Add the tab strip
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(tabContainer);
        setWillNotDraw(false);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // The defaults above are in dp and are converted to pixels once here, so later code treats
        // these fields as pixels.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineWidth, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
        // Dividing the pixel dimension by scaledDensity gives an sp value, which addTab and
        // applyStyleToTabs pass with COMPLEX_UNIT_SP.
        tabTextSize = getResources().getDimension(R.dimen.SizeXL) / dm.scaledDensity;
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        viewCenterX = getWidth() / 2f;
                        viewHeight = getHeight();
                    }
                }
        );

        tabContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Measures only once per populateTabs. The first copy's child views give
                        // the bounds, and then the strip and indicator are placed on the current
                        // page.
                        if (needsLayout) {
                            needsLayout = false;
                            if (adapter == null || adapter.getItemCount() == 0) {
                                return;
                            }
                            tabBounds.clear();
                            final int count = adapter.getItemCount();

                            for (int i = 0; i < count; i++) {
                                View v = tabContainer.getChildAt(i);
                                TabBounds tabBound = new TabBounds();
                                tabBound.left = v.getLeft();
                                tabBound.width = v.getRight() - tabBound.left;
                                // center is half the width, measured from the tab's own left edge,
                                // not an absolute x.
                                tabBound.center = tabBound.width / 2;
                                tabBounds.add(tabBound);

                                if (i == count - 1) {
                                    contentWidth = v.getRight();
                                }
                            }

                            indicatorX = getPageOffset(currentIndex);
                            alignToCurrent();
                        }
                    }
                });

        scrollHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 1 polls every 20 ms until two readings of the scroll position match,
                    // meaning the fling has stopped, then snaps.
                    case 1:
                        if (lastScrollX == getScrollX()) {
                            snapToNearestTab();
                        } else {
                            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1), 20);
                            lastScrollX = getScrollX();
                        }
                        break;
                    // Message 2 carries the target page in arg1. While the snap scroll still
                    // moves, indicatorX is interpolated. Once the scroll stops, the tab is
                    // selected and message 3 is queued, which moves the pager smoothly to that
                    // page.
                    case 2:
                        if (scrollState != 2) {
                            break;
                        }
                        if (lastScrollX == getScrollX()) {
                            updateSelection(msg.arg1);
                            invalidate();
                            scrollState = 3;
                            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(3, msg.arg1, msg.arg2), 20);
                        } else {
                            scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(2, msg.arg1, msg.arg2), 20);
                            lastScrollX = getScrollX();
                            if (scrollStep != 0) {
                                indicatorX = startOffset + scrollStep * (lastScrollX - scrollStartX);
                                postInvalidate();
                            }
                        }
                        break;
                    case 3:
                        viewPager.setCurrentItem(msg.arg1, true);
                        break;
                };
            }
        };
    }

    Handler scrollHandler;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // HorizontalScrollView handles the drag and fling. Returning true makes every event of the
        // gesture keep coming here.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrollState = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                scrollState = 1;
                break;
            case MotionEvent.ACTION_UP:
                lastScrollX = getScrollX();
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1), 10);
                // Dropping pending messages 2 and 3 stops an earlier snap from finishing or moving
                // the pager after a new drag.
                scrollHandler.removeMessages(2);
                scrollHandler.removeMessages(3);
                scrollState = 1;
                followScroll = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollState = 0;
                break;
        }
        return true;
    }

    @Override
    public void fling(int velocity) {
        // Quarters the fling velocity, so a flick travels a shorter distance before the snap.
        super.fling(velocity / 4);
    }

    /**
     * Picks the page under the view center. If that page is not selectable, it clamps to the
     * adapter's last index when the page lies after toVirtualPosition(0), and to its first index
     * otherwise. The scroll and indicator animation run in a runnable posted after 20 ms, which
     * replaces any runnable still pending.
     */
    private void snapToNearestTab() {
        int originTab = currentIndex;
        currentIndex = getPageForScroll(getScrollX() + viewCenterX);
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        if (!adapter.isSelectable(currentIndex)) {
            int index = adapter.toVirtualPosition(0);
            if (currentIndex > index) {
                currentIndex = adapter.getLastIndex();
            } else {
                currentIndex = adapter.getFirstIndex();
            }
        }
        final int targetPage = currentIndex;
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                float destX = getScrollForPage(targetPage);
                smoothScrollTo((int) destX, 0);
                scrollStartX = getScrollX();
                if (destX == scrollStartX) {
                    scrollStep = 0;
                } else {
                    // Indicator change per scrolled pixel. Example: indicatorX 60, target
                    // half-width 90, destX 1000 and scroll now 800 give (90 - 60) / 200 = 0.15, so
                    // at scroll 900 message 2 sets indicatorX to 75.
                    scrollStep = (getPageOffset(targetPage) - indicatorX) / (destX - scrollStartX);
                }
                startOffset = indicatorX;
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(2, targetPage, targetPage), 10);
                scrollHandler.removeMessages(3);
                scrollState = 2;
                scrollRunnable = null;
            }
        };
        postDelayed(scrollRunnable, 20);
    }

    public PagerInfiniteTab(Context context) {
        this(context, null);
    }

    private void addTab(final int position, CharSequence title) {
        TabTextView tabTextView = new TabTextView(getContext());
        tabTextView.position = position;
        tabTextView.setFocusable(true);
        tabTextView.setText(title);
        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
        tabTextView.setTypeface(tabTypeface);
        tabTextView.setTextColor(textColor);
        tabTextView.setOnClickListener(tabClickListener);
        // Non-selectable tabs are INVISIBLE rather than GONE, so they still take space and the
        // bounds and scroll math stay consistent.
        if (adapter.isSelectable(position)) {
            tabTextView.setVisibility(View.VISIBLE);
        } else {
            tabTextView.setVisibility(View.INVISIBLE);
        }
        tabTextView.setGravity(Gravity.CENTER);
        tabTextView.setSingleLine();
        tabTextView.setPadding(tabPadding, 0, tabPadding, 0);
        // Width 0 with weight 1 makes the LinearLayout share its space among the tabs by weight.
        tabContainer.addView(tabTextView, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Throws unless the pager has a PagerInfiniteAdapter or no adapter at all. With no adapter
     * yet, no tabs are built and the adapter field is not replaced.
     */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;

        if (pager.getAdapter() != null) {
            if (!(this.viewPager.getAdapter() instanceof PagerInfiniteAdapter)) {
                throw new IllegalStateException("adapter must be PagerInfiniteAdapter");
            }
            adapter = (PagerInfiniteAdapter) this.viewPager.getAdapter();
            if (adapter.getItemCount() != 0) {
                populateTabs();
            }
        }

        pager.setOnPageChangeListener(internalPageListener);
    }

    /**
     * Returns the indicator half-width for a page: half the tab width minus half the padding.
     * Example: a 200 px tab with 50 px padding gives 100 - 25 = 75, which is a 150 px bar.
     */
    private float getPageOffset(int page) {
        if (tabBounds.isEmpty()) {
            return 0;
        } else {
            if (page%adapter.getItemCount() == -1) {
            }
            TabBounds b = tabBounds.get(page % adapter.getItemCount());
            return b.center - tabPadding / 2;
        }
    }

    private void setScrollPosition(float position) {
        if (getScrollX() != position) {
        }
        setScrollX((int) position);
    }

    /**
     * Scroll that puts the page's tab center at the view center. Example: 3 items, copy width 600,
     * tab 1 at left 200 with width 200, viewCenterX 300. Page 4 is in copy 1, so 200 + 100 + 600 -
     * 300 = 600.
     */
    private float getScrollForPage(int page) {
        if (tabBounds.isEmpty()) {
            return 0;
        } else {
            float offset = -viewCenterX + contentWidth*(page/adapter.getItemCount());
            TabBounds b = tabBounds.get(page%adapter.getItemCount());
            return b.left + b.center + offset;
        }
    }

    /**
     * Inverse of getScrollForPage for a point in content coordinates. Example: copy width 600,
     * lefts 0, 200 and 400, scroll 850. Base is 1 and offset 250, result starts at 2, and tabs 0
     * and 1 start at or before 250, giving page 4.
     */
    private int getPageForScroll(float scroll) {
        if (tabBounds.isEmpty()) {
            return 0;
        }
        int base = (int) scroll / (int) contentWidth;
        int offset = (int) scroll % (int)contentWidth;
        int result = base * adapter.getItemCount();
        result -= 1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (offset < tabBounds.get(i).left) {
                break;
            } else {
                result += 1;
            }
        }
        return result;
    }

    private void alignToCurrent() {
        float pos = getScrollForPage(currentIndex);
        setScrollPosition(pos);
    }

    /**
     * Distance from this tab's center to the next tab's center: half of each width. onPageScrolled
     * multiplies it by the swipe fraction to move the strip.
     */
    private float getPageSpan(int page) {
        if (tabBounds.isEmpty()) {
            return 0;
        } else {
            TabBounds a = tabBounds.get(page % adapter.getItemCount());
            TabBounds b = tabBounds.get((page + 1) % adapter.getItemCount());
            return a.center + b.center;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || pageCount == 0) {
            return;
        }
        // Center of the visible area in content coordinates. The bar is drawn 2 * indicatorX wide
        // and indicatorHeight tall at the bottom.
        float scrollX = viewCenterX + getScrollX();
        indicatorPaint.setColor(indicatorColor);
        canvas.drawRect(scrollX - indicatorX, viewHeight - indicatorHeight,
                indicatorX + scrollX, viewHeight, indicatorPaint);
    }

    public static abstract class PagerInfiniteAdapter extends FragmentStatePagerAdapter {

        private int repeatCount;

        protected PagerInfiniteAdapter(FragmentManager fm) {
            super(fm);
        }

        public abstract int getItemCount();

        public abstract int getFirstIndex();

        public abstract int getLastIndex();

        public abstract boolean isSelectable(int pos);

        public abstract CharSequence getItemTitle(int pos);

        /**
         * Maps an item index into the second copy. Example: 3 items and repeatCount 0 give base 3,
         * so 0 maps to 3 and 1 to 4.
         */
        public int toVirtualPosition(int pos) {
            int base = getItemCount() * (1 + repeatCount);
            return base + pos % base;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getItemTitle(position % getItemCount());
        }

        @Override
        public int getCount() {
            // Two copies plus two more per repeat. Example: 3 items with repeatCount 0 give 6
            // pages; no items give 0.
            return getItemCount() == 0 ? 0 : getItemCount() * (2 + repeatCount * 2);
        }
    }

    class TabBounds {
        float left = 0;
        float width = 0;
        float center = 0;

        private TabBounds() {
        }
    }

    class InternalPageListener implements ViewPager.OnPageChangeListener {
        private InternalPageListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            float previousScroll = getScrollForPage(position);
            if (followScroll) {
                // The strip tracks the swipe: page scroll plus the swipe fraction of the distance
                // to the next tab center.
                setScrollPosition(getScrollForPage(position) + getPageSpan(position) * positionOffset);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }
            float from = 0, to = 0;
            // Swiping toward higher pages interpolates from position to position + 1. Swiping back
            // flips both the ends and the fraction, so indicatorX still starts at the current
            // tab's width.
            if (position >= currentIndex) {
                from = getPageOffset(position);
                to = getPageOffset(position + 1);
            } else {
                from = getPageOffset(position + 1);
                to = getPageOffset(position);
                positionOffset = 1 - positionOffset;
            }
            indicatorX = from + (to - from) * positionOffset;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE: {
                    int position = viewPager.getCurrentItem();
                    // Non-selectable pages are not adopted, since onPageSelected already pushes
                    // the pager off them.
                    if (adapter.isSelectable(position)) {
                        currentIndex = position;
                        updateSelection(currentIndex);
                        alignToCurrent();
                        postInvalidate();
                    }
                    followScroll = true;
                    break;
                }
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
            pageScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // When a non-selectable page is selected, steps one page toward toVirtualPosition(0).
            // The outer listener is still told the original position.
            if (!adapter.isSelectable(position)) {
                if (position > adapter.toVirtualPosition(0)) {
                    viewPager.setCurrentItem(position - 1, true);
                } else {
                    viewPager.setCurrentItem(position + 1, true);
                }
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    class TabTextView extends AppCompatTextView {
        private int position;

        public TabTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TabTextView(Context context) {
            this(context, null);

        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Needs both adapter and viewPager set, as setViewPager provides before it calls this. Builds
     * one tab per pager page, clears the bounds so they are measured again, and selects item 0 in
     * the second copy without animation.
     */
    public void populateTabs() {
        tabContainer.removeAllViews();
        pageCount = adapter.getCount();

        for (int i = 0; i < pageCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            addTab(i, title);
        }
        needsLayout = true;
        tabBounds.clear();
        adapter.notifyDataSetChanged();
        selectTab(0, false);
        invalidate();
    }

    private void applyStyleToTabs() {
        for (int i = 0; i < pageCount; i++) {
            View v = tabContainer.getChildAt(i);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);

                tab.setTypeface(tabTypeface);
                tab.setTextColor(i == currentIndex ? selectedTextColor : textColor);
            }
        }
    }

    public void setTypeface(Typeface typeface) {
        tabTypeface = typeface;
        applyStyleToTabs();
    }

    public void setTextSize(int size) {
        tabTextSize = size;
        applyStyleToTabs();
    }

    public void setTextColor(int color) {
        textColor = color;
        applyStyleToTabs();
    }

    public void setTextColorResource(int colorResId) {
        textColor = getResources().getColor(colorResId);
        applyStyleToTabs();
    }

    /**
     * Update the style of the tabs to reflect a new page.
     *
     * @param position The position of the current selected tab.
     */
    void updateSelection(int position) {
        // Also resets indicatorX to the page's half-width. Each tab is cast to TextView, so every
        // child must be one.
        for (int i = 0; i < pageCount; i++) {
            TextView tab = (TextView) tabContainer.getChildAt(i);
            boolean isSelected = i == position;
            if (isSelected) {
                tab.setTextColor(selectedTextColor);
            } else {
                tab.setTextColor(textColor);
            }
            tab.setSelected(isSelected);
        }
        indicatorX = getPageOffset(position);
    }

    /**
     * Select a tab programmatically
     *
     * @param position       The position of the tab to select.
     * @param updateWithPage Whether the pager scrolls smoothly to the page
     */
    void selectTab(int position, boolean updateWithPage) {
        // position is an item index. toVirtualPosition moves it into the second copy, and the
        // pager is moved only if it is not already there.
        currentIndex = adapter.toVirtualPosition(position);
        if (viewPager.getCurrentItem() != currentIndex){
            viewPager.setCurrentItem(currentIndex, updateWithPage);
        }
        updateSelection(currentIndex);
        alignToCurrent();
        postInvalidate();
    }
}
