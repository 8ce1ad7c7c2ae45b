/*
 * A ContentProvider whose storage is split by event: the first path segment picks a per-event
 * SQLite file, which is opened lazily and cached in a map, and subclasses supply the table and key
 * column. Query, update and delete share one rule: a third path segment adds an equality filter on
 * the oid column. Insert returns a URI of that form, built from the inserted values. Writes that
 * change rows notify observers of the request URI, and query cursors register for changes on that
 * same URI.
 */
package com.pelnenix.bearing.client.eventguide.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves one table of an event's own database. URIs are content://authority/eventOid/resource;
 * the first path segment names the database. A third segment, as in the URI that insert returns,
 * narrows queries and writes to the row with that oid.
 */
public abstract class EventBasedContentProvider extends ContentProvider {

    /**
     * Open databases keyed by event oid. Access is only through the synchronized getDatabase, and
     * entries are never closed or removed here.
     */
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();

    public static Uri.Builder getUri(String authority, String resource, String eventOid) {
        return new Uri.Builder().scheme("content").authority(authority).appendPath(eventOid).appendPath(resource);
    }

    public abstract String getOidColumn();

    public abstract String getTableName();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The event's database, opened once and kept, with this provider's table created on first use.
     */
    private synchronized SQLiteDatabase getDatabase(Uri uri) {
        // Segment 0 is the event oid. A URI with no path segments makes get(0) throw.
        String eventOid = uri.getPathSegments().get(0);
        SQLiteDatabase database = databases.get(eventOid);
        if (database == null) {
            // Event e maps to the file e.db in the app's private database directory.
            database = getContext().openOrCreateDatabase(eventOid + ".db", Context.MODE_PRIVATE, null);
            // Runs only on the first open for each event within this provider instance. IF NOT
            // EXISTS keeps it harmless when the file already has the table. The key column is
            // TEXT, so oids are stored and compared as strings.
            database.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + " (" + getOidColumn() + " TEXT PRIMARY KEY, data TEXT)");
            databases.put(eventOid, database);
        }
        return database;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Segments are event, resource and oid. With more than two segments, the last one is ANDed
        // onto any caller selection as a bound argument, appended after the caller's arguments so
        // the placeholders line up.
        if (uri.getPathSegments().size() > 2) {
            selection = DatabaseUtils.concatenateWhere(selection, getOidColumn() + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        Cursor cursor = getDatabase(uri).query(getTableName(), projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the request URI, which is the same URI the write methods below
        // notify.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, such as a duplicate primary key. In that
        // case null is returned and no one is notified.
        if (getDatabase(uri).insert(getTableName(), null, values) < 0) {
            return null;
        }
        notifyChange(uri);
        return uri.buildUpon().appendPath(values.getAsString(getOidColumn())).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() > 2) {
            selection = DatabaseUtils.concatenateWhere(selection, getOidColumn() + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        int count = getDatabase(uri).update(getTableName(), values, selection, selectionArgs);
        // Notifies only when rows actually changed, so observers do not requery after a write that
        // matched nothing.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() > 2) {
            selection = DatabaseUtils.concatenateWhere(selection, getOidColumn() + " = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        int count = getDatabase(uri).delete(getTableName(), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
