/*
 * Turns a RecyclerView into a paging list by appending one footer row to whatever adapter is set
 * and using that row to drive load-more requests. setAdapter wraps the caller's adapter in
 * WrapperAdapter, which forwards the wrapped adapter's change events at the same positions and
 * reports one extra position whose BottomViewHolder shows one of several footer states. A scroll
 * listener is registered only while a bottom refresh listener is set. On scroll it puts the footer
 * into its loading state, and once the footer position is visible it schedules onLoadMore and sets
 * loading. Callers must then call loadComplete or loadFailed to clear that flag. The flags
 * loading, loadFailed, bottomRefreshable and noMoreEnabled are shared by the scroll logic and the
 * footer binding.
 */
package com.netease.gamecenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.gamecenter.R;

import java.util.List;

public class XRecyclerView extends RecyclerView {
    /**
     * Set by triggerBottomRefresh and cleared only by loadComplete or loadFailed; while true,
     * scrolling cannot schedule another load.
     */
    private boolean loading;
    private boolean bottomRefreshable;
    /**
     * Set by loadFailed(); while true, scrolling never triggers a load and the footer binds to the
     * failed state, until loadComplete clears it.
     */
    private boolean loadFailed;

    private boolean touchListenerEnabled;
    private View.OnTouchListener touchListener;

    /**
     * When bottom refresh is off and the list has been scrolled, decides between the no-more text
     * and a blank footer.
     */
    private boolean noMoreEnabled;
    /**
     * Custom text for footer state 5; null or empty falls back to the built-in text.
     */
    private String noMoreDesc;

    /**
     * Null whenever no adapter is set, which turns showLoading and showLoadFailed calls into
     * no-ops.
     */
    private WrapperAdapter wrapperAdapter;
    private OnBottomRefreshListener bottomRefreshListener;
    private OnScrollListener scrollListener;

