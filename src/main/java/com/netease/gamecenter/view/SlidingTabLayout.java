/*
 * Horizontally scrolling tab bar tied to a ViewPager. setupWithViewPager clears the strip, watches
 * the pager's adapter so tabs are rebuilt and reselected when its data changes, installs its own
 * page listener, and builds one tab per page. Page scrolls move the strip's indicator and scroll
 * the bar so that the current tab sits tabOffset from the left edge. Page selection updates which
 * tab is selected, and tab clicks switch pages. A listener set through setOnPageChangeListener
 * gets each pager event after this view has handled it.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.TabIndicatorView;

public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * The only child of the scroll view, holding the tabs. Tab indices are its child indices and
     * match the pager's page indices.
     */
    private final TabIndicatorView tabStrip;
    /**
     * Gap in pixels kept to the left of the current tab when scrolling: 24 dp, for example 72 px
     * at density 3.
     */
    private int tabOffset;
    private int selectedTextColor;
    private int unselectedTextColor;
    private ViewPager viewPager;
    private List<TabView> tabViews = new ArrayList<>();
    /**
     * When false, tab taps are ignored and only swiping changes pages.
     */
    private boolean tabClickable = true;
    /**
     * Outside listener fed by PageChangeListener, since this class takes the pager's own listener
     * slot.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * The adapter and observer registered by the last setupWithViewPager call, kept so that the
     * next call can unregister them.
     */
    private PagerAdapter observedAdapter;
    private DataSetObserver adapterObserver;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the width of this view, so equal-weight
        // tabs share the whole bar.
        setFillViewport(true);
        float ratio = getResources().getDisplayMetrics().density;
        tabOffset = (int)(24 * ratio);
        unselectedTextColor = getResources().getColor(R.color.ColorTabTextGray);
        selectedTextColor = getResources().getColor(R.color.ColorTextStrong);
        tabStrip = new TabIndicatorView(context);
        addView(tabStrip, -1, -1);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomColorizer(tabColorizer);
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setSelectedIndicatorThickness(int thickness) {
        tabStrip.setUnderlineThickness(thickness);
    }

    public void setSelectedIndicatorHeight(int height) {
        tabStrip.setIndicatorThickness(height);
    }

    /**
     * Colors are read only when tabs are created, so they must be set before setupWithViewPager to
     * reach the tabs.
     */
    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setUnselectedTextColor(int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
    }


    /**
     * Returns the inflated content inside the TabView at this position, the raw child if it is not
     * a TabView, or null when the position has no child.
     */
    public View getTabView(int position) {
        View tabView = tabStrip.getChildAt(position);

        if (tabView != null && tabView instanceof TabView) {
            tabView = ((TabView)tabView).getChildAt(0);
        }

        return tabView;
    }

    public void setTabClickable(boolean clickable) {
        this.tabClickable = clickable;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    private int customTabLayoutRes;
    private int customTabTitleId;

    /**
     * Must be called before setupWithViewPager. The layout must contain a TextView with
     * tabTitleId, which receives the page title and the default font.
     */
    public void setCustomTabView(int tabLayoutId, int tabTitleId) {
        this.customTabLayoutRes = tabLayoutId;
        this.customTabTitleId = tabTitleId;
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        // Unregistering from the previous adapter keeps its data changes from rebuilding this
        // strip after a switch to another pager.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
            observedAdapter = null;
            adapterObserver = null;
        }
        tabStrip.removeAllViews();
        this.viewPager = viewPager;

        if (viewPager != null) {
            // The pager must already have an adapter. It is read once here, so an adapter set
            // later is not observed without another call.
            observedAdapter = viewPager.getAdapter();
            adapterObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    populateTabStrip();
                    updateTabSelection(viewPager.getCurrentItem());
                }

                @Override
                public void onInvalidated() {
                    populateTabStrip();
                    updateTabSelection(viewPager.getCurrentItem());
                }
            };
            observedAdapter.registerDataSetObserver(adapterObserver);

            // This replaces any listener set directly on the pager. Outside code listens through
            // setOnPageChangeListener instead.
            viewPager.setOnPageChangeListener(new PageChangeListener());
            populateTabStrip();
            updateTabSelection(viewPager.getCurrentItem());
        }
    }

    protected TabView createDefaultTabView(Context context) {
        View tabLayout = null;
        TextView titleView = null;

        TabClickListener tabClickListener = new TabClickListener();

        // Without a custom layout, the default tab layout and its text id are stored and used, so
        // later tabs reuse them.
        if (customTabLayoutRes == 0) {
            customTabLayoutRes = R.layout.custom_tab;
            customTabTitleId = R.id.text;
        }

        if (customTabLayoutRes != 0) {
            tabLayout = LayoutInflater.from(getContext()).inflate(customTabLayoutRes, tabStrip, false);
            titleView = (TextView) tabLayout.findViewById(customTabTitleId);
            titleView.setTypeface(AppContext.getInstance().defaultFont);
        }

        TabView tabView = new TabView(getContext());
        if (titleView != null)
            titleView.setTextColor(createColorStateList(unselectedTextColor, selectedTextColor));
        tabView.setChild(tabLayout, titleView);
        tabView.setOnClickListener(tabClickListener);
        return tabView;
    }

    private void populateTabStrip() {
        // Removing all tabs first lets a rebuild run on every data change. The selection is lost,
        // which is why each caller runs updateTabSelection afterwards.
        tabStrip.removeAllViews();
        final PagerAdapter adapter = viewPager.getAdapter();

        TabView tabView = null;
        LinearLayout.LayoutParams lp_tab = null;
        if (tabViews.size() > 0) {
            for (int i = 0; i < tabViews.size(); i++) {
                tabView = tabViews.get(i);

                if (tabView.titleView != null) {
                    tabView.titleView.setText(adapter.getPageTitle(i));
                }

                lp_tab = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                tabStrip.addView(tabView, lp_tab);
            }
        } else {
            // One tab is made per page, with width 0 and weight 1, so the tabs split the strip
            // evenly: 4 pages in a 1080 px strip give 270 px each.
            for (int i = 0; i < adapter.getCount(); i++) {
                lp_tab = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                tabView = createDefaultTabView(getContext());

                if (tabView.titleView != null) {
                    tabView.titleView.setText(adapter.getPageTitle(i));
                }

                tabStrip.addView(tabView, lp_tab);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(final int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Out-of-range indices, including any call made before tabs exist, leave the scroll
        // unchanged.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest scrolls to 0. Any other position leaves tabOffset of room on
            // the left: a tab whose left is 400 px, with offset 0 and tabOffset 72, scrolls the
            // bar to 328.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= tabOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private void updateTabSelection(int position) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Skipped when the position has no tab or its tab is already selected. Otherwise the tab
        // at position is selected and every other tab is cleared.
        if (position < tabStripChildCount && !tabStrip.getChildAt(position).isSelected()) {
            for (int i = 0; i < tabStripChildCount; i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
        }
    }

    private static ColorStateList createColorStateList(int defaultColor, int selectedColor) {
        final int[][] states = new int[2][];
        final int[] colors = new int[2];
        int i = 0;

        // The selected entry must come first, because ColorStateList takes the first matching
        // state set and the empty set matches every state.
        states[i] = SELECTED_STATE_SET;
        colors[i] = selectedColor;
        i++;

        // Default state
        states[i] = EMPTY_STATE_SET;
        colors[i] = defaultColor;
        i++;

        return new ColorStateList(states, colors);
    }

    public static interface TabColorizer {

        int getIndicatorColor(int position);

    }

    class TabClickListener implements OnClickListener {

        private TabClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Finds the tapped tab's index by identity among the strip's children, then switches
            // the pager to that page.
            if (tabClickable) {
                for (int i = 0; i < tabStrip.getChildCount(); i++) {
                    if (v == tabStrip.getChildAt(i)) {
                        viewPager.setCurrentItem(i);
                        return;
                    }
                }
            } else {
                return;
            }
        }

    }

    public static class TabView extends LinearLayout {
        View child;
        TextView titleView;

        public TabView(Context context) {
            super(context);
        }

        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TabView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public void setChild(View child, TextView titleView) {
            this.child = child;
            this.titleView = titleView;
            // A view can have only one parent, so the child is first detached from any other
            // parent. If this TabView already holds it, nothing is redone.
            ViewParent parent = child.getParent();
            if (this != parent) {
                if (parent != null) {
                    ((ViewGroup)parent).removeView(child);
                }
                // Earlier content is removed so that the tab holds only this child, centered.
                removeAllViews();
                LayoutParams lp_child = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                setGravity(Gravity.CENTER);
                addView(child, lp_child);
            }
        }

        /**
         * Left edge of the title in strip coordinates, adding only positive offsets: a tab at 300
         * with content at 20 and a title at 5 gives 325.
         */
        public int getLeftPosition() {
            int left = 0;

            if (child != null && child.getLeft() > 0) {
                left += child.getLeft();
            }
            if (titleView != null && titleView.getLeft() > 0) {
                left += titleView.getLeft();
            }

            return left + this.getLeft();
        }

        /**
         * Right edge of the title in strip coordinates, found by subtracting the gaps on the
         * right. A tab with right 500 and width 200, content right 180, and a title right 100
         * inside 120-wide content gives 500 - 20 - 20 = 460.
         */
        public int getRightPosition() {
            int right = 0;

            if (child != null && child.getRight() < this.getWidth()) {
                right += (child.getRight() - this.getWidth());
            }

            if (titleView != null && titleView.getRight() < child.getWidth()) {
                right += (titleView.getRight() - child.getWidth());
            }

            return right + this.getRight();
        }

        @Override
        public void setSelected(boolean selected) {
            // The accessibility event and the title update happen only on a real change. Mirroring
            // the state onto the title switches its color state list.
            final boolean changed = isSelected() != selected;
            super.setSelected(selected);
            if (changed) {
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                if (titleView != null) {
                    titleView.setSelected(selected);
                }
            }
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Latest scroll state from the pager, read by onPageSelected.
         */
        private int scrollState;

        private PageChangeListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            // Ignores positions that have no tab, such as events that arrive before the strip is
            // built.
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }

            tabStrip.onPageScrolled(position, positionOffset);

            View selectedChild = tabStrip.getChildAt(position);
            // Turns the page fraction into pixels of the current tab: position 1 at offset 0.5
            // with a 200 px tab scrolls 100 px past the left edge of tab 1.
            int extraOffset = selectedChild != null
                    ? (int)(positionOffset * selectedChild.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // When the pager is idle, no scroll events drive the bar, so the indicator and the
            // scroll jump straight to the page. During a drag or settle, onPageScrolled moves them
            // instead.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0);
                scrollToTab(position, 0);
            }
            updateTabSelection(position);

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }
}
