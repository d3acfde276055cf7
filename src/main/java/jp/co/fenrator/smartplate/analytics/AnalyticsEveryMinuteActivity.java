/*
 * Shows per-minute access analytics as one scrolling ListView. A MergeAdapter stacks header views
 * above a paged tag or content list: OS and user-type filter checkboxes, an active count, the
 * selection info, a per-minute bar chart, type, user and OS pies, the top locales, and custom
 * actions and pies. refreshList checks the filters, resets paging, rebuilds every header and
 * starts the per-minute request. That result draws the bar chart, type pie and locales, then
 * starts the list, platform, custom and user requests. Each request reports to callback(), which
 * dispatches on request code and updates shared paging fields, and the filters travel in adOption.
 */
package jp.co.fenrator.smartplate.analytics;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.commonsware.cwac.merge.MergeAdapter;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.Legend.LegendPosition;
import com.github.mikephil.charting.utils.YLabels;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiAnalytics;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.AnalyticsCustomData;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailOption;
import jp.co.fenrator.smartplate.base.model.AnalyticsEveryMinuteData;
import jp.co.fenrator.smartplate.base.model.AnalyticsListData;
import jp.co.fenrator.smartplate.base.model.AnalyticsPlatformData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTotalCountLocaleData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTotalCountTypeData;
import jp.co.fenrator.smartplate.base.model.AnalyticsUserData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.bookmark.ContentDetailActivity;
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
import jp.co.fenrator.smartplate.tag.TagDetailActivity;

/**
 * Acts as its own click, API, scroll and swipe-refresh listener. The header icons, every
 * ApiAnalytics request, list paging and pull-to-refresh therefore all land on methods of this one
 * instance and share its fields.
 */
