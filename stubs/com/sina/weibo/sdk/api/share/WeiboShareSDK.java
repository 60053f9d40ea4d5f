// Stand-in for the Weibo SDK 3.x: accepts a share, keeps the last request and answers success to the activity (an IWeiboHandler.Response) on the main looper, through handleWeiboResponse as the Weibo app's reply would.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class WeiboShareSDK {
    public static SendMultiMessageToWeiboRequest lastRequest;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return true;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) return false;
                handler.onResponse(new BaseResponse(intent.getIntExtra("_weibo_resp_errcode", 0), intent.getStringExtra("_weibo_resp_errstr")));
                return true;
            }

            public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request) {
                lastRequest = request;
                if (activity instanceof IWeiboHandler.Response) {
                    new Handler(Looper.getMainLooper()).post(() -> handleWeiboResponse(new Intent().putExtra("_weibo_resp_errcode", 0), (IWeiboHandler.Response) activity));
                }
                return true;
            }
        };
    }
}
