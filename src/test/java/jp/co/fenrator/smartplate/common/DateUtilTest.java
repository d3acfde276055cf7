/*
 * Robolectric tests of the DateUtil and Util conversions between entered dates, display strings
 * and RFC 2822 strings, including the whole-day bounds of each preset range.
 */
package jp.co.fenrator.smartplate.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The date conversions that the analytics and list screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	@Test
	public void dayBoundsOfAnEnteredDate() {
		assertEquals("Tue, 05 Mar 2024 00:00:00", DateUtil.getDateRfc2822Start("2024/03/05"));
		assertEquals("Tue, 05 Mar 2024 23:59:59", DateUtil.getDateRfc2822End("2024/03/05"));
		// Input that can't be parsed gives an empty string, not an exception.
		assertEquals("", DateUtil.getDateRfc2822Start("not a date"));
	}

	@Test
	public void rfcAndDisplayFormsRoundTrip() {
		// list screens show the stored date, the analytics screens send it back
		String shown = Util.convertRfc2822toDate1("", "Tue, 05 Mar 2024 13:04:05");
		assertEquals("2024/03/05 13:04:05", shown);
		assertEquals("Tue, 05 Mar 2024 13:04:05", Util.convertRfc2822toDate("", shown));
		assertEquals("2024/03/05 13:04:05", DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", "Tue, 05 Mar 2024 13:04:05 +0000"));
		// substring(2, 10) drops the first two digits of the year, for example "2024/03/05" gives
		// "24/03/05".
		assertEquals("24/03/05", DateUtil.convertRfc2822toDateWithoutTime("yyyy/MM/dd HH:mm:ss", "Tue, 05 Mar 2024 13:04:05 +0000", java.util.Locale.US).substring(2, 10));
	}

	@Test
	public void realTimeHour24IsMidnight() {
		String rfc = DateUtil.getDateRfc2822ForRealTime("2024/03/05 24:10:00");
		// In "Tue, 05 Mar 2024 00:10:00", characters 17 and 18 are the hour, so hour 24 comes out
		// as 00.
		assertEquals("00", rfc.substring(17, 19));
	}

	@Test
	public void presetRangesAreWholeDays() {
		for (int kind = 1; kind <= 11; kind++) {
			String bound = DateUtil.getDateRfc2822StartCustom(kind);
			// For example, kinds 5, 7, 9 and 11 must end at 23:59:59, while kinds 1 to 4, 6, 8 and
			// 10 must end at 00:00:00.
			String time = kind > 3 && kind % 2 == 1 ? "23:59:59" : "00:00:00";
			assertTrue(kind + ": " + bound, bound.endsWith(time));
		}
		// last week ends before this week starts
		Calendar lastEnd = DateUtil.toCalendar(Util.convertRfc2822toDate1("", DateUtil.getDateRfc2822StartCustom(7)));
		Calendar thisStart = DateUtil.toCalendar(Util.convertRfc2822toDate1("", DateUtil.getDateRfc2822StartCustom(10)));
		assertTrue(lastEnd.before(thisStart));
	}
}
