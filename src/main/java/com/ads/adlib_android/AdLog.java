/*
 * Static wrappers that map info, debug and trace to Log.i, Log.d and Log.v, passing tag and
 * message through unchanged.
 */
package com.ads.adlib_android;

import android.util.Log;

/**
 * The ad library's logging, through android.util.Log.
 */
public final class AdLog {

	public static void info(final String tag, final String msg) {
		Log.i(tag, msg);
	}

	public static void debug(final String tag, final String msg) {
		Log.d(tag, msg);
	}

	public static void trace(final String tag, final String msg) {
		Log.v(tag, msg);
	}
}
