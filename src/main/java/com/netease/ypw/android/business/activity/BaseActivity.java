/*
 * Base activity for the app's screens, adding shared behaviour around the support activity
 * lifecycle. Every start, finish and handled back press overrides the window transition, and each
 * lifecycle step is reported to ActivityLifecycleDispatcher. A back press that arrives while
 * paused is stored and replayed in onResume. setContentView applies the StatusBarConfig returned
 * by getStatusBarConfig, which subclasses can override. The class also owns a lazily built
 * progress dialog, a LoadingView spliced into the content layout, a popup showing an AddingEffect,
 * and the trace zone values exposed through TraceZoneProvider.
 */
package com.netease.ypw.android.business.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.netease.ypw.android.business.trace.TraceZone;
import com.netease.ypw.android.business.view.AddingEffect;
import com.netease.ypw.android.business.view.LoadingView;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import unnamed.ActivityLifecycleDispatcher;
import unnamed.DensityUtil;
import unnamed.LoadingCallbacks;
import com.netease.gamecenter.R;
import unnamed.StatusBarUtils;
import unnamed.TraceZoneProvider;

public abstract class BaseActivity extends RxAppCompatActivity implements TraceZoneProvider {
    /**
     * traceMode starts as TRACE_MODE_AUTO; these values are only stored here and returned by
     * getTraceMode.
     */
    public static final int TRACE_MODE_MANUAL = 0;
    public static final int TRACE_MODE_AUTO  = 1;
    public static final int TRACE_MODE_FUNC = 2;

    protected Dialog progressDialog;

    private TraceZone mZone;

