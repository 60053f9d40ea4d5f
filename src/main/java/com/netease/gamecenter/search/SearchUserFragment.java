/*
 * User results page of the search pager, parallel to the games page but with search type 2. Found
 * users are merged without duplicate ids, and onFirstPageLoaded resets the merged list. An empty
 * result shows up to three recommended users with avatar, name, follow button and identity badge,
 * and each row opens that user's profile. The fragment acts as the follow buttons'
 * UpdateStateListener. When a button's text changes it re-checks every row's follow label and
 * shows that row's shadow only while the label reads 关注TA.
 */
package com.netease.gamecenter.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.SearchResult;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.FollowView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.FollowListAdapter;

public class SearchUserFragment extends BaseSearchFragment implements FollowView.UpdateStateListener {
    private View blankView3;
    private FollowListAdapter userAdapter;
    private UserItemHolder[] rowHolders;
    /**
     * Ids of the users already in users; the two grow together and are cleared together, so each
     * user appears once.
     */
    private Set<Integer> userIds=new HashSet<>();
    private List<User> users=new ArrayList<>();


    @Override
    public String getTraceName(){
        return "user_search";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public String onLoadMore() {
        return "用户";
    }

    @Override
    protected int getSearchType(){
        return 2;

    }
    @Override
    protected void onFirstPageLoaded(){
        // Both collections are cleared together, so userIds always matches users.
        users.clear();
        userIds.clear();
    }
    @Override
    protected void onResultFound(SearchResult res) {
        //去除重复数据
        for (User u : res.users) {
            // Example: users holds ids 5 and 6 and a page brings 6 and 7; only 7 is added, and the
            // adapter gets the full list 5, 6, 7.
            if (!userIds.contains(u.id)) {
                users.add(u);
                userIds.add(u.id);
            }

        }
        userAdapter.setUsers(users);
    }

    @Override
    protected void onResultEmpty(SearchResult res) {
        //显示推荐用户布局
        if (res.users.isEmpty()) {
            // The heading is hidden, keeping its space, when no recommendations came back.
            blankView3.setVisibility(View.INVISIBLE);
        } else {
            blankView3.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < 3; i++) {
            if (i < res.users.size()) {
                final User u = res.users.get(i);
                rowHolders[i].itemView.setVisibility(View.VISIBLE);
                rowHolders[i].itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent jumpIntent = new Intent(getActivity(), OtherUserActivity.class);
                        jumpIntent.putExtra("uid", u.id);
                        startActivity(jumpIntent);
                    }
                });
                rowHolders[i].avatarView.setAvatarIdentity(u.avatar, u.identityType);
                rowHolders[i].nameView.setText(u.nickname);
                // Binding sets the follow button's label, which is read right away to choose the
                // shadow; registering this fragment makes later label changes repeat that check in
                // onTextChanged.
                rowHolders[i].followView.bindWithSource(u, 5);
                rowHolders[i].followView.setOnUpdateState(this);
                if (rowHolders[i].followView.getText().toString().equals("关注TA")) {
                    rowHolders[i].shadowView.setVisibility(View.VISIBLE);
                } else {
                    rowHolders[i].shadowView.setVisibility(View.GONE);
                }
                // Only users of the common identity type get the level badge; every other type
                // hides it.
                if (u.identityType == User.IDENTITY_TYPE_COMMON) {
                    rowHolders[i].identityView.setVisibility(View.VISIBLE);
                    rowHolders[i].identityView.setValue(u.level, u.identityType);
                } else {
                    rowHolders[i].identityView.setVisibility(View.GONE);
                }
            } else {
                // Unused rows keep their place in the layout but are invisible.
                rowHolders[i].itemView.setVisibility(View.INVISIBLE);
            }
        }
        // The result list is cleared so only the recommendations are shown.
        userAdapter.setUsers((List<User>) null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_user, container, false);
        initViews(view);
        blankView3 = view.findViewById(R.id.blankTitle);
        // Adapter and row holders are rebuilt on each view creation, and the holders point at this
        // layout's blank_0 to blank_2.
        userAdapter =new FollowListAdapter(1, 4, true);
        recyclerView.setAdapter(userAdapter);
        View[] rows=new View[]{view.findViewById(R.id.blank_0),view.findViewById(R.id.blank_1),
                view.findViewById(R.id.blank_2)};
        rowHolders=new UserItemHolder[3];
        for(int i=0;i<3;i++){
            rowHolders[i]=new UserItemHolder();
            rowHolders[i].itemView=rows[i];
            rowHolders[i].avatarView = (UserAvatarView) rowHolders[i].itemView.findViewById(R.id.avatar_view);
            rowHolders[i].nameView = (TextView) rowHolders[i].itemView.findViewById(R.id.item_explore_usr_name);
            rowHolders[i].followView = (FollowView) rowHolders[i].itemView.findViewById(R.id.follow_view);
            rowHolders[i].shadowView = rowHolders[i].itemView.findViewById(R.id.view_shadow);
            rowHolders[i].identityView = (UserIdentityView)rowHolders[i].itemView.findViewById(R.id.item_search_user_identity);

        }
        return view;
    }

    class UserItemHolder {
        View itemView;
        private UserAvatarView avatarView;
        TextView nameView;
        FollowView followView;
        View shadowView;
        UserIdentityView identityView;

        private UserItemHolder() {}
    }

    /**
     * Checks all three rows, invisible ones included, against the 关注TA label, so any follow button
     * changing its text refreshes every shadow. rowHolders must already exist, which holds because
     * the fragment only registers itself in onResultEmpty.
     */
    @Override
    public void onTextChanged(String text) {
        for (int i = 0; i < 3; i++) {
            if (rowHolders[i].followView.getText().toString().equals("关注TA")) {
                rowHolders[i].shadowView.setVisibility(View.VISIBLE);
            } else {
                rowHolders[i].shadowView.setVisibility(View.GONE);
            }
        }
    }
}
