/*
 * Shows a user's games in a three-column grid filled in two phases. First it fetches the user's
 * pay products, then pages through the permission games' ids 20 at a time via getGamesByIds. Once
 * gameOffset reaches the number of permission games, it pages through the user's downloads, also
 * 20 at a time, appending them. Both phases share games and gameIds, so each game is listed once.
 * loadNextPage picks the phase and serves the first load, bottom refresh and retry, and every
 * request is bound to the fragment lifecycle.
 */
package com.netease.gamecenter.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.GameListAdapter2;
import unnamed.LoadingErrorHandler;
import unnamed.PaidGamesResponse;
import unnamed.AccountManager;
import unnamed.LoadingCallbacks;
import unnamed.DeviceUtils2;

public class UserGamesFragment extends BaseFragment {
    private XRecyclerView recyclerView;
    private LoadingView loadingView;
    private GameListAdapter2 adapter;
    private KzBlankView blankView;

    private List<Game> games;
    private HashSet<Integer> gameIds;

    /**
     * -1 means no user was given; onCreate then falls back to the current account's id.
     */
    private int userId = -1;
    /**
     * Set by the first downloads response. Until then an empty list does not bring up the blank
     * page.
     */
    private boolean downloadsLoaded = false;
    private int downloadOffset = 0;
    private boolean payProductsLoaded = false;
    /**
     * Offset into the permission games. Once it reaches payProducts.size(), the first phase is
     * treated as done.
     */
    private int gameOffset = 0;
    private List<PaidGamesResponse.PermissionGame> payProducts;
    /**
     * Paid-game info keyed by gid, filled from each pay-products response and passed to the
     * adapter as presents.
     */
    private Map<Integer, PaidGamesResponse.PaidGame> gamePayInfo = new HashMap<>();

