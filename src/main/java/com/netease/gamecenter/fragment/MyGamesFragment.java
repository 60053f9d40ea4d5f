/*
 * Shows the user's games in a three-column grid that is filled in phases. First the paid-products
 * response supplies the permission categories and a paid-game map. Then the games for those
 * categories are paged in, and finally the user's downloaded games. loadNextPage is the one
 * dispatcher used by the loading view's retry, the bottom-refresh listener and the success
 * callbacks, and it picks the phase from categoriesLoaded and categoryOffset. Every page is merged
 * into games, with gameIds skipping repeats, and refreshView pushes the list to the adapter, swaps
 * the blank and list views and reports a count to a weakly held listener.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.DeviceUtils2;
import unnamed.GameDataManager;
import unnamed.GameListAdapter2;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.LogManager;
import unnamed.PaidGamesResponse;

/**
 * Registered with GameDataManager under task id 69 in onCreateView, so that manager's results
 * trigger a redraw.
 */
public class MyGamesFragment extends BaseFragment implements GameDataManager.DataListener {
    private GameListAdapter2 adapter;
    private XRecyclerView recyclerView;
    private List<Game> games;
    /**
     * Ids already in games; checked before each add so a game returned by both a category page and
     * a downloads page appears once.
     */
    private HashSet<Integer> gameIds;
    private List<PaidGamesResponse.PermissionGame> payCategories;
    private LoadingView loadingView;
    private KzBlankView blankView;
    /**
     * Held weakly, so the fragment does not keep the listener alive; it stays null until
     * setCountListener runs, which refreshView checks.
     */
    private WeakReference<MyGamesActivity.OnCountChangedListener> countListener;
    /**
     * Last meta.total from the downloads request; reported only once downloadsLoaded is true.
     */
    private int downloadTotal;
    /**
     * Keyed by game id; a later response with the same id overwrites the entry, and nothing here
     * ever removes one.
     */
    private Map<Integer, PaidGamesResponse.PaidGame> productMap = new HashMap<>();

