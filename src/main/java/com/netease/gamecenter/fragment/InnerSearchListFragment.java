/*
 * Feeds each search result through list into the adapter, shows the blank view while the adapter
 * is empty, and empties the adapter in clearResults.
 */
package com.netease.gamecenter.fragment;

import android.support.v7.widget.RecyclerView;

import com.netease.gamecenter.data.SearchResult;

import java.util.List;

import rx.functions.Func1;

/** An inner search page that shows one list of the search result in its adapter; type is what onLoadMore gives. */
abstract class InnerSearchListFragment<T> extends InnerSearchBaseFragment {
    private final InnerSearchAdapter<T> adapter;
    private final Func1<SearchResult, List<T>> list;
    private final int type;

    InnerSearchListFragment(InnerSearchAdapter<T> adapter, Func1<SearchResult, List<T>> list, int type) {
        this.adapter = adapter;
        this.list = list;
        this.type = type;
    }

    @Override
    protected void clearResults() {
        adapter.clear();
    }

    @Override
    protected void showResult(SearchResult result) {
        // Results are appended, so later pages add to the earlier rows until clearResults is
        // called.
        adapter.add(list.call(result));
        setBlankVisible(adapter.getItemCount() == 0);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return adapter;
    }

    @Override
    protected int onLoadMore() {
        return type;
    }
}
