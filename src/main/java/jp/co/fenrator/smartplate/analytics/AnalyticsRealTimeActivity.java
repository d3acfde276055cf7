/*
 * Runs a live analytics screen that polls the analytics API on a timer and feeds the results into
 * three pager pages: a main chart page, a ranking page and a custom page. onCreate reads the
 * search filters from the launching intent and builds the views and pager. It then fires one round
 * of requests through getData and starts a Handler loop that repeats getData, plus a short-window
 * "now" request, every configured interval. Each request is an ApiAnalytics task whose reply comes
 * back through callback, which switches on the response code to update charts, pies, counts,
 * rankings or the sliding list of recently active items. The chart granularity held in viewMode
 * (all time, today by hour, last hour by minute) decides both the time window built by setNowTime
 * and which series request is sent. Mode changes are refused while any tracked request is in
 * flight, and polling does nothing while the activity is paused.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.github.mikephil.charting.data.Entry;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiAnalytics;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.AnalyticsCustomData;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailData;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailOption;
import jp.co.fenrator.smartplate.base.model.AnalyticsEveryHourData;
import jp.co.fenrator.smartplate.base.model.AnalyticsEveryMinuteData;
import jp.co.fenrator.smartplate.base.model.AnalyticsListData;
import jp.co.fenrator.smartplate.base.model.AnalyticsPlatformData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTotalCountTypeData;
import jp.co.fenrator.smartplate.base.model.AnalyticsUserData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.bookmark.ContentDetailActivity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.LockableViewPager;
import jp.co.fenrator.smartplate.dialog.AnalyticsRealTimeInfoDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.NewCalendarDialog;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;

/**
 * The activity is its own ApiCallback for every request it starts, and its own click listener for
 * the device-list and sort buttons, which onClick tells apart by view id.
 */
public class AnalyticsRealTimeActivity extends BaseCustomActivity implements View.OnClickListener, ApiCallback {
	public static String selectedPlate = "";
	private TabLayout tabLayout;
	private LockableViewPager viewPager;
	private AnalyticsRealTimePagerAdapter adapter;
	private String termDate;
	/**
	 * Sort direction passed verbatim, surrounding spaces included, into the ranking and now list
	 * requests; sort flips it between " desc " and " asc ".
	 */
	private String orderBy = " desc ";
	/**
	 * Selects content ("1") or plate (any other value) throughout: which request ids are sent,
	 * which response fields are read and which detail screen a row opens. getIntentInfo overwrites
	 * it with the TYPE extra, so it becomes null when extras exist without that key.
	 */
	public String type = "1";

	/**
	 * 0 gives the content ranking title in findViews, any other value the plate ranking title; the
	 * value is also forwarded to the drill-down screens.
	 */
	private int searchType = 0;
	/**
	 * Counts non-empty ranking replies. The first-access time is saved only while it is still
	 * zero, so it is written once per activity instance.
	 */
	private int readCount = 0;
	private int dataCount = 0;
	/**
	 * Latest total from a ranking reply, pushed to the main page as the active count.
	 */
	public int totalNumber = 0;

	/**
	 * Request code that onActivityResult matches for results coming back from the search screen.
	 */
	private final int REQ_CODE_ANALYTICS_SEARCH = 5747;

	/**
	 * Display dates from the intent or a search result, used to build the term label and passed on
	 * as DET_START_DATE and DET_END_DATE.
	 */
	private String start;
	private String end;
	/**
	 * Shared request window. It starts from the intent, but setNowTime rewrites it on every
	 * getAnalytics call: empty in mode 0, today in mode 1, the last hour in mode 2. All other
	 * requests in the same getData round read it.
	 */
	private String startRfc2822;
	private String endRfc2822;
	private String termDisp;
	private String searchId = "";
	private String searchTag = "";
	private String searchName = "";
	private String searchLabel = "";
	private String searchLabelId = "";
	private String searchKeyword = "";

	/**
	 * Kept so showDeviceCountListDialog can refuse to open a second dialog while this one is
	 * showing.
	 */
	private AnalyticsDeviceCountDialog adcDialog;
	private String showDate = "";
	/**
	 * True only when the intent carried a non-blank ID; a back press then reopens the detail
	 * screen named by backDetailKey.
	 */
	private boolean isFromDetail = false;
	private String backDetailKey = "";
	private AnalyticsRealTimeInfoDialog infoDialog;
	/**
	 * Filter options copied into a fresh AnalyticsDetailOption for every request and for every
	 * drill-down intent; a search result replaces them.
	 */
	private String optionOs = "";
	private String optionUu = "";
	private String optionAt = "";

	private ImageButton sortIb;
	private ListView nowLv;
	/**
	 * Backing list handed to nowAdapter in findViews. It is only mutated in place (added to by now
	 * replies, cleared when the hide animation ends), so the adapter keeps seeing the same
	 * instance.
	 */
	private List<AnalyticsRealTimeNowListAdapter.NowListData> nowDataList;
	private AnalyticsRealTimeNowListAdapter nowAdapter;

	/**
	 * First entry of the latest detail reply, for plates and for contents respectively;
	 * setBarDataDay, setTypePieDay and goHourly choose between them by type.
	 */
	private AnalyticsDetailData.AnalyticsDetailTag analyticsData;
	private AnalyticsDetailData.AnalyticsDetailContent analyticsDataContent;
	/**
	 * hourData is the last hourly reply; unitList holds its 24 per-hour buckets and is kept so
	 * goMinutely can look up the bar that was tapped.
	 */
	private AnalyticsEveryHourData hourData;
	private List<List<AnalyticsEveryHourData.Unit>> unitList;
	private AnalyticsEveryMinuteData minData;
	/**
	 * Minute of the hour at which the per-minute window starts, set by setNowTime;
	 * setBarDataMinute begins its 60 slots there.
	 */
	private int startMin;

	/**
	 * "yyyy/MM/dd" of the device date, written only by setNowTime in mode 1 and read by goMinutely
	 * to build the tapped hour's range.
	 */
	private String today;

	private int tabPosition = 0;
	/**
	 * The ranking request always asks for rows starting at offset 0, up to 30 rows.
	 */
	private int rankingOffset = 0;
	private int rankingLimit = 30;

	private int defaultViewMode = 2; // 0:全期間, 1:1時間ごと, 2:1分ごと
	/**
	 * Starts at defaultViewMode, so the screen opens in per-minute mode.
	 */
	private int viewMode = defaultViewMode;

	/**
	 * One task reference per request kind so each can be checked for an in-flight call.
	 * apiAnalyticsNow is not part of isApiRunningInClass, so the now list polls independently of
	 * the chart requests.
	 */
	private ApiAnalytics apiAnalyticsNow;
	private ApiAnalytics apiAnalytics;
	private ApiAnalytics apiAnalyticsHour;
	private ApiAnalytics apiAnalyticsMinute;
	private ApiAnalytics apiAnalyticsBar;
	private ApiAnalytics apiAnalyticsUser;
	private ApiAnalytics apiAnalyticsPlatform;
	private ApiAnalytics apiAnalyticsPlatformToday;
	private ApiAnalytics apiAnalyticsCustom;

	/**
	 * Index into the table in getInterval. The initial 3 is replaced by the stored preference in
	 * init before the first interval is computed.
	 */
	private int refreshIntervalId = 3;
	/**
	 * isNotSleep keeps the screen on; isSleeping is true between onPause and onResume and makes
	 * getData and getAnalyticsNow return at once.
	 */
	private boolean isNotSleep = false;
	private boolean isSleeping = false;

	/**
	 * The progress bar is shown only for requests started while this is true, i.e. the first load
	 * from onCreate. loopProcess clears it, so later polls update silently.
	 */
	private boolean firstProgress = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startUp();
		setPending();

		setContentView(R.layout.analytics_real_time);

