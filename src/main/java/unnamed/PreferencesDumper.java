/*
 * Logs every key and value of the app's SharedPreferences files, found by listing the shared_prefs
 * folder in the data directory.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Map;

public class PreferencesDumper implements DebugDumper {
    @Override
    public void dumpAll(Context context, String tag) {
        String[] names = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        // list returns null when the folder does not exist, so nothing is logged.
        if (names == null) return;
        for (String name : names) {
            // File names lose their .xml ending to give preference names; for example,
            // settings.xml becomes settings.
            dumpPreferences(context, tag, name.replaceAll("\\.xml$", ""));
        }
    }

    @Override
    public void dumpPreferences(Context context, String tag, String name) {
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll().entrySet()) {
            Logger2.debug(tag, name + ": " + entry.getKey() + " = " + entry.getValue());
        }
    }
}
