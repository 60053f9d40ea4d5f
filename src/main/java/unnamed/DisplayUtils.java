/*
 * Forwards dp conversion to DensityUtil and reads the current configuration orientation.
 */
package unnamed;

import android.content.Context;

public class DisplayUtils {

    public static int dipToPx(float dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int getRotation(Context context) {
        // Returns the Configuration orientation constant (portrait or landscape), not a rotation
        // in degrees.
        return context.getResources().getConfiguration().orientation;
    }
}
