/*
 * Shows the analytics screen for one tag or one content item, or for all of them when no id is
 * given. A bar chart shows counts per day, hour or minute, and below it sit pies for access type,
 * new versus repeat users, OS and locale, plus custom action and pie sections, all stacked as
 * header views in one MergeAdapter list. getIntentInfo turns the intent extras into search state,
 * and findViews and resetMergeAdapter build the views from that state. refreshList then rebuilds
 * the list and starts the main request through getAnalyticsIndividual. callback handles each
 * ApiAnalytics result by its request code; a successful main response goes through setData, which
 * draws the bar, type and locale sections and then starts the platform, custom and user requests.
 * Each ApiAnalytics field also serves as a busy flag that callback clears, and tapping a bar opens
 * the next finer screen, from day to hour or from hour to minute.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.commonsware.cwac.merge.MergeAdapter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.YLabels;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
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
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.NewCalendarDialog;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;

/**
 * Acts as the click listener for the info row, sort button and device list icon, as the
 * ApiCallback for every request it creates, and as the pull-to-refresh listener, which reloads
 * through refreshList.
 */
public class AnalyticsIndividualActivity extends BaseCustomActivity implements View.OnClickListener, ApiCallback, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

	//アナリティクス個別からの場合
	private int individualMode = 0;//0:DAY,1:HOUR,2:Minute

	/**
	 * refreshComplete stops this layout's spinner once a request ends or is refused.
	 */
	private SwipeRefreshLayout mSwipeRefreshLayout;
	
	/**
	 * Holds the 60 per-minute unit lists built in setData's minute branch, one list for each bar.
	 */
	private List<List<AnalyticsEveryMinuteData.Unit>> unitListMinute = new ArrayList<List<AnalyticsEveryMinuteData.Unit>>();
	/**
	 * Holds the 24 per-hour unit lists built in setData's hour branch; goNext reads them back by
	 * bar index to decide whether a tapped hour has data.
	 */
	private List<List<AnalyticsEveryHourData.Unit>> unitListHour = new ArrayList<List<AnalyticsEveryHourData.Unit>>();

	/**
	 * Custom action section. It starts inactive in the merge adapter, and setCustomData turns it
	 * on only when the custom response has at least one action.
	 */
	private View subLay5;
	/**
	 * Custom pie section. It starts inactive and is turned on by setCustomData when the response
	 * has custom pie data.
	 */
	private View subLay6;
	
	/**
	 * These checkboxes are inflated again on every resetMergeAdapter call, so the references
	 * change on each refresh; the booleans below keep their state between rebuilds.
	 */
	private CheckBox andCb;
	private CheckBox iosCb;
	private CheckBox othCb;
	private CheckBox newCb;
	private CheckBox repCb;
	
	//OS切り替えで再検索する為にcheckboxの状態をこのActivity終了まで保持
	private boolean andChecked = true;
	private boolean iosChecked = true;
	private boolean othChecked = true;
	//新規・リピートで再検索する為にcheckboxの状態をこのActivity終了まで保持
	private boolean newChecked = true;
	private boolean repChecked = true;

	private int nowWeek;
	private int nowMonth;

	/**
	 * Last successful hourly response, stored by the request code 130 branch just before setData
	 * reads it.
	 */
	private AnalyticsEveryHourData aDataHour;
	/**
	 * Last successful per-minute response, stored by the request code 140 branch just before
	 * setData reads it.
	 */
	private AnalyticsEveryMinuteData aDataMinute;

	public static String selectedPlate = "";
	

	private ImageButton prevIb;
	private ImageButton nextIb;
	
	private ImageView typeListIv;
	private ImageView userListIv;
	
	/**
	 * Replaced on each resetMergeAdapter call and filled by setBar from the arrays that setData
	 * builds.
	 */
	private DayBarChart barChart;

	private TextView searchDateTv;
	
	private PieChart pieChartOs;
	private PieChart pieChartUser;
	private PieChart pieChartType;

	/**
	 * Shows the grouped total set by setPie2; showLocaleCountListDialog reads this text back to
	 * get the number it passes to its dialog.
	 */
	private TextView allCountTv;

	private TextView osColor1Tv;
	private TextView osColor2Tv;
	private TextView osColor3Tv;

	private TextView osCount1Tv;
	private TextView osCount2Tv;
	private TextView osCount3Tv;

	private ImageView deviceCountListIv;

	private TextView newUserColorTv;
	private TextView newUserCountTv;

	private TextView repUserColorTv;
	private TextView repUserCountTv;

	private ListView listView;

	private TextView date1Tv;
	private TextView date2Tv;

	private ProgressBar progressBar;
	private ProgressBar uuPb;
	private ProgressBar devicePb;

	/**
	 * Rebuilt on every refresh. The order of addView calls in resetMergeAdapter sets the order of
	 * the sections, and the list adapter added in refreshList or createList comes after them.
	 */
	private MergeAdapter mergeAdapter;

	/**
	 * Filter options sent with every request and passed on to child screens and dialogs.
	 * getAnalyticsIndividual overwrites its os and uu strings from the checkboxes before each main
	 * request.
	 */
	private AnalyticsDetailOption adOption;
	
	private TextView anaTermTv;

	private LinearLayout customTermLay;

	private NewCalendarDialog calDialog;

	/**
	 * First tag entry of the last 120 or 122 response, read by setData, setBar and goNext when
	 * type is not "1".
	 */
	private AnalyticsDetailData.AnalyticsDetailTag analyticsData;
	private String tag;
	private String plateName;
	/**
	 * Comes from the DATE extra and is shown in the day_tv header each time the headers are
	 * rebuilt.
	 */
	private String showDate;

	/**
	 * First content entry of the last 121 or 123 response, read by setData, setBar and goNext when
	 * type is "1".
	 */
	private AnalyticsDetailData.AnalyticsDetailContent analyticsDataContent;
	private String contentId;
	private String contentName;

	/**
	 * When 0, requests send blank bounds, or getAnalyticsDay fills in a first-access-to-today
	 * range for a specific item. Any other value makes requests use the RFC 2822 bounds from the
	 * intent.
	 */
	private int term = 2;
	/**
	 * "1" selects the content path in every branch of this class; any other value takes the tag
	 * path.
	 */
	private String type = "1";
	/**
	 * Passed unchanged to child screens and dialogs. A tap on a list row resets it to 1 for tags
	 * or 0 for contents.
	 */
	private int searchType = 0;
	
	/**
	 * These three values are the keys sent with each request. List taps and clearIv change tag,
	 * plateName, contentId and contentName, but they leave these three as they are.
	 */
	private String searchTag = "";
	private String searchName = "";
	private String searchId = "";
	
	private TextView typeName1Tv;
	private TextView typeName2Tv;
	private TextView typeName3Tv;
	private TextView typeName4Tv;
	private TextView typeName5Tv;

	private TextView typeColor1Tv;
	private TextView typeColor2Tv;
	private TextView typeColor3Tv;
	private TextView typeColor4Tv;
	private TextView typeColor5Tv;

	private TextView typeCount1Tv;
	private TextView typeCount2Tv;
	private TextView typeCount3Tv;
	private TextView typeCount4Tv;
	private TextView typeCount5Tv;

	/**
	 * Display dates as yyyy/MM/dd strings. They come from the intent, from the project first
	 * access or from the first and last bars that setBar draws in day mode.
	 */
	private String start;
	private String end;
	/**
	 * Hour mode bounds worked out in getAnalyticsHour; goNext derives each hour's minute range
	 * from startB.
	 */
	private String startB;
	private String endB;
	
	private String termDate;

	/**
	 * The "start - end" label passed to child screens and dialogs. It is built here for term 8 and
	 * otherwise when a dialog opens or a bar is tapped.
	 */
	private String termDisp;
	
	private AnalyticsDeviceCountDialog adcDialog;
	
	/**
	 * Scroll offset estimated at the previous idle state; onScrollStateChanged compares against it
	 * to tell scrolling down from scrolling up.
	 */
	private int lastUp;

	/**
	 * Keeps the custom pie list so that the position stored in each "more" button's tag can be
	 * looked up when the button is clicked.
	 */
	private List<AnalyticsCustomData.CustomDataObj> customDataList;
	/**
	 * Access type data rebuilt by setPie2 each time. The type list icon's listener reads this
	 * field when it is clicked, so it always sees the latest build.
	 */
	private AnalyticsCustomData.CustomDataObj cdo;

	/**
	 * Tag rows read by list-row taps and by the tag adapter that createList builds when none
	 * exists.
	 */
	private List<AnalyticsListData.AnalyticsDetailTag> mainList = new ArrayList<AnalyticsListData.AnalyticsDetailTag>();
	
	private AnalyticsLocaleCountDialog alcDialog;

	private ImageView localeListIv;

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
	 * refreshList replaces this and mainTagList with new lists on every reload, and the 106 and
	 * 105 branches of callback append each received page to them.
	 */
	private List<AnalyticsListData.AnalyticsDetailContents> mainContentList;
	private List<AnalyticsListData.AnalyticsDetailTag> mainTagList;
	/**
	 * Takes only the exact values " asc " and " desc ", spaces included; sort and createList
	 * compare against these literals.
	 */
	private String orderBy = " desc ";
	/**
	 * Paging counters that refreshList resets. readCount of 0 marks the first page, which is when
	 * callback saves the first access and shows the no-data message.
	 */
	private int readCount = 0;
	private int offset = 0;
	private int limit = 10;
	private int dataCount = 0;
	private int totalNumber = 0;
	
	private ImageButton sortIb;
	private AnalyticsBookmarkListAdapter bookmarkListAdapter;
	private AnalyticsTagListAdapter tagListAdapter;

	private boolean customTermVisible = false;
	private final int REQ_CODE_ANALYTICS_SEARCH = 5747;
	
	/**
	 * The bounds sent with the last user request; goUserCookieList forwards them so the cookie
	 * list covers the same range as the user pie.
	 */
	private String uStart;
	private String uEnd;
	
	/**
	 * Request bounds used whenever term is not 0. In the term 0 path, getAnalyticsDay overwrites
	 * them with a first-access-to-today range.
	 */
	private String startRfc2822;
	private String endRfc2822;

	/**
	 * Label and keyword filter from the intent. List-row taps and clearIv clear it before
	 * reloading.
	 */
	private String searchLabel = "";
	private String searchLabelId = "";
	private String searchKeyword = "";
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Main request for day, hour or minute data. It is non-null while running, which blocks new
	 * main requests and checkbox changes, and the 120 to 140 branches of callback set it back to
	 * null.
	 */
	private ApiAnalytics apiAnalytics;
	/**
	 * Secondary requests for users, OS platforms and custom data. Each one is gated by its own
	 * field and cleared by its own callback branch.
	 */
	private ApiAnalytics apiAnalyticsUser;
	private ApiAnalytics apiAnalyticsPlatform;
	private ApiAnalytics apiAnalyticsCustom;
	private ApiAnalytics apiAnalyticsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Steps run in a fixed order: the intent must be read before findViews, because
		// resetMergeAdapter reads type, tag, contentId, showDate and the saved checkbox states,
		// and findViews must create the checkboxes before refreshList reads them.
		super.onCreate(savedInstanceState);
		startUp();
		setPending();
		setContentView(R.layout.analytics_individual);
		getIntentInfo();

		findViews();
		
		setBroadcast();

		// First load. It goes through the same checks as a manual refresh, so it does nothing if
		// the intent left no OS or no user type selected.
		refreshList();
		
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_analytics_individual));

		// Clearing the flag here keeps onResume, which runs next, from finishing the screen
		// because of a value left over from an earlier one.
		RefreshFlags.analyticsIndividual = false;

	}
	
	/**
	 * Copies the intent extras into fields. With no extras at all, every field keeps its initial
	 * value.
	 */
	private void getIntentInfo(){
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			term = extras.getInt("ANALYTICS_TERM_ID");
			type = extras.getString("TYPE");
			searchType = extras.getInt("SEARCH_TYPE");
			searchTag = extras.getString("TAG");
			searchName = extras.getString("NAME");
			searchId = extras.getString("ID");
			individualMode = extras.getInt("ANALYTICS_INDIVIDUAL_MODE");
			
			
			// Content searches treat the passed id and name as the selected content; tag searches
			// treat them as the selected tag and plate name. setInfo and the info header show
			// these values.
			if ("1".equals(type)) {
				contentId = searchId;
				contentName = searchName;
			} else {
				tag = searchId;
				plateName = searchName;
			}
			
			searchLabelId = extras.getString("LABEL_ID");
			searchLabel = extras.getString("LABEL");
			searchKeyword = extras.getString("KEYWORD");
			
			//期間
			start = extras.getString("START_DATE");
			// end and termDate both take END_DATE.
			end = extras.getString("END_DATE");
			termDate = extras.getString("END_DATE");
			// Only term 8 builds termDisp here. For the other terms it is built when a dialog
			// opens or a bar is tapped.
			if (8 == term) {
				termDisp = start + getString(R.string.hyphen) + end;
			}
			//１時間毎・１分毎の場合の検索日
			showDate = extras.getString("DATE");
			
			// These RFC 2822 bounds are what every request sends while term is not 0.
			startRfc2822 = extras.getString("START_DATE_RFC2822");
			endRfc2822 = extras.getString("END_DATE_RFC2822");
			
			// Search options passed from the previous screen. Their os and uu strings decide the
			// first checkbox states.
			adOption = (AnalyticsDetailOption) getIntent().getSerializableExtra("SEARCH_DETAIL_OPTION");
			
			if (adOption != null) {
				
				String os = adOption.os;
				
				// A blank os string means no OS filter, so all three boxes start checked.
				// Otherwise only the listed tokens are checked: "a,o" checks Android and other and
				// leaves iOS off, and unknown tokens are skipped, so "x" leaves all three off.
				if (TextUtil.stringIsNullOrBlank(os)) {
					andChecked = true;
					iosChecked = true;
					othChecked = true;
				} else {
					andChecked = false;
					iosChecked = false;
					othChecked = false;
					String[] osArray = os.split(",");
					for (int i = 0; i < osArray.length; i++) {
						if ("a".equals(osArray[i])) {
							andChecked = true;
						} else if ("i".equals(osArray[i])) {
							iosChecked = true;
						} else if ("o".equals(osArray[i])) {
							othChecked = true;
						}
					}
				}

				
				String uu = adOption.uu;
				// Same rule for user types. Blank checks both boxes, and "rep" checks only repeat
				// users.
				if (TextUtil.stringIsNullOrBlank(uu)) {
					newChecked = true;
					repChecked = true;
				} else {
					newChecked = false;
					repChecked = false;
					String[] uuArray = uu.split(",");
					for (int i = 0; i < uuArray.length; i++) {
						if ("new".equals(uuArray[i])) {
							newChecked = true;
						} else if ("rep".equals(uuArray[i])) {
							repChecked = true;
						}
					}
				}
				
			} else {
				// An empty options object is created when none was passed, so later writes to its
				// os and uu strings have a target.
				adOption = new AnalyticsDetailOption();
			}
		}
	}




	/**
	 * Handler on the thread that creates the activity; centerViewPort uses it to center the bar
	 * chart again after a delay.
	 */
	Handler _handler = new Handler();

	/**
	 * プレート詳細へ
	 * @param plateId
	 */
	public void goPlateDetailFromList(String plateId) {

		// Opens the plate detail screen with FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP,
		// the same flags every navigation in this class uses.
		Intent intent = new Intent(this, TagDetailActivity.class);
		intent.putExtra("PLATE_ID", plateId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * コンテンツ詳細へ
	 * @param contentsId
	 */
	public void goContentDetailFromList(String contentsId) {
		// Opens the content detail screen for the given id with the same pair of flags.
		Intent intent = new Intent(this, ContentDetailActivity.class);
		intent.putExtra("ID", contentsId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Requests new and repeat user counts, which callback turns into the user pie under request
	 * code 111. If the device is offline or a user request is already running, it only stops the
	 * refresh spinner and returns.
	 */
	private void getAnalyticsUser() {

		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}
		
		// A request already in flight will still update the pie when it finishes, so a second one
		// is not started.
		if (isApiRunning(apiAnalyticsUser)) {
			refreshComplete();
			return;
		}

		
		progressBar.setVisibility(View.VISIBLE);


		String start = "";
		String end = "";

		
		// For term 0 the bounds stay blank here, even when getAnalyticsDay has filled a
		// first-access range into the RFC fields.
		if (term != 0) {
			start = startRfc2822;
			end = endRfc2822;
		}
		
		ApiAnalytics.ApiAnalyticsParams p = new ApiAnalytics.ApiAnalyticsParams();
		// The bounds are stored before the request goes out so that a later user-slice tap
		// forwards exactly what this request used.
		uStart = start;
		uEnd = end;
		// Content requests send "1" with searchId and a blank tag; tag requests send "0" with
		// searchTag and a blank id. The platform and custom requests follow the same pattern.
		if ("1".equals(type)) {
			p.setDataAnalyticsUser(start, end, "1", "", searchId, searchLabelId, searchKeyword, adOption);
		} else {
			p.setDataAnalyticsUser(start, end, "0", searchTag, "", searchLabelId, searchKeyword, adOption);
		}
		// Request code 111 must match the requestCode branch in callback that clears
		// apiAnalyticsUser. Without that, isApiRunning would keep blocking later refreshes.
		apiAnalyticsUser = new ApiAnalytics(this, 111, this, 111, p);
		apiAnalyticsUser.execute();
	}

	/**
	 * Requests the Android, iOS and other counts under request code 112, which callback passes to
	 * setBarOs. It has the same offline and busy checks as getAnalyticsUser.
	 */
	private void getAnalyticsPlatform() {

		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}
		
		if (isApiRunning(apiAnalyticsPlatform)) {
			refreshComplete();
			return;
		}
		
		progressBar.setVisibility(View.VISIBLE);

		ApiAnalytics.ApiAnalyticsParams p = new ApiAnalytics.ApiAnalyticsParams();
		String start = "";
		String end = "";
		
		
		if (term != 0) {
			
			start = startRfc2822;
			end = endRfc2822;
		}
		
		if ("1".equals(type)) {
			p.setDataAnalyticsPlatform(start, end, "1", "", searchId, searchLabelId, searchKeyword, adOption);
		} else {
			p.setDataAnalyticsPlatform(start, end, "0", searchTag, "", searchLabelId, searchKeyword, adOption);
		}
		apiAnalyticsPlatform = new ApiAnalytics(this, 112, this, 112, p);
		apiAnalyticsPlatform.execute();
	}


	/**
	 * Requests custom action and pie data under request code 113. The content path returns at
	 * once, before the network check, so the spinner is not touched and both custom sections stay
	 * inactive.
	 */
	private void getAnalyticsCustom() {

		if ("1".equals(type)) {
			return;
		}

		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}
		
		if (isApiRunning(apiAnalyticsCustom)) {
			refreshComplete();
			return;
		}
		
		progressBar.setVisibility(View.VISIBLE);

		ApiAnalytics.ApiAnalyticsParams p = new ApiAnalytics.ApiAnalyticsParams();
		String start = "";
		String end = "";
		
		
		if (term != 0) {
			start = startRfc2822;
			end = endRfc2822;
		}
		
	
		if ("1".equals(type)) {
			p.setDataAnalyticsCustom(start, end, "1", "", searchId, searchLabelId, searchKeyword, adOption);
		} else {
			p.setDataAnalyticsCustom(start, end, "0", searchTag, "", searchLabelId, searchKeyword, adOption);
		}
		apiAnalyticsCustom = new ApiAnalytics(this, 113, this, 113, p);
		apiAnalyticsCustom.execute();
	}

	/**
	 * Ends the pull-to-refresh animation. It is called from every failure path and at the end of
	 * callback.
	 */
	private void refreshComplete() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
		
		invisibleFooter();
	}
	
	/**
	 * Pull to refresh runs the full reload, including the checkbox checks and the rebuild of every
	 * header.
	 */
	@Override
	public void onRefresh() {
		refreshList();
	}

	/**
	 * Shows a non-cancelable dialog with the message and the error code. Close ends the activity,
	 * and Retry resends only for certain codes.
	 */
	private void showErrorDialog(String message, final String errorCode) {

		String body = message + "\n" + getString(R.string.error_code, errorCode);
		
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), body, true);
		mDialog.setCancelable(false);
		
		final Button buttonClose = (Button) mDialog.findViewById(R.id.d_close_btn);
		buttonClose.setText(R.string.close);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				AnalyticsIndividualActivity.this.finish();
			}
		});
		
		
		final Button buttonRetry = (Button) mDialog.findViewById(R.id.d_ok_btn);
		buttonRetry.setText(R.string.retry);
		buttonRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				
				// Only code "1001", 20203 or 20204 resends the main request. For any other code,
				// including the "100", "0" and "70" this class passes, Retry just closes the
				// dialog. The string test runs first, so a "1001" never reaches parseInt.
				if ("1001".equals(errorCode) 
						|| 20203 == Integer.parseInt(errorCode) 
						|| 20204 == Integer.parseInt(errorCode)) {
					getAnalyticsIndividual();
				}
			}
		});

		mDialog.show();

	}

	/**
	 * Writes the checkbox filters into adOption and sends the main request for the current mode.
	 * Unlike the secondary requests, it returns without touching the refresh spinner when offline
	 * or busy.
	 */
	private void getAnalyticsIndividual() {
	
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}
		
		if (isApiRunning(apiAnalytics)) {
			return;
		}

		String os = "";
		// All three boxes checked means no OS filter and sends a blank string. Otherwise the
		// checked tokens are joined with commas, for example Android and other gives "a,o" and iOS
		// alone gives "i", which is the same format getIntentInfo parses.
		if (andCb.isChecked() && iosCb.isChecked() && othCb.isChecked()) {
			os = "";
		} else {
			if (andCb.isChecked()) {
				os = "a";
			}
			if (iosCb.isChecked()) {
				if (TextUtil.stringIsBlank(os)) {
					os = "i";
				} else {
					os = os + ",i";
				}
			}
			if (othCb.isChecked()) {
				if (TextUtil.stringIsBlank(os)) {
					os = "o";
				} else {
					os = os + ",o";
				}
			}
		}
		
		adOption.os = os;
		
		String uu = "";
		// Both user types checked sends a blank string. Otherwise "new" or "rep" is sent; both
		// cannot be missing here, because refreshList refuses that state.
		if (newCb.isChecked() && repCb.isChecked()) {
			uu = "";
		} else {
			if (newCb.isChecked()) {
				uu = "new";
			}
			if (repCb.isChecked()) {
				if (TextUtil.stringIsBlank(uu)) {
					uu = "rep";
				} else {
					uu = uu + ",rep";
				}
			}
		}
		
		adOption.uu = uu;
		
		// Each mode sends its own request code (the day codes, then 130 for hours and 140 for
		// minutes), and callback stores the result in the matching field before calling setData.
		if (individualMode == 0) {
			getAnalyticsDay();
		} else if (individualMode == 1) {
			getAnalyticsHour();
		} else if (individualMode == 2) {
			getAnalyticsMinute();
		}
		
		// The spinner is shown after the request is dispatched; the trailing lines of callback
		// hide it.
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Chooses the day request's bounds and request code and sends it. It relies on
	 * getAnalyticsIndividual to have done the network and busy checks.
	 */
	private void getAnalyticsDay() {
		
		String start = "";
		String end = "";

		
		// A set term uses the intent's RFC bounds. Term 0 with a specific item uses a range from
		// the project's first access to today. Term 0 with no item, meaning a blank or "0" id,
		// sends blank bounds.
		if (term != 0) {
			start = startRfc2822;
			end = endRfc2822;
		} else if (!TextUtil.stringIsNullOrBlank(searchId) && !"0".equals(searchId)) {
			// 期間指定なしの場合は初回アクセス日から今日までを対象にする
			String nowDate = DateUtil.getDate();
			// The fields are written as well, so that setBar, the dialogs and goNext see the same
			// range this request uses.
			this.endRfc2822 = DateUtil.getDateRfc2822End();
			this.end = nowDate;
			this.start = Util.getProjectFirstAccess(type);
			this.startRfc2822 = DateUtil.getDateRfc2822Start(this.start);

			// The local bounds are the stored RFC strings with " +0000" appended, passed through
			// convertRfc2822toDate1 and then convertRfc2822toDate with the same pattern.
			start = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", this.startRfc2822 + " +0000"));
			
			end = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", this.endRfc2822 + " +0000"));
		}
		
		ApiAnalytics.ApiAnalyticsParams p = new ApiAnalytics.ApiAnalyticsParams();
		if ("1".equals(type)) {
			p.setDataAnalyticsContentDetail(searchId, start, end, searchLabelId, searchKeyword, adOption);
			// The request code doubles as the callback requestCode. 121 means a single content and
			// 123 the all-contents aggregate, chosen when searchId is blank or "0". For tags, 120
			// is a single tag and 122 is used when searchTag is blank. callback must handle
			// exactly these codes.
			int reqCode = 121;
			if (TextUtil.stringIsNullOrBlank(searchId) || "0".equals(searchId)) {
				reqCode = 123;
			}
			
			apiAnalytics = new ApiAnalytics(this, reqCode, this, reqCode, p);
			apiAnalytics.execute();
		} else {
			p.setDataAnalyticsTagDetail(searchTag, start, end, searchLabelId, searchKeyword, adOption);
			int reqCode = 120;
			if (TextUtil.stringIsNullOrBlank(searchTag)) {
				reqCode = 122;
			}
			apiAnalytics = new ApiAnalytics(this, reqCode, this, reqCode, p);
			apiAnalytics.execute();
		}
	
	}

	/**
	 * Builds whole-day bounds from the start and end display dates and requests hourly data under
	 * code 130. startB and endB are kept for goNext.
	 */
	private void getAnalyticsHour() {
		
		startB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822Start(start)+ " +0000");
		Util.convertRfc2822toDateEveryTime("yyyy/MM/dd HH:mm:ss", startB);
		endB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822End(end)+ " +0000");
		Util.convertRfc2822toDateEveryTime("yyyy/MM/dd HH:mm:ss", endB);
		
		ApiAnalytics.ApiAnalyticsParams p = new ApiAnalytics.ApiAnalyticsParams();
		// Unlike the day request, type is passed through unchanged together with both the tag and
		// the id, and no separate content or tag method is chosen.
		p.setDataAnalyticsEveryHour(
				Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB),
				Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endB),
				type, searchTag, searchId, searchLabelId, searchKeyword, adOption);
		apiAnalytics = new ApiAnalytics(this, 130, this, 130, p);
		apiAnalytics.execute();
	
	}

	/**
	 * Sends the start and end display strings as they are and requests per-minute data under code
	 * 140.
	 */
	private void getAnalyticsMinute() {
		ApiAnalytics.ApiAnalyticsParams p = new ApiAnalytics.ApiAnalyticsParams();
		p.setDataAnalyticsEveryMinute(start, end, type, searchTag, searchId, searchLabelId, searchKeyword, adOption);
		apiAnalytics = new ApiAnalytics(this, 140, this, 140, p);
		apiAnalytics.execute();
	}



	/**
	 * Sends the same day request as getAnalyticsDay with its own network and busy checks and
	 * spinner. It does not rebuild the os and uu filters from the checkboxes first.
	 */
	private void getAnalyticsAllBk() {
		
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}
		
		if (isApiRunning(apiAnalytics)) {
			return;
		}
		
		String start = "";
		String end = "";
		
		
		if (term != 0) {
			start = startRfc2822;
			end = endRfc2822;
		} else if (!TextUtil.stringIsNullOrBlank(searchId) && !"0".equals(searchId)) {
			String nowDate = DateUtil.getDate();
			this.endRfc2822 = DateUtil.getDateRfc2822End();
			this.end = nowDate;
			this.start = Util.getProjectFirstAccess(type);
			this.startRfc2822 = DateUtil.getDateRfc2822Start(this.start);

			start = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", this.startRfc2822 + " +0000"));
			
			end = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", this.endRfc2822 + " +0000"));
		}
		
		progressBar.setVisibility(View.VISIBLE);

		ApiAnalytics.ApiAnalyticsParams p = new ApiAnalytics.ApiAnalyticsParams();
		if ("1".equals(type)) {
			p.setDataAnalyticsContentDetail(searchId, start, end, searchLabelId, searchKeyword, adOption);
			int reqCode = 121;
			if (TextUtil.stringIsNullOrBlank(searchId) || "0".equals(searchId)) {
				reqCode = 123;
			}
			apiAnalytics = new ApiAnalytics(this, reqCode, this, reqCode, p);
			apiAnalytics.execute();
		} else {
			p.setDataAnalyticsTagDetail(searchTag, start, end, searchLabelId, searchKeyword, adOption);
			int reqCode = 120;
			if (TextUtil.stringIsNullOrBlank(searchTag)) {
				reqCode = 122;
			}
			apiAnalytics = new ApiAnalytics(this, reqCode, this, reqCode, p);
			apiAnalytics.execute();
		}

	}

	/**
	 * Fills the info header. A tag search shows the tag and plate name, or only the label name
	 * when just a label filter is set. A content search hides the tag text and shows the content
	 * name or the label. When none apply, the views keep their layout text.
	 */
	private void setInfo(View v) {

		TextView tagTv = (TextView) v.findViewById(R.id.tag_content_tv);
		TextView nameTv = (TextView) v.findViewById(R.id.name_tv);

		
		if ("0".equals(type)) {
			
			
			if(!TextUtil.stringIsNullOrBlank(searchTag)){
				
				tagTv.setVisibility(View.VISIBLE);
				tagTv.setText(searchTag);
				nameTv.setText(plateName);
			}else{
				if(!TextUtil.stringIsNullOrBlank(searchLabelId)){
					tagTv.setVisibility(View.GONE);
					nameTv.setText(searchLabel);
				}
			}
		} else {
			tagTv.setVisibility(View.GONE);
			if(!TextUtil.stringIsNullOrBlank(contentName)){
				nameTv.setText(contentName);
			}else{
				if(!TextUtil.stringIsNullOrBlank(searchLabelId)){
					nameTv.setText(searchLabel);
				}
			}
			
		}
	}


	private void findViews() {

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// The up arrow is handled in onOptionsItemSelected, which cancels the main request and
		// finishes.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
	
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.sp_red, R.color.green,
	            R.color.blue, R.color.orange);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		
		
		progressBar = (ProgressBar) findViewById(R.id.analytics_list_pb);
		
		// Uses the ListView with the id android.R.id.list from the content layout.
		listView = getListView();
		// A row tap narrows the screen to that row: it clears the label and keyword filter, sets
		// searchType, and uses the row id as the index into the tag or content list before
		// reloading.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				//各リストボタン押下時
				if ("0".equals(type)) {
					searchLabelId = "";
					searchLabel = "";
					searchKeyword = "";
					searchType = 1;
					goAnalyticsDetail(mainList.get((int) id));
				} else {
					searchLabelId = "";
					searchLabel = "";
					searchKeyword = "";
					searchType = 0;
					goAnalyticsContentDetail(mainContentList.get((int) id));
				}
			}
		});
		date1Tv = (TextView) findViewById(R.id.ana_date1_tv);
		date2Tv = (TextView) findViewById(R.id.ana_date2_tv);
	
		// Builds the headers once here; refreshList builds them again and attaches the adapter to
		// the list.
		resetMergeAdapter();
		
		setHomeBackButton();
	}
	
	/**
	 * Creates a new MergeAdapter and inflates every header again in a fixed order: date and
	 * filters, the optional info row, bars, access type, users, OS, locale, and then the custom
	 * sections, which start inactive. All view fields are replaced, so data shown earlier is lost
	 * until the next responses arrive.
	 */
	private void resetMergeAdapter() {
		
		mergeAdapter = new MergeAdapter();

		View headerView4 = getLayoutInflater().inflate(R.layout.analytics_custom_lay_4, null);

		TextView dayTv = (TextView) headerView4.findViewById(R.id.day_tv);
		dayTv.setText(showDate);
		
		andCb = (CheckBox) headerView4.findViewById(R.id.os_android_cb);
		iosCb = (CheckBox) headerView4.findViewById(R.id.os_ios_cb);
		othCb = (CheckBox) headerView4.findViewById(R.id.os_other_cb);
		
		newCb = (CheckBox) headerView4.findViewById(R.id.uu_new_cb);
		repCb = (CheckBox) headerView4.findViewById(R.id.uu_rep_cb);
		
		
		// The new checkboxes take their state from the saved booleans, which is why each click
		// handler stores isChecked() before it reloads.
		andCb.setChecked(andChecked);
		iosCb.setChecked(iosChecked);
		othCb.setChecked(othChecked);
		
		newCb.setChecked(newChecked);
		repCb.setChecked(repChecked);
		
		// The checkbox has already toggled itself when onClick runs. While a main request is
		// running, the click is undone by setting the opposite state and a toast is shown;
		// otherwise the new state is saved and the screen reloads.
		andCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (isApisRunning()) {
					showToast(R.string.now_processing);
					andCb.setChecked(!andCb.isChecked());
				} else {
					andChecked = andCb.isChecked();
					andCb.setChecked(andChecked);
					refreshList();
				}
			}
		});
		iosCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (isApisRunning()) {
					showToast(R.string.now_processing);
					iosCb.setChecked(!iosCb.isChecked());
				} else {
					iosChecked = iosCb.isChecked();
					iosCb.setChecked(iosChecked);
					refreshList();
				}
			}
		});
		othCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (isApisRunning()) {
					showToast(R.string.now_processing);
					othCb.setChecked(!othCb.isChecked());
				} else {
					othChecked = othCb.isChecked();
					othCb.setChecked(othChecked);
					refreshList();
				}
			}
		});
		
		
		newCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (isApisRunning()) {
					showToast(R.string.now_processing);
					newCb.setChecked(!newCb.isChecked());
				} else {
					newChecked = newCb.isChecked();
					newCb.setChecked(newChecked);
					refreshList();
				}
			}
		});
		repCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (isApisRunning()) {
					showToast(R.string.now_processing);
					repCb.setChecked(!repCb.isChecked());
				} else {
					repChecked = repCb.isChecked();
					repCb.setChecked(repChecked);
					refreshList();
				}
			}
		});
		
		
		mergeAdapter.addView(headerView4);
		

		View headerView3 = getLayoutInflater().inflate(R.layout.analytics_custom_lay_3, null);

		// The clear icon is hidden in this header. The info row opens the detail screen through
		// the tag_content_lay click in onClick.
		headerView3.findViewById(R.id.clear_iv).setVisibility(View.GONE);
		headerView3.findViewById(R.id.tag_content_lay).setOnClickListener(this);

		
		// The info header is added only when type is set and a tag or content item is selected, or
		// when a label filter applies. In every other case info_lay is hidden and the header is
		// left out.
		if (TextUtil.stringIsNullOrBlank(type)) {
			headerView3.findViewById(R.id.info_lay).setVisibility(View.GONE);
		} else {
			
			if ("0".equals(type)) {
				if (TextUtil.stringIsNullOrBlank(tag)) {
					
					if(TextUtil.stringIsNullOrBlank(searchLabelId)){
						headerView3.findViewById(R.id.info_lay).setVisibility(View.GONE);
					}else{
						mergeAdapter.addView(headerView3);
						setInfo(headerView3);
					}
				} else {
					
					mergeAdapter.addView(headerView3);
					setInfo(headerView3);
				}
				
			} else {
				if (TextUtil.stringIsNullOrBlank(contentId)) {
					if(TextUtil.stringIsNullOrBlank(searchLabelId)){
						headerView3.findViewById(R.id.info_lay).setVisibility(View.GONE);
					}else{
						mergeAdapter.addView(headerView3);
						setInfo(headerView3);
					}
				} else {
					
					mergeAdapter.addView(headerView3);
					setInfo(headerView3);
				}
			}
		}

		View headerView2 = getLayoutInflater().inflate(R.layout.analytics_bar_all, null);
		barChart = (DayBarChart) headerView2.findViewById(R.id.chart2);
		// The bar section's own header row is hidden on this screen.
		headerView2.findViewById(R.id.header_lay).setVisibility(View.GONE);
		allCountTv = (TextView) headerView2.findViewById(R.id.all_count_tv);
		mergeAdapter.addView(headerView2);


		
		View headerView8 = getLayoutInflater().inflate(R.layout.analytics_layout_type, null);
		pieChartType = (PieChart) headerView8.findViewById(R.id.chart_type);
		typeListIv = (ImageView) headerView8.findViewById(R.id.type_list_iv);
		typeColor1Tv = (TextView) headerView8.findViewById(R.id.color1_tv);
		typeCount1Tv = (TextView) headerView8.findViewById(R.id.count1_tv);
		typeName1Tv = (TextView) headerView8.findViewById(R.id.name1_tv);

		typeColor2Tv = (TextView) headerView8.findViewById(R.id.color2_tv);
		typeCount2Tv = (TextView) headerView8.findViewById(R.id.count2_tv);
		typeName2Tv = (TextView) headerView8.findViewById(R.id.name2_tv);

		typeColor3Tv = (TextView) headerView8.findViewById(R.id.color3_tv);
		typeCount3Tv = (TextView) headerView8.findViewById(R.id.count3_tv);
		typeName3Tv = (TextView) headerView8.findViewById(R.id.name3_tv);

		typeColor4Tv = (TextView) headerView8.findViewById(R.id.color4_tv);
		typeCount4Tv = (TextView) headerView8.findViewById(R.id.count4_tv);
		typeName4Tv = (TextView) headerView8.findViewById(R.id.name4_tv);

		typeColor5Tv = (TextView) headerView8.findViewById(R.id.color5_tv);
		typeCount5Tv = (TextView) headerView8.findViewById(R.id.count5_tv);
		typeName5Tv = (TextView) headerView8.findViewById(R.id.name5_tv);
		mergeAdapter.addView(headerView8);

		
		View headerView5 = getLayoutInflater().inflate(R.layout.analytics_layout_uu, null);
		pieChartUser = (PieChart) headerView5.findViewById(R.id.chart_user);
		newUserColorTv = (TextView) headerView5.findViewById(R.id.color1_tv);
		newUserCountTv = (TextView) headerView5.findViewById(R.id.count1_tv);
		
		repUserColorTv = (TextView) headerView5.findViewById(R.id.color2_tv);
		repUserCountTv = (TextView) headerView5.findViewById(R.id.count2_tv);

		// The new and repeat legend colors are the first two entries of
		// GraphUtil.colorsPattern_uu.
		newUserColorTv.setBackgroundColor(GraphUtil.colorsPattern_uu[0]);
		repUserColorTv.setBackgroundColor(GraphUtil.colorsPattern_uu[1]);

		uuPb = (ProgressBar) headerView5.findViewById(R.id.uu_pb);

		mergeAdapter.addView(headerView5);



		// Tapping a user slice opens the cookie list for that user type.
		pieChartUser.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			
			@Override
			public void onValueSelected(Entry entry, int dataSetIndex) {
				goUserCookieList(entry);
			}
			
			@Override
			public void onNothingSelected() {
				
			}
		});
		
		
		View headerView6 = getLayoutInflater().inflate(R.layout.analytics_layout_os, null);
		pieChartOs = (PieChart) headerView6.findViewById(R.id.chart_os);
		deviceCountListIv = (ImageView) headerView6.findViewById(R.id.device_list_iv);
		// The device list icon is routed through onClick to showDeviceCountListDialog.
		deviceCountListIv.setOnClickListener(this);
		
		devicePb = (ProgressBar) headerView6.findViewById(R.id.device_pb);

		osColor1Tv = (TextView) headerView6.findViewById(R.id.color1_tv);
		osColor2Tv = (TextView) headerView6.findViewById(R.id.color2_tv);
		osColor3Tv = (TextView) headerView6.findViewById(R.id.color3_tv);

		// The OS legend colors run in the order Android, iOS, other, the same order setBarOs uses
		// for the names and values.
		osColor1Tv.setBackgroundColor(GraphUtil.colorsPattern3[0]);
		osColor2Tv.setBackgroundColor(GraphUtil.colorsPattern3[1]);
		osColor3Tv.setBackgroundColor(GraphUtil.colorsPattern3[2]);

		osCount1Tv = (TextView) headerView6.findViewById(R.id.count1_tv);
		osCount2Tv = (TextView) headerView6.findViewById(R.id.count2_tv);
		osCount3Tv = (TextView) headerView6.findViewById(R.id.count3_tv);
		
		mergeAdapter.addView(headerView6);
		
		
		View headerView7 = getLayoutInflater().inflate(R.layout.analytics_layout_locale, null);

		
		localeListIv = (ImageView) headerView7.findViewById(R.id.locale_list_iv);
		
		
		localeTitle1Tv = (TextView) headerView7.findViewById(R.id.loc_1_title_tv);
		localeTitle2Tv = (TextView) headerView7.findViewById(R.id.loc_2_title_tv);
		localeTitle3Tv = (TextView) headerView7.findViewById(R.id.loc_3_title_tv);
		localeTitle4Tv = (TextView) headerView7.findViewById(R.id.loc_4_title_tv);
		localeTitle5Tv = (TextView) headerView7.findViewById(R.id.loc_5_title_tv);
		localeTitle6Tv = (TextView) headerView7.findViewById(R.id.loc_6_title_tv);
		localeTitle7Tv = (TextView) headerView7.findViewById(R.id.loc_7_title_tv);

		localeCount1Tv = (TextView) headerView7.findViewById(R.id.loc_1_count_tv);
		localeCount2Tv = (TextView) headerView7.findViewById(R.id.loc_2_count_tv);
		localeCount3Tv = (TextView) headerView7.findViewById(R.id.loc_3_count_tv);
		localeCount4Tv = (TextView) headerView7.findViewById(R.id.loc_4_count_tv);
		localeCount5Tv = (TextView) headerView7.findViewById(R.id.loc_5_count_tv);
		localeCount6Tv = (TextView) headerView7.findViewById(R.id.loc_6_count_tv);
		localeCount7Tv = (TextView) headerView7.findViewById(R.id.loc_7_count_tv);
		
		mergeAdapter.addView(headerView7);
		
	
		subLay5 = getLayoutInflater().inflate(R.layout.analytics_custom_lay_5, null);
		mergeAdapter.addView(subLay5);
		// setActive(false) keeps a section out of the list until setCustomData turns it on for a
		// response that has content.
		mergeAdapter.setActive(subLay5, false);

		subLay5 = getLayoutInflater().inflate(R.layout.analytics_custom_lay_5, null);
		mergeAdapter.addView(subLay5);
		mergeAdapter.setActive(subLay5, false);
		
		
		subLay6 = getLayoutInflater().inflate(R.layout.analytics_custom_lay_6, null);
		mergeAdapter.addView(subLay6);

		// The pie section stays hidden until custom pie data arrives.
		mergeAdapter.setActive(subLay6, false);
		
	}


	/**
	 * Opens the cookie list for the tapped user slice with the same search, filters and bounds
	 * that the user pie was built from.
	 */
	private void goUserCookieList(Entry entry) {

		// Slice index 0 maps to user type 0 and any other index maps to 1.
		int userType = entry.getXIndex() == 0 ? 0 : 1;
	
		Intent intent = new Intent(this, AnalyticsCookieListActivity.class);
		intent.putExtra("USER_TYPE", userType);
		intent.putExtra("TYPE", type);
		intent.putExtra("SEARCH_TYPE", searchType);
		intent.putExtra("TAG", searchTag);
		intent.putExtra("ANALYTICS_TERM_ID", term);
		intent.putExtra("CONTENT_ID", contentId);
		intent.putExtra("CONTENT_NAME", contentName);
		intent.putExtra("LABEL_ID", searchLabelId);
		intent.putExtra("LABEL", searchLabel);
		intent.putExtra("KEYWORD", searchKeyword);
		
		// uStart and uEnd are the bounds recorded by the last user request, not the display dates.
		intent.putExtra("DET_START_DATE", uStart);
		intent.putExtra("DET_END_DATE", uEnd);
		
		
		intent.putExtra("SEARCH_DETAIL_OPTION", adOption);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

	}

	/**
	 * Selects the tapped tag and reloads every section.
	 */
	private void goAnalyticsDetail(Object o) {
		
		AnalyticsListData.AnalyticsDetailTag tag = (AnalyticsListData.AnalyticsDetailTag) o;
		this.tag = tag.plate;
		this.plateName = tag.name;
		
		refreshList();
	}
	
	private void goAnalyticsContentDetail(Object o) {
		
		AnalyticsListData.AnalyticsDetailContents content = (AnalyticsListData.AnalyticsDetailContents) o;
		
		// Rows with bookmark_id 0 are skipped and nothing reloads.
		if (content.bookmark_id == 0) {
			return;
		}
		
		this.contentId = String.valueOf(content.bookmark_id);
		this.contentName = content.name;
		
		refreshList();
	}
	



	/**
	 * Reloads the whole screen: it checks the filters and the network, clears the image cache,
	 * resets paging, rebuilds the headers and list adapter, and sends the main request.
	 */
	private void refreshList() {
		// At least one OS and one user type must be checked. If not, a toast is shown and nothing
		// reloads. The checks read the current widgets, not the saved booleans.
		if (!andCb.isChecked() && !iosCb.isChecked() && !othCb.isChecked()) {
			showToast(R.string.alert_check_os);
			return;
		}
		
		if (!newCb.isChecked() && !repCb.isChecked()) {
			showToast(R.string.alert_check_uu);
			return;
		}
		
		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}
		
		// Clears the image loader's cache so images are fetched again after a reload.
		Util.clearUilCache();
		
		// Paging starts over, so the next list response counts as the first page.
		readCount = 0;
		offset = 0;
		dataCount = 0;
		totalNumber = 0;
		
		// A fresh row list and list adapter are created each time. Any exception while rebuilding
		// is swallowed, so the main request is still sent.
		try {
			if ("1".equals(type)) {
				mainContentList = new ArrayList<AnalyticsListData.AnalyticsDetailContents>();
				resetMergeAdapter();
				bookmarkListAdapter = new AnalyticsBookmarkListAdapter(AnalyticsIndividualActivity.this, 0, mainContentList, 0, orderBy);
				mergeAdapter.addAdapter(bookmarkListAdapter); 
				listView.setAdapter(mergeAdapter);
			} else {
				mainTagList = new ArrayList<AnalyticsListData.AnalyticsDetailTag>();
				resetMergeAdapter();
				tagListAdapter = new AnalyticsTagListAdapter(AnalyticsIndividualActivity.this, 0, mainTagList, 0, orderBy);
				mergeAdapter.addAdapter(tagListAdapter);
				listView.setAdapter(mergeAdapter);
			}
		} catch (Exception e) {
			
		}
		
		getAnalyticsIndividual();
	}

	/**
	 * Looks up the list only once and returns the cached reference after that.
	 */
	private ListView getListView() {
		if (listView == null) {
			listView = (ListView) this.findViewById(android.R.id.list);
		}
		return listView;
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		if (totalItemCount == 0) {
			return;
		}
		
		if(totalItemCount == (firstVisibleItem + visibleItemCount)){
			getAnalytics();
		}
	
	}
	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		
		// At rest, the scroll offset is estimated from the first visible child as -top plus
		// position times height. For position 3, height 100 and top -40 this gives 340. A larger
		// value than last time hides the home button, and anything else shows it.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			View c = listView.getChildAt(0);
			int scrollY = -c.getTop() + listView.getFirstVisiblePosition() * c.getHeight();
			if (scrollY > lastUp) {
				if (homeIvLay.isShown()) {
					hideHomeButton();
				}
			} else {
				showHomeButton();
			}

			lastUp = scrollY;
		}
	}


	private void invisibleFooter() {
	}

	@Override
	public void callback(int statusCode, int requestCode, Object object) {

		// A page of tag rows under code 105: it appends the rows to mainTagList and refreshes the
		// list adapter.
		if (requestCode == 105) {
			
			// A null result counts as a network failure and shows the error dialog with code
			// "100".
			if (object == null) {
				showErrorDialog(getString(R.string.network_error), "100");
				progressBar.setVisibility(View.GONE);
				return;
			} else if (object instanceof AnalyticsListData) {
				AnalyticsListData listData = (AnalyticsListData) object;
				if (listData.status == null) {
					showToast(R.string.error_no_data);
					progressBar.setVisibility(View.GONE);
					return;
				}
				// Status 0 means success, 307 calls loginRequired, and any other code shows the
				// error dialog with the server message.
				String errCd = Integer.toString(listData.status.getCode());
				if ("0".equals(errCd)) {
					totalNumber = listData.analytics.total;
					List<AnalyticsListData.AnalyticsDetailTag> mList = listData.analytics.tag_data;
					
					if (mList == null || mList.size() == 0) {
						
						// With no term, the first page's first access date becomes the start
						// display date, even when the page has no rows.
						if (term == 0 && readCount == 0) {
							start = listData.analytics.getFirsrAccessLocaled();
						}
						if (readCount == 0) {
							showMessage(getString(R.string.dialog_title_info),
									getString(R.string.analytics_list_no_item_body));
						}
					} else {
						if (term == 0 && readCount == 0) {
							start = listData.analytics.getFirsrAccessLocaled();
						}
						if (readCount == 0) {
							// The first page stores the first access date under "0".
							// getAnalyticsDay reads it back through
							// Util.getProjectFirstAccess(type) for tag searches.
							Util.saveProjectFirstAccess("0", listData.analytics.getFirsrAccessLocaled());
						}
						readCount++;
						
						dataCount = dataCount + mList.size();
						// offset follows the number of rows received so far, so after pages of 10
						// and 10 the next page starts at 20.
						offset = dataCount;
						
						if (mainTagList == null) {
							mainTagList = new ArrayList<AnalyticsListData.AnalyticsDetailTag>();
						}
						
						
						for (int i = 0; i < mList.size(); i++) {
							mainTagList.add(mList.get(i));
						}
						
						createList();
					}
					
					// The previous and next buttons are shown only for terms 3, 4, 5 and 6.
					if (term != 5 && term != 3 && term != 6 && term != 4) {
						prevIb.setVisibility(View.GONE);
						nextIb.setVisibility(View.GONE);
					} else {
						prevIb.setVisibility(View.VISIBLE);
						nextIb.setVisibility(View.VISIBLE);
					}
				} else if ("307".equals(errCd)) {
					loginRequired();
				} else {
					showErrorDialog(listData.status.getMessage(), errCd);
				}
			} else if (object instanceof ErrorData) {
				ErrorData ed = (ErrorData) object;
				showErrorDialog(ed.getMessage(), Integer.toString(ed.getCode()));
			}
			
			progressBar.setVisibility(View.GONE);
		} else if (requestCode == 106) {
		
			if (object == null) {
				showErrorDialog(getString(R.string.network_error), "100");
				progressBar.setVisibility(View.GONE);
				return;
			} else if (object instanceof AnalyticsListData) {
				AnalyticsListData listData = (AnalyticsListData) object;
				if (listData.status == null) {
					showToast(R.string.error_no_data);
					progressBar.setVisibility(View.GONE);
					return;
				}
				
				String errCd = Integer.toString(listData.status.getCode());
				if ("0".equals(errCd)) {
					totalNumber = listData.analytics.total;
					List<AnalyticsListData.AnalyticsDetailContents> mList = listData.analytics.contents_data;
					if (mList == null || mList.size() == 0) {
						if (term == 0 && readCount == 0) {
							start = listData.analytics.getFirsrAccessLocaled();
						}
						
						if (readCount == 0) {
							showMessage(getString(R.string.dialog_title_info),
									getString(R.string.analytics_list_no_item_body));
							
						}
						
					} else {
						if (term == 0 && readCount == 0) {
							start = listData.analytics.getFirsrAccessLocaled();
						}
						if (readCount == 0) {
							Util.saveProjectFirstAccess("1", listData.analytics.getFirsrAccessLocaled());
						}
						
						readCount++;
						dataCount = dataCount + mList.size();
						offset = dataCount;
						
						if (mainContentList == null) {
							mainContentList = new ArrayList<AnalyticsListData.AnalyticsDetailContents>();
						}
					
						for (int i = 0; i < mList.size(); i++) {
							mainContentList.add(mList.get(i));
						}
						
						createList();
					}
					
					if (term != 5 && term != 3 && term != 6 && term != 4) {
						prevIb.setVisibility(View.GONE);
						nextIb.setVisibility(View.GONE);
					} else {
						prevIb.setVisibility(View.VISIBLE);
						nextIb.setVisibility(View.VISIBLE);
					}
				} else if ("307".equals(errCd)) {
					loginRequired();
				} else {
					showErrorDialog(listData.status.getMessage(), errCd);
				}
			} else if (object instanceof ErrorData) {
				ErrorData ed = (ErrorData) object;
				showErrorDialog(ed.getMessage(), Integer.toString(ed.getCode()));
			}
			
			progressBar.setVisibility(View.GONE);
		} else if (requestCode == 123) {
		
			// Aggregate content data. The busy flag is cleared first so that a new main request
			// can start even if this branch returns early.
			apiAnalytics = null;

			if (object == null) {
				showToast(getString(R.string.network_error));
				return;
			} else if (object instanceof AnalyticsDetailData) {
				AnalyticsDetailData contentDetailData = (AnalyticsDetailData) object;
				if (contentDetailData.status == null) {
					showToast(R.string.error_no_data);
					return;
				}
				
				String errCd = Integer.toString(contentDetailData.status.getCode());
				if ("0".equals(errCd)) {
					try {
						
						List<AnalyticsDetailData.AnalyticsDetailContent> detailList = contentDetailData.analytics.content_data;
						if (detailList == null || detailList.size() == 0) {
							showToast(R.string.error_no_data);
						} else {
							
							// Only the first entry of content_data is used.
							analyticsDataContent = detailList.get(0);
							setData();
						}
					} catch (Exception e) {
						// Any exception while drawing shows the dialog with code "70"; Retry does
						// not resend for that code.
						showErrorDialog("Graph Error", "70");
					}

				} else {
					showToast(contentDetailData.status.getMessage());
				}

			} else {
				showToast(R.string.error_get_data);
				
			}
			progressBar.setVisibility(View.GONE);

		} else if (requestCode == 121) {
			
			// Single content data. It follows the same steps as 123 but shows no toast for an
			// unexpected result type; the trailing lines hide the spinner.
			apiAnalytics = null;

			if (object == null) {
				showToast(getString(R.string.network_error));
				return;
			} else if (object instanceof AnalyticsDetailData) {
				AnalyticsDetailData contentDetailData = (AnalyticsDetailData) object;
				
				if (contentDetailData.status == null) {
					showToast(R.string.error_no_data);
					return;
				}
				
				String errCd = Integer.toString(contentDetailData.status.getCode());
				if ("0".equals(errCd)) {
					try {
						List<AnalyticsDetailData.AnalyticsDetailContent> detailList = contentDetailData.analytics.content_data;
						if (detailList == null || detailList.size() == 0) {
							showToast(R.string.error_no_data);
						} else {
						
							analyticsDataContent = detailList.get(0);
							setData();
						}
					} catch (Exception e) {
						showErrorDialog("Graph Error", "70");
					}

				} else {
					showToast(contentDetailData.status.getMessage());
				}

			}

		} else if (requestCode == 122) {
			
			// Aggregate tag data, the tag counterpart of 123; only the first entry of tag_data is
			// used.
			apiAnalytics = null;

			if (object == null) {
				showToast(getString(R.string.network_error));
				return;
			} else if (object instanceof AnalyticsDetailData) {
				AnalyticsDetailData tagDetailData = (AnalyticsDetailData) object;
				
				if (tagDetailData.status == null) {
					showToast(R.string.error_no_data);
					return;
				}
				
				String errCd = Integer.toString(tagDetailData.status.getCode());
				if ("0".equals(errCd)) {
					try {
						List<AnalyticsDetailData.AnalyticsDetailTag> detailList = tagDetailData.analytics.tag_data;
						if (detailList == null || detailList.size() == 0) {
							showToast(R.string.error_no_data);
						} else {
							analyticsData = detailList.get(0);
							setData();
						}
					} catch (Exception e) {
						showErrorDialog("Graph Error", "70");
					}

				} else {
					showToast(tagDetailData.status.getMessage());
				}

			} else {
				showToast(R.string.error_get_data);
				
			}
			progressBar.setVisibility(View.GONE);

		} else if (requestCode == 120) {
			
			// Single tag data, handled like 122 without the toast for an unexpected result type.
			apiAnalytics = null;
			if (object == null) {
				showToast(getString(R.string.network_error));
				return;
			} else if (object instanceof AnalyticsDetailData) {
				AnalyticsDetailData tagDetailData = (AnalyticsDetailData) object;
				
				if (tagDetailData.status == null) {
					showToast(R.string.error_no_data);
					return;
				}
				
				String errCd = Integer.toString(tagDetailData.status.getCode());
				if ("0".equals(errCd)) {
					try {
						List<AnalyticsDetailData.AnalyticsDetailTag> detailList = tagDetailData.analytics.tag_data;
						if (detailList == null || detailList.size() == 0) {
							showToast(R.string.error_no_data);
						} else {
							analyticsData = detailList.get(0);
							setData();
						}
					} catch (Exception e) {
						showErrorDialog("Graph Error", "70");
					}

				} else {
					showToast(tagDetailData.status.getMessage());
				}

			}

		} else if (requestCode == 130) {
			
			// Hourly data. A missing status shows the error dialog with code "0". On success the
			// response is stored in aDataHour before setData reads it.
			apiAnalytics = null;
			if (object == null) {
				showToast(getString(R.string.network_error));
				return;
			} else if (object instanceof AnalyticsEveryHourData) {
				AnalyticsEveryHourData everyHour = (AnalyticsEveryHourData) object;
				
				if (everyHour.status == null) {
					showErrorDialog(getString(R.string.network_error), "0");
					return;
				}
				
				String errCd = Integer.toString(everyHour.status.getCode());
				if ("0".equals(errCd)) {
					aDataHour = everyHour;
					setData();
				} else {
					showErrorDialog(everyHour.status.getMessage(), errCd);
				}

			}

		} else if (requestCode == 140) {
			
			// Per-minute data. A null result or missing status shows the error dialog with code
			// "0", and on success the response goes into aDataMinute.
			apiAnalytics = null;
			if (object == null) {
				showErrorDialog(getString(R.string.network_error), "0");
				return;
			} else if (object instanceof AnalyticsEveryMinuteData) {
				AnalyticsEveryMinuteData everyMinute = (AnalyticsEveryMinuteData) object;
				
				if (everyMinute.status == null) {
					showErrorDialog(getString(R.string.network_error), "0");
					return;
				}
				
				String errCd = Integer.toString(everyMinute.status.getCode());
				if ("0".equals(errCd)) {
					aDataMinute = everyMinute;
					setData();
				} else {
					showErrorDialog(everyMinute.status.getMessage(), errCd);
				}

			}

		} else if(requestCode == 111) {

			// User counts for the user pie. udData starts at {0, 0}, and any exception while
			// filling the text is swallowed, so setPieUser still draws whatever values were
			// assigned.
			apiAnalyticsUser = null;
			if (object == null) {
				showToast(getString(R.string.network_error));
				return;
			} else if (object instanceof AnalyticsUserData) {
				AnalyticsUserData userData = (AnalyticsUserData) object;
				if (userData.status == null) {
					showToast(R.string.error_no_data);
					return;
				}
				
				String errCd = Integer.toString(userData.status.getCode());
				if ("0".equals(errCd)) {
					
					int[] udData = new int[]{0, 0};
					
					try {
						udData[0] = userData.analytics.new_user;
						udData[1] = userData.analytics.repeat_user;
						
						// The percentages are relative to new plus repeat users: with 30 new and
						// 10 repeat the total is 40, and each count is passed to
						// TextUtil.piePercent with "40".
						int allUser = userData.analytics.new_user + userData.analytics.repeat_user;
						String percentNew = TextUtil.piePercent(String.valueOf(allUser), String.valueOf(userData.analytics.new_user));
						String percentRepeat = TextUtil.piePercent(String.valueOf(allUser), String.valueOf(userData.analytics.repeat_user));
						
						newUserCountTv.setText(TextUtil.commaSet(userData.analytics.new_user) + String.format(getString(R.string.percent), percentNew));
						repUserCountTv.setText(TextUtil.commaSet(userData.analytics.repeat_user) + String.format(getString(R.string.percent),percentRepeat));
							

					} catch (Exception e) {
					}
					
					setPieUser(udData);
				} else {
					showToast(userData.status.getMessage());
				}
			} else {
				showToast(R.string.error_get_data);
				
			}
			progressBar.setVisibility(View.GONE);
		} else if(requestCode == 112) {

			// Platform counts. A success status with no analytics object shows the status message
			// instead of a chart.
			apiAnalyticsPlatform = null;
			if (object == null) {
				showToast(getString(R.string.network_error));
				return;
			} else if (object instanceof AnalyticsPlatformData) {
				AnalyticsPlatformData platformData = (AnalyticsPlatformData) object;
				if (platformData.status == null) {
					showToast(R.string.error_no_data);
					return;
				}
				
				String errCd = Integer.toString(platformData.status.getCode());
				if ("0".equals(errCd) && platformData.analytics != null) {
					setBarOs(platformData.analytics);
				} else {
					showToast(platformData.status.getMessage());
				}
			} else {
				showToast(R.string.error_get_data);
			}
			progressBar.setVisibility(View.GONE);
		} else if(requestCode == 113) {

			// Custom data. A missing status returns without any message.
			apiAnalyticsCustom = null;
			if (object == null) {
				showToast(getString(R.string.network_error));
				return;
			} else if (object instanceof AnalyticsCustomData) {
				AnalyticsCustomData customData = (AnalyticsCustomData) object;
				if (customData.status == null) {
					return;
				}
				
				String errCd = Integer.toString(customData.status.getCode());
				if ("0".equals(errCd)) {

					setCustomData(customData.analytics);
					
				} else {
					showToast(customData.status.getMessage());
				}
			} else {
				showToast(R.string.error_get_data);
			}
			progressBar.setVisibility(View.GONE);
		}
		
		// Runs for every code that reaches the end, including codes not listed above.
		refreshComplete();
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Fills the custom action rows and one pie card per custom data set, turning each section on
	 * only when it has entries.
	 */
	private void setCustomData(AnalyticsCustomData.CustomAllData customData) {
		
		
		LinearLayout actionAddLay = (LinearLayout) subLay5.findViewById(R.id.action_add_lay);
		// Clears old rows first so a second response does not add rows on top of them.
		actionAddLay.removeAllViews();
		
		if (customData != null) {
			if (customData.action != null) {
				if (customData.action.size() > 0) {
					
					// resetMergeAdapter recreates this section as inactive, so an empty response
					// leaves it hidden after a refresh.
					mergeAdapter.setActive(subLay5, true);
					
					for (int i = 0; i < customData.action.size(); i++) {
						
						View actCtView = getLayoutInflater().inflate(R.layout.analytics_custom_lay_5_item, null);
						TextView nameTv = (TextView) actCtView.findViewById(R.id.action_name_tv);
						TextView countTv = (TextView) actCtView.findViewById(R.id.action_count_tv);
						
						nameTv.setText(customData.action.get(i).name);
						
						countTv.setText(TextUtil.commaSet(customData.action.get(i).count));
						
						actionAddLay.addView(actCtView);
					}
				}
			}
		}
		
		LinearLayout pieLay = (LinearLayout) subLay6.findViewById(R.id.custom_pie_lay);
		pieLay.removeAllViews();
		
		// Starts as an empty list, so a "more" button is never matched to pie data left from an
		// earlier response.
		customDataList = new ArrayList<AnalyticsCustomData.CustomDataObj>();
		
		if (customData != null) {
			if (customData.custom != null) {
				if (customData.custom.size() > 0) {
					
					customDataList = customData.custom;
					
					mergeAdapter.setActive(subLay6, true);
					
					for (int i = 0; i < customData.custom.size(); i++) {
						
						View pieCtView = getLayoutInflater().inflate(R.layout.analytics_custom_lay_6_item2, null);

						Button pieBt = (Button) pieCtView.findViewById(R.id.more_bt);
						// The button's tag holds the card's position, and the click looks it up in
						// customDataList at that time.
						pieBt.setTag(i);
						pieBt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int listTag = (Integer) v.getTag();
								goPieList(customDataList.get(listTag));

							}
						});
						
						
						//グラフタイトルのセット
						AnalyticsCustomData.CustomDataObj cusData = customData.custom.get(i);
						TextView graphTitleTv = (TextView) pieCtView.findViewById(R.id.chart_1_title);
						graphTitleTv.setText(cusData.title);
						
						int size2 = 0;

						// 5件以上の場合は5件目以降を「その他」にまとめる
						boolean isOther = false;
						
						// With five or more slices, legend slot 4 becomes an "other" bucket.
						// Indices 0..3 keep their own count, and every index from 4 upward is
						// summed into counts[4]. For counts 10, 8, 6, 4, 3 and 2 the slices are
						// 10, 8, 6, 4 and 5. With exactly five entries the bucket holds only the
						// fifth count, but it is still labelled as other.
						if (cusData.data.size() >= 5) {
							isOther = true;
							size2 = 5;
						} else {
							isOther = false;
							size2 = cusData.data.size();
						}

						// Sized to at most five, so slot 4 holds either the fifth entry or the
						// "other" total.
						int[] counts = new int[size2];
						String[] names = new String[size2];
						PieChart pie1 = (PieChart) pieCtView.findViewById(R.id.chart_1);
						
						int otherCount = 0;
						
						for (int i2 = 0; i2 < cusData.data.size(); i2++) {
							int count1 = cusData.data.get(i2).count;
							
							String key1 = cusData.data.get(i2).name;
							
							if (i2 >= 4 && isOther) {

								otherCount = otherCount + count1;
								
								names[4] = getString(R.string.other);
								counts[4] = otherCount;

								pieCtView.findViewById(R.id.color5_tv).setBackgroundColor(GraphUtil.colorsPattern2[4]);
								TextView  pname5Tv = (TextView) pieCtView.findViewById(R.id.name5_tv);
								pname5Tv.setText(names[4]);
								TextView  pcount5Tv = (TextView) pieCtView.findViewById(R.id.count5_tv);
								pcount5Tv.setText(TextUtil.commaSet(counts[4]));
							} else {
								// The first four entries each fill their own legend row with their
								// own color from GraphUtil.colorsPattern2.
								counts[i2] = count1;
								names[i2] = key1;
								
								
								switch (i2) {
								case 0:
									pieCtView.findViewById(R.id.color1_tv).setBackgroundColor(GraphUtil.colorsPattern2[i2]);
									TextView  pname1Tv = (TextView) pieCtView.findViewById(R.id.name1_tv);
									pname1Tv.setText(key1);
									TextView  pcount1Tv = (TextView) pieCtView.findViewById(R.id.count1_tv);
									pcount1Tv.setText(TextUtil.commaSet(count1));
									break;

								case 1:
									pieCtView.findViewById(R.id.color2_tv).setBackgroundColor(GraphUtil.colorsPattern2[i2]);
									TextView  pname2Tv = (TextView) pieCtView.findViewById(R.id.name2_tv);
									pname2Tv.setText(key1);
									TextView  pcount2Tv = (TextView) pieCtView.findViewById(R.id.count2_tv);
									pcount2Tv.setText(TextUtil.commaSet(count1));
									break;

								case 2:
									pieCtView.findViewById(R.id.color3_tv).setBackgroundColor(GraphUtil.colorsPattern2[i2]);
									TextView  pname3Tv = (TextView) pieCtView.findViewById(R.id.name3_tv);
									pname3Tv.setText(key1);
									TextView  pcount3Tv = (TextView) pieCtView.findViewById(R.id.count3_tv);
									pcount3Tv.setText(TextUtil.commaSet(count1));
									break;

								case 3:
									pieCtView.findViewById(R.id.color4_tv).setBackgroundColor(GraphUtil.colorsPattern2[i2]);
									TextView  pname4Tv = (TextView) pieCtView.findViewById(R.id.name4_tv);
									pname4Tv.setText(key1);
									TextView  pcount4Tv = (TextView) pieCtView.findViewById(R.id.count4_tv);
									pcount4Tv.setText(TextUtil.commaSet(count1));
									break;

								case 4:
									pieCtView.findViewById(R.id.color5_tv).setBackgroundColor(GraphUtil.colorsPattern2[i2]);
									TextView  pname5Tv = (TextView) pieCtView.findViewById(R.id.name5_tv);
									pname5Tv.setText(key1);
									TextView  pcount5Tv = (TextView) pieCtView.findViewById(R.id.count5_tv);
									pcount5Tv.setText(TextUtil.commaSet(count1));
									break;

								}
							}
						}

						// The custom pies pass false as the last argument to setMultiPieChart; the
						// type pie in setPie2 passes true.
						pie1 = GraphUtil.setMultiPieChart(pie1, names, counts, false);
						
						Legend legend1 = pie1.getLegend();
						legend1.setPosition(Legend.LegendPosition.NONE);
						legend1.setXEntrySpace(7f);
						legend1.setYEntrySpace(5f);
						pie1.invalidate();
						
						pieLay.addView(pieCtView);
					}
				}
			}
		}
	}

	/**
	 * Opens the pie list screen with the whole data set in the PIE_DATA extra.
	 */
	private void goPieList(AnalyticsCustomData.CustomDataObj cdo) {
		Intent intent = new Intent(this, AnalyticsPieListActivity.class);
		intent.putExtra("PIE_DATA", cdo);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Lays out custom pies two per card, shows raw action counts without grouping commas, and
	 * keeps every slice instead of merging the smaller ones into "other".
	 */
	private void setCustomDataBk(AnalyticsCustomData.CustomAllData customData) {
		
		
		LinearLayout actionAddLay = (LinearLayout) subLay5.findViewById(R.id.action_add_lay);
		actionAddLay.removeAllViews();
		
		if (customData != null) {
			if (customData.action != null) {
				if (customData.action.size() > 0) {
					
					mergeAdapter.setActive(subLay5, true);
					
					for (int i = 0; i < customData.action.size(); i++) {
						
						View actCtView = getLayoutInflater().inflate(R.layout.analytics_custom_lay_5_item, null);
						TextView nameTv = (TextView) actCtView.findViewById(R.id.action_name_tv);
						TextView countTv = (TextView) actCtView.findViewById(R.id.action_count_tv);
						nameTv.setText(customData.action.get(i).name);
						countTv.setText(String.valueOf(customData.action.get(i).count));
						
						actionAddLay.addView(actCtView);
					}
				}
			}
		}
		
		LinearLayout pieLay = (LinearLayout) subLay6.findViewById(R.id.custom_pie_lay);
		pieLay.removeAllViews();
		
		if (customData != null) {
			if (customData.custom != null) {
				if (customData.custom.size() > 0) {
					
					
					mergeAdapter.setActive(subLay6, true);
					
					// 1行に2つずつグラフを並べる
					int customSize = (customData.custom.size() == 1) ? 1 : customData.custom.size() % 2 + customData.custom.size() / 2;
					
					
					int count1 = 0;
					
					for (int i = 0; i < customSize; i++) {
						
						View pieCtView = getLayoutInflater().inflate(R.layout.analytics_custom_lay_6_item, null);
						
						//グラフタイトルのセット
						AnalyticsCustomData.CustomDataObj cusData = customData.custom.get(count1++);
						TextView graphTitleTv = (TextView) pieCtView.findViewById(R.id.chart_1_title);
						graphTitleTv.setText(cusData.title);
						
						
						int[] counts = new int[cusData.data.size()];
						String[] names = new String[cusData.data.size()];
						PieChart pie1 = (PieChart) pieCtView.findViewById(R.id.chart_1);
						
						for (int i2 = 0; i2 < cusData.data.size(); i2++) {
							int count1_2 = cusData.data.get(i2).count;
							String key1_2 = cusData.data.get(i2).name;
							
							counts[i2] = count1_2;
							names[i2] = key1_2;
						}
						
						pie1 = GraphUtil.setMultiPieChart(pie1, names, counts, true);
						
						Legend legend1 = pie1.getLegend();
						legend1.setPosition(Legend.LegendPosition.NONE);
						legend1.setXEntrySpace(7f);
						legend1.setYEntrySpace(5f);
						pie1.invalidate();
						
						// The second pie takes the next index. With an odd count the last card's
						// lookup goes past the end and throws, and the catch hides chart_2_lay.
						// With 3 pies the cards show (0, 1) and then (2) alone.
						try {
							//グラフタイトルのセット
							AnalyticsCustomData.CustomDataObj cusData2 = customData.custom.get(count1++);
						
						
							TextView graphTitleTv2 = (TextView) pieCtView.findViewById(R.id.chart_2_title);
							graphTitleTv2.setText(cusData2.title);
							
							
							int[] counts2 = new int[cusData2.data.size()];
							String[] names2 = new String[cusData2.data.size()];
							PieChart pie2 = (PieChart) pieCtView.findViewById(R.id.chart_2);
							
							for (int i2 = 0; i2 < cusData2.data.size(); i2++) {
								int count1_2 = cusData2.data.get(i2).count;
								String key1_2 = cusData2.data.get(i2).name;
								
								counts2[i2] = count1_2;
								names2[i2] = key1_2;
							}
							
							pie2 = GraphUtil.setMultiPieChart(pie2, names2, counts2, true);
							
							Legend legend2 = pie2.getLegend();
							legend2.setPosition(Legend.LegendPosition.NONE);
							legend2.setXEntrySpace(7f);
							legend2.setYEntrySpace(5f);
							pie2.invalidate();
						} catch (Exception e) {
							pieCtView.findViewById(R.id.chart_2_lay).setVisibility(View.GONE);
						}
						
						pieLay.addView(pieCtView);
					}
				}
				
			}
		}
	}
 
	/**
	 * Fills the OS pie and its three legend rows. When every count is zero, it only hides the
	 * spinner and leaves the chart and rows as they were.
	 */
	private void setBarOs(AnalyticsPlatformData.Platform platform) {
		
		devicePb.setVisibility(View.GONE);
		
		if (platform.and + platform.ios + platform.oth == 0) {
			return;
		}
		
		
		if (platform.and + platform.ios + platform.oth > 0) {
			deviceCountListIv.setVisibility(View.VISIBLE);
		} else {
			deviceCountListIv.setVisibility(View.GONE);
		}
		
		
		// The names follow the legend color order set in resetMergeAdapter: Android, iOS, other.
		String[] names = new String[] {getString(R.string.sub_type_switch_android), getString(R.string.sub_type_switch_ios), getString(R.string.sub_type_switch_other)};
		
		String vals1 = String.valueOf(platform.and);
		String vals2 = String.valueOf(platform.ios);
		String vals3 = String.valueOf(platform.oth);
		int[] values = new int[]{platform.and, platform.ios, platform.oth};
		String percent1 = "", percent2 = "", percent3 = "";

		int allCount = platform.and + platform.ios + platform.oth;
		
		// Each percentage comes from TextUtil.piePercent with the three-way total and the part,
		// both as strings.
		percent1 = TextUtil.piePercent(String.valueOf(allCount), vals1);
		percent2 = TextUtil.piePercent(String.valueOf(allCount), vals2);
		percent3 = TextUtil.piePercent(String.valueOf(allCount), vals3);

		osCount1Tv.setText(TextUtil.commaSet(platform.and) + String.format(getString(R.string.percent), percent1));
		osCount2Tv.setText(TextUtil.commaSet(platform.ios) +  String.format(getString(R.string.percent), percent2));
		osCount3Tv.setText(TextUtil.commaSet(platform.oth) +  String.format(getString(R.string.percent), percent3));
		
		pieChartOs = GraphUtil.setMultiPieChart(pieChartOs, names, values, false);
		Legend legend = pieChartOs.getLegend();
		legend.setPosition(Legend.LegendPosition.NONE);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(5f);
		pieChartOs.invalidate();
		
	}
	
	/**
	 * Device UTC offset in whole hours; integer division truncates, so UTC+9 gives 32400000 / 1000
	 * / 60 / 60 = 9, and UTC+5:30 gives 19800000 ms, which becomes 5.
	 */
	private int getTimeZoneOffset() {
		  TimeZone tz = TimeZone.getDefault();
		  Date now = new Date();
		  int offsetFromUtc = tz.getOffset(now.getTime()) / 1000 /60 / 60; // 時刻の差(時間）
		  return offsetFromUtc;
	}
	
	/**
	 * Builds the bar labels and values for the current mode, draws the type and locale sections
	 * and the bars, and then starts the secondary requests. The matching response field must
	 * already be set.
	 */
	private void setData() {

    	String[] mValues = new String[0];
		String[] mTimes = new String[0];
		

		if (individualMode == 0) {

			List<AnalyticsDetailData.AnalyticsDetailDate> dList = null;
			// Day mode takes the content or tag entry from the last detail response; its
			// total_count feeds the type pie and total_count_locale feeds the locale rows.
			if ("1".equals(type)) {
				dList = analyticsDataContent.dates;
				setPie2(analyticsDataContent.total_count);
				setListLocale(analyticsDataContent.total_count_locale);
			} else {
				dList = analyticsData.dates;
				setPie2(analyticsData.total_count);
				setListLocale(analyticsData.total_count_locale);
			}

			if (dList == null || dList.size() == 0) {
				mValues = new String[0];
				mTimes = new String[0];
			} else {
				mValues = new String[dList.size()];
				mTimes = new String[dList.size()];


				// nowMonth is a static field of AnalyticsDetailData. It is set back to blank
				// before the loop formats each date label.
				AnalyticsDetailData.nowMonth = "";
				for (int i = 0; i < dList.size(); i++) {
					// Bar labels are the formatted dates and bar values are the day counts as
					// strings.
					mValues[i] = dList.get(i).getFormatDateGraph();
					mTimes[i] = String.valueOf(dList.get(i).count);
				}

			}
		} else if (individualMode == 1) {
			unitListHour.clear();
			
			// For each of the 24 hours, DateUtil.getUnitData gets the device's hour offset
			// together with the hour index.
			int oftset = getTimeZoneOffset();
			
			for (int i = 0; i < 24; i++) {
				unitListHour.add(DateUtil.getUnitData(aDataHour.hour_data, oftset, i));
			}
			
			mValues = new String[unitListHour.size()];
			mTimes = new String[unitListHour.size()];

			int itemCount = 0;

			// An hour's bar label comes from DateUtil.mTimes and its value is the sum of its unit
			// counts, so units "3" and "5" give "8". Every count string must parse as an int.
			for (int i = 0; i < unitListHour.size(); i++) {
				mValues[i] = DateUtil.mTimes[i];

				itemCount = 0;

				for (int i2 = 0; i2 < unitListHour.get(i).size(); i2++) {
					itemCount = itemCount + Integer.parseInt(unitListHour.get(i).get(i2).count);
				}

				mTimes[i] = String.valueOf(itemCount);
			}
			
			setPie2(aDataHour.total);
			setListLocale(aDataHour.total_count_locale);
			
		} else if (individualMode == 2) {
			
			unitListMinute.clear();
			
			getTimeZoneOffset();
			
			// Sixty minute buckets are added in order from _0 to _59, so bar index i is minute i.
			unitListMinute.add(aDataMinute.minute_data._0);
			unitListMinute.add(aDataMinute.minute_data._1);
			unitListMinute.add(aDataMinute.minute_data._2);
			unitListMinute.add(aDataMinute.minute_data._3);
			unitListMinute.add(aDataMinute.minute_data._4);
			unitListMinute.add(aDataMinute.minute_data._5);
			unitListMinute.add(aDataMinute.minute_data._6);
			unitListMinute.add(aDataMinute.minute_data._7);
			unitListMinute.add(aDataMinute.minute_data._8);
			unitListMinute.add(aDataMinute.minute_data._9);
			unitListMinute.add(aDataMinute.minute_data._10);
			unitListMinute.add(aDataMinute.minute_data._11);
			unitListMinute.add(aDataMinute.minute_data._12);
			unitListMinute.add(aDataMinute.minute_data._13);
			unitListMinute.add(aDataMinute.minute_data._14);
			unitListMinute.add(aDataMinute.minute_data._15);
			unitListMinute.add(aDataMinute.minute_data._16);
			unitListMinute.add(aDataMinute.minute_data._17);
			unitListMinute.add(aDataMinute.minute_data._18);
			unitListMinute.add(aDataMinute.minute_data._19);
			unitListMinute.add(aDataMinute.minute_data._20);
			unitListMinute.add(aDataMinute.minute_data._21);
			unitListMinute.add(aDataMinute.minute_data._22);
			unitListMinute.add(aDataMinute.minute_data._23);
			unitListMinute.add(aDataMinute.minute_data._24);
			unitListMinute.add(aDataMinute.minute_data._25);
			unitListMinute.add(aDataMinute.minute_data._26);
			unitListMinute.add(aDataMinute.minute_data._27);
			unitListMinute.add(aDataMinute.minute_data._28);
			unitListMinute.add(aDataMinute.minute_data._29);
			unitListMinute.add(aDataMinute.minute_data._30);
			unitListMinute.add(aDataMinute.minute_data._31);
			unitListMinute.add(aDataMinute.minute_data._32);
			unitListMinute.add(aDataMinute.minute_data._33);
			unitListMinute.add(aDataMinute.minute_data._34);
			unitListMinute.add(aDataMinute.minute_data._35);
			unitListMinute.add(aDataMinute.minute_data._36);
			unitListMinute.add(aDataMinute.minute_data._37);
			unitListMinute.add(aDataMinute.minute_data._38);
			unitListMinute.add(aDataMinute.minute_data._39);
			unitListMinute.add(aDataMinute.minute_data._40);
			unitListMinute.add(aDataMinute.minute_data._41);
			unitListMinute.add(aDataMinute.minute_data._42);
			unitListMinute.add(aDataMinute.minute_data._43);
			unitListMinute.add(aDataMinute.minute_data._44);
			unitListMinute.add(aDataMinute.minute_data._45);
			unitListMinute.add(aDataMinute.minute_data._46);
			unitListMinute.add(aDataMinute.minute_data._47);
			unitListMinute.add(aDataMinute.minute_data._48);
			unitListMinute.add(aDataMinute.minute_data._49);
			unitListMinute.add(aDataMinute.minute_data._50);
			unitListMinute.add(aDataMinute.minute_data._51);
			unitListMinute.add(aDataMinute.minute_data._52);
			unitListMinute.add(aDataMinute.minute_data._53);
			unitListMinute.add(aDataMinute.minute_data._54);
			unitListMinute.add(aDataMinute.minute_data._55);
			unitListMinute.add(aDataMinute.minute_data._56);
			unitListMinute.add(aDataMinute.minute_data._57);
			unitListMinute.add(aDataMinute.minute_data._58);
			unitListMinute.add(aDataMinute.minute_data._59);

			
			mValues = new String[unitListMinute.size()];
			mTimes = new String[unitListMinute.size()];

			int itemCount = 0;

			for (int i = 0; i < unitListMinute.size(); i++) {
				// Labels come from DateUtil.mMinutes, and values are summed the same way as the
				// hourly ones.
				mValues[i] = DateUtil.mMinutes[i];

				itemCount = 0;

				for (int i2 = 0; i2 < unitListMinute.get(i).size(); i2++) {
					itemCount = itemCount + Integer.parseInt(unitListMinute.get(i).get(i2).count);
				}

				mTimes[i] = String.valueOf(itemCount);
			}
			setPie2(aDataMinute.total);
			setListLocale(aDataMinute.total_count_locale);
		}
		
		
		// Drawn after the type and locale sections so that setBar's day mode can overwrite start
		// and end before the secondary requests and any bar tap read them.
		setBar(mValues, mTimes);

		// Only an aggregate search with a blank or "0" id calls getAnalytics.
		if (TextUtil.stringIsNullOrBlank(searchId) || "0".equals(searchId)) {
			getAnalytics();
		}
		// The secondary requests are chained to a successful main response, so they go out again
		// after every reload. The custom request does nothing for content searches.
		getAnalyticsPlatform();
		getAnalyticsCustom();
		getAnalyticsUser();
		
		setHomeBackButton();
	}

	/**
	 * Fills the access type pie, the total count and up to five legend rows. It also builds cdo so
	 * the list icon can open every entry in AnalyticsPieListActivity.
	 */
	private void setPie2(List<AnalyticsTotalCountTypeData> typeList) {
		
		// The list icon stays hidden unless the total turns out positive. An empty or null list
		// sets the total to "0" and returns.
		typeListIv.setVisibility(View.GONE);
		
		if(typeList == null || typeList.size() == 0){
			allCountTv.setText("0");
			return;
		}
		
		int size = typeList.size();
		String[] names = new String[size];
		int[] values = new int[typeList.size()];

		AnalyticsCustomData acd = new AnalyticsCustomData();
		
		cdo = acd.new CustomDataObj();
		List<AnalyticsCustomData.CustomDataUnitObj> cList2 = new ArrayList<AnalyticsCustomData.CustomDataUnitObj>();
		AnalyticsCustomData.CustomDataUnitObj cduo = null;
		
		int allCount = 0;
		
		// A count that fails to parse becomes 0 and is left out of the total. For counts "4", "x"
		// and "6" the values are 4, 0 and 6 and the total is 10.
		for (int i = 0; i < typeList.size(); i++) {
			names[i] = typeList.get(i).name;
			
			cduo = acd.new CustomDataUnitObj();
			cduo.name = typeList.get(i).name;

	        try{
				values[i] = Integer.parseInt(typeList.get(i).count);
				allCount = allCount + Integer.parseInt(typeList.get(i).count);
				cduo.count = values[i];
			}catch(Exception e){
				values[i] = 0;
				cduo.count = 0;
			}
			
	        cList2.add(cduo);
		}
		
		cdo.data = cList2;
		
		cdo.title = getString(R.string.access_type);
		
		if (allCount > 0) {
			typeListIv.setVisibility(View.VISIBLE);
			typeListIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click does nothing when cdo has no data.
					if (cdo == null) {
						return ;
					} else if (cdo.data == null) {
						return ;
					} else if (cdo.data.size() <= 0) {
						return ;
					}
					
					goPieList(cdo);
				}
			});
		}
		
		allCountTv.setText(TextUtil.commaSet(allCount));
		
		// The cases have no breaks on purpose, so each one falls through to the lower rows. Size 3
		// fills rows 3, 2 and 1, and anything from 5 upward fills all five rows. Entries past the
		// fifth still reach the pie chart through names and values, but they get no legend row
		// here.
		switch (size >= 5 ? 5 : size) {
		case 5:
			String percent5 = "";
			percent5 = TextUtil.piePercent(String.valueOf(allCount), String.valueOf(values[4]));

			typeCount5Tv.setText(TextUtil.commaSet(values[4]) + String.format(getString(R.string.percent), percent5));
			typeName5Tv.setText(String.valueOf(names[4]));
			typeColor5Tv.setBackgroundColor(GraphUtil.colorsPattern3[4]);
		case 4:
			String percent4 = "";
			percent4 = TextUtil.piePercent(String.valueOf(allCount), String.valueOf(values[3]));

			typeCount4Tv.setText(TextUtil.commaSet(values[3]) + String.format(getString(R.string.percent), percent4));
			typeName4Tv.setText(String.valueOf(names[3]));
			typeColor4Tv.setBackgroundColor(GraphUtil.colorsPattern3[3]);
		case 3:
			String percent3 = "";
			percent3 = TextUtil.piePercent(String.valueOf(allCount), String.valueOf(values[2]));

			typeCount3Tv.setText(TextUtil.commaSet(values[2]) + String.format(getString(R.string.percent), percent3));
			typeName3Tv.setText(String.valueOf(names[2]));
			typeColor3Tv.setBackgroundColor(GraphUtil.colorsPattern3[2]);
		case 2:
			String percent2 = "";
			percent2 = TextUtil.piePercent(String.valueOf(allCount), String.valueOf(values[1]));

			typeCount2Tv.setText(TextUtil.commaSet(values[1]) + String.format(getString(R.string.percent), percent2));
			typeName2Tv.setText(String.valueOf(names[1]));
			typeColor2Tv.setBackgroundColor(GraphUtil.colorsPattern3[1]);
		case 1:
			String percent1 = "";
			percent1 = TextUtil.piePercent(String.valueOf(allCount), String.valueOf(values[0]));

			typeCount1Tv.setText(TextUtil.commaSet(values[0]) + String.format(getString(R.string.percent), percent1));
			typeName1Tv.setText(String.valueOf(names[0]));
			typeColor1Tv.setBackgroundColor(GraphUtil.colorsPattern3[0]);
		default:
			break;
		}
		
		
		
		pieChartType = GraphUtil.setMultiPieChart(pieChartType, names, values, true);
		Legend legend = pieChartType.getLegend();
		legend.setPosition(Legend.LegendPosition.NONE);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(5f);
		pieChartType.invalidate();
		
	}
	
	/**
	 * Fills the locale rows through fall-through cases and wires the list icon to the locale
	 * dialog. The list is sorted in place by LocaleListComparator, so the dialog receives the same
	 * order.
	 */
	private void setListLocale(final List<AnalyticsTotalCountLocaleData> localeList) {

		if (localeList == null || localeList.size() == 0) {
			return;
		}
		
		
		AnalyticsUtil util = new AnalyticsUtil();
		
		Collections.sort(localeList, util.new LocaleListComparator());
		
		int size = localeList.size();
		
		// Each matched case also fills every lower row; a list of 3 fills rows 3, 2 and 1.
		switch (size >= 7 ? 6 : size) {
		case 7:
			localeTitle7Tv.setText(getString(Util.getLocaleResId(localeList.get(6).locale)));
			localeCount7Tv.setText(localeList.get(6).getCountWithComma());
		case 6:
			localeTitle6Tv.setText(getString(Util.getLocaleResId(localeList.get(5).locale)));
			localeCount6Tv.setText(localeList.get(5).getCountWithComma());
		case 5:
			localeTitle5Tv.setText(getString(Util.getLocaleResId(localeList.get(4).locale)));
			localeCount5Tv.setText(localeList.get(4).getCountWithComma());
		case 4:
			localeTitle4Tv.setText(getString(Util.getLocaleResId(localeList.get(3).locale)));
			localeCount4Tv.setText(localeList.get(3).getCountWithComma());
		case 3:
			localeTitle3Tv.setText(getString(Util.getLocaleResId(localeList.get(2).locale)));
			localeCount3Tv.setText(localeList.get(2).getCountWithComma());
		case 2:
			localeTitle2Tv.setText(getString(Util.getLocaleResId(localeList.get(1).locale)));
			localeCount2Tv.setText(localeList.get(1).getCountWithComma());
		case 1:
			localeTitle1Tv.setText(getString(Util.getLocaleResId(localeList.get(0).locale)));
			localeCount1Tv.setText(localeList.get(0).getCountWithComma());
		default:
			break;
		}
		
		if (size > 0) {
			localeListIv.setVisibility(View.VISIBLE);
		} else {
			localeListIv.setVisibility(View.GONE);
		}
		
		// The listener holds on to this call's list, so the dialog shows the locales from the
		// latest response.
		localeListIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLocaleCountListDialog(localeList);
			}
		});
		
	}
	
	/**
	 * Opens the locale dialog once; a second tap while it is showing does nothing.
	 */
	private void showLocaleCountListDialog(List<AnalyticsTotalCountLocaleData> localeList) {
		if (alcDialog != null && alcDialog.isShowing()) {
			return;
		}
		
		
		String start = "";
		String end = "";

		
		// With no term, the dialog gets blank bounds and a label built from the display dates;
		// otherwise it gets the RFC bounds.
		if (term != 0) {
			start = startRfc2822;
			end = endRfc2822;
		} else {
			termDisp = this.start + getString(R.string.hyphen) + this.end;
		}
		
		
		// allCountTv was filled through commaSet, so its grouping commas are removed before parsing.
		String countStr = allCountTv.getText().toString();

		// An unparsable total leaves count at 0; "1,234" becomes 1234.
		int count = 0;
		
		try {
			count = Integer.parseInt(countStr.replace(",", "").trim());
		} catch (NumberFormatException e) {}
		
		alcDialog = new AnalyticsLocaleCountDialog(this, type, searchType, searchId, 
				searchTag, searchName, searchLabel, searchLabelId, searchKeyword, termDisp, start, end, localeList, count);
		alcDialog.show();
	}

	/**
	 * Draws the user pie with GraphUtil.setUserPieChart, hides its legend and its spinner.
	 */
	private void setPieUser(int[] datas) {
		
		
		pieChartUser = GraphUtil.setUserPieChart(this, pieChartUser, datas);
		Legend legend = pieChartUser.getLegend();
		legend.setPosition(Legend.LegendPosition.NONE);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(5f);
		pieChartUser.invalidate();
		uuPb.setVisibility(View.GONE);
		
	}

	@Override
	public void onClick(View v) {

		// Handles clicks from the header views registered in resetMergeAdapter.
		switch (v.getId()) {
		case R.id.clear_iv:
			clearIv();
			break;
		case R.id.sort_ib:
			sort();
			break;

		case R.id.device_list_iv:
			showDeviceCountListDialog();
			break;
		case R.id.tag_content_lay:
			goDetail();
			break;
			
		default:
			break;
		}

	}
	
	/**
	 * Opens the device count dialog once, with the same search, bounds and adOption filters as the
	 * OS pie.
	 */
	private void showDeviceCountListDialog() {
		if (adcDialog != null && adcDialog.isShowing()) {
			return;
		}
		
		String start = "";
		String end = "";

		
		// The same bounds rule as the locale dialog: blank bounds and a display label for term 0,
		// the RFC bounds otherwise.
		if (term != 0) {
			start = startRfc2822;
			end = endRfc2822;
		} else {
			termDisp = this.start + getString(R.string.hyphen) + this.end;
		}
		
		
		adcDialog = new AnalyticsDeviceCountDialog(this, type, searchType, searchId, 
				searchTag, searchName, searchLabel, searchLabelId, searchKeyword, termDisp, start, end, adOption);
		adcDialog.show();
	}

	/**
	 * The info row opens the content or plate detail screen. It does nothing when no content id is
	 * set ("0" counts as none) or the tag is blank.
	 */
	private void goDetail() {
		if ("1".equals(type)) {
			if (TextUtil.stringIsNullOrBlank(contentId) || "0".equals(contentId)) {
				
			} else {
				Intent intent = new Intent(this, ContentDetailActivity.class);
				intent.putExtra("ID", contentId);

				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else {
			if (TextUtil.stringIsNullOrBlank(searchTag)) {
				
			} else {
				Intent intent = new Intent(this, TagDetailActivity.class);
				intent.putExtra("PLATE_ID", searchTag);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		
	}

	/**
	 * Clears the selected tag or content and the label and keyword filter, then reloads. searchTag
	 * and searchId stay unchanged.
	 */
	private void clearIv() {
				
		tag = "";
		plateName = "";
		contentId = "";
		contentName = "";
		
		searchLabel = "";
		searchLabelId = "";
		searchKeyword = "";

		refreshList();
	}
	
	/**
	 * Switches between the two order strings and reloads the whole screen with the new order.
	 */
	private void sort() {
		if (" asc ".equals(orderBy)) {
			orderBy = " desc ";
		} else {
			orderBy = " asc ";
		}
		
		refreshList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added here; returning true still displays the menu.
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up arrow cancels the main request and closes the screen. True is returned for every
		// item.
		switch (item.getItemId()) {
			case android.R.id.home:
				apiCancel();
				finish();
				break;
		}
		return true;
	}

	/**
	 * Checks, in order, the history redirect, the finish flag, NFC foreground dispatch and any
	 * pending plate read.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (fromHistoryCheck()) {
			return;
		}
		
		// Another screen can set this flag so this one cancels its main request and closes when it
		// comes back to the front.
		if (RefreshFlags.analyticsIndividual) {
			RefreshFlags.analyticsIndividual = false;
			apiCancel();
			finish();
		}

		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}

		String rData = TempData.readData;
		String rUid = TempData.readUid;

		// When both a read payload and a uid are waiting in TempData, they are consumed before the
		// plate detail opens, so they are handled only once.
		if (!TextUtil.stringIsNullOrBlank(rData) && !TextUtil.stringIsNullOrBlank(rUid)) {
			TempData.readData = "";
			TempData.readUid = "";
			apiCancel();
			showPlateDetail(rData, rUid);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the main request and finishes. Other keys return false without calling the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			apiCancel();
			finish();
			return true;
		}
		
		return false;
	}
	

	/**
	 * Looks only at the main request; the user, platform and custom requests do not block checkbox
	 * changes.
	 */
	private boolean isApisRunning() {
		return isApiRunning(apiAnalytics);
	}
	

	/**
	 * Cancels only the main request and clears its field.
	 */
	private void apiCancel() {
		if (isApiRunning(apiAnalytics)) {
			apiAnalytics.cancel(true);
			apiAnalytics = null;
		}
	}
	

	/**
	 * Refreshes the row adapter after a page arrives, creating it the first time, and shows the
	 * sort icon that matches orderBy.
	 */
	private void createList() {
		if ("0".equals(type)) {
			if (tagListAdapter == null) {
				tagListAdapter = new AnalyticsTagListAdapter(AnalyticsIndividualActivity.this, 0, mainList, 0, orderBy);
				mergeAdapter.addAdapter(tagListAdapter);
				listView.setAdapter(mergeAdapter);
			} else {
				tagListAdapter.setAllCount(totalNumber);
				tagListAdapter.notifyDataSetChanged();
				mergeAdapter.notifyDataSetChanged();
			}
		} else {
			if (bookmarkListAdapter == null) {
				bookmarkListAdapter = new AnalyticsBookmarkListAdapter(AnalyticsIndividualActivity.this, 0, mainContentList, 0, orderBy);
				mergeAdapter.addAdapter(bookmarkListAdapter);
				listView.setAdapter(mergeAdapter);
			} else {
				bookmarkListAdapter.setAllCount(totalNumber);
				bookmarkListAdapter.notifyDataSetChanged();
				mergeAdapter.notifyDataSetChanged();
			}
		}
		
		if (" asc ".equals(orderBy)) {
			sortIb.setImageResource(R.drawable.menu_sort_2);
		} else {
			sortIb.setImageResource(R.drawable.menu_sort);
				
		}
	}
	
	private void getAnalytics() {
	}

	/**
	 * Draws the bars and, in day mode, overwrites start and end with the first and last bar dates.
	 * Tapping a bar calls goNext.
	 */
	private void setBar(String[] mValues, String[] mTimes) {

		barChart = GraphUtil.setDefaultBarChart(barChart, mValues, mTimes);
		
		float zoomValue = 1f;

		// Zoom is applied only outside minute mode.
		if (individualMode != 2) {
			// 1ヶ月を超える場合は拡大表示する
			if (mValues.length > 31) {
				// The formula reduces to 0.05 times the number of bars, so 60 days zoom to 3.0 and
				// 90 days to 4.5; up to 31 bars keep a zoom of 1.
				zoomValue = (( mValues.length + mValues.length ) - mValues.length * 1.5f) / 10f;
			} else {
				zoomValue = 1f;
			}
			
			barChart.zoom(zoomValue, 1.0f, 0.0f, 0.0f);
		}
		
		Legend legend = barChart.getLegend();
		legend.setPosition(Legend.LegendPosition.NONE);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(5f);

		YLabels yl = barChart.getYLabels();
		yl.setPosition(YLabels.YLabelPosition.LEFT);
		yl.setLabelCount(5);
		yl.setFormatter(new CustomValueFormatter());

		barChart.setValueFormatter(new CustomValueFormatter());
		
		// Long charts are centered now and again after a delay through centerViewPort.
		if (mValues.length > 31) {
			barChart.centerViewPort(mTimes.length, 0);
			centerViewPort(mTimes.length);
		}
		
		barChart.invalidate();
		
		barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			
			@Override
			public void onValueSelected(Entry entry, int dataSetIndex) {
				goNext(entry);
			}
			
			@Override
			public void onNothingSelected() {
				
			}
		});

		// In day mode the graph's first and last dates overwrite start and end as yyyy/MM/dd
		// strings taken from the first 10 characters. With no dates (no bars) they stay as they
		// are.
		if (individualMode == 0 && mValues.length > 0) {

			// The first and last dates come from the same list setData used for the bars.
			AnalyticsDetailData.AnalyticsDetailDate first = null;
			AnalyticsDetailData.AnalyticsDetailDate last = null;
			if ("1".equals(type)) {
				first = analyticsDataContent.dates.get(0);
				last = analyticsDataContent.dates.get(analyticsDataContent.dates.size() - 1);
			} else {
				first = analyticsData.dates.get(0);
				last = analyticsData.dates.get(analyticsData.dates.size() - 1);
			}

			first.getFormatDate().substring(0, 10);
			getString(R.string.hyphen);
			last.getFormatDate().substring(0, 10);

			start = first.getFormatDate().substring(0, 10);
			end = last.getFormatDate().substring(0, 10);
		}
	}

	
	/**
	 * Centers the chart again 300 ms later, after layout. The runnable then clears every pending
	 * callback on _handler.
	 */
	private void centerViewPort(final int sisze) {
		_handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				barChart.centerViewPort(sisze, 0);
				_handler.removeCallbacksAndMessages(null);
			}
		}, 300);
		
	}
	
	/**
	 * Opens the next finer screen for the tapped bar: a day opens the hourly screen and an hour
	 * opens the per-minute screen. Taps in minute mode do nothing.
	 */
	private void goNext(Entry entry) {
		if (individualMode == 0) {
			Intent intent = new Intent(this, AnalyticsEveryHourActivity.class);
			intent.putExtra("SEARCH_DETAIL_OPTION", adOption);

			if ("1".equals(type)) {
				// The bar index is used as the index into the day list, and a day whose count is
				// zero or below does not navigate.
				AnalyticsDetailData.AnalyticsDetailDate date = analyticsDataContent.dates.get(entry.getXIndex());

				if (date.count <= 0) {
					return;
				}

				intent.putExtra("TYPE", "1");
				intent.putExtra("TAG", "");
				intent.putExtra("PLATE_NAME", "");

				intent.putExtra("CONTENT_ID", searchId);
				intent.putExtra("CONTENT_NAME", searchName);

				// The tapped day's first 10 characters serve as the start date, the end date and
				// the label.
				intent.putExtra("START_DATE", date.getFormatDate().substring(0, 10));
				intent.putExtra("END_DATE", date.getFormatDate().substring(0, 10));
				intent.putExtra("DATE", date.getFormatDate().substring(0, 10));

			} else {
				AnalyticsDetailData.AnalyticsDetailDate date = analyticsData.dates.get(entry.getXIndex());

				if (date.count <= 0) {
					return;
				}

				intent.putExtra("TYPE", "0");
				
				intent.putExtra("TAG", searchTag);
				intent.putExtra("PLATE_NAME", searchName);

				intent.putExtra("CONTENT_ID", "");
				intent.putExtra("CONTENT_NAME", "");

				intent.putExtra("START_DATE", date.getFormatDate().substring(0, 10));
				intent.putExtra("END_DATE", date.getFormatDate().substring(0, 10));
				intent.putExtra("DATE", date.getFormatDate().substring(0, 10));

			}

			intent.putExtra("SEARCH_TYPE", searchType);
			intent.putExtra("LABEL_ID", searchLabelId);
			intent.putExtra("LABEL", searchLabel);
			intent.putExtra("KEYWORD", searchKeyword);

			intent.putExtra("ANALYTICS_TERM_ID", term);
			
			// With no term, the detail range runs from the start display date to the end of today.
			// Otherwise start and end are passed on, which setBar has already set to the first and
			// last bar dates in day mode.
			if (term == 0) {
				String st = DateUtil.getDateRfc2822Start(start);
				String en = DateUtil.getDateRfc2822End();

				intent.putExtra("DET_START_DATE", st);
				intent.putExtra("DET_END_DATE",en);
				
			} else {
				intent.putExtra("DET_START_DATE", start);
				intent.putExtra("DET_END_DATE", end);
			}
			// The label covers the whole range shown on this screen, not just the tapped day.
			termDisp = start + getString(R.string.hyphen) + end;
			intent.putExtra("ANALYTICS_TERM", termDisp);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (individualMode == 1) {
			// Looks at the tapped hour's units. A count that fails to parse ends the method
			// without navigating, and only an hour with a non-zero unit opens the minute screen.
			List<AnalyticsEveryHourData.Unit> dList = unitListHour.get(entry.getXIndex());
			boolean isData = false;
			int itemCount = 0;
			for (int i = 0; i < dList.size(); i++) {
				try{
					itemCount = Integer.parseInt(dList.get(i).count);
				} catch(Exception e) {
					return;
				}
				if (itemCount != 0) {
					isData = true;
				}
			}
			
			
			Intent intent = new Intent(this, AnalyticsEveryMinuteActivity.class);
			intent.putExtra("SEARCH_DETAIL_OPTION", adOption);

			if (isData) {
				// The minute range is derived from startB with offsets of index times 60 and index
				// times 60 plus 59, with 59 as the last argument, so bar 3 uses 180 and 239.
				String start = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB, entry.getXIndex() * 60, 0);
				String end = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB, entry.getXIndex() * 60 + 59, 59);
				
				String start2 = DateUtil.convertRfc2822toDateAddTz("", start);
				String end2 = DateUtil.convertRfc2822toDateAddTz("", end);


				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("TYPE", type);
				intent.putExtra("SEARCH_TYPE", searchType);
				
				if ("0".equals(type)) {
					intent.putExtra("TAG", searchTag);
					intent.putExtra("PLATE_NAME", plateName);
				} else {
					intent.putExtra("CONTENT_ID", searchId);
					intent.putExtra("CONTENT_NAME", contentName);
					
				}
				
				intent.putExtra("START_TIME", start);
				intent.putExtra("END_TIME", end);
				
				// The day-level display dates are passed along separately from the exact
				// START_TIME and END_TIME of the hour.
				intent.putExtra("START_DATE", this.start);
				intent.putExtra("END_DATE", this.end);
				// The label is start2 with ":00:00" shortened to ":00", a hyphen, and characters
				// 11 to 15 of end2, which in a yyyy/MM/dd HH:mm:ss string is the HH:mm part.
				intent.putExtra("DATE", start2.replace(":00:00", ":00") + getString(R.string.hyphen) + end2.substring(11, 16));
				
				intent.putExtra("ANALYTICS_TERM", termDisp);
				
				intent.putExtra("LABEL_ID", searchLabelId);
				intent.putExtra("LABEL", searchLabel);
				intent.putExtra("KEYWORD", searchKeyword);
				
				startActivity(intent);
			}
		}
	}

}
