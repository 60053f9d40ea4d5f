/*
 * Shows the current user's balance above two bill-list tabs held in a ViewPager. The balance is
 * first taken from the pay state cached on the current user, then refetched from the API on every
 * resume and written back into that cache. Tabs use custom views whose text size, style and
 * indicator change as tabs are selected. Both fragments report their item counts back here, and
 * the activity uses those counts to decide whether the collapsing header may scroll away.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.gamecenter.util.FixBounceBehavior;
import com.netease.ypw.android.business.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.PayState;
import unnamed.PriceFormatter;

/**
 * Acts as the count listener for both fragments, so each fragment's callback drives the same
 * collapsing state and the most recent call decides it.
 */
public class UserPaymentActivity extends BaseActivity implements GameBillFragment.OnCountChangeListener, PayBillFragment.CountListener {
    private TextView priceView;
    private List<BaseFragment> pages;
    private GameBillFragment gameBillFragment;
    private PayBillFragment payBillFragment;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;

    @Override
    public String getScreenName() {
        return "my_diamond";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_payment);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        priceView = (TextView) findViewById(R.id.price);
        // The recharge entry in the shared layout is hidden on this screen.
        findViewById(R.id.recharge).setVisibility(View.GONE);

        // The order in which pages are added fixes tab positions: the pay-bill fragment is
        // position 0 and the game-bill fragment is position 1, matching the titles in getPageTitle
        // and in setupTabs.
        pages = new ArrayList<>();
        payBillFragment = new PayBillFragment();
        gameBillFragment=new GameBillFragment();
        pages.add(payBillFragment);
        pages.add(gameBillFragment);

        // Listeners are attached before the adapter is set, so counts reported once the fragments
        // load reach this activity.
        payBillFragment.setListener(this);
        gameBillFragment.setOnCountChangeListener(this);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new BillPagerAdapter(getSupportFragmentManager()));


        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab);
        // Adds the listener before setupWithViewPager creates the tabs; at that point the tabs
        // have no custom view yet, so updateTabStyle returns early for the first selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
        // Builds one tab per adapter page. It must run before setupTabs, because setupTabs looks
        // tabs up by index.
        tabLayout.setupWithViewPager(viewPager);
        // The titles array needs at least pages.size() entries, one per tab, and in the same order
        // as getPageTitle.
        setupTabs(tabLayout, new String[]{"账单明细", "赠与记录"});
    }

    /**
     * Does nothing for a null tab or a tab without a custom view. Otherwise the selected look is a
     * bold style, SizeE text and visible indicator views, and the unselected look is the plain
     * style, SizeD text and invisible indicators.
     */
    private void updateTabStyle(TabLayout.Tab customView, boolean isSelected) {
        if (customView == null || customView.getCustomView() == null) {
            return;
        }
        TextView textView = (TextView) customView.getCustomView().findViewById(R.id.tab_text);
        View tabIndicator = customView.getCustomView().findViewById(R.id.tab_Indicator);
        View tabIndicatorShadow = customView.getCustomView().findViewById(R.id.tab_Indicator_shadow);
        if (isSelected) {
            textView.setSelected(true);
            textView.setTextAppearance(this, R.style.TabBold);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeE));
            tabIndicator.setVisibility(View.VISIBLE);
            tabIndicatorShadow.setVisibility(View.VISIBLE);
        } else {
            textView.setSelected(false);
            textView.setTextAppearance(this, R.style.Tab);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeD));
            tabIndicator.setVisibility(View.INVISIBLE);
            tabIndicatorShadow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inflates the custom view for each tab and stops at the first missing tab or view. Tab 0 is
     * given the selected look here by hand because the selection listener fired before any custom
     * view existed.
     */
    private void setupTabs(TabLayout tabs, String[] titles) {
        for (int i = 0; i < pages.size(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab == null) {
                break;
            }
            tab.setCustomView(R.layout.tab_fragment_found);
            if (tab.getCustomView() == null) {
                break;
            }
            if (i == 0) {
                tab.getCustomView().findViewById(R.id.tab_text).setSelected(true);
                ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).setTextAppearance(this, R.style.TabBold);
                ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeE));
                tab.getCustomView().findViewById(R.id.tab_Indicator).setVisibility(View.VISIBLE);
                tab.getCustomView().findViewById(R.id.tab_Indicator_shadow).setVisibility(View.VISIBLE);
            }
            ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).setText(titles[i]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume means a balance changed on another screen shows up when the
        // user returns.
        refreshBalance();
    }

    private void refreshBalance() {
        // Shows the cached balance at once, or "0" when there is no cached pay state or it has no
        // balance, while the request below runs.
        if (AccountManager.getCurrentUser().payState != null && AccountManager.getCurrentUser().payState.hasBalance()) {
            priceView.setText(PriceFormatter.format(AccountManager.getCurrentUser().payState.getBalance(), false));
        } else {
            priceView.setText("0");
        }
        // The network call runs on the IO scheduler and delivers on the main thread.
        // bindToLifecycle ends the subscription with the activity lifecycle so priceView is not
        // updated after teardown.
        ApiService.getInstance().api.getUserPayState()
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(UserPaymentActivity.this.<PayState>bindToLifecycle())
                .subscribe(new Action1<PayState>() {
                               @Override
                               public void call(PayState payState) {
                                   // The fresh state replaces the cached one, so the next resume
                                   // starts from this value.
                                   AccountManager.getCurrentUser().payState = payState;
                                   if (payState.hasBalance()) {
                                       priceView.setText(PriceFormatter.format(payState.getBalance(), false));
                                   } else {
                                       priceView.setText("0");
                                   }
                               }
                           }, new Action1<Throwable>() {
                               // Errors are ignored, so the cached or "0" text stays on screen.
                               @Override
                               public void call(Throwable throwable) {
                               }
                           }
                );
    }


    /**
     * Serves the fragments straight from pages, so adapter positions and the pages list share one
     * index.
     */
    class BillPagerAdapter extends FragmentPagerAdapter {
        BillPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "账单明细";
            }
            if (position == 1) {
                return "赠与记录";
            }

            // Positions past the second page get an empty title.
            return "";
        }
    }

    /**
     * Turns the bounce of the app bar behavior on or off and sets or clears only
     * SCROLL_FLAG_SCROLL on the collapsing toolbar, keeping its other flags. The cast assumes the
     * app bar's behavior is a FixBounceBehavior whenever one is set.
     */
    private void setCollapsingEnabled(boolean enable) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior appbarBehavior =layoutParams.getBehavior();
        if (appbarBehavior != null) {
            ((FixBounceBehavior) appbarBehavior).setBounceEnabled(enable);

        }
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        if (enable) {
            // OR adds the scroll flag, so the header can collapse. The AND with the inverted flag
            // below removes just that bit.
            lp.setScrollFlags(lp.getScrollFlags() | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        } else {
            lp.setScrollFlags(lp.getScrollFlags() & ~AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        }

    }

    /**
     * Lists with fewer than five rows keep the header fixed open; five or more let it collapse.
     * For example, a count of 3 disables collapsing and a count of 5 enables it.
     */
    @Override
    public void onCountChanged(int count) {
        if (count < 5) {
            setCollapsingEnabled(false);
        } else {
            setCollapsingEnabled(true);
        }
    }

    /**
     * Applies the same five-row rule to counts reported through the pay-bill fragment's listener.
     */
    @Override
    public void onCountChanged2(int count) {
        if (count < 5) {
            setCollapsingEnabled(false);
        } else {
            setCollapsingEnabled(true);
        }
    }
}
