/*
 * Manages the full-screen copy of an inline player. startWindowFullscreen builds a new player from
 * the nearest class with a public (Context, Boolean) constructor, copies the playback fields into
 * it and lays it over the activity's content view under getFullId. If the inline player owns the
 * shared media player, the listener and video surface move to the copy. backToSmall, called on the
 * copy, has the inline player remove it, restore the window flags and orientation, and take back
 * the state and media player. Rotations enter or leave full screen through onConfigurationChanged.
 */
package com.netease.ypw.android.business.videoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.netease.gamecenter.R;

import unnamed.AdController;
import unnamed.VideoManager;

/**
 * Adds the full-screen window: a second player of the same class laid over the activity's content,
 * which takes over the shared media player until it is left again.
 */
public abstract class BaseVideoPlayer extends VideoPlayer {

    /**
     * Together with lockLandscape, chooses sensor landscape (true) or fixed landscape (false) when
     * entering full screen.
     */
    protected boolean autoRotate = true;
    /**
     * Forces landscape on entering full screen and restores the saved orientation on leaving it.
     */
    protected boolean lockLandscape;
    protected boolean hideStatusBar = true;
    protected boolean hideActionBar = true;
    protected boolean showFullAnimation = true;
    /**
     * When true, rotating back to portrait does not leave full screen.
     */
    protected boolean needLockFull;
    /** The inline player a full-screen one was opened from. */
    protected BaseVideoPlayer smallPlayer;
    /**
     * Set on the copy from the activity's requested orientation before full screen changes it, and
     * restored from the copy on exit.
     */
    private int oldOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public BaseVideoPlayer(Context context) {
        super(context);
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    /**
     * Subclasses can return another id, which gives their copies a separate slot in the content
     * view.
     */
    public int getFullId() {
        return R.id.full_id;
    }

    public int getSmallId() {
        return R.id.small_id;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setRotateViewAuto(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public void setLockLand(boolean lockLandscape) {
        this.lockLandscape = lockLandscape;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    /**
     * Null when the context leads to no activity, which makes the lookups below return null.
     */
    private ViewGroup contentView() {
        Activity activity = VideoManager.scanForActivity(getContext());
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /** The full-screen player opened from this one, or null. */
    public BaseVideoPlayer getFullWindowPlayer() {
        ViewGroup content = contentView();
        View view = content == null ? null : content.findViewById(getFullId());
        // The view != this check makes a copy asked from itself report none, so getCurrentPlayer
        // on a copy returns the copy.
        return view instanceof BaseVideoPlayer && view != this ? (BaseVideoPlayer) view : null;
    }

    public BaseVideoPlayer getFullscreenPlayer() {
        return getFullWindowPlayer();
    }

    public BaseVideoPlayer getCurrentPlayer() {
        BaseVideoPlayer full = getFullWindowPlayer();
        return full != null ? full : this;
    }

    /** Opens the full-screen copy of this player; with actionBar false the action bar is hidden too. */
    public BaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar) {
        // Unlike contentView, this assumes the context reaches an activity.
        Activity activity = VideoManager.scanForActivity(context);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Removing an earlier copy under the same id keeps at most one copy per id.
        View old = content.findViewById(getFullId());
        if (old != null) {
            content.removeView(old);
        }
        BaseVideoPlayer full = null;
        // Walks up from the runtime class until a class has a public (Context, Boolean)
        // constructor; other reflection failures, such as an abstract class, end in
        // IllegalStateException.
        for (Class<?> type = getClass(); full == null; type = type.getSuperclass()) {
            try {
                full = (BaseVideoPlayer) type.getConstructor(Context.class, Boolean.class).newInstance(context, true);
            } catch (NoSuchMethodException e) {
                // e.g. a shape-only subclass: its parent player class opens the full screen
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        full.setId(getFullId());
        full.smallPlayer = this;
        full.url = url;
        full.title = title;
        full.cacheWithPlay = cacheWithPlay;
        full.file = file;
        full.looping = looping;
        full.muted = muted;
        full.playTag = playTag;
        full.callback = callback;
        full.prepared = prepared;
        full.autoRotate = autoRotate;
        full.lockLandscape = lockLandscape;
        full.needLockFull = needLockFull;
        // Read before this method changes the orientation, so the exit can restore it.
        full.oldOrientation = activity.getRequestedOrientation();
        // Runs before the copy is attached, so subclass fields are in place before its first UI
        // update below.
        copyStateTo(full);
        content.addView(full, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Cleared again in restoreFromFullScreen.
        if (hideStatusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (!actionBar && hideActionBar && activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            ((AppCompatActivity) activity).getSupportActionBar().hide();
        }
        if (lockLandscape) {
            activity.setRequestedOrientation(autoRotate ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (showFullAnimation) {
            full.setAlpha(0f);
            full.animate().alpha(1f).setDuration(300).start();
        }
        // The listener switches before the textures move. The copy's new surface is handed to
        // VideoManager once it becomes available, and the inline texture's destroy callback no
        // longer sees itself as listener, so it leaves the surface alone.
        if (VideoManager.instance().listener() == this) {
            VideoManager.instance().setListener(full);
            full.addTextureView();
            removeTextureView();
        }
        // Applies the copied state to the copy's own controls.
        full.setStateAndUi(currentState);
        if (callback != null) {
            callback.onEnterFullscreen(url, title, full);
        }
        return full;
    }

    public BaseVideoPlayer enterFullScreen(Context context, boolean actionBar) {
        return startWindowFullscreen(context, actionBar);
    }

    public BaseVideoPlayer startFullscreen(Context context, boolean actionBar) {
        return startWindowFullscreen(context, actionBar);
    }

    /** Hands the full-screen state to a new player; subclasses copy their own fields. */
    protected void copyStateTo(BaseVideoPlayer other) {
        other.currentState = currentState;
    }

    /** Leaves full screen: called on the full-screen player, it gives playback back to its inline one. */
    public void backToSmall() {
        // Only copies have smallPlayer set, so on an inline player this does nothing.
        if (smallPlayer == null) {
            return;
        }
        // The content view the copy was added to.
        ViewGroup content = (ViewGroup) getParent();
        smallPlayer.restoreFromFullScreen(this, content, this);
        if (callback != null) {
            callback.onQuitFullscreen(url, title, smallPlayer);
        }
    }

    protected void restoreFromFullScreen(View fullView, ViewGroup parent, VideoPlayer fullPlayer) {
        if (parent != null) {
            parent.removeView(fullView);
        }
        Activity activity = VideoManager.scanForActivity(getContext());
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                ((AppCompatActivity) activity).getSupportActionBar().show();
            }
            // The inline player's lockLandscape decides, and the saved orientation comes from the
            // copy.
            if (fullPlayer instanceof BaseVideoPlayer && lockLandscape) {
                activity.setRequestedOrientation(((BaseVideoPlayer) fullPlayer).oldOrientation);
            }
        }
        if (fullPlayer != null) {
            // Takes back the state the copy reached, so the inline controls match where playback
            // is.
            currentState = fullPlayer.currentState;
            prepared = fullPlayer.prepared;
            // Only if the copy still owns the media player do the listener and a new texture come
            // back here.
            if (VideoManager.instance().listener() == fullPlayer) {
                VideoManager.instance().setListener(this);
                addTextureView();
            }
        }
        setStateAndUi(currentState);
    }

    public boolean exitFullScreen(Context context, boolean actionBar) {
        return VideoManager.exitFullScreen(context, getFullId());
    }

    /** Follows a rotation: landscape opens full screen, portrait leaves it unless it is locked. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, AdController controller, boolean actionBar) {
        // Landscape opens full screen only from an inline player without an existing copy.
        // Portrait exits through VideoManager unless needLockFull is set. In either case,
        // setEnabled(true) is then called on a given controller.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!fullScreen && getFullWindowPlayer() == null) {
                startWindowFullscreen(activity, actionBar);
            }
        } else if (!needLockFull) {
            VideoManager.exitFullScreen(activity, getFullId());
        }
        if (controller != null) {
            controller.setEnabled(true);
        }
    }

    public void handleConfigurationChanged(Activity activity, Configuration newConfig, AdController controller, boolean actionBar) {
        onConfigurationChanged(activity, newConfig, controller, actionBar);
    }

    /** A list scrolled this player out of sight: playback stops and it shows its cover again. */
    public void onScrolledOutOfView() {
        // Full-screen copies are left playing; only inline players release.
        if (!fullScreen) {
            release();
        }
    }

    public void onScrolledAway() {
        onScrolledOutOfView();
    }
}
