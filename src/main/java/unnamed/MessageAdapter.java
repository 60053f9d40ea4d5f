/*
 * Shows a feed of DataEnvelope items in a vlayout list. getItemViewType turns each item's inner
 * type code into a row kind, and onCreateViewHolder builds the matching holder, passing it the
 * listener stored by the setter. Both bind methods hand the item to that holder. Listeners are
 * read only when a holder is created, so they must be set before rows are built.
 */
package unnamed;

import com.alibaba.android.vlayout.LayoutHelper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MessageAdapter extends ListItemAdapter<DataEnvelope, FeedItemViewHolder> {

    private ThreadImageViewHolder.Callbacks imageListener;
    private VideoViewHolder.Callbacks videoListener;
    private PromotionViewHolder.Callbacks linkListener;
    private GameFeedViewHolder.GameFeedListeners textListener;
    private LayoutHelper config;

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // The layout helper is built once, and the same instance is returned on every later call.
        if (config == null) {
            config = new DefaultItemStyle();
        }
        return config;
    }

    @Override
    public void onBindViewHolder(FeedItemViewHolder vh, int position) {
        vh.bind(items.get(position));
    }

    @Override
    public void onBindViewHolder(FeedItemViewHolder vh, int position, List<Object> payloads) {
        // payloads go to the holder so it can do a partial update; the holder decides what they
        // mean.
        vh.bind(items.get(position), payloads);
    }

    @Override
    public int getItemViewType(int position) {
        DataEnvelope data = items.get(position);
        int viewType;
        // Mapping: no inner data or an unknown type gives 0, type 8 gives 1, type 6 gives 2 or 3,
        // and type 9 gives 4.
        if (data.data == null) {
            viewType = 0;
        } else if (data.data.type == 8) {
            viewType = 1;
        } else if (data.data.type == 6) {
            // Type 6 items must carry a ThreadInfo2 for this cast. A type 6 item with two videos
            // and coverVideoIndex 1 gives 3; the same item with coverVideoIndex -1 gives 2.
            ThreadInfo2 threadInfo2 = (ThreadInfo2) data.data.data;
            // No cover video (no videos, or a negative coverVideoIndex) -> 2, the image row;
            // otherwise -> 3, the video row.
            if (CollectionUtils.isEmpty(threadInfo2.videos) || threadInfo2.coverVideoIndex < 0) {
                viewType = 2;
            } else {
                viewType = 3;
            }
        } else if (data.data.type == 9){
            viewType = 4;
        } else {
            viewType = 0;
        }
        return viewType;
    }

    @Override
    public FeedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FeedItemViewHolder vh;
        // These cases must stay in step with the numbers from getItemViewType.
        switch (viewType) {
            case 1:
                View text = inflateView(parent, GameFeedViewHolder.getLayoutId());
                vh = new GameFeedViewHolder(parent, text, textListener);
                break;
            case 2:
                View threadImage = inflateView(parent, ThreadImageViewHolder.getLayoutId());
                vh = new ThreadImageViewHolder(parent, threadImage, imageListener);
                break;
            case 3:
                View threadView = inflateView(parent, VideoViewHolder.getLayoutId());
                // The video holder is built without the parent view, unlike the other holders.
                vh = new VideoViewHolder(threadView, videoListener);
                break;
            case 4:
                View promotionView = inflateView(parent, PromotionViewHolder.getLayoutId());
                vh = new PromotionViewHolder(parent, promotionView, linkListener);
                break;
            default:
                // View type 0 gets a bare View and a holder whose bind does nothing, so such items
                // show no content.
                View empty = new View(parent.getContext());
                vh = new FeedItemViewHolder(empty) {
                    @Override
                    public void bind(DataEnvelope data, Object... payloads) {

                    }
                };
                break;
        }

        return vh;
    }

    private View inflateView(ViewGroup parent, int layoutId) {
        // With attachToRoot false the list attaches the row itself, while parent still supplies
        // the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Each setter only stores the listener; holders that already exist keep the one they were
     * given.
     */
    public void setImageListener(ThreadImageViewHolder.Callbacks imageListener) {
        this.imageListener = imageListener;
    }

    public void setVideoListener(VideoViewHolder.Callbacks videoListener) {
        this.videoListener = videoListener;
    }

    public void setTextListener(GameFeedViewHolder.GameFeedListeners textListener) {
        this.textListener = textListener;
    }

    public void setLinkListener(PromotionViewHolder.Callbacks linkListener) {
        this.linkListener = linkListener;
    }
}
