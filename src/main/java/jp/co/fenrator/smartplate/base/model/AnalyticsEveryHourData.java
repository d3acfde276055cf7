/*
 * Hourly analytics: NFC and QR totals, locale and type breakdowns, and one Unit list per hour
 * index in HourData. Unit counts are strings, unlike the int totals, so they need parsing before
 * they are summed.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

public class AnalyticsEveryHourData {

	public StatusData            status;

	public int                   total_count_nfc;

	public int                   total_count_qr;

	public List<AnalyticsTotalCountLocaleData> total_count_locale;

	public List<AnalyticsTotalCountTypeData> total;

	public HourData hour_data;

	public class HourData {

		/**
		 * These are twenty-four separate fields, _0 through _23, not an array; any field left
		 * unset is null.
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

	}

	public class Unit {

		public String name;

		public String count;

	}
}
