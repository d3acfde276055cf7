/*
 * Bookmark list result: a status and a total number alongside the list.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class BookmarkGetData {
	public StatusData status;
	public List<BookmarkData> bookmarks;
	public int total_number;

}
