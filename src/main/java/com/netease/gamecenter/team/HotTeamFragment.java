/*
 * Shows a list of hot groups with pull-to-refresh and loading at the bottom of the list. onCreate
 * builds the list model around TeamListAdapter and a presenter that fetches pages through
 * HotGroupSource, and it registers this fragment for model events. onCreateView hands the model's
 * adapters to a DelegateAdapter inside the refresh layout. Swipe and bottom gestures call the
 * presenter, and model events arriving in onEvent end the loading state. The presenter is started
 * in onCreate, before any view exists.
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

import unnamed.BaseViewHolder2;
import unnamed.DefaultLayoutRegistry;
import unnamed.DelegateAdapter;
import unnamed.ForumItemHolder;
import unnamed.GroupContract;
import unnamed.GroupInfo2;
import unnamed.GroupListApi;
import unnamed.GroupListBase;
import unnamed.GroupListPresenter;
import unnamed.ItemClickListener;
import unnamed.ListItemAdapter;
import unnamed.RankForumHolder;
import unnamed.ViewDelegate;

public class HotTeamFragment extends BaseTopFragment implements ViewDelegate.Listener {
    private GroupListBase<?> listModel;
    private XSwipeRefreshLayout refreshLayout;
    private GroupContract.GroupPresenter listPresenter;
    private DelegateAdapter adapter;

    @Override
    public String getTraceName() {
        return "hot_group";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is created before the presenter because the presenter is built around it.
        listModel = new GroupListBase(getActivity(), new TeamListAdapter());
        listPresenter = new GroupListPresenter(listModel, new HotGroupSource());
        listModel.addListener(this);
        listPresenter.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_swipe_list, container, false);
        refreshLayout = (XSwipeRefreshLayout) root.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listPresenter.refresh();
            }
        });
        refreshLayout.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                listPresenter.loadMore();
            }
        });
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getContext());
        adapter = new DelegateAdapter(layoutManager);
        adapter.setAdapters(listModel.getAdapters());
        refreshLayout.setLayoutManager(layoutManager);
        refreshLayout.setAdapter(adapter);
        return root;
    }


    @Override
    public void onEvent(int what, Object sender, Object data) {
        // Handles events only from this fragment's own model. Code 1 ends loading, and when its
        // data is true bottom refresh is turned off. Code 2 marks the load as failed.
        if (sender == listModel) {
            if (what == 1) {
                refreshLayout.loadComplete();
                if ((boolean) data) {
                    refreshLayout.setBottomRefreshable(false);
                }
            } else if (what == 2) {
                refreshLayout.loadFailed();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Scrolls the list back to the top rather than loading more items.
        refreshLayout.scrollToTop();
    }

    /**
     * Renders the first three rows with the ranked layout and every later row with the normal
     * layout. Tapping a row opens the team index for its group.
     */
    public static class TeamListAdapter extends ListItemAdapter {
        ItemClickListener clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View v, final GroupInfo2 item) {
                if (item != null) {
                    // Casts the row's context to an Activity, so the row must be inflated from an
                    // Activity context.
                    Activity activity = (Activity) v.getContext();
                    TeamIndexActivity.start(activity, item.groupId);
                }
            }
        };

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BaseViewHolder2) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        LayoutHelper helper;

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            // Created lazily once and reused on later calls.
            if (helper == null) {
                helper = new DefaultLayoutRegistry();
            }
            return helper;
        }

        public BaseViewHolder2 createHolder(ViewGroup parent, int viewType) {
            BaseViewHolder2<GroupInfo2> holder = null;
            // Any view type other than 0 or 1 yields a null holder.
            if (viewType == 0) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_top, parent, false);
                holder = new RankForumHolder(root, clickListener);
            } else if (viewType == 1) {
                View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_normal, parent, false);
                holder = new ForumItemHolder(root, clickListener);
            }
            return holder;
        }

        public void bindHolder(BaseViewHolder2 holder, int position) {
            holder.bind(items.get(position), position);
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 to 2 map to type 0, so position 2 is ranked and position 3 is normal.
            return position < 3 ? 0 : 1;
        }
    }


    public static class HotGroupSource implements GroupListApi {

        @Override
        public Observable<ResponseList<GroupInfo2>> fetchMyGroups(int limit, int offset) {
            // Passes limit and offset in that order, followed by a fixed third argument of 0.
            return ApiService.getInstance().api.getHotGroups(limit, offset , 0);
        }
    }
}