    public void setCountListener(MyGamesActivity.OnCountChangedListener countListener) {
        this.countListener = new WeakReference<>(countListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists, because the span lookup and refreshView both read the
        // adapter as soon as onCreateView runs.
        adapter = new GameListAdapter2(this);
        games = new ArrayList<>();
        gameIds = new HashSet<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_fragment, null);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        loadingView.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onLoad() {
                loadNextPage();
            }
        });

        blankView = (KzBlankView) view.findViewById(R.id.empty);
        blankView.setImageDrawableId(R.drawable.blankpage04);
        blankView.setText("暂无游戏");
        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerview);
        // Three columns; the span lookup below lets most view types claim all three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 1 takes a single column, everything else spans the full row
                if (adapter.getItemViewType(position) == 1) {
                    return 1;
                }
                return 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GameListAdapter2.GridItemDecoration());
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setAdapter(adapter);
        // Registration must come before loading, so that results arriving for task 69 call
        // onResultWithData and redraw.
        GameDataManager.getInstance().addListener(69, this);
        GameDataManager.getInstance().loadGameRatings(0, 10);
        // The first loadNextPage goes to onLoadMore, because categoriesLoaded starts false.
        loadingView.restartLoading();
        loadNextPage();

        // At this point games is empty and downloadsLoaded is false, so the list stays visible and
        // the listener receives -1.
        refreshView();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-binds the rows on each start so they redraw with any data changed while the fragment
        // was stopped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK refetches products; any other result is just logged.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            loadProductMap();
        }else{
            LogManager.logInfo("requestCode= " + requestCode);
            LogManager.logInfo("resultCode= " + resultCode);
            LogManager.logInfo("RESULT_OK= " + Activity.RESULT_OK);
        }
    }

    @Override
    public void onResultWithData(int taskId, Object data, Bundle hint) {
        if (taskId == 69) {
            refreshView();
        }
    }

    @Override
    public void onResult2(int taskId, Bundle hint) {

    }

    /**
     * Paging state shared by the dispatcher and the three loaders; the flags move one way, from
     * false to true, and the offsets come from the server's nextOffset.
     */
    private int downloadOffset = 0;
    private boolean downloadsLoaded = false;
    private boolean categoriesLoaded = false;
    private int categoryOffset = 0;

    /**
     * If payCategories is null or empty, categoryTotal is 0, so any offset sends the request
     * straight to the downloads phase.
     */
    private void loadNextPage() {
        if (!categoriesLoaded) {
            onLoadMore();
        } else {
            final int categoryTotal = payCategories == null ? 0 : payCategories.size();
            if (categoryOffset >= categoryTotal) {
                loadDownloadedGames();
            } else {
                loadGamesByCategory();
            }
        }
    }
    /**
     * Refreshes only productMap and the adapter's presents; categories and paging are untouched,
     * and errors are ignored.
     */
    private void loadProductMap(){
        ApiService.getInstance().api.getPayProductes().
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(this.<PaidGamesResponse>bindToLifecycle()).
                subscribe(new Action1<PaidGamesResponse>() {
                    @Override
                    public void call(PaidGamesResponse paidGamesResponse) {
                        if (paidGamesResponse.paidGames != null) {
                            for (PaidGamesResponse.PaidGame paidGame : paidGamesResponse.paidGames) {
                                productMap.put(paidGame.gid, paidGame);
                            }
                        }
                        if (adapter != null) {
                            adapter.setPresents(productMap);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * First phase. On success it marks categories as loaded and then calls loadNextPage again. On
     * error categoriesLoaded stays false, so a retry through the loading view repeats this
     * request.
     */
    public void onLoadMore() {
        ApiService.getInstance().api.getPayProductes().
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(this.<PaidGamesResponse>bindToLifecycle()).
                subscribe(new Action1<PaidGamesResponse>() {
                    @Override
                    public void call(PaidGamesResponse paidGamesResponse) {
                        categoriesLoaded = true;
                        payCategories = paidGamesResponse.permissionGames;
                        if (paidGamesResponse.paidGames != null) {
                            for (PaidGamesResponse.PaidGame paidGame : paidGamesResponse.paidGames) {
                                productMap.put(paidGame.gid, paidGame);
                            }
                        }
                        if (adapter != null) {
                            adapter.setMedalList(payCategories);
                            adapter.setPresents(productMap);
                        }
                        // categoriesLoaded is now true, so this call moves on to the category or
                        // downloads loader and cannot return here.
                        loadNextPage();
                    }
                }, new LoadingErrorHandler(loadingView));
    }
    private void loadGamesByCategory() {
        // Sends a comma-joined id list, or null when there are no categories; this method is
        // reached only when payCategories is non-empty.
        String categoryIds = buildCategoryIds();
        ApiService.getInstance().api.getGamesByIds(categoryIds, 20, categoryOffset, DeviceUtils2.getManufacturer(), DeviceUtils2.getModel(), "min").
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(this.<ResponseList<Game>>bindToLifecycle()).
                subscribe(new Action1<ResponseList<Game>>() {
                    @Override
                    public void call(ResponseList<Game> gameResponseList) {
                        List<Game> newGames = gameResponseList.data;
                        // An offset of 0 means the first category page, so earlier contents are
                        // dropped and a reload replaces the list rather than appending to it.
                        if(categoryOffset == 0){
                            games.clear();
                            gameIds.clear();
                        }
                        for (Game game : newGames) {
                            if (!gameIds.contains(game.id)) {
                                games.add(game);
                                gameIds.add(game.id);
                            }
                        }
                        if(gameResponseList.meta != null && gameResponseList.meta.paging != null){
                            categoryOffset = gameResponseList.meta.paging.nextOffset;
                        }
                        // When the server reports the last page, the offset is raised to the
                        // category count, which makes the check below and later loadNextPage calls
                        // switch to downloads.
                        if (gameResponseList.isFinish()) {
                            categoryOffset = payCategories.size();
                        }
                        loadingView.stopLoading();
                        refreshView();
                        recyclerView.loadComplete();
                        // Chains straight into the first downloads page so the user need not
                        // scroll to trigger it.
                        if(categoryOffset >= payCategories.size()){
                            loadDownloadedGames();
                        }
                    }
                }, new LoadingErrorHandler(loadingView) {
                    @Override
                    public void onErrorFinished(int code) {
                        // categoryOffset is unchanged, so the next bottom refresh asks for the
                        // same page again.
                        recyclerView.loadComplete();
                        refreshView();
                    }
                });
    }
    /**
     * Example: categories with gids 5 and 9 give "5,9,0"; the trailing ",0" is always appended
     * after the last id.
     */
    private String buildCategoryIds() {
        if (payCategories == null || payCategories.size() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(payCategories.get(0).gid);
        for (int i = 1; i < payCategories.size(); i++) {
            builder.append(",").append(payCategories.get(i).gid);
        }
        builder.append(",").append("0");
        return builder.toString();
    }

    private void loadDownloadedGames() {
        ApiService.getInstance().api.getMyDownloads(20, downloadOffset, 0).
                subscribeOn(Schedulers.io()).
                unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(this.<ResponseList<Game>> bindToLifecycle()).
                subscribe(new Action1<ResponseList<Game>>() {
                    @Override
                    public void call(ResponseList<Game> gameResponseList) {
                        // Set on the first successful page; from then on refreshView may show the
                        // blank view and reports downloadTotal instead of -1.
                        downloadsLoaded = true;
                        // Skips ids already added by the category phase, so the list can hold
                        // fewer rows than the downloads total.
                        for (Game game : gameResponseList.data) {
                            if (!gameIds.contains(game.id)) {
                                games.add(game);
                                gameIds.add(game.id);
                            }
                        }
                        if(gameResponseList.meta != null && gameResponseList.meta.paging != null){
                            downloadOffset = gameResponseList.meta.paging.nextOffset;
                        }
                        if(gameResponseList.meta != null){
                            downloadTotal = gameResponseList.meta.total;
                        }
                        if (gameResponseList.isFinish()) {
                            // After the last page, bottom refresh is switched off, so loadNextPage
                            // is no longer triggered by scrolling.
                            recyclerView.setBottomRefreshable(false);
                        }
                        recyclerView.loadComplete();
                        loadingView.stopLoading();
                        refreshView();
                    }
                }, new ActivityErrorHandler(getActivity()){
                    @Override
                    public void onErrorFinished(int code) {
                        // Marks the load as failed rather than complete; downloadOffset is kept,
                        // so the next attempt requests the same page.
                        recyclerView.loadFailed();
                        refreshView();
                    }
                });
    }
    private void refreshView() {
        if (adapter != null) {
            adapter.setGames(games);
        }
        // An empty list shows the blank view only after downloads have loaded; before that the
        // list view stays visible so the loading view can be seen.
        if (games == null || (games.isEmpty() && downloadsLoaded)) {
            blankView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            blankView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (countListener != null && countListener.get() != null) {
            // The count sent is the server's download total, not the size of games, and -1 means
            // it is not yet known.
            if (downloadsLoaded) {
                countListener.get().onCountChanged(downloadTotal);
            } else {
                countListener.get().onCountChanged(-1);
            }
        }
    }

    @Override
    public String getTraceName() {
        // Fixed name reported for this screen while isTrackable returns true.
        return "mygame_played";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }
}
