/*
 * Holds and fills the views of one thread card in a RecyclerView list. The constructor looks up
 * every child view and wires the unlike, user and whole-card clicks to a ClickListener. bind then
 * fills in the title, cover image, description, author line, rank and score, life text, view count
 * and comment count from the item's ThreadInfo2 payload. bindVideo shows the cover video when
 * there is one. register2 and unregister2 attach the holder to the RxBus so that events tagged
 * "wd" or "nd" stop a playing video.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.netease.ypw.android.business.view.CoverVideoView;

import java.util.Date;

public class ThreadViewHolder extends RecyclerView.ViewHolder {

    /**
     * Each callback receives the clicked view, the item bound at click time (null if bind has not
     * yet run) and this holder.
     */
    public interface ClickListener {
        void onItemClick(View itemView, FeedItem thread, ThreadViewHolder holder);

        void onUserClick(View itemView, FeedItem thread, ThreadViewHolder holder);

        void onUnlikeClick(View itemView, FeedItem thread, ThreadViewHolder holder);
    }

    private ClickListener listener;

    public View itemView;

    public TextView title;
    public SimpleDraweeView cover;
    public CoverVideoView videoView;

    public TextView content;

    public View userGroup;
    public SimpleDraweeView userPortrait;
    public TextView userInfo;

    public View lifeGroup;
    public TextView life;
    public TextView digCount;
    public View commentCountGroup;
    public TextView commentCount;
    public View newCommentGroup;
    public TextView newCommentCount;

    public View unlikeGroup;

    public View hotGroup;
    public TextView rank;
    public TextView hotValue;

    public View marginView;

    ImageView placeholder;

    /**
     * Set by bind and read later by bindVideo, so it reflects the most recent bind that had a
     * non-null item.
     */
    private ThreadInfo2 threadContent;
    /**
     * Read by the click handlers at click time, so they report the most recently bound item.
     */
    private FeedItem thread;

    VideoPlayerBuilder videoHelper;

    /**
     * The bus keeps this holder and delivers tagged events to it until unregister2 is called.
     */
    public void register2() {
        RxBus.get().register(this);
    }

    public void unregister2() {
        RxBus.get().unregister(this);
    }

    public ThreadViewHolder(View itemView, final ClickListener listener) {
        super(itemView);

        this.listener = listener;
        this.itemView = itemView;

        title = (TextView) itemView.findViewById(R.id.title);

        cover = (SimpleDraweeView) itemView.findViewById(R.id.image);
        ImageUtils.tintWithMask(cover);

        videoView = (CoverVideoView) itemView.findViewById(com.netease.gamecenter.R.id.video_view);

        content = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.content);

        userGroup = itemView.findViewById(com.netease.gamecenter.R.id.user_group);
        userPortrait = (SimpleDraweeView) itemView.findViewById(com.netease.gamecenter.R.id.user_portrait);
        ImageUtils.tintWithMask(userPortrait);
        userInfo = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.user_info);

        lifeGroup = itemView.findViewById(com.netease.gamecenter.R.id.life_group);
        life = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.life);

        digCount = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.dig_count);
        commentCountGroup = itemView.findViewById(com.netease.gamecenter.R.id.comment_count_group);
        commentCount = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.comment_count);
        newCommentGroup = itemView.findViewById(com.netease.gamecenter.R.id.new_comment_group);
        newCommentCount = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.new_comment_count);

        unlikeGroup = itemView.findViewById(com.netease.gamecenter.R.id.unlike_group);

        hotGroup = itemView.findViewById(com.netease.gamecenter.R.id.hot_group);
        rank = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.rank);
        hotValue = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.hot_value);

        marginView = itemView.findViewById(com.netease.gamecenter.R.id.margin_view);

        // The handlers read the thread field when clicked instead of capturing a value now, so a
        // recycled holder reports its current item.
        unlikeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUnlikeClick(v, thread, ThreadViewHolder.this);
                }
            }
        });

        userGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(v, thread, ThreadViewHolder.this);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, thread, ThreadViewHolder.this);
            }
        });

        placeholder = new ImageView(itemView.getContext());

        videoHelper = new VideoPlayerBuilder();
    }

    public void bind(FeedItem thread, int rank) {
        // The item is stored even when it is null. With a null item threadContent keeps its
        // previous value, and with a null item or a null payload no view is updated.
        this.thread = thread;

        if (thread != null) {
            threadContent = (ThreadInfo2) thread.data;

            if (threadContent != null) {
                title.setText(threadContent.title);

                // Only the first image is used as the cover, and its width and height are passed
                // to the URL builder along with its address.
                if (!CollectionUtils.isEmpty(threadContent.images)) {
                    cover.setVisibility(View.VISIBLE);
                    FrescoImageLoader.loadImage(cover, ImageUrlBuilder.applyImageStyle(
                            threadContent.images.get(0).getUrl(), 9,
                            threadContent.images.get(0).width, threadContent.images.get(0).height));
                } else {
                    cover.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(threadContent.desc)) {
                    content.setVisibility(View.GONE);
                } else {
                    content.setVisibility(View.VISIBLE);
                    content.setText(threadContent.desc);
                }

                // The author line uses the first match. Source 19 with a group shows "from <group
                // name> group". A valid thread source with a user shows the nickname plus an
                // action phrase. Otherwise a sender shows "from <name>". If none of these applies,
                // the line is hidden.
                if (threadContent.source == 19 && thread.group != null) {
                    userGroup.setVisibility(View.VISIBLE);
                    FrescoImageLoader.loadImage(userPortrait, thread.group.avatar);
                    userInfo.setText("来自" + thread.group.name + "小组");
                } else if (ThreadUtils.isValidThreadType(threadContent.source) && thread.user != null) {
                    userGroup.setVisibility(View.VISIBLE);
                    FrescoImageLoader.loadImage(userPortrait, thread.user.avatar);
                    userInfo.setText(thread.user.nickname + describeAction(threadContent.source));
                } else if (thread.from != null) {
                    userGroup.setVisibility(View.VISIBLE);
                    FrescoImageLoader.loadImage(userPortrait, thread.from.avatar);
                    userInfo.setText("来自" + thread.from.name);
                } else {
                    userGroup.setVisibility(View.GONE);
                }

                // rank
                if (rank < 0) {
                    // A negative rank marks an unranked card: the score block is hidden and the
                    // spacer view is shown in its place.
                    hotGroup.setVisibility(View.GONE);
                    marginView.setVisibility(View.VISIBLE);
                } else {
                    hotGroup.setVisibility(View.VISIBLE);
                    marginView.setVisibility(View.GONE);

                    // Only ranks 1 to 5 get a label. Rank 3 shows "NO.3", while rank 0 or rank 7
                    // hides the label but still shows the score.
                    if (rank > 5 || rank < 1) {
                        this.rank.setVisibility(View.GONE);
                    } else {
                        this.rank.setVisibility(View.VISIBLE);
                        this.rank.setText("NO." + rank);
                    }

                    hotValue.setText("热度" + threadContent.score);
                }

                // life
                bindLife(thread);

                // digCount
                digCount.setText(StringUtils2.formatCount(threadContent.browseCount));

                // commentCount
                bindComments(threadContent);
            }
        }
    }

    /**
     * Call this after bind. A shown video hides the cover that bind may have made visible. A card
     * with no videos or a negative cover index hides only the video view.
     */
    public void bindVideo(int pos) {
        if (thread != null && threadContent != null) {
            if (threadContent.videos == null || threadContent.videos.size() == 0 ||
                    threadContent.coverVideoIndex < 0) {
                videoView.setVisibility(View.GONE);
            } else {
                videoView.setVisibility(View.VISIBLE);
                cover.setVisibility(View.GONE);
                VideoCoverLoader.setupVideo(threadContent, videoView, videoHelper);
            }
        }
    }

    /**
     * Maps a source code to the action phrase appended to the nickname. For example, 1 and 5 give
     * " posted the thread" and 2 and 7 give " commented on the thread". Code 19 and any code not
     * listed give an empty string.
     */
    private String describeAction(int type) {
        String act = "";
        switch (type) {
            case 1:
            case 5:
                act = " 发表了帖子";
                break;
            case 2:
            case 7:
                act = " 评论了帖子";
                break;
            case 3:
            case 8:
                act = " 续命了帖子";
                break;
            case 4:
                act = " 阅读了帖子";
                break;
            case 9:
            case 14:
                act = " 支持了帖子";
                break;
            case 19:
                act = "";
                break;
            case 6:
                act = " 来自挖掘";
                break;
            case 21:
                act = " 编辑推荐";
                break;
        }

        return act;
    }

    public void bindComments(final ThreadInfo2 content) {
        // A positive count of new comments replaces the total: 42 shows "+42", and anything above
        // 99 shows "+99". Zero or less shows the formatted total count instead.
        if (content.incCount > 0) {
            int incCount = content.incCount <= 99 ? content.incCount : 99;
            newCommentGroup.setVisibility(View.VISIBLE);
            newCommentCount.setText("+" + incCount + "评论");
            commentCountGroup.setVisibility(View.GONE);
        } else {
            commentCountGroup.setVisibility(View.VISIBLE);
            commentCount.setText(StringUtils2.formatCount(content.commentCount));
            newCommentGroup.setVisibility(View.GONE);
        }
    }

    @Subscribe(tags = {@Tag("wd"), @Tag("nd")})
    public void onWifiDisable(Object events) {
        // Pauses and stops playback only when a video is playing; an idle video is left alone.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            videoView.stopPlayback();
        }
    }

    public void bindLife(FeedItem thread) {
        if (thread != null) {
            ThreadInfo2 c = (ThreadInfo2) thread.data;
            if (c != null) {
                // Types 0 and 2 show the creation time relative to now, with createdAt converted
                // from seconds to milliseconds; other types show the remaining life. A negative
                // seconds value leaves the previous text in place.
                if (c.type == 2 || c.type == 0) {
                    life.setText(DateUtils.formatRelativeTime(new Date(c.createdAt * 1000L)));
                } else {
                    if (c.seconds >= 0) {
                        life.setText("剩余生命" + DateUtils.formatDuration(c.seconds));
                    }
                }
            }
        }
    }
}
