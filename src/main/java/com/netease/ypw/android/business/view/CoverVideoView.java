/*
 * A video player view on StandardVideoPlayer whose layout, controls holder and overlay all depend
 * on the fullScreen flag. It maps integer UI codes onto its bound controls, including a mute
 * button (code 15) and a thin bottom progress bar (code 1) beside the seek bar (code 10). The base
 * player calls setUiVisibility, setUiState, setProgressValue and the other hooks, and each switch
 * acts only on its listed codes. Most direct view accesses are guarded against null. Outside full
 * screen the view is sized to 16:9, and the time text is joined from two parts. On prepare or
 * completion, the bottom bar, mute button and start button are hidden whenever shouldHideControls
 * returns true.
 */
package com.netease.ypw.android.business.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.ypw.android.business.videoplayer.video.StandardVideoPlayer;

import com.netease.gamecenter.R;
import unnamed.ControlsHolder;
import unnamed.FrescoImageLoader;
import unnamed.FullScreenControlsHolder;
import unnamed.Logger2;
import unnamed.OverlayHolder;
import unnamed.SmallScreenControlsHolder;
import unnamed.WifiTipView;

public class CoverVideoView extends StandardVideoPlayer {

    private TextView titleView;
    private ImageView backButton;
    private View topLayout;
    private View bottomLayout;

    private ImageView playButton;
    private ImageView startButton;
    /**
     * The selected state of this button is set by code 15, through either setUiSelected or
     * setUiState.
     */
    private ImageView muteButton;

    private TextView currentTimeView;
    private SeekBar seekBar;
    private View fullscreenButton;
    private SimpleDraweeView thumbView;
    private View loadingView;

    private ViewGroup surfaceContainer;

    private String title;
    private String subtitle;
    /**
     * Bound from bottom_progressbar and separate from seekBar: code 1 updates this bar and code 10
     * updates the seek bar.
     */
    protected ProgressBar progressBar;

