/*
 * Converts dp to pixels with the system display metrics; for example, 10 dp at density 2 gives 20
 * px.
 */
package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

public class PixelUtil {
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
