/*
 * Loads the current chapter off the main thread. onPreExecute shows a dialog, the background step
 * copies the chapter's asset to file.cache in the cache directory and hands it to the paginator,
 * and onPostExecute dismisses that same dialog id, reads the page count and renders.
 */
package com.google.book.tianzhubian;

import android.os.AsyncTask;

import com.google.book.cache.BookCatalog;

import java.io.File;

final class CacheLoadTask extends AsyncTask {
  final ViewActivity activity;

  CacheLoadTask(ViewActivity activity) {
    this.activity = activity;
  }

  private Void loadFile() {
    try {
      File tempFile = new File(
          activity.getCacheDir(), "file.cache");
      BookCatalog.copyAsset(activity, activity.currentChapter.id, tempFile);
      activity.paginator.loadFile(tempFile);
    } catch (Exception exception) {
      // A failure is posted to the handler as message 1 and shown as a toast; onPostExecute still
      // runs afterwards.
      activity.handler.obtainMessage(1,
          activity.getText(R.string.read_error)).sendToTarget();
    }
    return null;
  }

  protected final Object doInBackground(Object[] params) {
    return loadFile();
  }

  protected final void onPostExecute(Object result) {
    activity.dismissDialog(65282);
    activity.pageCount = activity.paginator.getPageCount();
    // -1 asks for the last page, so a 12-page chapter opens on page 12.
    if (activity.pageInChapter == -1) {
      activity.pageInChapter = activity.pageCount;
    }
    activity.renderPage();
    activity.reload = false;
    activity.fromArchive = false;
  }

  protected final void onPreExecute() {
    activity.showDialog(65282);
  }
}
