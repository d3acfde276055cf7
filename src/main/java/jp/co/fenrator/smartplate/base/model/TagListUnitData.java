/*
 * One tag list entry: id, name, tag, bookmark id, date and icon.
 */
package jp.co.fenrator.smartplate.base.model;

public class TagListUnitData {
	public int id;
	public String name;
	public String tag;
	public String bookmark_id;
	public String cdate;
	public String icon;
}
