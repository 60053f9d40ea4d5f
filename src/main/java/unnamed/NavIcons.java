/*
 * Seven static names for one call: each returns DrawableUtils.getTintedDrawableById(id, colorId)
 * unchanged, so all of them give the same result for the same arguments.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class NavIcons extends DrawableUtils {

    /**
     * Both ids go through exactly as given, with no checks of their own.
     */
    public static Drawable getTintedDrawable(int id, int colorId) {
        return getTintedDrawableById(id, colorId);
    }

    public static Drawable getTinted(int id, int colorId) {
        return getTintedDrawableById(id, colorId);
    }

    public static Drawable getTintedIcon(int id, int colorId) {
        return getTintedDrawableById(id, colorId);
    }

    public static Drawable getIcon(int id, int colorId) {
        return getTintedDrawableById(id, colorId);
    }

    public static Drawable tint(int id, int colorId) {
        return getTintedDrawableById(id, colorId);
    }

    public static Drawable tinted(int id, int colorId) {
        return getTintedDrawableById(id, colorId);
    }

    public static Drawable tintedDrawable(int id, int colorId) {
        return getTintedDrawableById(id, colorId);
    }
}
