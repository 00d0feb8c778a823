/*
 * Downloads one APK over HTTP into an lsense folder on external storage, shows progress in a
 * status-bar notification, and then opens the package installer. The constructor fixes the target
 * file and picks a notification id per URL, which it keeps in a static map shared by all tasks.
 * doInBackground streams the body to that file and publishes percent steps. onPostExecute turns
 * the same notification into a success or failure notice, starts the install screen, registers a
 * package-change receiver once per process, and removes the URL from the map.
 */
package com.ads.adlib_android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class ApkDownloadTask extends AsyncTask {

	/**
	 * Maps each URL to its notification id while its download is unfinished; the constructor adds
	 * entries and onPostExecute removes them, so isDownloading is true from construction until the
	 * task completes.
	 */
	@SuppressWarnings("rawtypes")
	private static HashMap runningDownloads = new HashMap();
	/**
	 * Counter behind the ids in runningDownloads; it only ever increments, so each new URL gets a
	 * fresh notification id.
	 */
	private static int downloadId = 0;
	/**
	 * Notification id used for every progress, success and failure notice of this URL, so each new
	 * notice replaces the previous one.
	 */
	private int messageId;
	private File targetFile;
	private File downloadDir;
	private ApkInstallBroadcastreceiver installReceiver;
	/**
	 * Static, so only the first successful download in the process registers the install receiver;
	 * this class never resets it.
	 */
	private static boolean receiverRegistered = false;

	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private PendingIntent pendingIntent = null;
	private Context context = null;
	private String url = null;
	private String title = null;

	public ApkDownloadTask(final Context context, final String url) {
		this.url = url;
		this.context = context;
		this.title = url;
		// The file name is the text after the last slash, so a URL ending in /files/app.apk saves
		// to lsense/app.apk; the URL actually fetched is the execute argument, so the two must
		// agree.
		final String fn = url.substring(url.lastIndexOf('/') + 1);
		final String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		final File dir = new File(sdPath + "/lsense");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		this.downloadDir = dir;
		this.targetFile = new File(dir, fn);
		// A second task for a URL already in the map reuses that URL's id instead of taking a new
		// one.
		if (!runningDownloads.containsKey(this.url)) {
			downloadId++;
			runningDownloads.put(this.url, downloadId);
		}
		this.messageId = (Integer) runningDownloads.get(this.url);
	}

	@Override
	protected void onPreExecute() {
	}

	/**
	 * Returns an int pair {status, notification id} for onPostExecute; status becomes -1 when any
	 * exception occurs and stays 0 otherwise.
	 */
	private Object downloadFile(final String... urls) {
		HttpGet get = null;
		InputStream input = null;
		FileOutputStream output = null;
		int[] return_value = { 0, this.messageId };
		final String url = urls[0];

		try {
			final HttpParams httpParameters = new BasicHttpParams();
			// A connection attempt gives up after 5000 ms.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			final HttpClient client = new DefaultHttpClient(httpParameters);
			get = new HttpGet(url);

			final HttpResponse response = client.execute(get);
			// Any status other than 200 is turned into an exception, so it ends in the failure
			// path.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("Download failed: " + response.getStatusLine());
			}
			final HttpEntity entityRes = response.getEntity();
			final long length = entityRes.getContentLength();
			input = entityRes.getContent();
			if (null != input) {
				// Canonical paths resolve any .. parts of the file name before the containment
				// check.
				if (!isInsideDir(targetFile, downloadDir)) {
					throw new IOException("Download target outside folder: "
							+ targetFile.getPath());
				}
				if (targetFile.exists()) {
					targetFile.delete();
				}
				output = new FileOutputStream(targetFile);
				final byte[] buffer = new byte[1024];
				int percent = 0;
				int readTotal = 0;
				int count = 0;
				// last reported percentage, advanced in steps of 5
				int reportedPercent = 0;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
					readTotal += count;
					// Whole percent of the Content-Length header received so far.
					percent = (int) ((float) readTotal / length * 100);
					// The first chunk always publishes. After that, a step is published only when
					// the true percentage exceeds the last reported one by more than 5, and
					// reportedPercent then rises by 5. For example, with length 10240 and
					// 1024-byte reads, 10% publishes (reported becomes 5), then 20% publishes
					// because 15 > 5 (reported becomes 10), and so on.
					if (reportedPercent == 0
							|| (int) (readTotal * 100L / length) - 5 > reportedPercent) {
						reportedPercent += 5;
						publishProgress(new Integer[] { percent, return_value[1] });
					}
				}
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
			// Any failure, including a bad status or a write error, marks the result so a failure
			// notification is shown.
			return_value[0] = -1;
		} finally {
			// Both streams are closed in the finally block, so the file handle and the response
			// stream are released even after a partial download.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return return_value;
	}

	/**
	 * True only if file lies strictly below dir. The trailing separator rejects dir itself and any
	 * sibling folder that shares its prefix, such as lsense2 next to lsense.
	 */
	private static boolean isInsideDir(final File file, final File dir)
			throws IOException {
		final String base = dir.getCanonicalPath();
		final String path = file.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}

	/**
	 * Each call builds a fresh notification and posts it under id, replacing whatever that id
	 * showed before; the intent is what tapping the notification launches.
	 */
	private void showNotification(final int icon, final String tickerText,
			final String contentText, final Intent intent, final int id) {
		this.notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and refreshes
		// its extras.
		this.pendingIntent = PendingIntent.getActivity(this.context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		this.notification.setLatestEventInfo(this.context, tickerText,
				contentText, this.pendingIntent);
		this.notificationManager.notify(id, this.notification);
	}

	/**
	 * True from the construction of this URL's task until its onPostExecute.
	 */
	public static boolean isDownloading(final String url) {
		return runningDownloads.containsKey(url);
	}

	@Override
	protected Object doInBackground(final Object... params) {
		return this.downloadFile((String[]) params);
	}

	@Override
	protected void onProgressUpdate(final Object... values) {
		// publishProgress was passed an Integer[] {percent, notification id}, and that array
		// arrives here as the varargs array.
		final Integer[] params = (Integer[]) values;
		final Intent i = new Intent();
		// The intent has no target; the text reads "downloaded N%".
		showNotification(android.R.drawable.stat_sys_download, this.title,
				"下载了 " + params[0] + "%", i, params[1]);
		super.onProgressUpdate(params);
	}

	@Override
	protected void onPostExecute(final Object result) {
		// r is the pair from downloadFile: the status, then the notification id.
		final int[] r = (int[]) result;
		
		if (r[0] != -1) {
			// Tapping the done notice opens the saved file with the APK MIME type; NEW_TASK is
			// required because context need not be an activity. The text reads "download complete,
			// tap to install".
			final Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://"
					+ this.targetFile.getAbsolutePath()),
					"application/vnd.android.package-archive");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			showNotification(android.R.drawable.stat_sys_download_done,
					this.title, "下载完成,点击开始安装", i, r[1]);
			
			// The package added, removed, replaced and install broadcasts carry package: data, so
			// the filter needs that scheme to match them.
			if (!receiverRegistered) {
				AdLog.info("Download", "registerApkInstallReceiver");
				receiverRegistered = true;
				final IntentFilter packageFilter = new IntentFilter();
				packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
				packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
				packageFilter.addAction("android.intent.action.PACKAGE_REPLACED");
				packageFilter.addAction("android.intent.action.PACKAGE_INSTALL");
				packageFilter.addDataScheme("package");

				if (null == this.installReceiver) {
					this.installReceiver = new ApkInstallBroadcastreceiver();
				}
				this.context.registerReceiver(this.installReceiver,
						packageFilter);
			}
			// Besides the notification, the install screen is also opened right away.
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://"
						+ this.targetFile.getAbsolutePath()),
						"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		} else {
			final Intent i = new Intent();
			// The text means "download failed"; it is shown both as a notification and as a toast.
			final String sDownFailed = "下载失败";
			showNotification(android.R.drawable.stat_sys_download_done,
					this.title, sDownFailed, i, r[1]);
			Toast.makeText(this.context, sDownFailed, Toast.LENGTH_LONG).show();
		}
		// The URL is removed on both outcomes, so isDownloading turns false and any later task for
		// this URL takes a new id.
		runningDownloads.remove(this.url);
	}
}
