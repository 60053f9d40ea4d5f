/*
 * Runs two payment flows from one shared instance: buying a game through startPay and topping up a
 * balance through startGamePay. It also obtains a payment token and caches it under a fixed key.
 * Each flow sends guest users to login first and resumes in guestLoginListener, then queries the
 * server for order, price and pay state to choose between paying, recharging and verification.
 * Progress lives in instance fields such as payType, zoneId, amount, multiplier and payInfo, so
 * only one flow is tracked at a time and later steps read what earlier ones stored. Token outcomes
 * go to a one-shot TokenListener, and final outcomes go to the caller's PayListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.account.LoginActivity;
import com.netease.gamecenter.account.SetPayPswdActivity;
import com.netease.gamecenter.account.VerifyActivity;
import com.netease.gamecenter.activity.PaymentDetailActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.Game;
import com.netease.loginapi.NEConfig;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.data.dto.Response;

import java.lang.ref.WeakReference;

import retrofit.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PaymentManager {

    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance.
     */
    private static PaymentManager instance = null;

    /**
     * Used only by verifyAccount. It removes itself on every outcome, so it fires once per
     * registration, and only a successful login moves on to setting the pay password.
     */
    private AccountManager2.AccountListener loginListener = new AccountManager2.AccountListener() {
        @Override
        public void onSuccess() {
            AccountManager2.getInstance().removeListener(loginListener);
            openSetPayPassword();
        }

        @Override
        public void onFailure(int retCode) {
            AccountManager2.getInstance().removeListener(loginListener);
        }

        @Override
        public void onChanged() {
            AccountManager2.getInstance().removeListener(loginListener);
        }
    };

    public static PaymentManager getInstance() {
        if (null == instance) instance = new PaymentManager();
        return instance;
    }

    private PaymentManager() {}

    /**
     * Strong reference used only by openSetPayPassword; it is set when verifyAccount sends a guest
     * to login.
     */
    private BaseActivity activity;
    /**
     * Does nothing when no user is logged in. Guests must log in first and then get the
     * set-password screen; formal accounts go straight to VerifyActivity with argument 0, while
     * checkPayState uses 1.
     */
    public void verifyAccount(BaseActivity activity) {
        if (AccountManager.isLoggedIn()) {
            if (AccountManager.getCurrentUser().isGuestAccount()) {
                this.activity = activity;
                AccountManager2.getInstance().addListener(loginListener);
                LoginActivity.startLoginActivity(activity);
            } else if (AccountManager.getCurrentUser().isFormalAccount()) {
                VerifyActivity.startVerify(activity, 0);
            }
        }
    }

    /**
     * Needs both the stored activity and a live login. If NEConfig has an empty id or token, it
     * only shows a toast asking the user to log in again.
     */
    private void openSetPayPassword() {
        String acId = NEConfig.getId();
        String acToken = NEConfig.getToken();
        if (null != activity && AccountManager.isLoggedIn()) {
            if (TextUtils.isEmpty(acId) || TextUtils.isEmpty(acToken)) {
                Toast.makeText(AppContext.getInstance(), "请重新登录", Toast.LENGTH_SHORT).show();
            } else {
                SetPayPswdActivity.start(activity, AccountManager.getCurrentUser().loginType, acId, acToken);
            }
        }
    }

    /**
     * ConfigCache key for the cached pay token; clearPayToken removes it, which doGamePay does
     * when the server answers -4.
     */
    private static final String TOKEN_KEY = "pay_token";

    /**
     * Delivers a pay token to cb. A cached token is handed over at once. Otherwise the user's pay
     * state is fetched, and either a PayConfirmDialog opens (paying enabled) or verification
     * starts; in those cases cb only fires when onTokenResult or onVerifyCanceled is called later.
     */
    public void checkPayState(final BaseActivity activity, TokenListener cb) {
        String token = ConfigCache.get(TOKEN_KEY);
        // A null cb keeps whatever listener is already waiting instead of clearing it.
        if (null != cb) callback = cb;
        if (TextUtils.isEmpty(token)) {
            activity.showProgressDialog();
            // bindToLifecycle ends the subscription according to the activity's lifecycle.
            ApiService.getInstance().api.getUserPayState().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(activity.<PayState>bindToLifecycle()).subscribe(new Action1<PayState>() {
                @Override
                public void call(PayState payState) {
                    userState = payState;
                    // The activity may be gone when the response arrives, so the progress dialog
                    // is closed only if it still exists.
                    if (!activity.isDestroyed()) activity.closeProgressDialog();
                    if (payState.isEnabled()) {
                        // Kept in payDialog so notifyTokenSuccess can dismiss it once a token
                        // arrives.
                        payDialog = new PayConfirmDialog(activity);
                        payDialog.show();
                    } else {
                        // Paying not enabled: verification starts with argument 1, and cb waits
                        // for onTokenResult or onVerifyCanceled.
                        VerifyActivity.startVerify(activity, 1);
                    }
                }
            }, new ActivityErrorHandler(activity) {
                @Override
                public void onErrorFinished(int retCode) {
                    if (!activity.isDestroyed()) activity.closeProgressDialog();
                }
            });
        } else {
            notifyTokenSuccess(token);
        }
    }

    /**
     * On success with an empty token, success is still reported, but nothing is cached, so the
     * next checkPayState asks again.
     */
    public void onTokenResult(boolean success, String token) {
        if (success) {
            if (!TextUtils.isEmpty(token)) ConfigCache.put(TOKEN_KEY, token);
            notifyTokenSuccess(token);
        } else {
            notifyTokenFailed();
        }
    }

    public void onVerifyCanceled() {
        notifyVerifyCanceled();
    }

    public void clearPayToken() {
        ConfigCache.remove(TOKEN_KEY);
    }

    /**
     * One-shot: each notify method calls exactly one of these and then clears the stored listener.
     */
    public interface TokenListener {
        void onTokenSuccess(String token);

        void onTokenFailed();

        void onTokenCanceled();
    }

    /**
     * Final outcome of startPay or startGamePay. Codes set in this class are negative (-1 to -10);
     * login failures and prepay errors pass through their own codes.
     */
    public interface PayListener {

        void onSuccess();

        void onError(int code, String msg);

        void onCancel();
    }

    /**
     * Main-looper handler, so token listeners always run on the main thread, one message later,
     * whatever thread reported the result.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The waiting TokenListener; checkPayState or verifyBeforeRecharge sets it, and each
     * notification clears it.
     */
    private TokenListener callback;
    private PayConfirmDialog payDialog = null;
    /**
     * Also dismisses the confirm dialog if it is still showing, since a token is now available.
     */
    private void notifyTokenSuccess(final String token) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) callback.onTokenSuccess(token);
                // Cleared after the call so a later result cannot reach the same listener twice.
                callback = null;
                if (null != payDialog && payDialog.isShowing()) payDialog.dismiss();
                payDialog = null;
            }
        });
    }

    private void notifyTokenFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) callback.onTokenFailed();
                callback = null;
            }
        });
    }

    private void notifyVerifyCanceled() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != callback) callback.onTokenCanceled();
                callback = null;
            }
        });
    }

    /**
     * Quantity chosen in the payment popup. checkUserState compares price × multiplier with the
     * balance, and gamePaid is sent this count.
     */
    private int multiplier = 1;
    /**
     * Game price data from queryGamePaidInfo; later steps read its gameId and price without null
     * checks, so it must be set before they run.
     */
    private FlashSaleResponse payInfo;
    /**
     * Makes startPay reject a second call while true; notifySuccess, notifyCancel and
     * reportErrorWithCause clear it.
     */
    private boolean paying = false;
    private PayState userState = null;
    private PayListener listener;
    /**
     * Weak, so this long-lived instance does not keep the activity reachable; get() can return
     * null once it is gone, which the UI steps test before use.
     */
    private WeakReference<BaseActivity> activityRef;

    public FlashSaleResponse getPayInfo() {
        return payInfo;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public PayState getUserState() {
        return userState;
    }

    /**
     * Recharge flow: stores amount and zone, then sends guests to login and formal users to a
     * pay-state check. Unlike startPay it does not test paying, so a new call replaces the stored
     * activity, listener, amount and zone.
     */
    public void startGamePay(int zoneId, int amount, BaseActivity activity, PayListener listener) {
        if (null == activity) {
            if (null != listener) listener.onError(-1, "参数异常");
            return;
        }
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
        paying = true;
        this.zoneId = zoneId;
        this.amount = amount;
        this.payType = TYPE_RECHARGE;
        if (AccountManager.getCurrentUser().isGuestAccount()) {
            AccountManager2.getInstance().addListener(guestLoginListener);
            // Posted to the main thread so the login screen starts there; the weak activity is
            // read again when the post runs.
            Observable.just(new Object()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    if (null != activityRef && null != activityRef.get()) LoginActivity.startLoginActivity(activityRef.get());
                }
            });
        } else if (AccountManager.getCurrentUser().isFormalAccount()) {
            checkUserStateBeforeRecharge();
        } else {
            // Reached when the current user is neither a guest nor a formal account.
            reportError(-1, "无用户数据");
        }
    }

    /**
     * Game purchase flow; gameId is held in pendingAmount so the guest-login path can resume with
     * it.
     */
    public void startPay(int gameId, BaseActivity activity, PayListener listener) {
        if (paying) {
            if (null != listener) listener.onError(-1, "支付进行中");
            return;
        } else if (null == activity) {
            if (null != listener) listener.onError(-1, "参数异常");
            return;
        }
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
        paying = true;
        pendingAmount = gameId;
        payType = TYPE_GAME_PAY;
        if (AccountManager.getCurrentUser().isGuestAccount()) {
            AccountManager2.getInstance().addListener(guestLoginListener);
            Observable.just(new Object()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    if (null != activityRef && null != activityRef.get()) LoginActivity.startLoginActivity(activityRef.get());
                }
            });
        } else if (AccountManager.getCurrentUser().isFormalAccount()) {
            // Passing true makes queryGamePayOrder always continue to the price lookup, even when
            // total_num is above 0.
            queryGamePayOrder(gameId, true);
        } else {
            reportError(-1, "无用户数据");
        }
    }

    public void onPaySuccess() {
        notifySuccess();
    }

    public void onPayCancel() {
        notifyCancel();
    }

    public void onRetryCheck() {
        checkUserState();
    }

    /**
     * Restarts the prepay with the given values; the stored amount and zoneId that
     * showRechargeDetail reads are not updated.
     */
    public void retryRecharge(int amount, int zoneId) {
        doRecharge(amount, zoneId);
    }

    private void reportError(int code, final String msg) {
        reportErrorWithCause(code, msg, null);
    }

    /**
     * Ends the flow: clears paying, shows the message on the main thread if the activity is alive,
     * calls the listener on the current thread, and traces the error with a formatted cause when
     * one is given.
     */
    private void reportErrorWithCause(int code, final String msg, Throwable throwable) {
        paying = false;
        Observable.just(new Object()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (null != activityRef && null != activityRef.get()) NotificationPopup.showError(activityRef.get(), msg);
            }
        });
        if (null != listener) listener.onError(code, msg);
        TraceManager.getInstance().tracePayError(msg, throwable != null ? ErrorFormatter.format(throwable, 10) : null);
    }

    /**
     * Success shows no popup; the listener is called on the current thread.
     */
    private void notifySuccess() {
        paying = false;
        if (null != listener) listener.onSuccess();
    }

    private void notifyCancel() {
        paying = false;
        Observable.just(new Object()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (null != activityRef && null != activityRef.get()) NotificationPopup.showError(activityRef.get(), "已取消购买");
            }
        });
        if (null != listener) listener.onCancel();
    }

    /**
     * Spending is passed negated, so a record with totalYoNum 60 shows as -60. Needs payInfo from
     * queryGamePaidInfo.
     */
    private void showPaymentDetail(PurchaseRecord record) {
        if (null != activityRef && activityRef.get() != null) {
            Game game = GameDataManager.getInstance().getOrCreateGame(payInfo.data.gameId);
            PaymentDetailActivity.start(activityRef.get(), 1, game.getName(), -record.totalYoNum, record.num, 0, record.id, record.createdAt, null);
        }
    }

    /**
     * Uses the amount and zoneId stored by startGamePay, not values passed to retryRecharge.
     */
    private void showRechargeDetail(String orderNo, long createdAt) {
        if (null != activityRef && activityRef.get() != null) {
            PaymentDetailActivity.start(activityRef.get(), 1, "充值", amount, 0, zoneId, orderNo, createdAt, "交易成功");
        }
    }

    /**
     * For TYPE_GAME_PAY this holds the game id, not an amount; -1 means none has been set.
     */
    private int pendingAmount = -1;
    private int zoneId = 0;
    private int amount = 0;
    /**
     * Which flow is running, read by guestLoginListener and showOrderStatus; 0 means neither has
     * started.
     */
    private int payType = 0;
    private static final int TYPE_GAME_PAY = 1;
    private static final int TYPE_RECHARGE = 2;

    /**
     * Resumes the stored flow after a guest logs in. A recharge goes straight to doRecharge; a
     * game purchase re-queries the order with false, so an existing copy ends the flow as success.
     * Like loginListener, it removes itself on every outcome.
     */
    private AccountManager2.AccountListener guestLoginListener = new AccountManager2.AccountListener() {
        @Override
        public void onSuccess() {
            AccountManager2.getInstance().removeListener(guestLoginListener);
            switch (payType) {
                case TYPE_RECHARGE:
                    doRecharge(amount, zoneId);
                    break;
                case TYPE_GAME_PAY:
                    queryGamePayOrder(pendingAmount, false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int retCode) {
            AccountManager2.getInstance().removeListener(guestLoginListener);
            reportError(retCode, "登录失败");
        }

        @Override
        public void onChanged() {
            AccountManager2.getInstance().removeListener(guestLoginListener);
            // An account change during login is treated as a cancel.
            notifyCancel();
        }
    };

    private WeakReference<AlertDialog> dialogRef;
    private PrepayContract.Presenter presenter;
    private PrepayContract.View dialogCallback;
    /**
     * Shown when prepay waiting times out. Back and outside touches cannot dismiss it; only its
     * cancel button can, which also cancels the prepay through the presenter set in doRecharge.
     */
    private void showTimeoutDialog() {
        if (null != activityRef && null != activityRef.get()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityRef.get());
            View navView = LayoutInflater.from(activityRef.get()).inflate(R.layout.dialog_recharge_timeout, null);
            dialogBuilder.setView(navView);
            dialogBuilder.setCancelable(false);

            TextView cancel = (TextView) navView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.cancelPrepay();
                    if (dialogRef != null && dialogRef.get() != null) {
                        dialogRef.get().dismiss();
                        dialogRef = null;
                    }
                }
            });
            AlertDialog dialog = dialogBuilder.create();
            dialogRef = new WeakReference<>(dialog);
            dialog.show();
        }
    }

    /**
     * Reads total_num from the order response, using 0 when it is missing. With paySuccess true,
     * the price lookup always follows; with false, a total above 0 ends the flow as success and 0
     * continues to the price lookup.
     */
    private void queryGamePayOrder(final int gameId, final boolean paySuccess) {
        ApiService.getInstance().api.getGamePayOrder(gameId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Response>() {
            @Override
            public void call(Response response) {
                Integer totalNum = (Integer) response.getAdditionalProperties("total_num");
                int currentNum = 0;
                if (null != totalNum) currentNum = totalNum;
                if (paySuccess) {
                    queryGamePaidInfo(gameId, currentNum);
                } else {
                    if (currentNum > 0) {
                        notifySuccess();
                    } else {
                        queryGamePaidInfo(gameId, currentNum);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                reportErrorWithCause(-2, "获取用户游戏购买信息异常：" + throwable.toString(), throwable);
            }
        });
    }

    /**
     * Only response type 1 is accepted. The remaining count comes from getRemaining(currentNum); 0
     * or less ends with an error, and anything higher opens the quantity popup.
     */
    private void queryGamePaidInfo(int gameId, final int currentNum) {
        ApiService.getInstance().api.getGamePaidInfo(gameId).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FlashSaleResponse>() {
            @Override
            public void call(FlashSaleResponse payInfo) {
                if (payInfo.getType() == 1) {
                    // Stored before the checks so later steps can read price and gameId from it.
                    PaymentManager.this.payInfo = payInfo;
                    int remaining = payInfo.getRemaining(currentNum);
                    if (remaining <= 0) {
                        reportError(-2, "游戏卖完了");
                    } else {
                        showPaymentOptions(payInfo, remaining);
                    }
                } else {
                    reportError(-2, "支付参数异常");
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                reportErrorWithCause(-2, "获取游戏支付信息异常：" + throwable.toString(), throwable);
            }
        });
    }

    /**
     * The popup's count callback stores the quantity and moves on to the pay-state check, which
     * decides between paying and recharging.
     */
    private void showPaymentOptions(FlashSaleResponse payInfo, int remaining) {
        if (null != activityRef && null != activityRef.get()) {
            Game game = GameDataManager.getInstance().getOrCreateGame(this.payInfo.data.gameId);
            PayParamPopup popup = PayParamPopup.create(activityRef.get(), game, payInfo, remaining);
            popup.show(new PayParamPopup.PayParamListener() {
                @Override
                public void onConfirm() {
                    notifyCancel();
                }

                @Override
                public void onCountChanged(int number) {
                    multiplier = number;
                    checkUserState();
                }
            });
        }
    }

    /**
     * Shared pay-state query; any failure ends the flow with -3 and the throwable's text as the
     * message.
     */
    private void queryUserPayState(Action1<PayState> callback) {
        ApiService.getInstance().api.getUserPayState().subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                reportErrorWithCause(-3, throwable.toString(), throwable);
            }
        });
    }

    /**
     * Example: price 30 and multiplier 2 need a balance of 60; with 50 the recharge dialog opens,
     * and with 60 or more the game is paid. When paying is not enabled, doGamePay still runs, and
     * its checkPayState chooses between a cached token, the confirm dialog and verification.
     */
    private void checkUserState() {
        LogManager.logPlain("stepCheckUserState", new Object[0]);
        queryUserPayState(new Action1<PayState>() {
            @Override
            public void call(PayState payState) {
                userState = payState;
                if (payState.isEnabled()) {
                    if (payState.getBalance() >= payInfo.getPrice() * multiplier) {
                        doGamePay();
                    } else {
                        showRechargeDialog();
                    }
                } else {
                    doGamePay();
                }
            }
        });
    }

    /**
     * Users with paying enabled recharge at once; others must verify first.
     */
    private void checkUserStateBeforeRecharge() {
        LogManager.logPlain("stepCheckUserStateBeforeRecharge", new Object[0]);
        queryUserPayState(new Action1<PayState>() {
            @Override
            public void call(PayState payState) {
                userState = payState;
                if (payState.isEnabled()) {
                    doRecharge(amount, zoneId);
                } else {
                    verifyBeforeRecharge();
                }
            }
        });
    }

    /**
     * Installs the token listener directly, replacing any that was waiting. A token reported
     * through onTokenResult continues the recharge, a failure ends with -10, and a cancel ends the
     * flow as cancelled.
     */
    private void verifyBeforeRecharge() {
        callback = new TokenListener() {
            @Override
            public void onTokenSuccess(String token) {
                doRecharge(amount, zoneId);
            }

            @Override
            public void onTokenFailed() {
                reportError(-10, "token failed");
            }

            @Override
            public void onTokenCanceled() {
                notifyCancel();
            }
        };
        VerifyActivity.startVerify(activityRef.get(), 1);
    }

    /**
     * Passes unit price, quantity, price data and current balance; needs userState already set by
     * checkUserState.
     */
    private void showRechargeDialog() {
        if (activityRef != null && activityRef.get() != null) new PayOptionsDialog(activityRef.get(), payInfo.getPrice(), multiplier, payInfo, userState.getBalance()).show();
    }

    /**
     * Each call creates a new presenter and view callback, replacing the ones the timeout dialog's
     * cancel button uses.
     */
    private void doRecharge(int amount, int zoneId) {
        dialogCallback = new PrepayContract.View() {

            @Override
            public void onWaitingTimeout() {
                showTimeoutDialog();
            }

            @Override
            public void hideWaiting() {
                if (null != dialogRef && null != dialogRef.get()) dialogRef.get().dismiss();
            }

            @Override
            public void setLoading(boolean pending) {
                if (pending) {
                    if (null != activityRef && null != activityRef.get()) activityRef.get().showProgressDialog(false);
                } else {
                    if (null != activityRef && null != activityRef.get()) activityRef.get().closeProgressDialog();
                }
            }

            @Override
            public void showWaiting() {}

            @Override
            public void showError(PayErrorInfo errorInfo) {
                LogManager.logObject(errorInfo);
                reportError(errorInfo.getCode(), errorInfo.getMessage());
            }

            @Override
            public void onPayCancelled() {
                notifyCancel();
            }

            // After a completed top-up, a game purchase goes on to doGamePay, while a plain
            // recharge opens the recharge detail.
            @Override
            public void showOrderStatus(RechargeRecord record) {
                switch (payType) {
                    case TYPE_GAME_PAY:
                        doGamePay();
                        break;
                    case TYPE_RECHARGE:
                        showRechargeDetail(record.orderNo, record.createdAt);
                        break;
                }
            }

        };
        presenter = new PrepayPresenter(new UseCaseHandler(), dialogCallback);
        presenter.startPrepay(amount, zoneId, activityRef.get());
    }

    /**
     * Gets a token through checkPayState, then sends gamePaid with the game id and multiplier.
     * Server code 0 opens the purchase detail; any other code ends with -3.
     */
    private void doGamePay() {
        LogManager.logPlain("stepGamePay", new Object[0]);
        if (null != activityRef && null != activityRef.get()) {
            checkPayState(activityRef.get(), new TokenListener() {
                @Override
                public void onTokenSuccess(String token) {
                    LogManager.logPlain("getpayToken success:" + token, new Object[0]);
                    ApiService.getInstance().api.gamePaid(PayTokenRequest.create(token, payInfo.data.gameId, multiplier)).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<OrderResponse>() {
                        @Override
                        public void call(OrderResponse response) {
                            switch (response.retCode) {
                                case 0:
                                    showPaymentDetail(response.order);
                                    break;
                                default:
                                    reportError(-3, "付费下载服务器错误");
                                    break;
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // HTTP errors carry a JSON body parsed as Response, and its retCode
                            // picks a retry. -1 re-checks balance and pay state, -5 retries with
                            // the cached token, and -4 drops that token so the retry fetches a new
                            // one. Other codes end with -7, an unreadable body with -8, and
                            // non-HTTP failures with -9.
                            if (throwable instanceof HttpException) {
                                HttpException httpException = (HttpException) throwable;
                                try {
                                    Response errorRes = ApiService.getInstance().mapper.readValue(
                                            httpException.response().errorBody().string(), Response.class);
                                    switch (errorRes.retCode) {
                                        case -1:
                                            checkUserState();
                                            break;
                                        case -5:
                                            doGamePay();
                                            break;
                                        case -4:
                                            clearPayToken();
                                            doGamePay();
                                            break;
                                        default:
                                            if (null != errorRes.mMessage) {
                                                reportErrorWithCause(-7, errorRes.mMessage, throwable);
                                            } else {
                                                reportError(-7, "游戏购买错误(" + httpException.code() + "," + errorRes.retCode + ")");
                                            }
                                            break;
                                    }
                                } catch (Exception e) {
                                    reportErrorWithCause(-8, e.toString(), e);
                                }
                            } else {
                                reportErrorWithCause(-9, throwable.toString(), throwable);
                            }
                            // Logged for every failure, after the error has been handled.
                            LogManager.logInfo("gamePaid error:" + throwable.toString());
                        }
                    });
                }

                @Override
                public void onTokenFailed() {
                    reportError(-10, "token failed");
                }

                @Override
                public void onTokenCanceled() {
                    notifyCancel();

                }
            });
        }
    }

}
