/*
 * Shows a user's album images in one of three forms: nothing when there are none, one large image
 * when there is exactly one, or a horizontal strip otherwise. The strip is backed by an inner
 * adapter created once per holder, and bind only swaps its list. Taps in both forms report the
 * whole image list and the tapped index to an AlbumItemClickListener.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.ImageFile;
import com.netease.gamecenter.data.User;

import java.util.List;

public class AlbumViewHolder extends BaseViewHolder2<User> {

    private SimpleDraweeView singleImage;
    private View singleWrapper;
    private RecyclerView albumList;
    AlbumImageAdapter adapter;

    private AlbumItemClickListener clickListener;

    public AlbumViewHolder(View itemView, AlbumItemClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        singleImage = (SimpleDraweeView) itemView.findViewById(R.id.single);
        singleWrapper = itemView.findViewById(R.id.single_wrapper);
        albumList = (RecyclerView) itemView.findViewById(R.id.recyclerview);
        ImageUtils.tintWithMask(singleImage);
        albumList.setLayoutManager(new LinearLayoutManager(albumList.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The first item gets a 16dp left inset and an 8dp right gap, middle items an 8dp right
        // gap, and the last item a 16dp right inset. With three images the left/right offsets are
        // (16,8), (0,8), (0,16) in dp.
        albumList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int m = DensityUtil.dpToPx(8);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(DensityUtil.dpToPx(16), 0, m, 0);
                } else if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
                    outRect.set(0, 0, m, 0);
                } else {
                    outRect.set(0, 0, DensityUtil.dpToPx(16), 0);
                }
            }
        });
        // A fixed size lets the RecyclerView skip measuring itself again when its content changes.
        // Disabling nested scrolling stops the strip from dispatching nested scroll events to an
        // enclosing scrolling parent.
        albumList.setHasFixedSize(true);
        albumList.setNestedScrollingEnabled(false);
        adapter = new AlbumImageAdapter();
        albumList.setAdapter(adapter);
    }

    @Override
    public void bind(final User user, Object... data) {
        // A null user or an empty album hides both views. Exactly one image takes the single-image
        // branch, and two or more go to the strip.
        if (user == null || CollectionUtils.isEmpty(user.albums)) {
            singleWrapper.setVisibility(View.GONE);
            albumList.setVisibility(View.GONE);
        } else if (user.albums.size() == 1) {
            singleWrapper.setVisibility(View.VISIBLE);
            albumList.setVisibility(View.GONE);
            FrescoImageLoader.loadImage(singleImage, user.albums.get(0).url);
            // The listener captures the user of this bind, and a later bind replaces it. A
            // recycled holder therefore reports the current user's album, always with index 0.
            singleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, user.albums, 0);
                    }
                }
            });
        } else {
            singleWrapper.setVisibility(View.GONE);
            albumList.setVisibility(View.VISIBLE);
            adapter.setImages(user.albums);
        }
    }

    /**
     * Adapter for the strip. A null list counts as zero items, so the strip is empty until
     * setImages is called.
     */
    class AlbumImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ImageFile> images;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_album, parent, false);
            return new AlbumImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((AlbumImageViewHolder) holder).bindImage(images, position);
        }

        @Override
        public int getItemCount() {
            return images == null ? 0 : images.size();
        }

        /**
         * Stores the given list reference without copying it. notifyDataSetChanged then rebinds
         * every item, since no per-item change is computed.
         */
        public void setImages(List images) {
            this.images = images;
            notifyDataSetChanged();
        }
    }

    class AlbumImageViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView image;

        public AlbumImageViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(com.netease.gamecenter.R.id.image);
            ImageUtils.tintWithMask(image);
        }

        /**
         * The list and position given at bind time are captured by the click listener. The list is
         * the same reference the adapter holds.
         */
        public void bindImage(final List<ImageFile> images, final int position) {
            FrescoImageLoader.loadImage(image, images.get(position).url);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, images, position);
                    }
                }
            });
        }
    }

    /**
     * images is the whole album and position is the tapped index. The single-image view always
     * reports index 0.
     */
    public interface AlbumItemClickListener {
        void onItemClick(View view, List<ImageFile> images, int position);
    }

}
