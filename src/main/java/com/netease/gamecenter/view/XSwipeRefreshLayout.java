/*
 * Wraps a SwipeRefreshLayout around an XRecyclerView that it creates itself, and coordinates
 * pull-to-refresh with the list's bottom loading. A pull refresh calls the caller's listener and
 * switches bottom refresh off. When refreshing ends, the list scrolls to the top and bottom
 * refresh is switched back on, unless the caller set it explicitly in the meantime. loadComplete
 * and loadFailed end whichever kind of load is active, and the remaining methods forward to the
 * inner list.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.netease.gamecenter.R;

public class XSwipeRefreshLayout extends SwipeRefreshLayout {
    private XRecyclerView recyclerView;

    /**
     * Registered with the superclass in place of the caller's listener, so every pull refresh also
     * pauses bottom refresh.
     */
    private OnRefreshListener internalRefreshListener;
    private OnRefreshListener userRefreshListener;

    /**
     * Set on each pull refresh whether or not bottom refresh was on. While it is set, ending the
     * refresh turns bottom refresh on.
     */
    private boolean bottomRefreshPaused;

    public XSwipeRefreshLayout(Context context) {
        super(context);
        initView(context);
    }

    public XSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setColorSchemeResources(R.color.gray);

        recyclerView = new XRecyclerView(context);
        bottomRefreshPaused = false;

        internalRefreshListener = new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The caller's listener runs first, then bottom refresh is switched off for the
                // duration of the pull.
                if (userRefreshListener != null) {
                    userRefreshListener.onRefresh();
                }
                if (recyclerView.isBottomRefreshable()) {
                    recyclerView.setBottomRefreshable(false);
                }
                bottomRefreshPaused = true;
            }
        };

        addView(recyclerView);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        userRefreshListener = listener;
        if (listener == null) {
            super.setOnRefreshListener(null);
        } else {
            super.setOnRefreshListener(internalRefreshListener);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // isRefreshing still gives the old value here, so this runs only on a true-to-false
        // transition, before the superclass updates it.
        if (isRefreshing() && !refreshing) {
            recyclerView.smoothScrollToPosition(0);
            if (bottomRefreshPaused) {
                bottomRefreshPaused = false;
                recyclerView.setBottomRefreshable(true);
            }
        }

        super.setRefreshing(refreshing);
    }

    /**
     * Each part runs only if its kind of load is active, so a bottom load's flags are untouched
     * when only a pull refresh was running.
     */
    public void loadComplete() {
        if (isRefreshing()) {
            setRefreshing(false);
        }
        if (isLoading()) {
            recyclerView.loadComplete();
        }
    }

    public void loadFailed() {
        if (isRefreshing()) {
            setRefreshing(false);
        }
        if (isLoading()) {
            recyclerView.loadFailed();
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        recyclerView.setLayoutManager(layout);
    }

    public void setOnBottomRefreshListener(XRecyclerView.OnBottomRefreshListener listener) {
        recyclerView.setOnBottomRefreshListener(listener);
    }

    public boolean isLoading() {
        return recyclerView.isLoading();
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    /**
     * Clearing the pause keeps the caller's value from being overridden when the current pull
     * refresh ends.
     */
    public void setBottomRefreshable(boolean bottomRefreshable) {
        recyclerView.setBottomRefreshable(bottomRefreshable);
        if (bottomRefreshPaused) {
            bottomRefreshPaused = false;
        }
    }

    public void setBottomRefreshableNoNotify(boolean refreshable) {
        recyclerView.setBottomRefreshableNoNotify(refreshable);
        if (bottomRefreshPaused) {
            bottomRefreshPaused = false;
        }
    }

    public void scrollToTop() {
        recyclerView.scrollToTop();
    }

    public View getFirstChildView() {
        return recyclerView.getFirstChildView();
    }

    public View getSecondChildView() {
        return recyclerView.getSecondChildView();
    }

    public RecyclerView.ViewHolder getChildViewHolder(View v) {
        return recyclerView.getChildViewHolder(v);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        recyclerView.addItemDecoration(decor);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setNoMoreEnabled(boolean enabled) {
        recyclerView.setNoMoreEnabled(enabled);
    }

}
