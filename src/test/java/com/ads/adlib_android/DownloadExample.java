/*
 * Test helpers plus one runnable example. serve starts a local HTTP server, url names its APK,
 * download runs an ApkDownloadTask to the end and flushes the main looper, and
 * lastNotificationText reads the newest notification. run chains them: it records an ad, downloads
 * the APK and prints the saved file, notification and install intent. It then broadcasts
 * package-added for the recorded package, so the receiver the task registered marks the row, and
 * prints the pending record. AdLibTest reuses these helpers.
 */
package com.ads.adlib_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad library's caller, as the rest of an ad SDK would be: records an ad, downloads its APK
 * from a local HTTP server, then reports the install. Run with: mvn -q test -Dtest=DownloadExample
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

	/** Serves size bytes at /files/demo.apk on 127.0.0.1, on a free port. */
	static HttpServer serve(final int size) throws Exception {
		// Port 0 lets the system pick a free port, which url reads back; a backlog of 0 means the
		// default.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Paths outside this context get a 404 from the server.
		server.createContext("/files/demo.apk", exchange -> {
			// The content length is size, followed by size zero bytes, so callers can check the
			// saved file's length against size.
			exchange.sendResponseHeaders(200, size);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[size]);
			}
		});
		server.start();
		return server;
	}

	static String url(final HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/demo.apk";
	}

	/** Runs the download to its end, progress and result on the main looper included. */
	static void download(final Application context, final String url) throws Exception {
		final ApkDownloadTask task = new ApkDownloadTask(context, url);
		// The url goes both to the constructor and in as the task's parameter.
		task.execute(new String[] { url });
		System.out.println("downloading: " + ApkDownloadTask.isDownloading(url));
		// Blocks until the background work returns and throws TimeoutException after 20 seconds.
		task.get(20, TimeUnit.SECONDS);
		// Progress and onPostExecute are posted to the main looper and run only here. Without this
		// idle, the notification, toast, install intent and receiver checks would find nothing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static CharSequence lastNotificationText(final Application context) {
		final List<Notification> all = shadowOf((NotificationManager) context
				.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
		// The newest notification is last in the list; if none was posted, get(-1) throws.
		return all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void run() throws Exception {
		final Application context = RuntimeEnvironment.getApplication();
		final HttpServer server = serve(50000);
		final String url = url(server);
		try {
			// The record must exist before the install broadcast, so the receiver has a row to
			// mark.
			new InstallSoftDao(context).insertOrUpdate(
					new AdBody("com.example.demo", "market://details?id=com.example.demo", url),
					new AdHead(7));
			download(context, url);
		} finally {
			server.stop(0);
		}
		final Intent install = shadowOf(context).getNextStartedActivity();
		// The data path of the started intent is where the task saved the APK.
		final File saved = new File(install.getData().getPath());
		System.out.println("saved: " + saved + " (" + saved.length() + " bytes)");
		System.out.println("notification: " + lastNotificationText(context));
		System.out.println("install intent: " + install);

		// This is sent as a real broadcast, so it reaches the receiver the task registered; it is
		// delivered on the idle below.
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
				Uri.parse("package:com.example.demo")));
		shadowOf(Looper.getMainLooper()).idle();
		// This is non-null only if the receiver found and marked the record.
		final InstallSoftEntity pending = new InstallSoftDao(context).findPendingSoft();
		System.out.println("pending after install: " + (pending == null ? "none"
				: pending.getPkgName() + " ad " + pending.getAdid() + " from " + pending.getDownloadUri()));
	}
}