		getIntentInfo();
		findViews();
		setBroadcast();
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_analytics_real_time));

		// Cleared so that onResume does not immediately finish this newly created activity.
		RefreshFlags.analyticsRealTime = false;

		createLayout();
		init();
		// The first round waits for the pager's first layout, which adds the pages its answers fill.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		});

		// The first round is on its way, so the first timed refresh is scheduled one interval later
		// rather than immediately.
		loopProcess();
	}

	/**
	 * Loads the saved interval and keep-screen-on choice and applies the screen flag right away.
	 */
	private void init() {
		refreshIntervalId = CommonPrefs.getRealTimeInterval();
		isNotSleep = CommonPrefs.getRealTimeSleep();
		changeSleepMode();
	}

	/**
	 * Switches to the all-time view. Nothing happens if already in that mode. While any request is
	 * pending, a toast is shown instead; otherwise viewMode would change but getData would
	 * silently skip until the next tick.
	 */
	private void changeDay() {
		if (viewMode == 0)
			return;
		if (isApiRunningInClass()) {
			showToast(R.string.updating);
			return;
		}
		viewMode = 0;
		getData();
	}

	/**
	 * Subtitle text for modes 1 and 2, built by setNowTime alongside the RFC 2822 window.
	 */
	private String fromTo = "";

	/**
	 * Rebuilds the shared window from the current device time. Mode 1 covers today from 00:00:00
	 * to 23:59:59. Mode 2 covers the last 60 whole minutes: at 14:37:20, end is 14:37:59, the
	 * calendar moves back 59 minutes to 13:38, startMin becomes 38 and start is 13:38:00.
	 */
	private void setNowTime() {
		if (viewMode == 0) {
			startRfc2822 = "";
			endRfc2822 = "";
		} else if (viewMode == 1) {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
			today = sdf.format(cal.getTime());
			startRfc2822 = DateUtil.getDateRfc2822ForRealTime(today + " 00:00:00");
			endRfc2822 = DateUtil.getDateRfc2822ForRealTime(today + " 23:59:59");
			fromTo = today + " 00:00:00" + " 〜 " + today + " 23:59:59";
		} else if (viewMode == 2) {
			Calendar cal = Calendar.getInstance();
			// The kk pattern prints hours 1 to 24, so the midnight hour comes out as 24; the
			// checks below rewrite it.
			SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy/MM/dd kk:mm:59", Locale.US);
			String endDateTime = sdfEnd.format(cal.getTime());
			cal.add(Calendar.MINUTE, -59);
			startMin = cal.get(Calendar.MINUTE);
			SimpleDateFormat sdfStart = new SimpleDateFormat("yyyy/MM/dd kk:mm:00", Locale.US);
			cal.get(Calendar.HOUR);
			endRfc2822 = DateUtil.getDateRfc2822ForRealTime(endDateTime);
			String dateTime = sdfStart.format(cal.getTime());
			startRfc2822 = DateUtil.getDateRfc2822ForRealTime(dateTime);
			// In an RFC 2822 string of the form "Ddd, DD Mmm YYYY HH:mm:ss", characters 17 and 18
			// are the hour, so a "24" there is replaced by "00".
			if ("24".equals(endRfc2822.substring(17, 19))) {
				endRfc2822 = rep24to00(endRfc2822);
			}
			if ("24".equals(startRfc2822.substring(17, 19))) {
				startRfc2822 = rep24to00(startRfc2822);
			}
			fromTo = dateTime + " 〜 " + endDateTime;
		}
	}

	/**
	 * Overwrites characters 17 and 18 with "00" and leaves the rest of the string untouched; if
	 * anything throws, the input is returned unchanged.
	 */
	private String rep24to00(String time) {
		try {
			StringBuilder sb = new StringBuilder(time);
			sb.replace(17, 19, "00");
			time = sb.toString();
		} catch (Exception e) {

		}
		return time;
	}

	/**
	 * Switches to today-by-hour; the same-mode and in-flight guards work as in changeDay.
	 */
	private void changeHour() {
		if (viewMode == 1)
			return;
		if (isApiRunningInClass()) {
			showToast(R.string.updating);
			return;
		}
		viewMode = 1;
		getData();
	}

	/**
	 * Switches to the last hour by minute; the same-mode and in-flight guards work as in
	 * changeDay.
	 */
	private void changeMinute() {
		if (viewMode == 2)
			return;
		if (isApiRunningInClass()) {
			showToast(R.string.updating);
			return;
		}
		viewMode = 2;
		getData();
	}

	/**
	 * The adapter is created once with the tab count, which is three after findViews. The page
	 * listener keeps the tab highlight in step with the pager, and swiping is disabled, so pages
	 * change only through tab taps.
	 */
	private void createLayout() {
		FragmentManager fm = getSupportFragmentManager();
		if (adapter == null) {
			adapter = new AnalyticsRealTimePagerAdapter(fm, tabLayout.getTabCount());
			viewPager.setAdapter(adapter);
		}
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		viewPager.setCurrentItem(tabPosition);
		viewPager.setSwipeable(false);
	}

	private AnalyticsRealTimeMainFragment mainFragment;

	/**
	 * Looks up the live fragment by pager position; the casts assume pages 0, 1 and 2 are main,
	 * ranking and custom, in the same order as the tabs added in findViews.
	 */
	private AnalyticsRealTimeMainFragment getMainFragment() {
		return (AnalyticsRealTimeMainFragment) (adapter.findFragmentByPosition(viewPager, 0));
	}

	private AnalyticsRealTimeRankingFragment getRankingFragment() {
		return (AnalyticsRealTimeRankingFragment) (adapter.findFragmentByPosition(viewPager, 1));
	}

	private AnalyticsRealTimeCustomFragment getCustomFragment() {
		return (AnalyticsRealTimeCustomFragment) (adapter.findFragmentByPosition(viewPager, 2));
	}

	private void setToolbarTitle(String title) {
		setActionbarTitle(title);
	}

	private void setToolbarSubTitle(String subTitle) {
		mToolbar.setSubtitle(subTitle);
	}

	private ProgressBar progressBar;

	/**
	 * Binds the toolbar, the now list and the tabs, and configures the pager.
	 */
	private void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		nowLv = (ListView) findViewById(R.id.now_lv);
		// A tapped now row opens a content detail for type "1", skipping blank or "0" ids; any
		// other type opens a plate detail for a non-blank id.
		nowLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ("1".equals(type)) {
					String tmpId = nowDataList.get(position).id;
					if (!TextUtil.stringIsNullOrBlank(tmpId) && !"0".equals(tmpId))
						goContentDetailFromList(tmpId);
				} else {
					String tmpName = nowDataList.get(position).id;
					if (!TextUtil.stringIsNullOrBlank(tmpName))
						goPlateDetailFromList(tmpName);
				}
			}
		});
		nowDataList = new ArrayList<AnalyticsRealTimeNowListAdapter.NowListData>();
		nowAdapter = new AnalyticsRealTimeNowListAdapter(this, nowDataList);
		nowLv.setAdapter(nowAdapter);
		String tabType = getString(searchType == 0 ? R.string.home_ranking_content : R.string.home_ranking_plate);
		setToolbarTitle(getString(R.string.real_time) + " - " + tabType);

		// The progress bar is the view with the framework id android.R.id.empty; callback hides it
		// after replies.
		progressBar = (ProgressBar) findViewById(android.R.id.empty);

		viewPager = (LockableViewPager) findViewById(R.id.pager);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.addTab(tabLayout.newTab().setText(R.string.rt_main));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.rt_ranking));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.rt_custom));

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.black_30), ContextCompat.getColor(this, R.color.sp_red));
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		// Turns off all-caps on each tab label. This reaches into TabLayout's own child layout,
		// assuming the tab strip is child 0 and each tab's TextView is its child 1.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			LinearLayout tabLinearLayout = (LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i);
			TextView tv = (TextView) tabLinearLayout.getChildAt(1);
			tv.setAllCaps(false);

		}
		// With three pages, a limit of 2 keeps every page alive, so the fragment getters can reach
		// the ranking and custom pages while the main page is visible.
		viewPager.setOffscreenPageLimit(2);
	}

	/**
	 * Last interval in seconds, set by getInterval. getAnalyticsNow also uses it as the width of
	 * its window, so the now list covers exactly the time since the previous tick.
	 */
	private int nowIntervalSec = 15;
	private Handler handler = new Handler();
	/**
	 * Each tick refreshes the charts, then the now list, then schedules the next tick; getInterval
	 * is read afresh each time, so an interval changed in the settings dialog applies from the
	 * next scheduling.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			System.out.println("----------START------------");
			getData();
			getAnalyticsNow();
			loopProcess();
		}

	};

	/**
	 * The loop never stops on its own: while paused, ticks still fire but the fetches return
	 * early. Only onDestroy removes the pending callback.
	 */
	private void loopProcess() {
		firstProgress = false;
		handler.postDelayed(runnable, getInterval());
	}

	/**
	 * Maps the stored index to seconds and returns milliseconds; for example, index 3 gives 30
	 * seconds and returns 30000. An index outside 0 to 6 keeps the previous nowIntervalSec, which
	 * starts at 15.
	 */
	private int getInterval() {
		switch (refreshIntervalId) {
			case 0:
				nowIntervalSec = 5;
				break;
			case 1:
				nowIntervalSec = 10;
				break;
			case 2:
				nowIntervalSec = 15;
				break;
			case 3:
				nowIntervalSec = 30;
				break;
			case 4:
				nowIntervalSec = 60;
				break;
			case 5:
				nowIntervalSec = 180;
				break;
			case 6:
				nowIntervalSec = 300;
				break;
			default:
				break;
		}
		return nowIntervalSec * 1000;
	}

	/**
	 * Skips the whole round while paused or while any tracked request is in flight, so a slow
	 * reply delays the next refresh by a full tick. getAnalytics runs first because it calls
	 * setNowTime, which sets the window that the later requests read.
	 */
	private void getData() {
		if (isSleeping)
			return;
		if (isApiRunningInClass()) {
			return;
		}
		getAnalytics();
		if (viewMode == 0) {
			getAnalyticsAll();
		} else if (viewMode == 1) {
			getAnalyticsHour();
		} else if (viewMode == 2) {
			getAnalyticsMinute();
			// In per-minute mode the main page also gets today's total from a separate request
			// whose window is always the whole day.
			getAnalyticsPlatformToday();
		}
		getAnalyticsPlatform();
		getAnalyticsUser();
		getAnalyticsCustom();
	}

	/**
	 * True if any chart, ranking, user, platform or custom request is still running; the now list
	 * task is not included.
	 */
	private boolean isApiRunningInClass() {
		return (isApiRunning(apiAnalytics) || isApiRunning(apiAnalyticsHour) || isApiRunning(apiAnalyticsMinute) || isApiRunning(apiAnalyticsBar) || isApiRunning(apiAnalyticsUser)
				|| isApiRunning(apiAnalyticsPlatform) || isApiRunning(apiAnalyticsPlatformToday) || isApiRunning(apiAnalyticsCustom));
	}

	/**
	 * Day bars come from whichever detail entry matches the type; a detail reply must already have
	 * been stored.
	 */
	private void setBarDataDay() {
		List<AnalyticsDetailData.AnalyticsDetailDate> dateList = "1".equals(type) ? analyticsDataContent.dates : analyticsData.dates;
		getMainFragment().setBarDataDay(dateList);
	}

	/**
	 * Splits the hourly reply into 24 buckets, one per local hour, by passing each hour index and
	 * the device's UTC offset to DateUtil.getUnitData.
	 */
	private void setBarDataHour() {
		int offset = getTimeZoneOffset();
		unitList = new ArrayList<List<AnalyticsEveryHourData.Unit>>();
		for (int i = 0; i < 24; i++) {
			unitList.add(DateUtil.getUnitData(hourData.hour_data, offset, i));
		}
		getMainFragment().setBarDataHour(unitList);
	}

	/**
	 * Builds 60 slots in time order starting at startMin and wrapping past 59. For startMin 38,
	 * slots 0 to 21 are minutes 38 to 59 and slots 22 to 59 are minutes 0 to 37. The local copy is
	 * stepped, so the field keeps the start value.
	 */
	private void setBarDataMinute() {
		List<List<AnalyticsEveryMinuteData.Unit>> unitList = new ArrayList<List<AnalyticsEveryMinuteData.Unit>>();
		int startMin = this.startMin;
		for (int i = 0; i < 60; i++) {
			// wrap around to the top of the hour
			if (startMin == 60) {
				startMin = 0;
			}
			switch (startMin) {
				case 0:
					unitList.add(minData.minute_data._0);
					break;
				case 1:
					unitList.add(minData.minute_data._1);
					break;
				case 2:
					unitList.add(minData.minute_data._2);
					break;
				case 3:
					unitList.add(minData.minute_data._3);
					break;
				case 4:
					unitList.add(minData.minute_data._4);
					break;
				case 5:
					unitList.add(minData.minute_data._5);
					break;
				case 6:
					unitList.add(minData.minute_data._6);
					break;
				case 7:
					unitList.add(minData.minute_data._7);
					break;
				case 8:
					unitList.add(minData.minute_data._8);
					break;
				case 9:
					unitList.add(minData.minute_data._9);
					break;
				case 10:
					unitList.add(minData.minute_data._10);
					break;
				case 11:
					unitList.add(minData.minute_data._11);
					break;
				case 12:
					unitList.add(minData.minute_data._12);
					break;
				case 13:
					unitList.add(minData.minute_data._13);
					break;
				case 14:
					unitList.add(minData.minute_data._14);
					break;
				case 15:
					unitList.add(minData.minute_data._15);
					break;
				case 16:
					unitList.add(minData.minute_data._16);
					break;
				case 17:
					unitList.add(minData.minute_data._17);
					break;
				case 18:
					unitList.add(minData.minute_data._18);
					break;
				case 19:
					unitList.add(minData.minute_data._19);
					break;
				case 20:
					unitList.add(minData.minute_data._20);
					break;
				case 21:
					unitList.add(minData.minute_data._21);
					break;
				case 22:
					unitList.add(minData.minute_data._22);
					break;
				case 23:
					unitList.add(minData.minute_data._23);
					break;
				case 24:
					unitList.add(minData.minute_data._24);
					break;
				case 25:
					unitList.add(minData.minute_data._25);
					break;
				case 26:
					unitList.add(minData.minute_data._26);
					break;
				case 27:
					unitList.add(minData.minute_data._27);
					break;
				case 28:
					unitList.add(minData.minute_data._28);
					break;
				case 29:
					unitList.add(minData.minute_data._29);
					break;
				case 30:
					unitList.add(minData.minute_data._30);
					break;
				case 31:
					unitList.add(minData.minute_data._31);
					break;
				case 32:
					unitList.add(minData.minute_data._32);
					break;
				case 33:
					unitList.add(minData.minute_data._33);
					break;
				case 34:
					unitList.add(minData.minute_data._34);
					break;
				case 35:
					unitList.add(minData.minute_data._35);
					break;
				case 36:
					unitList.add(minData.minute_data._36);
					break;
				case 37:
					unitList.add(minData.minute_data._37);
					break;
				case 38:
					unitList.add(minData.minute_data._38);
					break;
				case 39:
					unitList.add(minData.minute_data._39);
					break;
				case 40:
					unitList.add(minData.minute_data._40);
					break;
				case 41:
					unitList.add(minData.minute_data._41);
					break;
				case 42:
					unitList.add(minData.minute_data._42);
					break;
				case 43:
					unitList.add(minData.minute_data._43);
					break;
				case 44:
					unitList.add(minData.minute_data._44);
					break;
				case 45:
					unitList.add(minData.minute_data._45);
					break;
				case 46:
					unitList.add(minData.minute_data._46);
					break;
				case 47:
					unitList.add(minData.minute_data._47);
					break;
				case 48:
					unitList.add(minData.minute_data._48);
					break;
				case 49:
					unitList.add(minData.minute_data._49);
					break;
				case 50:
					unitList.add(minData.minute_data._50);
					break;
				case 51:
					unitList.add(minData.minute_data._51);
					break;
				case 52:
					unitList.add(minData.minute_data._52);
					break;
				case 53:
					unitList.add(minData.minute_data._53);
					break;
				case 54:
					unitList.add(minData.minute_data._54);
					break;
				case 55:
					unitList.add(minData.minute_data._55);
					break;
				case 56:
					unitList.add(minData.minute_data._56);
					break;
				case 57:
					unitList.add(minData.minute_data._57);
					break;
				case 58:
					unitList.add(minData.minute_data._58);
					break;
				case 59:
					unitList.add(minData.minute_data._59);
					break;
			}
			startMin++;
		}
		// The original start minute is passed along with the slots.
		getMainFragment().setBarDataMinute(unitList, this.startMin);
	}

	/**
	 * Converts the current UTC offset to whole hours using integer division: +9:00 gives 32400000
	 * ms, which becomes 9, while +5:30 gives 5.
	 */
	private int getTimeZoneOffset() {
		TimeZone timeZone = TimeZone.getDefault();
		return timeZone.getOffset(new Date().getTime()) / 1000 / 60 / 60;
	}

	private void refreshComplete() {
	}

	private void refreshList() {
	}

	@SuppressWarnings("unused")
	private void resetMergeAdapter() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick stops the refresh loop; without this the Handler would keep
		// posting and firing requests after the activity is gone.
		handler.removeCallbacks(runnable);
	}

	/**
	 * Reads the filters from the launch intent when extras exist; otherwise the field defaults
	 * stay.
	 */
	private void getIntentInfo() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			searchType = bundle.getInt("SEARCH_TYPE");
			type = bundle.getString("TYPE");

			// Search
			searchLabelId = bundle.getString("LABEL_ID");
			searchLabel = bundle.getString("LABEL");

			searchTag = bundle.getString("TAG");

			// Each content/plate
			searchName = bundle.getString("NAME");
			searchId = bundle.getString("ID");
			startRfc2822 = bundle.getString("START_DATE_RFC2822");
			endRfc2822 = bundle.getString("END_DATE_RFC2822");
			start = bundle.getString("START_DATE");
			end = bundle.getString("END_DATE");
			// A blank ID means the screen was opened without a specific item. Otherwise back
			// should return to that item's detail, keyed by the content id for type "1" or by the
			// tag for plates.
			if (TextUtil.stringIsNullOrBlank(searchId)) {
				isFromDetail = false;
			} else {
				if ("1".equals(type)) {
					backDetailKey = searchId;
				} else {
					backDetailKey = searchTag;
				}
				isFromDetail = true;
			}

			searchKeyword = bundle.getString("KEYWORD");
			termDate = bundle.getString("END_DATE");
		}
	}

	/**
	 * Shows a toast and stops when there is no network. Otherwise it slides the window, updates
	 * the subtitle and sends the ranking list request using the sort, offset, limit and filters.
	 */
	private void getAnalytics() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}
		if (firstProgress)
			progressBar.setVisibility(View.VISIBLE);

		// Every poll recomputes the window here, so in modes 1 and 2 the charts always follow the
		// current time.
		setNowTime();
		if (viewMode == 0) {
			setToolbarSubTitle(getString(R.string.term_all));
		} else {
			setToolbarSubTitle(fromTo);
		}

		ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
		AnalyticsDetailOption option = new AnalyticsDetailOption();
		option.os = optionOs;
		option.uu = optionUu;
		option.at = optionAt;
		params.setDataAnalyticsList(startRfc2822, endRfc2822, rankingOffset, rankingLimit, orderBy, searchLabelId, searchKeyword, option);
		// The same number is passed as both the request id and the code that callback switches on,
		// e.g. 106 for contents and 105 for plates.
		if ("1".equals(type)) { // content
			apiAnalytics = new ApiAnalytics(this, 106, this, 106, params);
			apiAnalytics.execute();
		} else {
			apiAnalytics = new ApiAnalytics(this, 105, this, 105, params);
			apiAnalytics.execute();
		}
	}

	private boolean isVisible = false;

	/**
	 * Fades the now list out. The listener marks the animation as running and, when it ends,
	 * clears the rows and refreshes the adapter. Rows appended while the animation runs are
	 * cleared with the rest.
	 */
	private void hideLv() {
		if (hideAnimation == null)
			hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_now);
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isVisible = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isVisible = false;
				nowDataList.clear();
				nowAdapter.notifyDataSetChanged();
			}
		});
		// Does not restart the animation while one is already running.
		if (!isVisible)
			nowLv.startAnimation(hideAnimation);
	}

	private Animation hideAnimation;

	/**
	 * Fetches the top five items active in the last interval, independent of the chart mode. It is
	 * skipped while paused, while its previous call is still running or when offline, without any
	 * toast because it runs on every tick.
	 */
	private void getAnalyticsNow() {
		if (isSleeping)
			return;
		if (isApiRunning(apiAnalyticsNow)) {
			return;
		}
		if (!NetworkUtil.isNetworkConnected(this))
			return;

		// Also refreshes the shared window used by the chart requests, although this request uses
		// its own local start and end.
		setNowTime();

		ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
		AnalyticsDetailOption option = new AnalyticsDetailOption();
		option.os = optionOs;
		option.uu = optionUu;
		option.at = optionAt;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss", Locale.US);
		String endTime = sdfEnd.format(cal.getTime());
		// The window ends now and starts nowIntervalSec seconds earlier; with a 30-second interval
		// at 10:00:30 it covers 10:00:00 to 10:00:30.
		cal.add(Calendar.SECOND, -nowIntervalSec);
		SimpleDateFormat sdfStart = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss", Locale.US);
		String end = DateUtil.getDateRfc2822ForRealTime(endTime);
		String start = DateUtil.getDateRfc2822ForRealTime(sdfStart.format(cal.getTime()));
		if ("24".equals(end.substring(17, 19))) {
			end = rep24to00(end);
		}
		if ("24".equals(start.substring(17, 19))) {
			start = rep24to00(start);
		}
		params.setDataAnalyticsList(start, end, 0, 5, orderBy, searchLabelId, searchKeyword, option);
		if ("1".equals(type)) { // content
			// Sent to the same API as the ranking request but with response code 108 (107 for
			// plates), so callback routes the reply to the now list instead of the ranking page.
			apiAnalyticsNow = new ApiAnalytics(this, 106, this, 108, params);
			apiAnalyticsNow.execute();
		} else {
			apiAnalyticsNow = new ApiAnalytics(this, 105, this, 107, params);
			apiAnalyticsNow.execute();
		}
	}

	/**
	 * Requests new and repeat user counts for the window. Contents are filtered by "1" and
	 * searchId, plates by "0" and searchTag.
	 */
	private void getAnalyticsUser() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}
		if (firstProgress)
			progressBar.setVisibility(View.VISIBLE);

		AnalyticsDetailOption option = new AnalyticsDetailOption();
		option.os = optionOs;
		option.uu = optionUu;
		option.at = optionAt;
		ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
		if ("1".equals(type)) {
			params.setDataAnalyticsUser(startRfc2822, endRfc2822, "1", "", searchId, searchLabelId, searchKeyword, option);
		} else {
			params.setDataAnalyticsUser(startRfc2822, endRfc2822, "0", searchTag, "", searchLabelId, searchKeyword, option);
		}
		apiAnalyticsUser = new ApiAnalytics(this, 111, this, 111, params);
		apiAnalyticsUser.execute();
	}

	/**
	 * Requests the per-platform breakdown for the current window, using the same content or plate
	 * split as getAnalyticsUser.
	 */
	private void getAnalyticsPlatform() {

		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}
		if (firstProgress)
			progressBar.setVisibility(View.VISIBLE);

		ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
		AnalyticsDetailOption option = new AnalyticsDetailOption();
		option.os = optionOs;
		option.uu = optionUu;
		option.at = optionAt;
		if ("1".equals(type)) {
			params.setDataAnalyticsPlatform(startRfc2822, endRfc2822, "1", "", searchId, searchLabelId, searchKeyword, option);
		} else {
			params.setDataAnalyticsPlatform(startRfc2822, endRfc2822, "0", searchTag, "", searchLabelId, searchKeyword, option);
		}
		apiAnalyticsPlatform = new ApiAnalytics(this, 112, this, 112, params);
		apiAnalyticsPlatform.execute();
	}

	/**
	 * Response code for the today request, distinct from 112 so callback can tell it apart even
	 * though both use API 112.
	 */
	private final int PLATFORM_TODAY = 9090;

	/**
	 * Requests platform counts from midnight to 23:59:59 of the device date, regardless of
	 * viewMode, so the main page can show today's total.
	 */
	private void getAnalyticsPlatformToday() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}
		if (firstProgress)
			progressBar.setVisibility(View.VISIBLE);

		ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
		AnalyticsDetailOption option = new AnalyticsDetailOption();
		option.os = optionOs;
		option.uu = optionUu;
		option.at = optionAt;
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		String todayStr = sdf.format(cal.getTime());
		String start = DateUtil.getDateRfc2822ForRealTime(todayStr + " 00:00:00");
		String end = DateUtil.getDateRfc2822ForRealTime(todayStr + " 23:59:59");
		if ("1".equals(type)) {
			params.setDataAnalyticsPlatform(start, end, "1", "", searchId, searchLabelId, searchKeyword, option);
		} else {
			params.setDataAnalyticsPlatform(start, end, "0", searchTag, "", searchLabelId, searchKeyword, option);
		}
		apiAnalyticsPlatformToday = new ApiAnalytics(this, 112, this, PLATFORM_TODAY, params);
		apiAnalyticsPlatformToday.execute();
	}

	/**
	 * Returns immediately for content type, so the custom page is filled only for plates.
	 */
	private void getAnalyticsCustom() {
		if ("1".equals(type))
			return;
		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}
		if (firstProgress)
			progressBar.setVisibility(View.VISIBLE);

		ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
		AnalyticsDetailOption option = new AnalyticsDetailOption();
		option.os = optionOs;
		option.uu = optionUu;
		option.at = optionAt;
		if ("1".equals(type)) {
			params.setDataAnalyticsCustom(startRfc2822, endRfc2822, "1", "", searchId, searchLabelId, searchKeyword, option);
		} else {
			params.setDataAnalyticsCustom(startRfc2822, endRfc2822, "0", searchTag, "", searchLabelId, searchKeyword, option);
		}
		apiAnalyticsCustom = new ApiAnalytics(this, 113, this, 113, params);
		apiAnalyticsCustom.execute();
	}

	/**
	 * Shows one blocking dialog at a time; if one is already open the new error is dropped. Close
	 * ends the activity. Any exception while building the dialog is swallowed.
	 */
	private void showErrorDialog(String message, final String errCd) {
		if (isMessageDialogShowing())
			return;

		try {
			mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), message + "\n" + getString(R.string.error_code, errCd), true);
			mDialog.setCancelable(false);

			// Close Button
			Button closeBtn = (Button) mDialog.findViewById(R.id.d_close_btn);
			closeBtn.setText(R.string.close);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					finish();
				}
			});

			// Retry Button
			Button retryBtn = (Button) mDialog.findViewById(R.id.d_ok_btn);
			retryBtn.setText(R.string.retry);
			retryBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					// Retry refetches only the detail bars, and only for error codes "1001", 20203
					// or 20204; for any other code the button just closes the dialog.
					if ("1001".equals(errCd) || (20203 == Integer.parseInt(errCd)) || (20204 == Integer.parseInt(errCd))) {
						getAnalyticsAll();
					}
				}
			});
			mDialog.show();
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void callback(int requestCode, int responseCode, Object responseBody) {
		switch (responseCode) {
			case 105: { // Ranking Tag
				if (responseBody == null) {
					showErrorDialog(getString(R.string.network_error), "100");
					return;
				}
				if (responseBody instanceof AnalyticsListData) {
					AnalyticsListData analyticsData = (AnalyticsListData) responseBody;
					if (analyticsData.status == null) {
						showToast(R.string.error_no_data);
						return;
					}

					// The total is shown as the active count before the status is checked.
					String statusCode = Integer.toString(analyticsData.status.getCode());
					if (analyticsData.analytics != null) {
						totalNumber = analyticsData.analytics.total;
						getMainFragment().setActiveCount(totalNumber);
					}

					if ("0".equals(statusCode)) {
						List<AnalyticsListData.AnalyticsDetailTag> dataList = analyticsData.analytics.tag_data;
						if (dataList != null && dataList.size() != 0) {
							// First access is saved only for the first non-empty reply of this
							// activity; "0" marks plates here and "1" marks contents below.
							if (readCount == 0) {
								Util.saveProjectFirstAccess("0", analyticsData.analytics.getFirsrAccessLocaled());
							}
							readCount++;
							dataCount += dataList.size();
							// A fresh copy of the rows is handed to the ranking page.
							List<AnalyticsListData.AnalyticsDetailTag> tempDataList = new ArrayList<AnalyticsListData.AnalyticsDetailTag>();
							for (int i = 0; i < dataList.size(); i++) {
								tempDataList.add(dataList.get(i));
							}
							getRankingFragment().setTagListData(tempDataList);
						} else {
							// An empty reply still updates the page, clearing rows from the
							// previous poll.
							getRankingFragment().setTagListData(new ArrayList<AnalyticsListData.AnalyticsDetailTag>());
						}
					} else if ("307".equals(statusCode)) {
						loginRequired();
					} else {
						showErrorDialog(analyticsData.status.getMessage(), statusCode);
					}
				} else if (responseBody instanceof ErrorData) {
					ErrorData error = (ErrorData) responseBody;
					showErrorDialog(error.getMessage(), Integer.toString(error.getCode()));
				}
				progressBar.setVisibility(View.GONE);
				break;
			}
			case 106: { // Ranking Content
				if (responseBody == null) {
					showErrorDialog(getString(R.string.network_error), "100");
					return;
				}
				if (responseBody instanceof AnalyticsListData) {
					AnalyticsListData analyticsData = (AnalyticsListData) responseBody;
					if (analyticsData.status == null) {
						showToast(R.string.error_no_data);
						return;
					}

					String statusCode = Integer.toString(analyticsData.status.getCode());
					if (analyticsData.analytics != null) {
						totalNumber = analyticsData.analytics.total;
						getMainFragment().setActiveCount(totalNumber);
					}

					if ("0".equals(statusCode)) {
						List<AnalyticsListData.AnalyticsDetailContents> dataList = analyticsData.analytics.contents_data;
						if (dataList != null && dataList.size() != 0) {
							if (readCount == 0) {
								Util.saveProjectFirstAccess("1", analyticsData.analytics.getFirsrAccessLocaled());
							}
							readCount++;
							dataCount += dataList.size();
							List<AnalyticsListData.AnalyticsDetailContents> tempDataList = new ArrayList<AnalyticsListData.AnalyticsDetailContents>();
							for (int i = 0; i < dataList.size(); i++) {
								tempDataList.add(dataList.get(i));
							}
							getRankingFragment().setContentListData(tempDataList);
						} else {
							getRankingFragment().setContentListData(new ArrayList<AnalyticsListData.AnalyticsDetailContents>());
						}
					} else if ("307".equals(statusCode)) {
						loginRequired();
					} else {
						showErrorDialog(analyticsData.status.getMessage(), statusCode);
					}
				} else if (responseBody instanceof ErrorData) {
					ErrorData error = (ErrorData) responseBody;
					showErrorDialog(error.getMessage(), Integer.toString(error.getCode()));
				}
				progressBar.setVisibility(View.GONE);
				break;
			}
			case 122: { // all tags
				// Cleared before any check, so the reference is gone on every path, including the
				// early returns below.
				apiAnalyticsBar = null;
				if (responseBody == null) {
					showToast(getString(R.string.network_error));
					return;
				}
				if (responseBody instanceof AnalyticsDetailData) {
					AnalyticsDetailData data = (AnalyticsDetailData) responseBody;
					if (data.status == null) {
						showToast(R.string.error_no_data);
						return;
					}
					String code = Integer.toString(data.status.getCode());
					if ("0".equals(code)) {
						// Any exception while filling the bars or pie shows a "Graph Error" dialog
						// with code "70".
						try {
							List<AnalyticsDetailData.AnalyticsDetailTag> analyticsList = data.analytics.tag_data;
							if (analyticsList != null && analyticsList.size() != 0) {
								// Only the first entry of the list is used.
								analyticsData = analyticsList.get(0);
								setBarDataDay();
								setTypePieDay(responseCode);
							} else {
								showToast(R.string.error_no_data);
							}
						} catch (Exception e) {
							showErrorDialog("Graph Error", "70");
						}
					} else {
						showToast(data.status.getMessage());
					}
				} else {
					showToast(R.string.error_get_data);
				}
				progressBar.setVisibility(View.GONE);
				break;
			}
			// Single-plate reply. It has no final else branch for other body types; the progress
			// bar is still hidden after the switch.
			case 120: { // single tag
				apiAnalyticsBar = null;
				if (responseBody == null) {
					showToast(getString(R.string.network_error));
					return;
				}
				if (responseBody instanceof AnalyticsDetailData) {
					AnalyticsDetailData data = (AnalyticsDetailData) responseBody;
					if (data.status == null) {
						showToast(R.string.error_no_data);
						return;
					}
					String code = Integer.toString(data.status.getCode());
					if ("0".equals(code)) {
						try {
							List<AnalyticsDetailData.AnalyticsDetailTag> analyticsList = data.analytics.tag_data;
							if (analyticsList != null && analyticsList.size() != 0) {
								analyticsData = analyticsList.get(0);
								setBarDataDay();
								setTypePieDay(responseCode);
							} else {
								showToast(R.string.error_no_data);
							}
						} catch (Exception e) {
							showErrorDialog("Graph Error", "70");
						}
					} else {
						showToast(data.status.getMessage());
					}
				}
				break;
			}
			case 123: { // all contents
				apiAnalyticsBar = null;
				if (responseBody == null) {
					showToast(getString(R.string.network_error));
					return;
				}
				if (responseBody instanceof AnalyticsDetailData) {
					AnalyticsDetailData data = (AnalyticsDetailData) responseBody;
					if (data.status == null) {
						showToast(R.string.error_no_data);
						return;
					}
					String code = Integer.toString(data.status.getCode());
					if ("0".equals(code)) {
						try {
							List<AnalyticsDetailData.AnalyticsDetailContent> analyticsList = data.analytics.content_data;
							if (analyticsList != null && analyticsList.size() != 0) {
								analyticsDataContent = analyticsList.get(0);
								setBarDataDay();
								setTypePieDay(responseCode);
							} else {
								showToast(R.string.error_no_data);
							}
						} catch (Exception e) {
							showErrorDialog("Graph Error", "70");
						}
					} else {
						showToast(data.status.getMessage());
					}
				} else {
					showToast(R.string.error_get_data);
				}
				progressBar.setVisibility(View.GONE);
				break;
			}
			// Single-content reply; it is handled like 123 except that setTypePieDay picks
			// total_count for it.
			case 121: { // single content
				apiAnalyticsBar = null;
				if (responseBody == null) {
					showToast(getString(R.string.network_error));
					return;
				}
				if (responseBody instanceof AnalyticsDetailData) {
					AnalyticsDetailData data = (AnalyticsDetailData) responseBody;
					if (data.status == null) {
						showToast(R.string.error_no_data);
						return;
					}
					String code = Integer.toString(data.status.getCode());
					if ("0".equals(code)) {
						try {
							List<AnalyticsDetailData.AnalyticsDetailContent> analyticsList = data.analytics.content_data;
							if (analyticsList != null && analyticsList.size() != 0) {
								analyticsDataContent = analyticsList.get(0);
								setBarDataDay();
								setTypePieDay(responseCode);
							} else {
								showToast(R.string.error_no_data);
							}
						} catch (Exception e) {
							showErrorDialog("Graph Error", "70");
						}
					} else {
						showToast(data.status.getMessage());
					}
				}
				break;
			}
			case 111: {
				apiAnalyticsUser = null;
				if (responseBody == null) {
					showToast(getString(R.string.network_error));
					return;
				}
				if (responseBody instanceof AnalyticsUserData) {
					AnalyticsUserData data = (AnalyticsUserData) responseBody;
					if (data.status == null) {
						showToast(R.string.error_no_data);
						return;
					}
					String code = Integer.toString(data.status.getCode());
					if ("0".equals(code)) {
						// Defaults to zero counts; if reading the fields throws, zeros are shown
						// rather than an error.
						int[] users = {0, 0};
						try {
							users[0] = data.analytics.new_user;
							users[1] = data.analytics.repeat_user;
						} catch (Exception e) {
						}
						setUserCount(users);
					} else {
						showToast(data.status.getMessage());
					}
				} else {
					showToast(R.string.error_get_data);
				}
				progressBar.setVisibility(View.GONE);
				break;
			}
			case 112: {
				apiAnalyticsPlatform = null;
				if (responseBody == null) {
					showToast(getString(R.string.network_error));
					return;
				}
				if (responseBody instanceof AnalyticsPlatformData) {
					AnalyticsPlatformData data = (AnalyticsPlatformData) responseBody;
					if (data.status == null) {
						showToast(R.string.error_no_data);
						return;
					}
					String code = Integer.toString(data.status.getCode());
					// A success status with no analytics body falls through to the message toast.
					if ("0".equals(code) && data.analytics != null) {
						setPlatformData(data.analytics);
					} else {
						showToast(data.status.getMessage());
					}
				} else {
					showToast(R.string.error_get_data);
				}
				progressBar.setVisibility(View.GONE);
				break;
			}
			// Today's platform reply; it only updates the today total on the main page.
			case PLATFORM_TODAY: {
				apiAnalyticsPlatformToday = null;
				if (responseBody == null) {
					showToast(getString(R.string.network_error));
					return;
				}
				if (responseBody instanceof AnalyticsPlatformData) {
					AnalyticsPlatformData data = (AnalyticsPlatformData) responseBody;
					if (data.status == null) {
						showToast(R.string.error_no_data);
						return;
					}
					String code = Integer.toString(data.status.getCode());
					if ("0".equals(code) && data.analytics != null) {
						setPlatformDataToday(data.analytics);
					} else {
						showToast(data.status.getMessage());
					}
				} else {
					showToast(R.string.error_get_data);
				}
				progressBar.setVisibility(View.GONE);
				break;
			}
			case 113: {
				apiAnalyticsCustom = null;
				if (responseBody == null) {
					showToast(getString(R.string.network_error));
					return;
				}
				if (responseBody instanceof AnalyticsCustomData) {
					AnalyticsCustomData data = (AnalyticsCustomData) responseBody;
					// A missing status is ignored silently, unlike the other cases.
					if (data.status == null) {
						return;
					}
					String code = Integer.toString(data.status.getCode());
					if ("0".equals(code)) {
						setCustomData(data.analytics);
					} else {
						showToast(data.status.getMessage());
					}
				} else {
					showToast(R.string.error_get_data);
				}
				progressBar.setVisibility(View.GONE);
				break;
			}
			// Hourly reply: the 24 buckets and the pie are rebuilt from it.
			case 130: {
				apiAnalyticsHour = null;
				if (responseBody == null) {
					showToast(getString(R.string.network_error));
					return;
				}
				if (responseBody instanceof AnalyticsEveryHourData) {
					AnalyticsEveryHourData data = (AnalyticsEveryHourData) responseBody;
					if (data.status == null) {
						showErrorDialog(getString(R.string.network_error), "0");
						return;
					}
					String code = Integer.toString(data.status.getCode());
					if ("0".equals(code)) {
						hourData = data;
						setBarDataHour();
						setTypePieHour();
					} else {
						showErrorDialog(data.status.getMessage(), "0");
					}
				}
				break;
			}
			// Per-minute reply: the 60 slots and the pie are rebuilt from it; network failures
			// here open the error dialog rather than a toast.
			case 140: {
				apiAnalyticsMinute = null;
				if (responseBody == null) {
					showErrorDialog(getString(R.string.network_error), "0");
					return;
				}
				if (responseBody instanceof AnalyticsEveryMinuteData) {
					AnalyticsEveryMinuteData data = (AnalyticsEveryMinuteData) responseBody;
					if (data.status == null) {
						showErrorDialog(getString(R.string.network_error), "0");
						return;
					}
					String code = Integer.toString(data.status.getCode());
					if ("0".equals(code)) {
						minData = data;
						setBarDataMinute();
						setTypePieMinute();
					} else {
						showErrorDialog(data.status.getMessage(), "0");
					}
				}
				break;
			}
			// Now list reply for contents. Only a non-empty list changes the screen, and an
			// ErrorData body is ignored so the silent poll does not interrupt the user.
			case 108: { // Now Content
				if (responseBody == null)
					return;
				if (responseBody instanceof AnalyticsListData) {
					AnalyticsListData analyticsData = (AnalyticsListData) responseBody;
					if (analyticsData.status == null) {
						showToast(R.string.error_no_data);
						return;
					}
					String statusCode = Integer.toString(analyticsData.status.getCode());
					if ("0".equals(statusCode)) {
						final List<AnalyticsListData.AnalyticsDetailContents> dataList = analyticsData.analytics.contents_data;
						if (dataList != null && dataList.size() > 0) {
							showCustomToastContent(dataList);
						}
					} else if ("307".equals(statusCode)) {
						loginRequired();
					} else {
						showErrorDialog(analyticsData.status.getMessage(), statusCode);
					}
				} else if (responseBody instanceof ErrorData) {

				}
				progressBar.setVisibility(View.GONE);
				break;
			}
			case 107: { // Now Tag
				if (responseBody == null)
					return;
				if (responseBody instanceof AnalyticsListData) {
					AnalyticsListData analyticsData = (AnalyticsListData) responseBody;
					if (analyticsData.status == null) {
						showToast(R.string.error_no_data);
						return;
					}
					String statusCode = Integer.toString(analyticsData.status.getCode());
					if ("0".equals(statusCode)) {
						final List<AnalyticsListData.AnalyticsDetailTag> dataList = analyticsData.analytics.tag_data;
						if (dataList != null && dataList.size() > 0) {
							showCustomToastTag(dataList);
						}
					} else if ("307".equals(statusCode)) {
						loginRequired();
					} else {
						showErrorDialog(analyticsData.status.getMessage(), statusCode);
					}
				} else if (responseBody instanceof ErrorData) {

				}
				progressBar.setVisibility(View.GONE);
				break;
			}
		}
		// Runs for every case that did not return early, hiding the progress bar once more.
		refreshComplete();
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Adds one row per active content (bookmark id, name, icon, total), refreshes the list and
	 * starts the fade-out that clears it.
	 */
	private void showCustomToastContent(List<AnalyticsListData.AnalyticsDetailContents> dataList) {
		if (dataList == null || dataList.size() == 0)
			return;
		System.out.println(dataList.size());
		for (int i = 0; i < dataList.size(); i++) {
			String image = dataList.get(i).icon;
			String title = dataList.get(i).name;
			String bookmarkId = String.valueOf(dataList.get(i).bookmark_id);
			String dataCount = String.valueOf(dataList.get(i).total);
			// NowListData is an inner class of the adapter, so it is created through the adapter
			// instance.
			nowDataList.add(nowAdapter.new NowListData(bookmarkId, title, image, dataCount));
		}
		nowAdapter.notifyDataSetChanged();
		hideLv();
	}

	/**
	 * Same as showCustomToastContent, but the row id is the plate value, which the row click opens
	 * as a plate detail.
	 */
	private void showCustomToastTag(List<AnalyticsListData.AnalyticsDetailTag> dataList) {
		if (dataList == null || dataList.size() == 0)
			return;

		for (int i = 0; i < dataList.size(); i++) {
			String image = dataList.get(i).icon;
			String title = dataList.get(i).name;
			String bookmarkId = String.valueOf(dataList.get(i).plate);
			String dataCount = String.valueOf(dataList.get(i).total);
			nowDataList.add(nowAdapter.new NowListData(bookmarkId, title, image, dataCount));
		}
		nowAdapter.notifyDataSetChanged();
		hideLv();
	}

	private void showCustomToast(String image, String title, String dataCount) {
		final Toast toast = new Toast(this);
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflate.inflate(R.layout.content_detail_custom, null);
		TextView nameTv = (TextView) layout.findViewById(R.id.name_tv);
		nameTv.setText(title);
		FrameLayout view = new FrameLayout(this) {
			@Override
			public void onDetachedFromWindow() {
				super.onDetachedFromWindow();
			}
		};
		view.addView(layout);
		toast.setView(view);
		toast.show();
	}

	private void setUserCount(int[] users) {
		getMainFragment().setUserCount(users);
	}

	private void setPlatformData(AnalyticsPlatformData.Platform platform) {
		getMainFragment().setPlatformData(platform);
	}

	/**
	 * Today's total is the sum of the three platform counts; for example 3, 5 and 1 give "9".
	 */
	private void setPlatformDataToday(AnalyticsPlatformData.Platform platform) {
		int count = platform.and + platform.ios + platform.oth;
		getMainFragment().setTodayCount(String.valueOf(count));
	}

	/**
	 * The custom page builds its layout from the whole custom reply.
	 */
	private void setCustomData(AnalyticsCustomData.CustomAllData customData) {
		getCustomFragment().setCustomLayout(customData);
	}

	/**
	 * Chooses which count list feeds the pie. Single-item replies (121 for a content, 120 for a
	 * plate) use total_count; the all-items replies use total_count_type.
	 */
	private void setTypePieDay(int responseCode) {
		if ("1".equals(type)) {
			if (responseCode == 121) {
				setPie(analyticsDataContent.total_count);
			} else {
				setPie(analyticsDataContent.total_count_type);
			}
		} else {
			if (responseCode == 120) {
				setPie(analyticsData.total_count);
			} else {
				setPie(analyticsData.total_count_type);
			}
		}
	}

	/**
	 * The current viewMode goes along so the main page knows which granularity the pie belongs to.
	 */
	private void setPie(List<AnalyticsTotalCountTypeData> dataList) {
		getMainFragment().setPie(dataList, viewMode);
	}

	private void setTypePieHour() {
		setPie(hourData.total);
	}

	private void setTypePieMinute() {
		setPie(minData.total);
	}

	/**
	 * Handles the device-list and sort buttons; other view ids are ignored.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.device_list_iv:
				showDeviceCountListDialog();
				break;
			case R.id.sort_ib:
				sort();
				break;
		}
	}

	private NewCalendarDialog calDialog;
	private ImageView userListIv;
	private ImageView typeListIv;
	private ImageView deviceCountListIv;

	/**
	 * Opens the device count dialog with the current filters and a term label built from start and
	 * end. It refuses to open while the previous one is still showing.
	 */
	private void showDeviceCountListDialog() {

		if (adcDialog != null && adcDialog.isShowing())
			return;

		String end = this.startRfc2822;
		String start = this.endRfc2822;
		termDisp = this.start + this.getString(R.string.hyphen) + this.end;
		AnalyticsDetailOption option = new AnalyticsDetailOption();
		option.os = optionOs;
		option.uu = optionUu;
		option.at = optionAt;
		adcDialog = new AnalyticsDeviceCountDialog(this, type, searchType, searchId, searchTag, searchName, searchLabel, searchLabelId, searchKeyword, termDisp, end, start, option);
		adcDialog.show();
	}

	/**
	 * Opens the plate detail for the tapped plate id, clearing any copy of it above in the task.
	 */
	public void goPlateDetailFromList(String plateId) {
		Intent intent = new Intent(this, TagDetailActivity.class);
		intent.putExtra("PLATE_ID", plateId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Opens the content detail for the tapped content id, with the same flags.
	 */
	public void goContentDetailFromList(String contentId) {
		Intent intent = new Intent(this, ContentDetailActivity.class);
		intent.putExtra("ID", contentId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Handles results only when data is present, the result is OK and extras exist. Any exception
	 * while reading them is swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}

		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();

			if (bundle != null) {
				switch (requestCode) {
					case REQ_CODE_ANALYTICS_SEARCH: {
						try {
							String type = bundle.getString("TYPE");
							int searchType = bundle.getInt("SEARCH_TYPE");
							String id = bundle.getString("ID");
							String tag = bundle.getString("TAG");
							String name = bundle.getString("NAME");
							String start = bundle.getString("START_DATE");
							String end = bundle.getString("END_DATE");
							String _startRfc2822 = bundle.getString("START_DATE_RFC2822");
							String _endRfc2822 = bundle.getString("END_DATE_RFC2822");
							// " +0000" is appended to each returned RFC 2822 string before the two
							// Util conversions turn it into "yyyy/MM/dd HH:mm:ss" values for the
							// next screen.
							String startRfc = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", _startRfc2822 + " +0000"));
							String endRfc = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", _endRfc2822 + " +0000"));
							int termId = bundle.getInt("ANALYTICS_TERM_ID");
							// A content search with an id opens the individual analytics screen
							// for that content instead of staying here.
							if (searchType == 0 && !TextUtil.stringIsNullOrBlank(id)) {
								String date = start + getString(R.string.hyphen) + end;
								Intent intent = new Intent(this, AnalyticsIndividualActivity.class);
								intent.putExtra("TYPE", type);
								intent.putExtra("ANALYTICS_TERM_ID", termId);
								intent.putExtra("START_DATE", start);
								intent.putExtra("END_DATE", end);
								intent.putExtra("ANALYTICS_INDIVIDUAL_MODE", 0);
								intent.putExtra("DATE", date);
								intent.putExtra("START_DATE_RFC2822", startRfc);
								intent.putExtra("END_DATE_RFC2822", endRfc);
								intent.putExtra("SEARCH_TYPE", 0);
								intent.putExtra("ID", id);
								intent.putExtra("NAME", name);
								intent.putExtra("TAG", "");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								return;
							} else if (searchType == 1 && !TextUtil.stringIsNullOrBlank(tag)) {
								String date = start + getString(R.string.hyphen) + end;
								Intent intent = new Intent(this, AnalyticsIndividualActivity.class);
								intent.putExtra("TYPE", type);
								intent.putExtra("ANALYTICS_TERM_ID", termId);
								intent.putExtra("START_DATE", start);
								intent.putExtra("END_DATE", end);
								intent.putExtra("ANALYTICS_INDIVIDUAL_MODE", 0);
								intent.putExtra("DATE", date);
								intent.putExtra("START_DATE_RFC2822", startRfc);
								intent.putExtra("END_DATE_RFC2822", endRfc);
								intent.putExtra("SEARCH_TYPE", 1);
								intent.putExtra("ID", "1");
								intent.putExtra("NAME", name);
								intent.putExtra("TAG", tag);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								return;
							} else {
								this.type = type;
								this.searchType = searchType;
								this.start = start;
								this.end = end;
								this.startRfc2822 = startRfc;
								this.endRfc2822 = endRfc;
								searchId = id;
								searchName = name;
								searchTag = tag;
								searchLabelId = bundle.getString("LABEL_ID");
								searchLabel = bundle.getString("LABEL");
								searchKeyword = bundle.getString("KEYWORD");
								optionOs = bundle.getString("SEARCH_DETAIL_OPTION_OS");
								optionUu = bundle.getString("SEARCH_DETAIL_OPTION_UU");
								optionAt = bundle.getString("SEARCH_DETAIL_OPTION_AT");
								refreshList();
							}
						} catch (Exception e) {
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Toggles the sort direction; the next ranking and now requests send the new value.
	 */
	private void sort() {
		if (" asc ".equals(orderBy))
			orderBy = " desc ";
		else
			orderBy = " asc ";
		refreshList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_analytics_real_time, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				apiCancel();
				finish();
			}
			break;
			case R.id.menu_real_time_all_term:
				changeDay();
				break;
			case R.id.menu_real_time_today:
				changeHour();
				break;
			case R.id.menu_real_time_hour:
				changeMinute();
				break;
			case R.id.menu_real_time_setting:
				showInfoDialog();
				break;
		}
		return true;
	}

	/**
	 * Opens the settings dialog with the current values. OK saves the interval and keep-screen-on
	 * choice to preferences, applies the screen flag at once and drops the dialog reference so it
	 * can be opened again.
	 */
	private void showInfoDialog() {
		if (infoDialog != null && infoDialog.isShowing())
			return;

		infoDialog = new AnalyticsRealTimeInfoDialog(this, refreshIntervalId, isNotSleep);
		infoDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshIntervalId = infoDialog.getIntervelId();
				isNotSleep = infoDialog.isNotSleep();
				CommonPrefs.setRealTimeInterval(refreshIntervalId);
				CommonPrefs.setRealTimeSleep(isNotSleep);
				changeSleepMode();
				infoDialog.dismiss();
				infoDialog = null;
			}
		});
		infoDialog.show();
	}

	/**
	 * Applies or removes the window flag that keeps the screen on, according to isNotSleep.
	 */
	private void changeSleepMode() {
		if (isNotSleep) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isSleeping = false;
		if (fromHistoryCheck())
			return;
		// A pending refresh request set elsewhere closes this screen instead of refreshing it.
		if (RefreshFlags.analyticsRealTime) {
			RefreshFlags.analyticsRealTime = false;
			apiCancel();
			finish();
		}
		if (mNfcAdapter != null)
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		String data = TempData.readData;
		String uid = TempData.readUid;
		// NFC data read while this screen was in front is consumed by clearing it.
		if (!TextUtil.stringIsNullOrBlank(data) && !TextUtil.stringIsNullOrBlank(uid)) {
			TempData.readData = "";
			TempData.readUid = "";
			apiCancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			apiCancel();
			finish();
			return true;
		}
		return false;
	}

	private void apiCancel() {
	}

	/**
	 * Fetches the per-day detail used for the bars and pie. The request id depends on the type and
	 * on whether one item is selected: 121 or 123 for contents, 120 or 122 for plates. It returns
	 * early while offline or while the previous detail request is running.
	 */
	private void getAnalyticsAll() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}
		if (isApiRunning(apiAnalyticsBar))
			return;
		if (firstProgress)
			progressBar.setVisibility(View.VISIBLE);

		int api;
		AnalyticsDetailOption option = new AnalyticsDetailOption();
		option.os = optionOs;
		option.uu = optionUu;
		option.at = optionAt;
		ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
		if ("1".equals(type)) {
			params.setDataAnalyticsContentDetail(searchId, startRfc2822, endRfc2822, searchLabelId, searchKeyword, option);
			// A blank or "0" content id requests all contents.
			if (TextUtil.stringIsNullOrBlank(searchId) || "0".equals(searchId)) {
				api = 123;
			} else {
				api = 121;
			}
			apiAnalyticsBar = new ApiAnalytics(this, api, this, api, params);
			apiAnalyticsBar.execute();
		} else {
			params.setDataAnalyticsTagDetail(searchTag, startRfc2822, endRfc2822, searchLabelId, searchKeyword, option);
			if (TextUtil.stringIsNullOrBlank(searchTag)) {
				api = 122;
			} else {
				api = 120;
			}
			apiAnalyticsBar = new ApiAnalytics(this, api, this, api, params);
			apiAnalyticsBar.execute();
		}
	}

	/**
	 * Requests today's hourly series for the shared window; the reply is handled as code 130.
	 */
	private void getAnalyticsHour() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}
		if (isApiRunning(apiAnalyticsHour))
			return;
		AnalyticsDetailOption option = new AnalyticsDetailOption();
		option.os = optionOs;
		option.uu = optionUu;
		option.at = optionAt;
		ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
		params.setDataAnalyticsEveryHour(startRfc2822, endRfc2822, type, searchTag, searchId, searchLabelId, searchKeyword, option);
		apiAnalyticsHour = new ApiAnalytics(this, 130, this, 130, params);
		apiAnalyticsHour.execute();
	}

	/**
	 * Requests the last-hour per-minute series for the shared window; the reply is handled as code
	 * 140.
	 */
	private void getAnalyticsMinute() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}
		if (isApiRunning(apiAnalyticsMinute))
			return;
		AnalyticsDetailOption option = new AnalyticsDetailOption();
		option.os = optionOs;
		option.uu = optionUu;
		option.at = optionAt;
		ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
		params.setDataAnalyticsEveryMinute(startRfc2822, endRfc2822, type, searchTag, searchId, searchLabelId, searchKeyword, option);
		apiAnalyticsMinute = new ApiAnalytics(this, 140, this, 140, params);
		apiAnalyticsMinute.execute();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (isFromDetail) {
				goBackDetail();
			} else if (TextUtil.stringIsNullOrBlank(searchId) && TextUtil.stringIsNullOrBlank(searchTag) && TextUtil.stringIsNullOrBlank(searchLabel)) {
				finish();
			}
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Reopens the content or plate detail named by backDetailKey when it is non-blank, then always
	 * finishes this screen.
	 */
	private void goBackDetail() {
		if (!TextUtil.stringIsNullOrBlank(backDetailKey)) {
			if ("1".equals(type)) {
				Intent intent1 = new Intent(this, ContentDetailActivity.class);
				intent1.putExtra("ID", backDetailKey);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);
			} else {
				Intent intent1 = new Intent(this, TagDetailActivity.class);
				intent1.putExtra("PLATE_ID", backDetailKey);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);
			}
		}
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		isSleeping = true;
	}

	/**
	 * Called with a tapped day bar. It opens the hourly screen for that day, unless the day's
	 * count is zero or less. The bar's x index selects the entry in the dates list of the current
	 * detail data.
	 */
	public void goHourly(Entry e) {
		if ("1".equals(type)) {
			AnalyticsDetailData.AnalyticsDetailDate data = analyticsDataContent.dates.get(e.getXIndex());
			if (data.count <= 0)
				return;
			Intent intent = new Intent(this, AnalyticsEveryHourActivity.class);
			intent.putExtra("TYPE", "1");
			intent.putExtra("SEARCH_TYPE", searchType);
			intent.putExtra("TAG", "");
			intent.putExtra("ANALYTICS_TERM_ID", 8);
			intent.putExtra("CONTENT_ID", searchId);
			intent.putExtra("CONTENT_NAME", searchName);
			intent.putExtra("LABEL_ID", searchLabelId);
			intent.putExtra("LABEL", searchLabel);
			intent.putExtra("KEYWORD", searchKeyword);
			intent.putExtra("DET_START_DATE", start);
			intent.putExtra("DET_END_DATE", end);
			termDisp = start + this.getString(R.string.hyphen) + end;
			intent.putExtra("ANALYTICS_TERM", termDisp);
			// The first 10 characters of the formatted date, the "yyyy/MM/dd" part, serve as both
			// start and end, so the hourly screen shows a single day.
			intent.putExtra("START_DATE", data.getFormatDate().substring(0, 10));
			intent.putExtra("END_DATE", data.getFormatDate().substring(0, 10));
			intent.putExtra("DATE", data.getFormatDate().substring(0, 10));
			AnalyticsDetailOption option = new AnalyticsDetailOption();
			option.os = optionOs;
			option.uu = optionUu;
			option.at = optionAt;
			intent.putExtra("SEARCH_DETAIL_OPTION", option);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			AnalyticsDetailData.AnalyticsDetailDate data = analyticsData.dates.get(e.getXIndex());
			if (data.count <= 0)
				return;
			Intent intent = new Intent(this, AnalyticsEveryHourActivity.class);
			intent.putExtra("TYPE", "0");
			intent.putExtra("SEARCH_TYPE", searchType);
			intent.putExtra("TAG", searchTag);
			intent.putExtra("PLATE_NAME", searchName);
			intent.putExtra("LABEL_ID", searchLabelId);
			intent.putExtra("LABEL", searchLabel);
			intent.putExtra("KEYWORD", searchKeyword);
			intent.putExtra("ANALYTICS_TERM_ID", 8);
			intent.putExtra("CONTENT_ID", "");
			intent.putExtra("DET_START_DATE", start);
			intent.putExtra("DET_END_DATE", end);
			termDisp = start + this.getString(R.string.hyphen) + end;
			intent.putExtra("ANALYTICS_TERM", termDisp);
			intent.putExtra("START_DATE", data.getFormatDate().substring(0, 10));
			intent.putExtra("END_DATE", data.getFormatDate().substring(0, 10));
			intent.putExtra("DATE", data.getFormatDate().substring(0, 10));
			AnalyticsDetailOption option = new AnalyticsDetailOption();
			option.os = optionOs;
			option.uu = optionUu;
			option.at = optionAt;
			intent.putExtra("SEARCH_DETAIL_OPTION", option);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Called with a tapped hour bar. It opens the per-minute screen for that hour, but only if at
	 * least one minute in the bucket has a non-zero count; any unparsable count aborts.
	 */
	public void goMinutely(Entry e) {
		List<AnalyticsEveryHourData.Unit> counts = unitList.get(e.getXIndex());
		boolean flag = false;
		for (int i = 0; i < counts.size(); i++) {
			int count = 0;
			try {
				count = Integer.parseInt(counts.get(i).count);
			} catch (Exception e1) {
				return;
			}
			if (count != 0) {
				flag = true;
			}
		}
		if (!flag)
			return;
		Intent intent = new Intent(this, AnalyticsEveryMinuteActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("TYPE", type);
		intent.putExtra("SEARCH_TYPE", searchType);
		intent.putExtra("TAG", searchTag);
		intent.putExtra("CONTENT_ID", "");
		if ("0".equals(type)) {
			intent.putExtra("PLATE_NAME", "");
		} else {
			intent.putExtra("CONTENT_NAME", "");
		}
		intent.putExtra("IMAGE_URL", "");
		intent.putExtra("START_DATE", today);
		intent.putExtra("END_DATE", today);
		intent.putExtra("DET_START_DATE", start);
		intent.putExtra("DET_END_DATE", end);
		intent.putExtra("ANALYTICS_TERM", start + this.getString(R.string.hyphen) + end);
		intent.putExtra("LABEL_ID", searchLabelId);
		intent.putExtra("LABEL", searchLabel);
		intent.putExtra("KEYWORD", searchKeyword);

		// The range is derived from today at midnight plus the bar index: for bar 14 the values
		// passed are 840 and 0 for the start, and 899 and 59 for the end.
		String rfcStartDate = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", today + " 00:00:00", e.getXIndex() * 60, 0);
		String rfcEndDate = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", today + " 00:00:00", e.getXIndex() * 60 + 59, 59);
		String startDate = DateUtil.convertRfc2822toDateAddTz("", rfcStartDate);
		String endDate = DateUtil.convertRfc2822toDateAddTz("", rfcEndDate);
		// The label joins the start with ":00:00" shortened to ":00", a hyphen, and the end's
		// HH:mm, taken from characters 11 to 15.
		intent.putExtra("DATE", startDate.replace(":00:00", ":00") + this.getString(R.string.hyphen) + endDate.substring(11, 16));

		intent.putExtra("START_TIME", rfcStartDate);
		intent.putExtra("END_TIME", rfcEndDate);

		AnalyticsDetailOption option = new AnalyticsDetailOption();
		option.os = optionOs;
		option.uu = optionUu;
		option.at = optionAt;
		intent.putExtra("SEARCH_DETAIL_OPTION", option);
		startActivity(intent);
	}
}
