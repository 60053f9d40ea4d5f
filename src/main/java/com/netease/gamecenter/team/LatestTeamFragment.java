/*
 * Shows a paged, pull-to-refresh list of groups fetched through getHotGroups, where tapping a row
 * opens that group's TeamIndexActivity. onCreate builds a GroupListBase around a TeamAdapter and a
 * GroupListPresenter that pulls pages from HotGroupProvider, registers the fragment as listener
 * and starts loading before any view exists. onCreateView wires the refresh and bottom load-more
 * gestures to the presenter and plugs presenter.getAdapters() into a DelegateAdapter over a
 * VirtualLayoutManager. Results return through onEvent, which ends the loading indicator and
 * switches off bottom loading once the last page is reported.
 */
package com.netease.gamecenter.team;

import com.alibaba.android.vlayout.LayoutHelper;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.fragment.BaseTopFragment;
import com.netease.gamecenter.team.TeamIndex.TeamIndexActivity;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.gamecenter.view.XSwipeRefreshLayout;
import com.netease.ypw.android.business.data.dto.ResponseList;

import rx.Observable;

import unnamed.DefaultLayoutRegistry;
import unnamed.DelegateAdapter;
import unnamed.BaseViewHolder2;
import unnamed.ForumItemHolder;
import unnamed.GroupContract;
import unnamed.GroupInfo2;
import unnamed.GroupListApi;
import unnamed.GroupListBase;
import unnamed.GroupListPresenter;
import unnamed.ItemClickListener;
import unnamed.ListItemAdapter;
import unnamed.ViewDelegate;

public class LatestTeamFragment extends BaseTopFragment implements ViewDelegate.Listener {

    @Override
    public String getTraceName() {
        return "new_group";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    /**
     * Owns the list data and adapters, and is the only event sender that onEvent accepts.
     */
    private GroupListBase<?> presenter;
    /**
     * Created in onCreate, so the refresh and load-more callbacks set up in onCreateView rely on
     * onCreate having run first.
     */
    private GroupContract.GroupPresenter dataLoader;
    /**
     * Assigned only in onCreateView; onEvent and onLoadMore use it, so they rely on the view
     * having been created.
     */
    private XSwipeRefreshLayout swipeRefreshLayout;
    private DelegateAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new GroupListBase<>(getActivity(), new TeamAdapter());
        // The loader is built around presenter and the listener is registered before start(), so
        // events from the very first load already reach onEvent.
        dataLoader = new GroupListPresenter(presenter, new HotGroupProvider());
        presenter.addListener(this);
        dataLoader.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_swipe_list, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dataLoader.refresh();
            }
        });
        swipeRefreshLayout.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                dataLoader.loadMore();
            }
        });
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());
        adapter = new DelegateAdapter(layoutManager);
        // Sub-adapters are handed over before the adapter is attached, so the first layout pass
        // already sees the presenter's rows.
        adapter.setAdapters(presenter.getAdapters());
        swipeRefreshLayout.setLayoutManager(layoutManager);
        swipeRefreshLayout.setAdapter(adapter);
        return view;
    }

    @Override
    public void onEvent(int id, Object sender, Object args) {
        // event 1: refresh finished, event 2: refresh failed
        if (sender != presenter) return;
        if (id == 1) {
            swipeRefreshLayout.loadComplete();
            // For id 1 args must be a Boolean; true means no further page exists, so bottom
            // load-more is switched off, while false leaves it enabled for the next page.
            boolean finish = ((Boolean) args).booleanValue();
            if (finish) {
                swipeRefreshLayout.setBottomRefreshable(false);
            }
        } else if (id == 2) {
            swipeRefreshLayout.loadFailed();
        }
    }

    @Override
    public void onLoadMore() {
        // Despite the name, this listener callback does not load anything; it only scrolls the
        // list back to the top.
        swipeRefreshLayout.scrollToTop();
    }

    /**
     * Page source for GroupListPresenter. The limit and offset pass straight through to
     * getHotGroups.
     */
    public static class HotGroupProvider implements GroupListApi {
        @Override
        public Observable<ResponseList<GroupInfo2>> fetchMyGroups(int limit, int offset) {
            return ApiService.getInstance().api.getHotGroups(limit, offset, 1);
        }
    }

    /**
     * Every row, whatever its view type, is inflated from item_team_normal as a ForumItemHolder
     * sharing one click listener, and items[position] is bound to it.
     */
    public static class TeamAdapter extends ListItemAdapter {

        ItemClickListener itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, GroupInfo2 model) {
                // A null model is ignored; the view's context is cast to Activity, so rows must be
                // inflated with an Activity context.
                if (model != null) {
                    TeamIndexActivity.start((Activity) view.getContext(), model.groupId);
                }
            }
        };
        LayoutHelper registry;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindItemHolder((BaseViewHolder2) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createItemHolder(parent, viewType);
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            // The layout helper is created on first request and the same instance is returned
            // afterwards.
            if (registry == null) {
                registry = new DefaultLayoutRegistry();
            }
            return registry;
        }

        public BaseViewHolder2 createItemHolder(ViewGroup parent, int itemType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_normal, parent, false);
            return new ForumItemHolder(itemView, itemClickListener);
        }

        public void bindItemHolder(BaseViewHolder2 holder, int position) {
            holder.bind(items.get(position));
        }
    }
}
