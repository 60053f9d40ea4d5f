package com.netease.gamecenter.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.SearchResult;

/** Games to mention in a post: hot games, then search results; returns the game id as "gid". */
public class InnerSearchGameFragment extends InnerSearchBaseFragment {
    private final InnerSearchAdapter<Game> adapter = new InnerSearchAdapter<Game>() {
        @Override
        String nameOf(Game game) {
            return game.getName();
        }

        @Override
        String iconOf(Game game) {
            return game.GetIconURI();
        }

        @Override
        void putResult(Intent data, Game game) {
            data.putExtra("gid", game.id);
        }
    };

    @Override
    protected void clearResults() {
        adapter.clear();
    }

    @Override
    protected void showResult(SearchResult result) {
        adapter.add(result.games);
        setBlankVisible(adapter.getItemCount() == 0);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return adapter;
    }

    @Override
    protected int onLoadMore() {
        return 1;
    }
}
