package unnamed;

import android.app.Activity;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.ImageFile;
import com.netease.ypw.android.business.activity.ImagePagerActivity;

import java.util.ArrayList;

/**
 * An image of rich content at full width in its own aspect ratio. A tap on an indexed image opens
 * the pager over every image of the content at this one; a long click reaches the listener.
 */
public class ImageViewHolder extends BaseViewHolder {
    private final SimpleDraweeView image;
    private final ArrayList<ImageFile> images;

    public ImageViewHolder(View itemView, RichTextBuilder richBuilder, Callback listener, ArrayList<ImageFile> images) {
        super(itemView, richBuilder, listener);
        this.images = images;
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ImageViewHolder.this.listener != null) {
                    ImageViewHolder.this.listener.onItemLongClick();
                }
                return ImageViewHolder.this.listener != null;
            }
        });
    }

    @Override
    public void bind(RichItemTypes.TypedItem item, int localImagesCount) {
        final RichItemTypes.ImageItem imageItem = (RichItemTypes.ImageItem) item;
        if (imageItem.image.width > 0 && imageItem.image.height > 0) {
            image.setAspectRatio((float) imageItem.image.width / imageItem.image.height);
        }
        ImageUtils.loadImage(image, imageItem.image.url);
        image.setOnClickListener(imageItem.imageIndex == -1 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ImagePagerActivity.ImageItem> items = new ArrayList<>();
                for (ImageFile file : images) {
                    items.add(ImagePagerActivity.createImageItem(file.url, file.width, file.height));
                }
                ImagePagerActivity.start((Activity) v.getContext(), "picture_preview", imageItem.imageIndex, items, true, true, null);
            }
        });
    }
}
