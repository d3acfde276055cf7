package jp.co.fenrator.smartplate.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.Chart;
import com.google.android.material.tabs.TabLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.init.LoginActivity;

/**
 * The analytics screens of the cloud user `team`, on a device in Tokyo. Before the
 * screens open, browsers request the URLs of team's plates (the stand-in records each as an
 * access), dated to fixed times:
 *
 * <pre>
 * plate    read  device         language  visitor         query                    day, time
 * 1000001  NFC   Android Pixel  ja-JP     A (new)                                  today 10:15
 * 1000001  QR    Android Pixel  ja-JP     A (repeat)      action=Coupon&Age=20s    today 10:47
 * 1000002  QR    iPhone         en-US     B (new)         action=Coupon&Age=30s    today 10:47
 * 1000002  NFC   iPhone         en-US     B (repeat)      action=Map&Age=20s       3 days ago 09:00
 * 1000003  NFC   Windows        en        C (new)                                  40 days ago 12:00
 * 1000003  NFC   Windows        en        C (repeat)                               yesterday 12:00
 * </pre>
 *
 * So the past 7 days hold 5 accesses: NFC 3, QR 2; Android 2, iOS 2, other 1; new visitors A and
 * B, repeat visitor C.
 */
public class AnalyticsJobsTest extends ScreenTest {