    public CoverVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        initFlags();
    }

    public CoverVideoView(Context context) {

        super(context);
        initFlags();
    }

    public CoverVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFlags();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullScreen) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else {
            // Height follows width at 16:9 using integer division; for example, a width of 720
            // gives 720*9/16 = 405. Both sizes are fixed as EXACTLY.
            int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int screenHeight = screenWidth * 9 / 16;

            super.onMeasure(View.MeasureSpec.makeMeasureSpec(screenWidth,
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screenHeight,
                            View.MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected ViewGroup getSurfaceContainer() {
        return surfaceContainer;
    }

    @Override
    public void setUiText(int uiType, String txt) {
        // Null or empty text is ignored, so an existing title or time label is never blanked.
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        switch (uiType) {
            case 2:
                if (titleView != null) {
                    titleView.setText(txt);
                }
                break;
            // 11 and 12 are the two parts of the "a/b" time text
            case 11:
                title = txt;
                updateTitleText();
                break;
            case 12:
                subtitle = txt;
                updateTitleText();
                break;
        }
    }

    @Override
    public void setUiSelected(int uiType, boolean isSelected) {
        switch (uiType) {
            // For code 15, the mute button's selected state is copied directly from the caller's
            // flag.
            case 15:
                if (muteButton != null) {
                    muteButton.setSelected(isSelected);
                }
                break;
        }
    }

    @Override
    public void setUiVisibility(int uiType, int visibility) {
        // Every visibility change is logged with its code and value.
        Logger2.log("setUiVisibility:" + uiType + "=" + visibility);
        switch (uiType) {
            case 2:
                setViewVisibility(titleView, visibility);
                break;
            case 3:
                setViewVisibility(backButton, visibility);
                break;
            case 5:
                setViewVisibility(topLayout, visibility);
                break;
            case 6:
                setViewVisibility(bottomLayout, visibility);
                break;
            case 7:
                setViewVisibility(fullscreenButton, visibility);
                break;
            case 8:
                setViewVisibility(startButton, visibility);
                break;
            case 10:
                setViewVisibility(seekBar, visibility);
                break;
            case 11:
                setViewVisibility(currentTimeView, visibility);
                break;
            case 14:
                setViewVisibility(loadingView, visibility);
                break;
            case 13:
                setViewVisibility(thumbView, visibility);
                break;
            case 15:
                setViewVisibility(muteButton, visibility);
                break;
            // Code 1 shows or hides the bottom progress bar and the mute button together, while
            // code 15 toggles only the mute button.
            case 1:
                setViewVisibility(progressBar, visibility);
                setViewVisibility(muteButton, visibility);
                break;
        }
    }

    @Override
    public int getUiVisibility(int uiType) {
        int visibility;
        switch (uiType) {
            case 6:
                // Falls back to the base player's answer when the bottom layout was not found in
                // the inflated layout.
                if (bottomLayout != null) {
                    visibility = bottomLayout.getVisibility();
                }
                else {
                    visibility = super.getUiVisibility(uiType);
                }
                break;
            default:
                visibility = super.getUiVisibility(uiType);
                break;
        }
        return visibility;
    }

    @Override
    public void setUiOnClickListener(int uiType, View.OnClickListener l) {
        switch (uiType) {
            case 3:
                if (backButton != null) {
                    backButton.setOnClickListener(l);
                }
                break;
            case 6:
                if (bottomLayout != null) {
                    bottomLayout.setOnClickListener(l);
                }
                break;
            case 7:
                if (fullscreenButton != null) {
                    fullscreenButton.setOnClickListener(l);
                }
                break;
            case 13:
                if (thumbView != null) {
                    thumbView.setOnClickListener(l);
                }
                break;
            case 8:
                // Code 8 gives the play and start buttons the same listener, so either button
                // triggers the same action.
                if (playButton != null) {
                    playButton.setOnClickListener(l);
                }
                if (startButton != null) {
                    startButton.setOnClickListener(l);
                }
                break;
            case 15:
                if (muteButton != null) {
                    muteButton.setOnClickListener(l);
                }
                break;
        }
    }

    @Override
    public void setUiImageUrl(int uiType, String url) {
        switch (uiType) {
            case 13:
                if (thumbView != null) {
                    FrescoImageLoader.loadImage(thumbView, url);
                }
                break;
        }
    }

    @Override
    public void setUiState(int uiType, int state) {
        switch (uiType) {
            case 15:
                if (muteButton != null) {
                    // The mute button is selected exactly when the state is 0; any other state
                    // clears the selection.
                    muteButton.setSelected(state == 0);
                }
                break;
            case 8:
                if (playButton != null) {
                    // Play state comes from isPlaying(), not from the state argument. The play
                    // button is selected, and the start button shown, only while nothing is
                    // playing.
                    playButton.setSelected(!isPlaying());
                }
                setViewVisibility(startButton, isPlaying() ? View.GONE : View.VISIBLE);
                break;
        }
    }

    @Override
    protected void setProgressValue(int uiType, int value) {
        switch (uiType) {
            // Code 1 feeds the thin bottom bar and code 10 feeds the seek bar, so the base player
            // can update each one separately.
            case 1:
                if (progressBar != null) {
                    progressBar.setProgress(value);
                }
                break;
            case 10:
                if (seekBar != null) {
                    seekBar.setProgress(value);
                }
                break;
        }
    }

    @Override
    protected void setSecondaryProgressValue(int uiType, int value) {
        // Every secondary progress update is logged with its code and value.
        Logger2.log("updateSecondaryProgress:" + uiType + "=" + value);
        switch (uiType) {
            case 1:
                if (progressBar != null) {
                    progressBar.setSecondaryProgress(value);
                }
                break;
            case 10:
                if (seekBar != null) {
                    seekBar.setSecondaryProgress(value);
                }
                break;
        }
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        // After super, INVISIBLE hides the bottom bar and the mute button but keeps their space in
        // the layout, while the start button is removed with GONE.
        if (shouldHideControls()) {
            setUiVisibility(1, View.INVISIBLE);
            setUiVisibility(15, View.INVISIBLE);
            if (startButton != null) {
                startButton.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        if (shouldHideControls()) {
            setUiVisibility(1, View.INVISIBLE);
            setUiVisibility(15, View.INVISIBLE);
            if (startButton != null) {
                startButton.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void showSeekProgress(float playRate, String playTitle,
                                     int songPos, String songTitle, int totalSec) {
        super.showSeekProgress(playRate, playTitle, songPos, songTitle, totalSec);
        // The start button is hidden while seeking, after the base class has shown its seek
        // progress.
        setViewVisibility(startButton, View.GONE);
    }

    @Override
    protected void setSeekBarListener(SeekBar.OnSeekBarChangeListener l) {
        // A listener is attached only when the seek bar was found in the layout.
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(l);
        }
    }

    @Override
    protected void bindViews() {
        // Binds every control from whichever layout getLayoutId chose; mute and bottom_progressbar
        // are bound here as well. An id that is absent leaves its field null, which the guarded
        // calls above tolerate.
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        topLayout = findViewById(R.id.layout_top);
        bottomLayout = findViewById(R.id.layout_bottom);

        playButton = (ImageView) findViewById(R.id.play);
        startButton = (ImageView) findViewById(R.id.start);
        currentTimeView = (TextView) findViewById(R.id.current);

        surfaceContainer = (ViewGroup) findViewById(R.id.surface_container);
        seekBar = (SeekBar) findViewById(R.id.progress);
        fullscreenButton = findViewById(R.id.fullscreen);

        thumbView = (SimpleDraweeView) findViewById(R.id.thumb);
        muteButton = (ImageView) findViewById(R.id.mute);
        loadingView = findViewById(R.id.loading);
        progressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
    }


    private void initFlags() {
        // Sets inherited player flags: no auto rotation, no landscape lock, status and action bars
        // hidden, and no looping.
        autoRotate = false;
        hideStatusBar = true;
        hideActionBar = true;
        lockLandscape = false;
        looping = false;
    }

    @Override
    protected void onInit(Context context) {
        // Both time parts are cleared before the base init runs, so a new video never shows a
        // label joined from old values.
        title = "";
        subtitle = "";
        super.onInit(context);
    }

    @Override
    public int getLayoutId() {
        // Full screen uses the landscape layout, and otherwise the cover layout is used.
        return fullScreen ? R.layout.view_video_land :
                R.layout.view_cover_video;
    }

    @Override
    protected ControlsHolder createControlsHolder(ViewGroup parent) {
        return fullScreen ?
                new FullScreenControlsHolder(parent) :
                new SmallScreenControlsHolder(parent);
    }

    @Override
    protected OverlayHolder createOverlayHolder(ViewGroup parent, View.OnClickListener l) {
        // The overlay's last argument is true only in the small-screen mode.
        return fullScreen ?
                new WifiTipView(parent, l, false) :
                new WifiTipView(parent, l, true);
    }

    private void updateTitleText() {
        // Joins the parts only when both are non-empty and the label view exists; for example,
        // "00:10" and "02:00" give "00:10/02:00".
        if (!TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(subtitle) && currentTimeView != null) {
            String text = title + "/" + subtitle;
            currentTimeView.setText(text);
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
}
