/*
 * Tracks the installed app version against the latest release reported by the server, and drives
 * the self-update download. checkForUpdate fills the latest-release fields from the API response.
 * start hands the download to DownloadManager and listens to DataControl for its status.
 * onDataStatusChanged then drives the PopupActivity progress UI. saveState writes the download
 * bookkeeping to the lastupdate preferences, and init restores it through loadState so that a
 * download in progress survives a restart. versionCode stays -1 until init succeeds.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.activity.PopupActivity;
import com.netease.gamecenter.api.ApiService;
import com.netease.gamecenter.data.DataControl;
import com.netease.ypw.android.business.data.dto.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateManager implements DataControl.DataStatusListener {

    private static UpdateManager instance = null;

    /**
     * Installed version, read from PackageInfo in init.
     */
    public int versionCode = -1;
    public String versionName = "";

    /**
     * Latest release according to the server. loadState also restores it from the preference key
     * version.
     */
    public int latestVersionCode = -1;
    public String latestVersionName = "";

    /**
     * Snapshot of the latest version taken in start. checkForUpdate may change latestVersionCode
     * afterwards without touching these.
     */
    public int downloadVersionCode = -1;
    public String downloadVersionName = "";
    public long downloadedSize = 0;
    public boolean needUpdate;
    public String updateUrl;
    public String cdnUrl;
    public String title;
    public String updateMessage;

    public boolean noDisturb = false;
    public long fileSize = 0;

    public long lastCheckTime;
    public String qrCode;
    public String localUri = "";
    /**
     * -1 means no download is recorded. loadState re-attaches the status listener only when the
     * saved id is not -1.
     */
    public long lastDownloadId = -1;
    public boolean inBackground = false;
    public String uuid = "";
    public float downloadPercent = 0;
    public PopupActivity popupActivity;
    /**
     * Status object registered with DataControl. onDataStatusChanged reads the current state from
     * this object.
     */
    public DataControl.DataStatus downloadStatus = new DataControl.DataStatus();

    private UpdateManager() {
    }

    public void init(Context context) {
        // Any exception, such as a failed package lookup, is swallowed. versionCode then stays at
        // -1 and no state is loaded.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            loadState();
        } catch (Exception ex) {
        }
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkForUpdate() {
        int currentVersion = getInstance().versionCode;

        ApiService.getInstance().api.getLatestRelease(currentVersion)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        int oldLatestVersion = latestVersionCode;
                        // A null latest_version_code keeps the old value, while the string fields
                        // below take whatever is returned, null included.
                        Integer i = (Integer)response.getAdditionalProperties("latest_version_code");
                        if (i != null){
                            latestVersionCode = i;
                        }
                        latestVersionName = (String)response.getAdditionalProperties("latest_version_name");

                        Boolean b = (Boolean)response.getAdditionalProperties("need_update");
                        // A null boolean counts as false, and a null size counts as 0.
                        needUpdate = b == null ? false : b;

                        updateUrl = (String)response.getAdditionalProperties("update_url");
                        cdnUrl = (String)response.getAdditionalProperties("cdn_url");
                        title = (String)response.getAdditionalProperties("title");
                        updateMessage = (String)response.getAdditionalProperties("update_msg");

                        Integer intSize = (Integer)response.getAdditionalProperties("size");
                        fileSize = intSize == null ? 0 : intSize;

                        b = (Boolean)response.getAdditionalProperties("no_disturb");
                        noDisturb = b == null ? false : b;
                        qrCode = (String)response.getAdditionalProperties("qr_code");

                        // If the server's latest version changed while an update task exists, the
                        // download is stopped without removing the file. For example, latest going
                        // from 120 to 121 mid-download stops it.
                        if (oldLatestVersion != latestVersionCode && DownloadManager.getInstance().updateTask != null) {
                            UpdateManager.this.stop(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    public boolean hasUpdate() {
        // True if the server flags an update or reports a higher code. For example, installed 120
        // and latest 121 give true even when need_update is false.
        return needUpdate || (versionCode < latestVersionCode);
    }

    public boolean shouldRemind() {
        SharedPreferences pref = AppContext.getInstance().getSharedPreferences("lastupdate",
                Context.MODE_PRIVATE);
        int lastDisturbVersoin = pref.getInt("last_disturb_version", 0);
        // Reminds unless no-disturb is on and this latest version was already stored by
        // saveDisturbVersion. With noDisturb set, latest 121 and stored 121, the result is false;
        // latest 122 reminds again.
        return !noDisturb || (latestVersionCode != lastDisturbVersoin);
    }

    public void saveDisturbVersion() {
        SharedPreferences pref = AppContext.getInstance().getSharedPreferences("lastupdate",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("last_disturb_version", latestVersionCode);
        editor.commit();
    }

    public void start(boolean bg) {
        lastCheckTime = System.currentTimeMillis();
        // Records which version this download is for before DownloadManager starts it.
        downloadVersionCode = latestVersionCode;
        downloadVersionName = latestVersionName;
        // The listener is removed and re-added against downloadStatus before the previous update
        // is cancelled and a new one started. saveState runs last, so it persists the fields as
        // they stand after updateApp returns.
        DataControl.getInstance().removeListener(this);
        DataControl.getInstance().addListener(this, downloadStatus);
        inBackground = bg;
        DownloadManager.getInstance().cancelUpdate(this);
        DownloadManager.getInstance().updateApp(this);
        saveState();
    }

    public void saveState() {
        SharedPreferences pref = AppContext.getInstance().getSharedPreferences("lastupdate",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The keys must match the ones loadState reads.
        editor.putLong("lastDownloadId", lastDownloadId);
        editor.putInt("version", latestVersionCode);
        editor.putString("localuri", localUri);
        editor.putBoolean("isbackground", inBackground);
        editor.putLong("size", fileSize);
        editor.putString("uuid", uuid);
        editor.putString("downloadversionname", downloadVersionName);
        editor.putInt("downloadversion", downloadVersionCode);
        editor.putLong("downloadsize", downloadedSize);
        editor.commit();
    }

    private void loadState() {
        SharedPreferences pref = AppContext.getInstance().getSharedPreferences("lastupdate",
                Context.MODE_PRIVATE);
        int localVersion = pref.getInt("version", 0);
        long downloadId = pref.getLong("lastDownloadId", -1);
        String localUri = pref.getString("localuri", "");
        boolean isbackground = pref.getBoolean("isbackground", false);
        long fileSize = pref.getLong("size", 0);
        String uuidString = pref.getString("uuid", "");
        int versionCode = pref.getInt("downloadversion", 0);
        String versionName =  pref.getString("downloadversionname", "");
        long downloadSize = pref.getLong("downloadsize", 0);

        this.localUri = localUri;
        // latestVersionCode and uuid are restored unconditionally; the download fields only when a
        // download id was saved.
        latestVersionCode = localVersion;
        uuid = uuidString;
        // a download was still in progress: restore it
        if (downloadId != -1) {
            inBackground = isbackground;
            lastDownloadId = downloadId;
            this.fileSize = fileSize;
            // Re-attaching the listener lets status changes of the restored download reach
            // onDataStatusChanged.
            DataControl.getInstance().removeListener(this);
            DataControl.getInstance().addListener(this, downloadStatus);
            downloadVersionCode = versionCode;
            downloadVersionName = versionName;
            downloadedSize = downloadSize;
        }
    }

    public void resetDownload() {
        // Clears the download id, zeroes progress and status on downloadStatus, and persists this,
        // so a restart will not restore the download.
        lastDownloadId = -1;
        downloadPercent = 0;
        downloadStatus.setDownloadBytesSoFar(0, false);
        downloadStatus.setDownloadPercent(0, false);
        downloadStatus.setDownloadStatus(0, true);
        saveState();
    }

    public boolean isLocalApkInvalid() {
        // A null or empty path counts as invalid. Otherwise the result of ApkChecker.verify
        // against the package name and latestVersionCode decides.
        if (localUri == null || localUri.length() == 0) return true;
        return !ApkChecker.verify(AppContext.getInstance().getPackageName(),
                localUri, latestVersionCode).valid;
    }

    public void installApk() {
        if (localUri != null) {
            Intent promptInstall = new Intent(Intent.ACTION_VIEW);
            promptInstall.setDataAndType(Uri.parse(localUri),
                    "application/vnd.android.package-archive");
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getInstance().startActivity(promptInstall);
        }
    }

    public void stop(boolean removeFile) {
        // removeFile only adds a status report to DownloadManager before cancelling. The listener
        // is dropped and state is saved either way.
        if (removeFile) {
            DownloadManager.getInstance().reportUpdateStatus(this);
        }
        DownloadManager.getInstance().cancelUpdate(this);
        DataControl.getInstance().removeListener(this);
        inBackground = false;
        saveState();
    }

    @Override
    public void onDataStatusChanged(DataControl.DataStatus dataStatus) {
        // The status code picks one of three branches. Status 7 drops the listener and closes a
        // foreground popup. Status 1 or 4 pushes progress into the popup. Status 5 or 8 opens
        // PopupActivity with type 3 unless the download runs in the background.
        if (downloadStatus.getDownloadStatus() == 7) {
            DataControl.getInstance().removeListener(this);
            if (!inBackground && popupActivity != null && !popupActivity.isFinishing()){
                popupActivity.finish();
                popupActivity.dismissProgress();
            }
        } else if (downloadStatus.getDownloadStatus() == 1
                || downloadStatus.getDownloadStatus() == 4) {
            if (popupActivity != null && !popupActivity.isFinishing()) {
                popupActivity.updateProgress(downloadStatus.getDownloadBytesSoFar(), fileSize,
                        downloadStatus.getDownloadPercent());
            }
        } else if (downloadStatus.getDownloadStatus() == 5
                || downloadStatus.getDownloadStatus() == 8) {
            if (!inBackground) {
                Intent intent = new Intent(AppContext.getInstance(), PopupActivity.class);
                // SINGLE_TOP is added only when the server marked the update as needed. NEW_TASK
                // is always added because the application context starts the activity.
                if (needUpdate) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", 3);
                AppContext.getInstance().startActivity(intent);
            }
        }
    }
}