	private static final String ANDROID = "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 Chrome/120.0 Mobile Safari/537.36";
	private static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 Mobile/15E148";
	private static final String WINDOWS = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:120.0) Gecko/20100101 Firefox/120.0";
	private static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");

	/** The day of the taps, in Tokyo: set once with them, so that a run over midnight keeps it */
	private static LocalDate today;
	private TimeZone deviceZone;

	@Before
	public void tapsThenLogIn() throws Exception {
		deviceZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(TOKYO));
		if (today == null) {
			today = LocalDate.now(TOKYO);
			String a = tap("1000001", "N", ANDROID, "ja-JP", null, "", today.atTime(10, 15));
			tap("1000001", "Q", ANDROID, "ja-JP", a, "?action=Coupon&Age=20s", today.atTime(10, 47));
			String b = tap("1000002", "Q", IPHONE, "en-US", null, "?action=Coupon&Age=30s", today.atTime(10, 47));
			tap("1000002", "N", IPHONE, "en-US", b, "?action=Map&Age=20s", today.minusDays(3).atTime(9, 0));
			String c = tap("1000003", "N", WINDOWS, "en", null, "", today.minusDays(40).atTime(12, 0));
			tap("1000003", "N", WINDOWS, "en", c, "", today.minusDays(1).atTime(12, 0));
		}
		logIn("team", "team1234", true);
		// the home screen's own start-up screens
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(deviceZone);
	}

	@Test
	public void j63OverviewOfThePast7Days() {
		ListView list = top().findViewById(android.R.id.list);

		assertEquals("Past 7 days", text(list, R.id.analytics_term_tv));
		assertEquals(DAY.format(today.minusDays(6)) + " - " + DAY.format(today), text(list, R.id.ana_term_tv));
		assertEquals("3", text(list, R.id.active_count_tv));
		assertEquals("5", text(list, R.id.all_count_tv));
		assertEquals(Arrays.asList("0", "0", "0", "1", "0", "1", "3"), bars(view(list, R.id.chart2), 7));
		View types = item(list, R.id.chart_type);
		assertEquals("NFC 3 (60%)", text(types, R.id.name1_tv) + " " + text(types, R.id.count1_tv));
		assertEquals("QR code 2 (40%)", text(types, R.id.name2_tv) + " " + text(types, R.id.count2_tv));
		View users = item(list, R.id.chart_user);
		assertEquals("2 (67%)", text(users, R.id.count1_tv));
		assertEquals("1 (33%)", text(users, R.id.count2_tv));
		View os = item(list, R.id.chart_os);
		assertEquals(Arrays.asList("2 (40%)", "2 (40%)", "1 (20%)"),
				Arrays.asList(text(os, R.id.count1_tv), text(os, R.id.count2_tv), text(os, R.id.count3_tv)));
		View locales = item(list, R.id.loc_1_title_tv);
		assertEquals("Japanese (Japan) 2", text(locales, R.id.loc_1_title_tv) + " " + text(locales, R.id.loc_1_count_tv));
		assertEquals("English 1", text(locales, R.id.loc_3_title_tv) + " " + text(locales, R.id.loc_3_count_tv));
		// custom actions and answers
		assertEquals(Arrays.asList("Coupon", "Map"), texts(item(list, R.id.action_add_lay), R.id.action_name_tv));
		assertEquals(Arrays.asList("2", "1"), texts(item(list, R.id.action_add_lay), R.id.action_count_tv));
		assertEquals("Age: 20s 2, 30s 1", legend(item(list, R.id.custom_pie_lay)));
		// the ranking, then ascending
		assertEquals(Arrays.asList("SP.10001.1000001", "SP.10001.1000002", "SP.10001.1000003"), texts(list, R.id.tag_tv));
		assertEquals(Arrays.asList("2", "2", "1"), texts(list, R.id.tap_count_tv));
		click(list, R.id.sort_ib);
		waitFor(() -> texts(list, R.id.tap_count_tv).equals(Arrays.asList("1", "2", "2")));
		assertEquals("SP.10001.1000003", texts(list, R.id.tag_tv).get(0));

		// per week: the 5 accesses in the weeks from Sunday (one week when the 7 days start on a Sunday)
		click(list, R.id.shuuji_bt);
		Dialog weeks = ShadowDialog.getLatestDialog();
		assertEquals("Weekly", text(weeks.findViewById(R.id.d_title_tv)));
		List<String> perWeek = bars(weeks.findViewById(R.id.chart2), today.getDayOfWeek() == DayOfWeek.SATURDAY ? 1 : 2);
		assertEquals(5, perWeek.stream().mapToInt(Integer::parseInt).sum());
		weeks.dismiss();

		// the locales and the devices in full
		click(list, R.id.locale_list_iv);
		Dialog localeList = ShadowDialog.getLatestDialog();
		assertEquals("Locales: 3", text(localeList.findViewById(R.id.locale_total_count_tv)));
		assertEquals(Arrays.asList("【ja-JP】Japanese (Japan)", "【en-US】English (United States)", "【en】English"),
				texts(localeList.findViewById(android.R.id.list), R.id.device_name_tv));
		localeList.dismiss();
		click(list, R.id.device_list_iv);
		Dialog devices = ShadowDialog.getLatestDialog();
		ListView deviceList = devices.findViewById(android.R.id.list);
		waitFor(() -> deviceList.getAdapter() != null && deviceList.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Pixel 7", "iPhone", "Other"), texts(deviceList, R.id.device_name_tv));
		assertEquals(Arrays.asList("2", "2", "1"), texts(deviceList, R.id.device_count_tv));
	}

	@Test
	public void j64SearchConditionsRefilterTheOverview() {
		AnalyticsTopActivity top = top();
		ListView list = top.findViewById(android.R.id.list);
		click(list, R.id.search_lay);
		AnalyticsSearchActivity search = nextScreen();
		// this month, from iOS and other devices
		((Spinner) search.findViewById(R.id.term_sp)).setSelection(4);
		search.findViewById(R.id.os_android_cb).performClick();
		search.findViewById(R.id.search_ok_bt).performClick();
		assertTrue(search.isFinishing());
		shadowOf(top).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());

		YearMonth month = YearMonth.now(TOKYO);
		waitFor(() -> "This month".equals(text(list, R.id.analytics_term_tv)) && !text(item(list, R.id.chart_user), R.id.count1_tv).isEmpty()
				&& requestsEnded());
		assertEquals("iPhone  Other", text(list, R.id.analytics_os_tv));
		assertEquals(DAY.format(month.atDay(1)) + " - " + DAY.format(month.atEndOfMonth()), text(list, R.id.ana_term_tv));
		assertEquals(String.valueOf(notFromAndroid(month)), text(list, R.id.all_count_tv));
		assertEquals("0 (0%)", text(item(list, R.id.chart_os), R.id.count1_tv));

		// a month back, another, then one forward: each arrow steps from the month shown
		click(list, R.id.prev_ib);
		YearMonth last = month.minusMonths(1);
		waitFor(() -> text(list, R.id.ana_term_tv).startsWith(DAY.format(last.atDay(1))));
		waitFor(() -> String.valueOf(notFromAndroid(last)).equals(text(list, R.id.all_count_tv)) && requestsEnded());
		click(list, R.id.prev_ib);
		waitFor(() -> text(list, R.id.ana_term_tv).startsWith(DAY.format(month.minusMonths(2).atDay(1))) && requestsEnded());
		click(list, R.id.next_ib);
		waitFor(() -> text(list, R.id.ana_term_tv).startsWith(DAY.format(last.atDay(1))));
	}

	@Test
	public void j64SearchConditionsNeedAnOsAndAUserType() {
		ListView list = top().findViewById(android.R.id.list);
		click(list, R.id.search_lay);
		AnalyticsSearchActivity search = nextScreen();
		search.findViewById(R.id.os_android_cb).performClick();
		search.findViewById(R.id.os_ios_cb).performClick();
		search.findViewById(R.id.os_other_cb).performClick();
		search.findViewById(R.id.search_ok_bt).performClick();
		assertEquals(app.getString(R.string.alert_check_os), ShadowToast.getTextOfLatestToast());

		search.findViewById(R.id.os_ios_cb).performClick();
		search.findViewById(R.id.user_new_cb).performClick();
		search.findViewById(R.id.user_rpt_cb).performClick();
		search.findViewById(R.id.search_ok_bt).performClick();
		assertEquals(app.getString(R.string.alert_check_uu), ShadowToast.getTextOfLatestToast());

		search.findViewById(R.id.ana_search_keyword_bt).performClick();
		assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
		assertTrue(!search.isFinishing());
	}

	@Test
	public void j65HourlyAccessesOfToday() {
		ListView list = hourly().findViewById(android.R.id.list);

		assertEquals(DAY.format(today), text(list, R.id.day_tv));
		assertEquals("3", text(list, R.id.all_count_tv));
		List<String> perHour = new ArrayList<>(Collections.nCopies(24, "0"));
		perHour.set(10, "3");
		assertEquals(perHour, bars(view(list, R.id.chart2), 24));
		View types = item(list, R.id.chart_type);
		assertEquals("NFC 1 (33%)", text(types, R.id.name1_tv) + " " + text(types, R.id.count1_tv));
		assertEquals("QR code 2 (67%)", text(types, R.id.name2_tv) + " " + text(types, R.id.count2_tv));
		assertEquals("2 (100%)", text(item(list, R.id.chart_user), R.id.count1_tv));
		assertEquals("2 (67%)", text(item(list, R.id.chart_os), R.id.count1_tv));
		assertEquals(Arrays.asList("Coupon"), texts(item(list, R.id.action_add_lay), R.id.action_name_tv));
		assertEquals(Arrays.asList("2", "1"), texts(list, R.id.tap_count_tv));

		// an hour without accesses opens nothing, one with accesses its minutes
		tapBar((Chart) view(list, R.id.chart2), 9, 24);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		tapBar((Chart) view(list, R.id.chart2), 10, 24);
		Intent minutes = shadowOf(app).getNextStartedActivity();
		assertEquals(AnalyticsEveryMinuteActivity.class.getName(), minutes.getComponent().getClassName());
		assertEquals(DAY.format(today) + " 10:00 - 10:59", minutes.getStringExtra("DATE"));
	}

	@Test
	public void j66AccessesPerMinuteOfAnHour() {
		tapBar((Chart) view(hourly().findViewById(android.R.id.list), R.id.chart2), 10, 24);
		ListView list = ((Activity) nextScreen()).findViewById(android.R.id.list);
		waitFor(() -> !text(item(list, R.id.chart_user), R.id.count1_tv).isEmpty());

		assertEquals("3", text(list, R.id.all_count_tv));
		List<String> perMinute = new ArrayList<>(Collections.nCopies(60, "0"));
		perMinute.set(15, "1");
		perMinute.set(47, "2");
		assertEquals(perMinute, bars(view(list, R.id.chart2), 60));
		assertEquals(Arrays.asList("2", "1"), texts(list, R.id.tap_count_tv));
	}

	@Test
	public void j67OnePlateOverThePeriod() {
		ListView ranking = top().findViewById(android.R.id.list);
		// the 3 rows of the ranking close the list
		int position = ranking.getAdapter().getCount() - 3 + texts(ranking, R.id.tag_tv).indexOf("SP.10001.1000001");
		ranking.performItemClick(ranking.getAdapter().getView(position, null, ranking), position, ranking.getAdapter().getItemId(position));
		ListView list = ((Activity) nextScreen()).findViewById(android.R.id.list);
		waitFor(() -> !text(item(list, R.id.chart_user), R.id.count1_tv).isEmpty());

		assertEquals("SP.10001.1000001 Plate 1", text(list, R.id.tag_content_tv) + " " + text(item(list, R.id.tag_content_tv), R.id.name_tv));
		assertEquals(DAY.format(today.minusDays(6)) + " - " + DAY.format(today), text(list, R.id.day_tv));
		assertEquals("2", text(list, R.id.all_count_tv));
		assertEquals(Arrays.asList("0", "0", "0", "0", "0", "0", "2"), bars(view(list, R.id.chart2), 7));
		View types = item(list, R.id.chart_type);
		assertEquals("1 (50%) 1 (50%)", text(types, R.id.count1_tv) + " " + text(types, R.id.count2_tv));
		assertEquals("2 (100%)", text(item(list, R.id.chart_os), R.id.count1_tv));
		assertEquals(Arrays.asList("Coupon"), texts(item(list, R.id.action_add_lay), R.id.action_name_tv));

		// today's bar: the plate's hours of today
		tapBar((Chart) view(list, R.id.chart2), 6, 7);
		ListView hours = ((Activity) nextScreen()).findViewById(android.R.id.list);
		waitFor(() -> !text(item(hours, R.id.chart_user), R.id.count1_tv).isEmpty());
		assertEquals("2", text(hours, R.id.all_count_tv));
		assertEquals("2", bars(view(hours, R.id.chart2), 24).get(10));
	}

	@Test
	public void j68RealTimeMonitor() throws Exception {
		// the home screen's "real time" button (home.PlateFragment.goRealTime)
		Intent intent = new Intent(app, AnalyticsRealTimeActivity.class);
		intent.putExtra("SEARCH_TYPE", 1);
		intent.putExtra("TYPE", "0");
		AnalyticsRealTimeActivity monitor = open(intent);
		Toolbar toolbar = monitor.findViewById(R.id.toolbar);
		ListView summary = page(monitor, AnalyticsRealTimeMainFragment.class);
		waitFor(() -> !text(summary, R.id.new_count_tv).isEmpty());

		// today: a mode change waits for the round under way
		waitFor(() -> shadowOf(monitor).clickMenuItem(R.id.menu_real_time_today)
				&& String.valueOf(toolbar.getSubtitle()).startsWith(DAY.format(today) + " 00:00:00"));
		ListView custom = page(monitor, AnalyticsRealTimeCustomFragment.class);
		waitFor(() -> "3".equals(text(summary, R.id.total_count_tv)) && !custom.getAdapter().isEmpty()
				&& "Age: 20s 1, 30s 1".equals(legend(item(custom, R.id.chart_1_title))));
		assertEquals(Arrays.asList("2", "1", "0"),
				Arrays.asList(text(summary, R.id.and_count_tv), text(summary, R.id.ios_count_tv), text(summary, R.id.other_count_tv)));
		assertEquals("2 0", text(summary, R.id.new_count_tv) + " " + text(summary, R.id.repeat_count_tv));
		assertEquals("2", text(summary, R.id.active_count_tv));
		ListView ranking = page(monitor, AnalyticsRealTimeRankingFragment.class);
		assertEquals(Arrays.asList("SP.10001.1000001", "SP.10001.1000002"), texts(ranking, R.id.url_tv));
		assertEquals(Arrays.asList("2", "1"), texts(ranking, R.id.tap_count_tv));
		TabLayout tabs = monitor.findViewById(R.id.tab_layout);
		tabs.getTabAt(1).select();
		assertEquals(1, ((ViewPager) monitor.findViewById(R.id.pager)).getCurrentItem());

		// a plate read now shows at the next round: in the list of the moment and in the counts
		tap("1000003", "Q", IPHONE, "en-US", null, "", LocalDateTime.now(TOKYO));
		try {
			ListView now = monitor.findViewById(R.id.now_lv);
			waitFor(() -> !now.getAdapter().isEmpty());
			assertEquals(Arrays.asList("Plate 3"), texts(now, R.id.name_tv));
			waitFor(() -> "4".equals(text(summary, R.id.total_count_tv)));
		} finally {
			state.accesses.remove(state.accesses.size() - 1);
		}

		// every 5 seconds from now on
		shadowOf(monitor).clickMenuItem(R.id.menu_real_time_setting);
		Dialog settings = ShadowDialog.getLatestDialog();
		((Spinner) settings.findViewById(R.id.spinner)).setSelection(0);
		settings.findViewById(R.id.d_ok_btn).performClick();
		assertEquals(0, CommonPrefs.getRealTimeInterval());
	}

	/** The list of a page of the real-time monitor */
	private static ListView page(AnalyticsRealTimeActivity monitor, Class<?> page) {
		for (Fragment fragment : monitor.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(fragment)) {
				return fragment.getView().findViewById(android.R.id.list);
			}
		}
		throw new AssertionError("no page " + page.getSimpleName());
	}

	@Test
	public void j69VisitorsAndTheirAccesses() {
		ListView list = top().findViewById(android.R.id.list);

		tapSlice((Chart) view(list, R.id.chart_user), true);
		Activity newUsers = nextScreen();
		ListView cookies = newUsers.findViewById(android.R.id.list);
		waitFor(() -> cookies.getAdapter() != null && cookies.getAdapter().getCount() == 2);
		assertEquals("New users", String.valueOf(((Toolbar) newUsers.findViewById(R.id.toolbar)).getTitle()));
		// visitor A, in the order of the first accesses
		cookies.performItemClick(cookies.getAdapter().getView(0, null, cookies), 0, 0);
		ListView accesses = ((Activity) nextScreen()).findViewById(android.R.id.list);
		waitFor(() -> accesses.getAdapter() != null && accesses.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("SP.10001.1000001"), texts(accesses, R.id.tag_tv));
		assertEquals(Arrays.asList("2"), texts(accesses, R.id.tap_count_tv));

		tapSlice((Chart) view(list, R.id.chart_user), false);
		ListView repeatUsers = ((Activity) nextScreen()).findViewById(android.R.id.list);
		waitFor(() -> repeatUsers.getAdapter() != null && repeatUsers.getAdapter().getCount() == 1);
	}

	@Test
	public void j70EnlargedBarGraph() {
		ListView list = top().findViewById(android.R.id.list);
		click(list, R.id.ana_term_tv);
		AnalyticsBarBigActivity big = nextScreen();

		assertEquals(DAY.format(today.minusDays(6)) + " - " + DAY.format(today),
				String.valueOf(((Toolbar) big.findViewById(R.id.toolbar)).getTitle()));
		assertEquals("5", text(big.findViewById(R.id.all_count_tv)));
		assertEquals(Arrays.asList("0", "0", "0", "1", "0", "1", "3"), bars(big.findViewById(R.id.chart2), 7));
		// the bar of 3 days ago: its hours
		tapBar((Chart) big.findViewById(R.id.chart2), 3, 7);
		ListView hours = ((Activity) nextScreen()).findViewById(android.R.id.list);
		waitFor(() -> !text(item(hours, R.id.chart_user), R.id.count1_tv).isEmpty());
		assertEquals(DAY.format(today.minusDays(3)), text(hours, R.id.day_tv));
		assertEquals("1", bars(view(hours, R.id.chart2), 24).get(9));
	}

	@Test
	public void j71CustomAnswersBreakdown() {
		ListView list = top().findViewById(android.R.id.list);
		click(list, R.id.more_bt);
		AnalyticsPieListActivity pie = nextScreen();
		ListView rows = pie.findViewById(android.R.id.list);

		assertEquals("Age", String.valueOf(((Toolbar) pie.findViewById(R.id.toolbar)).getTitle()));
		assertEquals(Arrays.asList("20s", "30s"), texts(rows, R.id.name_tv));
		assertEquals(Arrays.asList("2", "1"), texts(rows, R.id.count_tv));
		assertEquals(Arrays.asList("66.6 %", "33.3 %"), texts(rows, R.id.percent_tv));
		pie.findViewById(R.id.access_sort_bt).performClick();
		assertEquals(Arrays.asList("30s", "20s"), texts(rows, R.id.name_tv));
		pie.findViewById(R.id.title_sort_bt).performClick();
		assertEquals(Arrays.asList("20s", "30s"), texts(rows, R.id.name_tv));
		pie.findViewById(R.id.title_sort_bt).performClick();
		assertEquals(Arrays.asList("30s", "20s"), texts(rows, R.id.name_tv));
	}

	/** The hourly screen as the home screen's "today" tile opens it (home.PlateFragment.goAnalyticsHour) */
	private AnalyticsEveryHourActivity hourly() {
		Intent intent = new Intent(app, AnalyticsEveryHourActivity.class);
		intent.putExtra("TYPE", "0");
		intent.putExtra("TAG", "");
		intent.putExtra("ANALYTICS_TERM_ID", 7);
		intent.putExtra("CONTENT_ID", "");
		intent.putExtra("DET_START_DATE", DateUtil.getDateRfc2822StartCustom(2));
		intent.putExtra("DET_END_DATE", DateUtil.getDateRfc2822End());
		String date = DateUtil.getDate();
		intent.putExtra("ANALYTICS_TERM", date);
		intent.putExtra("START_DATE", date);
		intent.putExtra("END_DATE", date);
		intent.putExtra("DATE", date);
		AnalyticsEveryHourActivity hourly = open(intent);
		ListView list = hourly.findViewById(android.R.id.list);
		waitFor(() -> !text(item(list, R.id.chart_user), R.id.count1_tv).isEmpty());
		return hourly;
	}

	/** The accesses the stand-in recorded in the month (Tokyo time), less those from Android */
	private static long notFromAndroid(YearMonth month) {
		return state.accesses.stream()
				.filter(a -> !"a".equals(a.os) && YearMonth.from(Instant.ofEpochMilli(a.time).atZone(TOKYO)).equals(month)).count();
	}

	@Test
	public void analyticsWithoutAccessesOrWithoutASession() {
		// the app user demo has no plates: no accesses to show
		CommonPrefs.setUserToken("");
		logIn("demo", "demo1234", false);
		ListView list = top().findViewById(android.R.id.list);
		assertEquals("0", text(list, R.id.all_count_tv));
		assertEquals("0", text(list, R.id.active_count_tv));
		assertEquals(app.getString(R.string.analytics_list_no_item_body), text(ShadowDialog.getLatestDialog().findViewById(R.id.d_body_tv)));

		// the server ended the session: the monitor logs the user out
		state.sessions.remove(CommonPrefs.getUserToken());
		Intent intent = new Intent(app, AnalyticsRealTimeActivity.class);
		intent.putExtra("SEARCH_TYPE", 1);
		intent.putExtra("TYPE", "0");
		open(intent);
		waitFor(() -> app.getString(R.string.info_force_logout).equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.d_body_tv))));
		assertEquals("", CommonPrefs.getUserToken());
		ShadowDialog.getLatestDialog().findViewById(R.id.d_close_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// so does a visitor's page, whose answer then comes without its analytics
		Dialog monitorLogout = ShadowDialog.getLatestDialog();
		Intent visitor = new Intent(app, AnalyticsCookieDetailActivity.class);
		for (String key : new String[] {"TAG", "CONTENT_ID", "LABEL_ID", "KEYWORD"}) {
			visitor.putExtra(key, "");
		}
		visitor.putExtra("TYPE", "0");
		visitor.putExtra("USER_COOKIE", "visitor");
		visitor.putExtra("DET_START_DATE", DateUtil.getDateRfc2822StartCustom(2));
		visitor.putExtra("DET_END_DATE", DateUtil.getDateRfc2822End());
		open(visitor);
		waitFor(() -> ShadowDialog.getLatestDialog() != monitorLogout
				&& app.getString(R.string.info_force_logout).equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.d_body_tv))));
	}

	/** The analytics screen as the home screen's "past 7 days" tile opens it (home.PlateFragment.goAnalytics) */
	private AnalyticsTopActivity top() {
		Intent intent = new Intent(app, AnalyticsTopActivity.class);
		intent.putExtra("ANALYTICS_TERM_ID", 2);
		intent.putExtra("TYPE", "0");
		intent.putExtra("SEARCH_TYPE", 1);
		AnalyticsTopActivity top = open(intent);
		ListView list = top.findViewById(android.R.id.list);
		// the users' answer comes last
		waitFor(() -> view(list, R.id.uu_pb).getVisibility() == View.GONE);
		return top;
	}

	/**
	 * A browser requests the plate URL (access N NFC, Q QR code) with the visitor cookie it holds,
	 * if any; the access the stand-in records is dated to the given Tokyo time. Answers the
	 * visitor cookie.
	 */
	private static String tap(String plate, String access, String agent, String language, String cookie, String query, LocalDateTime time) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://plate.id/SP10001" + access + plate + query).openConnection();
		http.setInstanceFollowRedirects(false);
		http.setRequestProperty("User-Agent", agent);
		http.setRequestProperty("Accept-Language", language);
		if (cookie != null) {
			http.setRequestProperty("Cookie", cookie);
		}
		int recorded = state.accesses.size();
		http.getResponseCode();
		String set = http.getHeaderField("Set-Cookie");
		http.disconnect();
		assertEquals(recorded + 1, state.accesses.size());
		state.accesses.get(recorded).time = time.atZone(TOKYO).toInstant().toEpochMilli();
		return set == null ? cookie : set.split(";")[0];
	}

	/** The view a list shows (header or row) that holds the id */
	private static View item(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, list);
			if (view.findViewById(id) != null) {
				return view;
			}
		}
		throw new AssertionError("no view " + list.getResources().getResourceEntryName(id));
	}

	/** The view of the id that the list shows */
	private static View view(ListView list, int id) {
		return item(list, id).findViewById(id);
	}

	/** A tap on the view of the id that the list shows */
	private static void click(ListView list, int id) {
		view(list, id).performClick();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString().trim();
	}

	private static String text(View root, int id) {
		return root instanceof ListView ? text(item((ListView) root, id), id) : text(root.findViewById(id));
	}

	/** The texts of the views of the id that are shown, in order, through the rows of lists */
	private static List<String> texts(View root, int id) {
		List<String> texts = new ArrayList<>();
		if (root instanceof ListView) {
			ListAdapter adapter = ((ListView) root).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				texts.addAll(texts(adapter.getView(i, null, (ListView) root), id));
			}
		} else if (root.getVisibility() == View.VISIBLE) {
			if (root.getId() == id) {
				texts.add(text(root));
			}
			for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return texts;
	}

	/** A pie of custom answers as its legend shows it, e.g. "Age: 20s 2, 30s 1" */
	private static String legend(View pie) {
		List<String> slices = new ArrayList<>();
		int[][] rows = { { R.id.name1_tv, R.id.count1_tv }, { R.id.name2_tv, R.id.count2_tv }, { R.id.name3_tv, R.id.count3_tv } };
		for (int[] row : rows) {
			if (!text(pie, row[0]).isEmpty()) {
				slices.add(text(pie, row[0]) + " " + text(pie, row[1]));
			}
		}
		return text(pie, R.id.chart_1_title) + ": " + String.join(", ", slices);
	}

	/** Lays a chart out at the size given, as the screen would on a device of that size */
	private static void layOut(View chart, int width, int height) {
		chart.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		chart.layout(0, 0, width, height);
	}

	/** The values a bar chart of n bars draws on its bars, in order (it draws the y axis, the values, then the n x labels) */
	private static List<String> bars(View chart, int n) {
		layOut(chart, 200 * n + 200, 600);
		Canvas canvas = new Canvas(Bitmap.createBitmap(200 * n + 200, 600, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		return texts.subList(texts.size() - 2 * n, texts.size() - n);
	}

	/** A finger's tap at (x, y) on a chart, a second after anything before (not a double tap) */
	private static void touch(Chart chart, float x, float y) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long now = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps bar i of the n bars of a chart laid out 1000 pixels a bar, in the middle of its slot */
	private static void tapBar(Chart chart, int i, int n) {
		int width = 1000 * n;
		layOut(chart, width, 600);
		float right = width - 8 * chart.getResources().getDisplayMetrics().density;
		touch(chart, (i + 0.5f) * right / n, 300);
	}

	/** Taps the first slice (just right of 12 o'clock) or the last one (just left of it) of a pie laid out 400 pixels square */
	private static void tapSlice(Chart chart, boolean first) {
		layOut(chart, 400, 400);
		float radius = (400 - 16 * chart.getResources().getDisplayMetrics().density) / 2 * 0.9f;
		double angle = Math.toRadians(first ? 275 : 265);
		touch(chart, 200 + (float) Math.cos(angle) * radius, 200 + (float) Math.sin(angle) * radius);
	}
}
