/*
 * Shows the user's favourites in two tabs, games and subjects, each backed by a fragment in a
 * ViewPager. The tabs are built from one custom layout with different titles. They are added in
 * the same order as the fragments list, because the pager and TabLayout map to each other only by
 * index. Two listeners keep them in step in both directions: swiping the pager moves the tab
 * indicator, and selecting a tab moves the pager. The app-bar back icon delegates to
 * onBackPressed.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.fragment.FavoriteFragment;
import com.netease.gamecenter.fragment.SubjectFavoriteFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.Analytics;
import unnamed.NavIcons;

/***
 * 关注页面
 * **/
public class FavoriteActivity extends SecondaryBaseActivity {
    View appBar;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * This name is also what onCreate records with Analytics.
     */
    @Override
    public String getPageName() {
        return "Welcome";
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Analytics.getInstance().recordPage(getPageName());
        setContentView(R.layout.activity_favorite);

        String title = getResources().getString(R.string.favourite_title);
        initAppBar(R.id.activity_favorite_appbar, NavIcons.getTintedDrawable(R.drawable.icon_72_goback, R.color.color_41),  title, null, null, null,  null);
        // appBarIcon is an inherited field, read here after initAppBar has built the app bar.
        appBar = appBarIcon;
        appBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tabLayout = (TabLayout)findViewById(R.id.favorite_tab);
        viewPager = (ViewPager)findViewById(R.id.favorite_pager);
        // In fixed mode the two tabs share the full width and do not scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        View customGameTab = View.inflate(this, R.layout.tab_otheruser,null);
        TextView gameTabTitle = (TextView) customGameTab.findViewById(R.id.tab_title);
        gameTabTitle.setText("游戏");
        TabLayout.Tab gameTabItem = tabLayout.newTab();
        gameTabItem.setCustomView(customGameTab);
        View customSubjectTab = View.inflate(this, R.layout.tab_otheruser,null);
        TextView subjectTitle = (TextView)customSubjectTab.findViewById(R.id.tab_title);
        subjectTitle.setText("专题");
        TabLayout.Tab subjectTabItem = tabLayout.newTab();
        subjectTabItem.setCustomView(customSubjectTab);
        // Tab index 0 must match fragment 0 (games) and index 1 fragment 1 (subjects), or the sync
        // listeners would show the wrong page.
        tabLayout.addTab(gameTabItem);
        tabLayout.addTab(subjectTabItem);
        // A logged-out user gives -1. Only SubjectFavoriteFragment receives this id, while
        // FavoriteFragment is always created with -1.
        int uid = AccountManager.isLoggedIn() ? AccountManager.getCurrentUserId() : -1;
        List<Fragment> fragments = new ArrayList<>();
        FavoriteFragment favoriteFragment = FavoriteFragment.newInstance(-1);
        SubjectFavoriteFragment subjectFavoriteFragment = SubjectFavoriteFragment.newInstance(true,uid);
        fragments.add(favoriteFragment);
        fragments.add(subjectFavoriteFragment);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(tabPagerAdapter);
        // This listener moves the tab indicator as the pager scrolls or changes page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // This listener is the reverse direction: selecting a tab sets the pager's current item.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }


    /**
     * Serves fragments from a list built in advance. FragmentPagerAdapter calls getItem only when
     * the FragmentManager does not already hold that position's fragment.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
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
            return fragments != null ? fragments.size() : 0 ;
        }
    }

}
