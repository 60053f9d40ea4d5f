/*
 * Loads vector drawables through VectorDrawableCompat, tinted with a color resource if asked. The
 * variants that take no Context resolve resources through the application context from
 * AppContext2.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;

public class DrawableUtils {

    public static VectorDrawableCompat getVectorDrawable(int id) {
        // VectorDrawableCompat.create returns null when the resource cannot be inflated as a
        // vector, so callers must handle null.
        return VectorDrawableCompat.create(AppContext2.getAppContext().getResources(), id, null);
    }

    public static Drawable getTintedDrawableById(int id, int colorId) {
        return getTintedDrawable(AppContext2.getAppContext(), id, colorId);
    }

    public static Drawable getTintedDrawable(Context context, int drawableId, int colorId) {
        VectorDrawableCompat vectorDrawableCompat =
                VectorDrawableCompat.create(context.getResources(), drawableId, null);
        if (vectorDrawableCompat != null) {
            // mutate() gives this drawable its own state, so the tint does not leak into other
            // drawables loaded from the same resource. A null result is returned untinted as null.
            vectorDrawableCompat.mutate().setTint(context.getResources().getColor(colorId));
        }
        return vectorDrawableCompat;
    }
}
