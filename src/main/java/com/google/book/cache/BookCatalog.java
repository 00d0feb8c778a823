/*
 * Reads the book description from the packaged XML resource into a BookInfo and an ordered list of
 * Chapter objects, and also copies an asset stream to a file. The constructor opens the parser,
 * and parse() must then be called to fill book and chapters. The getters return whatever parse
 * produced, so the book stays null until a book tag has been seen. clear() drops both references,
 * so getBook and getChapters return null afterwards.
 */
package com.google.book.cache;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.book.tianzhubian.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BookCatalog {
	/**
	 * Opened in the constructor and closed at the end of parse.
	 */
	XmlResourceParser parser;
	List chapters;
	BookInfo book;

	public BookCatalog(Context context) {
		this.parser = context.getResources().getXml(R.xml.book);
		this.chapters = new ArrayList();
	}

	public static final void copyAsset(Context context, String assetName,
			File targetFile) throws IOException {
		// targetFile must have a parent path; missing parent directories are created before the
		// copy starts.
		if (!targetFile.getParentFile().exists()) {
			targetFile.getParentFile().mkdirs();
		}
		InputStream asset = context.getResources().getAssets().open(assetName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(targetFile);
			// Copies in 4096-byte chunks. read returns -1 at the end of the stream and otherwise
			// the number of bytes it filled, so only that part of the buffer is written.
			byte[] bytes = new byte[0x1000];
			int size = 0;
			while ((size = asset.read(bytes)) != -1) {
				fos.write(bytes, 0, size);
			}
			fos.flush();
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (asset != null) {
				asset.close();
			}
		}
	}

	public final void parse() throws IOException, XmlPullParserException {
		String section = null;
		String name = null;
		boolean done = false;
		// Walks token by token until the end tag of book. Tags other than book and chapter are
		// passed over.
		while (!done) {
			int type = parser.next();
			if (type == XmlPullParser.START_TAG) {
				section = parser.getName();
				if (section.equals("book")) {
					String title = parser.getAttributeValue(null, "title");
					String author = parser.getAttributeValue(null, "author");
					book = new BookInfo(title, author);
				} else if (section.equals("chapter")) {
					// section is reused to hold the chapter's id attribute; a missing attribute
					// gives null.
					section = parser.getAttributeValue(null, "id");
					name = parser.getAttributeValue(null, "name");
					chapters.add(new Chapter(section, name));
				}
			} else if ((type == XmlPullParser.END_TAG)
					&& parser.getName().equals("book")) {
				done = true;
			}
		}
		parser.close();
	}

	public final BookInfo getBook() {
		return book;
	}

	public final List getChapters() {
		return chapters;
	}

	public final void clear() {
		book = null;
		chapters = null;
	}
}
