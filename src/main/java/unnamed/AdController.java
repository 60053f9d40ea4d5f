/*
 * Tracks whether it last asked the activity for landscape and flips between landscape and portrait
 * requests. toggleOrientation and its aliases do nothing while disabled or after release, and the
 * restore paths ask for portrait only when landscape was the last request.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.netease.ypw.android.business.videoplayer.video.base.BaseVideoPlayer;

/** Turns the screen for a player: its full-screen button turns landscape, back turns portrait again. */
public class AdController {
    private Activity activity;
    private final BaseVideoPlayer player;
    private boolean enabled = true;
    /**
     * Mirrors the last orientation this object requested, not the device's actual orientation.
     */
    private boolean landscape;

    public AdController(Activity activity, BaseVideoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setActive(boolean active) {
        setEnabled(active);
    }

    public void toggle() {
        toggleOrientation();
    }

    public void dismiss() {
        toggleOrientation();
    }

    public void toggleOrientation() {
        if (!enabled || activity == null) {
            return;
        }
        landscape = !landscape;
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Back to portrait when the player had turned the screen. */
    public void restoreOrientation() {
        if (landscape && activity != null) {
            landscape = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void reset() {
        restoreOrientation();
    }

    public void pause() {
        restoreOrientation();
    }

    public void onBackPressed() {
        // Back restores portrait only while the player reports a full-window player.
        if (player.getFullWindowPlayer() != null) {
            restoreOrientation();
        }
    }

    public void release() {
        // With the activity cleared, every later toggle or restore does nothing.
        activity = null;
    }
}
