/*
 * Shows a web page in a WebView, opened through the static startWeb overloads. Each overload packs
 * the URL, title, layout flags, share fields and danmaku settings into Intent extras, and onCreate
 * reads them back under the same keys. The launcher goes through createIntent, which picks this
 * class or the transparent subclass. onCreate then builds the app bar, configures the WebView and
 * shares one KzWebJs between the WebViewClient, the "Kzweb" JavaScript object and
 * onActivityResult. It may also attach a DanmakuPresenter before loading the URL. The lifecycle
 * callbacks forward pause, resume and destroy to both the page and the presenter.
 */
package com.netease.gamecenter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.danmaku.KzDanmakuView;
import com.netease.gamecenter.share.SharePlatform;
import com.netease.gamecenter.share.content.BaseContent;
import com.netease.gamecenter.web.KzWebJs;
import com.netease.gamecenter.web.KzWebViewClient;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.activity.SecondaryBaseActivity;
import com.netease.ypw.android.business.view.LoadingView;

import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.io.File;

import unnamed.AccountManager;
import unnamed.DanmakuPresenter;
import unnamed.DetailedContent;
import unnamed.DrawableUtils;
import unnamed.ShareHelper;
import unnamed.ShareImages;
import unnamed.UrlRoutes;

public class WebActivity extends SecondaryBaseActivity {

    /**
     * Result code that makes onActivityResult reload the page for any request code, after KzWebJs
     * has already seen the result.
     */
    public static final int RESULT_WEB_REFASH = 0x1234;
    private View mBack;
    private WebView mWebView;
    private KzWebJs mJs;
    private LoadingView mLoadingView;
    /**
     * Set from the "transparent" extra. When true, onCreate skips all app bar setup, so mBack and
     * the app bar listeners stay unset.
     */
    private Boolean mIsTransparent = false;
    /**
     * Full-screen mode picks a different layout and back-icon tint. It also lets hideLoadingView
     * turn the app bar transparent.
     */
    private Boolean mIsFullScreen = false;
    /**
     * When false, showLoadingView and hideLoadingView never touch the loading view.
     */
    private Boolean mIsNeedLoading = false;
    //分享相关
    private boolean mNeedShare = false;
    /**
     * The four share fields come from extras and are passed unchanged to startShare by
     * mOnShareClick.
     */
    private String mShareURL;
    private String mShareTitle;
    private String mShareContent;
    private String mShareThumbURL;
    //弹幕相关
    private boolean mIsEnableDanmaku = false;
    /**
     * onCreate overwrites this with getStringExtra, which yields null for launches that never put
     * "danmakuSubType", so the empty default does not survive onCreate.
     */
    private String mDanmakuSubType = "";
    /**
     * Stays 0 when the extra is absent.
     */
    private int mDanmakuId;
    private KzDanmakuView mDanmakuView;
    private DanmakuPresenter mDanmakuPresenter;
    /**
     * Page address from the "url" extra. It is recorded on getZone() and loaded only when
     * non-empty.
     */
    private String url;

    @Override
    public String getScreenName() {
        return "inside_web";
    }

    /**
     * Only this overload sets "fullScreen" and "needLoading". Every other launch leaves both false
     * in onCreate.
     */
    public static void startWeb(Activity fromActivity, String path, boolean shouldOverrideTransition,
                                String title, boolean isFullScreen, boolean isNeedLoading) {
        Intent i = createIntent(fromActivity, shouldOverrideTransition);
        i.putExtra("url", path);
        i.putExtra("transparent", shouldOverrideTransition);
        i.putExtra("title", title);
        i.putExtra("fullScreen", isFullScreen);
        i.putExtra("needLoading", isNeedLoading);
        fromActivity.startActivity(i);
    }

    /**
     * Accepts any Context. createIntent only turns off the caller's transition animation when the
     * context is a BaseActivity.
     */
    public static void startWeb(Context context, String path, boolean shouldOverrideTransition) {
        Intent i = createIntent(context, shouldOverrideTransition);
        i.putExtra("url", path);
        i.putExtra("transparent", shouldOverrideTransition);
        context.startActivity(i);
    }

    /**
     * Started for a result, so this activity's setResult value reaches the caller's
     * onActivityResult with requestCode.
     */
    public static void startWeb(Activity fromActivity, int requestCode, String path,
                                boolean shouldOverrideTransition, String title) {
        Intent i = createIntent(fromActivity, shouldOverrideTransition);
        i.putExtra("url", path);
        i.putExtra("transparent", shouldOverrideTransition);
        i.putExtra("title", title);
        fromActivity.startActivityForResult(i, requestCode);
    }

