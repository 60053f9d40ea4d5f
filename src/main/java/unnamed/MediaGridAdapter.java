/*
 * RecyclerView adapter for a grid of media thumbnails, each showing a duration label and a check
 * badge. The adapter creates MediaViewHolders sized from the screen width and binds each one to
 * the MediaInfo at its position in mediaList. A click reports the holder's currently bound
 * MediaInfo to the OnMediaClickListener. refreshItem sends a payload, which makes the bind path
 * redraw only the check badge instead of reloading the image.
 */
package unnamed;

import android.graphics.Color;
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

import unnamed.MediaSelector.SimpleMediaConfig;

public class MediaGridAdapter extends RecyclerView.Adapter{

    public static interface OnMediaClickListener {
        void onItemClick(View view, MediaInfo mediaInfo);
    }

    public List<MediaInfo> mediaList;
    public MediaInfo currentMedia = null;
    /**
     * Computed once when the adapter is built and used for both cell height and decode size. For
     * example, if getScreenWidth returns 1080 and dpToPx(36) returns 108, each cell is (1080 -
     * 108) / 3 = 324.
     */
    int itemSize = (DensityUtil.getScreenWidth() - DensityUtil.dpToPx(36)) / 3;
    OnMediaClickListener clickListener;
    SimpleMediaConfig selectConfig;

    public static class MediaViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView durationView;
        public SimpleDraweeView thumbView;
        public TextView checkBox;
        int thumbSize;
        /**
         * Set in bind. Because holders are recycled, the click handler reads this at click time
         * and reports whatever item was bound last.
         */
        MediaInfo media;
        MediaSelector.SimpleMediaConfig selectConfig;
        private View shadowView;

        public MediaViewHolder(View itemView, final OnMediaClickListener listener, int thumbSize, SimpleMediaConfig selectConfig) {
            super(itemView);
            this.selectConfig = selectConfig;
            this.itemView = itemView;
            shadowView = itemView.findViewById(R.id.view_video_shadow);
            thumbView = (SimpleDraweeView) itemView.findViewById(com.netease.gamecenter.R.id.image);
            checkBox = (TextView) itemView.findViewById(com.netease.gamecenter.R.id.checkbox);
            durationView = (TextView) itemView.findViewById(R.id.tv_video_duration);

            this.thumbSize = thumbSize;

            ImageHelper.setupDraweeView(thumbView);

            // The listener is attached once per holder. A null listener makes clicks do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, media);
                    }
                }
            });
        }

        /**
         * Every visual state is reset before the size check, because a recycled holder may still
         * show the hidden badge or grey filter of an earlier item.
         */
        public void bind(MediaInfo mediaInfo) {
            media = mediaInfo;
            durationView.setText(TimeUtils.formatDuration(mediaInfo.duration));
            durationView.setVisibility(View.VISIBLE);
            // A stored thumbnail is preferred. Otherwise the media itself is loaded, decoded down
            // to a thumbSize by thumbSize square.
            if (mediaInfo.thumb != null && mediaInfo.thumb.uri != null) {
                FrescoImageLoader.loadImage(thumbView, mediaInfo.thumb.uri);
            } else {
                FrescoImageLoader.loadImage(thumbView, mediaInfo.uri, null, false, new ResizeOptions(thumbSize, thumbSize));
            }
            shadowView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            thumbView.setColorFilter(null);
            // Items at or above maxSize are washed out with a translucent white filter and lose
            // their badge and shadow. An item exactly equal to maxSize counts as too large, which
            // matches the presenter's strict less-than check.
            if (mediaInfo.size >= selectConfig.maxSize) {
                thumbView.setColorFilter(Color.parseColor("#B3FFFFFF"));
                checkBox.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
            }
            updateCheckState(mediaInfo);
        }

        public void updateCheckState(MediaInfo mediaInfo) {
            // Single-select mode shows a tinted check icon for the selected item; multi-select
            // mode uses an oval shape. Unselected items look the same in both modes.
            if (mediaInfo.selectIndex == MediaInfo.INDEX_SELECTED) {
                if (selectConfig.count == 1) {
                    checkBox.setBackgroundDrawable(DrawableUtils.getTintedDrawable
                            (checkBox.getContext(), R.drawable.icon_60_checkbox_select, R.color
                                    .ColorIconPrimary));
                } else {
                    checkBox.setBackgroundDrawable(checkBox.getContext().getResources()
                            .getDrawable(R.drawable.shape_oval_color_102));
                }
            } else {
                checkBox.setBackgroundDrawable(DrawableUtils.getTintedDrawable(checkBox.getContext(), R
                        .drawable.icon_60_checkbox, R.color.ColorIconDefault));
            }

        }
    }


    public MediaGridAdapter(OnMediaClickListener clickListener, SimpleMediaConfig selectConfig) {
        super();
        this.clickListener = clickListener;
        this.selectConfig = selectConfig;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MediaViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItemWithPayload((MediaViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMediaViewHolder(parent, viewType);
    }

    public MediaViewHolder createMediaViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_select, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The view is inflated without attaching it, so it may have no layout params yet. Grid
        // params are then created, and the height is forced to itemSize.
        if (layoutParams == null)
            layoutParams = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.height = itemSize;
        view.setLayoutParams(layoutParams);
        return new MediaViewHolder(view, clickListener, itemSize, selectConfig);
    }

    public void bindItem(MediaViewHolder viewHolder, int position) {
        MediaInfo mediaInfo = mediaList.get(position);
        viewHolder.bind(mediaInfo);
    }

    /**
     * A non-empty payload list, such as the one from refreshItem, redraws only the badge and skips
     * the image reload. An empty list does a full bind.
     */
    public void bindItemWithPayload(MediaViewHolder viewHolder, int position, List<Object> payloads) {
        if (CollectionUtils.isEmpty(payloads)) {
            MediaInfo mediaInfo = mediaList.get(position);
            viewHolder.bind(mediaInfo);
        } else {
            MediaInfo mediaInfo = mediaList.get(position);
            viewHolder.updateCheckState(mediaInfo);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero until setMediaList has been called.
        return mediaList == null ? 0 : mediaList.size();
    }

    /**
     * The list must not be null here, since its size is logged before the full refresh.
     */
    public void setMediaList(List<MediaInfo> mediaList) {
        this.mediaList = mediaList;
        LogManager.logInfo("videos count " + mediaList.size());
        notifyDataSetChanged();
    }

    /**
     * indexOf uses equals, so only the first matching position is refreshed. Passing the item as
     * the payload selects the badge-only bind path.
     */
    public void refreshItem(MediaInfo mediaInfo) {
        if (mediaList != null) {
            int index = mediaList.indexOf(mediaInfo);
            if (index >= 0) {
                notifyItemChanged(index, mediaInfo);
            }
        }
    }

}
