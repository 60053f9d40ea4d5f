/*
 * Runs a search screen: on creation it wires the banner's text and submit events, loads hot words
 * from the API into a flow layout, restores up to five recent queries from AppSettings, and runs
 * an initial search from the intent's "query" extra. Every search path funnels into search():
 * typed submit, tip, hot tag and history row. search() hides the info and tip views, records the
 * keyword in history, and inflates a three-tab pager of result fragments the first time a
 * non-empty keyword arrives. The shared query field lets tab switches and fragment re-creation
 * replay the latest keyword into whichever fragment is current. The "type" extra picks the tip
 * lookup mode and, when 1, the starting tab.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.fragment.SearchBaseFragment;
import com.netease.gamecenter.fragment.SearchGameFragment;
import com.netease.gamecenter.fragment.SearchTeamFragment;
import com.netease.gamecenter.fragment.SearchUserFragment;
import com.netease.gamecenter.view.KzFlowLayout;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.SearchBannerView;
import com.netease.gamecenter.view.SearchTipView;
import com.netease.gamecenter.view.SlidingTabLayout;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AppSettings;
import unnamed.DensityUtil;
import unnamed.Logger2;

public class SearchActivity extends BaseActivity {
    /**
     * Pager pages in tab order, filled once in initViewPager with game, team and user fragments;
     * instantiateItem may replace entries with the instances the FragmentManager actually holds.
     */
    List<SearchBaseFragment> fragments = new ArrayList<SearchBaseFragment>(3);
    /**
     * Null until the pager is built, so search() skips fragment dispatch for any keyword seen
     * before that.
     */
    SearchBaseFragment currentFragment;
    private SearchBannerView searchBanner;
    private View infoView;
    private View hotTitle;
    private KzFlowLayout hotList;
    private ListView historyList;
    private SearchTipView tipView;
    private LinearLayout clearHistoryButton;

    private HistoryAdapter historyAdapter;
    private ArrayList<String> history;
    /**
     * Guards the one-time ViewStub inflate; after inflating, the stub id no longer resolves, so a
     * second initViewPager would fail.
     */
    private boolean pagerInitialized;
    /**
     * Last keyword given to search(), empty ones included; read by the page listener and by
     * instantiateItem to replay the search.
     */
    private String query;
    /**
     * Defaults to 0 when the intent has no "type" extra.
     */
    private int type;

    private void initViews() {
        searchBanner = (SearchBannerView) findViewById(R.id.titlebar);
        infoView = findViewById(R.id.info_view);
        hotTitle = findViewById(R.id.hotlistTitle);
        hotList = (KzFlowLayout) findViewById(R.id.hotlist);
        historyList = (ListView) findViewById(R.id.history);
        tipView = (SearchTipView) findViewById(R.id.tip_wrapper);
        clearHistoryButton = (LinearLayout) findViewById(R.id.clear_history_wrapper);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the list in place because historyAdapter reads this same list, then
                // persists the now-empty list.
                history.clear();
                historyAdapter.notifyDataSetChanged();
                AppSettings.getInstance().setSearchGameHistory(history);
            }
        });
    }


    @Override
    public String getScreenName() {
        return "search";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_old);
        initViews();

        pagerInitialized = false;
        type = getIntent().getIntExtra("type", 0);

        tipView.setOnTipSelectedListener(new SearchTipView.TipSelectedListener() {
            @Override
            public void onTipSelected(String tip) {
                searchBanner.setSearchText(tip);
                search(tip);
            }
        });

        searchBanner.setSearchHint("搜索游戏、分类、小组、用户");
        searchBanner.setSearchListener(new SearchBannerView.SearchListener() {
            public void onBack() {
                onBackPressed();
            }

            @Override
            public void onTextChanged(String query) {
                // Tip lookups run in mode 1 when type is 0 and mode 3 for any other type.
                if (type == 0) {
                    tipView.search(query, 1);
                } else {
                    tipView.search(query, 3);
                }
                // Clearing the text brings the info view back only until the first real search
                // sets showInfo to false; after that it stays hidden.
                if (TextUtils.isEmpty(query)) {
                    if (showInfo) {
                        infoView.setVisibility(View.VISIBLE);
                    } else {
                        infoView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSearchSubmitted(String query) {
                search(query);
            }
        });

        loadHotList();
        initHistory();

        // A missing extra gives null, which search() treats like empty, so the screen then shows
        // only hot words and history.
        String query = getIntent().getStringExtra("query");
        searchBanner.setSearchText(query);
        search(query);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViewPager() {
        View root = ((ViewStub) findViewById(R.id.viewStub1)).inflate();
        fragments.add(new SearchGameFragment());
        fragments.add(new SearchTeamFragment());
        fragments.add(new SearchUserFragment());
        currentFragment = fragments.get(0);

        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        // With three pages, a limit of 2 keeps every fragment attached, so switching tabs does not
        // destroy the others.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentFragment = fragments.get(position);
                // Re-runs the current keyword in the newly selected tab so each tab shows results
                // for the same query.
                if (!query.isEmpty() && currentFragment.isVisible()) {
                    currentFragment.search(query);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        SlidingTabLayout slidingTab = (SlidingTabLayout) root.findViewById(R.id.tab);
        slidingTab.setupWithViewPager(pager);

        // Opening on tab 1 fires onPageSelected on the listener added above, which moves
        // currentFragment to that tab.
        if (type == 1) {
            pager.setCurrentItem(1);
        }
    }

    /**
     * True until the first non-empty search; controls whether clearing the text restores the info
     * view.
     */
    private boolean showInfo = true;

    /**
     * Null or empty keywords only update query. Otherwise it cancels any pending tip request
     * before hiding the tip view, saves history, builds the pager on the first call, then hands
     * the keyword to the current fragment.
     */
    private void search(String keyword) {
        query = keyword;
        if (!TextUtils.isEmpty(keyword)) {
            tipView.cancelRequest();
            infoView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            saveHistory(keyword);
            if (!pagerInitialized) {
                initViewPager();
                pagerInitialized = true;
            }
            if (currentFragment != null) {
                currentFragment.search(keyword);
            }
            showInfo = false;
        }
    }

    /**
     * 返回一个热词标签的view
     */
    private KzTextView createTagView(String content) {
        KzTextView view = new KzTextView(getBaseContext());
        view.setSingleLine();
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.bg_hot_tag);
        view.setTextColor(getResources().getColorStateList(R.color.text_tag_hot));
        // getDimension returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid scaling
        // it twice.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.SizeM));
        int padding = DensityUtil.dp2px(10);
        view.setPadding(padding, 0, padding, 0);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil
                .dp2px(32)));
        view.setText(content);
        return view;
    }

    /**
     * 加载热词榜
     */
    private void loadHotList() {
        // Fetches on the IO scheduler and delivers on the main thread; bindToLifecycle drops the
        // result once the activity's lifecycle ends. A null data list leaves existing tags
        // untouched, an empty one hides the title, and errors are only logged.
        ApiService.getInstance().api
                .getHotlist()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseList<String>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<String>>() {
                    @Override
                    public void call(ResponseList<String> value) {
                        hotWords = value.data;
                        if (hotWords != null) {
                            hotList.removeAllViews();
                            for (String tag : hotWords) {
                                KzTextView view = createTagView(tag);
                                view.setOnClickListener(tagClickListener);
                                hotList.addView(view);
                            }
                            if (hotList.getChildCount() == 0) {
                                hotTitle.setVisibility(View.GONE);
                            } else {
                                hotTitle.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger2.log("error:" + throwable.toString());
                    }
                });
    }

    private List<String> hotWords = new ArrayList<String>();
    /**
     * One listener shared by every hot tag; it reads the keyword back from the clicked view's
     * text.
     */
    View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String text = ((TextView)view).getText().toString();
            searchBanner.setSearchText(text);
            search(text);
        }
    };

    // 本地化的历史记录
    private void initHistory() {
        // A null stored history becomes an empty list so saveHistory and the adapter need no null
        // checks.
        history = AppSettings.getInstance().getSearchGameHistory();
        if (history == null) {
            history = new ArrayList<String>();
        }


        historyAdapter = new HistoryAdapter();
        historyList.setAdapter(historyAdapter);
    }

    // 保存搜索记录
    private void saveHistory(String keyword) {
        if (!history.isEmpty()) {
            if (history.get(0).equals(keyword)) {
                return;
            }
            for (String key : history) {
                if (key.equals(keyword)) {
                    history.remove(keyword);
                    // Leaving the loop right after the removal avoids iterating a list that was
                    // just modified.
                    break;
                }
            }
        }
        history.add(0, keyword);
        while (history.size() > 5) {
            history.remove(5);
        }

        AppSettings.getInstance().setSearchGameHistory(history);
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Serves pages straight from the activity's fragments list, titled by each fragment's
     * getTypeName.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            // The FragmentManager may hand back a restored fragment rather than the one from
            // getItem. The list is updated to that live instance, and if the replaced one was
            // current, current moves to it and receives the pending query.
            SearchBaseFragment fragment = (SearchBaseFragment) super.instantiateItem(container, pos);
            SearchBaseFragment old = fragments.set(pos, fragment);
            if (old != fragment && old == currentFragment) {
                currentFragment = fragment;
                if (!TextUtils.isEmpty(query)) {
                    fragment.search(query);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            return fragments.get(pos).getTypeName();
        }

    }

    /**
     * Reads the shared history list directly, so saveHistory and the clear button only need
     * notifyDataSetChanged.
     */
    class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return history == null ? 0 : history.size();
        }

        @Override
        public Object getItem(int i) {
            return history.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates and caches the text view only for new rows; recycled rows reuse the holder
            // stored in the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(SearchActivity.this, R.layout.search_history_item, null);
                holder.textView = (KzTextView) view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final String text = history.get(i);
            holder.textView.setText(text);
            // Rebound on every call because a recycled row can show a different keyword than
            // before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchBanner.setSearchText(text);
                    search(text);
                }
            });

            return view;
        }

        class ViewHolder {
            KzTextView textView;
        }
    }
}
