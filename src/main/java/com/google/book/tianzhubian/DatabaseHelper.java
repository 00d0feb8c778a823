/*
 * Opens or creates the database file at version 1 and defines the state and mark tables. An
 * upgrade to a higher version drops both tables and recreates them empty.
 */
package com.google.book.tianzhubian;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "ebook.db", null, 1);
    }

    public final void onCreate(SQLiteDatabase db) {
        // Each table has an integer _id key. _section is declared INTEGER, and string values such
        // as "0" are converted by SQLite column affinity.
        db.execSQL("CREATE TABLE [state] ([_id] INTEGER PRIMARY KEY, [_section] INTEGER DEFAULT(0),[_chapter] TEXT,[_datetime] INTEGER DEFAULT(0));");
        // New mark rows default to page 1, index 0 and y 0.
        db.execSQL("CREATE TABLE [mark] ([_id] INTEGER PRIMARY KEY, [_section] INTEGER DEFAULT(0),[_index] INTEGER DEFAULT(0),[_page] INTEGER DEFAULT(1),[_y] INTEGER DEFAULT(0));");
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        Log.v("BookProvider", "Upgrading database from version " + oldVersion
                + " to " + newVersion
                + ", which will destroy all old data.");
        // Existing reading state and bookmarks are lost at this point.
        if (newVersion > oldVersion) {
            db.execSQL(String.format("DROP TABLE IF EXISTS %1$s", "state"));
            db.execSQL(String.format("DROP TABLE IF EXISTS %1$s", "mark"));
            onCreate(db);
        }
    }
}
