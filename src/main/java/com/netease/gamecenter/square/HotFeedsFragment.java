/*
 * Shows a pull-to-refresh list of hot feed threads, optionally topped by a promotion banner, and
 * auto-plays videos whose rows sit in a band around the middle of the screen. onCreate pairs the
 * banner loader with its controller and creates the thread list presenter, which must have stored
 * itself through setPresenter before the adapter is built. It then starts both loaders. The
 * presenter answers through the FeedListView callbacks, which stop the loading indicator and push
 * rows into the adapter, while banner arrivals come back through onEvent and rebuild the rows.
 * Videos are released when the page is hidden, refreshed, left for the post chooser or loses its
 * view, and are paused in onPause.
 */
package com.netease.gamecenter.square;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.PostTypeChooseActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.fragment.BaseTopFragment;
import com.netease.gamecenter.fragment.RecommendTabFragment;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.gamecenter.view.XSwipeRefreshLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.AccountManager2;
import unnamed.AutoPlayScroller;
import unnamed.DeviceUtils;
import unnamed.ErrorAction2;
import unnamed.FeedAdapter;
import unnamed.FeedContract;
import unnamed.FeedItem;
import unnamed.FeedItemAnimator;
import unnamed.ImageHelper;
import unnamed.Logger2;
import unnamed.PromotionBanner;
import unnamed.PromotionContract;
import unnamed.PromotionPresenterImpl;
import unnamed.PromotionService;
import unnamed.Presenter;
import unnamed.ThreadListPresenter;
import unnamed.ThreadRemoteSource;
import unnamed.ThreadViewHolder;
import unnamed.TraceZoneProvider;
import unnamed.VideoManager;
import unnamed.ViewDelegate;
import unnamed.PageTraceZones;

public class HotFeedsFragment extends BaseTopFragment implements FeedContract.FeedListView, ViewDelegate.Listener {

    /**
     * Null until onCreateView runs, which is why the presenter callbacks check it before use.
     */
    private XSwipeRefreshLayout refreshLayout;

    // presenter
    private FeedContract.FeedItemPresenter presenter;
    /**
     * Loads promotions into bannerLoader; it is refreshed on pull-to-refresh and after login, and
     * detached in onDestroy.
     */
    private PromotionContract.PromotionPresenter bannerController;
    /**
     * Serves as the adapter's header row and as the event sender that onEvent matches by identity.
     */
    private PromotionBanner bannerLoader;

    // banner and thread data is stored here
    private HotFeedAdapter adapter;
    /**
     * Kept in a field so onDestroy can remove the same instance that onCreate registered.
     */
    private AccountManager2.AccountListener accountListener;
    /**
     * Set from outside this class. onResume consumes it once: it clears the flag, then calls
     * presenter.loadLatest().
     */
    boolean pendingRefresh = false;
    private LinearLayoutManager layoutManager;
    /**
     * Read once, when onCreate builds the adapter; later changes must go through setBannerEnabled.
     */
    private boolean bannerEnabled = true;
    /**
     * Built in onCreateView, so the delayed idle checks and the scroll listener depend on the view
     * having been created.
     */
    private AutoPlayScroller videoHelper;
    /**
     * While true, scrolling no longer feeds visible positions to videoHelper.
     */
    private boolean landscape = false;

