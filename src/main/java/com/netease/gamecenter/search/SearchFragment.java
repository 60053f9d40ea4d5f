/*
 * Shows the search entry page: a card with a rotating hint line and a recycler list fed by a
 * presenter. onCreate builds the SearchView that holds the list sections and the
 * SearchPresenterImpl that loads data into it. onCreateView wires the recycler to those sections
 * and starts the loads, and onDestroy releases the presenter. Tapping the card or a hot-search
 * item opens SearchActivity with a shared-element transition. Both pass the hint currently shown,
 * and a hot-search item also passes its name as the search text.
 */
package com.netease.gamecenter.search;

import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.fragment.BaseTopFragment;
import com.netease.gamecenter.view.VerticalTextview;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.schedulers.Schedulers;

import unnamed.HotSearchViewHolder;
import unnamed.DelegateAdapter;
import unnamed.LogUtil;
import unnamed.NamedItem;
import unnamed.SearchPresenterImpl;
import unnamed.SearchRemoteDataSource;
import unnamed.SearchView;
import unnamed.TraceManager;
import unnamed.ViewDelegate;

public class SearchFragment extends BaseTopFragment {
    private SearchView dataLoader;
    private XRecyclerView recyclerView;
    private VerticalTextview hintView;
    private View titleView;
    private View cardView;
    private SearchPresenterImpl listController;
    private SearchRemoteDataSource listItemSource;
    private boolean listenerAdded;

    @Override
    public String getTraceName() {
        return "search";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HotSearchViewHolder.ItemActionHolder actionHolder = new HotSearchViewHolder.ItemActionHolder();

        // A hot-search click is traced first, then opens SearchActivity with the item's name as
        // search text, so a search runs as soon as that screen opens.
        actionHolder.setAction(new Action2<View, NamedItem>() {
            @Override
            public void call(View view, NamedItem namedItem) {
                onResultClick(view,namedItem);
            }

            public void onResultClick(View view, NamedItem it) {
                TraceManager.getInstance().traceHotSearch(it.id, it.name);
                String hint = hintView.getCurrentText();
                // titleView and cardView are assigned in onCreateView, so this action needs the
                // view to exist when an item is clicked.
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(getActivity(),
                                Pair.<View, String>create(titleView, "search_title"),
                                Pair.<View, String>create(cardView, "search"));
                Bundle opts = options.toBundle();
                SearchActivity.startWithOptions(getContext(), hint, it.name, opts);
            }
        });

        // The view and presenter are created once per fragment instance and outlive view
        // recreation; their loads are started from onCreateView.
        dataLoader = new SearchView(getActivity(), actionHolder);

        listItemSource=new SearchRemoteDataSource();
        // 创建controller
        listController =new SearchPresenterImpl(dataLoader,listItemSource);
        listController.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, null);

        titleView = view.findViewById(R.id.search_title);
        cardView = view.findViewById(R.id.card_view);
        hintView = (VerticalTextview) view.findViewById(R.id.textView1);
        recyclerView = (XRecyclerView) view.findViewById(R.id.recycler_view);

        // throttleFirst drops further clicks for 500 ms after one passes, so a quick double tap
        // opens the search screen once.
        RxView.clicks(cardView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onSearchClick(aVoid);
            }

            public void onSearchClick(Void v) {
                String hint = hintView.getCurrentText();
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(getActivity(),
                                Pair.<View, String>create(titleView, "search_title"),
                                Pair.<View, String>create(cardView, "search"));
                Bundle opts = options.toBundle();
                // Null text opens the search screen with only the hint, so no search runs there
                // until the user submits.
                SearchActivity.startWithOptions(getContext(), hint, null, opts);
            }
        });

        // 初始化列表
        VirtualLayoutManager vlm = new VirtualLayoutManager(getContext());
        DelegateAdapter mainAdapter = new DelegateAdapter(vlm);
        // The adapter gets a new list holding the current sections, so later changes to the list
        // dataLoader returned do not alter datas.
        List sections = dataLoader.getSections();
        List datas = new ArrayList<>();
        datas.addAll(sections);
        mainAdapter.setItems(datas);
        recyclerView.setLayoutManager(vlm);
        recyclerView.setAdapter(mainAdapter);
        // Reaching the bottom asks the presenter for the next page.
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                listController.loadMorePosts();
            }
        });
        // dataLoader outlives the view, so its listener is added once and reads the current
        // recyclerView field.
        if (!listenerAdded) {
        listenerAdded = true;
        dataLoader.addListener(new ViewDelegate.Listener() {
            @Override
            public void onEvent(int event, Object source, Object data) {
                // Event 0 ends the bottom load, event 2 marks it failed and event 1 turns bottom
                // refresh off; any other event is ignored.
                if (event == 0) {
                    recyclerView.loadComplete();
                } else if (event == 2) {
                    recyclerView.loadFailed();
                } else if (event == 1) {
                    recyclerView.setBottomRefreshable(false);
                }
            }
        });
        }

        //请求热门搜索结果,并回调dataLoader
        listController.loadHotSearch();
        // Every view creation requests hot searches, the first page of posts and the hint list
        // again.
        listController.loadMorePosts();
        loadHotList();
        return view;
    }

    /**
     * The request runs on the io scheduler and delivers on the main thread, and bindToLifecycle
     * ends the subscription with the fragment's lifecycle. A null or empty list leaves the hint
     * text unchanged, and errors are only logged.
     */
    private void loadHotList() {
        final ApiService as = ApiService.getInstance();
        as.api.getHotlist().
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(SearchFragment.this.<ResponseList<String>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<String>>() {
                    public void onHotListLoaded(ResponseList<String> rl) {
                        List<String> hots = rl.data;
                        if (hots != null && !hots.isEmpty()) {
                            hintView.setTextList(hots);
                        }
                    }

                    @Override
                    public void call(ResponseList<String> stringResponseList) {
                        onHotListLoaded(stringResponseList);
                    }
                }, new Action1<Throwable>() {
                    public void onError(Throwable e) {
                        LogUtil.logInfo("error:" + e.toString());

                    }

                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Pairs with the start call made in onCreate.
        listController.release();
        super.onDestroy();
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // Only when an animation resource is given does the start of an enter animation notify the
        // inherited observers. With nextAnim 0 the default from super is returned and no
        // notification is sent, and exit animations never notify.
        if (nextAnim != 0) {
            Animation ani=AnimationUtils.loadAnimation(getActivity(), nextAnim);
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (enter)
                        SearchFragment.this.observers.notifyListeners();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return ani;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
