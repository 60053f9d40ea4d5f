/*
 * Shows one image inside a WebView, sized from the image's dimensions and the width given by the
 * rich text builder. An ImageView mask of the same size sits over it, holds a placeholder until
 * the page finishes loading, and takes the taps: a click opens a pager over the shared images
 * list, and a long press goes to the listener. GIFs load their raw url, while other images go
 * through an image-style url.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.ImageFile;
import com.netease.ypw.android.business.activity.ImagePagerActivity;

import java.util.ArrayList;

public class WebImageViewHolder extends BaseViewHolder {
    private WebView webView;
    private ImageView maskView;

    /**
     * The list the pager shows; imageIndex in an image item is a position in this list.
     */
    ArrayList<ImageFile> images;

    public WebImageViewHolder(View itemView, RichTextBuilder richBuilder, Callback listener, ArrayList<ImageFile> images) {
        super(itemView, richBuilder, listener);

        this.images = images;

        webView = (WebView) itemView.findViewById(R.id.image);

        // The app cache limit is 1024³ bytes, and cached content is used before the network.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 1024);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing the placeholder once the page finishes lets the web content show
                // through the mask.
                maskView.setImageDrawable(null);
            }
        });

        // The mask is assigned after the client is set; the client only reads it when a page
        // finishes, which follows a load started in bind.
        maskView = (ImageView) itemView.findViewById(com.netease.gamecenter.R.id.mask);
        maskView.setLongClickable(true);
        maskView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (WebImageViewHolder.this.listener != null) {
                    WebImageViewHolder.this.listener.onItemLongClick();
                }
                // The long click is consumed, so no click follows it.
                return true;
            }
        });
        ImageHelper.tintWithMask(maskView);

        itemView.setClickable(true);
    }

    @Override
    public void bind(RichItemTypes.TypedItem item, int localImagesCount) {
        final RichItemTypes.ImageItem imageItem = (RichItemTypes.ImageItem) item;

        // maxSize is used as the available width in pixels for every size and margin below.
        int maxSize = this.richBuilder.getSourceType();
        int width;
        int height;
        if (ImageHelper.isGif(imageItem.image)) {
            // GIFs are scaled up to three times their size, capped at the available width
            width = imageItem.image.width * 3;
            if (width > maxSize) {
                width = maxSize;
            }
            // Height keeps the aspect ratio; for example, a 100x50 GIF with maxSize 1000 becomes
            // 300x150.
            height = width * imageItem.image.height / imageItem.image.width;
        } else {
            // very tall images get a fixed 4:5 box
            boolean longImage = imageItem.image.width >= 300 && (float)imageItem.image.width / (float)imageItem.image.height <= .42857143f;
            if (longImage) {
                width = maxSize;
                height = maxSize * 5 / 4;
            } else if (imageItem.image.width < 500 && imageItem.image.width < maxSize) {
                width = imageItem.image.width;
                height = imageItem.image.height;
            } else {
                width = maxSize;
                // Wider images are scaled to full width; for example, 2000x1000 with maxSize 1000
                // becomes 1000x500.
                height = maxSize * imageItem.image.height / imageItem.image.width;
            }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // The side margins center the image; for example, a width of 300 in 1000 gives 350 on each
        // side, with 8dp above and below.
        int margin = (maxSize - width) / 2;
        params.setMargins(margin, DensityUtils.dp(8), margin, DensityUtils.dp(8));
        webView.setLayoutParams(params);

        // The mask shares the same layout params so it exactly covers the WebView; its placeholder
        // is chosen by whether the image is landscape.
        maskView.setLayoutParams(params);
        maskView.setImageDrawable(imageItem.image.width > imageItem.image.height ? DefaultDrawables.getInstance().getMissPicture1() : DefaultDrawables.getInstance().getMissPicture2());

        String url = ImageUriBuilder.applyImageStyle(imageItem.image.url, 10, imageItem.image.width, imageItem.image.height);
        String image = ImageHelper.isGif(imageItem.image)? imageItem.image.url : url;

        // The image is stretched to 100% of the page width, with "%%" escaping the percent sign
        // for String.format.
        String html = String.format("<html><body style='margin:0;'><image src='%s' width='100%%' /></body></html>", image);
        webView.loadDataWithBaseURL("https://images.example", html, "text/html", "utf-8", null);

        // An imageIndex of -1 means no preview, and the listener is cleared because the holder may
        // be reused from an image that had one.
        if (imageItem.imageIndex != -1) {
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager list is rebuilt from every image on each click and opened at this
                    // image's index.
                    ArrayList<ImagePagerActivity.ImageItem> imageArray = new ArrayList<>();
                    for (ImageFile image : images) {
                        imageArray.add(ImagePagerActivity.createImageItem(image.url, image.width, image.height));
                    }
                    ImagePagerActivity.start((Activity)v.getContext(),
                            "picture_preview", imageItem.imageIndex, imageArray, true, true, null);
                }
            });
        } else {
            maskView.setOnClickListener(null);
        }
    }
}
