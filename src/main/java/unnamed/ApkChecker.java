package unnamed;

import android.content.pm.PackageInfo;
import android.net.Uri;

import com.netease.gamecenter.AppContext;

import java.io.File;

/**
 * Checks downloaded apks against what was asked for, and keeps the per-package folders that the
 * expansion files of a download go to.
 */
public class ApkChecker {

    public static class ApkVerifyResult {
        public boolean valid;
        public String message;

        ApkVerifyResult(boolean valid, String message) {
            this.valid = valid;
            this.message = message;
        }
    }

    private static ApkChecker instance;

    public static synchronized ApkChecker getInstance() {
        if (instance == null) {
            instance = new ApkChecker();
        }
        return instance;
    }

    /**
     * Valid when the file (a path or a file uri) is an apk of the package with the version code.
     */
    public static ApkVerifyResult verify(String packageName, String path, int versionCode) {
        if (path != null && path.startsWith("file:")) {
            path = Uri.parse(path).getPath();
        }
        if (path == null || !new File(path).isFile()) {
            return new ApkVerifyResult(false, "file not found: " + path);
        }
        PackageInfo info = AppContext.getInstance().getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null) {
            return new ApkVerifyResult(false, "not an apk: " + path);
        }
        if (!info.packageName.equals(packageName) || info.versionCode != versionCode) {
            return new ApkVerifyResult(false, "apk is " + info.packageName + " " + info.versionCode
                    + ", expected " + packageName + " " + versionCode);
        }
        return new ApkVerifyResult(true, null);
    }

    public static String getPackageDir(String packageName) {
        return AppConstants.EXPANSION_DIR + packageName;
    }

    /**
     * Removes the folder a download of the package was filling.
     */
    public void clearApk(String packageName) {
        CacheCleaner.deletePath(getPackageDir(packageName) + "_tmp", true);
    }
}
