/*
 * Lets the user pick the group a new thread is posted to. The presenter sends the user's joined
 * groups page by page to appendTeams, which keys them by id. It sends candidate groups to
 * showOfficialTeams. buildItems flattens both into rows of headers, group tiles and a hint, which
 * the three-column grid, its span lookup and the spacing decoration all read. Tapping a tile
 * stores selectedId and enables the post action, and handleBack reports the choice through the
 * callback. The presenter must be set before onCreateView, which calls it without a null check.
 */
package com.netease.gamecenter.thread.edit;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.view.XRecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.GroupInfo2;
import unnamed.TeamListContract;
import unnamed.ImageHelper;
import unnamed.ImageLoader;
import unnamed.ErrorReporter;
import unnamed.Presenter;
import unnamed.CollectionUtils;
import unnamed.DensityUtils;
import unnamed.Logger2;

public class ThreadEditFragmentGroup extends ThreadEditFragmentBase implements TeamListContract.TeamListView {
    XRecyclerView recyclerView;
    View emptyView;
    TeamListContract.TeamListPresenter presenter;

    private GroupAdapter adapter;
    private ErrorReporter source;
    /**
     * Candidates for the recommended section. It stays null until showOfficialTeams runs.
     */
    private List<GroupInfo2> teams = null;
    /**
     * -1 means nothing is chosen. onLoadMore enables the action only for ids above 0.
     */
    private int selectedId = -1;
    private List<GroupInfo2> recommendedTeams = new ArrayList<>();
    /**
     * Joined groups keyed by id. A LinkedHashMap keeps arrival order, and a repeated id replaces
     * its value without moving it.
     */
    private Map<Integer, GroupInfo2> selectedTeams = new LinkedHashMap<>();
    private List<GroupInfo2> joinedTeams = new ArrayList<>();
    private boolean showRecommend = false;

    /**
     * Flat row list shared by the adapter, the span lookup and the decoration. buildItems rebuilds
     * it from scratch.
     */
    private List<ThreadItem> items = new ArrayList<>();

    private int page = 0;

    @Override
    public String getTraceName() {
        return null;
    }

