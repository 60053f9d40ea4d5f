/*
 * Shows three sections for one game: related topics, related games and a short list of the game's
 * posts. loadRelated starts three independent requests, and each callback fills its own adapter,
 * resizes its list and then calls updateVisibility, which shows or hides every section by its
 * adapter's count. The callbacks use the adapters and views built in onCreateView, so loadRelated
 * has to run after the view exists. setGame only supplies the page title used when a post is
 * opened. Tapping "read more" opens the full post list for the same gameId.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GamePostsActivity;
import com.netease.gamecenter.activity.WebActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.view.XListView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import unnamed.GameListAdapter;
import unnamed.PostTitleListAdapter;
import unnamed.TopicListAdapter;
import unnamed.Post;
import unnamed.DimenUtil;
import unnamed.LogUtils;

public class RelatedInfo extends GameInfoBaseFragment {
    private GameListAdapter gameAdapter;
    private XListView gamesList;
    private TopicListAdapter topicsAdapter;
    private ListView topicsList;
    private ArrayList<Game> games;
    public int gameId;
    /**
     * Kept from onAttach so that onCreateView can hand it to TopicListAdapter.
     */
    private Activity activity;
    private TextView topicsTitle;
    private View topicsTitleGroup;
    private TextView gamesTitle;
    private View gamesTitleGroup;
    private ListView postsList;
    private PostTitleListAdapter postsAdapter;
    private TextView postsReadMore;
    private View postsTitleGroup;
    private Game game;

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach so the host is already set by the time onCreateView runs.
        this.activity = activity;
        super.onAttach(activity);
    }

    /**
     * Stores gameId for the "read more" intent, then fires the topics, games and posts requests.
     * Their replies can arrive in any order.
     */
    public void loadRelated(int gameId) {
        this.gameId = gameId;
        enqueue(ApiService.getInstance().api.getRelatedTopics(this.gameId), mOnTopicsCallback);
        enqueue(ApiService.getInstance().api.getRelatedGames(this.gameId), mOnGamesCallback);
        // Asks for offset 0 and count 3. Only this first page is shown here, and showPosts
        // compares meta.total against the same 3.
        enqueue(ApiService.getInstance().api.getGamePosts(this.gameId, 0, 3), mOnPostsCallback);
    }

    public void setGame(Game game) {
        this.game = game;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.related_topics_and_games, container, false);
        gamesTitleGroup = view.findViewById(R.id.related_games_title_group);
        gamesTitle = (TextView) view.findViewById(R.id.related_games_title);
        gamesTitle.setTypeface(AppContext.getInstance().defaultFont);
        topicsTitleGroup = view.findViewById(R.id.related_topics_title_group);
        topicsTitle = (TextView) view.findViewById(R.id.related_topics_title);
        topicsTitle.setTypeface(AppContext.getInstance().defaultFont);
        topicsList = (ListView) view.findViewById(R.id.related_topics_list);
        topicsAdapter = new TopicListAdapter(activity);
        topicsList.setAdapter(topicsAdapter);
        gameAdapter = new GameListAdapter();
        gamesList = (XListView) view.findViewById(R.id.related_game_list);
        gamesList.setPullRefreshEnable(false);
        gamesList.setPullLoadEnable(false);
        gamesList.setAdapter(gameAdapter);

        postsAdapter = new PostTitleListAdapter(getActivity());
        postsTitleGroup = view.findViewById(R.id.related_posts_title_group);
        postsList = (ListView) view.findViewById(R.id.related_posts_list);
        postsList.setAdapter(postsAdapter);
        postsReadMore = (TextView) view.findViewById(R.id.posts_read_more);
        postsReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GamePostsActivity.class);
                // Passes the id last given to loadRelated, which stays 0 if loadRelated was never
                // called.
                intent.putExtra("gid", gameId);
                startActivity(intent);
            }
        });
        postsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header rows, so the header count is subtracted to get
                // the adapter index.
                Post post = postsAdapter.getItem(position - postsList.getHeaderViewsCount());
                // Only posts with a positive id open a web page. Other rows ignore the tap.
                if (post.id > 0) {
                    String url = post.url;
                    // With no game set through setGame, the web page gets an empty title instead
                    // of the game's name plus the fixed suffix.
                    String title = game != null ? game.getName() + "相关帖子" : "";
                    WebActivity.startWeb(getActivity(), url, false, title, false, false);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the height adjustment to the topics list on every resume, as the topics
        // callback does after new data.
        DimenUtil.setListViewHeight(topicsList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private Callback<ListResponse<Game>> mOnGamesCallback = new Callback<ListResponse<Game>>() {
        @Override
        public void onResponse(Response<ListResponse<Game>> response, Retrofit retrofit) {
            if (response.isSuccess()) {
                // A successful reply with no body returns before updateVisibility, so every
                // section keeps its current visibility.
                if (response.body() == null)
                    return;
                List<Game> list = response.body().data;
                gameAdapter.setGames(list);
                DimenUtil.setListViewHeight(gamesList);
                updateVisibility();
            }


        }

        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
            // On failure the adapter is unchanged, and updateVisibility hides any section that is
            // still empty.
            updateVisibility();
        }
    };

    private Callback<ListResponse<Topic>> mOnTopicsCallback = new Callback<ListResponse<Topic>>() {
        @Override
        public void onResponse(Response<ListResponse<Topic>> response, Retrofit retrofit) {
            if (response.isSuccess()) {
                if (response.body() == null) {
                    return;
                }
                List<Topic> list = response.body().data;
                topicsAdapter.setData(list);
                DimenUtil.setListViewHeight(topicsList);
                updateVisibility();
            }

        }

        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
            // Same as the games failure path: no data changes, only visibility is recalculated.
            updateVisibility();
        }
    };
    private Callback<ListResponse<Post>> mOnPostsCallback = new Callback<ListResponse<Post>>() {

        @Override
        public void onResponse(Response<ListResponse<Post>> response, Retrofit retrofit) {
            LogUtils.log("RelatedInfo", "mOnPostsCallback");
            showPosts(response);
        }

        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
            // A failed posts request hides only the posts title group. The list and the "read
            // more" link keep their current visibility.
            postsTitleGroup.setVisibility(View.GONE);
        }
    };

    /**
     * Each section's list and title group are shown together exactly when its adapter holds at
     * least one row. Because all three are checked on every call, the posts section stays hidden
     * until the posts reply fills its adapter, even if topics or games arrive first.
     */
    private void updateVisibility() {
        if (gameAdapter.getCount() > 0) {
            gamesList.setVisibility(View.VISIBLE);
            gamesTitleGroup.setVisibility(View.VISIBLE);
        } else {
            gamesList.setVisibility(View.GONE);
            gamesTitleGroup.setVisibility(View.GONE);
        }
        if (topicsAdapter.getCount() > 0) {
            topicsList.setVisibility(View.VISIBLE);
            topicsTitleGroup.setVisibility(View.VISIBLE);
        } else {
            topicsList.setVisibility(View.GONE);
            topicsTitleGroup.setVisibility(View.GONE);
        }
        if (postsAdapter.getCount() > 0) {
            postsList.setVisibility(View.VISIBLE);
            postsTitleGroup.setVisibility(View.VISIBLE);
        } else {
            postsList.setVisibility(View.GONE);
            postsTitleGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Called for both successful and unsuccessful posts replies. Only a successful reply with a
     * body touches the adapter.
     */
    private void showPosts(Response<ListResponse<Post>> response) {
        if (response.isSuccess()) {
            ListResponse<Post> listResponse = response.body();
            if (listResponse == null) {
                return;
            }

            List<Post> posts = listResponse.data;
            postsAdapter.setData(posts);
            DimenUtil.setListViewHeight(postsList);
            updateVisibility();

            // only three posts are shown here; offer "read more" when there are more
            if (listResponse.meta == null || listResponse.meta.total <= 3) {
                // With meta.total of 5 the else branch shows the link. A total of 3 or less, or a
                // missing meta, hides it.
                postsReadMore.setVisibility(View.GONE);
            } else {
                postsReadMore.setVisibility(View.VISIBLE);
            }
        } else {
            // An unsuccessful HTTP status hides only the title group, the same as a network
            // failure.
            postsTitleGroup.setVisibility(View.GONE);
        }
    }
}
