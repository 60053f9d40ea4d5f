/*
 * Shows a paged list of users who are followed by, or who follow, either the signed-in user or the
 * user whose id arrives in the intent. onCreate reads the list kind and user id, wires the views
 * and starts the first load. loadData picks one of four API calls and hands each reply to
 * handleResponse. handleResponse merges the page into a shared de-duplicated list and remembers
 * the next page number. The inner adapter draws each row from that same list. Its follow button
 * updates the row's flags at once and sends the follow or unfollow request in the background.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.api.Request;
import com.netease.gamecenter.api.Response;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.LevelView;
import com.netease.gamecenter.view.LoadingView;
import com.netease.gamecenter.view.XRecyclerView;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AvatarHelper;
import unnamed.ErrorHandler;
import unnamed.LoginManager;
import unnamed.NavIcons;

public class FollowActivity extends SecondaryBaseActivity {

    /**
     * List kind from the "type" extra: 1 uses the follows endpoints and 2 the fans endpoints; any
     * other value makes loadData send no request.
     */
    private int type = 1;
    /**
     * Set from the "userId" extra; -1 (also the default) means the signed-in user's own lists,
     * which alone get follow buttons.
     */
    private int userId;
    /**
     * Page number sent with each request; 0 makes handleResponse replace the list instead of
     * appending to it.
     */
    private int nextPage = 0;
    private boolean isFinished = false;
    /**
     * Ids already in users, so a user repeated across pages is added once.
     */
    private Set<Integer> userIds = new HashSet<Integer>();
    private List<User> users = new ArrayList<User>();
    private XRecyclerView recyclerView;
    private KzBlankView emptyView;
    private FollowAdapter followAdapter;
    /**
     * Stays false until a reply arrives, so the empty view is not shown before the first load
     * ends.
     */
    private boolean isLoaded = false;

    @Override
    protected String getPageName() {
        return "Follow";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 1);
        userId = getIntent().getIntExtra("userId", -1);
        setContentView(R.layout.activity_follow);
        String title = "";
        String emptyText = "";
        switch (type) {
            case 1:
                title = "关注玩家";
                emptyText = "暂无关注";
                break;
            case 2:
                title = "粉丝";
                emptyText = "暂无粉丝";
                break;
        }
        initAppBar(R.id.activity_follow_appbar, NavIcons.tinted(R.drawable.icon_72_goback, R.color.ColorIconSecondary), title, null, null, null, null);
        appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        followAdapter = new FollowAdapter(type);
        // Follow buttons appear only when viewing your own lists, where userId is -1.
        if (userId == -1) {
            followAdapter.setShowFollowButton(true);
        } else {
            followAdapter.setShowFollowButton(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Scrolling to the bottom and the loading view's retry both call loadData, which requests
        // whatever nextPage holds.
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        recyclerView.setAdapter(followAdapter);
        loadingView.setOnLoadListener(new LoadingView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadData();
            }
        });
        emptyView = (KzBlankView) findViewById(R.id.activity_follow_empty);
        emptyView.setText(emptyText);
        // Runs before any data arrives: users is empty and isLoaded false, so the list stays
        // visible and the empty view hidden.
        refreshViews();
        loadingView.startLoading();
        loadData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadData() {
        // Each call asks for 20 users at nextPage; with userId -1 the "my" endpoints are used and
        // no user id is sent.
        Observable<? extends ListResponse<User>> o = null;
        switch (type) {
            case 1:
                if (userId == -1) {
                    o = ApiService.getInstance().api.getMyFollows(20, nextPage);
                } else {
                    o = ApiService.getInstance().api.getFollows(userId, 20, nextPage);
                }
                break;
            case 2:
                if (userId == -1) {
                    o = ApiService.getInstance().api.getMyFans(20, nextPage);
                } else {
                    o = ApiService.getInstance().api.getFans(userId, 20, nextPage);
                }
                break;
        }
        if (o != null) {
            // The request runs on the io scheduler and the reply is handled on the main thread;
            // bindUntilEvent drops the subscription at DESTROY, so no callback touches views of a
            // destroyed activity.
            o.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<ListResponse<User>>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<ListResponse<User>>() {
                @Override
                public void call(ListResponse<User> userList) {
                    // Set before handleResponse so its refreshViews can show the empty view when
                    // the first page comes back with no users.
                    FollowActivity.this.isLoaded = true;
                    loadingView.finishLoading();
                    handleResponse(userList);
                }
            }, new ErrorHandler(this, loadingView) {
                @Override
                public void onError(int error) {
                    super.onError(error);
                    // On failure, bottom loading stays on unless an earlier reply marked the last
                    // page, so scrolling down retries the same nextPage; loadComplete ends the
                    // loading indicator.
                    recyclerView.setBottomRefreshable(!isFinished);
                    recyclerView.loadComplete();
                    refreshViews();
                }
            });
        }
    }

    private void refreshViews() {
        // && binds tighter than ||, so the empty view shows when users is null, or when it is
        // empty and a reply has come back; an empty list before any reply keeps the list visible.
        if (users == null || users.size() == 0 && isLoaded) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Passes the activity's own list, so the adapter and this activity share one list object.
        followAdapter.setData(users);
    }

    private void handleResponse(ListResponse<User> userList) {
        // A missing reply or missing data changes nothing, not even isFinished or nextPage.
        if (userList == null || userList.data == null) {
            return;
        }
        isFinished = userList.isFinish();
        // The first page (nextPage 0) replaces what is held, so both the list and the id set are
        // cleared together to stay in step.
        if (nextPage == 0) {
            users.clear();
            userIds.clear();
        }
        for (User user : userList.data) {
            // On the follows list every returned user is followed, so isFollow is forced true for
            // the button state.
            if (type == 1) {
                user.isFollow = true;
            }
            // Example: if page 0 held id 7 and page 1 returns ids 7 and 9, only 9 is appended.
            if (!userIds.contains(user.id)) {
                users.add(user);
                userIds.add(user.id);
            }
        }
        refreshViews();
        // Bottom loading is turned off once the reply says it is the last page.
        recyclerView.setBottomRefreshable(!isFinished);
        recyclerView.loadComplete();

        // nextPage only moves when paging info is present; otherwise the next load asks for the
        // same page again and the id set keeps repeats out.
        if (userList.meta != null && userList.meta.paging != null) {
            nextPage = userList.meta.paging.next;
        }
    }

    /**
     * Looks up the row views once per inflated row; AvatarHelper configures the portrait view when
     * the holder is made.
     */
    class FollowViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        KzTextView nameView;
        LevelView levelView;
        KzTextView followButton;

        FollowViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.portrait);
            AvatarHelper.setupPortrait(avatar);
            nameView = (KzTextView) itemView.findViewById(R.id.name);
            levelView = (LevelView) itemView.findViewById(R.id.level);
            followButton = (KzTextView) itemView.findViewById(R.id.follow_state);
        }
    }


    /**
     * Binds the shared user list to rows. type and showFollowButton are fixed once in onCreate and
     * decide the button's text, style and click behaviour.
     */
    class FollowAdapter extends RecyclerView.Adapter {
        int type;
        List<User> users;
        boolean showFollowButton = true;

        FollowAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getItemCount() {
            // users is null until the first setData call, so a count asked for earlier is 0.
            return users == null ? 0 : users.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FollowViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public FollowViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_follow, null);
            return new FollowViewHolder(view);
        }

        public void bindItem(FollowViewHolder holder, int position) {
            // A null entry leaves the recycled row showing its earlier content.
            final User user = users.get(position);
            if (user == null) {
                return;
            }
            holder.nameView.setText(user.nickname);
            holder.levelView.setLevel(user.level, user.userType, false);
            AvatarHelper.loadAvatar(holder.avatar, user.avatar);
            updateFollowButton(holder.followButton, user);
            // Runs after updateFollowButton, so a row for the signed-in user hides the button even
            // when buttons are enabled.
            if (LoginManager.isSelf(user)) {
                holder.followButton.setVisibility(View.INVISIBLE);
            } else if (showFollowButton) {
                holder.followButton.setVisibility(View.VISIBLE);
            }
            // A new listener is attached on every bind so it captures this row's current User
            // rather than one from an earlier bind of the recycled view.
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag flips right away, before the server replies. On type 1 rows
                    // isFollow is toggled. On type 2 rows isFriend is toggled, because
                    // updateFollowButton reads isFriend there.
                    if (type == 1) {
                        if (!user.isFollow) {
                            followUser(user.id, (Activity) view.getContext());
                            user.isFollow = true;
                        } else {
                            unfollowUser(user.id);
                            user.isFollow = false;
                        }
                    } else if (type == 2) {
                        if (user.isFriend) {
                            unfollowUser(user.id);
                            user.isFriend = false;
                        } else {
                            followUser(user.id, (Activity) view.getContext());
                            user.isFriend = true;
                        }
                    }
                    // view is the clicked follow button, so the cast reaches the same KzTextView
                    // that bindItem styled.
                    updateFollowButton((TextView)view, user);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the tapped user's profile, passing the id under the "uid" extra.
                    Intent intent = new Intent(v.getContext(), OtherUserActivity.class);
                    intent.putExtra("uid", user.id);
                    v.getContext().startActivity(intent);
                }
            });
        }

        /**
         * Keeps the given list by reference and redraws every row, so later changes to that list
         * show up on the next notify.
         */
        public void setData(List<User> users) {
            this.users = users;
            notifyDataSetChanged();
        }

        private void setShowFollowButton(boolean b) {
            showFollowButton = b;
        }

        /**
         * With buttons disabled the view is GONE. Otherwise type 1 shows three states (not
         * followed, followed, mutual) from isFollow then isFriend. Type 2 shows two states from
         * isFriend alone.
         */
        private void updateFollowButton(TextView followButton, User user) {
            if (!showFollowButton) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                Context context = followButton.getContext();
                if (type == 1) { // 关注玩家
                    if (!user.isFollow) { // 未关注
                        followButton.setText("关注");
                        followButton.setTextColor(context.getResources().getColor(R.color.ColorTextLight));
                        followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_follow_btn_bg_2));
                    } else { //已关注
                        if (user.isFriend) {
                            followButton.setText("互相关注");
                            followButton.setTextColor(context.getResources().getColor(R.color.ColorTextStrong));
                            followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_follow_btn_bg_1));
                        } else {
                            followButton.setText("已关注");
                            followButton.setTextColor(context.getResources().getColor(R.color.ColorTextStrong));
                            followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_follow_btn_bg_1));
                        }
                    }
                } else if (type == 2) { //粉丝
                    if (user.isFriend) {
                        followButton.setText("已关注");
                        followButton.setTextColor(context.getResources().getColor(R.color.ColorTextStrong));
                        followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_follow_btn_bg_1));
                    } else {
                        followButton.setText("关注");
                        followButton.setTextColor(context.getResources().getColor(R.color.ColorTextLight));
                        followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_follow_btn_bg_2));
                    }
                }
            }
        }

        /**
         * The request runs on the io scheduler with no observeOn; the empty success callback
         * ignores the reply and failures go to ErrorHandler with the given activity.
         */
        private void followUser(int uid, Activity activity) {
            Request request = new Request();
            request.addProperties("uid", uid);
            ApiService.getInstance().api.addFollow(request).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).subscribe(new Action1<Response>() {
                @Override
                public void call(Response response) {
                }
            }, new ErrorHandler(activity, true));
        }

        private void unfollowUser(int uid) {
            Request request = new Request();
            request.addProperties("uid", uid);
            // The reply is ignored; a failure goes to ErrorHandler and the flag flipped in the
            // click handler is set back, so the button matches the server again.
            final int failedUid = uid;
            // observeOn moves callbacks to the main thread because onError below edits the shared
            // list and calls notifyDataSetChanged.
            ApiService.getInstance().api.removeFollow(request).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Response>() {
                @Override
                public void call(Response response) {
                }
            }, new ErrorHandler(FollowActivity.this, true) {
                @Override
                public void onError(int error) {
                    super.onError(error);
                    // Every entry with the failed id is reset, using the same flag the click
                    // handler toggled for this list type.
                    if (users != null) {
                        for (User u : users) {
                            if (u != null && u.id == failedUid) {
                                if (type == 1) {
                                    u.isFollow = true;
                                } else if (type == 2) {
                                    u.isFriend = true;
                                }
                            }
                        }
                    }
                    // Redraws all rows, because the position of the restored user is not tracked.
                    notifyDataSetChanged();
                }
            });
        }
    }


}
