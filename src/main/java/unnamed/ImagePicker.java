package unnamed;

import android.app.Activity;
import android.widget.ImageView;

public class ImagePicker extends ImageUtils {

    public static void pick(Activity activity, int request) {
        pickImage(activity, request);
    }

    public static void initDraweeView(ImageView view) {
        tintWithMask(view);
    }

    public static void setupAvatarView(ImageView view) {
        tintWithMask(view);
    }
}
