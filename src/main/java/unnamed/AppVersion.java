package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's own version, sizes as text, and starting an installed package.
 */
public class AppVersion {
    public static String getVersionName() {
        return CollectionUtils.getVersionName();
    }

    public static int getVersionCode() {
        return CollectionUtils.getAppCode();
    }

    public static String formatSize(long bytes) {
        return FileSizeFormatter.format(bytes);
    }

    public static String format(long bytes) {
        return FileSizeFormatter.format(bytes);
    }

    /**
     * Opens the package's launcher activity, if it has one.
     */
    public static void launchPackage(String packageName, Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
