/*
 * Per-minute analytics laid out like the hourly model: NFC and QR totals, locale and type
 * breakdowns, and MinuteData holding one Unit list per minute index. Each Unit pairs a name with a
 * count string, so counts must be parsed before they are summed.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class AnalyticsEveryMinuteData {
	public StatusData status;

	public int total_count_nfc;

	public int total_count_qr;

	public List<AnalyticsTotalCountLocaleData> total_count_locale;

	public List<AnalyticsTotalCountTypeData> total;

	public MinuteData minute_data;

	public class MinuteData {

		/**
		 * These are sixty separate fields, _0 through _59, grouped by tens, with no array. Code
		 * that walks the minutes must name each field, and any field left unset is null.
		 */
		public List<Unit> _0;
		public List<Unit> _1;
		public List<Unit> _2;
		public List<Unit> _3;
		public List<Unit> _4;
		public List<Unit> _5;
		public List<Unit> _6;
		public List<Unit> _7;
		public List<Unit> _8;
		public List<Unit> _9;

		public List<Unit> _10;
		public List<Unit> _11;
		public List<Unit> _12;
		public List<Unit> _13;
		public List<Unit> _14;
		public List<Unit> _15;
		public List<Unit> _16;
		public List<Unit> _17;
		public List<Unit> _18;
		public List<Unit> _19;

		public List<Unit> _20;
		public List<Unit> _21;
		public List<Unit> _22;
		public List<Unit> _23;
		public List<Unit> _24;
		public List<Unit> _25;
		public List<Unit> _26;
		public List<Unit> _27;
		public List<Unit> _28;
		public List<Unit> _29;

		public List<Unit> _30;
		public List<Unit> _31;
		public List<Unit> _32;
		public List<Unit> _33;
		public List<Unit> _34;
		public List<Unit> _35;
		public List<Unit> _36;
		public List<Unit> _37;
		public List<Unit> _38;
		public List<Unit> _39;

		public List<Unit> _40;
		public List<Unit> _41;
		public List<Unit> _42;
		public List<Unit> _43;
		public List<Unit> _44;
		public List<Unit> _45;
		public List<Unit> _46;
		public List<Unit> _47;
		public List<Unit> _48;
		public List<Unit> _49;

		public List<Unit> _50;
		public List<Unit> _51;
		public List<Unit> _52;
		public List<Unit> _53;
		public List<Unit> _54;
		public List<Unit> _55;
		public List<Unit> _56;
		public List<Unit> _57;
		public List<Unit> _58;
		public List<Unit> _59;

	}

	/**
	 * This Unit is a different type from AnalyticsEveryHourData.Unit even though the fields match,
	 * so a list of one cannot be assigned to the other.
	 */
	public class Unit {

		public String name;

		public String count;

	}
}
