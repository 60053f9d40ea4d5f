/*
 * Shows the user's reserved games in a paged list, requesting 20 at a time by offset. Loading
 * starts in onCreateView and is repeated by the list's bottom refresh and the loading view's
 * retry, all through onLoadMore. Each response is merged into games, with gameIds dropping
 * repeats, and offset and totalCount are taken from the response meta. refreshViews then switches
 * between the blank page and the list, hands the list to the adapter, and reports the count to an
 * optional parent listener held weakly.
 */
package com.netease.gamecenter.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.MyGamesActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ReservationAdapter;
import unnamed.LoadingErrorHandler;
import unnamed.LoadingCallbacks;

public class ReservationGameFragment extends BaseFragment {
    /**
     * Server-supplied offset for the next request; while it is 0, the next response replaces the
     * list instead of extending it.
     */
    private int offset;
    private XRecyclerView recyclerView;
    private List<Game> games;
    /**
     * Ids of the entries in games, used to skip a game that shows up on more than one page.
     */
    private HashSet<Integer> gameIds;
    private ReservationAdapter adapter;
    /**
     * Becomes true on the first successful response. Until then the blank page is not shown and
     * the parent receives -1 instead of a count.
     */
    private boolean loaded = false;
    private KzBlankView blankView;
    private LoadingView loadingView;
    /**
     * Held weakly so this fragment does not keep the listener, such as its activity, from being
     * collected.
     */
    private WeakReference<MyGamesActivity.OnCountChangedListener> parentCallbackRef;
    /**
     * The server's isFinish flag from the latest page; it turns the list's bottom refresh off.
     */
    private boolean finished = false;
    private int totalCount = 0;

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public String getTraceName() {
        return "mygame_reserve";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        games = new ArrayList<>();
        adapter = new ReservationAdapter();
        gameIds = new HashSet<Integer>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reservation_game_fragment, null);

        recyclerView = (XRecyclerView) v.findViewById(R.id.recyclerview);
        blankView = (KzBlankView) v.findViewById(R.id.blank);
        blankView.setImageDrawableId(R.drawable.blankpage07);
        blankView.setText("暂无预约");
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                ReservationGameFragment.this.onLoadMore();
            }
        });
        loadingView = (LoadingView) v.findViewById(R.id.loading_view);
        loadingView.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onLoad() {
                ReservationGameFragment.this.onLoadMore();
            }
        });
        // refreshViews runs before any request. Because loaded is still false, the list stays
        // visible and the parent is told -1.
        refreshViews();
        loadingView.restartLoading();
        onLoadMore();
        return v;
    }

    public void setParentCallback(MyGamesActivity.OnCountChangedListener parentCallbackRef) {
        this.parentCallbackRef = new WeakReference<>(parentCallbackRef);
    }

    private void onLoadMore() {
        // The request is sent with page size 20 and the current offset; a null observable sends
        // nothing.
        Observable<ResponseList<Game>> t = ApiService.getInstance().api.getMyReservationGames(20, offset);
        if (t != null) {
            t.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseList<Game>>() {
                                   @Override
                                   public void call(ResponseList<Game> result) {
                                       // The loading view is hidden and loaded is set even when
                                       // the body turns out to be null and handleReservations
                                       // returns early.
                                       loaded = true;
                                       loadingView.hideLoading();
                                       handleReservations(result);
                                   }
                               },
                            new LoadingErrorHandler(loadingView) {
                                @Override
                                public void onErrorFinished(int err) {
                                    recyclerView.loadComplete();
                                    recyclerView.setBottomRefreshable(!finished);
                                }
                            });
        }
    }

    private void handleReservations(ResponseList<Game> result) {
        // A null response or data leaves the list, the offset, finished and the views untouched.
        if (result == null || result.data == null) {
            return;
        }
        finished = result.isFinish();
        // An offset of 0 marks the first page, so earlier results are dropped before merging.
        if (offset == 0) {
            games.clear();
            gameIds.clear();
        }

        // Games are appended in server order and skipped by id if already present. For example,
        // pages with ids 5,6 and then 6,7 yield 5,6,7.
        for (Game g : result.data) {
            if (gameIds.contains(g.id)) {
                continue;
            }
            gameIds.add(g.id);
            games.add(g);
        }

        recyclerView.loadComplete();
        recyclerView.setBottomRefreshable(!finished);

        if (result != null) {
            // The next offset comes from meta.paging and the total count from meta.total. Either
            // one is left unchanged when that part of meta is absent.
            if (result.meta != null && result.meta.paging != null) {
                offset = result.meta.paging.nextOffset;
            }
            if (result.meta != null) {
                totalCount = result.meta.total;
            }
        }
        refreshViews();
    }

    private void refreshViews() {
        // The blank page appears only after a load has returned with no games, or if games is
        // null. INVISIBLE keeps the list's layout space while it is hidden.
        if (games == null || (games.size() == 0 && loaded)) {
            (blankView).setVisibility(View.VISIBLE);
            (recyclerView).setVisibility(View.INVISIBLE);
        } else {
            (blankView).setVisibility(View.GONE);
            (recyclerView).setVisibility(View.VISIBLE);
        }
        adapter.setGames(games);

        // The parent hears -1 before the first successful load and the server's total afterwards,
        // and only while the weak reference still holds it.
        if (parentCallbackRef != null && parentCallbackRef.get() != null) {
            if (loaded) {
                parentCallbackRef.get().onCountChanged(totalCount);
            } else {
                parentCallbackRef.get().onCountChanged(-1);
            }
        }
    }
}
