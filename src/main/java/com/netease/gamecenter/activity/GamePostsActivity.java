/*
 * Shows a paged list of posts for one game, whose id comes from the launching intent. onCreate
 * connects the list's bottom-refresh listener and the loading view's reload listener to loadPosts,
 * then starts the first load itself. Each response is merged into the shared posts list and
 * postIds set, which drop repeated unique ids. The server's next offset is stored in offset for
 * the following request. Once the server reports the end, bottom refresh is turned off.
 */
package com.netease.gamecenter.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.UnknowData;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.DrawableUtils;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.PostAdapter;

public class GamePostsActivity extends SecondaryBaseActivity {
    private PostAdapter adapter;
    private LoadingView loadingView;
    private XRecyclerView recyclerView;

    /**
     * Stays -1 when the intent has no "gameId" extra, and is then sent to the request as-is.
     */
    private int gameId = -1;

    private List<UnknowData> posts;
    /**
     * Unique ids of the entries in posts, kept in step with that list so that overlapping pages
     * add nothing twice.
     */
    private HashSet<Long> postIds;
    /**
     * Offset for the next page request. A value of 0 means the next answer replaces the list
     * instead of extending it.
     */
    private int offset = 0;

    @Override
    public String getScreenName() {
        return "gameposts";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gameId = getIntent().getIntExtra("gameId", -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_posts);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        String title = "相关帖子";
        initAppBar(R.id.game_posts_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback,
                        R.color.ColorIconSecondary), title, null, null,
                null, null);
        this.appBarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GamePostsActivity.this.onBackPressed();
            }
        });

        posts = new ArrayList<UnknowData>();
        postIds = new HashSet<Long>();

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new PostAdapter(this, getZone());
        recyclerView.setAdapter(adapter);

        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadPosts();
            }
        });

        loadingView.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onReload() {
                loadPosts();
            }
        });

        // The loading view is shown and the first page is requested directly. Later pages come
        // from the bottom-refresh listener, and retries come from onReload.
        loadingView.restartLoading();
        loadPosts();
    }

    /**
     * Requests up to 20 posts starting at offset for gameId. Work is subscribed on the io
     * scheduler, results are delivered on the main thread, and the stream is tied to the activity
     * lifecycle through bindToLifecycle.
     */
    private void loadPosts() {
        Observable<ResponseList<UnknowData>> posts =
                ApiService.getInstance().api.acquireGamePosts(gameId, offset, 20);
        // When the observable is null, no request is made and the loading view is left as it is.
        if (posts != null) {
            posts.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(
                    new Action1<ResponseList<UnknowData>>() {
                        @Override
                        public void call(ResponseList<UnknowData> res) {
                            // The end flag is read first, so the end-of-list handling below also
                            // runs when data is null.
                            boolean isEnd = res.isFinish();
                            if (res.data != null) {
                                // An offset of 0 means a first page or a reload, so older entries
                                // are dropped before merging.
                                if (GamePostsActivity.this.offset == 0) {
                                    GamePostsActivity.this.postIds.clear();
                                    GamePostsActivity.this.posts.clear();
                                }
                                // Example: the first page held ids 1 to 20 and the next page
                                // repeats id 20 and adds 21 to 39. Only 21 to 39 are appended.
                                for (UnknowData post : res.data) {
                                    if (!GamePostsActivity.this.postIds.contains(post.getUniqueId())) {
                                        GamePostsActivity.this.postIds.add(post.getUniqueId());
                                        GamePostsActivity.this.posts.add(post);
                                    }
                                }
                                GamePostsActivity.this.adapter.setPosts(GamePostsActivity.this.posts);
                                if (res.meta != null && res.meta.paging != null) {
                                    // Without paging meta the offset is left unchanged. The next
                                    // load then asks for the same page again, and the id check
                                    // filters what comes back.
                                    GamePostsActivity.this.offset = res.meta.paging.nextOffset;
                                }
                            }
                            // An answer without a list still ends the loading.
                            GamePostsActivity.this.loadingView.hideLoading();
                            // Ends the list's load-more state so another bottom refresh can be
                            // triggered.
                            GamePostsActivity.this.recyclerView.loadComplete();
                            if (isEnd) {
                                GamePostsActivity.this.recyclerView.setBottomRefreshable(false);
                            }
                        }
                    }
                    , new LoadingErrorHandler(loadingView) {
                        @Override
                        public void onErrorFinished(int statusCode) {
                            GamePostsActivity.this.recyclerView.loadComplete();
                        }
                    }
            );
        }
    }
}
