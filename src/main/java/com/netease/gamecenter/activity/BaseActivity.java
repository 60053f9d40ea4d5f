/*
 * Shared activity base that applies a slide animation, or none, to each start, finish and back
 * press. It records pages with PageTracer, applies the saved night mode on each resume, and offers
 * a progress dialog, a loading view laid over the content, and a popup effect. mPaused defers a
 * back press that arrives while paused until onResume replays it. Retrofit calls queued through
 * enqueueCall are held weakly and cancelled in onDestroy. onDestroy also dismisses toasts and the
 * effect popup and clears the current-activity record if it still points to this activity.
 */
package com.netease.gamecenter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.trace.TraceZone;
import com.netease.gamecenter.view.AddingEffect;
import com.netease.gamecenter.view.LoadingView;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;

import unnamed.ActivityMonitor;
import unnamed.AppContext2;
import unnamed.CollectionUtils;
import unnamed.PageTracer;
import unnamed.SettingsHelper;
import unnamed.ToastUtils;

public abstract class BaseActivity extends RxAppCompatActivity {
    /**
     * Built once on first use, so the cancelable value from the first showProgressDialog call
     * stays for every later call.
     */
    protected Dialog progressDialog;
    protected LoadingView loadingView;
    private boolean mPaused = false;
    /**
     * Backs the isDestroyed override below; it turns true only after super.onDestroy has returned.
     */
    private boolean mDestroyed = false;
    private boolean mIsTransitionAnim = true;
    /**
     * Weak references keep calls out of the list's ownership; onDestroy skips entries whose call
     * has already been collected.
     */
    private List<WeakReference<Call>> mCallList = new ArrayList<>();
    // Message 0 performs a back press after the progress dialog was dismissed
    protected Handler backHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           if (msg.what == 0) {
                BaseActivity.this.onBackPressed();
            }
        }
    };

    protected abstract String getPageName();

    /**
     * Read at each later start, finish or back press, so changing it affects only transitions made
     * after the call.
     */
    public void setTransitionAnim(boolean isAnim) {
        this.mIsTransitionAnim = isAnim;
    }
    private boolean mIsBackOnPause = false;
    public TraceZone traceZone;
    public boolean autoLoadPage = true;
    public boolean useReplaceTrace = false;
    
    /**
     * Each start and finish override calls overridePendingTransition right after the super call,
     * because Android applies it only to the transition just requested.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (mIsTransitionAnim) {
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        } else {
            overridePendingTransition(0,0);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        if (mIsTransitionAnim) {
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        } else {
            overridePendingTransition(0,0);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        if (mIsTransitionAnim) {
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        } else {
            overridePendingTransition(0,0);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (mIsTransitionAnim) {
            overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
        } else {
            overridePendingTransition(0,0);
        }
    }

    @Override
    public void onBackPressed() {
        // isDestroyed here is this class's own flag, so back presses are ignored once finishing or
        // after onDestroy.
        if (!isFinishing() && !isDestroyed()) {
            // A back press while paused is deferred until onResume
            if (mPaused) {
                mIsBackOnPause = true;
            } else {
                // The tracer leaves the page before super.onBackPressed, which may finish the
                // activity.
                PageTracer.getInstance().leavePage();
                super.onBackPressed();
                if (mIsTransitionAnim) {
                    overridePendingTransition(R.anim.anim_fragment_in, R.anim.anim_fragment_out);
                } else {
                    overridePendingTransition(0,0);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mIsTransitionAnim) {
            overridePendingTransition(R.anim.anim_fragment_in, R.anim.anim_fragment_out);
        } else {
            overridePendingTransition(0,0);
        }
    }

    /**
     * trackPage runs inside onCreate, so autoLoadPage, useReplaceTrace and traceZone must be set
     * before super.onCreate runs for them to apply.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.getInstance().initRequest();
        if(autoLoadPage){
            trackPage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPaused = true;
    }

    // Replaces the night-mode bits of the resources' configuration with the given mode
    private void updateConfig(Activity activity, int mode) {
        Configuration newConfig = new Configuration(activity.getResources().getConfiguration());
        // Night bits are cleared before the mode is ORed in, so modes do not mix. For example,
        // uiMode 0x21 (normal type, night yes) with mode 0x10 (night no) becomes 0x01 and then
        // 0x11.
        newConfig.uiMode = newConfig.uiMode & (~Configuration.UI_MODE_NIGHT_MASK);
        int uiMode = newConfig.uiMode | mode;
        newConfig.uiMode = uiMode;
        activity.getResources().updateConfiguration(newConfig, null);
    }

    @Override
    protected void onResume() {
        // Applied on each resume, so a night-mode setting changed on another screen takes effect
        // when the user returns here.
        updateConfig(this, SettingsHelper.getNightMode());
        super.onResume();
        ActivityMonitor.getInstance().notifyResumed();
        AppContext2.setCurrentActivity(this);
        // mPaused must be cleared before the deferred back press is replayed; otherwise
        // onBackPressed would defer it again.
        mPaused = false;
        if (mIsBackOnPause) {
            mIsBackOnPause = false;
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Queued calls are cancelled and popups dismissed before super.onDestroy. mDestroyed is
        // set only after it, so isDestroyed still reads false during the super call.
        ToastUtils.dismissAll(this);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        for (WeakReference<Call> mCall : mCallList) {
            if (mCall != null && mCall.get() != null) {
                mCall.get().cancel();
            }
        }
        super.onDestroy();
        mDestroyed = true;
        // The record is cleared only while it still points here, so an activity resumed since then
        // keeps its entry.
        if (AppContext2.getCurrentActivity() != null && AppContext2.getCurrentActivity().get() == this) {
            AppContext2.setCurrentActivity(null);
        }
    }

    /**
     * Reports this class's flag instead of the platform's, so callers get the same answer on every
     * API level.
     */
    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void showProgressDialog() {
        showProgressDialog(true);
    }

    /**
     * The call is enqueued first and then remembered weakly, so onDestroy can cancel it if it has
     * not been collected.
     */
    public void enqueueCall(Call call, Callback callback) {
        call.enqueue(callback);
        mCallList.add(new WeakReference<>(call));
    }
    
    public void showProgressDialog(final boolean cancelable) {
        if (progressDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
            progressDialog = new Dialog(this, R.style.loading_dialog);
            progressDialog.setCanceledOnTouchOutside(false);
            // With a cancelable dialog, BACK is consumed on both down and up. On ACTION_UP the
            // dialog closes and message 0 is posted after 100 ms, so the activity's own back press
            // follows. Other keys, or BACK on a non-cancelable dialog, return false and are not
            // consumed.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean valid = true;
                    if (keyCode == KeyEvent.KEYCODE_BACK && cancelable) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            dialog.dismiss();
                            backHandler.sendEmptyMessageDelayed(0, 100);
                        }
                    } else {
                        valid = false;
                    }
                    return valid;
                }
            });
            progressDialog.setCancelable(cancelable);
            // The dialog content is an 80 dp square, converted to pixels for the current display.
            int len = CollectionUtils.dpToPx(80);
            progressDialog.setContentView(view, new RelativeLayout.LayoutParams(len, len));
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

    public void showLoadingView(LoadingView.OnLoadListener listener) {
        showLoadingView(listener, null, true);
    }

    public void showLoadingView(LoadingView.OnLoadListener listener, boolean fullScreen) {
        showLoadingView(listener, null, fullScreen);
    }

    /**
     * A view passed in replaces the stored one. Otherwise one is built once and attached. If the
     * content view is not a ViewGroup, the new view is kept but never added to the layout.
     */
    public void showLoadingView(LoadingView.OnLoadListener listener, LoadingView view, boolean fullScreen) {
        if (view != null) {
            loadingView = view;
        }
        if (loadingView == null) {
            loadingView = new LoadingView(this);
            View content = findViewById(android.R.id.content);

            // Put the loading view centered over the content, wrapping the content in a RelativeLayout if needed
            if (content instanceof ViewGroup) {
                View rootView = ((ViewGroup) content).getChildAt(0);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                if (rootView instanceof RelativeLayout) {
                    ((RelativeLayout) rootView).addView(loadingView, params);
                } else {
                    RelativeLayout relativeLayout = new RelativeLayout(this);
                    relativeLayout.setBackgroundColor(getResources().getColor(R.color.ColorBgLoadingView));
                    ((ViewGroup) content).removeViewAt(0);
                    ((ViewGroup) content).addView(relativeLayout, 0);
                    // rootView was detached from content just above; adding a view that still has
                    // a parent throws IllegalStateException.
                    relativeLayout.addView(rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    relativeLayout.addView(loadingView, params);
                }
            }
        }
        // Full-screen mode and the listener are set on every call, including calls that reuse an
        // existing loading view.
        loadingView.setFullScreen(fullScreen);
        loadingView.setOnLoadListener(listener);
        loadingView.show();
    }

    public void closeLoadingView() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }

    public void showLoadingError() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setNetworkError();
        }
    }

    /**
     * A negative value means a network failure. Zero or above is handed to the loading view as a
     * server error code, e.g. 500 goes to setServerError(500).
     */
    public void showLoadingError(int networkError) {
        if (loadingView != null) {
            loadingView.stopLoading();
            if (networkError < 0) {
                loadingView.setNetworkError();
            } else {
                loadingView.setServerError(networkError);
            }
        }
    }


    public boolean isPaused() {
        return mPaused;
    }

    public void startShare(String title, String text, String url, String imagePath) {
        return;
    }

    /**
     * One effect and one popup are shared by every effect method, so only one effect shows at a
     * time. closeProgressDialog clears them too when the popup is hidden.
     */
    AddingEffect addingEffect;
    PopupWindow popupWindow;

    /**
     * The passed effect is used only when none is stored; otherwise the stored effect plays again.
     * The popup is shown only if hidden, and yoff is negated, so a positive yoff lifts it above
     * the target.
     */
    public void showAddingEffect(AddingEffect effect, View target, int xoff, int yoff) {
        if (addingEffect == null) {
            addingEffect = effect;
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(addingEffect,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(target, xoff, -yoff);
        }
        addingEffect.play();
    }




    /**
     * The type is applied only when the effect is first built, so a repeat call with another type
     * replays the old value. The drop-down is shifted 18 dp left and 52 dp up from the given
     * offsets.
     */
    public void showAddingCreditEffect(int type, View target, int xoff, int yoff) {
        if (addingEffect == null) {
            addingEffect = new AddingEffect(this, R.layout.effect_adding_credit);
            addingEffect.setValue(type);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(addingEffect,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(target, xoff - CollectionUtils.dpToPx(18), -yoff - CollectionUtils.dpToPx(52));
        }
        addingEffect.play();
    }


    /**
     * Shows the popup centred on the content view, moved by the given pixel offsets.
     */
    public void showAddingCreditEffect(int type, int xoff, int yoff) {
        if (addingEffect == null) {
            addingEffect = new AddingEffect(this, R.layout.effect_adding_credit);
            addingEffect.setValue(type);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(addingEffect,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, xoff, yoff);
        }
        addingEffect.play();
    }

    /**
     * Nothing is dismissed once the activity is finishing. An IllegalArgumentException from
     * dismiss is ignored, and the references are cleared only when dismiss returns normally.
     */
    public void dismissAddingCreditEffect() {
        if (popupWindow != null && !isFinishing()) {
            try {
                popupWindow.dismiss();
                popupWindow = null;
                addingEffect = null;
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * useReplaceTrace makes this page replace the tracer's current page instead of being added as
     * a new entry.
     */
    protected void trackPage(){
        if(useReplaceTrace){
            PageTracer.getInstance().replacePage(getPageName(),traceZone);
        }else{
            PageTracer.getInstance().enterPage(getPageName(),traceZone);
        }
    }
}
