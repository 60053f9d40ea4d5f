/*
 * Fills a game detail page: the header with icon, name, up to three tags and three stat boxes,
 * then the editor comment, gifts, screenshots, recommended comments, posts, same-developer games,
 * related games and related topics. onCreateView looks up the views and wires the clicks. setGame
 * stores the game, starts every network load and binds the header once the views exist. Each
 * load's callback runs on the main thread, refills a list (deduplicated through a paired id set
 * where one exists) and calls the matching show method to rebuild that section. onLoadMore clears
 * all of this state so that another game can be set afterwards.
 */
package com.netease.gamecenter.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.ExpertCommentActivity;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.activity.GameDetailCommentsActivity;
import com.netease.gamecenter.activity.GameDetailInfoActivity;
import com.netease.gamecenter.activity.GameListActivity;
import com.netease.gamecenter.activity.GamePostsActivity;
import com.netease.gamecenter.activity.RatingActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GamePack;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.Product;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.data.UnknowData;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.view.BriefGameInfoView;
import com.netease.gamecenter.view.BriefTopicInfoView;
import com.netease.gamecenter.view.ExcitingCommentView;
import com.netease.gamecenter.view.ExtendedHorizontalScrollView;
import com.netease.gamecenter.view.FixNestedScrollView;
import com.netease.gamecenter.view.GameGiftView;
import com.netease.gamecenter.view.GameImageView;
import com.netease.gamecenter.view.GamePostView;
import com.netease.gamecenter.view.SectionTitleView;
import com.netease.gamecenter.view.TwoLineTextLayout;
import com.netease.ypw.android.business.activity.ImagePagerActivity;
import com.netease.ypw.android.business.data.dto.ResponseList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import unnamed.QualifyResult;
import unnamed.LastCommentResponse;
import unnamed.AppContext2;
import unnamed.BoldSizeSpan;
import unnamed.DpUtils;
import unnamed.ErrorAction;
import unnamed.ErrorAction2;
import unnamed.GameListResponse;
import unnamed.ImageHelper;
import unnamed.ImageLoader;
import unnamed.Logger2;
import unnamed.NestedZone;
import unnamed.LoginGuard;
import unnamed.ThreadInfo2;
import unnamed.TraceManager;
import unnamed.PageTraceZones;

public class GameDetailFragment extends BaseFragment {

    private FixNestedScrollView scrollView;
    private SimpleDraweeView icon;
    private TextView nameView;
    /**
     * Three tag slots. bindGameInfo fills them from the game's tags, hides the unused ones, and
     * may write the pack language into the slot after the last tag.
     */
    private TextView[] tagViews;

    private TwoLineTextLayout ratingLayout;
    private TwoLineTextLayout expertRatingLayout;
    private TwoLineTextLayout reservationLayout;
    private View editorCommentLayout;
    private TextView editorCommentView;

    private LinearLayout giftLayout;
    /**
     * Gift products from the product request, with null entries dropped. showGifts draws one
     * GameGiftView for each entry.
     */
    private List<Product> products = new ArrayList<>();

    /**
     * Trace zone for the comment area. It is set as the pending origin zone before the comments
     * page opens. Unlike the other zones it has package visibility.
     */
    NestedZone commentZone;
    /**
     * Replaced as a whole by each recommended-comment response. Only the first three entries are
     * drawn, because there are three comment views.
     */
    private List<CommentInfo> comments = new ArrayList<>();
    private LinearLayout commentContainer;
    private ExcitingCommentView[] commentViews;
    private SectionTitleView commentTitle;
    private View emptyCommentHint;

    private SectionTitleView gameInfoTitle;
    private LinearLayout imageLayout;
    private TextView detailText;


    private NestedZone postZone;
    private SectionTitleView postTitle;
    private View relatedPostSection;
    private LinearLayout postLayout;
    /**
     * posts and postIds work as a pair: the id set drops repeated unique ids within a response.
     * postTotal comes from the response meta and is never left below the number of kept posts.
     */
    private List<UnknowData> posts;
    private HashSet<Long> postIds;
    private int postTotal;


    private NestedZone devGameZone;
    private SectionTitleView devGamesTitle;
    private View devGamesSection;
    private LinearLayout devGamesLayout;
    /**
     * Same pairing as posts. devGamesTotal is the meta total, raised to the list size if the meta
     * reports fewer.
     */
    private List<Game> devGames;
    private HashSet<Integer> devGameIds;
    private int devGamesTotal;

    private NestedZone relatedGameZone;
    private View relatedGamesSection;
    private SectionTitleView relatedGamesTitle;
    private LinearLayout relatedGamesLayout;
    /**
     * At most seven unique games are kept. The id set filters repeats before the cap is counted.
     */
    private List<Game> relatedGames;
    private HashSet<Integer> relatedGameIds;

    private NestedZone relatedTopicZone;
    private View relatedTopicsSection;
    private SectionTitleView relatedTopicsTitle;
    private LinearLayout relatedTopicsLayout;
    /**
     * Unique topics, deduplicated by id. No cap is applied, so every topic in the response is
     * drawn.
     */
    private List<Topic> relatedTopics;
    private HashSet<Integer> relatedTopicIds;

