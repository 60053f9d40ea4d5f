/*
 * Plays a game video with a danmaku overlay. The static start chooses the landscape or portrait
 * activity from the video's size and packs the video, game id, trace zone, continue flag and title
 * into the intent, which onCreate reads back. onCreate then wires the player's playback listener
 * to a DanmakuPresenter, so seeks, play and pause keep the comments in step with the video.
 * onActivityResult adds a ResponseDanmakuInfo returned for request code 13398 to the presenter.
 * onPause and onResume pause and resume both the player and the presenter, and continuePlay
 * carries the last play state between them.
 */
package com.netease.gamecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jakewharton.rxbinding.view.RxView;
import com.netease.gamecenter.R;
import com.netease.gamecenter.danmaku.KzDanmakuSurfaceView;
import com.netease.gamecenter.data.GameVideo;
import com.netease.gamecenter.video.KzVideoPreview;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.BaseActivity;
import com.netease.ypw.android.business.data.dto.ResponseDanmakuInfo;
import com.netease.ypw.android.business.trace.TraceZone;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import unnamed.DanmakuPresenter;

public class GameVideoActivity extends BaseActivity {

    private KzVideoPreview videoPreview;
    private View titleBar;
    private ImageView bigPlayButton;
    private KzDanmakuSurfaceView danmakuView;
    private ImageView danmakuStatusButton;
    private ImageView danmakuAddButton;
    private View danmakuBar;
    private KzTextView titleView;
    private View videoPlayView;
    private View backButton;

    private DanmakuPresenter danmakuController;
    private GameVideo video;
    private String title = "";
    private int gameId;

    /**
     * The last playing state reported by the player, which onResume uses to decide whether to
     * restart the danmaku. It starts true and is only updated while the presenter exists.
     */
    boolean continuePlay = true;
    @Override
    public String getScreenName() {
        return "video_play";
    }

    /**
     * A width greater than the height opens this landscape activity; anything else, including a
     * square video, opens GameVideoPortraitActivity. For example, 1280x720 comes here, while
     * 720x1280 and 720x720 go to the portrait class. Passing 0,0 to overridePendingTransition
     * turns off the switch animation.
     */
    public static void start(Activity activity, GameVideo video, String title, int gameId, boolean cont, TraceZone traceZone) {
        Intent intent;
        if (video.mWidth > video.mHeight) {
            intent = new Intent(activity, GameVideoActivity.class);
        } else {
            intent = new Intent(activity, GameVideoPortraitActivity.class);
        }

        intent.putExtra("video", video);
        intent.putExtra("gameid", gameId);
        intent.putExtra("zone", traceZone);
        intent.putExtra("continue",cont);
        intent.putExtra("title", title);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        // Both fields can still be null here, because onCreate finishes and returns before
        // initViews when the intent has no usable video.
        if (videoPreview != null) {
            videoPreview.onDestroy();
        }
        if (danmakuController != null) {
            danmakuController.reset();
        }
        super.onDestroy();
    }

