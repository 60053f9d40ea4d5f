/*
 * Shows one of two notification lists taken from the NIM instant-messaging SDK: comment messages,
 * or like and life-extend messages. The fragment owns a MessageLoader, and the loader owns the
 * list. The loader pages through the local history of the accounts whose cached user info matches
 * the mode. It merges their messages newest first, adds messages that arrive live, and reports
 * through LoadListener. That listener pushes the loader's own list into CommentAdapter on the UI
 * thread. Clicks and long clicks on each CommentViewHolder go back to the loader to mark a message
 * read or delete it, and those calls report back through the same listener.
 */
package com.netease.gamecenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.comment.detail.CommentDetailActivity;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.im.CustomMessage.CommentAttachment;
import com.netease.gamecenter.im.CustomMessage.LifeExtendAttachment;
import com.netease.gamecenter.im.CustomMessage.LikeAttachment;
import com.netease.gamecenter.otheruser.OtherUserActivity;
import com.netease.gamecenter.view.KzBlankView;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.gamecenter.view.UserIdentityView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.CollectionUtils;
import unnamed.DateUtils;
import unnamed.DialogUtils;
import unnamed.FrescoImageLoader;
import unnamed.ImManager;
import unnamed.ImageUtils;
import unnamed.LoadMoreScrollListener;
import unnamed.Logger2;
import unnamed.MessageUtils;
import unnamed.TraceZoneProvider;
import unnamed.UriRouter;

/**
 * The mode is chosen once, from the "type" argument, in onCreate. The loader starts fetching
 * there, before any view exists. Loading continues page by page as the list is scrolled.
 */
public class CommentMessageFragment extends BaseFragment implements LoadMoreScrollListener.OnLoadMoreListener {

