/*
 * Shows a paged list of the users that someone follows (type 1) or who follow them (type 2),
 * requesting 20 users per call and appending each page to one list. onCreate reads type and userId
 * from the intent, builds the app bar, adapter and empty view, then calls loadData for the first
 * page. The list's bottom-refresh listener and the loading view's retry callback both call
 * loadData again. Each response goes to handleList, which resets on offset 0, skips ids already
 * shown, refreshes the views and stores the server's next offset for the following request.
 */
package com.netease.gamecenter.follow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.DrawableUtils;
import unnamed.FollowListAdapter;
import unnamed.LoadingCallbacks;
import unnamed.LoadingErrorHandler;
import unnamed.PageTraceZones;

public class FollowActivity extends SecondaryBaseActivity {
    /**
     * Chooses the list: 1 is follows and 2 is fans; with any other value loadData builds no
     * request and the titles stay empty.
     */
    private int type = 1;
    /**
     * -1 (the intent default) selects the getMyFollows/getMyFans endpoints instead of the per-user
     * ones.
     */
    private int userId;

    private XRecyclerView recyclerView;
    private FollowListAdapter adapter;
    private KzBlankView emptyView;

    /**
     * Offset sent with each request. It starts at 0 and is replaced by pagination.nextOffset after
     * each page; while it is still 0, handleList clears the list first.
     */
    private int offset = 0;
    /**
     * Copied from response.isFinish(); when true, bottom refresh is turned off so no further pages
     * are requested.
     */
    private boolean finished = false;

    /**
     * Ids already in users, kept so a user repeated on a later page is added once: if page two
     * repeats id 42 from page one, the second copy is skipped.
     */
    private Set<Integer> userIds = new HashSet<>();
    private List<User> users = new ArrayList<>();
    /**
     * Stays false until the first successful response, so updateView does not show the empty view
     * while the first page is still loading.
     */
    private boolean loaded = false;

    @Override
    public String getScreenName() {
        String name;
        switch (type) {
            case 1:
                name = "my_follow";
                break;
            case 2:
                name = "my_fans";
                break;
            default:
                name = PageTraceZones.placeholder;
        }
        return name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // type falls back to 1 (follows) and userId to -1 when the extras are missing.
        type = getIntent().getIntExtra("type", 1);
        userId = getIntent().getIntExtra("userId", -1);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);

        String title = "", emptyText = "";
        switch (type) {
            case 1:
                title = "关注玩家";
                emptyText = "暂无关注";
                break;
            case 2:
                title = "粉丝";
                emptyText = "暂无粉丝";
                break;
        }
        initAppBar(R.id.activity_follow_appbar,
                DrawableUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary), title, null, null, null, null);

        appBarLine.setVisibility(View.GONE);
        appBarIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        // True when no userId was passed or the id belongs to the signed-in account; the adapter
        // receives it.
        boolean isSelf = (userId == -1 || AccountManager.isCurrentUserId(userId));
        adapter = new FollowListAdapter(type, 3, isSelf);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {

            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        recyclerView.setAdapter(adapter);

        emptyView = (KzBlankView) findViewById(R.id.activity_follow_empty);
        emptyView.setText(emptyText);
        // Runs before any data arrives; loaded is false, so the list stays visible and the empty
        // view stays hidden.
        updateView();
        showLoadingView(new LoadingCallbacks.LoadListener() {
            @Override
            public void onLoad() {
                loadData();
            }
        }, loadingView, true);
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadData() {
        Observable<ResponseList<User>> observable = null;
        switch (type) {
            case 1:
                if (userId == -1) {
                    observable = ApiService.getInstance().api.getMyFollows(20, offset);
                } else {
                    observable = ApiService.getInstance().api.getFollows(userId, 20, offset);
                }
                break;
            case 2:
                if (userId == -1) {
                    observable = ApiService.getInstance().api.getMyFans(20, offset);
                } else {
                    observable = ApiService.getInstance().api.getFans(userId, 20, offset);
                }
                break;
        }
        if (observable != null) {
            // The request runs on the io scheduler and results arrive on the main thread, where
            // the views are updated.
            observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseList<User>>() {
                @Override
                public void call(ResponseList<User> response) {
                    // Set before handleList so that an empty first page shows the empty view.
                    loaded = true;
                    closeLoadingView();
                    handleList(response);
                }
            }, new LoadingErrorHandler(loadingView) {

                @Override
                public void onErrorFinished(int statusCode) {
                    // On failure, offset is not advanced, so the next load-more or retry asks for
                    // the same page again; loadComplete ends the pending load-more state.
                    recyclerView.setBottomRefreshable(!finished);
                    recyclerView.loadComplete();
                    updateView();
                }
            });
        }
    }

    private void updateView() {
        // The empty view appears only once a response has arrived and the list is still empty.
        if (users == null || (users.size() == 0 && loaded)) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.setUsers(users);
    }

    private void handleList(ResponseList<User> response) {
        // A null response or null data changes nothing: the list, finished and offset keep their
        // values.
        if (response == null || response.data == null) return;
        finished = response.isFinish();
        // Offset 0 means the first page, so users and ids from an earlier load are dropped before
        // the new page is added.
        if (offset == 0) {
            users.clear();
            userIds.clear();
        }
        for (User user : response.data) {
            if (type == 1) {
                // 我关注的玩家，一定是已经关注的
                user.isFollow = true;
            }
            if (userIds.contains(user.id)) continue;
            users.add(user);
            userIds.add(user.id);
        }
        updateView();
        recyclerView.setBottomRefreshable(!finished);
        recyclerView.loadComplete();
        // If pagination is missing, offset stays as it is and the next load asks for the same
        // offset.
        if (response.meta != null && response.meta.pagination != null) {
            offset = response.meta.pagination.nextOffset;
        }
    }
}
