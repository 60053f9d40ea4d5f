/*
 * Hosts two pages of LikeListFragment in a ViewPager under a sliding tab bar, with each page
 * titled by its position. The app bar is transparent and its icon goes back. onCreate builds both
 * fragments, tells each which list to show through an int type argument, and puts them in a list
 * the adapter reads. The tab layout is connected to the pager after the adapter is set.
 */
package com.netease.gamecenter.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.fragment.LikeListFragment;
import com.netease.gamecenter.view.SlidingTabLayout;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageUtils;
import unnamed.DrawableUtils;

public class LikeListActivity extends SecondaryBaseActivity {

    private SlidingTabLayout tabLayout;

    private ViewPager pager;

    private ImageView banner;

    private LikeListPagerAdapter pagerAdapter;

    private ArrayList<Fragment> fragmentList;

    /**
     * Checks the clicked view so that only a click on the app bar icon goes back.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == appBarIcon) {
                onBackPressed();
            }
        }
    };

    @Override
    public String getScreenName() {
        return "game_critic";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_list);
        initAppBar(R.id.activity_like_list_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconInvert), "", null, null, null, null);
        // Alpha 0 makes the app bar fully transparent whatever the RGB values are.
        appBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
        appBarIcon.setOnClickListener(backClickListener);
        appBarLine.setVisibility(View.GONE);
        tabLayout = (SlidingTabLayout) findViewById(R.id.activity_like_list_tab);
        pager = (ViewPager) findViewById(R.id.activity_like_list_pager);
        banner = (ImageView) findViewById(R.id.activity_like_list_banner);
        ImageUtils.tintWithMask(banner);
        fragmentList = new ArrayList<>();

        LikeListFragment weekLikeFragment = new LikeListFragment();
        Bundle bundle = new Bundle();
        // Type 1 goes to the first tab and type 2, below, to the second; the order in which
        // fragments are added to fragmentList sets the tab order.
        bundle.putInt("type", 1);
        weekLikeFragment.setArguments(bundle);

        fragmentList.add(weekLikeFragment);
        LikeListFragment historyLikeFragment = new LikeListFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putInt("type", 2);
        historyLikeFragment.setArguments(bundle1);

        fragmentList.add(historyLikeFragment);
        pagerAdapter = new LikeListPagerAdapter(getSupportFragmentManager(), fragmentList);
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
    }

    /**
     * Serves fragments from the given list in order. The count is zero for a null list, and
     * positions other than 0 and 1 get an empty title.
     */
    class LikeListPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public LikeListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return null != fragments ? fragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            if (position == 0) {
                title = "本周";
            } else if (position == 1) {
                title = "历史";
            }
            return title;
        }
    }
}
