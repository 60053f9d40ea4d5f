/*
 * Static helpers used across the app. They cover empty checks for text and collections and
 * forwarding wrappers for dp conversion, the keyboard and size formatting. They also parse and
 * join comma-separated lists, read paging info from a request url, look up the package version and
 * label, and list the places downloads can go.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.netease.gamecenter.AppContext;
import com.squareup.okhttp.HttpUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import retrofit.Response;

public class CollectionUtils {

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isEmptyText(String s) {
        // Unlike isEmpty(CharSequence), treats text made only of whitespace as empty.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }

    public static int dpToPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int toPx(int dp) {
        return DensityUtil.dpToPx(dp);
    }

    public static int getScreenWidth() {
        return DensityUtil.getScreenWidth();
    }

    public static void showKeyboard(View v) {
        KeyboardUtils.showKeyboard(v);
    }

    public static void showSoftInput(View v) {
        KeyboardUtils.showKeyboard(v);
    }

    public static void hideKeyboard(View v) {
        KeyboardUtils.hideKeyboard(v);
    }

    public static void hideSoftInput(View v) {
        KeyboardUtils.hideKeyboard(v);
    }

    public static String formatSize(long size) {
        return FileSizeFormatter.format(size);
    }

    public static String formatScore(int score) {
        // Shows the integer as a float, e.g. 85 becomes 85.0.
        return String.valueOf((float) score);
    }

    /** {limit, offset} of the list request that gave this response. */
    public static int[] getPageInfo(Response<?> response) {
        // Reads the query of the request behind the raw response; a missing or non-numeric
        // parameter gives 0, e.g. ?limit=20 with no offset gives {20, 0}.
        HttpUrl url = response.raw().request().httpUrl();
        return new int[]{toInt(url.queryParameter("limit")), toInt(url.queryParameter("offset"))};
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Splits on commas, trims each piece and drops blank ones, e.g. " a, ,b " gives [a, b]; null
     * or empty text gives an empty list.
     */
    public static ArrayList<String> split(String s) {
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(s)) {
            for (String part : s.split(",")) {
                if (!part.trim().isEmpty()) list.add(part.trim());
            }
        }
        return list;
    }

    public static ArrayList<String> splitList(String s) {
        return split(s);
    }

    public static ArrayList<String> parseStringList(String s) {
        return split(s);
    }

    /**
     * No escaping: an element that holds a comma comes back from split as two elements. A null
     * list gives empty text.
     */
    public static String joinList(List<String> list) {
        return list == null ? "" : TextUtils.join(",", list);
    }

    public static String joinStringList(List<String> list) {
        return joinList(list);
    }

    /**
     * If the lookup fails, a blank PackageInfo is returned, so versionCode is 0 and versionName is
     * null.
     */
    private static PackageInfo packageInfo() {
        Context c = AppContext.getInstance();
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (Exception e) {
            return new PackageInfo();
        }
    }

    public static int getAppCode() {
        return packageInfo().versionCode;
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    public static String getAppName() {
        Context c = AppContext.getInstance();
        // The application label resolved through the package manager.
        return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();
    }

    /** The phone's download dir, then the app's dir on each removable card. */
    public static List<String> getStoragePaths(Context context) {
        // The fixed download folder under gamecenter always comes first.
        List<String> paths = new ArrayList<>(Arrays.asList(AppConstants.DEFAULT_DOWNLOAD_PATH));
        // getExternalFilesDirs can hold null entries for unavailable storage, hence the null
        // check; only removable volumes are added, e.g. one SD card gives two paths.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)) paths.add(dir.getAbsolutePath());
        }
        return paths;
    }
}
