/*
 * Shows game search results (search type 1) on top of the shared search base. onCreateView binds
 * views and builds the tag header, four fallback item slots and the list adapter; these must exist
 * before any result arrives. Found pages accumulate in games, de-duplicated by id through seenIds
 * and cleared on the first page, and each page's tags decide whether the tag header is shown. When
 * the search finds nothing, up to four games from the response fill the fallback slots and the
 * adapter is emptied. The recommend link opens a recommend screen carrying the current keyword.
 */
package com.netease.gamecenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.RecommendGameActivity;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.SearchResult;
import com.netease.gamecenter.data.Tag;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.SearchGameHeader;
import com.netease.gamecenter.view.XListView;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.GameListAdapter;
import unnamed.ImageLoader;
import unnamed.PageTraceZones;

public class SearchGameFragment extends SearchBaseFragment {

    private TextView recommendView;
    private View tagSeparator;
    private SearchGameHeader header;
    private GameListAdapter adapter;
    private View emptyView;
    private TraceZone zone;
    /**
     * Ids of games already added across pages, so overlapping pages do not produce duplicate rows.
     */
    private Set<Integer> seenIds = new HashSet<>();
    private List<Game> games = new ArrayList<>();

    @Override
    public String getTraceName() {
        return "game_search";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public String getTypeName() {
        return "游戏";
    }

    @Override
    protected int getSearchType() {
        return 1;
    }

    private void bindRecommendViews(View view) {
        recommendView = (TextView) view.findViewById(R.id.search_recommend);
        tagSeparator = view.findViewById(R.id.tag_sep);
        emptyView = view.findViewById(R.id.blankTitle);
        recommendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recommendIntent = new Intent(getActivity(), RecommendGameActivity.class);
                Bundle recommendBundle = new Bundle();
                // keyword is read when the click happens, so the screen gets the most recent
                // search term under "text".
                recommendBundle.putString("text", keyword);
                recommendIntent.putExtras(recommendBundle);
                startActivity(recommendIntent);

            }
        });
    }

    @Override
    protected void clearResults() {
        seenIds.clear();
        games.clear();
    }

    @Override
    protected void onResult(SearchResult searchResult) {
        updateTagHeader(searchResult.tags);
        // Keeps only unseen ids. For example, if page 1 has ids 1,2,3 and page 2 has ids 3,4, the
        // list becomes 1,2,3,4.
        for (Game game : searchResult.games) {
            if (!seenIds.contains(game.id)) {
                games.add(game);
                seenIds.add(game.id);
            }
        }
        adapter.setGames(games);
        if (searchResult.isFinish()) {
            // On the last page the list footer is collapsed to zero height.
            listView.setFooterVisiableHeight(0);
        }
    }

    /**
     * Four fixed fallback slots, created in onCreateView and filled by onEmptyResult.
     */
    ItemHolder[] itemHolders;

    class ItemHolder {
        View root;
        SimpleDraweeView iconView;
        KzTextView nameView;
        KzTextView tagView;
    }

    @Override
    protected void onEmptyResult(SearchResult searchResult) {
        // The title above the fallback slots is shown only when the response carries games to put
        // in them.
        if (searchResult.games.isEmpty()) {
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // Slots beyond the number of games become INVISIBLE, not GONE, so the layout keeps their
        // space.
        for (int i = 0; i < 4; i++) {
            if (i < searchResult.games.size()) {
                itemHolders[i].root.setVisibility(View.VISIBLE);
                final Game game = searchResult.games.get(i);
                ImageLoader.load(itemHolders[i].iconView, game.GetIconURI());
                itemHolders[i].nameView.setText(game.getName());
                final ArrayList<String> tags = game.GetTags();
                if (tags != null && !tags.isEmpty()) {
                    // Only the first tag is shown; an empty string clears the text left from an
                    // earlier fill of the slot.
                    itemHolders[i].tagView.setText(tags.get(0));
                } else {
                    itemHolders[i].tagView.setText("");
                }
                itemHolders[i].root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the trace zone created in onCreate along with the game id.
                        GameDetailActivity.start(getActivity(), game.id, false, zone);
                    }
                });
            } else {
                itemHolders[i].root.setVisibility(View.INVISIBLE);
            }
        }

        // The main list is emptied so only the fallback slots show the games.
        adapter.setGames(null);
    }

    private void updateTagHeader(List<Tag> tags) {
        boolean shouldHeaderVisible = tags != null && !tags.isEmpty();
        if (shouldHeaderVisible) {
            // The header is added only when the list has none, so repeated pages with tags do not
            // stack headers.
            if (listView.getHeader() == null) {
                listView.addCustomHeader((XListView.CustomHeaderView) header);
            }
            if (header != null) {
                header.setTags(tags);
            }
            tagSeparator.setVisibility(View.VISIBLE);
        } else {
            listView.removeHeader((View) header);
            tagSeparator.setVisibility(View.GONE);
        }
        listView.invalidate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView, so every slot click has a zone to pass on.
        zone = PageTraceZones.createTraceZone("region_search_guess", getZone());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_game, container, false);
        bindRecommendViews(view);
        bindViews(view);
        // Built after bindViews; it is attached to the list only when a page with tags arrives.
        header = new SearchGameHeader(getActivity());
        View[] itemRoots = new View[]{view.findViewById(R.id.blank_0), view.findViewById(R.id.blank_1), view.findViewById(R.id.blank_2), view.findViewById(R.id.blank_3)};
        itemHolders = new ItemHolder[4];
        for (int i = 0; i < 4; i++) {
            itemHolders[i] = new ItemHolder();
            itemHolders[i].root = itemRoots[i];
            itemHolders[i].iconView = (SimpleDraweeView) (itemRoots[i].findViewById(R.id.icon));
            itemHolders[i].nameView = (KzTextView) (itemRoots[i].findViewById(R.id.name));
            itemHolders[i].tagView = (KzTextView) (itemRoots[i].findViewById(R.id.tag));
        }
        adapter = new GameListAdapter(this);
        this.listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
