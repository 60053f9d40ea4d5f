/*
 * Feeds a RecyclerView that shows a game's rating header, then an optional block of hot comments
 * and an optional block of latest comments, each block led by a title row. Callers load the two
 * lists with setComments and the header data with bind. Every view type, row count and
 * position-to-comment mapping is worked out from the current list sizes, so anything that changes
 * a list must also send the matching notify call. One long-press listener and one touch listener
 * are shared by all comment rows and by the header's own comment. Edits and ratings open a rating
 * screen for a result, and deletes run a network request that updates the lists on the main
 * thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameCommentDetailActivity;
import com.netease.gamecenter.activity.RatingActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.gamecenter.fragment.XGameCommentFragment;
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
import unnamed.CommentActionHelper.BaseCommentLongClickListener;
import unnamed.CommentActionHelper.BaseCommentAdapter;
import unnamed.CommentActionHelper.DetailCommentViewHolder;

/**
 * Row layout: position 0 is the header; with hot comments, 1 is the hot title, 2 to hot+1 are hot
 * items, hot+2 is the latest title and the latest items follow. For example, with 3 hot and 4
 * latest, positions 2-4 are hot items, 5 is the latest title and 6-9 are latest items. Without hot
 * comments, 1 is the latest title and the latest items start at 2.
 */
public class CommentListAdapter2 extends BaseCommentAdapter {

    /**
     * setComments stores the caller's list objects, so the later set and remove calls change those
     * same lists.
     */
    private List<CommentInfo> hotComments = new ArrayList<>();
    private List<CommentInfo> latestComments = new ArrayList<>();
    private Activity activity;
    private BaseFragment fragment;
    /**
     * Sent to the rating screen; it stays -1 until setComments runs.
     */
    private int gameId = -1;
    /**
     * Expanded state of each list comment, keyed by comment id. A missing key reads as false, so
     * comments start collapsed.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();
    /**
     * Expanded state of the user's own comment in the header, kept apart from the list comments
     * and cleared on each bind.
     */
    private boolean contentExpanded = false;
    /**
     * One instance is shared by every comment row and by the header comment, so each press must
     * refresh its anchor through touchListener.
     */
    private BaseCommentLongClickListener actionListener;
    private Game game;
    /**
     * The user's rating and own comment. Delete handling reads its comment field without a null
     * check, so bind is expected to run before a delete finishes.
     */
    private LastCommentResponse ratingInfo;
    /**
     * Count shown in the latest title, separate from latestComments.size(). A delete lowers it
     * only when the removed comment was in the latest list.
     */
    private int totalCount;

    /**
     * Records the raw screen Y of each press on the shared action listener, so the long-press that
     * may follow knows where the finger went down.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int anchorY = (int) event.getRawY();
                if (actionListener != null) {
                    actionListener.setAnchorY(anchorY);
                }
            }
            // Returning false leaves the event unconsumed, so click and long-click handling on the
            // same view still runs.
            return false;
        }


    };

    /**
     * Creates the action listener once; on delete it calls deleteComment, and on edit it opens the
     * rating screen after a login check.
     */
    public CommentListAdapter2(Activity activity, BaseFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.actionListener = new BaseCommentLongClickListener(activity) {
            @Override
            protected void onDelete(CommentInfo comment) {
                CommentListAdapter2.this.deleteComment(comment);
            }

            @Override
            protected void onEdit(CommentInfo comment) {
                // Nothing happens unless the login check passes. With no rating data the score
                // stays 0 and isComment stays false.
                if (LoginGuard.checkLogin(activity, 10)) {
                    float score = 0;
                    boolean isComment = false;
                    if (ratingInfo != null && ratingInfo.extra != null) {
                        score = ratingInfo.extra.exactRate;
                        // A missing game counts as not a reservation game, so with no game only
                        // the qualified flag decides.
                        isComment = (game != null ? !game.isReservationGame() : true) && ratingInfo.extra.qualified;
                    }
                    String gameComment = null;
                    if (comment != null) {
                        gameComment = comment.comment;
                    }
                    Intent i = new Intent(activity, RatingActivity.class);
                    i.putExtra("gameId", gameId);
                    i.putExtra("type", 2);
                    i.putExtra("isComment", !isComment);
                    // A previous score goes along only when it is positive and isComment holds; a
                    // score of 0 is left out.
                    if (isComment && score > 0) {
                        i.putExtra("score", score);
                    }
                    if (gameComment != null) {
                        i.putExtra("comment", gameComment);
                    }
                    // Launched from the fragment with request code 2, the same code
                    // openRatingActivity uses, so one result handler in the fragment serves both.
                    fragment.startActivityForResult(i, 2);
                }
            }

            @Override
            protected boolean canEdit(CommentInfo comment) {
                // Every comment offers edit; the adapter adds no ownership check of its own.
                return true;
            }
        };
    }

