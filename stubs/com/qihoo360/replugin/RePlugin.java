// Stand-in for the RePlugin host: no plugin is installed, so plugin launches report false; the last launch asked for is kept.
package com.qihoo360.replugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class RePlugin {
    public static Intent lastIntent;

    public static boolean isPluginInstalled(String pluginName) {
        return false;
    }

    public static boolean startActivity(Context context, Intent intent) {
        lastIntent = intent;
        return false;
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        return false;
    }
}
