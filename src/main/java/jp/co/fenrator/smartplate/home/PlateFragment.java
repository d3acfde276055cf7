/*
 * Shows the plate analytics header: total, today, 7-day and 30-day counts, each split into
 * Android, iOS and other, inside a ListView fed by a MergeAdapter whose only row is that header.
 * On view creation the header is filled from the shared TempData.plateTopData cache, or, when
 * there is none, getHomeData runs four chained period requests whose successful callbacks write
 * both the views and the cache. Four finish flags, cleared per round and set by each callback or
 * skip path, let checkFinish hide the progress bar and stop swipe refresh only once every period
 * is done. Taps on the count blocks and buttons open analytics, history, list and activation
 * screens, and a local user-update broadcast re-checks the activation button.
 */
package jp.co.fenrator.smartplate.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.commonsware.cwac.merge.MergeAdapter;

import java.text.NumberFormat;
import java.util.EventListener;

import jp.co.fenrator.smartplate.BaseFragment;
import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.analytics.AnalyticsEveryHourActivity;
import jp.co.fenrator.smartplate.analytics.AnalyticsRealTimeActivity;
import jp.co.fenrator.smartplate.analytics.AnalyticsTopActivity;
import jp.co.fenrator.smartplate.api.ApiAnalytics;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.AnalyticsHomeData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTopData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTopDataNew;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.AccountUtil;
import jp.co.fenrator.smartplate.common.ApiObj;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.RecentUpdateActivity;
import jp.co.fenrator.smartplate.common.SearchHistoryActivity;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.AutoSizeTextView;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.tag.TagActivateActivity;
import jp.co.fenrator.smartplate.tag.TagListFragment;

/**
 * Fragment for one tab of a ViewPager; it is its own SwipeRefreshLayout listener and ApiCallback,
 * though the four period requests use anonymous callbacks and only requestCode 1001 comes back to
 * this object.
 */
