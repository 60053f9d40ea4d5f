/*
 * A singleton remembers the games it started itself. The guide and auto-download flags are static
 * accessors over a private SharedPreferences file. startDownload sets the game's default pack,
 * initialises its flags and hands the game to DownloadManager. It records each game so that
 * stopAutoDownload can later pause it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.data.Game;

import java.util.ArrayList;
import java.util.List;

/** The magic box's download settings (auto-download, guide seen) and the downloads it started on its own. */
public class DownloadSettings {
    private static final DownloadSettings INSTANCE = new DownloadSettings();
    private final List<Game> autoGames = new ArrayList<>();

    public static DownloadSettings getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        // Every call reopens the same private preferences file by name; the platform hands back
        // the same instance each time.
        return AppContext.getInstance().getSharedPreferences("download_settings", Context.MODE_PRIVATE);
    }

    public static boolean isGuideShown() {
        return prefs().getBoolean("guide_shown", false);
    }

    public static void setGuideShown(boolean shown) {
        prefs().edit().putBoolean("guide_shown", shown).apply();
    }

    public static boolean isAutoDownloadEnabled() {
        // Auto-download is on until it is set otherwise.
        return prefs().getBoolean("auto_download", true);
    }

    public static void setAutoDownloadEnabled(boolean enabled) {
        prefs().edit().putBoolean("auto_download", enabled).apply();
    }

    /** 0 when the game's package started downloading, 1 when the game has no package to download. */
    public int startDownload(Game game) {
        // Returns 1 without touching the list when there is no default pack or setDownloadPack
        // refuses it.
        if (game.m_defaultPack == null || !game.setDownloadPack(game.m_defaultPack)) return 1;
        GameDownloadController.initDownloadFlags(game.m_downloadPack);
        // The contains check keeps a game from being listed twice when it is started again.
        if (!autoGames.contains(game)) autoGames.add(game);
        DownloadManager.getInstance().startDownload(game, null);
        return 0;
    }

    /** Pauses the auto-started downloads that are still running or waiting. */
    public void stopAutoDownload() {
        for (Game game : autoGames) {
            int status = game.mDataStatus.getDownloadStatus();
            // Only statuses 1, 3, 4 and 6 are paused; a game in any other status is left alone.
            if (status == 1 || status == 3 || status == 4 || status == 6) DownloadManager.getInstance().pauseGame(game);
        }
    }

    public void notifyReadyToPlay() {
        Toast.makeText(AppContext.getInstance(), "游戏已下载完成，可以开玩了", Toast.LENGTH_SHORT).show();
    }
}
