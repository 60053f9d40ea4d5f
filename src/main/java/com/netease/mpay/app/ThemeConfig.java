/*
 * Holds the colours and dp sizes the action bar and other screens read from a theme. The private
 * constructor means code outside the class can obtain one only from creatDefaultTheme, which fills
 * every field.
 */
package com.netease.mpay.app;

public class ThemeConfig {
    public int mActionBarColor;
    public int mActionBarTextColor;
    public int mButtonColor;
    public int mActionBarHeight;
    public int mActionBarBackIconSize;
    public int mActionBarBackIcon;
    public int mStatusBarColor;
    public static final int THEME_CONFIG_VALUE_DEFAULT = -1;

    private ThemeConfig() {
    }

    public static ThemeConfig creatDefaultTheme() {
        ThemeConfig ret = new ThemeConfig();
        ret.mActionBarColor = THEME_CONFIG_VALUE_DEFAULT;
        ret.mActionBarTextColor = 0xff313131;
        ret.mButtonColor = 0xffc6252e;
        ret.mActionBarHeight = 48;
        // Heights and icon sizes are in dp; inflateActionBar scales them by screen density.
        ret.mActionBarBackIconSize = 22;
        ret.mActionBarBackIcon = THEME_CONFIG_VALUE_DEFAULT;
        ret.mStatusBarColor = THEME_CONFIG_VALUE_DEFAULT;
        return ret;
    }
}
