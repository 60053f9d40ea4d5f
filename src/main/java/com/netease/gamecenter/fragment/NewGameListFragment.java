/*
 * Builds an XListView in code, shows games through a GameListAdapter and fills it from paged
 * Retrofit responses delivered to responseCallback. The callback records paging state from the
 * response meta and page info, clears the accumulated games when the page info reports page zero,
 * appends the new games, and pushes the list to the adapter. It then sets the list's load-more and
 * finish state. Flags, listeners and the footer stored before onCreateView are applied when the
 * view is built, so they must be set before that point; disablePullAndLoad also updates a view
 * that already exists. The list view is held only through a weak reference, which the callbacks
 * check before use.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.netease.gamecenter.activity.BaseActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.data.Game;
import com.netease.ypw.android.business.trace.TraceZone;
import com.netease.gamecenter.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import unnamed.CollectionUtils;
import unnamed.ErrorHandler;
import unnamed.GameListAdapter;

public class NewGameListFragment extends Fragment {
    /**
     * Created anew in every onAttach, so it is null before the fragment is attached; the callback
     * and the setters check for null before use.
     */
    public GameListAdapter adapter;
    public String tag = "";
    public String sortOrder = "";
    public String keyword = "";
    public int selectedIndex = -1;
    /**
     * Pass this to paged game requests. On any answer it first closes the host's loading view and
     * stops the refresh and load-more animations, then updates paging state and the games list.
     */
    public Callback<ListResponse<Game>> responseCallback = new Callback<ListResponse<Game>>() {
        @Override
        public void onResponse(Response<ListResponse<Game>> response, Retrofit retrofit) {
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).closeLoadingView();
            }
            if (listViewRef != null && listViewRef.get() != null) {
                listViewRef.get().stopRefresh();
                listViewRef.get().stopLoadMore();
            }
            if (response.isSuccess()) {
                if (response.body() != null) {
                    if (response.body().meta != null) {
                        // nextPage keeps the page named by meta.next; a missing next becomes -1,
                        // which the check below turns into the end-of-data case.
                        pageCount = response.body().meta.pageCount;
                        if (response.body().meta.next != null) {
                            nextPage = response.body().meta.next.page;
                        } else {
                            nextPage = -1;
                        }
                    }
                    List<Game> the_games = response.body().data;
                    // The first element is compared with the accumulated list size; the second,
                    // when zero, marks a first page, so the list is replaced rather than extended.
                    int[] counts = CollectionUtils.getPageInfo(response);
                    int count = counts[0];
                    int page_count = counts[1];
                    // Clearing before addAll makes a first-page answer, such as a refresh, replace
                    // the old games instead of appending duplicates.
                    if (page_count == 0) {
                        noMoreData = false;
                        games.clear();
                    }
                    // Example: meta.next is null, so nextPage is -1; it is reset to 0 and
                    // noMoreData becomes true, which setFinish below passes to the list.
                    if (nextPage < 0) {
                        nextPage = 0;
                        noMoreData = true;
                    }
                    if (the_games != null) {
                        games.addAll(the_games);
                    }
                    if (adapter != null) {
                        adapter.setGames(games);
                    }
                    if (listViewRef != null && listViewRef.get() != null) {
                        // Example: count 20 with 15 games held disables pull-to-load; 20 or more
                        // games enable it.
                        if (games.size() < count) {
                            listViewRef.get().setPullLoadEnable(false);
                        } else {
                            listViewRef.get().setPullLoadEnable(true);
                        }
                        listViewRef.get().setFinish(noMoreData);
                    }
                }
            } else {
                // A non-success HTTP answer leaves games untouched; only the error is reported and
                // the list's finish state is restored.
                new ErrorHandler(activity).handleResponse(response);
                if (listViewRef != null && listViewRef.get() != null) {
                    listViewRef.get().setFinish(noMoreData);
                }
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // Network or conversion failures take the same cleanup as an error answer, and the
            // stored games are kept.
            e.printStackTrace();
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).closeLoadingView();
            }
            new ErrorHandler(activity).handleError(e);
            if (listViewRef != null && listViewRef.get() != null) {
                listViewRef.get().setFinish(noMoreData);
                listViewRef.get().stopRefresh();
                listViewRef.get().stopLoadMore();
            }
        }
    };
    /**
     * Set in onAttach and used for ErrorHandler and closing the loading view; null before attach.
     */
    Activity activity = null;
    /**
     * Held weakly because the view hierarchy owns the list; get() can return null after the view
     * is gone.
     */
    private WeakReference<XListView> listViewRef;
    private TraceZone traceZone;
    private List<Game> games = new ArrayList<>();
    private SparseArray<Game> gamesById = new SparseArray<>();
    private XListView.XListViewListener pullListener;
    private int nextPage = 0;
    private int pageCount = 0;
    private boolean refreshing = false;
    private boolean loadEnabled = true;
    private boolean refreshEnabled = true;
    /**
     * When false (the default) onCreateView attaches the adapter; when true the list is left
     * without it.
     */
    private Boolean attachAdapter = false;
    /**
     * Read and cleared by the one-shot pre-draw listener, so a scroll to the top waits until the
     * list is laid out.
     */
    private Boolean scrollToTopPending = false;
    private boolean noMoreData = false;
    private View footerView;
    /**
     * True from onCreateView until the first pre-draw pass of the new list.
     */
    private boolean drawPending = false;
    XListView.XListViewListener xListViewListener;
    private boolean firstPageLoaded = true;
    public ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * Returns null before onCreateView has run and after the list has been collected.
     */
    public XListView getListView() {
        return listViewRef != null ? listViewRef.get() : null;
    }

    /**
     * Before attach the zone is only stored and handed to the adapter constructor in onAttach;
     * after attach it is also forwarded to the live adapter.
     */
    public void setTraceZone(TraceZone traceZone) {
        this.traceZone = traceZone;
        if (adapter != null)
            adapter.setTraceZone(this.traceZone);
    }

    /**
     * Keeps the caller's list object itself, so later responses append to and clear that same
     * list.
     */
    public void setGames(List<Game> games) {
        this.games = games;
        if (adapter != null) {
            adapter.setGames(this.games);
        }
    }

    /**
     * Each attach builds a fresh adapter from the current games and traceZone, then closes the
     * loading view if that adapter already has rows.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
        adapter = new GameListAdapter(traceZone);
        adapter.setGames(games);
        hideLoadingView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is created programmatically; flags and listeners stored earlier are applied in
        // order, with xListViewListener set after pullListener.
        XListView listView = new XListView(getActivity());
        listViewRef = new WeakReference<>(listView);
        if (!refreshEnabled) {
            listViewRef.get().setPullRefreshEnable(false);
        }
        if (!loadEnabled) {
            listViewRef.get().setPullLoadEnable(false);
        }
        if (pullListener != null) {
            listViewRef.get().setXListViewListener(pullListener);
        }
        if (footerView != null) {
            listViewRef.get().setCustomFooterView(footerView);
        }
        if (xListViewListener != null) {
            listViewRef.get().setXListViewListener(xListViewListener);
        }
        if (!attachAdapter) {
            listViewRef.get().setAdapter(adapter);
        }
        if (getListView() != null && scrollListener != null) {
            getListView().getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        drawPending = true;
        // The listener removes itself on its first call, so it runs once per created view;
        // returning true lets that frame draw.
        listViewRef.get().getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        listViewRef.get().getViewTreeObserver().removeOnPreDrawListener(this);
                        if (scrollToTopPending) {
                            listViewRef.get().scrollToTop();
                            scrollToTopPending = false;
                        }
                        drawPending = false;
                        return true;
                    }
                });
        hideLoadingView();
        return listView;
    }

    @Override
    public void onStart() {
        super.onStart();
        hideLoadingView();
    }

    @Override
    public void onDestroyView() {
        // The scroll listener is detached while the list is still reachable; onDestroy repeats the
        // removal when a list is still reachable then.
        if (getListView() != null && scrollListener != null) {
            getListView().getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getListView() != null && scrollListener != null) {
            getListView().getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * Closes the loading view only when the adapter has at least one row, checking BaseActivity
     * before TopActivity.
     */
    public void hideLoadingView() {
        if (adapter != null && adapter.getCount() > 0 && activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).closeLoadingView();
            } else if (activity instanceof TopActivity) {
                ((TopActivity) activity).closeLoadingView();
            }
        }
    }

    public void setPullListener(XListView.XListViewListener pullListener) {
        this.pullListener = pullListener;
    }

    /**
     * Stores the flags so a later onCreateView disables both gestures, and applies them at once to
     * an existing list.
     */
    public void disablePullAndLoad() {
        refreshEnabled = false;
        loadEnabled = false;
        if (listViewRef != null && listViewRef.get() != null) {
            listViewRef.get().setPullRefreshEnable(false);
            listViewRef.get().setPullLoadEnable(false);
        }
    }
}
