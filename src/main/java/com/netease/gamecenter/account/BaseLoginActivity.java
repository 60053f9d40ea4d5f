/*
 * Drives SMS-code, URS and third-party (Wechat, Weibo, QQ) sign-in for an activity by sending
 * requests through the URS SDK and receiving their results through its own URSAPICallback methods.
 * onSuccess turns each SDK result into an id, token and login type for the subclass's
 * loginWithToken, while loginWithServer posts such a triple to the game server and, for
 * third-party accounts, fetches a nickname using the platform token kept in a field. Successful
 * logins end in finishLoginWithMessage, which runs token persistence, the account state broadcast
 * and onLoginSucceeded on the main thread. Two flags carry intent across asynchronous steps: one
 * waits for SDK initialization before opening the offline register page, the other waits for the
 * user to return from the SMS app.
 */
package com.netease.gamecenter.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.api.CommonResponse;
import com.netease.gamecenter.data.User;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.vo.SmsUnlockCode;
import com.netease.oauth.URSOauth;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.sina.AccessTokenKeeper;
import com.netease.oauth.tencent.QQAccessTokenKeeper;
import com.netease.oauth.tencent.QQOauthAccessToken;
import com.netease.oauth.tencent.WechatAccessToken;
import com.netease.oauth.tencent.WechatAccessTokenKeeper;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import unnamed.LoginErrorHelper;
import unnamed.NoOpErrorHandler;
import unnamed.ActivityErrorHandler;
import unnamed.LoginResponse;
import unnamed.AccountManager;
import unnamed.AccountManager2;
import unnamed.ConfigCache;
import unnamed.NotificationPopup;
import unnamed.AccountRequest;
import unnamed.LogManager;

/**
 * Base activity that is also the callback target for every URS request and authorization it
 * starts, so results for all of them arrive in onSuccess and onError, keyed by the URSAPI value.
 */
public abstract class BaseLoginActivity extends SecondaryBaseActivity implements URSAPICallback {

    /**
     * Platform token objects captured in onSuccess for the matching authorization; loginWithServer
     * reads them to fetch a nickname, and completeLogin writes any that are non-null. They are set
     * only in onSuccess and never cleared in this class.
     */
    private WechatAccessToken wechatToken;
    private Oauth2AccessToken weiboToken;
    private QQOauthAccessToken qqToken;

    /**
     * True only between openOfflineRegister starting SDK initialization and the SDK_INIT result,
     * so an SDK_INIT success opens the register page only when this activity asked for it.
     */
    private boolean pendingSdkInit;
    /**
     * Set when the user leaves for the SMS app from the unlock dialog; onResume consumes it once
     * on return.
     */
    private boolean pendingSmsReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags start false on every creation, so a request from a destroyed instance is not
        // carried over.
        pendingSdkInit = false;
        pendingSmsReturn = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the SMS composer is treated as if the code had been sent; the flag is
        // cleared after the call so later resumes do not repeat it.
        if (pendingSmsReturn) {
            onSmsSent();
            pendingSmsReturn = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling so listeners refresh their account state even when
        // the login screen closes without a login.
        AccountManager2.getInstance().dispatchRefresh();
    }

