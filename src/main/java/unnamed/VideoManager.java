package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.View;

import com.netease.gamecenter.R;
import com.netease.ypw.android.business.videoplayer.video.base.BaseVideoPlayer;
import com.netease.ypw.android.business.videoplayer.video.base.VideoPlayer;

/**
 * Owns the one MediaPlayer that every inline and full-screen player shares, the player it reports
 * to, and the shared mute state.
 */
public class VideoManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    private static VideoManager instance;

    private MediaPlayer mediaPlayer;
    private VideoPlayer listener;
    private boolean muted;
    /** Set once the user agreed to play over a mobile network; the wifi tip is not shown again. */
    public boolean mobileConfirmed;

    public static synchronized VideoManager instance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    public VideoPlayer listener() {
        return listener;
    }

    public void setListener(VideoPlayer player) {
        listener = player;
    }

    public void prepare(VideoPlayer player, String url, boolean looping) {
        releaseMediaPlayer();
        listener = player;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(looping);
            applyVolume();
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger2.log("video prepare failed: " + e);
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public MediaPlayer player() {
        return mediaPlayer;
    }

    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listener != null && mp == mediaPlayer) listener.onMediaPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null && mp == mediaPlayer) listener.onAutoCompletion();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null && mp == mediaPlayer) listener.onBufferingUpdate(percent);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null && mp == mediaPlayer) listener.onMediaError(what, extra);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener != null && mp == mediaPlayer) listener.onMediaInfo(what);
        return false;
    }

    public static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Leaves the full-screen player with the given view id, if one is shown; true when one was. */
    public static boolean exitFullScreen(Context context, int fullId) {
        Activity activity = scanForActivity(context);
        if (activity == null) return false;
        View view = activity.findViewById(android.R.id.content).findViewById(fullId);
        if (!(view instanceof BaseVideoPlayer)) return false;
        ((BaseVideoPlayer) view).backToSmall();
        return true;
    }

    /** Leaves the full-screen player of the given play tag, if one is shown; true when one was. */
    public static boolean backFromFullScreen(Context context, String playTag) {
        Activity activity = scanForActivity(context);
        View view = activity == null ? null : activity.findViewById(android.R.id.content).findViewById(R.id.full_id);
        if (!(view instanceof BaseVideoPlayer) || (playTag != null && !playTag.equals(((BaseVideoPlayer) view).getPlayTag()))) {
            return false;
        }
        ((BaseVideoPlayer) view).backToSmall();
        return true;
    }

    public static boolean backFromFullscreen(Context context, String playTag) {
        return backFromFullScreen(context, playTag);
    }

    public static boolean handleFullscreenBack(Context context, String playTag) {
        return backFromFullScreen(context, playTag);
    }

    public static boolean handleBackPressed(Context context, String playTag) {
        return backFromFullScreen(context, playTag);
    }

    public static boolean backPress(Context context, int fullId) {
        return exitFullScreen(context, fullId);
    }

    public static boolean handleBackPress(Context context, int fullId) {
        return exitFullScreen(context, fullId);
    }

    public static boolean handleFullScreen(Context context, int fullId) {
        return exitFullScreen(context, fullId);
    }

    public static void pause() {
        if (instance().listener != null) instance().listener.onVideoPause();
    }

    public static void pauseVideo() {
        pause();
    }

    public static void pauseAll() {
        pause();
    }

    public static void resume() {
        if (instance().listener != null) instance().listener.onVideoResume();
    }

    /** Stops whatever plays, returns its player to the cover and frees the media player. */
    public static void releaseAllVideos() {
        VideoManager manager = instance();
        VideoPlayer player = manager.listener;
        manager.releaseMediaPlayer();
        manager.listener = null;
        if (player != null) {
            player.onVideoReset();
        }
    }

    public static void releaseAll() {
        releaseAllVideos();
    }

    public static void release() {
        releaseAllVideos();
    }

    public static void stopAll() {
        releaseAllVideos();
    }

    public static void stop() {
        releaseAllVideos();
    }

    public static void reset() {
        releaseAllVideos();
    }
}