    /**
     * 带分享按钮的WebActivity
     */
    public static void startWeb(Activity activity, String url, boolean shouldOverrideTransition,
                                boolean needShare, String shareUrl, String shareTitle, String shareContent,
                                String shareThumbUrl) {
        // Passes an empty title, so onCreate skips setTitle. Danmaku is off with id 0.
        startWeb(activity, url, shouldOverrideTransition, "", needShare,
                shareUrl, shareTitle, shareContent, shareThumbUrl, false, "", 0);
    }

    public static void startWeb(Activity activity, String url, boolean shouldOverrideTransition, String title,
                                boolean needShare, String shareUrl, String shareTitle, String shareContent, String shareThumbUrl) {
        startWeb(activity, url, shouldOverrideTransition, title, needShare, shareUrl, shareTitle, shareContent, shareThumbUrl, false, "", 0);
    }


    /**
     * Same as the overload below but with an empty title.
     */
    public static void startWeb(Activity activity, String url, boolean shouldOverrideTransition,
                                boolean needShare, String shareUrl, String shareTitle, String shareContent,
                                String shareThumbUrl, boolean isEnableDanmaku,
                                String danmakuSubType, int danmakuId) {
        startWeb(activity, url, shouldOverrideTransition, "", needShare,
                shareUrl, shareTitle, shareContent, shareThumbUrl, isEnableDanmaku, danmakuSubType, danmakuId);
    }

    /**
     * Every share and danmaku overload ends here. Neither "fullScreen" nor "needLoading" is set,
     * so both read as false.
     */
    public static void startWeb(Activity activity, String url, boolean shouldOverrideTransition, String title,
                                boolean needShare, String shareUrl, String shareTitle, String shareContent,
                                String shareThumbUrl, boolean isEnableDanmaku,
                                String danmakuSubType, int danmakuId) {
        Intent i = createIntent(activity, shouldOverrideTransition);
        i.putExtra("url", url);
        i.putExtra("transparent", shouldOverrideTransition);
        i.putExtra("title", title);
        i.putExtra("needShare", needShare);
        i.putExtra("shareUrl", shareUrl);
        i.putExtra("shareTitle", shareTitle);
        i.putExtra("shareContent", shareContent);
        i.putExtra("shareThumbUrl", shareThumbUrl);
        i.putExtra("isEnableDanmaku", isEnableDanmaku);
        i.putExtra("danmakuSubType", danmakuSubType);
        i.putExtra("danmakuId", danmakuId);
        activity.startActivity(i);
    }

