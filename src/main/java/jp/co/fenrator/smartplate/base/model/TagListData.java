/*
 * Holds a status, tag entries, labels and two count fields.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class TagListData {
	public int all;
	public StatusData status;
	public List<TagListUnitData> tags;
	public List<LabelData> labels;
	public int total;
}
