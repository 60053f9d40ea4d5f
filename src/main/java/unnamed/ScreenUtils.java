/*
 * Static screen metrics that delegate to DensityUtil, with several names for the same dp-to-pixel
 * conversion.
 */
package unnamed;

import android.content.Context;

public class ScreenUtils {

    /**
     * These fields are read once, when the class loads; the getters below ask DensityUtil again on
     * every call.
     */
    public static int screenWidth = DensityUtil.getScreenWidth();
    public static int screenHeight = DensityUtil.getScreenHeight();

    public static int dipToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dipToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name. When it is not found (id
        // 0), the height is 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth() {
        return DensityUtil.getScreenWidth();
    }

    public static int getScreenHeight() {
        return DensityUtil.getScreenHeight();
    }

    public static int getScreenWidthDp() {
        // The result is truncated: 1080 px at density 3.0 gives 360 dp.
        return (int) (getScreenWidth() / DensityUtil.getDensity());
    }

    public static int getScreenHeightDp() {
        return (int) (getScreenHeight() / DensityUtil.getDensity());
    }
}
