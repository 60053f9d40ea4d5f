/*
 * Builds one list for a topic page: rows of game cells two per row, then a header with the comment
 * total, then one row per comment, or a single blank row when there are no comments. Callers fill
 * it through setData and setGames and change it through addComment, updateComment and
 * removeComment; each of these calls notifyDataSetChanged. getCount works out the row counts, and
 * getItemViewType, getItem and getCommentView read those cached counts. Long-pressing a comment
 * opens a small menu placed near the last touch point. From that menu a comment can be copied,
 * reported or deleted; report and delete run as background requests that release or unsubscribeAll
 * can stop.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.GameCommentDetailActivity;
import com.netease.gamecenter.activity.GameDetailActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.Topic;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.GamelistDownloadStateView;
import com.netease.gamecenter.view.KzTextView;
import com.netease.gamecenter.view.LikeView;
import com.netease.gamecenter.view.ReplyView;
import com.netease.gamecenter.view.StarRatingBar;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.gamecenter.view.XExpandableTextView;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.anim.LottieAnimator;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TopicCommentAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Maps a comment id to whether the user has expanded its text. Recycled rows read it to
     * restore that state, and a missing key reads as false (collapsed).
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();
    /**
     * Cached by getCount as ceil(games / 2), for example 5 games give 3 rows. It is the position
     * where the header row sits.
     */
    private int gameRowCount;
    /**
     * Cached copy of comments.size(). getCount refreshes it, and so do addComment and the delete
     * callback. getItemViewType uses it to choose between comment rows and the blank row.
     */
    private int commentListSize;
    /**
     * Number shown in the header. It is set by setData, and the add, update, remove and delete
     * paths raise or lower it.
     */
    private int totalCommentCount;
    private Topic topic;
    private List<Game> games;
    private List<CommentInfo> comments;
    private TraceZone traceZone;
    private Subscription reportSubscription;
    private Subscription deleteSubscription;

    public TopicCommentAdapter(Activity activity, TraceZone traceZone) {
        this.activity = activity;
        this.traceZone = traceZone;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the comment that has the same id and shifts the total by the change in reply count.
     * For example, a total of 20 where the old replyCount was 2 and the new one is 5 gives 23. If
     * no id matches, nothing changes.
     */
    public void updateComment(CommentInfo comment) {
        if (comment == null || comments == null) {
            return;
        }
        for (int i = 0; i < comments.size(); i++) {
            if (comment.id == comments.get(i).id) {
                totalCommentCount = totalCommentCount + comment.replyCount - comments.get(i).replyCount;
                comments.set(i, comment);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Removes the first comment whose id matches and lowers the total by one. Its replies are not
     * subtracted.
     */
    public void removeComment(CommentInfo comment) {
        if (comment == null || comments == null) {
            return;
        }
        for (int i = 0; i < comments.size(); i++) {
            if (comment.id == comments.get(i).id) {
                totalCommentCount--;
                comments.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Puts the new comment at the top of the list and creates the list if none was set. The
     * comment rows only appear once a topic has been set, because getCount needs it.
     */
    public void addComment(CommentInfo comment) {
        if (comment == null) {
            return;
        }
        if (comments == null) {
            comments = new ArrayList<>();
        }
        totalCommentCount++;
        comments.add(0, comment);
        commentListSize = comments.size();
        notifyDataSetChanged();
    }

    /**
     * Rebinding picks up the new zone, since GameClickListener and the download views capture the
     * zone at bind time.
     */
    public void setTraceZone(TraceZone traceZone) {
        this.traceZone = traceZone;
        notifyDataSetChanged();
    }

    /** Stops pending report and delete requests, so their answers no longer reach the list. */
    public void release() {
        if (reportSubscription != null) reportSubscription.unsubscribe();
        if (deleteSubscription != null) deleteSubscription.unsubscribe();
    }

    public void setGames(List<Game> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    /**
     * The total is stored as given and is not derived from the list size.
     */
    public void setData(List<CommentInfo> comments, Topic topic, int commentCount) {
        this.comments = comments;
        this.topic = topic;
        this.totalCommentCount = commentCount;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Depends on the counts cached by the last getCount. With 3 game rows and 4 comments:
        // positions 0 to 2 are type 0, position 3 is type 1, and positions 4 to 7 are type 2. With
        // no comments, position 4 is type 3.
        return position < gameRowCount ? 0 : (position == gameRowCount ? 1 : (0 == commentListSize ? 3 : 2));
    }

    @Override
    public int getCount() {
        // Rounds up so an odd game count still gets a last row.
        gameRowCount = null == games ? 0 : (games.size() + 1) / 2;
        commentListSize = null == comments ? 0 : comments.size();
        // Without a topic only game rows are listed, with no header or comments. With one, the
        // count is rows + 1 header + max(1, comments). For example, 3 + 1 + 4 = 8.
        return null == topic ? gameRowCount : gameRowCount + 1 + (0 == commentListSize ? 1 : commentListSize);
    }

    @Override
    public Object getItem(int position) {
        // Game positions are looked up as position * 2, so the item returned is the left game of a
        // row. Comment positions skip the game rows and the header.
        if (null != games && position >= 0 && position * 2 < games.size()) {
            return games.get(position * 2);
        }
        int commentPos = position - gameRowCount - 1;
        return null != comments && commentPos >= 0 && commentPos < comments.size() ? comments.get(commentPos) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // The view type decides which builder runs, and each builder reuses convertView through
        // the holder stored in its tag.
        switch (getItemViewType(position)) {
            case 0:
                view = getGameRowView(position, convertView, parent);
                break;
            case 1:
                view = getHeaderView(convertView, parent);
                break;
            case 2:
                view = getCommentView(position, convertView, parent);
                break;
            case 3:
                view = getBlankView(convertView, parent);
                break;
        }
        return view;
    }

    private View getGameRowView(int position, View contentView, ViewGroup parent) {
        GameRowHolder holder;
        View view;
        if (null == contentView) {
            view = inflater.inflate(R.layout.gamelist_line, parent, false);
            holder = new GameRowHolder();
            holder.leftCell = new GameCellHolder(view.findViewById(R.id.game_left));
            holder.rightCell = new GameCellHolder(view.findViewById(R.id.game_right));
            view.setTag(holder);
        } else {
            view = contentView;
            holder = (GameRowHolder) view.getTag();
        }

        bindGameRow(holder, position);
        return view;
    }

    private View getHeaderView(View contentView, ViewGroup parent) {
        HeaderViewHolder holder;
        View view;
        if (null == contentView) {
            view = inflater.inflate(R.layout.topic_comment_header, parent, false);
            holder = new HeaderViewHolder(view);
            view.setTag(holder);
        } else {
            view = contentView;
            holder = (HeaderViewHolder) view.getTag();
        }

        // A total of zero or less hides the text. Otherwise the number is shown followed by a
        // count suffix.
        if (0 >= totalCommentCount) {
            holder.totalText.setVisibility(View.GONE);
        } else {
            holder.totalText.setText(totalCommentCount + "条");
            holder.totalText.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private View getCommentView(int position, View contentView, ViewGroup parent) {
        CommentViewHolder holder;
        View view;
        if (null == contentView) {
            view = inflater.inflate(R.layout.item_game_comment, parent, false);
            holder = new CommentViewHolder(view, activity);
            view.setTag(holder);
        } else {
            view = contentView;
            holder = (CommentViewHolder) view.getTag();
        }

        // Subtracts the game rows and the header, so with 3 game rows, position 4 maps to comment
        // 0.
        int commentPos = position - gameRowCount - 1;
        if (commentPos >= 0 && commentPos < comments.size()) {
            holder.bind(comments.get(commentPos),
                    commentPos == comments.size() - 1 ? true : false);
        }

        return view;
    }

    private View getBlankView(View contentView, ViewGroup parent) {
        // The blank row has no data to bind, so a recycled one is returned unchanged.
        return null == contentView ? inflater.inflate(R.layout.item_topic_comment_blank, parent, false) : contentView;
    }

    private void bindGameRow(GameRowHolder holder, int rowPos) {
        GameCellHolder cellHolder;
        Game game;
        // Fills the left cell (i = 0) and the right cell (i = 1) from games rowPos * 2 + i. In row
        // 2 of 5 games, the left cell shows game 4 and the right cell, index 5, is past the end.
        for (int i = 0; i < 2; i++) {
            if (0 == i) {
                cellHolder = holder.leftCell;
            } else {
                cellHolder = holder.rightCell;
            }
            if (rowPos * 2 + i >= games.size()) {
                // INVISIBLE rather than GONE, so an empty or null right cell still keeps its half
                // of the row width.
                cellHolder.root.setVisibility(View.INVISIBLE);
                continue;
            }

            game = games.get(rowPos * 2 + i);
            if (null == game) {
                cellHolder.root.setVisibility(View.INVISIBLE);
                continue;
            }

            cellHolder.root.setVisibility(View.VISIBLE);
            // A new listener is attached on every bind, so a recycled cell always opens the game
            // it currently shows.
            cellHolder.root.setOnClickListener(new GameClickListener(game, traceZone, cellHolder));

            cellHolder.nameView.setText(game.getName());

            cellHolder.hotIcon.setVisibility(game.isHot ? View.VISIBLE : View.GONE);
            cellHolder.newIcon.setVisibility(game.isNew ? View.VISIBLE : View.GONE);
            cellHolder.icon2x.setVisibility(game.is2x ? View.VISIBLE : View.GONE);
            cellHolder.icon3x.setVisibility(game.is3x ? View.VISIBLE : View.GONE);

            // The icon's tag holds the URI last loaded into it. A recycled cell that already shows
            // the same URI skips the reload.
            String icon = cellHolder.icon.getTag() != null ? (String)cellHolder.icon.getTag() : "";
            if (!icon.equals(game.GetCategoryURI())) {
                cellHolder.icon.setTag(game.GetCategoryURI());
                FrescoImageLoader.loadImage(cellHolder.icon, ImageUrlBuilder.buildImageUrl(game.GetCategoryURI(), 5));
            }

            cellHolder.downloadView.setText(CountFormatter.format(game.getDownloadCount()) + "下载");
            // The download count is hidden when it is zero and for reservation games. The package
            // size is hidden only for reservation games.
            boolean showDownload = (game.getDownloadCount() > 0 && !game.isReservationGame());
            cellHolder.downloadView.setVisibility(showDownload ? View.VISIBLE : View.GONE);
            cellHolder.sizeView.setText(AppVersion.format(game.getDefaultPackageSize()));
            cellHolder.sizeView.setVisibility(game.isReservationGame() ? View.GONE : View.VISIBLE);

            cellHolder.downloadState.stateHelper.setTraceZone(traceZone);
            cellHolder.downloadState.stateHelper.bindGame(game);
        }
    }

    class GameRowHolder {
        GameCellHolder leftCell;
        GameCellHolder rightCell;
    }

    /**
     * Looks up every view of one game cell once, sets the shared font on the size and download
     * texts, and applies the mask tint to the images.
     */
    class GameCellHolder {
        View root;
        SimpleDraweeView icon;
        KzTextView nameView;
        TextView sizeView;
        TextView downloadView;
        ImageView hotIcon;
        ImageView newIcon;
        ImageView icon2x;
        ImageView icon3x;
        GamelistDownloadStateView downloadState;

        GameCellHolder(View root) {
            this.root = root;
            icon = (SimpleDraweeView) root.findViewById(R.id.game_img);
            nameView = (KzTextView) root.findViewById(R.id.game_name);
            hotIcon = (ImageView) root.findViewById(R.id.game_hot);
            newIcon = (ImageView) root.findViewById(R.id.game_new);
            icon2x = (ImageView) root.findViewById(R.id.game_2x);
            icon3x = (ImageView) root.findViewById(R.id.game_3x);
            sizeView = (TextView) root.findViewById(R.id.game_package_size);
            sizeView.setTypeface(AppContext.getInstance().defaultFont);

            downloadView = (TextView) root.findViewById(R.id.game_download);
            downloadView.setTypeface(AppContext.getInstance().defaultFont);
            downloadState = (GamelistDownloadStateView) root.findViewById(R.id.game_downloadstate);

            ImageUtils.tintWithMask(icon);
            ImageUtils.tintWithMask(hotIcon);
            ImageUtils.tintWithMask(newIcon);
            ImageUtils.tintWithMask(icon2x);
            ImageUtils.tintWithMask(icon3x);
        }
    }

    class GameClickListener implements View.OnClickListener  {
        private int gameId;
        private TraceZone traceZone;
        private GameCellHolder gameRow;

        GameClickListener(Game game, TraceZone zone, GameCellHolder cellHolder) {
            gameId = game.id;
            traceZone = zone;
            gameRow = cellHolder;
        }

        @Override
        public void onClick(View view) {
            // While the app-wide flag is set, one click is swallowed and the flag is cleared. The
            // next click opens the game.
            if (AppContext.getInstance().pendingFlagD) {
                AppContext.getInstance().pendingFlagD = false;
                return;
            }
            int[] iconLoc = new int[2];
            if (gameRow != null && gameRow.nameView != null) {
                gameRow.nameView.getLocationInWindow(iconLoc);
                gameRow.nameView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            }

            // Opens the game detail using the id and trace zone captured when the row was bound.
            GameDetailActivity.start(activity, gameId, false, traceZone);
        }
    }

    class HeaderViewHolder {
        KzTextView totalText;

        HeaderViewHolder(View root) {
            totalText = (KzTextView) root.findViewById(R.id.comment_total_num);
        }
    }

    class CommentViewHolder {
        private Activity hostActivity;
        private UserAvatarView avatarView;
        private TextView nameView;
        private UserIdentityView identityView;
        private StarRatingBar ratingBar;
        private View commentContainer;
        private XExpandableTextView contentText;
        private TextView timeView;
        private ReplyView replyCountView;
        private LikeView likeView;
        private LinearLayout replyContainer;
        private View commentDivider, ratingDivider;
        private LottieAnimator likeAnimator;
        private View leftPart;

        /**
         * Looks up the comment row's views and attaches the shared touch and long-press listeners.
         * It also builds one like animation per row.
         */
        CommentViewHolder(View itemView, Activity activity) {
            hostActivity = activity;
            avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
            nameView = (TextView) itemView.findViewById(R.id.user_comment_name);
            identityView = (UserIdentityView) itemView.findViewById(R.id.identity_view);
            ratingBar = (StarRatingBar) itemView.findViewById(R.id.game_comments_ratingbar);
            ratingBar.setVisibility(View.GONE);//不显示评分
            commentContainer = itemView.findViewById(R.id.user_comment_container);
            contentText = (XExpandableTextView) itemView.findViewById(R.id.user_comment_detail_full);
            // bind replaces this listener with one that also records the expanded state in
            // expandedStates.
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contentText.toggleExpand();
                }
            });

            // The touch listener records where the finger went down, and the long-press listener
            // then places its menu near that point. Both are set on the container and on the text,
            // so a press on either one works.
            commentContainer.setOnTouchListener(touchListener);
            commentContainer.setOnLongClickListener(longClickListener);
            contentText.setOnTouchListener(touchListener);
            contentText.setOnLongClickListener(longClickListener);

            timeView = (TextView) itemView.findViewById(R.id.user_comment_time);
            replyCountView = (ReplyView) itemView.findViewById(R.id.reply_view);
            likeView = (LikeView) itemView.findViewById(R.id.like_view);
            replyContainer = (LinearLayout) itemView.findViewById(R.id.user_comment_reply_container);
            commentDivider = itemView.findViewById(R.id.comment_divider);
            ratingDivider = itemView.findViewById(R.id.rating_divider);
            ratingDivider.setVisibility(View.GONE);
            leftPart = itemView.findViewById(R.id.left_part);
            likeAnimator = new LottieAnimator(itemView.getContext());
            likeAnimator.setAnimation("like.json");
            likeAnimator.setScale(0.38F);
            ((BaseActivity)itemView.getContext()).addCustomizeView(likeAnimator);
            likeAnimator.setVisibility(View.GONE);
            TintColorFilter colorFilter = new TintColorFilter(itemView.getResources().getColor(R.color.ColorImageMask));
            AnimationKeyPath productKeypath = new AnimationKeyPath("**");
            AnimationValueCallback colorEffectCallback = new AnimationValueCallback<>(colorFilter);
            // Applies the image mask color as a color filter to the like animation under the "**"
            // key path.
            likeAnimator.addValueCallback(productKeypath, AnimationProperty.COLOR_FILTER, colorEffectCallback);
        }

        /**
         * Binds one comment into a recycled row. Every view and listener is reset here, so no
         * state from the row's previous comment remains. A null comment leaves the row as it was.
         */
        private void bind(final CommentInfo info, boolean isLastItem) {
            if (info == null) return;
            avatarView.setAvatarIdentity(info.user.avatar, info.user.identityType);
            leftPart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(hostActivity, OtherUserActivity.class);
                    intent.putExtra("uid", info.user.id);
                    hostActivity.startActivity(intent);
                }
            });
            nameView.setText(info.user.nickname);
            identityView.setValue(info.user.level, info.user.identityType, info.user.title);
            // Gives the expandable text a fixed layout width of screen width minus 80dp.
            contentText.setLayoutWidth(DensityUtil.screenWidth() - DensityUtil.dp(80));
            contentText.setExpandText(info);
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first click on a comment marks it expanded, and each later click flips
                    // the stored value, so the state follows the comment id rather than the
                    // recycled row.
                    if (expandedStates.indexOfKey(info.id) < 0) {
                        expandedStates.put(info.id, true);
                    } else {
                        expandedStates.put(info.id, !expandedStates.get(info.id));
                    }
                    contentText.toggleExpand();
                }
            });
            // Comments stored as expanded get the full text again after the row is recycled.
            if (expandedStates.get(info.id)) {
                contentText.setCollapseText(info);
            }
            // The long-press listener reads these tags to find which comment was pressed.
            contentText.setTag(info);

            commentContainer.setTag(info);

            replyCountView.setReplyCount(info.replyCount);
            replyCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A login check comes first. Only then does the reply screen open, with the
                    // keyboard shown, and it reports back to the host through onActivityResult.
                    if (LoginGuard.checkLogin(hostActivity, 4)) {
                        Intent intent = new Intent(hostActivity, GameCommentDetailActivity.class);
                        intent.putExtra("commentId", info.id);
                        intent.putExtra("id", topic.id);
                        intent.putExtra("type", 3);
                        intent.putExtra("openKeyboard", true);
                        intent.putExtra("requestCode", 3);
                        intent.putExtra("title", topic.name);
                        hostActivity.startActivityForResult(intent, 3);
                    }
                }
            });

            int replyCount = info.replyCount;
            if (replyCount > 0) {
                replyContainer.setVisibility(View.VISIBLE);
                // Recycled rows still hold the previous comment's reply previews, so they are
                // cleared before new ones are added.
                replyContainer.removeAllViews();
                // Shows at most three previews and never more than the replies the comment
                // carries, which can be fewer than replyCount.
                for (int j = 0; j < info.replies.size() && j < 3; j++) {
                    CommentInfo reply = info.replies.get(j);
                    TextView replyView = (TextView) LayoutInflater.from(replyContainer.getContext()).inflate(R.layout.item_secondary_comment, replyContainer, false);
                    setReplyText(replyView, reply, info);
                    replyContainer.addView(replyView);
                }
                // A "see all" line with the full count is added only when replyCount is over
                // three.
                if (replyCount > 3) {
                    TextView textView = (TextView) LayoutInflater.from(replyContainer.getContext()).inflate(R.layout.item_secondary_more, replyContainer, false);
                    textView.setText("查看全部" + replyCount + "条回复");
                    replyContainer.addView(textView);
                }
                replyContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the reply area opens the same detail screen as the reply button,
                        // but without a login check and with the keyboard closed.
                        Intent intent = new Intent(hostActivity, GameCommentDetailActivity.class);
                        intent.putExtra("commentId", info.id);
                        intent.putExtra("id", topic.id);
                        intent.putExtra("type", 3);
                        intent.putExtra("openKeyboard", false);
                        intent.putExtra("requestCode", 3);
                        intent.putExtra("title", topic.name);
                        hostActivity.startActivityForResult(intent, 3);
                    }
                });
                commentDivider.setVisibility(View.GONE);
                // The margin is set in both branches because the layout params belong to a
                // recycled view: 10dp under the last comment and 0 elsewhere.
                if (isLastItem) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) replyContainer.getLayoutParams();
                    layoutParams.bottomMargin = DensityUtil.dp(10);
                    replyContainer.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) replyContainer.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    replyContainer.setLayoutParams(layoutParams);
                }
            } else {
                replyContainer.setVisibility(View.GONE);
                // With no replies, the divider shows between comments but not under the last one.
                if (isLastItem) {
                    commentDivider.setVisibility(View.GONE);
                } else {
                    commentDivider.setVisibility(View.VISIBLE);
                }
            }

            likeView.setLikeCount(info.likeCount, info.isLiked);
            // Hides any like animation left over from the row's previous comment.
            likeAnimator.setVisibility(View.GONE);
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The helper's result is not used here, and errors go to a handler that does
                    // nothing.
                    CommentActionHelper.likeComment(hostActivity, info, likeView, likeAnimator).subscribe(new Action1<CommentInfo>() {
                        @Override
                        public void call(CommentInfo commentInfo) {

                        }
                    }, new NoOpErrorHandler());
                }
            });
            if (info.publishTime != 0L) {
                // publishTime holds seconds and Date expects milliseconds, hence the factor of
                // 1000. A value of 0 shows no time.
                this.timeView.setText(DateUtils.formatRelativeTime(new Date(info.publishTime * 1000L)));
            } else {
                this.timeView.setText("");
            }
        }

        private void setReplyText(TextView replyTextView, CommentInfo reply, CommentInfo info) {
            String replyText = reply.user.nickname + ": ";
            int nameEnd = replyText.length();

            // The target falls back from the reply's own target user, to the author of the comment
            // it answers, to the author of the parent comment.
            User atUser = reply.replyUser;
            if (atUser == null && reply.replyComment != null) {
                atUser = reply.replyComment.user;
            }
            if (atUser == null) {
                atUser = info.user;
            }
            replyText += "回复";
            int start = replyText.length();
            replyText += "@" + atUser.nickname;
            int end = replyText.length();
            replyText += " " + reply.getContent();
            Spannable spannable = new SpannableString(replyText);
            spannable.setSpan(
                    new ForegroundColorSpan(
                            replyTextView.getContext()
                                    .getResources().getColor(R.color.ColorTextStrong)),
                    0, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(
                    new ForegroundColorSpan(
                            replyTextView.getContext()
                                    .getResources().getColor(R.color.ColorCommentLevel1)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyTextView.setText(spannable);
        }
    }

    /**
     * Raw screen Y of the last finger-down on any comment row, shared by every row.
     * Integer.MAX_VALUE means nothing has been recorded, and createDialog then centers the menu.
     */
    private int touchY = Integer.MAX_VALUE;

    private void copyComment(CommentInfo commentInfo) {
        if (null != commentInfo) {
            // Puts the comment's text on the clipboard as plain text and then shows a confirmation
            // popup.
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("comment text", commentInfo.getContent());
            cmb.setPrimaryClip(clipData);
            NotificationPopup.showNotification(activity, "复制成功");
        }
    }

    private void reportComment(final CommentInfo commentInfo) {
        if (null != commentInfo) {
            // The request runs on the io scheduler, and its result comes back on the main thread.
            // Keeping the subscription in a field lets release stop it.
            reportSubscription = ApiService.getInstance().api.reportGameComment(commentInfo.id)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CommentInfo>() {
                        @Override
                        public void call(CommentInfo commentInfo) {
                            NotificationPopup.showNotification(activity, "举报成功");
                        }
                    }, new ActivityErrorHandler(activity) {
                        @Override
                        public void onErrorFinished(int code) {
                            NotificationPopup.showError(activity, "举报失败");
                        }
                    });
        }
    }

    private void deleteComment(CommentInfo commentInfo) {
        if (null != commentInfo) {
            deleteSubscription = ApiService.getInstance().api.deleteGameCommentRx(commentInfo.id)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CommentInfo>() {
                        @Override
                        public void call(CommentInfo commentInfo) {
                            // Finds the deleted comment by the id the server returns and subtracts
                            // it together with its replies. For example, a total of 23 with
                            // replyCount 5 gives 17.
                            boolean needNotify = false;
                            for (int i = 0; i < comments.size(); i++) {
                                if (comments.get(i).id == commentInfo.id) {
                                    totalCommentCount -= comments.get(i).replyCount + 1;
                                    comments.remove(i);
                                    needNotify = true;
                                    break;
                                }
                            }
                            if (needNotify) {
                                // commentListSize is refreshed at once, so getItemViewType
                                // switches to the blank row when the last comment goes.
                                commentListSize = comments.size();
                                notifyDataSetChanged();
                            }
                            // The success popup shows even when the comment was no longer in the
                            // list.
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

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Only ACTION_DOWN is recorded, and returning false lets the same touch go on to
                // the click and long-press handlers.
                touchY = (int) event.getRawY();
            }
            return false;
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The comment comes from the tag bind set. If no comment is tagged, the long press is
            // still consumed and no menu opens.
            final CommentInfo commentInfo = (CommentInfo) v.getTag();
            if (null == commentInfo) {
                return true;
            }
            boolean isCurrentUser = AccountManager.isCurrentUser(commentInfo.user);
            // The author of the comment gets the delete menu, and everyone else gets the report
            // menu. Both return true, so the long press is consumed.
            return isCurrentUser ? showSelfMenu(commentInfo) : showOtherMenu(commentInfo);
        }

        // The menu for other users' comments has copy and report. Each action also dismisses the
        // dialog.
        private boolean showOtherMenu(final CommentInfo info) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_comment_alert, null);
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(activity);
            builder.setView(view);
            final CustomDialog dialog = createDialog(builder);

            view.findViewById(R.id.comment_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyComment(info);
                    dialog.dismiss();
                }
            });

            view.findViewById(R.id.comment_report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportComment(info);
                    dialog.dismiss();
                }
            });

            dialog.show();
            // The menu window is 160 by 80 dp.
            dialog.getWindow().setLayout(DensityUtil.dp(160), DensityUtil.dp(80));
            return true;
        }

        // The menu for the user's own comments hides the edit entry and its divider, leaving
        // delete and copy.
        private boolean showSelfMenu(final CommentInfo info) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_comment_alert_self, null);
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(activity);
            builder.setView(view);
            final CustomDialog dialog = createDialog(builder);
            view.findViewById(R.id.comment_edit).setVisibility(View.GONE);
            view.findViewById(R.id.divider).setVisibility(View.GONE);

            view.findViewById(R.id.comment_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteComment(info);
                    dialog.dismiss();
                }
            });

            view.findViewById(R.id.comment_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyComment(info);
                    dialog.dismiss();
                }
            });

            dialog.show();
            dialog.getWindow().setLayout(DensityUtil.dp(160), DensityUtil.dp(80));
            return true;
        }

        // places the dialog just above the last touch point, or centered if none was recorded
        private CustomDialog createDialog(CustomDialog.CustomDialogBuilder builder) {
            builder.setCancelable(true);
            final CustomDialog dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

                if (touchY == Integer.MAX_VALUE) {
                    lp.gravity = Gravity.CENTER;
                } else {
                    // With TOP gravity, y is measured from the top of the screen in raw pixels.
                    // For example, touchY 900 puts the dialog at y 820.
                    lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    lp.y = touchY - 80;
                }

                dialogWindow.setAttributes(lp);
            }
            return dialog;
        }
    };

    /**
     * Stops the same two subscriptions as release but skips any that have already ended.
     */
    public void unsubscribeAll() {
        if (reportSubscription != null && !reportSubscription.isUnsubscribed()) {
            reportSubscription.unsubscribe();
        }

        if (deleteSubscription != null && !deleteSubscription.isUnsubscribed()) {
            deleteSubscription.unsubscribe();
        }
    }
}
