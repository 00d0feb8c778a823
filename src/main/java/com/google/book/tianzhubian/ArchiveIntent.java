/*
 * Intent that opens activityClass with the archive extra set to true.
 */
package com.google.book.tianzhubian;

import android.content.Context;
import android.content.Intent;

final class ArchiveIntent extends Intent {
  final MainActivity activity;

  ArchiveIntent(MainActivity activity, Context context, Class activityClass) {
    super(context, activityClass);
    this.activity = activity;
    putExtra("archive", true);
  }
}
