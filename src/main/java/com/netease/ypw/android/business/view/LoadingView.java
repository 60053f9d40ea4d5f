/*
 * Loading and error overlay. startLoading shows the view and runs a frame animation; showError
 * swaps in a failure image and message and sets loadFailed. Tapping the view while it is failed
 * and visible calls the LoadListener's onRetry, then restarts loading. The many
 * show/hide/start/stop aliases all lead to restartLoading or hideLoading.
 */
package com.netease.ypw.android.business.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.LoadingCallbacks;
import com.netease.gamecenter.R;

/**
 * A common loading view.
 * */
public class LoadingView extends RelativeLayout implements View.OnClickListener, LoadingCallbacks {

    private TextView failedText;
    private ImageView loadingImage;
    private View backgroundView;

    /**
     * True only between showError and the next startLoading or retry tap; it gates onClick, so
     * taps during loading do nothing.
     */
    private boolean loadFailed = false;
    private LoadListener loadListener = null;

    public void setOnLoadListener(LoadListener loadListener){
        this.loadListener = loadListener;
    }

    public LoadingView(Context context) {
        super(context);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context){
        // The view listens to its own clicks, so its whole area is the retry target. SRC_ATOP
        // tints the loading image with the mask color.
        LayoutInflater.from(context).inflate(R.layout.dialog_loading_yo, this, true);
        setOnClickListener(this);

        loadingImage = (ImageView) findViewById(R.id.loading_img);
        failedText = (TextView) findViewById(R.id.loading_failed);
        backgroundView = findViewById(R.id.loading_bg);
        loadingImage.setColorFilter(context.getResources().getColor(R.color.color_loading_mask), PorterDuff.Mode.SRC_ATOP);
    }

    public void setFullScreen(boolean full){
        if (full){
            backgroundView.setVisibility(VISIBLE);
        }
        else{
            backgroundView.setVisibility(GONE);
        }
    }
    
    /**
     * color is a color resource id that is resolved here, not an ARGB value.
     */
    public void setBgColor(int color){
        backgroundView.setBackgroundColor(getResources().getColor(color));
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared before onRetry. restartLoading runs after onRetry returns, so
        // anything onRetry shows synchronously is replaced by the loading animation.
        if (loadFailed && getVisibility() == VISIBLE){
            loadFailed = false;
            if (loadListener != null){
                loadListener.onRetry();
            }
            restartLoading();
        }
    }

    public void restartLoading(){
        startLoading(false);
    }

    /**
     * fullScreen only decides whether failedText stays VISIBLE or becomes INVISIBLE while keeping
     * its space; the background is set separately by setFullScreen. Each call fetches a fresh
     * AnimationDrawable and starts it.
     */
    public void startLoading(boolean fullScreen){
        if (loadingImage == null)
            return;

        setVisibility(VISIBLE);

        //use anim
        AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.anim.loading_yo);
        loadingImage.setImageDrawable(anim);
        anim.start();

        if (fullScreen){
            failedText.setVisibility(VISIBLE);
        }
        else{
            failedText.setVisibility(INVISIBLE);
        }

        loadFailed = false;
    }

    /**
     * Also true while the error state is shown, because only visibility is checked.
     */
    public boolean isLoadingShown() {
        return getVisibility() == VISIBLE;
    }

    public boolean isShowing() {
        return isLoadingShown();
    }

    /**
     * The no-argument start variants all restart with fullScreen false.
     */
    public void startLoading() {
        restartLoading();
    }

    public void showLoading() {
        restartLoading();
    }

    public void show() {
        restartLoading();
    }

    /**
     * These variants only hide the view; the running animation is not stopped explicitly.
     */
    public void stopLoading() {
        hideLoading();
    }

    public void finishLoading() {
        hideLoading();
    }

    public void hide() {
        hideLoading();
    }

    public void showError() {
        showDefaultError();
    }

    @Override
    public void hideLoading(){
        setVisibility(GONE);
    }

    public void showDefaultError(){
        // A null message makes the TextView show empty text.
        showError((String) null);
    }

    @Override
    public void showError(String err){
        setVisibility(VISIBLE);
        loadingImage.setImageResource(R.drawable.failedtoload);
        failedText.setVisibility(VISIBLE);
        loadFailed = true;

        setErrorText(err);
    }

    public void setErrorText(String errText){
        failedText.setText(errText);
    }

    /**
     * Only changes the text: code 500 gives the server error string followed by "[500]" and the
     * retry prompt. Call it after showError, whose own setErrorText would otherwise replace it.
     */
    public void setServerError(int code){
        setErrorText(getResources().getString(R.string.alert_error_server_get) + "[" + code + "]，请点击重试");
    }

    public void setNetworkError(){
        setErrorText("网络不给力，请点击重试");
    }
}
