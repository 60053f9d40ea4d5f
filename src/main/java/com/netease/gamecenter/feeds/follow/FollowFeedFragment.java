/*
 * Follow-feed page that stacks three sections in one recycler: recommended users, recommended
 * groups and the post feed. Each section is held by a model and driven by a presenter started in
 * onCreate. Pull-to-refresh and bottom load-more go to those presenters. Feed events return
 * through onEvent, which ends the loading state and decides whether the recommendation sections
 * refresh. A scroll listener hides or shows the add-post button and feeds the visible range to an
 * auto-play scroller. That scroller is also sent a synthetic idle state after a refresh and when
 * the page becomes visible.
 */
package com.netease.gamecenter.feeds.follow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.PostTypeChooseActivity;
import com.netease.gamecenter.fragment.BaseTopFragment;
import com.netease.gamecenter.fragment.RecommendTabFragment;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.gamecenter.view.XSwipeRefreshLayout;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.ActivityFeedView;
import unnamed.AutoPlayScroller;
import unnamed.ChatApi;
import unnamed.DefaultFeedPresenter;
import unnamed.DelegateAdapter;
import unnamed.DeviceUtils;
import unnamed.EmptyFeedRepository;
import unnamed.ImageUtils;
import unnamed.MessageContract;
import unnamed.PageTraceZones;
import unnamed.RecommendUserPresenter;
import unnamed.RecommendPresenter;
import unnamed.SquareRecommendLoader;
import unnamed.TeamRecommendPage;
import unnamed.VideoManager;
import unnamed.ViewDelegate;

public class FollowFeedFragment extends BaseTopFragment implements ViewDelegate.Listener {

    private ActivityFeedView feedModel;
    private ChatApi feedDataSource;
    private MessageContract.DataListener feedLoader;

    private RecommendUserPresenter recommendUserModel;
    private RecommendPresenter recommendUserPresenter;
    private TeamRecommendPage recommendGroupModel;
    private RecommendPresenter recommendGroupPresenter;

    private DelegateAdapter adapter;
    private AutoPlayScroller videoPlayManager;
    private XSwipeRefreshLayout refreshLayout;
    private boolean autoPlayDisabled = false;

    @Override
    public String getTraceName() {
        return "post_flow";
    }//帖子广场 关注页面

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The feed model is built first because the presenter takes it, and addListener routes its
        // events to onEvent here.
        feedModel = new ActivityFeedView(getActivity(), getZone());
        feedDataSource = new EmptyFeedRepository();
        feedLoader = new DefaultFeedPresenter(feedModel, feedDataSource);
        feedModel.addListener(this);

        recommendUserModel = new RecommendUserPresenter(getActivity(), PageTraceZones.createTraceZone("region_recomend_user", getZone()));
        recommendUserPresenter = new RecommendPresenter(recommendUserModel, new SquareRecommendLoader(), "user");
        // Both recommendation sections start in the non-refreshing state; updateRefreshState
        // switches them once the feed reports back.
        recommendUserModel.setRefreshing(false);

        recommendGroupModel = new TeamRecommendPage(getActivity(), PageTraceZones.createTraceZone("region_recomend_group", getZone()));
        recommendGroupPresenter = new RecommendPresenter(recommendGroupModel, new SquareRecommendLoader(), "group");
        recommendGroupModel.refresh(false);

        // All three presenters start here, before onCreateView attaches their sections to the
        // adapter.
        feedLoader.start();
        recommendUserPresenter.start();
        recommendGroupPresenter.start();

        // The auto-play window spans 180 dp above and below the screen centre. For example, on a
        // 1920-pixel-high screen where 180 dp is 540 pixels, centerLine is 960 - 540 = 420 and
        // centerTag is 960 + 540 = 1500.
        int centerLine = DeviceUtils.getScreenHeight(getContext()) / 2 - DeviceUtils.dpToPx(getContext(), 180.0F);
        int centerTag = DeviceUtils.getScreenHeight(getContext()) / 2 + DeviceUtils.dpToPx(getContext(), 180.0F);
        videoPlayManager = new AutoPlayScroller(R.id.video_view, centerLine, centerTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_square, container, false);

