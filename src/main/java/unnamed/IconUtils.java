package unnamed;

import android.graphics.drawable.Drawable;

public class IconUtils extends DrawableUtils {

    public static Drawable getTintedIcon(int id, int colorId) {
        return getTintedDrawableById(id, colorId);
    }
}