    /**
     * Either MessageLoader.MESSAGE_LIST_TYPE_COMMENT or MESSAGE_LIST_TYPE_LIKE. It selects both
     * the loader's filter and the adapter's bind path.
     */
    private int messageType;
    /**
     * Field initializers run in textual order, so this listener must be declared above loader, and
     * loader above adapter. Otherwise the loader would capture a null listener, or the adapter a
     * null loader.
     */
    private LoadListener listener = new LoadListener() {
        // The list passed in is the loader's own mutable list, not a copy. The adapter therefore
        // always sees the loader's current contents once notifyDataSetChanged runs.
        @Override
        public void onMessagesLoaded(final List<IMMessage> messages) {
            // Callbacks can arrive after the fragment has been detached, and then there is no
            // activity to post to.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.setMessages(messages);
                    }
                    // Runs after the data swap, so the empty view judges the list the adapter now
                    // shows.
                    updateEmptyView(loader.getState());
                }
            });
        }

        // Fired by MessageLoader.markRead only when the message was unread and is still in the
        // list. This lets the adapter redraw just that row's badge.
        @Override
        public void onMessageUpdated(final IMMessage message) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.refreshMessage(message);
                    }
                }
            });
        }

        // Unlike the other two callbacks, this one does not hop to the UI thread. It touches the
        // view on whatever thread setState was called from.
        @Override
        public void onStateChanged(int state) {
            updateEmptyView(state);
        }
    };
    /**
     * The loader stays idle and empty until setMode and load are called in onCreate.
     */
    private MessageLoader loader = new MessageLoader(listener);
    /**
     * The fragment is passed as the TraceZoneProvider, so routed game links carry this fragment's
     * trace zone.
     */
    private CommentAdapter adapter = new CommentAdapter(loader, this);
    private RecyclerView recyclerView;
    private KzBlankView emptyView;

    @Override
    public String getTraceName() {
        // Any other type has no trace name.
        return messageType == MessageLoader.MESSAGE_LIST_TYPE_COMMENT ? "comment_message"
                : messageType == MessageLoader.MESSAGE_LIST_TYPE_LIKE ? "support_message"
                : null;
    }

    @Override
    public boolean isTrackable() {
        return true;
    }

    /**
     * Callers must create the fragment this way. onCreate reads the "type" argument from the
     * bundle without checking for it.
     */
    public static CommentMessageFragment newInstance(int type) {
        CommentMessageFragment fragment = new CommentMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Triggered by LoadMoreScrollListener near the list end. MessageLoader.load ignores the call
     * unless the loader is idle, so repeated scroll events while a page is in flight, or after the
     * end was reached, do nothing.
     */
    @Override
    public void onLoadMore() {
        Logger2.log("IM_TAG", "query data 2");
        loader.load();
    }

    /**
     * marks all loaded messages as read
     */
    public void reload() {
        // markAllRead also re-sends the whole list through onMessagesLoaded, so every row rebinds
        // and its badge disappears.
        loader.markAllRead();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode order matters: the adapter and loader must both know the type before load runs.
        // load depends on the filter and account list that setMode builds.
        messageType = getArguments().getInt("type");
        adapter.setMessageType(messageType);
        loader.setMode(messageType);
        // Starts fetching before onCreateView, so the first page may already be present, or the
        // loader already stopped, when the view is built.
        loader.load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_fragment, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        LoadMoreScrollListener scrollListener = new LoadMoreScrollListener(layoutManager, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        // The adapter was created with the fragment, so it may already hold messages and will
        // render them immediately.
        recyclerView.setAdapter(adapter);
        view.setBackgroundResource(R.color.ColorBgActivity);
        emptyView = (KzBlankView) view.findViewById(R.id.empty);
        emptyView.setImageDrawableId(R.drawable.blankpage05);
        emptyView.setText("暂无记录");
        // Catches the case where loading finished before the view existed. The earlier STATE_STOP
        // callback found emptyView null and did nothing.
        updateEmptyView(loader.getState());
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters the live-message observer that setMode registered. Without this, incoming
        // messages would keep mutating the list of a destroyed fragment.
        loader.stopObserving();
        super.onDestroy();
    }

    private void updateEmptyView(int state) {
        // Only the final STATE_STOP decides visibility. During loading or idle between pages, the
        // empty view keeps whatever visibility it last had.
        if (state == MessageLoader.STATE_STOP && emptyView != null) {
            if (CollectionUtils.isEmpty(loader.getMessages())) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds every row with the same item layout. What each row shows depends on messageType and,
     * in the like list, on whether each message is a like or a life-extend message.
     */
    public static class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {

        int messageType;
        MessageLoader loader;
        /**
         * The same list object that MessageLoader mutates. It stays null, so there are zero items,
         * until the first onMessagesLoaded.
         */
        List<IMMessage> messages;
        TraceZoneProvider owner;

        public CommentAdapter(MessageLoader loader, TraceZoneProvider owner) {
            this.loader = loader;
            this.owner = owner;
        }

        public void setMessageType(int messageType) {
            this.messageType = messageType;
        }

        /**
         * set messages when messages loaded
         *
         * @param messages loaded messages
         */
        public void setMessages(List<IMMessage> messages) {
            // Full rebind is used because the loader may have appended a page, inserted at the
            // top, or removed a row.
            this.messages = messages;
            notifyDataSetChanged();
        }

        /**
         * refresh when one message updated
         *
         * @param message changed message
         */
        public void refreshMessage(IMMessage message) {
            if (message != null) {
                // indexOf uses IMMessage equality. The loader only sends this for messages it has
                // found in its own list, so the position is valid.
                notifyItemChanged(messages.indexOf(message));
            }
        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position) {
            bindMessage(holder, position);
        }

        /**
         * The holder gets the loader and messageType so its click handlers can mark read and
         * delete without going through the adapter.
         */
        public CommentViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.item_message_comment, null);
            return new CommentViewHolder(view, loader, messageType, owner);
        }

        /**
         * @param holder viewHolder
         * @param position message position
         * @see CommentAdapter#bindCommentMessage(CommentViewHolder, int)
         * @see CommentAdapter#bindLikeMessage(CommentViewHolder, IMMessage)
         * @see CommentAdapter#bindLifeExtendMessage(CommentViewHolder, IMMessage)
         */
        public void bindMessage(CommentViewHolder holder, int position) {
            // Any other messageType binds nothing, and a recycled holder keeps its old content.
            if (messageType == MessageLoader.MESSAGE_LIST_TYPE_COMMENT) {
                bindCommentMessage(holder, position);
            } else if (messageType == MessageLoader.MESSAGE_LIST_TYPE_LIKE) {
                IMMessage message = messages.get(position);
                // The holder keeps the message so its click and long-click handlers act on the
                // row's current message, not the one it was first created for.
                holder.message = message;
                // A message that is neither a like nor a life-extend message leaves the row
                // unbound.
                if (MessageUtils.isLikeMessage(message)) {
                    bindLikeMessage(holder, message);
                } else if (MessageUtils.isLifeExtendMessage(message)) {
                    bindLifeExtendMessage(holder, message);
                }
            }
        }

        @Override
        public int getItemCount() {
            return messages == null ? 0 : messages.size();
        }

        /**
         * bind comment message
         *
         * @param holder view holder
         * @param position message position
         */
        private void bindCommentMessage(CommentViewHolder holder, int position) {
            IMMessage message = messages.get(position);
            holder.message = message;
            // The comment list only ever contains messages accepted by isCommentMessage. The cast
            // assumes such messages carry a CommentAttachment.
            CommentAttachment attachment = (CommentAttachment) message.getAttachment();
            CommentInfo content = attachment.getCameComment();

            // The click handler reads this tag to open the comment detail. A null comment leaves
            // the row unclickable for details but still marks it read.
            holder.contentGroup.setTag(content);

            // INVISIBLE rather than GONE keeps the badge's space, so titles do not shift as
            // messages are read.
            if (ImManager.getInstance().hasUnreadComment(message)) {
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.INVISIBLE);
            }

            if (content != null) {
                User user = content.user;
                if (user != null) {
                    holder.avatarView.setAvatarIdentity(user.avatar, user.identityType);
                    // The level badge is shown only for common users. Any other identity is
                    // already conveyed by the avatar.
                    if (user.identityType == User.IDENTITY_TYPE_COMMON) {
                        holder.identityView.setVisibility(View.VISIBLE);
                        holder.identityView.setValue(user.level, user.identityType);
                    } else {
                        holder.identityView.setVisibility(View.GONE);
                    }
                    holder.titleView.setText(user.nickname);
                    holder.avatarView.setTag(user.id);
                } else {
                    // Resets every field a recycled holder may carry from a previous user. The
                    // null avatar tag stops a click from opening someone else's profile.
                    holder.avatarView.setAvatarIdentity("", 0);
                    holder.identityView.setVisibility(View.GONE);
                    holder.titleView.setText("未知用户");
                    holder.avatarView.setTag(null);
                }

                // Debug mode replaces the relative time with the raw message time, the SDK status
                // and the local "isread" flag.
                if (ImManager.getInstance().debugMode) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(DateUtils.formatDate(new Date(message.getTime()), "yy-MM-dd HH:mm:ss SSSS"))
                            .append("\n")
                            .append("Status : " + message.getStatus())
                            .append(" Flag : " + (Boolean) MessageUtils.getLocalExtensionValue(message, "isread"));
                    holder.timeView.setText(builder);
                } else {
                    // publishTime is in seconds. For example, 1500000000 becomes 1500000000000 ms.
                    // The 1000L keeps the product in long arithmetic.
                    holder.timeView.setText(DateUtils.formatRelativeTime(new Date(content.publishTime * 1000L)));
                }

                if (content.extra != null) {
                    holder.gameGroupView.setVisibility(View.VISIBLE);
                    if (content.extra.icon != null) {
                        FrescoImageLoader.loadImage(holder.gameIconView, content.extra.icon.getUrl());
                    }
                    holder.gameNameView.setText(content.extra.name);
                    // A String tag is what the click handler requires before routing. The null in
                    // the else branch disables game clicks on recycled rows.
                    holder.gameGroupView.setTag(content.extra.uri);
                } else {
                    holder.gameGroupView.setVisibility(View.INVISIBLE);
                    holder.gameGroupView.setTag(null);
                }

                // Replies are shown as the reply prefix, then "@nickname", then a space and the
                // content. Top-level comments show only the content.
                if (content.subType.equals("reply") && content.replyUser != null) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    int color = holder.contentView.getResources().getColor(R.color.ColorTextNormal);
                    ssb.append("回复@");
                    ssb.append(content.replyUser.nickname);
                    // The span starts at index 2, the '@', and runs to the current end. For
                    // nickname "Amy" the text is 6 characters long, and the span covers indices
                    // 2–6, "@Amy". The exclusive end keeps the text appended next uncoloured.
                    ssb.setSpan(new ForegroundColorSpan(color), 2, ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.append(" ")
                            .append(content.getContent());
                    holder.contentView.setText(ssb);
                } else {
                    holder.contentView.setText(content.getContent());
                }
            }
        }

        /**
         * bind like message
         *
         * @param holder view holder
         * @param message like message
         * @see CommentAdapter#bindCommentMessage(CommentViewHolder, int)
         * @see CommentAdapter#bindLikeMessage(CommentViewHolder, IMMessage)
         * @see CommentAdapter#bindLifeExtendMessage(CommentViewHolder, IMMessage)
         */
        private void bindLikeMessage(CommentViewHolder holder, IMMessage message) {
            // The like list is filtered to like and life-extend messages, and bindMessage routes
            // only like messages here. The attachment type follows from that routing.
            LikeAttachment attachment = (LikeAttachment) message.getAttachment();
            User user = attachment.getUser();
            CommentInfo comment = attachment.getComment();
            // The liked comment becomes the click target, so tapping a like opens that comment's
            // detail page.
            holder.contentGroup.setTag(comment);
            // A time of zero or below means the attachment has no usable time, and the row then
            // shows an empty time.
            long time = attachment.getTime();
            if (user != null) {
                holder.avatarView.setAvatarIdentity(user.avatar, user.identityType);
                if (user.identityType == User.IDENTITY_TYPE_COMMON) {
                    holder.identityView.setVisibility(View.VISIBLE);
                    holder.identityView.setValue(user.level, user.identityType);
                } else {
                    holder.identityView.setVisibility(View.GONE);
                }
                holder.titleView.setText(user.nickname + " 赞了你的评论");
                holder.avatarView.setTag(user.id);
            } else {
                holder.avatarView.setAvatarIdentity("", 0);
                holder.identityView.setVisibility(View.GONE);
                holder.titleView.setText("未知用户 赞了你的评论");
                holder.avatarView.setTag(null);
            }
            if (comment != null) {
                holder.contentView.setText(comment.getContent());
                if (comment.extra != null) {
                    holder.gameGroupView.setVisibility(View.VISIBLE);
                    if (comment.extra.icon != null) {
                        FrescoImageLoader.loadImage(holder.gameIconView, comment.extra.icon.getUrl());
                    }
                    holder.gameNameView.setText(comment.extra.name);
                    holder.gameGroupView.setTag(comment.extra.uri);
                } else {
                    holder.gameGroupView.setVisibility(View.INVISIBLE);
                    holder.gameGroupView.setTag(null);
                }
            } else {
                // With no comment, the content is cleared and the game group hidden. The tag set
                // above stays null, so tapping only marks the row read.
                holder.contentView.setText(null);
                holder.gameGroupView.setVisibility(View.INVISIBLE);
            }

            if (ImManager.getInstance().debugMode) {
                StringBuilder builder = new StringBuilder();
                builder.append(DateUtils.formatDate(new Date(message.getTime()), "yy-MM-dd HH:mm:ss SSSS"))
                        .append("\n")
                        .append("Status : " + message.getStatus())
                        .append(" Flag : " + (Boolean) MessageUtils.getLocalExtensionValue(message, "isread"));
                holder.timeView.setText(builder);
            } else {
                if (time > 0) {
                    // The seconds are multiplied in long arithmetic because time is a long. For
                    // example, 1600000000 becomes 1600000000000 ms.
                    holder.timeView.setText(DateUtils.formatRelativeTime(new Date(time * 1000)));
                } else {
                    holder.timeView.setText("");
                }
            }

            // Each kind checks its own unread store in ImManager, matching the kind markRead
            // clears.
            if (ImManager.getInstance().hasUnreadLike(message)) {
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * bind life extend message
         *
         * @param holder view holder
         * @param message life extend message
         * @see CommentAdapter#bindCommentMessage(CommentViewHolder, int)
         * @see CommentAdapter#bindLikeMessage(CommentViewHolder, IMMessage)
         * @see CommentAdapter#bindLifeExtendMessage(CommentViewHolder, IMMessage)
         */
        private void bindLifeExtendMessage(CommentViewHolder holder, IMMessage message) {
            // Reached only for messages that isLifeExtendMessage accepted in the like list.
            LifeExtendAttachment attachment = (LifeExtendAttachment) message.getAttachment();
            User user = attachment.getUser();
            long time = attachment.getTime();
            // There is no comment to open, so tapping the content area of a life-extend row only
            // marks it read.
            holder.contentGroup.setTag(null);
            if (user != null) {
                holder.avatarView.setAvatarIdentity(user.avatar, user.identityType);
                if (user.identityType == User.IDENTITY_TYPE_COMMON) {
                    holder.identityView.setVisibility(View.VISIBLE);
                    holder.identityView.setValue(user.level, user.identityType);
                } else {
                    holder.identityView.setVisibility(View.GONE);
                }
                holder.titleView.setText(user.nickname + " 续命了你的帖子");
                holder.avatarView.setTag(user.id);
            } else {
                holder.avatarView.setAvatarIdentity("", 0);
                holder.identityView.setVisibility(View.GONE);
                holder.titleView.setText("未知用户 续命了你的帖子");
                holder.avatarView.setTag(null);
            }
            holder.contentView.setText(attachment.getContent());

            if (attachment.data != null) {

                if (attachment.data.target != null) {
                    holder.gameGroupView.setVisibility(View.VISIBLE);
                    if (attachment.data.target.icon != null) {
                        // Unlike comment extras, the target icon is already a URL string, so it is
                        // passed straight to the loader.
                        FrescoImageLoader.loadImage(holder.gameIconView, attachment.data.target.icon);
                    }
                    // Reuses the game area to show the extended post's title and to link to its
                    // URI.
                    holder.gameNameView.setText(attachment.data.target.title);
                    holder.gameGroupView.setTag(attachment.data.target.uri);
                } else {
                    holder.gameGroupView.setVisibility(View.INVISIBLE);
                    holder.gameGroupView.setTag(null);
                }

            } else {
                holder.gameGroupView.setVisibility(View.INVISIBLE);
            }

            if (ImManager.getInstance().debugMode) {
                StringBuilder builder = new StringBuilder();
                builder.append(DateUtils.formatDate(new Date(message.getTime()), "yy-MM-dd HH:mm:ss SSSS"))
                        .append("\n")
                        .append("Status : " + message.getStatus())
                        .append(" Flag : " + (Boolean) MessageUtils.getLocalExtensionValue(message, "isread"));
                holder.timeView.setText(builder);
            } else {
                if (time > 0) {
                    holder.timeView.setText(DateUtils.formatRelativeTime(new Date(time * 1000)));
                } else {
                    holder.timeView.setText("");
                }
            }

            if (ImManager.getInstance().hasUnreadLifeExtend(message)) {
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Holds the views of one row. Clicks and long clicks act on whichever message was last bound,
     * through the shared MessageLoader.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {

        public View contentGroup;
        public View badgeView;
        public TextView titleView;
        public TextView timeView;
        public TextView contentView;
        public View gameGroupView;
        public SimpleDraweeView gameIconView;
        public TextView gameNameView;
        public View itemView;
        public int messageType;

        /**
         * The listener fields declared below are initialized before this body runs. That is why
         * they are non-null when they are attached here.
         */
        public CommentViewHolder(View itemView, MessageLoader loader, int messageType, TraceZoneProvider owner) {
            super(itemView);
            this.messageType = messageType;
            this.loader = loader;
            this.owner = owner;
            this.itemView = itemView;
            avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
            badgeView = itemView.findViewById(R.id.badge);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.time);
            contentView = (TextView) itemView.findViewById(R.id.content);
            gameIconView = (SimpleDraweeView) itemView.findViewById(R.id.game_icon);
            // Tints the icon once per holder, not on every bind.
            ImageUtils.tintWithMask(gameIconView);
            identityView = (UserIdentityView) itemView.findViewById(R.id.uiv_identity_comment_like);
            gameNameView = (TextView) itemView.findViewById(R.id.game_name);
            gameGroupView = itemView.findViewById(R.id.game_group);
            contentGroup = itemView.findViewById(R.id.content_group);
            // Each clickable area shares one listener, which tells them apart by identity and by
            // the tag set during binding.
            avatarView.setOnClickListener(clickListener);
            gameGroupView.setOnClickListener(clickListener);
            contentGroup.setOnClickListener(clickListener);
            // Long-pressing the whole row or any of its clickable parts offers the same delete
            // action.
            itemView.setOnLongClickListener(longClickListener);
            avatarView.setOnLongClickListener(longClickListener);
            contentGroup.setOnLongClickListener(longClickListener);
            gameGroupView.setOnLongClickListener(longClickListener);
        }

        private UserIdentityView identityView;
        private UserAvatarView avatarView;
        /**
         * The three checks are independent ifs, but v is only ever one of the three views, so at
         * most one branch acts.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (v == avatarView && tag != null) {
                    // The tag is the user id boxed as an Integer by setTag(user.id). A null tag,
                    // from an unknown user, skips navigation.
                    int uid = (int) tag;
                    Intent otherUserIntent = new Intent(v.getContext(), OtherUserActivity.class);
                    otherUserIntent.putExtra("uid", uid);
                    v.getContext().startActivity(otherUserIntent);
                }
                // The instanceof check also rejects the null tags set for rows without a game
                // target.
                if (v == gameGroupView && tag instanceof String) {
                    String uri = (String) tag;
                    UriRouter.openUri((Activity)
                            v.getContext(), uri, owner.getZone());
                }
                // Any tap on the content area marks the message read before navigating.
                // Life-extend rows and rows without a comment still clear their badge.
                if (v == contentGroup) {
                    if (loader != null) {
                        loader.markRead(message);
                    }
                    if (tag instanceof CommentInfo) {
                        CommentInfo content = (CommentInfo) tag;
                        // A reply opens the comment it replies to. A top-level comment opens
                        // itself. The game extra of the tapped comment is passed either way.
                        CommentInfo comment = content.replyComment;
                        if (comment == null) {
                            comment = content;
                        }
                        CommentDetailActivity.start(v.getContext(), comment, content.extra);
                    }
                }
            }
        };

        TraceZoneProvider owner;
        /**
         * Builds a one-item list dialog. Choosing the item deletes the holder's current message
         * through the loader.
         */
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<String> titles = new ArrayList<>();
                titles.add("删除记录");
                List<View.OnClickListener> listeners = new ArrayList<>();
                listeners.add(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loader.deleteMessage(message);
                    }
                });
                DialogUtils.showListDialog(v.getContext(), titles, listeners);
                // Returning true consumes the long press, so a click does not also fire.
                return true;
            }
        };
        private IMMessage message;
        MessageLoader loader;
    }

    /**
     * Implemented by the fragment. MessageLoader calls it on whatever thread its SDK callbacks
     * run.
     */
    public interface LoadListener {

        void onStateChanged(int state);

        void onMessagesLoaded(List<IMMessage> messages);

        void onMessageUpdated(IMMessage message);
    }

    /**
     * Keeps the merged message list for one mode. It moves through STATE_IDLE, STATE_LOADING and
     * STATE_STOP. STATE_STOP means every account's history is used up, and it also makes load() a
     * no-op from then on.
     */
    public static class MessageLoader {

        private static final int STATE_LOADING = 1;
        private static final int STATE_STOP = 2;
        private static final int STATE_IDLE = 0;
        private static final int MESSAGE_LIST_TYPE_COMMENT = 0;
        private static final int MESSAGE_LIST_TYPE_LIKE = 1;
        /**
         * The number of messages fetched per history query for one account. It is separate from
         * the page size of 20 that loadNextBatch hands to the list.
         */
        private static final int MESSAGES_PER_PAGE = 40;
        private int mode;
        private LoadListener listener;
        private MessageFilter filter;
        /**
         * One queue of fetched but not yet merged messages per account. Concurrent queues are used
         * because the queues are filled from SDK callbacks.
         */
        private Map<String, Queue<IMMessage>> pendingQueues = new HashMap<>();
        /**
         * Newest message first. Live messages are inserted at index 0, and history pages are
         * appended at the end. This is the list the adapter holds.
         */
        private List<IMMessage> messages = new ArrayList<>();
        private Map<String, NimUserInfo> userInfos = new HashMap<>();
        /**
         * Accounts that may still have older history. An account is removed when a query returns
         * nothing or fails, and the loader stops once this list is empty.
         */
        private List<String> pendingAccounts = new ArrayList<>();
        /**
         * Messages merged for the page being built. They are moved into messages only once 20 are
         * ready or no accounts remain.
         */
        private List<IMMessage> pendingMessages = new ArrayList<>();
        /**
         * The oldest message seen so far for each account. It is the anchor from which that
         * account's next history query continues.
         */
        private Map<String, IMMessage> lastMessages = new HashMap<>();
        private int state = STATE_IDLE;

        public MessageLoader(LoadListener listener) {
            this.listener = listener;
        }

        /**
         * Receives newly arriving messages while observing. The list is not paged, so matching
         * messages are placed straight at the top.
         */
        Observer<List<IMMessage>> observer = new Observer<List<IMMessage>>() {

            @Override
            public void onEvent(List<IMMessage> messages) {
                if (messages != null && !messages.isEmpty()) {
                    // Sorting oldest first and then inserting each at index 0 leaves the newest on
                    // top. For example, times 5, 9, 7 sort to 5, 7, 9, and the three inserts give
                    // [9, 7, 5, ...existing].
                    Collections.sort(messages, Collections.reverseOrder(timeComparator));
                    boolean flag = false;
                    for (IMMessage message : messages) {
                        if (matchesMessage(message)) {
                            MessageLoader.this.messages.add(0, message);
                            flag = true;
                        }
                    }
                    // The listener is notified only if at least one message passed the filter.
                    if (flag) {
                        listener.onMessagesLoaded(MessageLoader.this.messages);
                    }
                }
            }
        };

        // accounts whose next queued message is newest come first
        private Comparator<String> queueComparator = new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                Queue<IMMessage> lhsQueue = pendingQueues.get(lhs);
                Queue<IMMessage> rhsQueue = pendingQueues.get(rhs);
                IMMessage lhsMessage = (lhsQueue == null ? null : lhsQueue.peek());
                IMMessage rhsMessage = (rhsQueue == null ? null : rhsQueue.peek());
                // An empty or missing queue counts as Long.MAX_VALUE, so it sorts first. That
                // makes loadNextBatch refill it before merging more. For example, heads of A=100,
                // B=200 and an empty C order as C, B, A.
                long diff = (lhsMessage == null ? Long.MAX_VALUE : lhsMessage.getTime()) - (rhsMessage == null ? Long.MAX_VALUE : rhsMessage.getTime());
                return diff == 0 ? 0 : diff > 0 ? -1 : 1;
            }
        };
        private Comparator<IMMessage> timeComparator = new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage lhs, IMMessage rhs) {
                // A larger time gives -1, so newer messages sort first. A null is treated as the
                // newest possible message.
                long diff = (lhs == null ? Long.MAX_VALUE : lhs.getTime())
                        - (rhs == null ? Long.MAX_VALUE : rhs.getTime());
                return diff == 0 ? 0 : diff > 0 ? -1 : 1;
            }
        };

        /**
         * Selects the filter, resets every collection, starts observing live messages and seeds
         * the accounts to page through. It must run before load, and state is not reset here.
         */
        public void setMode(int mode) {
            this.mode = mode;
            if (this.mode == MESSAGE_LIST_TYPE_COMMENT) {
                // Comment mode accepts comment messages, and only accounts whose user extension
                // "type" equals "comment".
                filter = new MessageFilter() {
                    @Override
                    public boolean matchesMessage(IMMessage message) {
                        return MessageUtils.isCommentMessage(message);
                    }

                    @Override
                    public boolean matchesUser(NimUserInfo user) {
                        boolean matches = false;
                        if (user != null) {
                            String flag = (String) MessageUtils.getUserExtensionValue(user, "type");
                            matches = flag != null && flag.equals("comment");
                        }
                        return matches;
                    }
                };
            } else if (this.mode == MESSAGE_LIST_TYPE_LIKE) {
                // Like mode accepts both likes and life-extends, from accounts typed
                // "comment_like" or "life_extend".
                filter = new MessageFilter() {
                    @Override
                    public boolean matchesMessage(IMMessage message) {
                        return MessageUtils.isLikeMessage(message)
                                || MessageUtils.isLifeExtendMessage(message);
                    }

                    @Override
                    public boolean matchesUser(NimUserInfo user) {
                        boolean matches = false;
                        if (user != null) {
                            String flag = (String) MessageUtils.getUserExtensionValue(user, "type");
                            if (flag != null) {
                                matches = flag.equals("comment_like") || flag.equals("life_extend");
                            }
                        }
                        return matches;
                    }
                };
            }
            // Clearing here discards anything merged under a previous mode, so no messages of the
            // other kind remain.
            userInfos.clear();
            pendingQueues.clear();
            pendingMessages.clear();
            messages.clear();
            pendingAccounts.clear();
            lastMessages.clear();

            // Observation starts before history is read, so messages that arrive during the first
            // load still appear.
            observeMessages(true);

            // Only accounts in the ImManager user-info cache at this moment are paged. Each starts
            // with an empty queue, which makes it sort first and triggers its first history query.
            List<NimUserInfo> users = ImManager.getInstance().getCachedUserInfos();
            if (users != null) {
                for (NimUserInfo user : users) {
                    if (matchesUser(user)) {
                        userInfos.put(user.getAccount(), user);
                        pendingAccounts.add(user.getAccount());
                        pendingQueues.put(user.getAccount(), new ConcurrentLinkedQueue<IMMessage>());
                    }
                }
            }
        }

        public void stopObserving() {
            observeMessages(false);
        }

        /**
         * The unread state is read before marking, so the row is redrawn only when its badge
         * actually changes.
         */
        public void markRead(IMMessage message) {
            boolean hasUnread = false;
            if (mode == MESSAGE_LIST_TYPE_COMMENT) {
                hasUnread = ImManager.getInstance().hasUnreadComment(message);
                ImManager.getInstance().markCommentRead(message);
            } else if (mode == MESSAGE_LIST_TYPE_LIKE) {
                if (MessageUtils.isLikeMessage(message)) {
                    hasUnread = ImManager.getInstance().hasUnreadLike(message);
                    ImManager.getInstance().markLikeRead(message);
                } else if (MessageUtils.isLifeExtendMessage(message)) {
                    hasUnread = ImManager.getInstance().hasUnreadLifeExtend(message);
                    ImManager.getInstance().markLifeExtendRead(message);
                }
            }
            // A message that was never loaded, or was already deleted, sends no update, so the
            // adapter never gets index -1.
            if (hasUnread && messages.indexOf(message) >= 0) {
                listener.onMessageUpdated(message);
            }
        }

        public void markAllRead() {
            // Index 0 is the newest loaded message. An empty list passes 0. ImManager uses this
            // time as the cut-off for marking.
            long time = CollectionUtils.isEmpty(messages) ? 0 : messages.get(0).getTime();
            if (mode == MESSAGE_LIST_TYPE_COMMENT) {
                ImManager.getInstance().markAllCommentRead(time);
            } else if (mode == MESSAGE_LIST_TYPE_LIKE) {
                ImManager.getInstance().markAllLikeRead(time);
                ImManager.getInstance().markAllLifeExtendRead(time);
            }
            // Re-sends the whole list so every visible badge rebinds, even though no message was
            // added or removed.
            listener.onMessagesLoaded(messages);
        }

        public void deleteMessage(IMMessage message) {
            // Marking read first keeps the deleted message from counting in ImManager's unread
            // totals.
            if (mode == MESSAGE_LIST_TYPE_COMMENT) {
                ImManager.getInstance().markCommentRead(message);
            } else if (mode == MESSAGE_LIST_TYPE_LIKE) {
                if (MessageUtils.isLikeMessage(message)) {
                    ImManager.getInstance().markLikeRead(message);
                }
                if (MessageUtils.isLifeExtendMessage(message)) {
                    ImManager.getInstance().markLifeExtendRead(message);
                }
            }
            // Removes the message from the SDK's local history as well as from the list. It will
            // not come back on a later load.
            NIMClient.getService(MsgService.class).deleteChattingHistory(message);
            messages.remove(message);
            listener.onMessagesLoaded(messages);
        }

        /**
         * load messages
         */
        public void load() {
            Logger2.log("IM_TAG", "query data");
            // A second call while loading, or any call after STATE_STOP, is ignored.
            if (state == STATE_IDLE) {
                setState(STATE_LOADING);
                loadNextBatch();
            }
        }

        public List<IMMessage> getMessages() {
            return messages;
        }

        public int getState() {
            return state;
        }

        /**
         * The same observer instance is used to register and to unregister, which the SDK needs to
         * match the two calls.
         */
        private void observeMessages(boolean on) {
            NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, on);
        }

        private boolean matchesMessage(IMMessage message) {
            // filter is set only by setMode for the two known modes. Calling this before setMode
            // has no filter to consult.
            return filter.matchesMessage(message);
        }

        private boolean matchesUser(NimUserInfo user) {
            return filter.matchesUser(user);
        }

        private void setState(int state) {
            // A repeated state produces no callback. STATE_IDLE followed by STATE_STOP in one
            // batch produces two callbacks.
            if (this.state != state) {
                this.state = state;
                listener.onStateChanged(this.state);
            }
        }

        // merges the per-account queues newest first until a page of 20 is collected
        private void loadNextBatch() {
            // The loop stops at exactly 20 pending messages, because one message is added per
            // pass, or when no account is left.
            while (pendingMessages.size() < 20 && !pendingAccounts.isEmpty()) {
                // Re-sorting each pass picks the account whose head is newest. Merging the queue
                // heads this way keeps the page in time order across accounts.
                Collections.sort(pendingAccounts, queueComparator);
                String account = pendingAccounts.get(0);
                Queue<IMMessage> queue = pendingQueues.get(account);
                IMMessage message = queue.poll();
                // An empty queue needs more history. Only one asynchronous query is started, and
                // the loop stops. The query's callback calls loadNextBatch again, so state stays
                // STATE_LOADING meanwhile.
                if (message == null) {
                    queryHistory(account);
                    break;
                } else if (matchesMessage(message)) {
                    pendingMessages.add(message);
                }
            }

            // A full page is published and the loader returns to idle, so the next onLoadMore can
            // fetch another page.
            if (pendingMessages.size() >= 20) {
                messages.addAll(pendingMessages);
                pendingMessages.clear();
                listener.onMessagesLoaded(messages);
                setState(STATE_IDLE);
                updateUnreadCounts();
            }

            // Once every account is used up, any partial page is flushed. STATE_STOP then
            // overrides an idle state that may have been set just above.
            if (pendingAccounts.isEmpty()) {
                if (!pendingMessages.isEmpty()) {
                    messages.addAll(pendingMessages);
                    pendingMessages.clear();
                    listener.onMessagesLoaded(messages);
                }
                setState(STATE_STOP);
                updateUnreadCounts();
            }
        }

        private void queryHistory(final String account) {
            IMMessage lastMessage = lastMessages.get(account);
            // The first query for an account has no earlier message, so it uses an empty P2P
            // message with time 0 as the anchor.
            if (lastMessage == null) {
                lastMessage = MessageBuilder.createEmptyMessage(account, SessionTypeEnum.P2P, 0);
            }
            // Fetches up to 40 older messages from local history only. The final false asks for
            // results without the remote server.
            NIMClient.getService(MsgService.class).queryMessageListEx(lastMessage, QueryDirectionEnum.QUERY_OLD, MESSAGES_PER_PAGE, false)
                    .setCallback(new RequestCallback<List<IMMessage>>() {
                        @Override
                        public void onSuccess(List<IMMessage> param) {
                            handleMessages(param);
                        }

                        public void handleMessages(List<IMMessage> param) {
                            // An empty page means the account has no more history, so it stops
                            // taking part in merges.
                            if (param == null || param.isEmpty()) {
                                pendingAccounts.remove(account);
                            } else {
                                pendingQueues.get(account).addAll(param);
                                // The last element of the page becomes the anchor that the next
                                // query for this account continues from.
                                lastMessages.put(account, param.get(param.size() - 1));
                            }
                            // Every outcome resumes merging. If every remaining account fails or
                            // runs out, the loader still reaches STATE_STOP.
                            loadNextBatch();
                        }

                        @Override
                        public void onFailed(int code) {
                            // A failed or thrown query drops the account for this session, rather
                            // than retrying and stalling the loader in STATE_LOADING.
                            pendingAccounts.remove(account);
                            loadNextBatch();
                        }

                        @Override
                        public void onException(Throwable exception) {
                            pendingAccounts.remove(account);
                            loadNextBatch();
                        }
                    });
        }

        /**
         * Counts unread messages of each kind among the loaded ones and pushes them into
         * ImManager. A stored count is only raised, never lowered. For example, 3 found against a
         * stored 5 leaves 5, and 7 found against 5 sets 7.
         */
        private void updateUnreadCounts() {
            int commentCount = 0;
            int likeCount = 0;
            int extendCount = 0;
            for (IMMessage message : messages) {
                if (MessageUtils.isCommentMessage(message) && ImManager.getInstance().hasUnreadComment(message)) {
                    commentCount++;
                }
                if (MessageUtils.isLikeMessage(message) && ImManager.getInstance().hasUnreadLike(message)) {
                    likeCount++;
                }
                if (MessageUtils.isLifeExtendMessage(message) && ImManager.getInstance().hasUnreadLifeExtend(message)) {
                    extendCount++;
                }
            }
            // Only the kinds shown in this mode are written. Counts of the other kind are computed
            // but not used.
            if (mode == MESSAGE_LIST_TYPE_COMMENT) {
                if (commentCount > ImManager.getInstance().getUnreadCommentCount()) {
                    ImManager.getInstance().setUnreadCommentCount(commentCount);
                }
            } else if (mode == MESSAGE_LIST_TYPE_LIKE) {
                if (likeCount > ImManager.getInstance().getUnreadLikeCount()) {
                    ImManager.getInstance().setUnreadLikeCount(likeCount);
                }
                if (extendCount > ImManager.getInstance().getUnreadLifeExtendCount()) {
                    ImManager.getInstance().setUnreadLifeExtendCount(extendCount);
                }
            }
        }

        /**
         * Decides which messages belong to the list, and which cached accounts are worth paging
         * through for history.
         */
        public interface MessageFilter {
            boolean matchesMessage(IMMessage message);

            boolean matchesUser(NimUserInfo user);
        }
    }
}
