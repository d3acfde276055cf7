/*
 * Analytics list result: a status and an AnalyticsDetail with the first access date, a total, and
 * per-content and per-tag rows of QR, NFC and total counts. getFirsrAccessLocaled turns
 * first_access into a date of at most ten characters for display.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;

/**
 * アナリティクスデータ（一覧）
 *
 */
public class AnalyticsListData {

	public StatusData status;

	public AnalyticsDetail analytics;

	public AnalyticsDetail getInstanceDetail() {
		return new AnalyticsDetail();
	}

	public static class AnalyticsDetail {
		public String first_access;

		public int total;

		public List<AnalyticsDetailContents> contents_data;

		public List<AnalyticsDetailTag> tag_data;

		/**
		 * 集計を開始した日付を返す<br/>
		 * コントロールに合わせてサイズを抽出（yyyy-MM-dd）
		 * @return 日付文字列
		 */
		public String getFirsrAccessLocaled()
		{
			// A blank or missing first_access falls back to DateUtil.getDateRfc2822StartCustom(2)
			// instead of being localized.
			if(TextUtil.stringIsNullOrBlank(first_access)) {
				return DateUtil.getDateRfc2822StartCustom(2);
			}
			String localeCdate = Util.cdateLocaled(first_access);
			// Keeps the first 10 characters, so yyyy-MM-dd HH:mm:ss becomes yyyy-MM-dd; shorter
			// text gives an empty string rather than an exception.
			return localeCdate.length() >= 10 ? localeCdate.substring(0, 10) : "";
		}
	}

	public static class AnalyticsDetailContents {

		public int     bookmark_id;
		public int     qr;
		public int     nfc;
		public int     total;
		public String  icon;
		public String  contents;
		public String  name;
	}

	public static class AnalyticsDetailTag {

		public String plate;
		public String name;
		public int    qr;
		public int    nfc;
		public int    total;
		public String icon;
	}
}
