package unnamed;

import android.app.Activity;

import com.netease.ypw.android.business.view.LoadingView;

/**
 * An error callback for a request: shows the error on the activity, or in the loading view while
 * that is shown, and lets a subclass hook each step: onError(Throwable) first, onErrorCode with
 * the classified code, onError(code, msg, throwable) with the text and onError(code) at the end.
 */
public class ErrorHandler extends ActivityErrorHandler {
    private LoadingView loadingView;
    private Throwable error;

    public ErrorHandler() {
        super(null);
    }

    public ErrorHandler(Activity activity) {
        super(activity);
    }

    public ErrorHandler(Activity activity, boolean endActivity) {
        super(activity, endActivity);
    }

    public ErrorHandler(Activity activity, LoadingView loadingView) {
        super(activity);
        this.loadingView = loadingView;
    }

    public void handle(Throwable throwable) {
        handleError(throwable);
    }

    @Override
    public void handleError(Throwable throwable) {
        error = throwable;
        onError(throwable);
        super.handleError(throwable);
    }

    /**
     * For a Retrofit callback: a reply without a 2xx status is reported by its HTTP code.
     */
    public void handleResponse(retrofit.Response<?> response) {
        if (!response.isSuccess()) {
            error = null;
            showError(0, response.code());
            onErrorFinished(0);
        }
    }

    @Override
    public void showError(int code, int msgId) {
        onErrorCode(msgId);
        showErrorMessage(code, getErrorMessage(msgId));
    }

    @Override
    public void showErrorMessage(int code, String msg) {
        if (shouldShowError(code)) {
            if (loadingView != null && loadingView.isLoadingShown()) {
                new LoadingErrorHandler(loadingView).showErrorMessage(code, msg);
            } else {
                super.showErrorMessage(code, msg);
            }
        }
        onError(code, msg, error);
    }

    @Override
    public void onErrorFinished(int code) {
        onError(code);
    }

    public boolean shouldShowError(int code) {
        return true;
    }

    public void onError(Throwable throwable) {
    }

    public void onErrorCode(int errorCode) {
    }

    public void onError(int code, String message, Throwable exception) {
    }

    public void onError(int code) {
    }
}
