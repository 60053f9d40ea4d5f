/*
 * Fills a three-column image grid from a list of MediaInfo and draws each cell's selection mark. A
 * full bind loads the thumbnail or a downsized original. updateItem posts a change with the item
 * as payload, so the three-argument onBindViewHolder refreshes only that cell's check box. Taps
 * reach the listener with the item last bound to the cell.
 */
package unnamed;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.netease.gamecenter.R;
import com.netease.gamecenter.mediaselect.bean.MediaInfo;

import java.util.List;

/**
 * Grid adapter for selectable images
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.ImageViewHolder> {

    // callbacks
    public interface OnImageClickListener {
        void onItemClick(View v, MediaInfo item);
    }

    List<MediaInfo> images;
    OnImageClickListener listener;
    /**
     * The cell side in pixels is the screen width minus 36dp, split three ways. If dp2px(36)
     * returns 108, a 1080-pixel screen gives (1080 - 108) / 3 = 324, with integer division
     * dropping any remainder.
     */
    int itemSize = (DensityUtils.getScreenWidth() - DensityUtils.dp2px(36)) / 3;   // size of image view
    boolean multiSelect = true;

    /**
     * The singleMode argument is stored in multiSelect and later handed to each holder as
     * showIndexBadge, which decides how a selected cell is marked.
     */
    public ImageSelectAdapter(boolean singleMode, OnImageClickListener l) {
        this.multiSelect = singleMode;
        this.listener = l;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_select, parent, false);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // An inflated view without layout params first gets fresh grid params, so the height can
        // always be set. Only the height is forced to itemSize; the width stays as the params give
        // it.
        if(params == null) {
            params = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.height = itemSize;
        v.setLayoutParams(params);
        return new ImageViewHolder(v, listener, itemSize, multiSelect);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.bind(images.get(position));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind; any payload, such as the item posted by
        // updateItem, skips reloading the image.
        if(CollectionUtils.isEmpty(payloads)) {
            holder.bind(images.get(position));
        } else {
            // only update check box
            holder.updateCheckBox(images.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    public void setImages(List<MediaInfo> images) {
        this.images = images;
        // The list must not be null here, because its size is logged before the redraw.
        Logger2.logInfo("images count " + images.size());
        notifyDataSetChanged();
    }

    public void updateItem(MediaInfo item) {
        if(images != null) {
            // indexOf relies on MediaInfo equality; an item that is not in the current list
            // triggers no redraw.
            int index = images.indexOf(item);
            if(index >= 0) {
                notifyItemChanged(index, item);
            }
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;
        public View view;
        public TextView checkBox;

        MediaInfo media;
        int size;
        private boolean showIndexBadge = true;

        public ImageViewHolder(View v, final OnImageClickListener l, int size, boolean showIndexBadge) {
            super(v);
            this.view = v;
            this.image = (SimpleDraweeView) v.findViewById(R.id.image);
            this.checkBox = (TextView) v.findViewById(R.id.checkbox);
            this.size = size;

            ImageHelper.tintWithMask(image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (l != null) {
                        l.onItemClick(v, media);
                    }
                }
            });

            this.showIndexBadge = showIndexBadge;
        }

        public void bind(MediaInfo item) {
            this.media = item;

            if(item.thumb != null && item.thumb.uri != null) {
                ImageLoader.loadImage(image, item.thumb.uri);
            } else {
                // Without a stored thumbnail URI, the original is loaded and resized to the cell
                // size, which limits the memory each cell uses.
                ImageLoader.loadImage(image, item.uri, null, false, new ResizeOptions(size, size));
            }

            updateCheckBox(item);
        }

        public void updateCheckBox(MediaInfo item) {
            // A selectIndex above INDEX_NOT_SELECTED counts as selected. With showIndexBadge
            // false, the 1-based order number is shown on an oval background; with it true, only
            // the checked icon is set and the text is left as it was. An unselected cell clears
            // the text and shows the empty icon.
            if(item.selectIndex > MediaInfo.INDEX_NOT_SELECTED) {
                if(!showIndexBadge) {
                    checkBox.setText(String.valueOf(item.selectIndex));
                    checkBox.setBackgroundDrawable(checkBox.getContext().getResources().getDrawable(R.drawable.shape_oval_color_102));
                } else {
                    checkBox.setBackgroundDrawable(IconUtils.getTintedDrawable(checkBox.getContext(), R.drawable.icon_60_checkbox_select, R.color.ColorIconPrimary));
                }
            } else {
                checkBox.setText("");
                checkBox.setBackgroundDrawable(IconUtils.getTintedDrawable(checkBox.getContext(), R.drawable.icon_60_checkbox, R.color.ColorIconDefault));
            }
        }

    }
}