    /**
     * Replaces both lists and the title count and redraws every row, since the positions of all
     * items may move.
     */
    public void setComments(int gameId, List<CommentInfo> hotComments, List<CommentInfo> latestComments, int totalCount) {
        this.gameId = gameId;
        this.hotComments = hotComments;
        this.latestComments = latestComments;
        this.totalCount = totalCount;
        notifyDataSetChanged();
    }

    /**
     * Expects a non-null rating, which is dereferenced below. Collapses the header comment and
     * redraws only position 0. If the rating carries the user's comment, any copy of it in the
     * lists is swapped for this fresher object.
     */
    public void bind(LastCommentResponse rating, Game game) {
        this.game = game;
        this.ratingInfo = rating;
        this.contentExpanded = false;
        notifyItemChanged(0);
        // Without this step the list rows would keep showing the old text, likes and replies of
        // the user's own comment while the header showed the new ones.
        if (rating.comment != null) {
            updateComment(rating.comment);
        }
    }

    /**
     * Replaces the first entry with a matching id in each list, and redraws only that row. A
     * comment that sits in both lists is updated in both places, and an id found in neither list
     * changes nothing.
     */
    public void updateComment(CommentInfo comment) {
        for (int i = 0; i < hotComments.size(); i++) {
            if (hotComments.get(i).id == comment.id) {
                hotComments.set(i, comment);
                // Hot items start at position 2, after the header and the hot title, so hot index
                // 0 is position 2.
                notifyItemChanged(i + 2);
                break;
            }
        }
        for (int i = 0; i < latestComments.size(); i++) {
            if (latestComments.get(i).id == comment.id) {
                latestComments.set(i, comment);
                // The latest item at index i sits at position hotComments.size() + 3 + i. When the
                // hot list is empty there is no hot title, so the latest items start at 2.
                notifyItemChanged((hasHotComments() ? hotComments.size() + 3 : 2) + i);
                break;
            }
        }
    }

    //是否包含在热门和最新列表里
    private boolean containsComment(CommentInfo commentInfo) {
        int hotIndex = -1;
        int latestIndex = -1;
        if (commentInfo != null) {
            for (int i = 0; i < hotComments.size(); i++) {
                CommentInfo info = hotComments.get(i);
                if (info != null && info.id == commentInfo.id) {
                    hotIndex = i;
                    break;
                }
            }
            for (int i = 0; i < latestComments.size(); i++) {
                CommentInfo info = latestComments.get(i);
                if (info != null && info.id == commentInfo.id) {
                    latestIndex = i;
                    break;
                }
            }
            // Only the two flags matter; a null comment, or one whose id is in neither list, gives
            // false.
            return hotIndex >= 0 || latestIndex >= 0;
        }
        return false;
    }

