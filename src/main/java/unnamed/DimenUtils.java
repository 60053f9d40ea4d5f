/*
 * A single dp-to-pixel conversion that forwards to DensityUtil.dpToPx.
 */
package unnamed;

public class DimenUtils {

    public static int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }
}
