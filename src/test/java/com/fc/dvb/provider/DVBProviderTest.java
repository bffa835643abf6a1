/*
 * Drives the content provider under DVBConstant.AUTHORITY through ContentResolver for five table
 * URIs, one accepted column each. Insert, query, update and delete are run on both the table URI
 * and a single-row URI, checking the row counts, the MIME types and the answers for URIs the
 * provider does not know.
 */
package com.fc.dvb.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.syvorix.test.DvbTestCase;

import org.junit.Test;

public class DVBProviderTest extends DvbTestCase {

    /**
     * Closes the cursor once counted so none stay open across the loop.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void eachVerbOnEachTable() {
        ContentResolver resolver = app.getContentResolver();
        // Each row holds a table URI, a column that table accepts, and the suffix its MIME types
        // end with.
        Object[][] tables = {
                { DVBConstant.ProgTable.CONTENT_URI, "ProgramName", "prog" },
                { DVBConstant.ChDotTable.CONTENT_URI, "Frequency", "chdot" },
                { DVBConstant.BouquetTable.CONTENT_URI, "Name", "bouquet" },
                { DVBConstant.BookTable.CONTENT_URI, "ProgName", "book" },
                { DVBConstant.ConstTable.CONTENT_URI, "Key", "const" } };
        for (Object[] t : tables) {
            Uri table = (Uri) t[0];
            String column = (String) t[1];
            ContentValues values = new ContentValues();
            values.put(column, "474");
            Uri row = resolver.insert(table, values);
            // Two equal rows go in and row names the first, so calls on the row URI must touch
            // that row alone.
            resolver.insert(table, values);
            long id = ContentUris.parseId(row);

            assertEquals(2, count(resolver.query(table, null, null, null, null)));
            assertEquals(1, count(resolver.query(row, null, null, null, null)));
            // A row URI plus a selection the row fails matches nothing: the ID and the selection
            // must both hold.
            assertEquals(0, count(resolver.query(row, null, column + "=?", new String[] { "0" }, null)));

            values.put(column, "482");
            assertEquals(1, resolver.update(row, values, null, null));
            assertEquals(1, count(resolver.query(table, null, column + "=?", new String[] { "482" }, null)));
            // A table URI with no selection updates both rows.
            assertEquals(2, resolver.update(table, values, null, null));
            // Even with OR in the selection, the row URI limits the update to one row, so the OR
            // does not widen past the ID.
            assertEquals(1, resolver.update(row, values, column + "=? OR " + column + "=?",
                    new String[] { "0", "482" }));

            assertEquals("vnd.android.cursor.dir/vnd.dvbdb." + t[2], resolver.getType(table));
            assertEquals("vnd.android.cursor.item/vnd.dvbdb." + t[2], resolver.getType(row));

            assertEquals(1, resolver.delete(row, null, null));
            // The row is already gone, so a second delete by its ID counts 0; the table delete
            // then removes the one row left.
            assertEquals(0, resolver.delete(ContentUris.withAppendedId(table, id), null, null));
            assertEquals(1, resolver.delete(table, null, null));
        }
    }

    @Test
    public void unknownUriRefused() {
        ContentResolver resolver = app.getContentResolver();
        Uri unknown = Uri.parse("content://" + DVBConstant.AUTHORITY + "/channels");
        ContentValues values = new ContentValues();
        values.put("Key", "k");
        // URIs the provider does not know answer null for insert and query and -1 for update and
        // delete, not an exception.
        assertNull(resolver.insert(unknown, values));
        assertNull(resolver.query(unknown, null, null, null, null));
        assertEquals(-1, resolver.update(unknown, values, null, null));
        assertEquals(-1, resolver.delete(unknown, null, null));
        // A row URI whose last part is not a number is not recognised either, so getType answers
        // null.
        assertNull(resolver.getType(Uri.parse("content://" + DVBConstant.AUTHORITY + "/prog/abc")));
    }
}
