/*
 * Serializable holder for one bar-graph query and its output: search criteria, the term with start
 * and end, type, dates and counts.
 */
package jp.co.fenrator.smartplate.base.model;

import java.io.Serializable;
import java.util.List;

public class AnalyticsBarBigData implements Serializable {
	// 指定日またはタッグごとの集計
	public int    searchType;
	public String searchName;
	public String searchId;
	public String searchTag;
	public String searchKeyword;
	public String searchLabelId;
	public String searchLabel;
	public String termDisp;

	public int    term;
	public String start;
	public String end;
	public String type;// all/qr/nfc
	/**
	 * allCount and count are strings, so they need parsing before arithmetic.
	 */
	public String allCount;
	public String[] dates;
	public String[] count;

	public List<AnalyticsDetailData.AnalyticsDetailDate> dateObj;
}
