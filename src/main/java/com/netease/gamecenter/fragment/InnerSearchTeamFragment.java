/*
 * Team search list on the shared search list: each found group shows by its name and avatar, rows
 * come from the result's teams, and the picked group's id goes into the result intent as "id".
 */
package com.netease.gamecenter.fragment;

import android.content.Intent;

import unnamed.GroupInfo2;

/** Groups found by name; returns the group id as "id". */
public class InnerSearchTeamFragment extends InnerSearchListFragment<GroupInfo2> {
    public InnerSearchTeamFragment() {
        super(new InnerSearchAdapter<GroupInfo2>() {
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
        }, result -> result.teams, 5);
    }
}
