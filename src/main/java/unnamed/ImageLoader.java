package unnamed;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.data.ImageFile;

public class ImageLoader extends FrescoImageLoader {

    public static void load(SimpleDraweeView view, String url) {
        loadImage(view, url);
    }

    public static void display(SimpleDraweeView view, String url) {
        loadImage(view, url);
    }

    public static void loadIcon(SimpleDraweeView view, String url) {
        ImageUtils.loadImageOrMissing(view, url);
    }

    public static String buildSizedUrl(String url, int style) {
        return ImageUrlBuilder.buildImageUrl(url, style);
    }

    public static String getImageUrl(ImageFile image, int style) {
        return ImageUrlBuilder.applyImageStyle(image.getUrl(), style, image.width, image.height);
    }
}
