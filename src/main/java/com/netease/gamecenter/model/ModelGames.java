package com.netease.gamecenter.model;

import android.util.SparseArray;

import com.netease.gamecenter.data.Game;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelGames implements Serializable {
    public List<Game> mGames;
    public int mOffset;
    ResponseList<Game> mResponse;
    /**
     * Ids already in mGames, used to drop repeats across pages.
     */
    private SparseArray<Game> mGameIds;

    public ModelGames() {
        this.mOffset = 0;
        this.mGames = new ArrayList<>();
        this.mGameIds = new SparseArray<>();
    }


    /**
     * With no response yet, loading counts as finished.
     */
    public boolean isFinish() {
        return (mResponse == null) ? true : mResponse.isFinish();
    }

    public void clear() {
        this.mResponse = null;
        this.mGames.clear();
        this.mGameIds.clear();
        this.mOffset = 0;
    }

    public void updateResponse(ResponseList<Game> r) {
        mResponse = r;
        if (mResponse.isFinish()) {
            // -1 marks that no more pages exist.
            mOffset = -1;
        } else {
            mOffset = mResponse.meta.paging.nextOffset;
        }

        int duplicate = 0;
        if (mResponse.data != null) {
            for (Game g : mResponse.data) {
                if (mGameIds.indexOfKey(g.id) < 0) {
                    mGames.add(g);
                    mGameIds.put(g.id, g);
                } else {
                    duplicate++;
                }
            }
        }

        // After dropping duplicates on a non-final page, an odd total loses its last game, and the
        // offset steps back to that game's place in the page so it comes again next page. Example: 10 loaded, next page of
        // 10 with 1 repeat gives 19; trimmed to 18, nextOffset 20 becomes 19.
        if (duplicate > 0 && !mResponse.isFinish() && mGames.size() % 2 == 1) {
            Game g = mGames.remove(mGames.size() - 1);
            mGameIds.remove(g.id);
            mOffset -= mResponse.data.size() - mResponse.data.indexOf(g);
        }
    }
}
