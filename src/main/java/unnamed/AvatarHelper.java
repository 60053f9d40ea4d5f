/*
 * Static image helpers that forward to inherited ImageUtils methods and to a few loaders. The
 * ImageView setups all call tintWithMask. The load variants pass a Fresco SimpleDraweeView and url
 * on to loadImage, loadImageResized or loadImageOrMissing. buildImageUrl and the two path helpers
 * turn urls and content uris into strings.
 */
package unnamed;

import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;

public class AvatarHelper extends ImageUtils {

    /**
     * setup, setupView, init, initDraweeView, decorateIcon, setupAvatar, setupPortrait and
     * setDefault are interchangeable: each only calls tintWithMask on the view.
     */
    public static void setup(ImageView view) {
        tintWithMask(view);
    }

    public static void setupView(ImageView view) {
        tintWithMask(view);
    }

    public static void init(ImageView view) {
        tintWithMask(view);
    }

    public static void initDraweeView(ImageView view) {
        tintWithMask(view);
    }

    public static void decorateIcon(ImageView view) {
        tintWithMask(view);
    }

    public static void setupAvatar(ImageView view) {
        tintWithMask(view);
    }

    public static void setupPortrait(ImageView view) {
        tintWithMask(view);
    }

    public static void setDefault(ImageView view) {
        tintWithMask(view);
    }

    public static void load(SimpleDraweeView view, String url) {
        loadImage(view, url);
    }

    public static void load(SimpleDraweeView view, String url, ResizeOptions size) {
        loadImageResized(view, url, size);
    }

    public static void loadAvatar(SimpleDraweeView view, String url) {
        loadImage(view, url);
    }

    public static void showAvatar(SimpleDraweeView view, String url) {
        loadImage(view, url);
    }

    /**
     * Unlike loadAvatar and showAvatar, goes through loadImageOrMissing.
     */
    public static void loadIcon(SimpleDraweeView view, String url) {
        loadImageOrMissing(view, url);
    }

    /**
     * Autoplay defaults to true.
     */
    public static void loadImage(SimpleDraweeView view, String url, ControllerListener<? super ImageInfo> listener) {
        loadImage(view, url, listener, true);
    }

    public static void loadImage(SimpleDraweeView view, String url, ControllerListener<? super ImageInfo> listener, boolean autoPlay) {
        // The last argument is always passed as null.
        FrescoImageLoader.loadImage(view, url, listener, autoPlay, null);
    }

    public static String buildImageUrl(String url, int style) {
        return ImageUrlBuilder.buildImageUrl(url, style);
    }

    /**
     * Returns saveUploadFile's result for the uri and name.
     */
    public static String getImagePath(Uri uri, String name) {
        return saveUploadFile(uri, name);
    }

    /** File path behind a media content uri; the uri's own path when the store does not know it. */
    public static String getFilePath(Uri uri) {
        // A null from uriToFile falls back to uri.getPath(), which can itself be null for an
        // opaque uri.
        File file = FileUtils2.uriToFile(uri);
        return file == null ? uri.getPath() : file.getPath();
    }
}
