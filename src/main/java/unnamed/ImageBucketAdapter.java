/*
 * Shows media folders in a RecyclerView list. setBuckets and setSelectedBucket store state and
 * redraw every row, and each row's holder draws the folder's cover, name and item count,
 * highlighting the selected folder. A tap is passed to the listener with the folder last bound to
 * the tapped row.
 */
package unnamed;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.netease.gamecenter.R;

import java.util.List;

/**
 * Adapter for image buckets
 */
public class ImageBucketAdapter extends RecyclerView.Adapter<ImageBucketAdapter.BucketViewHolder> {

    // callbacks
    public interface OnBucketClickListener {
        void onBucketClick(View v, MediaFolder bucket);
    }

    /**
     * Both fields are read by reference; buckets may be null, which shows an empty list.
     */
    List<MediaFolder> buckets;
    MediaFolder selectedBucket;

    OnBucketClickListener listener;

    public ImageBucketAdapter(OnBucketClickListener listener) {
        this.listener = listener;
    }

    public void setBuckets(List<MediaFolder> buckets) {
        this.buckets = buckets;
        notifyDataSetChanged();
    }

    public void setSelectedBucket(MediaFolder bucket) {
        this.selectedBucket = bucket;
        notifyDataSetChanged();
    }

    @Override
    public BucketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_bucket, parent, false);
        return new BucketViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(BucketViewHolder holder, int position) {
        MediaFolder b = buckets.get(position);
        // Selection is matched by identity, so an equal but distinct MediaFolder object is not
        // highlighted.
        holder.bind(b, b == selectedBucket);
    }

    @Override
    public int getItemCount() {
        return buckets == null ? 0 : buckets.size();
    }

    public static class BucketViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView cover;
        TextView name;

        MediaFolder bucket;
        OnBucketClickListener listener;

        public BucketViewHolder(View v, OnBucketClickListener l) {
            super(v);
            this.cover = (SimpleDraweeView) v.findViewById(R.id.cover);
            this.name = (TextView) v.findViewById(R.id.name);

            ImageHelper.tintWithMask(cover);
            ImageHelper.setFallbackImage(cover, DefaultDrawables.getInstance().getMissIcon());

            this.listener = l;

            // The handler reads the bucket field at tap time, so it reports whichever folder bind
            // stored last; before the first bind it passes null.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onBucketClick(view, bucket);
                    }
                }
            });
        }

        public void bind(MediaFolder bucket, boolean selected) {
            this.bucket = bucket;

            // A null bucket only updates the stored field, leaving the previous cover, text and
            // color on screen.
            if (bucket != null) {
                // The cover comes from the bucket's first item; a bucket with no items clears the
                // cover.
                if (!CollectionUtils.isEmpty(bucket.items)) {
                    if (bucket.items.get(0).thumb != null && bucket.items.get(0).thumb.uri != null) {
                        // A stored thumbnail URI is used as is; without one, the original image
                        // URI is loaded and resized to 180 by 180 pixels when decoded.
                        ImageLoader.loadImage(cover, bucket.items.get(0).thumb.uri);
                    } else {
                        ImageLoader.loadImage(cover, bucket.items.get(0).uri, null, false, new ResizeOptions(180, 180));
                    }
                } else {
                    cover.setImageURI((Uri) null);
                }

                // A null item list counts as zero, so the label reads, for example, Camera（0）;
                // with 12 items it reads Camera（12）, using full-width parentheses.
                int count = bucket.items == null ? 0 : bucket.items.size();

                name.setText(bucket.name + "（" + count + "）");

                if (selected) {
                    name.setTextColor(name.getResources().getColor(R.color.ColorStrongBody));
                } else {
                    name.setTextColor(name.getResources().getColor(R.color.ColorBody));
                }
            }
        }
    }

}
