package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.User;
import com.netease.gamecenter.domain.model.CommentInfo;
import com.netease.gamecenter.im.CustomMessage.CommentAttachment;
import com.netease.gamecenter.im.CustomMessage.LifeExtendAttachment;
import com.netease.gamecenter.im.CustomMessage.LikeAttachment;
import com.netease.gamecenter.view.UserAvatarView;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * One item layout whose binding depends on listType: 1 binds CommentInfo from setComments, 2 binds
 * comment messages, and 3 or 4 bind like or life-extend messages from setMessages. Any other
 * listType gives zero items.
 */
public class CommentAdapter2 extends RecyclerView.Adapter {

    private Context context;
    private int listType;
    private List<CommentInfo> commentList;
    private List<? extends IMMessage> messageList;
    private CommentClickListener clickListener;

    public void setClickListener(CommentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The list is kept as passed, so changes made to it later show only after another notify. A
     * null list counts as empty.
     */
    public void setComments(List<CommentInfo> data) {
        this.commentList = data;
        notifyDataSetChanged();
    }

    public void setMessages(List<? extends IMMessage> messages) {
        this.messageList = messages;
        notifyDataSetChanged();
    }

    public CommentAdapter2(Context context, int listType) {
        this.context = context;
        this.listType = listType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommentViewHolder) holder, position);
    }


    public CommentViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_my_comment, parent, false);

        return new CommentViewHolder(view);
    }

    /**
     * Types 3 and 4 share one list. A message that is neither a like nor a life-extend message is
     * left unbound, so a reused holder keeps what it showed before.
     */
    public void bindItem(CommentViewHolder holder, int position) {
        if (listType == 1) {
            holder.bindComment(commentList.get(position));
        } else if (listType == 2) {
            holder.bindCommentMessage(messageList.get(position));
        } else if (listType == 3 || listType == 4) {
            IMMessage msg = messageList.get(position);
            if (MessageUtils.isLikeMessage(msg)) {
                holder.bindLikeMessage(msg);
            }else if (MessageUtils.isLifeExtendMessage(msg)) {
                holder.bindLifeMessage(msg);
            }
        }
    }

    /**
     * A null list gives zero, so the adapter can be attached before data arrives.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (listType == 1) {
            count = commentList != null? commentList.size(): 0;
        } else if (listType == 2) {
            count = messageList != null? messageList.size(): 0;
        } else if (listType == 3 || listType == 4) {
            count = messageList != null? messageList.size(): 0;
        }
        return count;
    }

    /**
     * Fields map to generic ids in item_my_comment: name, description, time, content, and the
     * extra card with its icon and title.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private UserAvatarView avatarView;
        private TextView nameText;
        private TextView descText;
        private TextView timeText;
        private TextView contentText;
        private View extraLayout;
        private SimpleDraweeView iconImage;
        private TextView extraTitle;
        private View badgeView;

        CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (UserAvatarView) itemView.findViewById(R.id.avatar_view);
            badgeView = itemView.findViewById(R.id.badge);
            nameText = (TextView) itemView.findViewById(R.id.textView1);
            descText = (TextView) itemView.findViewById(R.id.textView2);
            timeText = (TextView) itemView.findViewById(R.id.textView3);
            contentText = (TextView) itemView.findViewById(R.id.textView4);
            extraLayout = itemView.findViewById(R.id.layout2);
            iconImage = (SimpleDraweeView) itemView.findViewById(R.id.imageView1);
            extraTitle = (TextView) itemView.findViewById(R.id.textView5);
        }

        private void bindComment(final CommentInfo comment) {
            // Own comment rows never show the badge. The message binders set it on every bind
            // because holders are reused.
            badgeView.setVisibility(View.GONE);
            // If the comment is not by the current account, the commenter's profile is shown.
            // Otherwise the current user's avatar is shown with "我".
            if (comment.uid != AccountManager.getCurrentUserId()) {
                avatarView.setAvatarIdentity(comment.user.avatar, comment.user.identityType);
                nameText.setText(comment.user.nickname);
            } else {
                avatarView.setAvatarIdentity(AccountManager.getCurrentUser().avatar, 0);
                nameText.setText("我");
            }

            descText.setText("收到" + comment.likeCount + "个赞");
            // publishTime is in seconds. Multiplying by 1000L makes milliseconds in long
            // arithmetic, e.g. 1500000000 becomes 1500000000000 without int overflow.
            timeText.setText(TimeFormatUtils.formatRelativeTime(comment.publishTime * 1000L));
            contentText.setText(comment.comment);

            // The extra card shows only when it has an icon URL. Its click listener is set either
            // way but does nothing without a uri.
            if (comment.extra != null && comment.extra.icon != null && comment.extra.icon.getUrl() != null) {
                extraLayout.setVisibility(View.VISIBLE);
                extraTitle.setText(comment.extra.name);
                ImageLoader.loadImage(iconImage, comment.extra.icon.getUrl());
            } else {
                extraLayout.setVisibility(View.GONE);
            }
            extraLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment.extra != null && comment.extra.uri != null) {
                        // context must be an Activity here, or the cast throws.
                        UriRouter.openUri((Activity) context, comment.extra.uri);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCommentClick(v,comment);
                    }
                }
            });
        }

        private void bindCommentMessage(final IMMessage message) {
            // A type-2 message must carry a CommentAttachment or the cast throws. A null comment
            // leaves the row's views as the previous binding left them.
            final CommentInfo commentInfo = ((CommentAttachment)message.getAttachment()).getCameComment();
            if (commentInfo != null) {
                if (ImManager.getInstance().hasUnreadComment(message)) {
                    badgeView.setVisibility(View.VISIBLE);
                }  else {
                    badgeView.setVisibility(View.INVISIBLE);
                }
                User user = commentInfo.user;
                if (user != null) {
                    avatarView.setAvatarIdentity(user.avatar, user.identityType);
                    // Nicknames longer than 8 chars become the first 8 plus "...", e.g. a 10-char
                    // name shows 8 chars and the dots. nickname must not be null.
                    if (user.nickname.length() > 8) {
                        nameText.setText(user.nickname.substring(0, 8)+"...");
                    } else {
                        nameText.setText(user.nickname);
                    }
                } else {
                    // A missing user shows an empty avatar and "未知用户".
                    avatarView.setAvatarIdentity("", 0);
                    nameText.setText("未知用户");
                }

                if (commentInfo.subType.equals("reply") && commentInfo.replyUser != null) {
                    descText.setText("评论了你");
                } else {
                    descText.setText("评论了你");
                }
                timeText.setText(TimeFormatUtils.formatRelativeTime(commentInfo.publishTime * 1000L));
                contentText.setText(commentInfo.getContent());

                if (commentInfo.extra != null && commentInfo.extra.icon != null && commentInfo.extra.icon.getUrl() != null) {
                    extraLayout.setVisibility(View.VISIBLE);
                    extraTitle.setText(commentInfo.extra.name);
                    ImageLoader.loadImage(iconImage, commentInfo.extra.icon.getUrl());
                } else {
                    extraLayout.setVisibility(View.GONE);
                }
                extraLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentInfo.extra != null && commentInfo.extra.uri != null) {
                            UriRouter.openUri((Activity) context, commentInfo.extra.uri);
                            // The comment is marked read only after the link opens, and only while
                            // still unread, so repeat clicks do not mark it again.
                            if (ImManager.getInstance().hasUnreadComment(message)) {
                                ImManager.getInstance().markCommentRead(message);
                                badgeView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // The unread mark clears only when a click listener is set. Without
                            // one the row click does nothing.
                            clickListener.onCommentClick(v,commentInfo);
                            if (ImManager.getInstance().hasUnreadComment(message)) {
                                ImManager.getInstance().markCommentRead(message);
                                badgeView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });

            }

        }

        private void bindLikeMessage(final IMMessage message) {
            // A like message must carry a LikeAttachment. The user shown comes from the
            // attachment, not from the liked comment.
            final CommentInfo commentInfo = ((LikeAttachment) message.getAttachment()).getComment();
            User user = ((LikeAttachment) message.getAttachment()).getUser();
            if (commentInfo != null) {
                if (ImManager.getInstance().hasUnreadLike(message)) {
                    badgeView.setVisibility(View.VISIBLE);
                }  else {
                    badgeView.setVisibility(View.INVISIBLE);
                }
                if (user != null) {
                    avatarView.setAvatarIdentity(user.avatar, user.identityType);
                    if (user.nickname.length() > 8) {
                        nameText.setText(user.nickname.substring(0, 8)+"...");
                    } else {
                        nameText.setText(user.nickname);
                    }
                } else {
                    avatarView.setAvatarIdentity("", 0);
                    nameText.setText("未知用户");
                }
                descText.setText("赞了你的评论");
                // The time shown is the liked comment's publish time, not the time of the like.
                timeText.setText(TimeFormatUtils.formatRelativeTime(commentInfo.publishTime * 1000L));
                contentText.setText(commentInfo.getContent());

                if (commentInfo.extra != null && commentInfo.extra.icon != null && commentInfo.extra.icon.getUrl() != null) {
                    extraLayout.setVisibility(View.VISIBLE);
                    extraTitle.setText(commentInfo.extra.name);
                    ImageLoader.loadImage(iconImage, commentInfo.extra.icon.getUrl());
                } else {
                    extraLayout.setVisibility(View.GONE);
                }
                extraLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (commentInfo.extra != null && commentInfo.extra.uri != null) {
                            UriRouter.openUri((Activity) context, commentInfo.extra.uri);
                            if (ImManager.getInstance().hasUnreadLike(message)) {
                                ImManager.getInstance().markLikeRead(message);
                                badgeView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onCommentClick(v, commentInfo);
                            if (ImManager.getInstance().hasUnreadLike(message)) {
                                ImManager.getInstance().markLikeRead(message);
                                badgeView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
                }

        }

        /**
         * Life-extend rows use the attachment's own time, content and target. The row click only
         * clears the unread mark and opens nothing.
         */
        private void bindLifeMessage(final IMMessage message) {
            final LifeExtendAttachment lifeExtendAttachment = (LifeExtendAttachment)message.getAttachment();
            User user = lifeExtendAttachment.getUser();
            if (ImManager.getInstance().hasUnreadComment(message)) {
                badgeView.setVisibility(View.VISIBLE);
            }  else {
                badgeView.setVisibility(View.INVISIBLE);
            }

            if (user != null) {
                avatarView.setAvatarIdentity(user.avatar, user.identityType);
                if (user.nickname.length() > 8) {
                    nameText.setText(user.nickname.substring(0, 8)+"...");
                } else {
                    nameText.setText(user.nickname);
                }
            } else {
                avatarView.setAvatarIdentity("", 0);
                nameText.setText("未知用户");
            }
            descText.setText("续命了你的帖子");
            timeText.setText(TimeFormatUtils.formatRelativeTime(lifeExtendAttachment.getTime() * 1000L));
            contentText.setText(lifeExtendAttachment.getContent());

            // Unlike comment rows, this card needs only a non-null icon and has no click action of
            // its own.
            if (lifeExtendAttachment.data != null && lifeExtendAttachment.data.target != null && lifeExtendAttachment.data.target.icon != null) {
                extraLayout.setVisibility(View.VISIBLE);
                extraTitle.setText(lifeExtendAttachment.data.target.title);
                ImageLoader.loadImage(iconImage, lifeExtendAttachment.data.target.icon);
            } else {
                extraLayout.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ImManager.getInstance().hasUnreadLifeExtend(message)) {
                        ImManager.getInstance().markLifeExtendRead(message);
                        badgeView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    public static interface CommentClickListener {
        public void onCommentClick(View v, CommentInfo commentInfo);
    }
}
