/*
 * Plays a video from a path into a TextureView that fills a FrameLayout whose height is forced to
 * 9/16 of its width. startPlayback reuses or creates one MediaPlayer, attaches a fresh Surface
 * built on the texture's SurfaceTexture and prepares it asynchronously. The prepared callback then
 * starts playback, fits the texture view to the video and reports onPlay. A call to stopPlay, the
 * texture surface being destroyed, or detaching from the window reports onStop; detaching also
 * releases the player and the surface. Errors during setup or playback reach the listener as
 * onError5.
 */
package com.netease.gamecenter.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

import unnamed.LogManager;

public class KzVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    TextureView textureView;
    private MediaPlayer player;
    private Surface surface;
    private boolean playing = false;
    /**
     * Checked with playing in onSurfaceTextureAvailable; stopPlay clears it, so a stop cancels a
     * start still waiting for the surface.
     */
    private boolean pendingStart = false;
    private String videoPath;
    /**
     * Kept even while there is no player, and applied to each newly set-up player in
     * startPlayback.
     */
    private boolean soundEnabled = false;
    private long startTimeMillis = 0;
    private PlayListener listener;
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    public KzVideoView(Context context) {
        this(context, null);
    }

    public KzVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KzVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void startPlayback() {
        if (player == null) {
            player = new MediaPlayer();
        }
        // reset puts a reused player back into the idle state, where setDataSource is allowed
        // again.
        player.reset();
        try {
            player.setDataSource(videoPath);
            if (surface != null) {
                // Releases the previous Surface before replacing it, so only one is held at a
                // time.
                surface.release();
            }
            surface = new Surface(textureView.getSurfaceTexture());
            player.setSurface(surface);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);

            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    return false;
                }
            });

            setSoundEnable(soundEnabled);
            // Playback starts as soon as preparation ends; the texture view is then sized to the
            // video's pixel size, scaled down to fit when larger, and centred inside the 16:9 box.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();

                    int width = mp.getVideoWidth();
                    int height = mp.getVideoHeight();
                    float aspectRatio = (float) width / (float) height;
                    int newVideoWidth;
                    int newVideoHeight;
                    newVideoHeight = height;
                    newVideoWidth = width;
                    // A video that fits keeps its native size and is centred. A larger one is
                    // scaled on its limiting side: 1920x800 in a 1600x900 view has ratio 2.4,
                    // above 1.78, so it becomes 1600x666.
                    if (width > getWidth() || height > getHeight()) {
                        if (aspectRatio > (float) getWidth() / (float) getHeight()) {
                            newVideoWidth = getWidth();
                            newVideoHeight = (int) (getWidth() / aspectRatio);
                        } else {
                            newVideoHeight = getHeight();
                            newVideoWidth = (int) (getHeight() * aspectRatio);
                        }
                    }

                    LayoutParams params = (LayoutParams) textureView.getLayoutParams();
                    params.width = newVideoWidth;
                    params.height = newVideoHeight;
                    params.gravity = Gravity.CENTER;
                    textureView.setLayoutParams(params);
                    post(updateRunnable);
                    if (listener != null) {
                        listener.onPlay();
                    }
                }
            });
            // Looping is switched on below, so completion only stops playback if looping was later
            // turned off.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp != null && !mp.isLooping()) {
                        stopPlay();
                    }
                }
            });
            player.setLooping(true);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (listener != null) {
                        listener.onError5();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            LogManager.logPlain("GameVideo", "play: begin " + videoPath);
            startTimeMillis = System.currentTimeMillis();
            // Preparation runs in the background; nothing starts until onPrepared fires.
            player.prepareAsync();
        } catch (IOException exception) {
            exception.printStackTrace();
            if (listener != null) {
                listener.onError5();
            }
        }
    }

    private void resetState() {
        playing = false;
        // Cancels the updateRunnable posted from onPrepared if it has not run yet.
        removeCallbacks(updateRunnable);
        if (listener != null) {
            listener.onStop();
        }
    }

    public void stopPlay() {
        long time = System.currentTimeMillis();
        playing = false;
        pendingStart = false;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // Logs how long stop took, in milliseconds.
        LogManager.logError("GameVideo", "stopPlay: " + (System.currentTimeMillis() - time));
        resetState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is stopped before release, and the field is set to null so that a later
        // startPlayback builds a new player.
        if (player != null) {
            stopPlay();
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int video_width = getMeasuredWidth();
        // A measured width of 1080 gives 9 * 67.5 = 607.5, which is truncated to 607.
        int video_height = (int) (9 * (video_width / 16f));
        setMeasuredDimension(getMeasuredWidth(), video_height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // Starts only when playing, a path and pendingStart are all set; pendingStart is cleared
        // first, so a second availability callback does not start playback again.
        if (!playing || videoPath == null) {
            return;
        }
        if (pendingStart) {
            pendingStart = false;
            startPlayback();
        }

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            stopPlay();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    public void setSoundEnable(boolean enabled) {
        soundEnabled = enabled;
        // With no player, only the flag changes and no listener event fires.
        if (player != null) {
            if (soundEnabled) {
                player.setVolume(1, 1);
            } else {
                player.setVolume(0, 0);
            }
            if (listener != null) {
                listener.onSoundChanged(soundEnabled);
            }
        }
    }

    public void setStatusListener(PlayListener statusListener) {
        this.listener = statusListener;
    }

    public interface PlayListener {
        void onPlay();

        void onStop();

        void onSoundChanged(boolean open);

        void onError5();
    }
}