    /**
     * Set first in onPause and cleared first in onResume; onBackPressed reads it to decide whether
     * to defer.
     */
    private boolean mPaused = false;
    private boolean mDestroyed = false;
    /**
     * Remembers the dark-icon state last applied, so setStatusBarDarkMode is called only when the
     * wanted state changes.
     */
    private boolean mInDarkMode = false;
    private boolean mIsTransitionAnim = true;
    protected LoadingView loadingView;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread creating the
     * activity; message 0, sent by the progress dialog's back key, runs onBackPressed.
     */
    protected Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:
                    onBackPressed();
                    break;
            }
        }

    };
    /**
     * Set by a back press received while paused; onResume replays it once and clears it.
     */
    private boolean mIsBackOnPause = false;
    protected int traceMode = TRACE_MODE_AUTO;
    protected boolean traceReplace = false;
    protected TraceZone fromZone;

    public void setTransitionAnim(boolean isTransitionAnim) {
        this.mIsTransitionAnim = isTransitionAnim;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition only affects the transition started just before it, so it must
        // follow the super call.
        overrideTransition(false);
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overrideTransition(false);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overrideTransition(false);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overrideTransition(false);
    }

    @Override
    public void onBackPressed() {
        // isDestroyed here is this class's override, true only after onDestroy has run.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // While paused the press is only recorded; the navigation itself waits for onResume.
        if (mPaused) {
            mIsBackOnPause = true;
        } else {
            ActivityLifecycleDispatcher.getInstance().onActivityPaused(this);
            super.onBackPressed();
            overrideTransition(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overrideTransition(true);
    }

    /**
     * Closing uses the left-in/left-out pair and opening the right pair; with animations turned
     * off, passing 0, 0 removes the transition entirely.
     */
    protected void overrideTransition(boolean isclose) {
        if (mIsTransitionAnim) {
            if (isclose) {
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
            } else {
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
            }
        } else {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityLifecycleDispatcher.getInstance().onActivityCreated(this, savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mZone != null) {
            // Only the zone's uuid is written, under the key "zone_id", and only when a zone is
            // set.
            outState.putString("zone_id", mZone.uuid);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        updateStatusBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        updateStatusBar();
    }

    /**
     * A null config leaves the status bar untouched. A colour of 0 keeps the bar transparent.
     * Where dark mode is unsupported, a translucent black (alpha 0x55) is used instead of dark
     * icons.
     */
    public void updateStatusBar() {
        StatusBarConfig statusBarConfig = getStatusBarConfig();
        if (statusBarConfig != null) {
            if (statusBarConfig.lightStatusBar) {
                StatusBarUtils.setContentFitsSystemWindows(this, true);
            } else {
                StatusBarUtils.setContentFitsSystemWindows(this, false);
            }

            StatusBarUtils.setTransparentStatusBar(this);
            if (statusBarConfig.statusBarColor != 0) {
                StatusBarUtils.setStatusBarColor2(this, statusBarConfig.statusBarColor);
            }

            if (StatusBarUtils.isDarkModeSupported()) {
                if (statusBarConfig.darkStatusIcons) {
                    if (!mInDarkMode) {
                        StatusBarUtils.setStatusBarDarkMode(this, true);
                        mInDarkMode = true;
                    }
                } else {
                    if (mInDarkMode) {
                        StatusBarUtils.setStatusBarDarkMode(this, false);
                        mInDarkMode = false;
                    }
                }
            } else {
                StatusBarUtils.setStatusBarColor2(this, 0x55000000);
            }
        }
    }

    /**
     * Default is light, white background and dark icons; subclasses override to change it, or
     * return null to skip updateStatusBar.
     */
    public StatusBarConfig getStatusBarConfig() {
        return new StatusBarConfig(true, Color.WHITE, true);
    }

    @Override
    protected void onStart() {
        ActivityLifecycleDispatcher.getInstance().onActivityStarted(this);
        super.onStart();
    }

    @Override
    protected void onPause() {
        mPaused = true;
        ActivityLifecycleDispatcher.getInstance().onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        mPaused = false;
        ActivityLifecycleDispatcher.getInstance().onActivityResumed(this);
        super.onResume();
        // Runs after mPaused is cleared and super.onResume, so the replayed press passes the pause
        // check and navigates.
        if (mIsBackOnPause) {
            onBackPressed();
            mIsBackOnPause = false;
        }
    }

    public abstract String getScreenName();

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the popup's window is not left attached to a finished
        // activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        ActivityLifecycleDispatcher.getInstance().onActivityDestroyed(this);
        super.onDestroy();
        mDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Deprecated
    public void showProgressDialog() {
        showProgressDialog(true);
    }

    /**
     * The dialog is built only on the first call, so the isCancel captured by its key listener and
     * setCancelable stays fixed for later calls, which only show it.
     */
    public void showProgressDialog(final boolean isCancel) {
        if (progressDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
            progressDialog = new Dialog(this, R.style.loading_dialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Both key events are consumed; on release the dialog closes and, 100 ms
                    // later, message 0 runs onBackPressed on the activity.
                    if (keyCode == KeyEvent.KEYCODE_BACK && isCancel) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            dialog.dismiss();
                            messageHandler.sendEmptyMessageDelayed(0, 100);
                        }
                        return true;
                    }
                    return false;
                }
            });
            progressDialog.setCancelable(isCancel);
            // An 80 dp square box for the loading layout.
            int px = DensityUtil.dp2px(80);
            RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(px, px);
            progressDialog.setContentView(view, pl);
        }

        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A popup still showing keeps its references, so the effect's end or onDestroy dismisses it.
        if (popupWindow == null || !popupWindow.isShowing()) {
            popupWindow = null;
            addingEffect = null;
        }
    }

    public void showLoadingView(LoadingCallbacks.LoadListener listener) {
        showLoadingView(listener, null, true);
    }

    public void showLoadingView(LoadingCallbacks.LoadListener listener, boolean isFullscreen) {
        showLoadingView(listener, null, isFullscreen);
    }

    /**
     * A passed view replaces the field; otherwise a LoadingView is built once and inserted. If the
     * content's first child is a RelativeLayout, the view is centred in it; otherwise that child
     * is moved into a new RelativeLayout with the loading background, with the loading view placed
     * on top. If the content is not a ViewGroup, the view is created but never attached. Every
     * call then restarts loading with the new listener.
     */
    public void showLoadingView(LoadingCallbacks.LoadListener listener, LoadingView loadingView, boolean isFullscreen) {
        if (loadingView != null) {
            this.loadingView = loadingView;
        }

        if (this.loadingView == null) {
            this.loadingView = new LoadingView(this);
            View contentView = findViewById(android.R.id.content);
            if (contentView instanceof ViewGroup) {
                View topView = ((ViewGroup) contentView).getChildAt(0);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // -1 equals RelativeLayout.TRUE, enabling the centring rule.
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

                if (topView instanceof RelativeLayout) {
                    ((RelativeLayout) topView).addView(this.loadingView, lp);
                } else {
                    RelativeLayout contentLoadingLayout = new RelativeLayout(this);
                    contentLoadingLayout.setBackgroundColor(getResources().getColor(R.color.ColorBgLoadingView));

                    ((ViewGroup) contentView).removeViewAt(0);
                    ((ViewGroup) contentView).addView(contentLoadingLayout, 0);

                    RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    contentLoadingLayout.addView(topView, temp);

                    contentLoadingLayout.addView(this.loadingView, lp);
                }
            }
        }
        this.loadingView.setFullScreen(isFullscreen);
        this.loadingView.setOnLoadListener(listener);
        this.loadingView.restartLoading();
    }

    public void closeLoadingView() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    public void showLoadingError() {
        if (loadingView != null) {
            loadingView.showDefaultError();
            loadingView.setNetworkError();
        }
    }

    public void showLoadingError(int errorCode) {
        if (loadingView != null) {
            loadingView.showDefaultError();
            // Negative codes are shown as network errors; zero and above go to the server error
            // display with the code.
            if (errorCode < 0) {
                loadingView.setNetworkError();
            } else {
                loadingView.setServerError(errorCode);
            }
        }
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void startShare(final String type, final String title, final String description, final String imageUrl) {

    }

    /**
     * Uses the same wrapping as showLoadingView without the background colour; after the first
     * wrap the top child is a RelativeLayout, so later calls add directly into it.
     */
    public void addCustomizeView(View view) {
        if (view != null) {
            View contentView = findViewById(android.R.id.content);
            if (contentView instanceof ViewGroup) {
                View topView = ((ViewGroup) contentView).getChildAt(0);
                if (topView instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((RelativeLayout) topView).addView(view, lp);
                } else {
                    RelativeLayout contentLoadingLayout = new RelativeLayout(this);

                    ((ViewGroup) contentView).removeViewAt(0);
                    ((ViewGroup) contentView).addView(contentLoadingLayout, 0);

                    RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    contentLoadingLayout.addView(topView, temp);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    contentLoadingLayout.addView(view, params);
                }
            }
        }
    }

    /**
     * Shared by both effect methods; cleared by dismissAddingCreditEffect, by closeProgressDialog
     * when not showing, and dismissed in onDestroy.
     */
    PopupWindow popupWindow;
    AddingEffect addingEffect;

    public void showAddingEffect(AddingEffect addingEffect, View anchor, int xOffset, int yOffset) {
        // An effect already held is kept, so a different effect passed while the field is set is
        // ignored.
        if (this.addingEffect == null) {
            this.addingEffect = addingEffect;
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this.addingEffect, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        if (!popupWindow.isShowing()) {
            // yOffset is negated, so a positive value moves the popup up from the anchor.
            popupWindow.showAsDropDown(anchor, xOffset, -yOffset);
        }
        this.addingEffect.startAnimation();
    }

    public void showAddingCreditEffect(int credit, View anchor, int xOffset, int yOffset) {
        if (addingEffect == null) {
            // The credit is set only when the effect is created; repeated calls before a dismissal
            // keep the first value.
            addingEffect = new AddingEffect(this, R.layout.effect_adding_credit);
            addingEffect.setValue(credit);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(addingEffect, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        if (!popupWindow.isShowing()) {
            // Shifted a further 18 dp left and 52 dp up from the given offsets.
            popupWindow.showAsDropDown(anchor, xOffset - DensityUtil.dp2px(18), -yOffset - DensityUtil.dp2px(52));
        }
        addingEffect.startAnimation();
    }

    public void dismissAddingCreditEffect() {
        // Skipped while finishing; if dismiss throws IllegalArgumentException, the fields keep
        // their references.
        if (popupWindow != null && !isFinishing()) {
            try {
                popupWindow.dismiss();
                popupWindow = null;
                addingEffect = null;
            } catch (IllegalArgumentException ignored){

            }
        }
    }

    @Override
    public TraceZone getZone() {
        return mZone;
    }

    public void setZone(TraceZone zone) {
        mZone = zone;
    }

    public void traceScreen() {

    }

    public TraceZone getFromZone() {
        return fromZone;
    }

    public int getTraceMode() {
        return traceMode;
    }

    public boolean isTraceReplace() {
        return traceReplace;
    }

    /**
     * An inner class, so instances need an enclosing activity, as in getStatusBarConfig.
     */
    public class StatusBarConfig {
        public boolean lightStatusBar;
        public int statusBarColor;
        public boolean darkStatusIcons;

        public StatusBarConfig(boolean lightStatusBar, int statusBarColor, boolean darkStatusIcons) {
            this.lightStatusBar = lightStatusBar;
            this.statusBarColor = statusBarColor;
            this.darkStatusIcons = darkStatusIcons;
        }
    }
}
