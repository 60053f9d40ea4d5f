/*
 * Base detail screen that hosts a video player supplied by the subclass through getPlayer. It
 * pauses and resumes that player with the activity and records the paused flag. It routes back
 * presses through VideoManager and the optional helper. playbackLocked, which is never assigned in
 * this class, decides whether onDestroy releases the player and whether configuration changes are
 * forwarded to it.
 */
package com.netease.ypw.android.business.videoplayer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.netease.ypw.android.business.videoplayer.video.base.BaseVideoPlayer;

import unnamed.AdController;
import unnamed.PlayerHost;
import unnamed.VideoManager;

/**
 * com.netease.ypw.android.business.videoplayer.BaseDetailActivity <br>
 * 描述：详情页Activity
 */
public abstract class BaseDetailActivity<T extends BaseVideoPlayer> extends AppCompatActivity implements PlayerHost {

    /**
     * This field may be null, and every use checks for that.
     */
    protected AdController helper;

    /**
     * This is true between onPause and onResume. It keeps configuration changes from reaching the
     * player while the activity is in the background.
     */
    protected boolean paused;

    protected boolean playbackLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        if (helper != null) {
            helper.onBackPressed();
        }

        // VideoManager receives the current player's tag. A true result means it consumed the
        // press, so the activity stays open.
        if (!VideoManager.handleBackPressed(this, getPlayer().getCurrentPlayer().getPlayerTag())) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getPlayer must return a player with a current player by the time onPause runs, because
        // there is no null check here.
        getPlayer().getCurrentPlayer().pauseVideo();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPlayer().getCurrentPlayer().resumeVideo();
        paused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released here only while playbackLocked is set.
        if (playbackLocked) {
            getPlayer().getCurrentPlayer().release();
        }

        if (helper != null) {
            helper.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 锁屏状态下并且处于前台
        if (playbackLocked && !paused) {
            getPlayer().onConfigurationChanged(this, newConfig, helper, shouldKeepPlayer());
        }
    }

    /**
     * This value is passed to the player on configuration changes. It is always true here, and
     * subclasses can override it.
     */
    public boolean shouldKeepPlayer() {
        return true;
    }

    abstract public T getPlayer();
}
