/*
 * Shows one of several game lists chosen by the "type" extra, which also picks the title, the
 * analytics screen name and the request endpoint. loadGames fetches a page at nextCursor, and
 * appendGames merges it into games without duplicates, advances the cursor and turns bottom
 * refresh on or off. Type 4 starts from a list held by GameDataManager and shows it without a
 * request. Its app bar button clears everything and refetches with refreshFlag set, and each
 * result is written back to that shared list. Types 6 and 7 request nothing unless a "gameId"
 * extra was given.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DeviceUtils2;
import unnamed.DrawableUtils;
import unnamed.GameDataManager;
import unnamed.GameListAdapter;
import unnamed.GameListResponse;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;

public class GameListActivity extends SecondaryBaseActivity {
    private XRecyclerView gameList;
    private GameListAdapter gameAdapter;
    /**
     * Sent with type 4 requests: 0 until the app bar button is pressed, then 1 from then on.
     */
    private int refreshFlag = 0;
    private int listType = 1;
    private LoadingView loadingView7;
    private List<Game> games;
    private int nextCursor = 0;
    /**
     * Mirrors the ids in games so overlapping pages add each game once.
     */
    private HashSet<Integer> loadedIds;
    private boolean listFinished = false;
    private int gameId;

    @Override
    public String getScreenName() {
        // Type 7 and unknown types have no screen name and get null.
        switch (listType) {
            case 1:
                return "game_new";
            case 2:
                return "game_hot";
            case 3:
                return "game_test";
            case 4:
                return "game_guess";
            case 5:
                return "game_reserve";
            case 6:
                return "developer_game";
            case 8:
                return "game_paid";
        }
        return null;
    }

    @Override
    public void traceScreen() {
        // do not trace.
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so listType and gameId already hold intent values
        // while the base class sets up.
        listType = getIntent().getIntExtra("type", 1);
        gameId = getIntent().getIntExtra("gameId", -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamelist);
        gameList = (XRecyclerView) findViewById(R.id.game_list);
        gameList.setLayoutManager(new LinearLayoutManager(this));
        gameList.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadGames();
            }
        });
        gameAdapter = new GameListAdapter(getZone());

        String title = "";
        String btn = "";
        games = new ArrayList<>();
        loadedIds = new HashSet<>();
        switch (listType) {
            case 1:
                title = "最新入库";
                break;
            case 2:
                title = "最热下载";
                break;
            case 3:
                title = "内测专区";
                break;
            case 4:
                title = "猜你喜欢";
                btn = "换一批";
                // Type 4 is seeded from the shared list; loadGames then sees a non-empty first
                // page and skips the request.
                List<Game> mgames = GameDataManager.getInstance().gameList;
                if (mgames != null) {
                    games.addAll(mgames);
                }
                break;
            case 5:
                title = "新游预约";
                break;
            case 6:
                title = getIntent().getStringExtra("devName");
                break;
            case 7:
                title = "相关游戏";
                break;
            case 8:
                title = "付费专区";
                break;
        }
        loadingView7 = (LoadingView) findViewById(R.id.loading_view);
        loadingView7.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onReload() {
                loadGames();
            }
        });
        // The loading view is shown before the first load, and its reload action runs loadGames
        // again.
        loadingView7.restartLoading();
        initAppBar(
                R.id.activity_gamelist_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                title,
                null,
                null,
                null,
                btn
        );
        appBarLine.setVisibility(View.GONE);
        appBarIcon.setOnClickListener(clickListener);
        appBarTextButton.setOnClickListener(clickListener);
        gameAdapter.setGames(games);
        gameList.setAdapter(gameAdapter);
        loadGames();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == appBarIcon) {
                onBackPressed();
            }
            if (v == appBarTextButton) {
                // Only type 4 reacts. The button is hidden until a response or error shows it
                // again. Clearing games and resetting the cursor makes loadGames bypass the
                // cached-list branch and send a fresh request.
                if (listType == 4) {
                    appBarTextButton.setVisibility(View.INVISIBLE);
                    refreshFlag = 1;
                    nextCursor = 0;
                    games.clear();
                    loadedIds.clear();
                    gameAdapter.setGames(games);
                    loadingView7.restartLoading();
                    loadGames();
                }
            }
        }
    };


    private void loadGames() {
        Observable<GameListResponse> query = null;
        // Pages are 10 games, or 20 for type 4; type 7 ignores the cursor. Types 6 and 7 without a
        // gameId, and unknown types, leave query null, so nothing is requested.
        switch (listType) {
            case 1:
                query = ApiService.getInstance().api.getLatestGames(10, nextCursor, DeviceUtils2.getManufacturer(), DeviceUtils2.getModel(), "brief");
                break;
            case 2:
                query = ApiService.getInstance().api.getHotGames(10, nextCursor, DeviceUtils2.getManufacturer(), DeviceUtils2.getModel(), "brief");
                break;
            case 3:
                query = ApiService.getInstance().api.getBetaGames(10, nextCursor, DeviceUtils2.getManufacturer(), DeviceUtils2.getModel(), "brief");
                break;
            case 4:
                query = ApiService.getInstance().api.getGuessGames(20, nextCursor, refreshFlag, DeviceUtils2.getManufacturer(), DeviceUtils2.getModel(), "brief");
                break;
            case 5:
                query = ApiService.getInstance().api.getReservationGames(10, nextCursor, DeviceUtils2.getManufacturer(), DeviceUtils2.getModel(), "brief");
                break;
            case 6:
                if (gameId == -1)
                    break;
                query = ApiService.getInstance().api.acquireSameDevGames(gameId, "brief", nextCursor, 10);
                break;
            case 7:
                if (gameId == -1)
                    break;
                query = ApiService.getInstance().api.acquireRelatedGames(gameId);
                break;
            case 8:
                query = ApiService.getInstance().api.getPayGames(10, nextCursor, DeviceUtils2.getManufacturer(), DeviceUtils2.getModel(), "brief");

        }
        // Guess list already cached: show it without a request
        if (listType == 4 && nextCursor == 0 && games.size() > 0) {
            // The cached list is shown as is, with bottom refresh disabled, so no further pages
            // are requested for it.
            loadingView7.stopLoading();
            gameList.setBottomRefreshable(false);
            gameList.loadComplete();
        } else if (query != null) {
            query.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<GameListResponse>() {
                        @Override
                        public void call(GameListResponse response) {
                            loadingView7.stopLoading();
                            appendGames(response);
                            gameAdapter.fillList(response, false);
                            appBarTextButton.setVisibility(View.VISIBLE);
                            // Type 4 results replace the shared list, so the next time this screen
                            // opens it shows them without a request.
                            if (listType == 4) {
                                GameDataManager.getInstance().gameList.clear();
                                GameDataManager.getInstance().gameList.addAll(games);
                            }
                        }
                    }, new LoadingErrorHandler(loadingView7) {
                        @Override
                        public void onErrorFinished(int errorType) {
                            // After an error, bottom refresh stays enabled unless the last
                            // successful page reported the list finished.
                            gameList.setBottomRefreshable(!listFinished);
                            gameList.loadComplete();
                            appBarTextButton.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * A first page (cursor 0) replaces all content, and later pages append only unseen ids. For
     * example, page one of 10 replaces games with those 10, and a next page that repeats one id
     * adds the other 9. The cursor advances only after merging, so the cursor-0 check applies to
     * the page just received.
     */
    private void appendGames(GameListResponse response) {
        if (response != null && response.data != null) {
            listFinished = response.isFinish();
            if (nextCursor == 0) {
                games.clear();
                loadedIds.clear();
            }
            for (Game g : response.data) {
                if (!loadedIds.contains(g.id)) {
                    games.add(g);
                    loadedIds.add(g.id);
                }
            }
            if (gameAdapter != null) {
                gameAdapter.setGames(games);
            }
            gameList.setBottomRefreshable(!listFinished);
            gameList.loadComplete();
            if (response.meta != null && response.meta.page != null) {
                nextCursor = response.meta.page.nextCursor;
            }
        }
    }
}
