/*
 * Builds and converts the date strings used by the analytics screens: starts and ends for preset
 * periods, RFC2822-style text, display formats and the per-hour lookup. Each call makes its own
 * SimpleDateFormat in Locale.US, so day and month names stay English whatever the device language.
 * Most conversions return an empty string, or the input, when parsing fails instead of throwing.
 */
package jp.co.fenrator.smartplate.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import jp.co.fenrator.smartplate.base.model.AnalyticsEveryHourData;

/**
 * 日付ユーティリティ
 * "Rfc2822" strings here are "EEE, dd MMM yyyy HH:mm:ss" (Locale.US) without a zone: the device's
 * wall-clock time, sent to the analytics API together with tz (the device zone id).
 */
public class DateUtil {

	/**
	 * The quoted times in the START and END patterns are written literally, so any moment formats
	 * as that day's 00:00:00 or 23:59:59.
	 */
	private final static String RFC2822 = "EEE, dd MMM yyyy HH:mm:ss";
	private final static String RFC2822_START = "EEE, dd MMM yyyy '00:00:00'";
	private final static String RFC2822_END = "EEE, dd MMM yyyy '23:59:59'";
	private final static String DATE = "yyyy/MM/dd";
	private final static String DATE_TIME = "yyyy/MM/dd HH:mm:ss";

	// 時間単位のグラフのラベル
	public static String[] mTimes = new String[24];
	// 分単位のグラフのラベル
	public static String[] mMinutes = new String[60];

	static {
		// Labels are just the numbers: mTimes "0" to "23", mMinutes "0" to "59".
		for (int i = 0; i < mTimes.length; i++) {
			mTimes[i] = String.valueOf(i);
		}
		for (int i = 0; i < mMinutes.length; i++) {
			mMinutes[i] = String.valueOf(i);
		}
	}

	/**
	 * A new formatter per call, since SimpleDateFormat keeps mutable state and can't be shared
	 * across threads.
	 */
	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * 今日の日付（yyyy/MM/dd）
	 */
	public static String getDate() {
		return format(new Date(), DATE);
	}

	/**
	 * 現在日時
	 */
	public static String getDateRfc2822() {
		return format(new Date(), RFC2822);
	}

	/**
	 * 今日の終わり（23:59:59）
	 */
	public static String getDateRfc2822End() {
		return format(new Date(), RFC2822_END);
	}

