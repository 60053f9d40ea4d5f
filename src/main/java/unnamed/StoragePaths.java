/*
 * Builds absolute directory paths under external storage once, when the class is loaded. Each path
 * ends with a separator, so a file name can be appended directly.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public final class StoragePaths {
    public static final String appDirRelative = File.separator + "netease" + File.separator + "GameAPP" + File.separator;
    /**
     * Read once at class load, so a later change to the external storage path is not picked up.
     */
    public static final String appRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + appDirRelative;

    public static final String debugDir = appRootDir + "debug" + File.separator;
}
