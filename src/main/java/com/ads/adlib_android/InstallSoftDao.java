/*
 * Stores and queries records of advertised packages in the installsofts SQLite table, reached
 * through DatabaseHelper. Each row keeps a package URI and name, an ad id, the download URI, a
 * yyyy-MM-dd day stamp, and a type that is 0 when inserted and 1 after updateType2. Reads go
 * through rawQuery, which leaves the database open in the shared field until readEntity or a count
 * check closes it. Writes go through executeSql, which opens the database, runs one statement and
 * closes it. Day stamps compare correctly as strings because the fixed-width year-month-day format
 * sorts in date order.
 */
package com.ads.adlib_android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class InstallSoftDao {
	private DatabaseHelper dbHelper = null;

	private String tag = "CpaBusiness";

	/**
	 * Open handle shared by every method; each public call opens it and closes it before
	 * returning, so calls on one instance must not overlap.
	 */
	private SQLiteDatabase database = null;

	public InstallSoftDao(final Context context) {
		this.dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns an open cursor with the database still open, and the caller must close both. If
	 * opening or querying throws, it returns null with the database already closed.
	 */
	private Cursor rawQuery(final String sql, final String params[]) {
		AdLog.debug(this.tag, "doDBByStrParams(String sql, String params[]) : sql :"
				+ sql);
		Cursor cursor = null;
		try {
			this.database = this.dbHelper.getWritableDatabase();
			if (null != this.database) {
				cursor = this.database.rawQuery(sql, params);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			closeDatabase();
		}
		return cursor;
	}

	private InstallSoftEntity readEntity(final Cursor cursor) {
		InstallSoftEntity entity = null;
		if (null != cursor) {
			// When rows exist, the last one is read; for a single-row query this is the only row.
			if (cursor.moveToNext()) {
				cursor.moveToLast();
				entity = new InstallSoftEntity();
				entity.setPkgUri(cursor.getString(cursor
						.getColumnIndex("pkguri")));
				entity.setPkgName(cursor.getString(cursor
						.getColumnIndex("pkgname")));
				entity.setTime(cursor.getString(cursor.getColumnIndex("time")));
				entity.setAdid(cursor.getInt(cursor.getColumnIndex("adid")));
				entity.setDownloadUri(cursor.getString(cursor
						.getColumnIndex("downloaduri")));
			}
			// Closes the cursor and the database even when no row matched, in which case null is
			// returned.
			cursor.close();
			closeDatabase();
		}
		return entity;
	}

	/**
	 * Returns the local calendar day shifted back by day days, formatted as yyyy-MM-dd: 0 gives
	 * today and 3 gives three days ago.
	 */
	private static String dateDaysAgo(final int day) {
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -day);
		final Date datef = c.getTime();
		return new SimpleDateFormat("yyyy-MM-dd").format(datef);
	}

	/**
	 * Runs one write statement in its own transaction. Exceptions are printed and swallowed, so
	 * callers get no failure signal, and endTransaction without a success mark rolls the work
	 * back. params needs at least one element, because the trace reads params[0].
	 */
	private void executeSql(final String sql, final Object[] params) {
		try {
			this.database = this.dbHelper.getWritableDatabase();
			if (null != this.database) {
				this.database.beginTransaction();
				this.database.execSQL(sql, params);
				AdLog.trace(this.tag, "doDb" + "sql: " + sql + "./nparams[0] :"
						+ params[0]);
				this.database.setTransactionSuccessful();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// The database is always closed here, so the next call reopens it through the helper.
			if (null != this.database) {
				this.database.endTransaction();
				this.database.close();
			}
			this.database = null;
		}
	}

	private void closeDatabase() {
		if (null != this.database) {
			try {
				this.database.close();
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				this.database = null;
			}
		}
	}

	/**
	 * Returns the oldest row by _id that has type 1 and a day stamp strictly after three days ago;
	 * a row stamped exactly three days ago is excluded.
	 */
	public InstallSoftEntity findPendingSoft() {
		AdLog.debug(this.tag, "getNotRequestServerSoft");
		return readEntity(rawQuery(
				"select * from installsofts where time >? and type=? order by _id limit 0,1",
				new String[] { dateDaysAgo(3), "1" }));
	}

	/**
	 * Matches rows of any age and any type; with several matches, readEntity returns the last one.
	 */
	public InstallSoftEntity findByPackage(final String packageName) {
		return readEntity(rawQuery(
				"select * from installsofts where pkgname = ?",
				new String[] { packageName }));
	}

	public InstallSoftEntity findByPackageAndAdid(final String packageName,
			final String adId, final String type) {
		return readEntity(rawQuery(
				"select * from installsofts where pkgname = ? and adid = ? and type = ?",
				new String[] { packageName, adId, type }));
	}

	/**
	 * Sets type 1 on every row matching the package, ad id and download URI.
	 */
	public void updateType2(final InstallSoftEntity entity) {
		AdLog.debug(this.tag, "update(AllInstallSoftsEntity entity)");
		final Object[] params = new Object[] { 1, entity.getPkgName(),
				entity.getAdid(), entity.getDownloadUri() };
		AdLog.debug(this.tag, "updateType(Object[] params)");
		executeSql(
				"update installsofts set type=? where pkgname= ? and adid = ? and downloaduri = ?",
				params);
	}

	/**
	 * Does nothing when the package name is null or empty. If a row for the same package, ad id
	 * and download URI is stamped within the last three days, only its day is refreshed to today;
	 * otherwise a new row is inserted with type 0.
	 */
	public void insertOrUpdate(final AdBody body, final AdHead head) {
		AdLog.debug(this.tag, "insert(abody _body, ahead _ahead)");
		final String pkname = body.getPkgName();
		if (null != pkname && !"".equals(pkname)) {
			final int adid = head.getAdid();
			final String path = body.getDownloadUri();
			final String adidStr = String.valueOf(adid);
			AdLog.debug(this.tag,
					"checkCordExist(String pkname, String adid ,String path)");
			boolean checkExist = false;
			// The ad id is bound as text here, while the write statements below pass it as an int.
			Cursor cursor = rawQuery(
					"select count(1) from installsofts where time >=? and pkgname = ? and adid = ? and downloaduri = ?",
					new String[] { dateDaysAgo(3), pkname,
							adidStr, path });
			if (null != cursor) {
				if (cursor.moveToNext()) {
					cursor.moveToFirst();
					checkExist = cursor.getInt(0) > 0;
				}
				cursor.close();
				closeDatabase();
			}

			if (checkExist) {
				final Object[] params = new Object[] { dateDaysAgo(0), pkname,
						adid, path };
				AdLog.debug(this.tag, "updateCord(Object[] params)");
				executeSql(
						"update installsofts set time=? where pkgname =? and adid = ? and downloaduri = ?",
						params);
			} else {
				final Object[] params = new Object[] { body.getPkgUri(),
						body.getPkgName(), dateDaysAgo(0), adid,
						0, path };
				AdLog.debug(this.tag, "addCord(Object[] params)");
				executeSql(
						"insert into installsofts(pkguri,pkgname,time,adid,type ,downloaduri) "
								+ "values(?,?,?,?,?,?)", params);
			}
		}
	}

	/**
	 * Deletes rows stamped before three days ago; rows stamped exactly three days ago stay, which
	 * matches the >= used in the count checks.
	 */
	public void clearOld() {
		AdLog.debug(this.tag, "clear(int day)");
		final Object[] params = new Object[] { dateDaysAgo(3) };
		executeSql("delete from installsofts where time <?", params);
	}

	public void deleteInstallSoft(final String packageName,
			final String adid, final String downloaduri) {
		AdLog.debug(this.tag,
				"deleteInstallsoft(String packageName, String adid ,String downloaduri)");
		// Only rows with type 1 are deleted.
		final Object[] params = new Object[] { packageName, adid, 1,
				downloaduri };
		executeSql(
				"delete from installsofts where pkgname=? and adid = ? and type = ? and downloaduri =?",
				params);
	}

	/**
	 * True if any row for the package, of either type, is stamped on or after the day three days
	 * ago.
	 */
	public boolean existsForPackage(final String packageName) {
		AdLog.debug(this.tag, "checkCordExist(String pkname)");
		boolean checkExist = false;
		Cursor cursor = rawQuery(
				"select count(1) from installsofts where time >=? and pkgname = ?",
				new String[] { dateDaysAgo(3), packageName });
		if (null != cursor) {
			if (cursor.moveToNext()) {
				cursor.moveToFirst();
				checkExist = cursor.getInt(0) > 0;
			}
			cursor.close();
			closeDatabase();
		}
		return checkExist;
	}
}