    /**
     * initRate is true when the whole rating area was tapped and false when a star was tapped.
     * Unlike onEdit, it always sends the score, even 0, and uses type 1 instead of 2.
     */
    private void openRatingActivity(boolean initRate, float score, CommentInfo comment) {
        if (LoginGuard.checkLogin(activity, 10)) {
            Intent intent = new Intent(activity, RatingActivity.class);
            intent.putExtra("gameId", gameId);
            intent.putExtra("score", score);
            intent.putExtra("init_rate", initRate);
            intent.putExtra("type", 1);
            if (comment != null) {
                intent.putExtra("comment", comment.comment);
            }
            fragment.startActivityForResult(intent, 2);
        }
    }

    /**
     * Captures the id before the async call, because the callback's parameter shadows the
     * argument. The header match uses this captured id, while the list matches use the id of the
     * comment the server returns.
     */
    public void deleteComment(CommentInfo commentInfo) {
        if (commentInfo != null) {
            final int commentId = commentInfo.id;
            // The request runs on the io scheduler and its result is handled on the main thread.
            // This matters because the callbacks change the adapter's lists and call notify
            // methods, which must happen on the UI thread.
            ApiService.getInstance().api.deleteGameCommentRx(commentId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CommentInfo>() {

                        @Override
                        public void call(CommentInfo commentInfo) {
                            handleResult(commentInfo);
                        }

                        public void handleResult(CommentInfo commentInfo) {
                            boolean ratingChanged = false;
                            boolean commentChanged = false;
                            if (ratingInfo.comment != null && ratingInfo.comment.id == commentId) {
                                ratingInfo.comment = null;
                                ratingChanged = true;
                            }
                            // Only the first match is removed from each list, and removing from
                            // the hot list does not change totalCount.
                            for (int i = 0; i < hotComments.size(); i++) {
                                if (hotComments.get(i).id == commentInfo.id) {
                                    hotComments.remove(i);
                                    commentChanged = true;
                                    break;
                                }
                            }
                            for (int i = 0; i < latestComments.size(); i++) {
                                if (latestComments.get(i).id == commentInfo.id) {
                                    latestComments.remove(i);
                                    totalCount--;
                                    commentChanged = true;
                                    break;
                                }
                            }
                            // A removal shifts the positions of every later row, so the whole list
                            // is redrawn. The game's comment count is lowered once, even if the
                            // comment was in both lists.
                            if (commentChanged) {
                                game.comment_count--;
                                notifyDataSetChanged();

                                if (fragment instanceof XGameCommentFragment) {
                                    ((XGameCommentFragment) fragment).notifyCommentAction(commentInfo);
                                }
                            } else if (ratingChanged) {
                                // Reached only when the deleted comment was the header's own
                                // comment and was not in either list; only the header needs
                                // redrawing.
                                notifyItemChanged(0);
                            }
                            // The success notification is shown whether or not any local entry
                            // matched. Request failures go to the error handler below, which shows
                            // an error notification instead.
                            NotificationPopup.showNotification(activity, "删除成功");
                        }
                    }, new ActivityErrorHandler(activity) {
                        @Override
                        public void onErrorFinished(int error) {
                            NotificationPopup.showError(activity, "删除失败");
                        }
                    });
        }
    }

    /**
     * Null-safe, unlike the loops in updateComment and the delete handler, which read the lists
     * directly.
     */
    private boolean hasHotComments() {
        return hotComments != null && !hotComments.isEmpty();
    }

    private boolean hasLatestComments() {
        return latestComments != null && !latestComments.isEmpty();
    }

    /**
     * Each non-empty block adds its items plus one title row, and the header always counts. With 3
     * hot and 0 latest the count is 5, and no latest title is shown.
     */
    @Override
    public int getItemCount() {
        int ret = 1;
        if (hasHotComments()) {
            ret += hotComments.size() + 1;
        }
        if (hasLatestComments()) {
            ret += latestComments.size() + 1;
        }
        return ret;
    }

