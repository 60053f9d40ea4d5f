/*
 * Reports errors inside a loading indicator, held weakly, instead of a popup, and rewords messages
 * to invite a retry. Both show methods are final, so subclasses shape the display through
 * getErrorMessage and isRetryable.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class LoadingErrorHandler extends BaseErrorHandler {

    private WeakReference<LoadingCallbacks> loadingIndicator;

    public LoadingErrorHandler(LoadingCallbacks indicator) {
        if (indicator != null) {
            this.loadingIndicator = new WeakReference<>(indicator);
        }
    }

    @Override
    public String getErrorMessage(int code) {
        String msg;

        // Network-type codes share one retry text with the code appended, e.g. -3 gives that text
        // followed by "[-3]". -5 and -6 keep the base text. Everything else gets the base text
        // plus a retry suffix, e.g. HTTP 500 gives the server text, "[500]", then the suffix.
        switch (code) {
            case -2:
            case -3:
            case -4:
            case -7:
            case -8:
                msg = "网络不给力，请点击重试[" + code + "]";
                break;
            case -5:
                msg = super.getErrorMessage(code);
                break;
            case -6:
                msg = super.getErrorMessage(code);
                break;
            case -1:
            default:
                msg = super.getErrorMessage(code) + "，请点击重试";
                break;
        }
        return msg;
    }

    @Override
    final public void showError(int code, int msgId) {
        showErrorMessage(code, getErrorMessage(msgId));
    }

    @Override
    final public void showErrorMessage(int code, String msg) {
        if (this.loadingIndicator != null && this.loadingIndicator.get() != null && !TextUtils.isEmpty(msg)) {
            // With isRetryable false, as here, showFailed receives the message; a true result
            // shows the retry state without the text.
            if (isRetryable(code, msg)) {
                this.loadingIndicator.get().showRetry();
            } else {
                this.loadingIndicator.get().showFailed(msg);
            }
        }
    }

    public boolean isRetryable(int code, String msg) {
        return false;
    }
}
