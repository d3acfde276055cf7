/*
 * Pairs a locale with a count string and offers that count formatted.
 */
package jp.co.fenrator.smartplate.base.model;

import jp.co.fenrator.smartplate.common.TextUtil;

public class AnalyticsTotalCountLocaleData {
	//    - locale	String（文字列）	任意	任意	国名（ja/us/cn）
	//    - count	String（文字列）	任意	任意	件数

	public String locale;
	public String count;

	/**
	 * Parses count and passes it to TextUtil.commaSet, so "1234" goes in as 1234; a null,
	 * non-numeric or overflowing count is caught and returns an empty string.
	 */
	public String getCountWithComma() {

		try {
			int targetCount = Integer.parseInt(count);
			return TextUtil.commaSet(targetCount);
		} catch (Exception e) {
			return "";
		}
	}

	static AnalyticsTotalCountLocaleData demo() {
		AnalyticsTotalCountLocaleData self = new AnalyticsTotalCountLocaleData();
		self.locale = "Plate Name";
		self.count = "100";
		return self;
	}
}
