/*
 * Groups the four analytics home results, content and tag lists and tops, under one status.
 */
package jp.co.fenrator.smartplate.base.model;

/**
 * アナリティクスホームデータ
 *
 */
public class AnalyticsHomeData {

	public StatusData          status;

	public AnalyticsListData analyticsContentList;

	public AnalyticsTopData analyticsContentTop;

	public AnalyticsTopData analyticsTagTop;

	public AnalyticsListData analyticsTagList;

}
