/*
 * Classifies errors with the inherited handleError, using the given default code, and forwards
 * every show call and onErrorFinished to an ErrorReporter held weakly, so a screen's reporter can
 * be collected while a request is pending. When the delegate is null or gone, the calls do nothing
 * and getErrorMessage returns null.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class WeakErrorHandler extends BaseErrorHandler {

    private WeakReference<ErrorReporter> delegate = null;

    public WeakErrorHandler(int defaultErrorCode, ErrorReporter delegate) {
        super(defaultErrorCode);
        if (delegate != null) {
            this.delegate = new WeakReference<>(delegate);
        }
    }

    @Override
    public String getErrorMessage(int code) {
        ErrorReporter reporter = delegate != null ? delegate.get() : null;
        return reporter != null ? reporter.getErrorMessage(code) : null;
    }

    /**
     * msgId is forwarded unresolved, which leaves the wording to the delegate.
     */
    @Override
    public void showError(int code, int msgId) {
        ErrorReporter reporter = delegate != null ? delegate.get() : null;
        if (reporter != null) {
            reporter.showError(code, msgId);
        }
    }

    @Override
    public void showErrorMessage(int code, String msg) {
        ErrorReporter reporter = delegate != null ? delegate.get() : null;
        if (reporter != null) {
            reporter.showErrorMessage(code, msg);
        }
    }

    @Override
    public void onErrorFinished(int code) {
        ErrorReporter reporter = delegate != null ? delegate.get() : null;
        if (reporter != null) {
            reporter.onErrorFinished(code);
        }
    }
}
