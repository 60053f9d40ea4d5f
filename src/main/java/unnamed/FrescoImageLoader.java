/*
 * Binds image urls to Fresco drawee views. One overload sets a plain uri; the others build a
 * controller with a listener, autoplay and optional resizing.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoImageLoader {

    public static void loadImage(SimpleDraweeView view, String url) {
        // A null or empty url sets a null uri, which clears the view.
        view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
    }

    public static void loadImage(SimpleDraweeView view, String url, ControllerListener<? super ImageInfo> listener, boolean autoPlay) {
        loadImage(view, url, listener, autoPlay, null);
    }

    /** Loads url resized to size (none when null), reporting to listener; autoPlay starts animated images. */
    public static void loadImage(SimpleDraweeView view, String url, ControllerListener<? super ImageInfo> listener,
                                 boolean autoPlay, ResizeOptions size) {
        // null is replaced by "" because Uri.parse throws on null.
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url == null ? "" : url));
        if (size != null) request.setResizeOptions(size);
        // Passing the current controller lets Fresco reuse it when a recycled view is bound again,
        // instead of allocating a new one.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request.build())
                .setControllerListener(listener)
                .setAutoPlayAnimations(autoPlay)
                .setOldController(view.getController())
                .build());
    }
}
