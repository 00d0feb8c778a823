/*
 * Supplies MainActivity's chapter rows from the App's chapter list, showing each chapter's name
 * and its read state. Rows reuse inflated views through a ChapterViewHolder stored as the view
 * tag. Each bind queries BookProvider for the chapter's stored time.
 */
package com.google.book.tianzhubian;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.book.cache.Chapter;

import java.util.ArrayList;
import java.util.List;

final class ChapterListAdapter extends BaseAdapter {
  List chapters;
  final MainActivity activity;

  public ChapterListAdapter(MainActivity activity) {
    this.activity = activity;
    try {
      chapters = App.fromApplication(activity.getApplication()).getChapters();
    } catch (IllegalArgumentException exception) {
      chapters = new ArrayList();
    }
  }

  public final int getCount() {
    return chapters.size();
  }

  public final Object getItem(int position) {
    return chapters.get(position);
  }

  public final long getItemId(int position) {
    // Item ids are list positions, not chapter ids.
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    Chapter chapter = (Chapter) chapters.get(position);
    ChapterViewHolder holder;
    if (convertView == null) {
      convertView = RelativeLayout.inflate(activity, R.layout.chapter, null);
      holder = new ChapterViewHolder();
      holder.titleView = (TextView) convertView.findViewById(R.id.name);
      holder.stateView = (TextView) convertView.findViewById(R.id.state);
      convertView.setTag(holder);
    } else {
      holder = (ChapterViewHolder) convertView.getTag();
    }
    holder.titleView.setText(chapter.name);
    long modified = BookProvider.queryDatetime(
        activity.getContentResolver(), "0", chapter.id);
    // A stored time of 0 is shown as unread; any other value is turned into elapsed text inside
    // the state string.
    if (modified == 0) {
      holder.stateView.setText(R.string.unread);
    } else {
      holder.stateView.setText(activity.getString(R.string.state,
          activity.timeFormatter.formatElapsed(modified)));
    }
    holder.stateView.setTag(chapter.id);
    return convertView;
  }
}
