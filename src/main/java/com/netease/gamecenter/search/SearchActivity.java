/*
 * Runs the search screen: a search banner for input, a suggestion view, a recent-history list, and
 * a pager of game and user result pages that is created lazily. Each text edit refreshes the
 * suggestions. A submitted query, a picked suggestion or a history tap all go through search().
 * search() records the query in history and hides the history and suggestions. On the first
 * non-empty query it inflates the pager, and it then hands the keyword to the page currently
 * shown. Once one search has run, historyVisible stays false, so clearing the input no longer
 * brings the history list back.
 */
package com.netease.gamecenter.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.SearchBannerView;
import com.netease.gamecenter.view.SearchTipView;
import com.netease.ypw.android.business.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;

public class SearchActivity extends BaseActivity {

    private SearchBannerView searchBanner;
    private View backButton;
    private ListView historyList;
    private SearchTipView tipView;

    private HistoryAdapter historyAdapter;
    /**
     * Most-recent-first list, capped at five entries by addHistory. initHistory, addHistory and
     * HistoryAdapter share it, and it is saved through AppSettings after every change.
     */
    private ArrayList<String> history;

    /**
     * Last text passed to search, even when empty or null; onPageSelected reuses it to fill a
     * newly selected page.
     */
    private String query;

    /**
     * Becomes true once the pager stub is inflated, so setupViewPager runs at most once per
     * activity instance.
     */
    private boolean initialized;
    /**
     * Page that receives the keyword from search; null until the pager exists, then follows the
     * selected page.
     */
    private BaseSearchFragment currentFragment;


    private boolean historyVisible=true;

    private void bindViews() {
        searchBanner = (SearchBannerView) findViewById(R.id.search_view);
        backButton = findViewById(R.id.textView1);
        historyList = (ListView) findViewById(R.id.history);
        tipView = (SearchTipView) findViewById(R.id.tip_wrapper);
    }

    /**
     * Filled by setupViewPager in page order, games at index 0 and users at index 1; the pager
     * adapter and setupTabs index into it.
     */
    private List<BaseSearchFragment> fragments=new ArrayList<>(2);

