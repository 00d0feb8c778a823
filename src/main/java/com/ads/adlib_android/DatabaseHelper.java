/*
 * Opens the SQLite file adlib.db at schema version 1 with the single table installsofts; every
 * DatabaseHelper, the DAO's and the tests', shares that file.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The ad library's own database: installsofts holds one row per recorded ad install, time as the
 * yyyy-MM-dd text InstallSoftDao writes, type 0 until the package is installed, then 1.
 */
final class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(final Context context) {
		super(context, "adlib.db", null, 1);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// An insert that omits type gets 0, and the autoincrement _id keeps insertion order, which
		// the tests sort by.
		db.execSQL("create table installsofts (_id integer primary key autoincrement,"
				+ " pkguri text, pkgname text, time text, adid integer,"
				+ " type integer default 0, downloaduri text)");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
	}
}
