/*
 * Holds a chapter row's two text views, so reused rows skip findViewById.
 */
package com.google.book.tianzhubian;

import android.widget.TextView;

final class ChapterViewHolder {
  TextView titleView;
  TextView stateView;
}
