/*
 * Shows one game's comments in a paged list: hot comments are fetched first, then latest comments
 * ten at a time, and both lists go to the adapter together with the total count. refresh() loads
 * only when the view exists and no load has run since the last clearGame(). setGameId() must come
 * first, because the hot-comment and own-comment loads return early while the id is -1. Each list
 * keeps a parallel id set, so repeated server items are dropped and removals can check membership.
 * The user's own rating and comment are fetched on refresh and on every resume, while bus events
 * and results from other screens patch the lists in place.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import unnamed.LastCommentResponse;
import unnamed.CommentListAdapter2;
import unnamed.GameDataManager;
import unnamed.LoadingCallbacks;
import unnamed.NoOpErrorHandler;
import unnamed.QualifyResult;

public class XGameCommentFragment extends BaseFragment {

    private XRecyclerView recyclerView;
    private LoadingView loadingView;
    private CommentListAdapter2 adapter;
    private Activity activity;
    /**
     * -1 means no game is set; loadHotComments() and loadMyRatingAndComment() do nothing while it
     * holds.
     */
    private int gameId = -1;
    private Game game;
    /**
     * Kept in step with hotCommentIds: every add or remove here is mirrored there by id.
     */
    private List<CommentInfo> hotComments = new ArrayList<>();
    private HashSet<Integer> hotCommentIds = new HashSet<>();
    /**
     * Routes loadComments(): false fetches hot comments, true fetches the next page of latest
     * comments.
     */
    private boolean hotLoaded = false;

    /**
     * Last result of loadMyRatingAndComment(); may be null if the server returned none.
     */
    private LastCommentResponse myComment = null;

    /**
     * Kept in step with latestCommentIds, which blocks the same id from being appended twice
     * across pages.
     */
    private List<CommentInfo> latestComments = new ArrayList<>();
    private HashSet<Integer> latestCommentIds = new HashSet<>();
    /**
     * Total latest-comment count: overwritten by the server total on each page, then adjusted
     * locally by addComment() and removeComment().
     */
    private int commentCount = 0;
    /**
     * Paging offset sent with the next latest-comments request; 0 means the response replaces the
     * list instead of appending.
     */
    private int offset = 0;
    /**
     * Set only while a view exists, so refresh() never touches recyclerView or loadingView before
     * onCreateView or after onDestroyView.
     */
    private boolean viewCreated = false;
    /**
     * Set by refresh() as soon as loading starts, not when it finishes; only clearGame() resets
     * it.
     */
    private boolean dataLoaded = false;

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public String getTraceName() {
        return "game_comment";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Lets the activity be supplied before attachment; onCreateView passes it to the adapter.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every handled request code reads the result intent, so a missing intent is ignored
        // whatever the request code.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            // Request 0 returns the id of a comment whose replies may have changed; only that
            // comment's replies are fetched again.
            case 0:
                int commentId = data.getIntExtra("commentId", -1);
                if (commentId != -1) {
                    loadReplies(commentId);
                }
                break;
            // Request 2 reloads the first page of latest comments, replacing the list, because
            // offset is reset to 0 first.
            case 2:
                offset = 0;
                loadLatestComments();
                break;
        }
    }

    private void loadReplies(final int commentId) {
        // Fetches replies for one comment on the io scheduler and handles the result on the main
        // thread.
        ApiService.getInstance().api.getReplyComments(commentId, 5, 0, 0)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseList<CommentInfo>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<CommentInfo>>() {

                    @Override
                    public void call(ResponseList<CommentInfo> observationResponse) {
                        handleReplies(observationResponse);
                    }

                    public void handleReplies(ResponseList<CommentInfo> response) {
                        if (response == null || response.data == null) {
                            return;
                        }

                        boolean refresh = false;
                        List<CommentInfo> replies = response.data;
                        // If the server says the list is finished, the count is the number
                        // returned, e.g. 3 replies gives 3; otherwise it is the server total, e.g.
                        // 12.
                        int replyCount = response.isFinish() ? replies.size() : response.getTotal();
                        // A comment can appear in both the latest and hot lists, so both are
                        // searched and both copies get the same replies.
                        for (CommentInfo comment: latestComments) {
                            if (comment.id == commentId) {
                                comment.replies = replies;
                                comment.replyCount = replyCount;
                                refresh = true;
                                break;
                            }
                        }

                        for (CommentInfo comment: hotComments) {
                            if (comment.id == commentId) {
                                comment.replies = replies;
                                comment.replyCount = replyCount;
                                refresh = true;
                                break;
                            }
                        }

                        // The adapter is rebuilt only if a matching comment was found in either
                        // list.
                        if (refresh) {
                            adapter.setComments(gameId, hotComments, latestComments, commentCount);
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable th) {

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_game_detail_comments, container, false);
        recyclerView = (XRecyclerView) view.findViewById(R.id.comment_list);
        loadingView = (LoadingView) view.findViewById(R.id.loading);
        // Retry from the loading view resumes where loading stopped: hot comments if they never
        // arrived, otherwise latest comments at the current offset.
        loadingView.setOnLoadListener(new LoadingCallbacks.LoadListener() {
            @Override
            public void onLoad() {
                loadComments();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Uses the activity from onAttach() or setActivity(); it must be set before the view is
        // created.
        adapter = new CommentListAdapter2(activity,this);

        recyclerView.setAdapter(adapter);
        // Bottom refresh goes through loadComments(), so once hot comments have loaded it fetches
        // the next latest page at the stored offset.
        recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                loadComments();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Passes each vertical scroll delta on as event 1.
                dispatchEvent(1, dy);
            }
        });

        // Registration lets onCommentChange() and onCommentDelete() receive bus events; it is
        // undone in onDestroyView(), so it spans only the view's lifetime.
        RxBus.get().register(this);
        viewCreated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared before teardown, so a later refresh() no longer touches the destroyed views.
        viewCreated = false;
        RxBus.get().unregister(this);
        super.onDestroyView();
    }

    /**
     * Clears all comment state and the game. It then pushes empty lists with game id -1 to the
     * adapter. dataLoaded is reset, so refresh() can run again once a game id is set.
     */
    public void clearGame() {
        offset = 0;
        commentCount = 0;
        dataLoaded = false;

        if(latestCommentIds !=null){
            latestCommentIds.clear();
        }
        if(latestComments !=null){
            latestComments.clear();
        }

        if(hotCommentIds !=null){
            hotCommentIds.clear();
        }
        if(hotComments !=null){
            hotComments.clear();
        }

        if(game !=null){
            game = null;
        }
        gameId = -1;

        // The adapter exists only after onCreateView(), so clearing before the view is built only
        // resets fields.
        if(adapter !=null)
        {
            adapter.setComments(gameId,hotComments,latestComments,commentCount);
        }
    }

    /**
     * Puts a new comment at the head of the latest list and keeps at most 10 items. Comments with
     * null or empty content are ignored.
     */
    public void addComment(CommentInfo comment) {
        if (comment == null || TextUtils.isEmpty(comment.getContent())) {
            return;
        }

        List<CommentInfo> result = new ArrayList<>();
        result.add(comment);
        int size = (latestComments == null) ? 0 : latestComments.size();
        // Leaves room for the new comment: with 10 existing comments, size becomes min(9, 10) = 9,
        // so the oldest shown one drops off.
        size = Math.min(10 - result.size(), size);

        for (int i = 0; i < size; i++) {
            result.add(latestComments.get(i));
        }

        // The total grows by one even when the list was trimmed, because it counts all comments,
        // not just those shown.
        commentCount++;
        latestComments.clear();
        latestComments.addAll(result);
        // The id set is rebuilt from the kept items, so a dropped comment can be appended again by
        // a later page.
        latestCommentIds.clear();
        for (CommentInfo kept : result) {
            latestCommentIds.add(kept.id);
        }
        adapter.setComments(gameId, hotComments, latestComments, commentCount);
    }

    /**
     * Does nothing unless the view exists and no load has run since clearGame(). Switching games
     * therefore needs clearGame() before setGameId() and refresh().
     */
    public void refresh() {
        if (!dataLoaded && viewCreated) {
            // The list stays hidden behind the loading view until the first latest-comments
            // response arrives.
            recyclerView.setVisibility(View.INVISIBLE);
            loadingView.restartLoading();
            loadMyRatingAndComment();
            offset = 0;
            // Forces the chain to start from hot comments; loadHotComments() then triggers the
            // first latest page.
            hotLoaded = false;
            loadComments();
            dataLoaded = true;
        }
    }

    private void loadComments() {
        if (!hotLoaded) {
            loadHotComments();
        } else {
            loadLatestComments();
        }
    }

    /**
     * Removing a hot comment leaves commentCount unchanged; only a removal from the latest list
     * decrements it. A comment in both lists is removed from both and lowers the count by one.
     */
    public void removeComment(CommentInfo comment) {
        boolean refresh = false;
        // Hot removal checks the id set first, while the latest list is scanned directly.
        if (hotComments != null && hotCommentIds != null && hotCommentIds.contains(comment.id)) {
            hotCommentIds.remove(comment.id);
            for (int i = 0; i < hotComments.size(); i++) {
                if (hotComments.get(i).id == comment.id) {
                    hotComments.remove(i);
                    refresh = true;
                    break;
                }
            }
        }

        if (latestComments != null) {
            for (int i = 0; i < latestComments.size(); i++) {
                if (latestComments.get(i).id == comment.id) {
                    latestComments.remove(i);
                    latestCommentIds.remove(comment.id);
                    refresh = true;
                    commentCount--;
                    break;
                }
            }
        }

        if (refresh) {
            adapter.setComments(gameId, hotComments, latestComments, commentCount);
        }
    }


    /**
     * Forwards a comment action as event 5 with the comment attached.
     */
    public void notifyCommentAction(CommentInfo comment) {
        dispatchEvent(5, comment);
    }

    /**
     * Bus callback for an edited comment. The adapter update is posted to the UI thread, and
     * payloads that are not CommentInfo are ignored.
     */
    @Subscribe(tags = {@Tag("game_comment_change") })
    public void onCommentChange(final Object comment) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (comment instanceof CommentInfo) {
                    CommentInfo resultComment = (CommentInfo) comment;
                    if (adapter != null) {
                        adapter.updateComment(resultComment);
                    }
                }
            }
        });
    }

    /**
     * Bus callback for a deleted comment; removal runs on the UI thread because it rebuilds the
     * adapter.
     */
    @Subscribe(tags = {@Tag("game_comment_delete") })
    public void onCommentDelete(final Object comment) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (comment instanceof CommentInfo) {
                    CommentInfo resultComment = (CommentInfo) comment;
                    removeComment(resultComment);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so a rating or comment changed on another screen appears on
        // return; this does nothing while no game id is set.
        loadMyRatingAndComment();
    }

    private void loadMyRatingAndComment() {
        if (gameId == -1) {
            return;
        }

        // zip waits for both the rating and the comment before emitting, so the adapter is bound
        // once with both.
        Observable.zip(ApiService.getInstance().api.acquireMyGameRating(gameId),
                ApiService.getInstance().api.acquireMyGameComment(gameId), new Func2<QualifyResult, LastCommentResponse, LastCommentResponse>() {
                    @Override
                    public LastCommentResponse call(QualifyResult qualifyResult, LastCommentResponse comment) {
                        if (qualifyResult != null) {
                            // The rating is cached per game as a new QualifyResult built from the
                            // response's fields.
                            GameDataManager.getInstance().putGameRating(gameId,
                                    new QualifyResult(gameId, qualifyResult.qualified,
                                            qualifyResult.exactRate));
                            // The rating rides along in the comment's extra field only when both
                            // responses are present; a null comment is still passed on.
                            if (comment != null) {
                                comment.extra = qualifyResult;
                            }
                        }

                        return comment;
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<LastCommentResponse>bindToLifecycle())
                .subscribe(new Action1<LastCommentResponse>() {
                    @Override
                    public void call(LastCommentResponse comment) {
                        handleMyComment(comment);
                    }

                    public void handleMyComment(LastCommentResponse comment) {
                        myComment = comment;
                        // Binds even a null comment together with the cached Game from
                        // setGameId().
                        adapter.bind(comment,game);
                    }
                }, new NoOpErrorHandler());
    }

    public LastCommentResponse getMyComment() {
        return myComment;
    }

    /**
     * Only stores the id and its Game object; nothing is fetched until refresh().
     */
    public void setGameId(int id) {
        gameId = id;
        game = GameDataManager.getInstance().getOrCreateGame(gameId);
    }

    private void loadHotComments() {
        if (gameId == -1) {
            return;
        }

        ApiService.getInstance().api.getHotComments(gameId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseList<CommentInfo>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<CommentInfo>>() {
                    @Override
                    public void call(ResponseList<CommentInfo> observationResponse) {
                        handleHotComments(observationResponse);
                    }

                    public void handleHotComments(ResponseList<CommentInfo> response) {
                        if (response == null || response.data == null) {
                            return;
                        }

                        // Each response replaces the whole hot list; the id check drops duplicates
                        // within one response.
                        hotComments.clear();
                        hotCommentIds.clear();
                        for (CommentInfo comment: response.data) {
                            if (!hotCommentIds.contains(comment.id)) {
                                hotComments.add(comment);
                                hotCommentIds.add(comment.id);
                            }
                        }

                        // Must be set before loadComments(), which then fetches the first latest
                        // page; this chains hot loading into latest loading.
                        hotLoaded = true;
                        loadComments();
                    }

                }, new NoOpErrorHandler() {
                    // A failed hot load stops the chain before any latest page is requested; retry
                    // from the loading view starts again at hot comments.
                    @Override
                    public void onErrorFinished(int reason) {
                        recyclerView.loadFailed();
                        loadingView.showDefaultError();
                    }
                });
    }

    /**
     * Resets the offset, so the fetch replaces the latest list with the first page.
     */
    public void onLoadMoreComments() {
        offset = 0;
        loadLatestComments();
    }

    private void loadLatestComments() {
        // Requests 10 comments from the current offset; unlike the hot and own-comment loads, it
        // does not check for a missing game id.
        ApiService.getInstance().api.getGameCommentsWithNoCache(gameId, offset,
                10).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseList<CommentInfo>>bindToLifecycle())
                .subscribe(new Action1<ResponseList<CommentInfo>>() {
                    @Override
                    public void call(ResponseList<CommentInfo> observationResponse) {
                        handleLatestComments(observationResponse);
                    }

                    public void handleLatestComments(ResponseList<CommentInfo> response
                    ) {
                        // Loading UI is finished before the null check, so an empty response still
                        // reveals the list and ends bottom loading.
                        loadingView.hideLoading();
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.loadComplete();
                        if (response == null || response.data == null) {
                            return;
                        }

                        // Offset 0 marks a first page: the previous items and ids are discarded
                        // instead of appended to.
                        if (offset == 0) {
                            latestCommentIds.clear();
                            latestComments.clear();
                        }
                        for (CommentInfo comment: response.data) {
                            if (!latestCommentIds.contains(comment.id)) {
                                latestCommentIds.add(comment.id);
                                latestComments.add(comment);
                            }
                        }

                        if (response.meta != null) {
                            // The server total replaces any local count changes made by
                            // addComment() or removeComment().
                            commentCount = response.meta.total;
                            if (response.meta.paging != null) {
                                // The next request sends whatever offset the server reports, not a
                                // locally computed one.
                                offset = response.meta.paging.offset;
                            }
                        }

                        adapter.setComments(gameId, hotComments, latestComments, commentCount);
                        // After the last page, bottom loading is turned off. Otherwise it is on.
                        if (response.isFinish()) {
                            recyclerView.setBottomRefreshable(false);
                        } else {
                            recyclerView.setBottomRefreshable(true);
                        }
                    }

                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int reason) {
                        recyclerView.loadFailed();
                        loadingView.showDefaultError();
                    }
                });
    }
}