    private void initViews() {
        danmakuAddButton = (ImageView)findViewById(R.id.danmaku_add);
        danmakuStatusButton = (ImageView)findViewById(R.id.danmaku_status);
        danmakuBar = findViewById(R.id.danmaku_bar);
        titleView = (KzTextView)findViewById(R.id.title);
        titleBar = findViewById(R.id.titlebar);
        danmakuView = (KzDanmakuSurfaceView)findViewById(R.id.sv_danmaku);
        backButton = findViewById(R.id.back);
        bigPlayButton = (ImageView)findViewById(R.id.bigplay);
        videoPlayView = findViewById(R.id.video_play);
        videoPreview = (KzVideoPreview)findViewById(R.id.video_player);
        // The big play button toggles playback, and onLoadingChanged in onCreate shows or hides
        // it.
        bigPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPreview.togglePlay();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A successful result carries a ResponseDanmakuInfo under "info". A cancelled result,
            // missing data or a missing extra adds nothing, and other request codes go to the base
            // class.
            case 13398:
                if (resultCode == Activity.RESULT_OK) {
                    ResponseDanmakuInfo info = null;
                    if (data != null) {
                        info = (ResponseDanmakuInfo) data.getSerializableExtra("info");
                    }
                    if (info != null) {
                        danmakuController.addDanmaku(info);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final GameVideo v2 = (GameVideo) intent.getSerializableExtra("video");
        // Without a video or its URI there is nothing to play, so the activity closes before any
        // view is set up.
        if (v2 == null || v2.mVideoUri == null) {
            finish();
            return;
        }
        fromZone = (TraceZone) intent.getSerializableExtra("zone");
        title = intent.getStringExtra("title");
        // This is -1 when the caller supplied no game id.
        gameId = intent.getIntExtra("gameid", -1);
        video = v2;

        // This defaults to false when absent and is handed to setVideo as its last argument.
        final boolean isRestore = intent.getBooleanExtra("continue", false);


        setContentView(R.layout.activity_video);
        initViews();

        titleView.setText(title);
        // Every callback that touches the presenter checks it for null, since danmakuController is
        // only created after setVideo; a callback that arrives before then skips the presenter.
        videoPreview.setListener(new KzVideoPreview.PlaybackListener() {
            @Override
            public void onPlaybackCompleted() {
                // The activity closes at the end of the video, and onDestroy then releases the
                // player and resets the presenter.
                finish();
            }

            @Override
            public void onSeek(long position) {
                if (danmakuController != null) {
                    danmakuController.seekTo(position);
                }
            }

            @Override
            public void onPlayingChanged(boolean playing) {
                if (danmakuController != null) {
                    // Recorded so that onResume knows whether to restart the danmaku when the
                    // activity comes back.
                    continuePlay = playing;
                    if (playing) {
                        danmakuController.resumePlayback();
                    } else {
                        danmakuController.pausePlayback();
                    }
                }

            }

            @Override
            public void onControlsVisibilityChanged(boolean visible) {
                if (visible) {
                    titleBar.setVisibility(View.VISIBLE);
                    danmakuBar.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE, unlike GONE, keeps the space the bars take in the layout.
                    titleBar.setVisibility(View.INVISIBLE);
                    danmakuBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                if (loading) {
                    // While loading, the play overlay and the big play button are hidden, and they
                    // come back when loading ends.
                    videoPlayView.setVisibility(View.INVISIBLE);
                    bigPlayButton.setVisibility(View.GONE);
                } else {
                    videoPlayView.setVisibility(View.VISIBLE);
                    bigPlayButton.setVisibility(View.VISIBLE);
                }
            }
        });
        videoPreview.setVideo(video, gameId, true, isRestore);
        // The presenter is created after setVideo and is given the danmaku view, the video id and
        // the "video" type.
        danmakuController = new DanmakuPresenter(this, danmakuView, video.getId(), "video", false);
        // The button starts selected. Each click toggles the presenter's visibility, copies
        // isShowing() into the selected state, and shows the add button only while danmaku are
        // visible.
        danmakuStatusButton.setSelected(true);
        danmakuStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (danmakuController != null) {
                    danmakuController.toggleVisibility();
                    v.setSelected(danmakuController.isShowing());
                    if (danmakuController.isShowing()) {
                        danmakuAddButton.setVisibility(View.VISIBLE);
                    } else {
                        danmakuAddButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        // throttleFirst lets through the first click in each 500 ms window and drops the rest, so
        // taps at 0, 200 and 600 ms trigger back twice, at 0 and at 600 ms.
        RxView.clicks(backButton).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onClicked(aVoid);
                    }

                    public void onClicked(Void v) {
                        onBackPressed();
                    }
                });


        RxView.clicks(danmakuAddButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onClicked(aVoid);
            }

            public void onClicked(Void v) {
                // Opens the danmaku editor at the presenter's current position plus 100, cast to
                // int; a position of 5000 gives 5100.
                VideoDanmakuActivity.start(GameVideoActivity.this, video.getId(),
                        "video", (int) danmakuController.getCurrentPosition() + 100);
            }
        });
    }


    @Override
    protected void onPause() {
        // The presenter is paused first, then the player, both before the base class runs.
        if (danmakuController != null) {
            danmakuController.pausePlayback();
        }

        if (videoPreview != null) {
            videoPreview.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPreview != null) {
            videoPreview.onResume();
        }
        // The player resumes first. The danmaku resume only if playback was running when last
        // reported, so a video the user paused stays paused along with its comments.
        if(danmakuController != null && continuePlay)
        {
            danmakuController.resumePlayback();
        }

    }
}
