package unnamed;

import android.content.Context;

/** Writes what the app keeps in its preferences to the debug log, each line behind a tag. */
public interface DebugDumper {
    void dumpAll(Context context, String tag);

    void dumpPreferences(Context context, String tag, String name);
}
