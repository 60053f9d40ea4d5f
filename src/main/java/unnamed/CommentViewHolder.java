/*
 * Base RecyclerView row for a comment: binds the author header, time, reply count and like button,
 * and routes taps to a CommentActionListener. The subclasses shown call super.bind first and then
 * fill their own body view. They also attach the shared longClickListener to that body, so a long
 * press on it opens the same copy/report/delete menu. bind stores the item as the itemView tag at
 * its end, and the menu reads the item back from that tag, so a long press before the first bind
 * does nothing.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.LikeView;
import com.netease.gamecenter.view.ReplyView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.anim.LottieAnimator;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public abstract class CommentViewHolder extends RecyclerView.ViewHolder {
    private View layoutRoot;
    private UserAvatarView avatarView;
    private TextView nameView;
    private UserIdentityView identityView;

    private View layoutTwo;
    private TextView timeView;
    private ReplyView replyView;
    private LikeView likeView;

    private View dividerView;

    /**
     * Receives every row action. It is set once in the constructor and shared with the subclasses.
     */
    CommentActionListener listener;

    /**
     * Per-row like animation view. It starts hidden and is handed to
     * CommentActionHelper.likeComment on each like tap.
     */
    private LottieAnimator likeAnimator;
    /**
     * Package-visible so subclasses can attach the same handler to their body views.
     */
    View.OnLongClickListener longClickListener;


    CommentViewHolder(View itemView, CommentActionListener listener) {
        super(itemView);
        this.listener = listener;

        this.layoutRoot = itemView.findViewById(R.id.layout1);
        this.avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
        this.nameView = (TextView) itemView.findViewById(R.id.user_name);
        this.identityView = (UserIdentityView) itemView.findViewById(R.id.identity_view);

        this.layoutTwo = itemView.findViewById(R.id.layout2);
        this.timeView = (TextView) itemView.findViewById(R.id.user_comment_time);
        this.replyView = (ReplyView) itemView.findViewById(R.id.reply_view);
        this.likeView = (LikeView) itemView.findViewById(R.id.like_view);

        this.dividerView = itemView.findViewById(R.id.divider);

        likeAnimator = new LottieAnimator(itemView.getContext());
        likeAnimator.setAnimation("like.json");
        likeAnimator.setScale(0.38f);
        ((BaseActivity) itemView.getContext()).addCustomizeView(likeAnimator);
        likeAnimator.setVisibility(View.GONE);
        // lottie color

        TintColorFilter colorFilter = new TintColorFilter(itemView.getResources().getColor(R.color.ColorImageMask));
        // The "**" key path applies the tint filter to every layer of the animation.
        likeAnimator.addValueCallback(new AnimationKeyPath("**"), AnimationProperty.COLOR_FILTER, new AnimationValueCallback(colorFilter));

        // The same listener is set on the root, on the header and on the subclasses' body views,
        // so a long press anywhere opens one menu. It returns true, so the long press is
        // consumed. The time row has none: a tap there goes on to the row (opens the detail).
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showLongClickMenu(itemView);
                return true;
            }
        };
        layoutRoot.setOnLongClickListener(longClickListener);
        itemView.setOnLongClickListener(longClickListener);
    }

    /**
     * Returns silently unless the tag is a CommentItem, which is the case before the first bind.
     */
    private void showLongClickMenu(View itemView) {
        Object tag = itemView.getTag();
        if (!(tag instanceof CommentListAdapter3.CommentItem)) {
              return;
        }

        final CommentListAdapter3.CommentItem item = (CommentListAdapter3.CommentItem) tag;
        // True when the comment belongs to the current user or the item's flags include
        // FLAG_BIT_8. It is passed to the popup's show call.
        boolean show = AccountManager.isCurrentUser(item.comment.user) || BitFlags.hasFlag(item.flags, BitFlags.FLAG_BIT_8);
        CommentMenuPopup popup = new CommentMenuPopup(itemView.getContext());
        popup.show(itemView, show, new CommentMenuPopup.CommentMenuListener() {
            @Override
            public void onCopyClick() {
                listener.copyComment(item.comment);
            }

            @Override
            public void onReportClick() {
                listener.reportComment(item.comment.id);
            }

            @Override
            public void onDeleteClick() {
                listener.deleteComment(item.comment.id);
            }
        });
    }

    /**
     * Click listeners are recreated on every bind, so each captures the item now bound rather than
     * one from before the row was recycled.
     */
    public void bind(final CommentListAdapter3.CommentItem item, boolean hideReplies) {
        if (item.comment != null) {
            this.avatarView.setAvatarIdentity(item.comment.user.avatar, item.comment.user.identityType);
            this.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OtherUserActivity.start(view.getContext(), item.comment.user.id);
                }
            });
            this.nameView.setText(item.comment.user.nickname);
            this.identityView.setValue(item.comment.user.level, item.comment.user.identityType, item.comment.user.title);
        }

        layoutRoot.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                    listener.onCommentClick(item);
              }
        });

        // The divider is shown only when hideReplies is true.
        if (hideReplies) {
            this.dividerView.setVisibility(View.VISIBLE);
        } else {
            this.dividerView.setVisibility(View.GONE);
        }

        // Times are in seconds, and updateTime is preferred over publishTime. The long literal
        // keeps the product from overflowing int: 1,700,000,000 × 1000 is far above 2,147,483,647.
        // When both times are 0 the text is not touched.
        if (item.comment.updateTime != 0) {
            TimeFormatUtils.formatRelativeTime(item.comment.updateTime * 1000l);
            this.timeView.setText(TimeFormatUtils.formatRelativeTime(item.comment.updateTime * 1000l));
        } else if (item.comment.publishTime != 0) {
            this.timeView.setText(TimeFormatUtils.formatRelativeTime(item.comment.publishTime * 1000l));
        }

        replyView.setReplyCount(item.comment.replyCount);
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onReplyClick(item);
            }
        });
        likeView.setLikeCount(item.comment.likeCount, item.comment.isLiked);
        // throttleFirst passes only the first tap in each 500 ms window. Taps at 0, 200 and 600 ms
        // fire at 0 and 600. The like result is ignored, and errors go to NoOpErrorHandler.
        RxView.clicks(likeView).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onLikeClicked(aVoid);
                    }

                    public void onLikeClicked(Void v) {
                        CommentActionHelper.likeComment(likeView.getContext(), item.comment, likeView, likeAnimator)
                                .subscribe(new Action1<CommentInfo>() {
                                    @Override
                                    public void call(CommentInfo commentInfo) {
                                        onLikeResult(commentInfo);
                                    }

                                    public void onLikeResult(CommentInfo newComment) {

                                    }
                                },new NoOpErrorHandler());
                    }
                });

        // A tap on the whole row reports both the tapped view and the item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, item);
            }
        });

        // Set last so the long-press menu always reads the item just bound.
        itemView.setTag(item);
    }

    /**
     * Callbacks from the comment rows and also from SortHeaderViewHolder, which uses
     * onSortTypeChanged, onOrderChanged and getTotalCount.
     */
    public interface CommentActionListener {
        void onSortTypeChanged(int sortType);

        void onCommentClick(CommentListAdapter3.CommentItem item);
        void onOrderChanged(int nextOrder);
        void onReplyClick(CommentListAdapter3.CommentItem item);
        void onItemClick(View view, CommentListAdapter3.CommentItem item);
        void reportComment(int id);
        void copyComment(CommentInfo commentInfo);
        void deleteComment(int id);
        int getTotalCount(CommentListAdapter3.CommentItem item);
    }
}
