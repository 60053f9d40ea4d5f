/*
 * Shows a game's expert comments together with a bottom bar for sharing, collecting, downloading
 * and writing the user's own rating. onCreate first resolves the game from the "game_id" extra; if
 * that fails it only shows an error toast and finishes once the toast is dismissed. Otherwise it
 * wires the bar, registers on the bus for comment-change events, and loads both the user's rating
 * and the first page of comments. loadComments keeps page, the deduplicated list and totalCount as
 * state shared across calls, while loadMyRating refreshes myScore, isCommented and comment, which
 * the write-comment button passes to RatingActivity.
 */
package com.netease.gamecenter.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

import unnamed.GameCommentAdapter;
import unnamed.ErrorAction;
import unnamed.AppContext2;
import unnamed.QualifyResult;
import unnamed.LastCommentResponse;
import unnamed.ShareHelper;
import unnamed.ShareImages;
import unnamed.DetailedContent;
import unnamed.ImageHelper;
import unnamed.LoginGuard;
import unnamed.ToastHelper;
import unnamed.ImageLoader;
import unnamed.PullRefresh;
import unnamed.IconUtils;

public class ExpertCommentActivity extends BaseActivity {

    /**
     * -1 means no game; loadGame and loadMyRating treat it as invalid.
     */
    private int gameId = -1;
    private Game game;
    /**
     * isCommented, myScore and comment are filled by loadMyRating and sent to RatingActivity when
     * the user writes a comment.
     */
    private boolean isCommented = false;

    private float myScore = 0;
    private String comment;

    private ImageView shareButton;
    private CollectView collectView;
    private LottieAnimator collectAnimation;
    private ImageView commentButton;
    private SingleDownloadStateView downloadStateView;

    private XRecyclerView recyclerView;
    private GameCommentAdapter commentAdapter;
    private LoadingView loadingView4;

    /**
     * comments and commentIds change together: commentIds holds the ids already in comments, so a
     * comment returned on two pages appears once. Both are cleared when a page-0 response arrives.
     */
    private List<CommentInfo> comments = new ArrayList<>();
    private HashSet<Integer> commentIds = new HashSet<>();
    private int totalCount = 0;
    /**
     * Next page to request; starts at 0 and is replaced by the server's nextPage after each
     * successful load.
     */
    private int page = 0;


