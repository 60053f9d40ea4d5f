package com.netease.gamecenter.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.netease.gamecenter.data.SearchResult;
import com.netease.gamecenter.data.User;

/** Users to mention in a post: the usual ones, then search results; returns the user as "user". */
public class InnerSearchUserFragment extends InnerSearchBaseFragment {
    private final InnerSearchAdapter<User> adapter = new InnerSearchAdapter<User>() {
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
    };

    @Override
    protected void clearResults() {
        adapter.clear();
    }

    @Override
    protected void showResult(SearchResult result) {
        adapter.add(result.users);
        setBlankVisible(adapter.getItemCount() == 0);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return adapter;
    }

    @Override
    protected int onLoadMore() {
        return 2;
    }
}
