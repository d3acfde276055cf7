package jp.co.fenrator.smartplate.base.model;

/**
 * One content (bookmark) of a bookmark get response.
 */
public class BookmarkData {
	public int id;
	public String name;
	public String url;
	public String type;
	public String image;
	public String cdate;
}
