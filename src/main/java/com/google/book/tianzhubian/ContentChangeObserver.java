/*
 * Refreshes the chapter list whenever observed content changes, so each row's read state is
 * queried again; the handler passed in decides which thread runs onChange.
 */
package com.google.book.tianzhubian;

import android.database.ContentObserver;
import android.os.Handler;

final class ContentChangeObserver extends ContentObserver {
  final MainActivity activity;

  public ContentChangeObserver(MainActivity activity, Handler handler) {
    super(handler);
    this.activity = activity;
  }

  public final void onChange(boolean selfChange) {
    activity.adapter.notifyDataSetChanged();
  }
}
