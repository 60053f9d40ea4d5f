/*
 * Shows a game's download state as a single clickable button that GameDownloadController drives.
 * The controller calls onStatusChanged with a status code, and the matching setter updates the
 * label text and colour, the background drawable, the progress bar, the Lottie animation and the
 * secondary image. The progress bar's width is the download percent of primaryImage's width, which
 * is captured at first layout. Clicks go to the controller. On detach, the controller is removed
 * from DataControl's listeners.
 */
package com.netease.gamecenter.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.data.DataControl;
import com.netease.gamecenter.data.GamePayExtendInfo;
import com.netease.ypw.android.business.anim.LottieAnimator;

import unnamed.AnimationKeyPath;
import unnamed.AnimationProperty;
import unnamed.AnimationValueCallback;
import unnamed.GameDownloadController;
import unnamed.PriceFormatter;
import unnamed.TintColorFilter;

/**
 * 下载状态控制辅助组件
 */
@SuppressWarnings("FieldCanBeLocal")
public class DownloadStateView extends FrameLayout implements GameDownloadController.StatusListener {

    protected ImageView primaryImage;
    protected ImageView secondaryImage;
    protected LottieAnimator lottieAnimator;
    protected View iconView;
    protected TextView primaryText;
    protected TextView secondaryText;
    protected ViewGroup progressLayout;

    /**
     * Created with this view as its status listener. The state setters read its packInfo or game
     * to get the current percent or price.
     */
    public GameDownloadController stateHelper;

    /**
     * Set from primaryImage by the first global layout. Only setDownloading(int) refreshes the
     * width, so setPaused and setWaitingWifi scale by the cached value, which is 0 before that
     * first layout.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * The progress bar's layout height from the layout file, put back after a collapse.
     */
    private int progressHeight;

    /**
     * Resized to primaryImage's measured size at first layout so the two layers line up.
     */
    private ImageView backgroundImage;


    // 背景
    // 渐变
    private int getTransformBackground() {
        return R.drawable.shape_transform_color_9_to_8_radius_20dp;
    }

    private int getWeakBackground() {
        return R.drawable.shape_color_6_radius_20dp;
    }

    private int getEmptyBackground() {
        return R.drawable.shape_empty_color_11_radius_20dp;
    }

    protected int getDefaultBackground() {
        return R.drawable.state_btn_post;
    }