    /**
     * The user id goes into the fragment arguments, so it is restored when the system recreates
     * the fragment.
     */
    public static UserGamesFragment newInstance(int userId) {
        UserGamesFragment ugf = new UserGamesFragment();
        Bundle value = new Bundle();
        value.putInt("userId", userId);
        ugf.setArguments(value);
        return ugf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing or -1 userId argument falls back to the current account, so the default shows
        // the signed-in user's games.
        userId = getArguments().getInt("userId", -1);
        if (userId == -1) {
            userId = AccountManager.getCurrentUserId();
        }
        super.onCreate(savedInstanceState);
        adapter = new GameListAdapter2(null);
        games = new ArrayList<>();
        gameIds = new HashSet<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recycler_fragment, null);
        loadingView = (LoadingView) v.findViewById(R.id.loading_view);
        loadingView.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onLoad() {
                loadNextPage();
            }
        });

        blankView = (KzBlankView) v.findViewById(R.id.empty);
        blankView.setImageDrawableId(R.drawable.blankpage04);
        blankView.setText("暂无游戏");

        recyclerView = (XRecyclerView) v.findViewById(R.id.recyclerview);
        // The grid has 3 spans, orientation 1 (vertical) and no reversed layout.
        GridLayoutManager glm = new GridLayoutManager(getContext(), 3, 1, false);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // A type-1 item takes one span, so three fit in a row; any other item type takes all 3
            // spans.
            @Override
            public int getSpanSize(int position) {
                // items of any type other than 1 take the full row
                return adapter.getItemViewType(position) != 1 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(glm);
        recyclerView.addItemDecoration(new GameListAdapter2.GridItemDecoration());

        recyclerView.setHasFixedSize(true);
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setAdapter(adapter);
        // The first page is requested and the empty view is set at once. Because downloadsLoaded
        // is still false, the grid stays visible behind the loading view.
        loadingView.restartLoading();
        loadNextPage();
        updateEmptyView();
        return v;
    }

    private void loadNextPage() {
        // The phase follows from state. Until pay products are loaded they are fetched first;
        // after that, with 45 permission games, gameOffset 40 loads games and gameOffset 45 loads
        // downloads.
        if (!payProductsLoaded) {
            onLoadMore();
        } else {
            int payProductsSize = payProducts == null ? 0 : payProducts.size();
            if (gameOffset >= payProductsSize) {
                loadDownloads();
            } else {
                loadGames();
            }
        }
    }

    /**
     * Fetches the user's pay products; handleResult then continues the chain through loadNextPage.
     */
    public void onLoadMore() {
        ApiService.getInstance().api.getUserPayProducts(userId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<PaidGamesResponse>bindToLifecycle())
                .subscribe(new Action1<PaidGamesResponse>() {
                    @Override
                    public void call(PaidGamesResponse paidGamesResponse) {
                        handleResult(paidGamesResponse);
                    }
                }, new LoadingErrorHandler(loadingView));
    }

    /**
     * A null permissionGames list is taken as empty, so loadNextPage goes straight to the
     * downloads phase.
     */
    private void handleResult(PaidGamesResponse result) {
        payProductsLoaded = true;
        payProducts = result.permissionGames;
        if (result.paidGames != null) {
            for (PaidGamesResponse.PaidGame pg : result.paidGames) {
                gamePayInfo.put(pg.gid, pg);
            }
        }

        if (adapter != null) {
            adapter.setMedalList(payProducts);
            adapter.setPresents(gamePayInfo);
        }

        // The next request starts right away, so one trigger carries loading from pay products
        // into games or downloads.
        loadNextPage();
    }

    private void loadGames() {
        // With gids 12 and 34 the parameter is 12,34,0, since a 0 is always appended last. With no
        // permission games the parameter is null.
        String gameIdParams = buildGameIdsParam();
        // Requests 20 games from gameOffset, sending the device manufacturer, model and the string
        // min.
        ApiService.getInstance().api.getGamesByIds(gameIdParams, 20, gameOffset,
                DeviceUtils2.getManufacturer(), DeviceUtils2.getModel(), "min")
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseList<Game>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<Game>>() {
                    @Override
                    public void call(ResponseList<Game> gameResponseList) {
                        handleResult(gameResponseList);
                    }
                }, new LoadingErrorHandler(loadingView) {
                    // On failure the bottom spinner stops and the grid or blank page is brought
                    // back in line with the current list.
                    @Override
                    public void onErrorFinished(int err) {
                        recyclerView.loadComplete();
                        updateEmptyView();
                    }
                });
    }

    private String buildGameIdsParam() {
        String p = null;
        if (payProducts != null && payProducts.size() != 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(payProducts.get(0).gid);
            for (int i = 1; i < payProducts.size(); i++) {
                builder.append(",").append(payProducts.get(i).gid);
            }
            builder.append(",").append(0);
            p = builder.toString();
        }
        return p;
    }

    /**
     * Handles a page of games from the first phase, merging it by id and advancing gameOffset.
     */
    private void handleResult(ResponseList<Game> result) {
        List<Game> gameData = result.data;
        // gameOffset 0 marks the first page of the first phase, so the grid starts over from this
        // response.
        if (gameOffset == 0) {
            games.clear();
            gameIds.clear();
        }
        for (Game g : gameData) {
            if (!gameIds.contains(g.id)) {
                games.add(g);
                gameIds.add(g.id);
            }
        }
        if (result.meta != null && result.meta.paging != null) {
            gameOffset = result.meta.paging.nextOffset;
        }
        // A finished response moves gameOffset to the end of the permission games, so the first
        // phase counts as done even if paging stopped short.
        if (result.isFinish()) {
            gameOffset = payProducts.size();
        }
        loadingView.hideLoading();
        updateEmptyView();

        recyclerView.loadComplete();
        // When the first phase is done, the downloads request starts in the same chain. For
        // example, 3 permission games returned in one finished page give gameOffset 3, which
        // triggers loadDownloads.
        if (gameOffset >= payProducts.size()) {
            loadDownloads();
        }
    }

    private void loadDownloads() {
        ApiService.getInstance().api.getUserDownloads(userId, 20, downloadOffset)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseList<Game>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<Game>>() {
                    @Override
                    public void call(ResponseList<Game> cusGameResponseList) {
                        handleDownloads(cusGameResponseList);
                    }
                }, new LoadingErrorHandler(loadingView) {
                    @Override
                    public void onErrorFinished(int err) {
                        recyclerView.loadComplete();
                        updateEmptyView();
                    }
                });
    }

    /**
     * Downloads are appended without clearing. A game already listed in the first phase is skipped
     * through gameIds.
     */
    private void handleDownloads(ResponseList<Game> result) {
        downloadsLoaded = true;
        for (Game g : result.data) {
            if (!gameIds.contains(g.id)) {
                games.add(g);
                gameIds.add(g.id);
            }
        }
        if (result.meta != null && result.meta.paging != null) {
            downloadOffset = result.meta.paging.nextOffset;
        }
        // The end of the downloads is the end of both phases, so bottom refresh is turned off.
        if (result.isFinish()) {
            recyclerView.setBottomRefreshable(false);
        }
        recyclerView.loadComplete();
        loadingView.hideLoading();
        updateEmptyView();
    }

    /**
     * The current list is always pushed to the adapter before visibility is decided.
     */
    private void updateEmptyView() {
        if (adapter != null) {
            adapter.setGames(games);
        }
        // The blank page is shown when games is null, or when it is empty after the downloads
        // response arrived. Otherwise the grid is shown.
        if (games != null && !(games.isEmpty() && downloadsLoaded)) {
            (blankView).setVisibility(View.GONE);
            (recyclerView).setVisibility(View.VISIBLE);
        } else {
            (blankView).setVisibility(View.VISIBLE);
            (recyclerView).setVisibility(View.GONE);
        }
    }

    @Override
    public String getTraceName() {
        return null;
    }
}
