/*
 * Routes every error call to one of two handlers built over the same screen: the loading-view
 * handler while the loading view reports itself shown, and the activity popup handler otherwise.
 * The check is repeated on each call, so a message and the later onErrorFinished can go to
 * different handlers if the loading view's state changes in between.
 */
package unnamed;

import android.app.Activity;

import com.netease.ypw.android.business.view.LoadingView;

public class ErrorDispatcher extends BaseErrorHandler {
    LoadingView loadingView = null;

    ActivityErrorHandler activityHandler = null;
    LoadingErrorHandler loadingHandler = null;

    /**
     * loadingView must be non-null, because every routing method calls isLoadingShown on it; it is
     * also handed to LoadingErrorHandler, so it has to be a LoadingCallbacks.
     */
    public ErrorDispatcher(Activity activity, LoadingView loadingView) {
        this.loadingView = loadingView;

        this.activityHandler = new ActivityErrorHandler(activity);
        this.loadingHandler = new LoadingErrorHandler(loadingView);
    }

    @Override
    public String getErrorMessage(int code) {
        return loadingView.isLoadingShown() ? loadingHandler.getErrorMessage(code) : activityHandler.getErrorMessage(code);
    }

    @Override
    public void showError(int code, int msgId) {
        if (loadingView.isLoadingShown()) {
            loadingHandler.showError(code, msgId);
        } else {
            activityHandler.showError(code, msgId);
        }
    }

    @Override
    public void showErrorMessage(int code, String msg) {
        if (loadingView.isLoadingShown()) {
            loadingHandler.showErrorMessage(code, msg);
        } else {
            activityHandler.showErrorMessage(code, msg);
        }
    }

    @Override
    public void onErrorFinished(int code) {

        if (loadingView.isLoadingShown()) {
            loadingHandler.onErrorFinished(code);
        } else {
            activityHandler.onErrorFinished(code);
        }
    }
}
