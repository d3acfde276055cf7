package jp.co.fenrator.smartplate.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * J63-J71, the analytics screens of the cloud user `team`, on a device in Tokyo. Before the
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

	private static boolean tapped;
	private TimeZone deviceZone;
	private LocalDate today;

	@Before
	public void tapsThenLogIn() throws Exception {
		deviceZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(TOKYO));
		today = LocalDate.now(TOKYO);
		if (!tapped) {
			String a = tap("1000001", "N", ANDROID, "ja-JP", null, "", today.atTime(10, 15));
			tap("1000001", "Q", ANDROID, "ja-JP", a, "?action=Coupon&Age=20s", today.atTime(10, 47));
			String b = tap("1000002", "Q", IPHONE, "en-US", null, "?action=Coupon&Age=30s", today.atTime(10, 47));
			tap("1000002", "N", IPHONE, "en-US", b, "?action=Map&Age=20s", today.minusDays(3).atTime(9, 0));
			String c = tap("1000003", "N", WINDOWS, "en", null, "", today.minusDays(40).atTime(12, 0));
			tap("1000003", "N", WINDOWS, "en", c, "", today.minusDays(1).atTime(12, 0));
			tapped = true;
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
		ListView list = top(2).findViewById(android.R.id.list);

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
		View age = item(list, R.id.custom_pie_lay);
		assertEquals("Age: 20s 2, 30s 1", text(age, R.id.chart_1_title) + ": " + text(age, R.id.name1_tv) + " " + text(age, R.id.count1_tv)
				+ ", " + text(age, R.id.name2_tv) + " " + text(age, R.id.count2_tv));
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
		AnalyticsTopActivity top = top(2);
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
		waitFor(() -> "This month".equals(text(list, R.id.analytics_term_tv)) && !text(item(list, R.id.chart_user), R.id.count1_tv).isEmpty());
		assertEquals("iPhone  Other", text(list, R.id.analytics_os_tv));
		assertEquals(DAY.format(month.atDay(1)) + " - " + DAY.format(month.atEndOfMonth()), text(list, R.id.ana_term_tv));
		assertEquals(String.valueOf(notFromAndroid(month)), text(list, R.id.all_count_tv));
		assertEquals("0 (0%)", text(item(list, R.id.chart_os), R.id.count1_tv));

		// a month back
		click(list, R.id.prev_ib);
		YearMonth last = month.minusMonths(1);
		waitFor(() -> text(list, R.id.ana_term_tv).startsWith(DAY.format(last.atDay(1))));
		waitFor(() -> String.valueOf(notFromAndroid(last)).equals(text(list, R.id.all_count_tv)));
	}

	@Test
	public void j64SearchConditionsNeedAnOsAndAUserType() {
		ListView list = top(2).findViewById(android.R.id.list);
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

	/** The accesses the stand-in recorded in the month (Tokyo time), less those from Android */
	private static long notFromAndroid(YearMonth month) {
		return state.accesses.stream()
				.filter(a -> !"a".equals(a.os) && YearMonth.from(Instant.ofEpochMilli(a.time).atZone(TOKYO)).equals(month)).count();
	}

	/** The analytics screen as the home screen's "past 7 days" (2) or "all time" (0) tile opens it (home.PlateFragment.goAnalytics) */
	private AnalyticsTopActivity top(int term) {
		Intent intent = new Intent(app, AnalyticsTopActivity.class);
		intent.putExtra("ANALYTICS_TERM_ID", term);
		intent.putExtra("TYPE", "0");
		intent.putExtra("SEARCH_TYPE", 1);
		AnalyticsTopActivity top = open(intent);
		ListView list = top.findViewById(android.R.id.list);
		// the users' answer comes last
		waitFor(() -> !text(item(list, R.id.chart_user), R.id.count1_tv).isEmpty());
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
		http.getResponseCode();
		String set = http.getHeaderField("Set-Cookie");
		http.disconnect();
		state.accesses.get(state.accesses.size() - 1).time = time.atZone(TOKYO).toInstant().toEpochMilli();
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

	/** The texts of the id shown in each row of a list, or in each child of a layout, in order */
	private static List<String> texts(View root, int id) {
		List<String> texts = new ArrayList<>();
		if (root instanceof ListView) {
			ListAdapter adapter = ((ListView) root).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				View view = adapter.getView(i, null, (ListView) root).findViewById(id);
				if (view != null && view.getVisibility() == View.VISIBLE) {
					texts.add(text(view));
				}
			}
		} else {
			android.view.ViewGroup group = root.findViewById(id) == null ? (android.view.ViewGroup) root
					: (android.view.ViewGroup) root.findViewById(id).getParent().getParent();
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i).findViewById(id) != null) {
					texts.add(text(group.getChildAt(i).findViewById(id)));
				}
			}
		}
		return texts;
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

	/** A finger's tap at (x, y) on a chart */
	private static void touch(Chart chart, float x, float y) {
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
