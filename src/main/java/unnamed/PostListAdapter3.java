/*
 * Renders one section of a delegate-style list: a label row followed by one row per recommended
 * post, each with a video cover, a first image or no media. Posts arrive through showPosts.
 * Tapping a row asks the presenter to open the thread, and the presenter's call back to openThread
 * launches the detail screen with this section's trace zone. View types are shifted by offset so
 * several sections can share one RecyclerView without clashing. The presenter must be attached
 * before rows are created, since each post holder copies it.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.thread.ui.ThreadDetailActivity;
import com.netease.gamecenter.view.RoundCornerCoverVideoView;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.List;

public class PostListAdapter3 extends DelegateAdapter.ListAdapterItem implements HotPostContract.View2, TraceZoneProvider {
    /**
     * Type codes relative to offset: with offset 10, the label uses 10 and posts use 11.
     */
    private static int typeLabel = 0;
    private static int typePost = 1;
    LayoutHelper recycler;
    List<ThreadInfo2> posts;
    HotPostContract.Presenter presenter;
    int offset = 0;
    Context context;
    String label;

    TraceZone zone;

    @Override
    public void setPresenter(HotPostContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    public PostListAdapter3(Context context, String label, int offset, TraceZone zone) {
        this.context = context;
        this.label = label;
        this.offset = offset;
        this.zone = zone;
    }

    /**
     * Creates the layout helper once and returns the same instance on later calls.
     */
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        if (recycler == null) {
            recycler = new DefaultLayoutRegistry();
        }
        return recycler;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == offset + typeLabel) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label, parent, false);
            holder = new LabelHolder(view);
        } else if (viewType == offset + typePost) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_post, parent, false);
            holder = new RecommendPostHolder(view, presenter);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Row 0 is the label, and a post row at position p shows posts[p - 1]. The last row gets
        // the full divider, and the others get the short one.
        if (holder instanceof LabelHolder) {
            ((LabelHolder) holder).setLabel(label);
        } else if (holder instanceof RecommendPostHolder) {
            ((RecommendPostHolder) holder).bindPost(posts.get(position - 1));
            ((RecommendPostHolder) holder).setDividerVisible(position == getItemCount() - 1);
            // Each branch sets the visibility of the media container and both media views, because
            // a recycled holder may still carry the previous post's state. Videos take priority
            // over images; with neither, the whole media area is hidden.
            if (posts.get(position - 1).videos != null && posts.get(position - 1).videos.size() > 0) {
                ((RecommendPostHolder) holder).layoutRoot.setVisibility(View.VISIBLE);
                ((RecommendPostHolder) holder).videoView.setVisibility(View.VISIBLE);
                ((RecommendPostHolder) holder).imageView.setVisibility(View.GONE);
                ((RecommendPostHolder)holder).bindVideo(posts.get(position - 1));
            }
            else if (posts.get(position - 1).images != null && posts.get(position - 1).images.size() > 0) {
                ((RecommendPostHolder) holder).layoutRoot.setVisibility(View.VISIBLE);
                ((RecommendPostHolder) holder).videoView.setVisibility(View.GONE);
                ((RecommendPostHolder) holder).imageView.setVisibility(View.VISIBLE);
                // Only the first image is shown, with its URL sized to the image view's layout
                // params.
                FrescoImageLoader.loadImage(((RecommendPostHolder) holder).imageView, ImageUrlBuilder.appendSizedImageOp(posts.get(position - 1).images.get(0).getUrl(), ((RecommendPostHolder) holder).imageView.getLayoutParams()));
            }else{
                ((RecommendPostHolder) holder).layoutRoot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The label is counted only when there are posts: no posts give 0 rows, and three posts
        // give 4.
        int c = posts == null ? 0 : posts.size();
        return c == 0 ? 0 : c + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the label; every other position is a post.
        return position == 0 ? (offset + typeLabel) : (offset + typePost);
    }

    @Override
    public void showPosts(List<ThreadInfo2> event) {
        // Replaces the list and rebinds every row; a null list empties the section, label
        // included.
        this.posts = event;
        notifyDataSetChanged();
    }

    @Override
    public void showError(Throwable throwable) {

    }

    @Override
    public void openThread(int tid) {
        // The context given to the constructor must be an Activity, because it is cast for the
        // launch.
        ThreadDetailActivity.launch((Activity) context, tid, getZone());
    }

    /**
     * Post holders copy the presenter when created, so it has to be set before the first post row
     * is created.
     */
    public void attachPresenter(HotPostContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public static class LabelHolder extends RecyclerView.ViewHolder {
        TextView labelView;

        public LabelHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.title);
        }

        public void setLabel(String label) {
            labelView.setText(label);
        }

    }

    /**
     * Holds the post bound to the row. A click opens that post through the presenter the holder
     * was created with, and does nothing while no post is bound.
     */
    public static class RecommendPostHolder extends RecyclerView.ViewHolder {
        View layoutRoot;
        TextView titleView;
        TextView subtitleView;
        TextView infoView;
        SimpleDraweeView imageView;
        RoundCornerCoverVideoView videoView;
        public View shortDivider;
        public View fullDivider;

        private VideoPlayerBuilder cornerHelper;

        ThreadInfo2 post;

        HotPostContract.Presenter presenter;

        public RecommendPostHolder(View itemView, HotPostContract.Presenter presenter) {
            super(itemView);
            this.presenter = presenter;
            layoutRoot = itemView.findViewById(R.id.layout2);
            titleView = (TextView) itemView.findViewById(R.id.textView1);
            subtitleView = (TextView) itemView.findViewById(R.id.textView2);
            infoView = (TextView) itemView.findViewById(R.id.textView3);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.imageView1);
            videoView = (RoundCornerCoverVideoView) itemView.findViewById(R.id.video_view);
            shortDivider = itemView.findViewById(R.id.short_divider);
            fullDivider = itemView.findViewById(R.id.full_divider);
            // The full divider starts hidden; setDividerVisible switches between the two dividers
            // on each bind.
            fullDivider.setVisibility(View.GONE);

            cornerHelper = new VideoPlayerBuilder();
            // Rounds the video view's corners with a 10 dp radius, converted to pixels.
            videoView.setCornersRadii(ScreenUtils.dipToPx(10.0F));

            // Checked before every draw: when the title wraps to two or more lines the subtitle is
            // hidden, otherwise it is shown. Returning true lets the draw go ahead.
            titleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (titleView.getLineCount() > 1) {
                        subtitleView.setVisibility(View.GONE);
                    } else {
                        subtitleView.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post != null) {
                        presenter.openThread(post.id);
                    }
                }
            });
        }

        /**
         * true means the row is the last one, and the full divider replaces the short one.
         */
        public void setDividerVisible(boolean visible) {
            shortDivider.setVisibility(visible ? View.GONE : View.VISIBLE);
            fullDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void bindPost(ThreadInfo2 item) {
            post = item;
            if (item != null) {
                titleView.setText(item.title);
                subtitleView.setText(item.desc);
                // A post with 120 reads and 8 comments shows "120阅读 · 8评论".
                infoView.setText(item.browseCount + "阅读 · " + item.commentCount + "评论");
            }
        }

        /**
         * The cover is loaded with the holder's VideoPlayerBuilder, which is created once per
         * holder and reused across binds.
         */
        private void bindVideo(ThreadInfo2 item) {
            videoView.setUiVisibility(13, View.VISIBLE);
            VideoCoverLoader.load(item, videoView,cornerHelper);
        }
    }

    @Override
    public TraceZone getZone() {
        return zone;
    }
}
