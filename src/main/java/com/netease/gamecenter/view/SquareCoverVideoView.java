/*
 * Video player view that lays out and drives its own controls for a base player class, which calls
 * back with numeric control ids. In small mode it forces a square size and clips drawing to a
 * shape with rounded top corners. In full-screen mode it keeps the parent's measure specs and uses
 * a different layout. The inherited fullScreen flag picks the layout, the controls holder and the
 * overlay holder, and bindViews looks up the widgets those layouts provide. The setUi* and
 * progress overrides then map each id to one or two of those widgets, and most of them skip a
 * widget the layout lacked.
 */
package com.netease.gamecenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.gamecenter.R;
import com.netease.ypw.android.business.videoplayer.video.StandardVideoPlayer;

import unnamed.OverlayHolder;
import unnamed.SmallScreenControlsHolder;
import unnamed.FrescoImageLoader;
import unnamed.FullScreenControlsHolder;
import unnamed.LogUtils;
import unnamed.ControlsHolder;
import unnamed.WifiTipView;

public class SquareCoverVideoView extends StandardVideoPlayer {
    /**
     * Driven through id 1 for visibility, progress and secondary progress, the same id that also
     * toggles the mute button's visibility.
     */
    protected ProgressBar bottomProgressBar;

    private ImageView backButton;
    private ImageView startButton;
    private ImageView playButton;
    private SimpleDraweeView thumbView;
    private ViewGroup surfaceContainer;
    private View topLayout;
    private View bottomLayout;
    private View fullscreenButton;
    private View loadingView;
    private SeekBar seekBar;
    private TextView titleView;
    private TextView currentTimeView;
    private ImageView muteButton;

    /**
     * The two halves of the "elapsed/duration" label are kept apart because setUiText delivers
     * them one at a time under ids 11 and 12; updateTimeText joins them only when both are
     * non-empty.
     */
    private String durationText;
    private String elapsedText;