    /**
     * Shrinks the progress bar's height from imageHeight to 0 over 200 ms, then hides it and
     * restores its height. Does nothing unless the bar is currently VISIBLE.
     */
    protected void collapseProgress() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            // The animated value is a percentage of imageHeight, so the bar always collapses from
            // the image's height. It does not start from its own current height.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(100, 0);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int val = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                    // Example: with imageHeight 80 and val 50, the bar is 40 px tall. Multiplying
                    // before dividing keeps integer precision.
                    progressLayout.getLayoutParams().height = imageHeight * val / 100;
                    // At the last frame the bar is hidden and its layout height restored. The next
                    // time it is made VISIBLE it shows at full size again.
                    if (val == 0) {
                        progressLayout.setVisibility(View.INVISIBLE);
                        progressLayout.getLayoutParams().height = progressHeight;
                    }
                    progressLayout.requestLayout();
                }
            });
            valueAnimator.setDuration(200).start();
        }
    }

    public DownloadStateView(Context context) {
        super(context);
        // All three constructors funnel into initView, so subclasses can override it to change
        // setup for any inflation path.
        initView(context);
    }

    public DownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownloadStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        // Widget
        stateHelper = new GameDownloadController(this, context);

        LayoutInflater.from(context).inflate(R.layout.widget_download, this);
        primaryImage = (ImageView) findViewById(R.id.imageView1);
        secondaryImage = (ImageView) findViewById(R.id.imageView2);
        primaryImage.setImageResource(getTransformBackground());
        progressLayout = (ViewGroup) findViewById(R.id.layout1);
        progressLayout.setVisibility(View.INVISIBLE);
        // Read straight after inflation, before any collapse animation changes the height, so
        // collapseProgress can put back the layout-file value.
        progressHeight = progressLayout.getLayoutParams().height;
        backgroundImage = (ImageView) findViewById(R.id.download_bg);
        backgroundImage.setImageResource(R.drawable.shape_color_8_radius_20dp);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                imageWidth = primaryImage.getWidth();
                imageHeight = primaryImage.getHeight();
                ViewGroup.LayoutParams l = backgroundImage.getLayoutParams();
                l.width = imageWidth;
                l.height = imageHeight;
                backgroundImage.setLayoutParams(l);
                // Removes itself so imageWidth, imageHeight and the background size are taken only
                // from the first layout pass.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        iconView = findViewById(R.id.icon1);
        primaryText = (TextView) findViewById(R.id.textView1);
        secondaryText = (TextView) findViewById(R.id.textView2);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX stops the text size from being
        // scaled a second time.
        primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.SizeC));
        secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.SizeC));
        primaryText.setTypeface(AppContext.getInstance().defaultFont);
        secondaryText.setTypeface(AppContext.getInstance().defaultFont);

        // Only setBuy shows this icon. onStatusChanged hides it again before each state change.
        iconView.setVisibility(View.GONE);

        secondaryText.setVisibility(View.GONE);

        lottieAnimator = (LottieAnimator) findViewById(R.id.lottie);
        lottieAnimator.setCustomAnimator(0.0F, 1.0F, 2200L, -1);
        lottieAnimator.setVisibility(View.GONE);
        TintColorFilter colorFilter = new TintColorFilter(getContext().getResources().getColor(R.color.ColorImageMask));
        // Tints every layer matched by the "**" key path with the ColorImageMask colour through a
        // color-filter value callback.
        AnimationKeyPath keyPath = new AnimationKeyPath("**");
        AnimationValueCallback<TintColorFilter> callback = new AnimationValueCallback<TintColorFilter>(colorFilter);
        lottieAnimator.addValueCallback(keyPath, AnimationProperty.COLOR_FILTER, callback);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stateHelper.onDownloadClick();
            }
        });
    }

    public TextView getPrimaryText() {
        return primaryText;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the controller from receiving DataControl updates once this view is no longer in a
        // window.
        DataControl.getInstance().unregisterListener(stateHelper);
        super.onDetachedFromWindow();
    }

    public void setFailed() {
        primaryText.setText("重试");
        primaryText.setTextColor(getResources().getColor(R.color.ColorStrong));
        primaryImage.setImageResource(getEmptyBackground());
        progressLayout.setVisibility(View.INVISIBLE);
        lottieAnimator.setVisibility(GONE);
        // Stops the animation as well as hiding it, unlike setPaused, which only pauses it.
        lottieAnimator.stop();
        secondaryImage.setVisibility(View.VISIBLE);
    }

    public void setDownload() {
        primaryText.setText("下载");
        primaryText.setTextColor(getResources().getColor(R.color.ColorTextLight));
        primaryImage.setImageResource(getTransformBackground());
        progressLayout.setVisibility(View.INVISIBLE);
        secondaryImage.setVisibility(View.VISIBLE);
    }

    public void setDownloading() {
        // Takes the percent from packInfo when present and otherwise from the game's mDataStatus.
        // The same fallback appears in setPaused and setWaitingWifi.
        setDownloading(stateHelper.packInfo != null ? stateHelper.packInfo.status.getDownloadPercent() : stateHelper.game.mDataStatus.getDownloadPercent());
        secondaryImage.setVisibility(View.VISIBLE);
    }

    public void setDownloading(int percent) {
        primaryText.setText(percent + "%");
        primaryText.setTextColor(getResources().getColor(R.color.ColorTextLight));
        // Re-reads the width on every call so the bar tracks the current button size rather than
        // the first-layout value.
        imageWidth = primaryImage.getWidth();
        // Example: a width of 200 px at 37 % gives 200*37/100 = 74 px. Dividing first, as 37/100,
        // would truncate to 0.
        progressLayout.getLayoutParams().width = imageWidth * percent / 100;
        progressLayout.requestLayout();
        progressLayout.setVisibility(View.VISIBLE);
        primaryImage.setImageResource(getTransformBackground());
        ((ViewGroup.MarginLayoutParams) lottieAnimator.getLayoutParams()).topMargin = primaryText.getHeight() / 3;
        lottieAnimator.setVisibility(VISIBLE);
        lottieAnimator.start();
    }

    public void setNewest() {
        primaryText.setText("打开");
        primaryText.setTextColor(getResources().getColor(R.color.ColorStrong));
        // The empty background and strong text colour mark the terminal states. setInstall,
        // setReserved and setFailed use the same pair.
        primaryImage.setImageResource(getEmptyBackground());
        progressLayout.setVisibility(View.INVISIBLE);
        secondaryImage.setVisibility(View.GONE);
    }

    public void setPaused() {
        int percent = stateHelper.packInfo != null ? stateHelper.packInfo.status.getDownloadPercent() : stateHelper.game.mDataStatus.getDownloadPercent();
        progressLayout.getLayoutParams().width = percent * imageWidth / 100;
        progressLayout.requestLayout();
        progressLayout.setVisibility(View.VISIBLE);

        primaryText.setText("继续");
        primaryText.setTextColor(getResources().getColor(R.color.ColorTextLight));
        primaryImage.setImageResource(getTransformBackground());
        lottieAnimator.setVisibility(GONE);
        // Pauses rather than stops the animation, so setDownloading can resume it.
        lottieAnimator.pauseAnimation();
        secondaryImage.setVisibility(View.VISIBLE);
    }

    public void setWaitingWifi() {
        int percent = stateHelper.packInfo != null ? stateHelper.packInfo.status.getDownloadPercent() : stateHelper.game.mDataStatus.getDownloadPercent();
        progressLayout.getLayoutParams().width = percent * imageWidth / 100;
        progressLayout.requestLayout();
        progressLayout.setVisibility(View.VISIBLE);

        primaryText.setText("等待wifi");
        primaryText.setTextColor(getResources().getColor(R.color.ColorTextLight));
        primaryImage.setImageResource(getTransformBackground());
        secondaryImage.setVisibility(View.VISIBLE);
    }

    public void setUpdate() {
        primaryText.setText("更新");
        primaryText.setTextColor(getResources().getColor(R.color.ColorTextLight));
        primaryImage.setImageResource(getTransformBackground());
        progressLayout.setVisibility(View.INVISIBLE);
        secondaryImage.setVisibility(View.VISIBLE);
    }

    public void setInstall() {
        primaryText.setText("安装");
        primaryText.setTextColor(getResources().getColor(R.color.ColorStrong));
        primaryImage.setImageResource(getEmptyBackground());
        // Animates the bar away instead of hiding it at once. collapseProgress does nothing if the
        // bar is already invisible.
        collapseProgress();
        lottieAnimator.setVisibility(GONE);
        secondaryImage.setVisibility(View.GONE);
    }

    public void setPending() {
        primaryText.setText("等待");
        primaryText.setTextColor(getResources().getColor(R.color.ColorTextLight));
        primaryImage.setImageResource(getTransformBackground());
        secondaryImage.setVisibility(View.VISIBLE);
    }

    public void setBuy() {
        iconView.setVisibility(View.VISIBLE);
        // Without pay info the label keeps whatever text the previous state left. Only the colour
        // and background change.
        if (stateHelper.game.payExtendInfo != null) {
            GamePayExtendInfo extend = stateHelper.game.payExtendInfo;
            primaryText.setText(PriceFormatter.formatPrice(extend.price, false));
        }
        primaryText.setTextColor(getResources().getColor(R.color.ColorTextLight));
        progressLayout.setVisibility(INVISIBLE);
        primaryImage.setImageResource(getTransformBackground());
        secondaryImage.setVisibility(View.VISIBLE);
    }

    /**
     * The three wrappers for absent, removed and blocked games all produce the same unavailable
     * appearance.
     */
    private void setUnavailableForAbsent() {
        setUnavailable();
    }

    private void setUnavailableForRemoved() {
        setUnavailable();
    }

    private void setUnavailableForBlocked() {
        setUnavailable();
    }

    private void setUnavailable() {
        primaryText.setText("暂无下载");
        primaryText.setTextColor(getResources().getColor(R.color.ColorWeak));
        primaryImage.setImageResource(getWeakBackground());
        progressLayout.setVisibility(INVISIBLE);
        secondaryImage.setVisibility(View.GONE);
    }

    public void setReservation() {
        primaryText.setText("预约");
        primaryText.setTextColor(getResources().getColor(R.color.ColorTextLight));
        primaryImage.setImageResource(getTransformBackground());
        progressLayout.setVisibility(View.INVISIBLE);
        secondaryImage.setVisibility(View.VISIBLE);
    }

    public void setReserved() {
        primaryText.setText("已预约");
        primaryText.setTextColor(getResources().getColor(R.color.ColorStrong));
        primaryImage.setImageResource(getEmptyBackground());
        progressLayout.setVisibility(View.INVISIBLE);
        secondaryImage.setVisibility(View.GONE);
    }

    @Override
    public void onStatusChanged(int status) {
        // These two views are reset on every status, so a state only shows them if its own setter
        // turns them on.
        iconView.setVisibility(View.GONE);
        secondaryText.setVisibility(View.GONE);
        // Several codes share a setter: 0, 21 and 23 show download; 2, 9, 10 and 12 show update;
        // 3, 11 and 13 show install; 4 and 7 show downloading. Any code not listed leaves the rest
        // of the view unchanged.
        switch (status) {
            case 0:
            case 23:
                setDownload();
                break;
            case 1:
                setNewest();
                break;
            case 2:
                setUpdate();
                break;
            case 3:
                setInstall();
                // setInstall only hides the animation, so this status also stops it. Status codes
                // 11 and 13 leave it merely hidden.
                lottieAnimator.stop();
                break;
            case 4:
                setDownloading();
                break;
            case 5:
                setPaused();
                break;
            case 6:
                setPending();
                break;
            case 7:
                setDownloading();
                break;
            case 8:
                setFailed();
                break;
            case 9:
                setUpdate();
                break;
            case 10:
                setUpdate();
                break;
            case 11:
                setInstall();
                break;
            case 12:
                setUpdate();
                break;
            case 13:
                setInstall();
                break;
            case 14:
                setUnavailableForAbsent();
                break;
            case 15:
                setUnavailableForBlocked();
                break;
            case 16:
                setUnavailableForRemoved();
                break;
            case 17:
                setBuy();
                break;
            case 18:
                setWaitingWifi();
                break;
            case 19:
                setReservation();
                break;
            case 20:
                setReserved();
                break;
            case 21:
                setDownload();
                break;
            case 22:
                // Code 22 calls the shared unavailable state directly, without going through a
                // named wrapper.
                setUnavailable();
                break;
            default:
                break;
        }
    }
}
