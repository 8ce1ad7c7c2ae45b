/*
 * Checks under Robolectric that HttpRetryContentProvider stores rows keyed by a text oid and that
 * insert, query, update and delete act on them. Here getUri returns a builder, so the table URI is
 * built once into a field.
 */
package com.pelnenix.bearing.net.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRetryContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri requests = HttpRetryContentProvider.getUri("requests").build();

    private static ContentValues row(String oid, String data) {
        ContentValues values = new ContentValues();
        values.put("oid", oid);
        values.put("data", data);
        return values;
    }

    /**
     * Returns null when no row has that oid, which the checks after each delete rely on.
     */
    private String dataOf(String oid) {
        try (Cursor cursor = resolver.query(requests, new String[]{"data"}, "oid = ?", new String[]{oid}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void keepsRetryRowsByOid() {
        // The returned item URI ends with the caller's text oid r1.
        assertEquals("content://com.pelnenix.appLlEDURLT5S.httpretry.provider/httpRetry/requests/r1",
                resolver.insert(requests, row("r1", "GET /events")).toString());
        Uri r2 = resolver.insert(requests, row("r2", "POST /checkin"));
        assertEquals("GET /events", dataOf("r1"));

        assertEquals(1, resolver.update(requests, row("r1", "GET /events?page=2"), "oid = ?", new String[]{"r1"}));
        assertEquals("GET /events?page=2", dataOf("r1"));
        // r1 is deleted by selection and later r2 through its item URI. Each time, the test checks
        // that the remaining rows are still there.
        assertEquals(1, resolver.delete(requests, "oid = ?", new String[]{"r1"}));
        assertEquals(null, dataOf("r1"));
        assertTrue(dataOf("r2") != null);
        resolver.insert(requests, row("r3", "GET /news"));
        assertEquals(1, resolver.delete(r2, null, null));
        assertEquals("GET /news", dataOf("r3"));
    }
}
