/*
 * Launches the game's default package when the system resolves a launch intent for it, reporting
 * type 0, result 0. Otherwise it hands the game to ApkManager.install and forwards its callbacks
 * as type 1. Status changes are reported as result 0 and download errors as result 1, each with
 * the message.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.netease.gamecenter.data.Game;

/** Plays a downloaded game: starts it when installed, else hands its APK to the installer. Result 0 is success, 1 failure with a message. */
public class PlayManager {
    public interface PlayListener {
        void onPlayResult(int type, int result, String message);
    }

    private static final PlayManager INSTANCE = new PlayManager();

    public static PlayManager getInstance() {
        return INSTANCE;
    }

    public <T extends Activity & PlayListener> void play(Game game, final T activity) {
        // A game without a default pack goes straight to installing.
        Intent intent = game.m_defaultPack == null ? null : activity.getPackageManager().getLaunchIntentForPackage(game.m_defaultPack.mPackageName);
        if (intent != null) {
            activity.startActivity(intent);
            activity.onPlayResult(0, 0, null);
            return;
        }
        ApkManager.getInstance().install(game, new ApkManager.DownloadStatusListener() {
            @Override
            public void onStatusChanged(int status, int progress, String message) {
                activity.onPlayResult(1, 0, message);
            }

            @Override
            public void onDownloadError(int gameId, int code, String message) {
                activity.onPlayResult(1, 1, message);
            }
        });
    }
}
