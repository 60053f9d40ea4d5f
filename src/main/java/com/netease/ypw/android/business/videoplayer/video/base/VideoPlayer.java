/*
 * Core of a player view built on one media player shared through the VideoManager singleton, which
 * is bound to one player at a time as its listener. Methods that touch playback go through
 * mediaPlayer(), which returns null unless this player is that listener. startPlayLogic resets the
 * previous listener, adds a TextureView and asks the manager to prepare the url. The manager then
 * calls back onMediaPrepared, onMediaInfo, onAutoCompletion or onMediaError, and each of these
 * moves the state through setStateAndUi. The texture's surface reaches the manager when it becomes
 * available or at preparation.
 */
package com.netease.ypw.android.business.videoplayer.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

import unnamed.CacheManager;
import unnamed.NetworkUtils2;
import unnamed.PlayerHost;
import unnamed.VideoManager;

/**
 * Playback core of every player view: the url, the state machine and the MediaPlayer events that
 * {@link VideoManager} forwards to the player currently bound to it.
 */
public abstract class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * There is no 4. isInPlayingState relies on this numeric order: 1, 2, 3 and 5 count as playing
     * states, while 0, 6 and 7 do not.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_AUTO_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    protected int currentState = STATE_NORMAL;
    /**
     * Set only by the Boolean constructor, which is what marks a full-screen copy.
     */
    protected boolean fullScreen;
    protected String url;
    protected String title;
    protected boolean cacheWithPlay;
    protected File file;
    protected boolean looping;
    protected boolean muted;
    /**
     * -1 means no start offset; a positive value is applied once at the next preparation and then
     * reset.
     */
    protected int seekOnStart = -1;
    protected String playTag = "";
    protected int playPosition = -1;
    protected PlayerHost callback;
    protected boolean networkPaused;
    /**
     * -1 until startPlayLogic records the network type, which onNetworkDisconnected later reports
     * as the old type.
     */
    private int networkType = -1;
    /**
     * True between preparation and a reset or error; position, duration and seeks read 0 or do
     * nothing while it is false.
     */
    protected boolean prepared;
    private TextureView textureView;
    private Surface surface;

    public VideoPlayer(Context context) {
        super(context);
        // onInit runs inside the constructor, before any subclass field initializers.
        onInit(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context);
    }

    public VideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        fullScreen = fullFlag;
        onInit(context);
    }

    protected abstract void onInit(Context context);

    protected abstract ViewGroup getSurfaceContainer();

    /** Shows the controls for the given state. */
    protected abstract void setStateAndUi(int state);

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, null, title);
    }

    /** False when this url already plays in this player, which then keeps playing. */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
        // Example: the same url, bound and PLAYING, returns false and changes nothing; the same
        // url in NORMAL or ERROR, a different url, or a null url resets the player to the cover.
        if (url != null && url.equals(this.url) && VideoManager.instance().listener() == this
                && currentState != STATE_NORMAL && currentState != STATE_ERROR) {
            return false;
        }
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.file = cachePath;
        this.title = title;
        setStateAndUi(STATE_NORMAL);
        return true;
    }

    public boolean playVideo(String url, boolean cacheWithPlay, String title) {
        return setUp(url, cacheWithPlay, title);
    }

    public void startPlayLogic() {
        // A null or empty url starts nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        VideoPlayer old = VideoManager.instance().listener();
        // The previous owner goes back to its cover first, so only one player shows as playing.
        if (old != null && old != this) {
            old.onVideoReset();
        }
        networkPaused = false;
        networkType = NetworkUtils2.getNetworkType();
        prepared = false;
        // Applies this player's mute setting to the shared media player before preparing.
        VideoManager.instance().setMuted(muted);
        addTextureView();
        // Entering PREPARING before prepare is needed, because onMediaPrepared ignores the event
        // in any other state.
        setStateAndUi(STATE_PREPARING);
        // With cacheWithPlay, the url is replaced by the proxy url CacheManager gives for it and
        // the cache file.
        VideoManager.instance().prepare(this, cacheWithPlay ? CacheManager.getInstance().getProxyUrl(url, file) : url, looping);
        if (callback != null) {
            callback.onStart(url, title, this);
        }
    }

    public void startPlayback() {
        startPlayLogic();
    }

    /**
     * A new texture goes in at index 0, behind the controls, after any earlier one is detached.
     */
    protected void addTextureView() {
        ViewGroup container = getSurfaceContainer();
        if (container == null) {
            return;
        }
        if (textureView != null && textureView.getParent() != null) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    protected void removeTextureView() {
        if (textureView != null && textureView.getParent() != null) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        textureView = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The surface is kept in any case; it reaches the manager now only if this player is
        // bound, and otherwise onMediaPrepared applies it.
        surface = new Surface(texture);
        if (VideoManager.instance().listener() == this) {
            VideoManager.instance().setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Only the bound player clears the manager's surface. Returning true lets the TextureView
        // release its SurfaceTexture.
        if (VideoManager.instance().listener() == this) {
            VideoManager.instance().setSurface(null);
        }
        if (surface != null) {
            surface.release();
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /**
     * Null unless this player is the manager's listener, which makes every playback call on an
     * unbound player a no-op.
     */
    protected MediaPlayer mediaPlayer() {
        return VideoManager.instance().listener() == this ? VideoManager.instance().player() : null;
    }

    public void onMediaPrepared() {
        MediaPlayer player = mediaPlayer();
        // Ignores events for a player that lost the media player or is no longer preparing.
        if (player == null || currentState != STATE_PREPARING) {
            return;
        }
        prepared = true;
        // If the texture is not ready yet, onSurfaceTextureAvailable hands the surface over later.
        if (surface != null) {
            player.setSurface(surface);
        }
        if (seekOnStart > 0) {
            player.seekTo(seekOnStart);
            seekOnStart = -1;
        }
        player.start();
        setStateAndUi(STATE_PLAYING);
        onPrepared();
        if (callback != null) {
            callback.onPrepared(url, title, this);
        }
    }

    public void onAutoCompletion() {
        // The texture is removed, so the cover shown by the completed state is not covered by the
        // last frame.
        setStateAndUi(STATE_AUTO_COMPLETE);
        removeTextureView();
        onCompletion();
        if (callback != null) {
            callback.onAutoComplete(url, title, this);
        }
    }

    /** Back to the cover: VideoManager calls it when it frees the media player of this player. */
    public void onVideoReset() {
        prepared = false;
        setStateAndUi(STATE_NORMAL);
        removeTextureView();
        onCompletion();
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onMediaError(int what, int extra) {
        prepared = false;
        setStateAndUi(STATE_ERROR);
        onError();
        if (callback != null) {
            callback.onPlayError(url, title, this);
        }
    }

    public void onMediaInfo(int what) {
        // Buffering only switches from playing, and back only from buffering, so a pause during
        // buffering is not undone.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && currentState == STATE_PLAYING) {
            setStateAndUi(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && currentState == STATE_BUFFERING) {
            setStateAndUi(STATE_PLAYING);
        }
    }

    protected void onPrepared() {
    }

    protected void onCompletion() {
    }

    protected void onError() {
    }

    public void onVideoPause() {
        MediaPlayer player = mediaPlayer();
        // Pausing only works while playing or buffering, and resuming only from paused.
        if (player != null && (currentState == STATE_PLAYING || currentState == STATE_BUFFERING)) {
            player.pause();
            setStateAndUi(STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        MediaPlayer player = mediaPlayer();
        if (player != null && currentState == STATE_PAUSE) {
            player.start();
            setStateAndUi(STATE_PLAYING);
        }
    }

    /**
     * pause and the methods below are aliases for onVideoPause, onVideoResume and release.
     */
    public void pause() {
        onVideoPause();
    }

    public void pauseVideo() {
        onVideoPause();
    }

    public void pausePlayback() {
        onVideoPause();
    }

    public void resume() {
        onVideoResume();
    }

    public void resumeVideo() {
        onVideoResume();
    }

    public void resumePlayback() {
        onVideoResume();
    }

    /** Frees the media player when it plays for this player. */
    public void release() {
        // Does nothing unless this player is bound, so it cannot stop another player's video.
        if (VideoManager.instance().listener() == this) {
            VideoManager.releaseAllVideos();
        }
    }

    public void releaseAll() {
        release();
    }

    public void releaseResources() {
        release();
    }

    public void releaseVideo() {
        release();
    }

    public void stopPlayback() {
        release();
    }

    /** A network loss pauses playback; startPlayLogic plays again once it is back. */
    public void onNetworkDisconnected() {
        onVideoPause();
        networkPaused = true;
        int type = NetworkUtils2.getNetworkType();
        if (callback != null) {
            // The callback receives the type recorded earlier and the current one, and the current
            // type is then recorded.
            callback.onNetworkChanged(networkType, type);
        }
        networkType = type;
    }

    public boolean isNetworkPaused() {
        return networkPaused;
    }

    public boolean isPlaying() {
        return currentState == STATE_PLAYING || currentState == STATE_BUFFERING;
    }

    public boolean isInPlayingState() {
        // Example: PREPARING, PLAYING, BUFFERING and PAUSE return true; NORMAL, AUTO_COMPLETE and
        // ERROR return false.
        return currentState >= STATE_PREPARING && currentState != STATE_AUTO_COMPLETE && currentState != STATE_ERROR;
    }

    public boolean isPlayerReady() {
        return prepared;
    }

    public int getCurrentState() {
        return currentState;
    }

    public VideoPlayer getVideoController() {
        return this;
    }

    /**
     * 0 when unbound or not yet prepared, as for getDuration below.
     */
    public int getCurrentPosition() {
        MediaPlayer player = mediaPlayer();
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        MediaPlayer player = mediaPlayer();
        return player != null && prepared ? player.getDuration() : 0;
    }

    public void seekTo(int position) {
        MediaPlayer player = mediaPlayer();
        if (player != null && prepared) {
            player.seekTo(position);
        }
    }

    public String getCurrentUrl() {
        return url;
    }

    /**
     * Takes effect at the next preparation, not on a video already playing.
     */
    public void setSeekOnStart(int seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVideoCallBack(PlayerHost callback) {
        this.callback = callback;
    }

    public String getPlayTag() {
        return playTag;
    }

    public String getPlayerTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isInFullScreen() {
        return fullScreen;
    }
}
