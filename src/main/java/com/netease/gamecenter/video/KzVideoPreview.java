/*
 * Plays a game video in a VideoView fed through a local caching proxy, with a seek bar, a position
 * text and a play button whose controller hides itself after three seconds. setVideo stores the
 * video and its starting position, then restartPlayback registers this view with CacheManager,
 * points the VideoView at the proxy URL, seeks and starts. While playing, a 100 ms interval copies
 * the player position into currentPos, the seek bar and the time text; pause, onPause and
 * completion read or reset that shared position, so a later play or restart resumes from it.
 * Player errors are traced, the cached data invalidated and playback rebuilt after two 100 ms
 * delays. The host must forward onPause, onResume and onDestroy so that timers stop and the cache
 * listener is removed.
 */
package com.netease.gamecenter.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.netease.gamecenter.R;
import com.netease.gamecenter.data.GameVideo;
import com.netease.gamecenter.view.KzTextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import unnamed.CacheCallback;
import unnamed.CacheManager;
import unnamed.DrawableUtils;
import unnamed.FileUtils;
import unnamed.LogManager;
import unnamed.TraceManager;
import unnamed.VideoStyleables;

/**
 * 视频播放控件。采用系统播放器实现。
 */
public class KzVideoPreview extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, CacheCallback {

	private VideoView videoView;
	private SeekBar seekBar;
	private KzTextView positionText;
	private ImageView playButton;
	private View controller;
	private View controllerToggle;
	private Subscription hideTimer;
	private Subscription progressTimer;
	/**
	 * Holds the one-shot restart timers so onDestroy can cancel them all at once; hideTimer and
	 * progressTimer are kept apart because each new call replaces them.
	 */
	private CompositeSubscription subscriptions = new CompositeSubscription();

	private int gameId;
	private GameVideo video;
	private PlaybackListener listener;
	/**
	 * Wanted play state rather than the player's actual state; restartPlayback and onResume start
	 * the player only when it is true.
	 */
	private boolean playing = false;
	/**
	 * Set by onPause so that onResume reattaches the player listeners.
	 */
	private boolean resumeNeeded = false;
	private boolean soundEnabled = true;
	/**
	 * Playback position in milliseconds; -1 after completion, and only values above 0 make play or
	 * restart seek.
	 */
	private int currentPos = -1;
	/**
	 * Stays 0 until onPrepared, which keeps the ratio and seek bar math from dividing by zero.
	 */
	private int duration = 0;
	/**
	 * Last buffering percent from the player, used to limit forward seeks.
	 */
	private int bufferedPercent = 0;
	/**
	 * True between the start and end of a user drag, so the progress timer does not move the thumb
	 * under the finger.
	 */
	private boolean seeking = false;

