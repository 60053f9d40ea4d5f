package unnamed;

import android.net.Uri;
import android.widget.ImageView;

public class ImageSaver extends ImageUtils {

    public static void attach(ImageView view) {
        tintWithMask(view);
    }

    public static String save(Uri uri, String name) {
        return saveUploadFile(uri, name);
    }
}
