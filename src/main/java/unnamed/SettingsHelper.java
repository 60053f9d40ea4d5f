package unnamed;

import android.content.res.Configuration;
import android.support.v7.app.AppCompatDelegate;

/**
 * Night mode and vector support for AppCompat. Modes are AppCompatDelegate's: 1 day, 2 night. The
 * version counts mode changes, so a screen can tell that settings changed while it was away.
 */
public class SettingsHelper {
    private static int settingsVersion = 0;

    public static void enable(boolean enabled) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(enabled);
    }

    public static void setNightMode(int mode) {
        if (mode != getMode()) {
            settingsVersion++;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    public static int getMode() {
        return AppCompatDelegate.getDefaultNightMode();
    }

    /**
     * The uiMode night bits for the current mode.
     */
    public static int getNightMode() {
        return getMode() == AppCompatDelegate.MODE_NIGHT_YES ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
    }

    /**
     * 1 for the night skin, 0 for the day skin.
     */
    public static int getSkinMode() {
        return getMode() == AppCompatDelegate.MODE_NIGHT_YES ? 1 : 0;
    }

    public static int getSettingsVersion() {
        return settingsVersion;
    }
}
