/*
 * Plain holder of one tag entry: id, tag and name as strings.
 */
package jp.co.fenrator.smartplate.base.model;

/**
 * 検索結果一覧意地の際に表示するタグの一覧
 *
 */
public class AnalyticsSearchListData {
	public String id;
	public String tag;
	public String name;
}
