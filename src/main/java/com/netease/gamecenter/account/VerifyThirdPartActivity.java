/*
 * Re-verifies a user whose account is a WeChat, Weibo or QQ account by having them authorize with
 * that third-party app again and checking that the new authorization belongs to the same
 * third-party user. onCreate shows a two-button dialog: continuing snapshots the locally stored
 * token for the account type and starts authorization, while canceling finishes. loginWithToken
 * compares the identifier of the freshly obtained token with that snapshot and, only on a match,
 * opens the payment-password screen. Leaving without a match reports a cancel to PaymentManager.
 */
package com.netease.gamecenter.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.loginapi.expose.URSAPI;
import com.netease.oauth.URSOauth;
import com.netease.oauth.sina.AccessTokenKeeper;
import com.netease.oauth.tencent.QQAccessTokenKeeper;
import com.netease.oauth.tencent.QQOauthAccessToken;
import com.netease.oauth.tencent.WechatAccessToken;
import com.netease.oauth.tencent.WechatAccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import unnamed.DialogUtils;
import unnamed.LoginErrorHelper;
import unnamed.PaymentManager;
import unnamed.ToastHelper;
import unnamed.AccountManager;

/**
 * 调用第三方客户端APP修改支付密码验证身份时
 */
public class VerifyThirdPartActivity extends BaseLoginActivity {
    /**
     * Tokens read from local storage just before reauthorization, later compared with the new
     * tokens; only the one matching the account type gets set.
     */
    private WechatAccessToken wechatToken2;
    private Oauth2AccessToken weiboToken2;
    private QQOauthAccessToken qqToken2;
    /**
     * Becomes true only when the new and stored identifiers match; onDestroy uses it to decide
     * whether to report a cancel.
     */
    private boolean verified = false;

    @Override
    public String getScreenName() {
        return "identity_verify";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        int resultType = getIntent().getIntExtra("type", 0);
        // The hint text is chosen from the "type" extra, 0 when absent.
        DialogUtils.showTwoButtonDialog(this, LoginErrorHelper.getPayPasswordHint(resultType),
                "继续设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each stored token is read before its authorize call, so it holds the
                        // earlier authorization to compare against; an account of none of the
                        // three types starts no authorization.
                        if (AccountManager.getCurrentUser().isWeixinAccount()) {
                            wechatToken2 = WechatAccessTokenKeeper.readAccessToken(VerifyThirdPartActivity.this);
                            authorizeWechat();
                        } else if (AccountManager.getCurrentUser().isWeiboAccount()) {
                            weiboToken2 = AccessTokenKeeper.readAccessToken(VerifyThirdPartActivity.this);
                            authorizeWeibo();
                        } else if (AccountManager.getCurrentUser().isQQAccount()) {
                            qqToken2 = QQAccessTokenKeeper.readAccessToken(VerifyThirdPartActivity.this);
                            authorizeQq();
                        }
                    }
                },
                "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                },
                false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to URSOauth so the third-party SDK can complete the authorization
        // started from the dialog.
        URSOauth.obtain().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers every unverified exit: the dialog's cancel button, an identity mismatch and a URS
        // error.
        if (!verified) {
            PaymentManager.getInstance().onVerifyCanceled();
        }
    }

    @Override
    protected void onSmsSent() {

    }

    @Override
    protected void showMessage(String msg) {

    }

    @Override
    protected void loginWithToken(String ursId, String ursToken, int loginType) {
        // RESULT_OK is set before, and regardless of, the identity check below.
        setResult(Activity.RESULT_OK);
        if (AccountManager.getCurrentUser().isWeixinAccount()) {
            WechatAccessToken wechatToken1 = getWechatToken();
            // The same openId means the same WeChat user authorized again; a different user leaves
            // verified false.
            if (wechatToken1.openId.equals(wechatToken2.openId)) {
                verified = true;
            }
        } else if (AccountManager.getCurrentUser().isWeiboAccount()) {
            Oauth2AccessToken weiboToken1 = getWeiboToken();
            // Weibo accounts are matched on uid rather than openId.
            if (weiboToken1.getUid().equals(weiboToken2.getUid())) {
                verified = true;
            }
        } else if (AccountManager.getCurrentUser().isQQAccount()) {
            QQOauthAccessToken qqToken1 = getQqToken();
            if (qqToken1.openId.equals(qqToken2.openId)) {
                verified = true;
            }
        }

        // Without a match, or for an account of none of the three types, an error toast shows and
        // the activity finishes on dismiss, so onDestroy reports a cancel.
        if (verified) {
            SetPayPswdActivity.start(VerifyThirdPartActivity.this, loginType, ursId, ursToken);
            finish();
        } else {
            ToastHelper.showError(VerifyThirdPartActivity.this, "验证失败，无法验证用户身份",
                    new ToastHelper.OnDismissListener() {
                @Override
                public void onDismiss() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onLoginSucceeded() {

    }

    @Override
    protected void onLoginFailed() {

    }

    @Override
    protected void handleUrsError(URSAPI api, String error) {
        // A URS error ends this flow: the activity finishes once the toast is dismissed.
        ToastHelper.showError(VerifyThirdPartActivity.this, error, new ToastHelper.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
    }

    @Override
    protected boolean shouldSaveTokens() {
        return false;
    }
}
