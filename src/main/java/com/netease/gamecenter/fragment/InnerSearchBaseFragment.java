/*
 * Base for in-search result pages: with no keyword it shows a default list, with a keyword it
 * pages through search results. The subclass's onLoadMore returns a type code that picks the
 * default loader (1 hot games, 2 users, 5 loadEmpty), the blank text and the search type. Bottom
 * refresh and reload both go back to loadDefault or doSearch depending on whether a keyword is
 * set, and the shared page field carries the next offset between calls. Subclasses supply the
 * adapter and decide how results are cleared and shown.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.InnerSearchActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.SearchResult;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DeviceUtils2;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;

public abstract class InnerSearchBaseFragment extends BaseFragment {
    /**
     * Offset for the next request; 0 means the next load starts a fresh list and shows the loading
     * view.
     */
    private int page = 0;
    /**
     * True while a search request is in flight; doSearch ignores calls until the response or error
     * handler clears it.
     */
    private boolean searching = false;
    private boolean finished = false;
    /**
     * Empty or null means no search yet, so loads fall back to the default list.
     */
    protected String keyword;

    protected XRecyclerView recyclerView;
    protected View blankLayout;
    protected KzBlankView blankView;
    protected LoadingView loadingView;

    public InnerSearchBaseFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inner_search, container, false);
        this.initViews(view);
        // Runs after initViews, since the loaders use loadingView and recyclerView.
        this.loadDefault();// 在这加载的
        return view;
    }

    protected void initViews(View view) {
        this.recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        this.blankLayout = view.findViewById(R.id.blank_layout);
        this.blankView = (KzBlankView) view.findViewById(R.id.blank_view);
        this.loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        this.loadingView.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onReload() {
                if (TextUtils.isEmpty(InnerSearchBaseFragment.this.keyword)) {
                    InnerSearchBaseFragment.this.loadDefault();
                } else {
                    InnerSearchBaseFragment.this.doSearch(InnerSearchBaseFragment.this.keyword, false);
                }
            }
        });
        this.blankView.setText(this.getBlankText());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                if (TextUtils.isEmpty(InnerSearchBaseFragment.this.keyword)) {
                    InnerSearchBaseFragment.this.loadDefault();
                } else {
                    InnerSearchBaseFragment.this.doSearch(InnerSearchBaseFragment.this.keyword, false);
                }

            }
        });


        RecyclerView.Adapter adapter = createAdapter();
        this.recyclerView.setAdapter(adapter);
    }

    /**
     * Codes other than 1, 2 and 5 load nothing.
     */
    protected void loadDefault() {
        int adapter = this.onLoadMore();
        if (adapter == 1) {
            this.loadHotGames(true);
        } else if (adapter == 2) {
            this.loadUsers(true);
        } else if (adapter == 5) {
            this.loadEmpty(true);
        }

    }

    protected String getBlankText() {
        int adapter = this.onLoadMore();
        // Example: code 2 gives the no-user-found text; any code other than 1, 2 or 5 gives an
        // empty text.
        return adapter == 1 ? "没有搜到该游戏" : (adapter == 2 ? "没有搜到该用户" : (adapter == 5 ? "没有搜到该小组" : ""));
    }

    /**
     * With no keyword the blank layout is not shown; an InnerSearchActivity hides its result
     * layout instead, and nothing happens for another activity.
     */
    protected void setBlankVisible(boolean visible) {
        if (visible) {
            if (TextUtils.isEmpty(this.keyword)) {
                Activity activity = this.getActivity();
                if (activity instanceof InnerSearchActivity) {
                    ((InnerSearchActivity) activity).hideResultLayout();
                }
            } else {
                this.blankLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.blankLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Loads 10 hot games from page, passing the device's manufacturer and model. loadMore false
     * clears results and starts at 0; the loading view restarts only for the first page.
     */
    public void loadHotGames(boolean loadMore) {
        if (!loadMore) {
            this.clearResults();
            this.page = 0;
        }

        if (this.page == 0) {
            this.loadingView.restartLoading();
        }

        ApiService.getInstance().api.getHotGames(10, this.page, DeviceUtils2.getManufacturer(), DeviceUtils2.getModel(), "brief").subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseList<Game>>() {
            @Override
            public void call(ResponseList<Game> response) {
                InnerSearchBaseFragment.this.loadingView.stopLoading();
                // A finished response turns bottom refresh off; an unfinished one leaves it as it
                // was.
                InnerSearchBaseFragment.this.finished = response.isFinish();
                if (InnerSearchBaseFragment.this.finished) {
                    InnerSearchBaseFragment.this.recyclerView.setBottomRefreshable(false);
                }

                InnerSearchBaseFragment.this.recyclerView.loadComplete();
                if (response.meta != null && response.meta.next != null) {
                    // Hot games page by meta.next.offset, while search uses meta.next.start.
                    InnerSearchBaseFragment.this.page = response.meta.next.offset;
                }

                SearchResult result = new SearchResult();
                result.games = response.data;
                InnerSearchBaseFragment.this.showResult(result);
            }
        }, new LoadingErrorHandler(this.loadingView) {
            @Override
            public void onErrorFinished(int code) {
                InnerSearchBaseFragment.this.recyclerView.loadComplete();
            }
        });
    }

    public void loadUsers(boolean loadMore) {
        if (!loadMore) {
            this.clearResults();
            this.page = 0;
        }

        if (this.page == 0) {
            this.loadingView.restartLoading();
        }

        // Users come in a single request: bottom refresh is turned off after the response, so no
        // second page is asked for.
        ApiService.getInstance().api.getMyAtList(2).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseList<User>>() {
            @Override
            public void call(ResponseList<User> response) {
                InnerSearchBaseFragment.this.loadingView.stopLoading();
                InnerSearchBaseFragment.this.recyclerView.loadComplete();
                InnerSearchBaseFragment.this.recyclerView.setBottomRefreshable(false);
                SearchResult result = new SearchResult();
                result.users = response.data;
                InnerSearchBaseFragment.this.showResult(result);
            }
        }, new LoadingErrorHandler(this.loadingView) {
            @Override
            public void onErrorFinished(int code) {
                InnerSearchBaseFragment.this.recyclerView.loadComplete();
            }
        });
    }

    /**
     * Does nothing here; a subclass whose onLoadMore returns 5 can override it.
     */
    public void loadEmpty(boolean loadMore) {
    }

    /**
     * Empty or null keywords are ignored, so the current results stay.
     */
    public void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            this.doSearch(keyword, true);
        }

    }

    private void doSearch(final String keyword, boolean newKeyword) {
        // Runs only when no search is in flight and the call is a continuation (newKeyword false),
        // the first keyword, or a different keyword. Example: search("abc") twice ignores the
        // second call, while bottom refresh for "abc" passes newKeyword false and goes on.
        if (!this.searching && (this.keyword == null || !newKeyword || !keyword.equals(this.keyword))) {
            // A different keyword starts over at page 0 and turns bottom refresh back on.
            if (!keyword.equals(this.keyword)) {
                this.page = 0;
                this.recyclerView.setBottomRefreshable(true);
            }

            this.searching = true;
            this.keyword = keyword;
            if (this.page == 0) {
                this.clearResults();
                this.loadingView.restartLoading();
            }

            // Asks for 10 results of the subclass's type from page; unlike the other loads, the
            // stream passes through the fragment's bindToLifecycle transformer.
            ApiService.getInstance().api.search(this.keyword, this.onLoadMore(), this.page, 10).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.bindToLifecycle()).subscribe(new Action1<SearchResult>() {
                @Override
                public void call(SearchResult result) {
                    // searching is cleared first so the next bottom refresh may start another
                    // request.
                    InnerSearchBaseFragment.this.searching = false;
                    InnerSearchBaseFragment.this.finished = result.isFinish();
                    if (InnerSearchBaseFragment.this.finished) {
                        InnerSearchBaseFragment.this.recyclerView.setBottomRefreshable(false);
                    }

                    InnerSearchBaseFragment.this.recyclerView.loadComplete();
                    if (result.meta != null && result.meta.next != null) {
                        InnerSearchBaseFragment.this.page = result.meta.next.start;
                    }

                    InnerSearchBaseFragment.this.showResult(result);
                    InnerSearchBaseFragment.this.loadingView.stopLoading();
                }
            }, new LoadingErrorHandler(this.loadingView) {
                @Override
                public boolean isRetryable(int code, String message) {
                    // Errors past the first page offer a retry; first-page errors show their
                    // text.
                    return InnerSearchBaseFragment.this.page != 0;
                }

                @Override
                public void onErrorFinished(int code) {
                    // Clearing searching here keeps a failed request from blocking every later
                    // search.
                    InnerSearchBaseFragment.this.searching = false;
                    InnerSearchBaseFragment.this.recyclerView.loadComplete();
                }
            });
        }
    }

    /**
     * Called before a fresh first page is loaded.
     */
    protected abstract void clearResults();

    protected abstract void showResult(SearchResult result);

    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * Returns the type code used by loadDefault, getBlankText and the search request.
     */
    protected abstract int onLoadMore();
}
