/*
 * Shows a group's members in two sections, managers first and then ordinary members, and lets the
 * viewer follow members or, as owner or admin, change their role or remove them. onCreate reads
 * the group id and badge titles from the intent, then loadTeamSetting fetches the viewer's own
 * setting; members are first requested only from that success callback, so teamSetting is set
 * before any row binds. loadMembers pages members in 30 at a time into two lists, each guarded by
 * an id set against repeats. The adapter reads both lists as one sequence, the role handlers move
 * entries between them, and the divider decoration places its second header at managers.size().
 */
package com.netease.gamecenter.team;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.CommonResponse;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ErrorAction;
import unnamed.ErrorAction2;
import unnamed.AccountManager;
import unnamed.GroupMember;
import unnamed.TeamSetting;
import unnamed.TraceManager;
import unnamed.LoginGuard;
import unnamed.ToastHelper;
import unnamed.PullRefresh;
import unnamed.DensityUtils;
import unnamed.IconUtils;

public class TeamMemberActivity extends SecondaryBaseActivity {
    /**
     * Read from the "id" extra; sent with every group request on this screen.
     */
    private int groupId;
    /**
     * Badge text for rows whose memberType is 2; adminTitle below is used for memberType 1.
     */
    private String creatorTitle;
    private String adminTitle;

    private XRecyclerView recyclerView;
    private MemberAdapter adapter;

    /**
     * Paging cursor for loadMembers; 0 means the first page, which also decides whether the
     * full-screen loading view is shown.
     */
    private int offset = 0;
    /**
     * Set from each page's isFinish(); once true the offset stops advancing and bottom refresh is
     * turned off.
     */
    private boolean finished = false;

    /**
     * The viewer's own role in the group; it picks the button shown on every row and the length of
     * the manage menu.
     */
    private TeamSetting teamSetting;

    /**
     * Holds every member whose memberType is not 0, so creators and admins both land here and are
     * drawn above normalMembers.
     */
    private ArrayList<GroupMember> managers = new ArrayList<>();
    /**
     * Ids already in managers, checked before adding so a user returned again on a later page is
     * not listed twice.
     */
    private HashSet<Integer> managerIds = new HashSet<>();
    private ArrayList<GroupMember> normalMembers = new ArrayList<>();
    private HashSet<Integer> normalMemberIds = new HashSet<>();

