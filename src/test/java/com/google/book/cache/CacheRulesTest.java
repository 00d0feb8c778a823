/*
 * Robolectric tests, with native graphics so text is really measured, of ElapsedFormatter and
 * TextPaginator. Elapsed times map to the largest whole unit in Chinese numerals, and old times
 * fall back to a yyyy-MM-dd date. A chapter file is split into pages of linesPerPage line slots,
 * with long lines wrapped to lineWidth.
 */
package com.google.book.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules that the chapter list's state and the pages rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheRulesTest {
    /**
     * Milliseconds per unit, so 42 * MINUTE is 2520000.
     */
    static final long SECOND = 1000L, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    @Test
    public void elapsedTimeTakesLargestUnitInChineseNumerals() {
        Context context = RuntimeEnvironment.getApplication();
        ElapsedFormatter formatter = new ElapsedFormatter(context);
        long now = System.currentTimeMillis();
        // A time in the future still reads as just now.
        assertEquals("刚刚", formatter.formatElapsed(now + MINUTE));
        // Each offset is padded by 500 ms, so the few milliseconds between now and the formatter's
        // own clock still floor to the whole unit: 30.5 s elapsed reads as thirty seconds.
        assertEquals("三十秒前", formatter.formatElapsed(now - 30 * SECOND - 500));
        assertEquals("四十二分钟前", formatter.formatElapsed(now - 42 * MINUTE - 500));
        assertEquals("十小时前", formatter.formatElapsed(now - 10 * HOUR - 500));
        assertEquals("十五小时前", formatter.formatElapsed(now - 15 * HOUR - 500));
        assertEquals("六天前", formatter.formatElapsed(now - 6 * DAY - 500));
        // Six days still reads in days, while eight days falls back to the plain date.
        long old = now - 8 * DAY;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(old)), formatter.formatElapsed(old));
    }

    /**
     * Writes text as UTF-8 into a new temp file for loadFile.
     */
    File write(String text) throws Exception {
        File file = File.createTempFile("chapter", ".txt");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void pageCountRoundsUpLinesPerPage() throws Exception {
        TextPaginator paginator = new TextPaginator();
        // Taken from the paginator instead of hard-coded, so the expected page counts follow it.
        int lines = paginator.linesPerPage;
        // Exactly 2 * lines lines fill two pages.
        paginator.loadFile(write("一\n".repeat(2 * lines)));
        assertEquals(2, paginator.getPageCount());
        // A blank line takes a slot too.
        paginator.loadFile(write("一\n".repeat(2 * lines) + "\n"));
        // One slot beyond two full pages rounds up to a third page.
        assertEquals(3, paginator.getPageCount());
    }

    @Test
    public void longLineWrapsToScreenWidth() throws Exception {
        TextPaginator paginator = new TextPaginator();
        paginator.loadFile(write("山".repeat(200)));
        // pageOffsets is static, so it holds the result of this loadFile.
        int slots = TextPaginator.pageOffsets.size();
        assertTrue(slots > 1);
        // The last entry equals the text length of 200 characters.
        assertEquals(200, TextPaginator.pageOffsets.get(slots - 1));
        // The first entry is a character count, and the text up to it must fit within lineWidth,
        // so the first wrapped line does not overflow.
        float first = paginator.paint.measureText("山".repeat((Integer) TextPaginator.pageOffsets.get(0)));
        assertTrue(first <= paginator.lineWidth);
    }
}