    /**
     * Notified only when the vertical scroll crosses the header threshold computed in the scroll
     * listener, not on every scroll change.
     */
    private ScrollVisibilityListener scrollListener;
    private Game game;
    /**
     * -1 means no game is set. setGame replaces it, onLoadMore restores it, and
     * loadRecommendComments does nothing while it is -1.
     */
    private int gameId = -1;
    /**
     * The user's own rating state, written by loadMyRating (and myScore also by onActivityResult).
     * openRatingPage forwards it to RatingActivity so that page can open prefilled.
     */
    private boolean hasMyRating = false;
    private float myScore = 0;
    private String myComment;
    /**
     * Host used to start pages. It is set by onAttach, or earlier by setActivity. Pages started
     * through it return their results to the activity, not to this fragment.
     */
    private Activity activity;

    @Override
    public String getTraceName() {
        return "game_detail";
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Lets a caller give the host before the fragment is attached. onAttach overwrites it with the
     * attaching activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment machinery adds the returned view
        // to the container itself.
        View contentView = inflater.inflate(R.layout.fragment_game_desc, container, false);
        // The root takes focus when it is created, so focus does not start on one of its children.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();

        scrollView = (FixNestedScrollView) contentView.findViewById(R.id.scrollView);
        icon = (SimpleDraweeView) contentView.findViewById(R.id.icon);
        nameView = (TextView) contentView.findViewById(R.id.name);
        tagViews = new TextView[3];
        tagViews[0] = (TextView) contentView.findViewById(R.id.tag1);
        tagViews[1] = (TextView) contentView.findViewById(R.id.tag2);
        tagViews[2] = (TextView) contentView.findViewById(R.id.tag3);
        ratingLayout = (TwoLineTextLayout) contentView.findViewById(R.id.textLayout1);
        expertRatingLayout = (TwoLineTextLayout) contentView.findViewById(R.id.textLayout2);
        reservationLayout = (TwoLineTextLayout) contentView.findViewById(R.id.textLayout3);

        ImageHelper.setupDraweeView(icon);

        // Opens the full comment list. The start goes through the host activity with request code
        // 10086, so the result reaches the activity; this fragment's onActivityResult only acts on
        // 133.
        ratingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (game != null) {
                    if (commentZone != null) {
                        TraceManager.getInstance().setPendingFromZone(commentZone.getZone());
                    }
                    Intent intent = new Intent(activity, GameDetailCommentsActivity.class);
                    intent.putExtra("gameId", gameId);
                    activity.startActivityForResult(intent, 10086);
                }
            }
        });

        expertRatingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches bindGameInfo, which shows a number only when the expert average is
                // positive and shows "-" otherwise. A tap on "-" does nothing.
                if (game != null && game.expertRatingAvarage > 0) {
                    Intent intent = new Intent(getContext(), ExpertCommentActivity.class);
                    intent.putExtra("game_id", gameId);
                    getContext().startActivity(intent);
                }
            }
        });

        editorCommentLayout = contentView.findViewById(R.id.layout2);
        editorCommentView = (TextView) contentView.findViewById(R.id.textView1);

        giftLayout = (LinearLayout) contentView.findViewById(R.id.xgame_desc_gift_group);

        gameInfoTitle = (SectionTitleView) contentView.findViewById(R.id.game_info_title);
        imageLayout = (LinearLayout) contentView.findViewById(R.id.game_image_layout);
        detailText = (TextView) contentView.findViewById(R.id.game_detail_text);

        gameInfoTitle.setTitle("游戏信息");
        // The title and the detail text below open the same info page. Both do nothing until a
        // game has been set.
        gameInfoTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (game != null) {
                    Intent intent = new Intent(getContext(), GameDetailInfoActivity.class);
                    intent.putExtra("gameId", game.id);
                    startActivity(intent);
                }
            }
        });

        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (game != null) {
                    Intent intent = new Intent(getContext(), GameDetailInfoActivity.class);
                    intent.putExtra("gameId", game.id);
                    startActivity(intent);
                }
            }
        });

        final ExtendedHorizontalScrollView imageScroll = (ExtendedHorizontalScrollView) contentView.findViewById(R.id.game_image_scroll_view);
        // Snap the screenshot strip to the nearest image once scrolling stops
        imageScroll.setScrollViewListener(new ExtendedHorizontalScrollView.ScrollViewListener() {
            // Set once a snap is posted, so any further stop callback does nothing. onScrollStart
            // clears it again.
            private boolean snapping = false;

            @Override
            public void onScrollStop(int dir) {
                // Needs at least two images, because the pitch is read from the child at index 1.
                if (!snapping && imageLayout.getChildCount() > 1) {
                    // Removes the 16dp leading margin of the first image, so that an offset of
                    // zero lines up with the start of an image.
                    int scrollLeft = imageScroll.getScrollX() - DpUtils.dipToPx(16);
                    View child = imageLayout.getChildAt(1);
                    int width = child.getWidth();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
                    // One period of the strip. For example, a 600px image with a 36px margin gives
                    // a total of 636.
                    int total = width + params.leftMargin;
                    // Offset into the current image period. With scrollX 300 and a 48px lead,
                    // scrollLeft is 252, and 252 % 636 gives curPos 252. A value of 0 means the
                    // strip is already aligned and nothing is posted.
                    int curPos = scrollLeft % total;
                    if (curPos != 0) {
                        int targetLeft;
                        int threshold;
                        // Direction code 1 moves the split point to a sixth of the width, so the
                        // strip snaps forward more easily. Code 2 moves it to five sixths, so the
                        // strip snaps back more easily. Any other code uses the middle.
                        switch (dir) {
                            case 1: threshold = width / 6; break;
                            case 2: threshold = width * 5 / 6; break;
                            default: threshold = width / 2; break;
                        }
                        // Continuing the example, with the default threshold 300, curPos 252 is
                        // below it, so the strip snaps back to 0. With code 1 the threshold is
                        // 100, so it moves ahead to 252 + 636 - 252 = 636.
                        if (curPos < threshold) {
                            targetLeft = scrollLeft - curPos;
                        } else {
                            targetLeft = scrollLeft + total - curPos;
                        }
                        snapping = true;
                        // Posted, so the smooth scroll starts after the current callback has
                        // returned.
                        imageScroll.post(new Runnable() {
                            @Override
                            public void run() {
                                imageScroll.smoothScrollTo(targetLeft, 0);
                            }
                        });
                    }
                }
            }

            @Override
            public void onScrollStart() {
                snapping = false;
            }
        });

        // Section zones are created under this fragment's zone. Views bound later receive the
        // NestedZone wrapper, so resetZone can swap the inner zone without rebinding them.
        commentZone = new NestedZone(PageTraceZones.createTraceZone("region_game_comment", getZone()));

        commentContainer = (LinearLayout) contentView.findViewById(R.id.comment_container_layout);
        commentTitle = (SectionTitleView) contentView.findViewById(R.id.comment_title);
        commentViews = new ExcitingCommentView[3];
        commentViews[0] = (ExcitingCommentView) contentView.findViewById(R.id.comment_1);
        commentViews[1] = (ExcitingCommentView) contentView.findViewById(R.id.comment_2);
        commentViews[2] = (ExcitingCommentView) contentView.findViewById(R.id.comment_3);

        commentTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (game != null) {
                    if (commentZone != null) {
                        TraceManager.getInstance().setPendingFromZone(commentZone.getZone());
                    }
                    Intent intent = new Intent(activity, GameDetailCommentsActivity.class);
                    intent.putExtra("gameId", gameId);
                    activity.startActivityForResult(intent, 10086);
                }
            }
        });
        commentTitle.setTitle("精彩评价");
        // Covers a game that setGame stored before the view existed. setGame also sets this count
        // itself when the title already exists.
        if (game != null)
            commentTitle.setCount(game.comment_count);
        // A game that setGame stored before the view existed is bound now.
        if (game != null && game.id != -1)
            bindGame();

        emptyCommentHint = contentView.findViewById(R.id.desc_empty);
        // The button shown with the empty-comments hint leads to the same rating flow as
        // openRatingPage.
        contentView.findViewById(R.id.go_to_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRatingPage();
            }
        });

        postZone = new NestedZone(PageTraceZones.createTraceZone("region_game_post", getZone()));

        relatedPostSection = contentView.findViewById(R.id.xgame_detail_related_post);
        postTitle = (SectionTitleView) contentView.findViewById(R.id.thread_title);
        postLayout = (LinearLayout) contentView.findViewById(R.id.game_thread_layout);
        posts = new ArrayList<>();
        postIds = new HashSet<>();

        postTitle.setTitle("精品帖子");
        // Unlike the other titles, this one does not check for a game. It passes whatever gameId
        // holds, which can be -1.
        postTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postZone != null) {
                    TraceManager.getInstance().setPendingFromZone(postZone.getZone());
                }
                Intent intent = new Intent(activity, GamePostsActivity.class);
                intent.putExtra("gameId", gameId);
                activity.startActivity(intent);
            }
        });

        devGameZone = new NestedZone(PageTraceZones.createTraceZone("region_developer_game", getZone()));

        devGamesSection = contentView.findViewById(R.id.xgame_detail_samedev_games);
        devGamesTitle = (SectionTitleView) contentView.findViewById(R.id.game_cp_title);
        devGamesLayout = (LinearLayout) contentView.findViewById(R.id.game_cp_layout);

        devGamesTitle.setTitle("开发者作品");
        devGamesTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full developer list only when there are at least two games.
                // showDevGames shows the arrow only when there are fewer than two.
                if (game != null && devGames != null && devGames.size() >= 2) {
                    Intent intent = new Intent(activity, GameListActivity.class);
                    intent.putExtra("devName", game.developer);
                    intent.putExtra("gameId", gameId);
                    intent.putExtra("type", 6);
                    activity.startActivity(intent);
                }
            }
        });
        devGames = new ArrayList<>();
        devGameIds = new HashSet<>();

        relatedGameZone = new NestedZone(PageTraceZones.createTraceZone("region_game_related", getZone()));

        relatedGamesSection = contentView.findViewById(R.id.xgame_detail_related_games);
        relatedGamesTitle = (SectionTitleView) contentView.findViewById(R.id.game_related_game_title);
        relatedGamesLayout = (LinearLayout) contentView.findViewById(R.id.game_related_game_layout);

        relatedGamesTitle.setTitle("相关游戏");
        // The related-game and related-topic titles show an arrow, but no click listener is set on
        // them here.
        relatedGamesTitle.setArrowVisible(true);
        relatedGames = new ArrayList<>();
        relatedGameIds = new HashSet<>();

        relatedTopicZone = new NestedZone(PageTraceZones.createTraceZone("region_related_subject", getZone()));

        relatedTopicsSection = contentView.findViewById(R.id.xgame_detail_related_topics);
        relatedTopicsTitle = (SectionTitleView) contentView.findViewById(R.id.game_related_topic_title);
        relatedTopicsLayout = (LinearLayout) contentView.findViewById(R.id.game_related_topic_layout);

        relatedTopics = new ArrayList<>();
        relatedTopicIds = new HashSet<>();
        relatedTopicsTitle.setTitle("相关专题");
        relatedTopicsTitle.setArrowVisible(true);

        // A single listener handles both the release report and the header threshold.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // touchReleased is a static flag. The first scroll change after a release sends
                // event 103 with the vertical delta and clears the flag, so each release is
                // reported once.
                if (FixNestedScrollView.touchReleased) {
                    dispatchEvent(103, scrollY - oldScrollY);
                    FixNestedScrollView.touchReleased = false;
                }

                // The point where the icon's middle scrolls past: 14dp plus half the icon height.
                // At density 3 with a 216px icon, this is 42 + 108 = 150px.
                int threshold = DpUtils.dipToPx(14) + icon.getHeight() / 2;
                // Only crossings notify: true when moving down past the threshold, false when
                // moving back above it. Scrolling within either side stays silent.
                if (oldScrollY < threshold && scrollY >= threshold) {
                    if (scrollListener != null) {
                        scrollListener.onVisibilityChanged(true);
                    }
                } else if (oldScrollY >= threshold && scrollY < threshold) {
                    if (scrollListener != null) {
                        scrollListener.onVisibilityChanged(false);
                    }
                }
            }
        });

        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data nothing happens, even for request 133, so the comments are not
        // reloaded in that case.
        if (data == null) return;
        switch (requestCode) {
            case 133:
                loadRecommendComments();
                // Read as an int with a default of -1, so a missing extra leaves myScore at -1.
                myScore = data.getIntExtra("score", -1);
                break;
        }
    }

    private void loadMyRating() {
        // Waits for both the rating and the comment request, then merges them into one response.
        // The rating rides on comment.extra, and a copy is cached in AppContext2 under this
        // gameId.
        Observable.zip(
                ApiService.getInstance().api.acquireMyGameRating(gameId),
                ApiService.getInstance().api.acquireMyGameComment(gameId), new Func2<QualifyResult, LastCommentResponse, LastCommentResponse>() {
                    @Override
                    public LastCommentResponse call(QualifyResult rating, LastCommentResponse comment) {
                        if (rating != null) {
                            AppContext2.getInstance().putGameRating(gameId, new QualifyResult(gameId, rating.qualified, rating.exactRate));
                            // The rating is only attached when a comment response exists.
                            // Otherwise the subscriber sees no extra and keeps the previous score
                            // and flag.
                            if (comment != null) comment.extra = rating;
                        }
                        return comment;
                    }
                })
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<LastCommentResponse>bindToLifecycle()).subscribe(new Action1<LastCommentResponse>() {
            @Override
            public void call(LastCommentResponse comment) {
                if (comment.extra != null) {
                    myScore = comment.extra.exactRate;
                    hasMyRating = comment.extra.qualified;
                }
                if (comment.comment != null) {
                    myComment = comment.comment.comment;
                }
                // Event 102 is sent after success and after failure alike, so listeners always
                // learn that the load has ended.
                dispatchEvent(102, new Object[0]);
            }
        }, new ErrorAction2(activity) {
            @Override
            public void onErrorFinished(int statusCode) {
                dispatchEvent(102, new Object[0]);
            }
        });
    }

    /**
     * A null game or an id of -1 is stored, but nothing is loaded or bound, and gameId keeps its
     * previous value. Otherwise the data and the user's rating load first, and the binding waits
     * until the view exists.
     */
    public void setGame(Game game) {
        this.game = game;
        if (game == null || game.id == -1)
            return;
        gameId = game.id;
        if (commentTitle != null)
            commentTitle.setCount(this.game.comment_count);
        loadGameData();
        loadMyRating();
        // A null nameView means onCreateView has not yet run. It binds the stored game once it
        // does.
        if (nameView != null)
            bindGame();
    }

    /**
     * Scales the icon linearly from 72dp down to 30dp and the name from 22sp down to 16sp. For
     * example, at density 3 and progress 0.5 the icon is 216 - 63 = 153px with a 31px left margin,
     * and the name is 66 - 9 = 57px.
     */
    public void updateHeaderScale(float progress) {
        int originalIconSize = DpUtils.dipToPx(72);
        int targetIconSize = DpUtils.dipToPx(30);
        int size = originalIconSize - (int)((originalIconSize - targetIconSize) * progress);
        icon.getLayoutParams().width = size;
        icon.getLayoutParams().height = size;
        ((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).leftMargin = (originalIconSize - size) / 2;
        icon.invalidate();

        int originalNameSize = DpUtils.spToPx(22);
        int targetNameSize = DpUtils.spToPx(16);
        int nameSize = originalNameSize - (int)((originalNameSize - targetNameSize) * progress);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
    }

    /**
     * Requires both the views and a non-null game. It rebinds the header, rebuilds the screenshot
     * strip and shows the detail text only when it is non-empty.
     */
    private void bindGame() {
        bindGameInfo();
        showScreenshots();
        if (!TextUtils.isEmpty(game.detail)) {
            // The detail is treated as HTML markup and rendered as styled text.
            detailText.setText(Html.fromHtml(game.detail));
            detailText.setVisibility(View.VISIBLE);
        } else {
            detailText.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the game, the user's rating and every section list and id set, scrolls to the top and
     * hides the sections, so the next setGame starts from a blank page. Each view is null-checked,
     * so this also works before onCreateView.
     */
    public void onLoadMore() {
        gameId = -1;
        game = null;
        myScore = 0;
        myComment = null;
        hasMyRating = false;
        comments.clear();

        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
        if (commentContainer != null) {
            commentContainer.setVisibility(View.GONE);
        }
        if (imageLayout != null) {
            imageLayout.removeAllViews();
        }
        if (giftLayout != null) {
            giftLayout.removeAllViews();
            giftLayout.setVisibility(View.GONE);
        }
        if (products != null) {
            products.clear();
        }
        if (devGames != null) {
            devGames.clear();
        }
        if (devGameIds != null) {
            devGameIds.clear();
        }
        if (devGamesLayout != null) {
            devGamesLayout.removeAllViews();
        }
        if (devGamesSection != null) {
            devGamesSection.setVisibility(View.GONE);
        }
        if (relatedGamesSection != null) {
            relatedGamesSection.setVisibility(View.GONE);
        }
        if (relatedGames != null) {
            relatedGames.clear();
        }
        if (relatedGameIds != null) {
            relatedGameIds.clear();
        }
        if (relatedGamesLayout != null) {
            relatedGamesLayout.removeAllViews();
        }
        if (relatedTopics != null) {
            relatedTopics.clear();
        }
        if (relatedTopicIds != null) {
            relatedTopicIds.clear();
        }
        if (relatedTopicsLayout != null) {
            relatedTopicsLayout.removeAllViews();
        }
        if (relatedTopicsSection != null) {
            relatedTopicsSection.setVisibility(View.GONE);
        }
        if (relatedPostSection != null) {
            relatedPostSection.setVisibility(View.GONE);
        }
        if (posts != null) {
            posts.clear();
        }
        if (postIds != null) {
            postIds.clear();
        }
        if (postLayout != null) {
            postLayout.removeAllViews();
        }
    }

    public void openRatingPage() {
        // Stops here when the login check fails, passing 10 to LoginGuard.
        if (!LoginGuard.checkLogin(activity, 10)) {
            return;
        }

        // Works only inside GameDetailActivity. In any other host, the tap does nothing.
        if (!(getActivity() instanceof GameDetailActivity)) {
            return;
        }

        Intent intent = new Intent(activity, RatingActivity.class);
        intent.putExtra("gameId", gameId);
        // Without an existing rating the page opens in comment mode. A previous score is passed
        // only when one exists and is positive.
        intent.putExtra("isComment", !hasMyRating);
        intent.putExtra("type", 0);
        if (hasMyRating && myScore > 0) {
            intent.putExtra("score", myScore);
        }
        if (myComment != null) {
            intent.putExtra("comment", myComment);
        }
        // Started from the fragment with code 133, so onActivityResult here reloads the comments
        // when the page returns.
        startActivityForResult(intent, 133);
    }

    /**
     * Rebuilds the post, developer-game and related-game zones under the new fragment zone. The
     * comment and topic zones stay as built in onCreateView.
     */
    @Override
    public void resetZone() {
        super.resetZone();
        postZone.setZone(PageTraceZones.createTraceZone("region_game_post", getZone()));
        devGameZone.setZone(PageTraceZones.createTraceZone("region_developer_game", getZone()));
        relatedGameZone.setZone(PageTraceZones.createTraceZone("region_game_related", getZone()));
    }

    /**
     * Sends five independent requests (products, posts, same-developer games, related games,
     * related topics) and then the recommended comments. Each one is subscribed on io, observed on
     * the main thread and bound to the fragment lifecycle. A null observable skips its section.
     */
    private void loadGameData() {
        final Observable<ResponseList<Product>> getProducts = ApiService.getInstance().api.acquireGameProductList(gameId, null, null);
        if (getProducts != null) {
            getProducts.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<ResponseList<Product>>bindToLifecycle()).subscribe(new Action1<ResponseList<Product>>() {
                @Override
                public void call(ResponseList<Product> response) {
                    onProductsLoaded(response);
                }

                public void onProductsLoaded(ResponseList<Product> response) {
                    // A missing response or data list keeps the previous products. A response with
                    // an empty list clears them and hides the gift area.
                    if (response == null || response.data == null) return;
                    products.clear();
                    for (Product product : response.data) {
                        if (product != null) {
                            products.add(product);
                        }
                    }
                    showGifts();
                }
            }, new ErrorAction() {
                @Override
                public void onErrorFinished(int statusCode) {
                    Logger2.logPlain("Failed to retrieve gifts info");
                }
            });
        }

        // Requests only the first page of three posts, which matches the three post colours in
        // showPosts.
        final Observable<ResponseList<UnknowData>> getPosts = ApiService.getInstance().api.acquireGamePosts(gameId, 0, 3);
        if (getPosts != null) {
            getPosts.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<ResponseList<UnknowData>>bindToLifecycle()).subscribe(new Action1<ResponseList<UnknowData>>() {
                @Override
                public void call(ResponseList<UnknowData> response) {
                    onPostsLoaded(response);
                }

                public void onPostsLoaded(ResponseList<UnknowData> response) {
                    if (response == null || response.data == null) return;
                    if (response.meta != null) {
                        // The meta total is the count shown in the title. It is corrected below if
                        // it is smaller than what arrived.
                        postTotal = response.meta.total;
                    } else {
                        postTotal = 0;
                    }
                    postIds.clear();
                    posts.clear();
                    for (UnknowData unknowData : response.data) {
                        // Repeated unique ids within one response are kept once, in their first
                        // position.
                        if (!postIds.contains(unknowData.getUniqueId())) {
                            postIds.add(unknowData.getUniqueId());
                            posts.add(unknowData);
                        }
                    }
                    // Example: the meta reports 1 but three distinct posts arrive, so the total
                    // becomes 3.
                    if (postTotal < posts.size()) {
                        postTotal = posts.size();
                    }
                    showPosts();
                }
            }, new ErrorAction());
        }

        // Requests the brief form, first page, seven games, which matches the seven-item cap in
        // showDevGames.
        final Observable<GameListResponse> devGames = ApiService.getInstance().api.acquireSameDevGames(gameId, "brief", 0, 7);
        if (devGames != null) {
            devGames.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<GameListResponse>bindToLifecycle()).subscribe(new Action1<GameListResponse>() {
                @Override
                public void call(GameListResponse response) {
                    onSameDevGamesLoaded(response);
                }

                public void onSameDevGamesLoaded(GameListResponse response) {
                    if (response == null || response.data == null) return;
                    devGameIds.clear();
                    // The qualified name is needed because the local observable named devGames
                    // hides the field.
                    GameDetailFragment.this.devGames.clear();
                    for (Game game : response.data) {
                        if (!devGameIds.contains(game.id)) {
                            devGameIds.add(game.id);
                            GameDetailFragment.this.devGames.add(game);
                        }
                    }
                    if (response.meta != null) {
                        devGamesTotal = response.meta.total;
                    } else {
                        devGamesTotal = 0;
                    }
                    if (devGamesTotal < GameDetailFragment.this.devGames.size()) {
                        devGamesTotal = GameDetailFragment.this.devGames.size();
                    }
                    showDevGames();
                }
            }, new ErrorAction());
        }

        final Observable<GameListResponse> relatedGames = ApiService.getInstance().api.acquireRelatedGames(gameId);
        if (relatedGames != null) {
            relatedGames.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<GameListResponse>bindToLifecycle()).subscribe(new Action1<GameListResponse>() {
                @Override
                public void call(GameListResponse response) {
                    onRelatedGamesLoaded(response);
                }

                public void onRelatedGamesLoaded(GameListResponse response) {
                    if (response == null || response.data == null) return;
                    relatedGameIds.clear();
                    GameDetailFragment.this.relatedGames.clear();
                    for (Game game : response.data) {
                        if (!relatedGameIds.contains(game.id)) {
                            relatedGameIds.add(game.id);
                            GameDetailFragment.this.relatedGames.add(game);
                        }
                        // The cap is checked after each item, so the list stops at seven unique
                        // games even when the response has more.
                        if (GameDetailFragment.this.relatedGames.size() >= 7) {
                            break;
                        }
                    }
                    showRelatedGames();
                    // The trace zone's list is cleared and refilled from the full response, not
                    // only from the seven games that are kept.
                    relatedGameZone.getZone().clearList();
                    response.fillZoneGames(relatedGameZone.getZone());
                }
            }, new ErrorAction());
        }

        final Observable<ResponseList<Topic>> relatedTopics = ApiService.getInstance().api.acquireRelatedTopics(gameId);
        if (relatedTopics != null) {
            relatedTopics.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<ResponseList<Topic>>bindToLifecycle()).subscribe(new Action1<ResponseList<Topic>>() {
                @Override
                public void call(ResponseList<Topic> response) {
                    onRelatedTopicsLoaded(response);
                }

                public void onRelatedTopicsLoaded(ResponseList<Topic> response) {
                    if (response == null || response.data == null) return;
                    relatedTopicIds.clear();
                    GameDetailFragment.this.relatedTopics.clear();
                    for (Topic topic : response.data) {
                        if (!relatedTopicIds.contains(topic.id)) {
                            relatedTopicIds.add(topic.id);
                            GameDetailFragment.this.relatedTopics.add(topic);
                        }
                    }
                    showRelatedTopics();
                }
            }, new ErrorAction());
        }

        // Comments load together with the rest. They are also reloaded on their own after
        // returning from the rating page.
        loadRecommendComments();
    }

    private void loadRecommendComments() {
        // Skips the request while no game is set, for example after onLoadMore or before setGame.
        if (gameId == -1) return;
        final Observable<ResponseList<CommentInfo>> getComments = ApiService.getInstance().api.getRecommendComments(gameId);
        if (getComments != null) {
            getComments.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<ResponseList<CommentInfo>>bindToLifecycle()).subscribe(new Action1<ResponseList<CommentInfo>>() {
                @Override
                public void call(ResponseList<CommentInfo> response) {
                    onRecommendCommentsLoaded(response);
                }

                public void onRecommendCommentsLoaded(ResponseList<CommentInfo> response) {
                    if (response == null || response.data == null) return;
                    // Keeps the response's own list as the new comments rather than copying it.
                    comments = response.data;
                    showComments();
                }
            }, new ErrorAction() {
                @Override
                public void onErrorFinished(int statusCode) {
                    Logger2.logPlain("Failed to acquire comments info");
                }
            });
        }
    }

    private void showGifts() {
        if (products == null) return;
        // Old gift views are removed first, so repeated loads do not stack up.
        giftLayout.removeAllViews();
        if (products.isEmpty()) {
            giftLayout.setVisibility(View.GONE);
        } else {
            giftLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < products.size(); i++) {
                GameGiftView view = new GameGiftView(getContext());
                view.bindProduct(products.get(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    // Every gift after the first is spaced 18dp below the one before it.
                    params.topMargin = DpUtils.dipToPx(18);
                }
                giftLayout.addView(view, params);
            }
        }
    }

    private void showComments() {
        // No comments shows the empty hint, which has a button leading to the rating page.
        // Otherwise the hint is hidden.
        if (comments.isEmpty()) {
            commentContainer.setVisibility(View.GONE);
            emptyCommentHint.setVisibility(View.VISIBLE);
        } else {
            commentContainer.setVisibility(View.VISIBLE);
            emptyCommentHint.setVisibility(View.GONE);
            int[] bgColors = new int[]{
                    Color.rgb(100, 208, 169),
                    Color.rgb(254, 163, 67),
                    Color.rgb(122, 200, 255)
            };
            // Colour and view both follow the list index. With two comments, the third view is
            // hidden and the first two get the green and orange backgrounds.
            for (int i = 0; i < commentViews.length; i++) {
                ExcitingCommentView view = commentViews[i];
                if (i < comments.size()) {
                    view.setVisibility(View.VISIBLE);
                    CommentInfo info = comments.get(i);
                    view.bindComment(bgColors[i], info);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showScreenshots() {
        imageLayout.removeAllViews();
        // The full image list is built before the views are, so each tap opens the pager at its
        // own index with all screenshots available.
        final ArrayList imageItems = new ArrayList<>();
        for (int i = 0; i < game.mScreens.size(); i++) {
            ImageFile file = game.mScreens.get(i);
            imageItems.add(ImagePagerActivity.createImageItem(file.url, file.width, file.height));
        }
        for (int i = 0; i < game.mScreens.size(); i++) {
            final int index = i;
            ImageFile file = game.mScreens.get(index);
            GameImageView view = new GameImageView(getContext());
            view.setImage(game.isVertical, file.getUrl());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the image pager at the tapped screenshot, passing the whole list and
                    // the orientation flag.
                    ImagePagerActivity.start(activity, "picture_preview", index, imageItems, game.isVertical, false, null);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first image gets 16dp on the left and the rest get 12dp. The snap listener
            // depends on these two margins.
            if (i == 0) {
                params.leftMargin = DpUtils.dipToPx(16);
            } else {
                params.leftMargin = DpUtils.dipToPx(12);
            }
            if (i == game.mScreens.size() - 1) {
                params.rightMargin = DpUtils.dipToPx(16);
            }
            imageLayout.addView(view, params);
        }
    }

    private void showPosts() {
        if (posts == null) return;
        postLayout.removeAllViews();
        if (posts.isEmpty()) {
            relatedPostSection.setVisibility(View.GONE);
        } else {
            relatedPostSection.setVisibility(View.VISIBLE);
            // The arrow is visible when the total is below three, and the count shows the
            // corrected total.
            postTitle.setArrowVisible(postTotal < 3);
            postTitle.setCount(postTotal);
            int[] bgColors = new int[]{
                    Color.rgb(100, 208, 169),
                    Color.rgb(254, 163, 67),
                    Color.rgb(122, 200, 255)
            };
            // At most three posts are drawn. Items whose payload is not a ThreadInfo2 are skipped but
            // still use up their slot, so the colour stays tied to the list position.
            for (int i = 0; i < posts.size() && i < 3; i++) {
                UnknowData data = posts.get(i);
                Object postData = data.data;
                if (postData instanceof ThreadInfo2) {
                    ThreadInfo2 post = (ThreadInfo2)postData;
                    GamePostView view = new GamePostView(getContext());
                    view.bind(bgColors[i], postZone, post);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DpUtils.dipToPx(260), ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (i == 0) {
                        params.leftMargin = DpUtils.dipToPx(16);
                    } else {
                        params.leftMargin = DpUtils.dipToPx(12);
                    }
                    // The trailing 16dp is added only when this item is the last one of the whole
                    // list.
                    if (i == posts.size() - 1) {
                        params.rightMargin = DpUtils.dipToPx(16);
                    }
                    postLayout.addView(view, params);
                }
            }
        }
    }

    private void showDevGames() {
        if (devGames == null) return;
        devGamesLayout.removeAllViews();
        if (devGames.isEmpty()) {
            devGamesSection.setVisibility(View.GONE);
        } else {
            devGamesSection.setVisibility(View.VISIBLE);
            // The arrow shows when fewer than two games exist, the opposite of the condition under
            // which the title click opens the list.
            devGamesTitle.setArrowVisible(devGames.size() < 2);
            devGamesTitle.setCount(devGamesTotal);
            // Draws at most seven games, each with a 16dp left margin. The last game of the list
            // also gets 16dp on the right.
            for (int i = 0; i < devGames.size() && i < 7; i++) {
                BriefGameInfoView view = new BriefGameInfoView(getContext());
                view.bind(devGameZone, devGames.get(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = DpUtils.dipToPx(16);
                if (i == devGames.size() - 1) {
                    params.rightMargin = DpUtils.dipToPx(16);
                }
                devGamesLayout.addView(view, params);
            }
        }
    }

    private void showRelatedGames() {
        if (relatedGames == null) return;
        relatedGamesLayout.removeAllViews();
        if (relatedGames.isEmpty()) {
            relatedGamesSection.setVisibility(View.GONE);
        } else {
            relatedGamesSection.setVisibility(View.VISIBLE);
            // Same cap and margins as the developer games, bound to the related-game zone.
            for (int i = 0; i < relatedGames.size() && i < 7; i++) {
                BriefGameInfoView view = new BriefGameInfoView(getContext());
                view.bind(relatedGameZone, relatedGames.get(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = DpUtils.dipToPx(16);
                if (i == relatedGames.size() - 1) {
                    params.rightMargin = DpUtils.dipToPx(16);
                }
                relatedGamesLayout.addView(view, params);
            }
        }
    }

    private void showRelatedTopics() {
        if (relatedTopics == null) return;
        relatedTopicsLayout.removeAllViews();
        if (relatedTopics.isEmpty()) {
            relatedTopicsSection.setVisibility(View.GONE);
        } else {
            relatedTopicsSection.setVisibility(View.VISIBLE);
            // Every topic is drawn. The first gets a 16dp left margin and the rest 12dp, with a
            // trailing 16dp on the last.
            for (int i = 0; i < relatedTopics.size(); i++) {
                BriefTopicInfoView view = new BriefTopicInfoView(getContext());
                view.bind(relatedTopicZone, relatedTopics.get(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i == 0) {
                    params.leftMargin = DpUtils.dipToPx(16);
                } else {
                    params.leftMargin = DpUtils.dipToPx(12);
                }
                if (i == relatedTopics.size() - 1) {
                    params.rightMargin = DpUtils.dipToPx(16);
                }
                relatedTopicsLayout.addView(view, params);
            }
        }
    }

    private void bindGameInfo() {
        ImageLoader.loadImage(icon, game.GetIconURI());
        nameView.setText(game.getName());

        ArrayList<String> tagList = game.GetTags();
        int i;
        // Visible tags are filled in order. The second loop hides whatever slots remain, so the
        // tags of an earlier game do not linger.
        for (i = 0; i < tagList.size() && i < tagViews.length; i++) {
            tagViews[i].setText(tagList.get(i));
            tagViews[i].setVisibility(View.VISIBLE);
        }
        for (; i < tagViews.length; i++) {
            tagViews[i].setVisibility(View.GONE);
        }

        String packLanguage = null;
        if (game.m_defaultPack != null) {
            packLanguage = game.m_defaultPack.mLanguage;
        }
        // When a language is set, it goes into a tag slot. If the language is not the literal
        // checked here, a pack tagged chinese_version replaces the text.
        if (!TextUtils.isEmpty(packLanguage)) {
            if (!packLanguage.equals("中文")) {
                for (Map.Entry<Integer, GamePack> entry : game.mPacks.entrySet()) {
                    GamePack pack = entry.getValue();
                    if (pack != null && pack.mTags != null && pack.mTags.contains("chinese_version")) {
                        packLanguage = "有汉化版";
                        break;
                    }
                }
            }
            // The language goes just after the tags, or into the last slot if all three are used.
            // For example, one tag puts it in slot 1, while five tags overwrite slot 2.
            int insertIndex = Math.min(tagList.size(), tagViews.length - 1);
            tagViews[insertIndex].setVisibility(View.VISIBLE);
            tagViews[insertIndex].setText(packLanguage);
        }

        String ratingText;
        // The placeholder is shown for reservation games, non-positive averages, beta games that
        // are coming soon, or games whose rating is hidden.
        if (game.isReservationGame() || game.ratingAvarage <= 0 || (game.isBetaGame() && game.mBetaStatus == Game.BETA_STATUS_COMING_SOON) || !game.isShowRating) {
            ratingText = "暂无";
        } else {
            // Locale.CHINA fixes a dot as the decimal separator. One decimal is kept, so 9.96
            // becomes "10.0", which is then shortened to "10".
            ratingText = String.format(Locale.CHINA, "%.1f", game.ratingAvarage);
            if (ratingText.equals("10.0")) {
                ratingText = "10";
            }
        }
        ratingLayout.setText(ratingText, "游品位评分");

        if (game.expertRatingAvarage > 0) {
            ratingText = String.format(Locale.CHINA, "%.1f", game.expertRatingAvarage);
            if (ratingText.equals("10.0")) {
                ratingText = "10";
            }
        } else {
            ratingText = "-";
        }
        expertRatingLayout.setText(ratingText, "先锋测评分");

        // Reservation games count reservations. Other games count downloads.
        int reservationNum = game.isReservationGame() ? game.reservationCount : game.downloadTimes;
        String reservationText;
        SpannableString reservationSpannable = null;
        // For 10000 or more, the number is shown in thousands with one decimal. For example, 12345
        // becomes "12.3k".
        if (reservationNum >= 10000) {
            reservationText = String.format(Locale.CHINA, "%.1f", reservationNum / 1000.0f) + "k";
            reservationSpannable = new SpannableString(reservationText);
            // Only the trailing "k" gets the size span.
            reservationSpannable.setSpan(new BoldSizeSpan(getResources().getDimensionPixelSize(R.dimen.SizeC), false, false), reservationText.length() - 1, reservationText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            reservationText = String.valueOf(reservationNum);
        }
        // Reservation games always get the plain text, so the span built above is used only for
        // the download count.
        if (game.isReservationGame()) {
            reservationLayout.setText(reservationText, "预约的人");
        } else {
            if (reservationNum >= 10000) {
                reservationLayout.setText(reservationSpannable, "玩过的人");
            } else {
                reservationLayout.setText(reservationText, "玩过的人");
            }
        }

        // The editor comment box is hidden when the text is empty.
        if (!TextUtils.isEmpty(game.editorComment)) {
            editorCommentLayout.setVisibility(View.VISIBLE);
            editorCommentView.setText(game.editorComment);
        } else {
            editorCommentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * visible is true when the scroll moves down past the header threshold, and false when it
     * moves back above it.
     */
    public interface ScrollVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * A single listener is kept, and a new one replaces the old. Null is allowed, and the scroll
     * code checks for it before each call.
     */
    public void setScrollListener(ScrollVisibilityListener listener) {
        scrollListener = listener;
    }
}
