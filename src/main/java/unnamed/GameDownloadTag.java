/*
 * Each onRefresh copies every request's download id and file uri into the pack or game. It then
 * compares the game's status and percent with those from the previous call. Any change updates the
 * progress notification. A change to a new non-zero status also saves the game, and status 7
 * starts the completion steps. lastStatus and lastPercent start at -1, so any real value on the
 * first call counts as a change.
 */
package unnamed;

import android.net.Uri;

import com.netease.gamecenter.data.DataControl;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GamePack;

import java.io.File;

/**
 * Ties a DownloadTask to its game: the game's status shows the task's, the pack keeps the download
 * ids and the game the files, so the download survives a restart. Once done and checked the game is
 * recorded as downloaded and its data unpacked or its apk handed to the installer.
 */
public class GameDownloadTag implements DownloadTask.Tag {
    private final Game game;
    private int lastStatus = -1;
    private int lastPercent = -1;

    public GameDownloadTag(Game game) {
        this.game = game;
    }

    public int getProgress() {
        return game.mDataStatus.getDownloadPercent();
    }

    @Override
    public DataControl.DataStatus getStatus() {
        return game.mDataStatus;
    }

    @Override
    public void onRefresh(DownloadTask task, DownloadManager.DownloadTaskInfo info) {
        GamePack pack = game.m_downloadPack;
        // Without a pack nothing is updated, not even the download speed.
        if (pack == null) {
            return;
        }
        game.downloadSpeed = info == null ? 0 : info.speed;
        for (DownloadRequest request : task.requests) {
            // The path is stored as a file uri string. With no path, the apk and data uris keep
            // their old values but the expansion uris are cleared to null.
            String uri = request.filePath == null ? null : Uri.fromFile(new File(request.filePath)).toString();
            // Request types 1, 2, 4 and 8 fill the apk, data, main and patch slots. Expansion
            // slots are skipped when the pack has no such entry.
            if (request.type == 1) {
                pack.apkDownloadId = request.downloadId;
                if (uri != null) game.apkLocalUri = uri;
            } else if (request.type == 2) {
                pack.dataDownloadId = request.downloadId;
                if (uri != null) game.dataLocalUri = uri;
            } else if (request.type == 4 && pack.expansion_main != null) {
                pack.expansion_main.downloadId = request.downloadId;
                pack.expansion_main.localUri = uri;
            } else if (request.type == 8 && pack.expansion_patch != null) {
                pack.expansion_patch.downloadId = request.downloadId;
                pack.expansion_patch.localUri = uri;
            }
        }
        int status = game.mDataStatus.getDownloadStatus(), percent = getProgress();
        DownloadManager manager = DownloadManager.getInstance();
        if (status != lastStatus || percent != lastPercent) {
            // A percent change alone, such as 41 to 42, is enough to refresh the notification.
            manager.showProgressNotification(game, task.startTime);
        }
        // Saving and completion run only when the status changes to a non-zero value, so repeated
        // refreshes in one status save once.
        if (status != lastStatus && status != 0) {
            manager.saveGame(game);
            // On status 7 the game is reported and recorded with its pack id. Its data is then
            // unpacked if the data flag is set; otherwise its apk is installed unless the
            // no-auto-install flag is set.
            if (status == 7) {
                manager.reportDownloadDone(game);
                GameDataManager.getInstance().addDownload(game.id, pack.mId);
                if ((pack.downloadflag & GamePack.FLAG_DOWNLOAD_DATA) != 0) {
                    game.unpackData();
                } else if ((pack.downloadflag & GamePack.FLAG_NO_AUTO_INSTALL) == 0) {
                    ApkManager.getInstance().install(game, null);
                }
            }
        }
        // These are stored after all the work, so the next call compares against this one.
        lastStatus = status;
        lastPercent = percent;
    }
}
