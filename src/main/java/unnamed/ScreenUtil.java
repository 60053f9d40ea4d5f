package unnamed;

import android.app.Activity;
import android.graphics.Point;

public class ScreenUtil {
    /** The display size in pixels, as the activity's window sees it. */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
