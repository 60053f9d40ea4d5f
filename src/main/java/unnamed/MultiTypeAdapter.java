/*
 * The row list comes ready-made through setData. onCreateViewHolder picks a layout by view type,
 * and onBindViewHolder dispatches on the holder's class. Every user action in a row goes to the
 * Callback2 set through setCallbacks or setCallback, so one of them must run before any row can be
 * tapped or a header bound.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.richwidget.widget.RichView;
import com.netease.gamecenter.view.LikeView;
import com.netease.gamecenter.view.ReplyView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the older comment lists, drawn with the comment module's holders. Subclasses give the
 * row types: 2, 3 and 6 are comments, 4 and 8 replies, 5 the "all replies" row, any other a
 * section header.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * setData stores the given list as is, so later changes the caller makes to it reach the
     * adapter without a notify.
     */
    protected List<Item> items = new ArrayList<>();
    /**
     * Null until one of the two setters runs; click handlers and header totals call it directly.
     */
    private AdapterCallbacks.Callback2 callback;

    /** One row: a comment (or none for a header) of a section, under the comment parentId. */
    public static class Item extends CommentListAdapter3.CommentItem {
        public int section;
        public int parentId;
        public boolean showMore;

        public Item(int section, CommentInfo comment, int parentId, GroupInfo target) {
            this(section, comment, parentId, false, target);
        }

        public Item(int section, CommentInfo comment, int parentId, boolean showMore, GroupInfo target) {
            super(0, section, comment, parentId, target);
            this.section = section;
            this.parentId = parentId;
            this.showMore = showMore;
        }

        /** Header whose flag is the reply order shown by its toggle. */
        public Item(int section, CommentInfo comment, int parentId, int flag) {
            super(0, section, comment, parentId, flag);
            this.section = section;
            this.parentId = parentId;
        }
    }

    public void setCallbacks(AdapterCallbacks.Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Same as setCallbacks; both replace the single callback field.
     */
    public void setCallback(AdapterCallbacks.Callback2 callback) {
        this.callback = callback;
    }

    /** reset redraws every row; otherwise rows already shown are rebound and new ones inserted. */
    public void setData(List<Item> list, boolean reset) {
        // With 10 old rows and a new list of 15 and no reset, rows 0-9 are rebound and 10-14
        // inserted. A shorter list, or reset, redraws everything, because an insert range cannot
        // describe a shrink.
        int old = items.size();
        items = list;
        if (reset || list.size() < old) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(0, old);
            // An equal-length list gives an insert range of zero rows.
            notifyItemRangeInserted(old, list.size() - old);
        }
    }

    public void setItems(List<Item> list, boolean reset) {
        setData(list, reset);
    }

    /**
     * Does not stop at the first match, so every row holding that comment id gets the new object
     * and is rebound.
     */
    public void updateComment(CommentInfo comment) {
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            // Rows without a comment, such as headers, are skipped.
            if (item.comment != null && item.comment.id == comment.id) {
                item.comment = comment;
                notifyItemChanged(i);
            }
        }
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 2, 3 and 6 share the comment layout and 4 and 8 the reply layout; Row.bind tells
        // them apart by whether the body view is a RichView.
        switch (viewType) {
            case 2:
            case 3:
            case 6:
                return new Row(inflater.inflate(R.layout.widget_detail_comment, parent, false));
            case 4:
            case 8:
                return new Row(inflater.inflate(R.layout.widget_detail_reply, parent, false));
            case 5:
                // The all-replies row is a bare TextView made in code with 16dp side and 8dp top
                // and bottom padding; an anonymous subclass wraps it because
                // RecyclerView.ViewHolder is abstract.
                TextView more = new TextView(parent.getContext());
                more.setPadding(DensityUtil.dpToPx(16), DensityUtil.dpToPx(8), DensityUtil.dpToPx(16), DensityUtil.dpToPx(8));
                more.setTextColor(parent.getResources().getColor(R.color.ColorTextSub));
                return new RecyclerView.ViewHolder(more) {
                };
            default:
                // Any other type becomes a header; it gets the shared actions listener, whose only
                // working method asks the callback for the section total.
                return new SortHeaderViewHolder(inflater.inflate(R.layout.widget_comment_title, parent, false), actions);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Item item = items.get(position);
        // Dispatches on the holder's class, not the view type, so the last branch is the plain
        // TextView row, whose item must carry a comment because replyCount is read from it. A Row
        // shows its divider when it is last or the next item has a comment, and hides it only
        // above a comment-less item. For rows [comment, header], the comment gets no divider.
        if (holder instanceof SortHeaderViewHolder) {
            ((SortHeaderViewHolder) holder).bind(item, true);
        } else if (holder instanceof Row) {
            ((Row) holder).bind(item, position + 1 >= items.size() || items.get(position + 1).comment != null);
        } else {
            ((TextView) holder.itemView).setText("查看全部" + item.comment.replyCount + "条回复");
            // A tap opens the detail of the comment whose reply count this row shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onOpenDetail(item);
                }
            });
        }
    }

    /** A comment or reply: author, text, time, reply and like counts; long press opens copy/report/delete. */
    class Row extends RecyclerView.ViewHolder {
        Row(View view) {
            super(view);
        }

        /**
         * divider comes from onBindViewHolder, based on the next item. The time shown is
         * updateTime when it is non-zero, else publishTime, multiplied by 1000 before formatting.
         */
        void bind(final Item item, boolean divider) {
            final CommentInfo c = item.comment;
            UserAvatarView avatar = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
            avatar.setAvatarIdentity(c.user.avatar, c.user.identityType);
            // A tap on the avatar opens that author's user page by id.
            avatar.setOnClickListener(v -> OtherUserActivity.start(v.getContext(), c.user.id));
            ((TextView) itemView.findViewById(R.id.user_name)).setText(c.user.nickname);
            ((UserIdentityView) itemView.findViewById(R.id.identity_view)).setValue(c.user.level, c.user.identityType, c.user.title);
            View body = itemView.findViewById(R.id.detail);
            // In the comment layout the body is a RichView that renders the whole comment; any
            // other body is cast to TextView and gets a reply prefix.
            if (body instanceof RichView) {
                ((RichView) body).setContent(c);
            } else {
                // The target is replyUser when set, else the author of replyComment, else nobody;
                // a reply to the nickname A shows 回复@A followed by a space and the text.
                User to = c.replyUser != null ? c.replyUser : c.replyComment != null ? c.replyComment.user : null;
                ((TextView) body).setText((to == null ? "" : "回复@" + to.nickname + " ") + c.getContent());
            }
            View link = itemView.findViewById(R.id.layout3);
            // layout3 exists only in some layouts, hence the null check; these lists always hide
            // it.
            if (link != null) link.setVisibility(View.GONE);
            ((TextView) itemView.findViewById(R.id.user_comment_time)).setText(TimeFormatUtils.formatRelativeTime((c.updateTime != 0 ? c.updateTime : c.publishTime) * 1000L));
            ReplyView replies = (ReplyView) itemView.findViewById(R.id.reply_view);
            replies.setReplyCount(c.replyCount);
            replies.setOnClickListener(v -> callback.onReply(item));
            LikeView like = (LikeView) itemView.findViewById(R.id.like_view);
            like.setLikeCount(c.likeCount, c.isLiked);
            // Passes only the id; the count shown stays the same until the caller replaces the
            // comment, for example through updateComment.
            like.setOnClickListener(v -> callback.onLike(c.id));
            itemView.findViewById(R.id.divider).setVisibility(divider ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(v -> callback.onItemClick(item));
            itemView.setOnLongClickListener(v -> {
                // The second argument tells the popup whether the author is the current user;
                // copy, report and delete each forward to the callback.
                new CommentMenuPopup(v.getContext()).show(v, AccountManager.isCurrentUser(c.user), new CommentMenuPopup.CommentMenuListener() {
                    @Override
                    public void onCopyClick() {
                        callback.onCopy(c);
                    }

                    @Override
                    public void onReportClick() {
                        callback.onReport(c.id);
                    }

                    @Override
                    public void onDeleteClick() {
                        callback.onDelete(c.id);
                    }
                });
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            });
        }
    }

    /** Section headers only ask for their total; their sort controls stay hidden here. */
    private final CommentViewHolder.CommentActionListener actions = new CommentViewHolder.CommentActionListener() {
        @Override public void onSortTypeChanged(int sortType) {}
        @Override public void onCommentClick(CommentListAdapter3.CommentItem item) {}
        @Override public void onOrderChanged(int nextOrder) {}
        @Override public void onReplyClick(CommentListAdapter3.CommentItem item) {}
        @Override public void onItemClick(View view, CommentListAdapter3.CommentItem item) {}
        @Override public void reportComment(int id) {}
        @Override public void copyComment(CommentInfo commentInfo) {}
        @Override public void deleteComment(int id) {}

        @Override
        public int getTotalCount(CommentListAdapter3.CommentItem item) {
            // Headers are bound only with this adapter's Item objects, so the cast back to Item
            // holds.
            return callback.getTotalCount((Item) item);
        }
    };
}