public class AnalyticsEveryMinuteActivity extends BaseCustomActivity implements OnClickListener,
	ApiCallback, OnScrollListener, OnRefreshListener {

    /**
     * Header view fields such as this one are rebound in resetMergeAdapter on every refresh, so
     * they point into the views of the current MergeAdapter. Anything drawn into the old views is
     * discarded and must be redrawn by the next responses.
     */
    private DayBarChart barChart;
    private PieChart pieChartType;
    private PieChart pieChartOs;
    private PieChart pieChartUser;

    /**
     * Name, count and colour rows under the type pie, filled from the last used row backwards by
     * the fall-through switch in setPie2.
     */
    private TextView typeColor1Tv;
    private TextView typeName1Tv;
    private TextView typeCount1Tv;

    private TextView typeColor2Tv;
    private TextView typeName2Tv;
    private TextView typeCount2Tv;

    private TextView typeColor3Tv;
    private TextView typeName3Tv;
    private TextView typeCount3Tv;
    private TextView typeColor4Tv;
    private TextView typeName4Tv;
    private TextView typeCount4Tv;
    
    private TextView typeColor5Tv;
    private TextView typeName5Tv;
    private TextView typeCount5Tv;

    /**
     * Legend counts for Android, iOS and other, in the same order as the values passed to the OS
     * pie in setBarOs.
     */
    private TextView osCount1Tv;
    private TextView osCount2Tv;
    private TextView osCount3Tv;
    /**
     * Made visible whenever a request starts; hidden again by the list and user branches of
     * callback().
     */
    private ProgressBar progressBar;
    /**
     * Hidden by setBarOs as soon as platform data arrives, even when every count is zero.
     */
    private ProgressBar devicePb;
    /**
     * Hidden by setPieUser once the new/repeat pie has been drawn.
     */
    private ProgressBar uuPb;
    
    /**
     * Holds the comma-formatted access total from setPie2; showLocaleCountListDialog parses its
     * digits back into a number.
     */
    private TextView allCountTv;
    private TextView date2Tv;
    private Button shujiBut;
    private TextView date1Tv;
    /**
     * Bound only when neither a tag nor a content is selected; the list branches of callback()
     * write the server total into it under the same condition.
     */
    private TextView activeCountTv;
    private TextView newUserCountTv;
    private TextView repUserCountTv;
    
    /**
     * Filter checkboxes recreated on every rebuild. Their state is mirrored in the andChecked to
     * repChecked flags, so a new header starts with the same ticks.
     */
    private CheckBox andCb;
    private CheckBox iosCb;
    private CheckBox othCb;
    private CheckBox newCb;
    private CheckBox repCb;

    private ImageButton sortIb;
    
    /**
     * Custom action and custom pie sections. They are added to the adapter inactive and switched
     * on by setCustomData only when the server returns entries for them.
     */
    private View subLay5;
    private View subLay6;

    private Button getsujiBt;
    private Button nenjiBt;

    private ListView listView;
    
    private TextView newUserColorTv;
    private TextView repUserColorTv;
    
    private TextView osColor1Tv;
    private TextView osColor2Tv;
    private TextView osColor3Tv;

	/**
	 * Opens the full locale list dialog; setListLocale shows it when there are locales and wires
	 * its click.
	 */
	private ImageView localeListIv;
    /**
     * Title and count rows for the largest locales, filled in descending count order by
     * setListLocale.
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
     * Icons that open a fuller breakdown for the device, type and user sections.
     */
    private ImageView deviceCountListIv;
    private ImageView typeListIv;
    private ImageView userListIv;

    private SwipeRefreshLayout mSwipeRefreshLayout; // 引っぱって更新レイアウト

    /**
     * Pages of list data received since the last refresh; zero means the first page is still
     * pending. getAnalytics uses it to stop paging, and the list branches use it to show the
     * empty-list message only once.
     */
    private int readCount = 0;
    /**
     * Start index of the next list page, kept equal to dataCount after every non-empty page and
     * reset to 0 by refreshList.
     */
    private int offset = 0;

    /**
     * Type breakdown from setPie2, packaged as a custom data object so the type list icon can open
     * it in the pie list screen.
     */
    private AnalyticsCustomData.CustomDataObj cdo;
	/**
	 * Page size sent with each list request.
	 */
	private int limit = 20;
	/**
	 * Rows received so far for the current refresh.
	 */
	private int dataCount = 0;
	/**
	 * Total row count reported by the server, compared with dataCount to detect the last page.
	 */
	private int totalNumber = 0;

	/**
	 * Request tasks, one per endpoint. A field is non-null while its request is in flight.
	 * callback() nulls it when the matching code returns, and isApiRunning checks it to refuse
	 * duplicates.
	 */
	private ApiAnalytics apiAnalyticsList;
	private ApiAnalytics apiAnalyticsMinute;
	public ApiAnalytics apiAnalyticsUser;
	private ApiAnalytics apiAnalyticsPlatform;
	private ApiAnalytics apiAnalyticsCustom;

	/**
	 * Rows behind the tag and content adapters. refreshList replaces both with fresh lists before
	 * creating new adapters on them, and the list branches of callback() append each page.
	 */
	private List<AnalyticsListData.AnalyticsDetailTag> mainList = new ArrayList<AnalyticsListData.AnalyticsDetailTag>();
	private List<AnalyticsListData.AnalyticsDetailContents> mainContentList = new ArrayList<AnalyticsListData.AnalyticsDetailContents>();
	
    /**
     * Created by refreshList, or by createList on first use, over the current list. After that,
     * createList only updates the total and notifies them.
     */
    private AnalyticsTagListAdapter tagListAdapter;

    private AnalyticsBookmarkListAdapter bookmarkListAdapter;

    /**
     * Kept so that a second tap while the dialog is showing does nothing.
     */
    private AnalyticsDeviceCountDialog adcDialog;
    private AnalyticsLocaleCountDialog alcDialog;
    /**
     * Sent to child screens as the term id; this class never reassigns it.
     */
    private int term = 2;

	/**
	 * Intent values describing what is analysed. Type "0" selects plate/tag data and any other
	 * value content data, while tag and contentId narrow it to one item.
	 */
	private String type;
    private String tag;
    private String contentId;


    /**
     * Term and range from the caller, forwarded unchanged to the device and locale dialogs.
     */
    private String detTerm;
    private String detStart;
    private String detEnd;

    /**
     * Range that every request uses instead of start and end while minuteSearchFlg is set.
     */
    private String minStart = "";
    private String minEnd = "";

	/**
	 * Range from the caller, used by every request unless minuteSearchFlg is set.
	 */
	private String start;
	private String end;
	/**
	 * Copies of the range taken in getAnalytics and handed to the realtime screen.
	 */
	private String startRfc2822;
	private String endRfc2822;

	/**
	 * Range actually sent with the last user request, recorded so the cookie list opens on the
	 * same period as the user pie.
	 */
	private String uStart;
	private String uEnd;

	/**
	 * Date text shown in the main header and passed on to the individual screen.
	 */
	private String showDate;

	private String plateName;
	private String contentName;
	private String thumbUrl;

	/**
	 * Per-minute buckets; each inner list holds units whose string counts are summed into one bar.
	 */
	private List<List<AnalyticsEveryMinuteData.Unit>> unitList = new ArrayList<List<AnalyticsEveryMinuteData.Unit>>();
	/**
	 * Used as unitList by setData while minuteSearchFlg is set.
	 */
	private List<List<AnalyticsEveryMinuteData.Unit>> taihiList = new ArrayList<List<AnalyticsEveryMinuteData.Unit>>();
	private MergeAdapter mergeAdapter;
	/**
	 * Literal strings with surrounding spaces, compared exactly in sort and createList and passed
	 * to the list request and adapters.
	 */
	private String orderBy = " desc ";
	/**
	 * True when no single tag or content is selected; set by resetMergeAdapter. It enables the
	 * paged list request, the scroll listener and the sort button.
	 */
	private boolean isFromAll = false;

    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Search type from the intent, forwarded to the cookie list, the device and locale dialogs and
     * the realtime screen.
     */
    private int searchType = 0;

    /**
     * Label and keyword search, sent with every request; clearIv empties them.
     */
    private String searchLabelId = "";
    private String searchLabel = "";
    private String searchKeyword = "";
    private boolean isFromIndividual;
    /**
     * Last successful per-minute response; setData reads its minute buckets, type totals and
     * locale totals.
     */
    private AnalyticsEveryMinuteData aData;

    /**
     * Filter option shared with requests and child screens. It is never null after getIntentInfo,
     * and getAnalyticsMinute rewrites its os and uu before each reload.
     */
    private AnalyticsDetailOption adOption;
    /**
     * Saved checkbox states, so a rebuilt header can restore the ticks.
     */
    private boolean andChecked = true;
    private boolean iosChecked = true;
    private boolean othChecked = true;
    private boolean newChecked = true;
    private boolean repChecked = true;

    /**
     * Custom pie objects currently shown; the More buttons store an index into this list.
     */
    private List<AnalyticsCustomData.CustomDataObj> customDataList;
    /**
     * When true, requests use minStart/minEnd and setData uses taihiList; setData clears it after
     * issuing the follow-up requests.
     */
    private boolean minuteSearchFlg = false;
    private int minuteIndex = 0;

    /**
     * Order matters. Extras are read before findViews because resetMergeAdapter reads type, tag,
     * contentId and the saved filter flags. refreshList then needs the checkboxes that findViews
     * created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUp();
        setPending();
        setContentView(R.layout.analytics_every_minute);

        getIntentInfo();

        findViews();
        setBroadcast();
        refreshList();
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_analytics_min));
        // Cleared so that onResume, which finishes the screen when this flag is set, does not
        // close the screen that was just opened.
        RefreshFlags.analyticsMinutely = false;
    }

    /**
     * Copies the caller's extras into fields and turns the option's comma-separated os and uu
     * strings into checkbox flags.
     */
    private void getIntentInfo() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        type = bundle.getString("TYPE");
        searchType = bundle.getInt("SEARCH_TYPE");

    	tag = bundle.getString("TAG");
    	plateName = bundle.getString("PLATE_NAME");
    	contentId =  bundle.getString("CONTENT_ID");
    	thumbUrl =  bundle.getString("IMAGE_URL");
    	contentName =  bundle.getString("CONTENT_NAME");
    	start =  bundle.getString("START_TIME");
    	end =  bundle.getString("END_TIME");

    	detTerm =  bundle.getString("ANALYTICS_TERM");
    	detStart = bundle.getString("DET_START_DATE");
		detEnd = bundle.getString("DET_END_DATE");
    	
		showDate = bundle.getString("DATE");

		searchLabelId = bundle.getString("LABEL_ID");
		searchLabel = bundle.getString("LABEL");

		searchKeyword = bundle.getString("KEYWORD");
		adOption = (AnalyticsDetailOption) getIntent().getSerializableExtra("SEARCH_DETAIL_OPTION");
	    // A blank os means no OS filter, so all three boxes start ticked.
	    if(adOption != null) {
	    	String os = adOption.os;
		    if(TextUtil.stringIsNullOrBlank(os)) {
		    	andChecked = true;
		    	iosChecked = true;
		    	othChecked = true;
		    } else {
		    	andChecked = false;
		    	iosChecked = false;
		    	othChecked = false;

		    	// Only the tokens "a", "i" and "o" tick a box, and other tokens are ignored. For
		    	// example "a,o" leaves Android and other ticked and iOS unticked.
		    	String[] osList = os.split(",");
		    	for(int i = 0; i < osList.length; i++) {
		    		if("a".equals(osList[i])) {
		    			andChecked = true;
		    		} else if("i".equals(osList[i])) {
		    			iosChecked = true;
		    		} else if("o".equals(osList[i])) {
		    			othChecked = true;
		    		}
		    	}
		    }

		    // Same scheme for user types: blank ticks both, otherwise "new" and "rep" tick their
		    // own boxes. For example "rep" leaves only repeat users ticked.
		    String uu = adOption.uu;
		    if(TextUtil.stringIsNullOrBlank(uu)) {
		    	newChecked = true;
		    	repChecked = true;
		    } else {
		    	newChecked = false;
		    	repChecked = false;

		    	String[] uuList = uu.split(",");
		    	for(int i = 0; i < uuList.length; i++) {
		    		if("new".equals(uuList[i])) {
		    			newChecked = true;
		    		} else if("rep".equals(uuList[i])) {
		    			repChecked = true;
		    		}
		    	}
		    }
	    } else {
	    	// Without an option a fresh one is used, so adOption is never null later; the flags
	    	// keep their default of true.
	    	adOption = new AnalyticsDetailOption();
	    }
    }

    /**
     * Opens the plate detail screen with NEW_TASK and CLEAR_TOP, so an existing instance in the
     * task has the activities above it cleared.
     */
    public void goPlateDetailFromList(String plateId) {
		Intent intent = new Intent(this, TagDetailActivity.class);
		intent.putExtra("PLATE_ID", plateId);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }

    /**
     * Opens the content detail screen for the given content id with the same flags.
     */
    public void goContentDetailFromList(String contentId) {
		Intent intent = new Intent(this, ContentDetailActivity.class);
		intent.putExtra("ID", contentId);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }


    /**
     * Requests the next page of the plate or content list. With a single item selected (isFromAll
     * false) no request is made, and createList just rebinds the adapter. Otherwise the guards run
     * in this order: network, end of data, request already running.
     */
    private void getAnalytics() {
    	// リストの場合のみAPIを呼び出す
    	if(!isFromAll) {
    		// Header-only view: the list adapter is attached, but no rows are fetched.
    		createList();
    		return;
    	}
    	
    	if(!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
    		return;
    	}
    	// After the first page, paging stops once all rows are loaded. With a total of 45 and a
    	// limit of 20, pages start at offsets 0, 20 and 40. After the third page dataCount is 45,
    	// so any further scroll ends here.
    	if(readCount != 0 && dataCount >= totalNumber) {
    		invisibleFooter();
    		return;
    	}
    	// onScroll fires repeatedly at the end of the list, so while a request is running later
    	// calls do nothing.
    	if(isApiRunning(apiAnalyticsList)) {
    		refreshComplete();
    		return;
    	}
    	progressBar.setVisibility(View.VISIBLE);


        // API
    	ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();

    	// The range used is remembered for the realtime screen.
    	startRfc2822 = start;
    	endRfc2822 = end;
		// Type "0" requests the tag list under code 105, and anything else requests the content
		// list under 106. callback() tells the responses apart by these codes.
		if("0".equals(type)) {
	    	if(minuteSearchFlg) {
	    		params.setDataAnalyticsList(minStart, minEnd, offset, limit, orderBy, searchLabelId, searchKeyword, adOption);
	    	} else {
	    		params.setDataAnalyticsList(start, end, offset, limit, orderBy, searchLabelId, searchKeyword, adOption);
	    	}
			apiAnalyticsList = new ApiAnalytics(this, 105,
					this, 105, params);
		} else {
	    	if(minuteSearchFlg) {
	    		params.setDataAnalyticsContentsList(minStart, minEnd, offset, limit, orderBy, searchLabelId, searchKeyword, adOption);
	    	} else {
	    		params.setDataAnalyticsContentsList(start, end, offset, limit, orderBy, searchLabelId, searchKeyword, adOption);
	    	}
			apiAnalyticsList = new ApiAnalytics(this, 106,
					this, 106, params);
		}
		apiAnalyticsList.execute();
    }

    private void getAnalyticsUser() {
    	if(!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
    		return;
    	}

    	if(isApiRunning(apiAnalyticsUser)) {
    		refreshComplete();
    		return;
    	}
    	progressBar.setVisibility(View.VISIBLE);

    	ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
    	if(minuteSearchFlg) {
    		// The assignments inside the arguments record the range actually requested.
    		// goUserCookieList therefore opens the cookie list for the same period the user pie
    		// shows.
    		params.setDataAnalyticsUser(uStart = minStart, uEnd = minEnd, type, tag, contentId, searchLabelId, searchKeyword, adOption);
    	} else {
    		params.setDataAnalyticsUser(uStart = start, uEnd = end, type, tag, contentId, searchLabelId, searchKeyword, adOption);
    	}

    	// Code 111 routes the response to the user branch of callback(), which draws the
    	// new/repeat pie.
    	apiAnalyticsUser = new ApiAnalytics(this, 111,
				this, 111, params);
			apiAnalyticsUser.execute();
    }

    /**
     * Requests OS totals for the current selection and range; code 112 leads to setBarOs.
     */
    private void getAnalyticsPlatform() {
    	if(!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
    		return;
    	}

    	if(isApiRunning(apiAnalyticsPlatform)) {
    		refreshComplete();
    		return;
    	}
    	progressBar.setVisibility(View.VISIBLE);


    	ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
    	if(minuteSearchFlg) {
    		params.setDataAnalyticsPlatform(minStart, minEnd, type, tag, contentId, searchLabelId, searchKeyword, adOption);
    	} else {
    		params.setDataAnalyticsPlatform(start, end, type, tag, contentId, searchLabelId, searchKeyword, adOption);
    	}

    		apiAnalyticsPlatform = new ApiAnalytics(this, 112,
					this, 112, params);
			apiAnalyticsPlatform.execute();
    }

    /**
     * Requests custom action and pie data under code 113. Content analytics (type "1") never asks
     * for it, so the custom sections stay inactive there.
     */
    private void getAnalyticsCustom() {
    	if("1".equals(type)) {
    		return;
    	}

    	if(!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
    		return;
    	}

    	if(isApiRunning(apiAnalyticsCustom)) {
    		refreshComplete();
    		return;
    	}
    	progressBar.setVisibility(View.VISIBLE);



    	ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
    	if(minuteSearchFlg) {
    		params.setDataAnalyticsCustom(minStart, minEnd, type, tag, contentId, searchLabelId, searchKeyword, adOption);
    	} else {
    		params.setDataAnalyticsCustom(start, end, type, tag, contentId, searchLabelId, searchKeyword, adOption);
    	}


    	apiAnalyticsCustom = new ApiAnalytics(this, 113,
    		this, 113, params);
		apiAnalyticsCustom.execute();
    }



  	 // 引っ張って更新を更新完了する
    private void refreshComplete() {
    	// Finished and refused requests pass through here, so the pull-to-refresh spinner stops
    	// either way.
    	if(mSwipeRefreshLayout != null) {
	    	mSwipeRefreshLayout.setRefreshing(false);
    	}
    	invisibleFooter();
    }

    /**
     * Pull-to-refresh reloads everything from the first page, the same as a filter change.
     */
    @Override
	public void onRefresh() {
		refreshList();
	}

    /**
     * Shows a non-cancelable error with its code. Close finishes the screen. Retry reissues only
     * the per-minute request, which then restarts the others, and only for codes "1001", 20203 and
     * 20204. The string check on "1001" runs first, so that code never reaches parseInt.
     */
    private void showErrorDialog(String message, final String errCd) {
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), message + "\n" + getString(R.string.error_code, errCd), true);
		mDialog.setCancelable(false);

		Button dialogBtLeft = (Button) mDialog.findViewById(R.id.d_close_btn);
		dialogBtLeft.setText(R.string.close);
		dialogBtLeft.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				finish();
			}
		});

		Button dialogBtRight = (Button) mDialog.findViewById(R.id.d_ok_btn);

		dialogBtRight.setText(R.string.retry);

		dialogBtRight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if ("1001".equals(errCd) || 20203 == Integer.parseInt(errCd) || 20204 == Integer.parseInt(errCd)) {
					getAnalyticsMinute();
				}
			}
		});
		mDialog.show();
    }


    /**
     * Fills the info row. For plates with a tag it shows the tag and plate name, and for a label
     * search it shows only the label. For content the tag line is always hidden, and the content
     * name or label is shown.
     */
    private void setInfo(View view) {
        // タグ名
        TextView tag_content_tv = (TextView) view.findViewById(R.id.tag_content_tv);
        // プレート/コンテンツ名
    	TextView nameTv = (TextView) view.findViewById(R.id.name_tv);

    	if("0".equals(type)) {
	        if(!TextUtil.stringIsNullOrBlank(tag)) {
	        	tag_content_tv.setVisibility(View.VISIBLE);
	        	tag_content_tv.setText(tag);
	        	nameTv.setText(plateName);
	        } else if(!TextUtil.stringIsNullOrBlank(searchLabelId)) {
	        	tag_content_tv.setVisibility(View.GONE);
	        	nameTv.setText(searchLabel);
	        }
    	} else {
        	tag_content_tv.setVisibility(View.GONE);
        	if(!TextUtil.stringIsNullOrBlank(contentName)) {
	        	nameTv.setText(contentName);
	        } else if(!TextUtil.stringIsNullOrBlank(searchLabelId)) {
	        	nameTv.setText(searchLabel);
	        }
    	}
    }

    /**
     * Binds the toolbar, the refresh layout and the list, then builds the first adapter. The list
     * must exist before resetMergeAdapter, which may attach the scroll listener to it.
     */
    private void findViews() {
    	// ツールバー
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 引っ張って更新
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        // 色設定
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sp_red, R.color.green, R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        progressBar = (ProgressBar) findViewById(R.id.analytics_list_pb);

    	getListView();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id, not the position, is passed on; goIndividual uses it as an index
				// into mainList or mainContentList.
				goIndividual((int)id);
			}
		});

        // First build of the header views; refreshList, called next in onCreate, rebuilds them
        // again.
        resetMergeAdapter();

        setHomeBackButton();

    }

    /**
     * Opens the individual analytics screen in mode 2 for one list row, with the current range and
     * filters. Content rows with bookmark id 0 are skipped. Plate rows send SEARCH_TYPE 1 with the
     * plate as TAG, and content rows send SEARCH_TYPE 0 with the bookmark id as ID.
     */
    private void goIndividual(int position) {
		Intent intent = new Intent(this, AnalyticsIndividualActivity.class);
		intent.putExtra("TYPE", type);

		intent.putExtra("ANALYTICS_TERM_ID", term);
		intent.putExtra("START_DATE", start);
		intent.putExtra("END_DATE", end);
		intent.putExtra("ANALYTICS_INDIVIDUAL_MODE", 2);
		intent.putExtra("DATE", showDate);

		// The RFC 2822 extras receive the same start and end strings as the plain ones.
		intent.putExtra("START_DATE_RFC2822", start);
		intent.putExtra("END_DATE_RFC2822", end);

        if("1".equals(type)) {
    		AnalyticsListData.AnalyticsDetailContents aData = mainContentList.get(position);
    		if(aData.bookmark_id == 0) {
    			return;
    		}

    		intent.putExtra("SEARCH_TYPE", 0);
    		intent.putExtra("ID", "" + aData.bookmark_id);
    		intent.putExtra("NAME", aData.name);
    		intent.putExtra("TAG", "");
        } else {
    		AnalyticsListData.AnalyticsDetailTag aData = mainList.get(position);

    		intent.putExtra("SEARCH_TYPE", 1);
    		intent.putExtra("ID", "1");
    		intent.putExtra("NAME", aData.name);
    		intent.putExtra("TAG", aData.plate);
        }
        intent.putExtra("SEARCH_DETAIL_OPTION", adOption);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }

    /**
     * Inflates a new set of header views into a fresh MergeAdapter and rebinds every view field to
     * them, so old charts and counts are discarded. It also recomputes isFromAll from type, tag,
     * contentId and searchLabelId. The list adapter is added afterwards by refreshList, below
     * these headers.
     */
    private void resetMergeAdapter() {
    	// MergeAdapterの大元
        mergeAdapter = new MergeAdapter();

        // Reset first; only the branches below that find no single item selected set it back to
        // true.
        isFromAll = false;

        View infoView;


        // メインヘッダー
        View headerView = getLayoutInflater().inflate(R.layout.analytics_custom_lay_4, null);
        ((TextView)headerView.findViewById(R.id.day_tv)).setText(showDate);
        andCb =  (CheckBox) headerView.findViewById(R.id.os_android_cb);
        iosCb =  (CheckBox) headerView.findViewById(R.id.os_ios_cb);
        othCb =  (CheckBox) headerView.findViewById(R.id.os_other_cb);

        newCb =  (CheckBox) headerView.findViewById(R.id.uu_new_cb);
        repCb =  (CheckBox) headerView.findViewById(R.id.uu_rep_cb);


		    	// New checkboxes start from the saved flags, so the filters survive the rebuild.
		    	andCb.setChecked(andChecked);
		    	iosCb.setChecked(iosChecked);
		    	othCb.setChecked(othChecked);
		    	newCb.setChecked(newChecked);
		    	repCb.setChecked(repChecked);




	        // By the time this runs, the click has already toggled the box. While a request runs,
	        // the toggle is undone and a toast is shown. Otherwise the new state is saved and the
	        // whole screen reloads. The four listeners below follow the same pattern.
	        andCb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isApisRunning()) {
						showToast(R.string.now_processing);
	    				andCb.setChecked(!andCb.isChecked());
					} else {
			            andChecked = andCb.isChecked();
			            andCb.setChecked(andChecked);
		    			refreshList();
					}
				}
			});

	        iosCb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isApisRunning()) {
						showToast(R.string.now_processing);
	    				iosCb.setChecked(!iosCb.isChecked());
					} else {
			            iosChecked = iosCb.isChecked();
			            iosCb.setChecked(iosChecked);
		    			refreshList();
					}
				}
			});

	        othCb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isApisRunning()) {
						showToast(R.string.now_processing);
	    				othCb.setChecked(!othCb.isChecked());
					} else {
			            othChecked = othCb.isChecked();
			            othCb.setChecked(othChecked);
		    			refreshList();
					}
				}
			});

	        newCb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isApisRunning()) {
						showToast(R.string.now_processing);
	    				newCb.setChecked(!newCb.isChecked());
					} else {
			            newChecked = newCb.isChecked();
			            newCb.setChecked(newChecked);
		    			refreshList();
					}
				}
			});

	        repCb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isApisRunning()) {
						showToast(R.string.now_processing);
	    				repCb.setChecked(!repCb.isChecked());
					} else {
			            repChecked = repCb.isChecked();
			            repCb.setChecked(repChecked);
		    			refreshList();
					}
				}
			});


        // The main header is always the first view in the adapter.
        mergeAdapter.addView(headerView);

        // サブヘッダー
	    if(TextUtil.stringIsNullOrBlank(tag) && TextUtil.stringIsNullOrBlank(contentId)) {
	        // The active item count row appears only when the whole set is shown, with no tag and
	        // no content; its title says plates or contents by type.
	        infoView = getLayoutInflater().inflate(R.layout.analytics_active_count, null);
	        activeCountTv = (TextView) infoView.findViewById(R.id.active_count_tv);
	        if("1".equals(type)) {
	    		((TextView) infoView.findViewById(R.id.active_count_title_tv)).setText(R.string.active_contents);
	        } else {
	    		((TextView) infoView.findViewById(R.id.active_count_title_tv)).setText(R.string.active_plates);
	        }
	        mergeAdapter.addView(infoView);
	    }

	    // Info row for the selected tag, content or label. Its clear icon is hidden, and tapping
	    // the row reaches goDetail through onClick.
	    infoView = getLayoutInflater().inflate(R.layout.analytics_custom_lay_3, null);

    	infoView.findViewById(R.id.clear_iv).setVisibility(View.GONE);

        infoView.findViewById(R.id.tag_content_lay).setOnClickListener(this);

        // Blank type means all data, and the row is not added. For type "0" without a tag, or
        // another type without a contentId, isFromAll is set, and the row is added only for a
        // label search. With a tag or content id, the row is added and isFromAll stays false, so
        // there is no paging or sort button.
        if(TextUtil.stringIsNullOrBlank(type)) {
    	isFromAll = true;
    	infoView.findViewById(R.id.info_lay).setVisibility(View.GONE);
        } else if("0".equals(type)) {
        	if(TextUtil.stringIsNullOrBlank(tag)) {
        		isFromAll = true;
                if(TextUtil.stringIsNullOrBlank(searchLabelId)) {
                	infoView.findViewById(R.id.info_lay).setVisibility(View.GONE);
                } else {
                    mergeAdapter.addView(infoView);
                	setInfo(infoView);
                }
        	} else {
                mergeAdapter.addView(infoView);
                setInfo(infoView);
        	}
        } else {
        	if(TextUtil.stringIsNullOrBlank(contentId)) {
         		isFromAll = true;
                if(TextUtil.stringIsNullOrBlank(searchLabelId)) {
                	infoView.findViewById(R.id.info_lay).setVisibility(View.GONE);
                } else {
                    mergeAdapter.addView(infoView);
                	setInfo(infoView);
                }
         	} else {
                mergeAdapter.addView(infoView);
                setInfo(infoView);
         	}
        }

        // 1分ごと棒グラフ
        View barView = getLayoutInflater().inflate(R.layout.analytics_bar_all, null);
       	// The bar layout's own header is hidden, while the total count text stays visible.
       	barChart = (DayBarChart) barView.findViewById(R.id.chart2);
        barView.findViewById(R.id.header_lay).setVisibility(View.GONE);
       	allCountTv = (TextView) barView.findViewById(R.id.all_count_tv);

        // 棒グラフを追加
        mergeAdapter.addView(barView);

        // 種別円グラフ
        View pieView = getLayoutInflater().inflate(R.layout.analytics_layout_type, null);
       	// Type pie and its five legend rows, filled by setPie2.
       	pieChartType = (PieChart) pieView.findViewById(R.id.chart_type);

       	typeListIv = (ImageView) pieView.findViewById(R.id.type_list_iv);

       	typeColor1Tv = (TextView) pieView.findViewById(R.id.color1_tv);
       	typeCount1Tv = (TextView) pieView.findViewById(R.id.count1_tv);
       	typeName1Tv = (TextView) pieView.findViewById(R.id.name1_tv);
       	typeColor2Tv = (TextView) pieView.findViewById(R.id.color2_tv);
       	typeCount2Tv = (TextView) pieView.findViewById(R.id.count2_tv);
       	typeName2Tv = (TextView) pieView.findViewById(R.id.name2_tv);
       	typeColor3Tv = (TextView) pieView.findViewById(R.id.color3_tv);
       	typeCount3Tv = (TextView) pieView.findViewById(R.id.count3_tv);
       	typeName3Tv = (TextView) pieView.findViewById(R.id.name3_tv);
       	typeColor4Tv = (TextView) pieView.findViewById(R.id.color4_tv);
       	typeCount4Tv = (TextView) pieView.findViewById(R.id.count4_tv);
       	typeName4Tv = (TextView) pieView.findViewById(R.id.name4_tv);

       	typeColor5Tv = (TextView) pieView.findViewById(R.id.color5_tv);
       	typeCount5Tv = (TextView) pieView.findViewById(R.id.count5_tv);
       	typeName5Tv = (TextView) pieView.findViewById(R.id.name5_tv);


       	mergeAdapter.addView(pieView);

        // UU円グラフ
        View uuView = getLayoutInflater().inflate(R.layout.analytics_layout_uu, null);
       	pieChartUser = (PieChart) uuView.findViewById(R.id.chart_user);

       	newUserColorTv = (TextView) uuView.findViewById(R.id.color1_tv);
       	newUserCountTv = (TextView) uuView.findViewById(R.id.count1_tv);
       	repUserColorTv = (TextView) uuView.findViewById(R.id.color2_tv);
       	repUserCountTv = (TextView) uuView.findViewById(R.id.count2_tv);

       	// Legend colours follow GraphUtil.colorsPattern_uu in the order new, repeat, matching the
       	// userData array built in callback().
       	newUserColorTv.setBackgroundColor(GraphUtil.colorsPattern_uu[0]);
       	repUserColorTv.setBackgroundColor(GraphUtil.colorsPattern_uu[1]);
       	uuPb = (ProgressBar) uuView.findViewById(R.id.uu_pb);

       	mergeAdapter.addView(uuView);



       	// Tapping a slice opens the cookie list for that user type; clearing the selection does
       	// nothing.
       	pieChartUser.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, int dataSetIndex) {
				goUserCookieList(e);
		    }
			@Override
			public void onNothingSelected() {
			}

		});

        // OS円グラフ
        View osView = getLayoutInflater().inflate(R.layout.analytics_layout_os, null);
       	pieChartOs = (PieChart) osView.findViewById(R.id.chart_os);

       	// The device list icon reaches the device count dialog through onClick.
       	deviceCountListIv = (ImageView) osView.findViewById(R.id.device_list_iv);
       	deviceCountListIv.setOnClickListener(this);

       	devicePb = (ProgressBar) osView.findViewById(R.id.device_pb);

       	osColor1Tv = (TextView) osView.findViewById(R.id.color1_tv);
       	// OS legend colours use colorsPattern3 indices 0 to 2, the order of the values in
       	// setBarOs.
       	osColor1Tv.setBackgroundColor(GraphUtil.colorsPattern3[0]);
       	osColor2Tv = (TextView) osView.findViewById(R.id.color2_tv);
       	osColor2Tv.setBackgroundColor(GraphUtil.colorsPattern3[1]);
       	osColor3Tv = (TextView) osView.findViewById(R.id.color3_tv);
       	osColor3Tv.setBackgroundColor(GraphUtil.colorsPattern3[2]);

       	osCount1Tv = (TextView) osView.findViewById(R.id.count1_tv);
       	osCount2Tv = (TextView) osView.findViewById(R.id.count2_tv);
       	osCount3Tv = (TextView) osView.findViewById(R.id.count3_tv);

       	mergeAdapter.addView(osView);

        // ロケール一覧
        View localeView = getLayoutInflater().inflate(R.layout.analytics_layout_locale, null);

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


        // The two custom sections go in inactive, so an empty response leaves them hidden.
        subLay5 = getLayoutInflater().inflate(R.layout.analytics_custom_lay_5, null);
        mergeAdapter.addView(subLay5);
        mergeAdapter.setActive(subLay5, false);

        subLay6 = getLayoutInflater()
				.inflate(R.layout.analytics_custom_lay_6, null);
        mergeAdapter.addView(subLay6);
        mergeAdapter.setActive(subLay6, false);

        // Only the all-data view pages. The scroll listener triggers getAnalytics at the end of
        // the list, and the sort button, added last, sits directly above the list rows.
        if(isFromAll) {
	 		listView.setOnScrollListener(this);
        	// 並び替えボタン
	        View sortView = getLayoutInflater()
					.inflate(R.layout.analytics_sort, null);
	       	sortIb = (ImageButton) sortView.findViewById(R.id.sort_ib);
	       	sortIb.setOnClickListener(this);
	       	mergeAdapter.addView(sortView);
        }

    }

    /**
     * Maps the tapped slice to a user type. X index 0 means new users (0) and any other index
     * means repeat users (1), following the {new, repeat} order of the data given to setPieUser.
     */
    private void goUserCookieList(Entry e) {
    	int noUserType = 0;
    	if(e.getXIndex() == 0) {
    		// New User
    		noUserType = 0;
    	} else {
    		// Re Called User
    		noUserType = 1;
    	}


		Intent intent = new Intent(this, AnalyticsCookieListActivity.class);
		intent.putExtra("USER_TYPE", noUserType);

		intent.putExtra("TYPE", type);
		intent.putExtra("SEARCH_TYPE", searchType);
		intent.putExtra("TAG", tag);
		intent.putExtra("ANALYTICS_TERM_ID", term);
		intent.putExtra("CONTENT_ID", contentId);
    	intent.putExtra("CONTENT_NAME", contentName);
		intent.putExtra("LABEL_ID", searchLabelId);
        intent.putExtra("LABEL", searchLabel);
        intent.putExtra("KEYWORD", searchKeyword);
		// uStart and uEnd, set by getAnalyticsUser, keep the cookie list on the range the pie was
		// built from.
		intent.putExtra("DET_START_DATE", uStart);
		intent.putExtra("DET_END_DATE", uEnd);
		intent.putExtra("SEARCH_DETAIL_OPTION", adOption);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    }

    /**
     * Narrows the screen to one plate and reloads; with tag set, resetMergeAdapter turns isFromAll
     * off.
     */
    private void goAnalyticsDetail(AnalyticsListData.AnalyticsDetailTag atData) {
    	tag = atData.plate;
    	plateName = atData.name;
    	refreshList();
    }

    /**
     * Narrows the screen to one content and reloads; rows with bookmark id 0 are ignored.
     */
    private void goAnalyticsContentDetail(AnalyticsListData.AnalyticsDetailContents acData) {
		if(acData.bookmark_id == 0) {
			return;
		}

    	contentId = "" + acData.bookmark_id;
    	contentName = acData.name;

    	refreshList();
    }


    /**
     * Looks up the platform list id once and caches it in listView.
     */
    private ListView getListView() {
		if(listView == null) {
			listView = (ListView) findViewById(android.R.id.list);
		}
		return listView;
    }

    // 最後にスクロールした位置を保存
    private int lastUp;

    /**
     * リスト下部に来たら次ページを取得する
     */
    @Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	// An empty list never pages.
    	if(totalItemCount == 0) {
    		return;
    	}
    	// The last row is visible. getAnalytics's guards handle duplicate calls and the end of the
    	// data.
    	if (totalItemCount == firstVisibleItem + visibleItemCount) {
    		getAnalytics();
    	}
	}

	/**
	 * スクロール時のホームボタンの表示制御
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
			View v = view.getChildAt(0);
			// Approximate scroll offset, assuming all rows share the first child's height. For
			// example, first visible position 3, height 100 and top -40 give 340.
			int pos = (-v.getTop()) + view.getFirstVisiblePosition()*v.getHeight();
			// Scrolling down hides the home button if it is shown, and any other settle shows it;
			// lastUp keeps the offset for the next comparison.
			if(pos > lastUp){
				if(homeIvLay.isShown()) {
					hideHomeButton();
				}
	        }
			else {
				showHomeButton();
			}
			lastUp = pos;
		}
	}

	/**
	 * Single handler for all requests, dispatched on requestCode: 105/106 list pages, 140
	 * per-minute data, 111 users, 112 platforms, 113 custom data. Each branch first clears its
	 * task field so the request can run again. Early returns skip refreshComplete at the end.
	 */
	@Override
	public void callback(int statusCode, int requestCode, Object mApiData) {
		Integer noDataResId = R.string.error_no_data;
		if(requestCode == 105) {
			apiAnalyticsList = null;
			// No response: show a network error with code "100". The early return leaves the
			// progress bar as it is.
			if(mApiData == null) {
				showErrorDialog(getString(R.string.network_error), "100");
				return;
			} else {
				if(mApiData instanceof AnalyticsListData) {
					AnalyticsListData apData = (AnalyticsListData) mApiData;
					if(apData.status == null) {
						showToast(noDataResId);
						return;
					} else {
	    				String code = Integer.toString(apData.status.getCode());

	    				// The total is taken before the status code is checked. activeCountTv is
	    				// written only when no tag is selected, the case in which that row exists.
	    				if(apData.analytics != null) {
	    					totalNumber = apData.analytics.total;
	    					if(TextUtil.stringIsNullOrBlank(tag)) {
	    						activeCountTv.setText(String.valueOf(totalNumber));
	    					}
	    				}

	        			// エラー対策
	    				if("0".equals(code)) {
	    					// Empty page. On the first read, the no-items message shows once and
	    					// readCount becomes 1. If totalNumber is also 0, getAnalytics then
	    					// stops further paging.
	    					if (apData.analytics.tag_data == null || apData.analytics.tag_data.size() == 0) {
	    						if(term==0
	    								&& readCount == 0) {
	    							date1Tv.setText(apData.analytics.getFirsrAccessLocaled());
		            			}
	    						if (readCount == 0) {
	    							readCount++;
	    							invisibleFooter();
	    							showMessage(getString(R.string.dialog_title_info), getString(R.string.analytics_list_no_item_body));
	    						} else {
	    							invisibleFooter();
	    						}
	    					} else {
		    					if(term==0
		    							&& readCount == 0) {
		    						date1Tv.setText(apData.analytics.getFirsrAccessLocaled());
		        				}
		        				// Append the page and advance the offset. A first page of 20 rows
		        				// gives dataCount 20, so the next request starts at offset 20.
		        				readCount++;
		    					dataCount += apData.analytics.tag_data.size();
		    					offset = dataCount;

		    					if(mainList == null) {
		    						mainList = new ArrayList<AnalyticsListData.AnalyticsDetailTag>();
		    					}
		    					for(int i = 0; i < apData.analytics.tag_data.size(); i++) {
		    						mainList.add(apData.analytics.tag_data.get(i));
		    					}

		    					createList();
	    					}
	        			} else if ("307".equals(code)) {
	        				// Status 307 is handled by loginRequired instead of an error dialog.
	        				loginRequired();
	        			} else {
	        				showErrorDialog(apData.status.getMessage(), code);
	        			}
					}
				} else if(mApiData instanceof ErrorData) {
					ErrorData data = (ErrorData) mApiData;
					showErrorDialog(data.getMessage(), Integer.toString(data.getCode()));
	            }
			}
			// Hidden after any handled list response, whether rows were added or an error was
			// shown.
			progressBar.setVisibility(View.GONE);
		} else if(requestCode == 106) {
			// Same flow as 105 for content rows, appending to mainContentList; activeCountTv is
			// written only when no content is selected.
			apiAnalyticsList = null;
			if(mApiData == null) {
				showErrorDialog(getString(R.string.network_error), "100");
				return;
			} else {
				if(mApiData instanceof AnalyticsListData) {
					AnalyticsListData apData = (AnalyticsListData) mApiData;
					if(apData.status == null) {
						showToast(noDataResId);
						return;
					} else {
	    				String code = Integer.toString(apData.status.getCode());

	    				if(apData.analytics != null) {
	    					totalNumber = apData.analytics.total;

	    					if(TextUtil.stringIsNullOrBlank(contentId)) {
	    						activeCountTv.setText(String.valueOf(totalNumber));
	    					}
	    				}


	        			// エラー対策
	    				if ("0".equals(code)) {
	    					if (apData.analytics.contents_data == null || apData.analytics.contents_data.size() == 0) {
	    						if(term==0
	    								&& readCount == 0) {
	    							date1Tv.setText(apData.analytics.getFirsrAccessLocaled());
		            			}
	    						if (readCount == 0) {
	    							readCount++;
	    							invisibleFooter();
	    							showMessage(getString(R.string.dialog_title_info), getString(R.string.analytics_list_no_item_body));
	    						} else {
	    							invisibleFooter();
	    						}
	    					} else {
		    					if(term==0
		    							&& readCount == 0) {
		    						date1Tv.setText(apData.analytics.getFirsrAccessLocaled());
		        				}
		        				readCount++;
		    					dataCount += apData.analytics.contents_data.size();
		    					offset = dataCount;


		    					if(mainContentList == null) {
		    						mainContentList = new ArrayList<AnalyticsListData.AnalyticsDetailContents>();
		    					}
		    					for(int i = 0; i < apData.analytics.contents_data.size(); i++) {
		    						mainContentList.add(apData.analytics.contents_data.get(i));
		    					}

			    				createList();
	    					}
	        			} else if ("307".equals(code)) {
	        				loginRequired();
	        			} else {
	        				showErrorDialog(apData.status.getMessage(), code);
	        			}
					}
				} else if(mApiData instanceof ErrorData) {
					ErrorData data = (ErrorData) mApiData;
					showErrorDialog(data.getMessage(), Integer.toString(data.getCode()));
	            }
			}
			progressBar.setVisibility(View.GONE);
		} else if(requestCode == 140) {
			// Per-minute data is the root of each reload. A null response or missing status shows
			// the error dialog with code "0", and any other non-zero status shows the server
			// message.
			apiAnalyticsMinute = null;
			if(mApiData == null) {
				showErrorDialog(getString(R.string.network_error), "0");
				return;
			} else {
				if(mApiData instanceof AnalyticsEveryMinuteData) {
					AnalyticsEveryMinuteData apData = (AnalyticsEveryMinuteData) mApiData;
					if(apData.status == null) {
						showErrorDialog(getString(R.string.network_error), "0");
						return;
					} else {
	    				String code = Integer.toString(apData.status.getCode());
	        			// エラー対策
	    				if ("0".equals(code)) {
        					// The response is kept in aData before setData reads it and starts the
        					// dependent requests.
        					aData = apData;
	    					setData();
	        			} else {
	        				showErrorDialog(apData.status.getMessage(), code);
	        			}
					}
				}
			}
		} else if(requestCode == 111) {
			apiAnalyticsUser = null;
			if(mApiData == null) {
				showToast(getString(R.string.network_error));
				return;
			} else {
				if(mApiData instanceof AnalyticsUserData) {
					AnalyticsUserData apData = (AnalyticsUserData) mApiData;
					if(apData.status == null) {
						showToast(noDataResId);
						return;
					} else {
	    				String code = Integer.toString(apData.status.getCode());
	        			// エラー対策
	    				if ("0".equals(code)) {
	    					// Defaults of zero keep the pie drawable if the block below fails
	    					// part-way. Exceptions there are swallowed, and setPieUser runs
	    					// regardless.
	    					int[] userData = {0, 0};
	    					try {
    							userData[0] = apData.analytics.new_user;
    							userData[1] = apData.analytics.repeat_user;
    							// Both percentages are computed against the sum of new and repeat
    							// users.
    							int uAll = apData.analytics.new_user + apData.analytics.repeat_user;
								String nPer = TextUtil.piePercent(String.valueOf(uAll), String.valueOf(apData.analytics.new_user));
								String rPer = TextUtil.piePercent(String.valueOf(uAll), String.valueOf(apData.analytics.repeat_user));

								newUserCountTv.setText(TextUtil.commaSet(apData.analytics.new_user) + String.format(getString(R.string.percent), nPer));
								repUserCountTv.setText(TextUtil.commaSet(apData.analytics.repeat_user) + String.format(getString(R.string.percent), rPer));
							} catch (Exception e) {
							}

    		            	setPieUser(userData);
	        			} else {
	        				showToast(apData.status.getMessage());
	        			}
					}
				} else {
					showToast(R.string.error_get_data);
				}
			}
			progressBar.setVisibility(View.GONE);
		} else if(requestCode == 112) {
			// Platform data is drawn only when the status is 0 and analytics is present; otherwise
			// the server message is toasted.
			apiAnalyticsPlatform = null;
			if(mApiData == null) {
				showToast(getString(R.string.network_error));
				return;
			} else {
				if(mApiData instanceof AnalyticsPlatformData) {
				AnalyticsPlatformData apData = (AnalyticsPlatformData) mApiData;
					if(apData.status == null) {
						showToast(noDataResId);
						return;
					} else {
	    				String code = Integer.toString(apData.status.getCode());
	        			// エラー対策
	    				if ("0".equals(code) && apData.analytics != null) {
	    					setBarOs(apData.analytics);
	        			} else {
	        				showToast(apData.status.getMessage());
	        			}
					}
				} else {
					showToast(R.string.error_get_data);
				}
			}
		} else if(requestCode == 113) {
			// Custom data: a missing status returns silently without a toast or refreshComplete.
			apiAnalyticsCustom = null;
			if(mApiData == null) {
				showToast(getString(R.string.network_error));
				return;
			} else {
				if(mApiData instanceof AnalyticsCustomData) {
				AnalyticsCustomData apData = (AnalyticsCustomData) mApiData;
				if(apData.status == null) {
					return;
				} else {
    				String code = Integer.toString(apData.status.getCode());
        			// エラー対策
    				if ("0".equals(code)) {
    					setCustomData(apData.analytics);
        			} else {
        				showToast(apData.status.getMessage());
        			}
				}
				} else {
					showToast(R.string.error_get_data);
				}
			}
		}

    	// Reached by branches that do not return early, stopping the refresh spinner.
    	refreshComplete();
	}


	/**
	 * Two-pies-per-row layout of the custom charts, drawing ceil(n/2) rows. Five charts give 5 % 2
	 * + 5 / 2 = 3 rows: pairs (0,1), (2,3) and 4 alone. On that last row the second get throws,
	 * which is caught and hides chart_2_lay, leaving one pie.
	 */
	@SuppressWarnings("unused")
	private void setCustomDataBk(AnalyticsCustomData.CustomAllData data) {
		LinearLayout layout = (LinearLayout) subLay5.findViewById(R.id.action_add_lay);
		layout.removeAllViews();
		if(data != null && data.action != null && data.action.size() > 0) {
			mergeAdapter.setActive(subLay5, true);
			for(int i = 0; i < data.action.size(); i++) {
				View view = getLayoutInflater().inflate(R.layout.analytics_custom_lay_5_item, null);
				((TextView)view.findViewById(R.id.action_name_tv)).setText(data.action.get(i).name);
				((TextView)view.findViewById(R.id.action_count_tv)).setText(String.valueOf(data.action.get(i).count));
				layout.addView(view);
			}
		}

		layout = (LinearLayout) subLay6.findViewById(R.id.custom_pie_lay);
		layout.removeAllViews();
		if(data != null && data.custom != null && data.custom.size() > 0) {
			mergeAdapter.setActive(subLay6, true);
			int j = 0;
			int scope = 0;
			if(data.custom.size() == 1) {
				scope = 1;
			} else {
				scope = (data.custom.size() % 2) + (data.custom.size() / 2);
			}
			for(int i = 0; i<scope; i++) {
				View view = getLayoutInflater().inflate(R.layout.analytics_custom_lay_6_item, null);

				AnalyticsCustomData.CustomDataObj obj = data.custom.get(j++);

				((TextView) view.findViewById(R.id.chart_1_title)).setText(obj.title);
				PieChart chart = (PieChart) view.findViewById(R.id.chart_1);

				int[] values1 = new int[obj.data.size()];
				String[] names1 = new String[obj.data.size()];
				for(int k = 0; k < obj.data.size(); k++) {
					values1[k] = obj.data.get(k).count;
					names1[k] = obj.data.get(k).name;
				}

				chart = GraphUtil.setMultiPieChart(chart, names1, values1, true);

				Legend legend = chart.getLegend();

				legend.setPosition(LegendPosition.NONE);
				legend.setXEntrySpace(7f);
				legend.setYEntrySpace(5f);

				chart.invalidate();

				try {
					obj = data.custom.get(j++);

					((TextView) view.findViewById(R.id.chart_2_title)).setText(obj.title);
					chart = (PieChart) view.findViewById(R.id.chart_2);

					int[] values2 = new int[obj.data.size()];
					String[] names2 = new String[obj.data.size()];
					for(int k = 0; k < obj.data.size(); k++) {
						values2[k] = obj.data.get(k).count;
						names2[k] = obj.data.get(k).name;
					}

					chart = GraphUtil.setMultiPieChart(chart, names2, values2, true);

					legend = chart.getLegend();

					legend.setPosition(LegendPosition.NONE);
					legend.setXEntrySpace(7f);
					legend.setYEntrySpace(5f);

					chart.invalidate();
				} catch(Exception e) {
					view.findViewById(R.id.chart_2_lay).setVisibility(View.GONE);
				}

				layout.addView(view);
			}
		}
	}

	/**
	 * Fills the custom sections. There is one row per action with a comma-formatted count, and one
	 * pie per custom object with up to five legend rows. Earlier rows are removed first, and each
	 * section is switched on only when its list is non-empty.
	 */
	private void setCustomData(AnalyticsCustomData.CustomAllData data) {
		LinearLayout layout = (LinearLayout) subLay5.findViewById(R.id.action_add_lay);
		layout.removeAllViews();
		if(data != null && data.action != null && data.action.size() > 0) {
			mergeAdapter.setActive(subLay5, true);
			for(int i = 0; i < data.action.size(); i++) {
				View view = getLayoutInflater().inflate(R.layout.analytics_custom_lay_5_item, null);
				((TextView)view.findViewById(R.id.action_name_tv)).setText(data.action.get(i).name);
				((TextView)view.findViewById(R.id.action_count_tv)).setText(TextUtil.commaSet(data.action.get(i).count));
				layout.addView(view);
			}
		}

		layout = (LinearLayout) subLay6.findViewById(R.id.custom_pie_lay);
		layout.removeAllViews();

		// customDataList is reset and then set to the server list, so the More buttons' index tags
		// refer to the charts currently shown.
		customDataList = new ArrayList<AnalyticsCustomData.CustomDataObj>();
		if(data != null && data.custom != null && data.custom.size() > 0) {
			customDataList = data.custom;
			mergeAdapter.setActive(subLay6, true);
			for(int i = 0; i < data.custom.size(); i++) {
				View view = getLayoutInflater().inflate(R.layout.analytics_custom_lay_6_item2, null);

				Button moreBt = ((Button) view.findViewById(R.id.more_bt));
				// The button keeps its chart index; the click handler reads it back and opens the
				// full pie list for that object.
				moreBt.setTag(i);
				moreBt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						goPieList(customDataList.get(tag));
					}
				});

				AnalyticsCustomData.CustomDataObj obj = data.custom.get(i);

				((TextView) view.findViewById(R.id.chart_1_title)).setText(obj.title);
				PieChart chart = (PieChart) view.findViewById(R.id.chart_1);

				int[] values1;
				String[] names1;
				boolean next = false;
				int sum = 0;
				// Five or more entries collapse into five slices: the first four as sent, and
				// everything from index 4 onward summed under the "other" label. Counts 10, 8, 6,
				// 4, 3, 2 become 10, 8, 6, 4 and 5.
				if(obj.data.size() >= 5) {
					next = true;
					values1 = new int[5];
					names1 = new String[5];
				} else {
					values1 = new int[obj.data.size()];
					names1 = new String[obj.data.size()];
				}

				for(int k = 0; k < obj.data.size(); k++) {
					int count = obj.data.get(k).count;
					String name = obj.data.get(k).name;

					// 5件目以降は「その他」にまとめる
					if(k >= 4 && next) {
						// The running sum is rewritten into slot 4 for each later entry, so the
						// slot and its legend row end with the total of all remaining counts.
						sum += count;

						names1[4] = getString(R.string.other);
						values1[4] = sum;

						view.findViewById(R.id.color5_tv).setBackgroundColor(GraphUtil.colorsPattern2[4]);
						((TextView)view.findViewById(R.id.name5_tv)).setText(names1[4]);
						((TextView)view.findViewById(R.id.count5_tv)).setText(TextUtil.commaSet(values1[4]));
					} else {
						// Entries below the cutoff fill their own slot and legend row, coloured
						// from colorsPattern2 at the same index as their pie slice.
						values1[k] = count;
						names1[k] = name;

						switch(k) {
						case 0:view.findViewById(R.id.color1_tv).setBackgroundColor(GraphUtil.colorsPattern2[k]);
								((TextView)view.findViewById(R.id.name1_tv)).setText(name);
								((TextView)view.findViewById(R.id.count1_tv)).setText(TextUtil.commaSet(count));
							break;
						case 1:view.findViewById(R.id.color2_tv).setBackgroundColor(GraphUtil.colorsPattern2[k]);
							((TextView)view.findViewById(R.id.name2_tv)).setText(name);
							((TextView)view.findViewById(R.id.count2_tv)).setText(TextUtil.commaSet(count));
						break;
						case 2:view.findViewById(R.id.color3_tv).setBackgroundColor(GraphUtil.colorsPattern2[k]);
							((TextView)view.findViewById(R.id.name3_tv)).setText(name);
							((TextView)view.findViewById(R.id.count3_tv)).setText(TextUtil.commaSet(count));
						break;
						case 3:view.findViewById(R.id.color4_tv).setBackgroundColor(GraphUtil.colorsPattern2[k]);
							((TextView)view.findViewById(R.id.name4_tv)).setText(name);
							((TextView)view.findViewById(R.id.count4_tv)).setText(TextUtil.commaSet(count));
						break;
						case 4:view.findViewById(R.id.color5_tv).setBackgroundColor(GraphUtil.colorsPattern2[k]);
							((TextView)view.findViewById(R.id.name5_tv)).setText(name);
							((TextView)view.findViewById(R.id.count5_tv)).setText(TextUtil.commaSet(count));
						break;
						}
					}
				}


				// The chart's own legend is turned off; the text rows filled above show the names
				// and counts.
				chart = GraphUtil.setMultiPieChart(chart, names1, values1, false);

				Legend legend = chart.getLegend();

				legend.setPosition(LegendPosition.NONE);
				legend.setXEntrySpace(7f);
				legend.setYEntrySpace(5f);


				chart.invalidate();

				layout.addView(view);
			}
		}
	}

	/**
	 * 円グラフリストへ
	 */
	private void goPieList(AnalyticsCustomData.CustomDataObj data) {
		// Opens the pie list screen with the chosen chart's data in the PIE_DATA extra.
		Intent intent = new Intent(this, AnalyticsPieListActivity.class);
		intent.putExtra("PIE_DATA", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}




    /**
     * The device's current UTC offset in whole hours, truncated toward zero. +9:00 is 32,400,000
     * ms and gives 9; +5:30 gives 5; -3:30 gives -3.
     */
    private int getTimeZoneOffset() {
	    Date date = new Date();
		TimeZone tz = TimeZone.getDefault();
		int offset_msec = tz.getOffset(date.getTime());
		int offset_sec = offset_msec / 1000;
		int offset_min = offset_sec / 60;
		int offset_hour = offset_min / 60;
		return offset_hour;
    }

    /**
     * グラフを描画
     */
    private void setData() {
    	// Sums each minute's units into one bar and draws the totals, then starts the list,
    	// platform, custom and user requests in that order.
    	int tzOffset = getTimeZoneOffset();

    	// With minuteSearchFlg set, the buckets come from taihiList instead of the response.
    	if(minuteSearchFlg) {
    		unitList = taihiList;
    	} else {
	        // Bucket i comes from field _i, so the list index equals the minute of the hour and
	        // lines up with DateUtil.mMinutes[i].
	        unitList = new ArrayList<List<AnalyticsEveryMinuteData.Unit>>();
	        unitList.add(aData.minute_data._0);
	        unitList.add(aData.minute_data._1);
	        unitList.add(aData.minute_data._2);
	        unitList.add(aData.minute_data._3);
	        unitList.add(aData.minute_data._4);
	        unitList.add(aData.minute_data._5);
	        unitList.add(aData.minute_data._6);
	        unitList.add(aData.minute_data._7);
	        unitList.add(aData.minute_data._8);
	        unitList.add(aData.minute_data._9);
	        unitList.add(aData.minute_data._10);
	        unitList.add(aData.minute_data._11);
	        unitList.add(aData.minute_data._12);
	        unitList.add(aData.minute_data._13);
	        unitList.add(aData.minute_data._14);
	        unitList.add(aData.minute_data._15);
	        unitList.add(aData.minute_data._16);
	        unitList.add(aData.minute_data._17);
	        unitList.add(aData.minute_data._18);
	        unitList.add(aData.minute_data._19);
	        unitList.add(aData.minute_data._20);
	        unitList.add(aData.minute_data._21);
	        unitList.add(aData.minute_data._22);
	        unitList.add(aData.minute_data._23);
	        unitList.add(aData.minute_data._24);
	        unitList.add(aData.minute_data._25);
	        unitList.add(aData.minute_data._26);
	        unitList.add(aData.minute_data._27);
	        unitList.add(aData.minute_data._28);
	        unitList.add(aData.minute_data._29);
	        unitList.add(aData.minute_data._30);
	        unitList.add(aData.minute_data._31);
	        unitList.add(aData.minute_data._32);
	        unitList.add(aData.minute_data._33);
	        unitList.add(aData.minute_data._34);
	        unitList.add(aData.minute_data._35);
	        unitList.add(aData.minute_data._36);
	        unitList.add(aData.minute_data._37);
	        unitList.add(aData.minute_data._38);
	        unitList.add(aData.minute_data._39);
	        unitList.add(aData.minute_data._40);
	        unitList.add(aData.minute_data._41);
	        unitList.add(aData.minute_data._42);
	        unitList.add(aData.minute_data._43);
	        unitList.add(aData.minute_data._44);
	        unitList.add(aData.minute_data._45);
	        unitList.add(aData.minute_data._46);
	        unitList.add(aData.minute_data._47);
	        unitList.add(aData.minute_data._48);
	        unitList.add(aData.minute_data._49);
	        unitList.add(aData.minute_data._50);
	        unitList.add(aData.minute_data._51);
	        unitList.add(aData.minute_data._52);
	        unitList.add(aData.minute_data._53);
	        unitList.add(aData.minute_data._54);
	        unitList.add(aData.minute_data._55);
	        unitList.add(aData.minute_data._56);
	        unitList.add(aData.minute_data._57);
	        unitList.add(aData.minute_data._58);
	        unitList.add(aData.minute_data._59);
    	}


        // 分ごとのラベル
        String[] labels = new String[unitList.size()];
        // 分ごとのアクセス数
	    String[] values = new String[unitList.size()];

	    for(int i = 0; i < unitList.size(); i++) {
			labels[i] = DateUtil.mMinutes[i];
			int countAll = 0;
        	for(int j = 0; j < unitList.get(i).size(); j++) {
        		// Counts arrive as strings. A minute whose units have counts "3" and "4" gets the
        		// value "7".
        		countAll += Integer.parseInt(unitList.get(i).get(j).count);
        	}
			values[i] = Integer.toString(countAll);
    	}





        // The type pie and locale list come from the same response; setPie2 also writes the total
        // into allCountTv.
        setPie2(aData.total);
        setListLocale(aData.total_count_locale);


        // 分別の棒グラフをセット
        setBar(labels, values);

        // The follow-up requests read minuteSearchFlg while building their parameters, so it is
        // cleared only after all four have been issued.
        getAnalytics();

        getAnalyticsPlatform();

        getAnalyticsCustom();

        getAnalyticsUser();

        minuteSearchFlg = false;
    }

    /**
     * Sorts the locale totals largest first, in place, then fills the rows and wires the list icon
     * to a dialog with the full sorted list. A null or empty list leaves the rows and icon
     * untouched.
     */
    private void setListLocale(final List<AnalyticsTotalCountLocaleData> localeList) {
    	if(localeList == null || localeList.size() == 0) {
    		return;
    	}
    	Collections.sort(localeList, new LocaleListComparator());

    	int count = localeList.size();
    	// At most six rows are filled: nine locales give six rows holding the six largest.
    	if(count >= 7) {
    		count = 6;
    	}
    	// The cases fall through, so a count of 3 fills rows 3, 2 and 1 with entries 2, 1 and 0.
    	switch(count) {
    	case 7: localeTitle7Tv.setText(getString(Util.getLocaleResId(localeList.get(6).locale)));
    			localeCount7Tv.setText(localeList.get(6).getCountWithComma());
    	case 6: localeTitle6Tv.setText(getString(Util.getLocaleResId(localeList.get(5).locale)));
    			localeCount6Tv.setText(localeList.get(5).getCountWithComma());
    	case 5: localeTitle5Tv.setText(getString(Util.getLocaleResId(localeList.get(4).locale)));
    			localeCount5Tv.setText(localeList.get(4).getCountWithComma());
    	case 4: localeTitle4Tv.setText(getString(Util.getLocaleResId(localeList.get(3).locale)));
    			localeCount4Tv.setText(localeList.get(3).getCountWithComma());
    	case 3: localeTitle3Tv.setText(getString(Util.getLocaleResId(localeList.get(2).locale)));
    			localeCount3Tv.setText(localeList.get(2).getCountWithComma());
    	case 2: localeTitle2Tv.setText(getString(Util.getLocaleResId(localeList.get(1).locale)));
    			localeCount2Tv.setText(localeList.get(1).getCountWithComma());
    	case 1: localeTitle1Tv.setText(getString(Util.getLocaleResId(localeList.get(0).locale)));
    			localeCount1Tv.setText(localeList.get(0).getCountWithComma());
    	}

    	if(count > 0) {
    		localeListIv.setVisibility(View.VISIBLE);
    	} else {
    		localeListIv.setVisibility(View.GONE);
    	}

    	// The listener captures this sorted list, so the dialog shows the same order as the rows.
    	localeListIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLocaleCountListDialog(localeList);
			}
		});

    }

    /**
     * Orders locale entries by numeric count, largest first. Counts are strings parsed with
     * Integer.parseInt, so each must hold an integer.
     */
    public class LocaleListComparator implements Comparator<AnalyticsTotalCountLocaleData> {

		public static final int ASC = 1;
	    public static final int DESC = -1;


        public LocaleListComparator() {
        }

		@Override
		public int compare(AnalyticsTotalCountLocaleData obj1,
				AnalyticsTotalCountLocaleData obj2) {
			// nullの場合は大きい扱いにする。
	        if (obj1 == null && obj2 == null) {
	            return 0;
	        } else if (obj1 == null) {
	            return -1;
	        } else if (obj2 == null) {
	            return 1;
	        }
	        int i1 = Integer.parseInt(obj1.count);
	        int i2 = Integer.parseInt(obj2.count);
	        int result = i1 - i2;

	        // Multiplying by DESC reverses ascending order. Counts 5 and 12 give (5 - 12) * -1 =
	        // 7, so 12 sorts before 5.
	        return result * DESC;
		}
    }

    /**
     * Opens the locale count dialog, one at a time. For content analytics the content id goes in
     * the tag argument and the plate stays empty; for plates the plate id goes in the plate
     * argument.
     */
    private void showLocaleCountListDialog(List<AnalyticsTotalCountLocaleData> dataList) {
    	if(alcDialog != null && alcDialog.isShowing()) {
    		return;
    	}
    	String tag = "";
    	String plate = "";
    	String name = "";
    	if("1".equals(type)) {
    		tag = contentId;
    		name = contentName;
    	} else {
    		name = plateName;
    		plate = this.tag;
    	}

    	// The total is read back from the displayed text, keeping only its digits.
    	String count = allCountTv.getText().toString();
    	int total = 0;
    	try {
    		// A text with no digits makes parseInt throw, leaving the total at 0.
    		total = Integer.parseInt(count.replaceAll("[^0-9]", ""));
    	} catch(NumberFormatException e) {
    	}
		alcDialog = new AnalyticsLocaleCountDialog(this,
				type, searchType, tag, plate, name, searchLabel, searchLabelId, searchKeyword,
				detTerm, start, end, dataList, total);
        alcDialog.show();
    }



	private void invisibleFooter() {
	}

	/**
	 * Draws the OS pie and its three legend rows in the order Android, iOS, other. The spinner is
	 * hidden first, and when all three counts are zero nothing else changes.
	 */
	private void setBarOs(AnalyticsPlatformData.Platform mData) {
		devicePb.setVisibility(View.GONE);
		if(mData.and + mData.ios + mData.oth == 0) {
			return;
		}
		if(mData.and + mData.ios + mData.oth > 0) {
			deviceCountListIv.setVisibility(View.VISIBLE);
		} else {
			deviceCountListIv.setVisibility(View.GONE);
		}

		String[] names = {getString(R.string.sub_type_switch_android),
				getString(R.string.sub_type_switch_ios),
				getString(R.string.sub_type_switch_other)
				};

		String a, i, o;
		a = String.valueOf(mData.and);
		i = String.valueOf(mData.ios);
		o = String.valueOf(mData.oth);


		// Values keep the same order as the names and the colorsPattern3 legend colours set in
		// resetMergeAdapter.
		int[] values = {mData.and, mData.ios, mData.oth};

        int uAll = mData.and + mData.ios + mData.oth;
		// Each percentage is taken against the total of all three platforms.
		String aPer = TextUtil.piePercent(String.valueOf(uAll), String.valueOf(mData.and));
		String iPer = TextUtil.piePercent(String.valueOf(uAll), String.valueOf(mData.ios));
		String oPer = TextUtil.piePercent(String.valueOf(uAll), String.valueOf(mData.oth));

		osCount1Tv.setText(TextUtil.commaSet(mData.and) + String.format(getString(R.string.percent), aPer));
		osCount2Tv.setText(TextUtil.commaSet(mData.ios) + String.format(getString(R.string.percent), iPer));
		osCount3Tv.setText(TextUtil.commaSet(mData.oth) + String.format(getString(R.string.percent), oPer));


		// 円グラフを作成
		pieChartOs = GraphUtil.setMultiPieChart(pieChartOs, names, values, false);

		Legend legend = pieChartOs.getLegend();

		legend.setPosition(LegendPosition.NONE);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(5f);


        pieChartOs.invalidate();

	}

    /**
     * 円グラフを作成
     */
    private void setPie2(List<AnalyticsTotalCountTypeData> total) {
		// Draws the access type pie. The list icon starts hidden and appears only when the counts
		// sum above zero; with no data the total reads "0".
		typeListIv.setVisibility(View.GONE);
		if(total == null || total.size() == 0) {
			allCountTv.setText("0");
			return;
		}
    	String[] names = new String[total.size()];
    	int[] values = new int[total.size()];


    	// The same counts are packed into cdo, titled with the access type string, so the list
    	// icon can open them in the pie list screen.
    	AnalyticsCustomData aData = new AnalyticsCustomData();
    	cdo = aData.new CustomDataObj();
    	List<AnalyticsCustomData.CustomDataUnitObj> dataUnitObjList = new ArrayList<AnalyticsCustomData.CustomDataUnitObj>();
    	int sum = 0;
        for (int i = 0; i < total.size(); i++) {
        	names[i] = total.get(i).name;

    		AnalyticsCustomData.CustomDataUnitObj unit = aData.new CustomDataUnitObj();

    		unit.name = total.get(i).name;
        	// A count that does not parse counts as zero in the pie, the sum and cdo alike.
        	try {
        		values[i] = Integer.parseInt(total.get(i).count);
        		sum += values[i];
        		unit.count = values[i];
        	} catch(Exception e) {
        		values[i] = 0;
        		unit.count = 0;
        	}

    		dataUnitObjList.add(unit);
        }
    	cdo.data = dataUnitObjList;
    	cdo.title = getString(R.string.access_type);

    	if(sum > 0) {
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

		// Shown comma-formatted; showLocaleCountListDialog reads the digits back.
		allCountTv.setText(TextUtil.commaSet(sum));




    	// There are five legend rows, and types beyond five still go into the pie without a row.
    	// The switch falls through, so three types fill rows 3, 2 and 1.
    	int count = total.size();
    	if(count >= 5) {
    		count = 5;
    	}

		String per;
    	switch(count) {
    	case 5: per = TextUtil.piePercent(String.valueOf(sum), String.valueOf(values[4]));
    		typeCount5Tv.setText(TextUtil.commaSet(values[4]) + String.format(getString(R.string.percent), per));
    		typeName5Tv.setText(String.valueOf(names[4]));
    		typeColor5Tv.setBackgroundColor(GraphUtil.colorsPattern3[4]);
    	case 4: per = TextUtil.piePercent(String.valueOf(sum), String.valueOf(values[3]));
			typeCount4Tv.setText(TextUtil.commaSet(values[3]) + String.format(getString(R.string.percent), per));
    		typeName4Tv.setText(String.valueOf(names[3]));
    		typeColor4Tv.setBackgroundColor(GraphUtil.colorsPattern3[3]);
    	case 3: per = TextUtil.piePercent(String.valueOf(sum), String.valueOf(values[2]));
    		typeCount3Tv.setText(TextUtil.commaSet(values[2]) + String.format(getString(R.string.percent), per));
    		typeName3Tv.setText(String.valueOf(names[2]));
    		typeColor3Tv.setBackgroundColor(GraphUtil.colorsPattern3[2]);
    	case 2: per = TextUtil.piePercent(String.valueOf(sum), String.valueOf(values[1]));
    		typeCount2Tv.setText(TextUtil.commaSet(values[1]) + String.format(getString(R.string.percent), per));
    		typeName2Tv.setText(String.valueOf(names[1]));
    		typeColor2Tv.setBackgroundColor(GraphUtil.colorsPattern3[1]);
    	case 1: per = TextUtil.piePercent(String.valueOf(sum), String.valueOf(values[0]));
    		typeCount1Tv.setText(TextUtil.commaSet(values[0]) + String.format(getString(R.string.percent), per));
	    	typeName1Tv.setText(String.valueOf(names[0]));
	    	typeColor1Tv.setBackgroundColor(GraphUtil.colorsPattern3[0]);
    	}

		// 円グラフを作成
		pieChartType = GraphUtil.setMultiPieChart(pieChartType, names, values, true);

		Legend legend = pieChartType.getLegend();

		legend.setPosition(LegendPosition.NONE);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(5f);

		pieChartType.invalidate();
    }

    // 円グラフを作成
    private void setPieUser(int[] datas) {
		// datas holds {new, repeat}; the progress spinner hides once the chart is drawn.
		pieChartUser = GraphUtil.setUserPieChart(this, pieChartUser, datas);

		Legend legend = pieChartUser.getLegend();

		legend.setPosition(LegendPosition.NONE);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(5f);


        pieChartUser.invalidate();
        uuPb.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Shared handler for the header icons and info row registered with
        // setOnClickListener(this).
        switch(v.getId()) {
        case R.id.device_list_iv:
        	showDeviceCountListDialog();
        	break;
        case R.id.sort_ib:
        	sort();
        	break;
        case R.id.clear_iv:
        	clearIv();
        	break;
        case R.id.tag_content_lay:
        	goDetail();
        	break;
        }
    }

    /**
     * Opens the device count dialog, one at a time. It uses the same tag/plate choice as the
     * locale dialog and passes the current filters in adOption.
     */
    private void showDeviceCountListDialog() {
    	if(adcDialog != null && adcDialog.isShowing()) {
    		return;
    	}
    	String tag = "";
    	String plate = "";
    	String name = "";
    	if("1".equals(type)) {
    		tag = contentId;
    		name = contentName;
    	} else {
    		name = plateName;
    		plate = this.tag;
    	}
		adcDialog = new AnalyticsDeviceCountDialog(this,
				type, searchType, tag, plate, name, searchLabel, searchLabelId, searchKeyword,
				detTerm, start, end, adOption);
        adcDialog.show();
    }

    private void goDetail() {
    	if("1".equals(type)) {
    		// A blank content id, or "0", means no single content, so nothing opens.
    		if(TextUtil.stringIsNullOrBlank(contentId) || "0".equals(contentId)) {
				return;
    		}
    		Intent intent = new Intent(this, ContentDetailActivity.class);
    		intent.putExtra("ID", contentId);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
    	} else {
    		// Without a plate tag there is no plate detail to open.
    		if(TextUtil.stringIsNullOrBlank(tag)) {
    			return;
    		}
    		Intent intent = new Intent(this, TagDetailActivity.class);
    		intent.putExtra("PLATE_ID", tag);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(intent);
    	}
    }


    /**
     * クリア
     */
    private void clearIv() {
    	// Drops the selection and search so the reload shows all data; resetMergeAdapter then sets
    	// isFromAll again from the empty values.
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
     * ソート
     */
    private void sort() {
    	// Toggles between the exact strings " asc " and " desc ", and any other value becomes "
    	// asc ". The reload restarts paging from offset 0 in the new order.
    	if(" asc ".equals(orderBy)) {
    		orderBy = " desc ";
    	} else {
    		orderBy = " asc ";
    	}
    	refreshList();
    }

	/**
	 * リストリフレッシュ
	 */
    private void refreshList() {
    	// Requires at least one OS box ticked, then at least one user box; either check failing
    	// shows a toast and returns without reloading. It reads the checkboxes, so they must
    	// already exist, which onCreate's order ensures.
    	boolean flg = false;
    	if(andCb.isChecked() || iosCb.isChecked() || othCb.isChecked()) {
    		flg = true;
    	}
    	if(!flg) {
    		showToast(R.string.alert_check_os);
    		return;
    	}
    	flg = false;

    	if(newCb.isChecked() || repCb.isChecked()) {
    		flg = true;
    	} else {
    		showToast(R.string.alert_check_uu);
    		return;
    	}


    	// ネットワーク確認
    	if(!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
    		return;
    	}

    	// Paging state and lists are reset before the rebuild, so the first response is treated as
    	// page one.
    	Util.clearUilCache();
    	readCount = 0;
    	offset = 0;
    	dataCount = 0;
		totalNumber = 0;

		mainList = new ArrayList<AnalyticsListData.AnalyticsDetailTag>();
		mainContentList = new ArrayList<AnalyticsListData.AnalyticsDetailContents>();
		unitList = new ArrayList<List<AnalyticsEveryMinuteData.Unit>>();
    	// The header is rebuilt, and a fresh list adapter on the new empty list is added beneath
    	// it. Exceptions in this block are swallowed, and the per-minute request is still sent.
    	try {
    		resetMergeAdapter();
    		if("0".equals(type)) {
    			tagListAdapter = new AnalyticsTagListAdapter(this, 0, mainList, 0, orderBy);
    			mergeAdapter.addAdapter(tagListAdapter);
    	        listView.setAdapter(mergeAdapter);
    		} else {
    			bookmarkListAdapter = new AnalyticsBookmarkListAdapter(this, 0, mainContentList, 0, orderBy);
    			mergeAdapter.addAdapter(bookmarkListAdapter);
    	        listView.setAdapter(mergeAdapter);
    		}
    	} catch(Exception e) {
    	}

    	// Start of the request chain; setData starts the other requests once this response
    	// arrives.
    	getAnalyticsMinute();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up cancels running requests before closing the screen.
        if (id == android.R.id.home) {
        	apiCancel();
            finish();
        }
        return true;
    }

    /**
     * リアルタイム解析画面を開く
     */
    @SuppressWarnings("unused")
	private void goRealTime() {
		// Opens the realtime screen in mode 2 with the current selection, the RFC range saved by
		// getAnalytics and the plain range.
		Intent intent = new Intent(this, AnalyticsRealTimeActivity.class);
    	intent.putExtra("ANALYTICS_REALTIME_MODE", 2);
		intent.putExtra("SEARCH_TYPE", searchType);

		intent.putExtra("TYPE", type);
		intent.putExtra("LABEL_ID", searchLabelId);
		intent.putExtra("LABEL", searchLabel);

		intent.putExtra("TAG", tag);
		intent.putExtra("NAME", "name");
		intent.putExtra("ID", contentId);

		intent.putExtra("START_DATE_RFC2822", startRfc2822);
		intent.putExtra("END_DATE_RFC2822", endRfc2822);
		intent.putExtra("START_DATE", start);
		intent.putExtra("END_DATE", end);
		startActivity(intent);
    }


	@Override
    public void onResume() {
        super.onResume();
    	// When fromHistoryCheck returns true, the rest of the resume work is skipped.
    	if(fromHistoryCheck()) {
    		return;
    	}
    	// When this flag is set elsewhere, the screen cancels its requests and finishes on return;
    	// the flag is cleared so this happens once.
    	if(RefreshFlags.analyticsMinutely) {
    		RefreshFlags.analyticsMinutely = false;

    		apiCancel();
    		finish();
    	}
        // Foreground dispatch keeps NFC tag reads with this screen while it is in front.
        if (mNfcAdapter != null) {

            this.mNfcAdapter.enableForegroundDispatch(this, this.mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
        // Tag data waiting in TempData is cleared before use, so it is handled once; requests are
        // cancelled before the plate detail is shown.
        String data = TempData.readData;
        String uid = TempData.readUid;
    	if(!TextUtil.stringIsNullOrBlank(data) && !TextUtil.stringIsNullOrBlank(uid)) {
    		TempData.readData = "";
    		TempData.readUid = "";

    		apiCancel();
    		showPlateDetail(data, uid);
    	}

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		apiCancel();
        	finish();
        	return true;
        }
    	return false;
    }

    /**
     * Only the list, minute and user requests count as busy for the checkbox listeners; platform
     * and custom requests do not block a filter change.
     */
    private boolean isApisRunning() {
    	return (isApiRunning(apiAnalyticsList) || isApiRunning(apiAnalyticsMinute) || isApiRunning(apiAnalyticsUser));
    }

    /**
     * Cancels the list, minute and user tasks that are running and clears their fields.
     */
    private void apiCancel() {
    	if(isApiRunning(apiAnalyticsList)) {
			apiAnalyticsList.cancel(true);
			apiAnalyticsList = null;
		}
    	if(isApiRunning(apiAnalyticsMinute)) {
    		apiAnalyticsMinute.cancel(true);
    		apiAnalyticsMinute = null;
    	}
		if(isApiRunning(apiAnalyticsUser)) {
			apiAnalyticsUser.cancel(true);
			apiAnalyticsUser = null;
		}
    }

	/**
	 * On first use, attaches the list adapter. Otherwise it passes the new total and notifies both
	 * the adapter and the MergeAdapter so appended rows appear. When paging is on, the sort icon
	 * shows the current order.
	 */
	private void createList() {
		if("0".equals(type)) {
			if(tagListAdapter == null) {
				tagListAdapter = new AnalyticsTagListAdapter(this, 0, mainList, 0, orderBy);
				mergeAdapter.addAdapter(tagListAdapter);
		        listView.setAdapter(mergeAdapter);
			} else {
				tagListAdapter.setAllCount(totalNumber);
				tagListAdapter.notifyDataSetChanged();
				mergeAdapter.notifyDataSetChanged();
			}
		} else {
			if(bookmarkListAdapter == null) {
				bookmarkListAdapter = new AnalyticsBookmarkListAdapter(this, 0, mainContentList, 0, orderBy);
				mergeAdapter.addAdapter(bookmarkListAdapter);
		        listView.setAdapter(mergeAdapter);
			} else {
				bookmarkListAdapter.setAllCount(totalNumber);
				bookmarkListAdapter.notifyDataSetChanged();
				mergeAdapter.notifyDataSetChanged();
			}
		}

		// sortIb is bound only when isFromAll built the sort view.
		if(isFromAll) {
			if(" asc ".equals(orderBy)) {
				sortIb.setImageResource(R.drawable.menu_sort_2);
			} else {
				sortIb.setImageResource(R.drawable.menu_sort);
			}
		}


	}

	/**
	 * Builds adOption from the checkboxes and starts the per-minute request (code 140) that begins
	 * each reload. It returns quietly when offline or already running.
	 */
	private void getAnalyticsMinute() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            return;
        }

        if (isApiRunning(apiAnalyticsMinute)) {
            return;
        }
        String os = "";
        // All three boxes ticked means no OS filter, sent as an empty string. Otherwise the ticked
        // boxes join in a, i, o order, so Android and other give "a,o".
        if(!(andCb.isChecked() && iosCb.isChecked() && othCb.isChecked())) {
        	if(andCb.isChecked()) {
        		os = "a";
        	}
        	if(iosCb.isChecked()) {
        		if(TextUtil.stringIsBlank(os)) {
        			os = "i";
        		} else {
        			os += "," + "i";
        		}
        	}
        	if(othCb.isChecked()) {
        		if(TextUtil.stringIsBlank(os)) {
        			os = "o";
        		} else {
        			os += "," + "o";
        		}
        	}
        }
        // Writing into adOption lets later requests and child screens see the same filter, in the
        // encoding getIntentInfo parses.
        adOption.os = os;

        String uu = "";
        // Both boxes ticked means no user filter; only repeat gives "rep", and only new gives
        // "new".
        if(!(newCb.isChecked() && repCb.isChecked())) {
        	if(newCb.isChecked()) {
        		uu = "new";
        	}
        	if(repCb.isChecked()) {
        		if(TextUtil.stringIsBlank(uu)) {
        			uu = "rep";
        		} else {
        			uu += "," + "rep";
        		}
        	}
        }
    	adOption.uu = uu;

    	ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
    	if(minuteSearchFlg) {
    		params.setDataAnalyticsEveryMinute(minStart, minEnd, type, tag, contentId, searchLabelId, searchKeyword, adOption);
    	} else {
    		params.setDataAnalyticsEveryMinute(start, end, type, tag, contentId, searchLabelId, searchKeyword, adOption);
    	}
		// Code 140 routes the response to the per-minute branch of callback().
		apiAnalyticsMinute = new ApiAnalytics(this, 140, this, 140, params);
		apiAnalyticsMinute.execute();
    }

    /**
     * Draws the per-minute bars with the shared default style, five y labels on the left, and
     * CustomValueFormatter on both the axis and the bar values.
     */
    private void setBar(String[] labels, String[] values) {

		barChart = GraphUtil.setDefaultBarChart(barChart, labels, values);

		Legend legend = barChart.getLegend();

		legend.setPosition(LegendPosition.NONE);
		legend.setXEntrySpace(7f);
		legend.setYEntrySpace(5f);

        YLabels yLabels = barChart.getYLabels();

        yLabels.setPosition(YLabels.YLabelPosition.LEFT);
        yLabels.setLabelCount(5);
        yLabels.setFormatter(new CustomValueFormatter());

        barChart.setValueFormatter(new CustomValueFormatter());

        barChart.invalidate();


        // Bar selection is accepted but does nothing.
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry e, int dataSetIndex) {
			}

			@Override
			public void onNothingSelected() {
			}
		});

	}
}
