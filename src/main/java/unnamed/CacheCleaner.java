package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Measures and empties the app's cache and download folders.
 */
public class CacheCleaner {

    public static long computeSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        long size = file.length();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += computeSize(child);
            }
        }
        return size;
    }

    public static void deletePath(String path) {
        deletePath(path, false);
    }

    /**
     * Deletes what the folder holds, and the folder itself when asked; a file is just deleted.
     */
    public static void deletePath(String path, boolean deleteSelf) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deletePath(child.getPath(), true);
            }
        }
        if (deleteSelf || !file.isDirectory()) {
            file.delete();
        }
    }

    public static void clearCacheDir(Context context) {
        deletePath(context.getCacheDir().getPath());
    }

    public static void clearExternalCacheDir(Context context) {
        if (context.getExternalCacheDir() != null) {
            deletePath(context.getExternalCacheDir().getPath());
        }
    }

    /**
     * The installers in the download folder.
     */
    public static void clearApks() {
        File[] files = new File(AppSettings.getInstance().getDownloadPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".apk")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * The apps received over Wi-Fi share.
     */
    public static void clearUnusedDownloads() {
        deletePath(AppConstants.RECORD_DOWNLOAD_PATH);
    }
}
