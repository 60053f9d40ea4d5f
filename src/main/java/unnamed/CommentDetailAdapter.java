/*
 * Shows a comment detail page in a RecyclerView, with the top comment at position 0, a label row
 * holding the reply count and sort toggle at position 1, and replies from position 2 on.
 * setComments supplies the data, and deleting, liking, counting and sorting are handed to the
 * GameCommentPresenter, while reply taps go to the CommentActionListener. A shared touch listener
 * records the screen Y of each press on detailHelper, the long-click helper, which sends deletions
 * back through onCommentAction.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.domain.model.CommentInfo;

import java.util.List;

public class CommentDetailAdapter extends CommentActionHelper.BaseCommentAdapter {
    private Activity activity;
    private CommentActionListener callback;
    private CommentInfo topComment;
    private List<CommentInfo> comments;
    private GameCommentPresenter actions;
    private CommentActionHelper.BaseCommentLongClickListener detailHelper;

    /**
     * On ACTION_DOWN it stores the raw screen Y on detailHelper, so a later long click can use
     * where the press began.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int ay = (int) event.getRawY();
                if (detailHelper != null)
                    detailHelper.setAnchorY(ay);
            }
            // Returning false leaves the event unconsumed, so clicks and long clicks on the row
            // still fire.
            return false;
        }
    };

    /**
     * When false, the label row hides its sort control.
     */
    private boolean showSortGroup;

    public interface CommentActionListener {
        void onCommentClicked(CommentInfo info);

        void onSortClicked();
    }

    public CommentDetailAdapter(final Activity activity, CommentActionListener callback, GameCommentPresenter actions, boolean showGroup) {
        this.activity = activity;
        this.callback = callback;
        this.actions = actions;
        this.showSortGroup = showGroup;

        // Editing is disabled for every comment, and deletions are forwarded to the presenter.
        detailHelper = new CommentActionHelper.BaseCommentLongClickListener(this.activity) {
            @Override
            protected void onDelete(CommentInfo info) {
                onCommentAction(info);
            }

            @Override
            protected boolean canEdit(CommentInfo info) {
                return false;
            }

            @Override
            protected void onEdit(CommentInfo info) {

            }
        };
    }

    /**
     * Both values are stored as passed and the whole list is redrawn.
     */
    public void setComments(List<CommentInfo> comments, CommentInfo topComment) {
        this.comments = comments;
        this.topComment = topComment;
        notifyDataSetChanged();
    }

    public void onCommentAction(CommentInfo info) {
        actions.deleteComment(info);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 1 is the label row, type 1, and every other position is a comment, type 0.
        return position == 1 ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View view = View.inflate(parent.getContext(), R.layout.item_reply_comment_detail, null);
            holder = new CommentActionHelper.CommentViewHolder(view, activity);
        } else {
            View view = View.inflate(parent.getContext(), R.layout.item_comment_label, null);
            holder = new LabelHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentActionHelper.CommentViewHolder) {
            CommentActionHelper.CommentViewHolder holder1 = (CommentActionHelper.CommentViewHolder) holder;
            // Position 0 binds topComment and later positions are shifted past it and the label,
            // so position 4 binds comments.get(2).
            CommentInfo comment = position > 1 ? comments.get(position - 2) : topComment;
            bindReplyItem(holder1, comment, position);
        } else if (holder instanceof LabelHolder) {
            bindLabel((LabelHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        // Without a top comment nothing is shown, and with no replies only the top comment
        // appears, without a label. Three replies give 3 + 2 = 5 rows.
        return topComment == null ? 0 : CollectionUtils.isEmpty(comments) ? 1 : comments.size() + 2;
    }

    private void bindReplyItem(final CommentActionHelper.CommentViewHolder holder, final CommentInfo info, int position) {
        // Listeners are set on every bind because recycled holders may have been bound to another
        // comment.
        holder.setLongClickListener(detailHelper);
        holder.setTouchListener(touchListener);
        holder.setReplyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reply tap notifies the callback of the tapped comment and then calls
                // onSortClicked.
                if (callback != null) {
                    callback.onCommentClicked(info);
                    callback.onSortClicked();
                }
            }
        });
        holder.setLikeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A like is sent only for a comment with a user that is not yet liked and not
                // written by the current user.
                if (info != null && info.user != null && !info.isLiked &&
                        !AccountManager.isCurrentUser(info.user)) {
                    int[] location = new int[2];
                    holder.likeView.getLocationOnScreen(location);

                    final int x = location[0];
                    final int y = location[1];
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(holder.likeAnimator.getLayoutParams());
                    // Places the animation 100 px left of the like view and lifts it by the
                    // animation height (TopActivity's value, else the cached one, else 0) and the
                    // status bar, then lowers it by 80. With x=400, y=900, height 300 and a 60 px
                    // status bar, the margins are left 300 and top 620.
                    params.setMargins(x - 100, y - (TopActivity.lottieLikeHeight != 0 ?  TopActivity.lottieLikeHeight :
                            ConfigCache.getInt(AccountManager.getCurrentUserId(), "lottie_like_height", 0))
                            - FileUtils.getStatusBarHeight(activity) + 80, 0, 0);

                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(params);
                    holder.likeAnimator.setLayoutParams(params1);
                    holder.likeAnimator.setVisibility(View.VISIBLE);
                    holder.likeAnimator.playAnimation();
                    // A listener hides the animation view again once it finishes playing.
                    holder.likeAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            holder.likeAnimator.setVisibility(View.GONE);
                        }
                    });
                    // The like count goes up on screen before the request is sent.
                    holder.likeView.increment();

                    actions.likeComment(info);
                }
            }
        });
        holder.bind(info, position);
    }

    private void bindLabel(LabelHolder label) {
        // Shows the presenter's total count followed by the measure-word suffix.
        label.countText.setText(actions.getTotalCount() + "条");
        if (showSortGroup) {
            label.sortGroup.setVisibility(View.VISIBLE);
            // Sort order 0 shows the icon upright, and any other order turns it 180 degrees.
            if (actions.getSortOrder() == 0) {
                label.sortIcon.setRotation(0);
            } else {
                label.sortIcon.setRotation(180);
            }
        } else {
            label.sortGroup.setVisibility(View.GONE);
        }
    }

    class LabelHolder extends RecyclerView.ViewHolder {
        TextView countText;
        View sortGroup;
        ImageView sortIcon;

        LabelHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.related_comments_num);
            sortGroup = itemView.findViewById(R.id.sort_group);
            sortIcon = (ImageView) itemView.findViewById(R.id.sort_icon);
            // A tap flips the presenter's sort order; the presenter is relied on to reload and
            // rebind the list.
            sortGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actions.toggleSortOrder();
                }
            });
        }
    }
}
