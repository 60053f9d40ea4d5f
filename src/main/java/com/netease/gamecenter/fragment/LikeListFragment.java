/*
 * Shows users ranked by the likes on their comments, fetched page by page from one of two server
 * calls chosen by the type argument. onCreateView sets up the list and loads the first page, and
 * each later page comes when the list's bottom refresh fires. Each response is appended to the
 * shared users list and moves nextOffset forward by its size. The adapter's rows read that same
 * list, so a row's position is also its rank.
 */
package com.netease.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.NoOpErrorHandler;

/**
 * Ranks commentators by the likes their comments got: the "type" argument 1 ranks the recent
 * likes, 2 the likes of all time. Pages of 20 load as the list reaches its end; a row opens the
 * user.
 */
public class LikeListFragment extends BaseFragment {
    /**
     * Read from the arguments. It picks both the server call in loadUsers and which like count a
     * row shows, and any value but 2 acts as the recent ranking.
     */
    private int type = 1;
    /**
     * Number of users loaded so far, sent as the offset of the next request. At 0 the next
     * response replaces the list instead of extending it.
     */
    private int nextOffset = 0;
    /**
     * Filled by the response handler and read by the adapter.
     */
    private List<User> users = new ArrayList<>();
    private XRecyclerView listView;
    private UserAdapter adapter = new UserAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            type = getArguments().getInt("type", 1);
        }
        View view = inflater.inflate(R.layout.fragment_like_list, container, false);
        listView = (XRecyclerView) view.findViewById(R.id.like_list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadUsers();
            }
        });
        listView.setAdapter(adapter);
        // Reset so a recreated view starts at the first page and its first response clears users
        // left from an earlier view.
        nextOffset = 0;
        loadUsers();
        return view;
    }

    private void loadUsers() {
        // Pages hold 20 users. After two full pages nextOffset is 40, so the third request asks
        // for users from 40 onward.
        Observable<ResponseList<User>> request = type == 2
                ? ApiService.getInstance().api.getTopCommentators(20, nextOffset)
                : ApiService.getInstance().api.getHotCommentators(20, nextOffset);
        request.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseList<User>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<User>>() {
                    @Override
                    public void call(ResponseList<User> response) {
                        // Only the first page replaces the list; later pages append to it.
                        if (nextOffset == 0) {
                            users.clear();
                        }
                        // A response with null data leaves the offset as it was, so the next load
                        // asks for the same page again.
                        if (response.data != null) {
                            users.addAll(response.data);
                            nextOffset += response.data.size();
                        }
                        adapter.notifyDataSetChanged();
                        // Bottom refresh stays on until the server reports the list finished.
                        listView.setBottomRefreshable(!response.isFinish());
                        listView.loadComplete();
                    }
                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int code) {
                        // Errors only mark the load as failed: users and nextOffset are left
                        // untouched, so the next load repeats the same offset.
                        listView.loadFailed();
                    }
                });
    }

    /**
     * Rows map one to one onto users, in load order.
     */
    class UserAdapter extends RecyclerView.Adapter<UserHolder> {
        @Override
        public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_like_list, parent, false));
        }

        @Override
        public void onBindViewHolder(UserHolder holder, int position) {
            holder.bind(users.get(position), position);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    class UserHolder extends RecyclerView.ViewHolder {
        TextView rankText;
        UserAvatarView avatarView;
        TextView nameText;
        UserIdentityView identityView;
        TextView likeCountText;

        UserHolder(View itemView) {
            super(itemView);
            rankText = (TextView) itemView.findViewById(R.id.item_like_list_rank_text);
            avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
            nameText = (TextView) itemView.findViewById(R.id.item_like_list_name);
            identityView = (UserIdentityView) itemView.findViewById(R.id.item_like_list_user_life_identity);
            likeCountText = (TextView) itemView.findViewById(R.id.item_explore_usr_like_count);
        }

        void bind(final User user, int position) {
            // Ranks are one-based, so the row at position 0 shows 1.
            rankText.setText(String.valueOf(position + 1));
            avatarView.setAvatarIdentity(user.avatar, user.identityType);
            nameText.setText(user.nickname);
            identityView.setValue(user.level, user.identityType);
            // Type 2 shows all-time likes and anything else shows recent likes, matching the
            // ranking that was requested.
            likeCountText.setText(String.valueOf(type == 2 ? user.totalLike : user.recentLike));
            // The listener is set again on each bind, so a reused row opens the user it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OtherUserActivity.class);
                    intent.putExtra("uid", user.id);
                    startActivity(intent);
                }
            });
        }
    }
}
