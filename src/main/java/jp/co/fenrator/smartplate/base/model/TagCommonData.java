package jp.co.fenrator.smartplate.base.model;

import jp.co.fenrator.smartplate.common.Util;

/**
 * One row of a plate list: a label row (kind 0) or a plate row (kind 2).
 */
public class TagCommonData {
	public int kind;
	public String label;
	public String labelId;
	public int tid;
	public String name;
	/** plate code */
	public String tag;
	/** linked content id; blank or "0" when none */
	public String cid;
	public String icon;
	public String cdate;
	public boolean isSelected;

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

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	/**
	 * URL of the plate, made from its code.
	 */
	public String getTagUrl() {
		return Util.getTagUrl(tag);
	}
}