    @Override
    public void setPresenter(FeedContract.FeedItemPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public String getTraceName() {
        return "post_hot";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    public static HotFeedsFragment newInstance() {
        return new HotFeedsFragment();
    }

    /**
     * Becoming visible schedules one idle-state check a second later, so a video in the play band
     * can start once the page settles; becoming hidden releases every video. Any exception thrown
     * while scheduling or releasing is printed and swallowed, so the visibility change itself
     * still completes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (getUserVisibleHint()) {
                // bindToLifecycle ties the timer to this fragment's lifecycle, and observeOn moves
                // the callback to the main thread, where views may be touched.
                Observable.timer(1, TimeUnit.SECONDS)
                        .compose(this.<Long>bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aVoid) {
                                // Sends a synthetic SCROLL_STATE_IDLE, the same state the scroll
                                // listener forwards when a real scroll stops.
                                videoHelper.onScrollStateChanged(refreshLayout.getRecyclerView(), RecyclerView.SCROLL_STATE_IDLE);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                // timer errors are ignored
                            }
                        });
            } else {
                VideoManager.releaseAllVideos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The banner's trace zone is built from this fragment's own zone.
        bannerLoader = new PromotionBanner(PageTraceZones.createTraceZone("banner_hot", getZone()));
        // Lets onEvent hear when the banner has new data.
        bannerLoader.addListener(this);
        // The controller fetches through PromotionService with the "square" argument and hands its
        // results to bannerLoader.
        bannerController = new PromotionPresenterImpl(bannerLoader, new PromotionService(), "square");
        // registers itself as this view's presenter
        new ThreadListPresenter(this, new ThreadRemoteSource());

        // refresh header after user succeed to login in
        accountListener = new AccountManager2.SimpleAccountListener() {
            @Override
            public void onSuccess() {
                // Bottom loading is turned back on because showNoMore may have turned it off
                // before the login.
                bannerController.refresh();
                refreshLayout.setBottomRefreshable(true);
                presenter.refresh();
            }
        };

        AccountManager2.getInstance().addListener(accountListener);
        // Built after the presenter constructor above, because it needs the presenter that
        // constructor stored; with the banner disabled, the adapter gets no header.
        adapter = new HotFeedAdapter(bannerEnabled ? bannerLoader : null, presenter, this);
        // Loading starts only now, after the adapter exists, because onEvent uses the adapter
        // without a null check.
        bannerController.start();
        presenter.start();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_square, container, false);
        // The play band is the screen's vertical middle plus or minus 180 dp; on a 1920 px tall
        // screen at 3 px per dp, this gives 960 - 540 = 420 to 960 + 540 = 1500.
        int playTop = DeviceUtils.getScreenHeight(getContext()) / 2 - DeviceUtils.dp2px(getContext(), 180.0F);
        int playBottom = DeviceUtils.getScreenHeight(getContext()) / 2 + DeviceUtils.dp2px(getContext(), 180.0F);
        videoHelper = new AutoPlayScroller(R.id.video_view, playTop, playBottom);
        final ImageView addButton = (ImageView) view.findViewById(R.id.btn_add_post);
        ImageHelper.tintWithMask(addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoManager.releaseAllVideos();
                Intent intent = new Intent(getContext(), PostTypeChooseActivity.class);
                // Before the chooser opens, the current window is captured into a shared static
                // field, and the transition animation is set to none.
                RecommendTabFragment.cachedBitmap = ImageHelper.captureWindow(getActivity());
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });
        refreshLayout = (XSwipeRefreshLayout) view.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getContext());
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 36 px gap under every row; the value is in pixels, not dp.
                outRect.set(0, 0, 0, 36);
            }
        });
        refreshLayout.setItemAnimator(new FeedItemAnimator());

        refreshLayout.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                Logger2.logInfo("onBottomRefresh");
                // The presenter answers through showItems, showError or showNoMore.
                presenter.loadMore();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger2.logInfo("onRefresh");
                // Bottom loading is re-enabled because showNoMore turns it off. Videos are
                // released, and the auto-play check runs again after a delay.
                refreshLayout.setBottomRefreshable(true);
                bannerController.refresh();
                presenter.refresh();
                VideoManager.releaseAllVideos();
                restoreVideoPosition();
            }
        });
        refreshLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Signed distance scrolled in the current direction; it restarts whenever the
            // direction flips.
            private int scrollOffset = 0;
            int firstVisible, lastVisible;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                videoHelper.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with scrollOffset at 8, a dy of -3 flips the direction and sets it to
                // -3; a further dy of -9 sums to -12, which passes -10 and brings the add button
                // back.
                if ((dy > 0 && scrollOffset <= 0) || (dy < 0 && scrollOffset >= 0)) {
                    scrollOffset = dy;
                } else {
                    scrollOffset += dy;
                }

                // The 10 px dead zone on each side keeps small jitters from toggling the button.
                if (scrollOffset > 10) {
                    if (addButton.getVisibility() == View.VISIBLE) {
                        addButton.setVisibility(View.GONE);
                    }
                }
                if (scrollOffset < -10) {
                    if (addButton.getVisibility() == View.GONE) {
                        addButton.setVisibility(View.VISIBLE);
                    }
                }

                // Example: when rows 3 to 6 are visible, the helper gets 3, 6 and a span of 3.
                firstVisible = layoutManager.findFirstVisibleItemPosition();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                if (!landscape) {
                    videoHelper.updateRange(firstVisible, lastVisible, lastVisible - firstVisible);
                }

            }
        });
        refreshLayout.setAdapter(adapter);
        return view;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including an undefined one, counts as not
        // landscape.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            landscape = false;
        } else {
            landscape = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            presenter.loadLatest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses playback; the release calls elsewhere drop the players entirely.
        VideoManager.pauseVideo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VideoManager.releaseAllVideos();
        // The banner loader is released together with the view.
        if (bannerLoader != null) {
            bannerLoader.release();
        }
    }

    @Override
    public void onLoadMore() {
        // Scrolls back to the top; before the view exists, nothing happens.
        if (refreshLayout != null) {
            refreshLayout.scrollToTop();
        }
    }

    @Override
    public void onDestroy() {
        // Both presenters are detached and the login listener is removed before the fragment is
        // torn down.
        bannerController.detach();
        presenter.detach();
        AccountManager2.getInstance().removeListener(accountListener);
        super.onDestroy();
    }

    @Override
    public void showItems(List<FeedItem> items) {
        if (refreshLayout != null) {
            // The loading indicator is stopped first, then the adapter receives the list.
            refreshLayout.loadComplete();
        }
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    @Override
    public void showError(Throwable t) {
        (new ErrorAction2(getActivity())).handleError(t);
        // ErrorAction2 reports the failure against the hosting activity, then the indicator stops.
        if (refreshLayout != null) {
            refreshLayout.loadComplete();
        }
    }

    @Override
    public void showNoMore() {
        if (refreshLayout != null) {
            // Blocks further bottom loads until onRefresh or a login sets it back to true.
            refreshLayout.setBottomRefreshable(false);
        }
    }

    @Override
    public void refreshAllItems() {
        // Skipped while TopActivity.paused is set; otherwise every row, header and footer
        // included, is notified, with payload 1 passed along.
        if (adapter != null && !TopActivity.paused) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
        }
    }

    @Override
    public void updateItemAt(int position, FeedItem item) {
        // The position is not used; the adapter locates the row by the item.
        if (adapter != null && !TopActivity.paused) {
            adapter.refreshItem(item);
        }
    }

    @Override
    public void removeItemAt(int index, FeedItem item) {
        if (adapter != null && !TopActivity.paused) {
            adapter.removeItem((Object) item);
        }
    }

    @Override
    public void insertItemAt(int index, FeedItem item) {
        // Unlike the other item callbacks, this one runs even while TopActivity.paused is set.
        if (adapter != null) {
            // The new item shifts the rows below it, the footer row too, so all are rebuilt and
            // redrawn.
            adapter.rebuildItems();
            adapter.notifyDataSetChanged();
        }
    }

    public void bindPresenter(FeedContract.FeedItemPresenter presenter) {
        // Reached through setPresenter, which the presenter's constructor is expected to call
        // during onCreate.
        this.presenter = presenter;
    }


    @Override
    public void onEvent(int event, Object sender, Object obj) {
        // Only event 0 from this fragment's own bannerLoader rebuilds the rows; any other event or
        // sender is ignored.
        if (event == 0 && sender == bannerLoader) {
            adapter.rebuildItems();
            adapter.notifyDataSetChanged();
        }
    }

    public void setBannerEnabled(boolean bannerEnabled) {
        // Acts only on a real change; if the adapter does not exist yet, onCreate picks up the
        // stored flag when it builds one.
        if (bannerEnabled != this.bannerEnabled) {
            this.bannerEnabled = bannerEnabled;
            if (adapter != null) {
                adapter.setBannerLoader(bannerEnabled ? bannerLoader : null);
            }
        }
    }

    /**
     * A FeedAdapter set up with only the banner header, the presenter and the trace source; its
     * other constructor slots are null.
     */
    public static class HotFeedAdapter extends FeedAdapter {
        public HotFeedAdapter(PromotionBanner bannerLoader, FeedContract.FeedItemPresenter presenter, TraceZoneProvider source) {
            super(null, bannerLoader, null, null, presenter, source);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // View type 0 is a thread row. index is the item's 1-based place in items: the third
            // item gives 3, an item that is not found gives 0, and a null list gives -1.
            if (getItemViewType(position) == 0) {
                FeedItem item = (FeedItem) displayItems.get(position);
                int index = items == null ? -1 : items.indexOf(item) + 1;
                ((ThreadViewHolder) holder).bind(item, index);
                ((ThreadViewHolder) holder).bindVideo(position);
            } else if (getItemViewType(position) == 4) {
                // View type 4 is the footer, which refreshes its own contents; other view types
                // get no binding here.
                footerItem.refreshItems();
            }
        }

        public void setBannerLoader(PromotionBanner loader) {
            // Passing null removes the banner row; the rows are rebuilt and redrawn either way.
            headerItem = loader;
            rebuildItems();
            notifyDataSetChanged();
        }

    }

    /**
     * Half a second after a pull refresh, the idle check runs again, so a video in the band can
     * start on the new rows.
     */
    private void restoreVideoPosition() {
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .compose(this.<Long>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aVoid) {
                        videoHelper.onScrollStateChanged(refreshLayout.getRecyclerView(), RecyclerView.SCROLL_STATE_IDLE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // timer errors are ignored
                    }
                });
    }
}
