// Stand-in for the RePlugin host: no plugin is installed, so plugin launches report false.
package com.qihoo360.replugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class RePlugin {
    public static boolean isPluginInstalled(String pluginName) {
        return false;
    }

    public static boolean startActivity(Context context, Intent intent) {
        return false;
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        return false;
    }
}
