/*
 * Opens ViewActivity for the tapped chapter with a fade transition.
 */
package com.google.book.tianzhubian;

import android.view.View;
import android.widget.AdapterView;

final class ChapterClickListener implements AdapterView.OnItemClickListener {
  final MainActivity activity;

  ChapterClickListener(MainActivity activity) {
    this.activity = activity;
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    // The tapped list position is passed along as the index extra.
    activity.startActivity(new ChapterIntent(this, activity, ViewActivity.class, position));
    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }
}