	public KzVideoPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.video_preview_full_screen, this);
		initViews();

		seekBar.setPadding(0, 0, 0, 0);  // seekbar默认有padding，去掉它
		TypedArray styled = context.obtainStyledAttributes(attrs, VideoStyleables.Styleable.KzVideoPreview);
		// Sound is on unless the layout turns it off; onPrepared mutes the player when it is
		// false.
		soundEnabled = styled.getBoolean(R.styleable.KzVideoPreview_soundEnabled, true);
		styled.recycle();
		// Must run after the layout is inflated, because the listeners it installs use videoView
		// and playButton.
		initVideoView();
		LogManager.logError("onCreate finish");
	}

	private void initViews() {
		videoView = (VideoView) findViewById(R.id.video_view);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		controller = findViewById(R.id.controller);
		playButton = (ImageView) findViewById(R.id.play);
		positionText = (KzTextView) findViewById(R.id.position);
		controllerToggle = findViewById(R.id.controller_toggle);
		playButton.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        togglePlay();
		    }
		});
		controllerToggle.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        showControls(controller.getVisibility() != View.VISIBLE);
		    }
		});
	}

	/**
	 * Decides from the player's real state rather than the playing field, then tells the listener
	 * the new state.
	 */
	public void togglePlay() {
		if (videoView.isPlaying()) {
		    pause();
		    if (listener != null) {
		        listener.onPlayingChanged(false);
		    }
		} else {
		    play();
		    if (listener != null) {
		        listener.onPlayingChanged(true);
		    }
		}
	}

	/**
	 * A null video only stores the game id, with no seek listener, trace or playback. A restore
	 * resumes from the saved position, otherwise from 0.
	 */
	public void setVideo(GameVideo video, int gameId, boolean autoPlay, boolean isRestore) {
		this.gameId = gameId;
		this.video = video;
		if (this.video != null) {
			// A new temporary name on every call; the same uuid goes to the play trace, the cache
			// registration and any error traces.
			this.video.uuid = FileUtils.buildTempName(gameId);
			this.playing = autoPlay;
			seekBar.setOnSeekBarChangeListener(this);
			currentPos = isRestore ? this.video.mCurrentPlayingPos : 0;
			// The ratio uses duration as it stands, so before the first onPrepared it is 0.
			TraceManager.getInstance().traceVideoPlay(gameId, this.video.uuid, video.mVideoUri, autoPlay, isRestore, getProgressRatio());
			restartPlayback();
			showControls(true);
		}
	}

	/**
	 * For example, currentPos 30000 and duration 120000 give 0.25; a duration of 0 gives 0.
	 */
	private float getProgressRatio() {
		return duration == 0 ? 0 : ((float) currentPos) / duration;
	}

	private void startProxyPlayback() {
		CacheManager proxy = CacheManager.getInstance();

		// Registers this view for the video's cache data, so cache progress arrives through
		// onFileReady.
		proxy.registerCacheListener(this, CacheManager.createVideoData(gameId, video.mVideoUri, video.mMime, video.mSize, video.uuid));
		LogManager.logError("video proxy=" + proxy.getProxyUrl(video.mVideoUri));
		videoView.setVideoPath(proxy.getProxyUrl(video.mVideoUri));
	}

	private void stopVideoCache() {
	    LogManager.logError("stopVideoCache");
	}

	public void pause() {
		if (playing) {
			// Must come before pausing, because updateProgress reads the position only while the
			// player is still playing.
			updateProgress();
			videoView.pause();
			playing = false;
            setPlayingState(playing);
		}
	}

	/**
	 * Unlike pause, this does not check the playing flag, so calling it twice seeks and starts
	 * again.
	 */
	public void play() {
		if (currentPos > 0) {
			videoView.seekTo(currentPos);
		}
		videoView.start();
		playing = true;
        setPlayingState(playing);
	}

	/**
	 * Reloads the proxy source on each call, so it is used both for first start and for recovery
	 * after errors or resume.
	 */
	public void restartPlayback() {
		startProxyPlayback();
		if (currentPos > 0) {
			videoView.seekTo(currentPos);
		}
		if (playing) {
			LogManager.logError("video start");
			videoView.start();
            setPlayingState(playing);
		}
	}

	public void onPause() {
		LogManager.logPlain("onPausemIsPlaying=" + playing);

		// Saves the position while the player still reports playing, so onResume can restart from
		// it.
		updateProgress();
		videoView.pause();
		resumeNeeded = true;
	}

	public void onResume() {
		LogManager.logPlain("onResume:" + resumeNeeded);

		if (resumeNeeded) {
			// Reattaches the prepared, completion and error listeners after the host was paused.
			initVideoView();
			if (!playing) {
                setPlayingState(playing);
			}
		}
		LogManager.logError("onResume play:" + playing + " pos:" + currentPos);
		if (playing) {
			// After 100 ms on the main thread, restartPlayback reloads the source and seeks to the
			// saved currentPos.
			subscriptions.add(Observable.timer(100, TimeUnit.MILLISECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Long>() {
						public void tick(Long aLong) {
							restartPlayback();
						}

						@Override
						public void call(Long aLong) {
							tick(aLong);
						}
					}));
		} else if (video == null) {
			// With no video and nothing playing, resumeNeeded stays true, so the next onResume
			// reattaches the listeners again.
			return;
		}
		resumeNeeded = false;
	}

    private void setPlayingState(boolean playing) {

        if (listener != null) {
            listener.onLoadingChanged(playing);
        }
        // The button shows its selected look while playback is stopped.
        playButton.setSelected(!playing);
        // Playing starts the 100 ms progress interval; stopping cancels it and does one last
        // update.
        startProgressTimer(playing);
    }

	private void initVideoView() {
		LogManager.logError("initVideoView");
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				LogManager.logError("onPrepared");
				if (!soundEnabled) {
					mp.setVolume(0, 0);
				}
				// Read from the VideoView once prepared; the seek bar and time text scale against
				// it.
				duration = videoView.getDuration();
				mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                        LogManager.logPlain("onBufferingUpdate: " + i);
                        bufferedPercent = i;
                    }
                });
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Resets both the view's and the video's saved position, so the next play starts
				// from the beginning.
				currentPos = -1;
				video.mCurrentPlayingPos = -1;
				playButton.setImageDrawable(DrawableUtils.getTintedDrawableById(R.drawable.icon_72_play_2, R.color.ColorIconInvert));
				if (listener != null) {
					listener.onPlaybackCompleted();
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				LogManager.logInfo("MediaPlayer::onError" + what + ":" + extra);
				// Resets the failed player before the error is traced and playback is rebuilt.
				player.reset();

				// Each known extra code is traced with its own message; any other code falls to
				// the default, whose message carries the code itself.
				switch (extra) {
				case -1010:
					TraceManager.getInstance().traceVideoPlayError(gameId, video.uuid, video.mVideoUri, extra, "视频格式不支持", getProgressRatio());
					break;
				case -1007:
					TraceManager.getInstance().traceVideoPlayError(gameId, video.uuid, video.mVideoUri, extra, "视频编码错误", getProgressRatio());
					break;
				case -1011:
					TraceManager.getInstance().traceVideoPlayError(gameId, video.uuid, video.mVideoUri, extra, "视频底层错误(ERROR_END_OF_STREAM)", getProgressRatio());
					break;
				case -1004:
					TraceManager.getInstance().traceVideoPlayError(gameId, video.uuid, video.mVideoUri, extra, "视频io错误", getProgressRatio());
					break;
				case -1005:
					TraceManager.getInstance().traceVideoPlayError(gameId, video.uuid, video.mVideoUri, extra, "视频底层错误(ERROR_CONNECTION_LOST)", getProgressRatio());
					break;
				case -1003:
					TraceManager.getInstance().traceVideoPlayError(gameId, video.uuid, video.mVideoUri, extra, "视频底层错误(ERROR_CANNOT_CONNECT)", getProgressRatio());
					break;
				case -1099:
					TraceManager.getInstance().traceVideoPlayError(gameId, video.uuid, video.mVideoUri, extra, "视频底层错误(ERROR_CORRUPT_NAL)", getProgressRatio());
					break;
				case Integer.MIN_VALUE:
					TraceManager.getInstance().traceVideoPlayError(gameId, video.uuid, video.mVideoUri, extra, "视频底层错误(视频编码异常)", getProgressRatio());
					break;
				case -110:
					TraceManager.getInstance().traceVideoPlayError(gameId, video.uuid, video.mVideoUri, extra, "视频连接超时", getProgressRatio());
					break;
				default:
					TraceManager.getInstance().traceVideoPlayError(gameId, video.uuid, video.mVideoUri, extra, "视频未知错误" + extra + ")", getProgressRatio());
					break;
				}
                // Drops the cached copy so that the restart fetches the data again through the
                // proxy.
                CacheManager.getInstance().invalidateCache(video.mVideoUri);
				// Waits 100 ms, stops playback, waits another 100 ms, then restartPlayback reloads
				// the source and seeks to the saved position.
				subscriptions.add(Observable.timer(100, TimeUnit.MILLISECONDS)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<Long>() {
							public void tick(Long aLong) {
								videoView.stopPlayback();
								// Add delay between stop and restart
                                subscriptions.add(Observable.timer(100, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<Long>() {
                                            public void tick(Long aLong) {
                                                restartPlayback();
                                            }

                                            @Override
                                            public void call(Long aLong) {
                                                tick(aLong);
                                            }
                                        }));
							}

							@Override
							public void call(Long aLong) {
								tick(aLong);
							}
						}));
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
	}

	/**
	 * For example, 3725 gives 01:02:05, 65 gives 01:05, and any negative value gives an empty
	 * string.
	 */
	private String formatTime(int seconds) {
		if (seconds < 0) {
			return "";
		} else {
			int hours = seconds / 3600;
			int minutes = (seconds % 3600) / 60;
			int secs = (seconds % 3600) % 60;

			String hh = (hours >= 10 ? "" + hours : "0" + hours);
			String mm = (minutes >= 10 ? "" + minutes : "0" + minutes);
			String ss = (secs >= 10 ? "" + secs : "0" + secs);
			return (hours > 0 ? hh + ":" : "") + mm + ":" + ss;
		}
	}

	/**
	 * Any pending hide is cancelled first, so each call to show restarts the full three-second
	 * countdown.
	 */
	private void showControls(boolean toShow) {
		if (hideTimer != null) {
			hideTimer.unsubscribe();
		}
		if (toShow) {
			controller.setVisibility(View.VISIBLE);
			if (listener != null) {
				listener.onControlsVisibilityChanged(true);
			}
			hideTimer = Observable.timer(3000, TimeUnit.MILLISECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Long>() {
						public void tick(Long aLong) {
							if (controller != null) {
								controller.setVisibility(View.INVISIBLE);
							}
							if (listener != null) {
								listener.onControlsVisibilityChanged(false);
							}
						}

						@Override
						public void call(Long aLong) {
							tick(aLong);
						}
					});
		} else {
			controller.setVisibility(View.INVISIBLE);
			if (listener != null) {
				listener.onControlsVisibilityChanged(false);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Fires only during a user drag, keeping the controls up while the thumb moves.
		if (seeking) {
			showControls(true);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;
		showControls(true);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		seeking = false;
		showControls(true);
		// Seeks only while the player is playing; a drag while paused just moves the thumb.
		if (videoView.isPlaying()) {
			int percent = seekBar.getProgress();
			// The bar is treated as a percent: duration 200000 ms at 50 gives 100000 ms. With
			// bufferedPercent 30 and the player at 40000 ms, the seek is skipped.
			int toMSec = videoView.getDuration() * percent / 100;
			int currPos = videoView.getCurrentPosition();
			// only seek forward into the part that is already buffered
			if (bufferedPercent >= percent || toMSec <= currPos) {
				videoView.seekTo(toMSec);
				positionText.setText(formatTime(toMSec / 1000) + " / " + formatTime(duration / 1000));
				if (listener != null) {
					listener.onSeek(toMSec);
				}
			}
		}
	}

	/**
	 * Reads the position only while the player is playing, so the last value survives a pause; the
	 * bar is not moved during a drag or before duration is known.
	 */
	private void updateProgress() {
		if (videoView.isPlaying()) {
			currentPos = videoView.getCurrentPosition();
			if (!seeking) {
				if (duration > 0) {
					// For example, currentPos 30000 and duration 120000 set the progress to 25.
					seekBar.setProgress(100 * currentPos / duration);
				}
				positionText.setText(formatTime(currentPos / 1000) + " / " + formatTime(duration / 1000));
			}
		}
	}

	private void startProgressTimer(boolean isStart) {
		if (progressTimer != null) {
			progressTimer.unsubscribe();
		}
		if (isStart) {
			// First tick after 100 ms, then every 100 ms on the main thread; errors are only
			// logged.
			progressTimer = Observable.interval(100, 100, TimeUnit.MILLISECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Long>() {
						public void tick(Long aLong) {
							updateProgress();
						}

						@Override
						public void call(Long aLong) {
							tick(aLong);
						}
					}, new Action1<Throwable>() {
						public void logFailure(Throwable e) {
							LogManager.logInfo(e.toString());
						}

						@Override
						public void call(Throwable e) {
							logFailure(e);
						}
					});
		} else {
			updateProgress();
		}
	}

	/**
	 * Stops the player and every timer, so no callback touches the view after it is gone.
	 */
	public void onDestroy() {
		LogManager.logError("onDestroy");
		if (videoView != null) {
			videoView.stopPlayback();
		}
		subscriptions.clear();
		if (hideTimer != null) {
			hideTimer.unsubscribe();
		}
		if (progressTimer != null) {
			progressTimer.unsubscribe();
		}
		stopVideoCache();
		// Calls getInstance only when an instance already exists, then removes this view as a
		// cache listener.
		if (CacheManager.hasInstance()) {
			CacheManager.getInstance().unregisterCacheListener(this);
		}
	}

	@Override
	public void onFileReady(File file, String uuid, int percent) {
        // Shows the cached share of the file as the seek bar's secondary progress.
        seekBar.setSecondaryProgress(percent);
    }

	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks to the host; all of them are optional, since the listener may be null.
	 */
	public interface PlaybackListener {
		void onSeek(long toMSec);

		void onPlaybackCompleted();

		void onPlayingChanged(boolean playing);

		void onControlsVisibilityChanged(boolean visible);

        void onLoadingChanged(boolean loading);
    }

}
