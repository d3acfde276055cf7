/*
 * Shows access analytics for contents (type "1") or plates (any other type) in one ListView. A
 * MergeAdapter stacks the filter summary, a per-day bar chart, pie charts for access type, new
 * versus repeat users and OS, a locale top-seven list, custom action and custom pie sections, and
 * a paged, sortable ranking list. onCreate reads the launching extras, binds views and works out
 * the date range, then refreshList resets paging and calls getAnalyticsAll. The detail response
 * fills the bar and type pie, and setData then starts the list, platform, custom and user
 * requests, each answered in callback by request code. Filter state lives in fields read by every
 * request, so the search result, prev/next, sort, clear and back handling change those fields and
 * then call refreshList.
 */
package jp.co.fenrator.smartplate.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.commonsware.cwac.merge.MergeAdapter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.YLabels;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiAnalytics;
import jp.co.fenrator.smartplate.api.ApiAnalytics.ApiAnalyticsParams;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.AnalyticsBarBigData;
import jp.co.fenrator.smartplate.base.model.AnalyticsCustomData;
import jp.co.fenrator.smartplate.base.model.AnalyticsCustomData.CustomAllData;
import jp.co.fenrator.smartplate.base.model.AnalyticsCustomData.CustomDataObj;
import jp.co.fenrator.smartplate.base.model.AnalyticsCustomData.CustomDataUnitObj;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailData;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailData.AnalyticsDetailContent;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailData.AnalyticsDetailDate;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailData.AnalyticsDetailTag;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailOption;
import jp.co.fenrator.smartplate.base.model.AnalyticsListData;
import jp.co.fenrator.smartplate.base.model.AnalyticsPlatformData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTotalCountLocaleData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTotalCountTypeData;
import jp.co.fenrator.smartplate.base.model.AnalyticsUserData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.bookmark.ContentDetailActivity;
import jp.co.fenrator.smartplate.common.AnalyticsUtil;
import jp.co.fenrator.smartplate.common.CustomValueFormatter;
import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.common.DayBarChart;
import jp.co.fenrator.smartplate.common.GraphUtil;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.dialog.AnalyticsPerTermDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.NewCalendarDialog;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;

/**
 * アクセス解析：TOPクラス
 */
