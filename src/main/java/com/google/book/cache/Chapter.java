/*
 * Immutable chapter record holding its id attribute and display name.
 */
package com.google.book.cache;

public final class Chapter {
	public final String id;
	public final String name;

	public Chapter(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
