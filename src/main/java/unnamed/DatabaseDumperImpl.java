/*
 * Implements DatabaseDumper with Android's SQLite API, writing names and cursor dumps through
 * Logger2.debug.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseDumperImpl implements DatabaseDumper {
    @Override
    public void dumpDatabases(Context context, String tag) {
        // Logs only the names of the databases the context knows, one entry per database, without
        // opening them.
        for (String name : context.databaseList()) {
            Logger2.debug(tag, "database " + name);
        }
    }

    @Override
    public void dumpTable(Context context, String tag, String database, String table) {
        // Null columns makes the query return every column.
        dumpColumns(context, tag, database, table, null);
    }

    @Override
    public void dumpColumns(Context context, String tag, String database, String table, String[] columns) {
        // OPEN_READONLY doesn't create a database, so a name that doesn't exist makes this throw
        // before anything is logged.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(database).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor cursor = db.query(table, columns, null, null, null, null, null);
            // The whole cursor becomes one string and one log entry, however many rows the table
            // has.
            Logger2.debug(tag, DatabaseUtils.dumpCursorToString(cursor));
            cursor.close();
        } finally {
            // The database is closed even when the query or the dump throws.
            db.close();
        }
    }
}
