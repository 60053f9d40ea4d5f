/*
 * Drives a RecyclerView for a game's comments screen: a rating summary row on top, then an
 * optional featured section and an optional latest section, each led by a title row showing a
 * count. setComments supplies the two comment lists and the total, and bind supplies the game and
 * the current user's own rating and comment; the top row stays blank until bind has set a game.
 * Edits, deletes and likes come back through updateComment and deleteComment, which change the
 * lists in place and redraw only the affected rows where positions don't shift. The expanded state
 * of each list comment is kept by id in expandedStates, while the user's own comment uses the
 * single contentExpanded flag.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameCommentDetailActivity;
import com.netease.gamecenter.activity.GameDetailCommentsActivity;
import com.netease.gamecenter.activity.RatingActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.LikeView;
import com.netease.gamecenter.view.RatingBarGraph;
import com.netease.gamecenter.view.ReplyView;
import com.netease.gamecenter.view.StarRatingBar;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.XExpandableTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CommentListAdapter extends CommentActionHelper.BaseCommentAdapter {

    /**
     * Both lists start empty and are replaced by setComments with the caller's own list objects,
     * which updateComment and deleteComment then modify in place.
     */
    private List<CommentInfo> featuredComments = new ArrayList<>();
    private List<CommentInfo> latestComments = new ArrayList<>();
    /**
     * Shown in the latest header instead of the list size; deleteComment lowers it by one when it
     * removes a latest comment.
     */
    private int totalCount;
    /**
     * Keyed by comment id, not by adapter position, so the state follows a comment when rows move;
     * a missing key reads as false (collapsed).
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();
    /**
     * Stays -1 until setComments runs, and is then sent to the rating and edit screens.
     */
    private int gameId = -1;
    private Activity activity;
    private CommentActionHelper.BaseCommentLongClickListener commentActionListener;
    /**
     * The current user's own rating data and comment, set by bind; most of the top row and the
     * edit flow read it directly.
     */
    private LastCommentResponse gameComment;
    private Game game;
    /**
     * Expand state of the user's own comment in the top row; bind resets it so each newly bound
     * game starts collapsed.
     */
    private boolean contentExpanded = false;

    public CommentListAdapter(Activity activity) {
        this.activity = activity;
        // Long-click menu shared by every comment row and by the user's own comment; canEdit
        // returns true, so edit is offered for any comment.
        commentActionListener = new CommentActionHelper.BaseCommentLongClickListener(this.activity) {

            @Override
            protected boolean canEdit(CommentInfo commentInfo) {
                return true;
            }

            @Override
            protected void onEdit(CommentInfo commentInfo) {
                // Nothing is launched unless the login check passes.
                if (LoginGuard.checkLogin(activity, 10)) {
                    float score = 0;
                    boolean canRate = false;
                    // Without the user's rating data, score stays 0 and canRate stays false, so
                    // the screen opens in comment-only mode.
                    if (gameComment != null && gameComment.extra != null) {
                        score = gameComment.extra.exactRate;
                        // Rating is allowed only when the server marks the user qualified and the
                        // game is not a reservation game; an unknown game counts as not a
                        // reservation.
                        canRate = (game != null ? !game.isReservationGame() : true) && gameComment.extra.qualified;
                    }
                    String comment = commentInfo == null ? null : commentInfo.comment;
                    Intent intent = new Intent(activity, RatingActivity.class);
                    intent.putExtra("gameId", gameId);
                    intent.putExtra("type", 2);
                    intent.putExtra("isComment", !canRate);
                    // A previous score is passed on only when one exists; an exactRate of 0 leaves
                    // the extra out, so the screen starts unrated.
                    if (canRate && score > 0) {
                        intent.putExtra("score", score);
                    }
                    if (comment != null) {
                        intent.putExtra("comment", comment);
                    }
                    // Uses request code 2, the same one startRating uses.
                    activity.startActivityForResult(intent, 2);
                }
            }

            @Override
            protected void onDelete(CommentInfo commentInfo) {
                deleteComment(commentInfo);
            }

        };
    }

    /**
     * Replaces all data and redraws every row; expandedStates is left as it is, so comments whose
     * ids come back keep their expanded state.
     */
    public void setComments(int id, List<CommentInfo> featuredComments, List<CommentInfo> latestComments, int totalCount) {
        this.gameId = id;
        this.featuredComments = featuredComments;
        this.latestComments = latestComments;
        this.totalCount = totalCount;
        notifyDataSetChanged();
    }

    /**
     * Only row 0 depends on game and gameComment, so only that row is redrawn; the user's own
     * comment is then pushed into the lists in case it also appears there.
     */
    public void bind(LastCommentResponse gameComment, Game game) {
        this.game = game;
        this.gameComment = gameComment;
        this.contentExpanded = false;
        notifyItemChanged(0);
        if (gameComment.comment != null) {
            updateComment(gameComment.comment);
        }
    }

    /**
     * Featured comment i sits at row i + 2, after the rating row and the featured header. A
     * comment found in both lists is replaced in both.
     */
    public void updateComment(CommentInfo comment) {
        for (int i = 0; i < featuredComments.size(); i++) {
            if (featuredComments.get(i).id == comment.id) {
                featuredComments.set(i, comment);
                notifyItemChanged(i + 2);
                break;
            }
        }

        for (int i = 0; i < latestComments.size(); i++) {
            if (latestComments.get(i).id == comment.id) {
                latestComments.set(i, comment);
                // Latest comment i sits after the rating row, the featured header, the F featured
                // rows and the latest header, i.e. at 3 + F + i; with F = 2 and i = 0 that is row
                // 5. With no featured section it is 2 + i.
                notifyItemChanged((hasFeaturedComments() ? 3 + featuredComments.size() : 2) + i);
                break;
            }
        }
    }

    /**
     * Looks up the comment by id in each list, skipping null entries, and returns true only when
     * both lookups found it; a null argument gives false.
     */
    private boolean containsComment(CommentInfo comment) {
        if (comment != null) {
            int featuredIndex = -1;
            for (int i = 0; i < featuredComments.size(); i++) {
                CommentInfo commentInfo = featuredComments.get(i);
                if (commentInfo != null && commentInfo.id == comment.id) {
                    featuredIndex = i;
                    break;
                }
            }

            int latestIndex = -1;
            for (int i = 0; i < latestComments.size(); i++) {
                CommentInfo commentInfo = latestComments.get(i);
                if (commentInfo != null && commentInfo.id == comment.id) {
                    latestIndex = i;
                    break;
                }
            }

            return featuredIndex >= 0 && latestIndex >= 0;
        }
        return false;
    }

    /**
     * Starts the rating screen as type 1, always with a score, and passes isComment as the
     * init_rate extra; the previous comment text is added when given.
     */
    private void startRating(boolean isComment, float score, CommentInfo update) {
        if (LoginGuard.checkLogin(activity, 10)) {
            Intent intent = new Intent(activity, RatingActivity.class);
            intent.putExtra("gameId", gameId);
            intent.putExtra("score", score);
            intent.putExtra("init_rate", isComment);
            intent.putExtra("type", 1);
            if (update != null) {
                intent.putExtra("comment", update.comment);
            }
            activity.startActivityForResult(intent, 2);
        }
    }

    /**
     * The request runs on the io scheduler and its result is handled on the main thread, so the
     * list changes and adapter notifications happen on the UI thread. A failure only shows an
     * error popup and leaves the data unchanged.
     */
    public void deleteComment(CommentInfo comment) {
        if (comment != null) {
            final int commentId = comment.id;
            ApiService.getInstance().api.deleteGameCommentRx(commentId)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CommentInfo>() {
                        @Override
                        public void call(CommentInfo comment) {
                            // Flags record where the deleted comment was found, which decides
                            // between a full refresh and a redraw of row 0.
                            boolean isGameComment = false, isFeatured = false, isLatest = false;
                            // Clears the user's own comment when its id matches, so the top row
                            // stops showing it.
                            if (gameComment.comment != null && gameComment.comment.id == commentId) {
                                gameComment.comment = null;
                                isGameComment = true;
                            }
                            for (int i = 0; i < featuredComments.size(); i++) {
                                if (featuredComments.get(i).id == comment.id) {
                                    featuredComments.remove(i);
                                    isFeatured = true;
                                    break;
                                }
                            }
                            for (int i = 0; i < latestComments.size(); i++) {
                                if (latestComments.get(i).id == comment.id) {
                                    latestComments.remove(i);
                                    isLatest = true;
                                    // Only a latest removal lowers totalCount, because the latest
                                    // header shows that total.
                                    totalCount--;
                                    break;
                                }
                            }
                            // Removing a row shifts every row below it, so a full refresh is used;
                            // the game's comment count and the hosting comments activity are
                            // updated too.
                            if (isFeatured || isLatest) {
                                game.comment_count -= 1;
                                notifyDataSetChanged();
                                if (activity instanceof GameDetailCommentsActivity) {
                                    ((GameDetailCommentsActivity) activity).removeComment(comment);
                                }
                            } else if (isGameComment) {
                                notifyItemChanged(0);
                            }
                            // The success popup appears whenever the request succeeds, even if no
                            // local row matched.
                            NotificationPopup.showNotification(activity, "删除成功");
                        }
                    }, new ActivityErrorHandler(activity) {
                        @Override
                        public void onErrorFinished(int code) {
                            NotificationPopup.showError(activity, "删除失败");
                        }
                    });
        }
    }

    private boolean hasFeaturedComments() {
        return featuredComments != null && !featuredComments.isEmpty();
    }

    private boolean hasLatestComments() {
        return latestComments != null && !latestComments.isEmpty();
    }

    /**
     * One rating row plus, for each non-empty list, its rows and one header. With 2 featured and 3
     * latest comments the count is 1 + 3 + 4 = 8.
     */
    @Override
    public int getItemCount() {
        int count = 1;
        if (hasFeaturedComments()) {
            count += (featuredComments.size() + 1);
        }
        if (hasLatestComments()) {
            count += (latestComments.size() + 1);
        }
        return count;
    }

    /**
     * Records the raw screen Y of each press so the long-click menu can be placed near the finger.
     * It returns false so the normal click and long-click handling still run.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int y = (int) event.getRawY();
                if (commentActionListener != null) {
                    commentActionListener.setAnchorY(y);
                }
            }
            return false;
        }
    };

    /**
     * Types: 0 rating row, 1 featured header, 2 featured comment, 3 latest header, 4 latest
     * comment. With 2 featured comments, rows 2 and 3 are type 2, row 4 (F + 2) is type 3 and
     * later rows are type 4; with no featured section, row 1 is the latest header.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (hasFeaturedComments()) {
            if (position == 1) {
                return 1;
            } else if (position < featuredComments.size() + 2) {
                return 2;
            } else if (position == featuredComments.size() + 2) {
                return 3;
            } else {
                return 4;
            }
        }
        return position == 1 ? 3 : 4;
    }

    /**
     * Types 2 and 4 share one comment holder. The game name is captured when the holder is
     * created, so it is empty if no game was bound yet.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating_display, parent, false);
            return new RatingCommentHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_comment_title, parent, false);
            return new FeaturedHeaderHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_comment_title, parent, false);
            return new LatestHeaderHolder(view);
        } else if (viewType == 4 || viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_comment, parent, false);
            String gameName = game != null ? game.getName() : "";
            return new CommentActionHelper.DetailCommentViewHolder(view, gameName, activity);
        }
        return null;
    }

    /**
     * Each holder type draws from its own source: the rating row from the adapter's game data, the
     * headers from counts, and the comment rows from the two lists.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RatingCommentHolder) {
            ((RatingCommentHolder) holder).updateRatingView();
        } else if (holder instanceof CommentActionHelper.DetailCommentViewHolder) {
            // Converts the row back to a list index. With 2 featured comments, row 3 maps to
            // featured index 1 and row 5 maps to latest index 5 - 3 - 2 = 0; without featured
            // comments, row 2 maps to latest index 0.
            final CommentInfo info;
            if (hasFeaturedComments()) {
                if (position < featuredComments.size() + 2) {
                    info = featuredComments.get(position - 2);
                } else {
                    info = latestComments.get(position - 3 - featuredComments.size());
                }
            } else {
                info = latestComments.get(position - 2);
            }
            // Marks the row at F + 1, which is the last featured comment when a featured section
            // exists.
            bindCommentItem((CommentActionHelper.DetailCommentViewHolder) holder, info, position == featuredComments.size() + 1);
        } else if (holder instanceof FeaturedHeaderHolder) {
            ((FeaturedHeaderHolder) holder).bindCount(featuredComments.size());
        } else if (holder instanceof LatestHeaderHolder) {
            ((LatestHeaderHolder) holder).bindCount(totalCount);
        }
    }

    /**
     * Wires the shared touch and long-click listeners, binds the content, and then restores this
     * comment's remembered expand state. A null holder or comment leaves the row untouched.
     */
    private void bindCommentItem(final CommentActionHelper.DetailCommentViewHolder holder, final CommentInfo info, boolean isLastFeatured) {
        if (holder != null && info != null) {
            holder.setTouchListener(touchListener);
            holder.setLongClickListener(commentActionListener);
            holder.setReplyListener(new CommentActionHelper.DetailCommentViewHolder.OnReplyListener() {
                @Override
                public void onReply(final CommentInfo comment) {
                    // Checked before the request is sent, so the refresh decision reflects the
                    // lists as they were when the user tapped.
                    final boolean contained = containsComment(comment);
                    // The request goes through likeCommentFromHolder. On success the row is
                    // redrawn through updateComment only if the comment was found by
                    // containsComment, and errors are ignored.
                    CommentActionHelper.likeCommentFromHolder(activity, comment, holder).subscribe(new Action1<CommentInfo>() {
                        @Override
                        public void call(CommentInfo result) {
                            if (contained) {
                                updateComment(comment);
                            }
                        }
                    }, new NoOpErrorHandler());
                }
            });
            // The content is bound before the expand handling, so the remembered state below can
            // override what bind displayed.
            holder.bind(info, isLastFeatured);
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remember the expanded state per comment so it survives rebinding
                    boolean expanded = expandedStates.get(info.id);
                    // Flips the stored state as well as the view, so a recycled holder shows the
                    // same state when this comment is bound again.
                    expandedStates.put(info.id, !expanded);
                    holder.contentView.toggleExpand();
                }
            });
            // Applies setCollapseText for an expanded comment, matching what bindComment does for
            // the user's own comment when contentExpanded is set.
            if (expandedStates.get(info.id)) {
                holder.contentView.setCollapseText(info);
            }
        }
    }

    /**
     * Top row of the list. It reads the adapter's game, gameComment and comment lists directly, so
     * it must be redrawn after any of them change.
     */
    class RatingCommentHolder extends RecyclerView.ViewHolder {

        private RatingBarGraph ratingBarGraph;
        private LinearLayout commentContainer;
        private StarRatingBar ratingBar;
        private KzTextView ratingLevelView;
        private XExpandableTextView commentDetailView;
        private View noCommentsContainer;
        private UserAvatarView avatarView;
        private KzTextView ratingHintView;
        private View ratingLayout;
        private LinearLayout replyContainer;
        private View arrowView;
        private View angleView;
        private View ratingContainer;
        private TextView commentTimeView;
        private ReplyView replyView;
        private LikeView likeView;

        private RatingCommentHolder(View itemView) {
            super(itemView);
            ratingBarGraph = (RatingBarGraph) itemView.findViewById(R.id.rating_bar);
            ratingContainer = itemView.findViewById(R.id.comment_rating_container);
            avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
            ratingLayout = itemView.findViewById(R.id.rating_layout);
            ratingHintView = (KzTextView) itemView.findViewById(R.id.game_comment_rating_hint);
            ratingBar = (StarRatingBar) itemView.findViewById(R.id.game_comments_ratingbar);
            ratingLevelView = (KzTextView) itemView.findViewById(R.id.rating_level);
            arrowView = itemView.findViewById(R.id.arrow1);
            commentContainer = (LinearLayout) itemView.findViewById(R.id.user_comment_container);
            commentDetailView = (XExpandableTextView) itemView.findViewById(R.id.user_comment_detail_full);
            commentTimeView = (TextView) itemView.findViewById(R.id.user_comment_time);
            replyView = (ReplyView) itemView.findViewById(R.id.reply_view);
            likeView = (LikeView) itemView.findViewById(R.id.like_view);
            angleView = itemView.findViewById(R.id.angle);
            replyContainer = (LinearLayout) itemView.findViewById(R.id.user_comment_reply_container);
            noCommentsContainer = itemView.findViewById(R.id.no_comments_container);
        }

        /**
         * Sets three independent parts in order: the rating distribution graph, the current user's
         * rating and comment area, and the no-comments notice.
         */
        private void updateRatingView() {
            if (game == null) {
                return;
            }
            boolean showRating = hasRating() && game.isShowRating;
            if (showRating) {
                ratingBarGraph.setVisibility(View.VISIBLE);
                ratingBarGraph.setGameId(game.id);
                ratingBarGraph.setRating(game.ratingAvarage);
                // Holds the count for stars 1 to 5 in order, using 0 for missing stars; if
                // ratingMap is null the list stays empty.
                ArrayList<Integer> ratingNumbers = new ArrayList<>();
                if (game.ratingMap != null) {
                    for (int i = 1; i <= 5; i++) {
                        ratingNumbers.add(game.ratingMap.containsKey(i) ? game.ratingMap.get(i) : 0);
                    }
                }
                ratingBarGraph.setRatingNumbs(ratingNumbers);
            } else {
                ratingBarGraph.setVisibility(View.GONE);
            }
            // The user's area appears only for a formal account with rating data from bind, and
            // then shows one of three states: reservation game, not qualified, or able to rate.
            if (game != null && gameComment != null && gameComment.extra != null && AccountManager.isFormalAccount()) {
                ratingContainer.setVisibility(View.VISIBLE);
                avatarView.setAvatarIdentity(AccountManager.getCurrentUser().avatar, AccountManager.getCurrentUser().identityType);
                if (game.isReservationGame()) {
                    ratingBar.setVisibility(View.GONE);
                    ratingLevelView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.GONE);
                    ratingHintView.setVisibility(View.VISIBLE);
                    ratingHintView.setText("预约游戏暂不开放评分");
                    ratingLayout.setOnClickListener(null);
                } else if (!gameComment.extra.qualified) {
                    ratingBar.setVisibility(View.GONE);
                    ratingLevelView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.GONE);
                    ratingHintView.setVisibility(View.VISIBLE);
                    ratingLayout.setOnClickListener(null);
                    // Chooses which hint an unqualified user sees: one text for a beta-stage game
                    // with no default pack, and another text otherwise.
                    boolean isBeta = game.mBetaStatus == Game.BETA_STATUS_COMING_SOON || game.mBetaStatus == Game.BETA_STATUS_TESTING || game.mBetaStatus == Game.BETA_STATUS_FINISHED;
                    if (isBeta && game.m_defaultPack == null) {
                        ratingHintView.setText("游戏上架后就可以评分哟~");
                    } else {
                        ratingHintView.setText("下载游戏即可对其评分哟~");
                    }
                } else {
                    // No score yet, so tapping a star starts rating with that star count and marks
                    // the request as not a comment.
                    if (gameComment.extra.exactRate <= 0) {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingLevelView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.VISIBLE);
                        ratingHintView.setVisibility(View.GONE);
                        ratingBar.setOnRatingListener(new StarRatingBar.OnRatingListener() {
                            @Override
                            public void onRate(int rating) {
                                startRating(false, rating, gameComment.comment);
                            }
                        });
                        ratingLevelView.setText("去评分");
                    } else {
                        ratingBar.setVisibility(View.VISIBLE);
                        ratingLevelView.setVisibility(View.VISIBLE);
                        arrowView.setVisibility(View.GONE);
                        ratingHintView.setVisibility(View.GONE);
                        // The star style and text color depend on an asynchronous promotion-member
                        // check; if the check fails, the ordinary style is used with the same
                        // score.
                        AccountManager.checkPromotionMember().subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean isPromotion) {
                                ratingBar.setScore(isPromotion, gameComment.extra.exactRate);
                                if (isPromotion) {
                                    ratingLevelView.setTextColor(ratingLevelView.getResources().getColor(R.color.ColorExpertRating2));
                                } else {
                                    ratingLevelView.setTextColor(ratingLevelView.getResources().getColor(R.color.ColorStrongSubBody));
                                }
                                ratingLevelView.setText(formatScore(gameComment.extra.exactRate));
                            }
                        }, new NoOpErrorHandler() {
                            @Override
                            public void onErrorFinished(int code) {
                                ratingBar.setScore(false, gameComment.extra.exactRate);
                                ratingLevelView.setTextColor(ratingLevelView.getResources().getColor(R.color.ColorStrongSubBody));
                                ratingLevelView.setText(formatScore(gameComment.extra.exactRate));
                            }
                        });
                        // Cleared so that, once a score exists, the stars only display it.
                        ratingBar.setOnRatingListener(null);
                    }
                    // For a qualified user, tapping the rating area reopens the rating screen with
                    // the current score and comment, whether or not a score exists yet.
                    ratingLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startRating(true, gameComment.extra.exactRate, gameComment.comment);
                        }
                    });
                }
                CommentInfo myComment = gameComment.comment;
                if (myComment != null && !TextUtils.isEmpty(myComment.comment)) {
                    commentContainer.setVisibility(View.VISIBLE);
                    bindComment(myComment);
                } else {
                    commentContainer.setVisibility(View.GONE);
                }
            } else {
                ratingContainer.setVisibility(View.GONE);
            }
            // The notice is shown only when both lists are empty, and it is updated even when the
            // user's area is hidden.
            if (featuredComments.size() + latestComments.size() == 0) {
                noCommentsContainer.setVisibility(View.VISIBLE);
            } else {
                noCommentsContainer.setVisibility(View.GONE);
            }
        }

        /**
         * A rating is shown only when the game is not a reservation game, is not a beta game in
         * the coming-soon stage, has rating data from bind, and has an average above 0.
         */
        private boolean hasRating() {
            boolean ratable = game != null && !game.isReservationGame() && (!game.isBetaGame() || game.mBetaStatus != Game.BETA_STATUS_COMING_SOON);
            return ratable && gameComment != null && game.ratingAvarage > 0;
        }

        private String formatScore(float score) {
            // 1.1754944e-38F is Float.MIN_NORMAL, so 0 or any negative score shows the prompt
            // text; 4.5 shows "4.5".
            return score <= 1.1754944e-38F ? "为游戏打分" : String.valueOf(score);
        }

        private void bindComment(final CommentInfo commentInfo) {
            // The text width is set to the screen width minus 80dp before the text, so the
            // expandable view can decide where to cut the collapsed text.
            commentDetailView.setLayoutWidth(DensityUtil.screenWidth() - DensityUtil.dpToPx(80));
            if (contentExpanded) {
                commentDetailView.setCollapseText(commentInfo);
            } else {
                commentDetailView.setExpandText(commentInfo);
            }
            // Both views carry the comment as their tag and use the shared long-click listener, so
            // a long press on either opens the same menu.
            commentDetailView.setTag(commentInfo);
            commentDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentExpanded = !contentExpanded;
                    commentDetailView.toggleExpand();
                }
            });
            commentContainer.setTag(commentInfo);
            commentDetailView.setOnTouchListener(touchListener);
            commentDetailView.setOnLongClickListener(commentActionListener);
            commentContainer.setOnTouchListener(touchListener);
            commentContainer.setOnLongClickListener(commentActionListener);
            // Times are in seconds and are converted to milliseconds. The update time is preferred
            // over the publish time; if both are 0, the view keeps its previous text.
            if (commentInfo.updateTime != 0) {
                commentTimeView.setText(DateUtils.formatRelativeTime(new Date(1000L * commentInfo.updateTime)));
            } else if (commentInfo.publishTime != 0) {
                commentTimeView.setText(DateUtils.formatRelativeTime(new Date(1000L * commentInfo.publishTime)));
            }
            // The user cannot like their own comment, so tapping only shows an error.
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotificationPopup.showError(activity, "不能给自己点赞");
                }
            });
            likeView.setLikeCount(commentInfo.likeCount, commentInfo.isLiked);
            replyView.setReplyCount(commentInfo.replyCount);
            replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginGuard.checkLogin(activity, 4)) {
                        Intent intent = new Intent(activity, GameCommentDetailActivity.class);
                        intent.putExtra("commentId", commentInfo.id);
                        intent.putExtra("title", game.getName());
                        intent.putExtra("openKeyboard", true);
                        intent.putExtra("bottom", true);
                        intent.putExtra("requestCode", 0);
                        activity.startActivityForResult(intent, 0);
                    }
                }
            });

            // With no replies, the preview and its pointer are hidden and the rest of the binding
            // is skipped.
            if (commentInfo.replyCount > 0) {
                angleView.setVisibility(View.VISIBLE);
                replyContainer.setVisibility(View.VISIBLE);
            } else {
                angleView.setVisibility(View.GONE);
                replyContainer.setVisibility(View.GONE);
                return;
            }

            // The old preview rows are removed first, because this holder is rebound each time row
            // 0 changes.
            replyContainer.removeAllViews();
            // Shows at most the first two replies; the full thread is opened by tapping the
            // container.
            for (int i = 0; i < commentInfo.replies.size() && i < 2; i++) {
                CommentInfo reply = commentInfo.replies.get(i);
                TextView view = (TextView) LayoutInflater.from(replyContainer.getContext()).inflate(R.layout.item_secondary_comment, replyContainer, false);
                replyContainer.addView(view);
                bindReply(view, reply, commentInfo);
            }
            replyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, GameCommentDetailActivity.class);
                    intent.putExtra("commentId", commentInfo.id);
                    intent.putExtra("title", game.getName());
                    intent.putExtra("openKeyboard", false);
                    intent.putExtra("bottom", true);
                    intent.putExtra("requestCode", 0);
                    activity.startActivityForResult(intent, 0);
                }
            });
        }

        /**
         * The target after "@" is taken from the reply's own replyUser, then from the author of
         * the comment it replied to, and finally from the parent comment's author.
         */
        private void bindReply(TextView textView, CommentInfo replyInfo, CommentInfo commentInfo) {
            String userName = replyInfo.user.nickname + ": " + "回复";
            User tmpAt = replyInfo.replyUser != null ? replyInfo.replyUser : (replyInfo.replyComment != null ? replyInfo.replyComment.user : null);
            if (tmpAt == null) {
                tmpAt = commentInfo.user;
            }
            userName += "@" + tmpAt.nickname;
            CharSequence replyString = userName + " " + replyInfo.getContent();
            textView.setText(replyString);
        }
    }

    /**
     * The featured title shows the size of the featured list.
     */
    class FeaturedHeaderHolder extends RecyclerView.ViewHolder {

        private TextView countView;
        private TextView titleView;

        private FeaturedHeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView1);
            countView = (TextView) itemView.findViewById(R.id.comment_total_num);
        }

        private void bindCount(int count) {
            titleView.setText("精彩评价");
            String countText = count + "条";
            this.countView.setText(countText);
        }
    }

    /**
     * The latest title shows totalCount, which can be larger than the number of latest rows
     * loaded.
     */
    class LatestHeaderHolder extends RecyclerView.ViewHolder {

        private TextView countView;
        private TextView titleView;

        private LatestHeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView1);
            countView = (TextView) itemView.findViewById(R.id.comment_total_num);
        }

        private void bindCount(int count) {
            titleView.setText("最新评价");
            String countText = count + "条";
            this.countView.setText(countText);
        }
    }

}
