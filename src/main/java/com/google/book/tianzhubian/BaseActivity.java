/*
 * Base for the book's activities: onCreate stores the App, onCreateDialog builds a LoadingDialog
 * for id 65282, and the options menu comes from R.menu.main with only the about item handled here.
 */
package com.google.book.tianzhubian;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shared by the book screens: the App, the options menu (bookmark, revert, about) and the loading
 * dialog 65282 that CacheLoadTask shows while a chapter loads.
 */
public class BaseActivity extends Activity {
    App app;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate so that app is set before they use it.
        this.app = App.fromApplication(getApplication());
    }

    protected Dialog onCreateDialog(int id) {
        if (id == 65282) {
            return new LoadingDialog(this, this);
        }
        return super.onCreateDialog(id);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Any item other than about is left to the superclass, or to a subclass that overrides this
     * method.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.about) {
            new AboutDialog(this, this).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
