package unnamed;

import android.content.Context;

/** Writes the app's databases, a table or some of its columns to the debug log behind a tag. */
public interface DatabaseDumper {
    void dumpDatabases(Context context, String tag);

    void dumpTable(Context context, String tag, String database, String table);

    void dumpColumns(Context context, String tag, String database, String table, String[] columns);
}