    protected void openWebUrl() {
        String url = AccountManager2.getInstance().getFindPasswordUrl();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    protected void openOfflineRegister() {
        // With an id present the page opens at once; otherwise the same URL is built in onSuccess
        // under SDK_INIT, after the id exists.
        if (TextUtils.isEmpty(NEConfig.getId())) {
            // the page needs an SDK id, so initialize first and open it in onSuccess
            pendingSdkInit = true;
            URSdk.attach(this).requestInitMobApp();

        } else {
            String url = "http://security.example/yd/appin?module=offline&id=" + NEConfig.getId();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    protected void requestSmsCode(String phoneNumber) {
        URSdk.attach(this).aquireSmsCode(phoneNumber);
    }

    protected void verifySmsCode(String phoneNumber, String smsCaptcha) {
        // The third argument is passed as null; on success this leads to a phone-type
        // loginWithToken call using the id and token NEConfig then holds.
        URSdk.attach(this).vertifySmsCode(phoneNumber, smsCaptcha, null);
    }

    protected void loginWithUrs(String phoneNumber, String smsVerifyCode) {
        URSdk.attach(this).requestURSLogin(phoneNumber, smsVerifyCode);
    }

    public void authorizeWechat() {
        // Passing this as the callback means the Wechat result comes back through onSuccess as
        // AUTH_WX or through onError.
        URSOauth.obtain().authorize(this, AuthConfig.AuthChannel.WEIXIN, this);
    }

    public void authorizeWeibo() {
        URSOauth.obtain().authorize(this, AuthConfig.AuthChannel.SINAWEIBO, this);
    }

    public void authorizeQq() {
        URSOauth.obtain().authorize(this, AuthConfig.AuthChannel.QQ, this);
    }

    @Override
    public void onSuccess(URSAPI api, Object result, Object extra) {
        // the last argument of loginWithToken is the server's login type
        switch (api) {
            case SDK_INIT:
                if (pendingSdkInit) {
                    // Same URL as in openOfflineRegister, now built with the id set up by
                    // initialization.
                    String url = "http://security.example/yd/appin?module=offline&id=" + NEConfig.getId();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    // Cleared after opening so a later SDK_INIT success does not open the page a
                    // second time.
                    pendingSdkInit = false;
                }
                break;
            case AQUIRE_SMS_CODE:
                onSmsSent();
                break;
            case VERTIFY_SMS_CODE:
                loginWithToken(NEConfig.getId(), NEConfig.getToken(), User.LOGIN_TYPE_PHONE);
                break;
            case LOGIN:
                loginWithToken(NEConfig.getId(), NEConfig.getToken(), User.LOGIN_TYPE_EMAIL);
                break;
            case AUTH_WX: {
                OauthToken oauthToken = (OauthToken) result;
                // The cast relies on AUTH_WX results carrying a WechatAccessToken; Weibo and QQ
                // below make the same assumption for their own types.
                wechatToken = (WechatAccessToken) oauthToken.getOauthTokenObject();
                loginWithToken(NEConfig.getId(), oauthToken.getToken(), User.LOGIN_TYPE_WEIXIN);
            }
            break;
            case AUTH_SINA_WEIBO: {
                OauthToken oauthToken = (OauthToken) result;
                weiboToken = (Oauth2AccessToken) oauthToken.getOauthTokenObject();
                loginWithToken(NEConfig.getId(), oauthToken.getToken(), User.LOGIN_TYPE_WEIBO);
            }
            break;
            case AUTH_QQ: {
                OauthToken oauthToken = (OauthToken) result;
                qqToken = (QQOauthAccessToken) oauthToken.getOauthTokenObject();
                loginWithToken(NEConfig.getId(), oauthToken.getToken(), User.LOGIN_TYPE_QQ);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onError(URSAPI api, int event, int code, Object extra, Object extra1) {
        String message = "";
        // event kinds reported by the URS SDK
        switch (event) {
            case 536870912:
            case 1073741824: {
                message = LoginErrorHelper.getErrorMessageWithDetail(api, code, extra);
            }
            break;
            case 1610612736: {
                message = LoginErrorHelper.getLoginErrorMessage(api, code);
            }
            break;
            default:
                break;
        }
        switch (api) {
            case SDK_INIT: {
                // A failed initialization drops the pending register request, so a later SDK_INIT
                // success from elsewhere does not open the page.
                pendingSdkInit = false;
            }
            break;
            case AQUIRE_SMS_CODE: {
                // too many requests: the user has to send an unlock SMS first
                if (code == 411 && extra instanceof SmsUnlockCode) {
                    showSendSmsDialog(((SmsUnlockCode) extra).getNumber(), ((SmsUnlockCode) extra).getUnlockCode());
                    // Breaks early so the unlock dialog replaces, rather than follows, the generic
                    // error message.
                    break;
                }
                showMessage(message);
                break;
            }
            case VERTIFY_SMS_CODE:
            case LOGIN:
            case AUTH_WX:
            case AUTH_SINA_WEIBO:
            case AUTH_QQ: {
                // All login and authorization failures go to the subclass with the message built
                // above, which may be empty.
                handleUrsError(api, message);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Receives failures of SMS verification, URS login and the three authorizations, along with
     * the derived message.
     */
    protected abstract void handleUrsError(URSAPI api, String message);

    protected abstract void showMessage(String errorMessage);

    /**
     * Called from onSuccess with the SDK id, a token and a User login type.
     */
    protected abstract void loginWithToken(String id, String token, int type);

    /**
     * Called both when the SDK reports a code was sent and when the user returns from the SMS app.
     */
    protected abstract void onSmsSent();

    /**
     * Runs the server login on the IO scheduler and handles the result on the main thread, bound
     * to the activity lifecycle so results after destruction are dropped. A 200 response records
     * the login, then third-party accounts continue to a nickname fetch and other accounts finish
     * at once; any other code or a request error ends in onLoginFailed.
     */
    protected void loginWithServer(String id, String token, int type) {
        ApiService.getInstance().api
                .login(AccountRequest.create(id, token, type))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<LoginResponse>() {
                    @Override
                    public void call(LoginResponse loginResponse) {
                        if (loginResponse.retCode == 200) {
                            AccountManager.onLoginSuccess(loginResponse.user, loginResponse.token);
                            // Third-party logins fetch a nickname with the token stored by
                            // onSuccess, and each fetch finishes the login itself with a message;
                            // if the matching token field is null, nothing further runs in this
                            // branch.
                            if (loginResponse.user.isThirdPartAccount()) {
                                if (loginResponse.user.isWeixinAccount()) {
                                    WechatAccessToken at = getWechatToken();
                                    if (at != null) {
                                        fetchWechatUserInfo(at.accessToken, at.openId, loginResponse.user.getTrueAccount());
                                    }
                                } else if (loginResponse.user.isWeiboAccount()) {
                                    Oauth2AccessToken at = getWeiboToken();
                                    if (at != null) {
                                        // The Weibo uid is held as a string and parsed to long
                                        // here for the Weibo user-info call.
                                        fetchWeiboUserInfo(at.getToken(), Long.parseLong(at.getUid()), loginResponse.user.getTrueAccount());
                                    }
                                } else if (loginResponse.user.isQQAccount()) {
                                    QQOauthAccessToken at = getQqToken();
                                    if (at != null) {
                                        fetchQqUserInfo(at.accessToken, at.openId, loginResponse.user.getTrueAccount());
                                    }
                                } else {
                                    finishLoginWithMessage("未知的登录类型");
                                }
                            } else {
                                // Non-third-party accounts record their account name in login
                                // history and finish with an empty message, so completeLogin skips
                                // the popup.
                                if (loginResponse.user != null && !TextUtils.isEmpty(loginResponse.user.getAccount())) {
                                    LoginErrorHelper.saveLoginHistory(loginResponse.user.getAccount());
                                }
                                finishLoginWithMessage("");
                            }
                        } else {
                            NotificationPopup.showError(BaseLoginActivity.this, LoginErrorHelper.getErrorMessage(loginResponse.retCode));
                            // Besides the shared failure path, this response code also resets
                            // NEConfig's init state.
                            if (loginResponse.retCode == 427) {
                                NEConfig.resetInitState();
                            }
                            onLoginFailed();
                        }
                    }
                }, new ActivityErrorHandler(this, true) {
                    @Override
                    public void onErrorFinished(int ydError) {
                        onLoginFailed();
                    }
                });
    }

    /**
     * Callers may arrive from callbacks on other threads, so completeLogin is run directly only
     * when already on the main looper and is otherwise posted with runOnUiThread.
     */
    private void finishLoginWithMessage(final String message) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            completeLogin(message);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    completeLogin(message);
                }
            });
        }
    }

    private void completeLogin(final String message) {
        // Each non-null token field is written through its platform's keeper, whichever login
        // produced it.
        if (shouldSaveTokens()) {
            if (wechatToken != null) {
                WechatAccessTokenKeeper.writeAccessToken(this, wechatToken);
            }
            if (weiboToken != null) {
                AccessTokenKeeper.writeAccessToken(this, weiboToken);
            }
            if (qqToken != null) {
                QQAccessTokenKeeper.writeAccessToken(this, qqToken);
            }
        }
        // The logged-in state is broadcast before the subclass callback, so listeners see it even
        // if onLoginSucceeded closes the activity.
        AccountManager2.getInstance().dispatchState(true, 0);
        // An empty message calls onLoginSucceeded at once; otherwise the popup is shown first and
        // the callback waits for it to be dismissed.
        if (TextUtils.isEmpty(message)) {
            onLoginSucceeded();
        } else {
            NotificationPopup.showNotification(this, message, new NotificationPopup.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onLoginSucceeded();
                }
            });
        }
    }

    /**
     * Lets the subclass decide whether platform tokens are persisted on a successful login.
     */
    protected abstract boolean shouldSaveTokens();

    /**
     * Wechat nickname lookup; success saves the nickname under the account and a failure saves
     * only the account, and both paths finish the login with the same success message.
     */
    private void fetchWechatUserInfo(String accessToken, String openId, final String account) {
        ApiService.getInstance().getWeixinApi().getUserInfo(accessToken, openId)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<CommonResponse>() {
                    @Override
                    public void call(CommonResponse commonResponse) {
                        String nickname = (String) commonResponse.getAdditionalProperties("nickname");
                        ConfigCache.saveNickname(account, nickname);
                        finishLoginWithMessage("登录成功");
                    }
                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int ydError) {
                        ConfigCache.saveAccount(account);
                        finishLoginWithMessage("登录成功");
                    }
                });
    }

    private void fetchQqUserInfo(String accessToken, String openId, final String account) {
        // The Tencent SDK UserInfo call needs a QQToken built from the stored access token and
        // openId.
        QQToken qqToken = new QQToken("YOUR_QQ_APP_ID");
        // The expiry argument is 90 days in seconds: 90 × 86400 = 7,776,000, passed as a string.
        qqToken.setAccessToken(accessToken, String.valueOf(java.util.concurrent.TimeUnit.DAYS.toSeconds(90)));
        qqToken.setOpenId(openId);
        UserInfo qqUserInfo = new UserInfo(BaseLoginActivity.this, qqToken);
        qqUserInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                String nickname = null;
                // A non-JSON result or a missing nickname key leaves nickname null, which leads to
                // the account-only branch below.
                if (o instanceof JSONObject) {
                    JSONObject json = (JSONObject) o;
                    try {
                        nickname = json.getString("nickname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (nickname != null) {
                    ConfigCache.saveNickname(account, nickname);
                    finishLoginWithMessage("登录成功");
                } else {
                    ConfigCache.saveAccount(account);
                    finishLoginWithMessage("登录成功");
                }
            }

            @Override
            public void onError(UiError uiError) {
                ConfigCache.saveAccount(account);
                finishLoginWithMessage("登录成功");
            }

            @Override
            public void onCancel() {
                ConfigCache.saveAccount(account);
                finishLoginWithMessage("登录成功");
            }
        });
    }

    /**
     * Weibo nickname lookup, reading the screen_name field; like the Wechat variant, success and
     * failure both finish the login with the success message.
     */
    private void fetchWeiboUserInfo(String accessToken, long uid, final String account) {
        ApiService.getInstance().getWeiboApi().getUserInfo(accessToken, uid)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<CommonResponse>() {
                    @Override
                    public void call(CommonResponse commonResponse) {
                        String nickname = (String) commonResponse.getAdditionalProperties("screen_name");
                        ConfigCache.saveNickname(account, nickname);
                        finishLoginWithMessage("登录成功");
                    }
                }, new NoOpErrorHandler() {
                    @Override
                    public void onErrorFinished(int ydError) {
                        ConfigCache.saveAccount(account);
                        finishLoginWithMessage("登录成功");
                    }
                });
    }

    protected abstract void onLoginSucceeded();

    protected abstract void onLoginFailed();

    /**
     * Shows the unlock instructions with the number and text from SmsUnlockCode. Cancel shows an
     * empty message, and confirming opens the SMS composer pre-filled, then marks pendingSmsReturn
     * so onResume can report the code as sent.
     */
    private void showSendSmsDialog(final String recipientNumber, final String smsContent) {
        LogManager.logPlain("needSendSMS, number: " + recipientNumber + ", content: " + smsContent);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("获取验证码超过次数限制，需要发送“" + smsContent + "”到“" + recipientNumber + "”才能收到验证码，是否前去发送？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showMessage("");
            }
        });
        builder.setPositiveButton("前去发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The sms: scheme plus the sms_body extra opens a composer addressed to the number
                // with the unlock text already filled in.
                String smsUrl = "sms:" + recipientNumber;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(smsUrl));
                intent.putExtra("sms_body", smsContent);
                startActivity(intent);
                // Set after startActivity so the next onResume, on returning from the SMS app,
                // calls onSmsSent.
                pendingSmsReturn = true;
            }
        });
        builder.show();
    }

    /**
     * The three getters expose the stored platform token objects; each stays null until its
     * authorization has succeeded in onSuccess.
     */
    protected WechatAccessToken getWechatToken() {
        return wechatToken;
    }

    protected Oauth2AccessToken getWeiboToken() {
        return weiboToken;
    }

    protected QQOauthAccessToken getQqToken() {
        return qqToken;
    }
}
