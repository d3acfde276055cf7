/*
 * Holds a status, content list entries, two count fields and the label list.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class ContentListData {
	public StatusData status;
	public int total_number;
	public List<ContentListUnitData> contents;
	public int all;
	public List<LabelData> labels;
}