    public void setListPresenter(TeamListContract.TeamListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setPresenter(TeamListContract.TeamListPresenter presenter) {
        setListPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thread_group, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.grouplist);
        emptyView = view.findViewById(R.id.empty);

        // Group tiles take one of the three columns; headers and the hint row take the full width.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items.get(position).getSpanSize();
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dpToPx(12)));
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                if (presenter != null) {
                    presenter.loadTeams(page, false);
                }
            }
        });

        presenter.start();

        // Page 4 loads only the user's groups. Any other page also requests the official groups,
        // which become the recommendations.
        switch (page) {
            case 4:
                presenter.loadTeams(page, true);
                break;

            default:
                presenter.loadTeams(page, true);
                presenter.loadOfficialTeams();
                break;
        }
        return view;
    }


    /**
     * Stores the reporter, page and callback, then sets the title and the action state. The action
     * starts disabled because selectedId is still -1.
     */
    public void init(ErrorReporter source, Callback subTabCallback, int page) {
        this.source = source;
        this.page = page;
        setCallback(subTabCallback);
        updateTitleHint();
        onLoadMore();
    }


    /**
     * Reports selectedId along with whether it is outside the joined set. With nothing picked, -1
     * is reported and flagged as recommended, since no key is -1. It always returns true.
     */
    @Override
    public boolean handleBack(boolean isNewPost) {
        if (currentCallback != null) {
            currentCallback.onGroupChanged(selectedId, !selectedTeams.containsKey(selectedId));
        }
        return true;
    }

    /**
     * Despite its name this does no paging. It sets the enabled state of the post action ("发表")
     * from the current selection.
     */
    @Override
    public void onLoadMore() {
        boolean enable = (selectedId > 0);
        if (currentCallback != null) {
            currentCallback.setActionEnabled("发表", enable);
        }
    }

    @Override
    public void updateTitleHint() {
        if (currentCallback != null) {
            currentCallback.setActionBarTitle("选择发帖的小组");
        }
    }

    @Override
    public ErrorReporter getErrorHandler() {
        return source;
    }

    @Override
    public void showOfficialTeams(List<GroupInfo2> teams) {
        this.teams = teams;
        refreshList();
    }


    /**
     * A first page discards earlier pages before merging. Recommendations are shown only once
     * finished is true.
     */
    @Override
    public void appendTeams(List<GroupInfo2> teams, boolean isFirstPage, boolean finished) {
        if (isFirstPage) {
            selectedTeams.clear();
        }

        for (GroupInfo2 group : teams) {
            selectedTeams.put(group.groupId, group);
        }

        // Rebuilding from the map collapses duplicates across pages. For example, page 1 [A, B]
        // and then page 2 [B, C] give [A, B, C].
        joinedTeams.clear();
        joinedTeams.addAll(selectedTeams.values());

        showRecommend = finished;
        refreshList();
    }

    /**
     * Ignored until the view exists. The bottom-refresh flag is set to the negation of finished.
     */
    @Override
    public void setFinished(boolean finished) {
        if (recyclerView != null) {
            recyclerView.loadComplete();
            recyclerView.setBottomRefreshable(!finished);
        }
    }

    /**
     * The joined section is a header plus tiles indexed from 0. The recommended section appears
     * only when showRecommend is set and teams is non-empty, and it drops ids already joined. It
     * then adds a header, tiles indexed from 0 again and a closing hint. The index restarts in
     * each section so the columns line up under each header; for example, 4 joined groups fall in
     * columns 0, 1, 2, 0.
     */
    private void buildItems() {
        items.clear();
        if (!CollectionUtils.isEmpty(joinedTeams)) {
            items.add(new ThreadItem("我的小组", null));

            int idx = 0;
            for (final GroupInfo2 team : joinedTeams) {
                items.add(new ThreadItem(team, false, idx++));
            }
        }

        if (showRecommend && !CollectionUtils.isEmpty(teams)) {
            recommendedTeams.clear();
            for (GroupInfo2 team:teams) {
                if (!selectedTeams.containsKey(team.groupId)) {
                    recommendedTeams.add(team);
                }
            }
            if (!CollectionUtils.isEmpty(recommendedTeams)) {
                items.add(new ThreadItem("推荐小组", null));
                int index = 0;
                for (GroupInfo2 team : recommendedTeams) {
                    items.add(new ThreadItem(team, true, index++));
                }
                items.add(new ThreadItem(null, "若选择推荐小组，则会自动加入该小组哦~"));
            }
        }
    }


    /**
     * Dereferences recyclerView, emptyView and adapter, so presenter callbacks that reach this
     * must arrive after onCreateView. An empty row list shows the empty view in place of the grid.
     */
    private void refreshList() {
        buildItems();
        if (CollectionUtils.isEmpty(items)) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A full rebind lets every tile recheck selectedId, so only the newly chosen tile shows the
     * mask.
     */
    private void selectGroup(int id) {
        this.selectedId = id;
        onLoadMore();
        adapter.notifyDataSetChanged();
    }

    /**
     * One grid row: either a group tile or a title/hint row. groupIndex is the tile's position
     * within its section, and the spacing decoration uses it to find the column.
     */
    class ThreadItem {
        GroupInfo2 team;
        boolean recommended;
        String title;
        String hint;
        int groupIndex = -1;

        ThreadItem(GroupInfo2 team, boolean recommended, int index) {
            this.team = team;
            this.recommended = recommended;
            this.groupIndex = index;
        }

        ThreadItem(String title, String hint) {
            this.title = title;
            this.hint = hint;
        }

        int getSpanSize() {
            return team != null ? 1 : 3;
        }

        /**
         * A team gives 1 and a title gives 0; otherwise the row is a hint and gives 2, as built
         * with (null, hint).
         */
        int getViewType() {
            return (team != null) ? 1 : (title != null) ? 0 : 2;
        }
    }

    class GroupAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(((BaseViewHolder) holder), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Views are inflated without a parent, so the XML root's layout params are not applied.
         */
        public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    View titleView = View.inflate(parent.getContext(), R.layout.item_group_title, null);
                    viewHolder = new TitleViewHolder(titleView);
                    break;
                case 1:
                    View teamView = View.inflate(parent.getContext(), R.layout.item_group_team, null);
                    viewHolder = new TeamViewHolder(teamView);
                    break;
                case 2:
                    View extraView = View.inflate(parent.getContext(), R.layout.item_group_extra, null);
                    viewHolder = new ExtraViewHolder(extraView);
                    break;
            }
            return viewHolder;
        }

        public void bindItem(BaseViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(ThreadItem item);
    }

    class TitleViewHolder extends BaseViewHolder {
        private TextView textView;

        TitleViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }

        @Override
        public void bind(ThreadItem item) {
            if (!TextUtils.isEmpty(item.title)) {
                textView.setText(item.title);
            }
        }
    }

    class TeamViewHolder extends BaseViewHolder {
        private SimpleDraweeView avatar;
        private TextView nameText;
        private ImageView selectIcon;
        private View maskView;

        TeamViewHolder(final View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            nameText = (TextView) itemView.findViewById(R.id.name_textView);
            maskView = itemView.findViewById(R.id.mask);
            selectIcon = (ImageView) itemView.findViewById(R.id.select);
            ImageHelper.setupDraweeView(avatar);
            // A one-shot pre-draw hook sizes the selection mask to the tile's measured size and
            // then removes itself. Returning false cancels that single draw, so the next frame
            // uses the new size.
            itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    maskView.getLayoutParams().width = itemView.getMeasuredWidth();
                    maskView.getLayoutParams().height = itemView.getMeasuredHeight();
                    maskView.requestLayout();
                    itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }

        @Override
        public void bind(final ThreadItem item) {
            ImageLoader.loadImage(avatar, item.team.avatar);
            nameText.setText(item.team.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectGroup(item.team.groupId);
                }
            });

            if (selectedId == item.team.groupId) {
                Logger2.logPlain("w=" + maskView.getLayoutParams().width);
                maskView.setVisibility(View.VISIBLE);
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
                selectIcon.setVisibility(View.GONE);
            }
        }
    }

    class ExtraViewHolder extends BaseViewHolder {
        private TextView textView;

        ExtraViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textView);
        }

        @Override
        public void bind(ThreadItem item) {
            if (!TextUtils.isEmpty(item.hint)) {
                textView.setText(item.hint);
            }
        }
    }

    class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int horizontalSpacing;
        private int verticalSpacing;

        public SpacingDecoration(int spacing) {
            this.horizontalSpacing = spacing;
            this.verticalSpacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Row types and spacing come from the shared items list. The bounds check keeps the
            // items lookup inside the list.
            int position = parent.getChildAdapterPosition(view);

            int type = parent.getAdapter().getItemViewType(position);
            if (position < items.size()) {
                ThreadItem item = items.get(position);
                if (type == 1) {
                    // spread the spacing over a three-column grid
                    int index = item.groupIndex;
                    // This gives each column the same total horizontal inset. With spacing 36px:
                    // column 0 gets 36 + 12, column 1 gets 24 + 24 and column 2 gets 12 + 36, so
                    // each totals 48 and the tiles stay equal in width.
                    int col = index % 3;
                    if (col == 0) {
                        outRect.left = horizontalSpacing;
                        outRect.right = horizontalSpacing / 3;
                    } else if (col == 1) {
                        outRect.left = horizontalSpacing * 2 / 3;
                        outRect.right = horizontalSpacing * 2 / 3;
                    } else {
                        outRect.left = horizontalSpacing / 3;
                        outRect.right = horizontalSpacing;
                    }
                    // Only rows after the first in a section get top spacing, so the first row
                    // sits right under its header.
                    if (index >= 3) {
                        outRect.top = verticalSpacing;
                    }
                }
            }
        }
    }
}
