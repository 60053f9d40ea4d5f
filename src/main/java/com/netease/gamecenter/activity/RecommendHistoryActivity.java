/*
 * Shows the user's recommendation history as two swipeable tabs. onCreate builds two
 * RecommendHistoryFragment instances that differ only in their "type" argument ("game", then
 * "collection") and hands the list to HistoryPagerAdapter. The adapter serves pages by list index
 * and labels them by position. The SlidingTabLayout is bound to the ViewPager after the adapter is
 * set, so the tabs can read the page count and titles.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.fragment.RecommendHistoryFragment;
import com.netease.gamecenter.view.SlidingTabLayout;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DrawableUtils;

/**
 * 我的推荐历史界面
 *
 * @see com.netease.gamecenter.fragment.RecommendHistoryFragment
 */
public class RecommendHistoryActivity extends SecondaryBaseActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ArrayList<Fragment> fragments;
    private HistoryPagerAdapter adapter;

    @Override
    public String getScreenName() {
        return "recommend_history";
    }

    /**
     * Reacts only when the clicked view is the app bar icon; any other view routed here is
     * ignored.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == appBarIcon) {
                RecommendHistoryActivity.this.onBackPressed();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_history);

        initAppBar(R.id.activity_recommend_history_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "我的推荐", null, null, null, null);
        // The listener is attached after initAppBar, because appBarIcon is only usable once the
        // app bar has been set up.
        appBarIcon.setOnClickListener(backClickListener);
        appBarLine.setVisibility(View.GONE);

        tabLayout = (SlidingTabLayout) findViewById(R.id.activity_recommend_history_tab);
        viewPager = (ViewPager) findViewById(R.id.activity_recommend_history_pager);

        // List order decides tab order: index 0 is the game history and index 1 the collection
        // history. getPageTitle depends on this order.
        fragments = new ArrayList<Fragment>();
        RecommendHistoryFragment gameFragment = new RecommendHistoryFragment();
        Bundle gameFrgBundle = new Bundle();
        gameFrgBundle.putString("type", "game");
        gameFragment.setArguments(gameFrgBundle);
        fragments.add(gameFragment);
        RecommendHistoryFragment topicFragment = new RecommendHistoryFragment();
        Bundle topicFrgBundle = new Bundle();
        topicFrgBundle.putString("type", "collection");
        topicFragment.setArguments(topicFrgBundle);
        fragments.add(topicFragment);

        adapter = new HistoryPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Backed directly by the activity's fragment list, so page count and page content follow that
     * list's size and order.
     */
    class HistoryPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public HistoryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of throwing.
            return fragments != null ? fragments.size() : 0;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 or 1 gets an empty title, so a third fragment added to the
            // list would show a blank tab.
            String name = "";
            if (position == 0) {
                name = "游戏推荐";
            } else if (position == 1) {
                name = "专题推荐";
            }
            return name;
        }
    }
}
