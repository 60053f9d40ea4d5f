package unnamed;

import java.lang.ref.WeakReference;

/**
 * Holds the reporter weakly so a pending request does not keep its screen alive. If the reporter
 * is null or has been collected, calls do nothing and getErrorMessage returns null.
 */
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
        return delegate != null && delegate.get() != null ? delegate.get().getErrorMessage(code) : null;
    }

    @Override
    public void showError(int code, int msgId) {
        if (delegate != null && delegate.get() != null) {
            delegate.get().showError(code, msgId);
        }
    }

    @Override
    public void showErrorMessage(int code, String msg) {
        if (delegate != null && delegate.get() != null) {
            delegate.get().showErrorMessage(code, msg);
        }
    }

    @Override
    public void onErrorFinished(int code) {
        if (delegate != null && delegate.get() != null) {
            delegate.get().onErrorFinished(code);
        }
    }
}
