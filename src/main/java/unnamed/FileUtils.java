/*
 * Static helpers used across the app: locale-aware sorting of game, app-item and download-entry
 * lists, temporary name building, discovery of usable storage volumes, file copying, and status
 * bar height. Sorting compares display names with a Chinese-locale Collator, so mixed Chinese and
 * Latin names follow that locale's order. Storage discovery reads volume paths and mount states by
 * reflection on StorageManager methods outside the public API. getDownloadDirs combines
 * getVolumePaths and prepareVolume to build one download directory per usable volume.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.WindowManager;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.data.Game;
import com.netease.ypw.android.business.activity.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    /**
     * Like sortItems and sortEntries, sorts in place and does nothing for a null list.
     */
    public static void sortGames(List<Game> games) {
        if (games != null) {
            Collections.sort(games, new GameNameComparator());
        }
    }

    public static void sortItems(List<AppItem> items) {
        if (items != null) {
            Collections.sort(items, new ItemNameComparator());
        }
    }

    public static void sortEntries(List<ShareManager.DownloadInfo> entries) {
        if (entries != null) {
            Collections.sort(entries, new NameComparator());
        }
    }

    /**
     * Joins the build id, the given id and the current time in milliseconds with underscores; for
     * example, id 42 gives <buildId>_42_<millis>. Two calls with the same id in the same
     * millisecond return the same name.
     */
    public static String buildTempName(int id) {
        return DeviceUtils2.getBuildId()+ "_" + id + "_" + System.currentTimeMillis();
    }

    /**
     * Yields /Android/data/<package>/ with leading and trailing separators, so callers can append
     * it directly to a volume root.
     */
    private static String getAppDataDirSuffix() {
        return File.separator + "Android" + File.separator + "data" + File.separator + AppContext.getInstance().getPackageName() + File.separator;
    }

    /**
     * Returns null only when the volume paths could not be read; otherwise it returns a list,
     * possibly empty, in the order the system reports the volumes. The primary external storage
     * maps to Config.DOWNLOAD_DIR, and any other accepted volume to
     * <volume>/Android/data/<package>/download/. For example, /storage/sdcard1 gives
     * /storage/sdcard1/Android/data/<package>/download/.
     */
    public static List<String> getDownloadDirs(Context context) {
        List<String> volumePaths = getVolumePaths(context);
        if (volumePaths != null) {
            List<String> dirs = new ArrayList<String>();
            for (String path : volumePaths) {
                // prepareVolume may create the app data directory on the volume, so this loop can
                // write to storage.
                if (prepareVolume(context, path)) {
                    if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                        dirs.add(Config.DOWNLOAD_DIR);
                    } else {
                        dirs.add(path + getAppDataDirSuffix() + "download" + File.separator);
                    }
                }
            }
            return dirs;
        }
        return null;
    }

    /**
     * getVolumePaths is looked up by name at runtime. If the platform lacks it or the call fails,
     * the stack trace is printed and null is returned.
     */
    public static List<String> getVolumePaths(Context context) {
        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[])getVolumePaths.invoke(storageManager);
            List<String> pathList = new ArrayList<>();
            for (String path : paths) {
                pathList.add(path);
            }

            return pathList;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true only for a mounted volume whose app data directory already exists as a
     * directory or can be created with mkdirs. A null volume, any other state, or any exception
     * returns false.
     */
    public static boolean prepareVolume(Context context, String volume) {
        if (volume == null) {
            return false;
        }
        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
            // The state comes back as an Object and is compared with Environment.MEDIA_MOUNTED
            // through equals, so a null or non-string result counts as not mounted.
            Object result = getVolumeState.invoke(storageManager, volume);
            if (!Environment.MEDIA_MOUNTED.equals(result)) {
                return false;
            }
            if (!volume.equals(Environment.getExternalStorageDirectory())) {
                File dir = new File(volume + getAppDataDirSuffix());
                return ((dir.exists() && dir.isDirectory()) || dir.mkdirs());
            }
        } catch (Exception e) {
           e.printStackTrace();
        }

        return false;
    }


    /**
     * Writes the source's bytes into the destination, which is created or truncated first. Any
     * failure is logged and rethrown wrapped in an IOException, and the finally block closes
     * whichever channels were opened.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        }
        catch (Exception e) {
            LogManager.logInfo(e.toString());
            throw new IOException(e);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * A raw Comparator that casts both arguments to ShareManager.DownloadInfo, so sorting a list
     * of any other type throws ClassCastException.
     */
    static class NameComparator implements Comparator {
        @Override
        public int compare(Object item1, Object item2) {
            ShareManager.DownloadInfo other = (ShareManager.DownloadInfo)item1;
            ShareManager.DownloadInfo another = (ShareManager.DownloadInfo)item2;
            return compareByName(other, another);
        }

        public int compareByName(ShareManager.DownloadInfo other, ShareManager.DownloadInfo another) {
            // Collator orders strings by the locale's rules rather than by char codes.
            Collator cmp = Collator.getInstance(Locale.CHINA);

            return cmp.compare(other.name, another.name);
        }
    }

    static class ItemNameComparator implements Comparator {
        @Override
        public int compare(Object item1, Object item2) {
            AppItem other = (AppItem)item1;
            AppItem another = (AppItem)item2;
            return compareByName(other, another);
        }

        public int compareByName(AppItem other, AppItem another) {
            Collator cmp = Collator.getInstance(Locale.CHINA);

            return cmp.compare(other.label, another.label);
        }
    }

    static class GameNameComparator implements Comparator {
        @Override
        public int compare(Object item1, Object item2) {
            Game other = (Game)item1;
            Game another = (Game)item2;
            return compareByName(other, another);
        }

        public int compareByName(Game other, Game another) {
            Collator cmp = Collator.getInstance(Locale.CHINA);

            return cmp.compare(other.getName(), another.getName());
        }
    }

    /**
     * The context is cast to BaseActivity, so any other context throws ClassCastException. Returns
     * 0 for full-screen windows, the system status_bar_height dimension in pixels when that
     * resource exists, and -1 when it does not.
     */
    public static int getStatusBarHeight(Context context) {
        // Masks the window flags so only FLAG_FULLSCREEN decides; other flags set alongside it do
        // not matter.
        boolean isFullScreen = (((BaseActivity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (isFullScreen) {
            return 0;
        } else {
            int statusBarHeight = -1;
            int resourceId = ((BaseActivity) context).getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = ((BaseActivity) context).getResources().getDimensionPixelSize(resourceId);
            }
            return statusBarHeight;
        }
    }
}
