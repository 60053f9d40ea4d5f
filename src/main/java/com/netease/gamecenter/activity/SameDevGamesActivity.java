/*
 * Lists games by the same developer as the game named in the intent, using a GameListFragment from
 * the layout to display the pages. onCreate reads the developer name for the title and the game id
 * for requests, shows a loading view and requests offset 0. Pull-to-refresh and retry also request
 * offset 0, while load-more asks the fragment for its next page. Every request asks for 8 brief
 * entries and delivers the response to the fragment's callback.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.fragment.GameListFragment;
import com.netease.gamecenter.view.LoadingView;
import com.netease.gamecenter.view.XListView;

import unnamed.DrawableUtils;
import unnamed.Analytics;

public class SameDevGamesActivity extends SecondaryBaseActivity implements LoadingView.OnRetryListener {

    private String developer = "";
    private int gameId;
    private GameListFragment listFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_tag);
        Analytics.getInstance().trackPage("SameDeveloperGames");

        developer = getIntent().getStringExtra("developer");
        // -1 is used when the intent carries no game id.
        gameId = getIntent().getIntExtra("gameid", -1);

        //appbar
        initAppBar(R.id.game_tag_appbar, DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.color_41), developer, null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SameDevGamesActivity.this.onBackPressed();
            }
        });

        //list fragment
        listFragment = (GameListFragment) getSupportFragmentManager().findFragmentById(R.id.gamelist);
        // The fragment comes from the layout and must be set up before loadGames, which hands each
        // response to its callback.
        listFragment.setType("developer");
        listFragment.setListListener(listListener);

        showLoadingView(this);
        //load 0 page
        loadGames(0);
    }

    @Override
    protected String getPageName() {
        return "SameDeveloperGames";
    }

    private void loadGames(int offset) {
        // Pages are 8 entries each; the offset comes from the caller, either 0 or the fragment's
        // next page.
        enqueueCall(ApiService.getInstance().api.getSameDevGames(gameId, "brief", offset, 8), listFragment.callback);
    }

    @Override
    public void onRetry() {
        loadGames(0);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private XListView.XListViewListener listListener = new XListView.XListViewListener() {
        @Override
        public void onRefresh() {
            loadGames(0);
        }

        @Override
        public void onLoadMore() {
            loadGames(listFragment.getNextPage());
        }
    };
}
