package unnamed;

import com.facebook.drawee.backends.pipeline.Fresco;

/** The image viewer's housekeeping: its full-size images leave memory when it closes. */
public class ImagePreviewHelper {
    private static final ImagePreviewHelper instance = new ImagePreviewHelper();

    public static ImagePreviewHelper getInstance() {
        return instance;
    }

    public void onClose() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }
}
