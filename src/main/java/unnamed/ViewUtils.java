/*
 * Builds a view's window-space rectangle from its window location and measured width and height.
 */
package unnamed;

import android.graphics.RectF;
import android.view.View;

public final class ViewUtils {
    public static RectF getViewRect(View view) {
        int[] l = new int[2];
        view.getLocationInWindow(l);
        return new RectF(l[0], l[1], l[0] + view.getMeasuredWidth(), l[1] + view.getMeasuredHeight());
    }

}
