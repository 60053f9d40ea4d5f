/*
 * Shows the recommended feed in a swipe-to-refresh list that also loads more at its bottom,
 * auto-plays videos that sit near the screen centre, and shows a floating add-post button.
 * onCreate builds the list view, the repository, the presenter over both, and the auto-play
 * helper. onCreateView needs those objects: it wires the list, its adapter, the button and scroll
 * tracking, and then starts the presenter. The list view reports load results back through
 * onEvent, which updates the refresh layout and the button. Video playback is paused, resumed or
 * stopped as the fragment is hidden, paused or loses its visible hint.
 */
package com.netease.gamecenter.feeds.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.PostTypeChooseActivity;
import com.netease.gamecenter.fragment.BaseTopFragment;
import com.netease.gamecenter.fragment.RecommendTabFragment;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.gamecenter.view.XSwipeRefreshLayout;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.AutoPlayScroller;
import unnamed.DeviceUtils;
import unnamed.DelegateAdapter;
import unnamed.FeedPresenter;
import unnamed.ImageUtils;
import unnamed.MessageContract;
import unnamed.RecommendListPresenter;
import unnamed.RecommendListView;
import unnamed.RemoteFeedRepository;
import unnamed.VideoManager;
import unnamed.ViewDelegate;

/**
 * 推荐
 */
public class RecommendFeedsFragment extends BaseTopFragment implements ViewDelegate.Listener {

    private XSwipeRefreshLayout refreshLayout;
    private RecommendListView feedPresenter;
    private DelegateAdapter feedAdapter;
    private AutoPlayScroller videoPlayHelper;
    /**
     * Held as the contract interface but cast to FeedPresenter wherever reload or follow mode is
     * needed.
     */
    private MessageContract.DataListener feedController;
    private RemoteFeedRepository feedStore;
    private boolean autoPlayPaused = false;
    private ImageView addPostButton;
    /**
     * Set by events 102 and 101 from the list view; while true, the scroll listener never shows or
     * hides the add-post button.
     */
    private boolean addPostHidden = false;

    @Override
    public String getTraceName() {
        // Before onCreate has built the controller the name is recommend; once it exists, only
        // follow mode keeps that name, otherwise the feed is traced as post_flow.
        if (feedController != null) {
            if (!((FeedPresenter) feedController).isFollowMode()) {
                return "post_flow";
            }
        }

        return "recommend";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedPresenter = new RecommendListView(getActivity(), getZone());
        feedStore = new RemoteFeedRepository();
        feedController = new RecommendListPresenter(feedPresenter, feedStore);
        feedPresenter.addListener(this);
        // The auto-play band is 360 dp tall and centred on the screen; for example a 1920 px
        // screen at 3 px per dp gives 960 - 540 = 420 and 960 + 540 = 1500.
        int minPlayY = DeviceUtils.getScreenHeight(getContext()) / 2 - DeviceUtils.dpToPx(getContext(), 180.0F);
        int maxPlayY = DeviceUtils.getScreenHeight(getContext()) / 2 + DeviceUtils.dpToPx(getContext(), 180.0F);
        videoPlayHelper = new AutoPlayScroller(R.id.video_view, minPlayY, maxPlayY);
    }

