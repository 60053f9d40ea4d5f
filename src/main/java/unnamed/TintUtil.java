package unnamed;

import android.graphics.drawable.Drawable;

public class TintUtil extends DrawableUtils {

    public static Drawable getTintedDrawable(int id, int colorId) {
        return getTintedDrawableById(id, colorId);
    }
}
