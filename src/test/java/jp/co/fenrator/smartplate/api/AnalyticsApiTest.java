package jp.co.fenrator.smartplate.api;

import static org.junit.Assert.assertEquals;


import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jp.co.fenrator.smartplate.base.model.AnalyticsDetailData;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailOption;
import jp.co.fenrator.smartplate.base.model.AnalyticsEveryHourData;
import jp.co.fenrator.smartplate.base.model.AnalyticsEveryMinuteData;
import jp.co.fenrator.smartplate.base.model.AnalyticsListData;
import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.common.Util;

/**
 * The analytics of plate accesses: browsers request the plate URLs of the seed cloud user `team`
 * (SP.10001.1000001 opens "Welcome page"), then ApiAnalytics is called as the analytics screens
 * call it, on a device in Tokyo (UTC+9). Each test dates its accesses on a day of its own.
 */
public class AnalyticsApiTest extends StandInApiTest {

	private static final String ANDROID = "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 Chrome/120.0 Mobile Safari/537.36";
	private static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 Mobile/15E148";
	private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");

	private TimeZone deviceZone;

	@Before
	public void inTokyo() throws Exception {
		deviceZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(TOKYO));
		loginCloud("team", "team1234");
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(deviceZone);
	}

	/**
	 * A browser requests the plate URL (access N NFC, Q QR code) with the visitor cookie it holds,
	 * if any; the recorded access is dated back to the given Tokyo time. Answers the visitor cookie.
	 */
	private String tap(String plate, String access, String agent, String language, String cookie, String tokyoTime) throws Exception {
		int recorded = state.accesses.size();
		HttpURLConnection http = (HttpURLConnection) new URL("http://plate.id/SP10001" + access + plate).openConnection();
		http.setInstanceFollowRedirects(false);
		http.setRequestProperty("User-Agent", agent);
		http.setRequestProperty("Accept-Language", language);
		if (cookie != null) {
			http.setRequestProperty("Cookie", cookie);
		}
		http.getResponseCode();
		String set = http.getHeaderField("Set-Cookie");
		http.disconnect();
		assertEquals(recorded + 1, state.accesses.size());
		state.accesses.get(recorded).time = LocalDateTime.parse(tokyoTime).atZone(TOKYO).toInstant().toEpochMilli();
		return set == null ? cookie : set.split(";")[0];
	}

	@Test
	public void countsPerDay() throws Exception {
		String visitor = tap("1000001", "N", ANDROID, "ja-JP,ja;q=0.9", null, "2024-03-05T00:10:00");
		tap("1000001", "Q", ANDROID, "ja-JP,ja;q=0.9", visitor, "2024-03-05T23:50:00");
		tap("1000001", "Q", IPHONE, "en-US", null, "2024-03-06T08:00:00");
		tap("1000001", "N", IPHONE, "en-US", null, "2024-03-07T00:00:00");

		// AnalyticsIndividualActivity.getAnalyticsDay, a period set: one plate from 4 to 6 March
		ApiAnalytics.ApiAnalyticsParams p = new ApiAnalytics.ApiAnalyticsParams();
		p.setDataAnalyticsTagDetail("SP.10001.1000001", DateUtil.getDateRfc2822Start("2024/03/04"), DateUtil.getDateRfc2822End("2024/03/06"), "", "",
				new AnalyticsDetailOption());
		AnalyticsDetailData.AnalyticsDetailTag tag = ((AnalyticsDetailData) call(new ApiAnalytics(context, 120, this, 120, p))).analytics.tag_data.get(0);
		assertEquals(1, tag.total_count_nfc);
		assertEquals(2, tag.total_count_qr);
		assertEquals(3, tag.dates.size());
		assertEquals("24/03/04", tag.dates.get(0).getFormatDateGraph());
		assertEquals(0, tag.dates.get(0).count);
		assertEquals(2, tag.dates.get(1).count);
		assertEquals("24/03/06", tag.dates.get(2).getFormatDateGraph());
		assertEquals(1, tag.dates.get(2).count);
		assertEquals("ja-JP", tag.total_count_locale.get(0).locale);
	}

	@Test
	public void countsPerHourOfTheDevice() throws Exception {
		tap("1000001", "N", ANDROID, "ja-JP", null, "2024-03-12T10:15:00");
		tap("1000001", "Q", IPHONE, "en-US", null, "2024-03-12T10:47:00");
		tap("1000001", "N", ANDROID, "ja-JP", null, "2024-03-12T23:30:00");
		tap("1000001", "N", ANDROID, "ja-JP", null, "2024-03-13T00:30:00");

		// AnalyticsIndividualActivity.getAnalyticsHour for 12 March
		String startB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822Start("2024/03/12") + " +0000");
		String endB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822End("2024/03/12") + " +0000");
		ApiAnalytics.ApiAnalyticsParams p = new ApiAnalytics.ApiAnalyticsParams();
		p.setDataAnalyticsEveryHour(Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB), Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endB),
				"0", "SP.10001.1000001", "", "", "", new AnalyticsDetailOption());
		AnalyticsEveryHourData data = (AnalyticsEveryHourData) call(new ApiAnalytics(context, 130, this, 130, p));
		assertEquals(2, data.total_count_nfc);
		assertEquals(1, data.total_count_qr);
		// setData: the UTC hours shifted by the device's offset in whole hours
		int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60 / 60;
		assertEquals(2, sum(DateUtil.getUnitData(data.hour_data, offset, 10)));
		assertEquals(1, sum(DateUtil.getUnitData(data.hour_data, offset, 23)));
		assertEquals(0, sum(DateUtil.getUnitData(data.hour_data, offset, 0)));
	}

	private static int sum(List<AnalyticsEveryHourData.Unit> units) {
		return units.stream().mapToInt(u -> Integer.parseInt(u.count)).sum();
	}

	@Test
	public void countsPerMinuteOfAnHour() throws Exception {
		tap("1000001", "N", ANDROID, "ja-JP", null, "2024-03-15T10:15:00");
		tap("1000001", "Q", ANDROID, "ja-JP", null, "2024-03-15T10:15:40");
		tap("1000001", "N", IPHONE, "en-US", null, "2024-03-15T10:47:00");
		tap("1000001", "N", IPHONE, "en-US", null, "2024-03-15T11:15:00");

		// AnalyticsEveryHourActivity opens the minutes of the hour bar 10 (startB + 600 to + 659:59)
		String startB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822Start("2024/03/15") + " +0000");
		ApiAnalytics.ApiAnalyticsParams p = new ApiAnalytics.ApiAnalyticsParams();
		p.setDataAnalyticsEveryMinute(Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB, 600, 0), Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB, 659, 59),
				"0", "SP.10001.1000001", "", "", "", new AnalyticsDetailOption());
		AnalyticsEveryMinuteData data = (AnalyticsEveryMinuteData) call(new ApiAnalytics(context, 140, this, 140, p));
		assertEquals(2, data.total_count_nfc);
		assertEquals(1, data.total_count_qr);
		// setData: the minutes as they come
		assertEquals(2, minuteSum(data.minute_data._15));
		assertEquals(1, minuteSum(data.minute_data._47));
		assertEquals(0, minuteSum(data.minute_data._0));
	}

	private static int minuteSum(List<AnalyticsEveryMinuteData.Unit> units) {
		return units.stream().mapToInt(u -> Integer.parseInt(u.count)).sum();
	}

	@Test
	public void rankingFilteredByOsAndRepeatVisitors() throws Exception {
		String android = tap("1000001", "N", ANDROID, "ja-JP", null, "2024-03-20T09:00:00");
		tap("1000001", "Q", ANDROID, "ja-JP", android, "2024-03-20T09:05:00");
		tap("1000002", "N", ANDROID, "ja-JP", android, "2024-03-20T09:10:00");
		tap("1000002", "Q", ANDROID, "ja-JP", android, "2024-03-20T09:15:00");
		String iphone = tap("1000003", "Q", IPHONE, "en-US", null, "2024-03-20T09:20:00");
		tap("1000003", "Q", IPHONE, "en-US", iphone, "2024-03-20T09:25:00");

		// AnalyticsTopActivity: the plate ranking of a day, only Android (os a) and repeat visitors (uu rep)
		AnalyticsDetailOption option = new AnalyticsDetailOption();
		option.os = "a";
		option.uu = "rep";
		ApiAnalytics.ApiAnalyticsParams p = new ApiAnalytics.ApiAnalyticsParams();
		p.setDataAnalyticsList(DateUtil.getDateRfc2822Start("2024/03/20"), DateUtil.getDateRfc2822End("2024/03/20"), 0, 20, " desc ", "", "", option);
		AnalyticsListData.AnalyticsDetail list = ((AnalyticsListData) call(new ApiAnalytics(context, 105, this, 105, p))).analytics;
		assertEquals(2, list.total);
		assertEquals("SP.10001.1000002", list.tag_data.get(0).plate);
		assertEquals(2, list.tag_data.get(0).total);
		assertEquals("SP.10001.1000001", list.tag_data.get(1).plate);
		assertEquals(0, list.tag_data.get(1).nfc);
		assertEquals(1, list.tag_data.get(1).qr);
	}
}
