/*
 * Full-screen video player screen. It reads a video url and an optional start position from the
 * intent, plays that url as a one-item list, and shows two player UI parts, one of which acts as a
 * back button. Playback pauses and resumes with the activity lifecycle. On back, the player
 * callback is cleared and `VideoManager` is released before the screen closes, with either the
 * platform transition or a delayed finish with a fade.
 */
package com.netease.ypw.android.business.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.netease.ypw.android.business.view.VideoView;

import java.util.ArrayList;
import java.util.List;

import unnamed.TextHolder;
import com.netease.gamecenter.R;
import unnamed.VideoManager;

public class VideoFullScreenActivity extends BaseActivity {

    VideoView videoView;

    /**
     * -1 means no start position was passed; only positive values are applied in `setupPlayer`.
     */
    private int seekPosition = -1;
    private String videoUrl;
    private boolean transition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the base `onCreate` so the url and position are set before any setup.
        readIntent();
        super.onCreate(savedInstanceState);
        // Fullscreen flags and the hidden action bar are applied before `setContentView`.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_video_fullscreen);
        videoView = (VideoView) findViewById(R.id.video_player);
        // Chooses how `onBackPressed` exits; defaults to false when the extra is absent.
        transition = getIntent().getBooleanExtra("TRANSITION", false);
        setupPlayer();
    }

    protected void readIntent() {
        final Intent intent = getIntent();
        seekPosition = intent.getIntExtra("p", -1);
        videoUrl = intent.getStringExtra("u");
    }

    private void setupPlayer() {
        // Wraps the single url in a `TextHolder` because the player takes a list. Parts 2 and 3 of
        // its UI are made visible, and part 3 triggers the same exit path as the system back key.
        TextHolder textHolder = new TextHolder();
        textHolder.text = videoUrl;
        List<TextHolder> idList = new ArrayList<>();
        idList.add(textHolder);
        videoView.playList(idList, true, "测试视频");
        final ImageView imageView = new ImageView(VideoFullScreenActivity.this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        videoView.setUiVisibility(2, View.VISIBLE);
        videoView.setUiVisibility(3, View.VISIBLE);
        videoView.setUiOnClickListener(3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A start position of 0 or -1 plays from the beginning.
        if (seekPosition > 0) videoView.setSeekOnStart(seekPosition); //设置开始播放的时间点
        videoView.startPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resumePlayback();
    }

    @Override
    public String getScreenName() {
        return "video_fullscreen";
    }

    @Override
    public void onBackPressed() {
        // The callback is detached and the shared player released first, so this runs on both exit
        // paths.
        videoView.setVideoCallBack(null);
        VideoManager.release();
        // Only with the transition flag on Lollipop or later is the default back handling used;
        // otherwise the activity finishes after 500 ms with a fade.
        if (transition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.onBackPressed();
        } else new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }, 500);
    }

}
