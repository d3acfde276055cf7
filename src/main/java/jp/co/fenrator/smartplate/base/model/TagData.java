package jp.co.fenrator.smartplate.base.model;

import java.io.Serializable;

/**
 * One plate as returned by the tag API; also sent with the plate update broadcast.
 */
public class TagData implements Serializable {
	private int id;
	private String tag;
	private String name;
	private int bookmark_id;
	private int available;
	private String cdate;
	private String icon;

	public int getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}

	public String getName() {
		return name;
	}

	public int getBookmarkId() {
		return bookmark_id;
	}

	public int getAvailable() {
		return available;
	}

	public String getCdate() {
		return cdate;
	}

	public String getIcon() {
		return icon;
	}
}
