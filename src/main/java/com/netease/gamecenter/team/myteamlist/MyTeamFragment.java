/*
 * Shows the user's groups in a three-column grid that ends with a "create" tile, with recommended
 * groups below it. Both sections are fed into one DelegateAdapter over a VirtualLayoutManager. The
 * two presenter pairs are built in onCreate and read by onCreateView, so onCreate must run first.
 * A tap on the create tile passes a login check and a credit check before it starts group creation
 * with request 333. A tap on a group opens its page with request 334, and onActivityResult merges
 * both results back through teamPresenter. Events from the my-groups view stop the refresh spinner
 * and can switch off bottom paging.
 */
package com.netease.gamecenter.team.myteamlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.CreditExplainationActivity;
import com.netease.gamecenter.fragment.BaseTopFragment;
import com.netease.gamecenter.team.CreateTeamActivity;
import com.netease.gamecenter.team.TeamIndex.TeamIndexActivity;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.gamecenter.view.XSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewDelegate;
import unnamed.AccountManager;
import unnamed.DialogUtils;
import unnamed.RecommendContract;
import unnamed.RecommendPresenter;
import unnamed.SquareRecommendLoader;
import unnamed.TeamRecommendFragment;
import unnamed.GroupInfo2;
import unnamed.GroupTopContract;
import unnamed.TeamRepository;
import unnamed.TopGroupPresenter;
import unnamed.TopGroupView;
import unnamed.ItemClickListener;
import unnamed.BaseViewHolder2;
import unnamed.GroupViewHolder;
import unnamed.ClickableViewHolder;
import unnamed.LoginGuard;
import unnamed.ListItemAdapter;
import unnamed.DensityUtils;
import unnamed.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import unnamed.PageTraceZones;

public class MyTeamFragment extends BaseTopFragment implements ViewDelegate.Listener {

    private XSwipeRefreshLayout refreshLayout;

