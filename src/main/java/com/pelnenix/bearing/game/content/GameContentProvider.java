/*
 * Exposes the game database's tables as content URIs and maps each URI to a table through a static
 * UriMatcher filled when the class loads. Every query, insert, update and delete first resolves
 * the table from the URI; item URIs ending in a number add an "oid = ?" clause with that number.
 * All database calls go through one helper created in onCreate, so that method must run before any
 * other. Each call that changes rows sends a change notification on the request URI, and query
 * cursors watch that same URI so observers can reload.
 */
package com.pelnenix.bearing.game.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.bearing.game.db.GameDatabaseHelper;
import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ConcurrentModificationException;

public class GameContentProvider extends ContentProvider
{
    private static final String TAG = GameContentProvider.class.getSimpleName();
    /**
     * The single authority both registered with the matcher and used to build the URIs that getUri
     * and getUpdateUri return, so the two always agree.
     */
    private static final String AUTHORITY = "com.pelnenix.appLlEDURLT5S.game.provider";
    /**
     * Static and assigned only in onCreate; every data method dereferences it, so it is null until
     * the provider has been created.
     */
    private static GameDatabaseHelper database;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // Define the URI convention
    //
    // Obtain a particular resource   : game/<resource>/#
    // Obtain all items of a resource : game/<resource>/
    // Update-type URI                : game/update/<resource>/
    //
    // Achievements   : 100 all, 200 particular
    // Categories     : 101 all, 201 particular
    // Game info      : 102 all, 202 particular
    // Rule actions   : 103 all, 203 particular
    // Player progress: 104 all, 204 particular 304 all (type-based)
    // Player         : 105 all, 205 particular 305 all (type-based)
    // Player action  : 106 all, 206 particular
    //
    private static final int ACHIEVEMENTS_ALL = 100;
    /**
     * All item codes lie in 200 to 206, which lets isItemUri test them as one range; the 10x list
     * codes and the 304 and 305 update codes fall outside it.
     */
    private static final int ACHIEVEMENTS_BY_OID = 200;

    private static final int CATEGORIES_ALL = 101;
    private static final int CATEGORIES_BY_OID = 201;

    private static final int GAME_INFO_ALL = 102;
    private static final int GAME_INFO_BY_OID = 202;

    private static final int RULE_ACTIONS_ALL = 103;
    private static final int RULE_ACTIONS_BY_OID = 203;

    private static final int PLAYER_PROGRESS_ALL = 104;
    private static final int PLAYER_PROGRESS_BY_OID = 204;
    /**
     * Matched only by the update path and mapped to the same table as the list URI, so writes
     * through it are not narrowed by oid.
     */
    private static final int PLAYER_PROGRESS_BY_TYPE = 304;

    private static final int PLAYER_ALL = 105;
    private static final int PLAYER_BY_OID = 205;
    private static final int PLAYER_BY_TYPE = 305;

    private static final int PLAYER_ACTION_ALL = 106;
    private static final int PLAYER_ACTION_BY_OID = 206;

    private static String getBasePath(String resource) {
        return "game/" + resource + "/";
    }

    /**
     * UriMatcher treats "#" as a wildcard for one numeric segment, so game/player/7 matches but
     * game/player/abc does not.
     */
    private static String getItemBasePath(String resource) {
        return getBasePath(resource) + "#";
    }

    /**
     * Builds the path of the update-type URI for a resource.
     */
    private static String getUpdateBasePath(String resource) {
        return "game/update/" + resource + "/";
    }

    /**
     * Table names equal resource names, so insert can pass a table name here to build the URI of a
     * new row.
     */
    public static Uri getUri(String resource) {
        return Uri.parse("content://" + AUTHORITY + "/" + getBasePath(resource));
    }

    public static Uri getUpdateUri(String resource) {
        return Uri.parse("content://" + AUTHORITY + "/" + getUpdateBasePath(resource));
    }

