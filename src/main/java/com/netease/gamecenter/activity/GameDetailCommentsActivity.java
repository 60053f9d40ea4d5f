/*
 * Shows one game's comment page: a header with the game's icon, name, share, collect, comment and
 * download controls, over a paged list of hot comments followed by regular comments. onCreate
 * wires the views and starts loading, and refreshComments always fetches the hot comments first,
 * then pages through regular comments using a server-supplied offset. The two comment lists, their
 * id sets, the total and the cursor are shared by the network callbacks, the RxBus change/delete
 * handlers and the result handler, and every change is pushed to the adapter through setComments.
 * The user's own rating and comment are loaded separately and bound to the adapter's header.
 */
package com.netease.gamecenter.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.share.SharePlatform;
import com.netease.gamecenter.share.content.BaseContent;
import com.netease.gamecenter.view.CollectView;
import com.netease.gamecenter.view.SingleDownloadStateView;
import com.netease.gamecenter.view.XRecyclerView;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.anim.LottieAnimator;
import com.netease.ypw.android.business.data.dto.ResponseList;
import com.netease.ypw.android.business.view.LoadingView;
import com.trello.rxlifecycle.android.ActivityEvent;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import unnamed.AppContext2;
import unnamed.QualifyResult;
import unnamed.CommentListAdapter;
import unnamed.LastCommentResponse;
import unnamed.DetailedContent;
import unnamed.DpUtils;
import unnamed.ErrorAction;
import unnamed.ImageHelper;
import unnamed.ImageLoader;
import unnamed.LoginGuard;
import unnamed.PullRefresh;
import unnamed.ShareHelper;
import unnamed.ShareImages;

public class GameDetailCommentsActivity extends BaseActivity {
    /**
     * -1 means no game id was passed; onCreate finishes on it, and the loaders skip their request
     * while it holds.
     */
    private int gameId = -1;
    private Game game;

    private ImageView shareButton;
    private CollectView collectView;
    private LottieAnimator collectAnimView;
    private ImageView commentButton;
    private SingleDownloadStateView downloadStateView;

    private LoadingView loadingView6;
    private XRecyclerView commentList;
    private CommentListAdapter commentAdapter;

    /**
     * Set from the rating's qualified flag, not from whether a comment text exists; it decides
     * whether the rating screen opens in comment mode.
     */
    private boolean hasMyComment = false;
    /**
     * Filled by loadMyRatingAndComment from exactRate and overwritten in onActivityResult; only a
     * value above 0 is passed on to the rating screen.
     */
    private float myScore = 0;
    private String myComment;

    private List<CommentInfo> hotComments = new ArrayList<CommentInfo>();
    /**
     * Ids already in hotComments, so a response that repeats an id adds that comment once.
     */
    private HashSet<Integer> hotCommentIds = new HashSet<>();
    private boolean hotCommentsLoaded = false;

    private List<CommentInfo> comments = new ArrayList<CommentInfo>();
    /**
     * Ids already in comments, used to drop duplicates when pages overlap; cleared together with
     * the list whenever a load starts from cursor 0.
     */
    private HashSet<Integer> commentIds = new HashSet<>();
    /**
     * Server-reported total from the last page's meta, decremented locally when a regular comment
     * is deleted.
     */
    private int commentTotal = 0;
    /**
     * Offset sent with the next page request; it advances only when the response carries a next
     * offset, so a response without one leaves it unchanged.
     */
    private int commentCursor = 0;

