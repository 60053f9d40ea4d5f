/*
 * Game results page of the search pager, built on the hooks it overrides from BaseSearchFragment.
 * Found results are merged into one list with duplicate game ids dropped, and onFirstPageLoaded
 * clears that list so a new result set starts empty. An empty result clears the list and fills up
 * to four fixed recommendation rows, each opening game detail with this page's trace zone. Its tab
 * title comes from onLoadMore and its search type is 1.
 */
package com.netease.gamecenter.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.activity.RecommendGameActivity;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.SearchResult;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.FrescoImageLoader;
import unnamed.PageTraceZones;
import unnamed.SearchGameAdapter;

public class SearchGameFragment extends BaseSearchFragment {
    private TextView recommendView;
    private View blankView2;
    private SearchGameAdapter gameAdapter;
    /**
     * Holders for the four fixed rows blank_0 to blank_3, rebuilt in onCreateView; onResultEmpty
     * indexes them 0 to 3.
     */
    private GameItemHolder[] rowHolders;
    /**
     * Ids of the games already in games; kept in step with games so each game is listed once.
     */
    private Set<Integer> gameIds=new HashSet<>();

    private List<Game> games =new ArrayList<>();

    private TraceZone traceZone;



    class GameItemHolder {
        View itemView;
        SimpleDraweeView icon;
        KzTextView nameView;
        KzTextView tagView;

        private GameItemHolder() {}
    }

    @Override
    public String getTraceName() {
        return "game_search";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public String onLoadMore() {
        return "游戏";
    }

    @Override
    protected int getSearchType(){
        return 1;
    }

    private void bindViews(View view){
        recommendView = (TextView) view.findViewById(R.id.search_recommend);
        blankView2 =view.findViewById(R.id.blankTitle);

        // Opens the recommended-games screen with the current keyword under the key text.
        recommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent jumpIntent = new Intent(getActivity(), RecommendGameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("text", keyword);
                jumpIntent.putExtras(bundle);
                startActivity(jumpIntent);

            }
        });
    }

    @Override
    protected void onFirstPageLoaded(){
        // Both collections are cleared together, so gameIds always matches games.
        gameIds.clear();
        games.clear();
    }

    @Override
    protected void onResultFound(SearchResult res) {
        //去除重复数据
        List<Game> newGames = res.games;
        // Example: games holds ids 1 and 2 and a page brings 2 and 3; only 3 is appended, giving
        // 1, 2, 3 in arrival order.
        for (Game game: newGames) {
            if (!gameIds.contains(game.id)) {
                games.add(game);
                gameIds.add(game.id);
            }

        }
            // The adapter always receives the whole accumulated list together with this page's
            // tags.
            gameAdapter.setData(res.tags,games);
    }

    @Override
    protected void onResultEmpty(SearchResult res) {
        //显示推荐游戏布局
        if (res.games.isEmpty()) {
            // The recommendation heading shows only when games follow it; INVISIBLE keeps its
            // space.
            blankView2.setVisibility(View.INVISIBLE);
        } else {
            blankView2.setVisibility(View.VISIBLE);
        }
        // At most the first four games are shown, and rows beyond the count are made invisible; a
        // game with no tags shows an empty tag.
        for (int i = 0; i < 4; i++) {
            if (i < res.games.size()) {
                rowHolders[i].itemView.setVisibility(View.VISIBLE);
                final Game g = res.games.get(i);
                FrescoImageLoader.loadImage(rowHolders[i].icon, g.GetIconURI());
                rowHolders[i].nameView.setText(g.getName());
                ArrayList<String> tags = g.GetTags();
                if (tags != null && !tags.isEmpty()) {
                    rowHolders[i].tagView.setText(tags.get(0));
                } else {
                    rowHolders[i].tagView.setText("");
                }
                rowHolders[i].itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameDetailActivity.start(getActivity(), g.id,false,traceZone);
                    }
                });
            } else {
                rowHolders[i].itemView.setVisibility(View.INVISIBLE);
            }
        }
        // Clearing the adapter leaves only the recommendation block on screen.
        gameAdapter.setData((List) null, (List) null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment and shared by every recommendation click.
        traceZone= PageTraceZones.createTraceZone("region_search_guess",getZone());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_search_game, container, false);
        bindViews(view);
        initViews(view);
        // The rows come from the layout just inflated, so the holders are rebuilt each time the
        // view is created.
        View[] rows=new View[]{view.findViewById(R.id.blank_0),view.findViewById(R.id.blank_1),
                view.findViewById(R.id.blank_2),view.findViewById(R.id.blank_3)};
        rowHolders=new GameItemHolder[4];
        for(int i=0;i<4;i++){
            rowHolders[i]=new GameItemHolder();
            rowHolders[i].itemView=rows[i];
            rowHolders[i].icon = (SimpleDraweeView) rows[i].findViewById(R.id.icon);
            rowHolders[i].nameView = (KzTextView) rows[i].findViewById(R.id.name);
            rowHolders[i].tagView = (KzTextView) rows[i].findViewById(R.id.tag);
        }
        gameAdapter =new SearchGameAdapter(getZone());
        recyclerView.setAdapter(gameAdapter);
        return view;
    }
}
