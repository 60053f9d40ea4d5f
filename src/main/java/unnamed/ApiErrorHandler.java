/*
 * An ErrorHandler subtype whose three constructors, taking an activity alone, with an end-activity
 * flag, or with a loading view, pass straight to the superclass.
 */
package unnamed;

import android.app.Activity;

import com.netease.ypw.android.business.view.LoadingView;

public class ApiErrorHandler extends ErrorHandler {
    public ApiErrorHandler(Activity activity) {
        super(activity);
    }

    public ApiErrorHandler(Activity activity, boolean endActivity) {
        super(activity, endActivity);
    }

    public ApiErrorHandler(Activity activity, LoadingView loadingView) {
        super(activity, loadingView);
    }
}
