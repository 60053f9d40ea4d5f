/*
 * Shows a topic's banner and a paged, deduplicated list of its games, picking the topic endpoint
 * from the intent's "type" extra (5 or 6). onCreate hides the banner and list behind a loading
 * view, then loadTopic fetches the topic. Its success handler shows the views and calls
 * loadTopicGames, which fetches 20 games at nextOffset. appendGames merges each page into games,
 * skipping ids already in loadedGameIds, passes the list to the adapter and advances nextOffset
 * from the response's pagination. The XListView callbacks reuse this path: load-more fetches the
 * next page, refresh restarts at offset zero, and onReload repeats the topic fetch.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.view.XListView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.FrescoImageLoader;
import unnamed.GameListAdapter;
import unnamed.ImageUtils;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.DrawableUtils;
import unnamed.UriRouter;

public class NewGameListActivity extends SecondaryBaseActivity implements LoadingCallbacks.LoadListener, XListView.XListViewListener {
    // 5: independent topic, 6: big CP topic
    private int type = 1;
    private SimpleDraweeView bannerView;
    private XListView listView;
    private GameListAdapter adapter;
    private Topic topic;
    /**
     * Ids of the games already in games, so appendGames can drop repeats when pages overlap or the
     * same offset is requested twice.
     */
    private HashSet<Integer> loadedGameIds = new HashSet<>();
    private List<Game> games = new ArrayList<>();
    /**
     * Offset sent with the next game request; when it is 0, the next response replaces the list
     * instead of extending it.
     */
    private int nextOffset = 0;

    @Override
    public String getScreenName() {
        switch (type) {
            case 5:
                return "game_independent";
            case 6:
                return "game_boutique";
            default:
                return null;
        }
    }

    @Override
    public void traceScreen() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so getScreenName already returns the type-based name if it
        // is called during the base class's setup.
        type = getIntent().getIntExtra("type", 1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_gamelist);
        String title = "";
        switch (type) {
            case 5:
                title = "移植名作";
                break;
            case 6:
                title = "日系精选";
                break;
        }
        initAppBar(R.id.activity__new_gamelist_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), title, null, null, null, null );
        appBarIcon.setOnClickListener(backClickListener);
        listView = (XListView)findViewById(R.id.list);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnabled(false);
        adapter = new GameListAdapter();
        listView.setAdapter(adapter);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        View headerView = View.inflate(this, R.layout.new_gamelist_header, null);
        bannerView = (SimpleDraweeView) headerView.findViewById(R.id.banner);
        listView.addHeaderView(headerView);
        ImageUtils.tintWithMask(bannerView);
        // Both stay invisible until the topic arrives; the loadTopic success handler then shows
        // the list and either shows or removes the banner.
        bannerView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // topic is null until loadTopic succeeds, so taps before then, or on a topic
                // without a link, do nothing.
                if (topic != null && !TextUtils.isEmpty(topic.contentImageHref)) {
                    UriRouter.openUri((Activity) v.getContext(), topic.contentImageHref);
                }
            }
        });
        showLoadingView(this, loadingView, true);
        loadTopic();
    }

    private void loadTopic() {
        Observable<Topic> api = null;
        switch (type) {
            case 5:
                api = ApiService.getInstance().api.getIndependentTopic();
                break;
            case 6:
                api = ApiService.getInstance().api.getBigCpTopic();
                break;
        }
        // Types other than 5 and 6 have no endpoint, so no request is made.
        if (api == null) {
            return;
        }
        // The network work runs on the io scheduler and the callback runs on the main thread,
        // where it touches views.
        api.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<Topic>() {
                    @Override
                    public void call(Topic topic) {
                        closeLoadingView();
                        NewGameListActivity.this.topic = topic;
                        // With no image URL the banner is set to GONE, so the header takes no
                        // space above the list.
                        if (topic != null && !TextUtils.isEmpty(topic.getContentImgUrl())) {
                            FrescoImageLoader.loadImage(bannerView, topic.getContentImgUrl());
                            bannerView.setVisibility(View.VISIBLE);
                        } else {
                            bannerView.setVisibility(View.GONE);
                        }
                        listView.setVisibility(View.VISIBLE);
                        // Games are fetched only after the topic, because the request needs
                        // topic.id.
                        loadTopicGames();
                    }
                }, new LoadingErrorHandler(loadingView));
    }

    private void loadTopicGames() {
        if (topic != null) {
            // Page size is fixed at 20. Example: the first call sends offset 0; if the response's
            // pagination gives nextOffset 20, the next load-more sends 20.
            ApiService.getInstance().api.getTopicGames(topic.id, 20, nextOffset)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseList<Game>>() {
                        @Override
                        public void call(ResponseList<Game> gameResponseList) {
                            appendGames(gameResponseList);
                        }
                    }, new ActivityErrorHandler(this) {
                        @Override
                        public void onErrorFinished(int errorId) {
                            // Stops both list indicators on failure, so a later pull can start a
                            // new request.
                            listView.stopLoadMore();
                            listView.stopRefresh();
                        }
                    });
        }
    }

    private void appendGames(ResponseList<Game> gameResponseList) {
        if (gameResponseList == null || gameResponseList.data == null)
            return;
        // A zero offset marks a fresh first page, so the old list and its ids are dropped before
        // merging.
        if (nextOffset == 0) {
            games.clear();
            loadedGameIds.clear();
        }
        for (Game game : gameResponseList.data) {
            // Example: if page one held ids 3 and 7 and page two returns 7 and 9, only 9 is added,
            // leaving 3, 7, 9.
            if (! loadedGameIds.contains(game.id)) {
                games.add(game);
                loadedGameIds.add(game.id);
            }
        }
        if (adapter != null)
            adapter.setGames(games);
        // isFinish tells the list whether more pages remain, which governs further load-more
        // callbacks.
        listView.setFinish(gameResponseList.isFinish());
        listView.stopLoadMore();
        listView.stopRefresh();
        // Without pagination metadata nextOffset keeps its value, so the next load repeats the
        // same offset and deduplication absorbs the repeat.
        if (gameResponseList.meta != null && gameResponseList.meta.pagination != null) {
            nextOffset = gameResponseList.meta.pagination.nextOffset;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to zero makes appendGames clear the current list when the reply arrives.
        nextOffset = 0;
        loadTopicGames();
    }

    @Override
    public void onLoadMore() {
        loadTopicGames();
    }

    @Override
    public void onReload() {
        // Repeats the whole topic fetch, which then reloads games from the current nextOffset.
        loadTopic();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == appBarIcon) {
                onBackPressed();
            }
        }
    };
}