    public XRecyclerView(Context context) {
        super(context);
        init();
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The scroll listener is only created here; setOnBottomRefreshListener adds it to or removes
     * it from this view.
     */
    private void init() {
        loading = false;
        bottomRefreshable = true;
        loadFailed = false;

        touchListenerEnabled = false;

        noMoreEnabled = true;

        bottomRefreshListener = null;
        scrollListener = new OnScrollListener() {
            // Per-gesture guards: reset when scrolling goes idle, so one scroll allows at most one
            // trigger and one showLoading call.
            private boolean bottomTriggered = false;
            private boolean loadingShown = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // reset trigger flag
                if (newState == SCROLL_STATE_IDLE) {
                    if (bottomTriggered) {
                        bottomTriggered = false;
                    }
                    if (loadingShown) {
                        loadingShown = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // trigger bottom refresh method if exists
                if (bottomRefreshable && !isLoading() && !bottomTriggered && dy != 0 && !loadFailed) {
                    if (!loadingShown && wrapperAdapter != null) {
                        wrapperAdapter.showLoading();
                        loadingShown = true;
                    }
                    // getAdapter() returns the wrapper, so the last position is the footer; with
                    // 20 wrapped items the wrapper has 21 and this fires when position 20 is
                    // visible.
                    if (isLastItemVisible()) {
                        // Stays false when no listener is set, so later scroll events in the same
                        // gesture try again.
                        bottomTriggered = triggerBottomRefresh();
                    }
                }
            }
        };
    }

    /**
     * Sets the listener as the normal touch listener and also arms onInterceptTouchEvent to hand
     * it ACTION_DOWN, which a child view may otherwise consume first; passing null disarms both.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setOnTouchListenerWithActionDown(OnTouchListener listener) {
        // always deliver ACTION_DOWN events to the listener
        touchListenerEnabled = listener != null;
        touchListener = listener;
        super.setOnTouchListener(listener);
    }

    /**
     * Only forwards the event; the interception decision is left to RecyclerView.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // forward ACTION_DOWN event to the original listener
        if (ev.getAction() == MotionEvent.ACTION_DOWN && touchListenerEnabled && touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter != null) {
            wrapperAdapter = new WrapperAdapter(adapter);
            super.setAdapter(wrapperAdapter);
        } else {
            wrapperAdapter = null;
            super.setAdapter(null);
        }
    }

    /**
     * Index 0 among the currently attached child views, not adapter position 0; a layout manager
     * must already be set.
     */
    public View getFirstChildView() {
        return getLayoutManager().getChildAt(0);
    }

    public View getSecondChildView() {
        return getLayoutManager().getChildAt(1);
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so grids take the first branch; other layout
     * managers give NO_POSITION.
     */
    public int getFirstVisiblePosition() {
        int position = NO_POSITION;
        final LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // Takes the smallest first position across spans, e.g. spans reporting 4, 2 and 3 give
            // 2.
            final int[] firstPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions((int[]) null);
            position = Integer.MAX_VALUE;
            for (int firstPos : firstPositions) {
                position = (firstPos < position) ? firstPos : position;
            }
        }
        return position;
    }

    public int getLastVisiblePosition() {
        final LayoutManager layoutManager = getLayoutManager();
        // Stays -1 for layout managers other than linear or staggered, which isLastItemVisible
        // treats as not visible.
        int position = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // Takes the largest last position across spans, e.g. 7, 9 and 8 give 9.
            final int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions((int[]) null);
            for (int lastPos : lastPositions) {
                position = (lastPos > position) ? lastPos : position;
            }
        }
        return position;
    }

    /**
     * Reached from the scroll listener and from a footer click. loading is set at once, not when
     * the delayed callback runs, so scrolling during the 600 ms wait cannot schedule a second
     * load. Returns true only when a listener was present.
     */
    private boolean triggerBottomRefresh() {
        if (bottomRefreshListener != null) {
            // trigger bottom refresh method after 600ms delay
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The listener may have been removed during the delay.
                    if (bottomRefreshListener != null) {
                        bottomRefreshListener.onLoadMore();
                    }
                }
            }, 600);
            loading = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires an adapter to be set, since getAdapter() is dereferenced.
     */
    public boolean isLastItemVisible() {
        final int lastVisiblePosition = getLastVisiblePosition();
        // The -1 check keeps an empty result from matching when getItemCount() - 1 is also -1.
        return lastVisiblePosition != -1 && lastVisiblePosition == getAdapter().getItemCount() - 1;
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }

    /**
     * With the wrapper in place the last position is the footer row.
     */
    public void scrollToBottom() {
        scrollToPosition(getAdapter().getItemCount() - 1);
    }

