/*
 * Progress dialog preset with the loading message, taken from the given activity's resources.
 */
package com.google.book.tianzhubian;

import android.app.ProgressDialog;
import android.content.Context;

final class LoadingDialog extends ProgressDialog {
    final BaseActivity activity;

    LoadingDialog(BaseActivity activity, Context ctx) {
        super(ctx);
        this.activity = activity;
        setMessage(activity.getText(R.string.loading));
    }
}
