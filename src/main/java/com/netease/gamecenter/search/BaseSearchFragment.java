/*
 * Base for search result pages that load paged results for a keyword. setKeyword resets paging and
 * loads at once when the views exist; otherwise initViews performs the load later. initViews also
 * wires the loading view's retry and the list's bottom load-more to loadData. Each request asks
 * for 10 results of the subclass's search type on an io thread and delivers them on the main
 * thread, bound to the fragment lifecycle. The reply either shows the list or the blank view,
 * advances the page from the server's pagination, fades out the loading view, and calls the
 * subclass hooks.
 */
package com.netease.gamecenter.search;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.SearchResult;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.LoadingErrorHandler;
import unnamed.LoadingCallbacks;

public abstract class BaseSearchFragment extends BaseFragment {

    /**
     * This is the page number sent to the API. 0 means the first page; later values come from the
     * server's next pointer, not from a local increment.
     */
    private int page = 0;
    protected XRecyclerView recyclerView;
    protected View blankView;
    protected LoadingView loadingView;
    protected String keyword;

    protected void initViews(View root) {
        recyclerView = (XRecyclerView) root.findViewById(R.id.recycler_view);
        blankView = root.findViewById(R.id.blank_view);
        loadingView = (LoadingView) root.findViewById(R.id.loading_view);
        loadingView.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onLoad() {
                loadData();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        // A keyword set before the views existed was only stored, so this call performs that
        // deferred load.
        if (keyword != null) {
            loadData();
        }
    }

    public void setKeyword(String k) {
        // An empty keyword, or one equal to the current keyword, is ignored, so repeating a search
        // does not reload.
        if (TextUtils.isEmpty(k) || k.equals(keyword)) {
            return;
        }
        page = 0;
        keyword = k;
        // A page whose views do not exist yet loads from initViews.
        if (recyclerView != null) {
            // The previous keyword may have reached its last page and disabled bottom loading, so
            // it is turned back on.
            recyclerView.setBottomRefreshable(true);
            loadData();
        }
    }

    private void loadData() {
        // The full loading screen appears only for page 0 and only if it is not already showing;
        // later pages use the list's bottom loader.
        boolean firstLoad = (page == 0) && (null != loadingView && !loadingView.isLoadingShown());
        if (firstLoad) {
            loadingView.restartLoading();
            loadingView.startAnimation(AnimationUtils.loadAnimation(BaseSearchFragment.this.getActivity(), android.R.anim.fade_in));
        }
        // The keyword is captured here so the reply can be checked against the current keyword.
        final String requestKeyword = keyword;
        ApiService.getInstance().api.search(keyword, getSearchType(), page, 10)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<SearchResult>bindToLifecycle())
                .subscribe(new Action1<SearchResult>() {
                    @Override
                    public void call(SearchResult searchResult) {
                        // A reply for a keyword that has since been replaced is dropped.
                        if (!TextUtils.equals(requestKeyword, keyword)) {
                            return;
                        }
                        handleResult(searchResult);
                    }

                    public void handleResult(SearchResult searchResult) {
                        if (searchResult.found) {
                            blankView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // The page is still 0 for the first reply here, so onFirstPageLoaded
                            // runs before onResultFound, and before the page advances below.
                            if (page == 0) {
                                onFirstPageLoaded();
                            }
                            recyclerView.loadComplete();
                            if (searchResult.isFinish()) {
                                recyclerView.setBottomRefreshable(false);
                            } else {
                                // For example, a next value of 2 makes the following load-more
                                // request page 2.
                                page = searchResult.meta.pagination.next;
                            }
                            onResultFound(searchResult);
                        } else {
                            blankView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                            onResultEmpty(searchResult);
                        }

                        // The fade-out plays first, and the view is hidden after a 200 ms timer on
                        // the main thread. The timer is also bound to the lifecycle.
                        if (null != loadingView && loadingView.isLoadingShown()) {
                            loadingView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                            Observable.timer(200, TimeUnit.MILLISECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(BaseSearchFragment.this.<Long>bindToLifecycle())
                                    .subscribe(new Action1<Long>() {
                                        @Override
                                        public void call(Long o) {
                                            hideLoadingView(o);
                                        }

                                        public void hideLoadingView(Long aLong) {
                                            loadingView.hideLoading();
                                        }
                                    });
                        }
                    }
                }, new LoadingErrorHandler(loadingView) {
                    @Override
                    public boolean isRetryable(int serverResultCode, String errorMessage) {
                        // A failure counts as retryable only once page has moved past 0, that is,
                        // after at least one page was received.
                        return page != 0;
                    }

                    @Override
                    public void onErrorFinished(int serverResultCode) {
                        // The list's bottom loader is marked failed after the error handler
                        // finishes.
                        recyclerView.loadFailed();
                    }
                });
    }

    protected abstract void onResultFound(SearchResult searchResult);

    protected abstract void onResultEmpty(SearchResult searchResult);

    public abstract String onLoadMore();

    protected abstract int getSearchType();

    protected abstract void onFirstPageLoaded();
}
