/*
 * Robolectric tests of BookProvider's static helpers through the application's ContentResolver.
 * saveState keeps one state row per book and chapter id and refreshes its time, saveMark keeps a
 * single mark row that later saves overwrite, and any URI outside the state and mark URIs is
 * rejected with IllegalArgumentException.
 */
package com.google.book.tianzhubian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The state and mark tables behind the chapter list, the reader and its bookmark. */
@RunWith(RobolectricTestRunner.class)
public class BookProviderTest {
    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Counts every row behind uri; try-with-resources closes the cursor.
     */
    int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void saveStateUpdatesTheChapterRowElseInserts() throws Exception {
        BookProvider.saveState(resolver, "0", "c1");
        long first = BookProvider.queryDatetime(resolver, "0", "c1");
        // The wait gives the second save a later millisecond time than first.
        Thread.sleep(5);
        BookProvider.saveState(resolver, "0", "c1");
        // Saving c1 again updates its row rather than adding one.
        assertEquals(1, count(StateUri.uri));
        assertTrue(BookProvider.queryDatetime(resolver, "0", "c1") > first);
        BookProvider.saveState(resolver, "0", "c2");
        assertEquals(2, count(StateUri.uri));
        // A chapter that was never saved reads as 0.
        assertEquals(0, BookProvider.queryDatetime(resolver, "0", "c3"));
    }

    @Test
    public void saveMarkKeepsOneRowPerSection() {
        try (Cursor none = BookProvider.queryMarks(resolver, "0")) {
            assertFalse(none.moveToFirst());
        }
        BookProvider.saveMark(resolver, "0", 1, 3);
        BookProvider.saveMark(resolver, "0", 2, 4);
        // The second save replaces the first, leaving one row.
        assertEquals(1, count(MarkUri.uri));
        try (Cursor mark = BookProvider.queryMarks(resolver, "0")) {
            assertTrue(mark.moveToFirst());
            // Columns 0 and 1 hold the latest values, 2 and 4, and column 2 reads 0.
            assertEquals(2, mark.getInt(0));
            assertEquals(4, mark.getInt(1));
            assertEquals(0, mark.getInt(2));
        }
    }

    @Test
    public void unknownUriIsRejected() {
        Uri other = Uri.parse("content://com.google.book.tianzhubian.provider/other");
        // Query, insert and update all reject the unknown path.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(other, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(other, new ContentValues(), null, null));
    }
}
