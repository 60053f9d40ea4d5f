/*
 * Connects account pages to the login SDK and to the app server. A page calls one of the request
 * methods (SMS code, password, or a WeChat, Weibo or QQ authorization) with this fragment as the
 * callback. The SDK answers through onSuccess or onError. onSuccess turns each result into an id,
 * a token and a fixed type number and hands them to the page's onSubmit. completeAuth takes such a
 * triple, logs in to the server off the main thread, and reports back on the main thread through
 * onSessionStart or onStateRefreshed. One handler drives every countdown and is cleared when the
 * fragment is destroyed.
 */
package com.netease.gamecenter.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.fragment.BaseFragment;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.oauth.URSOauth;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.tencent.QQOauthAccessToken;
import com.netease.oauth.tencent.WechatAccessToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.AccountManager;
import unnamed.AccountManager2;
import unnamed.AccountRequest;
import unnamed.ActivityErrorHandler;
import unnamed.LoginErrorHelper;
import unnamed.LoginResponse;
import unnamed.Navigator;
import unnamed.ToastUtils;

/**
 * Base of the account pages that live in a fragment: it drives the URS SDK for them, as
 * BaseLoginActivity does for the screens, and hands each outcome to the page.
 */
public abstract class BaseAccountFragment extends BaseFragment implements URSAPICallback {

    /**
     * Callbacks for runCountdown: onStart runs once before the first tick, onTick gets the seconds
     * left, and onFinish runs one second after the tick for 1.
     */
    interface CountdownListener {
        void onStart();

        void onTick(int seconds);

        void onFinish();
    }

    /**
     * Set only in onSuccess from that channel's authorization result, so each getter returns null
     * until its channel has succeeded once; the value is kept after that.
     */
    private WechatAccessToken wechatToken;
    private Oauth2AccessToken weiboToken;
    private QQOauthAccessToken qqToken;
    /**
     * Bound to the looper of the thread that constructs the fragment; runCountdown posts its ticks
     * here, and both runCountdown and onDestroy clear every pending post.
     */
    private final Handler countdown = new Handler();

    public abstract String getFragmentName();

    @Override
    public String getTraceName() {
        return getFragmentName();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so that no countdown callback runs after the fragment is gone.
        countdown.removeCallbacksAndMessages(null);
    }

    protected void initViews(View view) {
        rootView = view;
    }

    protected void requestSmsCode(String phone) {
        URSdk.attach(this).aquireSmsCode(phone);
    }

    protected void submitSmsCode(String phone, String code) {
        // Success comes back as VERTIFY_SMS_CODE in onSuccess, which submits with type 7.
        URSdk.attach(this).vertifySmsCode(phone, code, null);
    }

    protected void verifyPassword(String email, String password) {
        // Success comes back as LOGIN in onSuccess, which submits with type 1.
        URSdk.attach(this).requestURSLogin(email, password);
    }

    protected void verifyWechat() {
        // The result arrives in onSuccess as AUTH_WX, which also keeps the WeChat token object for
        // getWechatToken.
        URSOauth.obtain().authorize(getActivity(), AuthConfig.AuthChannel.WEIXIN, this);
    }

    protected void verifyWeibo() {
        URSOauth.obtain().authorize(getActivity(), AuthConfig.AuthChannel.SINAWEIBO, this);
    }

    protected void verifyQQ() {
        URSOauth.obtain().authorize(getActivity(), AuthConfig.AuthChannel.QQ, this);
    }

    protected WechatAccessToken getWechatToken() {
        return wechatToken;
    }

    protected Oauth2AccessToken getWeiboToken() {
        return weiboToken;
    }

    protected QQOauthAccessToken getQQToken() {
        return qqToken;
    }

    protected void showLoginHelp() {
        Navigator.open(getActivity(), "http://help.example/evolution/pages/thread.html?pid=4006&ptype=1");
    }

    protected void showForgotPassword() {
        // Opens the find-password address from AccountManager2 in whatever app handles a view
        // intent.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AccountManager2.getInstance().getFindPasswordUrl())));
    }

    protected void closePage() {
        // Precondition: the fragment is attached, because getActivity() returns null otherwise.
        getActivity().finish();
    }

