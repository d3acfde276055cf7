/*
 * Plain holder for one content-list row, with getters and setters over public fields. kind tells a
 * label row (0) from a content row (1), and labelId uses "0" for all and "-1" for unselected. url
 * has only a setter, so it is read through the public field.
 */
package jp.co.fenrator.smartplate.base.model;

/**
 * One row of a content list: a label row (kind 0) or a content row (kind 1).
 */
public class ContentPlateCommonData {
	public int kind;
	public String label;
	/** "0": all, "-1": unselected */
	public String labelId;
	/**
	 * Numeric content id; the history dialog turns it into the text ID extra for the detail
	 * screen.
	 */
	public int cid;
	public String name;
	public String type;
	public String thumbnail;
	public String url;

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
