/*
 * Shows a pull-to-refresh list of feed threads with an extra row supplied by feedLoader, and
 * auto-plays videos whose rows sit in a band around the middle of the screen. onCreate pairs
 * feedLoader with its controller and creates the thread list presenter, which must have stored
 * itself through setPresenter before the adapter is built. It then starts the presenter and the
 * controller. The presenter answers through the FeedListView callbacks, which stop the loading
 * indicator and update the adapter, while feedLoader events come back through onEvent and either
 * rebuild the rows or drop feedLoader's own row. Videos are released when the page is hidden,
 * refreshed, left for the post chooser or loses its view, and are paused in onPause.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import unnamed.FeedApiImpl;
import unnamed.FeedItem;
import unnamed.FeedItemAnimator;
import unnamed.ImageHelper;
import unnamed.Logger2;
import unnamed.Presenter;
import unnamed.RecommendContract;
import unnamed.RecommendPresenter;
import unnamed.RegionRecommendFragment;
import unnamed.SquareRecommendLoader;
import unnamed.ThreadListPresenter;
import unnamed.VideoManager;
import unnamed.ViewDelegate;

public class NewSquareFragment extends BaseTopFragment implements FeedContract.FeedListView, ViewDelegate.Listener {

    /**
     * Null until onCreateView runs, so the presenter callbacks check it before use.
     */
    private XSwipeRefreshLayout refreshLayout;

    // presenter
    private FeedContract.FeedItemPresenter presenter;
    /**
     * Fills feedLoader through SquareRecommendLoader; it is refreshed with true on pull-to-refresh
     * and after login.
     */
    private RecommendContract.Presenter feedController;
    /**
     * A row source inside the adapter and the only sender onEvent reacts to.
     */
    private RegionRecommendFragment feedLoader;

    // banner and thread data is stored here
    private FeedAdapter adapter;
    /**
     * Held so onDestroy removes exactly the instance registered in onCreate.
     */
    private AccountManager2.AccountListener accountListener;
    /**
     * Set from outside this class. onResume clears it, then calls presenter.loadLatest() once.
     */
    boolean pendingRefresh = false;
    private LinearLayoutManager layoutManager;
    /**
     * Created in onCreateView; the delayed idle checks and the scroll listener use it.
     */
    private AutoPlayScroller videoHelper;
    /**
     * While true, scroll events stop updating the video range.
     */
    private boolean landscape = false;

    @Override
    public void setPresenter(FeedContract.FeedItemPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    public String getTraceName() {
        return "post_flow";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    /**
     * Visible: after one second, a synthetic idle state lets the helper pick a video in the play
     * band. Hidden: all videos are released. Exceptions from either branch are printed and
     * dropped, so the visibility change still completes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (getUserVisibleHint()) {
                // bindToLifecycle ties the timer to this fragment's lifecycle, and the callback
                // runs on the main thread.
                Observable.timer(1, TimeUnit.SECONDS)
                        .compose(this.<Long>bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aVoid) {
                                // Reuses the path a real scroll stop takes, through the helper's
                                // onScrollStateChanged.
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

    /**
     * With a custom animation resource, an entering animation notifies observers as soon as it
     * starts and only logs when it ends, while an exiting one gets the same listener but does
     * nothing. With no resource, the animation from super is used.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        Animation anim;
        if (nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                    if (enter) {
                        observers.notifyListeners();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    if (enter) {
                        Logger2.logInfo("onAnimationEnd ExploreFragment updateData");
                    }
                }
            });
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return anim;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // feedLoader receives this fragment, and the next line subscribes this fragment to its
        // events.
        feedLoader = new RegionRecommendFragment(this);
        feedLoader.addListener(this);
        feedController = new RecommendPresenter(feedLoader, new SquareRecommendLoader(), "");
        // registers itself as this view's presenter
        new ThreadListPresenter(this, new FeedApiImpl());
        // refresh header after user succeed to login in
        accountListener = new AccountManager2.SimpleAccountListener() {
            @Override
            public void onSuccess() {
                // Bottom loading is turned back on because showNoMore may have turned it off.
                refreshLayout.setBottomRefreshable(true);
                presenter.refresh();
                feedController.refresh(true);
            }
        };
        AccountManager2.getInstance().addListener(accountListener);
        // Built after the presenter constructor has stored the presenter; feedLoader is handed in
        // as one of the adapter's row sources.
        adapter = new FeedAdapter(null, null, null, feedLoader, presenter, this);
        // Both loads start only after the adapter exists, since onEvent uses it without a null
        // check.
        presenter.start();
        feedController.start();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_square, container, false);
        // The play band spans the screen middle plus or minus 180 dp; on a 1280 px tall screen at
        // 2 px per dp, this is 640 - 360 = 280 to 640 + 360 = 1000.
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
                // A capture of the window goes into a shared static field before the chooser
                // starts, with no transition animation.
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
                // Leaves a 36 px gap, in pixels, below every row.
                outRect.set(0, 0, 0, 36);
            }
        });
        refreshLayout.setItemAnimator(new FeedItemAnimator());

        refreshLayout.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                // The outcome returns through showItems, showError or showNoMore.
                presenter.loadMore();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Undoes the bottom-loading block set by showNoMore. Videos stop, and the
                // auto-play check reruns after a delay.
                refreshLayout.setBottomRefreshable(true);
                presenter.refresh();
                feedController.refresh(true);
                VideoManager.releaseAllVideos();
                restoreVideoPosition();
            }
        });
        refreshLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Signed distance scrolled in the current direction, restarted whenever the direction
            // flips.
            private int scrollOffset = 0;
            int firstVisible, lastVisible;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                videoHelper.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with scrollOffset at -6, a dy of 4 flips it to 4; a further dy of 9
                // makes 13, which passes 10 and hides the add button.
                if ((dy > 0 && scrollOffset <= 0) || (dy < 0 && scrollOffset >= 0)) {
                    scrollOffset = dy;
                } else {
                    scrollOffset += dy;
                }

                // A 10 px dead zone each way keeps tiny scrolls from toggling the button.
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

                // Example: rows 2 to 4 on screen give the helper 2, 4 and a span of 2.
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
        // Anything other than landscape, undefined included, counts as not landscape.
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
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
        // Pauses playback only, without releasing the players.
        VideoManager.pauseVideo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the videos are released here; feedLoader stays alive.
        VideoManager.releaseAllVideos();
    }

    @Override
    public void onLoadMore() {
        // Jumps back to the top, and does nothing before the view exists.
        if (refreshLayout != null) {
            refreshLayout.scrollToTop();
        }
    }

    @Override
    public boolean shouldRefresh() {
        // Returns whatever VideoManager.handleBackPress reports for the full_id view in the
        // hosting activity.
        return VideoManager.handleBackPress(getActivity(), R.id.full_id);
    }

    @Override
    public void onDestroy() {
        // Only the thread presenter is detached here, and the login listener is removed before
        // super runs.
        presenter.detach();
        AccountManager2.getInstance().removeListener(accountListener);
        super.onDestroy();
    }

    @Override
    public void showItems(List<FeedItem> items) {
        // The indicator stops first, then the adapter takes the list.
        if (refreshLayout != null) {
            refreshLayout.loadComplete();
        }
        if (adapter != null) {
            adapter.setItems(items);
        }
    }

    @Override
    public void showError(Throwable t) {
        (new ErrorAction2(getActivity())).handleError(t);
        // ErrorAction2 reports the failure against the activity, and the indicator is then
        // stopped.
        if (refreshLayout != null) {
            refreshLayout.loadComplete();
        }
    }

    @Override
    public void showNoMore() {
        // Bottom loads stay blocked until onRefresh or a login re-enables them.
        if (refreshLayout != null) {
            refreshLayout.setBottomRefreshable(false);
        }
    }

    @Override
    public void refreshAllItems() {
        // Skipped while TopActivity.paused is set; otherwise all rows are notified, with payload 1
        // passed along.
        if (adapter != null && !TopActivity.paused) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 1);
        }
    }

    @Override
    public void updateItemAt(int position, FeedItem item) {
        // The position argument is ignored; the adapter finds the row from the item.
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
        // This callback is not gated on TopActivity.paused, unlike the update and remove
        // callbacks.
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
        // Only events from feedLoader count: 0 rebuilds and redraws all rows, 1 takes the
        // feedLoader row out of the adapter, and any other value is ignored.
        if (sender == feedLoader) {
            if (event == 0) {
                adapter.rebuildItems();
                adapter.notifyDataSetChanged();
            } else if (event == 1) {
                adapter.removeItem(feedLoader);
            }
        }
    }

    /**
     * Half a second after a pull refresh, the idle check reruns so a video in the band can start
     * on the fresh rows.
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
