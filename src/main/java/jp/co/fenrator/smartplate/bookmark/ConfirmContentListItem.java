/*
 * Plain holder for one confirmation row; the adapter reads txt, url, icon and memo.
 */
package jp.co.fenrator.smartplate.bookmark;

/**
 * Confirm list item.
 *
 */
public class ConfirmContentListItem {
	public String txt;
	public String url;
	public String icon;
	public String itemBgColor;
	public String margin;

	public String memo;
}