    /**
     * Types: 0 is the header, 1 the hot title, 2 a hot item, 3 the latest title and 4 a latest
     * item. Any position past the hot block and its title falls to type 4.
     */
    @Override
    public int getItemViewType(int position) {
        int ret = 0;
        if (position == 0) {
            ret = 0;
        } else {
            if (hasHotComments()) {
                if (position == 1) {//热评标题
                    ret = 1;
                } else {
                    // Hot items cover positions 2 to hot+1. With 3 hot comments that is 2 to 4, so
                    // 5 is the latest title.
                    if (position < hotComments.size() + 2) {
                        ret = 2;
                    } else {
                        if (position == hotComments.size() + 2) {
                            ret = 3;
                        } else {
                            ret = 4;
                        }
                    }
                }
            } else {
                // With no hot block, position 1 must be the latest title. This is reached only
                // when latest comments exist, because otherwise the row count is 1.
                if (position == 1) {
                    ret = 3;
                } else {
                    ret = 4;
                }
            }

        }


        return ret;
    }

    /**
     * Types 2 and 4 share one layout and holder class, so the bind step has to work out from the
     * position which list the item comes from.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rating_display, parent, false);
            holder = new RatingHeaderHolder(view);

        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_comment_title, parent, false);
            holder = new HighlightTitleHolder(view);

        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_comment_title, parent, false);
            holder = new LatestTitleHolder(view);

        } else if (viewType == 4 || viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_comment, parent, false);
            // The game name is read when the holder is created, so a game set later by bind does
            // not reach holders that already exist.
            String gameName = game != null ? game.getName() : "";
            holder = new DetailCommentViewHolder(view, gameName, activity, fragment);

        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof RatingHeaderHolder) {
            ((RatingHeaderHolder) holder).bindRating();
        } else if (holder instanceof HighlightTitleHolder) {
            ((HighlightTitleHolder) holder).bindCount(hotComments.size());

        } else if (holder instanceof LatestTitleHolder) {
            ((LatestTitleHolder) holder).bindCount(totalCount);

        } else if (holder instanceof DetailCommentViewHolder) {
            // Same mapping as getItemViewType. With 3 hot, position 4 gives hot index 2, and
            // position 6 gives latest index 6 - 3 - 3 = 0. With no hot, position 2 gives latest
            // index 0.
            CommentInfo info;
            if (hasHotComments()) {
                if (position < hotComments.size() + 2) {
                    info = hotComments.get(position - 2);
                } else {
                    info = latestComments.get(position - 3 - hotComments.size());
                }
            } else {
                info = latestComments.get(position - 2);
            }
            // The flag is true only for the last hot item, position hot+1; for example, with 3 hot
            // it is position 4. With no hot it would be position 1, which is the latest title, so
            // no item gets the flag.
            bindCommentItem((DetailCommentViewHolder) holder, info, position == hotComments.size() + 1);
        }

    }

    /**
     * Listeners are reset on every bind because holders are recycled across comments. The expand
     * state is taken from expandedStates by id rather than from the view, which may last have
     * shown another comment.
     */
    private void bindCommentItem(final DetailCommentViewHolder holder, final CommentInfo info, boolean lastHotItem) {

        if (holder != null && info != null) {
            holder.setTouchListener(touchListener);
            holder.setLongClickListener(actionListener);
            holder.setReplyListener(new DetailCommentViewHolder.OnReplyListener() {
                @Override
                public void onReply(final CommentInfo comment) {
                    // Checked before the request, so after success updateComment runs only for
                    // comments that were in the lists at tap time. It is passed the tapped comment
                    // object, not the object the request returns.
                    final boolean wasContained = CommentListAdapter2.this.containsComment(comment);
                    CommentActionHelper.likeCommentFromHolder(activity, comment, holder).
                            subscribe(new Action1<CommentInfo>() {
                                @Override
                                public void call(CommentInfo commentInfo) {
                                    handleResult(commentInfo);
                                }

                                public void handleResult(CommentInfo commentInfo) {
                                    if (wasContained) {
                                        updateComment(comment);
                                    }
                                }
                            }, new NoOpErrorHandler());
                }
            });
            holder.bind(info, lastHotItem);

            // Stores the flipped state before toggling the view, so a later rebind of this comment
            // shows the same state.
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean expanded = expandedStates.get(info.id);
                    expandedStates.put(info.id, !expanded);
                    holder.contentView.toggleExpand();
                }
            });
            // Only the expanded case is set here; a collapsed comment keeps whatever text
            // holder.bind gave it.
            if (expandedStates.get(info.id)) {
                holder.contentView.setCollapseText(info);
            }
        }
    }


    /**
     * Header row: the game's rating graph, the signed-in user's own rating and comment with its
     * first replies, and the empty-list notice. It reads the adapter's game and ratingInfo each
     * time it binds.
     */
    class RatingHeaderHolder extends RecyclerView.ViewHolder {

        private RatingBarGraph ratingBarGraph;
        private View ratingContainer;
        private UserAvatarView avatarView;
        private View ratingLayout;
        private KzTextView ratingHintView;
        private StarRatingBar starRatingBar;
        private KzTextView ratingLevelView;
        private View arrowView;
        private LinearLayout commentContainer;
        private XExpandableTextView commentDetailView;
        private TextView commentTimeView;
        private ReplyView replyView;
        private LikeView likeView;
        private View angleView;
        private LinearLayout replyContainer;
        private View noCommentsContainer;
        private View divider;

        private RatingHeaderHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);

            ratingBarGraph = (RatingBarGraph) itemView.findViewById(R.id.rating_bar);
            ratingContainer = itemView.findViewById(R.id.comment_rating_container);
            avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
            ratingLayout = itemView.findViewById(R.id.rating_layout);
            ratingHintView = (KzTextView) itemView.findViewById(R.id.game_comment_rating_hint);
            starRatingBar = (StarRatingBar) itemView.findViewById(R.id.game_comments_ratingbar);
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
         * The three flags decide the divider at the end. If game is null, nothing in the header is
         * touched, so a recycled header keeps its earlier state.
         */
        private void bindRating() {
            boolean hasRating = false;
            boolean hasUserRating = false;
            boolean noComments = true;
            if (game != null) {
                // The graph shows only when canRate holds and the game allows ratings to be shown;
                // otherwise it is hidden.
                if (canRate() && game.isShowRating) {
                    hasRating = true;
                    ratingBarGraph.setVisibility(View.VISIBLE);
                    ratingBarGraph.setGameId(game.id);
                    ratingBarGraph.setRating(game.ratingAvarage);
                    ArrayList<Integer> ratingNumbs = new ArrayList<>();
                    // Builds star counts for 1 to 5, with a missing key counted as 0. If ratingMap
                    // is null, an empty list is passed instead.
                    if (game.ratingMap != null) {
                        for (int i = 1; i <= 5; i++) {
                            ratingNumbs.add(game.ratingMap.containsKey(Integer.valueOf(i)) ? game.ratingMap.get(Integer.valueOf(i)) : 0);
                        }
                    }
                    ratingBarGraph.setRatingNumbs(ratingNumbs);

                    // expert rating counts are stored under keys 11 to 15
                    int expertRateNum = 0;
                    if (game.ratingMap != null) {
                        for (int i = 1; i <= 5; i++) {
                            int k = 10 + i;
                            expertRateNum += (game.ratingMap.containsKey(Integer.valueOf(k)) ? game.ratingMap.get(Integer.valueOf(k)) : 0);
                        }
                    }
                    // The expert average shows only when the expert counts add up to at least 5.
                    // For example, counts 2, 1, 0, 2, 0 sum to 5 and show it, while a sum of 4
                    // does not.
                    if (expertRateNum >= 5) {
                        ratingBarGraph.setExpertRating(game.expertRatingAvarage);
                    }
                } else {
                    ratingBarGraph.setVisibility(View.GONE);
                }

                // The user's own section needs rating extras and a formal account; guests and
                // missing extras hide it.
                if (game != null && ratingInfo != null && ratingInfo.extra != null && AccountManager.isFormalAccount()) {
                    hasUserRating = true;
                    ratingContainer.setVisibility(View.VISIBLE);
                    avatarView.setAvatarIdentity(AccountManager.getCurrentUser().avatar, AccountManager.getCurrentUser().identityType);
                    // A reservation game shows a fixed hint with no stars, and the rating area is
                    // not clickable.
                    if (game.isReservationGame()) {
                        starRatingBar.setVisibility(View.GONE);
                        ratingLevelView.setVisibility(View.GONE);
                        arrowView.setVisibility(View.GONE);
                        ratingHintView.setVisibility(View.VISIBLE);
                        ratingHintView.setText("预约游戏暂不开放评分");
                        ratingLayout.setOnClickListener(null);
                    } else {
                        // A user who is not qualified sees a hint instead of stars. The hint text
                        // depends on whether the game is in a beta state with no default package.
                        if (!ratingInfo.extra.qualified) {
                            starRatingBar.setVisibility(View.GONE);
                            ratingLevelView.setVisibility(View.GONE);
                            arrowView.setVisibility(View.GONE);
                            ratingHintView.setVisibility(View.VISIBLE);
                            ratingLayout.setOnClickListener(null);
                            // This groups three beta states: coming soon, testing and finished.
                            boolean isBetaStatus = game.mBetaStatus == Game.BETA_STATUS_COMING_SOON || game.mBetaStatus == Game.BETA_STATUS_TESTING
                                    || game.mBetaStatus == Game.BETA_STATUS_FINISHED;
                            if (isBetaStatus && game.m_defaultPack == null) {
                                ratingHintView.setText("游戏上架后就可以评分哟~");
                            } else {
                                ratingHintView.setText("下载游戏即可对其评分哟~");
                            }
                        } else {
                            // A positive exactRate means the user has already rated, so the stars
                            // are display-only and their rating listener is cleared below.
                            if (ratingInfo.extra.exactRate > 0) {
                                starRatingBar.setVisibility(View.VISIBLE);
                                ratingLevelView.setVisibility(View.VISIBLE);
                                arrowView.setVisibility(View.GONE);
                                ratingHintView.setVisibility(View.GONE);
                                // The star style and level colour wait for the async member check.
                                // Both the success and the error path set the same score text, and
                                // the error path treats the user as a non-member.
                                AccountManager.checkPromotionMember()
                                        .subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean aBoolean) {
                                                applyScore(aBoolean);
                                            }

                                            public void applyScore(Boolean isPromotionMember) {
                                                starRatingBar.setScore(isPromotionMember, ratingInfo.extra.exactRate);
                                                if (isPromotionMember) {
                                                    ratingLevelView.setTextColor(ratingLevelView.getResources().getColor(R.color.ColorExpertRating2));
                                                } else {
                                                    ratingLevelView.setTextColor(ratingLevelView.getResources().getColor(R.color.ColorStrongSubBody));
                                                }
                                                ratingLevelView.setText(scoreText(ratingInfo.extra.exactRate));
                                            }
                                        }, new NoOpErrorHandler() {
                                            @Override
                                            public void onErrorFinished(int code) {
                                                starRatingBar.setScore(false, ratingInfo.extra.exactRate);
                                                ratingLevelView.setTextColor(ratingLevelView.getResources().getColor(R.color.ColorStrongSubBody));
                                                ratingLevelView.setText(scoreText(ratingInfo.extra.exactRate));
                                            }
                                        });
                                starRatingBar.setOnRatingListener(null);
                            } else {
                                starRatingBar.setVisibility(View.VISIBLE);
                                ratingLevelView.setVisibility(View.VISIBLE);
                                arrowView.setVisibility(View.VISIBLE);
                                ratingHintView.setVisibility(View.GONE);
                                // No score yet: tapping a star opens the rating screen with that
                                // star count as the score and initRate false.
                                starRatingBar.setOnRatingListener(new StarRatingBar.OnRatingListener() {

                                    @Override
                                    public void onRate(int rating) {
                                        openRatingActivity(false, rating, ratingInfo.comment);
                                    }
                                });
                                ratingLevelView.setText("去评分");

                            }
                            // In both qualified cases, a tap on the whole rating area opens the
                            // rating screen with initRate true and the current score, which may be
                            // 0.
                            ratingLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openRatingActivity(true, ratingInfo.extra.exactRate, ratingInfo.comment);
                                }
                            });

                        }
                    }
                    // The comment block shows only when the user's comment has non-empty text.
                    CommentInfo userComment = ratingInfo.comment;
                    if (userComment != null && !TextUtils.isEmpty(userComment.comment)) {
                        commentContainer.setVisibility(View.VISIBLE);
                        bindUserComment(userComment);
                    } else {
                        commentContainer.setVisibility(View.GONE);
                    }

                } else {
                    ratingContainer.setVisibility(View.GONE);
                }


                // The empty notice depends on both list sizes. Because it is part of the header, a
                // list change must also redraw position 0, which notifyDataSetChanged does.
                if (hotComments.size() + latestComments.size() == 0) {
                    noCommentsContainer.setVisibility(View.VISIBLE);
                } else {
                    noCommentsContainer.setVisibility(View.GONE);
                    noComments = false;
                }

                // The divider is hidden only when there is no graph, no user section, and the
                // lists have comments. For example, a graph with an empty list still shows it.
                if (!hasRating && !hasUserRating && !noComments) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);

                }
            }

        }

        /**
         * Rating is not allowed for a missing game, a reservation game, a beta game that is coming
         * soon, missing rating info, or an average of 0 or less.
         */
        private boolean canRate() {
            boolean unRatable = (game == null || game.isReservationGame()
                    || (game.isBetaGame() && game.mBetaStatus == Game.BETA_STATUS_COMING_SOON));
            return !unRatable && ratingInfo != null && game.ratingAvarage > 0;
        }

        /**
         * Float.MIN_NORMAL is the smallest positive normal float, so 0 and negative scores get the
         * prompt text. Any other score is printed as a number, for example 4.5 as "4.5".
         */
        private String scoreText(float score1) {
            return score1 <= Float.MIN_NORMAL ? "为游戏打分" : String.valueOf(score1);
        }

        private void bindUserComment(final CommentInfo comment) {

            // The text width is set to the screen width minus 80dp before the text is set.
            commentDetailView.setLayoutWidth(DensityUtil.getScreenWidth() - DensityUtil.dp2px(80));
            // contentExpanded is flipped by the click below and reset by bind, so the header
            // comment comes back collapsed after each bind.
            if (contentExpanded) {
                commentDetailView.setCollapseText(comment);
            } else {
                commentDetailView.setExpandText(comment);

            }
            // The comment is set as the tag of both views that share the long-press listener, one
            // of which is the container.
            commentDetailView.setTag(comment);
            commentDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentExpanded = !contentExpanded;
                    commentDetailView.toggleExpand();
                }
            });

            commentContainer.setTag(comment);
            commentDetailView.setOnTouchListener(touchListener);
            commentDetailView.setOnLongClickListener(actionListener);
            commentContainer.setOnTouchListener(touchListener);
            commentContainer.setOnLongClickListener(actionListener);

            // updateTime wins over publishTime. Both are multiplied by 1000 to turn seconds into
            // milliseconds for Date. If both are 0, the time text is left as it was.
            if (comment.updateTime != 0) {
                commentTimeView.setText(DateUtils.formatRelativeTime(new Date(comment.updateTime * 1000)));
            } else if (comment.publishTime != 0) {
                commentTimeView.setText(DateUtils.formatRelativeTime(new Date(comment.publishTime * 1000)));
            }
            likeView.setLikeCount(comment.likeCount, comment.isLiked);
            replyView.setReplyCount(comment.replyCount);
            replyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replying needs a login (check code 4) and opens the detail screen with the
                    // keyboard up, using request code 0.
                    if (LoginGuard.checkLogin(activity, 4)) {
                        Intent i = new Intent(activity, GameCommentDetailActivity.class);
                        i.putExtra("commentId", comment.id);
                        i.putExtra("title", game.getName());
                        i.putExtra("openKeyboard", true);
                        i.putExtra("bottom", true);
                        i.putExtra("requestCode", 0);
                        fragment.startActivityForResult(i, 0);
                    }

                }
            });

            // The reply block depends on replyCount, but the rows come from the replies list, so a
            // count above zero with an empty list gives an empty visible block.
            if (comment.replyCount > 0) {
                angleView.setVisibility(View.VISIBLE);
                replyContainer.setVisibility(View.VISIBLE);
                // Clearing first keeps rebinding from piling up reply rows in a recycled header.
                replyContainer.removeAllViews();
                // At most the first two replies are drawn.
                for (int i = 0; i < comment.replies.size() && i < 2; i++) {
                    CommentInfo userComment1 = comment.replies.get(i);
                    TextView item = (TextView) LayoutInflater.from(replyContainer.getContext()).
                            inflate(R.layout.item_secondary_comment, replyContainer, false);
                    replyContainer.addView(item);
                    bindReply(item, userComment1, comment);
                }
                // Unlike the reply button, this opens the detail screen without a login check and
                // without the keyboard.
                replyContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(activity, GameCommentDetailActivity.class);
                        i.putExtra("commentId", comment.id);
                        i.putExtra("title", game.getName());
                        i.putExtra("openKeyboard", false);
                        i.putExtra("bottom", true);
                        i.putExtra("requestCode", 0);
                        fragment.startActivityForResult(i, 0);
                    }
                });
            } else {
                angleView.setVisibility(View.GONE);
                replyContainer.setVisibility(View.GONE);
            }

        }

        private void bindReply(final TextView textView, final CommentInfo reply, final CommentInfo info) {
            String commentText = reply.user.nickname + ": ";
            int start1 = commentText.length();
            User replyUser = reply.replyUser;
            // The reply target falls back in order: the reply's own target user, then the author
            // of the comment it answers, then the author of the parent comment.
            if (replyUser == null && reply.replyComment != null) {
                replyUser = reply.replyComment.user;
            }
            if (replyUser == null) {
                replyUser = info.user;
            }
            commentText += "回复";
            int start2 = commentText.length();
            commentText += "@" + replyUser.nickname;

            int start3 = commentText.length();
            commentText += " " + reply.getContent();

            SpannableString sb = new SpannableString(commentText);
            ForegroundColorSpan span1 = new ForegroundColorSpan(textView.getResources().getColor(R.color.ColorTextStrong));
            // The first span covers the author name and ": " (0 to start1). The connector between
            // start1 and start2 keeps the default colour.
            sb.setSpan(span1, 0, start1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan span2 = new ForegroundColorSpan(textView.getResources().getColor(R.color.ColorCommentLevel1));
            sb.setSpan(span2, start2, start3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(sb);
        }
    }


    /**
     * Title row for the hot block, showing the title and the hot list's size.
     */
    class HighlightTitleHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView totalNumView;


        private HighlightTitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView1);
            totalNumView = (TextView) itemView.findViewById(R.id.comment_total_num);
        }

        /**
         * The count passed in is hotComments.size(), not totalCount.
         */
        private void bindCount(int totalCount) {
            titleView.setText("精彩评论");
            totalNumView.setText(String.valueOf(totalCount) + "条");
        }
    }

    /**
     * Title row for the latest block. Its count is totalCount, which can be larger than the number
     * of loaded rows.
     */
    class LatestTitleHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView totalNumView;


        private LatestTitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView1);
            totalNumView = (TextView) itemView.findViewById(R.id.comment_total_num);
        }

        /**
         * The count comes from setComments and from delete handling, not from
         * latestComments.size().
         */
        private void bindCount(int totalCount) {
            titleView.setText("最新评价");
            totalNumView.setText(String.valueOf(totalCount) + "条");
        }
    }

}
