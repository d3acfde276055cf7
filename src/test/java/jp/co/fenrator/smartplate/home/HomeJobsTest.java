package jp.co.fenrator.smartplate.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.ScreenTest;
import jp.co.fenrator.smartplate.analytics.AnalyticsEveryHourActivity;
import jp.co.fenrator.smartplate.analytics.AnalyticsRealTimeActivity;
import jp.co.fenrator.smartplate.analytics.AnalyticsTopActivity;
import jp.co.fenrator.smartplate.bookmark.BookmarkAddSelectActivity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.SearchHistoryActivity;
import jp.co.fenrator.smartplate.init.LoginActivity;
import jp.co.fenrator.smartplate.tag.TagActivateActivity;
import standin.server.StandInServer;
import standin.server.State;

/**
 * The home tabs of the main screen (NewHomeFragment): the content tab and the plate tab with their
 * access counts, tiles and buttons, the tab kept in the settings and pull to refresh; the debug
 * shortcuts stay hidden in release.
 */
public class HomeJobsTest extends ScreenTest {

	private static final String ANDROID = "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 Chrome/120.0 Mobile Safari/537.36";
	private static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 Mobile/15E148";

	@Test
	public void contentTabCountsTheTapsAndOpensItsScreens() throws Exception {
		NewMainActivity main = home();
		View tab = tab(main, 0);
		assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		pullToRefresh(main, 0);
		int[] before = counts(tab);

		// a phone of each kind taps the team's plate that opens "Welcome page", then the user pulls to refresh
		tap("1000001", ANDROID);
		tap("1000001", IPHONE);
		pullToRefresh(main, 0);
		int[] after = counts(tab);
		assertEquals(before[0] + 2, after[0]);
		assertEquals(before[2] + 1, after[2]);
		assertEquals(before[3] + 1, after[3]);

		// the tiles open the content analytics of their period; today has taps, so the today tile opens the hours
		assertAnalytics(main, tab, R.id.total_lay, AnalyticsTopActivity.class, "1", 0);
		assertAnalytics(main, tab, R.id.daily_lay, AnalyticsEveryHourActivity.class, "1", 7);
		assertAnalytics(main, tab, R.id.weekly_lay, AnalyticsTopActivity.class, "1", 2);
		assertAnalytics(main, tab, R.id.monthly_lay, AnalyticsTopActivity.class, "1", 1);
		assertEquals("1", click(main, tab, R.id.go_history_bt, SearchHistoryActivity.class).getStringExtra("TYPE"));
		assertEquals("1", click(main, tab, R.id.real_time_bt, AnalyticsRealTimeActivity.class).getStringExtra("TYPE"));
		// a manager may add contents; nothing was edited yet
		click(main, tab, R.id.add_bt, BookmarkAddSelectActivity.class);
		assertFalse(tab.findViewById(R.id.go_recent_update_bt).isShown());
		// the debug shortcuts are neither shown nor wired in release
		assertFalse(main.findViewById(R.id.time_bt).isShown());
		assertFalse(main.findViewById(R.id.time_bt).hasOnClickListeners());
	}

	@Test
	public void plateTabCountsTheTapsAndIsKeptInTheSettings() throws Exception {
		NewMainActivity main = home();
		ViewPager pager = main.findViewById(R.id.pager);
		((TabLayout) main.findViewById(R.id.home_tab)).getTabAt(1).select();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, CommonPrefs.getHomeMode());
		View tab = tab(main, 1);
		pullToRefresh(main, 1);
		int[] before = counts(tab);

		tap("1000002", ANDROID);
		pullToRefresh(main, 1);
		int[] after = counts(tab);
		assertEquals(before[0] + 1, after[0]);
		assertEquals(before[2] + 1, after[2]);
		assertEquals(before[3], after[3]);

		assertAnalytics(main, tab, R.id.total_lay, AnalyticsTopActivity.class, "0", 0);
		assertAnalytics(main, tab, R.id.daily_lay, AnalyticsEveryHourActivity.class, "0", 7);
		assertAnalytics(main, tab, R.id.weekly_lay, AnalyticsTopActivity.class, "0", 2);
		assertAnalytics(main, tab, R.id.monthly_lay, AnalyticsTopActivity.class, "0", 1);
		assertEquals("0", click(main, tab, R.id.go_history_bt, SearchHistoryActivity.class).getStringExtra("TYPE"));
		assertEquals("0", click(main, tab, R.id.real_time_bt, AnalyticsRealTimeActivity.class).getStringExtra("TYPE"));
		click(main, tab, R.id.activate_bt, TagActivateActivity.class);

