/*
 * Shows team search results (search type 5) on top of the shared search base. Found pages
 * accumulate in teams, de-duplicated by groupId, and the inner TeamAdapter reads that list
 * directly, so onResult only needs to notify the adapter of changes. A not-found result adds
 * nothing beyond the base class's blank view. Each row shows the avatar, name, intro and a
 * shortened member count, and a tap opens that team's page.
 */
package com.netease.gamecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.SearchResult;
import com.netease.gamecenter.team.TeamIndex.TeamIndexActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import unnamed.ImageSaver;
import unnamed.GroupInfo2;

public class SearchTeamFragment extends SearchBaseFragment {

    @Override
    public String getTraceName() {
        return "group_search";
    }

    /**
     * Shared backing list for TeamAdapter; it is cleared when a first page arrives.
     */
    private List<GroupInfo2> teams = new ArrayList<>();
    private Set<Integer> seenIds = new HashSet<>();

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public String getTypeName() {
        return "小组";
    }

    @Override
    protected int getSearchType() {
        return 5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_team, container, false);
        bindViews(view);
        // Created after bindViews, because listView is assigned there.
        adapter = new TeamAdapter();
        listView.setAdapter(adapter);
        return view;
    }

    private TeamAdapter adapter;

    @Override
    protected void clearResults() {
        seenIds.clear();
        teams.clear();
    }

    @Override
    protected void onResult(SearchResult searchResult) {
        for (GroupInfo2 team : searchResult.teams) {
            // A team already listed from an earlier page is skipped.
            if (!seenIds.contains(team.groupId)) {
                seenIds.add(team.groupId);
                teams.add(team);
            }
        }
        adapter.notifyDataSetChanged();
        if (searchResult.isFinish()) {
            listView.setFooterVisiableHeight(0);
        }
    }

    @Override
    protected void onEmptyResult(SearchResult searchResult) {

    }

    class TeamAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return teams.size();
        }

        @Override
        public Object getItem(int position) {
            return teams.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, not team ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TeamHolder holder;
            // New rows are inflated once and keep their child views in a TeamHolder tag, and
            // ImageSaver is attached once per inflated row. Recycled rows reuse the holder.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_search_team, null);
                holder = new TeamHolder();
                holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name_textView);
                holder.descView = (TextView) convertView.findViewById(R.id.desc_textView);
                holder.countView = (TextView) convertView.findViewById(R.id.count_textView);
                ImageSaver.attach(holder.iconView);
                convertView.setTag(holder);
            } else {
                holder = (TeamHolder) convertView.getTag();
            }
            final GroupInfo2 team = (GroupInfo2) getItem(position);
            if (team != null) {
                holder.iconView.setImageURI(team.avatar);
                holder.nameView.setText(team.name);
                holder.descView.setText(team.intro);
                String membersText;
                // Counts under 1000 are shown as they are. Larger counts are shown in thousands
                // with one truncated decimal: 1234 gives k=1, h=2 and "1.2k", 5049 gives h=0 and
                // "5k", and 999 stays "999".
                if (team.population < 1000) {
                    membersText = String.valueOf(team.population);
                } else {
                    int k = team.population / 1000;
                    int h = (team.population - k * 1000) / 100;
                    if (h == 0) {
                        membersText = String.format(Locale.getDefault(), "%dk", k);
                    } else {
                        membersText = String.format(Locale.getDefault(), "%d.%dk", k, h);
                    }
                }
                holder.countView.setText(membersText);
                final int teamId = team.groupId;
                // The listener is replaced on every bind, so a recycled row opens the team it now
                // shows; the id is copied into a final local for the closure.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TeamIndexActivity.start(getActivity(), teamId);
                    }
                });
            }
            return convertView;
        }
    }

    class TeamHolder {
        private SimpleDraweeView iconView;
        private TextView nameView;
        private TextView descView;
        private TextView countView;
    }
}
