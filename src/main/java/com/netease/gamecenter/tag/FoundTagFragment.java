/*
 * Shows the posts for one tag in a two-column staggered list with pull-to-refresh, paging at the
 * bottom and video autoplay. FeedListPresenter loads pages for tagId and delivers them to
 * showPosts, which appends to items and advances pageOffset from the response; showItems instead
 * replaces the list with posts supplied from outside. The scroll listener pauses image loading
 * while moving, drives AutoPlayScroller, tells scrollListener when to hide or show a bar, and
 * notifies players that have left the screen. The presenter is created once, kept across view
 * recreation, and stopped in onDestroy.
 */
package com.netease.gamecenter.tag;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.netease.gamecenter.R;
import com.netease.gamecenter.fragment.BaseTopFragment;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.gamecenter.view.XSwipeRefreshLayout;
import com.netease.ypw.android.business.data.dto.ResponseV3;
import com.netease.ypw.android.business.videoplayer.video.base.BaseVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import unnamed.AutoPlayScroller;
import unnamed.DeviceUtils;
import unnamed.FeedListPresenter;
import unnamed.FoundFeedAdapter;
import unnamed.ListItemAnimator;
import unnamed.NotificationPopup;
import unnamed.PostListContract;
import unnamed.PostListResponse;
import unnamed.ThreadInfo2;
import unnamed.VideoManager;
import unnamed.ViewDelegate;

public class FoundTagFragment extends BaseTopFragment implements PostListContract.View2, ViewDelegate.Listener {

    private FeedListPresenter presenter;
    /**
     * Static, so the id is shared by every instance of this fragment; setting it on one changes
     * what all of them load.
     */
    private static int tagId;
    private FoundFeedAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private AutoPlayScroller videoAutoPlayer;
    private View rootView;
    private XSwipeRefreshLayout swipeRefresh;
    /**
     * Count of children currently laid out, refreshed on every scroll.
     */
    private int visibleCount;
    private List<ThreadInfo2> items = new ArrayList<>();
    /**
     * Offset for the next page request; 0 means the next result replaces the list instead of
     * appending to it.
     */
    private int pageOffset = 0;
    /**
     * Must be set before the user scrolls, because onScrolled calls it without a null check.
     */
    ScrollListener scrollListener;

    @Override
    public boolean isTrackable() {
        return true;
    }

    public interface ScrollListener {
        void setBarVisible(boolean bool);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public String getTraceName() {
        return "found_tag_fragment";
    }

    public void setTagId(int id) {
        tagId = id;
    }

