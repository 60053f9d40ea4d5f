// Stand-in for the NetEase URS sign-in SDK: holds no keys; every call answers through the URSAPICallback on the main looper, and a sign-in keeps the account id and a new token in NEConfig.
package com.netease.loginapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;

import java.util.UUID;

public class URSdk {
    private final URSAPICallback callback;

    private URSdk(URSAPICallback callback) {
        this.callback = callback;
    }

    public static void createAPI(Context context, String productId, String serverPubKey, String clientPriKey) {
    }

    public static URSdk attach(URSAPICallback callback) {
        return new URSdk(callback);
    }

    public void requestInitMobApp() {
        answer(URSAPI.SDK_INIT, null);
    }

    public void aquireSmsCode(String mobile) {
        answer(URSAPI.AQUIRE_SMS_CODE, null);
    }

    public void vertifySmsCode(String mobile, String code, Object extra) {
        answer(URSAPI.VERTIFY_SMS_CODE, mobile);
    }

    public void requestURSLogin(String mobile, String code) {
        answer(URSAPI.LOGIN, mobile);
    }

    /** A sign-in keeps the account and a new token; the init gives the app an id if it has none. */
    private void answer(final URSAPI api, final String account) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account != null) {
                NEConfig.keep(account, UUID.randomUUID().toString());
            } else if (api == URSAPI.SDK_INIT && NEConfig.getId() == null) {
                NEConfig.keep(UUID.randomUUID().toString().replace("-", ""), null);
            }
            callback.onSuccess(api, null, null);
        });
    }
}
