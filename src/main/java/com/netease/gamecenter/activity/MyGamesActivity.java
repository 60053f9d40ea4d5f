/*
 * Shows the played, favourite and reserved lists as three pager tabs under a sliding tab strip.
 * Each list fragment gets the count listener for its index. When a list reports a count, the
 * listener stores it in counts and notifies the pager adapter. The tab then reads its name, a
 * space and the number. The start value -1 shows the name alone.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.fragment.FavoriteFragment;
import com.netease.gamecenter.fragment.MyGamesFragment;
import com.netease.gamecenter.fragment.ReservationGameFragment;
import com.netease.gamecenter.view.SlidingTabLayout;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;

import unnamed.DrawableUtils;

/**
 * My games (route mygame): the played, favourite and reserved games as three tabs; each tab title
 * adds the count its list reports.
 */
public class MyGamesActivity extends SecondaryBaseActivity {
    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    private final String[] titles = {"已玩", "收藏", "预约"};
    /**
     * Any negative value means no count yet, and getPageTitle shows the bare title for it.
     */
    private final int[] counts = {-1, -1, -1};
    /**
     * One listener per tab, created before the fragments so that each can be handed out at
     * construction.
     */
    private final OnCountChangedListener[] countListeners = new OnCountChangedListener[3];
    private FragmentPagerAdapter pagerAdapter;

    @Override
    public String getScreenName() {
        return "mygame";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games);
        initAppBar(R.id.appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "我的游戏", null, null, null, null);
        appBarLine.setVisibility(View.GONE);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        for (int i = 0; i < 3; i++) {
            final int tab = i;
            countListeners[i] = new OnCountChangedListener() {
                @Override
                public void onCountChanged(int count) {
                    counts[tab] = count;
                    // Notifies the pager that the adapter's data changed, so the new title can be
                    // read.
                    pagerAdapter.notifyDataSetChanged();
                }
            };
        }
        MyGamesFragment played = new MyGamesFragment();
        played.setCountListener(countListeners[0]);
        FavoriteFragment favorite = FavoriteFragment.newInstance(-1);
        favorite.setCallback(countListeners[1]);
        ReservationGameFragment reserved = new ReservationGameFragment();
        reserved.setParentCallback(countListeners[2]);
        // These instances are used only when the fragment manager holds no fragment for a
        // position.
        final Fragment[] fragments = {played, favorite, reserved};
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The instance returned here may be one the fragment manager restored rather than
                // one built above, so the listener is set again on it, matched by position and
                // type.
                Object item = super.instantiateItem(container, position);
                if (position == 0 && item instanceof MyGamesFragment) {
                    ((MyGamesFragment) item).setCountListener(countListeners[0]);
                } else if (position == 1 && item instanceof FavoriteFragment) {
                    ((FavoriteFragment) item).setCallback(countListeners[1]);
                } else if (position == 2 && item instanceof ReservationGameFragment) {
                    ((ReservationGameFragment) item).setParentCallback(countListeners[2]);
                }
                return item;
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // For example, counts[1] = 12 gives the favourite title, a space and 12, while -1
                // gives the title alone.
                return counts[position] < 0 ? titles[position] : titles[position] + " " + counts[position];
            }
        };
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        ((SlidingTabLayout) findViewById(R.id.tab)).setupWithViewPager(viewPager);
    }
}
