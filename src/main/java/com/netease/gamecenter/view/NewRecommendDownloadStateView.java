/*
 * Shows a game's download state as one label, which can also have an icon and a looping Lottie
 * animation. A GameDownloadController, built in initViews, reports numeric status codes back
 * through onStatusChanged, which picks one show method. Each show method first calls updateLayout
 * to set the icon and animation visibility, then sets the label's color and text. Clicks go to the
 * controller's onDownloadClick only while clickEnabled is true, and every status change resets
 * that flag before it decides.
 */
package com.netease.gamecenter.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.GamePayExtendInfo;
import com.netease.ypw.android.business.anim.LottieAnimator;

import unnamed.AnimationKeyPath;
import unnamed.AnimationProperty;
import unnamed.AnimationValueCallback;
import unnamed.DrawableUtils;
import unnamed.GameDownloadController;
import unnamed.PriceFormatter;
import unnamed.TintColorFilter;

public class NewRecommendDownloadStateView extends LinearLayout implements GameDownloadController.StatusListener {
    /**
     * Built in initViews with this view as its listener. The show methods read its game field for
     * the download percent and the pay information.
     */
    public GameDownloadController stateHelper;
    TextView statusText;
    ImageView iconView;
    LottieAnimator animationView;

    /**
     * Reset to true on every status change and cleared only for the progress codes, so taps during
     * a download do nothing.
     */
    private boolean clickEnabled = true;

    public NewRecommendDownloadStateView(Context context) {
        super(context);
        initViews(context);
    }

    public NewRecommendDownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NewRecommendDownloadStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * All three constructors call this, so every instance inflates the same layout and gets its
     * own controller.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.recommend_download_state, this);
        statusText = findViewById(R.id.text);
        statusText.setTypeface(Typeface.DEFAULT_BOLD);
        iconView = findViewById(R.id.img);

        animationView = findViewById(R.id.lottie);
        // Runs the animation from 0 to 1 over 2200 ms and repeats it without end. It stays hidden
        // until updateLayout shows it.
        animationView.setCustomAnimator(0f, 1f, 2200L, ValueAnimator.INFINITE);
        animationView.setVisibility(GONE);

        // The "**" key path matches every layer, so the whole animation is tinted with the strong
        // text color.
        TintColorFilter filter = new TintColorFilter(context.getResources().getColor(R.color.ColorTextStrong));
        AnimationKeyPath keyPath = new AnimationKeyPath("**");
        AnimationValueCallback<TintColorFilter> valueCallback = new AnimationValueCallback<>(filter);

        animationView.addValueCallback(keyPath, AnimationProperty.COLOR_FILTER, valueCallback);

        // Created after the child views are found, because status callbacks into the show methods
        // use them.
        stateHelper = new GameDownloadController(this, context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEnabled)
                    stateHelper.onDownloadClick();
            }
        });
    }

    @Override
    public void onStatusChanged(int status) {
        // Enabled by default, so a code not listed below, or a listed code that is not a progress
        // code, leaves the view clickable. An unlisted code also leaves the text unchanged.
        clickEnabled = true;
        switch (status) {
            case 4:
            case 7:
                // There is no break, so codes 4 and 7 run showProgress and then fall through into
                // showPercent. Both set the same percent text and start the animation.
                clickEnabled = false;
                showProgress();
                // falls through
            case 5:
            case 6:
            case 8:
            case 18:
                clickEnabled = false;
                showPercent();
                break;
            case 0:
            case 21:
            case 23:
                showDownload();
                break;
            case 1:
                showOpen();
                break;
            case 3:
            case 11:
            case 13:
                showInstall();
                break;
            case 2:
            case 9:
            case 10:
            case 12:
                showUpdate();
                break;
            case 15:
            case 16:
            case 22:
                showNoDownload();
                break;
            case 14:
                showComingSoon();
                break;
            case 17:
                showPrice();
                break;
            case 19:
                showReserve();
                break;
            case 20:
                showReserved();
                break;
        }
    }


    /**
     * showIcon toggles the price icon, and percent either shows and starts the animation or hides
     * and cancels it. Example: a 60 px tall label gives the animation a 20 px top margin; before
     * the label is laid out its height is 0, so there is no margin.
     */
    protected void updateLayout(boolean showIcon, boolean percent) {
        iconView.setVisibility(showIcon ? VISIBLE : GONE);

        if (percent) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) animationView.getLayoutParams();
            layoutParams.topMargin = statusText.getHeight() / 3;
            animationView.setVisibility(VISIBLE);
            animationView.start();
        } else {
            animationView.setVisibility(GONE);
            animationView.cancelAnimation();
        }
    }

    protected void showDownload() {
        updateLayout(false, false);
        statusText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        statusText.setText("下载");
    }

    protected void showProgress() {
        updateLayout(false, true);
        statusText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        // The percent comes from the controller's game, so the controller must have a game before
        // a progress code arrives.
        int percent = stateHelper.game.mDataStatus.getDownloadPercent();
        statusText.setText(percent + "%");
    }

    protected void showPercent() {
        updateLayout(false, true);
        statusText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        int percent = stateHelper.game.mDataStatus.getDownloadPercent();
        statusText.setText(percent + "%");
    }

    protected void showInstall() {
        updateLayout(false, false);
        statusText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        statusText.setText("安装");
    }

    protected void showUpdate() {
        updateLayout(false, false);
        statusText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        statusText.setText("更新");
    }

    protected void showOpen() {
        updateLayout(false, false);
        statusText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        statusText.setText("打开");
    }

    protected void showNoDownload() {
        updateLayout(false, false);
        statusText.setTextColor(getResources().getColor(R.color.ColorWeak));
        statusText.setText("暂无下载");
    }

    protected void showComingSoon() {
        updateLayout(false, false);
        statusText.setTextColor(getResources().getColor(R.color.ColorTextWeak));
        statusText.setText("即将内测");
    }

    /**
     * The only state that shows the icon. When payExtendInfo is null the text is not set, so the
     * label keeps whatever the previous state wrote.
     */
    protected void showPrice() {
        updateLayout(true, false);
        statusText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        iconView.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_54_yozuan, R.color.ColorIconPrimary));
        if (stateHelper.game.payExtendInfo != null) {
            GamePayExtendInfo info = stateHelper.game.payExtendInfo;
            statusText.setText(PriceFormatter.format(info.price, false));
        }
    }

    protected void showReserve() {
        updateLayout(false, false);
        statusText.setTextColor(getResources().getColor(R.color.ColorTextStrong));
        statusText.setText("预约");
    }

    protected void showReserved() {
        updateLayout(false, false);
        statusText.setTextColor(getResources().getColor(R.color.ColorTextSub));
        statusText.setText("已预约");
    }
}
