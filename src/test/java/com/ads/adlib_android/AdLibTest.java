/*
 * Robolectric tests of the ad library against its own adlib.db. Three tests drive ApkDownloadTask
 * through DownloadExample, against a local HTTP server or an unreachable URL, and check the saved
 * file, the last notification, the install intent and the receiver. The rest record rows with
 * record, mark them with installed, and read them back through the DAO or the rows helper. Every
 * test assumes it starts with an empty table.
 */
package com.ads.adlib_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The ad library: downloading an APK and its install records. */
@RunWith(RobolectricTestRunner.class)
public class AdLibTest {
	/**
	 * These fields are built per test instance, so each test gets its own DAO over the
	 * application's database.
	 */
	final Application context = RuntimeEnvironment.getApplication();
	final InstallSoftDao dao = new InstallSoftDao(context);
	/**
	 * Port 1 on loopback: failedDownloadNotifiesAndToasts needs nothing to answer there so that
	 * the download fails, and the record helpers use it only as the stored download URI.
	 */
	static final String URL = "http://127.0.0.1:1/files/demo.apk";

	/**
	 * Records pkg under ad id 7, the value the assertions below compare against.
	 */
	void record(final String pkg) {
		dao.insertOrUpdate(new AdBody(pkg, "market://details?id=" + pkg, URL), new AdHead(7));
	}

	/**
	 * Calls onReceive directly, so the row is marked without the receiver being registered.
	 */
	void installed(final String pkg) {
		new ApkInstallBroadcastreceiver().onReceive(context,
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	/** Rows of installsofts as "pkgname time type". */
	String rows() {
		// A fresh helper is opened and closed on each call, and rows come back in _id order, so
		// one recorded row reads com.example.a <today> 0;
		final SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		final StringBuilder rows = new StringBuilder();
		try (Cursor c = db.rawQuery(
				"select pkgname, time, type from installsofts order by _id", null)) {
			while (c.moveToNext()) {
				rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ')
						.append(c.getInt(2)).append(';');
			}
		}
		db.close();
		return rows.toString();
	}

	/**
	 * Backdates a row's time to exercise the DAO's date rules; the value must be yyyy-MM-dd text,
	 * like the rows the DAO writes.
	 */
	void setTime(final String pkg, final String time) {
		final SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put("time", time);
		db.update("installsofts", values, "pkgname = ?", new String[] { pkg });
		db.close();
	}

	@Test
	public void downloadSavesApkAndStartsInstall() throws Exception {
		// Serves 3000 zero bytes on a free port; the server is stopped in finally so that a failed
		// download does not leave it running.
		final HttpServer server = DownloadExample.serve(3000);
		final String url = DownloadExample.url(server);
		try {
			DownloadExample.download(context, url);
		} finally {
			server.stop(0);
		}
		final File saved = new File(Environment.getExternalStorageDirectory(), "lsense/demo.apk");
		// The file must be lsense/demo.apk under external storage, holding exactly the 3000 bytes
		// served.
		assertEquals(3000, saved.length());
		assertEquals("下载完成,点击开始安装", DownloadExample.lastNotificationText(context).toString());
		// When the download finishes, a view intent is started for the saved file with the
		// package-archive type.
		final Intent install = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getAbsolutePath(), install.getData().getPath());
		// The install receiver must be registered after the download, so that a later
		// package-added broadcast reaches it.
		assertTrue(shadowOf(context).getRegisteredReceivers().stream()
				.anyMatch(w -> w.broadcastReceiver instanceof ApkInstallBroadcastreceiver));
		// Once the task has ended, the url is no longer reported as downloading.
		assertFalse(ApkDownloadTask.isDownloading(url));
	}

	@Test
	public void failedDownloadNotifiesAndToasts() throws Exception {
		// Nothing answers on port 1, so the download fails, and no activity starts because no file
		// was saved.
		DownloadExample.download(context, URL);
		assertEquals("下载失败", DownloadExample.lastNotificationText(context).toString());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	@Test
	public void errorStatusIsAFailedDownload() throws Exception {
		final HttpServer server = DownloadExample.serve(3000);
		try {
			// Same server, but /files/gone.apk falls outside the served context and gets 404. That
			// must count as a failure and leave no gone.apk behind.
			DownloadExample.download(context, DownloadExample.url(server).replace("demo", "gone"));
		} finally {
			server.stop(0);
		}
		assertEquals("下载失败", DownloadExample.lastNotificationText(context).toString());
		assertNull(shadowOf(context).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "lsense/gone.apk").exists());
	}

	@Test
	public void installedPackageBecomesPendingSoft() {
		record("com.example.a");
		// A freshly recorded row is not pending yet; findPendingSoft returns it only after
		// installed marks it, carrying the ad id and download URI from record.
		assertNull(dao.findPendingSoft());
		// The lookup takes its numbers as text: "7" and "0" match the row just recorded.
		assertNotNull(dao.findByPackageAndAdid("com.example.a", "7", "0"));
		installed("com.example.a");
		final InstallSoftEntity pending = dao.findPendingSoft();
		assertEquals("com.example.a", pending.getPkgName());
		assertEquals(7, pending.getAdid());
		assertEquals(URL, pending.getDownloadUri());
	}

	@Test
	public void receiverMarksOnlyRecordedPackages() {
		record("com.example.a");
		// Installing an unrecorded package changes nothing and adds no row for it.
		installed("com.example.other");
		assertNull(dao.findPendingSoft());
		assertFalse(dao.existsForPackage("com.example.other"));
		assertTrue(dao.existsForPackage("com.example.a"));
	}

	@Test
	public void insertOrUpdateRefreshesTheRecentRecord() {
		final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		final String today = day.format(new Date());
		record("com.example.a");
		assertEquals("com.example.a " + today + " 0;", rows());
		// Backdate the row by two days, then record again: there is still one row, now dated
		// today, so a record that recent is refreshed in place rather than duplicated.
		setTime("com.example.a", day.format(new Date(System.currentTimeMillis() - 2 * 86400000L)));
		record("com.example.a");
		assertEquals("com.example.a " + today + " 0;", rows());
	}

	@Test
	public void deleteAndClearOldRemoveWhatTheyName() {
		record("com.example.a");
		record("com.example.b");
		record("com.example.old");
		// Only the old row is backdated; a and b keep today's date.
		setTime("com.example.old", "2000-01-01");
		installed("com.example.a");
		installed("com.example.b");
		// Removes a, matched by package, ad id as text and download URI.
		dao.deleteInstallSoft("com.example.a", "7", URL);
		assertNull(dao.findByPackage("com.example.a"));
		// clearOld drops the row dated 2000-01-01 but keeps b, which is recent and installed.
		dao.clearOld();
		assertNull(dao.findByPackage("com.example.old"));
		assertEquals("com.example.b", dao.findByPackage("com.example.b").getPkgName());
	}
}
