/*
 * A video player view built on StandardVideoPlayer that binds its controls from one of two
 * layouts, chosen by the fullScreen flag, and maps the player's integer UI codes onto those views.
 * The base player drives it through the setUi* and progress hooks, and each switch acts only on
 * the codes it lists and ignores the rest. Outside full screen the view is forced into a 16:9 box.
 * The two time parts that arrive through setUiText are kept in fields and joined into one label
 * once both are present. After prepare, completion or error, the start button is hidden whenever
 * shouldHideControls returns true.
 */
package com.netease.ypw.android.business.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class CollapsingVideoView extends StandardVideoPlayer {
    private TextView titleView;
    private ImageView backButton;
    private View topLayout;
    private View bottomLayout;

    private ImageView playButton;
    private ImageView startButton;
    private TextView currentTimeView;
    private SeekBar progressBar;
    private View fullscreenButton;
    private SimpleDraweeView thumbView;
    private View loadingView;

    private ViewGroup surfaceContainer;

    /**
     * These hold the last two parts received for the time label. onInit resets both to empty, so a
     * label is only written after both parts arrive again.
     */
    private String title;
    private String subtitle;

    public CollapsingVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        // Each constructor calls this after super, so all three ways of creating the view end with
        // the same flags.
        initFlags();
    }

    public CollapsingVideoView(Context context) {

        super(context);
        initFlags();
    }

    public CollapsingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFlags();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullScreen) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else {
            // Height follows width at 16:9 using integer division; for example, a width of 1080
            // gives 1080*9/16 = 607. Both sizes are passed as EXACTLY, so the base measure must
            // use them as given.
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
        // Null until bindViews has run.
        return surfaceContainer;
    }

    @Override
    public void setUiText(int uiType, String txt) {
        // Null or empty text is dropped, so a blank update never clears an existing label.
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
    public int getUiVisibility(int uiType) {
        int visibility;
        switch (uiType) {
            case 6:
                visibility = bottomLayout.getVisibility();
                break;
            default:
                visibility = super.getUiVisibility(uiType);
                break;
        }
        return visibility;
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
    public void setUiVisibility(int uiType, int visibility) {
        // Each listed code controls one bound view, and codes not listed here are ignored.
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
                setViewVisibility(progressBar, visibility);
                break;
            case 11:
                setViewVisibility(currentTimeView, visibility);
                break;
            case 14:
                Logger2.log("===loading=" + visibility);
                setViewVisibility(loadingView, visibility);
                break;
            case 13:
                setViewVisibility(thumbView, visibility);
                break;
        }
    }

    @Override
    public void setUiOnClickListener(int uiType, View.OnClickListener l) {
        // Code 8 attaches the same listener to both the play and start buttons, so tapping either
        // one triggers the same action.
        switch (uiType) {
            case 3:
                if (backButton != null) {
                    backButton.setOnClickListener(l);
                }
                break;
            case 8:
                playButton.setOnClickListener(l);
                if (startButton != null) {
                    startButton.setOnClickListener(l);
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
            case 6:
                bottomLayout.setOnClickListener(l);
                break;
        }
    }

    @Override
    public void setUiState(int uiType, int state) {
        switch (uiType) {
            // The state argument is not used; both views follow isPlaying(). The play button is
            // selected, and the start button visible, only while nothing is playing.
            case 8:
                playButton.setSelected(!isPlaying());
                setViewVisibility(startButton, isPlaying() ? View.GONE : View.VISIBLE);
                break;
        }
    }

    @Override
    public void setUiImageUrl(int uiType, String url) {
        switch (uiType) {
            case 13:
                if (thumbView != null) {
                    // For code 13, the thumbnail is loaded from the URL through the Fresco-based
                    // loader.
                    FrescoImageLoader.loadImage(thumbView, url);
                }
                break;
        }
    }

    @Override
    protected void setProgressValue(int uiType, int value) {
        switch (uiType) {
            // Only code 10, the seek bar, takes progress values here; other codes are ignored.
            case 10:
                progressBar.setProgress(value);
                break;
        }
    }

    @Override
    protected void setSecondaryProgressValue(int uiType, int value) {
        switch (uiType) {
            case 10:
                progressBar.setSecondaryProgress(value);
                break;
        }
    }

    @Override
    protected void setSeekBarListener(SeekBar.OnSeekBarChangeListener l) {
        // Seek bar drags are reported to the listener that the base player supplies.
        progressBar.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void bindViews() {
        // Looks up every control in whichever layout getLayoutId chose. Both layouts are expected
        // to share these ids, and any id that is absent leaves its field null.
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        topLayout = findViewById(R.id.layout_top);
        bottomLayout = findViewById(R.id.layout_bottom);

        playButton = (ImageView) findViewById(R.id.play);
        startButton = (ImageView) findViewById(R.id.start);
        currentTimeView = (TextView) findViewById(R.id.current);

        surfaceContainer = (ViewGroup) findViewById(R.id.surface_container);
        progressBar = (SeekBar) findViewById(R.id.progress);
        fullscreenButton = findViewById(R.id.fullscreen);

        thumbView = (SimpleDraweeView) findViewById(R.id.thumb);
        loadingView = findViewById(R.id.loading);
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
    protected void onPrepared() {
        super.onPrepared();
        // This runs after the base class, so the start button stays hidden even if super made it
        // visible.
        if (shouldHideControls()) {
            if (startButton != null) {
                startButton.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        if (shouldHideControls()) {
            if (startButton != null) {
                startButton.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onError() {
        super.onError();
        if (shouldHideControls()) {
            if (startButton != null) {
                startButton.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onInit(Context context) {
        // The time parts are reset before the base init runs, so values from an earlier video are
        // never joined with new ones.
        title = "";
        subtitle = "";
        super.onInit(context);
    }

    @Override
    public int getLayoutId() {
        // The layout, the controls holder and the overlay are all chosen by the same fullScreen
        // flag, so they always match one another.
        return fullScreen ? R.layout.view_video_land :
                R.layout.view_collapsing_video;
    }

    @Override
    protected ControlsHolder createControlsHolder(ViewGroup parent) {
        return fullScreen ?
                new FullScreenControlsHolder(parent) :
                new SmallScreenControlsHolder(parent);
    }

    @Override
    protected OverlayHolder createOverlayHolder(ViewGroup parent, View.OnClickListener l) {
        // The last WifiTipView argument is true only outside full screen.
        return fullScreen ? new WifiTipView(parent, l, false) :
                new WifiTipView(parent, l, true);
    }

    private void updateTitleText() {
        // The label is written only when both parts are non-empty; for example, "01:05" and
        // "03:20" give "01:05/03:20". Until then the old text stays.
        if (!TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(subtitle)) {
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