    /**
     * A null listener removes the scroll listener, so nothing loads automatically and the footer
     * binds to its inactive state.
     */
    public void setOnBottomRefreshListener(OnBottomRefreshListener listener) {
        bottomRefreshListener = listener;
        if (bottomRefreshListener != null) {
            addOnScrollListener(scrollListener);
        } else {
            removeOnScrollListener(scrollListener);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Clears flags only; the footer keeps its look until it is next bound or showLoading runs.
     */
    public void loadComplete() {
        loading = false;
        loadFailed = false;
    }

    /**
     * An attached footer switches to the failed state now; a detached one picks it up from
     * loadFailed at its next bind.
     */
    public void loadFailed() {
        loading = false;
        loadFailed = true;
        if (wrapperAdapter != null) {
            wrapperAdapter.showLoadFailed();
        }
    }

    /**
     * Calls notifyDataSetChanged() on the wrapper only on an actual change. The NoNotify variant leaves the footer in
     * its current state until it is next bound.
     */
    public void setBottomRefreshable(boolean bottomRefreshable) {
        if (this.bottomRefreshable != bottomRefreshable) {
            this.bottomRefreshable = bottomRefreshable;
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setBottomRefreshableNoNotify(boolean refreshable) {
        if (this.bottomRefreshable != refreshable) {
            this.bottomRefreshable = refreshable;
        }
    }

    /**
     * Rebinds through notifyDataSetChanged only when the value actually changes.
     */
    public void setNoMoreEnabled(boolean enabled) {
        if (this.noMoreEnabled != enabled) {
            this.noMoreEnabled = enabled;
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only read when state 5 is applied; setState skips an unchanged state, so a footer already in
     * state 5 keeps its old text until it leaves that state.
     */
    public void setNoMoreDesc(String desc) {
        noMoreDesc = desc;
    }

    public boolean isBottomRefreshable() {
        return bottomRefreshable;
    }

    public interface OnBottomRefreshListener {
        void onLoadMore();
    }

    /**
     * Footer row with numbered states: 1 hides both views, 3 shows only the progress bar, 2, 4 and
     * 5 show only text, and states 2 and 4 also make the row clickable.
     */
    class BottomViewHolder extends ViewHolder {
        private TextView textView;
        private ProgressBar progressBar;
        /**
         * Starts at 0, which matches no case, so the first setState call always applies its state.
         */
        private int state;

        BottomViewHolder(View v) {
            super(v);

            textView = (TextView) v.findViewById(R.id.textView);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            state = 0;
        }

        private void setState(int state) {
            // Re-applying the current state does nothing, including the click listener and text.
            if (this.state == state) {
                return;
            }

            this.state = state;
            switch (this.state) {
            case 3:
                progressBar.setVisibility(VISIBLE);
                textView.setVisibility(GONE);
                textView.setText("");
                break;
            case 2:
                progressBar.setVisibility(GONE);
                textView.setVisibility(VISIBLE);
                textView.setText("点击加载更多");
                break;
            case 1:
                progressBar.setVisibility(GONE);
                textView.setVisibility(GONE);
                textView.setText("");
                break;
            case 4:
                progressBar.setVisibility(GONE);
                textView.setVisibility(VISIBLE);
                textView.setText("加载失败，点击重试");
                break;
            case 5:
                progressBar.setVisibility(GONE);
                textView.setVisibility(VISIBLE);
                if (noMoreDesc == null || noMoreDesc.isEmpty()) {
                    textView.setText("没有更多内容了");
                } else {
                    textView.setText(noMoreDesc);
                }
                break;
            }

            // A click switches to the loading look and calls triggerBottomRefresh directly, so it
            // does not check the loadFailed or bottomRefreshable flags that gate scroll-triggered
            // loads.
            if (this.state == 2 || this.state == 4) {
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setState(3);
                        triggerBottomRefresh();
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Positions 0 to n-1 belong to the wrapped adapter, where n is its item count, and
     * position n is the footer. Wrapped positions therefore map one-to-one.
     */
    class WrapperAdapter extends Adapter<ViewHolder> {
        private Adapter wrappedAdapter;
        private BottomViewHolder footerHolder;

        @SuppressWarnings("unchecked")
        private WrapperAdapter(Adapter wrappedAdapter) {
            if (this.wrappedAdapter != null) {
                notifyItemRangeRemoved(0, this.wrappedAdapter.getItemCount());
                this.wrappedAdapter.unregisterAdapterDataObserver(observer);
            }
            this.wrappedAdapter = wrappedAdapter;
            this.wrappedAdapter.registerAdapterDataObserver(observer);
            notifyItemRangeInserted(0, this.wrappedAdapter.getItemCount());
        }

        /**
         * Each event is forwarded at the same positions, which holds because wrapped rows keep
         * their indices and the footer stays after them.
         */
        private AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                notifyItemMoved(fromPosition, toPosition);
            }
        };

        /**
         * The footer is the last position, e.g. 5 wrapped items give a count of 6 and footer
         * position 5.
         */
        private boolean isFooterPosition(int pos) {
            return pos == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            // One extra row for the footer, even when the wrapped adapter is empty.
            return wrappedAdapter != null ? wrappedAdapter.getItemCount() + 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Any position past the wrapped rows is the footer. Its view type must differ from
            // every type the wrapped adapter returns, and onCreateViewHolder checks the same
            // constant.
            if (wrappedAdapter != null && position < wrappedAdapter.getItemCount()) {
                return wrappedAdapter.getItemViewType(position);
            } else {
                // view type of the bottom refresh footer
                return -2147483647;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder;

            if (viewType == -2147483647) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_bottom_refresh_item, parent, false);
                viewHolder = new BottomViewHolder(view);
            } else {
                viewHolder = wrappedAdapter.onCreateViewHolder(parent, viewType);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (holder instanceof BottomViewHolder) {
                // call onbindviewholder(holder, position) instead
                onBindViewHolder(holder, position);
            } else {
                if (wrappedAdapter != null && position < wrappedAdapter.getItemCount()) {
                    wrappedAdapter.onBindViewHolder(holder, position, payloads);
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Checked in order: no listener gives 1, a failed load gives 4, bottom refresh off
            // gives 1 at the top or else 5 or 1 by noMoreEnabled, otherwise 1 at the top or else
            // 3. A scroll offset of 0 means the list is not scrolled, e.g. a short list that fits
            // on screen shows a blank footer rather than a spinner.
            if (holder instanceof BottomViewHolder) {
                BottomViewHolder bottomVH = (BottomViewHolder) holder;
                if (bottomRefreshListener == null) {
                    bottomVH.setState(1); // STATE_INACTIVE
                } else if (loadFailed) {
                    bottomVH.setState(4); // STATE_FAILED
                } else if (!bottomRefreshable) {
                    if (computeVerticalScrollOffset() == 0) {
                        bottomVH.setState(1); // STATE_INACTIVE
                    } else if (noMoreEnabled) {
                        bottomVH.setState(5); // STATE_NO_MORE
                    } else {
                        bottomVH.setState(1); // STATE_INACTIVE
                    }
                } else if (computeVerticalScrollOffset() == 0) {
                    bottomVH.setState(1); // STATE_INACTIVE
                } else {
                    bottomVH.setState(3); // STATE_LOADING
                }
            } else {
                if (wrappedAdapter != null && position < wrappedAdapter.getItemCount()) {
                    wrappedAdapter.onBindViewHolder(holder, position);
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);

            // footerHolder is set only between attach and detach for the footer. While it is null,
            // showLoading and showLoadFailed do nothing and the next bind picks the state instead.
            if (holder instanceof BottomViewHolder) {
                footerHolder = null;
            } else {
                wrappedAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);

            // Records the attached footer so showLoading and showLoadFailed can reach it, and
            // makes it span all columns in a staggered grid.
            if (holder instanceof BottomViewHolder) {
                footerHolder = (BottomViewHolder) holder;
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            } else {
                wrappedAdapter.onViewAttachedToWindow(holder);
            }
        }


        /**
         * The span lookup is wrapped once, when this runs, so a GridLayoutManager set later keeps
         * its own. The footer position gets the span count, and every other position keeps the earlier
         * lookup's answer.
         */
        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                final GridLayoutManager glm = (GridLayoutManager) lm;
                final GridLayoutManager.SpanSizeLookup sl = glm.getSpanSizeLookup();
                // For example, with span count 3 and 10 wrapped items, position 10 gets span size
                // 3 and positions 0 to 9 keep the earlier lookup's sizes.
                glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int pos) {
                        return isFooterPosition(pos) ? glm.getSpanCount() : sl.getSpanSize(pos);
                    }
                });
            }
        }

        /**
         * Only changes the look of an attached footer; no flags are touched.
         */
        public void showLoading() {
            if (footerHolder != null) {
                footerHolder.setState(3); // STATE_LOADING
            }
        }

        public void showLoadFailed() {
            if (footerHolder != null) {
                footerHolder.setState(4); // STATE_FAILED
            }
        }
    }
}
