/*
 * Opens the asset-shipped SQLite file database.db at schema version 25, with no cursor factory.
 */
package unnamed;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class AssetDatabaseHelper extends SQLiteAssetHelper {
    public AssetDatabaseHelper(Context context) {
        super(context, "database.db", null, 25);
    }
}
