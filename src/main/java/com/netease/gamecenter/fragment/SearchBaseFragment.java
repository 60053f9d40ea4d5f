/*
 * Runs a paged keyword search against the API and hands each page to a subclass for display.
 * bindViews must run before any result arrives, because the result handlers use listView and
 * blankView; it also wires the loading view's reload and the list's load-more back into doSearch.
 * search starts a query, and doSearch uses the shared loading flag to block overlapping requests,
 * resets offset when the keyword changes, and asks for 10 items at the current offset. The result
 * handler clears subclass data on the first page, advances offset from the server's paging meta,
 * and routes to onResult or onEmptyResult.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.SearchResult;
import com.netease.gamecenter.view.XListView;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;

/**
 * 搜索结果基本页
 */
public abstract class SearchBaseFragment extends BaseFragment {

    protected XListView listView;
    protected View blankView;
    /**
     * Paging position for the next request. 0 marks the first page, which shows the loading view
     * and clears earlier results; later values come from the response meta, not from adding the
     * page size.
     */
    private int offset = 0;
    protected String keyword;
    /**
     * True while a request is in flight; doSearch ignores every call until the success or error
     * path resets it.
     */
    private boolean loading = false;
    /**
     * Server's last-page flag, reapplied to the list after errors so its footer state stays
     * consistent.
     */
    private boolean finished = false;
    protected LoadingView loadingView;

    public abstract String getTypeName();

    protected abstract int getSearchType();

    protected abstract void onResult(SearchResult result);

    protected abstract void onEmptyResult(SearchResult result);

    /**
     * Called when a first page (offset 0) is found, before onResult, so subclasses can drop
     * results from the previous keyword.
     */
    protected abstract void clearResults();
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected void bindViews(View view){
        listView = (XListView) view.findViewById(R.id.listview);
        blankView = view.findViewById(R.id.blank_view);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        loadingView.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onReload() {
                // Reload passes fromSearch false, so the same keyword is not filtered out as a
                // repeat and is fetched again at the current offset.
                doSearch(keyword, false);
            }
        });
        listView.setXListViewListener(loadMoreListener);
        listView.setRefreshEnabled(false);
    }

    /**
     * Null or empty keywords are ignored; otherwise the finished state is reset and the list is
     * scrolled to the top before searching.
     */
    public void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            finished = false;
            if (listView != null) {
                listView.setFinish(false);
                listView.setSelection(0);
            }
            doSearch(keyword, true);
        }
    }

    private void doSearch(final String keyword, boolean fromSearch) {
        // A request goes out only when none is in flight and one of these holds: there is no
        // previous keyword, the call is a reload or load-more, or the keyword is new. For example,
        // calling search("a") twice in a row sends only one request.
        if (!loading && (this.keyword == null || !fromSearch || !keyword.equals(this.keyword))) {
            // A changed keyword restarts paging at 0. A load-more with the same keyword keeps the
            // offset, which is how the next page is fetched.
            if (!keyword.equals(this.keyword)) {
                offset = 0;
            }
            loading = true;
            this.keyword = keyword;
            if (offset == 0) {
                if (loadingView != null && !loadingView.isShowing()) {
                    loadingView.show();
                    loadingView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                }
            }
            // The network call runs on the io scheduler and delivers on the main thread;
            // bindToLifecycle ends the subscription with the fragment's lifecycle. The page size
            // is 10.
            ApiService.getInstance().api.search(this.keyword, getSearchType(), offset, 10)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(SearchBaseFragment.this.<SearchResult>bindToLifecycle())
                    .subscribe(new Action1<SearchResult>() {
                        @Override
                        public void call(SearchResult searchResult) {
                            handleResult(searchResult);
                        }

                        public void handleResult(SearchResult searchResult) {
                            loading = false;
                            if (searchResult.found) {
                                blankView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                finished = searchResult.isFinish();
                                // offset is still the value used for this request here, because it
                                // is only updated below, so only a first-page response clears old
                                // results.
                                if (offset == 0) {
                                    clearResults();
                                }
                                listView.setFinish(finished);
                                listView.stopLoadMore();
                                listView.stopRefresh();
                                if (searchResult.meta != null && searchResult.meta.paging != null) {
                                    // Without paging meta the offset stays unchanged, and the next
                                    // load-more asks for the same offset again.
                                    offset = searchResult.meta.paging.offset;
                                }
                                onResult(searchResult);
                            } else {
                                // A not-found response hides the list and shows the blank view;
                                // subclasses fill in suggestions through onEmptyResult.
                                blankView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.INVISIBLE);
                                onEmptyResult(searchResult);
                            }
                            if (loadingView != null && loadingView.isShowing()) {
                                loadingView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                                // The loading view fades out first and is hidden 200 ms later, on
                                // the main thread, so the fade can play.
                                Observable.timer(200, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(SearchBaseFragment.this.<Long>bindToLifecycle())
                                        .subscribe(new Action1<Long>() {
                                            @Override
                                            public void call(Long aLong) {
                                                handleTimer(aLong);
                                            }

                                            public void handleTimer(Long aLong) {
                                                loadingView.hide();
                                            }
                                        });
                            }
                        }
                    }, new LoadingErrorHandler(loadingView) {
                        @Override
                        public boolean isRetryable(int code, String msg) {
                            // Only errors during load-more (offset not 0) are treated as
                            // retryable.
                            return offset != 0;
                        }

                        @Override
                        public void onErrorFinished(int code) {
                            // Clearing loading lets later searches or load-mores start; the list's
                            // load-more and refresh spinners are also stopped.
                            loading = false;
                            if (SearchBaseFragment.this.listView != null) {
                                SearchBaseFragment.this.listView.setFinish(finished);
                                SearchBaseFragment.this.listView.stopLoadMore();
                                SearchBaseFragment.this.listView.stopRefresh();
                            }
                        }
                    });
        }
    }

    protected XListView.XListViewListener loadMoreListener = new XListView.XListViewListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            doSearch(SearchBaseFragment.this.keyword, false);
        }
    };
}
