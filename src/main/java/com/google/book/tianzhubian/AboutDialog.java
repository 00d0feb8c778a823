/*
 * Builder for a cancelable about dialog that shows the warning text. Its confirm button only
 * dismisses the dialog.
 */
package com.google.book.tianzhubian;

import android.app.AlertDialog;
import android.content.Context;

final class AboutDialog extends AlertDialog.Builder {
    final BaseActivity activity;

    AboutDialog(BaseActivity activity, Context ctx) {
        super(ctx);
        this.activity = activity;
        setTitle(R.string.about);
        setCancelable(true);
        setMessage(R.string.warning);
        setPositiveButton(R.string.confirm, new DismissListener(this));
    }
}
