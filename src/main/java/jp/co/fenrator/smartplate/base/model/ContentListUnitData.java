/*
 * One entry of a content list: id, name, url, type and image.
 */
package jp.co.fenrator.smartplate.base.model;

public class ContentListUnitData {
	public int id;
	public String name;
	public String url;
	public String type;
	public String image;
}
