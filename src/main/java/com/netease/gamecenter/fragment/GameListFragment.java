/*
 * Shows games in a two-column grid fed from one accumulated list, loaded, that outlives the view.
 * Pages arrive either through the Retrofit callback or through GameDataManager results with
 * request code 8 whose bundle matches this fragment's index and tags; a first page replaces loaded
 * and later pages append. After every change the adapter gets a fresh copy of loaded, and
 * finishLoading sets bottom refresh from whether the last page was finished. The offset for the
 * next request is the number of games loaded.
 */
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

import unnamed.GameDataManager;
import unnamed.GameListAdapter3;

public class GameListFragment extends GameInfoBaseFragment implements GameDataManager.DataListener {
    /**
     * Held weakly; every use checks both the reference and its referent, so calls arriving before
     * onCreateView or after the view is gone do nothing to it.
     */
    private WeakReference<XRecyclerView> recyclerRef;
    private GameListAdapter3 adapter;
    /**
     * Kept so a listener set before the view exists is applied in onCreateView.
     */
    XRecyclerView.OnBottomRefreshListener bottomRefreshListener;

    public GameListFragment() {
    }

    /**
     * Does nothing before onCreateView creates the adapter; loaded still holds the data and
     * onCreateView passes it on.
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
        this.recyclerRef.get().setLayoutManager(new GridLayoutManager(this.getContext(), 2));
        if (this.bottomRefreshListener != null) {
            this.recyclerRef.get().setOnBottomRefreshListener(this.bottomRefreshListener);
        }

        this.adapter = new GameListAdapter3(this.getActivity(), this);
        // Restores games loaded while no view existed, such as after the view is recreated.
        if (!loaded.isEmpty()) this.adapter.setGames(new ArrayList<>(loaded));
        this.recyclerRef.get().setAdapter(this.adapter);
        return view;
    }

    public void setBottomRefreshListener(XRecyclerView.OnBottomRefreshListener bottomRefreshListener) {
        this.bottomRefreshListener = bottomRefreshListener;
        if (this.bottomRefreshListener != null && this.recyclerRef != null && this.recyclerRef.get() != null) {
            this.recyclerRef.get().setOnBottomRefreshListener(bottomRefreshListener);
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
        // Example: after two pages of 20 games the next request starts at offset 40.
        return loaded.size();
    }

    /** Takes a page of games for a Call-based request: page 0 replaces the list, later pages append. */
    public final Callback<ListResponse<Game>> callback = new Callback<ListResponse<Game>>() {
        @Override
        public void onResponse(Response<ListResponse<Game>> response, Retrofit retrofit) {
            // The loading view is closed before the body is checked, so it also closes on error.
            if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).closeLoadingView();
            ListResponse<Game> page = response.body();
            if (!response.isSuccess() || page == null) {
                if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showLoadingError();
                if (recyclerRef != null && recyclerRef.get() != null) recyclerRef.get().loadFailed();
                return;
            }
            // A missing meta is treated like page 0 and also replaces the list.
            if (page.meta == null || page.meta.current == 0) loaded.clear();
            if (page.data != null) loaded.addAll(page.data);
            setGames(new ArrayList<>(loaded));
            loadedAll = page.isFinish();
            finishLoading(loadedAll);
        }

        @Override
        public void onFailure(Throwable t) {
            if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showLoadingError();
            if (recyclerRef != null && recyclerRef.get() != null) recyclerRef.get().loadFailed();
        }
    };

    /** Category page: its position, tags, language filter and trace source; pages are answered by GameDataManager code 8. */
    public int index;
    public String tag = "", parentTag = "", typeTag = "";
    public boolean chineseOnly;
    private String source;
    private boolean loadedAll;

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String getTraceName() {
        return source;
    }

    /** Empties the list, so the next page starts from offset 0. */
    public void reset() {
        loaded.clear();
        loadedAll = false;
        setGames(new ArrayList<>(loaded));
        finishLoading(false);
    }

    public void setLoadListener(XListView.XListViewListener listener) {
        setListListener(listener);
    }

    public boolean hasLoadedAll() {
        return loadedAll;
    }

    public int getOffset() {
        return loaded.size();
    }

    /** Later pages may come from the cache once the first page is shown. */
    public boolean useCache() {
        return !loaded.isEmpty();
    }

    /** The page is shown again: its list and bottom refresh follow what is loaded. */
    public void onSelected() {
        setGames(new ArrayList<>(loaded));
        finishLoading(loadedAll);
    }

    public void onActivated() {
        onSelected();
    }

    public void onParentActivated() {
        onSelected();
    }

    /**
     * Matches a result to this page by index, tag and parent_tag; a tag missing from the bundle
     * reads as "", the fields' default.
     */
    private boolean isMine(Bundle b) {
        return b != null && b.getInt("index", -1) == index && tag.equals(b.getString("tag", "")) && parentTag.equals(b.getString("parent_tag", ""));
    }

    @Override
    public void onResultWithData(int requestCode, Object data, Bundle b) {
        if (requestCode != 8 || !isMine(b)) return;
        // Here the bundle's offset decides: 0 replaces the list, any other offset appends.
        if (b.getInt("offset") == 0) loaded.clear();
        if (data != null) loaded.addAll((List<Game>) data);
        loadedAll = b.getBoolean("finish");
        setGames(new ArrayList<>(loaded));
        finishLoading(loadedAll);
    }

    @Override
    public void onResult2(int requestCode, Bundle b) {
        // A failed code-8 load for this page only stops the bottom spinner; loaded keeps its
        // games.
        if (requestCode == 8 && isMine(b) && recyclerRef != null && recyclerRef.get() != null) recyclerRef.get().loadFailed();
    }

    /**
     * Bottom refresh stays enabled until a finished page arrives; loadComplete then ends the
     * current bottom-refresh state.
     */
    public void finishLoading(boolean finished) {
        if (this.recyclerRef != null && this.recyclerRef.get() != null) {
            this.recyclerRef.get().setBottomRefreshable(!finished);
            this.recyclerRef.get().loadComplete();
        }

    }

}