    /** Ticks once a second from seconds down to 1, then finishes; a new countdown replaces a running one. */
    protected void runCountdown(final int seconds, final CountdownListener listener) {
        // Clearing first stops an older countdown from ticking alongside the new one.
        countdown.removeCallbacksAndMessages(null);
        listener.onStart();
        countdown.post(new Runnable() {
            // Each run has its own counter. For example, seconds 3 gives onTick(3), onTick(2) and
            // onTick(1) a second apart, then onFinish a second later; seconds 0 goes straight to
            // onFinish.
            int left = seconds;

            @Override
            public void run() {
                if (left > 0) {
                    listener.onTick(left--);
                    countdown.postDelayed(this, 1000);
                } else {
                    listener.onFinish();
                }
            }
        });
    }

    /** Logs in to the server with what the SDK gave; the page hears of the session or of the failure. */
    protected void completeAuth(String id, String token, int type) {
        // The request runs on an IO thread and its result is observed on the main thread, where
        // the toasts and page callbacks below touch views.
        ApiService.getInstance().api.login(AccountRequest.create(id, token, type))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<LoginResponse>bindToLifecycle())
                .subscribe(new Action1<LoginResponse>() {
                    @Override
                    public void call(LoginResponse response) {
                        // Only retCode 200 counts as a login. The session is stored and
                        // AccountManager2 gets dispatchState(true, 0) before the page's
                        // onSessionStart runs.
                        if (response.retCode == 200) {
                            AccountManager.onLoginSuccess(response.user, response.token);
                            // Login history is written only when the page reports a login or
                            // register flow.
                            if (isLoginFlow() || isRegisterFlow()) {
                                LoginErrorHelper.saveLoginHistory(response.user.getAccount());
                            }
                            AccountManager2.getInstance().dispatchState(true, 0);
                            onSessionStart();
                        } else {
                            // Any other code is shown as its message, and the page resets through
                            // onStateRefreshed.
                            ToastUtils.show(getActivity(), LoginErrorHelper.getErrorMessage(response.retCode));
                            onStateRefreshed();
                        }
                    }
                }, new ActivityErrorHandler(getActivity()) {
                    @Override
                    public void onErrorFinished(int code) {
                        // Network or parsing failures also end in onStateRefreshed, after the
                        // error handler has dealt with the code.
                        onStateRefreshed();
                    }
                });
    }

    @Override
    public void onSuccess(URSAPI api, Object result, Object extra) {
        // Each case passes a fixed type number to onSubmit. The SMS and password cases take both
        // id and token from NEConfig. The three OAuth cases take the token from the OauthToken
        // result and keep its token object for the getters.
        switch (api) {
            case VERTIFY_SMS_CODE:
                onSubmit(NEConfig.getId(), NEConfig.getToken(), 7);
                break;
            case LOGIN:
                onSubmit(NEConfig.getId(), NEConfig.getToken(), 1);
                break;
            case AUTH_WX:
                wechatToken = (WechatAccessToken) ((OauthToken) result).getOauthTokenObject();
                onSubmit(NEConfig.getId(), ((OauthToken) result).getToken(), 16);
                break;
            case AUTH_SINA_WEIBO:
                weiboToken = (Oauth2AccessToken) ((OauthToken) result).getOauthTokenObject();
                onSubmit(NEConfig.getId(), ((OauthToken) result).getToken(), 13);
                break;
            case AUTH_QQ:
                qqToken = (QQOauthAccessToken) ((OauthToken) result).getOauthTokenObject();
                onSubmit(NEConfig.getId(), ((OauthToken) result).getToken(), 11);
                break;
            // Any other API succeeds without the page hearing of it.
            default:
                break;
        }
    }

    @Override
    public void onError(URSAPI api, int event, int code, Object extra, Object extra1) {
        // Errors that arrive after the fragment has detached are dropped, since there is no
        // activity to show the toast in.
        if (getActivity() != null) {
            ToastUtils.show(getActivity(), LoginErrorHelper.getLoginErrorMessage(api, code));
            onApiResult(api);
        }
    }

    /** The SDK step passed: the account id, its token and the server's login type. */
    protected abstract void onSubmit(String id, String token, int type);

    /**
     * Called after an SDK error, once its message is shown, with the API that failed.
     */
    protected abstract void onApiResult(URSAPI api);

    /**
     * Called on the main thread after a successful server login has been stored.
     */
    protected abstract void onSessionStart();

    /**
     * Called after a failed server login, whether from a bad retCode or an error.
     */
    protected abstract void onStateRefreshed();

    /**
     * Together with isLoginFlow, decides whether a successful login is written to the login
     * history.
     */
    protected abstract boolean isRegisterFlow();

    protected abstract boolean isLoginFlow();
}
