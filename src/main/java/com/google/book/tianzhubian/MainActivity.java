/*
 * Start screen that shows the book's title, author and chapter list from the App catalog. onCreate
 * loads the display metrics into App before building anything else. While the activity is alive it
 * observes the state URI through ContentChangeObserver. Leaving needs a second back press within
 * 2.5 seconds, and the revert menu item opens ViewActivity.
 */
package com.google.book.tianzhubian;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.book.cache.BookInfo;
import com.google.book.cache.ElapsedFormatter;

public class MainActivity extends BaseActivity {
	TextView titleView;
    TextView authorView;
    ListView chapterList;
    ChapterListAdapter adapter;
    ElapsedFormatter timeFormatter;
    /**
     * The Handler is bound to the looper of the thread that constructs the activity.
     */
    ContentChangeObserver observer = new ContentChangeObserver(this, new Handler());
    /**
     * The first back press sets this flag and shows a hint; a second press while it is still set
     * exits.
     */
    volatile boolean exitConfirmed;

    public void onBackPressed() {
        if (exitConfirmed) {
            super.onBackPressed();
        } else {
            exitConfirmed = true;
            Toast.makeText(this, R.string.back, Toast.LENGTH_SHORT).show();
            // Schedules ResetFlagRunnable to run 2500 ms later.
            new Handler().postDelayed(new ResetFlagRunnable(this), 2500L);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.loadDisplayMetrics(getWindowManager());
        // Uses the application context, so the formatter does not hold a reference to the
        // activity.
        this.timeFormatter = new ElapsedFormatter(getApplication());
        setContentView(R.layout.main);
        this.titleView = ((TextView)findViewById(R.id.title));
        this.authorView = ((TextView)findViewById(R.id.author));
        this.chapterList = ((ListView)findViewById(R.id.list));
        this.adapter = new ChapterListAdapter(this);
        this.chapterList.setAdapter(this.adapter);
        this.chapterList.setOnItemClickListener(new ChapterClickListener(this));
        BookInfo book = this.app.getBook();
        this.titleView.setText(book.title);
        this.authorView.setText(getString(R.string.author, book.author));
        // Passing true also delivers changes to row URIs under the state path, which is what
        // BookProvider.insert notifies.
        getContentResolver().registerContentObserver(StateUri.uri, true, this.observer);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled = super.onCreateOptionsMenu(menu);
        // 移除书签菜单
        menu.removeItem(R.id.bookmark);
        return handled;
    }

    protected void onDestroy() {
        // Balances the registration in onCreate, so the provider stops delivering changes to a
        // destroyed activity.
        getContentResolver().unregisterContentObserver(this.observer);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.revert) {
            // Opens the reader with a fade transition, using an intent built by ArchiveIntent.
            Intent intent = new ArchiveIntent(this, this, ViewActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return handled;
    }
}
