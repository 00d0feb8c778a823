/*
 * Shows the text of message 1, such as CacheLoadTask's read error, as a short toast; all other
 * message codes are ignored.
 */
package com.google.book.tianzhubian;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ReaderHandler extends Handler {
  final ViewActivity activity;

  ReaderHandler(ViewActivity activity) {
    this.activity = activity;
  }

  public final void handleMessage(Message message) {
    switch (message.what) {
      case 1:
        Toast.makeText(activity, message.obj.toString(), Toast.LENGTH_SHORT).show();
        break;
    }
  }
}
