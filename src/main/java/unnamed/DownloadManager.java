/*
 * Coordinates three kinds of downloads through one DownloadProvider: game packages (APK, data and
 * expansion files), the app's own update, and shared-record files. Game downloads become
 * DownloadTask objects built from a GamePack. They are started, bound to the game id, stored in
 * the download_game table and rebuilt from it by start(). refreshTasks, when called, refreshes
 * each task, drops stopped or finished ones, redraws the summary notification and polls shared
 * records through resolveInfo and fillTaskInfo. Shared records live in pendingRecords and
 * taskInfos, both keyed by apkPath and edited under this object's lock. Speed samples kept in the
 * download_source preferences decide whether each non-paid download tries the CDN URL or the
 * origin URL first.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.activity.DownloadedGameManagerActivity;
import com.netease.gamecenter.activity.TopActivity;
import com.netease.gamecenter.data.Expansion;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GamePack;
import com.netease.gamecenter.download.DownloadService;
import com.netease.ypw.android.business.trace.TraceZone;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class DownloadManager {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    static DownloadManager instance = null;
    //DownloadManager 的context是application context
    AppContext appContext;

    /**
     * Set to 2 when setNetworkMode is asked for Wi-Fi only and to 3 otherwise; read back through
     * getNetworkMode.
     */
    private int downloadMode = 2;

    DownloadProvider downloadProvider;

    /**
     * Tasks that refreshTasks polls. addTask keeps each task object at most once, and a task
     * leaves the list when it is stopped, null, or reaches status 7 or 5 after a refresh.
     */
    List<DownloadTask> tasks;

    /**
     * Game id to the task of that game's current download, used by pause, resume, cancel, progress
     * and the speed fields of trace reports. Within this class entries are removed only by
     * unbindTask.
     */
    HashMap<Integer, DownloadTask> tasksByGameId;

    /**
     * Publishes the whole messages list after each change; SerializedSubject makes onNext calls
     * from different threads reach subscribers one at a time.
     */
    public Subject<List<String>, List<String>> statusSubject;

    public DownloadTask updateTask;
    public DownloadTask backupTask;

    /**
     * Last polled progress of each shared record, keyed by apkPath like pendingRecords.
     * refreshTasks passes the stored object back to resolveInfo so that each poll is compared with
     * the one before it.
     */
    public HashMap<String, DownloadTaskInfo> taskInfos;
    /**
     * Shared records still being tracked, keyed by apkPath. putRecord adds them; refreshTasks
     * drops a record once it is finished and unchanged; removeRecord and clearAll also remove
     * them.
     */
    public HashMap<String, ShareManager.DownloadInfo> pendingRecords;
    /**
     * Status messages, newest at index 0 because addStatusMessage inserts at the front.
     */
    public ArrayList<String> messages;

    /**
     * Cached speed threshold. It stays -1 until a positive value comes from the feature config,
     * and after that it is not read again.
     */
    private int cachedSpeedThreshold = -1;

    private NotificationManagerCompat notificationManager;
    /**
     * Games for the summary notification, grouped by the status seen in showProgressNotification.
     * pruneStatuses drops a game whose status has since moved on, so a game only counts while its
     * status still matches its group.
     */
    private Set<Game> waitingGames;
    private Set<Game> completedGames;
    private Set<Game> failedGames;
    /**
     * Set whenever per-game notification state changes. updateSummaryNotification rebuilds the
     * summary only while this is true, and refreshTasks clears it afterwards.
     */
    private boolean notificationDirty;


    /**
     * Polled progress for a shared-record download. Index i in every list and array refers to the
     * i-th id in the record's downloadIds.
     */
    public class DownloadTaskInfo {
        /**
         * Sum of bytes_so_far over all ids at the last poll where it changed; fillTaskInfo uses
         * the difference to the new sum to compute speed.
         */
        public long downloadedBytes = 0;
        public long totalBytes = 0;
        /**
         * Time in ms of the last poll where downloadedBytes changed. It is 0 until then, so the
         * first poll computes no speed.
         */
        public long startTime = 0;
        /**
         * Bytes per second between startTime and the latest poll.
         */
        public float speed = 0;
        /**
         * Status of each id from the latest poll. When any entry differs, fillTaskInfo replaces
         * the whole list instead of editing it.
         */
        public ArrayList<Integer> statuses = new ArrayList<>();
        public ArrayList<String> localUris = new ArrayList<>();
        public ArrayList<String> uris = new ArrayList<>();
        public ArrayList<Integer> totalSizes = new ArrayList<>();
        /**
         * Holds expected byte sizes, not provider ids: startDownloadRecord puts the record's size
         * first, then each file's size in traversal order. fillTaskInfo compares entry i with the
         * provider's total_size for id i.
         */
        public ArrayList<Long> downloadIds;
        /**
         * True when the latest fillTaskInfo call saw the byte count, total, a local URI or a
         * status differ from the previous poll.
         */
        public boolean changed = false;
        /**
         * Per-item byte counts, error codes and error texts, filled only for the first four ids;
         * later ids still count toward the totals.
         */
        public int[] bytesPerItem = {0, 0, 0, 0};
        public int[] errorCodes = {0, 0, 0, 0};
        public String[] errorInfos = {null, null, null, null};
        /**
         * Sum of every entry of downloadIds, that is, the expected total size; it stays 0 when the
         * list is null.
         */
        public long expectedTotal = 0;
        public boolean enabled = true;
        public int[] retryCounts = {0, 0, 0, 0};
        public int retryCount = 0;
        /**
         * The statuses list as it was before the latest fillTaskInfo call; when no status changed
         * it is the same list object as statuses.
         */
        public ArrayList<Integer> lastStatuses;

        public DownloadTaskInfo(ArrayList<Long> ids) {
            this.downloadIds = ids;
            this.expectedTotal = 0;
            if (ids == null) {
                return;
            }
            // Example: sizes [5000, 1200, 800] give expectedTotal 7000.
            for (int i = 0; i < ids.size(); ++i) {
                this.expectedTotal += ids.get(i);
            }
        }
    }

    /**
     * Builds the shared DownloadProvider from the app's content resolver and package name; every
     * game, update and record request in this class is enqueued through it.
     */
    private DownloadManager() {
        appContext = AppContext.getInstance();
        downloadProvider = new DownloadProvider(appContext.getContentResolver(), appContext.getPackageName());
        tasks = new ArrayList<>();
        tasksByGameId = new HashMap<Integer, DownloadTask>();
        // Created once here; observers subscribe to it to learn of changes to the messages list.
        statusSubject = new SerializedSubject<>(PublishSubject.<List<String>>create());

        taskInfos = new HashMap<String, DownloadTaskInfo>();
        pendingRecords = new HashMap<String, ShareManager.DownloadInfo>();
        messages = new ArrayList<>();

        waitingGames = new HashSet<>();
        completedGames = new HashSet<>();
        failedGames = new HashSet<>();
        notificationDirty = false;
        notificationManager = NotificationManagerCompat.from(AppContext.getInstance());
    }

    /**
     * Created on first call and not replaced afterwards within this class; the private constructor
     * makes this the only way to get an instance.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Starts DownloadService first, then rebuilds game tasks from the download_game table and the
     * update task from UpdateManager, so refreshTasks polls them again.
     */
    public void start() {
        Intent intent = new Intent();
        intent.setClass(AppContext.getInstance(), DownloadService.class);
        AppContext.getInstance().startService(intent);
        restoreAllGames();
        restoreUpdateTask();
    }

    /**
     * Null tasks are ignored. The task is registered before it starts, so refreshTasks already
     * polls it on its next pass.
     */
    public void startTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        this.addTask(task);
        task.start();
    }

    /**
     * Stopping only flags the task; the next refreshTasks pass removes it from tasks. The game
     * binding is left to the caller, which cancelGame handles with unbindTask.
     */
    public void stopTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        task.stop();
        this.markTaskStopped(task);
    }

    /**
     * Paused tasks are still added to tasks, so refreshTasks keeps refreshing them and they can be
     * resumed later.
     */
    public void pauseTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        this.addTask(task);
        task.pause();
    }


    /**
     * A fresh uuid is created first, so the start event and any error event carry it. The start is
     * reported even when the pack is missing; in that case a final error 2003 follows and nothing
     * is enqueued.
     */
    public void startDownload(Game game, TraceZone traceZone) {
        game.createDownloadUuid();

        //上报开始下载游戏
        reportDownloadStart(game);

        if (game.m_downloadPack == null) {

            //上报无资源包错误
            Map<String, Object> params = buildErrorParams(game, null, 2003, "no download pack at newDownloadGame", true);
            TraceManager.getInstance().traceDownloadError(params);
            return;
        }

        // Runs before buildTask, which copies the pack's apk, data and expansion download ids into
        // each DownloadRequest.
        game.m_downloadPack.resetDownloadId();

        // buildTask returns null when an expansion flag is set without its Expansion; startTask
        // then does nothing.
        DownloadTask task = buildTask(game);
        startTask(task);
        // Binding lets pauseGame, resumeGame, cancelGame and the report methods find this task by
        // game id.
        bindTask(game, task);


        // 广播开始下载游戏事件
        Intent intent = new Intent("download_start");
        AppContext.getInstance().sendBroadcast(intent);
    }

    /**
     * Only a task bound to the game id is resumed; without one the call does nothing.
     */
    public void resumeGame(Game game) {
        if (game == null) return;
        DownloadTask task = getTaskByGameId(game.id);
        if (task != null) {
            task.resume();
        }
    }

    public void pauseGame(Game game) {
        if (game == null) return;
        DownloadTask task = getTaskByGameId(game.id);
        if (task != null) {
            task.pause();
        }
    }

    /**
     * stopTask ignores a null task, so cancelling a game that has no bound task still clears its
     * files, database row and notifications.
     */
    public void cancelGame(Game game) {
        if (game == null) {
            return;
        }

        stopTask(getTaskByGameId(game.id));
        unbindTask(game);

        if (game.m_downloadPack != null) {
            //清除新建的文件夹
            ApkChecker.getInstance().clearApk(game.m_downloadPack.mPackageName);
            // The package directory is deleted only when the APK status is 0; for any other APK
            // status only clearApk runs on it.
            if (game.mDataStatus.getAPKStatus() == 0) {
                CacheCleaner.deletePath(ApkChecker.getPackageDir(game.m_downloadPack.mPackageName), true);
            }
        }

        // Both files are deleted through the URIs stored on the game, which restoreGame reloads
        // from the database.
        FileUtils2.deleteFileByUri(game.apkLocalUri);
        FileUtils2.deleteFileByUri(game.dataLocalUri);

        game.resetDownloadState();
        deleteGameRecord(game.id);

        // Also marks the summary dirty, so the next refreshTasks drops this game from the summary
        // notification.
        removeGameNotification(game);

        Intent intent = new Intent("download_cancel");
        AppContext.getInstance().sendBroadcast(intent);
    }

    /**
     * A running update task is stopped before its replacement is built, so updateTask tracks a
     * single update download. The uuid is regenerated on each call, so the trace events of each
     * attempt carry their own uuid.
     */
    public void updateApp(UpdateManager updateManager) {
        Logger2.debug("updateApp");
        if (updateManager != null) {
            if (updateTask != null) {
                stopTask(updateTask);
            }
            updateManager.uuid = FileUtils.buildTempName(-2);
            updateTask = buildUpdateTask(updateManager);
            startTask(updateTask);
        }
    }

    /**
     * Cancels the update download and its progress notification, which uses id -99999 just as
     * showUpdateNotification does.
     */
    public void cancelUpdate(UpdateManager updateManager) {
        if (updateManager != null) {

            stopTask(updateTask);
            updateTask = null;
            updateManager.resetDownload();
            notificationManager.cancel(-99999);
        }
    }

    /**
     * Each record gets one request for apkPath plus, when it has an expansion tree, one request
     * per file node. downloadIds and downloadIdList end up index-aligned, so id i and expected
     * size i describe the same download. A record with an empty apkPath is only logged.
     */
    public void startDownloadRecord(ShareManager.DownloadInfo info) {
        if (info == null) {
            return;
        }
        if (info.apkPath == null || info.apkPath.length() <= 0) {
            Logger3.log("DownloadManager", "incorrect uri");
        } else {
            //发起下载，并返回taskIdList
            ArrayList<Long> taskIdList = new ArrayList<Long>();
            DownloadProvider.RequestBuilder request = new DownloadProvider.RequestBuilder(Uri.parse(info.apkPath));
            // Every request sends the current user's id as a user_id header; enqueueFiles sets the
            // same header on file requests.
            request.addRequestHeader("user_id", String.valueOf(ShareManager.getInstance().currentUser.userId));
            request.setVisibleInDownloadsUi(false);
            request.setNetworkTypes(6);
            request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(new File(AppConstants.RECORD_DOWNLOAD_PATH)), "/"));
            if (info.expansion == null) {
                info.downloadIds = new long[1];
                // The first taskIdList entry pairs with downloadIds[0]. Later entries are file sizes
                // appended in traversal order.
                taskIdList.add(info.size);
                info.downloadIds[0] = downloadProvider.enqueue(request);
            } else {
                // One slot for the apkPath request plus fileNum file slots, which enqueueFiles
                // fills by node index.
                info.downloadIds = new long[info.expansion.fileNum + 1];
                taskIdList.add(info.size);
                info.downloadIds[0] = downloadProvider.enqueue(request);

                enqueueFiles(info.expansion, info, taskIdList);
                // Skipped nodes leave empty slots; keep only filled ones so ids stay paired with sizes.
                if (taskIdList.size() < info.downloadIds.length) {
                    long[] filledIds = new long[taskIdList.size()];
                    int n = 0;
                    for (long id : info.downloadIds) {
                        if (id != 0 && n < filledIds.length) {
                            filledIds[n++] = id;
                        }
                    }
                    info.downloadIds = filledIds;
                }
            }
            // Kept as the expected sizes; resolveInfo turns this list into
            // DownloadTaskInfo.downloadIds and expectedTotal.
            info.downloadIdList = taskIdList;

            //存入准备列表
            putRecord(info, resolveInfo(info, null));
        }
    }

    /**
     * Walks the expansion tree depth first. A node whose path fails isInsideDir is skipped
     * together with all its children and adds no size, which is why startDownloadRecord may find
     * fewer sizes than slots.
     */
    public void enqueueFiles(FileNode rootFile, ShareManager.DownloadInfo info, ArrayList<Long> taskIdList) {
        if (rootFile == null) {
            return;
        }
        if (!isInsideDir(AppConstants.RECORD_FILES_PATH, rootFile.relatePath)) {
            Logger3.log("DownloadManager", "invalid file path");
            return;
        }
        if (rootFile.isDir) {
            // The directory is created before its children are visited, so file requests have a
            // target directory.
            FileUtils2.createDirectory(AppConstants.RECORD_FILES_PATH + rootFile.relatePath);
            for (FileNode subfile : rootFile.subfiles) {
                enqueueFiles(subfile, info, taskIdList);
            }
        } else {
            DownloadProvider.RequestBuilder request = new DownloadProvider.RequestBuilder(Uri.parse(rootFile.url));
            request.addRequestHeader("user_id", String.valueOf(ShareManager.getInstance().currentUser.userId));
            request.setVisibleInDownloadsUi(false);
            // Directory part of relatePath, the text before its last slash; the file is saved
            // under RECORD_FILES_PATH plus that directory.
            String path = rootFile.relatePath.substring(0, rootFile.relatePath.lastIndexOf("/"));
            request.setNetworkTypes(6);
            request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(new File(AppConstants.RECORD_FILES_PATH + path)), "/"));
            // Slot 0 of downloadIds holds the primary request, so file n goes to slot n + 1.
            // fillTaskInfo pairs taskIdList[i] with downloadIds[i], so visiting order must match the
            // file indexes.
            info.downloadIds[rootFile.index + 1] = downloadProvider.enqueue(request);
            taskIdList.add(rootFile.size);
        }
    }

    /**
     * Resolves both paths canonically, so '..' segments and symbolic links are followed before
     * comparing; relative is appended to base as-is, with no separator added. Example with base
     * /r: /a/../../x resolves to /x and fails, while /a/b resolves to /r/a/b and passes. The
     * separator suffix stops /rX from passing as inside /r, and any IOException counts as outside.
     */
    private static boolean isInsideDir(String base, String relative) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String targetPath = new File(base + relative).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Records without ids, such as ones removeRecord has already cleared, are left alone.
     */
    public void resumeRecord(ShareManager.DownloadInfo info) {
        if (info.downloadIds == null || info.downloadIds.length == 0) {
            return;
        }
        downloadProvider.resumeDownloads(info.downloadIds);
    }

    /**
     * Removes the provider downloads, deletes their local files, clears the record's ids and
     * status, and drops the record from ShareManager and from both maps.
     */
    public void removeRecord(final ShareManager.DownloadInfo info) {
        if (info == null) {
            return;
        }
        if (info.downloadIds == null || info.downloadIds.length == 0) {
            return;
        }
        // Polled before removeDownloads, so the local paths are read while the downloads are still
        // registered; a null result skips file deletion.
        DownloadTaskInfo taskInfo = resolveInfo(info, null);
        downloadProvider.removeDownloads(info.downloadIds);
        if (taskInfo != null && taskInfo.localUris != null) {
            for (String path : taskInfo.localUris) {
                if (path != null && path.length() > 0) {
                    File file = new File(Uri.parse(path).getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        info.downloadIds = null;
        info.updateStatus(null);
        ShareManager.getInstance().removeDownloadApp(info);
        // Only the map updates take the lock; the provider and file work above runs without it.
        synchronized (this) {
            pendingRecords.remove(info.apkPath);
            taskInfos.remove(info.apkPath);
        }
    }

    /**
     * Any exception from stopDownloads is caught and ignored, so this call does not throw to its
     * caller.
     */
    public void stopRecord(ShareManager.DownloadInfo info) {
        if (info == null) {
            return;
        }
        if (info.downloadIds == null || info.downloadIds.length == 0) {
            return;
        }
        try {
            downloadProvider.stopDownloads(info.downloadIds);
        } catch (Exception e) {

        }
    }


    /**
     * Returns the live list, not a copy; addTask and refreshTasks change it under this object's
     * lock.
     */
    public List<DownloadTask> getTasks() {
        return tasks;
    }

    /**
     * The list's contains check keeps the same task object from being added twice.
     */
    synchronized private void addTask(DownloadTask task) {
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    synchronized private void markTaskStopped(DownloadTask task) {
        task.stopped = true;
    }

    /**
     * Works in two separately locked passes: first the game and update tasks, then the shared
     * records.
     */
    public void refreshTasks() {
        synchronized (this) {
            Iterator<DownloadTask> iterator = tasks.iterator();
            for (; iterator.hasNext(); ) {
                DownloadTask task = iterator.next();
                // Stopped tasks are dropped without a final refresh.
                if (task == null || task.stopped) {
                    iterator.remove();
                } else {
                    task.refresh();

                    // After a refresh, status 7 or 5 ends polling for the task; restoreGame treats
                    // the same two states as needing no task.
                    if (task.status == 7 || task.status == 5) {
                        iterator.remove();
                    }
                }
            }

            //更新通知
            updateSummaryNotification();
            // Cleared after the rebuild, so the summary is redrawn again only once new changes
            // mark it dirty.
            notificationDirty = false;
        }

        synchronized (this) {
            Iterator<String> iterator = pendingRecords.keySet().iterator();
            for (; iterator.hasNext(); ) {
                String url = iterator.next();
                // The stored info from the previous poll is passed back so fillTaskInfo compares
                // against it. resolveInfo updates it in place and returns it, or returns null when
                // the provider query fails.
                DownloadTaskInfo oldInfo = taskInfos.get(url);
                ShareManager.DownloadInfo info = pendingRecords.get(url);

                DownloadTaskInfo taskInfo = resolveInfo(info, oldInfo);

                // Only a changed poll is copied into the record and saved.
                if (taskInfo != null && taskInfo.changed) {
                    info.updateStatus(taskInfo);
                    info.saveToDb();

                    if (info.status.getDownloadStatus() == 4) {
                        //下载完成后把图标保存为png文件
                        String path = info.packageName.replace(".", "_");
                        path += ".png";
                        File file = new File(AppConstants.ICON_PATH + path);
                        // An existing file is reused, so the icon is fetched once per package
                        // name.
                        if (!file.exists()) {
                            ImageHelper.saveRemoteImageAsPng(info.iconPath, file);
                        }
                        info.iconPath = Uri.fromFile(file).toString();
                        info.saveToDb();
                        // The installer opens only when the local APK file exists;
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // a non-activity context.
                        if (FileUtils2.fileExists(info.localUri)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(info.localUri), "application/vnd.android.package-archive");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppContext.getInstance().startActivity(intent);
                        }
                        //下载完成安装
                    }
                }

                // A finished record stays until a poll sees no change, then leaves both maps.
                // Because the status change itself marks a poll as changed, this happens at the
                // earliest on the poll after completion.
                if (taskInfo != null && !taskInfo.changed && info.status.getDownloadStatus() == 4) {
                    iterator.remove();
                    taskInfos.remove(info.apkPath);
                }
            }
        }
    }

    /**
     * Rebuilds the game's GamePack and local file paths from its download_game row, then decides
     * whether it needs a live task. Without a row the pack is set to null and no task can be
     * built.
     */
    public void restoreGame(Game game) {
        if (game == null) return;

        GamePack p = null;
        int downloadState = 0;

        SQLiteDatabase db = AppContext2.getInstance().getWritableDatabase();
        String req = "SELECT * FROM download_game WHERE gid = ?";
        String[] args = new String[]{String.valueOf(game.id)};
        Cursor cur = null;
        try {
            // A failed query leaves cur null, and the whole restore is skipped.
            cur = db.rawQuery(req, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                p = new GamePack();
                p.mGid = game.id;
                //记录一个游戏是否为已付费游戏
                game.isPaidGame = cur.getInt(cur.getColumnIndex("reserve_int_field1")) == 1;
                //记录一个游戏的uuid
                String uuid = cur.getString(cur.getColumnIndex("uuid"));
                game.setDownloadUuid(uuid);

                p.mId = cur.getInt(cur.getColumnIndex("packid"));
                p.mVersionCode = cur.getInt(cur.getColumnIndex("version_code"));
                p.mVersionName = cur.getString(cur.getColumnIndex("version"));
                p.mFingerprint = cur.getString(cur.getColumnIndex("fingerprint"));
                p.mPackageName = cur.getString(cur.getColumnIndex("package_name"));
                p.mApkDownloadUrl = cur.getString(cur.getColumnIndex("apk_url"));
                p.mApkDownloadUrlCdn = cur.getString(cur.getColumnIndex("apk_url_cdn"));
                game.apkLocalUri = cur.getString(cur.getColumnIndex("apk_local_uri"));
                game.SetIconURI(cur.getString(cur.getColumnIndex("icon")));
                game.setName(cur.getString(cur.getColumnIndex("name")));
                p.mApkSize = cur.getInt(cur.getColumnIndex("apk_size"));
                p.apkDownloadId = cur.getLong(cur.getColumnIndex("apk_downloadId"));
                p.mDataDownloadUrl = cur.getString(cur.getColumnIndex("data_url"));
                p.mDataDownloadUrlCdn = cur.getString(cur.getColumnIndex("data_url_cdn"));
                game.dataLocalUri = cur.getString(cur.getColumnIndex("data_local_uri"));
                p.mDataSize = cur.getLong(cur.getColumnIndex("data_size"));
                p.dataDownloadId = cur.getLong(cur.getColumnIndex("data_downloadId"));
                // An expansion is restored only when its stored size is nonzero; saveGame writes 0
                // for a missing expansion, so a null expansion comes back as null.
                if (cur.getInt(cur.getColumnIndex("expansion_main_size")) != 0) {
                    p.expansion_main = new Expansion();
                    p.expansion_main.url = cur.getString(cur.getColumnIndex("expansion_main_url"));
                    p.expansion_main.url_cdn = cur.getString(cur.getColumnIndex("expansion_main_url_cdn"));
                    p.expansion_main.localUri = cur.getString(cur.getColumnIndex("expansion_main_local_uri"));
                    p.expansion_main.size = cur.getLong(cur.getColumnIndex("expansion_main_size"));
                    p.expansion_main.downloadId = cur.getLong(cur.getColumnIndex("expansion_main_downloadId"));
                    p.expansion_main.version = cur.getInt(cur.getColumnIndex("expansion_main_version"));
                    p.expansion_main.md5 = cur.getString(cur.getColumnIndex("expansion_main_md5"));
                    p.expansion_main.name = cur.getString(cur.getColumnIndex("expansion_main_name"));
                    p.expansion_main.exname = CollectionUtils.splitList(cur.getString(cur.getColumnIndex("expansion_main_exname")));
                }
                if (cur.getInt(cur.getColumnIndex("expansion_patch_size")) != 0) {
                    p.expansion_patch = new Expansion();
                    p.expansion_patch.url = cur.getString(cur.getColumnIndex("expansion_patch_url"));
                    p.expansion_patch.url_cdn = cur.getString(cur.getColumnIndex("expansion_patch_url_cdn"));
                    p.expansion_patch.localUri = cur.getString(cur.getColumnIndex("expansion_patch_local_uri"));
                    p.expansion_patch.size = cur.getLong(cur.getColumnIndex("expansion_patch_size"));
                    p.expansion_patch.downloadId = cur.getLong(cur.getColumnIndex("expansion_patch_downloadId"));
                    p.expansion_patch.version = cur.getInt(cur.getColumnIndex("expansion_patch_version"));
                    p.expansion_patch.md5 = cur.getString(cur.getColumnIndex("expansion_patch_md5"));
                    p.expansion_patch.name = cur.getString(cur.getColumnIndex("expansion_patch_name"));
                    p.expansion_patch.exname = CollectionUtils.splitList(cur.getString(cur.getColumnIndex("expansion_patch_exname")));
                }
                p.downloadflag = cur.getInt(cur.getColumnIndex("download_flag"));
                downloadState = cur.getInt(cur.getColumnIndex("download_state"));
            }

            cur.close();
            game.setDownloadPack(p);
            // States 7 and 5 are taken from the row as they are, and no task is built for them.
            if (downloadState == 7 || downloadState == 5) {
                game.mDataStatus.setDownloadStatus(downloadState, true);
            } else {
                // The task is refreshed once so the game's status reflects the provider before
                // deciding whether to keep the task.
                DownloadTask task = buildTask(game);
                if (task != null) {
                    task.refresh();
                }
                // The task is dropped when the game ends up in status 7 or 0. Otherwise it is
                // registered and bound, and in both cases the refreshed state is written back.
                if (game.mDataStatus.getDownloadStatus() != 7
                        && game.mDataStatus.getDownloadStatus() != 0) {
                    addTask(task);
                    bindTask(game, task);
                }
                saveGame(game);
            }
        }
    }

    /**
     * Every id is read and the cursor closed before any restoreGame call, each of which runs its
     * own query on the same database.
     */
    private void restoreAllGames() {
        String req = "SELECT gid FROM download_game";
        String[] params = new String[0];
        SQLiteDatabase db = AppContext2.getInstance().getWritableDatabase();
        if (db == null) {
            return;
        }
        Cursor cur = AppContext2.getInstance().getWritableDatabase().rawQuery(req, params);

        ArrayList<Integer> gameIds = new ArrayList<Integer>();
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                gameIds.add(cur.getInt(cur.getColumnIndex("gid")));
                cur.moveToNext();
            }
        }
        cur.close();

        for (Integer id : gameIds) {
            Game game = AppContext2.getInstance().
                    getOrCreateGame(id);

            restoreGame(game);
            // Runs after restoreGame, so it sees the restored pack and status.
            game.initGameState();
        }
    }

    /**
     * Nothing is saved for a game without a pack. insertWithOnConflict with CONFLICT_REPLACE
     * overwrites a conflicting row instead of failing.
     */
    public void saveGame(Game game) {
        if (game == null || game.m_downloadPack == null) return;
        GamePack p = game.m_downloadPack;
        ContentValues cv = new ContentValues();
        cv.put("gid", p.mGid);
        //记录游戏是否是付费游戏
        cv.put("reserve_int_field1", game.isPaidGame ? 1 : 0);
        //记录游戏本条downloadpack的uuid
        cv.put("uuid", game.getDownloadUuid());
        cv.put("packid", p.mId);
        cv.put("version_code", p.mVersionCode);
        cv.put("version", p.mVersionName);
        cv.put("fingerprint", p.mFingerprint);
        cv.put("package_name", p.mPackageName);
        cv.put("apk_url", p.mApkDownloadUrl);
        cv.put("apk_url_cdn", p.mApkDownloadUrlCdn);
        cv.put("apk_local_uri", game.apkLocalUri);
        cv.put("name", game.getName());
        cv.put("icon", game.GetIconURI());
        cv.put("apk_size", p.mApkSize);
        cv.put("apk_downloadId", p.apkDownloadId);
        cv.put("data_url", p.mDataDownloadUrl);
        cv.put("data_url_cdn", p.mDataDownloadUrlCdn);
        cv.put("data_local_uri", game.dataLocalUri);
        cv.put("data_size", p.mDataSize);
        cv.put("data_downloadId", p.dataDownloadId);
        if (p.expansion_main != null) {
            cv.put("expansion_main_url", p.expansion_main.url);
            cv.put("expansion_main_url_cdn", p.expansion_main.url_cdn);
            cv.put("expansion_main_local_uri", p.expansion_main.localUri);
            cv.put("expansion_main_size", p.expansion_main.size);
            cv.put("expansion_main_downloadId", p.expansion_main.downloadId);
            cv.put("expansion_main_version", p.expansion_main.version);
            cv.put("expansion_main_md5", p.expansion_main.md5);
            cv.put("expansion_main_name", p.expansion_main.name);
            cv.put("expansion_main_exname", CollectionUtils.joinList(p.expansion_main.exname));
        } else {
            // Size 0 stands for no expansion; restoreGame checks this column before reading the
            // others.
            cv.put("expansion_main_size", 0);
        }
        if (p.expansion_patch != null) {

            cv.put("expansion_patch_url", p.expansion_patch.url);
            cv.put("expansion_patch_url_cdn", p.expansion_patch.url_cdn);
            cv.put("expansion_patch_local_uri", p.expansion_patch.localUri);
            cv.put("expansion_patch_size", p.expansion_patch.size);
            cv.put("expansion_patch_downloadId", p.expansion_patch.downloadId);
            cv.put("expansion_patch_version", p.expansion_patch.version);
            cv.put("expansion_patch_md5", p.expansion_patch.md5);
            cv.put("expansion_patch_name", p.expansion_patch.name);
            cv.put("expansion_patch_exname", CollectionUtils.joinList(p.expansion_patch.exname));
        } else {
            cv.put("expansion_patch_size", 0);
        }
        cv.put("download_flag", p.downloadflag);
        cv.put("download_state", game.mDataStatus.getDownloadStatus());

        SQLiteDatabase db = AppContext2.getInstance().getWritableDatabase();
        // Errors are printed and dropped. endTransaction in finally commits only if
        // setTransactionSuccessful was reached and otherwise rolls back.
        try {
            db.beginTransaction();
            db.insertWithOnConflict("download_game", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces any task already bound to the same game id.
     */
    synchronized public void bindTask(Game game, DownloadTask task) {
        tasksByGameId.put(game.id, task);
    }

    synchronized public void unbindTask(Game game) {
        if (tasksByGameId.containsKey(game.id)) {
            tasksByGameId.remove(game.id);
        }
    }

    /**
     * Reads the map without the lock that bindTask and unbindTask take.
     */
    public DownloadTask getTaskByGameId(int id) {
        if (tasksByGameId.containsKey(id)) {
            return tasksByGameId.get(id);
        }
        return null;
    }

    /**
     * Returns -1 when the game has no bound task or the task has no tag; otherwise returns the
     * tag's progress.
     */
    public int getTaskProgress(Game game) {
        DownloadTask task = getTaskByGameId(game.id);
        if (task == null) {
            return -1;
        }

        GameDownloadTag tag = (GameDownloadTag) task.tag;
        if (tag == null) {
            return -1;
        }

        return tag.getProgress();
    }

    /**
     * Builds, without starting, one task with a request for each flag bit set in the pack's
     * downloadflag. Paid games get only the primary URL and a fixed file name, while other games
     * get primary and backup URLs ordered by prefersCdn. Returns null for a missing game or pack,
     * or when an expansion flag is set but its Expansion is null.
     */
    public DownloadTask buildTask(final Game game) {
        if (game == null || game.m_downloadPack == null) {
            return null;
        }

        // Decided once, so every request of this task uses the same URL order.
        final boolean useCdn = prefersCdn();

        GameDownloadTag tag = new GameDownloadTag(game);
        final GamePack pack = game.m_downloadPack;

        // The task is resumable only when FLAG_ISWIFIONLY is clear in downloadflag.
        DownloadTask downloadTask = new DownloadTask(downloadProvider, tag).
                setFlags(false, false).
                setResumable((pack.downloadflag & GamePack.FLAG_ISWIFIONLY) == 0, false).
                setPriority(2, false);

        GameDownloadListener downloadListener = new GameDownloadListener(game);
        if ((pack.downloadflag & GamePack.FLAG_DOWNLOAD_APK) != 0) {
            // Only the APK request carries a verifier; when the check fails, its message is stored
            // in request.errorMessage.
            DownloadRequest apkRequest = new DownloadRequest(downloadProvider, pack.apkDownloadId).
                    setDestDir(AppSettings.getInstance().getDownloadPath()).
                    setType(1).
                    setSize((long) pack.mApkSize.intValue()).
                    setVerifier(new DownloadRequest.Verifier() {
                        @Override
                        public boolean verify(DownloadRequest request) {
                            Logger2.info("verify,downloadId = " + request.downloadId);
                            ApkChecker.ApkVerifyResult result = ApkChecker.getInstance().verify(pack.mPackageName,
                                    request.filePath, pack.mVersionCode.intValue());
                            if (!result.valid) {
                                request.errorMessage = result.message;
                            }

                            return result.valid;
                        }
                    }).
                    setListener(downloadListener);

            if (game.isPaidGame) {
                apkRequest.addUrl(pack.mApkDownloadUrl);
                // The file name is the package name, an underscore and the version code, for
                // example com.a.b_12.apk.
                apkRequest.setFileName(game.GetDefaultPackageName() + "_" + pack.mVersionCode + ".apk");
                Logger2.info("apk url = " + pack.mApkDownloadUrl);
            } else {
                // Example: useCdn true tries mApkDownloadUrlCdn first and falls back to
                // mApkDownloadUrl; false reverses the order.
                String defaultUrl = useCdn ? pack.mApkDownloadUrlCdn : pack.mApkDownloadUrl;
                String backupUrl = useCdn ? pack.mApkDownloadUrl : pack.mApkDownloadUrlCdn;

                apkRequest.addUrl(defaultUrl).
                        addUrl(backupUrl);
            }

            downloadTask.addRequest(apkRequest);
        }

        if ((pack.downloadflag & GamePack.FLAG_DOWNLOAD_DATA) != 0) {
            // A null data size is sent as 0.
            DownloadRequest dataRequest = new DownloadRequest(downloadProvider, pack.dataDownloadId).
                    setDestDir(AppSettings.getInstance().getDownloadPath()).
                    setType(2).
                    setSize(pack.mDataSize != null ? pack.mDataSize.longValue() : 0).
                    setListener(downloadListener);

            if (game.isPaidGame) {
                dataRequest.addUrl(pack.mDataDownloadUrl);
                dataRequest.setFileName(game.getName() + "_" + pack.mVersionCode + ".zip");
            } else {
                String defaultUrl = useCdn ? pack.mDataDownloadUrlCdn : pack.mDataDownloadUrl;
                String backupUrl = useCdn ? pack.mDataDownloadUrl : pack.mDataDownloadUrlCdn;

                dataRequest.addUrl(defaultUrl).
                        addUrl(backupUrl);
            }

            downloadTask.addRequest(dataRequest);
        }

        // Expansion files go into the package directory with a _tmp suffix, not into the general
        // download path.
        String tmpFileDir = ApkChecker.getInstance().getPackageDir(pack.mPackageName) + "_tmp/";

        if ((pack.downloadflag & GamePack.FLAG_DOWNLOAD_EXPANSION_MAIN) != 0) {
            // The error is reported and the whole task is discarded, including requests already
            // added to it.
            if (pack.expansion_main == null) {
                //上报错误
                Map<String, Object> params = buildErrorParams(game, null, 2005, "expansion_main is null", true);
                TraceManager.getInstance().traceDownloadError(params);
                return null;
            }
            DownloadRequest obbRequest = new DownloadRequest(downloadProvider, pack.expansion_main.downloadId).
                    setDestDir(tmpFileDir).
                    setType(4).
                    setSize(pack.expansion_main.size != null ? pack.expansion_main.size.longValue() : 0).
                    setListener(downloadListener);

            if ((pack.downloadflag & GamePack.FLAG_COPY_EXPANSION_MAIN) != 0) {
                // With the copy flag set, the request is also given the pack's expansion main URI
                // as its local URI.
                obbRequest.setLocalUri(pack.getExpansionMainUri());
            }

            if (game.isPaidGame) {
                obbRequest.addUrl(pack.expansion_main.url);
            } else {
                String defaultUrl = useCdn ? pack.expansion_main.url_cdn : pack.expansion_main.url;
                String backupUrl = useCdn ? pack.expansion_main.url : pack.expansion_main.url_cdn;
                obbRequest.addUrl(defaultUrl).
                        addUrl(backupUrl);
            }
            downloadTask.addRequest(obbRequest);
        }

        if ((pack.downloadflag & GamePack.FLAG_DOWNLOAD_EXPANSION_PATCH) != 0) {
            // Same rule as for the main expansion, but the error event here carries the APK URL.
            if (pack.expansion_patch == null) {
                //上报错误
                Map<String, Object> params = buildErrorParams(game, pack.mApkDownloadUrl, 2006, "expansion_patch is null", true);
                TraceManager.getInstance().traceDownloadError(params);

                return null;
            }
            DownloadRequest patchRequest = new DownloadRequest(downloadProvider, pack.expansion_patch.downloadId).
                    setDestDir(tmpFileDir).
                    setType(8).
                    setSize(pack.expansion_patch.size != null ? pack.expansion_patch.size.longValue() : 0).
                    setListener(downloadListener);
            if ((pack.downloadflag & GamePack.FLAG_COPY_EXPANSION_PATCH) != 0) {
                patchRequest.setLocalUri(pack.getExpansionPatchUri());
            }

            if (game.isPaidGame) {
                patchRequest.addUrl(pack.expansion_patch.url);
            } else {
                String defaultUrl = useCdn ? pack.expansion_patch.url_cdn : pack.expansion_patch.url;
                String backupUrl = useCdn ? pack.expansion_patch.url : pack.expansion_patch.url_cdn;
                patchRequest.addUrl(defaultUrl).
                        addUrl(backupUrl);
            }
            downloadTask.addRequest(patchRequest);

        }
        return downloadTask;
    }

    private void deleteGameRecord(int gameId) {
        String req = "gid = ?";
        String[] params = new String[]{String.valueOf(gameId)};
        AppContext2.getInstance().getWritableDatabase().delete(
                "download_game", req, params);
    }

    /**
     * Unlike cancelGame, this leaves the task, its binding and the downloaded files in place; it
     * only clears notifications, the row and the game's download state.
     */
    public void removeGame(Game game) {
        if (game != null) {
            removeGameNotification(game);
            deleteGameRecord(game.id);
            game.resetDownloadState();
        }
    }

    /**
     * Publishes the emptied list itself, the same list object that later messages are added to.
     */
    public synchronized void clearMessages() {
        messages.clear();
        statusSubject.onNext(messages);
    }

    /**
     * Codes 2001 and 1006 have fixed texts, and isFinal picks between the two storage wordings for
     * 1006. Any other code gives a generic retry message that contains the code, for example 1008
     * appears as [1008].
     */
    public synchronized void addStatusMessage(Game game, int status, boolean isFinal) {
        String name = game.getName();
        String message = null;
        switch (status) {
            case 2001:
                message = name + "检测到下载文件大小不匹配，可能遭到劫持,已为您重新下载";
                break;
            case 1006:
                if (isFinal) {
                    message = name + "下载失败，手机存储空间不足,请腾出空间后重试";
                } else {
                    message = name + "下载失败，手机sd卡空间不足,请腾出空间后重试";
                }
                break;
            default:
                message = name + "下载发生异常[" + status + "]，已为您自动重试";
        }

        messages.add(0, message);
        statusSubject.onNext(messages);
    }

    /**
     * When the feature value is missing, 200 is returned without caching, so the config is read
     * again next time; a value is only served from the cache while it is positive.
     */
    private int getSpeedThreshold() {
        if (cachedSpeedThreshold > 0) {
            return cachedSpeedThreshold;
        }

        Integer t = (Integer) FeatureManager.getInstance().getFeatureProperty("download_threshold", "threshold");
        if (t != null) {
            cachedSpeedThreshold = t;
            return cachedSpeedThreshold;
        } else {
            return 200;
        }
    }

    /**
     * Uses the entry for the current network, else the global entry, else false. A stored choice
     * is kept only when its recorded speed reaches the threshold and is flipped below it. Example
     * with threshold 200: stored cdn=true at 150 gives false, at 250 gives true; stored cdn=false
     * at 150 gives true.
     */
    private boolean prefersCdn() {
        SharedPreferences prefs = AppContext.getInstance().getSharedPreferences("download_source", Context.MODE_PRIVATE);
        boolean cdn = false;
        // This may be empty when neither Wi-Fi nor mobile is detected; the keys are then the empty
        // string and _speed.
        String networkKey = getNetworkKey();
        float speed = 0;
        String networkSpeedKey = networkKey + "_speed";
        String globalKey = "global";
        String globalSpeedKey = globalKey + "_speed";

        if (prefs.contains(networkKey)) {
            cdn = prefs.getBoolean(networkKey, false);
            speed = prefs.getFloat(networkSpeedKey, 0);
        } else if (prefs.contains(globalKey)) {
            cdn = prefs.getBoolean(globalKey, false);
            speed = prefs.getFloat(globalSpeedKey, 0);
        } else {
            return false;
        }

        if (speed >= getSpeedThreshold()) {
            return cdn;
        } else if (cdn) {
            cdn = false;
        } else {
            cdn = true;
        }

        return cdn;
    }

    /**
     * The speed is getSpeed divided by 1024. Nothing is stored for a zero or negative speed or for
     * errorCode 0. errorCode 1 records the sample as CDN and any other value as origin, and each
     * sample updates both the current network entry and the global one.
     */
    public void recordSpeed(DownloadRequest request, int errorCode) {
        float speed = request.getSpeed() / 1024.0F;
        if (!(speed > 0) || errorCode == 0) {
            return;
        }

        boolean cdn = true;
        if (errorCode != 1) {
            cdn = false;
        }

        saveSpeed(getNetworkKey(), cdn, speed);
        saveSpeed("global", cdn, speed);
    }

    /**
     * Rules: with no entry, or a stored speed below the threshold, the new sample is taken; with
     * the same source as stored, only the speed is refreshed; with a different source, the entry
     * switches only if the new speed is higher. Example with threshold 200 and origin stored at
     * 300: a CDN sample at 250 is ignored, while one at 350 replaces the entry.
     */
    private void saveSpeed(String key, boolean cdn, float speed) {
        SharedPreferences prefs = AppContext.getInstance().getSharedPreferences("download_source", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String speedKey = key + "_speed";
        if (prefs.contains(key)) {
            boolean savedCdn = prefs.getBoolean(key, false);
            float savedSpeed = prefs.getFloat(speedKey, 0);
            if (savedSpeed < getSpeedThreshold()) {
                editor.putBoolean(key, cdn);
                editor.putFloat(speedKey, speed);
            } else if (cdn == savedCdn) {
                editor.putFloat(speedKey, speed);
            } else if (speed > savedSpeed) {
                editor.putBoolean(key, cdn);
                editor.putFloat(speedKey, speed);
            }
        } else {
            editor.putBoolean(key, cdn);
            editor.putFloat(speedKey, speed);
        }
        // commit writes synchronously, so a prefersCdn call made right after sees the new values.
        editor.commit();

    }

    /**
     * Each Wi-Fi network gets its own key built from the SSID as getConnectionInfo reports it,
     * while all mobile data shares the single key mobile.
     */
    private String getNetworkKey() {
        String networkKey = "";
        if (IpUtil.isWifi()) {
            WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                networkKey = "SSID_" + wifiManager.getConnectionInfo().getSSID();
            }
        } else if (IpUtil.isMobile()) {
            networkKey = "mobile";
        }
        return networkKey;
    }

    /**
     * Statuses 1, 4 and 6 post an ongoing per-game progress notification. Statuses 7, then 2 or 3,
     * then 5 or 8 cancel it and add the game to the completed, waiting or failed set. Every
     * handled status marks the summary dirty; other statuses change nothing.
     */
    @SuppressLint("NewApi")
    public void showProgressNotification(final Game game, final long time) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        builder.setContentTitle(game.getName());
        switch (game.mDataStatus.getDownloadStatus()) {
            case 1:
            case 4:
            case 6:
                String progress = String.valueOf(game.mDataStatus.getDownloadPercent()) + "%";

                builder.setOngoing(true)
                        .setProgress(100, game.mDataStatus.getDownloadPercent(), false)
                        .setContentText(progress);

                notificationDirty = true;
                try {
                    // The progress notification is posted only from the icon callback, so a game
                    // without an icon URI, or whose icon fails to load, gets no per-game
                    // notification.
                    if (game.GetIconURI() != null) {
                        ImageRequest imagerequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(game.GetIconURI()))
                                .build();
                        DataSource<CloseableReference<CloseableImage>> dataSource =
                                Fresco.getImagePipeline().fetchDecodedImage(imagerequest, (Object) (null));
                        ExecutorSupplier executorSupplier = AppContext.getInstance().getImagePipelineConfig().getExecutorSupplier();
                        dataSource.subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                // Tapping opens TopActivity with fragment 5, with
                                // DownloadedGameManagerActivity stacked on top of it through
                                // getActivities.
                                Intent mainIntent = new Intent(appContext, TopActivity.class);
                                mainIntent.putExtra("fragment", 5);
                                Intent managerIntent = new Intent(appContext, DownloadedGameManagerActivity.class);
                                Intent[] intents = new Intent[2];
                                intents[0] = mainIntent;
                                intents[1] = managerIntent;

                                builder.setAutoCancel(true)
                                        .setSmallIcon(R.drawable.smallicon)
                                        .setColor(Color.parseColor("#FF00B4B4"))
                                        .setWhen(time)
                                        .setLargeIcon(bitmap)
                                        .setContentIntent(PendingIntent.getActivities(appContext, 1, intents, PendingIntent.FLAG_UPDATE_CURRENT));

                                // The icon loads asynchronously, so the status is checked again;
                                // if the download moved on meanwhile, nothing is posted over the
                                // state that the later call set.
                                int currentStatus = game.mDataStatus.getDownloadStatus();
                                if (currentStatus != 1 && currentStatus != 4 && currentStatus != 6) {
                                    return;
                                }
                                Notification notification = builder.build();
                                try {
                                    // The id is the negated game id, which stays apart from the
                                    // update id -99999 and the summary id -100000 for game ids
                                    // other than 99999 and 100000.
                                    notificationManager.notify(-game.id, notification);
                                } catch (Throwable e) {
                                }
                            }

                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                                Logger3.log("DownloadManager", "onLoadingFailed: " + dataSource.getFailureCause().toString());
                            }
                        }, executorSupplier.forBackgroundTasks());
                    }
                } catch (Throwable e) {
                }
                break;
            case 7:
                notificationManager.cancel(-game.id);
                completedGames.add(game);
                notificationDirty = true;
                break;
            case 2:
            case 3:
                notificationManager.cancel(-game.id);
                waitingGames.add(game);
                notificationDirty = true;
                break;
            case 5:
            case 8:
                notificationManager.cancel(-game.id);
                failedGames.add(game);
                notificationDirty = true;
                break;
            default:
                break;
        }
    }

    /**
     * The summary is rebuilt only when dirty, counts are taken after pruning, and with all three
     * counts at zero the summary is cancelled. Example: 2 completed and 1 waiting give the title
     * 2款游戏下载完成,1款游戏正在等待下载, with parts joined by commas in completed, failed, waiting order.
     */
    private void updateSummaryNotification() {
        if (notificationDirty) {
            pruneStatuses();
            int waitingCount = waitingGames.size();
            int completedCount = completedGames.size();
            int failedCount = failedGames.size();
            //没有需要显示的游戏
            if (waitingCount + completedCount + failedCount == 0) {
                notificationManager.cancel(-100000);
            } else {
                pruneStatuses();

                // Same two-activity stack and request code 1 with FLAG_UPDATE_CURRENT as the
                // per-game notification, so both resolve to one PendingIntent whose extras are
                // updated.
                Intent mainIntent = new Intent(appContext, TopActivity.class);
                mainIntent.putExtra("fragment", 5);

                Intent managerIntent = new Intent(appContext, DownloadedGameManagerActivity.class);
                Intent[] intents = new Intent[2];
                intents[0] = mainIntent;
                intents[1] = managerIntent;
                StringBuilder builder = new StringBuilder();
                if (completedCount != 0) {
                    builder.append(completedCount + "款游戏下载完成");
                }
                if (failedCount != 0) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(failedCount + "款游戏下载失败");
                }
                if (waitingCount != 0) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(waitingCount + "款游戏正在等待下载");
                }
                NotificationCompat.Builder builder1 = new NotificationCompat.Builder(appContext);
                builder1.setContentTitle(builder.toString())
                        .setOngoing(false)
                        .setContentIntent(PendingIntent.getActivities(appContext, 1, intents, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.smallicon)
                        .setColor(Color.parseColor("#FF00B4B4"));


                Notification notification = builder1.build();
                notificationManager.notify(-100000, notification);

            }
        }
    }

    /**
     * Removes games whose current status no longer matches their set: completed keeps 7, failed
     * keeps 5 or 8, and waiting keeps 2 or 3. A game that went back to downloading therefore drops
     * out without an explicit removal.
     */
    private void pruneStatuses() {
        for (Iterator<Game> iterator = completedGames.iterator(); iterator.hasNext(); ) {
            Game game = iterator.next();
            if (game.mDataStatus.getDownloadStatus() != 7) {
                iterator.remove();
            }
        }
        for (Iterator<Game> iterator = failedGames.iterator(); iterator.hasNext(); ) {
            Game game = iterator.next();
            if (game.mDataStatus.getDownloadStatus() != 5 && game.mDataStatus.getDownloadStatus() != 8) {
                iterator.remove();
            }
        }
        for (Iterator<Game> iterator = waitingGames.iterator(); iterator.hasNext(); ) {
            Game game = iterator.next();
            if (game.mDataStatus.getDownloadStatus() != 3 && game.mDataStatus.getDownloadStatus() != 2) {
                iterator.remove();
            }
        }
    }

    /**
     * Cancels the per-game notification and removes the game from all three sets; the summary is
     * redrawn on the next refreshTasks.
     */
    private void removeGameNotification(Game game) {
        notificationManager.cancel(-game.id);
        completedGames.remove(game);
        waitingGames.remove(game);
        failedGames.remove(game);
        notificationDirty = true;
    }

    /**
     * A lastDownloadId other than -1 marks an earlier update download. The rebuilt task reuses
     * that id and is registered without being started.
     */
    private void restoreUpdateTask() {
        if (UpdateManager.getInstance().lastDownloadId != -1) {
            updateTask = buildUpdateTask(UpdateManager.getInstance());
            addTask(updateTask);
        }
    }

    /**
     * Uses id -99999, the same id that cancelUpdate and cancelUpdateNotification remove.
     */
    public void showUpdateNotification(long time) {
        NotificationCompat.Builder info = new NotificationCompat.Builder(appContext);
        String progress = String.valueOf(UpdateManager.getInstance().downloadStatus.getDownloadPercent()) + "%";
        info.setOngoing(true)
                .setNumber(1)
                .setProgress(100, UpdateManager.getInstance().downloadStatus.getDownloadPercent(), false)
                .setAutoCancel(true)
                .setContentText(progress)
                .setWhen(time)
                .setSmallIcon(R.drawable.smallicon)
                .setColor(Color.parseColor("#FF00B4B4"));


        Notification notification = info.build();
        notificationManager.notify(-99999, notification);
    }

    public void cancelUpdateNotification() {
        notificationManager.cancel(-99999);
    }

    /**
     * A single-request task: resumable unless the update runs in the background, with updateUrl
     * tried before cdnUrl, and the file verified against this app's package name and the target
     * version code.
     */
    public DownloadTask buildUpdateTask(final UpdateManager updateManager) {

        DownloadTask downloadTask = new DownloadTask(downloadProvider, new UpdateDownloadTag()).
                setFlags(false, false).
                setResumable(!updateManager.inBackground, false).
                setPriority(2, false);

        DownloadRequest updateRequest = new DownloadRequest(downloadProvider, updateManager.lastDownloadId).addUrl(updateManager.updateUrl).
                addUrl(updateManager.cdnUrl).
                setSize(updateManager.fileSize).
                setDestDir(AppSettings.getInstance().getDownloadPath()).
                setVerifier(new DownloadRequest.Verifier() {
                    @Override
                    public boolean verify(DownloadRequest request) {
                        ApkChecker.ApkVerifyResult result = ApkChecker.verify(AppContext.getInstance().getPackageName(),
                                request.filePath, updateManager.downloadVersionCode);
                        if (!result.valid) {
                            request.errorMessage = result.message;
                        }

                        return result.valid;
                    }
                }).
                setListener(new UpdateDownloadCallback());

        downloadTask.addRequest(updateRequest);

        return downloadTask;
    }

    /**
     * The first record for an apkPath wins; a later put with the same path leaves both maps
     * unchanged.
     */
    synchronized public void putRecord(ShareManager.DownloadInfo info, DownloadTaskInfo taskInfo) {
        if (pendingRecords.containsKey(info.apkPath)) {
            return;
        }
        pendingRecords.put(info.apkPath, info);
        taskInfos.put(info.apkPath, taskInfo);
    }

    /**
     * Iterates a copy of the values because removeRecord removes from pendingRecords; the lock is
     * reentrant, so removeRecord's own synchronized block does not block here.
     */
    synchronized public void clearAll() {
        ArrayList<ShareManager.DownloadInfo> items = new ArrayList<>(pendingRecords.values());
        for (ShareManager.DownloadInfo item : items) {
            removeRecord(item);
        }
        pendingRecords.clear();
        taskInfos.clear();
    }

    /**
     * Common fields of each game event; pack_id is -1 when the game has no pack.
     */
    private Map<String, Object> buildEventParams(Game game) {
        Map<String, Object> params = new HashMap<String, Object>();
        //游戏编号[uint]
        params.put("game_id", game.id);
        //游戏资源包id[uint]
        params.put("pack_id", game.m_downloadPack == null ? -1 : game.m_downloadPack.mId.intValue());
        //游戏下载链接id[longstring]
        params.put("uuid", game.getDownloadUuid());
        //事件发生的时间[ulong]
        params.put("t_event", System.currentTimeMillis());

        return params;
    }

    /**
     * Speeds in KB/s are added only for final failures, taken from the task bound to the game, or
     * 0 when none is bound. is_https is set only when a URL is given.
     */
    public Map<String, Object> buildErrorParams(Game game, String url, int errorCode, String info, boolean finalFail) {
        Map<String, Object> params = buildEventParams(game);
        //错误码[uint]
        params.put("errorCode", errorCode);
        //info[longstring]
        params.put("info", info);
        //发生错误的url[longstring]
        if (url != null) {
            params.put("url", url);
            params.put("is_https", url.startsWith("https"));
        }
        //是否是最终错误[bool]
        params.put("finalFail", finalFail);
        if (finalFail) {
            //平均速度[float]，单位kb/s
            float averSpeed = tasksByGameId.get(game.id) == null ? 0 : tasksByGameId.get(game.id).getAverageSpeed() / 1024.0F;
            //最大速度[float]，单位kb/s
            float maxSpeed = tasksByGameId.get(game.id) == null ? 0 : tasksByGameId.get(game.id).maxSpeed / 1024.0F;

            params.put("max_speed", maxSpeed);
            params.put("aver_speed", averSpeed);
        }

        return params;
    }

    public void reportDownloadStart(Game game) {
        Map<String, Object> params = buildEventParams(game);
        // Uses the same download_type rule as reportDownloadDone, reportFileStart and
        // reportStatus.
        if (game.mDataStatus.getAPKStatus() == 0) {
            // [string]下载类型，download 表示下载游戏，update 表示更新游戏
            params.put("download_type", "download");
        } else {
            params.put("download_type", "update");
        }
        TraceManager.getInstance().traceDownload(params);
    }

    /**
     * Speeds come from the task still bound to the game; with none bound, both are sent as 0.
     */
    public void reportDownloadDone(Game game) {
        Map<String, Object> params = buildEventParams(game);
        if (game.mDataStatus.getAPKStatus() == 0) {
            // [string]下载类型，download 表示下载游戏，update 表示更新游戏
            params.put("download_type", "download");
        } else {
            params.put("download_type", "update");
        }
        //平均速度[float]，单位kb/s
        float averSpeed = tasksByGameId.get(game.id) == null ? 0 : tasksByGameId.get(game.id).getAverageSpeed() / 1024.0F;
        //最大速度[float]，单位kb/s
        float maxSpeed = tasksByGameId.get(game.id) == null ? 0 : tasksByGameId.get(game.id).maxSpeed / 1024.0F;

        params.put("max_speed", maxSpeed);
        params.put("aver_speed", averSpeed);

        TraceManager.getInstance().traceDownloadSuccess(params);
    }

    /**
     * The url is optional; without it neither url nor is_https is sent.
     */
    public void reportFileStart(Game game, String fileType, String url) {
        Map<String, Object> params = buildEventParams(game);
        //下载文件类型
        params.put("file_type", fileType);
        if (url != null) {
            params.put("url", url);
            params.put("is_https", url.startsWith("https"));
        }

        if (game.mDataStatus.getAPKStatus() == 0) {
            // [string]下载类型，download 表示下载游戏，update 表示更新游戏
            params.put("download_type", "download");
        } else {
            params.put("download_type", "update");
        }

        TraceManager.getInstance().traceDownloadTaskStart(params);
    }

    /**
     * Speeds are attached only for the apk file type. t_event is set again here, overwriting the
     * value from buildEventParams with a slightly later time.
     */
    public void reportFileDone(Game game, String fileType, String url) {
        Map<String, Object> params = buildEventParams(game);
        //下载文件类型
        params.put("file_type", fileType);
        if (fileType.equals("apk")) {

            //平均速度[float]，单位kb/s
            float averSpeed = tasksByGameId.get(game.id) == null ? 0 : tasksByGameId.get(game.id).getAverageSpeed() / 1024.0F;
            //最大速度[float]，单位kb/s
            float maxSpeed = tasksByGameId.get(game.id) == null ? 0 : tasksByGameId.get(game.id).maxSpeed / 1024.0F;

            params.put("max_speed", maxSpeed);
            params.put("aver_speed", averSpeed);

        }
        params.put("t_event", System.currentTimeMillis());
        if (url != null) {
            params.put("url", url);
            params.put("is_https", url.startsWith("https"));
        }
        TraceManager.getInstance().traceDownloadTaskSuccess(params);
    }

    /**
     * Sends the game's current download status and speeds through traceDownloadCancel.
     */
    public void reportStatus(Game game) {
        Map<String, Object> params = buildEventParams(game);
        if (game.mDataStatus.getAPKStatus() == 0) {
            // [string]下载类型，download 表示下载游戏，update 表示更新游戏
            params.put("download_type", "download");
        } else {
            params.put("download_type", "update");
        }

        //平均速度[float]，单位kb/s
        float averSpeed = tasksByGameId.get(game.id) == null ? 0 : tasksByGameId.get(game.id).getAverageSpeed() / 1024.0F;
        //最大速度[float]，单位kb/s
        float maxSpeed = tasksByGameId.get(game.id) == null ? 0 : tasksByGameId.get(game.id).maxSpeed / 1024.0F;

        params.put("max_speed", maxSpeed);
        params.put("aver_speed", averSpeed);

        params.put("status", game.mDataStatus.getDownloadStatus());

        TraceManager.getInstance().traceDownloadCancel(params);
    }

    /**
     * A null url becomes an empty string, so the url field is always present and is_https is
     * false.
     */
    public void reportUpdateStart(UpdateManager update, String url) {
        if (url == null) {
            url = "";
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uuid", update.uuid);
        params.put("t_event", System.currentTimeMillis());
        params.put("src", update.versionCode);
        params.put("src_name", update.versionName);
        params.put("des", update.downloadVersionCode);
        params.put("des_name", update.downloadVersionName);
        params.put("url", url);
        params.put("is_https", url.startsWith("https"));

        TraceManager.getInstance().traceUpdate(params);

    }

    /**
     * Unlike reportUpdateStart, the url is kept as given, possibly null; the is_https expression
     * guards the null case.
     */
    public void reportUpdateFail(UpdateManager update, String url) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uuid", update.uuid);
        params.put("t_event", System.currentTimeMillis());
        params.put("src", update.versionCode);
        params.put("src_name", update.versionName);
        params.put("des", update.downloadVersionCode);
        params.put("des_name", update.downloadVersionName);
        params.put("url", url);
        params.put("is_https", url != null && url.startsWith("https"));

        TraceManager.getInstance().traceUpdateError(params);
    }

    /**
     * Update counterpart of buildErrorParams, with no speed fields, and url and is_https only when
     * a URL is given.
     */
    public Map<String, Object> buildUpdateErrorParams(UpdateManager update, String url, int errorCode, String info, boolean finalFail) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uuid", update.uuid);
        params.put("t_event", System.currentTimeMillis());
        //info[longstring]
        params.put("info", info);
        //旧版本编号[uint]
        params.put("src", update.versionCode);
        //旧版本名[string]
        params.put("src_name", update.versionName);
        //新版本编号[uint]
        params.put("des", update.downloadVersionCode);
        //新版本名[string]
        params.put("des_name", update.downloadVersionName);

        //错误码[uint]
        params.put("errorCode", errorCode);
        //发生错误的url[longstring]
        if (url != null) {
            params.put("url", url);
            params.put("is_https", url.startsWith("https"));
        }
        //是否是最终错误[bool]
        params.put("finalFail", finalFail);

        return params;
    }

    /**
     * Reports the update download's current status through traceUpdateCancel.
     */
    public void reportUpdateStatus(UpdateManager update) {
        Map<String, Object> params = new HashMap<String, Object>();
        //本次更新下载的uuid
        params.put("uuid", update.uuid);
        //事件发生的时间[ulong]
        params.put("t_event", System.currentTimeMillis());
        //旧版本编号[uint]
        params.put("src", update.versionCode);
        //旧版本名[string]
        params.put("src_name", update.versionName);
        //新版本编号[uint]
        params.put("des", update.downloadVersionCode);
        //新版本名[string]
        params.put("des_name", update.downloadVersionName);
        //更新状态[uint]
        params.put("status", update.downloadStatus.getDownloadStatus());

        TraceManager.getInstance().traceUpdateCancel(params);
    }

    /**
     * Each call restarts DownloadService with a checkNetwork extra of 1 after storing the new
     * mode.
     */
    public void setNetworkMode(boolean useWifiOnly) {
        if (useWifiOnly) {
            downloadMode = 2;
        } else {
            downloadMode = 3;
        }

        startNetworkCheck();

    }

    public int getNetworkMode() {
        return downloadMode;
    }

    private void startNetworkCheck() {
        Intent intent = new Intent();
        intent.putExtra("checkNetwork", 1);
        intent.setClass(AppContext.getInstance(), DownloadService.class);
        AppContext.getInstance().startService(intent);
    }

    /**
     * Queries the provider once per id and folds the rows into dl, with dl.changed telling whether
     * anything differs from the previous poll. Returns null when ids is empty or any query or
     * column read throws; otherwise it returns dl itself, updated in place. ids and dl.downloadIds
     * must be index-aligned, because entry i of dl.downloadIds is the expected size of id i.
     */
    public DownloadTaskInfo fillTaskInfo(DownloadTaskInfo dl, long... ids) {
        if (ids == null || ids.length == 0) {
            return null;
        }
        dl.changed = false;
        long downloadedBytes = 0;
        long totalBytes = 0;
        ArrayList<String> newLocalUris = new ArrayList<>();
        ArrayList<Integer> newStatuses = new ArrayList<>();
        // uris and totalSizes are rebuilt on every call, while localUris and statuses are replaced
        // only when they differ.
        dl.uris.clear();
        dl.totalSizes.clear();
        for (int i = 0; i < ids.length; ++i) {
            DownloadProvider.QueryBuilder query = new DownloadProvider.QueryBuilder();
            query.addId(ids[i]);

            Cursor cur = downloadProvider.query(query);
            try {
                cur.moveToFirst();

                int curBytes = cur.getInt(cur.getColumnIndexOrThrow("bytes_so_far"));
                downloadedBytes += curBytes;
                int total = cur.getInt(cur.getColumnIndexOrThrow("total_size"));
                totalBytes += total;
                dl.totalSizes.add(total);

                newLocalUris.add(cur.getString(cur.getColumnIndexOrThrow("local_uri")));
                dl.uris.add(cur.getString(cur.getColumnIndexOrThrow("uri")));
                int status = cur.getInt(cur.getColumnIndexOrThrow("status"));
                // Only the first four ids get per-item bytes and error details, matching the
                // four-entry arrays.
                if (i < 4) {
                    dl.bytesPerItem[i] = curBytes;
                    if (status == 16) {
                        dl.errorCodes[i] = cur.getInt(cur.getColumnIndexOrThrow("reason"));
                        dl.errorInfos[i] = cur.getString(cur.getColumnIndexOrThrow("error_info"));
                    } else {
                        // The size check is skipped for an expected value of -2 and for a total of
                        // 0 or less. Example: expected 5000 and provider total 4800 give status
                        // 16, error 2001 and errorInfo 5000_4800.
                        dl.errorCodes[i] = 0;
                        // 实际大小与预期大小不符时按失败处理
                        if (dl.downloadIds.get(i) != -2 && total > 0 && total != dl.downloadIds.get(i)) {
                            status = 16;
                            dl.errorCodes[i] = 2001;
                            dl.errorInfos[i] = String.valueOf(dl.downloadIds.get(i)) + "_" + String.valueOf(total);
                        }
                    }
                }
                newStatuses.add(status);
            } catch (Exception e) {
                return null;
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        // Saved before statuses may be replaced, so it holds the previous poll's list.
        dl.lastStatuses = dl.statuses;

        long curTime = System.currentTimeMillis();
        // Speed is the bytes gained since the last change divided by the seconds since that
        // change. Example: 1000 bytes at the last change and 3000 now, 2 s later, gives 1000
        // bytes/s; with no new bytes the speed is 0.
        if (dl.startTime > 0) {
            float diffSec = (float) (curTime - dl.startTime) / 1000.0f;
            dl.speed = (downloadedBytes - dl.downloadedBytes) / diffSec;
        }

        if (dl.downloadedBytes != downloadedBytes) {
            dl.downloadedBytes = downloadedBytes;
            dl.changed = true;
            // startTime moves only when bytes change, so after a stall the next speed is spread
            // over the whole stall.
            dl.startTime = curTime;
        }
        if (dl.totalBytes != totalBytes) {
            dl.totalBytes = totalBytes;
            dl.changed = true;
        }

        if (dl.localUris.size() == newLocalUris.size()) {
            for (int i = 0; i < newLocalUris.size(); ++i) {
                // Two entries count as different unless both are null or they are equal strings.
                if ((dl.localUris.get(i) != null || newLocalUris.get(i) != null) &&
                        (dl.localUris.get(i) == null || !dl.localUris.get(i).equals(newLocalUris.get(i)))) {
                    dl.localUris = newLocalUris;
                    dl.changed = true;
                    break;
                }
            }
        } else {
            dl.localUris = newLocalUris;
            dl.changed = true;
        }

        if (dl.statuses.size() == newStatuses.size()) {
            for (int i = 0; i < newStatuses.size(); ++i) {
                if (dl.statuses.get(i).intValue() != newStatuses.get(i).intValue()) {
                    dl.statuses = newStatuses;
                    dl.changed = true;
                    // Returns at the first differing status; every other field has already been
                    // updated above.
                    return dl;
                }
            }
        } else {
            dl.statuses = newStatuses;
            dl.changed = true;
        }

        return dl;
    }

    /**
     * Without an earlier info object, expected sizes come from info.downloadIdList. The result is null
     * whenever fillTaskInfo fails.
     */
    public DownloadTaskInfo resolveInfo(ShareManager.DownloadInfo info, DownloadTaskInfo taskInfo) {
        // A record without downloadIds makes fillTaskInfo return null.
        if (info == null) {
            return null;
        }

        DownloadTaskInfo dl = taskInfo;
        if (dl == null) {
            // A fresh info takes its expected sizes from downloadIdList.
            dl = new DownloadTaskInfo(info.downloadIdList);
        }

        dl = fillTaskInfo(dl, info.downloadIds);

        return dl;
    }

}
