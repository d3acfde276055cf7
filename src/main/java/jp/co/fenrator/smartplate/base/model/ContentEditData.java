/*
 * Carries the values of one content being edited: several String arrays alongside single strings
 * for tile, period, location and other settings, and supports copying through clone.
 */
package jp.co.fenrator.smartplate.base.model;

import java.io.Serializable;

public class ContentEditData implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public int contentId;
	public String contentName;
	public String[] contentTilesLinkTexts;
	public String[] contentUrls;
	public String[] startTime;
	public String[] endTime;
	public String contentImageUriOrigin;
	public String contentImageUri;
	public String[] contentColonText;
	public String code;
	public String contentType;
	public String domain;
	public String[] labelIds;
	public String[] subType;
	public String tilesTitle;
	public String tilesHeader;
	public String tilesBgMode;
	public String tilesBgColor;
	public String start;
	public String end;
	public String gps;
	public String[] contentTilesMargins;
	public String[] contentTilesBGColors;
	public String[] langLocs;
	public String[] labelTexts;
	public String[] contentTilesIcons;
	public String hamb;
	public String coop;

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone gives a shallow copy, so the arrays are shared with the original; assigning
		// a new array keeps them apart, but writing into an element changes both.
		return super.clone();
	}
}
