/*
 * Lists a game's review page in a RecyclerView, with an expert rating graph at position 0, a title
 * row with the total count at position 1, and comments from position 2 on. setGame and setComments
 * supply the data; the game is read when comment holders are created, when the rating row is bound
 * and after a delete. A long-press delete goes through helper to deleteComment, which calls the
 * API off the main thread and, on success, removes the comment and lowers both counters.
 * Per-comment expanded state is kept in expandedStates by comment id, so it survives holder
 * recycling.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.view.RatingBarGraph;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class GameCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private CommentActionHelper.BaseCommentLongClickListener helper;
    private View.OnTouchListener touchListener;

    /**
     * The view-type numbers do not follow row order: rating is 0, the title is 2 and comments are
     * 1.
     */
    private static final int VIEW_TYPE_RATING = 0;
    private static final int VIEW_TYPE_TITLE = 2;
    private static final int VIEW_TYPE_COMMENT = 1;

    private List<CommentInfo> comments = new ArrayList<>();
    private Activity activity;
    private Game game;
    /**
     * The total shown in the title row, kept apart from comments.size() and lowered by one for
     * each successful delete.
     */
    private int commentCount;
    /**
     * Maps comment id to expanded; ids not yet seen read as false.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();

    public GameCommentAdapter(Activity activity) {
        this.activity = activity;
        // Editing is disabled for every comment, and deletions go to deleteComment.
        helper = new CommentActionHelper.BaseCommentLongClickListener(this.activity) {
            @Override
            protected void onDelete(CommentInfo info) {
                deleteComment(info);
            }

            @Override
            protected boolean canEdit(CommentInfo info) {
                return false;
            }

            @Override
            protected void onEdit(CommentInfo info) {

            }
        };

        // Records the raw screen Y of each press on helper and returns false, so row clicks and
        // long clicks still fire.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int ay = (int) event.getRawY();
                    if (helper != null)
                        helper.setAnchorY(ay);
                }
                return false;
            }
        };
    }

    /**
     * Replaces the first comment with the same id and redraws only its row, which sits two places
     * later because of the rating and title rows. Unknown ids change nothing.
     */
    public void updateComment(CommentInfo info) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).id == info.id) {
                comments.set(i, info);
                notifyItemChanged(i + 2);
                break;
            }
        }
    }

    private void deleteComment(CommentInfo info) {
        if (info == null) return;
        // The request runs and is unsubscribed on the io scheduler, and its result is handled on
        // the main thread, where adapter changes are made.
        ApiService.getInstance().api.deleteGameCommentRx(info.id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentInfo>() {
                    @Override
                    public void call(CommentInfo commentInfo) {
                        onDeleted(commentInfo);
                    }

                    public void onDeleted(CommentInfo commentInfo) {
                        boolean refresh = false;
                        // Only the first comment with the returned id is removed; the success
                        // message appears even when no comment matched.
                        for (int i = 0; i < comments.size(); i++) {
                            if (comments.get(i).id == commentInfo.id) {
                                comments.remove(i);
                                commentCount--;
                                refresh = true;
                                break;
                            }
                        }
                        if (refresh) {
                            // The game's comment_count drops only when a local comment was
                            // removed, and setGame must have been called before this runs.
                            game.comment_count--;
                            notifyDataSetChanged();
                        }
                        NotificationPopup.showNotification(activity, "删除成功");
                    }
                }, new ActivityErrorHandler(activity){
                    @Override
                    public void onErrorFinished(int reason) {
                        // Any failure ends in a single error message and leaves the list
                        // unchanged.
                        NotificationPopup.showError(activity, "删除失败");
                    }
                });
    }

    /**
     * The list is stored as passed, and commentCount is taken as given rather than computed from
     * it.
     */
    public void setComments(List<CommentInfo> comments, int commentCount) {
        this.comments = comments;
        this.commentCount = commentCount;
        notifyDataSetChanged();
    }

    public void setGame(Game game) {
        this.game = game;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_RATING;
        } else {
            if (position == 1) {
                return VIEW_TYPE_TITLE;
            } else {
                return VIEW_TYPE_COMMENT;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The rating row is always present; the title row appears only with comments, so three
        // comments give 1 + 3 + 1 = 5 rows and none give 1.
        return 1 + (comments == null || comments.isEmpty() ? 0 : comments.size() + 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_RATING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_expert_rating, parent, false);
            holder = new RatingHolder(view);
        } else if (viewType == VIEW_TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_comment_title, parent, false);
            holder = new TitleHolder(view);
        } else if (viewType == VIEW_TYPE_COMMENT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_comment, parent, false);
            // The game's name is handed to each new comment holder, or an empty name when setGame
            // has not been called yet.
            String name = game != null ? game.getName() : "";
            holder = new CommentActionHelper.DetailCommentViewHolder(view, name, activity);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hd, int position) {
        if (hd instanceof RatingHolder) {
            ((RatingHolder) hd).bind();
        } else if (hd instanceof TitleHolder) {
            ((TitleHolder) hd).bind();
        } else if (hd instanceof CommentActionHelper.DetailCommentViewHolder) {
            CommentActionHelper.DetailCommentViewHolder holder = (CommentActionHelper.DetailCommentViewHolder) hd;
            int commentPosition = position - 2;
            // Positions outside the list yield null, and bindCommentItem then returns without
            // binding.
            CommentInfo info = commentPosition >= 0 && commentPosition < comments.size() ? comments.get(commentPosition) : null;
            bindCommentItem(holder, info, false);
        }
    }

    private void bindCommentItem(final CommentActionHelper.DetailCommentViewHolder holder, final CommentInfo info, boolean isReply) {
        if (holder == null || info == null) return;
        holder.setTouchListener(touchListener);
        holder.setLongClickListener(helper);
        // A reply event runs likeCommentFromHolder; success does nothing here and errors go to
        // NoOpErrorHandler.
        holder.setReplyListener(new CommentActionHelper.DetailCommentViewHolder.OnReplyListener() {
            @Override
            public void onReply(CommentInfo reply) {
                CommentActionHelper.likeCommentFromHolder(activity, reply, holder).subscribe(new Action1<CommentInfo>() {
                    @Override
                    public void call(CommentInfo commentInfo) {
                        onLiked(commentInfo);
                    }

                    public void onLiked(CommentInfo info) {
                    }
                }, new NoOpErrorHandler());
            }
        });
        holder.bind(info, isReply);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state before toggling the view, so a rebind can restore it.
                boolean expanded = expandedStates.get(info.id);
                expandedStates.put(info.id, !expanded);
                holder.contentView.toggleExpand();
            }
        });

        // A recycled holder is bound collapsed, so comments stored as expanded have their expanded
        // text set again.
        if (expandedStates.get(info.id)) holder.contentView.setCollapseText(info);
    }

    class RatingHolder extends RecyclerView.ViewHolder {
        private RatingBarGraph ratingBar;

        private RatingHolder(View itemView) {
            super(itemView);
            ratingBar = (RatingBarGraph) itemView.findViewById(R.id.rating_bar);
            // Marked as expert once, when the holder is created.
            ratingBar.setExpert(true);
        }

        private void bind() {
            // Without a game the graph keeps whatever it showed before.
            if (game != null) {
                ratingBar.setGameId(game.id);
                ratingBar.setRating(game.expertRatingAvarage);
                ArrayList<Integer> ratingNumbs = new ArrayList<>();
                if (game.ratingMap != null)
                    for (int i = 1; i <= 5; i++) {
                        // Counts for ratings 1 to 5 are read from map keys 11 to 15, with 0 for a
                        // missing key; without a ratingMap the list stays empty.
                        ratingNumbs.add(game.ratingMap.containsKey(10 + i) ? game.ratingMap.get(10 + i) : 0);
                    }
                ratingBar.setRatingNumbs(ratingNumbs);
            }
        }
    }

    class TitleHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView totalText;

        private TitleHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.textView1);
            totalText = (TextView) itemView.findViewById(R.id.comment_total_num);
        }

        private void bind() {
            // Sets a fixed title and the current commentCount with the measure-word suffix, so the
            // number changes only when the row is rebound.
            titleText.setText("先锋测评");
            String totalStr = commentCount + "条";
            totalText.setText(totalStr);
        }
    }
}