    static {
        // register URIs
        uriMatcher.addURI(AUTHORITY, getBasePath("achievements"), ACHIEVEMENTS_ALL);
        // Each resource registers a list path and an item path, and the codes on each line must
        // agree with the switch in getTableName.
        uriMatcher.addURI(AUTHORITY, getItemBasePath("achievements"), ACHIEVEMENTS_BY_OID);
        uriMatcher.addURI(AUTHORITY, getBasePath("categories"), CATEGORIES_ALL);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("categories"), CATEGORIES_BY_OID);
        uriMatcher.addURI(AUTHORITY, getBasePath("game_info"), GAME_INFO_ALL);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("game_info"), GAME_INFO_BY_OID);
        uriMatcher.addURI(AUTHORITY, getBasePath("rule_actions"), RULE_ACTIONS_ALL);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("rule_actions"), RULE_ACTIONS_BY_OID);
        uriMatcher.addURI(AUTHORITY, getBasePath("player_progress"), PLAYER_PROGRESS_ALL);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("player_progress"), PLAYER_PROGRESS_BY_OID);
        // Only player_progress and player get update paths; getType reports a distinct type for
        // each of them.
        uriMatcher.addURI(AUTHORITY, getUpdateBasePath("player_progress"), PLAYER_PROGRESS_BY_TYPE);
        uriMatcher.addURI(AUTHORITY, getBasePath("player"), PLAYER_ALL);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("player"), PLAYER_BY_OID);
        uriMatcher.addURI(AUTHORITY, getUpdateBasePath("player"), PLAYER_BY_TYPE);
        uriMatcher.addURI(AUTHORITY, getBasePath("player_actions"), PLAYER_ACTION_ALL);
        uriMatcher.addURI(AUTHORITY, getItemBasePath("player_actions"), PLAYER_ACTION_BY_OID);
    }

    @Override
    public boolean onCreate() {
        database = new GameDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Resolving the table first means an unknown URI throws IllegalArgumentException before
        // the database is opened.
        String table = getTableName(uri);
        if (isItemUri(uri)) {
            // For example, game/player/7 with selection "name = ?" becomes "(name = ?) AND (oid =
            // ?)", and "7" is appended after the caller's arguments so the placeholders still line
            // up.
            selection = DatabaseUtils.concatenateWhere(selection, "oid = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        SQLiteDatabaseHolder dbHolder = database.getWritableDatabase();
        // An instance that is a real SQLiteDatabase is routed through SQLiteInstrumentation; any
        // other holder is queried directly with the same arguments.
        Cursor c = !((Object) dbHolder instanceof SQLiteDatabase) ? dbHolder.query(table, projection, selection, selectionArgs, null, null, sortOrder)
                : SQLiteInstrumentation.query((SQLiteDatabase) (Object) dbHolder, table, projection, selection, selectionArgs, null, null, sortOrder);
        ContentResolver contentResolver;
        // Watching the request URI lets the cursor receive the notifyChange calls that writes on
        // that same URI send.
        if (c != null && (contentResolver = this.getContentResolver()) != null) {
            c.setNotificationUri(contentResolver, uri);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI except the two update paths.
        int match = uriMatcher.match(uri);
        switch (match) {
            case PLAYER_PROGRESS_BY_TYPE:
                return "playerProgressUpdateType";
            case PLAYER_BY_TYPE:
                return "playerUpdateType";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder dbHolder = database.getWritableDatabase();
        long id = !((Object) dbHolder instanceof SQLiteDatabase) ? dbHolder.insert(tableName, null, values)
                : SQLiteInstrumentation.insert((SQLiteDatabase) (Object) dbHolder, tableName, null, values);
        // Uri.EMPTY is returned when the insert reports a negative id, and no notification is sent
        // in that case.
        Uri result = Uri.EMPTY;
        if (id >= 0) {
            // The new row's URI uses the table's list URI plus the returned id, for example
            // game/achievements/ followed by 42, whatever form the request URI had.
            result = ContentUris.withAppendedId(getUri(tableName), id);
            notifyChange(uri);
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (isItemUri(uri)) {
            selection = DatabaseUtils.concatenateWhere(selection, "oid = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }

        SQLiteDatabaseHolder dbHolder = database.getWritableDatabase();
        int count = 0;
        try {
            // Any exception from the delete is logged and swallowed, so the caller sees a count of
            // 0 and no notification is sent.
            count = !((Object) dbHolder instanceof SQLiteDatabase) ? dbHolder.delete(tableName, selection, selectionArgs)
                    : SQLiteInstrumentation.delete((SQLiteDatabase) (Object) dbHolder, tableName, selection, selectionArgs);
        } catch (Exception e) {
            CCLogger.error(TAG, e.getMessage());
        }
        // Observers are notified only when rows were removed, which avoids needless reloads on a
        // delete that matched nothing.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (isItemUri(uri)) {
            selection = DatabaseUtils.concatenateWhere(selection, "oid = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        SQLiteDatabaseHolder dbHolder = database.getWritableDatabase();
        // The update path uses the same oid narrowing as query and delete, so an item URI changes
        // at most the rows with that oid.
        int updateCount = !((Object) dbHolder instanceof SQLiteDatabase) ? dbHolder.update(tableName, values, selection, selectionArgs)
                : SQLiteInstrumentation.update((SQLiteDatabase) (Object) dbHolder, tableName, values, selection, selectionArgs);
        if (updateCount > 0) {
            notifyChange(uri);
        }
        return updateCount;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String tableName = getTableName(uri);
        SQLiteDatabaseHolder dbHolder = database.getWritableDatabase();
        int insertCount = 0;
        // All rows go in one transaction, so observers get a single notification instead of one
        // per row.
        dbHolder.beginTransaction();
        try {
            for (ContentValues rowValues : values) {
                // insertOrThrow raises an exception on failure; it leaves the loop and reaches the
                // finally block without setTransactionSuccessful, so endTransaction discards every
                // row of the batch.
                long result = !((Object) dbHolder instanceof SQLiteDatabase) ? dbHolder.insertOrThrow(tableName, null, rowValues)
                        : SQLiteInstrumentation.insertOrThrow((SQLiteDatabase) (Object) dbHolder, tableName, null, rowValues);
                if (result < 0) {
                    break;
                }
                insertCount++;
            }
            if (insertCount >= 0) {
                dbHolder.setTransactionSuccessful();
                notifyChange(uri);
            }
        } finally {
            // Ending the transaction here keeps the database from staying locked when an insert
            // throws.
            dbHolder.endTransaction();
        }
        return insertCount;
    }

    /**
     * Item URIs (game/<resource>/#) narrow every query and write to the row whose oid is the id.
     */
    private static boolean isItemUri(Uri uri) {
        int match = uriMatcher.match(uri);
        // NO_MATCH (-1) and the 10x and 3xx codes all fall outside this range, so only the seven
        // item paths count as item URIs.
        return match >= ACHIEVEMENTS_BY_OID && match <= PLAYER_ACTION_BY_OID;
    }

    private String getTableName(Uri uri) {
        String tableName;
        switch (uriMatcher.match(uri)) {
            case ACHIEVEMENTS_ALL:
            case ACHIEVEMENTS_BY_OID:
                tableName = "achievements";
                break;
            case CATEGORIES_ALL:
            case CATEGORIES_BY_OID:
                tableName = "categories";
                break;
            case GAME_INFO_ALL:
            case GAME_INFO_BY_OID:
                tableName = "game_info";
                break;
            case RULE_ACTIONS_ALL:
            case RULE_ACTIONS_BY_OID:
                tableName = "rule_actions";
                break;
            case PLAYER_PROGRESS_ALL:
            case PLAYER_PROGRESS_BY_OID:
            case PLAYER_PROGRESS_BY_TYPE:
                tableName = "player_progress";
                break;
            case PLAYER_ALL:
            case PLAYER_BY_OID:
            case PLAYER_BY_TYPE:
                tableName = "player";
                break;
            case PLAYER_ACTION_ALL:
            case PLAYER_ACTION_BY_OID:
                tableName = "player_actions";
                break;
            default:
                // Any URI not registered in the static block ends here, so every public data
                // method rejects it.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return tableName;
    }

    private ContentResolver getContentResolver() {
        // getContext can be null before the provider is attached, and callers treat a null
        // resolver as a reason to skip notification.
        if (this.getContext() == null) return null;
        return this.getContext().getContentResolver();
    }

    private void notifyChange(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        if (contentResolver != null) {
            try {
                // A null observer argument notifies every registered observer of the URI; a
                // ConcurrentModificationException from this call is dropped, so that notification
                // is lost without error.
                contentResolver.notifyChange(uri, null);
            } catch (ConcurrentModificationException ex) {
                // ignored
            }
        }
    }
}
