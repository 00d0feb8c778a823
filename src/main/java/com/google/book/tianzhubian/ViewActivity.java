/*
 * Reader screen that draws one page of the current chapter at a time into an off-screen bitmap
 * shown by Viewer. The position is chapterIndex plus a 1-based pageInChapter. The navigation
 * handlers change these and call openChapter, which records the chapter in the state table.
 * openChapter then starts CacheLoadTask when reload is set, and otherwise just redraws the page.
 * The starting position comes from the intent's index extra, or from the saved mark when the
 * archive extra is set. pageCount starts at 1 and is not changed anywhere in this class.
 */
package com.google.book.tianzhubian;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.book.cache.Chapter;
import com.google.book.cache.TextPaginator;

import java.util.List;

public class ViewActivity extends BaseActivity {
    int chapterIndex;
    /**
     * Page numbers start at 1, matching TextPaginator.drawPage.
     */
    int pageInChapter = 1;
    final int startPage = 0;
    int lastChapterIndex;
    int pageCount = 1;
    boolean fromArchive;
    Chapter currentChapter;
    List chapters;
    TextPaginator paginator;
    Bitmap pageBitmap;
    Canvas pageCanvas;
    Viewer viewer;
    View button;
    Handler handler;
    /**
     * Starts true so the first openChapter loads the chapter, and onCreate clears it afterwards.
     * Handlers that change chapter or restore a mark set it again.
     */
    boolean reload = true;

    public ViewActivity(){
        // The handler is created in the constructor, before onCreate runs.
        this.handler = new ReaderHandler(this);
    }

    /**
     * Acts only when fromArchive is true. It reads the first mark row for section "0", taking
     * columns index and page, and falls back to chapter 0, page 1 when there is no row.
     */
    private void loadProgress(boolean fromArchive) {
        if (fromArchive) {
            Cursor cursor = null;
            try {
                cursor = BookProvider.queryMarks(getContentResolver(), "0");
                if ((cursor != null) && (cursor.moveToFirst())) {
                    this.chapterIndex = cursor.getInt(0);
                    this.pageInChapter = cursor.getInt(1);
                } else {
                    this.chapterIndex = 0;
                    this.pageInChapter = 1;
                }
            } finally {
                if (cursor != null){
                    cursor.close();
                }
            }
        }
    }

    private void openChapter() {
        this.currentChapter = (Chapter)this.chapters.get(this.chapterIndex);
        // Every call, including page turns within a chapter, refreshes the state row's timestamp
        // for section "0".
        BookProvider.saveState(getContentResolver(), "0", this.currentChapter.id);
        if (this.reload) {
            CacheLoadTask task = new CacheLoadTask(this);
            task.execute();
        } else {
            // Redraw only: every change of chapter sets reload first, so the paginator still holds
            // this chapter.
            renderPage();
            this.reload = false;
            this.fromArchive = false;
        }
    }

    final void renderPage() {
        // Draws into pageCanvas, which wraps pageBitmap; invalidate then makes Viewer copy that
        // bitmap to the screen.
        this.paginator.drawPage(this.pageCanvas, this.pageInChapter, this.currentChapter.name);
        this.viewer.invalidate();
    }
    
    public void onBackward(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (this.chapterIndex <= 0) {
            Toast.makeText(this, R.string.bof, Toast.LENGTH_SHORT).show();
        } else {
            this.reload = true;
            this.chapterIndex -= 1;
            this.pageInChapter = 1;
            openChapter();
        }
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view);
        this.viewer = ((Viewer)findViewById(R.id.content));
        this.button = findViewById(R.id.button);
        // One full-screen ARGB bitmap is shared: the paginator draws into it and the viewer
        // displays it.
        this.pageBitmap = Bitmap.createBitmap(App.getScreenWidth(),
                App.getScreenHeight(), Bitmap.Config.ARGB_8888);
        this.pageCanvas = new Canvas(this.pageBitmap);
        this.viewer.setBitmap(this.pageBitmap);
        this.paginator = new TextPaginator();
        Bitmap screenBackground = BitmapFactory.decodeResource(getResources(),
                R.drawable.background);
        this.paginator.setBackground(screenBackground);
        // The index extra defaults to the current chapterIndex, which is 0 here.
        this.chapterIndex = this.getIntent().getIntExtra("index", this.chapterIndex);
        this.fromArchive = this.getIntent().getBooleanExtra("archive", false);
        // Runs before chapters is set. With archive it overrides index and page from the saved
        // mark, and those values skip the clamping below.
        this.loadProgress(this.fromArchive);
        this.chapters = this.app.getChapters();
        this.lastChapterIndex = this.chapters.size() - 1;
        if (!this.fromArchive) {
            // Example: an index of -1 becomes 0. With 5 chapters, an index of 7 becomes
            // lastChapterIndex, which is 4.
            if (this.chapterIndex < 0) {
                this.chapterIndex = 0;
            } else if (this.chapterIndex > this.lastChapterIndex) {
                this.chapterIndex = this.lastChapterIndex;
            }

            this.pageInChapter = 1;
        }
        openChapter();
        // Cleared after the first open so that later navigation does not count as a restored
        // position.
        this.fromArchive = false;
        this.reload = false;
    }

    public void onForward(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        if (this.chapterIndex >= this.lastChapterIndex) {
            Toast.makeText(this, R.string.eof, Toast.LENGTH_SHORT).show();
        } else {
            this.reload = true;
            this.chapterIndex += 1;
            this.pageInChapter = 1;
            openChapter();
        }
    }

    public void onNext(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // On the last page of the last chapter, only the end-of-book hint is shown.
        if ((this.chapterIndex >= this.lastChapterIndex) && (this.pageInChapter >= this.pageCount)) {
            Toast.makeText(this, R.string.eof, Toast.LENGTH_SHORT).show();
        } else {
            // Turning past the chapter's last page moves to page 1 of the next chapter and forces
            // a reload.
            if (this.pageInChapter == this.pageCount) {
                this.reload = true;
                this.chapterIndex += 1;
                this.pageInChapter = 1;
            } else {
                this.pageInChapter += 1;
            }
            openChapter();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.bookmark) {
            // Stores the current chapter and page as the mark row for section "0".
            BookProvider.saveMark(getContentResolver(), "0",
                    this.chapterIndex, this.pageInChapter);
        } else if (item.getItemId() == R.id.revert) {
            // Re-reads the saved mark and reopens that chapter with reload forced.
            this.fromArchive = true;
            this.reload = true;
            this.loadProgress(this.fromArchive);
            openChapter();
        }
        return handled;
    }

    public void onPrevious(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // On page 1 of the first chapter, only a start-of-book hint is shown.
        if ((this.chapterIndex <= 0) && (this.pageInChapter <= 1)) {
            Toast.makeText(this, R.string.bof, Toast.LENGTH_SHORT).show();
        } else {
            if (this.pageInChapter == 1) {
                this.reload = true;
                this.chapterIndex -= 1;
                // Crossing back into the previous chapter sets pageInChapter to -1 and forces a
                // reload.
                this.pageInChapter = -1;
            } else {
                this.pageInChapter -= 1;
            }
            openChapter();
        }
    }
}
