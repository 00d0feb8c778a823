/*
 * Lays out a UTF-8 text file as screen-width lines and draws one page of them onto a canvas.
 * loadFile decodes the whole file, then splitLines measures it with the paint and records in
 * pageOffsets the character offset where each line ends. getPageCount and drawPage group those
 * offsets into pages of linesPerPage lines. Sizes scale with the density App holds when this class
 * is first loaded, and the screen size is read in the constructor. pageOffsets is static, so all
 * instances share one list, and loadFile on any instance replaces it.
 */
package com.google.book.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.book.tianzhubian.App;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;

public final class TextPaginator {
	/**
	 * One entry per laid-out line, giving that line's exclusive end offset into text. A line
	 * starts at the previous entry, or at 0 for the first line.
	 */
	static final ArrayList pageOffsets = new ArrayList();

	static final float lineSpacing = 6 * App.getDensity();
	static final float textSize = 18 * App.getDensity();
	static final float smallTextSize = 12 * App.getDensity();

	static final float margin = 5 * App.getDensity();
	static final float horizontalPadding = 10 * App.getDensity();
	static final float bottomBarHeight = 48 * App.getDensity();

	float lineWidth;
	float pageHeight;
	int linesPerPage;
	int textLength;
	CharBuffer text;

	DecimalFormat percentFormat = new DecimalFormat("##.##");
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Bitmap background;

	public TextPaginator() {
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.MONOSPACE);

		lineWidth = App.getScreenWidth() - horizontalPadding * 2;
		pageHeight = App.getScreenHeight() - bottomBarHeight - margin * 2
				- smallTextSize;
		// Example: at density 1.5 on a 480-pixel-high screen, pageHeight is 480 - 72 - 15 - 18 =
		// 375. Each line takes 27 + 9 = 36, which gives 10 lines per page.
		linesPerPage = (int) (pageHeight / (textSize + lineSpacing));
	}

	private void splitLines() {
		// Each pass takes one source paragraph, from start up to and including its newline, or up
		// to the end of text.
		for (int start = 0, end = 0, w = 0; start < textLength; start = end) {
			for (int i = start;; i++) {
				if (i >= textLength) {
					end = textLength;
					break;
				} else if (text.get(i) == '\n') {
					end = i + 1;
					break;
				}
			}
			String line = text.subSequence(start, end).toString()
					.replaceAll("(\r)?\n", "");
			// 换行
			if (line.length() == 0) {
				// A blank paragraph still yields one empty line, which ends just after its
				// newline.
				pageOffsets.add(end);
				continue;
			}
			// 切割
			while (line.length() > 0) {
				// breakText returns how many characters fit in lineWidth, and adding that to start
				// gives each wrapped line's end offset. Offsets count the stripped line, so a
				// paragraph's last line ends before its newline. drawPage then carries that
				// newline into the next line's text and strips it there.
				w = paint.breakText(line, true, lineWidth, null);
				start += w;
				pageOffsets.add(start);
				line = line.substring(w);
			}
		}
	}

	public final int getPageCount() {
		int count = pageOffsets.size();
		// Rounds up: 25 lines at 10 per page give 3 pages.
		if (count % linesPerPage == 0) {
			return count / linesPerPage;
		}
		return count / linesPerPage + 1;
	}

	public final void setBackground(Bitmap background) {
		this.background = background;
	}

	public final void drawPage(Canvas canvas, int pageInChapter,
			String chapterName) {
		int size = pageOffsets.size();
		// Page numbers start at 1. start becomes the index of the page's first line, and prev the
		// offset where that line begins.
		int start = pageInChapter - 1;
		start = linesPerPage * start;
		int prev = start > 0 ? ((Integer) pageOffsets.get(start - 1)).intValue() : 0;
		canvas.drawBitmap(this.background, 0, 0, null);

		// 章节名和进度
		paint.setColor(0xff424242);
		paint.setTextSize(smallTextSize);
		// Progress is the page's share of the chapter; page 2 of 4 shows 50.
		float percent = 1.0f * pageInChapter / getPageCount() * 100;
		canvas.drawText(
				String.format("%s %s%%", chapterName,
						percentFormat.format(percent)), horizontalPadding,
				margin + smallTextSize, paint);

		// 文本
		paint.setTextSize(textSize);
		float y = margin * 2 + smallTextSize;
		// Draws up to linesPerPage lines and stops early on the last page. y moves down by
		// textSize plus lineSpacing minus 2 before each line is drawn at that baseline.
		while (start < size && start < linesPerPage * pageInChapter) {
			int offset = ((Integer) pageOffsets.get(start)).intValue();
			canvas.drawText(text.subSequence(prev, offset).toString()
					.replaceAll("(\r)?\n", ""),
					horizontalPadding,
					y += (lineSpacing - 2) + textSize, paint);
			start++;
			prev = offset;
		}
	}

	/**
	 * Maps the whole file read-only and decodes it as UTF-8. The file is closed after decoding,
	 * and the shared offsets are then rebuilt for the new text.
	 */
	public final void loadFile(File input) throws IOException {
		long sourceLength = input.length();
		RandomAccessFile file = new RandomAccessFile(input, "r");
		try {
			MappedByteBuffer map = file.getChannel()
					.map(FileChannel.MapMode.READ_ONLY, 0, sourceLength);
			text = Charset.forName("UTF-8").decode(map);
		} finally {
			file.close();
		}
		textLength = text.length();
		pageOffsets.clear();
		splitLines();
	}
}
