/*
 * Turns a Throwable from an Rx chain into a user message. handleError maps each exception type to
 * a negative internal code, or an HTTP status, and passes it as msgId to showError, which
 * subclasses implement, typically by resolving text with getErrorMessage. Every show call in
 * handleError passes defaultErrorCode as its first argument, a caller-chosen value that subclasses
 * can use to decide how to present the error. Each handleError run ends with onErrorFinished, an
 * empty hook that subclasses use to reset state.
 */
package unnamed;

import android.text.TextUtils;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.api.ApiService;
import com.netease.ypw.android.business.data.dto.Response;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import retrofit.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class BaseErrorHandler implements ErrorReporter, Action1 {

    private int defaultErrorCode = 0;

    /**
     * Lets the handler be passed straight in as an Rx onError action; a non-Throwable argument
     * fails the cast with ClassCastException.
     */
    @Override
    public void call(Object o) {
        handleError((Throwable) o);
    }


    public BaseErrorHandler() {
    }

    public BaseErrorHandler(int defaultErrorCode) {
        this.defaultErrorCode = defaultErrorCode;
    }

    // 默认错误处理，如果覆盖，小心
    public void handleError(Throwable throwable) {
        // The checks run in order and the first matching type wins, so an exception is caught by
        // the earliest branch that lists its type or a parent type.
        throwable.printStackTrace();

        if (throwable instanceof ConnectException) {
            showError(defaultErrorCode, -2);
        } else if (throwable instanceof TimeoutException
                || throwable instanceof SocketTimeoutException) {
            showError(defaultErrorCode, -3);
        } else if (throwable instanceof UnknownHostException) {
            showError(defaultErrorCode, -4);
        } else if (throwable instanceof ApiService.InvalidTokenException) {
            showError(defaultErrorCode, -5);
        } else if (throwable instanceof SSLHandshakeException) {
            // https请求时本地时间和服务器时间的间隔太大也会导致SSLHandshakeException。 在此做一次时间校验。
            Observable.create(new Observable.OnSubscribe<Long>() {
                @Override
                public void call(Subscriber<? super Long> subscriber) {
                    // Runs on the io scheduler; when requestTime returns false it emits 0, which
                    // onNtpTime treats as no usable server time.
                    NtpClient ntpClient = new NtpClient();
                    if (ntpClient.requestTime("cn.pool.ntp.org", 300)) {
                        subscriber.onNext(ntpClient.getNtpTime());
                    } else {
                        subscriber.onNext(0L);
                    }
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    onNtpTime(aLong);
                }

                void onNtpTime(Long ntpTime) {
                    long localTime = System.currentTimeMillis();
                    // Local time counts as wrong only with a positive server time and a gap beyond
                    // 2592000000 in either direction; e.g. local minus server of 3000000000 gives
                    // -6, while a failed request (0) or a small gap gives -7, the handshake
                    // message.
                    if (ntpTime > 0L && (localTime - ntpTime < -2592000000L || localTime - ntpTime > 2592000000L)) {
                        showError(defaultErrorCode, -6);
                    } else {
                        showError(defaultErrorCode, -7);
                    }
                }

            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    handleNtpError(throwable);
                }


                void handleNtpError(Throwable throwable) {
                    // An error in the time check itself falls back to the unknown-error code -1.
                    showError(defaultErrorCode, -1);
                }
            });

        } else if (throwable instanceof SSLException) {
            // Must stay after the SSLHandshakeException branch: that type is a subclass of
            // SSLException, so the time check would otherwise never run.
            showError(defaultErrorCode, -8);
        } else if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            // 尝试抽取服务器返回的错误信息
            try {
                // Reads the error body as JSON into Response; a read or parse failure lands in the
                // IOException catch, which falls back to the HTTP status code.
                Response response = ApiService.getInstance().mapper.readValue(httpException.response().errorBody().string(), Response.class);
                if (!TextUtils.isEmpty(response.mMessage)) {
                    // 服务器返回了错误消息描述
                    showErrorMessage(defaultErrorCode, response.mMessage);
                } else {
                    // 服务器返回了错误码，客户端自己匹配错误消息
                    showError(defaultErrorCode, httpException.code());
                }

            } catch (IOException ignored) {
                showError(defaultErrorCode, httpException.code());
            }
        } else {
            showError(defaultErrorCode, -1);
        }

        // In the handshake branch the time check is still pending at this point, so this hook runs
        // before that message is shown.
        onErrorFinished(defaultErrorCode);
    }

    @Override
    public String getErrorMessage(int code) {
        String msg;

        // Maps internal codes to string resources; any other value, such as an HTTP status, gets
        // the server-error text with the code appended, e.g. 503 gives that text followed by
        // "[503]".
        switch (code) {
            case -2:
                msg = getErrorString(R.string.error_network_connect);
                break;
            case -3:
                msg = getErrorString(R.string.error_network_timeout);
                break;
            case -4:
                msg = getErrorString(R.string.error_ip_parse);
                break;
            case -5:
                msg = getErrorString(R.string.alert_error_token_invalid);
                break;
            case -6:
                msg = getErrorString(R.string.error_local_time_error);
                break;
            case -7:
                msg = getErrorString(R.string.error_ssl_shakehand_error);
                break;
            case -8:
                msg = getErrorString(R.string.error_ssl_error);
                break;
            case -1:
                msg = getErrorString(R.string.error_unknown);
                break;
            default:
                msg = getErrorString(R.string.error_network_server) + "[" + code + "]";
                break;

        }

        return msg;
    }

    @Override
    public void onErrorFinished(int defaultErrorCode) {

    }

    /**
     * Resolves the resource through AppContext's singleton, so no activity is needed.
     */
    private String getErrorString(int resId) {
        return AppContext.getInstance().getString(resId);
    }
}
