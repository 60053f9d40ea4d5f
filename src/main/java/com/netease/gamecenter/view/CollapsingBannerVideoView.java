/*
 * A compact banner video player built on StandardVideoPlayer that starts muted, looping and
 * without touch gestures, and that binds the superclass's numeric UI ids to the views of its own
 * layout. The superclass calls the setUi* and progress hooks, which send each id to one view; ids
 * that are not handled here are ignored, except in getUiVisibility, which passes them to the
 * superclass. The layout, controls holder and overlay depend on the fullScreen flag. lastShownTime
 * is set at construction and on resume and cleared on reset, and it decides whether a request to
 * show the bottom layout is honored. A CoverImageListener hears when the cover image finishes
 * loading and when the bottom layout is shown or hidden.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.netease.gamecenter.R;
import com.netease.ypw.android.business.videoplayer.video.StandardVideoPlayer;

import javax.annotation.Nullable;

import unnamed.FrescoImageLoader;
import unnamed.FullScreenControlsHolder;
import unnamed.SmallScreenControlsHolder;
import unnamed.OverlayHolder;
import unnamed.ControlsHolder;
import unnamed.WifiTipView;

public class CollapsingBannerVideoView extends StandardVideoPlayer {

    /**
     * Optional; every callback checks it for null first, so no listener simply means no
     * notifications.
     */
    private CoverImageListener listener;

    private TextView titleText;
    private ImageView backButton;
    private View layoutTop;
    private View layoutBottom;
    private ImageView playButton;
    private TextView currentTimeText;
    private ViewGroup surfaceContainer;
    private SeekBar progressBar;
    private View fullscreenButton;
    private SimpleDraweeView thumbView;
    private ImageView startButton;
    private String leftText;
    private String rightText;
    private View loadingView;

    /**
     * Time of construction or of the last resume, in milliseconds; 0 after a reset.
     */
    private long lastShownTime;

    public CollapsingBannerVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        initState();
    }

    public CollapsingBannerVideoView(Context context) {
        super(context);
        initState();
    }

    public CollapsingBannerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    /**
     * These overwrite inherited player flags and are set after the superclass constructor.
     */
    private void initState() {
        touchGestureEnabled = false;
        muted = true;
        looping = true;
        autoRotate = false;
        showWifiTip = false;
        lastShownTime = System.currentTimeMillis();
    }

    @Override
    protected void bindViews() {
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        layoutTop = findViewById(R.id.layout_top);
        layoutBottom = findViewById(R.id.layout_bottom);
        playButton = (ImageView) findViewById(R.id.play);
        startButton = (ImageView) findViewById(R.id.start);
        currentTimeText = (TextView) findViewById(R.id.current);
        surfaceContainer = (ViewGroup) findViewById(R.id.surface_container);
        progressBar = (SeekBar) findViewById(R.id.progress);
        fullscreenButton = findViewById(R.id.fullscreen);
        thumbView = (SimpleDraweeView) findViewById(R.id.thumb);
        loadingView = findViewById(R.id.loading);
    }

    @Override
    protected ViewGroup getSurfaceContainer() {
        return surfaceContainer;
    }

    @Override
    public void setUiText(int id, String text) {
        // Null or empty text is ignored for every id, so a blank value never clears a label
        // already shown.
        if (!TextUtils.isEmpty(text)) {
            switch (id) {
                case 2: // title
                    if (titleText != null)
                        titleText.setText(text);
                    break;

                case 11: // current position
                    leftText = text;
                    updateTimeText();
                    break;

                case 12: // total duration
                    rightText = text;
                    updateTimeText();
                    break;

            }
        }
    }

    @Override
    public int getUiVisibility(int id) {
        // Only the bottom layout's visibility is read here; every other id is answered by the
        // superclass.
        int visibility = 0;
        switch (id) {
            case 6: // bottom layout
                visibility = layoutBottom.getVisibility();
                break;

            default:
                visibility = super.getUiVisibility(id);
                break;
        }
        return visibility;
    }

    @Override
    protected void showSeekProgress(float progress, String isWifiOnly, int mode, String speed, int currentTime) {
        super.showSeekProgress(progress, isWifiOnly, mode, speed, currentTime);
        // The start button stays hidden while the seek progress overlay is shown.
        setViewVisibility(startButton, View.GONE);
    }

    @Override
    public void setUiVisibility(int id, int visibility) {
        switch (id) {
            case 2: // title
                setViewVisibility(titleText, visibility);
                break;

            case 3: // back
                setViewVisibility(backButton, visibility);
                break;

            case 5: // top layout
                setViewVisibility(layoutTop, visibility);
                break;

            case 6: // bottom layout
                // hidden while unset or within 1.2s of the last show
                boolean isShowBottomLayout = visibility == View.VISIBLE && (lastShownTime == 0 || System.currentTimeMillis() - lastShownTime < 1200)
                        ? false
                        : true;
                // For example, a resume at t followed by a show request at t+800 ms is dropped,
                // while one at t+1500 ms shows the layout and tells the listener true; hide
                // requests always pass and report false.
                if (isShowBottomLayout) {
                    setViewVisibility(layoutBottom, visibility);
                    if (listener != null) {
                        if (visibility == View.VISIBLE) {
                            listener.onCoverVisibilityChanged(true);
                        } else {
                            listener.onCoverVisibilityChanged(false);
                        }
                    }
                }
                break;

            case 7: // fullscreen
                setViewVisibility(fullscreenButton, visibility);
                break;

            case 13: // thumb
                setViewVisibility(thumbView, visibility);
                break;

            case 10: // progress
                setViewVisibility(progressBar, visibility);
                break;

            case 11: // current time
                setViewVisibility(currentTimeText, visibility);
                break;

            case 8: // start
                setViewVisibility(startButton, visibility);
                break;

            case 14: // loading
                setViewVisibility(loadingView, visibility);
                break;
        }
    }

    @Override
    public void setUiOnClickListener(int id, View.OnClickListener listener) {
        switch (id) {
            case 3: // back
                if (backButton != null)
                    backButton.setOnClickListener(listener);
                break;

            case 6: // bottom layout
                // No null check here, so the bound layout must contain the bottom layout.
                layoutBottom.setOnClickListener(listener);
                break;

            case 13: // thumb
                if (thumbView != null)
                    thumbView.setOnClickListener(listener);
                break;

            case 7: // fullscreen
                if (fullscreenButton != null)
                    fullscreenButton.setOnClickListener(listener);
                break;

            case 8: // play
                // Play and start share one listener, so either button does the same thing.
                playButton.setOnClickListener(listener);
                if (startButton != null)
                    startButton.setOnClickListener(listener);
                break;
        }
    }

    @Override
    public void setUiState(int id, int state) {
        switch (id) {
            case 8: // play
                // The state argument is ignored; the play button is selected and the start button
                // shown exactly when isPlaying() is false.
                playButton.setSelected(!isPlaying());
                setViewVisibility(startButton, isPlaying() ? View.GONE : View.VISIBLE);
                break;
        }
    }

    @Override
    public void setUiImageUrl(int id, String imageUrl) {
        switch (id) {
            case 13: // thumb
                if (thumbView != null) {
                    // Only the thumb id loads an image, and nothing happens if the thumb view is
                    // missing.
                    FrescoImageLoader.loadImage(thumbView, imageUrl, new ControllerListener() {
                        @Override
                        public void onSubmit(String s, Object o) {

                        }

                        @Override
                        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                            handleFinalImage(id, (ImageInfo) imageInfo, animatable);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                            handleIntermediateImage(id, (ImageInfo) imageInfo);
                        }

                        @Override
                        public void onIntermediateImageFailed(String s, Throwable throwable) {

                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            // A failed load also counts as loaded, so the listener can end its
                            // waiting state even when there is no cover.
                            if (listener != null) {
                                listener.onCoverLoaded();
                            }
                        }

                        @Override
                        public void onRelease(String s) {

                        }

                        public void handleFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                            if (listener != null) {
                                // Intermediate images do not notify; only the final image does.
                                listener.onCoverLoaded();
                            }
                        }

                        public void handleIntermediateImage(String id, @Nullable ImageInfo imageInfo) {
                        }
                    }, false, null);
                }
                break;
        }
    }

    @Override
    protected void setProgressValue(int id, int value) {
        switch (id) {
            case 10: // progress
                progressBar.setProgress(value);
                break;
        }
    }

    @Override
    protected void setSecondaryProgressValue(int id, int value) {
        switch (id) {
            case 10: // progress
                progressBar.setSecondaryProgress(value);
                break;
        }
    }

    @Override
    protected void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        progressBar.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void showPlayingState() {
        super.showPlayingState();
        // Each of the three state hooks runs the superclass first and then hides the start button
        // once the player is ready.
        if (isPlayerReady() && startButton != null) {
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showPausedState() {
        super.showPausedState();
        if (isPlayerReady() && startButton != null) {
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showBufferingState() {
        super.showBufferingState();
        if (isPlayerReady() && startButton != null) {
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onInit(Context context) {
        // Cleared before the superclass init so updateTimeText shows nothing until both a new
        // position and a new duration have arrived.
        leftText = "";
        rightText = "";
        super.onInit(context);
    }

    @Override
    public int getLayoutId() {
        // fullScreen chooses the layout, and the same flag chooses the controls holder and the
        // overlay below.
        return fullScreen ? R.layout.video_full_screen : R.layout.view_collapsing_banner_video;
    }

    @Override
    protected ControlsHolder createControlsHolder(ViewGroup parentView) {
        return fullScreen ? new FullScreenControlsHolder(parentView) : new SmallScreenControlsHolder(parentView);
    }

    @Override
    protected OverlayHolder createOverlayHolder(ViewGroup parentView, OnClickListener buttonListener) {
        // Both modes use WifiTipView and differ only in the last constructor argument, which is
        // true for the small screen.
        return fullScreen ? new WifiTipView(parentView, buttonListener, false) : new WifiTipView(parentView, buttonListener, true);
    }

    private void updateTimeText() {
        // The label is written only when both parts are present, giving for example "01:20/03:45";
        // until then the old text stays.
        if (!TextUtils.isEmpty(leftText) && !TextUtils.isEmpty(rightText)) {
            String sb = leftText + "/" +
                    rightText;
            currentTimeText.setText(sb);
        }
    }

    @Override
    public int getFullId() {
        return R.id.full_id;
    }

    @Override
    public int getSmallId() {
        return R.id.small_id;
    }

    @Override
    public void onVideoPause() {
        super.onVideoPause();
    }

    @Override
    public void onVideoResume() {
        super.onVideoResume();
        // Restarts the 1.2 s window in which requests to show the bottom layout are dropped.
        lastShownTime = System.currentTimeMillis();
    }

    @Override
    public void onVideoReset() {
        super.onVideoReset();
        // Zero makes every later request to show the bottom layout be dropped until a resume sets
        // the time again.
        lastShownTime = 0;
    }

     public interface CoverImageListener {
        void onCoverLoaded();
        void onCoverVisibilityChanged(boolean visible);
    }

    /**
     * Replaces any earlier listener; passing null turns notifications off.
     */
    public void setCoverImageLoadedListener(CoverImageListener listener) {
        this.listener = listener;
    }
}
