package com.netease.gamecenter.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.GameListAdapter3;

/**
 * Two-column game grid. The bottom-refresh listener can be set before or after the view exists.
 */
public class GameListFragment extends GameInfoBaseFragment {
    private WeakReference<XRecyclerView> recyclerRef;
    private GameListAdapter3 adapter;
    XRecyclerView.OnBottomRefreshListener bottomRefreshListener;

    public GameListFragment() {
    }

    /**
     * The adapter exists only after onCreateView, so games passed before that are dropped.
     */
    public void setGames(List<Game> games) {
        if (this.adapter != null) {
            this.adapter.setGames(games);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gamelist, container, false);
        this.recyclerRef = new WeakReference((XRecyclerView) view.findViewById(R.id.game_list));
        ((XRecyclerView) this.recyclerRef.get()).setLayoutManager(new GridLayoutManager(this.getContext(), 2));
        // Applies a listener that was set before the view was created.
        if (this.bottomRefreshListener != null) {
            ((XRecyclerView) this.recyclerRef.get()).setOnBottomRefreshListener(this.bottomRefreshListener);
        }

        this.adapter = new GameListAdapter3(this.getActivity(), this);
        ((XRecyclerView) this.recyclerRef.get()).setAdapter(this.adapter);
        return view;
    }

    /**
     * The listener is stored so a later onCreateView applies it, and it is applied at once if the
     * list already exists.
     */
    public void setBottomRefreshListener(XRecyclerView.OnBottomRefreshListener bottomRefreshListener) {
        this.bottomRefreshListener = bottomRefreshListener;
        if (this.bottomRefreshListener != null && this.recyclerRef != null && this.recyclerRef.get() != null) {
            ((XRecyclerView) this.recyclerRef.get()).setOnBottomRefreshListener(bottomRefreshListener);
        }

    }

    /**
     * finished=true turns bottom refresh off. This does nothing when there is no list view.
     */
    public void finishLoading(boolean finished) {
        if (this.recyclerRef != null && this.recyclerRef.get() != null) {
            ((XRecyclerView) this.recyclerRef.get()).setBottomRefreshable(!finished);
            ((XRecyclerView) this.recyclerRef.get()).loadComplete();
        }

    }

}
