/*
 * Content URI of the reading-state table, which BookProvider matches as code 1.
 */
package com.google.book.tianzhubian;

import android.net.Uri;

public final class StateUri {
	public static final Uri uri = Uri.parse(String.format("content://%1$s/%2$s",
			"com.google.book.tianzhubian.provider", "state"));
}
