package com.netease.gamecenter.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.BaseActivity;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.view.XListView;
import com.netease.gamecenter.view.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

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

    private String type;
    private final List<Game> loaded = new ArrayList<>();

    /** The kind of list shown ("developer" for one developer's games). */
    public void setType(String type) {
        this.type = type;
    }

    /** Scrolling to the bottom asks listener for the next page. */
    public void setListListener(final XListView.XListViewListener listener) {
        setBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                listener.onLoadMore();
            }
        });
    }

    /** Offset of the next page: the games loaded so far. */
    public int getNextPage() {
        return loaded.size();
    }

    /** Takes a page of games for a Call-based request: page 0 replaces the list, later pages append. */
    public final Callback<ListResponse<Game>> callback = new Callback<ListResponse<Game>>() {
        @Override
        public void onResponse(Response<ListResponse<Game>> response, Retrofit retrofit) {
            if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).closeLoadingView();
            ListResponse<Game> page = response.body();
            if (!response.isSuccess() || page == null) return;
            if (page.meta == null || page.meta.current == 0) loaded.clear();
            if (page.data != null) loaded.addAll(page.data);
            setGames(new ArrayList<>(loaded));
            finishLoading(page.isFinish());
        }

        @Override
        public void onFailure(Throwable t) {
            if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showLoadingError();
        }
    };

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