    /**
     * Takes ready-made posts instead of loading them; pageOffset here also decides whether paging
     * stays on.
     */
    public void showItems(int id, List<ThreadInfo2> posts, int pageOffset) {
        swipeRefresh.setRefreshing(false);
        swipeRefresh.getRecyclerView().scrollToPosition(0);
        items = posts;
        tagId = id;
        // The 0 passed with the items is the offset value used when refreshing the adapter,
        // matching a fresh list.
        adapter.setItems(items, 0);
        this.pageOffset = pageOffset;
        // Only an offset of exactly 20, one full page of the size requested elsewhere in this
        // class, enables loading more; any other value turns bottom paging off.
        if (pageOffset == 20) {
            swipeRefresh.setBottomRefreshable(true);
        } else{
            swipeRefresh.setBottomRefreshableNoNotify(false);
        }
        swipeRefresh.loadComplete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_random_height_list, container, false);
        // Two columns.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        swipeRefresh = (XSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setRefreshing(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                VideoManager.reset();
                swipeRefresh.setRefreshing(true);
                // Resetting the offset makes showPosts clear the list before adding the refreshed
                // page.
                pageOffset = 0;
                presenter.loadFeedNoCache(tagId, 0, 20);
            }
        });
        swipeRefresh.setItemAnimator(new ListItemAnimator());
        swipeRefresh.setLayoutManager(layoutManager);

        // The autoplay band reaches 180dp above and below mid-screen; for example, a 1920px screen
        // at density 3 gives 960 ± 540, so minY is 420 and maxY is 1500.
        int minY = DeviceUtils.getScreenHeight(getContext()) / 2 - DeviceUtils.dipToPx(getContext(), 180.0F);
        int maxY = DeviceUtils.getScreenHeight(getContext()) / 2 + DeviceUtils.dipToPx(getContext(), 180.0F);
        videoAutoPlayer = new AutoPlayScroller(R.id.video_view, minY, maxY);
        // The presenter outlives the view, so a recreated view keeps the one already started.
        if (presenter == null) {
            presenter = new FeedListPresenter(this);
            presenter.onStart();
        }
        adapter = new FoundFeedAdapter(getActivity());
        swipeRefresh.setAdapter(adapter);
        swipeRefresh.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int scrollOffset = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                videoAutoPlayer.onScrollStateChanged(recyclerView, newState);

                // Fresco image requests pause while the list is dragged or flinging and resume
                // when it stops.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolls in the same direction add up, and a change of direction restarts the sum
                // from the new dy. For example, dy values of 4, 4, 4 give 4, 8, 12, hiding the bar
                // on the third event; a following dy of -3 resets the sum to -3.
                int smoothValue = (dy > 0 && scrollOffset <= 0) || (dy < 0 && scrollOffset >= 0) ? dy
                        : dy + scrollOffset;
                scrollOffset = smoothValue;
                if (scrollOffset > 10) {
                    scrollListener.setBarVisible(false);
                } else if (scrollOffset < -10) {
                    scrollListener.setBarVisible(true);
                }
                visibleCount = layoutManager.getChildCount();

                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // Checks each laid-out child that has a video view which is not gone.
                for (int i = 0; i < visibleCount; i++) {
                    if (manager.getChildAt(i) != null &&
                            manager.getChildAt(i).findViewById(R.id.video_view) != null &&
                            manager.getChildAt(i).findViewById(R.id.video_view).getVisibility() != View.GONE) {
                        BaseVideoPlayer videoPlayer = (BaseVideoPlayer) manager.getChildAt(i).findViewById(R.id.video_view);
                        Rect rect = new Rect();
                        videoPlayer.getLocalVisibleRect(rect);
                        // A negative bottom on the local visible rectangle is taken to mean the
                        // player has scrolled out, so it gets onScrolledOutOfView.
                        if (rect.bottom < 0) {
                            videoPlayer.onScrolledOutOfView();
                        }

                    }
                }
            }
        });
        swipeRefresh.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                // Continues from the offset saved by the last showPosts; unlike refresh, this uses
                // loadFeed, not loadFeedNoCache.
                presenter.loadFeed(tagId, pageOffset, 20);
            }
        });


        return rootView;
    }

    @Override
    public void onEvent(int event, Object source, Object data) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public void onDestroyView() {
        // Stops the spinner and detaches the inflated root from its parent before the base class
        // tears down the view.
        if (rootView != null) {
            swipeRefresh.setRefreshing(false);
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onLoadMore() {
        if (swipeRefresh != null) {
            swipeRefresh.getRecyclerView().scrollToPosition(0);
        }

    }

    @Override
    public void showPosts(ResponseV3<PostListResponse> r) {
        // On the first page (offset 0), the old items are dropped and the pull spinner is stopped.
        if (pageOffset == 0) {
            items.clear();
            swipeRefresh.setRefreshing(false);
        }
        items.addAll(r.data.posts);
        adapter.setItems(items, pageOffset);
        // Paging continues only when the response carries page info, whose nextOffset becomes the
        // next request offset; otherwise bottom loading is turned off.
        if (r.meta != null && r.meta.pageInfo != null) {
            pageOffset = r.meta.pageInfo.nextOffset;
            swipeRefresh.setBottomRefreshable(true);
        } else{
            swipeRefresh.setBottomRefreshableNoNotify(false);
        }
        swipeRefresh.loadComplete();
    }

    @Override
    public void showError2(Throwable e) {
        // Both the top spinner and bottom loading are ended before the error popup, so the user
        // can trigger another load.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.loadComplete();
        NotificationPopup.showError(getActivity(), "加载失败，请稍后再试");
    }
}
