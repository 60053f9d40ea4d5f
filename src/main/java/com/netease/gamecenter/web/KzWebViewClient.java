/*
 * Sends every navigation in the web view to the app's Navigator first, and loads the url in the
 * web view only when the router declines it. Page start and finish toggle the loading view on a
 * WebActivity host. Page start also passes the url to KzWebJs for its token check.
 */
package com.netease.gamecenter.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.gamecenter.activity.WebActivity;
import com.netease.ypw.android.business.activity.BaseActivity;

import unnamed.AccountManager;
import unnamed.Navigator;
import unnamed.UriRouter;
import unnamed.UrlBuilder;

public class KzWebViewClient extends WebViewClient {

    public static final String KEY_ROUTER_RECURSION = "_recursion";
    private BaseActivity mActivity;
    private KzWebJs mJs;
    /**
     * Static, so it holds the last url intercepted by any instance.
     */
    public static String mNewUrl;

    public KzWebViewClient(BaseActivity activity, KzWebJs js) {
        super();
        mActivity = activity;
        mJs = js;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // the router gets the url marked as not opened outside; the web view loads the original one
        String routerUrl = new UrlBuilder().parse(url).addBoolParam("_web_outside", false).build();
        mNewUrl = url;

        // A false return from start means no route handled the url, so it falls through to loading
        // in the web view.
        if (!Navigator.builder()
                .setUriString(routerUrl)
                .addParam(KEY_ROUTER_RECURSION, 1)
                .start(mActivity)) {
            Uri uri = Uri.parse(url);
            if (uri!=null) {
                String scheme = uri.getScheme();
                if (scheme!=null) {
                    // Other schemes that the router declined are dropped, since the method still
                    // returns true; the comparison is case-sensitive.
                    if (scheme.equals("http") || scheme.equals("https")) {
                        if (UriRouter.isAllowedHost(url)) {
                            // The device token and ids are sent as headers only to hosts that
                            // UriRouter allows.
                            ArrayMap<String, String> extraHeaders = new ArrayMap<>();
                            extraHeaders.put("X-Ypw-Token", AccountManager.getDeviceToken().getBase64Value());
                            extraHeaders.put("UserID", AccountManager.getDeviceId());
                            extraHeaders.put("DevID", AccountManager.getDeviceIdBase64());
                            view.loadUrl(url, extraHeaders);
                        } else {
                            view.loadUrl(url);
                        }
                    }
                }
            }
        }
        // Returning true keeps the web view from loading the url itself, so every load goes
        // through the branches above.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mActivity instanceof WebActivity) {
            ((WebActivity) mActivity).hideLoadingView();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mJs.setPageUrl(url);
        if (mActivity instanceof WebActivity) {
            ((WebActivity) mActivity).showLoadingView();
        }
    }
}
