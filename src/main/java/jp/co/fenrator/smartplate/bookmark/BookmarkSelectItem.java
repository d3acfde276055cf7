/*
 * Holds one selectable function in a bookmark list: its id, icon resource, title, description and
 * whether it is released, all set once by the constructor.
 */
package jp.co.fenrator.smartplate.bookmark;

/**
 * Bookmark list item
 *
 */
public class BookmarkSelectItem {
	public int funcId;
	public int iconResId;
	public String title;
	public String description;
	public boolean isReleased;

	public BookmarkSelectItem(int funcId, int iconResId, String title, String description,
			boolean isReleased) {
		this.funcId = funcId;
		this.iconResId = iconResId;
		this.title = title;
		this.description = description;
		this.isReleased = isReleased;
	}
}
