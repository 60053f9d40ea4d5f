package unnamed;

import android.net.Uri;

import com.netease.gamecenter.data.DataControl;

import java.io.File;

/**
 * Ties the update's DownloadTask to UpdateManager: its status, the download id and file it keeps
 * across restarts, and the progress notification; a checked file goes to the installer unless the
 * update ran in the background.
 */
public class UpdateDownloadTag implements DownloadTask.Tag {
    private int lastStatus = -1;
    private float lastPercent = -1;

    @Override
    public DataControl.DataStatus getStatus() {
        return UpdateManager.getInstance().downloadStatus;
    }

    @Override
    public void onRefresh(DownloadTask task, DownloadManager.DownloadTaskInfo info) {
        UpdateManager update = UpdateManager.getInstance();
        DownloadManager manager = DownloadManager.getInstance();
        DownloadRequest request = task.requests.get(0);
        int status = update.downloadStatus.getDownloadStatus();
        update.lastDownloadId = request.downloadId;
        update.downloadedSize = update.downloadStatus.getDownloadBytesSoFar();
        update.downloadPercent = update.downloadStatus.getDownloadPercent();
        if (request.filePath != null) {
            update.localUri = Uri.fromFile(new File(request.filePath)).toString();
        }
        if ((status == 1 || status == 4) && (status != lastStatus || update.downloadPercent != lastPercent)) {
            manager.showUpdateNotification(task.startTime);
        } else if (status != lastStatus && status != 1 && status != 4) {
            manager.cancelUpdateNotification();
        }
        if (status != lastStatus) {
            update.saveState();
            if (status == 7 && !update.inBackground) {
                update.installApk();
            }
        }
        lastStatus = status;
        lastPercent = update.downloadPercent;
    }
}
