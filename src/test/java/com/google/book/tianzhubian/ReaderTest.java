/*
 * Drives the real activities with Robolectric. main builds MainActivity, openChapter taps a row of
 * its chapter list, and reader starts ViewActivity from the intent the main screen started. click
 * and menu press the reader's bar buttons and options items, each followed by idle, so that posted
 * work such as CacheLoadTask's onPostExecute and toasts has run before the assertions. The tests
 * cover the chapter list, page turning across chapter ends, bookmark and revert, the about dialog,
 * back-to-exit and a failed chapter read.
 */
package com.google.book.tianzhubian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The reader as a user drives it, from the launcher activity on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // CacheLoadTask's background part runs at once; its onPostExecute waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        // Runs whatever is due on the main looper without moving its clock forward, unlike
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity main() {
        // setup takes the activity through create, start and resume and makes it visible; the idle
        // then lets the chapter list fill.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Opens the reader with the intent that the main screen started. */
    static ViewActivity reader(MainActivity main) {
        // Takes the next started intent, so each call sees a new start.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ViewActivity activity = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static ViewActivity openChapter(int position) {
        MainActivity main = main();
        ListView list = main.chapterList;
        // The item id passed is the position itself.
        list.performItemClick(list.getChildAt(position), position, position);
        return reader(main);
    }

    /** Clicks a button of the reader's bar: 0 backward, 1 previous, 2 next, 3 forward. */
    static void click(ViewActivity activity, int button) {
        ((ViewGroup) activity.button).getChildAt(button).performClick();
        // Lets the page turn or chapter load finish before the caller asserts.
        idle();
    }

    static Menu optionsMenu(BaseActivity activity) {
        Menu menu = new RoboMenu(activity);
        // The menu comes from the activity's own onCreateOptionsMenu, so subclass overrides apply.
        assertTrue(activity.onCreateOptionsMenu(menu));
        return menu;
    }

    /** Selects an item of the activity's own options menu. */
    static void menu(BaseActivity activity, int item) {
        // Goes through onMenuItemSelected, as the platform would, which dispatches to the
        // activity's onOptionsItemSelected.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(activity).findItem(item));
        idle();
    }

    @Test
    public void startShowsBookAndChapters() {
        MainActivity activity = main();
        assertEquals("山居小记", activity.titleView.getText().toString());
        assertEquals("作者：林泉", activity.authorView.getText().toString());
        assertEquals(3, activity.chapterList.getChildCount());
        TextView name = activity.chapterList.getChildAt(2).findViewById(R.id.name);
        TextView state = activity.chapterList.getChildAt(2).findViewById(R.id.state);
        assertEquals("第三章 出山", name.getText().toString());
        // With no saved state, the third chapter shows as unread.
        assertEquals("未读", state.getText().toString());
    }

    @Test
    public void chapterStateRefreshesWhenStateChanges() {
        MainActivity activity = main();
        // The list follows the state table: saving c2 and idling refreshes row 1 to last read just
        // now.
        BookProvider.saveState(resolver, "0", "c2");
        idle();
        TextView state = activity.chapterList.getChildAt(1).findViewById(R.id.state);
        assertEquals("上次阅读：刚刚", state.getText().toString());
    }

    @Test
    public void tapOpensChapterAtPageOne() {
        ViewActivity activity = openChapter(0);
        // chapterIndex counts from 0 and pageInChapter from 1.
        assertEquals(0, activity.chapterIndex);
        assertEquals(1, activity.pageInChapter);
        assertTrue(activity.pageCount > 1);
        // Dialog 65282 exists but is no longer showing once the load has finished.
        assertFalse(shadowOf(activity).getDialogById(65282).isShowing());
        // Opening a chapter saves its state.
        assertTrue(BookProvider.queryDatetime(resolver, "0", "c1") > 0);
    }

    @Test
    public void pagesTurnAcrossChapters() {
        ViewActivity activity = openChapter(0);
        click(activity, 1);
        // Previous on the first page of the first chapter only shows a toast.
        assertEquals("已经是开头了", ShadowToast.getTextOfLatestToast());
        int pages = activity.pageCount;
        for (int page = 1; page < pages; page++) {
            click(activity, 2);
        }
        assertEquals(pages, activity.pageInChapter);
        // Next past the last page moves to the next chapter's first page, and previous from there
        // returns to the last page, not to page one.
        click(activity, 2);
        assertEquals(1, activity.chapterIndex);
        assertEquals(1, activity.pageInChapter);
        click(activity, 1);
        assertEquals(0, activity.chapterIndex);
        assertEquals(pages, activity.pageInChapter);
    }

    @Test
    public void chaptersSkipWithToastsAtEnds() {
        ViewActivity activity = openChapter(1);
        // Forward skips a whole chapter.
        click(activity, 3);
        assertEquals(2, activity.chapterIndex);
        click(activity, 3);
        assertEquals("已经是结尾了", ShadowToast.getTextOfLatestToast());
        // In the last chapter, next page also stays put and shows the end toast.
        click(activity, 2);
        assertEquals(2, activity.chapterIndex);
        assertEquals("已经是结尾了", ShadowToast.getTextOfLatestToast());
        // Backward twice from chapter 2 reaches chapter 0 at page 1.
        click(activity, 0);
        click(activity, 0);
        assertEquals(0, activity.chapterIndex);
        assertEquals(1, activity.pageInChapter);
        // Clears the toasts, so only a toast raised by the next click can match.
        ShadowToast.reset();
        click(activity, 0);
        assertEquals("已经是开头了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookmarkThenRevertInReaderAndMain() {
        ViewActivity activity = openChapter(0);
        click(activity, 2);
        // The bookmark is saved at chapter 0, page 2.
        menu(activity, R.id.bookmark);
        click(activity, 3);
        assertEquals(1, activity.chapterIndex);
        // Revert jumps back to the bookmark.
        menu(activity, R.id.revert);
        assertEquals(0, activity.chapterIndex);
        assertEquals(2, activity.pageInChapter);

        // A new main screen reads the same mark: it has no bookmark item, and its revert opens the
        // reader at chapter 0, page 2.
        MainActivity main = main();
        assertNull(optionsMenu(main).findItem(R.id.bookmark));
        menu(main, R.id.revert);
        ViewActivity archived = reader(main);
        assertEquals(0, archived.chapterIndex);
        assertEquals(2, archived.pageInChapter);
    }

    @Test
    public void revertWithoutBookmarkOpensFirstPage() {
        MainActivity main = main();
        // With no mark saved, revert starts at the first page of the first chapter.
        menu(main, R.id.revert);
        ViewActivity activity = reader(main);
        assertEquals(0, activity.chapterIndex);
        assertEquals(1, activity.pageInChapter);
    }

    @Test
    public void aboutShowsDialogThatConfirmCloses() {
        MainActivity activity = main();
        menu(activity, R.id.about);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("本书仅供阅读交流，请勿用于商业用途。",
                shadowOf(dialog).getMessage().toString());
        // The positive button dismisses the dialog once the click has been processed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backTwiceWithinDelayLeaves() {
        MainActivity activity = main();
        // The first press only shows a toast and keeps the activity.
        activity.onBackPressed();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 2.5 seconds pass, longer than the exit window, so the next press counts as a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A press right after, inside the window, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableChapterToastsReadError() {
        ViewActivity activity = openChapter(0);
        // The chapter is copied to file.cache; a folder in its place makes the copy fail.
        File cache = new File(activity.getCacheDir(), "file.cache");
        assertTrue(cache.delete() && cache.mkdir());
        // Forward loads a new chapter, so copying into file.cache fails and the read-error toast
        // shows.
        click(activity, 3);
        assertEquals("章节读取失败", ShadowToast.getTextOfLatestToast());
    }
}