    @Override
    public String getScreenName(){
        return "search";
    }
    /**
     * Extras are only added for non-empty strings, so the activity reads null for a missing hint
     * or text. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and only
     * an Activity can override its transition, hence the two matching instanceof checks.
     */
    public static void start(Context activity, String hint, String text) {
        Intent i = new Intent(activity, SearchActivity.class);
        if (hint != null && !hint.isEmpty()) {
            i.putExtra("search_tip", hint);
        }
        if (text != null && !text.isEmpty()) {
            i.putExtra("search_text", text);
        }
        if (!(activity instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(i);
        if (activity instanceof Activity) {
            Activity act = ((Activity) activity);
            act.overridePendingTransition(R.anim.anim_down_in, 0);
        }
    }

    /**
     * Same extras and flag as start, but args is forwarded as the start options, such as the
     * shared-element transition bundle built in SearchFragment; no transition is overridden here.
     */
    public static void startWithOptions(Context activity, String hint, String text, Bundle args) {
        Intent i = new Intent(activity, SearchActivity.class);
        if (hint != null && !hint.isEmpty()) {
            i.putExtra("search_tip", hint);
        }
        if (text != null && !text.isEmpty()) {
            i.putExtra("search_text", text);
        }
        if (!(activity instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(i, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        bindViews();
        initialized = false;
        String tip = getIntent().getStringExtra("search_tip");
        final String text = getIntent().getStringExtra("search_text");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchBanner.setSearchHint(tip);
        searchBanner.setSearchText(text);
        searchBanner.setSearchListener(new SearchBannerView.SearchListener() {
            @Override
            public void onTextChanged(String text) {
                tipView.search(text, 1);
                if (TextUtils.isEmpty(text)) {
                    if (SearchActivity.this.historyVisible){
                        historyList.setVisibility(View.VISIBLE);
                    }else {
                        historyList.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSearchSubmitted(String text) {
                search(text);
            }
        });

        // Picking a suggestion writes it into the input and searches for it, the same path as a
        // history tap.
        tipView.setOnTipSelectedListener(new SearchTipView.TipSelectedListener() {
            @Override
            public void onTipSelected(String text) {
                searchBanner.setSearchText(text);
                search(text);
            }
        });

        // History must be loaded before search runs, because search calls addHistory, which needs
        // history and historyAdapter. The final call runs the query passed in search_text and does
        // nothing when that extra is absent.
        initHistory();
        search(text);
    }


    /**
     * Serves the fragments built in setupViewPager; each page title comes from that fragment's
     * onLoadMore, which returns 游戏 or 用户 for the two pages added there.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return fragments.get(i).onLoadMore();
        }

    }


    private void setupViewPager() {
        // A ViewStub can be inflated only once, which is why search guards this method with
        // initialized.
        View v = ((ViewStub) findViewById(R.id.viewStub1)).inflate();
        fragments.add(new SearchGameFragment());
        fragments.add(new SearchUserFragment());
        // Set before the adapter is attached so that search can pass its keyword to the games page
        // as soon as this method returns.
        currentFragment=fragments.get(0);
        ViewPager vp = (ViewPager) v.findViewById(R.id.pager);
        vp.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The newly selected page becomes the target of later searches.
                currentFragment=fragments.get(position);
                // re-run the current query on the newly shown page
                if (!query.isEmpty()&&currentFragment.isVisible()){
                    (currentFragment).setKeyword(query);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        TabLayout tab = (TabLayout) v.findViewById(R.id.tab);
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                updateTabStyle(tab,true);
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
                updateTabStyle(tab,false);
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }
        });
        // setupWithViewPager creates one tab per adapter page, so it must run before setupTabs,
        // which looks the tabs up with getTabAt.
        tab.setupWithViewPager(vp);
        setupTabs(tab, new String[]{"游戏", "用户"});
    }

    /**
     * Tabs without a custom view are skipped, so selection events that come before setupTabs
     * attaches the layout do nothing. Selected tabs get the bold style, SizeE and a visible
     * indicator. Others get the plain style, SizeD and an invisible indicator that keeps its
     * space.
     */
    private void updateTabStyle(TabLayout.Tab tab,boolean selected){
        if (tab == null || tab.getCustomView() == null) {
            return;
        }
        TextView title = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
        View indicator = tab.getCustomView().findViewById(R.id.tab_Indicator);
        View indicatorShadow = tab.getCustomView().findViewById(R.id.tab_Indicator_shadow);
        if (selected){
            title.setSelected(true);
            title.setTextAppearance(this, R.style.TabBold);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.SizeE));
            indicator.setVisibility(View.VISIBLE);
            indicatorShadow.setVisibility(View.VISIBLE);
        }else {
            title.setSelected(false);
            title.setTextAppearance(this, R.style.Tab);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.SizeD));
            indicator.setVisibility(View.INVISIBLE);
            indicatorShadow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Titles are matched to fragments by index, so titles needs at least fragments.size() entries.
     * Tab 0 gets the selected style here, matching the page the pager starts on.
     */
    private void setupTabs(TabLayout tab, String[] titles) {
        for (int i = 0; i < fragments.size(); i++) {
            TabLayout.Tab t = tab.getTabAt(i);
            if (t == null) {
                break;
            }
            t.setCustomView(R.layout.tab_fragment_found);
            if (t.getCustomView() == null) {
                break;
            }
            if (i == 0) {
                t.getCustomView().findViewById(R.id.tab_text).setSelected(true);
                ((TextView) t.getCustomView().findViewById(R.id.tab_text)).setTextAppearance(this, R.style.TabBold);
                ((TextView) t.getCustomView().findViewById(R.id.tab_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.SizeE));
                t.getCustomView().findViewById(R.id.tab_Indicator).setVisibility(View.VISIBLE);
                t.getCustomView().findViewById(R.id.tab_Indicator_shadow).setVisibility(View.VISIBLE);
            }
            ((TextView) t.getCustomView().findViewById(R.id.tab_text)).setText(titles[i]);
        }
    }

    /**
     * query is updated even for empty or null text, but nothing else happens then. A non-empty
     * search cancels any pending suggestion request, hides history and suggestions, records the
     * text, builds the pager on first use and passes the keyword to the page shown. Example: the
     * first submit of "abc" inflates the pager and sends "abc" to the games page.
     */
    private void search(String text) {
        query=text;
        if (!TextUtils.isEmpty(text)) {
            tipView.cancelRequest();
            historyList.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            addHistory(text);
            if (!initialized) {
                setupViewPager();
                initialized = true;
            }
            if (currentFragment != null) {
                (currentFragment).setKeyword(text);
            }
            historyVisible=false;
        }
    }

    /**
     * A null stored history becomes an empty list, so addHistory and the adapter use history
     * without null checks.
     */
    private void initHistory() {
        history = AppSettings.getInstance()
                .getSearchGameHistory();
        if (history == null) {
            history = new ArrayList<>();
        }
        historyAdapter = new HistoryAdapter();
        historyList.setAdapter(historyAdapter);
    }

    /**
     * Moves text to the front without duplicates and keeps at most five entries. Example:
     * [a,b,c,d,e] plus c gives [c,a,b,d,e]; plus f gives [f,a,b,c,d,e], which is trimmed to
     * [f,a,b,c,d]. If text is already first, nothing changes and nothing is saved.
     */
    private void addHistory(String text) {
        if (!history.isEmpty()) {
            if (history.get(0).equals(text)) {
                return;
            }
            for (String s : history) {
                if (s.equals(text)) {
                    // The removal inside the for-each is followed at once by break, so the
                    // iterator never advances after the list changes.
                    history.remove(text);
                    break;
                }
            }
        }
        history.add(0, text);
        while (history.size() > 5) {
            history.remove(5);
        }
        // The whole list is saved on each change before the list view is refreshed.
        AppSettings.getInstance().setSearchGameHistory(history);
        historyAdapter.notifyDataSetChanged();
    }

    class HistoryAdapter extends BaseAdapter {

        private HistoryAdapter() {}

        @Override
        public int getCount() {
            return history == null ? 0 : history.size();
        }

        @Override
        public Object getItem(int position) {
            return history.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows are reused through a holder kept in the view tag. The click listener is
         * set on every bind because a recycled row may now show a different entry.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            class HistoryItemHolder {
                KzTextView textView;
            }
            HistoryItemHolder holder;
            if (convertView == null) {
                holder = new HistoryItemHolder();
                convertView = View.inflate(SearchActivity.this, R.layout.search_history_item, null);
                holder.textView = (KzTextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (HistoryItemHolder) convertView.getTag();
            }

            final String item = history.get(position);
            holder.textView.setText(item);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchBanner.setSearchText(item);
                    search(item);
                }
            });
            return convertView;
        }
    }
}
