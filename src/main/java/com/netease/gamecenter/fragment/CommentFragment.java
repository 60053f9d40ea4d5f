/*
 * Shows a game's rating summary and graph, the viewer's own rating, a short list of recommended
 * comments and a row of games from the same developer. loadData starts the three network requests,
 * and their callbacks fill views found in onCreateView, so the view must exist before data
 * arrives; setGame feeds the per-star counts into the graph. Rating starts from the inline star
 * bar, which opens a dialog with a second star bar and a text box; pendingScore and pendingText
 * carry the choice from that dialog through submitListener to submitCallback. canRate and
 * submitting gate new ratings: canRate comes from the server's stored score and is cleared after a
 * submit, while submitting is raised while a post is in flight.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameCommentActivity;
import com.netease.gamecenter.activity.OtherUserActivity;
import com.netease.gamecenter.activity.SameDevGamesActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.ListResponse;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GameComment;
import com.netease.gamecenter.view.AnimationTextView;
import com.netease.gamecenter.view.LevelView;
import com.netease.gamecenter.view.RatingBarGraph;
import com.netease.gamecenter.view.StarRatingBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.GameListAdapter;
import unnamed.ErrorHandler;
import unnamed.RequestParams;
import unnamed.DataManager;
import unnamed.RatingInfo;
import unnamed.LikeRecorder;
import unnamed.CommentLikeTracker;
import unnamed.ImageLoader;
import unnamed.StringUtil;
import unnamed.ToastHelper;
import unnamed.LoginManager;

public class CommentFragment extends GameInfoBaseFragment implements StarRatingBar.OnRatingListener {
    public int gameId;
    /**
     * Total taken from the meta of the last recommended-comments response. If a response has no
     * meta, the previous total is kept.
     */
    private int totalCount = 0;
    private View rootView;
    private Activity activity;

    private Game game;           // data
    private View commentGroup;   // views
    private TextView commentReadMore;
    private TextView commentTotalNum;
    private View commentEditGroup;
    private SimpleDraweeView commentMyLogo;
    private View commentBlankGroup;
    /**
     * Stays false until ratingCallback finds no positive stored score, so taps on the inline bar
     * are ignored before the rating request answers and after a successful one.
     */
    private boolean canRate = false;
    private boolean submitting = false;
    /**
     * The score last chosen in either star bar. It is posted unchanged and halved when added to
     * the local graph.
     */
    private int pendingScore = 0;
    private String pendingText = null;
    private LinearLayout commentList;
    private List<GameComment> comments;

    private View sameDevGroup;
    private TextView sameDevMore;
    private RecyclerView sameDevRecyclerView;
    /**
     * Taken from the first same-developer game and passed to SameDevGamesActivity. It is null
     * until sameDevCallback receives a non-empty list.
     */
    private String developer;

    private View rateDivider;
    private TextView rateHint;
    private TextView rateGraphNoneTxt;
    private LinearLayout rateMyGroup;
    private SimpleDraweeView rateMyLogo;
    private TextView rateTitle;
    private StarRatingBar rateBar;
    private AlertDialog rateDialog;
    private RateDialogHolder rateDialogHolder;
    private View rateTotalGroup;
    private TextView rateScore;
    private TextView rateGraphTitle;
    private RatingBarGraph rateGraph;

    @Override
    public void onAttach(Activity a) {
        // Kept for inflating rows, building the dialog and reading resources inside later
        // callbacks.
        activity = a;
        super.onAttach(a);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_comments, container, false);

        // 评论
        commentGroup = view.findViewById(R.id.comment_group);
        commentReadMore = (TextView)view.findViewById(R.id.comment_read_more);
        commentTotalNum = (TextView)view.findViewById(R.id.comment_total_num);
        commentBlankGroup = view.findViewById(R.id.comment_blank_group);
        commentEditGroup = view.findViewById(R.id.comment_edit_group);
        commentMyLogo = (SimpleDraweeView)view.findViewById(R.id.comment_my_logo);
        commentList = (LinearLayout)view.findViewById(R.id.comment_list);

        // 同开发商游戏
        sameDevGroup = view.findViewById(R.id.same_dev_group);
        sameDevMore = (TextView)view.findViewById(R.id.same_dev_more);
        sameDevRecyclerView = (RecyclerView)view.findViewById(R.id.same_dev_recyclerview);
        // The horizontal layout puts the same-developer games in one scrolling row.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(AppContext.getInstance(), LinearLayoutManager.HORIZONTAL, false);
        sameDevRecyclerView.setLayoutManager(layoutManager);
        sameDevRecyclerView.setHasFixedSize(true);

        // 评分
        rateDivider = view.findViewById(R.id.rate_divider);
        rateHint = (TextView)view.findViewById(R.id.rate_hint);
        rateGraphNoneTxt = (TextView)view.findViewById(R.id.rate_graph_none_txt);
        rateMyGroup = (LinearLayout)view.findViewById(R.id.rate_my_group);
        rateMyLogo = (SimpleDraweeView)view.findViewById(R.id.rate_my_logo);
        rateTitle = (TextView)view.findViewById(R.id.rate_title);
        // The viewer's avatar is loaded only when someone is logged in. Otherwise the image view
        // keeps its layout default.
        if (LoginManager.getUser() != null) {
            String avatarURIStr = LoginManager.getUser().avatar;
            ImageLoader.load(rateMyLogo, avatarURIStr);
        }
        rateBar = (StarRatingBar)view.findViewById(R.id.rate_bar);
        rateBar.setChangeColorOnClick(false);
        rateBar.setOnRatingListener(new StarRatingBar.OnRatingListener() {
            @Override
            public void onRate(int rating) {
                // Ignores taps once the user has a stored score or while a submit is still
                // running.
                if (!canRate || submitting) return;

                // The dialog and its holder are built on the first accepted tap and then reused.
                // Text typed into the comment box therefore stays there when the dialog is
                // reopened.
                if (rateDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    View dv = LayoutInflater.from(activity).inflate(R.layout.game_rate_view, null);
                    builder.setView(dv);
                    builder.setCancelable(true);
                    rateDialog = builder.create();

                    rateDialogHolder = new RateDialogHolder();
                    rateDialogHolder.scoreText = (TextView)dv.findViewById(R.id.rate_score);
                    rateDialogHolder.scoreBar = (StarRatingBar)dv.findViewById(R.id.rate_bar);
                    rateDialogHolder.commentInput = (EditText)dv.findViewById(R.id.rate_comment);
                    rateDialogHolder.submitButton = (TextView)dv.findViewById(R.id.rate_submmit);
                    rateDialogHolder.submitButton.setOnClickListener(submitListener);
                    // The dialog's own star bar reports to this fragment's onRate, so changing
                    // stars inside the dialog updates pendingScore and the score label.
                    rateDialogHolder.scoreBar.setOnRatingListener(CommentFragment.this);
                }

                rateDialog.show();

                // Copies the inline tap into the dialog's bar and label. pendingScore starts from
                // it, so submitting without touching the dialog bar sends this value.
                rateDialogHolder.scoreBar.setScore(false, rating);
                setRateScoreText(rating);
                pendingScore = rating;
            }
        });

        // 全部评分
        rateTotalGroup = view.findViewById(R.id.rate_total_group);
        // Nothing in this class hides this group again, so updateRateDividerVisibility always
        // finds it visible.
        rateTotalGroup.setVisibility(View.VISIBLE);
        rateScore = (TextView)view.findViewById(R.id.rate_score);
        rateScore.setTypeface(AppContext.getInstance().ratingFont);
        rateGraphTitle = (TextView)view.findViewById(R.id.rate_graph_title);
        rateGraph = (RatingBarGraph)view.findViewById(R.id.rate_graph);

        // Opens the full comment screen with the keyboard requested. The commentGroup listener
        // below opens the same screen without that extra.
        commentEditGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(AppContext.getInstance(), GameCommentActivity.class);
                intent.putExtra("gameid", gameId);
                intent.putExtra("keyboard", true);
                startActivity(intent);
            }
        });

        sameDevMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getInstance(), SameDevGamesActivity.class);
                intent.putExtra("gameid", gameId);
                intent.putExtra("developer", developer);
                startActivity(intent);
            }
        });


        commentGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(AppContext.getInstance(), GameCommentActivity.class);
                intent.putExtra("gameid", gameId);
                startActivity(intent);
            }
        });

        rootView = view;

        return view;
    }

    @Override
    public void onRate(int rating) {
        // Only the dialog's star bar is registered with this listener; the guard keeps
        // setRateScoreText from touching a holder that does not exist yet.
        if (rateDialogHolder != null) {
            pendingScore = rating;
            setRateScoreText(rating);
        }
    }

    private void setRateScoreText(int rating) {
        rateDialogHolder.scoreText.setText(StringUtil.scoreText(rating));
    }

    /**
     * Caches the dialog's views, looked up once when the dialog is built.
     */
    class RateDialogHolder {
        private TextView scoreText;
        private StarRatingBar scoreBar;
        private EditText commentInput;
        private TextView submitButton;
    }

    /**
     * Posts pendingScore and the dialog's text for gameId, then marks submitting and closes the
     * dialog. The result is handled by submitCallback.
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pendingText = null;
            if (rateDialogHolder != null) {
                pendingText = rateDialogHolder.commentInput.getText().toString();
            }
            retrofit.Call<RatingInfo> request = ApiService.getInstance().api.postGameRating(gameId, RequestParams.rating(pendingText, pendingScore));
            enqueue(request, submitCallback);
            submitting = true;
            rateDialog.dismiss();
        }
    };

    /**
     * Replaces the shown comments with the response data and redraws them. Null data leads
     * renderComments to show the blank state.
     */
    private Action1<ListResponse<GameComment>> recommendCommentsAction
            = new Action1<ListResponse<GameComment>>() {
        @Override
        public void call(ListResponse<GameComment> commentListResponse) {
            if (commentListResponse.meta != null) {
                totalCount = commentListResponse.meta.total;
            }
            comments = commentListResponse.data;
            renderComments();
            updateCommentCount(totalCount);
        }
    };

    /**
     * Fills the same-developer row when the request succeeds with a body. A response that is not
     * successful, or has no body, leaves the section as it was.
     */
    private Callback<ListResponse<Game>> sameDevCallback = new Callback<ListResponse<Game>>() {
        @Override
        public void onResponse(Response<ListResponse<Game>> response, Retrofit retrofit) {
            if (response.isSuccess() && response.body() != null) {
                // Stays -1 when meta is missing, so the "more" link is hidden in that case.
                int total = -1;
                if (response.body().meta != null) {
                    total = response.body().meta.total;
                }
                List<Game> gameList = response.body().data;
                if (gameList != null && gameList.size() > 0) {
                    GameListAdapter adapter = new GameListAdapter(CommentFragment.this);
                    adapter.setGames(gameList);
                    sameDevRecyclerView.setAdapter(adapter);
                    sameDevGroup.setVisibility(View.VISIBLE);
                    // The link appears only when the server's total exceeds 7, the last value
                    // loadData passes to getSameDevGames. For example, a total of 12 shows it and
                    // a total of 7 hides it.
                    sameDevMore.setVisibility(total > 7 ? View.VISIBLE : View.GONE);

                    Game firstGame = gameList.get(0);
                    if (firstGame != null) {
                        developer = firstGame.developer;
                    }
                } else {
                    sameDevGroup.setVisibility(View.GONE);
                }
            }
        }
        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
        }
    };

    private Callback<RatingInfo> ratingCallback = new Callback<RatingInfo>() {
        @Override
        public void onResponse(Response<RatingInfo> response, Retrofit retrofit) {
            // A response that is not successful, or has no body, is treated as "not rated, score
            // 0". That result is still cached and rendered, which leaves canRate true.
            boolean rated = false;
            int score = 0;
            if (response.isSuccess() && response.body() != null) {
                rated = response.body().rated;
                score = response.body().score;
            }

            DataManager.getInstance().saveRating(gameId, new RatingInfo(gameId, rated, score));

            // rated controls the "my rating" group and the hint, while score controls the star
            // bar, the title and canRate, so the two fields are read independently.
            rateMyGroup.setVisibility(rated ? View.VISIBLE : View.GONE);
            rateHint.setVisibility(rated ? View.GONE : View.VISIBLE);
            canRate = score > 0 ? false : true;
            if (score > 0) {
                rateBar.setScore(false, score);
                rateTitle.setText(R.string.rate_title_mine);
            } else {
                rateTitle.setText(R.string.rate_title_none);
            }

            // Re-run after changing visibility, because the rate hint must be hidden again
            // whenever the graph shows its no-ratings text.
            updateRateDividerVisibility();
            updateRateHintVisibility();
        }
        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
        }
    };

    private Callback<RatingInfo> submitCallback = new Callback<RatingInfo>() {
        @Override
        public void onResponse(Response<RatingInfo> response, Retrofit retrofit) {
            // Cleared for any HTTP response, successful or not. Only a transport failure in
            // onFailure leaves canRate as it was and lets the user retry.
            canRate = false;
            submitting = false;
            if (response.isSuccess()) {
                DataManager.getInstance().saveRating(gameId, new RatingInfo(gameId, true, pendingScore));
                rateBar.setScore(false, pendingScore);
                rateTitle.setText(R.string.rate_title_mine);

                // Comments are reloaded only when text was entered with the score.
                if (!StringUtil.isBlank(pendingText)) {  // not blank
                    loadRecommendComments();
                }
                // Halves the score into a 1–5 star bucket. For example, a pendingScore of 8 adds
                // one vote to bucket 4, and refreshRatingGraph later weights it back as 8. An odd
                // score such as 7 is truncated to bucket 3.
                addRating(pendingScore / 2, 1);
            }
        }
        @Override
        public void onFailure(Throwable t) {
            t.printStackTrace();
            submitting  = false;
            String hint = getResources().getString(R.string.alert_error_request);
            ToastHelper.with(getActivity()).text(hint).style(1).duration(1500).show();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setGameId(int gid) {
        this.gameId = gid;
    }

    /**
     * Stores the game and redraws the graph at once. The rating views must already exist when this
     * is called.
     */
    public void setGame(Game game) {
        this.game = game;
        refreshRatingGraph();
    }

    public void setAverageScore(float score) {
        // Shows at most one decimal and drops a trailing zero. For example, 8.0 becomes "8" and
        // 7.36 becomes "7.4".
        DecimalFormat format = new DecimalFormat("###.#");
        rateScore.setText(format.format(score));
    }

    /**
     * ratingMap holds vote counts under keys 1 to 5, and any other key is ignored. Each star is
     * weighted by 2, giving an average on a 10-point scale. For example, two votes at 5 and one at
     * 3 give count 3 and score 20 + 6 = 26, shown as 26/3 ≈ "8.7".
     */
    private void refreshRatingGraph() {
        if (game != null) {
            // A missing map is replaced on the Game object itself, so addRating and later redraws
            // share the same map.
            if (game.ratingMap == null) {
                game.ratingMap = new HashMap<Integer, Integer>();
            }

            int count = 0;
            int score = 0;
            ArrayList<Integer> ratings = new ArrayList<>();
            for (int i = 1; i <= 5; i++) {
                int numb = game.ratingMap.containsKey(i) ? game.ratingMap.get(i) : 0;
                ratings.add(numb);
                count += numb;
                score += numb * i * 2;
            }

            if (count <= 0 ) {
                rateGraphNoneTxt.setVisibility(View.VISIBLE);
            } else {
                rateGraphNoneTxt.setVisibility(View.GONE);
            }

            rateGraph.setRatingNumbs(ratings);
            String title = String.format(AppContext.getInstance().getResources().
                    getString(R.string.rate_graph_title), count);
            rateGraphTitle.setText(title);
            // With no votes the average is 0, which avoids dividing by zero.
            float s = count == 0 ? 0 : (float)score / count;
            setAverageScore(s);

            updateRateDividerVisibility();
            updateRateHintVisibility();
        }
    }

    private void addRating(int rating, int count) {
        // Does nothing until setGame has supplied a game. Otherwise it adds count votes to the
        // bucket, creating the entry if needed, and redraws.
        if (game != null) {
            if (game.ratingMap == null) {
                game.ratingMap = new HashMap<Integer, Integer>();
            }

            if (!game.ratingMap.containsKey(rating)) {
                game.ratingMap.put(rating, count);
            } else {
                int num =  game.ratingMap.get(rating) + count;
                game.ratingMap.put(rating, num);
            }

            refreshRatingGraph();
        }
    }

    /**
     * The three requests run independently and can answer in any order. gameId must be set before
     * this is called.
     */
    public void loadData() {
        loadRecommendComments();
        ApiService service = ApiService.getInstance();
        enqueue(service.api.getGameRating(gameId), ratingCallback);
        enqueue(service.api.getSameDevGames(gameId, "brief", 0, 7), sameDevCallback);
    }

    /**
     * First subscribes through DataManager.withCache. If that fails, it falls back to a plain
     * request handled by a default ErrorHandler. The network work runs on the io scheduler and
     * results arrive on the main thread; each chain is composed with bindToLifecycle.
     */
    private void loadRecommendComments() {
        Observable ob = ApiService.getInstance().api.getRecommendGameComments(gameId)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle());
        // observeOn is applied again after wrapping, so recommendCommentsAction runs on the main
        // thread whatever thread the wrapper emits on.
        ob =  DataManager.getInstance().withCache(ob).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle());
        ob.subscribe(recommendCommentsAction, new ErrorHandler() {
            @Override
            public void onError(Throwable throwable) {
                // 失败时降级为直接请求
                Observable ob = ApiService.getInstance().api.getRecommendGameComments(gameId)
                        .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle());
                ob.subscribe(recommendCommentsAction, new ErrorHandler());
            }
        });
    }

    private void renderComments() {
        commentGroup.setVisibility(View.VISIBLE);

        if (comments != null && commentList != null) {
            // The list is rebuilt from scratch, so a reload after a submit does not duplicate
            // rows.
            commentList.removeAllViews();
            int count = comments.size();
            for (int i = 0; i < count; i++) {
                addCommentView(comments.get(i), (i == count - 1));
            }
        }
        // With no comments, the list and the edit box are hidden and the blank placeholder is
        // shown instead.
        if (comments == null || comments.size() <= 0) {
            commentList.setVisibility(View.GONE);
            commentEditGroup.setVisibility(View.GONE);
            commentBlankGroup.setVisibility(View.VISIBLE);
        } else {
            commentList.setVisibility(View.VISIBLE);
            commentEditGroup.setVisibility(View.VISIBLE);
            commentBlankGroup.setVisibility(View.GONE);
        }

        // 主人信息
        if (LoginManager.getUser() != null) {
            String avatarURIStr = LoginManager.getUser().avatar;
            ImageLoader.load(commentMyLogo, avatarURIStr);
        }
    }

    /**
     * Hides both the total and the "read more" link when the count is 0 or less. Otherwise the
     * total is shown, and the link appears only above 3. For example, 2 shows only the total and 5
     * shows both.
     */
    private void updateCommentCount(int count) {
        if (count > 0) {
            commentReadMore.setVisibility(View.VISIBLE);
            commentTotalNum.setVisibility(View.VISIBLE);
            commentTotalNum.setText(count + "条");
            commentReadMore.setVisibility(count > 3 ? View.VISIBLE : View.GONE);
        } else {
            commentReadMore.setVisibility(View.GONE);
            commentTotalNum.setVisibility(View.GONE);
        }
    }

    /**
     * Comments without a user are skipped entirely. Each row is inflated with no parent and
     * appended to commentList in list order.
     */
    private void addCommentView(final GameComment comment, boolean isLast) {
        if (comment != null && comment.user != null) {
            final int commentId = comment.id;
            View child = LayoutInflater.from(activity).inflate(R.layout.comment_list_item_expand,null);
            SimpleDraweeView logo = (SimpleDraweeView)child.findViewById(R.id.comment_user_logo);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,OtherUserActivity.class);
                    intent.putExtra("user",comment.user);
                    activity.startActivity(intent);
                }
            });
            if (comment.user.avatar != null) {
                ImageLoader.load(logo,comment.user.avatar);
            }
            TextView user = (TextView) child.findViewById(R.id.comment_user);
            user.setTypeface(AppContext.getInstance().defaultFont);
            if (comment.user.nickname != null) {
                user.setText(comment.user.nickname);
            }
            LevelView levelView = (LevelView) child.findViewById(R.id.comment_userlevel);
            levelView.setLevel(comment.user.level, comment.user.userType, false);
            TextView data = (TextView) child.findViewById(R.id.comment_time);
            data.setTypeface(AppContext.getInstance().defaultFont);
            if (comment.postTime != null) {
                data.setText(comment.postTime);
            }
            TextView content = (TextView) child.findViewById(R.id.comment_content);
            // Long comments are cut to three lines and end with an ellipsis.
            content.setMaxLines(3);
            content.setTypeface(AppContext.getInstance().defaultFont);
            content.setEllipsize(TextUtils.TruncateAt.END);
            if (comment.content != null) {
                // When the reply target has a user, StringUtil.setReplyContent formats the text
                // with that user. Otherwise the plain content is shown.
                if (comment.replyComment != null && comment.replyComment.user != null) {
                    StringUtil.setReplyContent(content, comment.replyComment.user, comment.content);
                } else {
                    content.setText(comment.content);
                }
            }

            // The count is captured when the row is built, so a tap always shows this snapshot
            // plus one.
            final int likeCount = comment.likeCount;
            final AnimationTextView likeNum = (AnimationTextView) child.findViewById(R.id.comment_like_count);
            likeNum.setTypeface(AppContext.getInstance().defaultFont);
            likeNum.setText(""+likeCount);
            final ImageView praiseImage = (ImageView) child.findViewById(R.id.comment_like_btn);
            // The comment object rides on the view's tag. The click reads and sets isLiked on that
            // same object, so a second tap does nothing even before the request answers.
            praiseImage.setTag(comment);
            praiseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imageView = (ImageView)v;
                    GameComment tag = (GameComment)v.getTag();
                    if (!tag.isLiked) {
                        tag.isLiked = true;
                        AnimationDrawable anim = (AnimationDrawable) activity.getResources().getDrawable(R.anim.praise);
                        imageView.setImageDrawable(anim);
                        anim.start();
                        int colorId = activity.getResources().getColor(R.color.color_6);
                        likeNum.animateTextChange(Integer.toString(likeCount + 1), colorId);

                        // The shown like stays in place whatever the outcome. Only a successful
                        // response records the id in LikeRecorder; a failure goes to ErrorHandler.
                        ApiService.getInstance().api.likeGameComment(commentId).enqueue(new Callback<GameComment>() {
                            @Override
                            public void onResponse(Response<GameComment> response, Retrofit retrofit) {
                                if (response.isSuccess()) {
                                    LikeRecorder.record(commentId);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                new ErrorHandler(activity).handle(t);
                            }
                        });

                        // Only game-type comments that have an Extra are marked in
                        // CommentLikeTracker, keyed by the game id in extra and the comment id.
                        if (GameComment.TYPE_GAME.equals(tag.type) && tag.extra!=null) {
                            CommentLikeTracker.getInstance().markLiked(tag.extra.id,tag.id);
                        }
                        v.setClickable(false);
                    }
                }
            });
            // A comment that is already liked starts highlighted and cannot be clicked.
            if (comment.isLiked) {
                praiseImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.praise_highlight));
                likeNum.setTextColor(activity.getResources().getColor(R.color.color_6));
                praiseImage.setClickable(false);
            }
            // The viewer cannot like their own comment.
            if(comment.user != null && LoginManager.getUser() != null && comment.user.id == LoginManager.getUser().id){
                praiseImage.setEnabled(false);
            } else {
                praiseImage.setEnabled(true);
            }

            // 标题不显示
            View titleHint = child.findViewById(R.id.comment_title);
            titleHint.setVisibility(View.GONE);

            commentList.addView(child);
        }
    }

    private void updateRateDividerVisibility() {
        // The divider shows when either the "my rating" group or the total group is visible.
        if (rateMyGroup.getVisibility() == View.VISIBLE
            || rateTotalGroup.getVisibility() == View.VISIBLE) {
            rateDivider.setVisibility(View.VISIBLE);
        } else {
            rateDivider.setVisibility(View.GONE);
        }
    }

    private void updateRateHintVisibility() {
        // This only ever hides the hint; ratingCallback is where it becomes visible.
        if (rateGraphNoneTxt.getVisibility() == View.VISIBLE) {
            rateHint.setVisibility(View.GONE);
        }
    }
}
