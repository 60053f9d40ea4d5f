/*
 * Shows recommended groups in a horizontal list inside the module_recommend layout, followed by a
 * trailing "more" cell that opens another screen. It is the view of a TeamRecommendContract
 * presenter: showItems replaces the list, and addItem refreshes one group's join button through a
 * payload update. onViewBound looks up the views and attaches the adapter. release detaches the
 * item decoration and destroys the presenter.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.List;

public class GroupRecommendPage extends ViewDelegate implements TeamRecommendContract.View2, TraceZoneProvider {

    private TeamRecommendContract.Presenter presenter;
    private RecyclerView groupList;
    private GroupRecommendPage.GroupRecommendAdapter adapter;
    private TraceZone zone;
    private RecyclerView.ItemDecoration itemDecoration;
    private MoreViewHolder.MoreAction moreAction;


    @Override
    public void setPresenter(TeamRecommendContract.Presenter presenter) {
        addListener(presenter);
    }

    public GroupRecommendPage(TraceZone zone) {
        this.zone = zone;
        adapter = new GroupRecommendAdapter();
        // Action for the "more" cell. It records this page's zone as the pending source, then
        // launches TopActivity with fixed fragment and subpage extras.
        moreAction = new MoreViewHolder.MoreAction() {
            @Override
            public String getText() {
                return "查看更多小组";
            }

            @Override
            public void onClick2(View v) {
                TraceManager.getInstance().setPendingFromZone(getZone());
                Intent intent = new Intent(v.getContext(), TopActivity.class);
                intent.putExtra("fragment", 4);
                intent.putExtra("subpage", 1);
                v.getContext().startActivity(intent);
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.module_recommend;
    }

    @Override
    protected void onViewBound(View root) {
        TextView title = (TextView) root.findViewById(com.netease.gamecenter.R.id.title);
        title.setText("推荐小组");
        groupList = (RecyclerView) root.findViewById(R.id.recyclerview);
        groupList.setLayoutManager(new LinearLayoutManager(groupList.getContext(), LinearLayoutManager.HORIZONTAL, false));
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Each cell gets a 12dp left gap, and the last cell (the "more" cell) also gets
                // 12dp on the right. With 3 groups the count is 4, so position 3 gets both margins
                // and positions 0 to 2 get only the left one.
                int margin = DensityUtil.dp2px(12);
                int position = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount();
                if (position != count - 1) {
                    outRect.set(margin, 0, 0, 0);
                } else {
                    outRect.set(margin, 0, margin, 0);
                }
            }
        };
        groupList.setFocusableInTouchMode(false);
        groupList.addItemDecoration(itemDecoration);
        groupList.setHasFixedSize(true);
        groupList.setAdapter(adapter);
    }

    @Override
    public void release() {
        // groupList is still null if the view was never bound.
        if (groupList != null) {
            groupList.removeItemDecoration(itemDecoration);
        }
        if (presenter != null) {
            presenter.destroy();
        }
    }


    @Override
    public void showItems(List<GroupSetting> list) {
        // The adapter keeps this list by reference and redraws everything.
        adapter.setItems(list);
    }

    @Override
    public void addItem(GroupSetting item) {
        // Only an item already in the list, matched by equals, is redrawn, and only its join
        // button changes.
        adapter.updateItem(item);
    }

    @Override
    public void showError(int viewType, Throwable error) {
    }

    public void addListener(TeamRecommendContract.Presenter listener) {
        this.presenter = listener;
    }

    @Override
    public TraceZone getZone() {
        return zone;
    }

    /**
     * Holds the groups plus one extra "more" cell after them; view type 0 is a group cell and 1 is
     * the "more" cell.
     */
    public class GroupRecommendAdapter extends RecyclerView.Adapter {

        List<GroupSetting> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recom_team, parent, false);
                // Group cells receive the presenter current at creation time and this page.
                return new TeamViewHolder2(itemView, presenter, GroupRecommendPage.this);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recom_more, parent, false);
               return new MoreViewHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TeamViewHolder2) {
                TeamViewHolder2 h = (TeamViewHolder2) holder;
                h.bind(items.get(position));
            } else if (holder instanceof MoreViewHolder) {
                MoreViewHolder h = (MoreViewHolder) holder;
                h.bind(moreAction);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            // updateItem calls notifyItemChanged with the item as payload, so that path only
            // restyles the join button. An empty payload list, or a "more" cell, gets a full bind.
            if (!CollectionUtils.isEmpty(payloads) && holder instanceof TeamViewHolder2) {
                ((TeamViewHolder2) holder).updateJoinButton();
            } else {
                onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // With no list yet, only the "more" cell is shown; otherwise the count is the list
            // size plus one.
            return items == null ? 1 : items.size() + 1;
        }

        // The last position holds the "more" entry
        @Override
        public int getItemViewType(int position) {
            return position == getItemCount() - 1 ? 1 : 0;
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        private void updateItem(GroupSetting item) {
            if (items != null) {
                // indexOf uses GroupSetting.equals. A group that is not in the list, or a missing
                // list, triggers no update.
                int index = items.indexOf(item);
                if (index >= 0) {
                    notifyItemChanged(index, item);
                }
            }
        }
    }
}
