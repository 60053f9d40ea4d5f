/*
 * ErrorHandler that adds nothing; its constructors only forward their arguments to ErrorHandler.
 */
package unnamed;

import android.app.Activity;

public class ErrorAction extends ErrorHandler {
    public ErrorAction() {
    }

    public ErrorAction(Activity activity) {
        super(activity);
    }

    public ErrorAction(Activity activity, boolean endActivity) {
        super(activity, endActivity);
    }
}
