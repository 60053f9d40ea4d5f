/*
 * Shows user search results (search type 2) on top of the shared search base. Found pages
 * accumulate in users, de-duplicated by id and cleared on the first page, and are handed to
 * UserListAdapter. When the search finds nothing, up to three suggested users from the response
 * fill fixed slots with avatar, name, identity and a follow button. Pressing the follow button
 * checks login, sends a follow or unfollow request, flips the user's isFollow flag without waiting
 * for the response, and redraws the button through setFollowState.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.SearchResult;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.ypw.android.business.data.dto.Request;
import com.netease.ypw.android.business.data.dto.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.ActivityErrorHandler;
import unnamed.TraceManager;
import unnamed.LoginGuard;
import unnamed.UserListAdapter;

public class SearchUserFragment extends SearchBaseFragment {
    @Override
    public String getTraceName() {
        return "user_search";
    }

    private View emptyView;
    private UserListAdapter adapter;
    /**
     * Ids of users already added across pages, used to skip repeats.
     */
    private Set<Integer> seenIds = new HashSet<>();
    private List<User> users = new ArrayList<>();

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public String getTypeName() {
        return "用户";
    }

    @Override
    protected int getSearchType() {
        return 2;
    }

    @Override
    protected void clearResults() {
        users.clear();
        seenIds.clear();
    }

    @Override
    protected void onResult(SearchResult searchResult) {
        for (User user : searchResult.users) {
            if (!seenIds.contains(user.id)) {
                users.add(user);
                seenIds.add(user.id);
            }
        }
        // The adapter receives the same list object each time, with new unique users appended.
        adapter.setData(users);
        if (searchResult.isFinish()) {
            listView.setFooterVisiableHeight(0);
        }
    }

    @Override
    protected void onEmptyResult(SearchResult searchResult) {
        // The title above the slots is shown only when the response has suggested users.
        if (searchResult.users.isEmpty()) {
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Three fixed slots; those past the number of users become INVISIBLE and keep their layout
        // space.
        for (int i = 0; i < 3; i++) {
            if (i < searchResult.users.size()) {
                final User user = searchResult.users.get(i);
                this.itemHolders[i].root.setVisibility(View.VISIBLE);
                this.itemHolders[i].root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(getActivity(), OtherUserActivity.class);
                        intent.putExtra("uid", user.id);
                        startActivity(intent);
                    }
                });
                this.itemHolders[i].avatarView.setAvatarIdentity(user.avatar, user.identityType);
                this.itemHolders[i].nameView.setText(user.nickname);
                setFollowState(this.itemHolders[i].followButton, user);
                // The identity badge with level appears only for the common identity type; other
                // types hide it.
                if (user.identityType == User.IDENTITY_TYPE_COMMON) {
                    this.itemHolders[i].identityView.setVisibility(View.VISIBLE);
                    this.itemHolders[i].identityView.setValue(user.level, user.identityType);
                } else {
                    this.itemHolders[i].identityView.setVisibility(View.GONE);
                }
                // The button's tag carries the user, because the click listener set once in
                // onCreateView reads the user from the tag.
                this.itemHolders[i].followButton.setTag(user);
            } else {
                this.itemHolders[i].root.setVisibility(View.INVISIBLE);
            }

        }
        // The main list is emptied so only the suggestion slots show users.
        adapter.setData(null);
    }


    /**
     * Picks one of three looks: not following gives "关注" with light text; following a friend gives
     * "互相关注"; following only gives "已关注". isFriend is checked only when isFollow is true.
     */
    void setFollowState(TextView followView, User currentUser) {
        Context context = followView.getContext();
        if (!currentUser.isFollow) {
            followView.setText("关注");
            followView.setTextColor(context.getResources().getColor(R.color.ColorTextLight));
            followView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_follow_btn_bg_2));
        } else if (currentUser.isFriend) {
            followView.setText("互相关注");
            followView.setTextColor(context.getResources().getColor(R.color.ColorTextStrong));
            followView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_follow_btn_bg_1));
        } else {
            followView.setText("已关注");
            followView.setTextColor(context.getResources().getColor(R.color.ColorTextStrong));
            followView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_follow_btn_bg_1));
        }
    }

    UserHolder[] itemHolders;

    class UserHolder {
        View root;
        private UserAvatarView avatarView;
        TextView nameView;
        KzTextView followButton;
        UserIdentityView identityView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_user, container, false);
        bindViews(view);
        emptyView = view.findViewById(R.id.blankTitle);
        adapter = new UserListAdapter(1);
        this.listView.setAdapter(adapter);

        // Slot roots are looked up by the ids blank_0 to blank_2, and each holds the avatar, name,
        // follow and identity views.
        View[] itemRoots = new View[]{view.findViewById(R.id.blank_0), view.findViewById(R.id.blank_1), view.findViewById(R.id.blank_2)};
        itemHolders = new UserHolder[3];
        for (int i = 0; i < 3; i++) {
            itemHolders[i] = new UserHolder();
            itemHolders[i].root = itemRoots[i];
            itemHolders[i].avatarView = (UserAvatarView) itemHolders[i].root.findViewById(R.id.avatar_view);
            itemHolders[i].nameView = (TextView) itemHolders[i].root.findViewById(R.id.item_explore_usr_name);
            itemHolders[i].followButton = (KzTextView) itemHolders[i].root.findViewById(R.id.follow_state);
            itemHolders[i].identityView = (UserIdentityView) itemHolders[i].root.findViewById(R.id.item_search_user_identity);
            // One listener per slot serves every later fill, because it reads the current user
            // from the button's tag.
            itemHolders[i].followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before any user is bound the tag is null, and the click does nothing.
                    User currentUser = (User) v.getTag();
                    if (currentUser != null) {
                        // Nothing changes when checkLogin returns false; the request code passed
                        // is 20.
                        if (LoginGuard.checkLogin((Activity) (v.getContext()), 20)) {
                            if (!currentUser.isFollow) {
                                follow(currentUser.id, (Activity) v.getContext());
                                // The flag is flipped as soon as the request is sent, so the
                                // button redraws at once instead of waiting for the server.
                                currentUser.isFollow = true;
                            } else {
                                unfollow(currentUser.id);
                                currentUser.isFollow = false;
                            }
                            setFollowState((TextView) v, currentUser);
                        }
                    }
                }
            });

        }
        return view;
    }

    /**
     * Has no observeOn, so the response arrives off the main thread; its handler is empty. Errors
     * go to ActivityErrorHandler.
     */
    void follow(int uid, final Activity activity) {
        Request request = new Request();
        request.addProperties("uid", uid);
        ApiService.getInstance().api.addFollow(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        handleResponse(response);
                    }

                    public void handleResponse(Response response) {
                    }
                }, new ActivityErrorHandler(activity, true));
        // The trace is recorded right after subscribing, whatever the request's outcome; follow
        // passes 0 as the first argument where unfollow passes 1.
        TraceManager.getInstance().traceUserFollow(0, 5, uid);
    }


    /**
     * Errors go to ActivityErrorHandler.
     */
    void unfollow(int uid) {
        // The activity is captured when unfollow is called, so the error path later has it even
        // though it runs after this method returns.
        final Activity activity = getActivity();
        Request request = new Request();
        request.addProperties("uid", uid);
        ApiService.getInstance().api.removeFollow(request)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        handleResponse(response);
                    }

                    public void handleResponse(Response response) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) {
                        // Each error is handed to a new ActivityErrorHandler for the captured
                        // activity.
                        new ActivityErrorHandler(activity, true).call(throwable);
                    }
                });
        // Recorded right after subscribing, like the follow trace, with 1 as the first argument.
        TraceManager.getInstance().traceUserFollow(1, 5, uid);
    }
}