    /**
     * Handles the create tile. LoginGuard.checkLogin(…, 2) gates everything. Below 50 credits a
     * dialog shows the balance and offers a button to the credit explanation screen. With 30
     * credits the dialog appears; with 50 or more, CreateTeamActivity starts with request 333,
     * which onActivityResult handles.
     */
    private ItemClickListener createClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, GroupInfo2 group) {
            if (LoginGuard.checkLogin(getActivity(), 2)) {
                int credits = AccountManager.getCurrentUser().credits;
                if (credits < 50) {
                    String message = "创建小组需要花费50Yo币，您当前账号余额为" + credits + "Yo币";
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), CreditExplainationActivity.class);
                            MyTeamFragment.this.startActivity(intent);
                        }
                    };
                    DialogUtils.showTitledDialog(getContext(), "Yo币不足", message, 3, "确定", null, "如何赚Yo币", listener, true, null);
                } else {
                    Intent intent = new Intent(getContext(), CreateTeamActivity.class);
                    MyTeamFragment.this.startActivityForResult(intent, 333);
                }
            }
        }
    };

    /**
     * A long press offers a single "pin to top" choice that calls teamPresenter.bringToTop with
     * the group id. A short press opens the group.
     */
    private GroupViewHolder.GroupItemListener itemListener = new GroupViewHolder.GroupItemListener() {
        @Override
        public void onItemLongClick(View view, final GroupInfo2 group) {
            View.OnClickListener topClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    teamPresenter.bringToTop(group.groupId);
                }
            };
            List<View.OnClickListener> clickListeners = new ArrayList<>();
            clickListeners.add(topClickListener);
            List<String> titles = new ArrayList<>();
            titles.add("置顶");

            // With LEFT|TOP gravity, params.x and params.y are measured from the window's
            // top-left. getLocationInWindow fills xy with the pressed tile's window position, so
            // the dialog opens at the tile's top-left corner.
            Dialog dialog = DialogUtils.showListDialog(getActivity(), titles, clickListeners);
            int[] xy = new int[2];
            dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
            view.getLocationInWindow(xy);
            view.getWidth();
            view.getHeight();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.x = xy[0];
            params.y = xy[1];
            dialog.getWindow().setAttributes(params);
        }

        @Override
        public void onItemClick(View view, GroupInfo2 group) {
            // Clears the unread count and pushes the changed group to the view before leaving, so
            // the tile shows no badge on return. Request 334 sends the result back to
            // onActivityResult.
            group.newPostCount = 0;
            myTeamPresenter.updateGroup(group);
            TeamIndexActivity.startForResult(MyTeamFragment.this, group.groupId, 334);
        }
    };


    /**
     * Adapter for the my-groups section. It holds every list item plus one extra last slot for the
     * create tile.
     */
    public class MyTeamAdapter extends ListItemAdapter {
        private LayoutHelper layoutHelper;
        private ItemClickListener createListener;
        private GroupViewHolder.GroupItemListener itemListener;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(((BaseViewHolder2) holder), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public MyTeamAdapter(ItemClickListener createListener, GroupViewHolder.GroupItemListener itemListener) {
            this.createListener = createListener;
            this.itemListener = itemListener;
        }

        /**
         * Builds the grid helper once and caches it, so every call returns the same helper. It has
         * three columns, 12dp gaps and 12dp padding on the left, right and bottom.
         */
        @Override
        public LayoutHelper onCreateLayoutHelper() {
            if (layoutHelper == null) {
                GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(3);
                gridLayoutHelper.setVGap(DensityUtils.dpToPx(12));
                gridLayoutHelper.setHGap(DensityUtils.dpToPx(12));
                gridLayoutHelper.setPaddingLeft(DensityUtils.dpToPx(12));
                gridLayoutHelper.setPaddingRight(DensityUtils.dpToPx(12));
                gridLayoutHelper.setPaddingBottom(DensityUtils.dpToPx(12));
                gridLayoutHelper.setBgColor(getContext().getResources().getColor(R.color.ColorBgActivity));
                gridLayoutHelper.setAutoExpand(false);
                layoutHelper = gridLayoutHelper;
            }
            return layoutHelper;
        }

        /**
         * viewType 0 gives a group tile and 1 gives the create tile; any other type returns null.
         * getItemViewType only yields 0 or 1.
         */
        public BaseViewHolder2 createHolder(ViewGroup parent, int viewType) {
            BaseViewHolder2 viewHolder = null;
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_my_team, parent, false);
                viewHolder = new GroupViewHolder(view, itemListener);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_add_team, parent, false);
                viewHolder = new ClickableViewHolder(view, createListener);
            }
            return viewHolder;
        }

        /**
         * Every position before the last binds the matching item; the last binds null for the
         * create tile. For example, with 4 groups the count is 5: positions 0 to 3 bind items 0 to
         * 3, and position 4 binds null.
         */
        public void bindItem(BaseViewHolder2 holder, int position) {
            if (position < getItemCount() - 1) {
                holder.bind(items.get(position));
            } else {
                holder.bind(null);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == getItemCount() - 1)
                return 1;
            else
                return 0;
        }

        /**
         * When visible is false the whole section, create tile included, has no rows. Otherwise
         * the count is the item count plus one.
         */
        @Override
        public int getItemCount() {
            return visible ? super.getItemCount() + 1 : 0;
        }
    }

    @Override
    public String getTraceName() {
        return "my_group";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    /**
     * Starts true so the first onCreateView shows the spinner while the first load runs. onEvent
     * clears it on event 1 or 2, so a view created later does not show the spinner again.
     */
    private boolean refreshing = true;

    private TopGroupView myTeamPresenter;
    private GroupTopContract.GroupTopPresenter teamPresenter;

    private DelegateAdapter groupAdapter;

    private TeamRecommendFragment interestedGroupPresenter;
    private RecommendContract.Presenter interestPresenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is registered as a listener before start(), so any event raised during
        // start still reaches onEvent.
        myTeamPresenter = new TopGroupView(getActivity(), new MyTeamAdapter(createClickListener, itemListener));
        teamPresenter = new TopGroupPresenter(myTeamPresenter, new TeamRepository());
        myTeamPresenter.addListener(this);
        teamPresenter.start();

        // The recommendation section gets a trace zone nested under this fragment's zone. It is
        // refreshed with false first, and its presenter is started with the "group" type.
        interestedGroupPresenter = new TeamRecommendFragment(getActivity(), PageTraceZones.createTraceZone("region_interested_group", getZone()));
        interestedGroupPresenter.refresh(false);
        interestedGroupPresenter.addListener(this);
        interestPresenter = new RecommendPresenter(interestedGroupPresenter, new SquareRecommendLoader(), "group");
        interestPresenter.start();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_swipe_list, container, false);
        refreshLayout = (XSwipeRefreshLayout) view.findViewById(R.id.swipe);
        // Pull-to-refresh reloads both the recommendations and my groups. Bottom refresh only
        // pages in more of my groups.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                interestedGroupPresenter.refresh(false);
                teamPresenter.refresh();
                interestPresenter.refresh(false);
            }
        });
        refreshLayout.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                teamPresenter.loadMore();
            }
        });
        // Restores the spinner state; it is true only until the first load event.
        refreshLayout.setRefreshing(refreshing);

        final VirtualLayoutManager manager = new VirtualLayoutManager(getContext());

        // The order of addAdapter sets the vertical order: my groups sit above the
        // recommendations.
        groupAdapter = new DelegateAdapter(manager);
        groupAdapter.addAdapter(myTeamPresenter.getAdapters());
        groupAdapter.addAdapter(interestedGroupPresenter.getItems());

        refreshLayout.setLayoutManager(manager);
        refreshLayout.setAdapter(groupAdapter);

        return view;
    }

    /**
     * Request 333 needs a non-zero id and a non-null name and avatar. The new group is then marked
     * memberType 2 and passed to updateGroup. Request 334 needs id > 0, and memberType defaults to
     * -100 when absent. A memberType of -1 or -2 removes the group; any other value, -100
     * included, updates its name, icon and intro.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 333) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int id = data.getIntExtra("id", 0);
                String name = data.getStringExtra("name");
                String iconUrl = data.getStringExtra("avatar");
                if (id != 0 && name != null && iconUrl != null) {
                    GroupInfo2 group = new GroupInfo2(id, name, iconUrl);
                    group.memberType = 2;
                    teamPresenter.updateGroup(group);
                }
            }
        } else if (requestCode == 334) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int id = data.getIntExtra("id", 0);
                String name = data.getStringExtra("name");
                String desc = data.getStringExtra("desc");
                String iconUrl = data.getStringExtra("avatar");
                int memberType = data.getIntExtra("memberType", -100);
                if (id > 0) {
                    GroupInfo2 group = new GroupInfo2(id, name, iconUrl);
                    group.memberType = memberType;
                    group.intro = desc;
                    if (memberType == -2 || memberType == -1) {
                        teamPresenter.removeGroup(group);
                    } else {
                        teamPresenter.updateGroup(group);
                    }
                }
            }
        }

    }


    /**
     * Only events from myTeamPresenter are handled. Event 1 requires data to be a non-null
     * Boolean, because it is cast and unboxed. When that Boolean is true, bottom paging is
     * switched off and the recommendations are refreshed with true. Event 2 marks the load as
     * failed. Both events clear the spinner flag.
     */
    @Override
    public void onEvent(int event, Object fromObject, Object data) {
        if (fromObject == myTeamPresenter) {
            if (event == 1) {
                refreshLayout.loadComplete();
                refreshing = false;
                if ((Boolean) data) {
                    refreshLayout.setBottomRefreshable(false);
                    interestedGroupPresenter.refresh(true);
                }
                refreshLayout.getRecyclerView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.getRecyclerView().requestLayout();
                    }
                }, 30);
            } else if (event == 2) {
                refreshLayout.loadFailed();
                refreshing = false;
            }
        }
    }

    /**
     * This is the ViewDelegate.Listener callback, which only scrolls the list back to the top. It
     * is separate from the bottom-refresh onLoadMore, which pages through teamPresenter.
     */
    @Override
    public void onLoadMore() {
        refreshLayout.scrollToTop();
    }

}
