package com.netease.gamecenter.fragment;

import android.content.Intent;

import com.netease.gamecenter.data.User;

/** Users to mention in a post: the usual ones, then search results; returns the user as "user". */
public class InnerSearchUserFragment extends InnerSearchListFragment<User> {
    public InnerSearchUserFragment() {
        super(new InnerSearchAdapter<User>() {
            @Override
            String nameOf(User user) {
                return user.nickname;
            }

            @Override
            String iconOf(User user) {
                return user.avatar;
            }

            @Override
            void putResult(Intent data, User user) {
                data.putExtra("user", user);
            }
        }, result -> result.users, 2);
    }
}