    /**
     * Every constructor calls initFlags after super, so the values it sets replace whatever the
     * base constructor left in those inherited fields.
     */
    public SquareCoverVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        initFlags();
    }

    public SquareCoverVideoView(Context context) {
        super(context);

        initFlags();
    }

    public SquareCoverVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFlags();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Outside full screen both dimensions are forced to the offered width with EXACTLY, e.g. a
        // 1080 px wide spec yields a 1080 x 1080 view whatever height the parent offered.
        if (!fullScreen) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        RectF rectF = new RectF(0F, 0F, getMeasuredWidth(), getMeasuredHeight());
        float radius = toDp(10);
        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two top corners are rounded and the bottom edge stays square.
        float radii[] = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        path.addRoundRect(rectF, radii, Path.Direction.CW);

        // The clip is set before super.dispatchDraw so every child, the surface container
        // included, is drawn inside the rounded shape.
        canvas.clipPath(path, Region.Op.INTERSECT);

        super.dispatchDraw(canvas);
    }

    /**
     * Multiplies by the system display density and adds 0.5, e.g. density 3.0 turns 10 into 30.5
     * px; the result stays a float, so the 0.5 is kept rather than rounded away.
     */
    private float toDp(float v) {
        return v * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }

    @Override
    protected ViewGroup getSurfaceContainer() {
        // Returns the field filled in bindViews; it is null before that runs or when the layout
        // has no surface_container.
        return surfaceContainer;
    }

    @Override
    public void setUiText(int id, String text) {
        // Null or empty text is ignored for every id, so a label cannot be cleared through this
        // method and keeps its last value.
        if (!TextUtils.isEmpty(text)) {
            switch (id) {
                case 2:
                    if (titleView != null) {
                        titleView.setText(text);
                    }
                    break;
                // Ids 11 and 12 each store one half and retry the combined label; with elapsed
                // "01:05" and then duration "03:20", the label reads "01:05/03:20" only after the
                // second call.
                case 11:
                    elapsedText = text;
                    updateTimeText();
                    break;
                case 12:
                    durationText = text;
                    updateTimeText();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setUiSelected(int id, boolean selected) {
        // Only id 15, the mute button, takes a selected state here; any other id is ignored.
        switch (id) {
            case 15:
                if (muteButton != null) {
                    muteButton.setSelected(selected);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setUiVisibility(int id, int visibility) {

        LogUtils.log("setUiVisibility:" + id + "=" + visibility);

        switch (id) {
            // Id 1 shows or hides the mute button together with the bottom progress bar, while id
            // 15 toggles the mute button alone.
            case 1:
                setViewVisibility(bottomProgressBar, visibility);

                setViewVisibility(muteButton, visibility);

                break;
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
            case 13:
                setViewVisibility(thumbView, visibility);
                break;
            case 14:
                setViewVisibility(loadingView, visibility);
                break;
            case 15:
                setViewVisibility(muteButton, visibility);
                break;
            default:
                break;
        }
    }

    @Override
    public int getUiVisibility(int id) {
        int visibility;
        switch (id) {
            // Only id 6 is answered from this view's own widget; any other id, or id 6 when
            // layout_bottom was not found, falls back to the base class.
            case 6:
                visibility = (bottomLayout != null) ? bottomLayout.getVisibility() : super.getUiVisibility(id);
                break;
            default:
                visibility = super.getUiVisibility(id);
                break;
        }
        return visibility;
    }

    @Override
    public void setUiOnClickListener(int id, OnClickListener listener) {
        switch (id) {
            case 3:
                if (backButton != null) {
                    backButton.setOnClickListener(listener);
                }
                break;
            case 6:
                if (bottomLayout != null) {
                    bottomLayout.setOnClickListener(listener);
                }
                break;
            case 7:
                if (fullscreenButton != null) {
                    fullscreenButton.setOnClickListener(listener);
                }
                break;
            // Id 8 wires the same listener to both the play button and the start button, so a tap
            // on either reaches the same handler.
            case 8:
                if (playButton != null) {
                    playButton.setOnClickListener(listener);
                }
                if (startButton != null) {
                    startButton.setOnClickListener(listener);
                }
                break;
            case 13:
                if (thumbView != null) {
                    thumbView.setOnClickListener(listener);
                }
                break;
            case 15:
                if (muteButton != null) {
                    muteButton.setOnClickListener(listener);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setUiImageUrl(int id, String imageUrl) {
        switch (id) {
            case 13:
                // Loading is handed to FrescoImageLoader; nothing happens when the layout had no
                // thumb view.
                if (thumbView != null) {
                    FrescoImageLoader.loadImage(thumbView, imageUrl);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setUiState(int id, int state) {
        switch (id) {
            // For id 8 the state argument is not read: the play button is selected only while
            // isPlaying() is false, and the start button is GONE while playing and VISIBLE
            // otherwise.
            case 8:
                if (playButton != null) {
                    playButton.setSelected(isPlaying() ? false : true);
                }
                setViewVisibility(startButton, isPlaying() ? View.GONE : View.VISIBLE);
                break;
            case 15:
                // The mute button is selected exactly when state is 0; any other value deselects
                // it.
                if (muteButton != null) {
                    muteButton.setSelected((state == 0) ? true : false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void setProgressValue(int id, int progress) {
        // Ids match setUiVisibility: 1 is the thin bottom progress bar and 10 is the seek bar.
        switch (id) {
            case 1:
                if (bottomProgressBar != null) {
                    bottomProgressBar.setProgress(progress);
                }
                break;
            case 10:
                if (seekBar != null) {
                    seekBar.setProgress(progress);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void setSecondaryProgressValue(int id, int progress) {
        LogUtils.log("updateSecondaryProgress:" + id + "=" + progress);

        switch (id) {
            case 1:
                if (bottomProgressBar != null) {
                    bottomProgressBar.setSecondaryProgress(progress);
                }
                break;
            case 10:
                if (seekBar != null) {
                    seekBar.setSecondaryProgress(progress);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();

        // When the base class's shouldHideControls() is true, the bottom progress bar and mute
        // button are hidden (id 1 covers both, id 15 repeats the mute button) and the start button
        // is removed from layout. This runs after the base handling, so these visibilities are
        // applied last.
        if (shouldHideControls()) {
            setUiVisibility(1, View.INVISIBLE);
            setUiVisibility(15, View.INVISIBLE);

            if (startButton != null) {
                startButton.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onCompletion() {
        super.onCompletion();

        // Same hiding as in onPrepared, applied again after the base completion handling.
        if (shouldHideControls()) {
            setUiVisibility(1, View.INVISIBLE);
            setUiVisibility(15, View.INVISIBLE);

            if (startButton != null) {
                startButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void showSeekProgress(float weight, String videoExtId, int duration, String message,
                               int playType) {
        super.showSeekProgress(weight, videoExtId, duration, message, playType);

        // The start button is removed from layout whenever seek progress is shown, after the base
        // implementation has run.
        setViewVisibility(startButton, View.GONE);

    }

    @Override
    protected void setSeekBarListener(SeekBar.OnSeekBarChangeListener l) {
        // The listener is dropped without effect when the layout has no progress seek bar.
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(l);
        }
    }

    /**
     * Both layouts are read with the same ids; an id a layout lacks leaves its field null, which
     * the explicit null checks in the setters above tolerate.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void bindViews() {
        titleView = ((TextView) findViewById(R.id.title));
        backButton = ((ImageView) findViewById(R.id.back));
        topLayout = findViewById(R.id.layout_top);
        bottomLayout = findViewById(R.id.layout_bottom);
        playButton = ((ImageView) findViewById(R.id.play));
        startButton = ((ImageView) findViewById(R.id.start));
        currentTimeView = ((TextView) findViewById(R.id.current));
        surfaceContainer = (ViewGroup) findViewById(R.id.surface_container);
        seekBar = ((SeekBar) findViewById(R.id.progress));
        fullscreenButton = findViewById(R.id.fullscreen);
        thumbView = ((SimpleDraweeView) findViewById(R.id.thumb));
        muteButton = ((ImageView) findViewById(R.id.mute));
        loadingView = findViewById(R.id.loading);
        bottomProgressBar = ((ProgressBar) findViewById(R.id.bottom_progressbar));
    }

    private void initFlags() {
        // These are inherited base-class fields, set here after the base constructor has returned.
        autoRotate = false;
        lockLandscape = true;
        showFullAnimation = true;
        needLockFull = false;
        showDragProgress = false;
    }

    @Override
    protected void onInit(Context context) {
        // Both time halves are reset before the base initialisation, so the combined label cannot
        // join a string left from earlier with a new one.
        elapsedText = "";
        durationText = "";
        super.onInit(context);
    }

    @Override
    public int getLayoutId() {
        // The same fullScreen flag also drives createControlsHolder and createOverlayHolder, so
        // layout, controls and overlay always belong to the same mode.
        return fullScreen ? R.layout.video_full_screen : R.layout.view_cover_video;
    }

    @Override
    protected ControlsHolder createControlsHolder(ViewGroup viewGroup) {
        return fullScreen ? new FullScreenControlsHolder(viewGroup) : new SmallScreenControlsHolder(viewGroup);
    }

    @Override
    protected OverlayHolder createOverlayHolder(ViewGroup view, OnClickListener listener) {
        // Both modes use WifiTipView; only the third argument differs, true in the small view and
        // false in full screen.
        return fullScreen ? new WifiTipView(view, listener, false) : new WifiTipView(view, listener, true);
    }

    private void updateTimeText() {
        // Nothing is written until both halves are non-empty, so a duration alone never appears in
        // the label.
        if (!TextUtils.isEmpty(elapsedText) && !TextUtils.isEmpty(durationText)) {
            if (currentTimeView != null) {
                String titleText = elapsedText + "/" + durationText;
                currentTimeView.setText(titleText);
            }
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