    @Override
    public String getScreenName() {
        return "expert_comment";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadGame runs before super.onCreate; when it fails no views are looked up, so the view
        // fields stay null on that path.
        boolean succ = loadGame();
        super.onCreate(savedInstanceState);
        if (succ) {
            // set layout
            setContentView(R.layout.activity_expert_comment);

            shareButton = (ImageView) findViewById(R.id.share);
            collectView = (CollectView) findViewById(R.id.collect);
            collectAnimation = (LottieAnimator) findViewById(R.id.collect_lottie_view);
            commentButton = (ImageView) findViewById(R.id.comment);

            downloadStateView = (SingleDownloadStateView) findViewById(R.id.download_state_view);

            // 收藏动画
            collectAnimation.setVisibility(View.GONE);
            // Hides the animation view again each time the collect animation ends.
            collectAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    collectAnimation.setVisibility(View.GONE);
                }
            });

            // share
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailedContent content = new DetailedContent(BaseContent.ContentType.CONTENT_TYPE_GAME, gameId, game.getShareTitle(), game.mShareContent, game.shareUrl);
                    // Sina Weibo gets the image from ShareImages.createGameShareSingle(game);
                    // every other platform gets one built from the game's icon URL.
                    ShareHelper.showShareDialog(ExpertCommentActivity.this, content, new Function<SharePlatform, SingleSource<File>>() {
                        @Override
                        public SingleSource<File> apply(SharePlatform sharePlatform) throws Exception {
                            if (sharePlatform == SharePlatform.SINA_WEIBO) {
                                return ShareImages.createGameShareSingle(game);
                            }else {
                                return ShareImages.createSingleFromUrl(game.GetIconURI());
                            }
                        }
                    });
                }
            });

            // 写评论
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Proceeds only when LoginGuard.checkLogin passes. isComment is true while the
                    // user has not yet rated; an existing positive score and any saved comment
                    // text go along as extras. The result returns to onActivityResult under
                    // request code 229.
                    if (LoginGuard.checkLogin(ExpertCommentActivity.this, 10)) {
                        Intent intent = new Intent(ExpertCommentActivity.this, RatingActivity.class);
                        intent.putExtra("gameId", gameId);
                        intent.putExtra("isComment", !isCommented);
                        intent.putExtra("type", 0);
                        if (isCommented && myScore > 0) {
                            intent.putExtra("score", myScore);
                        }

                        if (comment != null) {
                            intent.putExtra("comment", comment);
                        }
                        ExpertCommentActivity.this.startActivityForResult(intent, 229);
                    }
                }
            });

            // 收藏
            collectView.setGameCollect(gameId, (game.mDataStatus).getIsCollected(), new CollectView.CollectListener() {
                // Makes the position calculation run only on the first collect: the animation is
                // placed directly above the collect button using its window location. A button at
                // (40, 900) with an animation height of 120 gives leftMargin 40 and topMargin 780.
                private boolean firstCall = true;

                @Override
                public void onCollected() {
                    if (firstCall) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) collectAnimation.getLayoutParams();
                        // Calc Loc
                        int[] loc = new int[2];
                        collectView.getLocationInWindow(loc);
                        marginLayoutParams.topMargin = loc[1] - marginLayoutParams.height;
                        marginLayoutParams.leftMargin = loc[0];
                        collectAnimation.requestLayout();
                        firstCall = false;
                    }

                    collectAnimation.setVisibility(View.VISIBLE);
                    collectAnimation.playAnimation();
                }
            });

            // 下载
            downloadStateView.stateHelper.setGame(game);
            downloadStateView.stateHelper.setZone(getZone());

            final ImageView back = (ImageView) findViewById(R.id.back);
            final SimpleDraweeView icon = (SimpleDraweeView) findViewById(R.id.icon);
            final TextView title = (TextView) findViewById(R.id.textView1);

            back.setImageDrawable(IconUtils.getTintedDrawableById(R.drawable.icon_72_goback, R.color.ColorIconSecondary));
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            ImageHelper.tintBackground(icon);
            ImageLoader.loadImage(icon, game.GetIconURI());
            title.setText(game.getName());

            recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            commentAdapter = new GameCommentAdapter(this);
            commentAdapter.setGame(game);
            recyclerView.setAdapter(commentAdapter);
            // Reaching the list bottom and retrying from the loading view both call loadComments,
            // which requests the current page.
            recyclerView.setOnBottomRefreshListener(new XRecyclerView.OnBottomRefreshListener() {
                @Override
                public void onLoadMore() {
                    loadComments();
                }
            });

            loadingView4 = (LoadingView) findViewById(R.id.loading_view);
            loadingView4.setOnLoadListener(new PullRefresh.PullRefreshListener() {
                @Override
                public void onLoad() {
                    loadComments();
                }
            });

            loadingView4.setBgColor(R.color.ColorBgCard);
            loadingView4.restartLoading();

            // Registration only happens on the success path, matching onDestroy, which unregisters
            // only when game is non-null.
            RxBus.get().register(this);

            // The own rating and the first comment page are requested independently.
            loadMyRating();
            loadComments();

        } else {
            ToastHelper.showError(this, "游戏信息无效", new ToastHelper.OnDismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
    }

    /**
     * Refreshes the user's rating each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadMyRating();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (game != null) {
            RxBus.get().unregister(this);
        }
    }

    /**
     * Receives bus events tagged game_comment_change; the work is posted to the UI thread before
     * touching the adapter, and payloads that are not CommentInfo are ignored.
     */
    @Subscribe(tags = {@Tag("game_comment_change")})
    public void onCommentChange(final Object object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (object instanceof CommentInfo) {
                    CommentInfo comment = (CommentInfo) object;
                    if (commentAdapter != null) {
                        commentAdapter.updateComment(comment);
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the intent carries a game_id other than -1 and AppContext2 yields a
     * non-null game; gameId keeps the extra's value either way.
     */
    private boolean loadGame() {
        boolean succ = false;
        gameId = getIntent().getIntExtra("game_id", -1);
        if (gameId != -1) {
            game = AppContext2.getInstance().getOrCreateGame(gameId);
            if (game != null) {
                succ = true;
            }
        }
        return succ;
    }

    /**
     * Returns early when no result intent comes back. For request 229 it starts an asynchronous
     * rating reload and sets myScore from the score extra at once, defaulting to -1; a successful
     * reload later overwrites myScore with the server value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 229:
                loadMyRating();
                myScore = data.getIntExtra("score", -1);
                break;
            default:
                break;
        }
    }

    private void loadMyRating() {
        if (gameId != -1) {
            // zip waits for both requests and combines them: the rating is cached in AppContext2
            // and attached as extra on the comment response. A null rating leaves the response
            // without extra; a null comment response is passed on as null and ignored by the
            // subscriber.
            Observable.zip(ApiService.getInstance().api.acquireMyGameRating(gameId), ApiService.getInstance().api.acquireMyGameComment(gameId), new Func2<QualifyResult, LastCommentResponse, LastCommentResponse>() {
                @Override
                public LastCommentResponse call(QualifyResult commentExtra, LastCommentResponse commentWithExtra) {
                    if (commentExtra != null) {
                        AppContext2.getInstance().putGameRating(gameId, new QualifyResult(gameId, commentExtra.qualified, commentExtra.exactRate));
                        if (commentWithExtra != null) {
                            commentWithExtra.extra = commentExtra;
                        }
                    }
                    return commentWithExtra;
                }
            }).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(ExpertCommentActivity.this.<LastCommentResponse>bindToLifecycle())
                    .subscribe(new Action1<LastCommentResponse>() {
                                   @Override
                                   public void call(LastCommentResponse result) {
                                       handleCommentResult(result);
                                   }

                                   // Only fields present in the response overwrite state, so a
                                   // missing extra keeps the previous myScore and isCommented.
                                   public void handleCommentResult(LastCommentResponse result) {
                                       if (result == null) {
                                           return;
                                       }
                                       if (result.extra != null) {
                                           myScore = result.extra.exactRate;
                                           isCommented = result.extra.qualified;
                                       }

                                       if (result.comment != null) {
                                           comment = result.comment.comment;
                                       }
                                   }
                               },
                            new ErrorAction()
                    );
        }
    }

    /**
     * Requests 10 comments for the current page.
     */
    private void loadComments() {
        ApiService.getInstance().api.getExpertComments(gameId, page, 10)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseList<CommentInfo>>() {
                               @Override
                               public void call(ResponseList<CommentInfo> response) {
                                   onCommentsLoaded(response);
                               }

                               // Both loading indicators are stopped before the null check, so an
                               // empty response leaves neither spinning. Page 0 replaces the list,
                               // later pages append only unseen ids: if page 0 held ids 1 to 10
                               // and the next page returns 9 to 18, only 11 to 18 are added,
                               // giving 18. Once isFinish is true, bottom loading is switched off
                               // and nothing here turns it back on.
                               public void onCommentsLoaded(ResponseList<CommentInfo> response) {
                                   loadingView4.hideLoading();
                                   recyclerView.loadComplete();
                                   if (response == null || response.data == null) {
                                       return;
                                   }

                                   if (page == 0) {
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
                                       totalCount = response.meta.total;
                                       if (response.meta.paging != null) {
                                           page = response.meta.paging.nextPage;
                                       }
                                   }

                                   commentAdapter.setComments(comments, totalCount);
                                   if (response.isFinish()) { // 没有更多数据
                                       recyclerView.setBottomRefreshable(false);
                                   }
                               }
                           },
                        new ErrorAction() {

                            // On failure both the list footer and the loading view show their
                            // error states; page is unchanged, so a retry requests the same page.
                            @Override
                            public void onErrorFinished(int code) {
                                recyclerView.loadFailed();
                                loadingView4.showError();
                            }
                        }
                );
    }

}
