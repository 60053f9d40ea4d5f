/*
 * Builds the app's storage paths from StoragePaths.appRootDir and holds the table of level icons.
 */
package unnamed;

import com.netease.gamecenter.R;

import java.io.File;

/**
 * Where the app keeps downloads and what the share and transfer screens write.
 */
public class Config {
    public static final String DOWNLOAD_DIR = StoragePaths.appRootDir + "download" + File.separator;
    public static final String CACHE_SHARE = StoragePaths.appRootDir + "share" + File.separator;
    /**
     * The image, icon and transfer directories nest under the share directory, and each path ends
     * in a separator so a file name can be appended directly.
     */
    public static final String imageDir = CACHE_SHARE + "image" + File.separator;
    public static final String iconDir = CACHE_SHARE + "icon" + File.separator;
    public static final String transferDir = CACHE_SHARE + "transfer" + File.separator;
    /**
     * Seven drawables, in order from lv_1 to lv_7.
     */
    public static final int[] levelIcons = {R.drawable.lv_1_60, R.drawable.lv_2_60, R.drawable.lv_3_60, R.drawable.lv_4_60, R.drawable.lv_5_60, R.drawable.lv_6_60, R.drawable.lv_7_60};
}