    @Override
    public String getScreenName() {
        return "game_comment";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a valid id or a game name there is nothing to show, so the activity closes
        // before inflating any layout.
        gameId = getIntent().getIntExtra("gameId", -1);
        game = AppContext2.getInstance().getOrCreateGame(gameId);
        if (gameId == -1 || TextUtils.isEmpty(game.getName())) {
            finish();
            return;
        }

        setContentView(R.layout.activity_game_detail_comments);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The icon gets a fresh Drawee hierarchy with 8dp rounded corners before the image is
        // loaded, so the rounding applies to the loaded bitmap.
        SimpleDraweeView roundedIcon = (SimpleDraweeView) findViewById(R.id.icon);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(DpUtils.dipToPx(8.0F));
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = hierarchyBuilder.build();
        hierarchy.setRoundingParams(roundingParams);
        roundedIcon.setHierarchy(hierarchy);
        ImageHelper.resetImage(roundedIcon);
        TextView name = (TextView) findViewById(R.id.textView1);

        // With no icon URI the reset placeholder stays in place.
        if (game.GetIconURI() != null) {
            ImageLoader.loadImage(roundedIcon, game.GetIconURI());
        }
        name.setText(game.getName());

        shareButton = (ImageView) findViewById(R.id.share);
        collectView = (CollectView) findViewById(R.id.collect);
        collectAnimView = (LottieAnimator) findViewById(R.id.collect_lottie_view);
        commentButton = (ImageView) findViewById(R.id.comment);
        downloadStateView = (SingleDownloadStateView) findViewById(R.id.download_state_view);

        // The collect animation stays hidden until a collect happens and is hidden again when it
        // ends.
        collectAnimView.setVisibility(View.GONE);
        collectAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                collectAnimView.setVisibility(View.GONE);
            }
        });

        // share
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailedContent content = new DetailedContent(BaseContent.ContentType.CONTENT_TYPE_GAME, gameId, game.getShareTitle(), game.mShareContent, game.shareUrl);
                // The function chooses the share image per platform: Sina Weibo gets the generated
                // game share image, and every other platform gets the game's icon downloaded from
                // its URI.
                ShareHelper.showShareDialog(GameDetailCommentsActivity.this, content, new Function<SharePlatform, SingleSource<File>>() {
                    @Override
                    public SingleSource<File> apply(SharePlatform sharePlatform) throws Exception {
                        return (sharePlatform == SharePlatform.SINA_WEIBO) ? ShareImages.createGameShareSingle(game) : ShareImages.createSingleFromUrl(game.GetIconURI());
                    }
                });
            }
        });

        // comment
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkLogin gates the action; when it returns false the rating screen is not
                // opened.
                if (LoginGuard.checkLogin(GameDetailCommentsActivity.this, 10)) {
                    Intent intent = new Intent(GameDetailCommentsActivity.this, RatingActivity.class);
                    intent.putExtra("gameId", gameId);
                    // With no existing rating the screen opens to write a new comment; otherwise
                    // it edits, and the previous score and text are prefilled when known.
                    intent.putExtra("isComment", !hasMyComment);
                    intent.putExtra("type", 0);
                    if (hasMyComment && myScore > 0) {
                        intent.putExtra("score", myScore);
                    }
                    if (myComment != null) {
                        intent.putExtra("comment", myComment);
                    }
                    // Request code 229 is handled in onActivityResult by reloading the user's
                    // rating.
                    startActivityForResult(intent, 229);
                }
            }
        });

        collectView.setGameCollect(gameId, game.mDataStatus.getIsCollected(), new CollectView.CollectListener() {
            // Positioning is done on the first collect only, after layout, when the collect view's
            // window location is known.
            private boolean first = true;

            @Override
            public void onCollected() {
                if (first) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) collectAnimView.getLayoutParams();
                    int[] loc = new int[2];
                    collectView.getLocationInWindow(loc);
                    // Places the animation just above the collect view: with the view at window
                    // position (600, 120) and an animation height of 80px, the margins become top
                    // 40 and left 600.
                    lp.topMargin = loc[1] - lp.height;
                    lp.leftMargin = loc[0];
                    collectAnimView.requestLayout();
                    first = false;
                }
                collectAnimView.setVisibility(View.VISIBLE);
                collectAnimView.playAnimation();
            }
        });
        downloadStateView.stateHelper.setGame(game);
        downloadStateView.stateHelper.setZone(getZone());

        loadingView6 = (LoadingView) findViewById(R.id.loading);
        loadingView6.setBgColor(R.color.ColorBgCard);
        // Both retry from the loading view and the list's bottom refresh go through
        // refreshComments, so a failed hot-comment load is retried before more pages are fetched.
        loadingView6.setOnLoadListener(new PullRefresh.PullRefreshListener() {
            @Override
            public void onLoad() {
                refreshComments();
            }
        });
        commentList = (XRecyclerView) findViewById(R.id.comment_list);
        commentList.setLayoutManager(new LinearLayoutManager(this));
        commentAdapter = new CommentListAdapter(this);
        commentList.setAdapter(commentAdapter);
        commentList.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
            @Override
            public void onLoadMore() {
                refreshComments();
            }
        });
        // Registers the @Subscribe handlers below; onDestroy unregisters them.
        RxBus.get().register(this);

        loadingView6.restartLoading();
        loadMyRatingAndComment();
        // Starting at offset 0 with hot comments marked unloaded makes the first refresh load hot
        // comments, then the first page.
        commentCursor = 0;
        hotCommentsLoaded = false;
        refreshComments();
    }

    /**
     * Hot comments load first; their success callback calls back here, which then goes on to the
     * regular comments. Once they have loaded, each call fetches the next page at commentCursor.
     */
    private void refreshComments() {
        if (!hotCommentsLoaded) {
            loadHotComments();
        } else {
            loadMoreComments();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the user's own rating each time the page returns to the foreground, so edits
        // made elsewhere show up; on first start this runs after the request already made in
        // onCreate.
        loadMyRatingAndComment();
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // A result is set only when the collect state changed, carrying the new state under
        // "isCollect".
        if (collectView.isCollectChanged()) {
            data.putExtra("isCollect", collectView.isCollected());
            setResult(RESULT_OK, data);
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returning activity that sets no data is ignored whatever its request code.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 0:     // 加载回复
                int commentId = data.getIntExtra("commentId", -1);
                if (commentId != -1) {
                    loadReplies(commentId);
                }
                break;
            case 2:     // 重新加载评论
                // Resetting to offset 0 makes loadMoreComments clear both the list and its id set
                // before adding the fresh first page.
                commentCursor = 0;
                loadMoreComments();
                break;
            case 229:
                loadMyRatingAndComment();
                // The score is read as an int extra and becomes -1 when absent; the rating reload
                // started just above sets it again from the server when it completes.
                myScore = data.getIntExtra("score", -1);
                break;
        }
    }

    /**
     * Fetches replies for one comment and replaces the reply list on that comment in both the
     * regular and the hot list, since the same comment can appear in both.
     */
    private void loadReplies(final int commentId) {
        ApiService.getInstance().api
                .getReplyComments(commentId, 5, 0, 0)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<com.netease.ypw.android.business.data.dto.ResponseList<CommentInfo>>bindToLifecycle())
                .subscribe(new Action1<com.netease.ypw.android.business.data.dto.ResponseList<CommentInfo>>() {
                    @Override
                    public void call(com.netease.ypw.android.business.data.dto.ResponseList<CommentInfo> response) {
                        if (response != null && response.data != null) {
                            boolean updated = false;
                            for (CommentInfo comment : comments) {
                                if (comment.id == commentId) {
                                    comment.replies = response.data;
                                    // When the server says the replies are complete, the count is
                                    // the number returned; otherwise the server total is used. For
                                    // example, 5 replies with a total of 12 and not finished gives
                                    // 12, while 3 replies marked finished gives 3.
                                    comment.replyCount = response.isFinish() ? comment.replies.size() : response.getTotal();
                                    updated = true;
                                    break;
                                }
                            }
                            for (CommentInfo hotComment : hotComments) {
                                if (hotComment.id == commentId) {
                                    hotComment.replies = response.data;
                                    hotComment.replyCount = response.isFinish() ? hotComment.replies.size() : response.getTotal();
                                    updated = true;
                                    break;
                                }
                            }
                            // The adapter is rebuilt only if a matching comment was found in
                            // either list.
                            if (updated) {
                                commentAdapter.setComments(gameId, hotComments, comments, commentTotal);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Called with the deleted comment from the delete event; entries are matched by id, so the
     * passed object need not be the same instance.
     */
    public void removeComment(CommentInfo comment) {
        boolean commentListUpdated = false;
        if (hotComments != null && hotCommentIds != null && hotCommentIds.contains(comment.id)) {
            hotCommentIds.remove(Integer.valueOf(comment.id));
            for (int i = 0; i < hotComments.size(); i++) {
                if (hotComments.get(i).id == comment.id) {
                    hotComments.remove(i);
                    commentListUpdated = true;
                    break;
                }
            }
        }
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).id == comment.id) {
                    comments.remove(i);
                    // Only a regular comment lowers the total; removing a hot comment leaves
                    // commentTotal unchanged.
                    commentTotal--;
                    commentListUpdated = true;
                    break;
                }
            }
        }

        if (commentListUpdated) {
            commentAdapter.setComments(gameId, hotComments, comments, commentTotal);
        }
    }

    @Subscribe(tags = {@Tag("game_comment_change")})
    public void onCommentChange(final Object event) {
        // Bus events are handed to the UI thread because the adapter and lists are touched only
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Events that are not a CommentInfo are ignored, and so are events that arrive
                // before the adapter exists.
                if (event instanceof CommentInfo) {
                    CommentInfo comment = (CommentInfo) event;
                    if (commentAdapter != null) {
                        commentAdapter.updateComment(comment);
                    }
                }
            }
        });
    }

    @Subscribe(tags = {@Tag("game_comment_delete")})
    public void onCommentDelete(final Object event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event instanceof CommentInfo) {
                    CommentInfo comment = (CommentInfo) event;
                    removeComment(comment);
                }
            }
        });
    }

    private void loadMyRatingAndComment() {
        if (gameId != -1) {
            // zip waits for both the rating and the comment request and combines them into a
            // single LastCommentResponse, so the subscriber sees one result or one error.
            Observable.zip(ApiService.getInstance().api.acquireMyGameRating(gameId),
                    ApiService.getInstance().api.acquireMyGameComment(gameId),
                    new Func2<QualifyResult, LastCommentResponse, LastCommentResponse>() {
                        @Override
                        public LastCommentResponse call(QualifyResult rating, LastCommentResponse comment) {
                            if (rating != null) {
                                // A fresh QualifyResult holding the qualified and exactRate values
                                // is cached globally, separate from the one attached to the
                                // comment.
                                AppContext2.getInstance().putGameRating(gameId, new QualifyResult(gameId, rating.qualified, rating.exactRate));
                                // The rating travels to the UI callback on the comment's extra
                                // field; with no comment the rating is still cached but is not
                                // applied to myScore.
                                if (comment != null) {
                                    comment.extra = rating;
                                }
                            }
                            return comment;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<LastCommentResponse>bindToLifecycle())
                    .subscribe(new Action1<LastCommentResponse>() {
                        @Override
                        public void call(LastCommentResponse comment) {
                            // Without a rating the previous score and flag are kept; the adapter
                            // still binds the comment and the game for its header.
                            if (comment.extra != null) {
                                myScore = comment.extra.exactRate;
                                hasMyComment = comment.extra.qualified;
                            }
                            if (comment.comment != null) {
                                myComment = comment.comment.comment;
                            }
                            commentAdapter.bind(comment, game);
                        }
                    }, new ErrorAction());
        }
    }

    /**
     * Replaces the hot list with the server's list, de-duplicated by id; on success it marks hot
     * comments loaded and continues to the first regular page through refreshComments.
     */
    private void loadHotComments() {
        if (gameId != -1) {
            ApiService.getInstance().api
                    .getHotComments(gameId)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ResponseList<CommentInfo>>bindToLifecycle())
                    .subscribe(new Action1<ResponseList<CommentInfo>>() {
                        @Override
                        public void call(ResponseList<CommentInfo> response) {
                            if (response != null && response.data != null) {
                                hotComments.clear();
                                hotCommentIds.clear();
                                for (CommentInfo comment : response.data) {
                                    if (!hotCommentIds.contains(comment.id)) {
                                        hotComments.add(comment);
                                        hotCommentIds.add(comment.id);
                                    }
                                }
                                hotCommentsLoaded = true;
                                refreshComments();
                            }
                        }
                    }, new ErrorAction() {
                        @Override
                        public void onErrorFinished(int code) {
                            // The flag stays false on failure, so the next pull or bottom refresh
                            // retries the hot comments first.
                            commentList.loadFailed();
                            loadingView6.showDefaultError();
                        }
                    });
        }
    }

    private void loadMoreComments() {
        // Requests 10 comments starting at commentCursor. This request is tied to DESTROY rather
        // than to the current lifecycle stage, so it completes even if the page is paused
        // meanwhile.
        ApiService.getInstance().api
                .getGameCommentsWithNoCache(gameId, commentCursor, 10)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResponseList<CommentInfo>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<ResponseList<CommentInfo>>() {
                    @Override
                    public void call(ResponseList<CommentInfo> response) {
                        // Loading indicators are stopped before the null check so they don't spin
                        // on an empty response.
                        loadingView6.stopLoading();
                        commentList.loadComplete();
                        if (response != null && response.data != null) {
                            // A cursor of 0 means a fresh first page, so earlier pages are
                            // discarded; later pages append. For example, a first page of 10 with
                            // next offset 10 and total 25 sets the cursor to 10, and the next call
                            // appends from there.
                            if (commentCursor == 0) {
                                commentIds.clear();
                                comments.clear();
                            }
                            for (CommentInfo comment : response.data) {
                                if (!commentIds.contains(comment.id)) {
                                    commentIds.add(comment.id);
                                    comments.add(comment);
                                }
                            }
                            if (response.meta != null) {
                                commentTotal = response.meta.total;
                                if (response.meta.next != null) {
                                    commentCursor = response.meta.next.offset;
                                }
                            }
                            commentAdapter.setComments(gameId, hotComments, comments, commentTotal);
                            // Once the server reports the list finished, bottom refresh is turned
                            // off so no further page is requested.
                            if (response.isFinish()) {
                                commentList.setBottomRefreshable(false);
                            }
                        }
                    }
                }, new ErrorAction() {
                    @Override
                    public void onErrorFinished(int code) {
                        // Shares the failure handling of the hot-comment load; the cursor is
                        // unchanged, so a retry requests the same page again.
                        commentList.loadFailed();
                        loadingView6.showDefaultError();
                    }
                });
    }
}
