/*
 * Shows a three-column grid of the user's groups, followed by a full-width list of all groups,
 * with an add cell that leads to group creation. Loading is chained: pages of the user's groups
 * are fetched first, and paging moves to all groups only once the server reports that list
 * finished. Pull-to-refresh and the first load both start in loadMyTeams. Four collections (two
 * lists plus their id sets) are shared by the adapter, the item decoration, the click handlers and
 * onActivityResult, and indexes into the lists follow the adapter's position layout. Results from
 * the create and group screens patch these lists in place, and a long press on one of the user's
 * groups opens a small dialog that moves it to the front and tells the server.
 */
package com.netease.gamecenter.team;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.CreditExplainationActivity;
import com.netease.gamecenter.activity.SecondaryBaseActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.CommonResponse;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.api.Request;
import com.netease.gamecenter.team.TeamIndex.TeamIndexActivity;
import com.netease.gamecenter.view.LoadingView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.gamecenter.view.XSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.GroupInfo2;
import unnamed.AvatarHelper;
import unnamed.NavIcons;
import unnamed.CollectionUtils;
import unnamed.LogUtil;
import unnamed.ApiErrorAction;
import unnamed.LoginManager;
import unnamed.DialogUtils;

public class TeamListActivity extends SecondaryBaseActivity {

    private XSwipeRefreshLayout refreshLayout;
    private TeamAdapter adapter;
    /**
     * Next page to request for each list. Both start at 0, and page 0 is what makes the success
     * handlers clear their lists. After each page that is not the last, they take the server's
     * paging.next value.
     */
    private int myTeamPage = 0, allTeamPage = 0;
    /**
     * Set from response.isFinish(). myTeamEnded decides whether load-more fetches the user's
     * groups or all groups, and allTeamEnded turns load-more off.
     */
    private boolean myTeamEnded = false, allTeamEnded = false;

    /**
     * Screen position of the last long press. RecyclerTouchListener writes it just before the
     * long-click callback, and OperationDialog's constructor reads it to place its window. dialogX
     * is the pressed cell's left edge and dialogY is the raw touch Y.
     */
    private int dialogX = 0, dialogY = 0;
    /**
     * Backing data for the adapter. Positions map as follows: 0 is a title, 1..myTeams.size() are
     * the user's groups, then come the add cell and a second title, and allTeams starts at
     * myTeams.size() + 3.
     */
    private ArrayList<GroupInfo2> myTeams = new ArrayList<>();
    private ArrayList<GroupInfo2> allTeams = new ArrayList<>();
    /**
     * Group ids already in the matching list. They drop duplicates when loading pages and let
     * onActivityResult look up a returned group, so every add and remove on a list must also
     * update its set.
     */
    private HashSet<Integer> myTeamIds = new HashSet<>();
    private HashSet<Integer> allTeamIds = new HashSet<>();

    @Override
    protected String getPageName() {
        return "TeamListActivity";
    }

