/*
 * Lists the applications to join one group, whose id comes from the intent extra "id", page by
 * page, and lets the user agree to or reject each applicant. loadApplies asks getTeamApplied for
 * 20 entries from cursor, appends applicants whose user id is not yet known, advances cursor from
 * the paging meta and redraws ApplyAdapter; reaching the bottom loads the next page until a
 * response reports finished. Each row shows avatar, name, description and level, opens the
 * applicant's profile on tap, and shows action buttons by the member's state. Agree and reject
 * send dealTeamApplied with op 2 or 3 and update the row at once.
 */
package com.netease.gamecenter.team;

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
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.CommonResponse;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.HashSet;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DensityUtil;
import unnamed.DrawableUtils;
import unnamed.GroupMember;
import unnamed.NoOpErrorHandler;
import unnamed.NotificationPopup;

public class TeamAppliedActivity extends SecondaryBaseActivity {

    @Override
    public String getScreenName() {
        return "group_apply_manage";
    }

    /**
     * Read in onCreate; if the extras carry no int under "id", getInt yields 0.
     */
    private int teamId;
    private XRecyclerView recyclerView;
    private View emptyView;
    private ApplyAdapter adapter;

    /**
     * Offset passed to getTeamApplied; starts at 0 and is replaced by the server's next value
     * after each page that is not the last.
     */
    private int cursor = 0;
    /**
     * Set from every response; once true, bottom loading is switched off.
     */
    private boolean isFinished = false;
    /**
     * Backing list for ApplyAdapter in display order; appliedUserIds holds the user ids already in
     * it so overlapping pages never add a row twice.
     */
    private ArrayList<GroupMember> applyList = new ArrayList<>();
    private HashSet<Integer> appliedUserIds = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamId = getIntent().getExtras().getInt("id");
        setContentView(R.layout.activity_team_applied);
        initAppBar(R.id.appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary),
                "新组员", null, null, null, null);

        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        emptyView = findViewById(R.id.blank);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadApplies();
            }
        });
        adapter = new ApplyAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration());
        // Loads the first page; later pages come only from the bottom-refresh listener.
        loadApplies();
    }

    private void loadApplies() {
        // Requests run on the io scheduler and results arrive on the main thread, composed with
        // bindToLifecycle() so the subscription follows the activity's lifecycle.
        ApiService.getInstance().api.getTeamApplied(teamId, cursor, 20)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Action1<ResponseList<GroupMember>>() {
                    @Override
                    public void call(ResponseList<GroupMember> response) {
                        TeamAppliedActivity.this.closeLoadingView();
                        isFinished = response.isFinish();

                        // skip applicants that are already listed
                        for (GroupMember item : response.data) {
                            // If the first page held users 5 and 7 and the next returns 7 and 9,
                            // only 9 is appended.
                            if (!appliedUserIds.contains(item.user.id)) {
                                applyList.add(item);
                                appliedUserIds.add(item.user.id);
                            }
                        }
                        // The cursor only moves while pages remain; on the final page it stays put
                        // and bottom loading is disabled instead.
                        if (!isFinished) cursor = response.meta.paging.next;
                        recyclerView.loadComplete();
                        if (isFinished) {
                            recyclerView.setBottomRefreshable(false);
                            // The empty view appears only when all pages are loaded and no
                            // applicant was kept, not after an empty page that is not the last.
                            if (applyList.isEmpty())
                                emptyView.setVisibility(View.VISIBLE);
                        }
                        // The whole list is redrawn because the dedupe step may add fewer rows
                        // than the page contained.
                        adapter.notifyDataSetChanged();
                    }
                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int code) {
                        // On failure cursor and list stay unchanged, so the next bottom scroll
                        // requests the same page again.
                        TeamAppliedActivity.this.closeLoadingView();
                        NotificationPopup.showError(TeamAppliedActivity.this, "未知错误");
                        recyclerView.loadComplete();
                    }
                });
    }

    class ApplyViewHolder extends RecyclerView.ViewHolder {
        KzTextView nameView;
        KzTextView detailView;
        KzTextView agreeButton;
        KzTextView rejectButton;
        private UserAvatarView avatarView;
        UserIdentityView identityView;

        ApplyViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar_view);
            nameView = itemView.findViewById(R.id.name);
            detailView = itemView.findViewById(R.id.detail);
            agreeButton = itemView.findViewById(R.id.agree_btn);
            rejectButton = itemView.findViewById(R.id.reject_btn);
            identityView = itemView.findViewById(R.id.item_apply_user_identity);
        }
    }

    /**
     * Reads applyList directly and is told of changes only by loadApplies; action buttons change a
     * row by rebinding its views rather than through the adapter.
     */
    class ApplyAdapter extends RecyclerView.Adapter {

        private ApplyAdapter() {}

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.bindApply((ApplyViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.createApplyHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return applyList == null ? 0 : applyList.size();
        }

        public ApplyViewHolder createApplyHolder(ViewGroup parent, int itemType) {
            // Inflates with the activity as context, so the row views carry the activity's theme
            // and resources.
            View itemView = LayoutInflater.from(TeamAppliedActivity.this).inflate(R.layout.item_team_applied, parent, false);
            return new ApplyViewHolder(itemView);
        }

        public void bindApply(ApplyViewHolder holder, int position) {
            final GroupMember member = applyList.get(position);
            if (member != null) {
                holder.nameView.setText(member.user.nickname);
                holder.detailView.setText(member.description);
                holder.avatarView.setAvatarIdentity(member.user.avatar, member.user.identityType);
                // Action buttons depend on the member's state and are rebound in place when that
                // state changes.
                bindActionButtons(holder.agreeButton, holder.rejectButton, member);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), OtherUserActivity.class);
                        intent.putExtra("uid", member.user.id);
                        v.getContext().startActivity(intent);
                    }
                });

                // The level badge shows only for common users; the GONE branch is required because
                // recycled holders may still show it from an earlier row.
                if (member.user.identityType == User.IDENTITY_TYPE_COMMON) {
                    holder.identityView.setVisibility(View.VISIBLE);
                    holder.identityView.setValue(member.user.level, member.user.identityType);
                } else
                    holder.identityView.setVisibility(View.GONE);
            }
        }

        /**
         * Maps the member's state onto the two buttons: isJoined shows clickable agree and reject
         * buttons, isPending shows a plain agree label with reject hidden, and isRejected shows a
         * plain reject label with agree hidden.
         */
        private void bindActionButtons(final TextView agreeView, final TextView rejectView, final GroupMember member) {
            if (member.isJoined()) {
                agreeView.setVisibility(View.VISIBLE);
                agreeView.setText("同意");
                agreeView.setTextColor(getResources().getColor(R.color.ColorTextLight));
                agreeView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_color_8_radius_2dp));
                agreeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agreeApply(member.user.id);
                        // The row switches state right away. The request's outcome is not
                        // awaited; a failure is reported with an error popup.
                        member.setPending();
                        // Rebinding the same two views redraws this row in its new state without
                        // notifying the adapter.
                        bindActionButtons(agreeView, rejectView, member);
                    }
                });

                rejectView.setVisibility(View.VISIBLE);
                rejectView.setText("拒绝");
                rejectView.setTextColor(getResources().getColor(R.color.skin_color_8));
                rejectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rejectApply(member.user.id);
                        // Like agree, the row switches to the rejected state without waiting for
                        // the request's outcome.
                        member.setRejected();
                        bindActionButtons(agreeView, rejectView, member);
                    }
                });
            } else if (member.isPending()) {
                agreeView.setVisibility(View.VISIBLE);
                agreeView.setText("已同意");
                agreeView.setTextColor(getResources().getColor(R.color.skin_color_2));
                agreeView.setBackgroundDrawable(null);
                // Removing the listener means a second tap cannot send another request for this
                // member.
                agreeView.setOnClickListener(null);

                // INVISIBLE rather than GONE keeps the button's space, so the remaining label does
                // not shift in the row.
                rejectView.setVisibility(View.INVISIBLE);
            } else if (member.isRejected()) {
                rejectView.setVisibility(View.VISIBLE);
                rejectView.setText("已拒绝");
                rejectView.setTextColor(getResources().getColor(R.color.skin_color_2));
                rejectView.setOnClickListener(null);

                agreeView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Sends op 2 for the applicant's uid against this screen's teamId; rejectApply is
         * identical except for op 3.
         */
        private void agreeApply(int uid) {
            Request request = new Request();
            request.addProperties("uid", uid);
            request.addProperties("op", 2);

            // A finished request leaves the row as it is; a failed one shows an error popup.
            ApiService.getInstance().api.dealTeamApplied(teamId, request)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                    .subscribe(new Action1<CommonResponse>() {
                        @Override
                        public void call(CommonResponse commonResponse) {

                        }
                    }, new NoOpErrorHandler() {
                        @Override
                        public void onErrorFinished(int code) {
                            NotificationPopup.showError(TeamAppliedActivity.this, "未知错误");
                        }
                    });
        }

        private void rejectApply(int uid) {
            Request request = new Request();
            request.addProperties("uid", uid);
            request.addProperties("op", 3);

            // As in agreeApply, a finished request leaves the row untouched and a failed one only
            // shows an error popup.
            ApiService.getInstance().api.dealTeamApplied(teamId, request)
                    .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                    .subscribe(new Action1<CommonResponse>() {
                        @Override
                        public void call(CommonResponse commonResponse) {

                        }
                    }, new NoOpErrorHandler() {
                        @Override
                        public void onErrorFinished(int code) {
                            NotificationPopup.showError(TeamAppliedActivity.this, "未知错误");
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Draws a 1dp bar under each attached row, starting 12dp from the left and ending at the row's
     * width, in the space getItemOffsets reserves below it.
     */
    class DividerDecoration extends RecyclerView.ItemDecoration {
        private Paint paint;
        private int dividerHeight;
        private int dividerStartX;

        public DividerDecoration() {
            paint = new Paint();
            paint.setColor(getResources().getColor(R.color.ColorBgDivider));
            dividerHeight = DensityUtil.dpToPx(1);
            dividerStartX = DensityUtil.dpToPx(12);
        }

        private void drawDivider(Canvas canvas, RecyclerView parent, RecyclerView.State state, View child) {
            if (child == null) return;
            Rect rect = new Rect();
            // Reuses getItemOffsets to learn whether this child was given bottom space; zero means
            // it has no adapter position, so nothing is drawn.
            getItemOffsets(rect, child, parent, state);
            if (rect.bottom != 0) {
                int top = child.getBottom();
                // If dividerHeight is 3 pixels, a row whose bottom edge is at y=200 gets a bar
                // from 200 to 203.
                int bottom = rect.bottom + top;
                canvas.drawRect(dividerStartX, top, child.getWidth(), bottom, paint);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();
            if (childCount == 0)
                return;
            for (int index = 0; index < childCount; index++) {
                drawDivider(c, parent, state, parent.getChildAt(index));
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // only children that still have an adapter position get a divider
            if (parent.getChildAdapterPosition(view) != RecyclerView.NO_POSITION)
                outRect.bottom = dividerHeight;
        }
    }
}
