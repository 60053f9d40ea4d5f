/*
 * Adds on-screen controls and touch gestures to the full-screen-capable player, while subclasses
 * supply the layout and map the numbered UI parts onto its views. Every state change goes through
 * setStateAndUi, which sets which parts are shown. While playing, progressTask polls the position
 * every 300 ms, and dismissTask hides the controls dismissControlTime ms after they appear.
 * Touches on the surface container become taps or drags: a tap toggles the controls, and a drag
 * seeks, sets brightness or sets volume. Off Wi-Fi, the first start shows an overlay whose
 * confirmation sets the shared VideoManager.mobileConfirmed flag.
 */
package com.netease.ypw.android.business.videoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.netease.ypw.android.business.videoplayer.video.base.BaseVideoPlayer;

import java.util.Locale;

import unnamed.ControlsHolder;
import unnamed.NetworkUtils2;
import unnamed.OverlayHolder;
import unnamed.VideoManager;

/**
 * Player with controls. Subclasses map the numbered parts of the UI onto the views of their
 * layout: 1 thin bottom progress bar, 2 title, 3 back, 5 top bar, 6 bottom bar, 7 full-screen
 * button, 8 start/play button, 10 seek bar, 11 and 12 position and duration texts, 13 cover,
 * 14 loading, 15 mute.
 */
