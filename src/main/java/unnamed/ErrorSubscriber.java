/*
 * Sends an ErrorHandler's shown messages elsewhere. Built with a code and a reporter, it passes
 * each message to that reporter under the stored code. Built any other way, it shows messages as
 * ErrorHandler does.
 */
package unnamed;

import android.app.Activity;

import com.netease.ypw.android.business.view.LoadingView;

/**
 * An ErrorHandler that can also hand its messages, under its own code, to another reporter.
 */
public class ErrorSubscriber extends ErrorHandler {
    private int code;
    private ErrorReporter reporter;

    public ErrorSubscriber() {
    }

    public ErrorSubscriber(Activity activity) {
        super(activity);
    }

    public ErrorSubscriber(Activity activity, boolean endActivity) {
        super(activity, endActivity);
    }

    public ErrorSubscriber(Activity activity, LoadingView loadingView) {
        super(activity, loadingView);
    }

    /**
     * There is no activity here, because the implicit ErrorHandler() call passes null.
     */
    public ErrorSubscriber(int code, ErrorReporter reporter) {
        this.code = code;
        this.reporter = reporter;
    }

    @Override
    public void showErrorMessage(int code, String msg) {
        // On this path the caller's code is replaced by this.code, and ErrorHandler's
        // shouldShowError check and its onError(code, msg, throwable) hook are not run.
        if (reporter != null) {
            reporter.showErrorMessage(this.code, msg);
        } else {
            super.showErrorMessage(code, msg);
        }
    }
}