	/**
	 * 指定日（yyyy/MM/dd）の始まり（00:00:00）
	 */
	public static String getDateRfc2822Start(String date) {
		// Returns "" when the text isn't yyyy/MM/dd.
		try {
			return format(new SimpleDateFormat(DATE, Locale.US).parse(date), RFC2822_START);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 指定日（yyyy/MM/dd）の終わり（23:59:59）
	 */
	public static String getDateRfc2822End(String date) {
		try {
			return format(new SimpleDateFormat(DATE, Locale.US).parse(date), RFC2822_END);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 期間指定の開始・終了
	 * 1:過去7日間の開始 2:今日の開始 3:過去30日間の開始
	 * 4/5:先月の開始/終了 6/7:先週の開始/終了 8/9:今月の開始/終了 10/11:今週の開始/終了
	 */
	public static String getDateRfc2822StartCustom(int kind) {
		// Kind 2 and any unlisted kind fall to the default, today's start; kind 1 starts six days
		// back, so with today the range covers seven days.
		switch (kind) {
		case 1:
			return getDaysAgo(6);
		case 3:
			return getDaysAgo(29);
		case 4:
			return getPrevOrNextMonth(-1, 4);
		case 5:
			return getPrevOrNextMonth(-1, 5);
		case 6:
			return getPrevOrNextWeek(-1, 6);
		case 7:
			return getPrevOrNextWeek(-1, 7);
		case 8:
			return getPrevOrNextMonth(0, 4);
		case 9:
			return getPrevOrNextMonth(0, 5);
		case 10:
			return getPrevOrNextWeek(0, 6);
		case 11:
			return getPrevOrNextWeek(0, 7);
		default:
			return getDaysAgo(0);
		}
	}

	private static String getDaysAgo(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -days);
		return format(cal.getTime(), RFC2822_START);
	}

	/**
	 * 今月からoffsetヶ月ずらした月の開始（kind 4）/終了（kind 5）
	 */
	public static String getPrevOrNextMonth(int offset, int kind) {
		Calendar cal = Calendar.getInstance();
		// The day is set to 1 before the month moves, so the 31st doesn't roll over; from 31
		// March, offset -1 gives 1 February, not 3 March.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, offset);
		if (kind == 5) {
			// Kind 5 jumps to the last day of that month, e.g. 29 for February in a leap year.
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			return format(cal.getTime(), RFC2822_END);
		}
		return format(cal.getTime(), RFC2822_START);
	}

	/**
	 * 今週からoffset週ずらした週の開始（kind 6）/終了（kind 7）
	 */
	public static String getPrevOrNextWeek(int offset, int kind) {
		Calendar cal = Calendar.getInstance();
		// Days since the start of this week in the device locale; a Wednesday with a Sunday start
		// gives (4 - 1 + 7) % 7 = 3, so offset -1 moves back 7 + 3 = 10 days to the previous
		// Sunday.
		int diff = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
		cal.add(Calendar.DATE, offset * 7 - diff);
		if (kind == 7) {
			// The week ends six days after its start.
			cal.add(Calendar.DATE, 6);
			return format(cal.getTime(), RFC2822_END);
		}
		return format(cal.getTime(), RFC2822_START);
	}

	/**
	 * 送信前に日時を正規の書式に整える（曜日・桁あふれを補正）
	 */
	public static String adjustRfc2822Date(String rfc2822) {
		// Parsing is lenient, so reformatting rolls an overflowing field over, e.g. day 32 of
		// January becomes 1 February; text that can't be parsed is returned unchanged.
		try {
			SimpleDateFormat format = new SimpleDateFormat(RFC2822, Locale.US);
			return format.format(format.parse(rfc2822));
		} catch (Exception e) {
			return rfc2822;
		}
	}

	/**
	 * リアルタイム用 "yyyy/MM/dd kk:mm:ss"（24時は0時）から変換
	 */
	public static String getDateRfc2822ForRealTime(String date) {
		try {
			// kk reads hours 1 to 24, and 24:00:00 is read as 00:00:00 of the same date.
			return format(new SimpleDateFormat("yyyy/MM/dd kk:mm:ss", Locale.US).parse(date), RFC2822);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * RFC2822の日時を書かれたままの時刻で書式変換（ゾーンは無視）
	 */
	public static String convertRfc2822toDate(String outputFormat, String rfc2822) {
		String date = "";
		if (rfc2822 == null || "".equals(rfc2822)) {
			return date;
		}

		try {
			// Reading and writing both in UTC cancels any zone shift, so the clock time printed is
			// the one written; a text at 09:00:00 formatted with "HH:mm" gives "09:00".
			TimeZone utc = new SimpleTimeZone(0, "UTC");
			SimpleDateFormat format = new SimpleDateFormat(RFC2822, Locale.US);
			format.setTimeZone(utc);
			SimpleDateFormat format2 = new SimpleDateFormat(outputFormat, Locale.US);
			format2.setTimeZone(utc);
			date = format2.format(format.parse(rfc2822));
		} catch (Exception e) {

		}

		return date;
	}

	/**
	 * RFC2822の日時を端末のタイムゾーンに合わせて変換（ゾーンなしは端末時刻とみなす）
	 * outputFormatが空の場合は "yyyy/MM/dd HH:mm:ss"
	 */
	public static String convertRfc2822toDateAddTz(String outputFormat, String rfc2822) {
		String date = "";
		if (rfc2822 == null || "".equals(rfc2822)) {
			return date;
		}
		if (TextUtil.stringIsNullOrBlank(outputFormat)) {
			outputFormat = DATE_TIME;
		}

		try {
			Date dt;
			try {
				// A trailing zone offset is honoured first; text without one is read in the device
				// zone, and the output is in the device zone either way.
				dt = new SimpleDateFormat(RFC2822 + " Z", Locale.US).parse(rfc2822);
			} catch (ParseException e) {
				dt = new SimpleDateFormat(RFC2822, Locale.US).parse(rfc2822);
			}
			date = new SimpleDateFormat(outputFormat, Locale.US).format(dt);
		} catch (Exception e) {

		}

		return date;
	}

	/**
	 * RFC2822の日時の日付部分のみ（yyyy/MM/dd）
	 */
	public static String convertRfc2822toDateWithoutTime(String outputFormat, String rfc2822, Locale locale) {
		String date = "";
		if (rfc2822 == null || "".equals(rfc2822)) {
			return date;
		}

		try {
			TimeZone utc = new SimpleTimeZone(0, "UTC");
			SimpleDateFormat format = new SimpleDateFormat(RFC2822, Locale.US);
			format.setTimeZone(utc);
			SimpleDateFormat format2 = new SimpleDateFormat(outputFormat, locale);
			format2.setTimeZone(utc);
			date = format2.format(format.parse(rfc2822));
			// Keeps only what comes before the first space, so a pattern with a time part yields
			// just the date.
			if (date.indexOf(" ") > 0) {
				date = date.substring(0, date.indexOf(" "));
			}
		} catch (Exception e) {

		}

		return date;
	}

	/**
	 * "yyyy/MM/dd HH:mm:ss" をそのままの時刻（UTC扱い）でCalendarにする
	 * Util.convertRfc2822toDate* はこれをUTCで書き出すため、時刻は変わらない
	 */
	public static Calendar toCalendar(String date) {
		// UTC on both sides gives back the fields as written; returns null when the text isn't
		// yyyy/MM/dd HH:mm:ss.
		TimeZone utc = new SimpleTimeZone(0, "UTC");
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.US);
		format.setTimeZone(utc);
		Calendar cal = Calendar.getInstance(utc, Locale.US);
		try {
			cal.setTime(format.parse(date));
		} catch (ParseException e) {
			return null;
		}
		return cal;
	}

	/**
	 * 端末の時刻hour時のデータ（サーバーの時間別データはUTCの0〜23時）
	 * offsetは端末のUTCとの時差（時間）
	 */
	public static List<AnalyticsEveryHourData.Unit> getUnitData(AnalyticsEveryHourData.HourData hourData, int offset, int hour) {
		List<AnalyticsEveryHourData.Unit> list = null;
		if (hourData != null) {
			List<List<AnalyticsEveryHourData.Unit>> hours = Arrays.asList(hourData._0, hourData._1, hourData._2, hourData._3, hourData._4, hourData._5,
					hourData._6, hourData._7, hourData._8, hourData._9, hourData._10, hourData._11, hourData._12,
					hourData._13, hourData._14, hourData._15, hourData._16, hourData._17, hourData._18, hourData._19,
					hourData._20, hourData._21, hourData._22, hourData._23);
			// Maps the device hour to the UTC slot; the double modulo keeps negative values in 0
			// to 23, e.g. hour 2 at offset 9 gives ((2 - 9) % 24 + 24) % 24 = 17.
			list = hours.get(((hour - offset) % 24 + 24) % 24);
		}
		// No hourData or an empty slot gives an empty list, so callers never get null.
		if (list == null) {
			list = new ArrayList<AnalyticsEveryHourData.Unit>();
		}
		return list;
	}
}
