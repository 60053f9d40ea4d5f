/*
 * Forwards dp conversions and screen width to DensityUtil. The one exception is dpToPx(Context,
 * float), which uses the given context's density.
 */
package unnamed;

import android.content.Context;

public class DensityUtils {

    public static int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dpToPx(Context context, float dp) {
        // Uses the density of the given context's resources, which can differ from the system
        // metrics, and rounds the product: at density 2.625, 10dp gives 26.25, which becomes 26.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float dpToPxFloat(float dp) {
        return DensityUtil.dp2pxFloat(dp);
    }

    public static int dp(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dipToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int getScreenWidth() {
        return DensityUtil.getScreenWidth();
    }
}
