/*
 * Adds an ad video player and its controller on top of the detail activity's main player. Back,
 * pause, resume and destroy first run the base class handling, then go to PlayerLifecycleHelper
 * and the optional adController. On a configuration change, the rotation is handed to the ad
 * player while it is visible, the activity is in the foreground and the player is in a rotatable
 * state.
 */
package com.netease.ypw.android.business.videoplayer;

import android.content.res.Configuration;
import android.view.View;

import com.netease.ypw.android.business.videoplayer.video.AdVideoPlayer;
import com.netease.ypw.android.business.videoplayer.video.base.BaseVideoPlayer;
import com.netease.ypw.android.business.videoplayer.video.base.VideoPlayer;

import unnamed.AdController;
import unnamed.PlayerLifecycleHelper;

/**
 * com.netease.ypw.android.business.videoplayer.BaseAdDetailActivity <br>
 * 描述：详情页广告控制Activity
 */
public abstract class BaseAdDetailActivity<T extends BaseVideoPlayer, R extends AdVideoPlayer> extends BaseDetailActivity<T> {
    /**
     * This field is separate from the base class's helper field. It may be null, and every use
     * checks for that.
     */
    protected AdController adController;

    @Override
    public void onBackPressed() {
        if (adController != null) {
            adController.onBackPressed();
        }

        // When PlayerLifecycleHelper consumes the back press, the activity is not finished. The
        // adController is still told first.
        if (!PlayerLifecycleHelper.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // The base pause runs first: it pauses the main player and sets paused before the shared
        // helper pauses.
        super.onPause();
        PlayerLifecycleHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayerLifecycleHelper.resume();
    }

    @Override
    protected void onDestroy() {
        // The base teardown runs before the helper and the ad controller are released.
        super.onDestroy();
        PlayerLifecycleHelper.release();
        if (adController != null) {
            adController.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // playbackLocked is saved here because it is cleared temporarily below.
        boolean oldLock = playbackLocked;

        // 锁屏状态下并且处于前台
        if (!paused && getAdPlayer().getVisibility() == View.VISIBLE && isPlayerRotatable()) {
            // Clearing the lock makes the base onConfigurationChanged skip its own player update
            // for this call, so only the ad player reacts to the rotation. The saved value is
            // restored right after the super call.
            playbackLocked = false;
            getAdPlayer().getCurrentPlayer().onConfigurationChanged(this, newConfig, adController, shouldKeepPlayer());
        }

        super.onConfigurationChanged(newConfig);
        playbackLocked = oldLock;
    }

    protected boolean isPlayerRotatable() {
        // The state must be non-negative and neither STATE_NORMAL nor STATE_AUTO_COMPLETE before
        // the ad player takes the rotation.
        return getAdPlayer().getCurrentPlayer().getCurrentState() >=0 && getAdPlayer().getCurrentPlayer().getCurrentState() != VideoPlayer.STATE_NORMAL && getAdPlayer().getCurrentPlayer().getCurrentState() != VideoPlayer.STATE_AUTO_COMPLETE;
    }

    abstract public R getAdPlayer();
}