    /**
     * Transparent launches target the WebTransparentActivity subclass and call
     * setTransitionAnim(false) on the caller when it is a BaseActivity. Otherwise this class is
     * used.
     */
    private static Intent createIntent(Context context, boolean shouldOverrideTransition) {
        Intent intent;
        if (shouldOverrideTransition) {
            intent = new Intent(context, WebTransparentActivity.class);
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).setTransitionAnim(false);
            }
        } else {
            intent = new Intent(context, WebActivity.class);
        }
        return intent;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate because the transparent branch must call
        // setTheme before super.onCreate and setContentView for the theme to apply.
        mIsTransparent = getIntent().getBooleanExtra("transparent", false);
        mIsFullScreen = getIntent().getBooleanExtra("fullScreen", false);
        mIsNeedLoading = getIntent().getBooleanExtra("needLoading", false);
        String title = getIntent().getStringExtra("title");
        // Only a non-empty title replaces the current one. Otherwise the WebChromeClient may later
        // adopt the page's title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        Intent intent = getIntent();
        mNeedShare = intent.getBooleanExtra("needShare", false);
        mShareURL = intent.getStringExtra("shareUrl");
        mShareTitle = intent.getStringExtra("shareTitle");
        mShareContent = intent.getStringExtra("shareContent");
        mShareThumbURL = intent.getStringExtra("shareThumbUrl");
        mIsEnableDanmaku = intent.getBooleanExtra("isEnableDanmaku", false);
        mDanmakuSubType = intent.getStringExtra("danmakuSubType");
        mDanmakuId = intent.getIntExtra("danmakuId", 0);
        url = getIntent().getStringExtra("url");
        // The transparent branch loads its own layout and wires no back icon, share button or app
        // bar colours.
        if (mIsTransparent) {
            setTheme(R.style.TransparentTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_web_transparent);
            setTransitionAnim(false);
        } else {
            if (mIsFullScreen) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_web_full_screen);
            } else {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_web);
            }
            // Forces the window out of full-screen mode for both non-transparent layouts.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Drawable shareDrawable = null;
            if (mNeedShare) {
                shareDrawable = DrawableUtils.getTintedDrawableById(
                        R.drawable.icon_72_share, R.color.ColorIconSecondary);
            }
            StateListDrawable danmakuOnDrawable = null;
            if (mIsEnableDanmaku) {
                // A StateListDrawable uses the first state set that matches. The empty set matches
                // every state, so it must be added after the selected entry, or the "off" icon
                // would always win.
                danmakuOnDrawable = new StateListDrawable();
                danmakuOnDrawable.addState(new int[]{android.R.attr.state_selected},
                        DrawableUtils.getTintedDrawableById(R.drawable.icon_72_danmu_on, R.color.ColorIconSecondary));
                danmakuOnDrawable.addState(new int[]{},
                        DrawableUtils.getTintedDrawableById(R.drawable.icon_72_danmu_off, R.color.ColorIconSecondary));
            }
            // When there is no share icon, the danmaku icon moves into the share slot. For
            // example, with share off and danmaku on, shareDrawable becomes the state list and
            // danmakuOnDrawable becomes null. This matches the later choice of appBarButton3 for
            // the danmaku listener.
            if (shareDrawable == null) {
                shareDrawable = danmakuOnDrawable;
                danmakuOnDrawable = null;
            }
            // Full screen uses the inverted back-icon tint, a toolbar background colour and no
            // divider. hideLoadingView later clears that background.
            if (mIsFullScreen) {
                initAppBar(R.id.activity_web_appbar, DrawableUtils.getTintedDrawableById(
                        R.drawable.icon_72_goback, R.color.ColorIconInvert), getTitle().toString(), null, danmakuOnDrawable, shareDrawable, "");
                appBar.setBackgroundColor(getResources().getColor(R.color.ColorBgToolBar));
                appBarLine.setVisibility(View.GONE);
            } else {
                initAppBar(R.id.activity_web_appbar, DrawableUtils.getTintedDrawableById(
                        R.drawable.icon_72_goback, R.color.ColorIconSecondary), getTitle().toString(), null, danmakuOnDrawable, shareDrawable, "");
            }
            // mListener tells the back icon apart by comparing references with mBack.
            mBack = appBarIcon;
            mBack.setOnClickListener(mListener);
            if (mNeedShare) {
                appBarButton3.setOnClickListener(mOnShareClick);
            }
        }
        // Attaches the loaded URL as a "url" property on getZone().
        getZone().addProperties("url", url);
        mWebView = (WebView) findViewById(R.id.activity_web_webview);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        // The same KzWebJs instance backs the WebViewClient, the "Kzweb" JavaScript object and
        // onActivityResult forwarding.
        mJs = new KzWebJs(this);
        mWebView.setWebViewClient(new KzWebViewClient(this, mJs));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's title is applied only while the activity has no title of its own.
                if (TextUtils.isEmpty(getTitle()) && !TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Mixed-content modes exist only from Lollipop. Compatibility mode lets an HTTPS page load
        // some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Together with setBuiltInZoomControls(true), this enables pinch zoom while hiding the
        // on-screen zoom buttons.
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.addJavascriptInterface(mJs, "Kzweb");
        // The danmaku button follows the slot shift above: appBarButton2 when share holds
        // appBarButton3, otherwise appBarButton3. It starts selected, so the "on" icon shows. Each
        // click toggles the presenter and syncs the selected state with isShowing().
        if (mIsEnableDanmaku) {
            //如果开启弹幕就初始化弹幕控件
            mDanmakuView = (KzDanmakuView) findViewById(R.id.sv_danmaku);
            mDanmakuPresenter = new DanmakuPresenter(this, mDanmakuView, mDanmakuId, mDanmakuSubType, true);
            View danmakuButton;
            if (mNeedShare) {
                danmakuButton = appBarButton2;
            } else {
                danmakuButton = appBarButton3;
            }
            danmakuButton.setSelected(true);
            danmakuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guards against a presenter cleared or never created before the click
                    // arrives.
                    if (mDanmakuPresenter != null) {
                        mDanmakuPresenter.toggleVisibility();
                        view.setSelected(mDanmakuPresenter.isShowing());
                    }
                }
            });
        }
        // A null or empty URL leaves the WebView blank. Token and device-ID headers are added only
        // for URLs that UrlRoutes.isAppPage accepts. Other URLs load with an empty header map.
        if (!(TextUtils.isEmpty(url))) {
            ArrayMap<String, String> headerMap = new ArrayMap<>();
            if (UrlRoutes.isAppPage(url)) {
                headerMap.put("X-Ypw-Token", AccountManager.getDeviceToken().getBase64Value());
                headerMap.put("UserID", AccountManager.getDeviceId());
                headerMap.put("DevID", AccountManager.getDeviceIdBase64());
            }
            mWebView.loadUrl(url, headerMap);
        }
    }

    @Override
    protected void onPause() {
        // Pausing runs in this order: danmaku playback stops, then the page's global
        // KzWebviewOnPause function is called, and only then is the WebView itself paused.
        if (mDanmakuPresenter != null) {
            mDanmakuPresenter.pausePlayback();
        }
        mWebView.loadUrl("javascript:KzWebviewOnPause()");
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resume reverses the pause order. The WebView is resumed first, then KzWebviewOnResume is
        // called on the page, and danmaku playback restarts last.
        super.onResume();
        mWebView.onResume();
        mWebView.loadUrl("javascript:KzWebviewOnResume()");
        if (mDanmakuPresenter != null) {
            mDanmakuPresenter.resumePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the danmaku presenter and destroys the WebView before base teardown. mWebView is
        // null afterwards.
        if (mDanmakuPresenter != null) {
            mDanmakuPresenter.reset();
        }
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }

    /**
     * Shares a promotion-type DetailedContent with id 0. The function ignores the chosen platform,
     * so every platform gets an image built from the same thumbURL.
     */
    @Override
    public void startShare(String shareURL, final String thumbURL, final String shareTitle,
                           final String shareContent) {
        DetailedContent content = new DetailedContent(BaseContent.ContentType.CONTENT_TYPE_PROMOTION,
                0, shareTitle, shareContent, shareURL);
        ShareHelper.showShareDialog(this, content, new Function<SharePlatform, SingleSource<File>>() {
            @Override
            public SingleSource<File> apply(SharePlatform sharePlatform) throws Exception {
                return ShareImages.createSingleFromUrl(thumbURL);
            }
        });
    }

    /**
     * The back icon calls the base onBackPressed directly. A tap therefore closes the screen even
     * when the WebView has history, and it skips the danmaku reset done in onBackPressed.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBack) {
                WebActivity.super.onBackPressed();
            }
        }
    };

    private View.OnClickListener mOnShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startShare(mShareURL, mShareThumbURL, mShareTitle, mShareContent);
        }
    };

    /**
     * The back key first walks the WebView history. Only on the first page does it reset danmaku
     * and leave.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (mDanmakuPresenter != null) {
                mDanmakuPresenter.reset();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // KzWebJs sees every result before the base class does. RESULT_WEB_REFASH then reloads the
        // page whatever the request code.
        if (mJs != null) {
            mJs.onActivityResult(mWebView, requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_WEB_REFASH) {
            mWebView.reload();
        }
    }

    /**
     * Keeps the app bar text in step with the activity title. appBarTitle is null before
     * initAppBar runs and in the transparent layout, hence the check.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (appBarTitle != null) {
            appBarTitle.setText(title);
        }
    }

    /**
     * The loading view is hidden only if it is currently visible. In full-screen mode, the app bar
     * becomes transparent. From API 23, content is also laid out under the status bar, which gets
     * its own colour.
     */
    public void hideLoadingView() {
        if (mIsNeedLoading) {
            if (mLoadingView.getVisibility() == View.VISIBLE) {
                mLoadingView.setVisibility(View.GONE);
                mLoadingView.hideLoading();
            }
        }
        if (mIsFullScreen) {
            //更改状态栏
            appBar.setBackgroundColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(this.getResources().getColor(R.color.color_state_sign));
            }
        }
    }

    /**
     * Each call makes the view visible and restarts its loading animation.
     */
    public void showLoadingView() {
        if (mIsNeedLoading) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.restartLoading();
        }
    }

}
