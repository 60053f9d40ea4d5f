/*
 * Builds and binds comment rows for RecyclerView lists, and handles the actions on a comment:
 * like, reply, copy, report, edit and delete. Both view holders look up their child views once in
 * the constructor. Click, touch and long-click listeners are set on the holder first and wired
 * onto views during bind, and the CommentInfo is stored as a view tag so shared listeners can read
 * it back. Liking updates the local model and view at once, plays an overlay animation and returns
 * the server request as an Observable. Long-pressing a tagged view opens a small dialog whose
 * entries depend on whether the comment belongs to the current user.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.comment.detail.CommentDetailActivity;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.LikeView;
import com.netease.gamecenter.view.ReplyView;
import com.netease.gamecenter.view.StarRatingBar;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.gamecenter.view.XExpandableTextView;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.anim.LottieAnimator;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Static helpers plus nested holder, listener and adapter types; the private reportComment and
 * copyComment helpers are reached only from the long-click menus below.
 */
public class CommentActionHelper {


    /**
     * Returns silently when either argument is null; otherwise sends the report and shows a
     * notification on success or an error popup on failure.
     */
    private static void reportComment(final Activity activity, final CommentInfo comment) {
        if (activity == null || comment == null) {
            return;
        }

        // The request runs and is unsubscribed on the io scheduler, and results are observed on
        // the main thread because both callbacks show UI popups.
        ApiService.getInstance().api.reportGameComment(comment.id).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentInfo>() {
                    @Override
                    public void call(CommentInfo c) {
                        onReported(c);
                    }


                    // The returned comment is ignored; only the success popup is shown.
                    public void onReported(CommentInfo c) {
                        NotificationPopup.showNotification(activity, "举报成功");
                    }
                }, new ActivityErrorHandler(activity) {
                    @Override
                    public void onErrorFinished(int errCode) {
                        NotificationPopup.showError(activity, "举报失败");
                    }
                });
    }

    /**
     * Copies comment.getContent() to the clipboard as plain text labelled "comment text",
     * replacing the current primary clip, then confirms with a popup.
     */
    private static void copyComment(Activity activity, CommentInfo comment) {
        if (activity == null || comment == null) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) activity
                .getSystemService(activity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("comment text", comment.getContent());
        clipboard.setPrimaryClip(clip);
        NotificationPopup.showNotification(activity, "复制成功");
    }


    /**
     * Convenience overload that passes the holder's own like view and animator, so the overlay
     * animation plays over that row.
     */
    public static Observable<CommentInfo> likeCommentFromHolder(Context context, final CommentInfo comment, DetailCommentViewHolder holder) {
        return likeComment(context, comment, holder.likeView, holder.likeAnimator);
    }

    /**
     * The request Observable is returned, not subscribed here, but the counter, liked flag and
     * like view change immediately, before any server reply. The no-op cases return
     * Observable.just(null), so subscribers must accept a null item.
     */
    public static Observable<CommentInfo> likeComment(Context context, final CommentInfo comment, LikeView likeView, final LottieAnimator likeAnimator) {
        final Observable<CommentInfo> obs;
        // A null context or comment, or one already liked, is a silent no-op. Liking one's own
        // comment shows an error; that branch casts context to Activity, so an Activity context is
        // required there.
        if (context == null || comment == null || comment.isLiked) {
            obs = Observable.just(null);
        } else if (AccountManager.isCurrentUser(comment.user)) {
            NotificationPopup.showError((Activity) context, "不能给自己点赞");
            obs = Observable.just(null);
        } else {
            //点赞特效
            int[] outLocation = new int[2];
            likeView.getLocationOnScreen(outLocation);
            int x = outLocation[0];
            int y = outLocation[1];
            // Copies the animator's current layout params so only the margins change below.
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(likeAnimator.getLayoutParams());
            // Prefers the height held in TopActivity.lottieLikeHeight and falls back to the cached
            // config value, which defaults to 0. Example: x=500, y=1200, height 300, status bar 60
            // gives margins left 400 and top 1200-300-60+80 = 920.
            int lottieHeight = TopActivity.lottieLikeHeight != 0 ? TopActivity.lottieLikeHeight : ConfigCache.getInt(AccountManager.getCurrentUserId(), "lottie_like_height", 0);
            layoutParams.setMargins(x - 100, y - lottieHeight - FileUtils.getStatusBarHeight(context)+80, 0, 0);
            // Wrapping the margin params carries the computed margins into RelativeLayout params
            // for the overlay.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams);
            likeAnimator.setLayoutParams(params);
            likeAnimator.setVisibility(View.VISIBLE);
            likeAnimator.playAnimation();
            // Hides the overlay once the animation ends, so it does not cover the list.
            likeAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    likeAnimator.setVisibility(View.GONE);
                }
            });

            // Optimistic update: the model and view show the like now, and the server call only
            // happens when the caller subscribes.
            comment.likeCount++;
            comment.isLiked = true;
            likeView.increment();
            // doOnNext runs only on a non-null server reply. It records the id in UserLikeList and
            // posts the comment on the "game_comment_change" RxBus tag so other subscribers can
            // refresh.
            obs = ApiService.getInstance().api.addLikeGameComment(comment.id).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<CommentInfo>() {
                        @Override
                        public void call(CommentInfo c) {
                            onLiked(c);
                        }

                        public void onLiked(CommentInfo c) {
                            if (c != null) {
                                UserLikeList.addLike(c.id);
                                RxBus.get().post("game_comment_change", c);
                            }
                        }
                    });
        }
        return obs;
    }


    /**
     * Row for a detailed comment list: rating, expandable text, up to two reply previews, reply
     * count, like count and time. The activity and fragment are held weakly, so the holder does
     * not keep them alive. Listener setters must be called before bind, because bind reads the
     * fields as they are at that moment.
     */
    public static class DetailCommentViewHolder extends RecyclerView.ViewHolder {
        private View.OnTouchListener touchListener;
        private View.OnLongClickListener longClickListener;
        private OnReplyListener replyListener;
        /**
         * Every use checks get() for null before acting, since the activity may already be
         * collected.
         */
        public WeakReference<Activity> activityRef;
        public WeakReference<BaseFragment> fragmentRef;
        public String pageSource;
        private UserAvatarView avatarView;
        private TextView nameView;
        private UserIdentityView identityView;
        private StarRatingBar ratingBar;
        private View containerView;
        public XExpandableTextView contentView;
        private TextView timeView;
        private ReplyView replyView;
        private LikeView likeView;
        private LinearLayout replyContainer;
        private View commentDivider;
        private View ratingDivider;

        private View leftPart;
        private LottieAnimator likeAnimator;

        /**
         * Same as the four-argument constructor with no fragment.
         */
        public DetailCommentViewHolder(View itemView, String pageSource, Activity activity) {
            this(itemView, pageSource, activity, null);
        }

        /**
         * itemView's context must be a BaseActivity because of the cast below. Each holder creates
         * its own like animator, adds it through addCustomizeView, hides it and tints it with
         * ColorImageMask.
         */
        public DetailCommentViewHolder(View itemView, String pageSource, Activity activity, BaseFragment fragment) {
            super(itemView);

            activityRef = new WeakReference<>(activity);
            fragmentRef = new WeakReference<>(fragment);
            this.pageSource = pageSource;
            avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
            nameView = (TextView) itemView.findViewById(R.id.user_comment_name);
            identityView = (UserIdentityView) itemView.findViewById(R.id.identity_view);
            ratingBar = (StarRatingBar) itemView.findViewById(R.id.game_comments_ratingbar);
            // Only filled stars are drawn.
            ratingBar.setEmptyStarVisible(false);
            containerView = itemView.findViewById(R.id.user_comment_container);
            contentView = (XExpandableTextView) itemView.findViewById(R.id.user_comment_detail_full);
            timeView = (TextView) itemView.findViewById(R.id.user_comment_time);
            replyView = (ReplyView) itemView.findViewById(R.id.reply_view);
            likeView = (LikeView) itemView.findViewById(R.id.like_view);
            replyContainer = (LinearLayout) itemView.findViewById(R.id.user_comment_reply_container);
            commentDivider = itemView.findViewById(R.id.comment_divider); //最下方分割线
            ratingDivider = itemView.findViewById(R.id.rating_divider); //评论和评分  没有评论内容时的分割线


            leftPart = itemView.findViewById(R.id.left_part);
            // One animator per holder; likeComment positions and plays it.
            likeAnimator = new LottieAnimator(itemView.getContext());
            likeAnimator.setAnimation("like.json");
            likeAnimator.setScale(0.38f);
            ((BaseActivity) itemView.getContext()).addCustomizeView(likeAnimator);
            likeAnimator.setVisibility(View.GONE);

            TintColorFilter filter = new TintColorFilter(itemView.getResources().getColor(R.color.ColorImageMask));
            // The tint is registered as a COLOR_FILTER value callback under the key path "**".
            AnimationKeyPath keyPath = new AnimationKeyPath("**");
            AnimationValueCallback<TintColorFilter> callback = new AnimationValueCallback<>(filter);
            likeAnimator.addValueCallback(keyPath, AnimationProperty.COLOR_FILTER, callback);
        }

        /**
         * Takes effect only on the next bind; views bound earlier keep the old listener.
         */
        public void setTouchListener(View.OnTouchListener touchListener) {
            this.touchListener = touchListener;
        }

        public void setLongClickListener(View.OnLongClickListener longClickListener) {
            this.longClickListener = longClickListener;
        }

        public void setReplyListener(OnReplyListener replyListener) {
            this.replyListener = replyListener;
        }

        /**
         * Null info is ignored, and info.user must be non-null. Reply, reply-preview, like and
         * time bindings happen only when the comment text is non-empty; otherwise only avatar,
         * name, identity and rating are bound.
         */
        public void bind(CommentInfo info, boolean lastOne) {
            if (info == null) {
                return;
            }

            //头像  归属等级
            avatarView.setAvatarIdentity(info.user.avatar, info.user.identityType);
            //点击跳转他人主页
            leftPart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activityRef.get() != null) {
                        Intent intent = new Intent(activityRef.get(), OtherUserActivity.class);
                        intent.putExtra("uid", info.user.id);
                        activityRef.get().startActivity(intent);
                    }
                }
            });

            //用户名
            nameView.setText(info.user.nickname);
            //勋章
            identityView.setValue(info.user.level, info.user.identityType, info.user.title);

            // A rate of 0 or less counts as no rating; isExpert == 1 selects the expert star
            // style.
            if (info.rate <= 0) {
                ratingBar.setVisibility(View.GONE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setScore(info.isExpert == 1, info.rate);
            }

            //评论内容部分
            if (TextUtils.isEmpty(info.comment)) {
                containerView.setVisibility(View.GONE);
                ratingDivider.setVisibility(View.VISIBLE);
            } else {
                containerView.setVisibility(View.VISIBLE);
                ratingDivider.setVisibility(View.GONE);
                // The comment is stored as a tag on both the container and the text view, so
                // shared listeners such as BaseCommentLongClickListener can read it back with
                // getTag().
                containerView.setTag(info);
                containerView.setOnTouchListener(touchListener);
                containerView.setOnLongClickListener(longClickListener);
                // The text width is the screen width minus 80 dp. For example, if dpToPx(80) is
                // 240 on a 1080 px wide screen, the layout width is 840 px.
                contentView.setLayoutWidth(DensityUtil.getScreenWidth() - DensityUtil.dpToPx(80));
                contentView.setExpandText(info);
                contentView.setTag(info);
                contentView.setOnTouchListener(touchListener);
                contentView.setOnLongClickListener(longClickListener);

                //回复
                replyView.setReplyCount(info.replyCount);
                // Requires a live activity and a passing login check. It then opens the detail
                // screen on replyComment when present, otherwise on the comment itself.
                replyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activityRef.get() == null || !LoginGuard.checkLogin(activityRef.get(), 4)) {
                            return;
                        }
                        CommentInfo reply = info.replyComment;
                        if (reply == null) reply = info;
                        CommentDetailActivity.start(v.getContext(), reply, info.extra);
                    }
                });


                // The count comes from replyCount, while previews come from the replies list, so
                // replies must be non-null whenever replyCount > 0. Previews shown =
                // min(replies.size(), 2). Example: replyCount 5 with 3 loaded gives two previews
                // plus a "view all 5" row.
                int replyCount = info.replyCount;
                if (replyCount > 0) {
                    //回复区域
                    replyContainer.setVisibility(View.VISIBLE);
                    // Holders are recycled, so previews from the previous binding are removed
                    // before new ones are added.
                    replyContainer.removeAllViews();

                    // Stops after two previews, even if more replies are loaded.
                    for (int index = 0, n = info.replies.size(); index < n; index++) {
                        if (index >= 2) {
                            break;
                        }
                        CommentInfo comment = info.replies.get(index);
                        TextView reply = (TextView) LayoutInflater.from(replyContainer.getContext()).inflate(R.layout.item_secondary_comment, replyContainer, false);
                        replyContainer.addView(reply);
                        bindReplyText(reply, comment, info);
                    }

                    // The "more" row depends on replyCount, not on how many replies were loaded.
                    if (replyCount > 2) {
                        TextView reply = (TextView) LayoutInflater.from(replyContainer.getContext()).inflate(R.layout.item_secondary_more, replyContainer, false);
                        replyContainer.addView(reply);
                        reply.setText("查看全部" + replyCount + "条回复");
                    }

                    // Opens the same detail target as the reply button, but without the login
                    // check.
                    replyContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activityRef.get() != null) {
                                CommentInfo reply = info.replyComment;
                                if (reply == null) reply = info;
                                CommentDetailActivity.start(v.getContext(), reply, info.extra);
                            }
                        }
                    });


                    // The bottom divider is hidden when replies are shown. The margin is set in
                    // both branches because a recycled holder keeps the margin from its previous
                    // binding: 10 dp for the last row, 0 otherwise.
                    commentDivider.setVisibility(View.GONE);
                    if (lastOne) {
                        //在评论的最后一条且回复有回复数据
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) replyContainer.getLayoutParams();
                        layoutParams.bottomMargin = DensityUtil.dpToPx(10);
                        replyContainer.setLayoutParams(layoutParams);
                    } else {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) replyContainer.getLayoutParams();
                        layoutParams.bottomMargin = 0;
                        replyContainer.setLayoutParams(layoutParams);
                    }
                } else {
                    //回复区域隐藏
                    replyContainer.setVisibility(View.GONE);
                    // Without replies, the divider shows between rows but not under the last one.
                    if (lastOne) {
                        commentDivider.setVisibility(View.GONE);
                    } else {
                        commentDivider.setVisibility(View.VISIBLE);
                    }
                }
                // Hides an animator that may still be visible from an earlier binding of this
                // recycled holder.
                likeAnimator.setVisibility(View.GONE);
                likeView.setLikeCount(info.likeCount, info.isLiked);
                // throttleFirst passes only the first click in each 500 ms window. The click
                // forwards this comment to replyListener.onReply, if one is set.
                RxView.clicks(likeView)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                onClicked(aVoid);
                            }

                            public void onClicked(Void aVoid) {
                                if (replyListener != null) {
                                    replyListener.onReply(info);
                                }
                            }
                        });


                //时间
                if (info.updateTime != 0) {
                    timeView.setText(DateUtils.formatRelativeTime(new Date(info.updateTime * 1000)));
                } else if (info.publishTime != 0) {
                    timeView.setText(DateUtils.formatRelativeTime(new Date(info.publishTime * 1000)));
                }


            }
        }

        private void bindReplyText(TextView replyView, CommentInfo info, CommentInfo parent) {
            String text = info.user.nickname + ": ";
            int start0 = 0;
            int end0 = text.length();
            int start1;

            // The target falls back from replyUser to replyComment.user and then to the parent's
            // user, so a target always exists when parent.user is non-null.
            User replyUser = info.replyUser;
            if (replyUser == null && info.replyComment != null) {
                replyUser = info.replyComment.user;
            }
            if (replyUser == null) {
                replyUser = parent.user;
            }


            text = text + "回复";
            start1 = text.length();
            text = text + "@" + replyUser.nickname;
            int start2 = text.length();
            text = text + " " + info.getContent();
            SpannableString ss = new SpannableString(text);

            ForegroundColorSpan span = new ForegroundColorSpan(replyView.getContext().getResources().getColor(R.color.ColorTextStrong));
            ss.setSpan(span, start0, end0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            span = new ForegroundColorSpan(replyView.getContext().getResources().getColor(R.color.ColorCommentLevel1));
            ss.setSpan(span, start1, start2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            replyView.setText(ss);
        }

        /**
         * Called with the bound comment when its like view is clicked.
         */
        public interface OnReplyListener {
            void onReply(CommentInfo comment);
        }
    }


    /**
     * Row for a comment or a reply in a comment thread; level 0 is styled as a top-level comment
     * and any other level as a nested reply. As with the detail holder, listeners must be set
     * before bind, and likeView and likeAnimator are public so callers can pass them to
     * likeComment.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        private View.OnClickListener replyClickListener;
        private View.OnClickListener likeClickListener;
        private View.OnTouchListener touchListener;
        private View.OnLongClickListener longClickListener;
        /**
         * Held weakly and checked before starting the profile screen.
         */
        private WeakReference<Activity> activityRef;

        private TextView nameView;
        private TextView detailView;
        private UserAvatarView avatarView;
        private TextView timeView;
        private ReplyView replyView;
        public LikeView likeView;
        private View opGroup;
        private UserIdentityView identityView;

        private View replyDivider;

        public LottieAnimator likeAnimator;
        private View leftPart;

        public void setLikeClickListener(View.OnClickListener likeClickListener) {
            this.likeClickListener = likeClickListener;
        }

        public void setReplyClickListener(View.OnClickListener replyClickListener) {
            this.replyClickListener = replyClickListener;
        }

        public void setTouchListener(View.OnTouchListener touchListener) {
            this.touchListener = touchListener;
        }

        public void setLongClickListener(View.OnLongClickListener longClickListener) {
            this.longClickListener = longClickListener;
        }

        /**
         * The view's context must be a BaseActivity, and the detail text uses the app's default
         * font. The animator is created, added and tinted as in the detail holder.
         */
        public CommentViewHolder(View view, Activity activity) {
            super(view);

            activityRef = new WeakReference<>(activity);
            avatarView = (UserAvatarView) view.findViewById(R.id.avatar_view);
            nameView = (TextView) view.findViewById(R.id.user_comment_name);
            timeView = (TextView) view.findViewById(R.id.user_comment_time);
            replyView = (ReplyView) view.findViewById(R.id.reply_view);
            likeView = (LikeView) view.findViewById(R.id.like_view);
            identityView = (UserIdentityView) view.findViewById(R.id.identity_view);
            detailView = (TextView) view.findViewById(R.id.user_comment_detail_full);
            detailView.setTypeface(AppContext.getInstance().defaultFont);
            replyDivider = view.findViewById(R.id.reply_comment_detail_divider);

            leftPart = view.findViewById(R.id.left_part);
            opGroup = view.findViewById(R.id.user_comment_op_group);

            likeAnimator = new LottieAnimator(view.getContext());
            likeAnimator.setAnimation("like.json");
            likeAnimator.setScale(0.38f);
            ((BaseActivity) view.getContext()).addCustomizeView(likeAnimator);
            likeAnimator.setVisibility(View.GONE);

            TintColorFilter filter = new TintColorFilter(view.getResources().getColor(R.color.ColorImageMask));
            AnimationKeyPath keyPath = new AnimationKeyPath("**");
            AnimationValueCallback<TintColorFilter> callback = new AnimationValueCallback<>(filter);
            likeAnimator.addValueCallback(keyPath, AnimationProperty.COLOR_FILTER, callback);
        }

        /**
         * The level styling is applied even when comment is null. Level 0 shows the reply view and
         * hides replyDivider; other levels hide the reply view and leave replyDivider as it was.
         */
        public void bind(CommentInfo comment, int level) {
            if (level == 0) {
                replyView.setVisibility(View.VISIBLE);
                replyView.setOnClickListener(replyClickListener);
                itemView.setBackgroundResource(R.color.ColorBgCard);
                detailView.setTextColor(detailView.getContext().getResources().getColor(R.color.ColorCommentLevel1));
                replyDivider.setVisibility(View.GONE);
            } else {
                itemView.setBackgroundResource(R.color.ColorTextBgSub);// 2级
                detailView.setTextColor(detailView.getContext().getResources().getColor(R.color.ColorButtonTextSub));
                replyView.setVisibility(View.GONE);
            }

            if (comment != null) {

                replyView.setReplyCount(comment.replyCount);
                String name = comment.user.nickname;
                nameView.setText(name);
                nameView.setTag(comment);
                avatarView.setAvatarIdentity(comment.user.avatar, comment.user.identityType);
                // The user id is kept as a tag and cast back to Integer on click, so it must box
                // to an Integer.
                leftPart.setTag(comment.user.id);
                leftPart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activityRef.get() != null) {
                            OtherUserActivity.start(activityRef.get(), (Integer) v.getTag());
                        }
                    }
                });
                identityView.setValue(comment.user.level, comment.user.identityType, comment.user.title);
                bindReplyText(detailView, comment);
                if (comment.updateTime != 0) {
                    timeView.setText(DateUtils.formatRelativeTime(new Date(comment.updateTime * 1000)));
                } else if (comment.publishTime != 0) {
                    timeView.setText(DateUtils.formatRelativeTime(new Date(comment.publishTime * 1000)));
                }
                // Hides any animator still showing from a previous binding before the like count
                // is refreshed.
                likeAnimator.setVisibility(View.GONE);
                likeView.setLikeCount(comment.likeCount, comment.isLiked);
                // The like click is left entirely to the caller's listener.
                likeView.setOnClickListener(likeClickListener);
                detailView.setTag(comment);
                // Tags let the shared touch and long-click listeners recover the comment from
                // whichever view fired.
                opGroup.setTag(comment);
                opGroup.setOnTouchListener(touchListener);
                opGroup.setOnLongClickListener(longClickListener);
                detailView.setOnTouchListener(touchListener);
                detailView.setOnLongClickListener(longClickListener);
                // Taps on the text, name and time all act as reply taps.
                detailView.setOnClickListener(replyClickListener);
                nameView.setOnClickListener(replyClickListener);
                timeView.setOnClickListener(replyClickListener);

            }
        }

        private void bindReplyText(TextView replyView, CommentInfo info) {
            String text = "";
            int start1 = -1;
            int start2 = -1;
            User replyUser = info.replyUser;
            if (replyUser == null && info.replyComment != null) {
                replyUser = info.replyComment.user;
            }
            if (replyUser != null) {
                text = text + "回复";
                start1 = text.length();
                text = text + "@" + replyUser.nickname;
                start2 = text.length();
                text = text + " ";
            }


            text = text + info.getContent();
            if (start1 < 0) {
                replyView.setText(text);
            } else {
                SpannableString ss = new SpannableString(text);
                ForegroundColorSpan span = new ForegroundColorSpan(replyView.getContext().getResources().getColor(R.color.ColorCommentLevel1));
                ss.setSpan(span, start1, start2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                replyView.setText(ss);
            }
        }
    }


    /**
     * Long-click handler that reads the CommentInfo from the pressed view's tag and opens a
     * dialog. The current user's own comments get edit/delete/copy; others get copy/report, where
     * report becomes delete while an account switch is in progress. Subclasses supply onDelete,
     * onEdit and canEdit.
     */
    public static abstract class BaseCommentLongClickListener implements View.OnLongClickListener {
        private WeakReference<Activity> activityRef;
        /**
         * Vertical dialog anchor read by createDialog. Integer.MAX_VALUE centres the dialog; the
         * default 0 places it at the top with y = -80.
         */
        private int anchorY;

        public BaseCommentLongClickListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Must be set before the long press, because the value is read when the dialog is built.
         */
        public void setAnchorY(int anchorY) {
            this.anchorY = anchorY;
        }

        @Override
        public boolean onLongClick(View v) {
            CommentInfo comment = (CommentInfo) v.getTag();
            if (comment == null || activityRef.get() == null) {
                return true;
            }

            if (AccountManager.isCurrentUser(comment.user)) {
                showSelfMenu(comment);
            } else {
                showNormalMenu(comment);
            }
            return true;
        }

        /**
         * Dialog for someone else's comment, sized 160 x 80 dp after it is shown.
         */
        private void showNormalMenu(final CommentInfo comment) {
            View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.item_comment_alert, null);
            CustomDialog.CustomDialogBuilder customBuilder = new CustomDialog.CustomDialogBuilder(activityRef.get());
            customBuilder.setView(view);
            final CustomDialog dialog = createDialog(customBuilder);

            //复制
            view.findViewById(R.id.comment_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyComment(activityRef.get(), comment);
                    dialog.dismiss();
                }
            });

            //举报
            TextView reportView = (TextView) view.findViewById(R.id.comment_report);
            // While an account switch is in progress, the report entry is relabelled and deletes
            // instead of reporting.
            if (AccountManager.isAccountSwitching()) {
                reportView.setText("删除");
                reportView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDelete(comment);
                        dialog.dismiss();
                    }
                });
            } else {
                reportView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportComment(activityRef.get(), comment);
                        dialog.dismiss();
                    }
                });
            }
            dialog.show();
            dialog.getWindow().setLayout(DensityUtil.dpToPx(160), DensityUtil.dpToPx(80));

        }

        /**
         * Dialog for the user's own comment. canEdit is evaluated once and decides both the edit
         * entry and the dialog width.
         */
        private void showSelfMenu(final CommentInfo comment) {
            View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.item_comment_alert_self, null);
            CustomDialog.CustomDialogBuilder customBuilder = new CustomDialog.CustomDialogBuilder(activityRef.get());
            customBuilder.setView(view);
            final CustomDialog dialog = createDialog(customBuilder);
            final boolean canEdit = canEdit(comment);
            //编辑
            View editView = view.findViewById(R.id.comment_edit);
            if (canEdit) {
                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEdit(comment);
                        dialog.dismiss();
                    }
                });
            } else {//隐藏编辑
                // Hiding the edit entry and its divider narrows the dialog from 240 dp to 160 dp
                // below.
                editView.setVisibility(View.GONE);
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }

            //删除
            view.findViewById(R.id.comment_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDelete(comment);
                    dialog.dismiss();
                }
            });

            //复制
            view.findViewById(R.id.comment_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyComment(activityRef.get(), comment);
                    dialog.dismiss();
                }
            });
            dialog.show();
            if (canEdit) {
                dialog.getWindow().setLayout(DensityUtil.dpToPx(240), DensityUtil.dpToPx(80));
            } else {
                dialog.getWindow().setLayout(DensityUtil.dpToPx(160), DensityUtil.dpToPx(80));
            }

        }

        /**
         * Makes the dialog cancelable and untitled, then positions it from anchorY. Example:
         * anchorY 900 gives top, horizontally centred gravity with y = 820.
         */
        private CustomDialog createDialog(CustomDialog.CustomDialogBuilder customBuilder) {
            customBuilder.setCancelable(true);
            final CustomDialog dialog = customBuilder.build();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            // The window may be null; the dialog is then returned with no positioning.
            if (window != null) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                if (anchorY == Integer.MAX_VALUE) {
                    lp.gravity = Gravity.CENTER;
                } else {
                    lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    lp.y = anchorY - 80;
                }

                window.setAttributes(lp);
            }
            return dialog;
        }


        /**
         * Called from either menu's delete entry; the comment comes from the long-pressed view.
         */
        protected abstract void onDelete(CommentInfo comment);

        protected abstract void onEdit(CommentInfo comment);

        /**
         * Consulted once per self-menu opening; false hides the edit entry.
         */
        protected abstract boolean canEdit(CommentInfo comment);
    }

    /**
     * Empty abstract base; subclasses supply every Adapter method.
     */
    public static abstract class BaseCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    }
}
