/*
 * Checks payment identity by making the user re-authorize the WeChat, Weibo or QQ account they are
 * logged in with. It then compares the fresh token's user id with the stored token's. onCreateView
 * saves the stored token and starts re-authorization without building a view. onSubmit compares
 * openId for WeChat and QQ or uid for Weibo. A match opens SetPayPswdActivity. A mismatch shows an
 * alert whose close also closes the page. The verified flag tells onDestroy whether to cancel the
 * pending payment verification.
 */
package com.netease.gamecenter.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.loginapi.expose.URSAPI;
import com.netease.oauth.sina.AccessTokenKeeper;
import com.netease.oauth.tencent.QQAccessTokenKeeper;
import com.netease.oauth.tencent.QQOauthAccessToken;
import com.netease.oauth.tencent.WechatAccessToken;
import com.netease.oauth.tencent.WechatAccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import unnamed.LoginManager;
import unnamed.PaymentManager;
import unnamed.ToastUtils;

public class VerifyThirdPartFragment extends BaseAccountFragment {
    @Override
    public String getFragmentName() {
        return "VerifyThirdPartFragment";
    }

    private WechatAccessToken wechatToken;
    private Oauth2AccessToken weiboToken;
    private QQOauthAccessToken qqToken;
    private boolean verified = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Remember the stored token so the re-authorized account can be compared against it
        if (LoginManager.getInstance().isWeixinAccount()) {
            wechatToken = WechatAccessTokenKeeper.readAccessToken(getContext());
            verifyWechat();
        } else if (LoginManager.getInstance().isWeiboAccount()) {
            weiboToken = AccessTokenKeeper.readAccessToken(getContext());
            verifyWeibo();
        } else if (LoginManager.getInstance().isQQAccount()) {
            qqToken = QQAccessTokenKeeper.readAccessToken(getContext());
            verifyQQ();
        }
        // No view is returned, so the page has no UI of its own. If the account is none of the
        // three types, no token is saved and no re-authorization starts.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exit without a matching identity cancels the pending payment verification.
        if (!verified) {
            PaymentManager.getInstance().onVerifyCanceled();
        }
    }

    @Override
    protected void onSubmit(String email, String code, int type) {
        if (LoginManager.getInstance().isWeixinAccount()) {
            WechatAccessToken token = getWechatToken();
            // The comparison uses the saved token's id; when the login type matches none of the
            // branches, verified stays false and the alert path runs.
            if (token.openId.equals(wechatToken.openId)) {
                verified = true;
            }
        } else if (LoginManager.getInstance().isWeiboAccount()) {
            Oauth2AccessToken token = getWeiboToken();
            if (token.getUid().equals(weiboToken.getUid())) {
                verified = true;
            }
        } else if (LoginManager.getInstance().isQQAccount()) {
            QQOauthAccessToken token = getQQToken();
            if (token.openId.equals(qqToken.openId)) {
                verified = true;
            }
        }
        // verified is set above before SetPayPswdActivity starts, so closing the page here does
        // not trigger the cancel in onDestroy.
        if (verified) {
            SetPayPswdActivity.start(getActivity(), type, email, code);
            closePage();
        } else {
            ToastUtils.showAlert(getActivity(), "验证失败，无法验证用户身份", new ToastUtils.OnCloseListener() {
                @Override
                public void onClose() {
                    closePage();
                }
            });
        }
    }

    @Override
    protected void onApiResult(URSAPI api) {
        // An API result closes the page after 800 ms posted on the window's decor view. It does
        // not set verified, so onDestroy cancels the verification unless onSubmit has already
        // matched.
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                closePage();
            }
        }, 800);
    }

    @Override
    protected void onSessionStart() {

    }

    @Override
    protected void onStateRefreshed() {

    }

    @Override
    protected boolean isRegisterFlow() {
        return false;
    }

    @Override
    protected boolean isLoginFlow() {
        return false;
    }
}
