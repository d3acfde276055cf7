/*
 * One weekly entry: URL, optional memo, source index, per-day flags.
 */
package jp.co.fenrator.smartplate.bookmark;

public class BookmarkAddWeekData {
	public int[] days = new int[BookmarkAddWeekActivity.MAX_COUNT];
	public String url;
	public String memo;
	public int weekId;
}
