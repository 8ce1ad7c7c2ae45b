/*
 * Opens the game database through an SQLiteOpenHelper, which on the first open runs onCreate to
 * make seven tables of identical shape. Callers receive a holder around the writable database.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * Opens the game database, creating its tables on first use.
 */
public class GameDatabaseHelper {

    private static final String DATABASE_NAME = "game.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Each name becomes a table with an integer oid key and a text data column. Adding a name here
     * reaches only new installs, because onCreate runs once and onUpgrade does nothing.
     */
    private static final String[] TABLES = {
            "achievements", "categories", "game_info", "rule_actions", "player_progress", "player", "player_actions"
    };

    private final SQLiteOpenHelper openHelper;

    public GameDatabaseHelper(Context context) {
        openHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    // INTEGER PRIMARY KEY aliases the rowid, so a row inserted without an oid gets
                    // the next id automatically.
                    db.execSQL("CREATE TABLE " + table + " (oid INTEGER PRIMARY KEY, data TEXT)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Each call creates a new holder. The helper itself opens the database once and returns the
     * same instance afterwards.
     */
    public SQLiteDatabaseHolder getWritableDatabase() {
        return new SQLiteDatabaseHolder(openHelper.getWritableDatabase());
    }
}