public class PlateFragment extends BaseFragment
		implements  View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,ApiCallback {

	/**
	 * Pager and adapter of the hosting tabs, set only by newInstance and held in plain fields
	 * rather than the arguments Bundle; onRefresh looks both tab fragments up through them.
	 */
	private ViewPager parentViewPager;
	private TabsPagerAdapter parentAdapter;

	/**
	 * Root view, inflater and container from onCreateView, kept so createInitLayout can inflate
	 * the header against the same parent for its layout params.
	 */
	private View view;
	private LayoutInflater inflater;
	private ViewGroup container;
	
	// Swipe refresh
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * The view with id android.R.id.empty; shown when a fetch starts, hidden by setInitData on
	 * cached data, by refreshComplete and by checkFinish.
	 */
	private ProgressBar progressBar;
	
	private ListView homeLv;
	/**
	 * Rebuilt by every createInitLayout call; holds one row, a LinearLayout wrapping headerView.
	 */
	private MergeAdapter mergeAdapter;
	private View headerView = null;

	/**
	 * Four rows of counts, total, today, 7-day and 30-day, each with an all-platform view here and
	 * Android, iOS and other views below; setInitData and the matching period callback write the
	 * same views.
	 */
	private AppCompatTextView totalCountTv;
	private AppCompatTextView dailyCountTv;
	private AppCompatTextView weeklyCountTv;
	private AppCompatTextView monthlyCountTv;
	
	private AutoSizeTextView totalCountAndTv;
	private AutoSizeTextView dailyCountAndTv;
	private AutoSizeTextView weeklyCountAndTv;
	private AutoSizeTextView monthlyCountAndTv;
	
	private AutoSizeTextView totalCountIosTv;
	private AutoSizeTextView dailyCountIosTv;
	private AutoSizeTextView weeklyCountIosTv;
	private AutoSizeTextView monthlyCountIosTv;

	/**
	 * The other column takes the count of a detail unit whose type is neither "A" nor "I".
	 */
	private AutoSizeTextView totalCountOthTv;
	private AutoSizeTextView dailyCountOthTv;
	private AutoSizeTextView weeklyCountOthTv;
	private AutoSizeTextView monthlyCountOthTv;

	private BroadcastReceiver mPlateUpdateReceiver;
	private BroadcastReceiver mUserUpdateReceiver;
	
	private AnalyticsTopData.AnalyticsTop aTop;

	/**
	 * Handle for the requestCode 1001 request of getHomeDataBk, kept so a second call can see it
	 * still running.
	 */
	private ApiAnalytics apiAnalytics;
	/**
	 * Created on the first successful 1001 reply and refilled from each later one.
	 */
	private AnalyticsHomeData homeAllData;
	
	/**
	 * Per-round completion flags. getHomeData clears all four; each period callback sets its own,
	 * and a failed, stopped or skipped period also sets the flags of the periods after it in the
	 * chain, so checkFinish can still see all four true.
	 */
	private boolean isFinishTotal = false;
	private boolean isFinishToday = false;
	private boolean isFinish7Days = false;
	private boolean isFinish30Days = false;

	/**
	 * Builds the fragment and stores the parent pager and adapter directly in its fields; a
	 * fragment created any other way leaves them null, and onRefresh dereferences parentAdapter.
	 */
	public static PlateFragment newInstance(ViewPager parentViewPager, TabsPagerAdapter parentAdapter) {
		PlateFragment fragment = new PlateFragment();
		fragment.parentViewPager = parentViewPager;
		fragment.parentAdapter = parentAdapter;
		
		return fragment;
	}

	/**
	 * The host activity must be a NewMainActivity, since it is cast here and the header's list
	 * button calls its members.
	 */
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		this.mActivity = (NewMainActivity)activity;

		if(TextUtil.stringIsNullOrBlank(CommonPrefs.getAccountManagementName())) {
			CommonPrefs.getUserId();
		}

	}

	/**
	 * Order matters: findViews sets homeLv and progressBar, which createInitLayout and setInitData
	 * use, and createInitLayout sets headerView, which checkUser and onResume use.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false; the fragment manager adds the returned view to the container.
		view = inflater.inflate(R.layout.home_fragment,container,false);

		this.inflater = inflater;
		this.container = container;

		findViews();
		
		createInitLayout();

		// Both receivers are registered here and unregistered in onDestroy. Receivers left from an
		// earlier view are removed first, so only one pair is registered at a time.
		if(mPlateUpdateReceiver != null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPlateUpdateReceiver);
		if(mUserUpdateReceiver != null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserUpdateReceiver);
		setContentUpdateBroadcast();
		setUserUpdateBroadcast();
		// The user update may have been sent before this tab was made
		checkUser();
		return view;

	}
	
	/**
	 * Builds the list content from scratch: a new MergeAdapter with the inflated header as its
	 * only row, the sixteen count views looked up, initial data loaded and every header click
	 * handler attached, then the adapter set on homeLv.
	 */
	private void createInitLayout() {
		
		mergeAdapter = new MergeAdapter();
		
		// The header is wrapped in a plain LinearLayout, and that wrapper is the view handed to
		// the MergeAdapter.
		LinearLayout linear = new LinearLayout(mActivity);

		// Passing container gives the header its layout params without attaching it; the list
		// shows it through the adapter.
		headerView = inflater.inflate(R.layout.home_head_plate, container, false);
		
		totalCountTv = headerView.findViewById(R.id.total_count_tv);
		dailyCountTv = headerView.findViewById(R.id.daily_count_tv);
		weeklyCountTv = headerView.findViewById(R.id.weekly_count_tv);
		monthlyCountTv = headerView.findViewById(R.id.monthly_count_tv);
		
		totalCountAndTv = headerView.findViewById(R.id.total_count_and_tv);
		dailyCountAndTv = headerView.findViewById(R.id.daily_count_and_tv);
		weeklyCountAndTv = headerView.findViewById(R.id.weekly_count_and_tv);
		monthlyCountAndTv = headerView.findViewById(R.id.monthly_count_and_tv);

		totalCountIosTv = headerView.findViewById(R.id.total_count_ios_tv);
		dailyCountIosTv = headerView.findViewById(R.id.daily_count_ios_tv);
		weeklyCountIosTv = headerView.findViewById(R.id.weekly_count_ios_tv);
		monthlyCountIosTv = headerView.findViewById(R.id.monthly_count_ios_tv);

		totalCountOthTv = headerView.findViewById(R.id.total_count_oth_tv);
		dailyCountOthTv = headerView.findViewById(R.id.daily_count_oth_tv);
		weeklyCountOthTv = headerView.findViewById(R.id.weekly_count_oth_tv);
		monthlyCountOthTv = headerView.findViewById(R.id.monthly_count_oth_tv);

		// Runs only after all sixteen count views are found, because the cached path writes every
		// one of them; with no cache it starts getHomeData instead.
		setInitData();
		
		// Switches the main activity to the tag list: sets its currendPage to 1, sends a tap
		// event, replaces the fragment with TagListFragment.newInstance("") and invalidates the
		// options menu so it is rebuilt.
		headerView.findViewById(R.id.go_list_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((NewMainActivity)mActivity).currendPage = 1;
				SmartPlateApp.sendGAEvent(getActivity(),
						getString(R.string.cat_home),
						getString(R.string.act_tap),
						getString(R.string.lbl_home_plate_list), 1L);
				((NewMainActivity)mActivity).changeFragment(TagListFragment.newInstance(""), getString(R.string.menu_title_taglist));
				((NewMainActivity)mActivity).invalidateOptionsMenu();
			}
		});
		
		// Term ids passed to goAnalytics from the header: 0 for total, 7 for today with a zero or
		// unreadable count, 2 for 7-day and 1 for 30-day.
		headerView.findViewById(R.id.total_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goAnalytics(0);
				
			}
		});

		headerView.findViewById(R.id.daily_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 表示値は桁区切り付きなので同じ書式で読み戻す
				try {

					// Parses the shown daily count with the default-locale number format: "1,234"
					// gives 1234 and opens the hourly screen, "0" opens the analytics screen with
					// term 7, and text that does not parse throws ParseException and lands in the
					// catch, which also opens term 7.
					if(NumberFormat.getNumberInstance().parse(dailyCountTv.getText().toString()).intValue() != 0) {
						goAnalyticsHour();
					} else {
						goAnalytics(7);
					}

				} catch (Exception e) {
					goAnalytics(7);
				}
			}
		});

		headerView.findViewById(R.id.weekly_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goAnalytics(2);
			}
		});

		headerView.findViewById(R.id.monthly_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goAnalytics(1);               
			}
		});

		headerView.findViewById(R.id.go_history_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goHistory();               
			}
		});

		// The header goes into the wrapper before the wrapper goes into the adapter; listeners set
		// afterwards, like the real-time button's, still apply because they act on the same view
		// objects.
		linear.addView(headerView);
		
		mergeAdapter.addView(linear);

		headerView.findViewById(R.id.real_time_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goRealTime();
			}
		});

		
		// refreshComplete sets this same adapter again and notifies it after each fetch.
		homeLv.setAdapter(mergeAdapter);
		
	}

	/**
	 * Opens the real-time analytics screen with SEARCH_TYPE 1 as an int and TYPE as the string
	 * "0", the same pair goAnalytics sends.
	 */
	private void goRealTime() {

		Intent intent = new Intent(getActivity(), AnalyticsRealTimeActivity.class);
		intent.putExtra("SEARCH_TYPE", 1);
		intent.putExtra("TYPE", "0");

		startActivity(intent);

	}
	private void goHistory() {
		Intent intent = new Intent(getActivity(), SearchHistoryActivity.class);

		intent.putExtra("TYPE", "0");
		startActivity(intent);
	}

	/**
	 * Reached only through the recent-update button, which onResume shows and wires only when
	 * CommonPrefs.getCurrentEditPlates() is not an empty string.
	 */
	private void goRecentUpdate() {
		Intent intent = new Intent(getActivity(), RecentUpdateActivity.class);

		intent.putExtra("TYPE", "0");
		startActivity(intent);
	}

	/**
	 * Fills the header from TempData.plateTopData when it exists, otherwise starts a network
	 * fetch. Any non-null cache is used for all four rows, whichever period callback created it.
	 * Exceptions are swallowed, so a failure partway leaves the remaining views as they were.
	 */
	private void setInitData() {
		try {
			

			if(TempData.plateTopData != null) {

				// The cached path starts no request, so the progress bar is hidden at once.
				if(progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				int totalCount = TempData.plateTopData.total;
				int totalCountAnd = TempData.plateTopData.totalAndroid;
				int totalCountIos = TempData.plateTopData.totalIOs;
				int totalCountOth = TempData.plateTopData.totalOther;
				
				int dailyCount = TempData.plateTopData.today;
				int dailyCountAnd = TempData.plateTopData.todayAndroid;
				int dailyCountIos = TempData.plateTopData.todayIOs;
				int dailyCountOth = TempData.plateTopData.todayOther;
				
				int weeklyCount = TempData.plateTopData.days7;
				int weeklyCountAnd = TempData.plateTopData.days7Android;
				int weeklyCountIos = TempData.plateTopData.days7IOs;
				int weeklyCountOth = TempData.plateTopData.days7Other;
				
				int monthlyCount = TempData.plateTopData.days30;
				int monthlyCountAnd = TempData.plateTopData.days30Android;
				int monthlyCountIos = TempData.plateTopData.days30IOs;
				int monthlyCountOth = TempData.plateTopData.days30Other;
				
				// Default-locale grouping, e.g. 1234567 becomes "1,234,567" in an English locale;
				// the daily block's click handler parses this text back with the same format.
				NumberFormat numberFormat = NumberFormat.getNumberInstance();
				
				totalCountTv.setText(String.valueOf(numberFormat.format(totalCount)));
				dailyCountTv.setText(String.valueOf(numberFormat.format(dailyCount)));
				weeklyCountTv.setText(String.valueOf(numberFormat.format(weeklyCount)));
				monthlyCountTv.setText(String.valueOf(numberFormat.format(monthlyCount)));
				
				totalCountTv.invalidate();
				dailyCountTv.invalidate();
				weeklyCountTv.invalidate();
				monthlyCountTv.invalidate();

				totalCountAndTv.setText(String.valueOf(numberFormat.format(totalCountAnd)));
				dailyCountAndTv.setText(String.valueOf(numberFormat.format(dailyCountAnd)));
				weeklyCountAndTv.setText(String.valueOf(numberFormat.format(weeklyCountAnd)));
				monthlyCountAndTv.setText(String.valueOf(numberFormat.format(monthlyCountAnd)));

				totalCountIosTv.setText(String.valueOf(numberFormat.format(totalCountIos)));
				dailyCountIosTv.setText(String.valueOf(numberFormat.format(dailyCountIos)));
				weeklyCountIosTv.setText(String.valueOf(numberFormat.format(weeklyCountIos)));
				monthlyCountIosTv.setText(String.valueOf(numberFormat.format(monthlyCountIos)));

				totalCountOthTv.setText(String.valueOf(numberFormat.format(totalCountOth)));
				dailyCountOthTv.setText(String.valueOf(numberFormat.format(dailyCountOth)));
				weeklyCountOthTv.setText(String.valueOf(numberFormat.format(weeklyCountOth)));
				monthlyCountOthTv.setText(String.valueOf(numberFormat.format(monthlyCountOth)));

			} else {
				// No cache yet: fetch all four periods; their successful callbacks create and fill
				// the cache, so a later view built by createInitLayout can show it without a
				// request.
				getHomeData();
			}
		} catch (Exception ignore) {}
	}
	
	/**
	 * This older single-request path shares requestCode 1001 with callback(). Only homeAllData is
	 * updated from that path, and none of the count views.
	 */
	public void getHomeDataBk() {

		// Offline: show a toast and stop any refresh spinner without starting a request.
		if (!NetworkUtil.isNetworkConnected(mActivity)) {
			((NewMainActivity) mActivity).showToast(R.string.network_error);
			refreshComplete();
			return;
		}

		// Skip if a request is already running
		if(isApiRunning(apiAnalytics)) {
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		
		// This fragment is passed as the callback, so the reply arrives in callback() with
		// requestCode 1001; the handle is kept in apiAnalytics for the running check above.
		apiAnalytics = new ApiAnalytics(mActivity, 1001, this, 1001, new ApiAnalytics.ApiAnalyticsParams());

		apiAnalytics.execute();
	}

	/**
	 * Clears all four finish flags before starting, so checkFinish hides the progress only after
	 * this round's callbacks have run; a failed or skipped period also marks the later ones finished.
	 */
	public void getHomeData() {

		// Offline: toast and refreshComplete, which stops the swipe spinner and hides the progress
		// bar; the finish flags are left as they were.
		if (!NetworkUtil.isNetworkConnected(mActivity)) {
			((NewMainActivity) mActivity).showToast(R.string.network_error);
			refreshComplete();
			return;
		}

		// progressBar is used without a null check, so getHomeData must only run once findViews
		// has run, including when onRefresh or the retry button calls it.
		progressBar.setVisibility(View.VISIBLE);

		isFinishTotal = false;
		isFinish30Days = false;
		isFinish7Days = false;
		isFinishToday = false;

		// Requests are chained: today -> 7 days -> 30 days -> total
		getTodayAnalytics();
	}

	/**
	 * Last link of the chain, started only from a successful 30-day callback. It sends default
	 * ApiAnalyticsParams with no start or end set, and on status 0 writes the total row and the
	 * cache's total fields.
	 */
	private void getTotalAnalytics() {

		// ApiObj handles are static, so a total request still running from an earlier round or
		// another instance blocks a new one. The flag is set but checkFinish is not called here;
		// the 30-day callback that called this calls checkFinish right after.
		if(isApiRunning(ApiObj.apiAnalyticsTopPlateTotal)) { isFinishTotal = true; return; }

		ApiObj.apiAnalyticsTopPlateTotal = new ApiAnalytics(mActivity, 154, new ApiCallback() {
			@Override
			public void callback(int statusCode, int requestCode, Object Obj) {

				// Set first, so every outcome below, including a caught exception or a reply of an
				// unknown type, counts as finished when checkFinish runs.
				isFinishTotal = true;

				// A null reply is reported as a network error with code "100".
				if (Obj == null) {
					showErrorDialog(getString(R.string.network_error), "100");

				} else if (Obj instanceof AnalyticsTopDataNew) {

					AnalyticsTopDataNew analyticsMarkData;

					analyticsMarkData = (AnalyticsTopDataNew) Obj;

					try {
						// The status code is compared as a string: "0" is success, "307" calls
						// loginRequired, and any other code shows the server message with that
						// code.
						String statusCodeString = Integer.toString(analyticsMarkData.status.getCode());

						if ("0".equals(statusCodeString)) {

							// The row's main count is analytics.count as sent, not the sum of the
							// platform counts.
							int allCount = analyticsMarkData.analytics.count;
							int androidCount = 0;
							int iosCount = 0;
							int otherCount = 0;

							if(analyticsMarkData.analytics.details != null) {

								// Each detail unit goes to one column by type: "A" to Android, "I"
								// to iOS, anything else to other. Columns are overwritten, not
								// added to, so details [A:5, I:3, W:1, X:2] give Android 5, iOS 3
								// and other 2. Missing types stay 0, and a null details list
								// leaves all three at 0.
								for (int i = 0; i < analyticsMarkData.analytics.details.size(); i++) {
									AnalyticsTopDataNew.AnalyticsTopUnit unit = analyticsMarkData.analytics.details.get(i);

									if ("A".equals(unit.type)) {
										androidCount = unit.count;
									} else if ("I".equals(unit.type)) {
										iosCount = unit.count;
									} else {
										otherCount = unit.count;
									}

								}

							}

							NumberFormat numberFormat = NumberFormat.getNumberInstance();

							totalCountTv.setText(String.valueOf(numberFormat.format(allCount)));
							totalCountAndTv.setText(String.valueOf(numberFormat.format(androidCount)));
							totalCountIosTv.setText(String.valueOf(numberFormat.format(iosCount)));
							totalCountOthTv.setText(String.valueOf(numberFormat.format(otherCount)));

							// The cache is created by whichever period callback succeeds first;
							// setInitData then reads all four periods from it.
							if (TempData.plateTopData == null) {
								TempData.plateTopData = new TempData.TopAnalyticsData();
							}

							TempData.plateTopData.total = allCount;
							TempData.plateTopData.totalAndroid = androidCount;
							TempData.plateTopData.totalIOs = iosCount;
							TempData.plateTopData.totalOther = otherCount;

						} else if ("307".equals(statusCodeString)) {
							loginRequired();
						} else {
							showErrorDialog(analyticsMarkData.status.getMessage(), statusCodeString);
						}
					} catch (Exception e) {
						MAAMLog.print(SmartPlateApp.DEBUG_MODE, "Analytics Error");
					}


				} else if (Obj instanceof ErrorData) {
					ErrorData error = ((ErrorData) Obj);
					showErrorDialog(error.getMessage(), Integer.toString(error.getCode()));
				}

				// In a full chain the total flag is the last one set, so this call normally ends
				// the round.
				checkFinish();

			}
		}, 154, new ApiAnalytics.ApiAnalyticsParams());

		ApiObj.apiAnalyticsTopPlateTotal.execute();

	}

	/**
	 * Third link, started from a successful 7-day callback; it sends start and end dates and
	 * writes the 30-day row and the cache's days30 fields.
	 */
	private void get30DaysAnalytics() {

		// A 30-day request still running blocks a new one; total is marked finished too, since
		// only a 30-day callback would have started it this round.
		if(isApiRunning(ApiObj.apiAnalyticsTopPlate30Days)) { isFinish30Days = isFinishTotal = true; return; }

		// The start date uses DateUtil.getDateRfc2822StartCustom(3); the 7-day and today requests
		// use 1 and 2. Both dates go through adjustRfc2822Date before being sent.
		String startDate = DateUtil.adjustRfc2822Date(DateUtil.getDateRfc2822StartCustom(3));
		String endtDate = DateUtil.adjustRfc2822Date(DateUtil.getDateRfc2822End());

		ApiAnalytics.ApiAnalyticsParams apiParam = new ApiAnalytics.ApiAnalyticsParams();
		apiParam.start = startDate;
		apiParam.end = endtDate;

		ApiObj.apiAnalyticsTopPlate30Days = new ApiAnalytics(mActivity, 155, new ApiCallback() {
			@Override
			public void callback(int statusCode, int requestCode, Object Obj) {

				isFinish30Days = true;
				// True once the total request has been handed off; then the total flag is left for
				// that request's callback or skip path to set.
				boolean chained = false;

				if (Obj == null) {
					showErrorDialog(getString(R.string.network_error), "100");

				} else if (Obj instanceof AnalyticsTopDataNew) {

					AnalyticsTopDataNew analyticsMarkData;

					analyticsMarkData = (AnalyticsTopDataNew) Obj;

					try {
						String statusCodeString = Integer.toString(analyticsMarkData.status.getCode());

						if ("0".equals(statusCodeString)) {

							// Chains only on status 0 and only while this request's static handle
							// is not cancelled. The next request starts before this reply writes
							// its views, so it is already running while they are updated.
							if(ApiObj.apiAnalyticsTopPlate30Days != null && !ApiObj.apiAnalyticsTopPlate30Days.isCancelled()) {
								chained = true;
								getTotalAnalytics();
							}

							int allCount = analyticsMarkData.analytics.count;
							int androidCount = 0;
							int iosCount = 0;
							int otherCount = 0;

							if(analyticsMarkData.analytics.details != null) {

								for (int i = 0; i < analyticsMarkData.analytics.details.size(); i++) {
									AnalyticsTopDataNew.AnalyticsTopUnit unit = analyticsMarkData.analytics.details.get(i);

									if ("A".equals(unit.type)) {
										androidCount = unit.count;
									} else if ("I".equals(unit.type)) {
										iosCount = unit.count;
									} else {
										otherCount = unit.count;
									}

								}

							}

							NumberFormat numberFormat = NumberFormat.getNumberInstance();

							monthlyCountTv.setText(String.valueOf(numberFormat.format(allCount)));
							monthlyCountAndTv.setText(String.valueOf(numberFormat.format(androidCount)));
							monthlyCountIosTv.setText(String.valueOf(numberFormat.format(iosCount)));
							monthlyCountOthTv.setText(String.valueOf(numberFormat.format(otherCount)));

							if (TempData.plateTopData == null) {
								TempData.plateTopData = new TempData.TopAnalyticsData();
							}

							TempData.plateTopData.days30 = allCount;
							TempData.plateTopData.days30Android = androidCount;
							TempData.plateTopData.days30IOs = iosCount;
							TempData.plateTopData.days30Other = otherCount;

						} else if ("307".equals(statusCodeString)) {
							loginRequired();
						} else {
							showErrorDialog(analyticsMarkData.status.getMessage(), statusCodeString);
						}
					} catch (Exception e) {
						MAAMLog.print(SmartPlateApp.DEBUG_MODE, "Analytics Error");
					}


				} else if (Obj instanceof ErrorData) {
					ErrorData error = ((ErrorData) Obj);
					showErrorDialog(error.getMessage(), Integer.toString(error.getCode()));
				}

				// When the chain stops here, after a null, error, 307 or unknown reply, an
				// exception before chaining, or a cancelled handle, total is marked finished;
				// without this isFinishTotal would stay false and the progress bar would never
				// hide.
				if(!chained) isFinishTotal = true;
				checkFinish();

			}
		}, 155, apiParam);

		ApiObj.apiAnalyticsTopPlate30Days.execute();

	}

	/**
	 * Second link, started from a successful today callback; it writes the 7-day row and the
	 * cache's days7 fields.
	 */
	private void get7DaysAnalytics() {

		// A 7-day request still running blocks a new one and marks the 7-day, 30-day and total
		// flags, since the two later links are only started from this chain.
		if(isApiRunning(ApiObj.apiAnalyticsTopPlate7Days)) { isFinish7Days = isFinish30Days = isFinishTotal = true; return; }

		String startDate = DateUtil.adjustRfc2822Date(DateUtil.getDateRfc2822StartCustom(1));
		String endtDate = DateUtil.adjustRfc2822Date(DateUtil.getDateRfc2822End());

		ApiAnalytics.ApiAnalyticsParams apiParam = new ApiAnalytics.ApiAnalyticsParams();
		apiParam.start = startDate;
		apiParam.end = endtDate;

		ApiObj.apiAnalyticsTopPlate7Days = new ApiAnalytics(mActivity, 156, new ApiCallback() {
			@Override
			public void callback(int statusCode, int requestCode, Object Obj) {

				isFinish7Days = true;
				boolean chained = false;

				if (Obj == null) {
					showErrorDialog(getString(R.string.network_error), "100");

				} else if (Obj instanceof AnalyticsTopDataNew) {

					AnalyticsTopDataNew analyticsMarkData;

					analyticsMarkData = (AnalyticsTopDataNew) Obj;

					try {
						String statusCodeString = Integer.toString(analyticsMarkData.status.getCode());

						if ("0".equals(statusCodeString)) {

							// Same chaining rule as the 30-day request: status 0 and an
							// uncancelled handle start get30DaysAnalytics before this row is
							// written.
							if(ApiObj.apiAnalyticsTopPlate7Days != null && !ApiObj.apiAnalyticsTopPlate7Days.isCancelled()) {
								chained = true;
								get30DaysAnalytics();
							}

							int allCount = analyticsMarkData.analytics.count;
							int androidCount = 0;
							int iosCount = 0;
							int otherCount = 0;

							if(analyticsMarkData.analytics.details != null) {

								for (int i = 0; i < analyticsMarkData.analytics.details.size(); i++) {
									AnalyticsTopDataNew.AnalyticsTopUnit unit = analyticsMarkData.analytics.details.get(i);

									if ("A".equals(unit.type)) {
										androidCount = unit.count;
									} else if ("I".equals(unit.type)) {
										iosCount = unit.count;
									} else {
										otherCount = unit.count;
									}

								}

							}

							NumberFormat numberFormat = NumberFormat.getNumberInstance();

							weeklyCountTv.setText(String.valueOf(numberFormat.format(allCount)));
							weeklyCountAndTv.setText(String.valueOf(numberFormat.format(androidCount)));
							weeklyCountIosTv.setText(String.valueOf(numberFormat.format(iosCount)));
							weeklyCountOthTv.setText(String.valueOf(numberFormat.format(otherCount)));

							if (TempData.plateTopData == null) {
								TempData.plateTopData = new TempData.TopAnalyticsData();
							}

							TempData.plateTopData.days7 = allCount;
							TempData.plateTopData.days7Android = androidCount;
							TempData.plateTopData.days7IOs = iosCount;
							TempData.plateTopData.days7Other = otherCount;

						} else if ("307".equals(statusCodeString)) {
							loginRequired();
						} else {
							showErrorDialog(analyticsMarkData.status.getMessage(), statusCodeString);
						}
					} catch (Exception e) {
						MAAMLog.print(SmartPlateApp.DEBUG_MODE, "Analytics Error");
					}


				} else if (Obj instanceof ErrorData) {
					ErrorData error = ((ErrorData) Obj);
					showErrorDialog(error.getMessage(), Integer.toString(error.getCode()));
				}

				// A stopped chain marks both later periods finished; e.g. an ErrorData reply here
				// sets the 7-day, 30-day and total flags, and with today already set checkFinish
				// ends the round.
				if(!chained) isFinish30Days = isFinishTotal = true;
				checkFinish();

			}
		}, 156, apiParam);

		ApiObj.apiAnalyticsTopPlate7Days.execute();

	}

	/**
	 * First link, called directly from getHomeData; it writes the daily row and the cache's today
	 * fields.
	 */
	private void getTodayAnalytics() {

		// Unlike the later links, this skip path calls checkFinish itself, because no callback
		// follows to do it: all four flags are set, so the progress bar hides and swipe refresh
		// stops at once.
		if(isApiRunning(ApiObj.apiAnalyticsTopPlateToday)) { isFinishToday = isFinish7Days = isFinish30Days = isFinishTotal = true; checkFinish(); return; }

		// Start selector 2 is also what goAnalyticsHour sends as DET_START_DATE.
		String startDate = DateUtil.adjustRfc2822Date(DateUtil.getDateRfc2822StartCustom(2));
		String endtDate = DateUtil.adjustRfc2822Date(DateUtil.getDateRfc2822End());

		ApiAnalytics.ApiAnalyticsParams apiParam = new ApiAnalytics.ApiAnalyticsParams();
		apiParam.start = startDate;
		apiParam.end = endtDate;

		ApiObj.apiAnalyticsTopPlateToday = new ApiAnalytics(mActivity, 157, new ApiCallback() {
			@Override
			public void callback(int statusCode, int requestCode, Object Obj) {

				isFinishToday = true;
				boolean chained = false;

				if (Obj == null) {
					showErrorDialog(getString(R.string.network_error), "100");

				} else if (Obj instanceof AnalyticsTopDataNew) {

					AnalyticsTopDataNew analyticsMarkData;

					analyticsMarkData = (AnalyticsTopDataNew) Obj;

					try {
						String statusCodeString = Integer.toString(analyticsMarkData.status.getCode());

						if ("0".equals(statusCodeString)) {

							// Status 0 with an uncancelled handle starts the 7-day request before
							// this row is written.
							if(ApiObj.apiAnalyticsTopPlateToday != null && !ApiObj.apiAnalyticsTopPlateToday.isCancelled()) {
								chained = true;
								get7DaysAnalytics();
							}

							int allCount = analyticsMarkData.analytics.count;
							int androidCount = 0;
							int iosCount = 0;
							int otherCount = 0;

							if(analyticsMarkData.analytics.details != null) {

								for (int i = 0; i < analyticsMarkData.analytics.details.size(); i++) {
									AnalyticsTopDataNew.AnalyticsTopUnit unit = analyticsMarkData.analytics.details.get(i);

									if ("A".equals(unit.type)) {
										androidCount = unit.count;
									} else if ("I".equals(unit.type)) {
										iosCount = unit.count;
									} else {
										otherCount = unit.count;
									}

								}

							}

							NumberFormat numberFormat = NumberFormat.getNumberInstance();

							dailyCountTv.setText(String.valueOf(numberFormat.format(allCount)));
							dailyCountAndTv.setText(String.valueOf(numberFormat.format(androidCount)));
							dailyCountIosTv.setText(String.valueOf(numberFormat.format(iosCount)));
							dailyCountOthTv.setText(String.valueOf(numberFormat.format(otherCount)));

							if (TempData.plateTopData == null) {
								TempData.plateTopData = new TempData.TopAnalyticsData();
							}

							TempData.plateTopData.today = allCount;
							TempData.plateTopData.todayAndroid = androidCount;
							TempData.plateTopData.todayIOs = iosCount;
							TempData.plateTopData.todayOther = otherCount;

						} else if ("307".equals(statusCodeString)) {
							loginRequired();
						} else {
							showErrorDialog(analyticsMarkData.status.getMessage(), statusCodeString);
						}
					} catch (Exception e) {
						MAAMLog.print(SmartPlateApp.DEBUG_MODE, "Analytics Error");
					}


				} else if (Obj instanceof ErrorData) {
					ErrorData error = ((ErrorData) Obj);
					showErrorDialog(error.getMessage(), Integer.toString(error.getCode()));
				}

				// If today's reply ends the chain, the three later flags are set here so
				// checkFinish, which needs all four, can end the round.
				if(!chained) isFinish7Days = isFinish30Days = isFinishTotal = true;
				checkFinish();

			}
		}, 157, apiParam);

		ApiObj.apiAnalyticsTopPlateToday.execute();

	}

	/**
	 * Called after every period callback and by the today skip path. Only when all four flags are
	 * true does it hide the progress bar, run refreshComplete and record Util.getToday() in
	 * TempData.lastGetTopDataDate; otherwise it does nothing.
	 */
	private void checkFinish() {

		if(isFinishTotal && isFinish30Days && isFinish7Days && isFinishToday) {
			progressBar.setVisibility(View.GONE);
			refreshComplete();

			TempData.lastGetTopDataDate = Util.getToday();
		}
	}
	
	/**
	 * Copies only the tag top and tag list parts of the reply into homeAllData, creating it on
	 * first success; status and error handling match the period callbacks.
	 */
	@Override
	public void callback(int statusCode, int requestCode, Object Obj) {

		// Only requestCode 1001, the single-request path, is handled here. The four period requests
		// use their own anonymous callbacks.
		if(requestCode == 1001) {

			if (Obj == null) {
				showErrorDialog(getString(R.string.network_error), "100");

			} else if (Obj instanceof AnalyticsHomeData) {

				AnalyticsHomeData analyticsMarkData;

				analyticsMarkData = (AnalyticsHomeData) Obj;

				try {
					String statusCodeString = Integer.toString(analyticsMarkData.status.getCode());

					if ("0".equals(statusCodeString)) {

						if(homeAllData == null) {
							homeAllData = new AnalyticsHomeData();
						}

						homeAllData.analyticsTagTop = analyticsMarkData.analyticsTagTop;
						homeAllData.analyticsTagList = analyticsMarkData.analyticsTagList;

					} else if ("307".equals(statusCodeString)) {
						loginRequired();
					} else {
						showErrorDialog(analyticsMarkData.status.getMessage(), statusCodeString);
					}
				} catch (Exception e) {
					MAAMLog.print(SmartPlateApp.DEBUG_MODE, "Analytics Error");
				}


			} else if (Obj instanceof ErrorData) {
				ErrorData error = ((ErrorData) Obj);
				showErrorDialog(error.getMessage(), Integer.toString(error.getCode()));
			}


		}
	}

	private void goActivate() {
		Intent intent = new Intent(mActivity, TagActivateActivity.class);
		// The two flags are distinct single bits, so adding them gives the same value as OR-ing
		// them.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void findViews() {
		// The swipe layout reports pulls to onRefresh; the list and progress bar use the framework
		// ids android.R.id.list and android.R.id.empty.
		mSwipeRefreshLayout = view.findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sp_red, R.color.green, R.color.blue, R.color.orange);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		progressBar = view.findViewById(android.R.id.empty);
		homeLv = view.findViewById(android.R.id.list);
	}
	
	/**
	 * Refresh complete.
	 */
	private void refreshComplete() {
		if(mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}

		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		// homeLv and mergeAdapter are used without null checks, so this must run after
		// onCreateView; setting the adapter again and notifying it redraws the header row with the
		// new counts.
		homeLv.setAdapter(mergeAdapter);
		mergeAdapter.notifyDataSetChanged();

	}
	
	/**
	 * Opens the analytics top screen for the term id chosen by the tapped header block, with the
	 * same TYPE "0" and SEARCH_TYPE 1 extras as the real-time screen.
	 */
	private void goAnalytics(int termId) {
		Intent intent = new Intent(mActivity, AnalyticsTopActivity.class);
		intent.putExtra("ANALYTICS_TERM_ID", termId);
		intent.putExtra("TYPE", "0");
		intent.putExtra("SEARCH_TYPE", 1);
		startActivity(intent);
	}

	/**
	 * Opens the hourly screen for today with term id 7 and empty TAG and CONTENT_ID.
	 * DET_START_DATE and DET_END_DATE are the RFC 2822 strings without adjustRfc2822Date, unlike
	 * the request dates, and the four other date extras all carry the single DateUtil.getDate()
	 * value.
	 */
	private void goAnalyticsHour() {
		Intent intent = new Intent(mActivity, AnalyticsEveryHourActivity.class);

		intent.putExtra("TYPE", "0");
		intent.putExtra("TAG", "");

		intent.putExtra("ANALYTICS_TERM_ID", 7);
		intent.putExtra("CONTENT_ID", "");

		String latestDateEtc = DateUtil.getDateRfc2822End();
		intent.putExtra("DET_START_DATE", DateUtil.getDateRfc2822StartCustom(2));
		intent.putExtra("DET_END_DATE",latestDateEtc);

		String dateEtc = DateUtil.getDate();
		intent.putExtra("ANALYTICS_TERM", dateEtc);
		intent.putExtra("START_DATE", dateEtc);
		intent.putExtra("END_DATE", dateEtc);

		intent.putExtra("DATE", dateEtc);


		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void onClick(View v) {

		int id = v.getId();

		switch (id) {

			default:
				break;
		}

	}

	/**
	 * Builds a confirm dialog whose text is the message, a newline, then the error_code string
	 * formatted with the code. Close only dismisses; Retry dismisses and calls getHomeData, which
	 * restarts the whole chain from today.
	 */
	private void showErrorDialog(String message, String errorCode) {
		mDialog = new MessageDialog(mActivity, mActivity.getString(R.string.dialog_title_confirm), message + "\n" + mActivity.getString(R.string.error_code, errorCode), true);
		Button closeBtn = mDialog.findViewById(R.id.d_close_btn);
		closeBtn.setText(R.string.close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		Button okBtn = mDialog.findViewById(R.id.d_ok_btn);
		okBtn.setText(R.string.retry);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				getHomeData();
			}
		});
		mDialog.show();
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();

		// Checked on every resume rather than once, so the button follows the current CommonPrefs
		// value; INVISIBLE keeps its space in the header, and the listener is set again each time,
		// replacing the previous one.
		if("".equals(CommonPrefs.getCurrentEditPlates())) {
			headerView.findViewById(R.id.go_recent_update_bt).setVisibility(View.INVISIBLE);
		} else {
			headerView.findViewById(R.id.go_recent_update_bt).setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.go_recent_update_bt).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goRecentUpdate();

				}
			});
		}
		

	}

	public interface DelListener extends EventListener {
		void delete(int position);
	}
	
	/**
	 * Shows and wires the activate button when Util.isAppMode() or AccountUtil.isManager() is
	 * true, otherwise hides it while keeping its space. Called from onCreateView and again from
	 * the user-update receiver, and needs headerView to exist.
	 */
	public void checkUser() {
		
		if(Util.isAppMode() || AccountUtil.isManager()) {
			headerView.findViewById(R.id.activate_bt).setVisibility(View.VISIBLE);
			headerView.findViewById(R.id.activate_bt).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					goActivate();
				}
			});
		} else {
			headerView.findViewById(R.id.activate_bt).setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	public void onDetach() {

		super.onDetach();
	}
	

	@Override
	public void onRefresh() {
		// Reloads both tabs: position 0 is cast to ContentFragment and position 1 to
		// PlateFragment, each then running its own getHomeData. The casts assume those positions
		// hold those types, and the PlateFragment must already have its views, since its
		// getHomeData uses progressBar unchecked.
		ContentFragment contentFragment = (ContentFragment) parentAdapter.findFragmentByPosition(parentViewPager, 0);
		contentFragment.getHomeData();

		PlateFragment plateFragment = (PlateFragment) parentAdapter.findFragmentByPosition(parentViewPager, 1);
		plateFragment.getHomeData();

		
	}

	private void setContentUpdateBroadcast() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("jp.co.fenrator.smartplate.PLATE_UPDATE_BROADCAST_ACTION");

		mPlateUpdateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

			}

		};

		// Registered with LocalBroadcastManager, so only intents sent through that manager in this
		// process with the plate-update action reach it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPlateUpdateReceiver, intentFilter);

	}

	private void setUserUpdateBroadcast() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("jp.co.fenrator.smartplate.USER_UPDATE_BROADCAST_ACTION");

		// Re-runs checkUser whenever a local user-update broadcast arrives; any exception it
		// throws is swallowed inside the receiver.
		mUserUpdateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					checkUser();
				} catch (Exception e) {
					
				}

			}

		};

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUserUpdateReceiver, intentFilter);

	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();

		// Undoes the two registrations made in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPlateUpdateReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUserUpdateReceiver);
	}

}