		// the next start of the main screen opens on the plate tab
		NewMainActivity again = open(new Intent(app, NewMainActivity.class));
		assertEquals(1, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void aFailedLoadOffersARetryAndAnEndedSessionLeadsToTheLogin() throws Exception {
		NewMainActivity main = home();
		tab(main, 1);
		View tab = tab(main, 0);
		waitFor(() -> tab.findViewById(R.id.add_bt).isShown());
		// the server cannot be reached
		StandInServer.stop();
		// the plate tab's progress ends though its first period fails
		pullToRefresh(main, 1);
		pullToRefresh(main, 0);
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals(app.getString(R.string.network_error) + "\n" + app.getString(R.string.error_code, "100"), text(error, R.id.d_body_tv));
		assertEquals(app.getString(R.string.retry), text(error, R.id.d_ok_btn));

		// it is back, but has forgotten the session: the retry asks for a new log-in
		state = StandInServer.start();
		error.findViewById(R.id.d_ok_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().isShowing());
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.token_invalid), text(login, R.id.d_body_tv));
		login.findViewById(R.id.d_close_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAffiliateIsKeptOnThePlateTab() {
		State.User team = state.users.stream().filter(u -> "team".equals(u.uname)).findFirst().get();
		team.power = 101;
		try {
			NewMainActivity main = home();
			ViewPager pager = main.findViewById(R.id.pager);
			waitFor(() -> pager.getCurrentItem() == 1);
			assertEquals(1, CommonPrefs.getHomeMode());
			long t = SystemClock.uptimeMillis();
			assertFalse(pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0)));
			// an affiliate neither adds contents nor activates plates, on the home tabs or in the list's menu
			View tab = tab(main, 1);
			assertFalse(tab.findViewById(R.id.activate_bt).isShown());
			assertFalse(tab(main, 0).findViewById(R.id.add_bt).isShown());
			tab.findViewById(R.id.go_list_bt).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
			assertTrue(menu.findItem(R.id.menu_tag_history).isVisible());
			assertFalse(menu.findItem(R.id.menu_activate_tag).isVisible());
		} finally {
			team.power = 1;
		}
	}

	/** Logs the team manager in and leaves the first-start tutorial */
	private NewMainActivity home() {
		NewMainActivity main = logIn("team", "team1234", true);
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		return main;
	}

	/** The header of a home tab once its counts are loaded */
	private View tab(NewMainActivity main, int position) {
		ViewPager pager = main.findViewById(R.id.pager);
		Fragment fragment = ((TabsPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, position);
		waitFor(() -> fragment.getView().findViewById(android.R.id.empty).getVisibility() == View.GONE);
		return fragment.getView();
	}

	/** total, today, today on Android, today on iOS */
	private int[] counts(View tab) {
		return new int[] { count(tab, R.id.total_count_tv), count(tab, R.id.daily_count_tv), count(tab, R.id.daily_count_and_tv),
				count(tab, R.id.daily_count_ios_tv) };
	}

	private int count(View tab, int id) {
		return Integer.parseInt(((TextView) tab.findViewById(id)).getText().toString().replace(",", ""));
	}

	/** The user pulls the list down (SwipeRefreshLayout hands the pull to the tab) and waits for the counts */
	private void pullToRefresh(NewMainActivity main, int position) {
		ViewPager pager = main.findViewById(R.id.pager);
		Fragment fragment = ((TabsPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, position);
		((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
		tab(main, position);
	}

	/** A browser on a phone requests the plate URL read by NFC */
	private void tap(String plate, String agent) throws Exception {
		int recorded = state.accesses.size();
		HttpURLConnection http = (HttpURLConnection) new URL("http://plate.id/SP10001N" + plate).openConnection();
		http.setInstanceFollowRedirects(false);
		http.setRequestProperty("User-Agent", agent);
		http.getResponseCode();
		http.disconnect();
		assertEquals(recorded + 1, state.accesses.size());
	}

	private String text(Dialog dialog, int id) {
		return String.valueOf(((TextView) dialog.findViewById(id)).getText());
	}

	private Intent click(Activity main, View tab, int id, Class<? extends Activity> screen) {
		assertTrue(tab.findViewById(id).isShown());
		tab.findViewById(id).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private void assertAnalytics(Activity main, View tab, int tile, Class<? extends Activity> screen, String type, int term) {
		Intent next = click(main, tab, tile, screen);
		assertEquals(type, next.getStringExtra("TYPE"));
		assertEquals(term, next.getIntExtra("ANALYTICS_TERM_ID", -1));
	}
}
