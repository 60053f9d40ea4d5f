/*
 * Bridges page JavaScript to the hosting activity. Bridge methods run off the main thread, so
 * setPageTitle and shareThis post their work to the main thread through an Observable. chooseImg
 * opens an image picker with a fixed request code. The activity must forward the picker's result
 * to onActivityResult, which base64-encodes the picked image and hands it to the page's
 * KzWebviewChooseImgResult function. getYpwToken answers only for pages that mPageUrl, set by
 * KzWebViewClient, marks as the app's own.
 */
package com.netease.gamecenter.web;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.ypw.android.business.activity.BaseActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.AccountManager;
import unnamed.FileUtil;
import unnamed.ImageUtils;
import unnamed.UriRouter;
import unnamed.UrlRoutes;

public class KzWebJs {
    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    private static final int EVENT_FROM_GARRERY = 7777;
    private BaseActivity mActivity;
    /** The page the web view is loading, set by KzWebViewClient as each page starts. */
    private volatile String mPageUrl;

    public KzWebJs(BaseActivity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void setPageTitle(final String title) {
        Observable.just(new Object())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        mActivity.setTitle(title);
                    }
                });

    }

    @JavascriptInterface
    public void chooseImg() {
        chosePic();
    }

    @JavascriptInterface
    public boolean isSupportSchemeHost(String url) {
        return UriRouter.isAllowedHost(url);

    }

    public void setPageUrl(String url) {
        mPageUrl = url;
    }

    /** The device token, for the app's own pages only; other pages get null. */
    @JavascriptInterface
    public String getYpwToken() {
        // mPageUrl is written on the main thread in onPageStarted and read here on the bridge
        // thread; volatile makes the latest write visible.
        if (!UrlRoutes.isAppPage(mPageUrl)) {
            return null;
        }
        return AccountManager.getDeviceToken().getBase64Value();
    }

    @JavascriptInterface
    public void shareThis(final String shareURL, final String thumbURL, final String title, final String content) {
        Observable.just(new Object())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        mActivity.startShare(shareURL, thumbURL, title, content);
                    }
                });
    }

    @JavascriptInterface
    public void onClose(String jsonString) {
        // The result extra is set only for a non-null argument, and the activity finishes either
        // way.
        if (mActivity != null) {
            if (jsonString != null) {
                Intent intent = new Intent();
                intent.putExtra("ret_info", jsonString);
                mActivity.setResult(android.app.Activity.RESULT_OK, intent);
            }
            mActivity.finish();
        }
    }

    private void chosePic() {
        ImageUtils.pickImage(mActivity, EVENT_FROM_GARRERY);
    }

    private String afterChosePic(Intent data) {
        String base64Image = null;
        Uri originUri = data.getData();
        if (originUri != null) {
            byte[] imgBytes = FileUtil.readUriBytes(originUri);
            if (imgBytes != null) {
                // NO_WRAP keeps the output on one line, and the base64 alphabet has no quote
                // character, so the string fits inside the single-quoted JavaScript literal built
                // in onActivityResult.
                base64Image = Base64.encodeToString(imgBytes, Base64.NO_WRAP);
            }
        }
        return base64Image;
    }

    public void onActivityResult(WebView webview, int requestCode, int resultCode, Intent data) {
        if (requestCode == EVENT_FROM_GARRERY && resultCode == android.app.Activity.RESULT_OK) {
            String encodedImg = afterChosePic(data);
            // A cancelled pick, a missing uri or unreadable bytes produce no call, so the page
            // gets no callback when the pick fails.
            if (!TextUtils.isEmpty(encodedImg)) {
                webview.loadUrl("javascript:KzWebviewChooseImgResult('" + encodedImg + "')");
            }
        }
    }


}
