package unnamed;

import android.text.TextUtils;
import android.view.ViewGroup;

/**
 * Adds the image server's processing ops to an image url. A style above 0 asks for the image
 * scaled down to the screen width; style 0 or below keeps the original.
 */
public class ImageUrlBuilder {

    static String appendOp(String url, String op) {
        if (TextUtils.isEmpty(url)) return url;
        return url + (url.contains("?") ? "&" : "?") + op;
    }

    /** Thumbnail of width x height px (0 keeps that side in proportion); width 0 or less keeps the url. */
    static String thumbnail(String url, int width, int height) {
        return width <= 0 ? url : appendOp(url, "imageView&thumbnail=" + width + "x" + Math.max(height, 0));
    }

    public static String buildImageUrl(String url, int style) {
        return style <= 0 ? url : thumbnail(url, DensityUtil.getScreenWidth(), 0);
    }

    /** Scales width x height down to the screen width; unknown sizes fall back to buildImageUrl. */
    public static String applyImageStyle(String url, int style, int width, int height) {
        if (style <= 0 || width <= 0 || height <= 0) return buildImageUrl(url, style);
        int screen = DensityUtil.getScreenWidth();
        return width <= screen ? thumbnail(url, width, height) : thumbnail(url, screen, height * screen / width);
    }

    /** Asks for the size the view is laid out at; a wrap or match side is left to proportion. */
    public static String appendSizedImageOp(String url, ViewGroup.LayoutParams params) {
        if (params == null || params.width <= 0) return buildImageUrl(url, 1);
        return thumbnail(url, params.width, params.height);
    }

    /** Url of the first frame of a video. */
    public static String appendVideoFrameOp(String url) {
        return appendOp(url, "vframe");
    }
}
