package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class ImageHelper extends ImageUtils {

    public static void setupDraweeView(ImageView view) {
        tintWithMask(view);
    }

    public static void setupDrawee(ImageView view) {
        tintWithMask(view);
    }

    public static void roundPortrait(ImageView view) {
        tintWithMask(view);
    }

    public static void resetImage(ImageView view) {
        tintWithMask(view);
    }

    public static void tintWithColor(Bitmap background, View target) {
        blurBackground(background, target);
    }
}