public class AnalyticsTopActivity extends BaseCustomActivity implements 
OnClickListener, ApiCallback, OnScrollListener, OnRefreshListener{

	public static String selectedPlate = "";

	// API
	private ApiAnalytics apiAnalytics = null;
	/**
	 * One task handle per request kind, so isApiRunning can refuse a duplicate of that kind while
	 * it is pending; callback sets each one to null when its response arrives. The apiAnalytics
	 * handle above is shared by the list requests (105/106) and the detail requests (120-123), so
	 * a pending detail request also blocks list paging.
	 */
	private ApiAnalytics apiAnalyticsUser = null;
	private ApiAnalytics apiAnalyticsPlatform = null;
	private ApiAnalytics apiAnalyticsCustom = null;

	// swipe refresh
	private SwipeRefreshLayout mSwipeRefreshLayout;

	// views
	private ListView listView;
	/**
	 * Rebuilt by resetMergeAdapter on every refresh: header views are added first, then
	 * refreshList appends the bookmark or tag list adapter, so the ranking rows always come after
	 * every chart section.
	 */
	private MergeAdapter mergeAdapter;
	private AnalyticsBookmarkListAdapter bookmarkListAdapter;
	private AnalyticsTagListAdapter tagListAdapter;

	/**
	 * Made visible when any request starts and hidden at the end of callback, whichever request
	 * code arrives.
	 */
	private ProgressBar progressBar;

	/**
	 * Replaced by the chart GraphUtil returns in setBar; the chart fields are reassigned rather
	 * than only configured.
	 */
	private DayBarChart barChart;
	private PieChart pieChartType;
	private PieChart pieChartUser;
	private PieChart pieChartOs;

	/**
	 * Bound only when neither searchId nor searchTag is set, because resetMergeAdapter inflates
	 * the active count row only in that case.
	 */
	private TextView activeCountTv;
	private TextView allCountTv;
	private TextView nameTv;
	private TextView tagTv;
	private TextView osTv;
	private TextView uuTv;

	/**
	 * These filter summary views are rebound from a freshly inflated header each time
	 * resetMergeAdapter runs, and setAnayticsLayout writes into whichever copy is current.
	 */
	private TextView analyticsTermTv;
	private TextView analyticsTargetTv;

	/**
	 * Shows the first-to-last date span of the bar chart; tapping it opens the enlarged bar screen
	 * once detail data has loaded.
	 */
	private TextView anaTermTv;

	/**
	 * New users are always slot 0 and repeat users slot 1, both in the counts and in the pie built
	 * by setPieUser.
	 */
	private TextView newUserCountTv;
	private TextView repUserCountTv;

	private TextView newUserColorTv;
	private TextView repUserColorTv;

	/**
	 * Hidden once setPieUser has drawn the user pie; it is not hidden if the user request fails.
	 */
	private ProgressBar uuPb;

	private TextView searchTypeTv;

	/**
	 * Exists only when no individual searchId is set, since the sort row is inflated under that
	 * condition; createList checks the same condition before touching it.
	 */
	private ImageButton sortIb;
	private ImageButton prevIb;
	private ImageButton nextIb;

	/**
	 * Seven locale rows, filled by setListLocale in sorted order from row 1 downward; rows beyond
	 * the data size keep their earlier text.
	 */
	private TextView localeTitle1Tv;
	private TextView localeTitle2Tv;
	private TextView localeTitle3Tv;
	private TextView localeTitle4Tv;
	private TextView localeTitle5Tv;
	private TextView localeTitle6Tv;
	private TextView localeTitle7Tv;

	private TextView localeCount1Tv;
	private TextView localeCount2Tv;
	private TextView localeCount3Tv;
	private TextView localeCount4Tv;
	private TextView localeCount5Tv;
	private TextView localeCount6Tv;
	private TextView localeCount7Tv;

	/**
	 * Five access-type rows (name, count with percent, color swatch), filled by setPie2 for the
	 * largest five entries.
	 */
	private TextView typeName1Tv;
	private TextView typeName2Tv;
	private TextView typeName3Tv;
	private TextView typeName4Tv;
	private TextView typeName5Tv;

	private TextView typeCount1Tv;
	private TextView typeCount2Tv;
	private TextView typeCount3Tv;
	private TextView typeCount4Tv;
	private TextView typeCount5Tv;

	private TextView typeColor1Tv;
	private TextView typeColor2Tv;
	private TextView typeColor3Tv;
	private TextView typeColor4Tv;
	private TextView typeColor5Tv;

	/**
	 * Three OS rows in fixed order: Android, iOS, other.
	 */
	private TextView osCount1Tv;
	private TextView osCount2Tv;
	private TextView osCount3Tv;

	private TextView osColor1Tv;
	private TextView osColor2Tv;
	private TextView osColor3Tv;

	/**
	 * Holds the first entry of the latest detail response: the content variant for request codes
	 * 121/123, the tag variant for 120/122. setData, setBar, the bar click listener and the
	 * enlarged-bar tap read one or the other depending on type.
	 */
	private AnalyticsDetailData.AnalyticsDetailContent analyticsDataContent;
	private AnalyticsDetailData.AnalyticsDetailTag analyticsData;

	/**
	 * Custom action and custom pie sections; they are added to the adapter inactive and switched
	 * on by setCustomData only when the response has items.
	 */
	private View subLay5;
	private View subLay6;

	/**
	 * Scroll offset measured at the previous idle state; onScrollStateChanged compares against it
	 * to hide or show the home button.
	 */
	private int lastUp;

	// ListView action
	private String orderBy = " desc ";

	// AlertDialog
	private NewCalendarDialog calDialog;

	/**
	 * Each dialog field keeps a single instance; a new dialog is refused while the previous one is
	 * still showing.
	 */
	private AnalyticsPerTermDialog aptDialog;
	/**
	 * Offsets from the current week or month that setWeekDays and setMonthDays apply; terms 3 and
	 * 5 start at -1, other terms at 0, and prev/next move them by one.
	 */
	private int nowWeek;
	private int nowMonth;

	/**
	 * Accumulates every loaded page of tag rows, and goIndividual indexes it by the tapped row id;
	 * refreshList replaces it with an empty list.
	 */
	private List<AnalyticsListData.AnalyticsDetailTag> mainTagList;

	private List<AnalyticsListData.AnalyticsDetailContents> mainContentList;

	/**
	 * Device count dialog, guarded against reopening while showing.
	 */
	private AnalyticsDeviceCountDialog adcDialog;


	/**
	 * Term ids handled here: 0 all (term_all), 1 term_past_30, 2 term_past_7, 7 term_today, 3/4
	 * last/this month, 5/6 last/this week with prev/next, 8 a range taken from the intent, 9 a
	 * single start date.
	 */
	private int term = 2;// 期間ID 

	// DIsplay
	public String[] count;
	/**
	 * Last bar labels and counts passed to setBar; the enlarged bar screen receives these arrays.
	 */
	public String[] dates;
	/**
	 * Per-day labels and counts built by setData. The week, month and year totals split each label
	 * on "/" and prefix "20" to the first part, so labels must look like "yy/MM/dd".
	 */
	private String[] showDates;
	private String[] showCount ;

	// 時間の表示用
	private String termDate;// 表示用日付

	// 全体マネージャー用変数
	private String type = "1";// タイプ 1：コンテンツ 0：プレート

	/**
	 * Filled from the launching intent and the search screen; clear resets it to 0 for contents
	 * and 1 for plates.
	 */
	private int searchType = 0;// 条件指定 0：コンテンツ 1：プレート 2：カテゴリ 3：キーワード

	// 全体マネージャー内の変数
	private int readCount = 0;// 読込回数
	/**
	 * Paging: after each non-empty page offset = dataCount += page size. Example with total 45 and
	 * limit 20: pages of 20, 20 and 5 give offsets 20, 40, 45, and getAnalytics then stops because
	 * dataCount >= totalNumber.
	 */
	private int offset = 0;// オフセット
	private int limit = 20;// limit
	private int dataCount = 0;// 表示済みの件数
	/**
	 * Taken from analytics.total of each list response before its status is checked; it is also
	 * shown in the active count row.
	 */
	private int totalNumber = 0;// 取得/表示対象のカウント数

	private boolean customTermVisible = false;

	// サブ要素の変数
	private final int REQ_CODE_ANALYTICS_SEARCH = 5747;
	/**
	 * Individual filter: searchId for a single content, searchTag for a single plate; blank (or
	 * "0" for searchId) means the aggregate view with paging and sorting.
	 */
	private String searchId = "";
	private String searchName = "";
	private String searchTag = "";

	private String searchLabel = "";
	private String searchLabelId = "";
	private String searchKeyword = "";

	/**
	 * start/end are "yyyy/MM/dd" display dates and the RFC 2822 pair is what requests send.
	 * termDisp is the period label, and uStart/uEnd keep the range last sent to the user request
	 * for the cookie list screen.
	 */
	private String start, end, startRfc2822, endRfc2822, termDisp, uStart, uEnd;
	/**
	 * Buttons that open the per-week, per-month and per-year total dialogs built from showDates.
	 */
	private Button getsujiBt;
	private Button nenjiBt;
	private Button shujiBut;
	/**
	 * Bar chart date span text, passed to the individual screen as DATE.
	 */
	private String showDate = "";

	private ImageView clearIv;

	/**
	 * Decide what the back key does in dispatchKeyEvent: return to a detail screen, simply finish,
	 * or clear the filter.
	 */
	private boolean isFromDetail = false;
	private boolean isFromList = false;
	/**
	 * Content ID when type is "1", plate tag otherwise, as chosen in getIntentInfo.
	 */
	private String backDetailKey = "";// 詳細に戻るためのキー（IDまたはタグ）

	/**
	 * Detail options copied into an AnalyticsDetailOption for every request and every screen this
	 * activity opens.
	 */
	private String optionOs = "";// os
	private String optionUu = "";// uu
	private String optionAt = "";// at

	/**
	 * Custom pie objects from the latest custom response; each "more" button finds its entry here
	 * by the index stored in its tag.
	 */
	private List<AnalyticsCustomData.CustomDataObj> customDataList;
	/**
	 * Access-type data rebuilt by setPie2, opened by the type list icon through goPieList.
	 */
	private AnalyticsCustomData.CustomDataObj cdo;

	/**
	 * List icons next to the device, type and locale sections; each becomes visible only when its
	 * section has data.
	 */
	private ImageView deviceCountListIv;
	private ImageView typeListIv;
	private ImageView localeListIv;

	/**
	 * Locale count dialog, guarded against reopening while showing.
	 */
	private AnalyticsLocaleCountDialog alcDialog;

	private ProgressBar devicePb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout is set before views are looked up, getIntentInfo runs before
		// findViews because findViews derives the date range from term, and refreshList comes last
		// because it needs the bound ListView and header views.
		super.onCreate(savedInstanceState);
		startUp();

		setPending();
		setContentView(R.layout.analytics_top);
		// Missing extras leave the field defaults in place (term 2, type "1", searchType 0).
		getIntentInfo();
		findViews();
		setBroadcast();
		// refreshList also starts the first detail request through getAnalyticsAll.
		refreshList();

		// Google Analytics画面トラッキング
		SmartPlateApp.sendGAScreen(
				this, getString(R.string.screen_analytics));
		// 画面更新後はフラグリセット
		RefreshFlags.analyticsTop = false;
	}

	/**
	 * 起動元のIntentから必要な値を取得する。
	 */
	private void getIntentInfo() {
		// Reads every filter value from the extras; when there are no extras at all, none of the
		// fields change.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, which selects the all-time term.
			term = bundle.getInt("ANALYTICS_TERM_ID");
			// 前月・前週は一つ前の期間から始まる
			nowMonth = 3 == term ? -1 : 0;
			nowWeek = 5 == term ? -1 : 0;
			// Absent string extras come back null; the later checks use stringIsNullOrBlank or
			// "1".equals, both of which accept null.
			type = bundle.getString("TYPE");
			searchType = bundle.getInt("SEARCH_TYPE");

			searchTag = bundle.getString("TAG");
			searchName = bundle.getString("NAME");
			searchId = bundle.getString("ID");

			// A non-blank ID marks a launch from a detail screen; the back key later reopens that
			// detail screen using the content ID for contents or the plate tag for plates.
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

			// 指定ラベルからの来訪の場合
			searchLabelId = bundle.getString("LABEL_ID");
			// A non-blank label ID marks a launch from a label list, so back simply finishes.
			if (TextUtil.stringIsNullOrBlank(searchLabelId)) {
				isFromList = false;
			} else {
				isFromList = true;
			}

			searchLabel = bundle.getString("LABEL");
			searchKeyword = bundle.getString("KEYWORD");

			// 指定された場合にセット
			start = bundle.getString("START_DATE");// 表示文字列
			end = bundle.getString("END_DATE");
			// termDate takes the end date; setSearchQuery passes it on as TERM_DATE.
			termDate = bundle.getString("END_DATE");

			// Only term 8 builds its label here; terms 1, 2 and 7 get theirs in findViews, and
			// terms 3-6 keep their fixed labels in setAnayticsLayout.
			if (8 == term) {
				termDisp = start + getString(R.string.hyphen) + end;
			}

			startRfc2822 = bundle.getString("START_DATE_RFC2822");// 表示文字列
			endRfc2822 = bundle.getString("END_DATE_RFC2822");

		}
	}

	/**
	 * アクセス解析の一覧を取得しにいく処理
	 */
	private void getAnalytics() {

		// ネットワークに繋がっているかどうかの確認
		if (!NetworkUtil.isNetworkConnected(this)) {
			// エラーがある場合には、エラーを表示する
			Toast.makeText(this, getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}

		// readCount 0 means the first page, so a totalNumber still at 0 does not block it; after
		// that, loading stops once every row counted by the server is shown.
		if (readCount != 0 && dataCount >= totalNumber) {
			// 全て表示済み
			return;
		}

		// すでに実行中だった場合は、処理を停止
		if (isApiRunning(apiAnalytics)) {
			refreshComplete();
			return;
		}

		// プログレスバーを表示
		progressBar.setVisibility(View.VISIBLE);
		// パラメータを生成
		ApiAnalyticsParams param = new ApiAnalyticsParams();

		String st = "";
		String et = "";

		// Term 0 sends an empty range, which the request treats as the whole period; every other
		// term sends the RFC 2822 pair.
		if (0 != term) {
			st = startRfc2822;
			et = endRfc2822;
		}

		// The same option object is rebuilt in every request method, so changes to optionOs,
		// optionUu or optionAt reach all sections on the next refresh.
		AnalyticsDetailOption ado = new AnalyticsDetailOption();
		ado.os = optionOs;
		ado.uu = optionUu;
		ado.at = optionAt;

		// offset and limit select the page; orderBy (" asc " or " desc ") sets the ranking order.
		param.setDataAnalyticsList(st, et, offset, limit, orderBy,
				searchLabelId, searchKeyword, ado);

		// Content lists use request code 106 and plate lists 105; callback branches on these codes
		// to choose contents_data or tag_data.
		if ("1".equals(type)) {
			apiAnalytics = new ApiAnalytics(this, 106,
					this, 106, param);
			apiAnalytics.execute();
		} else {
			apiAnalytics = new ApiAnalytics(this, 105,
					this, 105, param);
			apiAnalytics.execute();
		}

	}

	/**
	 * ユーザータイプ取得処理
	 */
	private void getAnalyticsUser() {
		// ネットワークに繋がっているかどうかの確認
		if (!NetworkUtil.isNetworkConnected(this)) {
			// エラーがある場合には、エラーを表示する
			Toast.makeText(this, getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}

		// すでに実行中だった場合は、処理を停止
		if (isApiRunning(apiAnalyticsUser)) {
			refreshComplete();
			return;
		}

		// プログレスバーを表示
		progressBar.setVisibility(View.VISIBLE);

		String st = "";
		String et = "";

		if (0 != term) {
			st = startRfc2822;
			et = endRfc2822;
		}

		AnalyticsDetailOption ado = new AnalyticsDetailOption();
		ado.os = optionOs;
		ado.uu = optionUu;
		ado.at = optionAt;

		// パラメータを生成
		ApiAnalyticsParams aap = new ApiAnalyticsParams();
		// Remembered so goUserCookieList sends the same range the user pie was built from.
		uStart = st;
		uEnd = et;

		// Contents send "1" with an empty tag and the content ID; plates send "0" with the plate
		// tag and an empty ID. Platform and custom requests follow the same pattern.
		if ("1".equals(type)) {
			aap.setDataAnalyticsUser(st, et, "1", "", searchId,
					searchLabelId, searchKeyword, ado);
		} else {

			aap.setDataAnalyticsUser(st, et, "0", searchTag, "",
					searchLabelId, searchKeyword, ado);
		}

		// マネージャーの生成
		apiAnalyticsUser = new ApiAnalytics(this,
				111, this,
				111, aap);

		// 実行
		apiAnalyticsUser.execute();
	}

	/**
	 * プラットフォーム取得処理
	 */
	private void getAnalyticsPlatform() {

		// ネットワークに繋がっているかどうかの確認
		if (!NetworkUtil.isNetworkConnected(this)) {
			// エラーがある場合には、エラーを表示する
			Toast.makeText(this, getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}

		// すでに実行中だった場合は、処理を停止
		if (isApiRunning(apiAnalyticsPlatform)) {
			refreshComplete();
			return;
		}

		// プログレスバーを表示
		progressBar.setVisibility(View.VISIBLE);
		// パラメータを生成
		ApiAnalyticsParams param = new ApiAnalyticsParams();
		String st = "";
		String et = "";

		if (0 != term) {
			st = startRfc2822;
			et = endRfc2822;
		}

		AnalyticsDetailOption ado = new AnalyticsDetailOption();
		ado.os = optionOs;
		ado.uu = optionUu;
		ado.at = optionAt;

		if ("1".equals(type)) {
			param.setDataAnalyticsPlatform(st, et, "1", "", searchId,
					searchLabelId, searchKeyword, ado);
		} else {
			param.setDataAnalyticsPlatform(st, et, "0", searchTag, "",
					searchLabelId, searchKeyword, ado);
		}

		// 解析 api
		apiAnalyticsPlatform = new ApiAnalytics(this,
				112, this,
				112, param);
		// 解析 api 実行
		apiAnalyticsPlatform.execute();

	}

	/**
	 * カスタムデータ取得処理
	 */
	private void getAnalyticsCustom() {

		// Custom data is fetched for plates only; for contents this returns before the network
		// check, so it shows no toast and no progress bar.
		if ("1".equals(type)) {
			return;
		}

		// ネットワークに繋がっているかどうかの確認
		if (!NetworkUtil.isNetworkConnected(this)) {
			// エラーがある場合には、エラーを表示する
			Toast.makeText(this, getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}

		// すでに実行中だった場合は、処理を停止
		if (isApiRunning(apiAnalyticsCustom)) {
			refreshComplete();
			return;
		}

		// プログレスバーを表示
		progressBar.setVisibility(View.VISIBLE);

		// パラメータを生成
		ApiAnalyticsParams param = new ApiAnalyticsParams();

		String st = "";
		String et = "";

		if (0 != term) {
			st = startRfc2822;
			et = endRfc2822;
		}

		AnalyticsDetailOption ado = new AnalyticsDetailOption();
		ado.os = optionOs;
		ado.uu = optionUu;
		ado.at = optionAt;

		if ("1".equals(type)) {

			param.setDataAnalyticsCustom(st, et, "1", "", searchId,
					searchLabelId, searchKeyword, ado);
		} else {

			param.setDataAnalyticsCustom(st, et, "0", searchTag, "",
					searchLabelId, searchKeyword, ado);
		}

		// カスタム api
		apiAnalyticsCustom = new ApiAnalytics(this,
				113, this,
				113, param);
		// カスタム api 実行
		apiAnalyticsCustom.execute();
	}

	/**
	 * Stops the pull-to-refresh spinner; every early return in the request methods and the end of
	 * callback call it so the spinner cannot stay on.
	 */
	private void refreshComplete() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		// refreshList already ends with getAnalyticsAll, so the second call meets the isApiRunning
		// guard on apiAnalytics.
		refreshList();
		getAnalyticsAll();
	}

    /**
     * Error dialog: Close finishes this screen. Retry reruns getAnalyticsAll only for codes 1001,
     * 20203 and 20204, and merely dismisses the dialog for any other code.
     */
    private void showErrorDialog(String message, final String errCd) {
        mDialog = new MessageDialog(this
                , getString(R.string.dialog_title_confirm)
                , message + "\n" + getString(R.string.error_code, errCd)
                , true);
        // Not cancelable, so the user has to pick Close or Retry.
        mDialog.setCancelable(false);

        Button left = (Button) mDialog.findViewById(R.id.d_close_btn);
        left.setText(R.string.close);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                finish();

            }
        });

        Button right = (Button) mDialog.findViewById(R.id.d_ok_btn);
        right.setText(R.string.retry);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // errCd is parsed with Integer.parseInt unless it equals "1001", so any other code
                // passed in must be numeric; the codes used here ("100", "70", status and error
                // codes) are.
                if("1001".equals(errCd) || 20203 == Integer.parseInt(errCd)
                        || 20204 == Integer.parseInt(errCd)) {
                    getAnalyticsAll();
                }
            }
        });

        mDialog.show();
    }

	/**
	 * レイアウトを設定する。
	 */
	private void findViews() {
		// Bind Views
		// toolbar.
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// The home-as-up arrow reaches onOptionsItemSelected as android.R.id.home, which cancels
		// the request and finishes.
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// PullToRefreshView
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
		mSwipeRefreshLayout
				.setColorSchemeResources(R.color.sp_red, R.color.green,
						R.color.blue, R.color.orange);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		progressBar = (ProgressBar) findViewById(R.id.analytics_list_pb);

		// Binds the ListView with the id android.R.id.list before listeners are attached.
		getListView();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the position, is used as the index into mainContentList or
				// mainTagList, so the list adapters must report the data index as the item id;
				// header rows never reach this index path correctly otherwise.
				goIndividual((int) id);
			}
		});

		// Scroll events drive both next-page loading and hiding of the home button.
		listView.setOnScrollListener(this);

		String nowDate = DateUtil.getDate();
		// Terms 0, 1, 2 and 7 end today; other terms keep the end date given by the intent.
		if (0 == term || 1 == term || 2 == term || 7 == term) {
			endRfc2822 = DateUtil.getDateRfc2822End();

			end = nowDate;
		}

		// The header views must exist before setAnayticsLayout writes into them, so the adapter is
		// built first.
		resetMergeAdapter();

		setAnayticsLayout();

		setActionbarTitle(getString(R.string.menu_title_data));

		// Term 0 clears the RFC range and returns early, leaving start and termDisp unset; setBar
		// later fills start and end from the response dates.
		if (0 == term) {
			startRfc2822 = "";
			endRfc2822 = "";
			return;
		} else if (1 == term) {
			// Terms 1, 2 and 7 each get their start from DateUtil.getDateRfc2822StartCustom with a
			// per-term argument; both ends then pass through adjustRfc2822Date.
			String startRfc2822Past30 = DateUtil
					.getDateRfc2822StartCustom(3);

			startRfc2822Past30 = DateUtil
					.adjustRfc2822Date(startRfc2822Past30);
			endRfc2822 = DateUtil.adjustRfc2822Date(endRfc2822);

			startRfc2822 = startRfc2822Past30;

		} else if (2 == term) {
			String startRfc2822Past7 = DateUtil
					.getDateRfc2822StartCustom(1);

			startRfc2822Past7 = DateUtil.adjustRfc2822Date(startRfc2822Past7);
			endRfc2822 = DateUtil.adjustRfc2822Date(endRfc2822);

			startRfc2822 = startRfc2822Past7;
		} else if (7 == term) {
			String startRfc2822Today = DateUtil
					.getDateRfc2822StartCustom(2);

			startRfc2822Today = DateUtil.adjustRfc2822Date(startRfc2822Today);
			endRfc2822 = DateUtil.adjustRfc2822Date(endRfc2822);

			startRfc2822 = startRfc2822Today;
		}

		// Runs for every term except 0: " +0000" is appended before conversion, and the first ten
		// characters keep "yyyy/MM/dd" and drop the time.
		start = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startRfc2822
				+ " +0000").substring(0, 10);

		// Period label such as start, hyphen resource, end; used by the enlarged bar screen and
		// the list dialogs.
		termDisp = start + getString(R.string.hyphen) + end;

	}

	/**
	 * Opens the per-item analytics screen for a tapped ranking row, carrying the current term,
	 * dates and options.
	 */
	private void goIndividual(int position) {

		Intent in = new Intent(this, AnalyticsIndividualActivity.class);

		in.putExtra("TYPE", type);
		in.putExtra("ANALYTICS_TERM_ID", term);
		in.putExtra("START_DATE", start);
		in.putExtra("END_DATE", end);
		// Mode 0 is the value this screen always sends; onActivityResult sends the same.
		in.putExtra("ANALYTICS_INDIVIDUAL_MODE", 0);
		in.putExtra("DATE", showDate);
		in.putExtra("START_DATE_RFC2822", startRfc2822);
		in.putExtra("END_DATE_RFC2822", endRfc2822);

		if ("1".equals(type)) {
			AnalyticsListData.AnalyticsDetailContents ad = mainContentList
					.get(position);

			// Rows whose bookmark_id is 0 are ignored, so tapping them opens nothing.
			if (ad.bookmark_id == 0) {

				return;
			}

			in.putExtra("SEARCH_TYPE", 0);
			in.putExtra("ID", String.valueOf(ad.bookmark_id));
			in.putExtra("NAME", ad.name);
			in.putExtra("TAG", "");
		} else {
			AnalyticsListData.AnalyticsDetailTag ad = mainTagList.get(position);

			// Plates are opened as search type 1 with ID "1" and the plate tag in TAG, matching
			// the search-result path in onActivityResult.
			in.putExtra("SEARCH_TYPE", 1);
			in.putExtra("ID", "1");
			in.putExtra("NAME", ad.name);
			in.putExtra("TAG", ad.plate);
		}

		AnalyticsDetailOption ado = new AnalyticsDetailOption();
		ado.os = optionOs;
		ado.uu = optionUu;
		ado.at = optionAt;

		in.putExtra("SEARCH_DETAIL_OPTION", ado);

		// NEW_TASK with CLEAR_TOP is the flag pair used for every screen this activity opens.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
	}

	/**
	 * 検索条件を表示する部分をセッティングする
	 * 
	 * @param v
	 */
	private void prepareSearchLay(View v) {

		// The search area opens the condition screen (setSearchQuery); the data area is routed to
		// goDetail.
		v.findViewById(R.id.search_lay).setOnClickListener(this);
		v.findViewById(R.id.data_lay).setOnClickListener(this);

		// Hidden by setAnayticsLayout unless some filter is active; tapping it runs clear.
		clearIv = (ImageView) v.findViewById(R.id.clear_iv);
		clearIv.setOnClickListener(this);

		analyticsTermTv = (TextView) v.findViewById(R.id.analytics_term_tv);

		analyticsTargetTv = (TextView) v.findViewById(R.id.analytics_target_tv);

		searchTypeTv = (TextView) v.findViewById(R.id.search_type_tv);
		nameTv = (TextView) v.findViewById(R.id.name_tv);
		tagTv = (TextView) v.findViewById(R.id.tag_tv);

		osTv = (TextView) v.findViewById(R.id.analytics_os_tv);
		uuTv = (TextView) v.findViewById(R.id.analytics_uu_tv);

		if ("1".equals(type)) {
			analyticsTargetTv.setText(R.string.home_bookmarks_title);
		} else {
			analyticsTargetTv.setText(R.string.home_plates_title);
		}

		// Only terms 0, 1, 2 and 7 are labelled here; setAnayticsLayout, which runs right after,
		// covers the remaining terms.
		if (0 == term) {
			analyticsTermTv.setText(R.string.term_all);
		} else if (1 == term) {
			analyticsTermTv.setText(R.string.term_past_30);
		} else if (2 == term) {
			analyticsTermTv.setText(R.string.term_past_7);
		} else if (7 == term) {
			analyticsTermTv.setText(R.string.term_today);
		}

		// "-" stands for no individual filter; setAnayticsLayout replaces it when a name, label or
		// keyword applies.
		nameTv.setText("-");

		if (0 == searchType) {

			searchTypeTv.setText(R.string.home_bookmarks_title);

		} else if (1 == searchType) {
			searchTypeTv.setText(R.string.home_plates_title);

		} else if (2 == searchType) {
			searchTypeTv.setText(R.string.category);

			nameTv.setText(searchLabel);
			tagTv.setVisibility(View.GONE);

		} else if (3 == searchType) {
			searchTypeTv.setText(R.string.search_keyword);

		}

	}

	/**
	 * 全体を表示するリストマネージャー
	 */
	private void resetMergeAdapter() {
		// A new adapter and new header views on every call; the view fields are rebound to the new
		// copies, so earlier references become stale.
		mergeAdapter = new MergeAdapter();

		// キーワード/タグ/指定☆/全体のどの絞込みかの表示文字をセット
		View tmpView = getLayoutInflater().inflate(
				R.layout.analytics_top_search, null);
		// Filter summary header, always the first row.
		prepareSearchLay(tmpView);
		mergeAdapter.addView(tmpView);

		// キーワード/タグ/指定☆の絞り込みではない場合に、期間サマリを表示する
		if (TextUtil.stringIsNullOrBlank(searchId)
				&& TextUtil.stringIsNullOrBlank(searchTag)) {
			// アクティブなコンテンツ
			View activeView = getLayoutInflater().inflate(
					R.layout.analytics_active_count, null);

			activeCountTv = (TextView) activeView
					.findViewById(R.id.active_count_tv);

			// Both the title and the count depend on type: active contents or active plates.
			if ("1".equals(type)) {
				((TextView) activeView.findViewById(R.id.active_count_title_tv))
						.setText(R.string.active_contents);
			} else {
				((TextView) activeView.findViewById(R.id.active_count_title_tv))
						.setText(R.string.active_plates);
			}

			mergeAdapter.addView(activeView);
		}

		// Bar chart section with prev/next, the date span title and the week/month/year total
		// buttons.
		View barView = getLayoutInflater().inflate(R.layout.analytics_bar_all,
				null);

		// Prev/next start unhidden-by-code here; each list response shows them only for terms 3-6.
		prevIb = (ImageButton) barView.findViewById(R.id.prev_ib);
		prevIb.setOnClickListener(this);
		nextIb = (ImageButton) barView.findViewById(R.id.next_ib);
		nextIb.setOnClickListener(this);

		anaTermTv = (TextView) barView.findViewById(R.id.ana_term_tv);

		// グラフ棒タイトル表示部を押下した場合
		anaTermTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until the detail response matching the type has arrived.
				if ("1".equals(type) ? analyticsDataContent == null : analyticsData == null) {
					return;
				}
				// Bundles the current chart arrays, filters and range so the enlarged bar screen
				// can redraw the same data.
				AnalyticsBarBigData abb = new AnalyticsBarBigData();
				abb.dates = dates;
				abb.count = count;

				abb.type = type;
				abb.searchType = searchType;
				abb.term = term;

				abb.searchId = searchId;
				abb.searchName = searchName;
				abb.searchLabelId = searchLabelId;
				abb.searchLabel = searchLabel;
				abb.searchKeyword = searchKeyword;

				abb.start = start;
				abb.end = end;
				// Carries the raw date objects as well as the formatted labels.
				abb.dateObj = "1".equals(type) ? analyticsDataContent.dates : analyticsData.dates;

				abb.searchTag = searchTag;
				// The total is passed as displayed text, commas included.
				abb.allCount = allCountTv.getText().toString();

				abb.termDisp = termDisp;

				Intent i = new Intent(AnalyticsTopActivity.this,
						AnalyticsBarBigActivity.class);
				i.putExtra("BAR_DATA", abb);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		// bar.
		barChart = (DayBarChart) barView.findViewById(R.id.chart2);

		// Shows the week/month/year button row inside the shared bar layout.
		barView.findViewById(R.id.top_only_lay).setVisibility(View.VISIBLE);
		shujiBut = (Button) barView.findViewById(R.id.shuuji_bt);
		shujiBut.setOnClickListener(this);

		getsujiBt = (Button) barView.findViewById(R.id.getsuji_bt);
		getsujiBt.setOnClickListener(this);

		nenjiBt = (Button) barView.findViewById(R.id.nenji_bt);
		nenjiBt.setOnClickListener(this);

		allCountTv = (TextView) barView.findViewById(R.id.all_count_tv);

		mergeAdapter.addView(barView);

		// type graph
		View typeView = getLayoutInflater().inflate(
				R.layout.analytics_layout_type, null);

		pieChartType = (PieChart) typeView.findViewById(R.id.chart_type);

		typeListIv = (ImageView) typeView.findViewById(R.id.type_list_iv);

		typeColor1Tv = (TextView) typeView.findViewById(R.id.color1_tv);
		typeCount1Tv = (TextView) typeView.findViewById(R.id.count1_tv);
		typeName1Tv = (TextView) typeView.findViewById(R.id.name1_tv);

		typeColor2Tv = (TextView) typeView.findViewById(R.id.color2_tv);
		typeCount2Tv = (TextView) typeView.findViewById(R.id.count2_tv);
		typeName2Tv = (TextView) typeView.findViewById(R.id.name2_tv);

		typeColor3Tv = (TextView) typeView.findViewById(R.id.color3_tv);
		typeCount3Tv = (TextView) typeView.findViewById(R.id.count3_tv);
		typeName3Tv = (TextView) typeView.findViewById(R.id.name3_tv);

		typeColor4Tv = (TextView) typeView.findViewById(R.id.color4_tv);
		typeCount4Tv = (TextView) typeView.findViewById(R.id.count4_tv);
		typeName4Tv = (TextView) typeView.findViewById(R.id.name4_tv);

		typeColor5Tv = (TextView) typeView.findViewById(R.id.color5_tv);
		typeCount5Tv = (TextView) typeView.findViewById(R.id.count5_tv);
		typeName5Tv = (TextView) typeView.findViewById(R.id.name5_tv);

		mergeAdapter.addView(typeView);

		// user graph
		View uuView = getLayoutInflater().inflate(R.layout.analytics_layout_uu,
				null);

		pieChartUser = (PieChart) uuView.findViewById(R.id.chart_user);

		newUserColorTv = (TextView) uuView.findViewById(R.id.color1_tv);
		newUserCountTv = (TextView) uuView.findViewById(R.id.count1_tv);

		repUserColorTv = (TextView) uuView.findViewById(R.id.color2_tv);
		repUserCountTv = (TextView) uuView.findViewById(R.id.count2_tv);

		// Swatch colors come from the first two entries of GraphUtil.colorsPattern_uu, matching
		// the new/repeat order.
		newUserColorTv.setBackgroundColor(GraphUtil.colorsPattern_uu[0]);
		repUserColorTv.setBackgroundColor(GraphUtil.colorsPattern_uu[1]);

		uuPb = (ProgressBar) uuView.findViewById(R.id.uu_pb);

		mergeAdapter.addView(uuView);

        // Tapping a slice opens the cookie list for that user group.
        pieChartUser.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex) {
                goUserCookieList(entry);
            }

            @Override
            public void onNothingSelected() {
            }
        });

		// os graph
		View osView = getLayoutInflater().inflate(R.layout.analytics_layout_os,
				null);
		pieChartOs = (PieChart) osView.findViewById(R.id.chart_os);

		// Device list icon is revealed by setBarOs once a non-zero platform count arrives.
		deviceCountListIv = (ImageView) osView
				.findViewById(R.id.device_list_iv);
		deviceCountListIv.setOnClickListener(this);

		devicePb = (ProgressBar) osView.findViewById(R.id.device_pb);

		osColor1Tv = (TextView) osView.findViewById(R.id.color1_tv);
		osColor2Tv = (TextView) osView.findViewById(R.id.color2_tv);
		osColor3Tv = (TextView) osView.findViewById(R.id.color3_tv);

		osCount1Tv = (TextView) osView.findViewById(R.id.count1_tv);
		osCount2Tv = (TextView) osView.findViewById(R.id.count2_tv);
		osCount3Tv = (TextView) osView.findViewById(R.id.count3_tv);

		mergeAdapter.addView(osView);

		View localeView = getLayoutInflater().inflate(
				R.layout.analytics_layout_locale, null);

		localeListIv = (ImageView) localeView.findViewById(R.id.locale_list_iv);

		localeTitle1Tv = (TextView) localeView.findViewById(R.id.loc_1_title_tv);
		localeTitle2Tv = (TextView) localeView.findViewById(R.id.loc_2_title_tv);
		localeTitle3Tv = (TextView) localeView.findViewById(R.id.loc_3_title_tv);
		localeTitle4Tv = (TextView) localeView.findViewById(R.id.loc_4_title_tv);
		localeTitle5Tv = (TextView) localeView.findViewById(R.id.loc_5_title_tv);
		localeTitle6Tv = (TextView) localeView.findViewById(R.id.loc_6_title_tv);
		localeTitle7Tv = (TextView) localeView.findViewById(R.id.loc_7_title_tv);

		localeCount1Tv = (TextView) localeView.findViewById(R.id.loc_1_count_tv);
		localeCount2Tv = (TextView) localeView.findViewById(R.id.loc_2_count_tv);
		localeCount3Tv = (TextView) localeView.findViewById(R.id.loc_3_count_tv);
		localeCount4Tv = (TextView) localeView.findViewById(R.id.loc_4_count_tv);
		localeCount5Tv = (TextView) localeView.findViewById(R.id.loc_5_count_tv);
		localeCount6Tv = (TextView) localeView.findViewById(R.id.loc_6_count_tv);
		localeCount7Tv = (TextView) localeView.findViewById(R.id.loc_7_count_tv);

		mergeAdapter.addView(localeView);

		// Custom sections are added inactive; setCustomData activates them only when the response
		// has action or custom items.
		View customView5 = getLayoutInflater().inflate(
				R.layout.analytics_custom_lay_5, null);
		subLay5 = customView5;
		mergeAdapter.addView(subLay5);
		// An inactive MergeAdapter view takes part in the adapter but is not clickable.
		mergeAdapter.setActive(subLay5, false);

		View customView6 = getLayoutInflater().inflate(
				R.layout.analytics_custom_lay_6, null);
		subLay6 = customView6;
		mergeAdapter.addView(subLay6);
		mergeAdapter.setActive(subLay6, false);

		// The sort row appears only in the aggregate view (no searchId or searchId "0").
		if (TextUtil.stringIsNullOrBlank(searchId) || "0".equals(searchId)) {

			View sortView = getLayoutInflater().inflate(
					R.layout.analytics_sort, null);
			sortIb = (ImageButton) sortView.findViewById(R.id.sort_ib);
			sortIb.setOnClickListener(this);
			mergeAdapter.addView(sortView);
		}

	}

    private void goUserCookieList(Entry e) {

        // Slice 0 is new users (see setPieUser), giving USER_TYPE 0; any other slice gives 1, the
        // repeat users.
        int userType = 1;
        if(e.getXIndex() == 0) {
            userType = 0;
        }

        Intent intent = new Intent(this, AnalyticsCookieListActivity.class);
        intent.putExtra("USER_TYPE", userType);
        intent.putExtra("TYPE", this.type);
        intent.putExtra("SEARCH_TYPE", this.searchType);
        intent.putExtra("TAG", this.searchTag);
        intent.putExtra("ANALYTICS_TERM_ID", this.term);
        intent.putExtra("CONTENT_ID", this.searchId);
        intent.putExtra("CONTENT_NAME", this.searchName);
        intent.putExtra("LABEL_ID", this.searchLabelId);
        intent.putExtra("LABEL", this.searchLabel);
        intent.putExtra("KEYWORD", this.searchKeyword);
        // Sends the range that produced the user pie, not the current start/end fields.
        intent.putExtra("DET_START_DATE", this.uStart);
        intent.putExtra("DET_END_DATE", this.uEnd);
        // The label is rebuilt from start and end because term 0 never sets termDisp elsewhere.
        termDisp = start + getString(R.string.hyphen) + end;
        intent.putExtra("ANALYTICS_TERM", termDisp);

        AnalyticsDetailOption ado = new AnalyticsDetailOption();
        ado.os = optionOs;
        ado.uu = optionUu;
        ado.at = optionAt;
        intent.putExtra("SEARCH_DETAIL_OPTION", ado);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

	/**
	 * Full reload: clears the image cache, resets paging, rebuilds the adapter with an empty
	 * ranking list and starts the detail request; it returns with only a toast when offline.
	 */
	private void refreshList() {

		if (!NetworkUtil.isNetworkConnected(this)) {

			Toast.makeText(AnalyticsTopActivity.this,
					getString(R.string.network_error), Toast.LENGTH_SHORT)
					.show();
			refreshComplete();
			return;
		}

		// キャッシュのクリア
		Util.clearUilCache();

		// カウント数類を初期化する
		readCount = 0;
		// With offset and dataCount at 0 and readCount at 0, the next getAnalytics call fetches
		// page one even though totalNumber is reset.
		offset = 0;

		// 合計件数関係を初期化する
		dataCount = 0;
		totalNumber = 0;

		try {
			// Only the list for the current type is rebuilt, so the other main list keeps its old
			// rows.
			if ("1".equals(type)) {

				// コンテンツデータのリストを再生成
				mainContentList = new ArrayList<AnalyticsListData.AnalyticsDetailContents>();

				resetMergeAdapter();

				setAnayticsLayout();

				// An empty backing list is shared with the adapter, so rows appended later by
				// callback appear after notifyDataSetChanged.
				bookmarkListAdapter = new AnalyticsBookmarkListAdapter(this,
						0, mainContentList, 0, orderBy);

				mergeAdapter.addAdapter(bookmarkListAdapter);

				listView.setAdapter(mergeAdapter);

			} else {
				// タグデータのリストを再生成
				mainTagList = new ArrayList<AnalyticsListData.AnalyticsDetailTag>();
				resetMergeAdapter();

				setAnayticsLayout();

				// The tag adapter is given totalNumber, which is 0 at this point.
				tagListAdapter = new AnalyticsTagListAdapter(this,
						0, mainTagList, totalNumber,
						orderBy);

				mergeAdapter.addAdapter(tagListAdapter);

				listView.setAdapter(mergeAdapter);
			}

		} catch (Exception e) {
		}

		// アナリティックデータを取得する
		getAnalyticsAll();

	}

	private ListView getListView() {
		// Lazily binds the ListView once and returns the cached reference after that.
		if (listView == null)
			listView = (ListView) findViewById(android.R.id.list);

		return listView;
	}

	/**
	 * リストのスクロールが最後の表示部分だった場合、追加読み込みを実施する。
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// No rows means no layout yet, so no paging.
		if (totalItemCount == 0) {
			return;
		}
		// 検索処理の最後にいた場合
		int lastPosition = firstVisibleItem + visibleItemCount;
		// When the last row is visible in the aggregate view, the next page is requested;
		// getAnalytics itself refuses when all rows are loaded or a request is pending.
		if (totalItemCount == lastPosition
				&& ("0".equals(searchId) || TextUtil
						.stringIsNullOrBlank(searchId))) {
			getAnalytics();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 0 is AbsListView's idle state, so the check runs once per scroll gesture when it
		// settles.
		if (scrollState == 0) {

			try {
				// Fails with no child; the exception is swallowed and lastUp is kept.
				View ch = view.getChildAt(0);
				// Approximate offset assuming equal row heights; first visible 3, row height 100
				// and top -40 give 40 + 300 = 340.
				int scrollY = -ch.getTop() + view.getFirstVisiblePosition()
						* ch.getHeight();
				// Scrolling down hides the home button if it is shown; scrolling up or staying put
				// shows it.
				if (scrollY > lastUp) {
					if (homeIvLay.isShown()) {
						hideHomeButton();
					}
				} else {
					showHomeButton();
				}
				// Stored for the next comparison.
				lastUp = scrollY;
			} catch (Exception e) {
			}
		}
	}

	/*
	 * アナリティクス絡みのコールバック
	 * 
	 * @see
	 * jp.co.fenrator.smartplate.api.ApiCallback#callback(int, int,
	 * java.lang.Object)
	 */
	@Override
	public void callback(int statusCode, int requestCode, Object resObject) {

		// Plate ranking page (request 105). A null response shows the network error dialog with
		// code "100" and returns before the shared progress and swipe reset at the end.
		if (requestCode == 105) {
			// A null result is treated as a network failure.
			if (resObject == null) {

                showErrorDialog(getString(R.string.network_error)
                        , "100");

                return;
			}

			if (resObject instanceof AnalyticsListData) {

				AnalyticsListData response = (AnalyticsListData) resObject;
				if (response.status == null) {
					showToast(R.string.error_no_data);

					return;
				}
				String port_statusCd = Integer.toString(response.status
						.getCode());

				// totalNumber is updated before the status is checked, so even a failed response
				// changes the count shown.
				if (response.analytics != null) {
					totalNumber = response.analytics.total;

					// Only for the aggregate plate view; activeCountTv exists only when no tag
					// filter was set.
					if (TextUtil.stringIsNullOrBlank(searchTag)) {
						activeCountTv.setText(String.valueOf(totalNumber));
					}
				}
				// SUCCESS
				if ("0".equals(port_statusCd)) {

					// Plate rows come from tag_data.
					List<AnalyticsListData.AnalyticsDetailTag> ads = response.analytics.tag_data;

					if (ads == null || ads.size() == 0) {

						// Even an empty first page carries the first-access date, which becomes
						// the start of the all-time range.
						if (term == 0 && readCount == 0) {

							start = response.analytics.getFirsrAccessLocaled();
						}

						// The no-data message appears for the first page only; later empty pages
						// are silent.
						if (readCount == 0) {
							showMessage(getString(R.string.dialog_title_info),
									getString(R.string.analytics_list_no_item_body));
						}

					} else {
						if (term == 0 && readCount == 0) {

							start = response.analytics.getFirsrAccessLocaled();
						}

						// The first page stores the first-access date under key "0";
						// getAnalyticsAll reads it back by type via Util.getProjectFirstAccess.
						if (readCount == 0) {
							Util.saveProjectFirstAccess("0",
									response.analytics.getFirsrAccessLocaled());
						}

						// readCount counts non-empty pages only.
						readCount++;
						int opCnt = ads.size();

						// Both counters advance by the page size; 20 loaded plus a page of 20
						// gives offset and dataCount 40.
						offset = dataCount += opCnt;

						if (mainTagList == null) {
							mainTagList = new ArrayList<AnalyticsListData.AnalyticsDetailTag>();
						}

						for (int i = 0; i < ads.size(); i++) {
							mainTagList.add(ads.get(i));
						}

						createList();
					}

					// Prev/next paging of the period is available only for the month and week
					// terms 3-6.
					if (3 == term
							|| 4 == term
							|| 5 == term
							|| 6 == term) {
						prevIb.setVisibility(View.VISIBLE);
						nextIb.setVisibility(View.VISIBLE);
					} else {
						prevIb.setVisibility(View.GONE);
						nextIb.setVisibility(View.GONE);
					}

				} else if ("307".equals(port_statusCd)) {
					// セッションエラー
					loginRequired();
				} else {
					// 失敗
					showErrorDialog(response.status.getMessage()
                            , port_statusCd);

				}

			} else if (resObject instanceof ErrorData) {
				// Transport-level error object: its message and numeric code go to the error
				// dialog.
				ErrorData errorData = (ErrorData) resObject;

				showErrorDialog(errorData.getMessage()
                        , Integer.toString(errorData.getCode()));

			}

			// Hidden here as well as at the end of callback.
			progressBar.setVisibility(View.GONE);
		} else if (requestCode == 106) {

			// Content ranking page (request 106); same flow as 105 but with contents_data and
			// first-access key "1".
			if (resObject == null) {

                showErrorDialog(getString(R.string.network_error)
                        , "100");
				return;
			}

			if (resObject instanceof AnalyticsListData) {

				AnalyticsListData response = (AnalyticsListData) resObject;
				if (response.status == null) {
					showToast(R.string.error_no_data);

					return;
				}
				String port_statusCd = Integer.toString(response.status
						.getCode());

				// Count shown only when no content ID filter is set.
				if (response.analytics != null) {
					totalNumber = response.analytics.total;

					// Guards activeCountTv for the aggregate content view.
					if (TextUtil.stringIsNullOrBlank(searchId)) {
						activeCountTv.setText(String.valueOf(totalNumber));
					}
				}
				// SUCCESS
				if ("0".equals(port_statusCd)) {

					// コンテンツ
					List<AnalyticsListData.AnalyticsDetailContents> ads = response.analytics.contents_data;

					// Empty page handling mirrors the plate branch.
					if (ads == null || ads.size() == 0) {

						if (term == 0 && readCount == 0) {

							start = response.analytics.getFirsrAccessLocaled();
						}

						if (readCount == 0) {
							showMessage(getString(R.string.dialog_title_info),
									getString(R.string.analytics_list_no_item_body));
						}
					} else {
						if (term == 0 && readCount == 0) {

							start = response.analytics.getFirsrAccessLocaled();
						}

						// First page saves the content first-access date under key "1".
						if (readCount == 0) {
							Util.saveProjectFirstAccess("1",
									response.analytics.getFirsrAccessLocaled());
						}

						readCount++;
						int opCnt = ads.size();

						offset = dataCount += opCnt;

						if (mainContentList == null) {
							mainContentList = new ArrayList<AnalyticsListData.AnalyticsDetailContents>();
						}

						for (int i = 0; i < ads.size(); i++) {
							mainContentList.add(ads.get(i));
						}

						// リストビュー関係を生成する
						createList();
					}

					// Same period paging visibility rule as plates.
					if (3 == term
							|| 4 == term
							|| 5 == term
							|| 6 == term) {
						prevIb.setVisibility(View.VISIBLE);
						nextIb.setVisibility(View.VISIBLE);
					} else {
						prevIb.setVisibility(View.GONE);
						nextIb.setVisibility(View.GONE);
					}
				} else if ("307".equals(port_statusCd)) {
					// セッションエラー
					loginRequired();
				} else {
					// 失敗
					showErrorDialog(response.status.getMessage()
                            , port_statusCd);
				}

			} else if (resObject instanceof ErrorData) {
				ErrorData errorData = (ErrorData) resObject;

				showErrorDialog(errorData.getMessage()
                        , Integer.toString(errorData.getCode()));
			}

			progressBar.setVisibility(View.GONE);

		} else if (requestCode == 122) {

			// Aggregate plate detail (request 122). apiAnalytics is cleared first so setData's
			// chained getAnalytics is not blocked by the isApiRunning check.
			apiAnalytics = null;

			if (resObject == null) {

				showToast(getString(R.string.network_error));
				return;
			}

			if (resObject instanceof AnalyticsDetailData) {

				AnalyticsDetailData response = (AnalyticsDetailData) resObject;
				if (response.status == null) {
					showToast(R.string.error_no_data);

					return;
				}
				String port_statusCd = Integer.toString(response.status
						.getCode());

				// SUCCESS
				if ("0".equals(port_statusCd)) {

					List<AnalyticsDetailTag> ads = null;

					try {
						// Any exception thrown here or inside setData, including in the chained
						// requests, is caught and reported as "Graph Error" with code 70.
						ads = response.analytics.tag_data;

						if (ads == null || ads.size() == 0) {

							showToast(R.string.error_no_data);

						} else {

							// Only the first tag entry is charted.
							analyticsData = ads.get(0);

							setData(122);

						}
					} catch (Exception e) {
						// Numeric code "70" keeps Integer.parseInt in the retry handler from
						// failing.
						showErrorDialog("Graph Error"
                                , "70");
					}

				} else {
					// 失敗
					showToast(response.status.getMessage());

				}

			} else {

				showToast(R.string.error_get_data);

			}

			progressBar.setVisibility(View.GONE);

		} else if (requestCode == 123) {

			// Aggregate content detail (request 123), handled like 122 with content_data.
			apiAnalytics = null;

			if (resObject == null) {

				showToast(getString(R.string.network_error));
				return;
			}

			if (resObject instanceof AnalyticsDetailData) {

				AnalyticsDetailData response = (AnalyticsDetailData) resObject;
				if (response.status == null) {
					showToast(R.string.error_no_data);

					return;
				}
				String port_statusCd = Integer.toString(response.status
						.getCode());

				// SUCCESS
				if ("0".equals(port_statusCd)) {

					List<AnalyticsDetailContent> adcs = null;

					try {
						// Content rows come from content_data; only the first is used.
						adcs = response.analytics.content_data;

						if (adcs == null || adcs.size() == 0) {

							showToast(R.string.error_no_data);

						} else {

							// setData(123) charts total_count_type.
							analyticsDataContent = adcs.get(0);

							setData(123);
						}

					} catch (Exception e) {
						showErrorDialog("Graph Error"
                                , "70");
					}

				} else {
					// 失敗
					showToast(response.status.getMessage());
				}

			} else {

				showToast(R.string.error_get_data);

			}

			progressBar.setVisibility(View.GONE);

		} else if (requestCode == 120) {

			// Single-plate detail (request 120): same as 122, but setData charts total_count
			// instead of total_count_type.
			apiAnalytics = null;

			if (resObject == null) {

				showToast(getString(R.string.network_error));

				return;
			}

			if (resObject instanceof AnalyticsDetailData) {

				AnalyticsDetailData response = (AnalyticsDetailData) resObject;
				if (response.status == null) {
					showToast(R.string.error_no_data);

					return;
				}
				String port_statusCd = Integer.toString(response.status
						.getCode());

				// SUCCESS
				if ("0".equals(port_statusCd)) {

					List<AnalyticsDetailTag> ads = null;

					try {
						ads = response.analytics.tag_data;

						if (ads == null || ads.size() == 0) {

							showToast(R.string.error_no_data);

						} else {

							analyticsData = ads.get(0);

							setData(120);
						}

					} catch (Exception e) {
						showErrorDialog("Graph Error"
                                , "70");
					}

				} else {
					// 失敗
					showToast(response.status.getMessage());
				}

			}

		} else if (requestCode == 121) {

			// Single-content detail (request 121): same as 123, but setData charts total_count.
			apiAnalytics = null;

			if (resObject == null) {

				showToast(getString(R.string.network_error));
				return;
			}

			if (resObject instanceof AnalyticsDetailData) {

				AnalyticsDetailData response = (AnalyticsDetailData) resObject;
				if (response.status == null) {
					showToast(R.string.error_no_data);

					return;
				}
				String port_statusCd = Integer.toString(response.status
						.getCode());

				// SUCCESS
				if ("0".equals(port_statusCd)) {

					List<AnalyticsDetailContent> adcs = null;

					try {
						adcs = response.analytics.content_data;

						if (adcs == null || adcs.size() == 0) {

							showToast(R.string.error_no_data);

						} else {

							analyticsDataContent = adcs.get(0);

							setData(121);
						}

					} catch (Exception e) {
						showErrorDialog("Graph Error"
                                , "70");
					}

				} else {
					// 失敗
					showToast(response.status.getMessage());
                }
            }
		} else if (requestCode == 111) {

			// New/repeat user counts (request 111).
			apiAnalyticsUser = null;

			if (resObject == null) {

				showToast(getString(R.string.network_error));

				return;
			}

			if (resObject instanceof AnalyticsUserData) {

				AnalyticsUserData response = (AnalyticsUserData) resObject;
				if (response.status == null) {
					showToast(R.string.error_no_data);

					return;
				}
				String port_statusCd = Integer.toString(response.status
						.getCode());

				// SUCCESS
				if ("0".equals(port_statusCd)) {

					// Starts at zeros, so the pie is still drawn, with zero slices, when the
					// fields below throw.
					int[] user = new int[] { 0, 0 };

					try {

						user[0] = response.analytics.new_user;
						user[1] = response.analytics.repeat_user;

						// Both percentages use the same total; with 30 new and 10 repeat users
						// piePercent gets total 40 with parts 30 and 10.
						int totalCount = response.analytics.new_user
								+ response.analytics.repeat_user;

						// piePercent takes the total first and the part second, both as strings.
						String perNew = TextUtil.piePercent(
								String.valueOf(totalCount),
								String.valueOf(response.analytics.new_user));

						String perRepeat = TextUtil.piePercent(
								String.valueOf(totalCount),
								String.valueOf(response.analytics.repeat_user));

						newUserCountTv.setText(TextUtil
								.commaSet(response.analytics.new_user)
								+ String.format(getString(R.string.percent),
										perNew));
						repUserCountTv.setText(TextUtil
								.commaSet(response.analytics.repeat_user)
								+ String.format(getString(R.string.percent),
										perRepeat));

					} catch (Exception e) {
					}

					// Runs whether or not the text update succeeded.
					setPieUser(user);

				} else {
					// 失敗
					showToast(response.status.getMessage());

				}

			} else {

				showToast(R.string.error_get_data);

			}

			progressBar.setVisibility(View.GONE);
		} else if (requestCode == 112) {

			// Platform counts (request 112); a success status with a null analytics body goes to
			// the failure toast instead of setBarOs.
			apiAnalyticsPlatform = null;

			if (resObject == null) {

				showToast(getString(R.string.network_error));

				return;
			}

			if (resObject instanceof AnalyticsPlatformData) {

				AnalyticsPlatformData response = (AnalyticsPlatformData) resObject;
				if (response.status == null) {
					showToast(R.string.error_no_data);

					return;
				}
				String port_statusCd = Integer.toString(response.status
						.getCode());

				// SUCCESS
				if ("0".equals(port_statusCd) && response.analytics != null) {

					// setBarOs returns early when all three counts are zero.
					setBarOs(response.analytics);

				} else {
					// 失敗
					showToast(response.status.getMessage());

				}

			} else {

				showToast(R.string.error_get_data);

			}

			// プログレスバーの解除
			progressBar.setVisibility(View.GONE);

		} else if (requestCode == 113) {

			// Custom data (request 113), requested for plates only.
			apiAnalyticsCustom = null;

			if (resObject == null) {

				showToast(getString(R.string.network_error));

				return;
			}

			if (resObject instanceof AnalyticsCustomData) {

				AnalyticsCustomData response = (AnalyticsCustomData) resObject;
				// A missing status is ignored without a toast.
				if (response.status == null) {
					return;
				}
				String port_statusCd = Integer.toString(response.status
						.getCode());

				// SUCCESS
				if ("0".equals(port_statusCd)) {

                    // A null analytics body is accepted; setCustomData then only clears the
                    // sections.
                    setCustomData(response.analytics);
				} else {
					// 失敗
					showToast(response.status.getMessage());

				}

			} else {

				showToast(R.string.error_get_data);

			}

			// プログレスバーの解除
			progressBar.setVisibility(View.GONE);

		}

		// SwipeLayoutのプログレスが出ていた場合に止める処理
		refreshComplete();

		// Reached by every branch that did not return early, whatever the request code.
		progressBar.setVisibility(View.GONE);

	}

	/**
	 * Fills the custom action rows and one pie per custom object. The rows are cleared first, so
	 * repeated responses do not stack.
	 */
	private void setCustomData(CustomAllData customAllData) {

		LinearLayout ll5 = (LinearLayout) subLay5
				.findViewById(R.id.action_add_lay);

		// Sections are never switched back to inactive here; a refresh replaces them with new
		// inactive views.
		ll5.removeAllViews();

		if (customAllData != null && customAllData.action != null
				&& customAllData.action.size() > 0) {
			// Action rows show each name with its count in comma form.
			mergeAdapter.setActive(subLay5, true);

			for (int i = 0; i < customAllData.action.size(); i++) {
				View itemView = getLayoutInflater().inflate(
						R.layout.analytics_custom_lay_5_item, null);

				((TextView) itemView.findViewById(R.id.action_name_tv))
						.setText(customAllData.action.get(i).name);

				((TextView) itemView.findViewById(R.id.action_count_tv))
						.setText(TextUtil.commaSet(customAllData.action.get(i).count));

				ll5.addView(itemView);
			}
		}

		LinearLayout ll6 = (LinearLayout) subLay6
				.findViewById(R.id.custom_pie_lay);

		ll6.removeAllViews();

		// Replaced before the loop so each "more" button indexes the list from this response.
		customDataList = new ArrayList<AnalyticsCustomData.CustomDataObj>();

		if (customAllData != null && customAllData.custom != null
				&& customAllData.custom.size() > 0) {

			customDataList = customAllData.custom;

			mergeAdapter.setActive(subLay6, true);

			for (int i = 0; i < customAllData.custom.size(); i++) {
				View result = null;

				result = getLayoutInflater().inflate(
						R.layout.analytics_custom_lay_6_item2, null);
				Button b = (Button) result.findViewById(R.id.more_bt);
				// The button keeps its index in the tag, so one listener serves all buttons.
				b.setTag(i);

				b.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The index is read back from the tag and picks the matching entry.
						int index = (Integer) v.getTag();

						goPieList(customDataList.get(index));
					}
				});

				CustomDataObj cdo = customAllData.custom.get(i);

				((TextView) result.findViewById(R.id.chart_1_title))
						.setText(cdo.title);

				PieChart chart1 = (PieChart) result.findViewById(R.id.chart_1);
				int[] seriseChart1;
				String[] seriseXValChart1;

				boolean isOther1 = false;

				// Five or more items give five slices: the first four as given and everything from
				// the fifth onward summed into "other". Counts 50, 30, 10, 5, 3, 2 give slices 50,
				// 30, 10, 5 and 5. With exactly five items the fifth is still labelled "other".
				if (cdo.data.size() >= 5) {
					isOther1 = true;
					seriseChart1 = new int[5];
					seriseXValChart1 = new String[5];
				} else {
					seriseChart1 = new int[cdo.data.size()];
					seriseXValChart1 = new String[cdo.data.size()];
				}

				// Running sum for the "other" slice; its row is rewritten on each item added to
				// it.
				int other1 = 0;

				for (int j = 0; j < cdo.data.size(); j++) {
					int c = cdo.data.get(j).count;
					String n = cdo.data.get(j).name;

					// From index 4 on, each item is added into slot 4 instead of getting its own
					// slice.
					if (j >= 4 && isOther1) {
						other1 += c;

						seriseXValChart1[4] = getString(R.string.other);
						seriseChart1[4] = other1;

						result.findViewById(R.id.color5_tv).setBackgroundColor(
								GraphUtil.colorsPattern2[4]);

						((TextView) result.findViewById(R.id.name5_tv))
								.setText(seriseXValChart1[4]);
						((TextView) result.findViewById(R.id.count5_tv))
								.setText(TextUtil.commaSet(seriseChart1[4]));
					} else {

						// Items before the cutoff keep their own slice, legend row and color from
						// GraphUtil.colorsPattern2.
						seriseChart1[j] = c;
						seriseXValChart1[j] = n;

						switch (j) {
						case 0:
							result.findViewById(R.id.color1_tv)
									.setBackgroundColor(
											GraphUtil.colorsPattern2[j]);

							((TextView) result.findViewById(R.id.name1_tv))
									.setText(n);
							((TextView) result.findViewById(R.id.count1_tv))
									.setText(TextUtil.commaSet(c));

							break;
						case 1:
							result.findViewById(R.id.color2_tv)
									.setBackgroundColor(
											GraphUtil.colorsPattern2[j]);
							((TextView) result.findViewById(R.id.name2_tv))
									.setText(n);
							((TextView) result.findViewById(R.id.count2_tv))
									.setText(TextUtil.commaSet(c));

							break;
						case 2:
							result.findViewById(R.id.color3_tv)
									.setBackgroundColor(
											GraphUtil.colorsPattern2[j]);
							((TextView) result.findViewById(R.id.name3_tv))
									.setText(n);
							((TextView) result.findViewById(R.id.count3_tv))
									.setText(TextUtil.commaSet(c));

							break;

						case 3:
							result.findViewById(R.id.color4_tv)
									.setBackgroundColor(
											GraphUtil.colorsPattern2[j]);
							((TextView) result.findViewById(R.id.name4_tv))
									.setText(n);
							((TextView) result.findViewById(R.id.count4_tv))
									.setText(TextUtil.commaSet(c));

							break;
						case 4:
							result.findViewById(R.id.color5_tv)
									.setBackgroundColor(
											GraphUtil.colorsPattern2[j]);
							((TextView) result.findViewById(R.id.name5_tv))
									.setText(n);
							((TextView) result.findViewById(R.id.count5_tv))
									.setText(TextUtil.commaSet(c));
							break;
						default:
							break;
						}
					}
				}

				// The legend is turned off and replaced by the inflated name/count rows.
				PieChart outputPie1 = GraphUtil.setMultiPieChartCustom(chart1,
						seriseXValChart1, seriseChart1, false);

				// Values on the chart go through CustomValueFormatter.
				outputPie1.setValueFormatter(new CustomValueFormatter());

				com.github.mikephil.charting.utils.Legend l4 = outputPie1
						.getLegend();

				// LegendPosition.NONE hides the chart's own legend; the entry spacing set after it
				// has no visible effect then.
				l4.setPosition(com.github.mikephil.charting.utils.Legend.LegendPosition.NONE);

				l4.setXEntrySpace(7f);
				l4.setYEntrySpace(5f);

				outputPie1.invalidate();

				ll6.addView(result);
			}

		}
	}

	/**
	 * Opens the full item list for one pie; the object goes into the intent as an extra.
	 */
	private void goPieList(CustomDataObj obj) {
		Intent intent = new Intent(AnalyticsTopActivity.this,
				AnalyticsPieListActivity.class);

		intent.putExtra("PIE_DATA", obj);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Lays custom pies two per row, each with every item as its own slice and no "other" grouping.
	 */
	private void setCustomDataBk(CustomAllData customAllData) {

		LinearLayout ll5 = (LinearLayout) subLay5
				.findViewById(R.id.action_add_lay);

		ll5.removeAllViews();

		if (customAllData != null && customAllData.action != null
				&& customAllData.action.size() > 0) {
			mergeAdapter.setActive(subLay5, true);

			for (int i = 0; i < customAllData.action.size(); i++) {
				View itemView = getLayoutInflater().inflate(
						R.layout.analytics_custom_lay_5_item, null);

				((TextView) itemView.findViewById(R.id.action_name_tv))
						.setText(customAllData.action.get(i).name);

				((TextView) itemView.findViewById(R.id.action_count_tv))
						.setText(String
								.valueOf(customAllData.action.get(i).count));

				ll5.addView(itemView);
			}
		}

		LinearLayout ll6 = (LinearLayout) subLay6
				.findViewById(R.id.custom_pie_lay);

		ll6.removeAllViews();
		if (customAllData != null && customAllData.custom != null
				&& customAllData.custom.size() > 0) {
			mergeAdapter.setActive(subLay6, true);

			// 2つ単位で1行
			int bunbo = 2;
			// Rows = size / 2 + size % 2; five pies give 2 + 1 = 3 rows, and one pie gives one
			// row.
			int loop = 0;
			int index = 0;

			// A single pie is handled on its own, though the general formula also gives 1.
			if (customAllData.custom.size() == 1) {
				loop = customAllData.custom.size();
			} else {
				// The odd remainder adds one more row for the last single chart.
				loop = customAllData.custom.size() / bunbo
						+ customAllData.custom.size() % bunbo;
			}

			for (int k = 0; k < loop; k++) {
				View result = null;

				result = getLayoutInflater().inflate(
						R.layout.analytics_custom_lay_6_item, null);

				// index advances across rows, so row k takes pies 2k and 2k+1.
				CustomDataObj cdo = customAllData.custom.get(index++);

				((TextView) result.findViewById(R.id.chart_1_title))
						.setText(cdo.title);

				PieChart chart1 = (PieChart) result.findViewById(R.id.chart_1);
				int[] seriseChart1 = new int[cdo.data.size()];
				String[] seriseXValChart1 = new String[cdo.data.size()];

				for (int i = 0; i < cdo.data.size(); i++) {
					seriseChart1[i] = cdo.data.get(i).count;
					seriseXValChart1[i] = cdo.data.get(i).name;
				}

				PieChart outputPie1 = GraphUtil.setMultiPieChart(chart1,
						seriseXValChart1, seriseChart1, false);

				com.github.mikephil.charting.utils.Legend l4 = outputPie1
						.getLegend();

				l4.setPosition(com.github.mikephil.charting.utils.Legend.LegendPosition.NONE);

				l4.setXEntrySpace(7f);
				l4.setYEntrySpace(5f);

				outputPie1.invalidate();

				// When there is no second pie, get throws and the second chart area is hidden.
				try {
					CustomDataObj cdo2 = customAllData.custom.get(index++);

					((TextView) result.findViewById(R.id.chart_2_title))
							.setText(cdo2.title);

					PieChart chart2 = (PieChart) result
							.findViewById(R.id.chart_2);

					int[] seriseChart2 = new int[cdo2.data.size()];
					String[] seriseXValChart2 = new String[cdo2.data.size()];

					for (int i = 0; i < cdo2.data.size(); i++) {
						seriseChart2[i] = cdo2.data.get(i).count;
						seriseXValChart2[i] = cdo2.data.get(i).name;
					}

					PieChart outputPie2 = GraphUtil.setMultiPieChart(chart2,
							seriseXValChart2, seriseChart2, false);

					com.github.mikephil.charting.utils.Legend l5 = outputPie2
							.getLegend();

					l5.setPosition(com.github.mikephil.charting.utils.Legend.LegendPosition.NONE);

					l5.setXEntrySpace(7f);
					l5.setYEntrySpace(5f);

					outputPie2.invalidate();
				} catch (Exception e) {
					// 2つ目のグラフが無い場合は非表示
					result.findViewById(R.id.chart_2_lay).setVisibility(
							View.GONE);
				}

				ll6.addView(result);
			}

		}

	}

	/**
	 * Charts the detail data, then chains the remaining requests. Detail results must already be
	 * stored in analyticsDataContent or analyticsData for the current type.
	 */
	private void setData(int graphType) {
		List<AnalyticsDetailDate> dat = null;

		// Contents use analyticsDataContent; plates use analyticsData.
		if ("1".equals(type)) {

			dat = analyticsDataContent.dates;

			// Single-item detail codes 121 and 120 chart total_count; aggregate codes chart
			// total_count_type.
			if (graphType == 121) {
				setPie2(analyticsDataContent.total_count);
			} else {
				setPie2(analyticsDataContent.total_count_type);
			}

			setListLocale(analyticsDataContent.total_count_locale);

		} else {
			dat = analyticsData.dates;

			// Plate branch: 120 uses total_count, 122 uses total_count_type.
			if (graphType == 120) {
				setPie2(analyticsData.total_count);
			} else {
				setPie2(analyticsData.total_count_type);
			}

			setListLocale(analyticsData.total_count_locale);
		}

		// With no dates, showDates and showCount keep their previous values.
		if (dat == null || dat.size() == 0) {

		} else {

			showDates = new String[dat.size()];
			showCount = new String[dat.size()];
			// A static field on AnalyticsDetailData is cleared before the formatting loop.
			AnalyticsDetailData.nowMonth = "";

			for (int i = 0; i < dat.size(); i++) {
				showDates[i] = dat.get(i).getFormatDateGraph();
				showCount[i] = Integer.toString(dat.get(i).count);
			}
		}

		// setBar also sets start and end from the first and last dates.
		setBar(showDates, showCount);

		// キーワード/タグ/指定☆の絞り込みではない場合には、一覧データの取得
		if (TextUtil.stringIsNullOrBlank(searchId) || "0".equals(searchId)) {
			// Ranking pages are loaded only in the aggregate view; an individual filter has no
			// ranking list.
			getAnalytics();
		}

		// Platform, custom (plates only) and user requests follow, each with its own handle, so
		// they can run at the same time.
		getAnalyticsPlatform();
		getAnalyticsCustom();
		getAnalyticsUser();

		setHomeBackButton();

	}

	/**
	 * Mode 1 gives weekly, 2 monthly and 3 yearly totals of the bar data; without bar data nothing
	 * opens.
	 */
	private void changePer(int mode) {
		if (showDates == null || showDates.length == 0) {
			return;
		}

		// Any other mode does nothing.
		switch (mode) {
		case 1:
			createPerWeekData();
			break;

		case 2:
			createPerMonthData();
			break;

		case 3:
			createPerYearData();
			break;

		default:
			break;
		}

	}

	/**
	 * Sums daily counts per year. The TreeMap orders keys ascending, so years come out oldest
	 * first.
	 */
	private void createPerYearData() {
		// year
		List<String> yearList = new ArrayList<String>();
		List<String> totalList = new ArrayList<String>();

		// Keys are four-digit years made by prefixing "20", e.g. "24/05/08" becomes "2024".
		TreeMap<String, Integer> treeMap = new TreeMap<String, Integer>();

		String tmpYearSt = "";
		int tmpCount = 0;

		for (int i = 0; i < showDates.length; i++) {

			// The first "/" part is the two-digit year.
			tmpYearSt = showDates[i].split("/")[0];

			tmpCount = 0;

			// A missing key returns null and unboxing it throws; the catch leaves tmpCount 0, so
			// the first day of a year starts its total.
			try {
				tmpCount = treeMap.get("20" + tmpYearSt);
			} catch (Exception e) {
			}
			treeMap.put("20" + tmpYearSt, tmpCount
					+ Integer.parseInt(showCount[i]));
		}

		// Keys and totals are copied into parallel arrays for the dialog.
		for (Iterator<String> it = treeMap.keySet().iterator(); it.hasNext();) {
			int count = 0;

			String key = it.next();
			count = treeMap.get(key);

			yearList.add(key);

			totalList.add(String.valueOf(count));
		}

		showPerDialog(3,
				Util.listToArray(yearList), Util.listToArray(totalList));

	}

	/**
	 * Sums daily counts per month with keys like "2024/05"; the TreeMap sorts them chronologically
	 * within the 20xx range.
	 */
	private void createPerMonthData() {

		List<String> monthList = new ArrayList<String>();
		List<String> totalList = new ArrayList<String>();

		TreeMap<String, Integer> treeMap = new TreeMap<String, Integer>();

		String tmpYearSt = "";
		String tmpMonthSt = "";
		int tmpCount = 0;

		for (int i = 0; i < showDates.length; i++) {
			// The second "/" part is the month, kept as written.
			tmpYearSt = showDates[i].split("/")[0];
			tmpMonthSt = showDates[i].split("/")[1];

			tmpCount = 0;

			try {
				tmpCount = treeMap.get("20" + tmpYearSt + "/" + tmpMonthSt);
			} catch (Exception e) {
			}
			treeMap.put("20" + tmpYearSt + "/" + tmpMonthSt, tmpCount
					+ Integer.parseInt(showCount[i]));
		}

		for (Iterator<String> it = treeMap.keySet().iterator(); it.hasNext();) {
			int count = 0;

			String key = it.next();
			count = treeMap.get(key);

			monthList.add(key);

			totalList.add(String.valueOf(count));
		}

		showPerDialog(2,
				Util.listToArray(monthList), Util.listToArray(totalList));
	}

	/**
	 * Sums daily counts per week, keyed by the last Sunday seen. Days before the first Sunday go
	 * under the first date itself.
	 */
	private void createPerWeekData() {
		List<String> weekList = new ArrayList<String>();
		List<String> totalList = new ArrayList<String>();

		TreeMap<String, Integer> treeMap = new TreeMap<String, Integer>();

		// 前データ
		String scYear = "";
		String scMonth = "";
		String scDay = "";
		String scDate = "";// 月日で集計をする

		// The first bucket key is the first date, whatever weekday it falls on.
		int dow = getDayOfWeek(showDates[0]);
		scDate = showDates[0].split("/")[0]
				+ "/"
				+ showDates[0].split("/")[1]
				+ "/"
				+ showDates[0].split("/")[2];

		int tmpCount = 0;
		// Example: 24/05/01 (Wednesday) to 24/05/05 (Sunday) puts Wednesday to Saturday under
		// "2024/05/01" and starts "2024/05/05" on Sunday.
		for (int i = 0; i < showDates.length; i++) {
			// 前データ
			scYear = showDates[i].split("/")[0];
			scMonth = showDates[i].split("/")[1];
			scDay = showDates[i].split("/")[2];

			// 曜日を判定
			dow = getDayOfWeek(showDates[i]);

			tmpCount = 0;

			// A Sunday opens a new bucket with that day's count.
			if (dow == Calendar.SUNDAY) {

				scDate = scYear
						+ "/"
						+ scMonth
						+ "/"
						+ scDay;

				treeMap.put("20" + scDate, Integer.parseInt(showCount[i]));
			} else {

				// Other days add to the current bucket; as in the month and year totals, a missing
				// key throws and leaves tmpCount at 0.
				try {
					tmpCount = treeMap.get("20" + scDate);
				} catch (Exception e) {
				}

				treeMap.put("20" + scDate, tmpCount
						+ Integer.parseInt(showCount[i]));

			}
		}

		// Keys are full dates, so ascending order is chronological.
		for (Iterator<String> it = treeMap.keySet().iterator(); it.hasNext();) {
			int count = 0;

			String key = it.next();
			count = treeMap.get(key);

			weekList.add(key);

			totalList.add(String.valueOf(count));
		}

		showPerDialog(1,
				Util.listToArray(weekList), Util.listToArray(totalList));

	}


	/**
	 * Opens the per-period totals dialog; a second one is refused while the first is showing.
	 */
	private void showPerDialog(int mode, final String[] array,
			final String[] totalArray) {

		// ダイアログの表示
		if (aptDialog != null && aptDialog.isShowing()) {
			return;
		}

		// The mode tells the dialog whether the keys are weeks, months or years.
		aptDialog = new AnalyticsPerTermDialog(this, mode, array, totalArray);
		aptDialog.show();

	}

	/**
	 * Weekday of a "yy/MM/dd" label, as a Calendar constant.
	 */
	private int getDayOfWeek(String dateString) {
		Calendar mCalendar = Calendar.getInstance();

		String[] dates = dateString.split("/");
		int year = Integer.parseInt("20" + dates[0]);
		// Calendar months are zero-based, hence the -1.
		int month = Integer.parseInt(dates[1]) - 1;
		int day = Integer.parseInt(dates[2]);
		// Only the date is set; the time of day from getInstance has no effect on the weekday.
		mCalendar.set(year, month, day);

		return mCalendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Moves a "yy/MM/dd" date back to the Sunday of its week and returns the parts concatenated
	 * without padding; 24/05/08 (Wednesday) goes back 3 days to 2024-05-05 and returns "202455".
	 */
	private String getSunday(String date) {

		Calendar mCalendar = Calendar.getInstance();

		String[] dates = date.split("/");
		int sub = 0;

		int year = Integer.parseInt("20" + dates[0]);
		int month = Integer.parseInt(dates[1]) - 1;
		int day = Integer.parseInt(dates[2]);

		mCalendar.set(year, month, day);
		int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK);

		// sub is the number of days since Sunday; Sunday itself falls to the default, 0.
		switch (dayOfWeek) {
		case Calendar.MONDAY:
			sub = 1;
			break;
		case Calendar.TUESDAY:
			sub = 2;
			break;
		case Calendar.WEDNESDAY:
			sub = 3;
			break;
		case Calendar.THURSDAY:
			sub = 4;
			break;
		case Calendar.FRIDAY:
			sub = 5;
			break;
		case Calendar.SATURDAY:
			sub = 6;
			break;
		default:
			sub = 0;
			break;
		}

		// Calendar.add rolls over months and years, so 24/06/01 (Saturday) goes back to
		// 2024-05-26.
		mCalendar.add(Calendar.DAY_OF_MONTH, -sub);

		// MONTH is zero-based, so 1 is added for display.
		String result = String.valueOf(mCalendar.get(Calendar.YEAR))
				+ String.valueOf(mCalendar.get(Calendar.MONTH) + 1)
				+ String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));

		return result;
	}

	/**
	 * Builds the access-type pie, its five legend rows and the total, and keeps a copy of the
	 * sorted data for the type list screen.
	 */
	private void setPie2(List<AnalyticsTotalCountTypeData> list) {

		// The list icon is hidden first and shown again only when the total is above zero.
		typeListIv.setVisibility(View.GONE);

		// With no data the total shows "0" and the earlier pie and rows stay as they were.
		if (list == null || list.size() == 0) {
			allCountTv.setText("0");
            return;
        }

		int loopCount = list.size();
		String[] seriseXVal2 = new String[loopCount];
		int[] seriseChart2 = new int[list.size()];

        cdo = new AnalyticsCustomData().new CustomDataObj();
        List<CustomDataUnitObj> unitList = new ArrayList<AnalyticsCustomData.CustomDataUnitObj>();

        int all = 0;

        for (int i = 0; i < list.size(); i++) {
            seriseXVal2[i] = list.get(i).name;
            CustomDataUnitObj unit = new AnalyticsCustomData().new CustomDataUnitObj();
            unit.name = list.get(i).name;

            // Counts arrive as strings; a value that fails to parse counts as 0 and is left out of
            // the total.
            try {
                seriseChart2[i] = Integer.parseInt(list.get(i).count);
                all += seriseChart2[i];

                unit.count = Integer.parseInt(list.get(i).count);
            } catch (Exception e) {
                seriseChart2[i] = 0;
                unit.count = 0;
            }

            unitList.add(unit);
        }

        AnalyticsUtil util = new AnalyticsUtil();
        // Sorted with AccessDescComparator2, then both arrays are rewritten in that order so rows,
        // colors and slices line up.
        Collections.sort(unitList, util.new AccessDescComparator2());

        // The arrays have the same length as unitList, so every index is overwritten.
        for(int i=0; i<unitList.size(); i++) {
            seriseXVal2[i] = unitList.get(i).name;
            seriseChart2[i] = unitList.get(i).count;
        }

        cdo.data = unitList;
        cdo.title = getString(R.string.access_type);

        // The click handler reads the cdo field at click time, so it opens whatever setPie2 built
        // most recently.
        if(all > 0) {
            typeListIv.setVisibility(View.VISIBLE);
            typeListIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(cdo != null && cdo.data != null && cdo.data.size() > 0) {
                        goPieList(cdo);
                    }
                }
            });
        }

		// Sum of all entries, including those beyond the five legend rows.
		allCountTv.setText(TextUtil.commaSet(all));

		// 表示は上位5件まで
		if (loopCount >= 5) {
			// At most five legend rows; the pie itself still gets every entry.
			loopCount = 5;
		}

		String per;
		// Cases fall through on purpose: starting at the row count, each case fills its row and
		// drops to the next, ending at row 1. Three entries fill rows 3, 2 and 1.
		switch (loopCount) {
		case 5:
			per = TextUtil.piePercent(String.valueOf(all),
					String.valueOf(seriseChart2[4]));
			typeCount5Tv.setText(TextUtil.commaSet(seriseChart2[4])
					+ String.format(getString(R.string.percent), per));
			typeName5Tv.setText(String.valueOf(seriseXVal2[4]));
			typeColor5Tv.setBackgroundColor(GraphUtil.colorsPattern3[4]);

		case 4:
			per = TextUtil.piePercent(String.valueOf(all),
					String.valueOf(seriseChart2[3]));
			typeCount4Tv.setText(TextUtil.commaSet(seriseChart2[3])
					+ String.format(getString(R.string.percent), per));
			typeName4Tv.setText(String.valueOf(seriseXVal2[3]));
			typeColor4Tv.setBackgroundColor(GraphUtil.colorsPattern3[3]);

		case 3:
			per = TextUtil.piePercent(String.valueOf(all),
					String.valueOf(seriseChart2[2]));
			typeCount3Tv.setText(TextUtil.commaSet(seriseChart2[2])
					+ String.format(getString(R.string.percent), per));
			typeName3Tv.setText(String.valueOf(seriseXVal2[2]));
			typeColor3Tv.setBackgroundColor(GraphUtil.colorsPattern3[2]);

		case 2:
			per = TextUtil.piePercent(String.valueOf(all),
					String.valueOf(seriseChart2[1]));
			typeCount2Tv.setText(TextUtil.commaSet(seriseChart2[1])
					+ String.format(getString(R.string.percent), per));
			typeName2Tv.setText(String.valueOf(seriseXVal2[1]));
			typeColor2Tv.setBackgroundColor(GraphUtil.colorsPattern3[1]);

		case 1:
			per = TextUtil.piePercent(String.valueOf(all),
					String.valueOf(seriseChart2[0]));
			typeCount1Tv.setText(TextUtil.commaSet(seriseChart2[0])
					+ String.format(getString(R.string.percent), per));
			typeName1Tv.setText(String.valueOf(seriseXVal2[0]));
			typeColor1Tv.setBackgroundColor(GraphUtil.colorsPattern3[0]);
			break;

		default:
			break;
		}

		// Seriseグラフの設定
		PieChart outputPie2 = GraphUtil.setMultiPieChart(pieChartType, seriseXVal2,
				seriseChart2, true);

		// Keeps the configured chart returned by GraphUtil.
		pieChartType = outputPie2;

		com.github.mikephil.charting.utils.Legend l5 = pieChartType.getLegend();

		// The built-in legend is hidden; the rows above serve as legend.
		l5.setPosition(com.github.mikephil.charting.utils.Legend.LegendPosition.NONE);

		l5.setXEntrySpace(7f);
		l5.setYEntrySpace(5f);

		// 画面更新
		pieChartType.invalidate();

	}

    /**
     * Fills up to seven locale rows. The list is sorted in place, so the dialog opened from the
     * icon sees the same order.
     */
    private void setListLocale(final List<AnalyticsTotalCountLocaleData> dat) {


        if(dat == null || dat.size() == 0){
            return;
        }

        // UU順でソート
        AnalyticsUtil util = new AnalyticsUtil();
        // Sorted with LocaleListComparator; the comment above says by UU.
        Collections.sort(dat, util.new LocaleListComparator());

        int max = 7;
        int sizeLimit = dat.size();

        // More than seven entries are cut to seven rows; eight entries give seven rows.
        if(sizeLimit >= max + 1){
            sizeLimit = max;
        }

        // Falls through from the row count down to row 1, as in setPie2; each title comes from the
        // string resource mapped from the locale code.
        switch (sizeLimit) {

            case 7:
                localeTitle7Tv.setText(getString(Util.getLocaleResId(dat.get(6).locale)));
                localeCount7Tv.setText(dat.get(6).getCountWithComma());

            case 6:
                localeTitle6Tv.setText(getString(Util.getLocaleResId(dat.get(5).locale)));
                localeCount6Tv.setText(dat.get(5).getCountWithComma());


            case 5:
                localeTitle5Tv.setText(getString(Util.getLocaleResId(dat.get(4).locale)));
                localeCount5Tv.setText(dat.get(4).getCountWithComma());


            case 4:
                localeTitle4Tv.setText(getString(Util.getLocaleResId(dat.get(3).locale)));
                localeCount4Tv.setText(dat.get(3).getCountWithComma());


            case 3:
                localeTitle3Tv.setText(getString(Util.getLocaleResId(dat.get(2).locale)));
                localeCount3Tv.setText(dat.get(2).getCountWithComma());


            case 2:
                localeTitle2Tv.setText(getString(Util.getLocaleResId(dat.get(1).locale)));
                
                localeCount2Tv.setText(dat.get(1).getCountWithComma());


            case 1:
                localeTitle1Tv.setText(getString(Util.getLocaleResId(dat.get(0).locale)));
                localeCount1Tv.setText(dat.get(0).getCountWithComma());
                break;

            default:
                break;

        }

        // The empty case returned above, so the icon is shown here.
        if(sizeLimit > 0) {
            localeListIv.setVisibility(View.VISIBLE);
        } else {
            localeListIv.setVisibility(View.GONE);
        }

        // The listener captures the sorted list passed in, not a later one.
        localeListIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocaleCountListDialog(dat);
            }
        });

    }

    /**
     * Opens the locale count dialog with the current filters; the total is read back from the
     * displayed text.
     */
    private void showLocaleCountListDialog(List<AnalyticsTotalCountLocaleData> dat) {
        // ダイアログの表示
        if (alcDialog != null && alcDialog.isShowing()) {
            return;
        }


        String preStart = "";
        String preEnd = "";

        // Term 0 sends an empty range and rebuilds the label; other terms send the current RFC
        // 2822 pair.
        if(0 != term) {
            preStart = startRfc2822;
            preEnd = endRfc2822;

        } else {
            termDisp = start + getString(R.string.hyphen) + end;
        }

        String totalCount = allCountTv.getText().toString();
        int total = 0;

        try {
            // Commas are stripped before parsing, so "1,234" gives 1234; text that still fails to
            // parse leaves the total at 0.
            total = Integer.parseInt(totalCount.replace(",", "").trim());

        } catch (NumberFormatException e) {
        }

        // analyticsLocaleCountList
        alcDialog = new AnalyticsLocaleCountDialog(
                this, type,
                searchType, searchId, searchTag, searchName,
                searchLabel, searchLabelId, searchKeyword,
                termDisp, preStart, preEnd, dat, total);

        // A second dialog is refused while this one is showing.
        alcDialog.show();
    }

	/**
	 * Draws the OS pie and its three rows from the platform counts.
	 */
	private void setBarOs(AnalyticsPlatformData.Platform platform) {
		devicePb.setVisibility(View.GONE);

		// All zeros returns early: the icon and rows keep their earlier state and the spinner is
		// already hidden.
		if (platform.and + platform.ios + platform.oth == 0) {
            return;
        }

		if (platform.and + platform.ios + platform.oth > 0) {
			deviceCountListIv.setVisibility(View.VISIBLE);
		} else {
			deviceCountListIv.setVisibility(View.GONE);
		}

		// Slice order is Android, iOS, other, and the colors and rows below use the same order.
		String[] seriseXVal2 = new String[] {
				getString(R.string.sub_type_switch_android),
				getString(R.string.sub_type_switch_ios),
				getString(R.string.sub_type_switch_other) };

		String and = String.valueOf(platform.and);
		String ios = String.valueOf(platform.ios);
		String oth = String.valueOf(platform.oth);

		int[] seriseChart2 = new int[] { platform.and, platform.ios, platform.oth };

		String per;
		// The shared total for the three percentages; 6, 3 and 1 give total 10.
		int sum = platform.and + platform.ios + platform.oth;

		// Each count is shown in comma form followed by its percent of the total.
		per = TextUtil.piePercent(String.valueOf(sum), and);
		osCount1Tv.setText(TextUtil.commaSet(Integer.valueOf(and))
				+ String.format(getString(R.string.percent), per));
		per = TextUtil.piePercent(String.valueOf(sum), ios);
		osCount2Tv.setText(TextUtil.commaSet(Integer.valueOf(ios))
				+ String.format(getString(R.string.percent), per));
		per = TextUtil.piePercent(String.valueOf(sum), oth);
		osCount3Tv.setText(TextUtil.commaSet(Integer.valueOf(oth))
				+ String.format(getString(R.string.percent), per));

		// Swatches use the first three entries of colorsPattern3, matching the slices.
		osColor1Tv.setBackgroundColor(GraphUtil.colorsPattern3[0]);
		osColor2Tv.setBackgroundColor(GraphUtil.colorsPattern3[1]);
		osColor3Tv.setBackgroundColor(GraphUtil.colorsPattern3[2]);

		com.github.mikephil.charting.utils.Legend l5;
		// Seriseグラフの設定
		pieChartOs = GraphUtil.setMultiPieChart(pieChartOs, seriseXVal2, seriseChart2,
				false);

		l5 = pieChartOs.getLegend();
		l5.setPosition(com.github.mikephil.charting.utils.Legend.LegendPosition.NONE);

		l5.setXEntrySpace(7f);
		l5.setYEntrySpace(5f);

		// 画面更新
		pieChartOs.invalidate();
	}

	/**
	 * Draws the user pie from {new, repeat}; GraphUtil.setUserPieChart returns the chart that is
	 * kept.
	 */
	private void setPieUser(int[] user) {

		com.github.mikephil.charting.utils.Legend l5;

		// The returned chart replaces the field.
		pieChartUser = GraphUtil.setUserPieChart(this, pieChartUser, user);

		l5 = pieChartUser.getLegend();

		l5.setPosition(com.github.mikephil.charting.utils.Legend.LegendPosition.NONE);

		l5.setXEntrySpace(7f);
		l5.setYEntrySpace(5f);

		// 画面更新
		pieChartUser.invalidate();

		// The spinner goes away only after the pie is drawn.
		uuPb.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Single click router for every view that registered this activity as its listener.
		switch (v.getId()) {
		// ana_top
		case R.id.ana_date1_tv:
			// 日付選択１
			showCalendarDailog(0);

			break;
		case R.id.ana_date2_tv:
			// 日付選択２
			showCalendarDailog(1);

			break;
		case R.id.analytics_search_bt:
			// 検索実行
			searchCheck();

			break;
		case R.id.sort_ib:
			// ソート
			sort();
			break;

		case R.id.next_ib:
			next();
			break;
		case R.id.prev_ib:
			prev();
			break;

		case R.id.shuuji_bt:
			changePer(1);
			break;
		case R.id.getsuji_bt:
			changePer(2);
			break;
		case R.id.nenji_bt:
			changePer(3);
			break;
		case R.id.clear_iv:
			clear();
			break;
		case R.id.device_list_iv:
			showDeviceCountListDialog();
			break;

		case R.id.search_lay:
			setSearchQuery();
			break;
		case R.id.data_lay:
			goDetail();
			break;

		default:
			break;
		}

	}

	/**
	 * Opens the device count dialog with the current filters and options; it is refused while
	 * already showing.
	 */
	private void showDeviceCountListDialog() {
		// ダイアログの表示
		if (adcDialog != null && adcDialog.isShowing()) {
			return;
		}

		String preStart = "";
		String preEnd = "";

		// Same range rule as the locale dialog: term 0 sends an empty range.
		if(0 != term) {
			preStart = startRfc2822;
			preEnd = endRfc2822;

		} else {
			termDisp = start + getString(R.string.hyphen) + end;
		}


		AnalyticsDetailOption ado = new AnalyticsDetailOption();
		ado.os = optionOs;
		ado.uu = optionUu;
		ado.at = optionAt;

		// analyticsDeviceCountList
		adcDialog = new AnalyticsDeviceCountDialog(
				this, type,
				searchType, searchId, searchTag, searchName,
				searchLabel, searchLabelId, searchKeyword,
				termDisp, preStart, preEnd, ado);

		adcDialog.show();
	}

	/**
	 * Public entry for opening a plate's detail screen by its plate ID.
	 */
	public void goPlateDetailFromList(String tagNo) {
		Intent dIntent = new Intent(this, TagDetailActivity.class);

		dIntent.putExtra("PLATE_ID", tagNo);

		dIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(dIntent);
	}

	/**
	 * Public entry for opening a content's detail screen by its ID.
	 */
	public void goContentDetailFromList(String id) {

		Intent dIntent = new Intent(this, ContentDetailActivity.class);

		dIntent.putExtra("ID", id);

		dIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(dIntent);
	}

	private void goDetail() {
	}

	/**
	 * 現在の検索絞り込み条件をクリアする処理
	 */
	private void clear() {

		// 共通部
		searchId = "";
		searchTag = "";
		searchName = "";

		searchKeyword = "";
		searchLabelId = "";
		searchLabel = "";

		clearIv.setVisibility(View.GONE);

		// Drops every individual, label and keyword filter but keeps the term, dates and options;
		// the search type goes back to the type's default view.
		if ("1".equals(type)) {
			// 投稿
			searchType = 0;// 条件指定 0：コンテンツ 1：プレート 2：カテゴリ 3：キーワード
		} else {
			// プレート
			searchType = 1;// 条件指定 0：コンテンツ 1：プレート 2：カテゴリ 3：キーワード
		}

		// The header is relabelled before the reload.
		setAnayticsLayout();
		refreshList();

	}

	/**
	 * Opens the condition screen with every current filter; its result comes back to
	 * onActivityResult under REQ_CODE_ANALYTICS_SEARCH.
	 */
	private void setSearchQuery() {
		// 条件設定画面に遷移

		Intent intent = new Intent(AnalyticsTopActivity.this,
				AnalyticsSearchActivity.class);

		// ヘッダーセットアップ
		intent.putExtra("TYPE", type);
		intent.putExtra("SEARCH_TYPE", searchType);
		intent.putExtra("ANALYTICS_TERM_ID", term);

		// start is blank after a term 0 detail request, so today is sent instead.
		intent.putExtra("START_DATE",
				TextUtil.stringIsNullOrBlank(start) ? DateUtil.getDate() : start);
		intent.putExtra("END_DATE", end);

		intent.putExtra("TERM_DATE", termDate);

		intent.putExtra("ID", searchId);
		intent.putExtra("NAME", searchName);
		intent.putExtra("TAG", searchTag);

		intent.putExtra("KEYWORD", searchKeyword);
		intent.putExtra("LABEL_ID", searchLabelId);
		intent.putExtra("LABEL", searchLabel);

		AnalyticsDetailOption ado = new AnalyticsDetailOption();
		ado.os = optionOs;
		ado.uu = optionUu;
		ado.at = optionAt;

        intent.putExtra("SEARCH_DETAIL_OPTION", ado);

        // The request code lets onActivityResult ignore any other result.
        startActivityForResult(intent, REQ_CODE_ANALYTICS_SEARCH);

	}

	/**
	 * Applies a search result. A single content or plate opens the individual screen instead, and
	 * any other result replaces the filters and reloads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelling the search screen usually returns no data, so nothing changes.
		if (data == null) {
			return;
		}

		if (resultCode == Activity.RESULT_OK) {

			Bundle extras = data.getExtras();
			if (extras != null) {

				// Results for other request codes are ignored.
				if (requestCode != REQ_CODE_ANALYTICS_SEARCH) {
					return;
				}

                try {
                    // フラグ更新
                    isFromList = false;

                    String preType = extras.getString("TYPE");
                    int preSearchType = extras.getInt("SEARCH_TYPE");
                    String preId = extras.getString("ID");
                    String preTag = extras.getString("TAG");
                    String preName = extras.getString("NAME");
                    String preStart = extras.getString("START_DATE");
                    String preEnd = extras.getString("END_DATE");

                    // Day bounds: the start date gets 00:00:00 and the end date 23:59:59 before
                    // conversion.
                    String preStartRfc = DateUtil
                            .getDateRfc2822ForRealTime(preStart + " 00:00:00");
                    String preEndRfc = DateUtil
                            .getDateRfc2822ForRealTime(preEnd + " 23:59:59");

                    int preTermId = extras.getInt("ANALYTICS_TERM_ID");

                    // ID/TAGがある場合は個別解析に遷移する
                    if (preSearchType == 0
                            && !TextUtil.stringIsNullOrBlank(preId)) {

                        // 個別投稿の場合
                        String strDate = preStart + getString(R.string.hyphen)
                                + preEnd;

                        // A content ID with search type 0 goes straight to the individual screen;
                        // this screen's own filters stay unchanged.
                        Intent in = new Intent(this, AnalyticsIndividualActivity.class);

                        in.putExtra("TYPE", preType);
                        in.putExtra("ANALYTICS_TERM_ID", preTermId);
                        in.putExtra("START_DATE", preStart);
                        in.putExtra("END_DATE", preEnd);
                        in.putExtra("ANALYTICS_INDIVIDUAL_MODE", 0);
                        in.putExtra("DATE", strDate);
                        in.putExtra("START_DATE_RFC2822",
                                preStartRfc);
                        in.putExtra("END_DATE_RFC2822", preEndRfc);

                        in.putExtra("SEARCH_TYPE", 0);
                        in.putExtra("ID",
                                String.valueOf(preId));
                        in.putExtra("NAME", preName);
                        in.putExtra("TAG", "");

                        AnalyticsDetailOption ado = new AnalyticsDetailOption();
                        ado.os = extras.getString("SEARCH_DETAIL_OPTION_OS");
                        ado.uu = extras.getString("SEARCH_DETAIL_OPTION_UU");
                        ado.at = extras.getString("SEARCH_DETAIL_OPTION_AT");

                        in.putExtra("SEARCH_DETAIL_OPTION", ado);

                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);

                        return;

                    } else if (preSearchType == 1
                            && !TextUtil.stringIsNullOrBlank(preTag)) {

                        String strDate = preStart + getString(R.string.hyphen)
                                + preEnd;

                        // 個別プレートの場合
                        Intent in = new Intent(this, AnalyticsIndividualActivity.class);

                        // A plate tag with search type 1 likewise opens the individual screen with
                        // ID "1" and the tag.
                        in.putExtra("TYPE", preType);
                        in.putExtra("ANALYTICS_TERM_ID", preTermId);
                        in.putExtra("START_DATE", preStart);
                        in.putExtra("END_DATE", preEnd);
                        in.putExtra("ANALYTICS_INDIVIDUAL_MODE", 0);
                        in.putExtra("DATE", strDate);
                        in.putExtra("START_DATE_RFC2822",
                                preStartRfc);
                        in.putExtra("END_DATE_RFC2822",
                                preEndRfc);

                        in.putExtra("SEARCH_TYPE", 1);
                        in.putExtra("ID", "1");
                        in.putExtra("NAME", preName);
                        in.putExtra("TAG", preTag);

                        AnalyticsDetailOption ado = new AnalyticsDetailOption();
                        ado.os = extras.getString("SEARCH_DETAIL_OPTION_OS");
                        ado.uu = extras.getString("SEARCH_DETAIL_OPTION_UU");
                        ado.at = extras.getString("SEARCH_DETAIL_OPTION_AT");

                        in.putExtra("SEARCH_DETAIL_OPTION", ado);

                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);

                        return;
                    } else {

                        // Any other result becomes this screen's filter state.
                        type = preType;
                        searchType = preSearchType;
                        term = preTermId;
                        // Same starting offsets as getIntentInfo: the previous month or week for
                        // terms 3 and 5.
                        nowMonth = 3 == term ? -1 : 0;
                        nowWeek = 5 == term ? -1 : 0;

                        start = preStart;
                        end = preEnd;

                        startRfc2822 = preStartRfc;
                        endRfc2822 = preEndRfc;

                        searchId = preId;
                        searchName = preName;
                        searchTag = preTag;

                        searchLabelId = extras
                                .getString("LABEL_ID");
                        searchLabel = extras.getString("LABEL");
                        searchKeyword = extras
                                .getString("KEYWORD");

                        optionOs = extras.getString("SEARCH_DETAIL_OPTION_OS");
                        optionUu = extras.getString("SEARCH_DETAIL_OPTION_UU");
                        optionAt = extras.getString("SEARCH_DETAIL_OPTION_AT");

                        // Term 9 shows only the start date, and termDate follows it; every other
                        // term shows start, hyphen, end.
                        if (term != 9) {
                            termDisp = start + getString(R.string.hyphen) + end;
                        } else {
                            termDate = termDisp = start;
                        }

                        // 表示の枠組みを生成する
                        setAnayticsLayout();

                        // Reloads with the new filters; any exception in this block is swallowed,
                        // leaving the earlier state.
                        refreshList();

                    }

                } catch (Exception e) {
				}

			}

		}

	}

	/**
	 * 解析のヘッダ部分のレイアウトを設定する
	 */
	private void setAnayticsLayout() {

		// Hidden first; only an active filter below shows it again.
		clearIv.setVisibility(View.GONE);

		if (0 == term) {
			analyticsTermTv.setText(R.string.term_all);
		} else if (1 == term) {
			analyticsTermTv.setText(R.string.term_past_30);
		} else if (2 == term) {
			analyticsTermTv.setText(R.string.term_past_7);
		} else if (7 == term) {
			analyticsTermTv.setText(R.string.term_today);
		} else if (3 == term) {
			analyticsTermTv.setText(R.string.term_last_month);

		} else if (4 == term) {
			analyticsTermTv.setText(R.string.term_this_month);

		} else if (5 == term) {
			analyticsTermTv.setText(R.string.term_last_week);

		} else if (6 == term) {
			analyticsTermTv.setText(R.string.term_this_week);

		} else if (8 == term) {
			analyticsTermTv.setText(termDisp);
		} else if (9 == term) {
			analyticsTermTv.setText(termDisp);
		}

		if ("1".equals(type)) {
			analyticsTargetTv.setText(R.string.home_bookmarks_title);
		} else {
			analyticsTargetTv.setText(R.string.home_plates_title);
		}

		// Search type 0: shows the content name (or no_name) when a content ID is set, otherwise
		// "-".
		if (0 == searchType) {

			searchTypeTv.setText(R.string.home_bookmarks_title);

			String nameStr = "-";
			// A blank ID or "0" counts as no content filter.
			if (TextUtil.stringIsNullOrBlank(searchId) || "0".equals(searchId)) {
			} else {

				if (!TextUtil.stringIsNullOrBlank(searchName)) {
					nameStr = searchName;
				} else {
					nameStr = getString(R.string.no_name);
				}

				clearIv.setVisibility(View.VISIBLE);

			}

			nameTv.setText(nameStr);
			tagTv.setVisibility(View.GONE);

		} else if (1 == searchType) {
			searchTypeTv.setText(R.string.home_plates_title);

			String nameStr = "-";
			// Search type 1: a plate tag shows the name (or no_name) plus the tag line, and makes
			// the filter clearable.
			if (!TextUtil.stringIsNullOrBlank(searchTag)) {

				if (!TextUtil.stringIsNullOrBlank(searchName)) {
					nameStr = searchName;
				} else {
					nameStr = getString(R.string.no_name);
				}

				tagTv.setVisibility(View.VISIBLE);
				tagTv.setText(searchTag);

				clearIv.setVisibility(View.VISIBLE);

			} else {
				tagTv.setVisibility(View.GONE);
			}
			nameTv.setText(nameStr);

		} else if (2 == searchType) {
			searchTypeTv.setText(R.string.category);

			if (TextUtil.stringIsNullOrBlank(searchLabelId)) {

				clearIv.setVisibility(View.GONE);
			} else {
				clearIv.setVisibility(View.VISIBLE);
			}

			// The category view shows the label instead of a name, so any stored name is dropped.
			searchName = "";
			nameTv.setText(searchLabel);
			tagTv.setVisibility(View.GONE);

		} else if (3 == searchType) {
			searchTypeTv.setText(R.string.search_keyword);

			if (TextUtil.stringIsNullOrBlank(searchKeyword)) {
				nameTv.setText("-");
			} else {
				nameTv.setText(searchKeyword);
			}
			tagTv.setVisibility(View.GONE);

		}
	}

	/**
	 * Moves the period one month or week back for terms 3-6; other terms just reload.
	 */
	private void prev() {
		if (3 == term
				|| 4 == term) {
			// 月単位
			nowMonth--;

			setMonthDays();

		} else if (5 == term
				|| 6 == term) {
			// 週単位
			nowWeek--;

			setWeekDays();

		}

		// Reload with paging reset and the new range.
		refreshList();
	}

	/**
	 * Same as prev, one period forward.
	 */
	private void next() {

		if (3 == term
				|| 4 == term) {
			// 月単位
			nowMonth++;

			setMonthDays();

		} else if (5 == term
				|| 6 == term) {
			// 週単位
			nowWeek++;

			setWeekDays();
		}

		refreshList();

	}

	/**
	 * 一ヶ月の期間セット
	 */
	private void setMonthDays() {

		// Start and end come from DateUtil.getPrevOrNextMonth with the month offset and a mode
		// argument; the start time is then moved to the beginning of the day.
		startRfc2822 = DateUtil.getPrevOrNextMonth(nowMonth,
				4);

		// String replace of the time part; a start string without "23:59:59" keeps its time.
		startRfc2822 = startRfc2822.replace("23:59:59", "00:00:00");
		startRfc2822 = DateUtil.adjustRfc2822Date(startRfc2822);

		start = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss",
				startRfc2822 + " +0000").substring(0, 10);

		// End of the same month, adjusted the same way as the start.
		endRfc2822 = DateUtil.getPrevOrNextMonth(nowMonth,
				5);

		endRfc2822 = DateUtil.adjustRfc2822Date(endRfc2822);

		end = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endRfc2822
				+ " +0000").substring(0, 10);

	}

	/**
	 * 一週間の期間セット
	 */
	private void setWeekDays() {

		// Weekly version of setMonthDays, using getPrevOrNextWeek with the week offset.
		startRfc2822 = DateUtil.getPrevOrNextWeek(nowWeek,
				6);

		startRfc2822 = startRfc2822.replace("23:59:59", "00:00:00");
		startRfc2822 = DateUtil.adjustRfc2822Date(startRfc2822);

		start = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss",
				startRfc2822 + " +0000").substring(0, 10);

		endRfc2822 = DateUtil.getPrevOrNextWeek(nowWeek,
				7);

		endRfc2822 = DateUtil.adjustRfc2822Date(endRfc2822);

		end = DateUtil.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endRfc2822
				+ " +0000").substring(0, 10);

	}

	/**
	 * Flips between " asc " and " desc ".
	 */
	private void sort() {

		if (" asc ".equals(orderBy)) {
			orderBy = " desc ";
		} else {
			orderBy = " asc ";
		}

		// refreshList resets paging, so the ranking reloads from offset 0 in the new order.
		refreshList();

	}

	/**
	 * 検索実行の文言付きボタン押下時処理
	 */
	private void searchCheck() {
		// 不正な期間の場合はアラートを出す
		String strStartDate = start;
		// start and end must be non-null "yyyy/MM/dd" strings; removing the slashes gives numbers
		// that compare as dates.
		String strEndDate = end;

		// 数値変換
		int startDateInt = Integer.parseInt(strStartDate.replace("/", ""));
		int endDateInt = Integer.parseInt(strEndDate.replace("/", ""));

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); // 日付形式指定
		Date date = new Date();
		// "2024/05/08" becomes 20240508 and is compared with today's yyyyMMdd value.
		int today = Integer.parseInt(sdf.format(date)); // 今日の日付を取得

		// 条件分岐
		if (today < startDateInt || today < endDateInt) {
			// エラー
			showToast(R.string.error_date_1);
			return;

		} else if (startDateInt > endDateInt) {
			// エラー
			showToast(R.string.error_date_2);
			return;

		} else {
			// 正常
			startRfc2822 = DateUtil.getDateRfc2822Start(strStartDate);
			// A valid range is turned into RFC 2822 bounds and a new label before the reload.
			endRfc2822 = DateUtil.getDateRfc2822End(strEndDate);

			termDisp = start + getString(R.string.hyphen) + end;

			// 検索実行
			refreshList();

		}
	}

	/**
	 * カレンダーダイアログを表示する。
	 */
	private void showCalendarDailog(final int dateMode) {

		// Only one calendar dialog at a time.
		if (calDialog != null && calDialog.isShowing()) {
			return;
		}

		String dateStr;
		if (dateMode == 0) {
			// 日付選択１
			dateStr = start;

		} else {
			// 日付選択２
			dateStr = end;

		}

		// Without a current date there is nothing to preset, so no dialog opens.
		if (TextUtil.stringIsNullOrBlank(dateStr)) {
			return;
		}

		// The dialog opens on the current start or end date.
		calDialog = new NewCalendarDialog(this, dateStr);
		calDialog.findViewById(R.id.d_ok_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Only updates the field; the range is applied when the search is run.
						String dayStr = calDialog.getDay();
						if (dateMode == 0) {
							// 日付選択１
							start = dayStr;

						} else {
							// 日付選択２
							end = dayStr;

						}
						calDialog.dismiss();
					}
				});
		calDialog.show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home arrow cancels the list request and closes the screen.
		switch (item.getItemId()) {
		case android.R.id.home:
			apiCancel();
			finish();
			break;
		}
		// Returns true for every item, including ones not handled.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When fromHistoryCheck is true, the rest of resume is skipped.
		if (fromHistoryCheck()) {
			return;
		}

		// 更新フラグが立っている場合の処理
		if (RefreshFlags.analyticsTop) {
			// The flag is reset before finishing, so the screen closes only once per set flag.
			RefreshFlags.analyticsTop = false;
			apiCancel();
			finish();
		}

		// NFC foreground dispatch uses fields from the base activity.
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);
		}

		// Data and UID of a read plate left in TempData; both must be non-blank.
		String pData = TempData.readData;
		String pUid = TempData.readUid;

		if (TextUtil.stringIsNullOrBlank(pData)
				|| TextUtil.stringIsNullOrBlank(pUid)) {

		} else {
			// Cleared before use so the same read is handled only once.
			TempData.readData = "";
			TempData.readUid = "";
			apiCancel();
			showPlateDetail(pData, pUid);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back cancels the list request and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 戻るキーが押されたときの処理
			apiCancel();
			finish();

			return true;
		}
		return false;
	}

	private void apiCancel() {
		// 通信中であれば、処理をキャンセル
		if (isApiRunning(apiAnalytics)) {

			// Only apiAnalytics is cancelled; the user, platform and custom tasks are not.
			apiAnalytics.cancel(true);
			apiAnalytics = null;
		}
	}

	/**
	 * リスト作成処理
	 */
	private void createList() {
		// refreshList has usually already created the adapter, so this most often just updates the
		// total and notifies both adapters.
		if ("1".equals(type)) {

			// The creation path covers a list reached without refreshList creating the adapter.
			if (bookmarkListAdapter == null) {
				bookmarkListAdapter = new AnalyticsBookmarkListAdapter(this,
						0, mainContentList, totalNumber,
						orderBy);

				mergeAdapter.addAdapter(bookmarkListAdapter);
				listView.setAdapter(mergeAdapter);
			} else {

				// The row adapter's count and the merge adapter are both notified so the new rows
				// show.
				bookmarkListAdapter.setAllCount(totalNumber);
				bookmarkListAdapter.notifyDataSetChanged();
				mergeAdapter.notifyDataSetChanged();

			}

		} else {
			if (tagListAdapter == null) {
				tagListAdapter = new AnalyticsTagListAdapter(this,
						0, mainTagList, totalNumber,
						orderBy);
				mergeAdapter.addAdapter(tagListAdapter);
				listView.setAdapter(mergeAdapter);
			} else {

				tagListAdapter.setAllCount(totalNumber);
				tagListAdapter.notifyDataSetChanged();
				mergeAdapter.notifyDataSetChanged();

			}
		}

		// ソートアイコンを現在の並び順に合わせる
		if (TextUtil.stringIsNullOrBlank(searchId) || "0".equals(searchId)) {

			// The icon follows the current order: menu_sort_2 for ascending, menu_sort for
			// descending.
			if (" asc ".equals(orderBy)) {
				sortIb.setImageResource(R.drawable.menu_sort_2);
			} else {
				sortIb.setImageResource(R.drawable.menu_sort);
			}
		}

	}

	/**
	 * アクセス解析の詳細データを取得しにいく処理
	 */
	private void getAnalyticsAll() {
		// ネットワークに繋がっているかどうかの確認
		if (!NetworkUtil.isNetworkConnected(this)) {
			// エラーがある場合には、エラーを表示する
			showToast(R.string.network_error);

			return;
		}

		// すでに実行中だった場合は、処理を停止
		if (isApiRunning(apiAnalytics)) {
			return;
		}

		ApiAnalyticsParams param = new ApiAnalyticsParams();
		String stArg = "";
		String etArg = "";

		// Terms other than 0 send the stored RFC 2822 range.
		if (0 != term) {
			stArg = startRfc2822;
			etArg = endRfc2822;
		} else {

			// For term 0 with a content ID, a range from the saved first access to now is computed
			// here.
			if (!TextUtil.stringIsNullOrBlank(searchId)
					&& !"0".equals(searchId)) {

				end = DateUtil.getDate();
				endRfc2822 = DateUtil.getDateRfc2822End();

				start = Util.getProjectFirstAccess(type);
				startRfc2822 = DateUtil.getDateRfc2822Start(start);

				String cnvfrom = "yyyy/MM/dd HH:mm:ss";
				String cnvto = "yyyy/MM/dd HH:mm:ss";

				startRfc2822 = Util.convertRfc2822toDate(cnvfrom,
						Util.convertRfc2822toDate1(cnvto, startRfc2822
								+ " +0000"));

				endRfc2822 = Util.convertRfc2822toDate(cnvfrom,
						Util.convertRfc2822toDate1(cnvto, endRfc2822
								+ " +0000"));

			}

			// For term 0 the request always carries an empty range and start, end and both RFC
			// strings end up blank; setBar later fills start and end from the response dates.
			stArg = "";
			etArg = "";
			end = "";
			start = "";
			startRfc2822 = "";
			endRfc2822 = "";

		}

		// プログレスバーを表示
		progressBar.setVisibility(View.VISIBLE);

		AnalyticsDetailOption ado = new AnalyticsDetailOption();
		ado.os = optionOs;
		ado.uu = optionUu;
		ado.at = optionAt;

		param = new ApiAnalyticsParams();

		if ("1".equals(type)) {
			// コンテンツ解析
			param.setDataAnalyticsContentDetail(searchId, stArg, etArg,
					searchLabelId, searchKeyword, ado);

			// Content requests use 121 with a content ID and 123 for the aggregate; callback
			// charts total_count or total_count_type accordingly.
			int reqCd = 123;
			if (!TextUtil.stringIsNullOrBlank(searchId)
					&& !"0".equals(searchId)) {
				reqCd = 121;
			}

			apiAnalytics = new ApiAnalytics(this, reqCd, this, reqCd, param);
			// 解析 api 実行
			apiAnalytics.execute();
		} else {
			// プレート解析
			param.setDataAnalyticsTagDetail(searchTag, stArg, etArg,
					searchLabelId, searchKeyword, ado);

			// Plate requests use 120 with a tag and 122 for the aggregate.
			int reqCd = 122;
			if (!TextUtil.stringIsNullOrBlank(searchTag)) {
				reqCd = 120;
			}

			apiAnalytics = new ApiAnalytics(this, reqCd, this, reqCd,
					param);
			// 解析 api 実行
			apiAnalytics.execute();

		}


        // The OS filter text: empty, or all three codes, shows search_all; otherwise the codes a,
        // i and o map to Android, iPhone and other labels.
        String osText = "";

        if(TextUtil.stringIsNullOrBlank(optionOs)) {
            osText = getString(R.string.search_all);
        } else {
            String[] oss = optionOs.split(",");
            // Three comma-separated codes mean every OS was chosen.
            if(oss.length == 3) {
                osText = getString(R.string.search_all);
            } else {
                for(int i=0; i<oss.length; i++) {
                    if("a".equals(oss[i])) {
                        osText = getString(R.string.android) + "  ";
                    } else if("i".equals(oss[i])) {
                        osText += getString(R.string.iphone) + "  ";
                    } else if("o".equals(oss[i])) {
                        osText += getString(R.string.other);
                    }
                }
            }
        }

        osTv.setText(osText);


        // Same rule for users: empty or both "new" and "rep" shows search_all.
        String uuText = "";

        if(TextUtil.stringIsNullOrBlank(optionUu)) {
            uuText = getString(R.string.search_all);
        } else {
            String[] uus = optionUu.split(",");
            // Two codes mean both user kinds were chosen.
            if(uus.length == 2) {
                uuText = getString(R.string.search_all);
            } else {
                for(int i=0; i<uus.length; i++) {
                    if("new".equals(uus[i])) {
                        uuText = getString(R.string.new_user) + "  ";
                    } else if("rep".equals(uus[i])) {
                        uuText += getString(R.string.repeat_user) + "  ";
                    }
                }
            }

        }

        uuTv.setText(uuText);
    }

	private void setBar(final String[] dates, String[] count) {

		// Barの設定
		barChart.clear();
		// The chart is cleared before GraphUtil sets the new labels and counts.
		barChart = GraphUtil.setDefaultBarChart(barChart, dates, count);

		com.github.mikephil.charting.utils.Legend l;

		// Up to 31 days fit without zoom. Above that the factor is (2n - 1.5n) / 10 = n / 20, so
		// 62 days zoom by 3.1.
		float y = 1f;

		if (dates.length <= 31) {
			y = 1f;// MAX

		} else {
			y = ((float) (dates.length + dates.length)
					- ((float) dates.length * 1.5f)) / 10;
		}

		// Zooms on x only, around the origin.
		barChart.zoom(y, 1f, 0.0f, 0.0f);
		l = barChart.getLegend();
		l.setPosition(com.github.mikephil.charting.utils.Legend.LegendPosition.NONE);

		l.setXEntrySpace(7f);
		l.setYEntrySpace(5f);

		YLabels y1 = barChart.getYLabels();
		y1.setPosition(YLabels.YLabelPosition.LEFT);
		y1.setLabelCount(5);
		y1.setFormatter(new CustomValueFormatter());

		barChart.setValueFormatter(new CustomValueFormatter());

		// Long ranges are then scrolled so the latest bars are in view.
		if (dates.length > 31) {
			barChart.centerViewPort(count.length, 0);
		}
		barChart.invalidate();

		// Tapping a bar with a count above zero opens the hourly screen for that day.
		barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry arg0, int arg1) {
				// The bar index picks the day from the stored detail dates of the current type.
				if ("1".equals(type)) {

					AnalyticsDetailDate adcs = analyticsDataContent.dates
							.get(arg0.getXIndex());

					// Empty days do not open the hourly screen.
					if (adcs.count <= 0) {
						return;
					}

					// 画面遷移スタート
					Intent in = new Intent(AnalyticsTopActivity.this,
							AnalyticsEveryHourActivity.class);

					in.putExtra("TYPE", "1");
					in.putExtra("SEARCH_TYPE", searchType);
					in.putExtra("TAG", "");
					in.putExtra("ANALYTICS_TERM_ID", term);

					in.putExtra("CONTENT_ID", searchId);
					in.putExtra("CONTENT_NAME", searchName);
					in.putExtra("LABEL_ID", searchLabelId);
					in.putExtra("LABEL", searchLabel);
					in.putExtra("KEYWORD", searchKeyword);

					// Term 0 has no stored range, so the detail range runs from start's day start
					// to now.
					if (term == 0) {
						// 精密な検索用の期間
						String preStartRfc2822 = DateUtil
								.getDateRfc2822Start(start);
						String preEndRfc2822 = DateUtil.getDateRfc2822End();

						in.putExtra("DET_START_DATE",
								preStartRfc2822);
						in.putExtra("DET_END_DATE",
								preEndRfc2822);

					} else {
						in.putExtra("DET_START_DATE", start);
						in.putExtra("DET_END_DATE", end);
					}


					termDisp = start + getString(R.string.hyphen) + end;
					in.putExtra("ANALYTICS_TERM", termDisp);

					// The tapped day, as the first ten characters of its formatted date, is used
					// for START_DATE, END_DATE and DATE.
					in.putExtra("START_DATE", adcs
							.getFormatDate().substring(0, 10));
					in.putExtra("END_DATE", adcs.getFormatDate()
							.substring(0, 10));

					in.putExtra("DATE", adcs.getFormatDate()
							.substring(0, 10));

					AnalyticsDetailOption ado = new AnalyticsDetailOption();
					ado.os = optionOs;
					ado.uu = optionUu;
					ado.at = optionAt;

					in.putExtra("SEARCH_DETAIL_OPTION", ado);

					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
				} else {
					AnalyticsDetailDate adcs = analyticsData.dates.get(arg0
							.getXIndex());

					if (adcs.count <= 0) {
						return;
					}

					// 画面遷移スタート
					Intent in = new Intent(AnalyticsTopActivity.this,
							AnalyticsEveryHourActivity.class);

					in.putExtra("TYPE", "0");
					in.putExtra("SEARCH_TYPE", searchType);
					in.putExtra("TAG", searchTag);
					in.putExtra("PLATE_NAME", searchName);
					in.putExtra("LABEL_ID", searchLabelId);
					in.putExtra("LABEL", searchLabel);
					in.putExtra("KEYWORD", searchKeyword);

					in.putExtra("ANALYTICS_TERM_ID", term);
					in.putExtra("CONTENT_ID", "");

					if (term == 0) {
						// 精密な検索用の期間
						String preStartRfc2822 = DateUtil
								.getDateRfc2822Start(start);
						String preEndRfc2822 = DateUtil.getDateRfc2822End();

						in.putExtra("DET_START_DATE",
								preStartRfc2822);
						in.putExtra("DET_END_DATE",
								preEndRfc2822);

					} else {
						in.putExtra("DET_START_DATE", start);
						in.putExtra("DET_END_DATE", end);
					}

					termDisp = start + getString(R.string.hyphen) + end;
					in.putExtra("ANALYTICS_TERM", termDisp);

					in.putExtra("START_DATE", adcs
							.getFormatDate().substring(0, 10));
					in.putExtra("END_DATE", adcs.getFormatDate()
							.substring(0, 10));
					in.putExtra("DATE", adcs.getFormatDate()
							.substring(0, 10));

					AnalyticsDetailOption ado = new AnalyticsDetailOption();
					ado.os = optionOs;
					ado.uu = optionUu;
					ado.at = optionAt;

					in.putExtra("SEARCH_DETAIL_OPTION", ado);

					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
				}
			}

			@Override
			public void onNothingSelected() {
			}
		});

		AnalyticsDetailDate adc0, adc1;

		String preStart = "";
		String preEnd = "";

		// Needs at least one date; the first and last dates set the displayed span.
		if ("1".equals(type)) {
			adc0 = analyticsDataContent.dates.get(0);
			adc1 = analyticsDataContent.dates
					.get(analyticsDataContent.dates.size() - 1);
		} else {
			adc0 = analyticsData.dates.get(0);
			adc1 = analyticsData.dates.get(analyticsData.dates.size() - 1);
		}

		// First ten characters keep "yyyy/MM/dd".
		preStart = adc0.getFormatDate().substring(0, 10);
		preEnd = adc1.getFormatDate().substring(0, 10);

		showDate = preStart + getString(R.string.hyphen) + preEnd;
		anaTermTv.setText(showDate);

		// start and end now mirror the bar's span; for term 0 this is their only source.
		start = preStart;
		end = preEnd;

		// Saved for the enlarged bar screen.
		this.dates = dates;
		this.count = count;

	}

	/**
	 * Handles Back on key-down before normal dispatch, choosing among going back to detail,
	 * finishing and clearing the filter.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only key-down is handled here; key-up and other keys go to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				// A launch from a detail screen reopens that screen.
				if (isFromDetail) {
					// 詳細から来た場合
					goBackDetail();

				} else if (isFromList) {
					// 指定ラベルから来た場合
					finish();
				} else {
					// With no content, plate or label filter, Back finishes; otherwise it clears
					// the filter and stays on this screen.
					if (TextUtil.stringIsNullOrBlank(searchId)
							&& TextUtil.stringIsNullOrBlank(searchTag)
							&& TextUtil.stringIsNullOrBlank(searchLabel)) {
						finish();
					} else {
						clear();
					}
				}
				// trueを返せばdispatchKeyEventはここで完了
				return false;
			}
		}

		// Keys other than Back go through normal dispatch.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Reopens the content or plate detail screen for backDetailKey, then finishes; with a blank
	 * key it only finishes.
	 */
	private void goBackDetail() {
		// Blank key: no screen is opened.
		if (TextUtil.stringIsNullOrBlank(backDetailKey)) {

		} else {

			if ("1".equals(type)) {
				Intent intent = new Intent(AnalyticsTopActivity.this,
						ContentDetailActivity.class);
				intent.putExtra("ID", backDetailKey);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(AnalyticsTopActivity.this,
						TagDetailActivity.class);
				intent.putExtra("PLATE_ID", backDetailKey);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		}

		// Finishes in both cases so this screen leaves the back stack.
		finish();

	}
}
