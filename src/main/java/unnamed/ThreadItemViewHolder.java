/*
 * Binds one ThreadInfo2 to a list row: a title, a stats line, an optional summary and at most one
 * media element, either a video cover or the first image. The constructor looks up the views once
 * and installs a row click handler. That handler reports whatever item the latest bind stored, so
 * clicks follow view recycling. Whether the summary shows is decided in a one-shot pre-draw
 * callback, after the title has been laid out.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.view.RoundCornerCoverVideoView;

public class ThreadItemViewHolder extends BaseViewHolder2<ThreadInfo2> {

    public View shortDivider;
    public View fullDivider;

    /**
     * May be null, in which case row clicks are ignored.
     */
    ItemClickListener2<ThreadInfo2> clickListener;

    View itemView;
    View mediaLayout;
    TextView titleText;
    TextView summaryText;
    TextView statsText;
    SimpleDraweeView thumbnailImage;
    RoundCornerCoverVideoView videoView; // 视频
    VideoPlayerBuilder videoLoader; // 视频加载器

    ThreadInfo2 item;


    public ThreadItemViewHolder(View itemView, ItemClickListener2<ThreadInfo2> clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        this.itemView = itemView;

        mediaLayout = itemView.findViewById(R.id.layout2);
        titleText = (TextView) itemView.findViewById(R.id.textView1);
        summaryText = (TextView) itemView.findViewById(R.id.textView2);
        statsText = (TextView) itemView.findViewById(R.id.textView3);
        thumbnailImage = (SimpleDraweeView) itemView.findViewById(R.id.imageView1);
        videoView = (RoundCornerCoverVideoView) itemView.findViewById(R.id.video_view);
        videoLoader = new VideoPlayerBuilder();

        shortDivider = itemView.findViewById(R.id.short_divider);
        fullDivider = itemView.findViewById(R.id.full_divider);
        // The full divider starts hidden and nothing in this class shows it again; only the short
        // divider is toggled, through setShortDividerHidden.
        fullDivider.setVisibility(View.GONE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ThreadItemViewHolder.this.clickListener != null) {
                    ThreadItemViewHolder.this.clickListener.onItemClick(v, item);
                }
            }
        });
    }

    @Override
    public void bind(ThreadInfo2 item, Object... args) {
        // Stored even when null; a click after binding null reports null, and the views keep their
        // previous contents.
        this.item = item;
        if (item != null) {
            titleText.setText(item.title);
            // Line count is known only after layout, so the check waits for the next pre-draw and
            // removes itself first so it runs once per bind.
            titleText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    titleText.getViewTreeObserver().removeOnPreDrawListener(this);
                    //如果标题大于1行，则不显示摘要；如果只有1行，则显示摘要。
                    if (titleText.getLineCount() > 1){
                        summaryText.setVisibility(View.GONE);
                    }
                    else {
                        summaryText.setText(item.desc);
                        summaryText.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });
            // Counts are concatenated as they are, so 12 and 3 produce "12阅读 · 3评论".
            statsText.setText(item.browseCount + "阅读 · " + item.commentCount + "评论");

            // Video takes priority: if both lists are non-empty, only the video cover is shown;
            // null and empty lists are treated alike.
            if (item.videos != null && item.videos.size() > 0) {
                mediaLayout.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                thumbnailImage.setVisibility(View.GONE);
                videoView.setCornersRadii(ScreenUtils.dipToPx(10.0F));
                VideoCoverLoader.load(item, videoView, videoLoader);
            }
            else if(item.images != null && item.images.size() > 0){
                mediaLayout.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                thumbnailImage.setVisibility(View.VISIBLE);

                // Only the first image is used, with a size operation added to its URL from the
                // thumbnail's layout params.
                FrescoImageLoader.loadImage(
                        thumbnailImage,
                        ImageUrlBuilder.appendSizedImageOp(item.images.get(0).getUrl(), thumbnailImage.getLayoutParams()));
            }
            else{
                // The inner video and image views keep whatever visibility the previous bind left;
                // hiding the parent is enough.
                mediaLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setShortDividerHidden(boolean isHidden) {
        shortDivider.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }


}
