/*
 * Shows an image message as a thumbnail sized from the local file, with a percent overlay while
 * the attachment transfers, and opens a full-screen pager on tap. Each bind picks the thumbnail
 * file, trying the thumb path first and then the full path, and reads its pixel size. It then
 * scales the view box toward the 67 to 165 dp range, loads the image, updates the transfer overlay
 * and rebuilds the preview list that the click handler passes to the pager. The portrait flag set
 * while sizing is also forwarded to the pager.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.ypw.android.business.activity.ImagePagerActivity;

import java.io.File;
import java.util.ArrayList;

public class ImageMessageItem extends BaseMessageItem {
    /**
     * Set from the last sized image's height versus width, and left at its previous value when the
     * size is unknown.
     */
    boolean portrait = true;
    SimpleDraweeView imageView;
    TextView progressView2;
    /**
     * Rebuilt on each bind and again just before the pager opens; holds at most one URI string.
     */
    ArrayList<ImagePagerActivity.ImageItem> previewList = new ArrayList<>();

    @Override
    protected int getContentLayoutRes() {
        return R.layout.nim_picture_content;
    }

    @Override
    protected void initContentViews() {
        imageView = (SimpleDraweeView) findItemView(R.id.image);
        ImageUtils.tintWithMask(imageView);
        progressView2 = (TextView) findItemView(R.id.progress_text);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看大图
                if (previewList != null && !previewList.isEmpty()) {
                    buildPreviewList();
                    // The cast requires the row to have been inflated with an Activity context.
                    ImagePagerActivity.start((Activity) v.getContext(),
                            "picture_preview", 0, previewList, portrait, true, null);
                }
            }
        });
    }

    @Override
    protected void bindContent() {
        File thumb = getThumbFile();
        int[] size = getImageSize(thumb);
        applyImageSize(size);
        showImage(thumb);
        updateStatus();
        buildPreviewList();
    }

    /**
     * Prefers the thumbnail over the full image, and returns null when the attachment or both
     * paths are missing.
     */
    private File getThumbFile() {
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        String path = null;
        if (attachment != null) {
            if (!TextUtils.isEmpty(attachment.getThumbPath())) {
                path = attachment.getThumbPath();
            } else if (!TextUtils.isEmpty(attachment.getPath())) {
                path = attachment.getPath();
            }
        }

        return (path != null ? new File(path) : null);
    }

    private void showImage(File thumb) {
        if(thumb != null) {
            imageView.setImageURI(Uri.fromFile(thumb));
        } else {
            imageView.setImageURI((String) null);
        }
    }

    private void updateStatus() {

        AttachStatusEnum status = message.getAttachStatus();
        // The def status is treated like transferring: both show the percent label and a dark
        // overlay.
        switch (status) {
            case transferring:
            case def:
                progressView2.setVisibility(View.VISIBLE);
                float progress = getClickHandler().getTransferProgress(message);
                // The fraction is multiplied by 100 and rounded with no decimals, e.g. 0.427
                // becomes "43%...".
                progressView2.setText(String.format("%.0f%%...", progress * 100));
                imageView.getHierarchy().setOverlayImage(imageView.getResources().getDrawable(R.drawable.shape_color_99333333_radius_4dp));
                break;
            case transferred:
            case fail:
            default:
                // INVISIBLE rather than GONE keeps the label's space in the layout.
                progressView2.setVisibility(View.INVISIBLE);
                imageView.getHierarchy().setOverlayImage(null);
                break;
        }
    }

    /**
     * Returns {0, 0} for a missing file, which applyImageSize treats as unknown and skips.
     */
    int[] getImageSize(File thumb) {
        return thumb == null ? new int[] { 0, 0 } : BitmapUtils.getImageSize(thumb);
    }

    private void applyImageSize(int[] size) {
        // Only the width is checked; an unknown size leaves the previous layout params and aspect
        // ratio in place.
        if (size[0] == 0) {
            return;
        }

        // The aspect ratio is width over height, e.g. 400x800 gives 0.5.
        imageView.setAspectRatio((float) size[0] / size[1]);
        int width = size[0];
        int height = size[1];
        portrait = height > width;

        float widthRatio;
        float heightRatio;

        // scale down image
        widthRatio = (float) getMaxWidth() / width;
        heightRatio = (float) getMaxHeight() / height;
        // Scales down by the smaller ratio so both sides fit within 165 dp. With 1 dp equal to 1
        // px, 400x800 gives ratios 0.4125 and 0.206, and the compound assignments truncate the
        // result to 82x165.
        float scaleRatio = (widthRatio < heightRatio) ? widthRatio : heightRatio;

        if (scaleRatio < 1) {
            width *= scaleRatio;
            height *= scaleRatio;
        }

        // scale up image
        widthRatio = (float) getMinWidth() / width;
        heightRatio = (float) getMinHeight() / height;
        // Then scales up by the larger ratio so both sides reach at least 67 dp, which can push
        // the other side past 165 again. For example, 165x30 becomes 368x67.
        scaleRatio = (widthRatio > heightRatio) ? widthRatio : heightRatio;

        if (scaleRatio > 1) {
            width *= scaleRatio;
            height *= scaleRatio;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // A view with no params yet gets new FrameLayout params; width and height are then
        // assigned in either case.
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        imageView.setLayoutParams(lp);
    }

    /**
     * Prefers the full image path over the thumbnail, the reverse of getThumbFile's order. This
     * cast requires the attachment to be a FileAttachment.
     */
    private void buildPreviewList() {
        previewList.clear();
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        if (attachment != null) {
            String path = attachment.getPath();
            String thumb = attachment.getThumbPath();
            File file = null;
            if(!TextUtils.isEmpty(path)){
                file = new File(path);
                if (file != null) {
                    previewList.add(ImagePagerActivity.createImageItem(Uri.fromFile(file).toString()));
                }
            } else if(!TextUtils.isEmpty(thumb)){
                file = new File(thumb);
                if (file != null) {
                    previewList.add(ImagePagerActivity.createImageItem(Uri.fromFile(file).toString()));
                }
            }
        }
    }

    private int getMaxWidth() {
        return DensityUtil.dipToPx(165);
    }

    private int getMaxHeight() {
        return DensityUtil.dipToPx(165);
    }

    private int getMinWidth() {
        return DensityUtil.dipToPx(67);
    }

    private int getMinHeight() {
        return DensityUtil.dipToPx(67);
    }

    /**
     * Images are drawn without the bubble selector, so the content frame gets a transparent
     * background.
     */
    @Override
    protected boolean isBubbleBackgroundEnabled() {
        return false;
    }
}
