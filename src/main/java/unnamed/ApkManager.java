/*
 * Keeps a map from package name to AppItem, rebuilt by refresh from a scan of installed packages
 * with their signatures, and answers lookups from it under the instance lock. When a rescan finds
 * a change, GameDataManager recomputes APK statuses and update-check parameters before listeners
 * are notified. getApkStatus compares a game's default package, fingerprints and version with the
 * scanned item. install and uninstall go through system intents, and onPackageAdded deletes an APK
 * queued by setInstallOptions before rescanning. unpackData extracts a zip into external storage
 * on an io thread, reporting on the main thread.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.data.Expansion;
import com.netease.gamecenter.data.Game;
import com.netease.gamecenter.data.GamePack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Knows the apps installed on the device (package, version, signature key), works out each game's
 * APK status from them, installs and uninstalls through the system installer, and unpacks game
 * data packages. Listeners hear of every change to the installed apps.
 */
public class ApkManager {
    private static final ApkManager instance = new ApkManager();

    /**
     * Last scan, keyed by package name; replaced wholesale by refresh and read only inside
     * synchronized methods.
     */
    private final Map<String, AppItem> apps = new HashMap<>();
    private final CallbackHub listeners = new CallbackHub();
    /** Packages whose APK file is deleted once they are installed. */
    private final Map<String, String> cachedApks = new HashMap<>();
    /**
     * False until the first refresh, which therefore always counts as a change; isUpdateAvailable
     * reports it.
     */
    private boolean loaded = false;

    public interface DownloadStatusListener {
        default void onStatusChanged(int status, int progress, String message) {
        }

        default void onDownloadError(int gameId, int scenario, String errorCode) {
        }
    }

    /**
     * Receives percent updates and then a final result, 0 on success or 1 on failure, from
     * unpackData.
     */
    public interface DataUnpackListener {
        void OnDataUnpackPercent(int id, int percent);

        void OnDataUnpackResult(int id, int result, String errorMessage);
    }

    public static ApkManager getInstance() {
        return instance;
    }

    public void init() {
        refresh();
    }

