/*
 * Hosts a three-page ViewPager of feed fragments under a sliding tab strip, opening on the middle
 * (recommend) page, and opens SearchActivity from a throttled search button. When the view is
 * created it also asks the server for a maintenance notice, guarded by a flag on ApiService. It
 * also builds a DigView driven by an EventPresenter; the presenter is subscribed there and
 * unsubscribed, with the view released, in onDestroyView. Video playback is paused whenever the
 * fragment is hidden or paused and resumed when it is shown again. Load-more requests are passed
 * on to whichever page is current.
 */
package com.netease.gamecenter.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.feeds.follow.FollowFeedFragment;
import com.netease.gamecenter.feeds.recommend.RecommendFeedsFragment;
import com.netease.gamecenter.search.SearchActivity;
import com.netease.gamecenter.square.HotFeedsFragment;
import com.netease.gamecenter.view.SlidingTabLayout;
import com.netease.ypw.android.business.data.dto.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.EventPresenter;
import unnamed.EventRemoteSource;
import unnamed.DigView;
import unnamed.NotificationPopup;
import unnamed.VideoManager;
import unnamed.LogManager;

public class RecommendTabFragment extends BaseTopFragment {
    private RecommendTabAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private View searchView;
    private HotFeedsFragment hotFeedsFragment;
    private DigView feedController;
    private EventPresenter presenter;

    public static Bitmap cachedBitmap;

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public String getTraceName() {
        return "first_page";
    }

    /**
     * Hide and show transactions do not trigger onPause or onResume, so this is where video is
     * paused and resumed while the fragment stays attached but hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            VideoManager.pause();
        } else {
            VideoManager.resume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_recommend, container, false);
        tabLayout = (SlidingTabLayout) v.findViewById(R.id.tab);
        // Each tab is inflated from the tab_top layout, and its title goes into the view with id
        // text.
        tabLayout.setCustomTabView(R.layout.tab_top, R.id.text);
        tabLayout.setUnselectedTextColor(getResources().getColor(R.color.ColorBody));
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // The child fragment manager nests the page fragments inside this fragment, so they live
        // and die with it rather than with the activity.
        pagerAdapter = new RecommendTabAdapter(getChildFragmentManager(), buildFragmentList());
        viewPager.setAdapter(pagerAdapter);
        // Tabs are bound only after the adapter is attached; the pager then starts on index 1,
        // which is the recommend feed in buildFragmentList's order.
        tabLayout.setupWithViewPager(viewPager);

        // default focus on recommend tab
        viewPager.setCurrentItem(1);

        searchView = v.findViewById(R.id.search);

        // throttleFirst lets only the first click in each 3000 ms window through, so quick
        // repeated taps open a single SearchActivity.
        RxView.clicks(searchView).throttleFirst(3000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                Intent intent = new Intent(searchView.getContext(), SearchActivity.class);
                getContext().startActivity(intent);
            }
        });

        RxView.longClicks(searchView).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
            }
        });

        loadMaintenanceInfo();
        // The DigView is inflated into the root view, and the presenter is subscribed before the
        // first submitDig call; both are undone in onDestroyView.
        feedController = new DigView(getZone());
        feedController.inflate2((ViewGroup) v, true);
        presenter = new EventPresenter(feedController, new EventRemoteSource());
        presenter.subscribe();
        feedController.submitDig(0L, "daily_first");
        return v;
    }

    @Override
    public void onPause() {
        // Playback is paused before the superclass call, so no video keeps running once the
        // fragment leaves the foreground.
        VideoManager.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Teardown runs in reverse order of creation: the presenter stops first, then the view it
        // drives is released.
        presenter.unsubscribe();
        feedController.release();
        super.onDestroyView();
    }

    @Override
    public boolean shouldRefresh() {
        // The refresh answer is whatever VideoManager.exitFullScreen returns for the full_id
        // container.
        return VideoManager.exitFullScreen(getActivity(), R.id.full_id);
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int animResId) {
        Animation anim;
        // A resource id of 0 means no animation was requested, so the superclass decides.
        // Otherwise the loaded animation notifies the inherited observers as it starts, but only
        // on enter transitions.
        if (animResId != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), animResId);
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
        } else {
            anim = super.onCreateAnimation(transit, enter, animResId);
        }
        return anim;
    }

    @Override
    public void onLoadMore() {
        // On a FragmentPagerAdapter, instantiateItem returns the fragment already added for that
        // position, or creates it through getItem. The cast holds because every page in the list
        // is a BaseTopFragment.
        BaseTopFragment f = (BaseTopFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (f != null) {
            f.onLoadMore();
        }
    }

    /**
     * Builds the pages in the order follow, recommend, hot. This order must match the title arrays
     * and the default index of 1.
     */
    private List<BaseTopFragment> buildFragmentList() {
        List<BaseTopFragment> l = new ArrayList<>();
        // The hot-feeds fragment is kept across view recreation, while the follow and recommend
        // pages are created anew on each call.
        hotFeedsFragment = hotFeedsFragment == null ? HotFeedsFragment.newInstance() : hotFeedsFragment;
        l.add(new FollowFeedFragment());
        l.add(new RecommendFeedsFragment());
        l.add(hotFeedsFragment);
        hotFeedsFragment.setBannerEnabled(false);
        return l;
    }