    @Override
    public void onDestroy() {
        // The presenter is torn down before the base fragment finishes its own destroy.
        feedController.destroy();
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.
                inflate(R.layout.fragment_new_square, container, false);

        // The swipe-refresh layout itself also acts as the list.
        refreshLayout = (XSwipeRefreshLayout) rootView.findViewById(R.id.recyclerview);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((FeedPresenter) feedController).reload(false);
                loadPageDelayed();
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        resetZone();
                    }
                });
            }
        });
        refreshLayout.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                // Reaching the bottom asks the presenter for more items.
                RecommendFeedsFragment.this.feedController.refresh();
            }
        });
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());
        feedAdapter = new DelegateAdapter(layoutManager);
        // The list view supplies the sub-adapters, so its item types and ordering decide what the
        // list renders.
        feedAdapter.setAdapters(feedPresenter.getAdapters());

        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.setAdapter(feedAdapter);

        addPostButton = (ImageView) rootView.findViewById(R.id.btn_add_post);
        ImageUtils.tintWithMask(addPostButton);
        addPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                VideoManager.stop();

                Intent intent = new Intent(getContext(), PostTypeChooseActivity.class);
                // The current window is captured into a static field before the chooser activity
                // starts.
                RecommendTabFragment.cachedBitmap = ImageUtils.captureWindow(getActivity());
                getActivity().startActivity(intent);
                // Passing 0 for both animations opens the chooser with no transition.
                getActivity().overridePendingTransition(0, 0);

            }
        });

        refreshLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //firstVisiblePos是recycler上第一个可见位置，lastVisiblePos是recycler最后一个可见位置
            int firstVisiblePos;
            int lastVisiblePos;
            private int totalDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                videoPlayHelper.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // totalDy counts movement in one direction only: a change of direction restarts it
                // from the new dy. For example, after scrolling down to 15, a dy of -4 resets it
                // to -4, and a further -8 brings it to -12.
                if ((dy > 0 && totalDy <= 0) || (dy < 0 && totalDy >= 0)) {
                    totalDy = dy;
                } else {
                    totalDy += dy;
                }

                if (!addPostHidden) {
                    // More than 10 px of continuous downward scroll hides the button; more than 10
                    // px upward shows it again, so small jitters do nothing.
                    if ((totalDy > 10) && addPostButton.getVisibility() == View.VISIBLE) {
                        addPostButton.setVisibility(View.GONE);
                    }
                    if (totalDy < -10 && addPostButton.getVisibility() == View.GONE) {
                        addPostButton.setVisibility(View.VISIBLE);
                    }
                }

                firstVisiblePos = ((XRecyclerView) recyclerView).getFirstVisiblePosition();
                lastVisiblePos = ((XRecyclerView) recyclerView).getLastVisiblePosition();

                if (!autoPlayPaused) {
                    // The third argument is the span between the visible positions; for example,
                    // positions 3 to 6 pass 3.
                    videoPlayHelper.updateRange(firstVisiblePos, lastVisiblePos, lastVisiblePos - firstVisiblePos);
                }

            }

        });

        // The spinner shows at once, while the first load started by start() runs.
        refreshLayout.setRefreshing(true);
        feedController.start();

        return rootView;
    }

    /**
     * After 500 ms, sends the helper a fake idle scroll state so auto-play re-checks the rows the
     * reload brought in; bindToLifecycle ties the timer to the fragment's lifecycle.
     */
    private void loadPageDelayed() {
        rx.Observable.timer(500L, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aVoid) {
                videoPlayHelper.onScrollStateChanged(refreshLayout.getRecyclerView(), RecyclerView.SCROLL_STATE_IDLE);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden and shown changes map straight onto pausing and resuming the shared video player.
        if (hidden) {
            VideoManager.pause();
        } else {
            VideoManager.resume();
        }

    }

    @Override
    public void onPause() {
        VideoManager.pause();
        super.onPause();

    }

    @Override
    public boolean shouldRefresh() {
        // The result of leaving full-screen video decides whether a refresh should happen.
        return VideoManager.exitFullScreen(getActivity(), R.id.full_id);
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // With no animation resource the base handling is used; otherwise the loaded animation
        // notifies observers as soon as an entering transition starts.
        if (nextAnim != 0) {
            final Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (enter) {
                        observers.notifyListeners();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            return anim;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // When the fragment becomes visible, auto-play is re-checked after one second as if
            // scrolling had stopped; when it stops being visible, any video stops.
            if (getUserVisibleHint()) {
                rx.Observable.timer(1L, TimeUnit.SECONDS).compose(bindToLifecycle()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aVoid) {
                        videoPlayHelper.onScrollStateChanged(refreshLayout.getRecyclerView(), RecyclerView.SCROLL_STATE_IDLE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
            } else {
                VideoManager.stop();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(int event, Object sender, Object args) {
        // Only events from this fragment's own list view are handled; any other sender or event
        // code is ignored.
        if (sender == feedPresenter) {
            if (event == 0) {
                // Code 0 ends the loading state, 2 marks the load as failed, and 1 turns off
                // loading more at the bottom.
                refreshLayout.loadComplete();
            } else if (event == 2) {
                refreshLayout.loadFailed();
            } else if (event == 1) {
                refreshLayout.setBottomRefreshable(false);
            } else if (event == 102) {
                // Code 102 hides the button and the no-more footer and locks the button hidden;
                // code 101 undoes all three.
                addPostButton.setVisibility(View.GONE);
                refreshLayout.setNoMoreEnabled(false);
                addPostHidden = true;
            } else if (event == 101) {
                addPostButton.setVisibility(View.VISIBLE);
                refreshLayout.setNoMoreEnabled(true);
                addPostHidden = false;
            }
        }
    }

    @Override
    public void onLoadMore() {
        // The list view calls this listener method, which scrolls the list back to its first item.
        refreshLayout.scrollToTop();
    }
}
