/*
 * Holds a status, a list of tags, a total count and a url.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class TagGetData {
	public StatusData status;
	public List<TagData> tags;
	public int total_number;
	public String url;
}