    /**
     * Builds the grid, wires refresh, load-more and item touch handling, then starts the first
     * load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_list);
        initAppBar(R.id.appbar, NavIcons.tintedDrawable(R.drawable.icon_72_goback, R.color.ColorIconSecondary), "小组", null, null, null, null);
        // The back icon on the app bar behaves like the system back press.
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        refreshLayout = (XSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        // Three columns. Each of the user's groups and the add cell takes one span, so they tile
        // three per row, while titles and all-group rows take all three spans and fill a row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                return type == TeamAdapter.ITEM_VIEW_TYPE_MY_TEAM || type == TeamAdapter.ITEM_VIEW_TYPE_ADD_TEAM ? 1 : 3;
            }
        });
        refreshLayout.setLayoutManager(layoutManager);
        adapter = new TeamAdapter();
        refreshLayout.setAdapter(adapter);
        // The 12dp spacing drives both the column gutters and the row gaps; see
        // GridSpacingDecoration.
        refreshLayout.addItemDecoration(new GridSpacingDecoration(CollectionUtils.dp2px(12)));

        // Taps and long presses are detected by one touch listener on the inner RecyclerView
        // rather than by listeners on each item view.
        refreshLayout.getRecyclerView().addOnItemTouchListener(new RecyclerTouchListener(this, refreshLayout.getRecyclerView(), new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int type = adapter.getItemViewType(position);
                GroupInfo2 info = null;
                // Opening one of the user's groups zeroes its unread count and hides the badge
                // right away, so the cell looks read without a rebind.
                if (type == TeamAdapter.ITEM_VIEW_TYPE_MY_TEAM) {
                    info = myTeams.get(position - 1);
                    info.newPostCount = 0;
                    MyTeamViewHolder holder = (MyTeamViewHolder) refreshLayout.getChildViewHolder(view);
                    holder.countView.setVisibility(View.INVISIBLE);
                } else if (type == TeamAdapter.ITEM_VIEW_TYPE_ALL_TEAM) {
                    // All-group rows come after the first title, myTeams.size() cells, the add
                    // cell and the second title. For example, with 4 groups of the user, position
                    // 7 is allTeams index 0. The bound check skips positions past the list.
                    int index = position - myTeams.size() - 3;
                    if (index < allTeams.size()) {
                        info = allTeams.get(index);
                    }
                }

                if (info != null) {
                    Intent intent = new Intent(TeamListActivity.this, TeamIndexActivity.class);
                    intent.putExtra("id", info.groupId);
                    // Request code 334 brings the group's updated state back to onActivityResult.
                    startActivityForResult(intent, 334);
                }
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                // Only the user's groups can be moved to the front; long presses on other rows do
                // nothing.
                if (adapter.getItemViewType(position) == TeamAdapter.ITEM_VIEW_TYPE_MY_TEAM) {
                    Dialog dialog = new OperationDialog(TeamListActivity.this, position);
                    dialog.show();
                }
            }
        }));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both pages to 0 makes the next successful load of the user's groups
                // clear both lists, so a refresh rebuilds everything. All groups are then
                // refetched through the chain in loadMyTeams.
                myTeamPage = allTeamPage = 0;
                myTeamEnded = allTeamEnded = false;
                loadMyTeams();
            }
        });

        refreshLayout.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                // Load-more continues the user's groups until the server reports them finished,
                // and only then pages through all groups.
                if (!myTeamEnded) {
                    loadMyTeams();
                } else {
                    loadAllTeams();
                }
            }
        });

        // First load, with the same reset as a pull-to-refresh.
        myTeamPage = allTeamPage = 0;
        myTeamEnded = allTeamEnded = false;
        loadMyTeams();
    }

    /**
     * Fetches the next page of 20 of the user's groups, observed on the main thread and bound to
     * the activity lifecycle. The loading view offers a retry that calls this method again with
     * the same page.
     */
    private void loadMyTeams() {
        showLoadingView(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadMyTeams();
            }
        });

        ApiService.getInstance().api.getMyTeamList(0, myTeamPage, 20)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<ListResponse<GroupInfo2>>() {
                    @Override
                    public void call(ListResponse<GroupInfo2> response) {
                        closeLoadingView();
                        myTeamEnded = response.isFinish();
                        // Page 0 means a fresh start, so all groups are cleared as well. They are
                        // reloaded by the chained loadAllTeams after the last page of the user's
                        // groups arrives.
                        if (myTeamPage == 0) {
                            myTeams.clear();
                            myTeamIds.clear();
                            allTeams.clear();
                            allTeamIds.clear();
                        }
                        for (GroupInfo2 teamInfo : response.data) {
                            // Skip any group id that is already present, whether it came from an
                            // earlier page or from onActivityResult.
                            if (!myTeamIds.contains(teamInfo.groupId)) {
                                myTeams.add(teamInfo);
                                myTeamIds.add(teamInfo.groupId);
                            }
                        }
                        // The page number advances only while more pages remain, so a finished
                        // list keeps its last page number until a refresh resets it.
                        if (!myTeamEnded) {
                            myTeamPage = response.meta.paging.next;
                        }
                        refreshLayout.loadComplete();
                        adapter.notifyDataSetChanged();
                        // When the user's groups are done, go straight on to the next page of all
                        // groups in the same pass.
                        if (myTeamEnded) {
                            loadAllTeams();
                        }
                    }
                }, new ApiErrorAction() {
                    @Override
                    public void onError(int code) {
                        // On failure the page number is unchanged, so a retry or the next
                        // load-more requests the same page again.
                        showLoadingError();
                        refreshLayout.loadComplete();
                    }
                });
    }

    /**
     * Fetches the next page of 20 of all groups. Unlike loadMyTeams it shows no loading view, and
     * its error path only ends the load-more spinner, leaving allTeamPage as it was.
     */
    private void loadAllTeams() {
        ApiService.getInstance().api.getAllTeamList(allTeamPage, 20)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<ListResponse<GroupInfo2>>() {
                    @Override
                    public void call(ListResponse<GroupInfo2> response) {
                        allTeamEnded = response.isFinish();
                        // Clears only the all-group data; the user's groups are not touched here.
                        if (allTeamPage == 0) {
                            allTeams.clear();
                            allTeamIds.clear();
                        }
                        for (GroupInfo2 teamInfo : response.data) {
                            if (!allTeamIds.contains(teamInfo.groupId)) {
                                allTeams.add(teamInfo);
                                allTeamIds.add(teamInfo.groupId);
                            }
                        }
                        if (!allTeamEnded) {
                            allTeamPage = response.meta.paging.next;
                        }
                        refreshLayout.loadComplete();
                        // Once all groups are finished there is nothing more to page, so the
                        // bottom load-more trigger is turned off.
                        if (allTeamEnded) {
                            refreshLayout.setBottomRefreshable(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new ApiErrorAction() {
                    @Override
                    public void onError(int code) {
                        refreshLayout.loadComplete();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 333 comes back from CreateTeamActivity, which is started from the add cell.
        if (requestCode == 333) {
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            int id = data.getIntExtra("id", 0);
            String name = data.getStringExtra("name");
            String icon = data.getStringExtra("avatar");
            // The new group is added only when id, name and avatar all came back. It goes at the
            // end of the user's groups, where its adapter position equals the new list size; for
            // example, a fourth group sits at position 4, just before the add cell.
            if (id != 0 && name != null && icon != null) {
                GroupInfo2 info = new GroupInfo2(id, name, icon);
                myTeams.add(info);
                myTeamIds.add(info.groupId);
                adapter.notifyItemInserted(myTeams.size());
            }
        } else if (requestCode == 334) {
            if (resultCode != RESULT_OK || data == null) {
                return;
            }
            int id = data.getIntExtra("id", 0);
            String name = data.getStringExtra("name");
            String desc = data.getStringExtra("desc");
            String icon = data.getStringExtra("avatar");
            // -100 marks a missing memberType, which matches none of the role checks below.
            int role = data.getIntExtra("memberType", -100);

            if (myTeamIds.contains(id)) {
                for (int i = 0; i < myTeams.size(); i++) {
                    if (myTeams.get(i).groupId == id) {
                        // memberType -2 or -1 removes the group from the user's list. The adapter
                        // position is i + 1 because of the leading title.
                        if (role == -2 || role == -1) {
                            myTeams.remove(i);
                            myTeamIds.remove(id);
                            adapter.notifyItemRemoved(i + 1);
                        } else {
                            // Otherwise the unread count is cleared, and any non-null name or
                            // avatar that differs replaces the stored one before the cell is
                            // rebound.
                            myTeams.get(i).newPostCount = 0;
                            if (name != null && !myTeams.get(i).name.equals(name)) {
                                myTeams.get(i).name = name;
                            }
                            if (icon != null && !myTeams.get(i).avatar.equals(icon)) {
                                myTeams.get(i).avatar = icon;
                            }
                            adapter.notifyItemChanged(i + 1);
                        }
                        break;
                    }
                }
            } else if ((role == 0 || role == 1) && name != null && icon != null) {
                // 本地无数据
                GroupInfo2 info = new GroupInfo2(id, name, icon);
                // A group not yet listed locally that comes back with memberType 0 or 1 is
                // appended, the same way a created group is.
                myTeams.add(info);
                myTeamIds.add(info.groupId);
                adapter.notifyItemInserted(myTeams.size());
            }

            // The same group may also appear in all groups. Matching entries get name, avatar and
            // description updates and are rebound only if something changed. Their position
            // myTeams.size() + 3 + i is read after any removal or insert above, so it matches the
            // current layout.
            for (int i = 0; i < allTeams.size(); i++) {
                GroupInfo2 group = allTeams.get(i);
                if (group.groupId == id) {
                    boolean dirty = false;
                    if (name != null && !group.name.equals(name)) {
                        group.name = name;
                        dirty = true;
                    }
                    if (icon != null && !group.avatar.equals(icon)) {
                        group.avatar = icon;
                        dirty = true;
                    }
                    if (desc != null && !group.intro.equals(desc)) {
                        group.intro = desc;
                        dirty = true;
                    }
                    if (dirty) {
                        adapter.notifyItemChanged(myTeams.size() + 3 + i);
                    }
                }
            }
        }
    }

    // Layout: title, my teams, "add team" cell, title, all teams (second section only when not empty)
    class TeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        /**
         * View types. TITLE is used for both section headers, and onBindViewHolder tells them
         * apart by position.
         */
        private static final int ITEM_VIEW_TYPE_TITLE = 1;
        private static final int ITEM_VIEW_TYPE_MY_TEAM = 2;
        private static final int ITEM_VIEW_TYPE_ADD_TEAM = 3;
        private static final int ITEM_VIEW_TYPE_ALL_TEAM = 4;

        private TeamAdapter() {
            inflater = LayoutInflater.from(TeamListActivity.this);
        }

        /**
         * Derives the type from the position alone, measured against the current myTeams size, so
         * each change to myTeams needs a notify call before the next layout. For example, with 2
         * groups: 0 is a title, 1–2 are the user's groups, 3 is the add cell, 4 is a title, and 5
         * onward are all groups.
         */
        @Override
        public int getItemViewType(int position) {
            int myCount = myTeams.size();
            int type = ITEM_VIEW_TYPE_ALL_TEAM;
            if (position == 0) {
                type = ITEM_VIEW_TYPE_TITLE;
            } else if (position <= myCount) {
                type = ITEM_VIEW_TYPE_MY_TEAM;
            } else if (position == myCount + 1) {
                type = ITEM_VIEW_TYPE_ADD_TEAM;
            } else if (position == myCount + 2) {
                type = ITEM_VIEW_TYPE_TITLE;
            }
            return type;

        }

        @Override
        public int getItemCount() {
            // The first title plus the user's groups.
            int myCount = myTeams.size() + 1;
            int allCount = allTeams.size();
            // With no all-groups entries the second title is left out, giving only the title, the
            // user's groups and the add cell; with no groups of either kind that is 2 items.
            if (allCount == 0) {
                return myCount + 1;
            } else {
                return myCount + 2 + allCount;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == ITEM_VIEW_TYPE_TITLE) {
                View view = inflater.inflate(R.layout.item_team_title, parent, false);
                viewHolder = new TitleViewHolder(view);
            } else if (viewType == ITEM_VIEW_TYPE_ADD_TEAM) {
                View view = inflater.inflate(R.layout.item_team_add_team, parent, false);
                viewHolder = new AddTeamViewHolder(view);
            } else if (viewType == ITEM_VIEW_TYPE_MY_TEAM) {
                View view = inflater.inflate(R.layout.item_team_my_team, parent, false);
                viewHolder = new MyTeamViewHolder(view);
            } else if (viewType == ITEM_VIEW_TYPE_ALL_TEAM) {
                View view = inflater.inflate(R.layout.item_team_all_team, parent, false);
                viewHolder = new AllTeamViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TitleViewHolder) {
                TitleViewHolder holder1 = (TitleViewHolder) holder;
                // Position 0 is the first section header, shown without dividers. The other title
                // is the all-groups header, which gets both dividers to set it off from the grid.
                if (position == 0) {
                    holder1.topDivider.setVisibility(View.GONE);
                    holder1.bottomDivider.setVisibility(View.GONE);
                    holder1.titleView.setText("我的小组");
                } else {
                    holder1.topDivider.setVisibility(View.VISIBLE);
                    holder1.bottomDivider.setVisibility(View.VISIBLE);
                    holder1.titleView.setText("全部小组");
                }
            } else if (holder instanceof AddTeamViewHolder) {
                // Tapping the add cell checks the logged-in user's credits. With 50 or more it
                // opens CreateTeamActivity for result 333; with fewer it shows a dialog giving the
                // cost and the current balance, whose second button opens the credits explanation
                // page.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int credits = LoginManager.getUserInfo().credits;
                        if (credits >= 50) {
                            Intent intent = new Intent(TeamListActivity.this, CreateTeamActivity.class);
                            startActivityForResult(intent, 333);
                        } else {
                            String message = "创建小组需要花费50Yo币，您当前账号余额为" + credits + "Yo币";
                            View.OnClickListener listener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(TeamListActivity.this, CreditExplainationActivity.class);
                                    startActivity(intent);
                                }
                            };
                            DialogUtils.showTitledDialog(TeamListActivity.this, "Yo币不足", message, 3,
                                    "确定", null, "如何赚Yo币", listener, true, null);
                        }
                    }
                });
            } else if (holder instanceof MyTeamViewHolder) {
                MyTeamViewHolder myTeamHolder = (MyTeamViewHolder) holder;
                // Adapter position 1 is myTeams index 0.
                GroupInfo2 team = myTeams.get(position - 1);
                myTeamHolder.iconView.setImageURI(team.avatar);
                myTeamHolder.nameView.setText(team.name);
                myTeamHolder.descView.setText(team.intro);
                // When the count is zero the badge is made INVISIBLE rather than GONE, so the cell
                // keeps the same layout either way.
                if (team.newPostCount > 0) {
                    myTeamHolder.countView.setVisibility(View.VISIBLE);
                    myTeamHolder.countView.setText(team.newPostCount + "个新帖子");
                } else {
                    myTeamHolder.countView.setVisibility(View.INVISIBLE);
                }
                // memberType 1 or 2 shows the owner icon.
                if (team.memberType == 1 || team.memberType == 2) {
                    myTeamHolder.ownerIconView.setVisibility(View.VISIBLE);
                } else {
                    myTeamHolder.ownerIconView.setVisibility(View.GONE);
                }
            } else if (holder instanceof AllTeamViewHolder) {
                AllTeamViewHolder allTeamHolder = (AllTeamViewHolder) holder;
                // Same offset as in the click handler: skip the title, the user's groups, the add
                // cell and the second title.
                GroupInfo2 team = allTeams.get(position - 3 - myTeams.size());
                allTeamHolder.iconView.setImageURI(team.avatar);
                allTeamHolder.nameView.setText(team.name);
                allTeamHolder.descView.setText(team.intro);
                if (team.verified) {
                    allTeamHolder.tagView.setVisibility(View.VISIBLE);
                    allTeamHolder.tagView.setText("推荐");
                } else {
                    allTeamHolder.tagView.setVisibility(View.INVISIBLE);
                }

                String text;
                // Counts of 1000 or more are shown in thousands with one truncated decimal, which
                // is dropped when it is zero. For example, 12345 gives units 12 and reminder 3, so
                // "12.3k"; 5099 gives reminder 0, so "5k".
                if (team.population < 1000) {
                    text = String.valueOf(team.population);
                } else {
                    int units = team.population / 1000;
                    int reminder = (team.population - units * 1000) / 100;
                    if (reminder == 0) {
                        text = String.format(Locale.getDefault(), "%dk", units);
                    } else {
                        text = String.format(Locale.getDefault(), "%d.%dk", units, reminder);
                    }
                }
                allTeamHolder.countView.setText(text);
            }
        }
    }

    /**
     * Holds the header text and the two dividers that onBindViewHolder toggles per section.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        private View topDivider;
        private View bottomDivider;
        private TextView titleView;

        public TitleViewHolder(View v) {
            super(v);
            topDivider = v.findViewById(R.id.divider1);
            bottomDivider = v.findViewById(R.id.divider2);
            titleView = (TextView) v.findViewById(R.id.textView);
        }
    }

    /**
     * The add cell needs no child views; its click listener is set in onBindViewHolder.
     */
    class AddTeamViewHolder extends RecyclerView.ViewHolder {
        public AddTeamViewHolder(View v) {
            super(v);
        }
    }

    class MyTeamViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iconView;
        private TextView nameView;
        private TextView countView;
        private TextView descView;
        private ImageView ownerIconView;

        public MyTeamViewHolder(View v) {
            super(v);
            iconView = (SimpleDraweeView) v.findViewById(R.id.icon);
            AvatarHelper.setup(iconView);
            nameView = (TextView) v.findViewById(R.id.name_textView);
            countView = (TextView) v.findViewById(R.id.count_textView);
            descView = (TextView) v.findViewById(R.id.desc);
            // The new-post badge background is the tag shape recoloured with the mask colour.
            GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_game_tag_rect);
            drawable.setColor(getResources().getColor(R.color.color_mask));
            countView.setBackgroundDrawable(drawable);
            ownerIconView = (ImageView) v.findViewById(R.id.icon_owner);
        }
    }

    class AllTeamViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iconView;
        private TextView nameView;
        private TextView descView;
        private TextView tagView;
        private TextView countView;

        public AllTeamViewHolder(View v) {
            super(v);
            iconView = (SimpleDraweeView) v.findViewById(R.id.icon);
            nameView = (TextView) v.findViewById(R.id.name_textView);
            descView = (TextView) v.findViewById(R.id.desc_textView);
            tagView = (TextView) v.findViewById(R.id.tag_textView);
            countView = (TextView) v.findViewById(R.id.count_textView);
            AvatarHelper.setup(iconView);
        }
    }

    /**
     * Spaces the grid so that the outer margins and the gaps between columns all equal spacing
     * while the three cells keep the same width. It also adds row gaps in both sections.
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing, topSpacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = this.topSpacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            int type = parent.getAdapter().getItemViewType(position);
            if (type == TeamAdapter.ITEM_VIEW_TYPE_MY_TEAM || type == TeamAdapter.ITEM_VIEW_TYPE_ADD_TEAM) {
                // Each cell gets 4/3 × spacing of horizontal inset in total, so all three stay the
                // same width. With spacing 36px the left column gets 36|12, the middle 24|24 and
                // the right 12|36, giving 36px at both edges and 12+24 = 36px between columns. The
                // column comes from index because the full-width title at position 0 starts the
                // grid on a fresh row.
                int index = position - 1;
                int mod = index % 3;
                if (mod == 0) { // 最左
                    outRect.left = spacing;
                    outRect.right = spacing / 3;
                } else if (mod == 1) { // 中间
                    outRect.left = spacing * 2 / 3;
                    outRect.right = spacing * 2 / 3;
                } else { // 最右
                    outRect.left = spacing / 3;
                    outRect.right = spacing;
                }

                if (index >= 3) { // 第二行以后
                    outRect.top = topSpacing;
                }
            } else if (type == TeamAdapter.ITEM_VIEW_TYPE_ALL_TEAM) {
                // All-group rows get a top gap except the first, which sits right under its title.
                int index = position - 3 - myTeams.size();
                if (index != 0) {
                    outRect.top = topSpacing;
                }
            }

            // The last item, whatever its type, gets bottom spacing so the list ends with a
            // margin.
            if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = topSpacing;
            }
        }
    }

    /**
     * Callbacks from RecyclerTouchListener, each given the touched child view and its adapter
     * position.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Turns raw touches on the RecyclerView into item tap and long-press callbacks by way of a
     * GestureDetector.
     */
    class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private OnItemClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The dialog position is stored before the listener is called, because
                    // OperationDialog reads dialogX and dialogY while it is being constructed.
                    View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (view != null && RecyclerTouchListener.this.listener != null) {
                        dialogY = (int) e.getRawY();
                        int [] loc = new int[2];
                        view.getLocationOnScreen(loc);
                        dialogX = loc[0];
                        RecyclerTouchListener.this.listener.onItemLongClick(view, recyclerView.getChildAdapterPosition(view));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every event is fed to the detector so it can recognise taps and long presses.
            // Returning false means the listener never intercepts, so child views and scrolling
            // still receive the events.
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {}

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }

    /**
     * Small popup for one of the user's groups, placed at the long-press spot, with a single
     * action that moves the group to the front of the list.
     */
    class OperationDialog extends Dialog {

        /**
         * Adapter position of the long-pressed group, captured at press time.
         */
        private int position;

        public OperationDialog(Context context, int position) {
            super(context);
            setupWindow(position);
        }

        private void setupWindow(int position) {
            this.position = position;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            // With top-left gravity, params.x and params.y act as offsets from the top-left of the
            // screen, so the dialog appears at the pressed cell's left edge, 45dp below the touch.
            window.setGravity(Gravity.TOP | Gravity.LEFT);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = dialogX;
            params.y = dialogY + CollectionUtils.dp2px(45);
            LogUtil.d("OperationDialog", String.valueOf(dialogX));
            LogUtil.d("OperationDialog", String.valueOf(dialogY) + " : " + params.y);
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            setCancelable(true);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            View root = LayoutInflater.from(TeamListActivity.this).inflate(R.layout.pop_team_bring_top, null);
            setContentView(root);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // position - 1 must be above 0, which skips the first group since it is
                    // already at the front, and below myTeams.size(), which ignores a position
                    // that no longer fits the list.
                    if (position - 1 > 0 && position - 1 < myTeams.size()) {
                        GroupInfo2 info = myTeams.get(position - 1);
                        // The list is reordered locally first and redrawn with
                        // notifyDataSetChanged, because every cell from position 1 to the old
                        // position shifts.
                        myTeams.remove(position - 1);
                        myTeams.add(0, info);
                        adapter.notifyDataSetChanged();

                        int gid = info.groupId;
                        // Then the server is asked to pin the group by gid with top set to true.
                        // Neither the response nor an error code is acted on, so the local order
                        // stays as moved.
                        Request request = new Request();
                        request.addProperties("gid", gid);
                        request.addProperties("top", true);
                        ApiService.getInstance().api.bringTeamToTop(request)
                                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(bindToLifecycle())
                                .subscribe(new Action1<CommonResponse>() {
                                    @Override
                                    public void call(CommonResponse commonResponse) {
                                    }
                                }, new ApiErrorAction() {
                                    @Override
                                    public void onError(int code) {
                                    }
                                });
                    }
                }
            });
        }
    }
}