    private void loadMaintenanceInfo() {
        // deviceSent becomes true only after a non-empty notice is shown. An empty or failed
        // response leaves it false, so the request runs again the next time the view is created.
        if (!ApiService.getInstance().deviceSent) {
            ApiService.getInstance().api.getMaintenanceInfo()
                    .subscribeOn(Schedulers.io()).
                    unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {
                            if (response != null) {
                                // The notice text is read from the response's additional property
                                // content and cast to String.
                                String res = (String) response.getAdditionalProperties("content");
                                // The activity can be gone by the time the response arrives on the
                                // main thread. In that case nothing is shown and the flag stays
                                // unset.
                                if (!TextUtils.isEmpty(res) && getActivity() != null) {
                                    // show the maintenance notice only once
                                    ApiService.getInstance().deviceSent = true;
                                    NotificationPopup.showNotification(getActivity(), res);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failed request is only logged; no UI changes.
                            LogManager.logInfo("getMaintenanceInfo error:" + throwable.toString());
                        }
                    });
        }
    }

    /**
     * Pager adapter over a fixed list of page fragments. The list also decides whether a fragment
     * keeps its position and whether it may be destroyed.
     */
    public static class RecommendTabAdapter extends FragmentPagerAdapter {
        FragmentManager fragmentManager;
        List<BaseTopFragment> fragments;
        /**
         * Titles line up by index with the fragment list built in buildFragmentList.
         */
        private static final String[] titlesFirst = {"关注", "推荐", "热门"};
        private static final String[] titlesAlt = {"游戏", "关注", "热门"};

        public RecommendTabAdapter(FragmentManager fm, List<BaseTopFragment> fragments) {
            super(fm);
            fragmentManager = fm;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list reports zero pages.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position is wrapped by the page count before the lookup, e.g. position 4 with 3
            // pages gives 4 % 3 = 1, the second title.
            int p = position % getCount();
            return titlesFirst[p];
        }

        @Override
        public int getItemPosition(Object object) {
            // Fragments still in the list keep their position; any other fragment gets
            // POSITION_NONE, so the pager drops it on the next notifyDataSetChanged.
            if (fragments.contains(object)) {
                return POSITION_UNCHANGED;
            } else {
                return POSITION_NONE;
            }
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object o) {
            // The superclass only detaches a page when the list is null or still holds that
            // fragment; for any other object the call does nothing.
            if (fragments == null || fragments.contains(o)) {
                LogManager.logInfo("destroy");
                super.destroyItem(collection, position, o);
            }
        }
    }
}
