package com.netease.gamecenter.fragment;

import android.content.Intent;

import com.netease.gamecenter.data.Game;

/** Games to mention in a post: hot games, then search results; returns the game id as "gid". */
public class InnerSearchGameFragment extends InnerSearchListFragment<Game> {
    public InnerSearchGameFragment() {
        super(new InnerSearchAdapter<Game>() {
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
        }, result -> result.games, 1);
    }
}
