/*
 * Converts dp and sp to pixels and reports screen facts using the system Resources' display
 * metrics, not those of any Activity. The aliases all round through dpToPx(float).
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DensityUtil {

    static DisplayMetrics metrics() {
        // Resources.getSystem reflects the system configuration, not overrides applied to the
        // app's or an Activity's resources.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static float dp2pxFloat(float dp) {
        // Multiplies by density: at density 3, 16dp gives 48.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    public static int dpToPx(float dp) {
        // Math.round rounds halves up: at density 1.5, 15dp gives 22.5, which becomes 23.
        return Math.round(dp2pxFloat(dp));
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(int dp) {
        return dpToPx(dp);
    }

    public static int sp(int sp) {
        // sp uses the scaled density, so the user's font size setting is included.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics()));
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getOrientation() {
        // Returns a Configuration.ORIENTATION_* value read from the system configuration.
        return Resources.getSystem().getConfiguration().orientation;
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // The resource id is 0 when the platform has no such dimen, and the height is then 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
