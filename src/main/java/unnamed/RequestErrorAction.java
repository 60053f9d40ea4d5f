/*
 * Sorts a failed request by cause and reports it through the display methods inherited from
 * ErrorHandler. A retrofit HttpException goes to handleResponse, which tries to parse the error
 * body as the API's Response so that the server's message can be shown. Any other throwable counts
 * as a network error. Subclasses override onNetworkError, onServerError or the no-argument onError
 * to change the reaction.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.Response;
import com.netease.ypw.android.business.view.LoadingView;

import retrofit.HttpException;

/**
 * Splits a failure into a server error (an HTTP status, with the server's reply when it parses)
 * and a network error; onError() follows either.
 */
public class RequestErrorAction extends ErrorHandler {
    public RequestErrorAction() {
    }

    public RequestErrorAction(Activity activity) {
        super(activity);
    }

    public RequestErrorAction(Activity activity, boolean endActivity) {
        super(activity, endActivity);
    }

    public RequestErrorAction(Activity activity, LoadingView loadingView) {
        super(activity, loadingView);
    }

    public void handleFailure(Throwable throwable) {
        handleError(throwable);
    }

    @Override
    public void handleError(Throwable throwable) {
        throwable.printStackTrace();
        // onError(Throwable) runs for every failure, before the split by type.
        onError(throwable);
        if (throwable instanceof HttpException) {
            handleResponse(((HttpException) throwable).response());
        } else {
            onNetworkError();
            onError();
        }
    }

    @Override
    public void handleResponse(retrofit.Response<?> response) {
        // A successful response gets no callback at all.
        if (!response.isSuccess()) {
            Response body = null;
            try {
                // Any parse failure, including an empty or non-JSON body, leaves body null, so
                // onServerError falls back to showing the HTTP status code.
                body = ApiService.getInstance().mapper.readValue(response.errorBody().string(), Response.class);
            } catch (Exception ignored) {
            }
            onServerError(response.code(), body);
            onError();
        }
    }

    public void onNetworkError() {
        showError(0, -2);
    }

    public void onServerError(int code, Response response) {
        if (response != null && !TextUtils.isEmpty(response.mMessage)) {
            showErrorMessage(0, response.mMessage);
        } else {
            showError(0, code);
        }
    }

    public void onError() {
    }
}
