/*
 * Immutable pair of the book's title and author, built by BookCatalog.parse.
 */
package com.google.book.cache;

public final class BookInfo {
	public final String title;
	public final String author;

	public BookInfo(String title, String author) {
		this.title = title;
		this.author = author;
	}
}
