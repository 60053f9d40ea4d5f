/*
 * Stores a per-game isCurrent flag in the SQLite table magic_info, using GameDataManager's
 * writable database. ensureTableExists creates the table with id as primary key; none of the other
 * methods create it, so it must run before them. The cache methods write rows with REPLACE, so a
 * later write for the same id overwrites the earlier row. getCachedMagicInfo reads one row back,
 * and deleteGame removes it.
 */
package com.netease.gamecenter.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.io.Serializable;
import java.util.List;

import unnamed.GameDataManager;

public class MagicInfo implements Serializable {
    public int gameId;
    public boolean isCurrent;

    /**
     * Leaves gameId at 0 and isCurrent false.
     */
    public MagicInfo() {
        isCurrent = false;
    }

    public MagicInfo(int id, boolean current) {
        this.gameId = id;
        this.isCurrent = current;
    }

    public static void cacheMagicGame(MagicInfo magicInfo) {
        if (magicInfo != null) {
            SQLiteDatabase db = GameDataManager.getInstance().getWritableDatabase();
            // SQLite has no boolean column, so the flag is stored as 1 or 0, and
            // getCachedMagicInfo reads it back by comparing with 1.
            int is_current = magicInfo.isCurrent ? 1 : 0;
            String sql = "replace into magic_info(id,is_current) VALUES ('" + magicInfo.gameId + "','" + is_current + "')";
            db.execSQL(sql);
        }
    }

    public static void cacheMagicGames(List<Game> games) {
        // A null or empty list writes nothing. Games whose magicInfo is null are skipped, and each
        // remaining game runs its own REPLACE statement.
        if (games != null && games.size() != 0) {
            SQLiteDatabase db = GameDataManager.getInstance().getWritableDatabase();
            for (int i = 0; i < games.size(); i++) {
                MagicInfo magicInfo = games.get(i).magicInfo;
                if (magicInfo != null) {
                    int is_current = magicInfo.isCurrent ? 1 : 0;
                    String sql = "replace into magic_info(id,is_current) VALUES ('" + magicInfo.gameId + "','" + is_current + "')";
                    db.execSQL(sql);
                }
            }
        }
    }

    public static void deleteGame(int gameId)
    {
        SQLiteDatabase db = GameDataManager.getInstance().getWritableDatabase();
        // The id is passed as a bound string argument rather than placed in the clause text.
        db.delete("magic_info", "id=?", new String[]{"" + gameId});
    }

    static public MagicInfo getCachedMagicInfo(int gameId) {
        MagicInfo magicInfo = null;
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("magic_info");
        String[] columns = new String[]{"id", "is_current"};
        String[] selectionArgs = new String[]{Integer.toString(gameId)};
        // The filter is on the primary key, so at most one row can match.
        Cursor c = sqLiteQueryBuilder.query(
                GameDataManager.getInstance().getWritableDatabase(),  					// The database to query
                columns,	                    // The columns to return from the query
                "id=?"	,                         // The columns for the where clause
                selectionArgs,	        	// The values for the where clause
                null, 	                    // don't group the rows
                null,	                    // don't filter by row groups
                null               	        // The sort order
        );
        // With no matching row the method returns null. Callers can therefore tell a game that was
        // never cached from one cached with isCurrent false.
        if (c.getCount() > 0){
            c.moveToFirst();
            int id = c.getInt(c.getColumnIndex("id"));
            boolean is_current = c.getInt(c.getColumnIndex("is_current")) == 1 ? true : false;
            // Uses the requested gameId, which the id=? filter guarantees is the row's id.
            magicInfo = new MagicInfo(gameId, is_current);
        }
        c.close();
        return magicInfo;
    }

    static public void ensureTableExists()
    {
        SQLiteDatabase db = GameDataManager.getInstance().getWritableDatabase();
        // "if not exists" makes repeated calls harmless, so callers can invoke this before every
        // use.
        String sql = "create table if not exists magic_info(id Integer primary key,is_current Integer)";
        db.execSQL(sql);
    }
}