    /**
     * Rescans the installed packages; listeners and games hear of it only when something changed.
     */
    public synchronized void refresh() {
        Map<String, AppItem> scanned = new HashMap<>();
        PackageManager pm = AppContext.getInstance().getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_SIGNATURES)) {
            scanned.put(info.packageName, toItem(info));
        }
        // A change is a first scan, a different package set, or any package whose previous item
        // isOlderThan its new item.
        boolean changed = !loaded || !scanned.keySet().equals(apps.keySet());
        for (AppItem item : scanned.values()) {
            AppItem old = apps.get(item.getPackageName());
            changed |= old != null && old.isOlderThan(item);
        }
        apps.clear();
        apps.putAll(scanned);
        loaded = true;
        if (changed) {
            onAppsChanged();
        }
    }

    private static AppItem toItem(PackageInfo info) {
        AppItem item = new AppItem();
        item.setPackageName(info.packageName);
        item.setVersion(info.versionCode);
        item.setDescription(info.versionName);
        // The timestamp field receives the byte length of the installed APK file at sourceDir, or
        // 0 without application info.
        item.setTimestamp(info.applicationInfo == null ? 0L : new File(info.applicationInfo.sourceDir).length());
        item.setEnabled(info.applicationInfo == null || info.applicationInfo.enabled);
        // The label falls back to the package name when there is no application info.
        item.label = info.applicationInfo == null ? info.packageName
                : String.valueOf(info.applicationInfo.loadLabel(AppContext.getInstance().getPackageManager()));
        // The key is the MD5 of the first signature as lowercase hex, or empty when the package
        // has no signatures.
        item.setKey(info.signatures == null || info.signatures.length == 0 ? "" : md5(info.signatures[0].toByteArray()));
        return item;
    }

    /**
     * Two hex digits per digest byte, so a 16-byte digest gives 32 characters; any failure yields
     * an empty string.
     */
    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Game statuses are recomputed before the listeners are told.
     */
    private void onAppsChanged() {
        GameDataManager.getInstance().refreshApkStatus();
        GameDataManager.getInstance().initUpdateCheckParam();
        listeners.notifyListeners();
    }

    public void onTokenReady() {
        GameDataManager.getInstance().initUpdateCheckParam();
    }

    public void onAccountChanged() {
        GameDataManager.getInstance().initUpdateCheckParam();
    }

    /**
     * True once the installed apps have been read, so APK statuses can be trusted.
     */
    public boolean isUpdateAvailable() {
        return loaded;
    }

    public void addListener(CallbackHub.Listener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(CallbackHub.Listener listener) {
        listeners.removeListener(listener);
    }

    public synchronized AppItem getInstalledApp(String packageName) {
        return apps.get(packageName);
    }

    /**
     * The apps the user installed, without system apps.
     */
    public synchronized ArrayList<AppItem> getInstalledApps() {
        // Queries the current application flags for each item; packages gone since the last scan
        // are skipped.
        ArrayList<AppItem> result = new ArrayList<>();
        PackageManager pm = AppContext.getInstance().getPackageManager();
        for (AppItem item : apps.values()) {
            try {
                if ((pm.getApplicationInfo(item.getPackageName(), 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    result.add(item);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Removed since the last scan.
            }
        }
        return result;
    }

    public synchronized AppHashListResponse getApks() {
        AppHashListResponse response = new AppHashListResponse();
        for (AppItem item : apps.values()) {
            response.apps.add(AppHashListResponse.AppHash.fromApp(item));
        }
        return response;
    }

    public boolean hasGoogleServices() {
        return getInstalledApp("com.google.android.gms") != null || getInstalledApp("com.google.android.gsf") != null;
    }

    /**
     * 0 not installed, 4 installed and current, 1 an older official version, 5 another official
     * pack of this game, 2 a version signed by someone else; 6 and 3 are 5 and 2 with the update
     * ignored.
     */
    public int getApkStatus(Game game) {
        // A game without a default pack is treated as not installed.
        if (game.m_defaultPack == null) {
            return 0;
        }
        AppItem item = getInstalledApp(game.GetDefaultPackageName());
        if (item == null) {
            return 0;
        }
        String key = item.getKey();
        // A matching current or original fingerprint means an official build, so only the version
        // decides: installed 10 against pack 12 gives 1, 12 or more gives 4.
        if (key.equals(game.GetDefaultPackageFingerprint()) || key.equals(game.GetDefaultPackageOriFingerprint())) {
            return item.getVersion() >= game.m_defaultPack.mVersionCode ? 4 : 1;
        }
        boolean otherPack = false;
        if (game.mPacks != null) {
            for (GamePack pack : game.mPacks.values()) {
                // Any pack whose fingerprint equals the installed key marks it as another official
                // pack.
                otherPack |= key.equals(pack.mFingerprint);
            }
        }
        // Example: a key matching no pack with the update ignored gives 2 + 1 = 3; another pack's
        // key, not ignored, gives 5.
        return (otherPack ? 5 : 2) + (game.isIgnoreUpdate() ? 1 : 0);
    }

    public void refreshGame(Game game, boolean apk, boolean notify) {
        if (apk) {
            // Only the APK status is recomputed here; notify is passed on to setAPKStatus.
            game.mDataStatus.setAPKStatus(getApkStatus(game), notify);
        }
    }

    /**
     * Remembers to delete the game's APK once it is installed, when the settings ask for it.
     */
    public void setInstallOptions(Game game, boolean deleteApk, boolean gotoFeedback) {
        // All three must hold: the caller asks, the setting is on, and a download pack names the
        // package the entry is keyed by.
        if (deleteApk && AppSettings.getInstance().isDeleteFilesAfterInstallation() && game.m_downloadPack != null) {
            cachedApks.put(game.m_downloadPack.mPackageName, game.apkLocalUri);
        }
    }

    public void clearCachedApks() {
        cachedApks.clear();
    }

    /**
     * Hands the downloaded APK to the system installer. A missing file is reported as scenario 12,
     * an installer that cannot be started as 16.
     */
    public void install(Game game, DownloadStatusListener listener) {
        // Both a null conversion result and a missing file end as error scenario 12 without
        // starting the installer.
        File apk = FileUtils2.uriStringToFile(game.apkLocalUri);
        if (apk == null || !apk.exists()) {
            if (listener != null) {
                listener.onDownloadError(game.id, 12, "apk not found");
            }
            return;
        }
        // NEW_TASK allows starting from a context that is not an activity; the read grant passes
        // file access to the installer.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            AppContext.getInstance().startActivity(intent);
            if (listener != null) {
                // Reported as soon as the installer screen is launched, not when installation
                // finishes; the message is the APK path.
                listener.onStatusChanged(1, 100, apk.getPath());
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onDownloadError(game.id, 16, e.toString());
            }
        }
    }

    public void uninstall(String packageName) {
        AppContext.getInstance().startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void onPackageAdded(String packageName) {
        // remove, not get, so a queued APK is deleted once and its entry does not linger for that
        // package.
        String apk = cachedApks.remove(packageName);
        if (apk != null) {
            FileUtils2.deleteFileByUri(apk);
        }
        // Rescans whether or not an APK was queued.
        refresh();
    }

    public void onPackageReplaced(String packageName) {
        onPackageAdded(packageName);
    }

    public void onPackageRemoved(String packageName) {
        refresh();
    }

    public static String getExpansionDir(String packageName) {
        // The path is external storage, then /Android/obb/, then the package name, with no
        // trailing separator.
        return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + packageName;
    }

    /**
     * Needed unless the directory already holds the file at its full size.
     */
    public static boolean isExpansionNeeded(Expansion expansion, String dir) {
        if (expansion == null) {
            return false;
        }
        File file = new File(dir, expansion.name);
        // Needed when the file is absent, the expected size is unknown, or the lengths differ,
        // e.g. 100 bytes on disk against 120 expected.
        return !file.exists() || expansion.size == null || file.length() != expansion.size;
    }

    /**
     * Unzips the data package into external storage on an io thread. Progress and the result
     * (0 success, 1 failure) reach the listener on the main thread.
     */
    public void unpackData(final int id, final String dataUri, final DataUnpackListener listener) {
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // Entry names resolve against the external storage root, so the zip's own folder
                // layout decides where files land.
                File root = Environment.getExternalStorageDirectory();
                try (ZipFile zip = new ZipFile(FileUtils2.uriStringToFile(dataUri))) {
                    int done = 0;
                    for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                        ZipEntry entry = entries.nextElement();
                        File target = new File(root, entry.getName());
                        // Each resolved target must lie under the root's canonical path; an entry
                        // such as ../x fails the check and aborts the whole unpack with an
                        // IOException.
                        if (!target.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                            throw new IOException("bad entry " + entry.getName());
                        }
                        if (entry.isDirectory()) {
                            target.mkdirs();
                        } else {
                            // Parent folders are created for file entries because a zip need not
                            // list their directories first.
                            target.getParentFile().mkdirs();
                            try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                                byte[] buffer = new byte[8192];
                                for (int n; (n = in.read(buffer)) > 0; ) {
                                    out.write(buffer, 0, n);
                                }
                            }
                        }
                        // Progress counts entries, not bytes: after 3 of 8 entries it sends 300 /
                        // 8 = 37.
                        subscriber.onNext(++done * 100 / zip.size());
                    }
                    // Reached only after every entry is written; files already written stay on
                    // disk if a later entry fails.
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onNext(Integer percent) {
                listener.OnDataUnpackPercent(id, percent);
            }

            @Override
            public void onCompleted() {
                listener.OnDataUnpackResult(id, 0, null);
            }

            @Override
            public void onError(Throwable e) {
                // Result 1 carries the exception text as the error message.
                listener.OnDataUnpackResult(id, 1, e.toString());
            }
        });
    }
}
