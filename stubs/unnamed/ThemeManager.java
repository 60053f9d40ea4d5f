// Stand-in for the payment SDK's theme holder: a custom theme exists only once one is set.
package unnamed;

import com.netease.mpay.app.ThemeConfig;

public final class ThemeManager {
    private static ThemeConfig custom;

    public static void setTheme(ThemeConfig theme) { custom = theme; }
    public static boolean hasCustomTheme() { return custom != null; }
    public static ThemeConfig getTheme() { return custom != null ? custom : ThemeConfig.creatDefaultTheme(); }
}
