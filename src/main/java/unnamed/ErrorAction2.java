/*
 * ErrorHandler that adds nothing, and unlike ErrorAction it has no constructor without an
 * activity.
 */
package unnamed;

import android.app.Activity;

public class ErrorAction2 extends ErrorHandler {
    public ErrorAction2(Activity activity) {
        super(activity);
    }

    public ErrorAction2(Activity activity, boolean endActivity) {
        super(activity, endActivity);
    }
}
