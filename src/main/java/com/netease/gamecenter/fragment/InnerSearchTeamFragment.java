package com.netease.gamecenter.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.netease.gamecenter.data.SearchResult;

import unnamed.GroupInfo2;

/** Groups found by name; returns the group id as "id". */
public class InnerSearchTeamFragment extends InnerSearchBaseFragment {
    private final InnerSearchAdapter<GroupInfo2> adapter = new InnerSearchAdapter<GroupInfo2>() {
        @Override
        String nameOf(GroupInfo2 group) {
            return group.name;
        }

        @Override
        String iconOf(GroupInfo2 group) {
            return group.avatar;
        }

        @Override
        void putResult(Intent data, GroupInfo2 group) {
            data.putExtra("id", group.groupId);
        }
    };

    @Override
    protected void clearResults() {
        adapter.clear();
    }

    @Override
    protected void showResult(SearchResult result) {
        adapter.add(result.teams);
        setBlankVisible(adapter.getItemCount() == 0);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return adapter;
    }

    @Override
    protected int onLoadMore() {
        return 5;
    }
}