    @Override
    public String getScreenName() {
        return "group_member";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate and getExtras() must not be null; a missing "id"
        // gives 0, Bundle's default for getInt.
        groupId = getIntent().getExtras().getInt("id");
        creatorTitle = getIntent().getExtras().getString("creator_title");
        adminTitle = getIntent().getExtras().getString("admin_title");
        super.onCreate(savedInstanceState);

        getZone().addProperties("group_id", groupId);

        setContentView(R.layout.activity_team_member);

        initAppBar(R.id.appbar,
                IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "小组成员", null, null, null, null);

        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Scrolling to the bottom calls loadMembers again, which continues from the current offset
        // instead of starting over.
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadMembers();
            }
        });
        adapter = new MemberAdapter();
        recyclerView.setAdapter(adapter);
        // The decoration reads managers.size() on every layout, so it follows the lists without
        // its own state.
        recyclerView.addItemDecoration(new MemberDividerDecoration());

        // Members are not requested here; loadTeamSetting starts them once the setting arrives.
        loadTeamSetting();
    }

    private void loadTeamSetting() {
        // While the setting loads, a pull on the loading view retries the whole setting request.
        showLoadingView(new PullRefresh.PullRefreshListener() {
            @Override
            public void onRefresh() {
                loadTeamSetting();
            }
        });

        ApiService
                .getInstance()
                .api
                .getMyTeamSetting(groupId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(TeamMemberActivity.this.<TeamSetting>bindToLifecycle())
                .subscribe(new Action1<TeamSetting>() {
                    @Override
                    public void call(TeamSetting setting) {
                        closeLoadingView();

                        teamSetting = setting;
                        // Only now is teamSetting non-null, which bindFollowButton and
                        // MemberMenuAdapter.getCount both dereference.
                        loadMembers();
                    }
                }, new ErrorAction() {
                    @Override
                    public void onError(int code) {
                        showLoadingError();
                    }
                });
    }

    private void loadMembers() {
        // Only the first page covers the screen with the loading view; later pages rely on the
        // list's own bottom spinner.
        if (offset == 0) {
            showLoadingView(new PullRefresh.PullRefreshListener() {
                @Override
                public void onRefresh() {
                    loadMembers();
                }
            });
        }

        ApiService
                .getInstance()
                .api
                .getTeamMembers(groupId, offset, 30)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(TeamMemberActivity.this.<ResponseList<GroupMember>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<GroupMember>>() {
                    @Override
                    public void call(ResponseList<GroupMember> memberResponseList) {
                        if (offset == 0) {
                            closeLoadingView();
                        }

                        // Read before the loop so the offset and bottom-refresh steps below use
                        // this page's state.
                        finished = memberResponseList.isFinish();

                        // Any memberType other than 0 goes to managers, so a page is split between
                        // the two lists in arrival order.
                        for (GroupMember m : memberResponseList.data) {
                            if (m.memberType == 0) {
                                // The role-change handlers below also update these sets when they
                                // move entries between the lists.
                                if (!normalMemberIds.contains(m.user.id)) {
                                    normalMembers.add(m);
                                    normalMemberIds.add(m.user.id);
                                }
                            } else {
                                if (!managerIds.contains(m.user.id)) {
                                    managers.add(m);
                                    managerIds.add(m.user.id);
                                }
                            }
                        }

                        if (!finished) {
                            // The server supplies the next cursor; for example a first page at
                            // offset 0 that reports next 30 makes the following scroll request
                            // members from 30 on.
                            offset = memberResponseList.meta.paging.next;
                        }

                        // loadComplete ends the bottom spinner on every page; turning bottom
                        // refresh off afterwards stops further requests once the last page is in.
                        recyclerView.loadComplete();
                        if (finished) {
                            recyclerView.setBottomRefreshable(false);
                        }

                        // A full refresh is used because a page can add rows to managers, which
                        // shifts every normal member's position down.
                        adapter.notifyDataSetChanged();
                    }
                }, new ErrorAction() {
                    @Override
                    public void onError(int code) {
                        // The same loading view's pull-refresh listener retries loadMembers from
                        // the current offset.
                        showLoadingError();
                        ToastHelper.showError(TeamMemberActivity.this, "未知错误");
                        recyclerView.loadComplete();
                    }
                });
    }

    /**
     * Uses one row layout for every item; positions 0 to managers.size()-1 are managers and the
     * rest index normalMembers.
     */
    class MemberAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MemberViewHolder)holder, position);
        }

        @Override
        public int getItemCount() {
            // Together with bindItem, this treats the two lists as one sequence with managers
            // first.
            return managers.size() + normalMembers.size();
        }

        public MemberViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TeamMemberActivity.this).inflate(R.layout.item_team_member, parent, false);
            return new MemberViewHolder(view);
        }

        public void bindItem(MemberViewHolder holder, int position) {
            final GroupMember member;

            int managerCount = managers.size();
            // With 3 managers, position 2 binds managers.get(2) and position 3 binds
            // normalMembers.get(0).
            if (position < managerCount) {
                member = managers.get(position);
            } else {
                member = normalMembers.get(position - managerCount);
            }

            // Names up to 10 characters are shown whole; a 12-character name shows its first 9
            // characters followed by "...".
            if (member.user.nickname.length() > 10) {
                String shortName = member.user.nickname.substring(0, 9);
                shortName += "...";
                holder.nameView.setText(shortName);
            } else {
                holder.nameView.setText(member.user.nickname);
            }
            holder.identityView.setValue(member.user.level, member.user.identityType, member.user.title);
            holder.avatarView.setAvatarIdentity(member.user.avatar, member.user.identityType);

            // The badge follows memberType: 2 gets creatorTitle, 1 gets adminTitle, and normal
            // members hide the badge.
            if (member.memberType == 2) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(creatorTitle);
                holder.titleView.setTextColor(getResources().getColor(R.color.ColorTextLight));
                holder.titleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_color_12_radius_2dp_stroke_11));
            } else if (member.memberType == 1) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(adminTitle);
                holder.titleView.setTextColor(getResources().getColor(R.color.ColorTextStrong));
                holder.titleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_empty_color_11_radius_2dp));
            } else {
                holder.titleView.setVisibility(View.GONE);
            }

            // Button text and click action depend on both the viewer's role in teamSetting and
            // this member's type.
            bindFollowButton(holder.followView, member);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the viewer's own row opens nothing; other users open their profile
                    // with their id as "uid".
                    if (AccountManager.isOtherUser(member.user)) {
                        Intent intent = new Intent(v.getContext(), OtherUserActivity.class);
                        intent.putExtra("uid", member.user.id);
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }

        /**
         * Three modes by viewer role: an owner sees a manage button on every non-creator row, an
         * admin only on normal members, and other viewers a follow toggle on every row but their
         * own.
         */
        private void bindFollowButton(final TextView followButton, final GroupMember member) {
            if (teamSetting.isOwner()) {
                if (member.memberType == 2) {
                    followButton.setVisibility(View.GONE);
                    // Row views are reused, so the listener is cleared here or a hidden button
                    // would keep the previous member's click action.
                    followButton.setOnClickListener(null);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                    followButton.setText("管理");
                    followButton.setTextColor(getResources().getColor(R.color.ColorTextLight));
                    followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_color_8_radius_2dp));
                    followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMemberMenu(member);
                        }
                    });
                }
            } else if (teamSetting.isAdmin()) {
                // Admins cannot manage the creator or other admins, only memberType 0 rows.
                if (member.memberType == 2 || member.memberType == 1) {
                    followButton.setVisibility(View.GONE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                    followButton.setText("管理");
                    followButton.setTextColor(getResources().getColor(R.color.ColorTextLight));
                    followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_color_8_radius_2dp));
                    followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMemberMenu(member);
                        }
                    });
                }
            } else {
                // user
                if (AccountManager.isCurrentUser(member.user)) {
                    // The viewer's own row has no follow button.
                    followButton.setVisibility(View.GONE);
                    followButton.setOnClickListener(null);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                    // Three labels: not following, following a friend (mutual), and following
                    // without being followed back.
                    if (!member.user.isFollow) {
                        followButton.setText("关注");
                        followButton.setTextColor(getResources().getColor(R.color.ColorTextLight));
                        followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_color_8_radius_2dp));
                    } else {
                        if (member.user.isFriend) {
                            followButton.setText("互相关注");
                            followButton.setTextColor(getResources().getColor(R.color.ColorTextStrong));
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_empty_color_8_radius_2dp));
                        } else {
                            followButton.setText("已关注");
                            followButton.setTextColor(getResources().getColor(R.color.ColorTextStrong));
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_empty_color_8_radius_2dp));
                        }
                    }
                    followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If the login check fails, nothing is sent and the local state stays
                            // as it was.
                            if (!LoginGuard.checkLogin(TeamMemberActivity.this, 20)) {
                                return;
                            }

                            // The local flag is flipped as soon as the request is started, without
                            // waiting for the server, so the label changes at once.
                            if (!member.user.isFollow) {
                                follow(member.user.id);
                                member.user.isFollow = true;
                            } else {
                                unfollow(member.user.id);
                                member.user.isFollow = false;
                            }
                            // Rebinding the same view redraws its label and installs a fresh
                            // listener that reads the new isFollow.
                            bindFollowButton((TextView) v, member);
                        }
                    });
                }
            }
        }

        /**
         * Builds a small list dialog for one member: row 0 removes them from the group and row 1,
         * when present, switches them between admin and normal.
         */
        private void showMemberMenu(final GroupMember member) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TeamMemberActivity.this);
            View view = LayoutInflater.from(TeamMemberActivity.this).inflate(R.layout.dialog_lists, null);
            builder.setView(view);
            TextView title = (TextView)view.findViewById(R.id.dialog_title);
            title.setVisibility(View.GONE);
            ListView listView = (ListView)view.findViewById(R.id.dialog_pack_list);
            // The dialog is created before the click listener is set so the listener can dismiss
            // it.
            final AlertDialog dialog = builder.create();
            // The adapter is given memberType so row 1 reads as demote for an admin and promote
            // for anyone else.
            listView.setAdapter(new MemberMenuAdapter(TeamMemberActivity.this, member.memberType));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if (position == 0) {
                        setVisitor(member.user.id);
                    } else {
                        // Row 1 demotes an admin; for any other type it promotes to admin.
                        if (member.memberType == 1) {
                            setNormal(member.user.id);
                        } else {
                            setAdmin(member.user.id);
                        }
                    }
                }
            });
            // The width is set after show() because the dialog's window layout is applied at that
            // point and an earlier setting can be replaced.
            dialog.show();

            Window dialogWindow = dialog.getWindow();

            if (dialogWindow == null) {
                return;
            }

            // The dialog is fixed at 200dp wide and as tall as its rows.
            int dp200 = DensityUtils.dpToPx(200);
            dialogWindow.setLayout(dp200, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        /**
         * Asks the server to make uid an admin; only on ret_code 0 is the local member moved from
         * normalMembers to the end of managers and given memberType 1, so its badge and buttons
         * change on the next bind.
         */
        private void setAdmin(final int uid) {
            Request request = new Request();
            request.addProperties("uid", uid);
            ApiService
                    .getInstance()
                    .api
                    .setTeamMemberToAdmin(groupId, request)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(TeamMemberActivity.this.<CommonResponse>bindToLifecycle())
                    .subscribe(new Action1<CommonResponse>() {
                        @Override
                        public void call(CommonResponse commonResponse) {
                            if ((Integer)commonResponse.getAdditionalProperties("ret_code") == 0) {
                                GroupMember targetMember = null;
                                // Looks the member up by uid in normalMembers; if they are not
                                // loaded there, the server change still stands but no row moves.
                                for (GroupMember m : normalMembers) {
                                    if (uid == m.user.id) {
                                        targetMember = m;
                                        break;
                                    }
                                }
                                if (targetMember != null) {
                                    normalMembers.remove(targetMember);
                                    normalMemberIds.remove(uid);
                                    targetMember.memberType = 1;
                                    managers.add(targetMember);
                                    managerIds.add(uid);
                                    // Refreshing the adapter also moves the second section header,
                                    // since it sits at the new managers.size().
                                    notifyDataSetChanged();
                                }
                            } else {
                                ToastHelper.showError(TeamMemberActivity.this, "提示管理员失败");
                            }
                        }
                    }, new ErrorAction2(TeamMemberActivity.this, true));
        }

        /**
         * Mirror of setAdmin: on ret_code 0 the member leaves managers, gets memberType 0 and is
         * appended as the last normal member.
         */
        private void setNormal(final int uid) {
            Request request = new Request();
            request.addProperties("uid", uid);
            ApiService
                    .getInstance()
                    .api
                    .setTeamMemberToNormal(groupId, request)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(TeamMemberActivity.this.<CommonResponse>bindToLifecycle())
                    .subscribe(new Action1<CommonResponse>() {
                        @Override
                        public void call(CommonResponse commonResponse) {
                            if ((Integer)commonResponse.getAdditionalProperties("ret_code") == 0) {
                                GroupMember targetMember = null;
                                for (GroupMember m : managers) {
                                    if (uid == m.user.id) {
                                        targetMember = m;
                                        break;
                                    }
                                }
                                if (targetMember != null) {
                                    managers.remove(targetMember);
                                    managerIds.remove(uid);
                                    targetMember.memberType = 0;
                                    normalMembers.add(targetMember);
                                    normalMemberIds.add(uid);
                                    notifyDataSetChanged();
                                }
                            } else {
                                ToastHelper.showError(TeamMemberActivity.this, "降为普通成员失败");
                            }
                        }
                    }, new ErrorAction2(TeamMemberActivity.this, true));
        }

        /**
         * Removes uid from the group; on ret_code 0 the member is dropped from whichever list
         * holds them, checking normalMembers first.
         */
        private void setVisitor(final int uid) {
            Request request = new Request();
            request.addProperties("uid", uid);
            ApiService
                    .getInstance()
                    .api
                    .setTeamMemberToVisitor(groupId, request)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(TeamMemberActivity.this.<CommonResponse>bindToLifecycle())
                    .subscribe(new Action1<CommonResponse>() {
                        @Override
                        public void call(CommonResponse commonResponse) {
                            if ((Integer)commonResponse.getAdditionalProperties("ret_code") == 0) {
                                boolean isDeleted = false;
                                for (GroupMember m : normalMembers) {
                                    if (uid == m.user.id) {
                                        // Breaking right after the removal ends the for-each loop
                                        // before its iterator advances, which would otherwise
                                        // throw ConcurrentModificationException.
                                        normalMembers.remove(m);
                                        notifyDataSetChanged();
                                        isDeleted = true;
                                        break;
                                    }
                                }
                                if (!isDeleted) {
                                    GroupMember targetMember = null;
                                    for (GroupMember m : managers) {
                                        if (uid == m.user.id) {
                                            targetMember = m;
                                            break;
                                        }
                                    }
                                    if (targetMember != null) {
                                        managers.remove(targetMember);
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }, new ErrorAction2(TeamMemberActivity.this, true));
        }

        /**
         * Fire-and-forget follow request with no observeOn, since its success callback is empty;
         * errors go to ErrorAction2.
         */
        private void follow(int uid) {
            Request request = new Request();
            request.addProperties("uid", uid);
            ApiService
                    .getInstance()
                    .api
                    .addFollow(request)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {

                        }
                    }, new ErrorAction2(TeamMemberActivity.this, true));
            // The trace is recorded as soon as the request is subscribed, whatever its outcome;
            // unfollow records with 1 as the first argument instead of 0.
            TraceManager.getInstance().traceUserFollow(0, 6, uid);
        }

        /**
         * Same shape as follow, but both success and error callbacks are empty, so a failure here
         * shows nothing.
         */
        private void unfollow(int uid) {
            Request request = new Request();
            request.addProperties("uid", uid);
            ApiService
                    .getInstance()
                    .api
                    .removeFollow(request)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
            TraceManager.getInstance().traceUserFollow(1, 6, uid);
        }
    }

    /**
     * Looks up each subview once per inflated row so bindItem can set them directly on reuse.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {
        private UserAvatarView avatarView;
        KzTextView nameView;
        KzTextView titleView;
        KzTextView followView;
        UserIdentityView identityView;

        MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
            nameView = (KzTextView) itemView.findViewById(R.id.name);
            titleView = (KzTextView) itemView.findViewById(R.id.title);
            followView = (KzTextView) itemView.findViewById(R.id.follow_state);
            identityView = (UserIdentityView) itemView.findViewById(R.id.uiv_identity_group);
        }
    }

    /**
     * Reserves a 30dp gap above the first row of each section for a header label, a 1dp gap above
     * every other row and below the last row, and paints those gaps in the divider color.
     */
    class MemberDividerDecoration extends RecyclerView.ItemDecoration {

        private Paint linePaint = new Paint();
        private Paint textPaint = new Paint();
        /**
         * Pixel sizes are converted from dp once here and reused on every draw.
         */
        private int headerHeight, dividerHeight;
        private int textX, textPadding;

        public MemberDividerDecoration() {
            linePaint.setColor(getResources().getColor(R.color.ColorBgDivider));
            textPaint.setColor(getResources().getColor(R.color.skin_color_2));
            textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.SizeM));
            textPaint.setTextAlign(Paint.Align.LEFT);

            headerHeight = DensityUtils.dpToPx(30);
            dividerHeight = DensityUtils.dpToPx(1);
            textX = DensityUtils.dpToPx(12);
            textPadding = DensityUtils.dpToPx(12);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Only attached children are visited; each one's gap is drawn against the child above
            // it.
            int childCount = parent.getChildCount();

            if (childCount == 0) {
                return;
            }

            View lastView = null;

            for (int i = 0; i < childCount; i++) {
                View currentView = parent.getChildAt(i);
                // A child being removed can report position -1; getItemOffsets then leaves the
                // rect all zero, so nothing is drawn for it.
                drawHeader(c, parent, state, lastView, currentView, parent.getChildAdapterPosition(currentView));

                // The previous child's bottom marks where the current child's gap begins.
                lastView = currentView;
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The base call sets all four sides to 0, so only top and bottom are set below.
            super.getItemOffsets(outRect, view, parent, state);

            int position = parent.getChildAdapterPosition(view);
            // -1 is RecyclerView.NO_POSITION, for a view with no adapter position.
            if (position == -1) {
                return;
            }

            // With 3 managers, positions 0 and 3 get the tall header gap and all others the 1dp
            // divider; with no managers both header tests fall on position 0.
            if (isHeaderPosition(position)) {
                outRect.top = headerHeight;
            } else {
                outRect.top = dividerHeight;
            }

            // Only the final row gets a bottom divider, using the item count from state.
            if (position == state.getItemCount() - 1) {
                outRect.bottom = dividerHeight;
            }
        }

        private boolean isHeaderPosition(int position) {
            // The header positions are the start of managers and the start of normalMembers.
            return position == 0 || position == managers.size();
        }

        /**
         * Paints the gap above currentView and the bottom divider when present, then adds the
         * section label on header rows; header gaps span from x 0, plain dividers start at
         * textPadding so they look inset.
         */
        private void drawHeader(Canvas c, RecyclerView parent, RecyclerView.State state, View topView, View currentView, int position) {
            if (topView == null && currentView == null) {
                return;
            }

            boolean hasHeader = isHeaderPosition(position);

            Rect headerRect = new Rect();
            // Reuses getItemOffsets to learn the gap size, so the drawn gaps match the space
            // reserved in layout.
            getItemOffsets(headerRect, currentView, parent, state);

            if (headerRect.top != 0) {
                int top;

                if (topView == null) {
                    // For the topmost visible child there is no view above, so the gap is measured
                    // upward from its own top.
                    top = currentView.getTop() - headerRect.top;
                } else {
                    top = topView.getBottom();
                }

                int x = hasHeader ? 0 : textPadding;
                c.drawRect(x, top,
                        currentView.getWidth(), top + headerRect.top,
                        linePaint);
            }

            // A non-zero bottom only occurs on the last item, which gets an inset line under it.
            if (headerRect.bottom != 0) {
                int top = currentView.getBottom();
                c.drawRect(textPadding, top,
                        currentView.getWidth(), top + headerRect.bottom,
                        linePaint);
            }

            if (hasHeader) {
                if (position == 0) {
                    // Position 0 gets the managers label and the other header position the members
                    // label.
                    drawHeaderText(c, parent, state, topView, currentView, "组长&管理员");
                } else {
                    drawHeaderText(c, parent, state, topView, currentView, "组员");
                }
            }
        }
        
        /**
         * Draws the label inside the header gap, starting textX from the left and roughly centred
         * vertically.
         */
        private void drawHeaderText(Canvas c, RecyclerView parent, RecyclerView.State state, View topView, View currentView, String header) {
            if (topView == null && currentView == null) {
                return;
            }

            Rect headerRect = new Rect();
            getItemOffsets(headerRect, currentView, parent, state);
            if (headerRect.top != 0) {
                int top;

                if (topView == null) {
                    top = currentView.getTop() - headerRect.top;
                } else {
                    top = topView.getBottom();
                }

                float x = textX;
                // Text height is descent minus ascent from the font metrics, i.e. the full height
                // of a line in this paint.
                float textHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
                // drawText takes a baseline, so it is placed half a text height below the gap's
                // middle; with top 100, a 90px gap and 40px text, y = 100 + 45 + 20 = 165.
                float y = top + headerRect.top / 2 + textHeight / 2;

                c.drawText(header, x, y, textPaint);
            }
        }
    }

    /**
     * Supplies rows for the manage dialog; row 0 always reads as remove, row 1 as demote or
     * promote according to type.
     */
    public class MemberMenuAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        Context context;
        int type; // 1 --- admin(降为普通成员), otherwise --- member(提升为管理员)

        public MemberMenuAdapter(Context context, int type){
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.type = type;
        }

        @Override
        public int getCount() {
            // An admin viewer gets only the remove row; the owner also gets the role row, since
            // only those two roles see the manage button.
            if (teamSetting.isAdmin()) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public Object getItem(int position) {
            // No item objects exist; the dialog's click listener works from position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuHolder holder = null;
            // Reuses a recycled row through the holder stored in its tag, inflating only when none
            // is given.
            if(convertView==null){
                holder = new MenuHolder();
                convertView = inflater.inflate(R.layout.item_text, null);
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            }else{
                holder = (MenuHolder) convertView.getTag();
            }

            if (position == 0) {
                holder.textView.setText("删除该组员");
            } else {
                if (type == 1) {
                    holder.textView.setText("降为普通成员");
                } else {
                    holder.textView.setText("提升为管理员");
                }
            }
            return convertView;
        }

        class MenuHolder {
            TextView textView;
        }
    }
}