        refreshLayout = (XSwipeRefreshLayout) view.findViewById(R.id.recyclerview);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh cancels the feed loader and refreshes both recommendation
                // presenters. Videos stop before the delayed idle event is scheduled, so that
                // event can choose one to play afresh.
                feedLoader.cancel();
                recommendUserPresenter.refresh(true);
                recommendGroupPresenter.refresh(true);
                VideoManager.stopAll();
                autoPlayVideoDelayed();
            }
        });
        refreshLayout.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                // Reaching the bottom calls refresh on the feed loader.
                feedLoader.refresh();
            }
        });

        final VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());
        adapter = new DelegateAdapter(layoutManager);
        // The order of addition fixes the on-screen order: user recommendations, then groups, then
        // feed items.
        adapter.addAdapter(recommendUserModel.getSections());
        adapter.addAdapter(recommendGroupModel.getItems());
        adapter.addAdapter(feedModel.getAdapters());
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.setAdapter(adapter);

        final ImageView addPostButton = (ImageView) view.findViewById(R.id.btn_add_post);
        ImageUtils.tintWithMask(addPostButton);
        addPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoManager.stopAll();
                Intent intent = new Intent(getContext(), PostTypeChooseActivity.class);
                // The window is captured before the new activity starts, so the bitmap shows this
                // page; transitions of 0 make the switch unanimated.
                RecommendTabFragment.cachedBitmap = ImageUtils.captureWindow(getActivity());
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        refreshLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Signed running total of dy in the current direction, positive while scrolling down.
            private int scrollOffset = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                videoPlayManager.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                // Accumulate while the scroll direction stays the same, restart when it flips
                if ((dy > 0 && scrollOffset > 0) || (dy < 0 && scrollOffset < 0) || dy == 0)
                    scrollOffset += dy;
                else
                    scrollOffset = dy;

                // Example: dy 6 then 6 gives 12, which hides the button. A following dy of -4
                // resets the total to -4, and another -8 reaches -12, which shows it again.
                if (scrollOffset > 10) {
                    if (addPostButton.getVisibility() == View.VISIBLE) {
                        addPostButton.setVisibility(View.GONE);
                    }
                }
                if (scrollOffset < -10) {
                    if (addPostButton.getVisibility() == View.GONE) {
                        addPostButton.setVisibility(View.VISIBLE);
                    }
                }

                final int firstVisible = ((XRecyclerView) recyclerView).getFirstVisiblePosition();
                final int lastvisible = ((XRecyclerView) recyclerView).getLastVisiblePosition();
                if (!autoPlayDisabled) {
                    videoPlayManager.updateRange(firstVisible, lastvisible, lastvisible - firstVisible);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // The loader exists only once onCreate has run, hence the null check.
        if (feedLoader != null) feedLoader.release();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any exception raised while reacting to the hint is caught and printed, so the hint is
        // still stored by the superclass call.
        try {
            if (getUserVisibleHint()) {
                // One second after the page becomes visible, an idle scroll state is sent to the
                // auto-play scroller so a video in the window can start. bindToLifecycle ties the
                // timer to this fragment's lifecycle.
                Observable.timer(1L, TimeUnit.SECONDS)
                        .compose(this.<Long>bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                videoPlayManager.onScrollStateChanged(refreshLayout.getRecyclerView(), RecyclerView.SCROLL_STATE_IDLE);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
            } else {
                // Hiding the page stops every playing video.
                VideoManager.stopAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(int id, Object sender, Object data) {
        // Only feed-model events are handled: 0 ends loading as complete, 2 ends it as failed, and
        // 1 turns off bottom refresh. Both ending cases first update the recommendation sections.
        if (sender == feedModel) {
            if (id == 0) {
                updateRefreshState();
                refreshLayout.loadComplete();
            } else if (id == 2) {
                updateRefreshState();
                refreshLayout.loadFailed();
            } else if (id == 1) {
                refreshLayout.setBottomRefreshable(false);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // This listener callback scrolls the list back to the top rather than loading anything.
        refreshLayout.scrollToTop();
    }

    private void updateRefreshState() {
        // Only a feed with zero credits shows the user and group recommendations.
        if (feedModel.getCurrentCredits() == 0) {
            recommendUserModel.setRefreshing(true);
            recommendGroupModel.refresh(true);
        } else {
            recommendUserModel.setRefreshing(false);
            recommendGroupModel.refresh(false);
        }
    }

    private void autoPlayVideoDelayed() {
        // Same idle nudge as on becoming visible, but after 500 ms; pull-to-refresh schedules it
        // right after stopping all videos.
        Observable.timer(500L, TimeUnit.MILLISECONDS)
                .compose(this.<Long>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        videoPlayManager.onScrollStateChanged(refreshLayout.getRecyclerView(), RecyclerView.SCROLL_STATE_IDLE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

}
