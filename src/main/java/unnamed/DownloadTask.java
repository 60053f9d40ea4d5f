/*
 * A task owns an ordered list of DownloadRequest objects and passes their store ids to
 * DownloadProvider for pausing, resuming, removal and flag updates. refresh reads per-file
 * progress through DownloadManager.fillTaskInfo and feeds each row to its request. It folds the
 * outcome into the tag's DataStatus before calling tag.onRefresh. A cached DownloadTaskInfo, sized
 * from the requests' expected sizes, lasts across refreshes. start drops it, and so does a request
 * switching url, so the next refresh rebuilds it. Average speed counts from the bytes recorded at
 * the last start or resume.
 */
package unnamed;

import com.netease.gamecenter.data.DataControl;

import java.util.ArrayList;

/**
 * The files of one download (a game's apk, data and expansions, or the app update) and the status
 * they add up to, kept in the tag's DataStatus: 1 downloading, 2 paused, 3 waiting, 4 downloaded,
 * 5 failed, 7 done and checked, 8 a file failed its check.
 */
public class DownloadTask {

    public interface Tag {
        DataControl.DataStatus getStatus();

        void onRefresh(DownloadTask task, DownloadManager.DownloadTaskInfo info);
    }

    final DownloadProvider provider;
    public final Tag tag;
    final ArrayList<DownloadRequest> requests = new ArrayList<>();
    public int status;
    public boolean stopped;
    public long totalBytes;
    public float maxSpeed;
    public long startTime;
    private long startBytes;
    boolean visible;
    /**
     * True maps to network types 3 (mobile and Wi-Fi) and false maps to 2 (Wi-Fi only), both at
     * enqueue and through update.
     */
    boolean resumable = true;
    int priority;
    private DownloadManager.DownloadTaskInfo info;

    public DownloadTask(DownloadProvider provider, Tag tag) {
        this.provider = provider;
        this.tag = tag;
    }

    /**
     * With apply, the flag is written to every stored row at once; without it, only requests
     * enqueued later pick it up.
     */
    public DownloadTask setFlags(boolean visible, boolean apply) {
        this.visible = visible;
        if (apply) {
            provider.update("visible", visible ? 1 : 0, ids());
        }
        return this;
    }

    /**
     * A task that may not resume on its own runs on Wi-Fi only.
     */
    public DownloadTask setResumable(boolean resumable, boolean apply) {
        update(resumable, apply);
        return this;
    }

    public DownloadTask setPriority(int priority, boolean apply) {
        this.priority = priority;
        if (apply) {
            provider.update("priority", priority, ids());
        }
        return this;
    }

    public void update(boolean resumable, boolean apply) {
        this.resumable = resumable;
        if (apply) {
            provider.update("network_types", resumable ? 3 : 2, ids());
        }
    }

    public void addRequest(DownloadRequest request) {
        requests.add(request);
    }

    /**
     * The ids follow request order, so index i here matches row i of the task info; a request not
     * yet enqueued still contributes its current downloadId.
     */
    public long[] ids() {
        long[] ids = new long[requests.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = requests.get(i).downloadId;
        }
        return ids;
    }

    /**
     * Requests without a stored download are enqueued, the others continue.
     */
    public void start() {
        for (DownloadRequest request : requests) {
            // -1 marks a request that was never stored; the others are resumed, which changes only
            // rows that are paused or failed.
            if (request.downloadId == -1) {
                request.enqueue(this);
            } else {
                provider.resumeDownloads(request.downloadId);
            }
        }
        // Clearing the info makes markStart record -1, so the speed baseline is taken at the next
        // refresh instead.
        info = null;
        markStart();
    }

    public void pause() {
        provider.stopDownloads(ids());
    }

    public void resume() {
        provider.resumeDownloads(ids());
        markStart();
    }

    public void stop() {
        provider.removeDownloads(ids());
    }

    private void markStart() {
        startTime = System.currentTimeMillis();
        // -1 means there is no baseline yet; refresh fills it from the first info it reads.
        startBytes = info == null ? -1 : info.downloadedBytes;
    }

    /**
     * Bytes per second since the task (re)started.
     */
    public float getAverageSpeed() {
        long ms = System.currentTimeMillis() - startTime;
        // Example: 5,000,000 bytes above the baseline after 10,000 ms gives 500,000 bytes per
        // second; no info, no baseline or no elapsed time gives 0.
        return info == null || startBytes < 0 || ms <= 0 ? 0 : (info.downloadedBytes - startBytes) * 1000f / ms;
    }

    /**
     * Reads the store, moves failed files to their next url, checks finished ones and sets the status.
     */
    public void refresh() {
        DownloadManager manager = DownloadManager.getInstance();
        // Built once from the requests' expected sizes (-2 for unknown) and reused by fillTaskInfo
        // on later refreshes.
        if (info == null) {
            ArrayList<Long> sizes = new ArrayList<>();
            for (DownloadRequest request : requests) {
                sizes.add(request.size);
            }
            info = manager.new DownloadTaskInfo(sizes);
        }
        DataControl.DataStatus dataStatus = tag.getStatus();
        DownloadManager.DownloadTaskInfo result = manager.fillTaskInfo(info, ids());
        boolean failed = false, checked = result != null;
        if (result != null) {
            for (int i = 0; i < requests.size(); i++) {
                DownloadRequest request = requests.get(i);
                // Only the first four files get per-item bytes, error codes and error infos; any
                // later file gets 0 and null.
                if (request.update(result.statuses.get(i), result.localUris.get(i), i < 4 ? result.bytesPerItem[i] : 0,
                        i < 4 ? result.errorCodes[i] : 0, i < 4 ? result.errorInfos[i] : null, this)) {
                    // A request moved to its next url and was re-enqueued under a new id, so the
                    // cached info no longer matches; this refresh ends without touching the status
                    // or calling the tag.
                    info = null;
                    return;
                }
                // failed is set only by a file the store reports as finished (8) that ended in
                // state 2, meaning it failed its check; checked stays true only while every
                // request is finished and checked.
                failed |= request.state == 2 && result.statuses.get(i) == 8;
                checked &= request.state == 1;
            }
            // The larger of the expected and the reported total is used.
            totalBytes = Math.max(result.expectedTotal, result.totalBytes);
            maxSpeed = Math.max(maxSpeed, result.speed);
            // The first refresh after a start sets the speed baseline.
            if (startBytes < 0) {
                startBytes = info.downloadedBytes;
            }
        }
        dataStatus.updateDownloadStatus(result);
        if (failed || checked) {
            // A failed check wins: 8 if any file failed its check, otherwise 7 when all passed,
            // overriding what updateDownloadStatus set.
            dataStatus.setDownloadStatus(failed ? 8 : 7, true);
        }
        status = dataStatus.getDownloadStatus();
        tag.onRefresh(this, result);
    }
}
