/*
 * Per-content analytics: a status and an AnalyticsDetail with tag and content breakdowns by NFC
 * and QR totals, locale, action type and date. The demo factories build a filled sample tree level
 * by level, each calling the demo of the level below, so there is data without a server response.
 * AnalyticsDetailDate formats its raw date through DateUtil for list and graph display.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.fenrator.smartplate.common.DateUtil;

/**
 * アナリティクスデータ（1コンテンツ）
 *
 */
public class AnalyticsDetailData {
	/**
	 * This field is static, so one value is shared by every instance of this class.
	 */
	public static String nowMonth = "";
	public StatusData status;
	public AnalyticsDetail analytics;

	/**
	 * Combines AnalyticsDetail.demo() and StatusData.demo() into one complete sample object.
	 */
	public static AnalyticsDetailData demo() {
		AnalyticsDetailData self = new AnalyticsDetailData();
		self.analytics = AnalyticsDetail.demo();
		self.status = StatusData.demo();
		return self;
	}

	/**
	 * 収集したデータ
	 *
	 */
	public static class AnalyticsDetail {
		public List<AnalyticsDetailTag>     tag_data;
		public List<AnalyticsDetailContent> content_data;

		static AnalyticsDetail demo() {
			AnalyticsDetail self = new AnalyticsDetail();
			// Arrays.asList gives a fixed-size list, so adding or removing tags later throws
			// UnsupportedOperationException; content_data stays null in the demo.
			self.tag_data = Arrays.asList(AnalyticsDetailTag.demo(), AnalyticsDetailTag.demo());
			return self;
		}
	};

	/**
	 * アクション単位の集計したデータ
	 */
	public static class AnalyticsDetailContent {
		public String                               plate; // コンテンツの名前
		public int                                  total_count_nfc;
		public int                                  total_count_qr;
		public List<AnalyticsDetailDate>            dates;
		public List<AnalyticsTotalCountTypeData>    total_count_type;
		public List<AnalyticsTotalCountTypeData>    total_count;
		public List<AnalyticsTotalCountLocaleData>  total_count_locale;
	}

	public static class AnalyticsDetailTag {
		public String                              plate;
		public int                                 id;
		public int                                 total_count_nfc;
		public int                                 total_count_qr;
		public List<AnalyticsTotalCountLocaleData> total_count_locale;
		public List<AnalyticsDetailDate>           dates;
		public List<AnalyticsTotalCountTypeData>   total_count_type;
		public List<AnalyticsTotalCountTypeData>   total_count;

		/**
		 * Gives three demo entries to each count list; dates is left null.
		 */
		static AnalyticsDetailTag demo() {
			AnalyticsDetailTag self = new AnalyticsDetailTag();
			self.id = 100;
			self.plate = "Plate Name";
			self.total_count_nfc = 100;
			self.total_count_qr = 100;
			self.total_count_type = Arrays.asList(AnalyticsTotalCountTypeData.demo(), AnalyticsTotalCountTypeData.demo(), AnalyticsTotalCountTypeData.demo());
			self.total_count = Arrays.asList(AnalyticsTotalCountTypeData.demo(), AnalyticsTotalCountTypeData.demo(), AnalyticsTotalCountTypeData.demo());
			self.total_count_locale = Arrays.asList(AnalyticsTotalCountLocaleData.demo(), AnalyticsTotalCountLocaleData.demo(), AnalyticsTotalCountLocaleData.demo());
			return self;
		}
	}

	/**
	 * 集計した値
	 */
	public static class AnalyticsDetailDate implements java.io.Serializable {
		public String date;
		public int    count;

		/**
		 * Passes the raw date, the full pattern and the default locale to DateUtil, so the output
		 * depends on the device locale.
		 */
		public String getFormatDate() {
			return DateUtil.convertRfc2822toDateWithoutTime("yyyy/MM/dd HH:mm:ss",
					this.date, Locale.getDefault());
		}

		public String getFormatDateGraph() {
			// Keeps characters 2 to 9: text shaped like yyyy/MM/dd HH:mm:ss becomes yy/MM/dd, and
			// text under 10 characters makes substring throw StringIndexOutOfBoundsException.
			return DateUtil.convertRfc2822toDateWithoutTime("yyyy/MM/dd HH:mm:ss",
					this.date, Locale.getDefault()).substring(2, 10);
		}
	}
}
