/*
 * Keeps the app's user settings in memory and mirrors them in the private "Setting"
 * SharedPreferences file through one shared instance. loadSettings fills every field from the file
 * and pushes the Wi-Fi-only mode to DownloadManager. Each setter first calls loadSettings if no
 * editor exists yet. It then writes and commits only when the new value differs from the one held.
 * Getters read the fields directly and never load, so until loadSettings or a setter has run they
 * return the field initialisers, such as an empty download path.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.gamecenter.AppContext;

import java.io.File;
import java.util.ArrayList;

public class AppSettings {

    /**
     * Created lazily by getInstance on first use; the private constructor does no loading.
     */
    private static AppSettings instance;
    /**
     * Non-null only after loadSettings; setters treat a null editor as the sign that nothing has
     * been loaded yet.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    private String downloadPath = "";
    private boolean downloadWifiOnly = true; //Wifi下载
    private boolean videoAutoPlay = true;
    private boolean deleteFilesAfterInstallation = false;
    private boolean playWelcomeAnim = true; //是否播放欢迎页
    private boolean showDownloadHistory = true; //是否显示下载历史
    private String searchGameHistory = "";
    private String searchTeamHistory = "";
    private String deleteApkInfo = "";

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }

        return instance;
    }

    private AppSettings() {

    }

    public void setDeleteFilesAfterInstallation(boolean delete) {
        if(editor == null) {
            loadSettings();
        }
        // Comparing first skips the synchronous commit() disk write when the value is unchanged.
        if(this.deleteFilesAfterInstallation != delete) {
            this.deleteFilesAfterInstallation = delete;
            editor.putBoolean("DeleteFilesAfterInstallation", delete);
            editor.commit();
        }

        // Runs on every call with false, even when the stored value was already false, so each
        // such call clears the cached APKs.
        if(!delete) {
            ApkManager.getInstance().clearCachedApks();
        }
    }

    public void setDownloadPath(String downloadPath) {
        if(editor == null) {
            loadSettings();
        }
        if (!(this.downloadPath.equals(downloadPath))) {
            this.downloadPath = downloadPath;
            editor.putString("ChangeDownloadPath", downloadPath);
            editor.commit();
        }
    }

    public void setDownloadWifiOnly(boolean wifiOnly) {
        if(editor == null) {
            loadSettings();
        }
        if (wifiOnly != this.downloadWifiOnly) {
            this.downloadWifiOnly = wifiOnly;
            editor.putBoolean("DownloadWifiOnly", wifiOnly);
            editor.commit();

            // DownloadManager is told only on a real change; loadSettings tells it the loaded
            // value.
            DownloadManager.getInstance().setNetworkMode(this.downloadWifiOnly);
        }
    }

    public ArrayList<String> getSearchGameHistory() {
        return CollectionUtils.parseStringList(searchGameHistory);
    }

    public void setSearchGameHistory(ArrayList<String> searches) {
        if(editor == null) {
            loadSettings();
        }
        // The list is stored as one joined string and compared as that string, so the same entries
        // in the same order cause no write.
        String his = CollectionUtils.joinStringList(searches);
        if(!searchGameHistory.equals(his)) {
            this.searchGameHistory = his;
            editor.putString("SearchGameHistory", searchGameHistory);
            editor.commit();
        }
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public boolean isDownloadWifiOnly() {
        return downloadWifiOnly;
    }

    public boolean isDeleteFilesAfterInstallation() {
        return deleteFilesAfterInstallation;
    }

    public void loadSettings() {
        preferences = AppContext.getInstance().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        editor = preferences.edit();
        downloadWifiOnly = preferences.getBoolean("DownloadWifiOnly", true);
        videoAutoPlay = preferences.getBoolean("VideoAutoPlay", true);
        // Applied here so the download rules follow the stored mode as soon as settings load,
        // before any setter runs.
        DownloadManager.getInstance().setNetworkMode(downloadWifiOnly);
        // When the key is absent this reads true, while the field initialiser is false, so the
        // value seen before and after loading can differ.
        deleteFilesAfterInstallation = preferences.getBoolean("DeleteFilesAfterInstallation", true);
        searchGameHistory = preferences.getString("SearchGameHistory", "");
        searchTeamHistory = preferences.getString("SearchTeamHistory", "");
        deleteApkInfo = preferences.getString("DeleteApkInfo", "");
        playWelcomeAnim = preferences.getBoolean("PlayWelcomeAnim", true);
        showDownloadHistory = preferences.getBoolean("ShowDownloadHistory", true);
        downloadPath = preferences.getString("ChangeDownloadPath", AppConstants.DEFAULT_DOWNLOAD_PATH);
        // A custom path is checked on each load. If it is missing or not a directory, mkdirs tries
        // to create it. When that returns false, for example because a plain file already has that
        // name, the in-memory path falls back to the default while the stored key keeps the custom
        // value.
        if (!downloadPath.equals(AppConstants.DEFAULT_DOWNLOAD_PATH)) {
            File f = new File(downloadPath);
            if (!f.exists() || !f.isDirectory()) {
                if (!f.mkdirs()) {
                    downloadPath = AppConstants.DEFAULT_DOWNLOAD_PATH;
                }
            }
        }
    }

    public String getDeleteApkInfo() {
        return deleteApkInfo;
    }

    public void setDeleteApkInfo(String deleteApkInfo) {
        if(editor == null) {
            loadSettings();
        }
        if(!this.deleteApkInfo.equals(deleteApkInfo)) {
            this.deleteApkInfo = deleteApkInfo;
            editor.putString("DeleteApkInfo", this.deleteApkInfo);
            editor.commit();
        }
    }

    public void setVideoAutoPlay(boolean autoPlay) {
        if(editor == null) {
            loadSettings();
        }
        if(autoPlay != this.videoAutoPlay) {
            this.videoAutoPlay = autoPlay;
            editor.putBoolean("VideoAutoPlay", this.videoAutoPlay);
            editor.commit();
        }
    }

    public boolean isVideoAutoPlay() {
        return videoAutoPlay;
    }
}
