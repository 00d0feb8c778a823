/*
 * Content provider that stores reading state and bookmarks in two SQLite tables, state and mark,
 * plus static helpers that callers use through a ContentResolver. saveState and saveMark first
 * update the matching rows and insert only when nothing was updated, so repeated saves rewrite the
 * same row instead of adding new ones. insert and update run inside a transaction and notify
 * observers when a row is written; query reads directly. delete always returns 0 without touching
 * data, and getType returns null.
 */
package com.google.book.tianzhubian;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class BookProvider extends ContentProvider {
    /**
     * Code 1 is the state path and 2 the mark path; no match gives NO_MATCH, which insert, query and
     * update reject.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Created in onCreate; every table operation gets its database from it.
     */
    SQLiteOpenHelper dbHelper;

    static {
        uriMatcher.addURI("com.google.book.tianzhubian.provider", "state", 1);
        uriMatcher.addURI("com.google.book.tianzhubian.provider", "mark", 2);
    }

    /**
     * Returns the saved time for the given section and chapter. It returns 0 when no row matches
     * or the cursor is null, and the cursor is closed on every path.
     */
    public static long queryDatetime(ContentResolver cr, String section,
            String chapter) {
        Cursor cursor = null;
        try {
            cursor = cr.query(StateUri.uri, new String[]{"_datetime"},
                    String.format("%1$s = ? and %2$s = ?", "_section",
                            "_chapter"),
                    new String[]{section, chapter}, null);
            // If several rows match, only the first is read.
            if ((cursor != null) && (cursor.moveToFirst())) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0L;
    }

    /**
     * The caller owns the returned cursor and must close it. Columns come back as index, page, y
     * in that order, and ViewActivity.loadProgress reads positions 0 and 1.
     */
    public static Cursor queryMarks(ContentResolver cr, String section) {
        String selection = String.format("%1$s = ?", "_section");
        return cr.query(MarkUri.uri, new String[]{"_index", "_page", "_y"}, selection, new String[]{section}, null);
    }

    public static void saveMark(ContentResolver cr, String section, int index,
            int page) {
        ContentValues values = new ContentValues();
        values.put("_section", section);
        values.put("_index", index);
        values.put("_page", page);
        // The y column is reset to 0 on every save.
        values.put("_y", 0);
        String selection = String.format("%1$s = ?", "_section");
        // A mark row for the section is overwritten in place; insert runs only when update changed
        // no rows.
        int updated = cr.update(MarkUri.uri, values, selection, new String[]{section});

        if (updated <= 0)
            cr.insert(MarkUri.uri, values);
    }

    public static void saveState(ContentResolver cr, String section,
            String chapter) {
        ContentValues values = new ContentValues();
        values.put("_section", section);
        values.put("_chapter", chapter);
        // The timestamp is taken at save time, so each save records when the chapter was last
        // saved.
        values.put("_datetime", System.currentTimeMillis());
        String selection = String.format("%1$s = ? and %2$s = ?", "_section",
                "_chapter");
        int updated = cr.update(StateUri.uri, values, selection, new String[]{section, chapter});

        if (updated <= 0)
            cr.insert(StateUri.uri, values);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            long id = 0L;
            // An unknown URI throws before setTransactionSuccessful, so the transaction ends
            // without being marked successful.
            switch (uriMatcher.match(uri)) {
                case 1 :
                    id = db.insert("state", null, values);
                    // SQLiteDatabase.insert returns -1 on failure. result then stays null and no
                    // change is notified.
                    if (id > 0L) {
                        result = ContentUris.withAppendedId(StateUri.uri,
                                id);
                        // MainActivity registers on the state URI with descendants enabled, so it
                        // receives this row URI.
                        getContext().getContentResolver().notifyChange(result,
                                null);
                    }
                    db.setTransactionSuccessful();
                    break;
                case 2 :
                    id = db.insert("mark", null, values);
                    if (id > 0L) {
                        result = ContentUris.withAppendedId(MarkUri.uri, id);
                        getContext().getContentResolver().notifyChange(result,
                                null);
                    }
                    db.setTransactionSuccessful();
                    break;
                default :
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Returns true so the provider counts as loaded. The helper opens the database file only on
     * first use.
     */
    public boolean onCreate() {
        this.dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        // Returns the cursor open; the caller must close it.
        switch (uriMatcher.match(uri)) {
            case 1 :
                cursor = db.query("state", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2 :
                cursor = db.query("mark", projection, selection,
                        selectionArgs, null, null, sortOrder);
                break;
            default :
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return cursor;
    }

    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int updated = 0;
        try {
            db.beginTransaction();
            switch (uriMatcher.match(uri)) {
                case 1 :
                    updated = db.update("state", values, selection, selectionArgs);
                    // Observers are notified with the table URI, not a row URI, and only when at
                    // least one row changed.
                    if (updated > 0) {
                        getContext().getContentResolver().notifyChange(StateUri.uri, null);
                    }
                    db.setTransactionSuccessful();
                    break;
                case 2 :
                    updated = db.update("mark", values, selection, selectionArgs);
                    if (updated > 0) {
                        getContext().getContentResolver().notifyChange(MarkUri.uri, null);
                    }
                    db.setTransactionSuccessful();
                    break;
                default :
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {
            db.endTransaction();
        }
        return updated;
    }
}
