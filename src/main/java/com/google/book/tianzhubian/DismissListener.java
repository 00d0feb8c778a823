/*
 * Click listener that dismisses the dialog whose button was pressed, whichever button it was.
 */
package com.google.book.tianzhubian;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
    final AboutDialog aboutDialog;

    DismissListener(AboutDialog dialog) {
        this.aboutDialog = dialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