public abstract class StandardVideoPlayer extends BaseVideoPlayer implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    /**
     * When false, onTouchMove picks no gesture, so drags do nothing, though taps still toggle the
     * controls.
     */
    protected boolean touchGestureEnabled = true;
    /** Started by autoPlay rather than by the user (e.g. a list playing what scrolls into view). */
    protected boolean autoPlayMode;
    /**
     * When true, clickStart shows the overlay instead of playing while off Wi-Fi, until
     * mobileConfirmed is set; it is copied to the full-screen copy.
     */
    protected boolean showWifiTip = true;
    protected boolean showDragProgress = true;
    /**
     * onTouchMove sets at most one of these three per drag, and ACTION_DOWN and ACTION_UP clear
     * them.
     */
    protected boolean isSeeking;
    protected boolean isChangingVolume;
    protected boolean isChangingBrightness;
    /**
     * Milliseconds between showControls and the auto-hide, which is only scheduled while playing.
     */
    protected int dismissControlTime = 2500;
    /**
     * Kept so copyStateTo can pass the cover to the full-screen copy.
     */
    protected String coverUrl;
    protected ControlsHolder controlsHolder;
    protected OverlayHolder overlayHolder;
    /**
     * downX and downY are captured at ACTION_DOWN, and each move is measured from them.
     */
    private float downX;
    private float downY;
    /**
     * Seek target computed by onGesture on every move and applied once at ACTION_UP.
     */
    private int seekPosition;
    /**
     * Volume and brightness at ACTION_DOWN, so that vertical drags set values relative to the
     * start of the drag.
     */
    private int downVolume;
    private float downBrightness;

    /**
     * Reposts itself only while playing and bound to the media player, so the chain ends on its
     * own at the first run after a pause, stop or loss of the media player.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && mediaPlayer() != null) {
                updateProgress();
                postDelayed(this, 300);
            }
        }
    };

    /**
     * The playing check at run time keeps the controls on screen if playback paused in the
     * meantime.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                hideControls();
            }
        }
    };

    public StandardVideoPlayer(Context context) {
        super(context);
    }

    public StandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The constructor that startWindowFullscreen finds by reflection to build the full-screen
     * copy.
     */
    public StandardVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public abstract int getLayoutId();

    protected abstract void bindViews();

    /**
     * uiType follows the part numbers in the class comment, e.g. 2 for the title and 11 and 12 for
     * the time texts.
     */
    public abstract void setUiText(int uiType, String text);

    public abstract void setUiVisibility(int uiType, int visibility);

    public abstract void setUiOnClickListener(int uiType, View.OnClickListener l);

    /**
     * Part 8 receives a VideoPlayer state constant, and part 15 receives 0 for muted and 1 for
     * sound.
     */
    public abstract void setUiState(int uiType, int state);

    /**
     * value is a percent from 0 to 100, given to parts 10 and 1.
     */
    protected abstract void setProgressValue(int uiType, int value);

    protected abstract void setSecondaryProgressValue(int uiType, int value);

    protected abstract void setSeekBarListener(SeekBar.OnSeekBarChangeListener l);

    /**
     * Shows the drag-seek preview through showSeekProgress, and is hidden again at ACTION_UP.
     */
    protected abstract ControlsHolder createControlsHolder(ViewGroup parent);

    protected abstract OverlayHolder createOverlayHolder(ViewGroup parent, View.OnClickListener l);

    /**
     * With this default, a tap in onTouch always finds part 6 not visible and so shows the
     * controls; subclasses override it to get a real toggle.
     */
    public int getUiVisibility(int uiType) {
        return View.GONE;
    }

    public void setUiSelected(int uiType, boolean selected) {
    }

    /**
     * No-op by default, so setCoverImageUrl only stores the url unless a subclass loads the image.
     */
    public void setUiImageUrl(int uiType, String url) {
    }

    /**
     * Runs from the VideoPlayer constructor, before this class's own field initializers; fields it
     * assigns that have no initializer, such as the two holders, keep their values.
     */
    @Override
    protected void onInit(Context context) {
        inflate(context, getLayoutId(), this);
        bindViews();
        ViewGroup container = getSurfaceContainer();
        controlsHolder = createControlsHolder(this);
        // Confirming sets the shared mobileConfirmed flag, so later starts in any player skip the
        // tip.
        overlayHolder = createOverlayHolder(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoManager.instance().mobileConfirmed = true;
                overlayHolder.hide();
                startPlayLogic();
            }
        });
        // The start button and the cover share this listener, and a user tap clears autoPlayMode
        // so that shouldHideControls lets the controls appear.
        View.OnClickListener start = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoPlayMode = false;
                clickStart();
            }
        };
        setUiOnClickListener(8, start);
        setUiOnClickListener(13, start);
        // On the full-screen copy this returns to the inline player; otherwise it opens the copy
        // with the action bar hidden (false).
        setUiOnClickListener(7, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreen) {
                    backToSmall();
                } else {
                    startWindowFullscreen(getContext(), false);
                }
            }
        });
        setUiOnClickListener(3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreen) {
                    backToSmall();
                }
            }
        });
        // Reads and flips the shared VideoManager state, then stores it in muted so that
        // startPlayLogic reapplies it on the next start.
        setUiOnClickListener(15, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muted = !VideoManager.instance().isMuted();
                VideoManager.instance().setMuted(muted);
                setUiState(15, muted ? 0 : 1);
            }
        });
        setSeekBarListener(this);
        // Gestures and taps on the video only work when the layout provides a surface container.
        if (container != null) {
            container.setOnTouchListener(this);
        }
        setStateAndUi(STATE_NORMAL);
    }

    @Override
    public StandardVideoPlayer getCurrentPlayer() {
        return (StandardVideoPlayer) super.getCurrentPlayer();
    }

    /** The start button: plays from the cover (after the mobile-network tip), pauses or resumes. */
    protected void clickStart() {
        // Playing or buffering pauses, and paused resumes. Preparing ignores the tap, so repeated
        // taps cannot prepare twice. Every other state starts playback. Example: in STATE_NORMAL,
        // on mobile data and not yet confirmed, the overlay shows, and its confirmation then calls
        // startPlayLogic.
        if (currentState == STATE_PLAYING || currentState == STATE_BUFFERING) {
            onVideoPause();
        } else if (currentState == STATE_PAUSE) {
            onVideoResume();
        } else if (currentState != STATE_PREPARING) {
            if (showWifiTip && overlayHolder != null && !NetworkUtils2.isWifi() && !VideoManager.instance().mobileConfirmed) {
                overlayHolder.show();
            } else {
                startPlayLogic();
            }
        }
    }

    /** Does what a tap on the given part of the UI does, without the user; only the start button (8) acts. */
    public void autoPlay(int uiType) {
        // Setting autoPlayMode before clickStart makes shouldHideControls keep an inline player's
        // controls hidden once it starts playing.
        if (uiType == 8) {
            autoPlayMode = true;
            clickStart();
        }
    }

    public void changeState(int uiType) {
        autoPlay(uiType);
    }

    public void changeUiState(int uiType) {
        autoPlay(uiType);
    }

    public void setBottomVisibility(int visibility) {
        setUiVisibility(6, visibility);
    }

    public void setCoverImageUrl(String url) {
        coverUrl = url;
        setUiImageUrl(13, url);
    }

    public void setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
    }

    public void setTouchGestureEnabled(boolean enabled) {
        touchGestureEnabled = enabled;
    }

    public void setNeedShowWifiTip(boolean showWifiTip) {
        this.showWifiTip = showWifiTip;
    }

    /** An inline player that started by itself keeps its controls hidden until it is tapped. */
    protected boolean shouldHideControls() {
        // Example: an inline player started through autoPlay(8) returns true until the user taps
        // it; a full-screen copy always returns false.
        return autoPlayMode && !fullScreen;
    }

    protected void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void copyStateTo(BaseVideoPlayer other) {
        // Runs before the copy is added to the content view and before its setStateAndUi call; the
        // title goes to part 2 of the copy.
        super.copyStateTo(other);
        StandardVideoPlayer full = (StandardVideoPlayer) other;
        full.dismissControlTime = dismissControlTime;
        full.showWifiTip = showWifiTip;
        full.setUiText(2, title);
        if (coverUrl != null) {
            full.setCoverImageUrl(coverUrl);
        }
    }

    @Override
    protected void setStateAndUi(int state) {
        // Set first so that isPlaying and shouldHideControls, which showControls calls, read the
        // new state.
        currentState = state;
        // Any pending auto-hide is cancelled on every change; the playing and pause cases schedule
        // it again through showControls when needed.
        removeCallbacks(dismissTask);
        switch (state) {
            case STATE_NORMAL:
            case STATE_AUTO_COMPLETE:
                removeCallbacks(progressTask);
                setUiVisibility(13, View.VISIBLE);
                setUiVisibility(8, View.VISIBLE);
                setUiVisibility(14, View.GONE);
                setUiVisibility(6, View.INVISIBLE);
                setUiVisibility(1, View.INVISIBLE);
                // The top bar only shows at rest in full screen.
                setUiVisibility(5, fullScreen ? View.VISIBLE : View.INVISIBLE);
                break;
            case STATE_PREPARING:
                setUiVisibility(8, View.INVISIBLE);
                setUiVisibility(14, View.VISIBLE);
                break;
            // The task is removed before it is posted, so only one polling chain runs even if
            // PLAYING is entered twice.
            case STATE_PLAYING:
                setUiVisibility(13, View.GONE);
                setUiVisibility(14, View.GONE);
                showControls();
                removeCallbacks(progressTask);
                post(progressTask);
                showPlayingState();
                break;
            // progressTask keeps running here, because isPlaying also counts buffering.
            case STATE_BUFFERING:
                setUiVisibility(8, View.INVISIBLE);
                setUiVisibility(14, View.VISIBLE);
                showBufferingState();
                break;
            // showControls schedules no auto-hide here, because the player is not playing, so the
            // controls stay until the next change.
            case STATE_PAUSE:
                setUiVisibility(14, View.GONE);
                showControls();
                showPausedState();
                break;
            case STATE_ERROR:
                removeCallbacks(progressTask);
                setUiVisibility(14, View.GONE);
                setUiVisibility(8, View.VISIBLE);
                break;
        }
        setUiState(8, state);
        // Refreshed on every state change, so a mute toggled in another player shows up here.
        setUiState(15, VideoManager.instance().isMuted() ? 0 : 1);
    }

    protected void showPlayingState() {
    }

    protected void showPausedState() {
    }

    protected void showBufferingState() {
    }

    protected void showControls() {
        // An inline player that started by itself hides its controls instead of showing them.
        if (shouldHideControls()) {
            hideControls();
            return;
        }
        setUiVisibility(5, View.VISIBLE);
        setUiVisibility(6, View.VISIBLE);
        setUiVisibility(8, View.VISIBLE);
        // The thin bar and the full controls never show together; hideControls brings the thin bar
        // back only while playing.
        setUiVisibility(1, View.INVISIBLE);
        removeCallbacks(dismissTask);
        if (isPlaying()) {
            postDelayed(dismissTask, dismissControlTime);
        }
    }

    protected void hideControls() {
        setUiVisibility(5, View.INVISIBLE);
        setUiVisibility(6, View.INVISIBLE);
        // When not playing, the start button stays visible so the user can resume.
        if (isPlaying()) {
            setUiVisibility(8, View.INVISIBLE);
            setUiVisibility(1, View.VISIBLE);
        }
    }

    private void updateProgress() {
        int position = getCurrentPosition();
        int duration = getDuration();
        // The duration check avoids dividing by zero before preparation, and skipping this during
        // a drag keeps the bars from fighting the seek preview. The long multiply keeps
        // position*100 from overflowing int past about 21,474,836 ms. Example: 45,000 of 180,000
        // ms gives 25.
        if (duration > 0 && !isSeeking) {
            int percent = (int) (position * 100L / duration);
            setProgressValue(10, percent);
            setProgressValue(1, percent);
        }
        // Written even when the duration is 0, which shows "00:00".
        setUiText(11, formatTime(position));
        setUiText(12, formatTime(duration));
    }

    @Override
    public void onBufferingUpdate(int percent) {
        setSecondaryProgressValue(10, percent);
        setSecondaryProgressValue(1, percent);
    }

    /**
     * Example: 65,000 ms gives "01:05", and 3,725,000 ms (3725 s) gives "1:02:05". Locale.US keeps
     * the digits ASCII.
     */
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        return seconds >= 3600
                ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        removeCallbacks(dismissTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Turns the percent back into ms, using long math against overflow. Example: 40 on a
        // 200,000 ms video seeks to 80,000.
        seekTo((int) ((long) seekBar.getProgress() * getDuration() / 100));
        showControls();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                isSeeking = isChangingVolume = isChangingBrightness = false;
                AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                downVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                Activity activity = VideoManager.scanForActivity(getContext());
                // screenBrightness is negative when the window follows the system brightness, and
                // onGesture then starts from 0.5.
                downBrightness = activity == null ? 0.5f : activity.getWindow().getAttributes().screenBrightness;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // onTouchMove runs first, so a gesture chosen on this move already takes effect in
                // onGesture.
                onTouchMove(deltaX, deltaY);
                onGesture(deltaX, deltaY);
                break;
            case MotionEvent.ACTION_UP:
                // A drag-seek seeks only once, at release, to the last previewed position.
                if (isSeeking) {
                    seekTo(seekPosition);
                    if (controlsHolder != null) {
                        controlsHolder.hide();
                    }
                } else if (!isChangingVolume && !isChangingBrightness && isInPlayingState()) {
                    autoPlayMode = false;
                    if (getUiVisibility(6) == View.VISIBLE) {
                        hideControls();
                    } else {
                        showControls();
                    }
                }
                isSeeking = isChangingVolume = isChangingBrightness = false;
                break;
        }
        return true;
    }

    /** Decides what a drag does: sideways seeks, up and down sets brightness (left half) or volume. */
    protected void onTouchMove(float deltaX, float deltaY) {
        // Once a gesture is chosen, it holds for the rest of the drag.
        if (!touchGestureEnabled || isSeeking || isChangingVolume || isChangingBrightness) {
            return;
        }
        // 20 dp in pixels, e.g. 60 px at density 3.
        float threshold = 20 * getResources().getDisplayMetrics().density;
        // Horizontal wins ties. Seeking starts only once the media is prepared; until then every
        // later move is checked again.
        if (Math.abs(deltaX) >= threshold && Math.abs(deltaX) >= Math.abs(deltaY)) {
            isSeeking = isPlayerReady();
        } else if (Math.abs(deltaY) >= threshold && fullScreen) {
            if (downX < getWidth() / 2f) {
                isChangingBrightness = true;
            } else {
                isChangingVolume = true;
            }
        }
    }

    private void onGesture(float deltaX, float deltaY) {
        // Clamped to 1 to avoid dividing by zero before layout.
        int height = Math.max(getHeight(), 1);
        if (isSeeking) {
            int duration = getDuration();
            // The full width maps to the full duration, counted from the current position, and the
            // result is clamped to [0, duration]. Example: width 1000, duration 200,000, position
            // 50,000, deltaX 250 gives 100,000.
            seekPosition = Math.max(0, Math.min(duration, getCurrentPosition() + (int) (deltaX * duration / Math.max(getWidth(), 1))));
            showSeekProgress(deltaX, formatTime(seekPosition), seekPosition, formatTime(duration), duration);
        } else if (isChangingVolume) {
            AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Dragging up (negative deltaY) raises the volume, and the full height spans the whole
            // range. Example: max 15, height 1000, down volume 5, deltaY -500 gives 5 + 7 = 12.
            // Flag 0 shows no system volume UI.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, downVolume - (int) (deltaY * max / height))), 0);
        } else if (isChangingBrightness) {
            Activity activity = VideoManager.scanForActivity(getContext());
            if (activity != null) {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                // The full height spans the whole brightness range, clamped to 0.01..1. Example:
                // start 0.5, deltaY -300, height 1000 gives 0.8.
                params.screenBrightness = Math.max(0.01f, Math.min(1f, (downBrightness < 0 ? 0.5f : downBrightness) - deltaY / height));
                activity.getWindow().setAttributes(params);
            }
        }
    }

    /**
     * deltaX and the raw positions are passed on for subclasses that draw their own preview.
     */
    protected void showSeekProgress(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        if (showDragProgress && controlsHolder != null) {
            controlsHolder.show(seekTime, seekTimePosition, totalTime, totalTimeDuration);
        }
    }
}
