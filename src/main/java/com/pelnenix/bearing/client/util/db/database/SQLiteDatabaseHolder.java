/*
 * Wraps one SQLiteDatabase and forwards each call unchanged, so every method returns exactly what
 * the wrapped database returns. Transactions follow the usual SQLite order: call beginTransaction,
 * then setTransactionSuccessful once the work succeeds, then endTransaction in every case.
 * endTransaction commits only if the transaction was marked successful, and otherwise rolls back.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds an open database and passes the app's calls on to it.
 */
public class SQLiteDatabaseHolder {

    /**
     * Fixed at construction. The holder neither opens nor closes this database.
     */
    private final SQLiteDatabase database;

    public SQLiteDatabaseHolder(SQLiteDatabase database) {
        this.database = database;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Returns the new row id, or -1 on error instead of throwing.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    /**
     * Throws SQLException on failure instead of returning -1, which lets a caller abandon a
     * transaction by letting the exception escape.
     */
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return database.insertOrThrow(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }
}
