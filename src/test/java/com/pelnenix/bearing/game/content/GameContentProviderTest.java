/*
 * Exercises GameContentProvider through the test application's ContentResolver under Robolectric.
 * It covers returned item URIs, queries, updates and deletes with selections, item URIs that touch
 * only one row, bulk inserts that commit all or nothing, and the types and errors for update and
 * unknown URIs.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {

    /**
     * The resolver sends these URIs to the provider registered for their authority.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * A null oid leaves the column out so the table assigns one. Data is always set.
     */
    private static ContentValues row(Long oid, String data) {
        ContentValues values = new ContentValues();
        if (oid != null) {
            values.put("oid", oid);
        }
        values.put("data", data);
        return values;
    }

    /**
     * try-with-resources closes each cursor after it is counted.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void insertQueryUpdateDelete() {
        Uri achievements = GameContentProvider.getUri("achievements");
        // This insert has no oid, so the integer key assigns 1 in the empty table and the returned
        // URI ends in /1.
        assertEquals("content://com.pelnenix.appLlEDURLT5S.game.provider/game/achievements/1",
                resolver.insert(achievements, row(null, "first badge")).toString());
        // The explicit oid 7 comes back as the last path segment.
        assertEquals("content://com.pelnenix.appLlEDURLT5S.game.provider/game/player/7",
                resolver.insert(GameContentProvider.getUri("player"), row(7L, "ana")).toString());
        // Requires that the insert notified observers of the exact table URI it was called with.
        assertTrue(shadowOf(resolver).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(achievements)));

        try (Cursor cursor = resolver.query(GameContentProvider.getUri("player"), new String[]{"data"}, "oid = ?", new String[]{"7"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("ana", cursor.getString(0));
        }
        // The update values omit oid, so the key stays 1 and the following count finds the row
        // under its new data.
        assertEquals(1, resolver.update(achievements, row(null, "gold badge"), "oid = ?", new String[]{"1"}));
        assertEquals(1, count(achievements, "data = ?", "gold badge"));
        assertEquals(1, resolver.delete(achievements, "oid = ?", new String[]{"1"}));
        assertEquals(0, count(achievements, null));
        // The test requires that a selection on an unknown column deletes nothing and returns 0
        // rather than throwing.
        assertEquals(0, resolver.delete(achievements, "no_such_column = 1", null));
    }

    @Test
    public void itemUriTouchesOnlyItsRow() {
        Uri player = GameContentProvider.getUri("player");
        resolver.insert(player, row(1L, "ana"));
        // bo is the item URI of the second row. With no selection, the count, update and delete
        // below act only on that row and leave the other one intact.
        Uri bo = resolver.insert(player, row(2L, "bo"));
        assertEquals(1, count(bo, null));
        assertEquals(1, resolver.update(bo, row(null, "bob"), null, null));
        assertEquals(1, resolver.delete(bo, null, null));
        assertEquals(1, count(player, "data = ?", "ana"));
    }

    @Test
    public void bulkInsertCommitsAllRowsOrNone() {
        Uri categories = GameContentProvider.getUri("categories");
        assertEquals(2, resolver.bulkInsert(categories, new ContentValues[]{row(1L, "a"), row(2L, "b")}));
        assertEquals(2, count(categories, null));

        // The second row reuses oid 1, so the batch fails with a constraint error. The count
        // staying at 2 shows that row 3 was not kept either.
        assertThrows(SQLiteConstraintException.class,
                () -> resolver.bulkInsert(categories, new ContentValues[]{row(3L, "c"), row(1L, "duplicate")}));
        assertEquals(2, count(categories, null));
    }

    @Test
    public void typesAndUnknownUris() {
        // Update URIs map to a named type per table, while a plain table URI has no type. A table
        // name the provider does not know makes query throw IllegalArgumentException.
        assertEquals("playerProgressUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player_progress")));
        assertEquals("playerUpdateType", resolver.getType(GameContentProvider.getUpdateUri("player")));
        assertNull(resolver.getType(GameContentProvider.getUri("player")));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(GameContentProvider.getUri("unknown"), null, null, null, null));
    }
}
