/*
 * Intent to activityClass that carries the chapter position as the int extra index.
 */
package com.google.book.tianzhubian;

import android.content.Context;
import android.content.Intent;

final class ChapterIntent extends Intent {
  final ChapterClickListener clickListener;
  final int index;

  ChapterIntent(ChapterClickListener clickListener, Context context,
                Class activityClass, int index) {
    super(context, activityClass);
    this.clickListener = clickListener;
    this.index = index;
    putExtra("index", index);
  }
}
