/*
 * Dp and sp conversions forwarded to DensityUtil, plus a cached screen width.
 */
package unnamed;

public class DpUtils {

    /**
     * Read once when the class loads, so it keeps that width after later changes such as rotation.
     */
    public static int screenWidth = DensityUtil.getScreenWidth();

    public static int dipToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dipToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int spToPx(int sp) {
        return DensityUtil.sp(sp);
    }
}
