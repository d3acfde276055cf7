/*
 * Shows one day's analytics split into 24 hourly bars, with pies for access type, new versus
 * repeat users and OS, a locale ranking, and custom action and pie sections. When no single tag or
 * content is chosen, it also shows a paged, sortable list of tags or bookmarked contents. Intent
 * extras fill the filter fields, then refreshList rebuilds the merged list of header views and
 * sends the hourly request (code 130). When that result arrives, setData draws the hour-based
 * views and starts the list, platform, custom and user requests (105 or 106, 112, 113, 111), whose
 * results all come back through callback keyed by request code. Each request sits in its own
 * field, which its callback branch clears; isApiRunning on those fields drops duplicate calls and
 * blocks filter changes mid-load. The OS and user-type checkboxes are encoded into the shared
 * AnalyticsDetailOption by the hourly request, and later requests and several screens opened from
 * here reuse that object.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Intent;
import android.os.Bundle;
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
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailOption;
import jp.co.fenrator.smartplate.base.model.AnalyticsEveryHourData;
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
import jp.co.fenrator.smartplate.tag.TagDetailActivity;

public class AnalyticsEveryHourActivity extends BaseCustomActivity implements View.OnClickListener, ApiCallback,
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    // パラメータ-----
    private String type;        // 0：タグ　1：しおり
    /**
     * Search mode read from SEARCH_TYPE and forwarded unchanged to the user list, minute and
     * real-time screens and to both count dialogs. No branch in this screen depends on its value.
     */
    private int searchType = 0;
    private String tag;         // タグコードがある場合
    /**
     * Apart from being forwarded, this value matters only in the two list callbacks: there a value
     * of 0 on the first page copies the first-access date into date1Tv.
     */
    private int term = 2;       // 集計タイプ ／ 0 = 全期間
    private String start;       // 集計日付区間開始
    private String end;         // 集計日付区間終了
    private String detStart;    // 詳細集計日付区間開始
    private String detEnd;      // 詳細集計日付区間終了
    private String detTerm;     // 詳細集計期間
    private String plateName;   // サブヘッダー用
    private String contentId;   // しおりアナリティクスコンテンツID
    private String contentName; // しおりアナリティクスコンテンツ名
    private String thumbUrl;    // サムネイル
    /**
     * Rebuilt by every request method from start and end, each with " +0000" appended before
     * conversion. goIndividual, both count dialogs and the hour-bar tap read these two fields, so
     * they always use the span computed by the most recent request.
     */
    private String startB;      // 集計開始日時
    private String endB;        // 集計終了日時
    /**
     * Set only by getAnalytics, from the same conversion as the dates it sends, and read only by
     * goRealTime, so they stay null until a list request has actually been built.
     */
    private String startRfc2822;
    private String endRfc2822;
    /**
     * Dates of the last user-count request. goUserCookieList forwards them as DET_START_DATE and
     * DET_END_DATE, so the cookie list covers the same span as the user pie that was tapped.
     */
    private String uStart;
    private String uEnd;
    /**
     * Display text for the selected day, written into the filter header by each rebuild and
     * forwarded to the individual screen as DATE.
     */
    private String showDate;
    private String searchLabelId = "";
    private String searchLabel = "";
    private String searchKeyword = "";
    /**
     * Filter object shared across requests. getIntentInfo turns its os and uu strings into the
     * checkbox flags, and getAnalyticsHour writes them back from the current checkboxes before
     * anything else is requested. It is never null after getIntentInfo, which creates an empty one
     * when the extra is missing.
     */
    private AnalyticsDetailOption adOption;

    // リスト
    private List<List<AnalyticsEveryHourData.Unit>> unitList = new ArrayList<List<AnalyticsEveryHourData.Unit>>();
    /**
     * Backing list handed to the tag adapter in refreshList. The 105 callback appends each page to
     * this same object, so the adapter sees new rows without being replaced. goIndividual indexes
     * it with the clicked row id.
     */
    private List<AnalyticsListData.AnalyticsDetailTag> mainList = new ArrayList<AnalyticsListData.AnalyticsDetailTag>();
    /**
     * Content counterpart of mainList: given to the bookmark adapter in refreshList, filled page
     * by page by the 106 callback, and indexed by goIndividual for type "1".
     */
    private List<AnalyticsListData.AnalyticsDetailContents> mainContentList = new ArrayList<AnalyticsListData.AnalyticsDetailContents>();

    // Api
    private ApiAnalytics apiAnalyticsHour;
    /**
     * Each ApiAnalytics field holds its request while it runs and is set to null by its callback
     * branch or by apiCancel. Every fetch method checks its own field with isApiRunning to drop a
     * second call, and the checkboxes check all of them. Tag and content list requests share this
     * one field, since a screen shows only one list type.
     */
    private ApiAnalytics apiAnalyticsList;
    private ApiAnalytics apiAnalyticsUser;
    private ApiAnalytics apiAnalyticsPlatform;
    private ApiAnalytics apiAnalyticsCustom;
    /**
     * Sort direction sent with list requests and given to the list adapters. The surrounding
     * spaces are part of the value: sort() and createList compare against " asc " including them.
     */
    private String orderBy = " desc ";
    /**
     * Count of non-empty list pages received since the last refreshList. A value of 0 marks the
     * first page, which decides whether an empty result shows the no-items message, whether the
     * first-access date is written, and whether getAnalytics applies its end-of-data check.
     */
    private int readCount = 0;
    /**
     * Scroll offset computed at the previous idle scroll state. onScrollStateChanged compares the
     * new offset against it to tell a downward move from an upward one.
     */
    private int lastUp;
    /**
     * Start index of the next list page, kept equal to dataCount after each non-empty page. With
     * totalNumber 45 and limit 20, pages start at 0, 20 and 40; dataCount then reaches 45, and
     * getAnalytics stops because 45 >= 45.
     */
    private int offset = 0;
    private int limit = 20;
    /**
     * Running total of list rows received in this refresh; compared with totalNumber to end
     * paging.
     */
    private int dataCount = 0;
    /**
     * Total row count reported by the server on the latest list page. It is the paging bound in
     * getAnalytics, the number shown in the active-count header, and the value createList passes
     * to the adapters through setAllCount.
     */
    private int totalNumber = 0;

    // 画面要素
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Rebuilt from scratch by resetMergeAdapter on each refresh. Header views are added in display
     * order, and the tag or bookmark adapter is appended after all of them by refreshList.
     */
    private MergeAdapter mergeAdapter;
    private ImageButton sortIb;
    private TextView activeCountTv;
    private TextView date1Tv;
    private TextView date2Tv;
    private TextView allCountTv;
    private ImageView typeListIv;
    private ImageView userListIv;
    private ImageView localeListIv;
    private ImageView deviceCountListIv;
    private PieChart pieChartType;
    private PieChart pieChartUser;
    private PieChart pieChartOs;
    private DayBarChart barChart;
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
    private TextView typeName1Tv;
    private TextView typeName2Tv;
    private TextView typeName3Tv;
    private TextView typeName4Tv;
    private TextView typeName5Tv;
    private TextView newUserColorTv;
    private TextView repUserColorTv;
    private TextView newUserCountTv;
    private TextView repUserCountTv;
    private ProgressBar uuPb;
    private TextView osColor1Tv;
    private TextView osColor2Tv;
    private TextView osColor3Tv;
    private TextView osCount1Tv;
    private TextView osCount2Tv;
    private TextView osCount3Tv;
    private ProgressBar devicePb;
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
     * Created in refreshList before any data arrives, so createList normally takes its notify
     * branch. Its constructor receives orderBy, and sort() goes through refreshList, which builds
     * a fresh adapter with the new direction.
     */
    private AnalyticsTagListAdapter tagListAdapter;
    private AnalyticsBookmarkListAdapter bookmarkListAdapter;

    /**
     * Access-type data rebuilt by setPie2 in the same shape as a custom pie. This lets the type
     * list icon open the same AnalyticsPieListActivity that the custom charts use.
     */
    private AnalyticsCustomData.CustomDataObj cdo;

    // 共通
    private boolean isFromAll = false;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Last accepted checkbox states. They survive resetMergeAdapter, which recreates the CheckBox
     * views and restores them from these flags. refreshList and getAnalyticsHour read the CheckBox
     * views, not these flags.
     */
    private boolean andChecked = true;
    private boolean iosChecked = true;
    private boolean othChecked = true;
    private boolean newChecked = true;
    private boolean repChecked = true;
    /**
     * Recreated by every resetMergeAdapter call. refreshList reads them before it rebuilds, which
     * is why findViews must build the first set before refreshList runs in onCreate.
     */
    private CheckBox andCb;
    private CheckBox iosCb;
    private CheckBox othCb;
    private CheckBox newCb;
    private CheckBox repCb;

    /**
     * Last successful hourly response. setData reads its hour data, type totals and locale totals
     * from here.
     */
    private AnalyticsEveryHourData aData;
    /**
     * Custom pie objects from the latest 113 result. Each more button stores its loop index as its
     * tag, and its click looks the object up here by that index.
     */
    private List<AnalyticsCustomData.CustomDataObj> customDataList;

    /**
     * Both dialog fields are kept so a second copy cannot open while one is already showing.
     */
    private AnalyticsDeviceCountDialog adcDialog;
    private AnalyticsLocaleCountDialog alcDialog;
    /**
     * Custom action and custom pie sections. They are added to the adapter inactive and switched
     * on by setCustomData only when the matching data has entries.
     */
    private View subLay5;
    private View subLay6;

    /**
     * Order matters here. getIntentInfo must fill the filter fields before findViews builds the
     * header views from them, and findViews must create the checkboxes before refreshList reads
     * them. RefreshFlags.analyticsHourly is cleared last, so the onResume that follows creation
     * does not see a stale flag and close the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUp();
        setPending();
        setContentView(R.layout.analytics_every_hour);
        getIntentInfo();
        findViews();
        setBroadcast();
        refreshList();
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_analytics_houry));
        RefreshFlags.analyticsHourly = false;
    }

    // -----------------------------------------------------//
    // Intent情報取得
    // -----------------------------------------------------//
    private void getIntentInfo() {
        // getExtras() is used without a null check, so the launching intent must carry extras. A
        // missing int extra such as ANALYTICS_TERM_ID reads as 0 from the Bundle, and a missing
        // string extra leaves its field null.
        Bundle extras = getIntent().getExtras();
        type = extras.getString("TYPE");
        searchType = extras.getInt("SEARCH_TYPE");
        tag = extras.getString("TAG");
        term = extras.getInt("ANALYTICS_TERM_ID");
        plateName = extras.getString("PLATE_NAME");
        contentId = extras.getString("CONTENT_ID");
        thumbUrl = extras.getString("IMAGE_URL");
        contentName = extras.getString("CONTENT_NAME");
        start = extras.getString("START_DATE");
        end = extras.getString("END_DATE");
        detTerm = extras.getString("ANALYTICS_TERM");
        detStart = extras.getString("DET_START_DATE");
        detEnd = extras.getString("DET_END_DATE");
        showDate = extras.getString("DATE");
        searchLabelId = extras.getString("LABEL_ID");
        searchLabel = extras.getString("LABEL");
        searchKeyword = extras.getString("KEYWORD");

        adOption = (AnalyticsDetailOption) getIntent().getSerializableExtra("SEARCH_DETAIL_OPTION");
        if (adOption != null) {
            String os = adOption.os;
            // A blank os string means no OS filter, so all three boxes start checked. Otherwise
            // only the codes listed are checked: "a,o" checks Android and other and leaves iOS
            // unchecked. Unknown codes are ignored.
            if (TextUtil.stringIsNullOrBlank(os)) {
                andChecked = true;
                iosChecked = true;
                othChecked = true;
            } else {
                andChecked = false;
                iosChecked = false;
                othChecked = false;
                String[] os2 = os.split(",");
                for (int i = 0; i < os2.length; i++) {
                    if ("a".equals(os2[i])) {
                        andChecked = true;
                    } else if ("i".equals(os2[i])) {
                        iosChecked = true;
                    } else if ("o".equals(os2[i])) {
                        othChecked = true;
                    }
                }
            }
            String uu = adOption.uu;
            // User types are decoded the same way: "new" and "rep" map to the two boxes, and a
            // blank value checks both. For example, "rep" leaves only repeat users checked.
            if (TextUtil.stringIsNullOrBlank(uu)) {
                newChecked = true;
                repChecked = true;
            } else {
                newChecked = false;
                repChecked = false;
                String[] uu2 = uu.split(",");
                for (int i = 0; i < uu2.length; i++) {
                    if ("new".equals(uu2[i])) {
                        newChecked = true;
                    } else if ("rep".equals(uu2[i])) {
                        repChecked = true;
                    }
                }
            }
        } else {
            // An empty option object lets getAnalyticsHour write os and uu later without a null
            // check.
            adOption = new AnalyticsDetailOption();
        }
    }

    // -----------------------------------------------------//
    // TagDetailActivityへ遷移
    // -----------------------------------------------------//
    public void goPlateDetailFromList(String plateId) {
        // Opens the tag detail screen for plateId. FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an
        // existing instance of that screen in the task, finishing the activities above it, instead
        // of stacking a new one.
        Intent i = new Intent(this, TagDetailActivity.class);
        i.putExtra("PLATE_ID", plateId);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    // -----------------------------------------------------//
    // ContentDetailActivityへ遷移
    // -----------------------------------------------------//
    public void goContentDetailFromList(String contentId) {
        // Content counterpart of goPlateDetailFromList, passing the id as the ID extra with the
        // same flags.
        Intent intentList = new Intent(this, ContentDetailActivity.class);
        intentList.putExtra("ID", contentId);
        intentList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentList);
    }

    // -----------------------------------------------------//
    // アナリティクスリスト情報取得
    // -----------------------------------------------------//
    private void getAnalytics() {
        // Only the all-items view pages its list; with a single tag or content chosen, this call
        // just redraws the current adapter. The checks then run in order: network, end of data,
        // request already in flight. The network and in-flight exits also stop the swipe spinner.
        if (!isFromAll) {
            createList();
            return;
        }
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            refreshComplete();
            return;
        }
        // While readCount is 0 nothing has loaded, so the bound is skipped for the first page.
        // After that, a dataCount at or above totalNumber means every row is already shown.
        if (readCount != 0 && dataCount >= totalNumber) {
            invisibleFooter();
            return;
        }
        // 取得前に判定---
        if (isApiRunning(apiAnalyticsList)) {
            refreshComplete();
            return;
        }
        // 表示
        progressBar.setVisibility(View.VISIBLE);

        ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
        // The day's start and end text get an explicit " +0000" zone before conversion. Every
        // request method repeats this derivation, so all requests in one refresh send the same
        // span.
        startB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822Start(start) + " +0000");
        Util.convertRfc2822toDateEveryTime("yyyy/MM/dd HH:mm:ss", startB);
        endB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822End(end) + " +0000");
        Util.convertRfc2822toDateEveryTime("yyyy/MM/dd HH:mm:ss", endB);
        String sDate = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB);
        String eDate = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endB);
        startRfc2822 = sDate;
        endRfc2822 = eDate;
        // Type "0" asks for tag rows as request 105. Any other value, including null, asks for
        // bookmarked content rows as request 106. callback branches on the same two codes.
        if ("0".equals(type)) {
            params.setDataAnalyticsList(sDate, eDate, offset, limit, orderBy, searchLabelId, searchKeyword, adOption);
            // 処理(105)
            apiAnalyticsList = new ApiAnalytics(this, 105, this, 105, params);
        } else {
            params.setDataAnalyticsContentsList(sDate, eDate, offset, limit, orderBy, searchLabelId, searchKeyword,
                    adOption);
            // 処理(106)
            apiAnalyticsList = new ApiAnalytics(this, 106, this, 106, params);
        }
        // TaskExecute
        apiAnalyticsList.execute();
    }

    // -----------------------------------------------------//
    // アナリティクス情報取得
    // -----------------------------------------------------//
    private void getAnalyticsUser() {
        // Requests new and repeat user counts (111) for the current span and filters, after the
        // same network and in-flight checks as the other fetches.
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            refreshComplete();
            return;
        }
        if (isApiRunning(apiAnalyticsUser)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
        startB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822Start(start) + " +0000");
        Util.convertRfc2822toDateEveryTime("yyyy/MM/dd HH:mm:ss", startB);
        endB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822End(end) + " +0000");
        Util.convertRfc2822toDateEveryTime("yyyy/MM/dd HH:mm:ss", endB);
        String sDate = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB);
        String eDate = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endB);
        // Kept so the cookie list opened from the user pie covers exactly the span this request
        // asked for.
        uStart = sDate;
        uEnd = eDate;
        params.setDataAnalyticsUser(sDate, eDate, type, tag, contentId, searchLabelId, searchKeyword, adOption);
        apiAnalyticsUser = new ApiAnalytics(this, 111, this, 111, params);
        apiAnalyticsUser.execute();
    }

    // -----------------------------------------------------//
    // アナリティクス情報取得(platform)
    // -----------------------------------------------------//
    private void getAnalyticsPlatform() {
        // Requests the per-OS counts (112) that setBarOs draws, with the same span and filters as
        // the hourly request.
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            refreshComplete();
            return;
        }
        // 取得前に判定---
        if (isApiRunning(apiAnalyticsPlatform)) {
            refreshComplete();
            return;
        }
        // 表示
        progressBar.setVisibility(View.VISIBLE);

        ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
        startB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822Start(start) + " +0000");
        Util.convertRfc2822toDateEveryTime("yyyy/MM/dd HH:mm:ss", startB);
        endB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822End(end) + " +0000");
        Util.convertRfc2822toDateEveryTime("yyyy/MM/dd HH:mm:ss", endB);
        params.setDataAnalyticsPlatform(Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB),
                Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endB), type, tag, contentId, searchLabelId,
                searchKeyword, adOption);
        // 処理
        apiAnalyticsPlatform = new ApiAnalytics(this, 112, this, 112, params);
        // TaskExecute
        apiAnalyticsPlatform.execute();
    }

    // -----------------------------------------------------//
    // アナリティクスカスタム情報取得
    // -----------------------------------------------------//
    private void getAnalyticsCustom() {
        // Custom data is never requested for type "1", so for bookmark analytics both custom
        // sections stay inactive.
        if ("1".equals(type)) {
            return;
        }
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            refreshComplete();
            return;
        }
        // 取得前に判定---
        if (isApiRunning(apiAnalyticsCustom)) {
            refreshComplete();
            return;
        }
        // 表示
        progressBar.setVisibility(View.VISIBLE);

        ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
        startB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822Start(start) + " +0000");
        Util.convertRfc2822toDateEveryTime("yyyy/MM/dd HH:mm:ss", startB);
        endB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822End(end) + " +0000");
        Util.convertRfc2822toDateEveryTime("yyyy/MM/dd HH:mm:ss", endB);
        params.setDataAnalyticsCustom(Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB),
                Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endB), type, tag, contentId, searchLabelId,
                searchKeyword, adOption);

        // 処理
        apiAnalyticsCustom = new ApiAnalytics(this, 113, this, 113, params);
        // TaskExecute
        apiAnalyticsCustom.execute();
    }

    // -----------------------------------------------------//
    // 取得完了時処理
    // -----------------------------------------------------//
    private void refreshComplete() {
        // Shared exit for the fetch and callback paths. It stops the swipe-refresh spinner; the
        // null check covers calls made before findViews has assigned the layout.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        invisibleFooter();
    }

    @Override
    public void onRefresh() {
        // A swipe restarts the whole load from the hourly request, which also resets paging and
        // rebuilds every section.
        refreshList();
    }

    // -----------------------------------------------------//
    // ダイアログ表示
    // -----------------------------------------------------//
    private void showErrorDialog(String message, final String errCd) {
        // Close ends the screen. Retry reloads from the hourly request only for error codes 1001,
        // 20203 and 20204; for any other code it just dismisses the dialog. errCd is parsed unless
        // it equals "1001", so it must be numeric text. Callers pass integer strings or the
        // literals "100" and "0".
        String body = message + "\n" + getString(R.string.error_code, errCd);
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), body, true);
        mDialog.setCancelable(false);
        // 閉じるボタン
        Button rescanBtn = (Button) mDialog.findViewById(R.id.d_close_btn);
        rescanBtn.setText(R.string.close);
        rescanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                finish();
            }
        });
        // リトライボタン
        Button okBtn = (Button) mDialog.findViewById(R.id.d_ok_btn);
        okBtn.setText(R.string.retry);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if ("1001".equals(errCd) || 20203 == Integer.parseInt(errCd) || 20204 == Integer.parseInt(errCd)) {
                    getAnalyticsHour();
                }
            }
        });
        mDialog.show();
    }

    // -----------------------------------------------------//
    // 対象情報表示
    // -----------------------------------------------------//
    private void setInfo(View parent) {
        // Fills the selection header. For tags it shows the tag code and plate name, or just the
        // label when only a label search is active. For contents the tag code line is always
        // hidden, and the name line shows the content name or else the label.
        TextView nameTv = (TextView) parent.findViewById(R.id.tag_content_tv);
        TextView subNameTv = (TextView) parent.findViewById(R.id.name_tv);

        if ("0".equals(type)) {
            if (!TextUtil.stringIsNullOrBlank(tag)) {
                nameTv.setVisibility(View.VISIBLE);
                nameTv.setText(tag);
                subNameTv.setText(plateName);
            } else {
                if (!TextUtil.stringIsNullOrBlank(searchLabelId)) {
                    nameTv.setVisibility(View.GONE);
                    subNameTv.setText(searchLabel);
                }
            }
        } else {
            nameTv.setVisibility(View.GONE);
            if (!TextUtil.stringIsNullOrBlank(contentName)) {
                subNameTv.setText(contentName);
            } else {
                if (!TextUtil.stringIsNullOrBlank(searchLabelId)) {
                    subNameTv.setText(searchLabel);
                }
            }
        }
    }

    // -----------------------------------------------------//
    // 画面初期設定
    // -----------------------------------------------------//
    private void findViews() {
        // Wires the toolbar, swipe layout and list view. It then builds the first set of header
        // views through resetMergeAdapter, so the checkboxes and chart fields exist before
        // refreshList runs.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sp_red, R.color.green, R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        progressBar = (ProgressBar) findViewById(R.id.analytics_list_pb);

        getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's id is used directly as an index into mainList or
                // mainContentList.
                goIndividual((int) id);
            }
        });

        date1Tv = (TextView) findViewById(R.id.ana_date1_tv);
        date2Tv = (TextView) findViewById(R.id.ana_date2_tv);

        resetMergeAdapter();

        setHomeBackButton();
    }

    // -----------------------------------------------------//
    // Individualへ
    // -----------------------------------------------------//
    private void goIndividual(int position) {
        // Opens the individual analytics screen for one list row, with mode 1 and the current
        // span. Content rows whose bookmark id is 0 open nothing. Tag rows send SEARCH_TYPE 1, ID
        // "1" and the plate code; content rows send SEARCH_TYPE 0, the bookmark id and an empty
        // tag.
        Intent i = new Intent(this, AnalyticsIndividualActivity.class);
        i.putExtra("TYPE", type);
        i.putExtra("ANALYTICS_TERM_ID", term);
        i.putExtra("START_DATE", start);
        i.putExtra("END_DATE", end);
        i.putExtra("ANALYTICS_INDIVIDUAL_MODE", 1);
        i.putExtra("DATE", showDate);
        // startB and endB come from the latest request, so the individual screen gets the span the
        // list was loaded with.
        String sDate = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB);
        String eDate = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endB);
        i.putExtra("START_DATE_RFC2822", sDate);
        i.putExtra("END_DATE_RFC2822", eDate);

        if ("1".equals(type)) {
            AnalyticsListData.AnalyticsDetailContents data = mainContentList.get(position);
            if (data.bookmark_id == 0) {
                return;
            }
            i.putExtra("SEARCH_TYPE", 0);
            i.putExtra("ID", String.valueOf(data.bookmark_id));
            i.putExtra("NAME", data.name);
            i.putExtra("TAG", "");
        } else {
            AnalyticsListData.AnalyticsDetailTag data = mainList.get(position);
            i.putExtra("SEARCH_TYPE", 1);
            i.putExtra("ID", "1");
            i.putExtra("NAME", data.name);
            i.putExtra("TAG", data.plate);
        }
        i.putExtra("SEARCH_DETAIL_OPTION", adOption);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    // -----------------------------------------------------//
    // マージリセット
    // -----------------------------------------------------//
    private void resetMergeAdapter() {
        // Rebuilds every header section that applies, in display order: filters and date, active
        // count, selection header, hourly bar, access-type pie, user pie, OS pie, locale rows, the
        // two custom sections and, for the all-items view, the sort button. It also recomputes
        // isFromAll, which controls paging, scroll listening and the sort button. Each call
        // replaces the chart and TextView fields, so the earlier views stop receiving updates.
        mergeAdapter = new MergeAdapter();

        isFromAll = false;

        // header
        View lay4 = getLayoutInflater().inflate(R.layout.analytics_custom_lay_4, null);
        TextView dayTv = (TextView) lay4.findViewById(R.id.day_tv);
        dayTv.setText(showDate);
        andCb = (CheckBox) lay4.findViewById(R.id.os_android_cb);
        iosCb = (CheckBox) lay4.findViewById(R.id.os_ios_cb);
        othCb = (CheckBox) lay4.findViewById(R.id.os_other_cb);
        newCb = (CheckBox) lay4.findViewById(R.id.uu_new_cb);
        repCb = (CheckBox) lay4.findViewById(R.id.uu_rep_cb);
        andCb.setChecked(andChecked);
        iosCb.setChecked(iosChecked);
        othCb.setChecked(othChecked);
        newCb.setChecked(newChecked);
        repCb.setChecked(repChecked);
        // By the time this runs, the click has already toggled the box. If any request is running,
        // the toggle is undone and a toast is shown. Otherwise the new state is stored and the
        // whole screen reloads with it. The other four boxes below follow the same pattern.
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
        mergeAdapter.addView(lay4);

        // アクティブ数
        if (TextUtil.stringIsNullOrBlank(tag) && TextUtil.stringIsNullOrBlank(contentId)) {
            View header = getLayoutInflater().inflate(R.layout.analytics_active_count, null);
            activeCountTv = (TextView) header.findViewById(R.id.active_count_tv);
            if ("1".equals(type)) {
                TextView titleTv = (TextView) header.findViewById(R.id.active_count_title_tv);
                titleTv.setText(R.string.active_contents);
            } else {
                TextView titleTv = (TextView) header.findViewById(R.id.active_count_title_tv);
                titleTv.setText(R.string.active_plates);
            }
            mergeAdapter.addView(header);
        }

        // header
        View headerLay = getLayoutInflater().inflate(R.layout.analytics_custom_lay_3, null);
        headerLay.findViewById(R.id.clear_iv).setVisibility(View.GONE);
        headerLay.findViewById(R.id.tag_content_lay).setOnClickListener(this);
        // isFromAll becomes true when nothing narrows the view: no type, a tag type with no tag,
        // or another type with no content id. The selection header is added only when there is a
        // tag, a content or a label to show in it.
        if (TextUtil.stringIsNullOrBlank(type)) {
            // 条件なし
            isFromAll = true;
            // headerLayは非表示
            headerLay.findViewById(R.id.info_lay).setVisibility(View.GONE);
        } else if ("0".equals(type)) {
            // タイプがタグ
            if (TextUtil.stringIsNullOrBlank(tag)) {
                // タイプがタグでタグが無い
                isFromAll = true;
                if (TextUtil.stringIsNullOrBlank(searchLabelId)) {
                    headerLay.findViewById(R.id.info_lay).setVisibility(View.GONE);
                } else {
                    mergeAdapter.addView(headerLay);
                    setInfo(headerLay);
                }
            } else {
                mergeAdapter.addView(headerLay);
                setInfo(headerLay);
            }
        } else {
            // タイプがしおり
            if (TextUtil.stringIsNullOrBlank(contentId)) {
                // タイプがしおりコンテンツが無い
                isFromAll = true;
                if (TextUtil.stringIsNullOrBlank(searchLabelId)) {
                    headerLay.findViewById(R.id.info_lay).setVisibility(View.GONE);
                } else {
                    mergeAdapter.addView(headerLay);
                    setInfo(headerLay);
                }
            } else {
                mergeAdapter.addView(headerLay);
                setInfo(headerLay);
            }
        }

        // グラフ
        View barLay = getLayoutInflater().inflate(R.layout.analytics_bar_all, null);
        // barChart and allCountTv are reassigned on each rebuild; setData later draws the hourly
        // bars and the total into these new views.
        barChart = (DayBarChart) barLay.findViewById(R.id.chart2);
        barLay.findViewById(R.id.header_lay).setVisibility(View.GONE);
        allCountTv = (TextView) barLay.findViewById(R.id.all_count_tv);
        mergeAdapter.addView(barLay);

        // タイプ
        View pieLay2 = getLayoutInflater().inflate(R.layout.analytics_layout_type, null);
        pieChartType = (PieChart) pieLay2.findViewById(R.id.chart_type);
        typeListIv = (ImageView) pieLay2.findViewById(R.id.type_list_iv);
        typeColor1Tv = (TextView) pieLay2.findViewById(R.id.color1_tv);
        typeCount1Tv = (TextView) pieLay2.findViewById(R.id.count1_tv);
        typeName1Tv = (TextView) pieLay2.findViewById(R.id.name1_tv);
        typeColor2Tv = (TextView) pieLay2.findViewById(R.id.color2_tv);
        typeCount2Tv = (TextView) pieLay2.findViewById(R.id.count2_tv);
        typeName2Tv = (TextView) pieLay2.findViewById(R.id.name2_tv);
        typeColor3Tv = (TextView) pieLay2.findViewById(R.id.color3_tv);
        typeCount3Tv = (TextView) pieLay2.findViewById(R.id.count3_tv);
        typeName3Tv = (TextView) pieLay2.findViewById(R.id.name3_tv);
        typeColor4Tv = (TextView) pieLay2.findViewById(R.id.color4_tv);
        typeCount4Tv = (TextView) pieLay2.findViewById(R.id.count4_tv);
        typeName4Tv = (TextView) pieLay2.findViewById(R.id.name4_tv);
        typeColor5Tv = (TextView) pieLay2.findViewById(R.id.color5_tv);
        typeCount5Tv = (TextView) pieLay2.findViewById(R.id.count5_tv);
        typeName5Tv = (TextView) pieLay2.findViewById(R.id.name5_tv);
        mergeAdapter.addView(pieLay2);

        // 利用者
        View pieLayUser = getLayoutInflater().inflate(R.layout.analytics_layout_uu, null);
        pieChartUser = (PieChart) pieLayUser.findViewById(R.id.chart_user);
        newUserColorTv = (TextView) pieLayUser.findViewById(R.id.color1_tv);
        newUserCountTv = (TextView) pieLayUser.findViewById(R.id.count1_tv);
        repUserColorTv = (TextView) pieLayUser.findViewById(R.id.color2_tv);
        repUserCountTv = (TextView) pieLayUser.findViewById(R.id.count2_tv);
        // Swatch colours come from GraphUtil.colorsPattern_uu: index 0 for new users and index 1
        // for repeat users, the same order the 111 callback uses when it fills the counts array
        // for setPieUser.
        newUserColorTv.setBackgroundColor(GraphUtil.colorsPattern_uu[0]);
        repUserColorTv.setBackgroundColor(GraphUtil.colorsPattern_uu[1]);
        uuPb = (ProgressBar) pieLayUser.findViewById(R.id.uu_pb);
        mergeAdapter.addView(pieLayUser);
        // Tapping a slice opens the cookie list for that user type; see goUserCookieList for how
        // the slice index is mapped.
        pieChartUser.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex) {
                goUserCookieList(e);
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // OS
        View pieLayOs = getLayoutInflater().inflate(R.layout.analytics_layout_os, null);
        pieChartOs = (PieChart) pieLayOs.findViewById(R.id.chart_os);
        deviceCountListIv = (ImageView) pieLayOs.findViewById(R.id.device_list_iv);
        deviceCountListIv.setOnClickListener(this);
        devicePb = (ProgressBar) pieLayOs.findViewById(R.id.device_pb);
        osColor1Tv = (TextView) pieLayOs.findViewById(R.id.color1_tv);
        // OS swatches use colorsPattern3 indices 0, 1 and 2 for Android, iOS and other, the order
        // in which setBarOs passes its counts to the chart.
        osColor1Tv.setBackgroundColor(GraphUtil.colorsPattern3[0]);
        osColor2Tv = (TextView) pieLayOs.findViewById(R.id.color2_tv);
        osColor2Tv.setBackgroundColor(GraphUtil.colorsPattern3[1]);
        osColor3Tv = (TextView) pieLayOs.findViewById(R.id.color3_tv);
        osColor3Tv.setBackgroundColor(GraphUtil.colorsPattern3[2]);
        osCount1Tv = (TextView) pieLayOs.findViewById(R.id.count1_tv);
        osCount2Tv = (TextView) pieLayOs.findViewById(R.id.count2_tv);
        osCount3Tv = (TextView) pieLayOs.findViewById(R.id.count3_tv);
        mergeAdapter.addView(pieLayOs);

        // ロケール
        View localeLay = getLayoutInflater().inflate(R.layout.analytics_layout_locale, null);
        localeListIv = (ImageView) localeLay.findViewById(R.id.locale_list_iv);
        localeTitle1Tv = (TextView) localeLay.findViewById(R.id.loc_1_title_tv);
        localeTitle2Tv = (TextView) localeLay.findViewById(R.id.loc_2_title_tv);
        localeTitle3Tv = (TextView) localeLay.findViewById(R.id.loc_3_title_tv);
        localeTitle4Tv = (TextView) localeLay.findViewById(R.id.loc_4_title_tv);
        localeTitle5Tv = (TextView) localeLay.findViewById(R.id.loc_5_title_tv);
        localeTitle6Tv = (TextView) localeLay.findViewById(R.id.loc_6_title_tv);
        localeTitle7Tv = (TextView) localeLay.findViewById(R.id.loc_7_title_tv);
        localeCount1Tv = (TextView) localeLay.findViewById(R.id.loc_1_count_tv);
        localeCount2Tv = (TextView) localeLay.findViewById(R.id.loc_2_count_tv);
        localeCount3Tv = (TextView) localeLay.findViewById(R.id.loc_3_count_tv);
        localeCount4Tv = (TextView) localeLay.findViewById(R.id.loc_4_count_tv);
        localeCount5Tv = (TextView) localeLay.findViewById(R.id.loc_5_count_tv);
        localeCount6Tv = (TextView) localeLay.findViewById(R.id.loc_6_count_tv);
        localeCount7Tv = (TextView) localeLay.findViewById(R.id.loc_7_count_tv);
        mergeAdapter.addView(localeLay);

        // サブレイヤー
        subLay5 = getLayoutInflater().inflate(R.layout.analytics_custom_lay_5, null);
        // Both custom sections start inactive, so they take no space until setCustomData has
        // entries to show.
        mergeAdapter.addView(subLay5);
        mergeAdapter.setActive(subLay5, false);
        subLay6 = getLayoutInflater().inflate(R.layout.analytics_custom_lay_6, null);
        mergeAdapter.addView(subLay6);
        mergeAdapter.setActive(subLay6, false);

        // ソート
        if (isFromAll) {
            listView.setOnScrollListener(this);
            View l = getLayoutInflater().inflate(R.layout.analytics_sort, null);
            sortIb = (ImageButton) l.findViewById(R.id.sort_ib);
            sortIb.setOnClickListener(this);
            mergeAdapter.addView(l);
        }
    }

    // -----------------------------------------------------//
    // ユーザー一覧へ遷移
    // -----------------------------------------------------//
    private void goUserCookieList(Entry e) {
        // Slice 0 maps to new users (USER_TYPE 0) and any other slice to repeat users (USER_TYPE
        // 1). All current filters, the option object and the user request's span are sent along
        // with it.
        int userType = 0;
        if (0 == e.getXIndex()) {
            userType = 0;
        } else {
            userType = 1;
        }
        Intent i = new Intent(this, AnalyticsCookieListActivity.class);
        i.putExtra("USER_TYPE", userType);
        i.putExtra("TYPE", type);
        i.putExtra("SEARCH_TYPE", searchType);
        i.putExtra("TAG", tag);
        i.putExtra("ANALYTICS_TERM_ID", term);
        i.putExtra("CONTENT_ID", contentId);
        i.putExtra("CONTENT_NAME", contentName);
        i.putExtra("LABEL_ID", searchLabelId);
        i.putExtra("LABEL", searchLabel);
        i.putExtra("KEYWORD", searchKeyword);
        i.putExtra("DET_START_DATE", uStart);
        i.putExtra("DET_END_DATE", uEnd);
        i.putExtra("SEARCH_DETAIL_OPTION", adOption);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Narrows the screen to one tag and reloads. After the reload the tag is non-blank, so
     * resetMergeAdapter turns isFromAll off and paging and sorting stop.
     */
    private void goAnalyticsDetail(AnalyticsListData.AnalyticsDetailTag data) {
        // plate指定 ID
        tag = data.plate;
        plateName = data.name;
        refreshList();
    }

    /**
     * Narrows the screen to one bookmarked content and reloads; a row with bookmark id 0 is
     * ignored. As with tags, a non-blank contentId switches the rebuild out of the all-items view.
     */
    private void goAnalyticsContentDetail(AnalyticsListData.AnalyticsDetailContents data) {
        if (data.bookmark_id == 0) {
            return;
        }
        // content_ID指定
        contentId = String.valueOf(data.bookmark_id);
        contentName = data.name;
        refreshList();
    }

    // -----------------------------------------------------//
    // リスト再取得
    // -----------------------------------------------------//
    private void refreshList() {
        // Refuses to load when no OS box, or no user-type box, is checked. getAnalyticsHour sends
        // an empty os or uu string when all boxes are checked, so an empty selection would
        // otherwise look the same as loading everything.
        if (!(andCb.isChecked() || iosCb.isChecked() || othCb.isChecked())) {
            showToast(R.string.alert_check_os);
            return;
        }
        if (!(newCb.isChecked() || repCb.isChecked())) {
            showToast(R.string.alert_check_uu);
            return;
        }
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            refreshComplete();
            return;
        }
        // UniversalImageLoaderキャッシュのクリア
        Util.clearUilCache();
        // カウンター初期化・リスト破棄
        readCount = 0;
        // Paging counters and lists return to empty, so the first list callback starts at offset
        // 0. unitList is cleared so setData's 24 appends start at index 0, which the hour-bar tap
        // relies on when it looks a bar up by its x index.
        offset = 0;
        dataCount = 0;
        totalNumber = 0;
        mainList = new ArrayList<AnalyticsListData.AnalyticsDetailTag>();
        mainContentList = new ArrayList<AnalyticsListData.AnalyticsDetailContents>();
        unitList = new ArrayList<List<AnalyticsEveryHourData.Unit>>();
        // The adapter is created and attached here, before any data, around the freshly created
        // list object, so pages appended by the callbacks appear in it. Exceptions from the
        // rebuild are caught without handling, and the hourly request is still sent.
        try {
            resetMergeAdapter();
            if ("0".equals(type)) {
                tagListAdapter = new AnalyticsTagListAdapter(this, 0, mainList, 0, orderBy);
                mergeAdapter.addAdapter(tagListAdapter);
                listView.setAdapter(mergeAdapter);
            } else {
                bookmarkListAdapter = new AnalyticsBookmarkListAdapter(this, 0, mainContentList, 0, orderBy);
                mergeAdapter.addAdapter(bookmarkListAdapter);
                listView.setAdapter(mergeAdapter);
            }
        } catch (Exception e) {
        }
        // API Call
        getAnalyticsHour();
    }

    // -----------------------------------------------------//
    // ListView取得
    // -----------------------------------------------------//
    private ListView getListView() {
        // Looks up the list view by android.R.id.list on first use and caches it for later calls.
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
        }
        return listView;
    }

    // -----------------------------------------------------//
    // スクロールリスナー
    // -----------------------------------------------------//
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback. When the last adapter item is visible, it asks for the
        // next page; getAnalytics' in-flight and end-of-data checks stop repeated calls from
        // sending duplicates. Example: 30 items, first visible 22 and 8 visible gives 22 + 8 ==
        // 30, so a page is requested.
        if (totalItemCount == 0)
            return;
        if (totalItemCount == firstVisibleItem + visibleItemCount) {
            getAnalytics();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // At rest, the scroll distance is estimated from the first visible child, assuming all
        // rows share its height. Example: position 3, height 100 and top -40 gives 40 + 300 = 340.
        // A value above lastUp means the list moved down and hides the home button; otherwise the
        // button is shown.
        if (scrollState == SCROLL_STATE_IDLE) {
            View child = view.getChildAt(0);
            int top = -child.getTop() + view.getFirstVisiblePosition() * child.getHeight();
            if (top > lastUp) {
                // 下降
                if (homeIvLay.isShown()) {
                    hideHomeButton();
                }
            } else {
                // 上昇
                showHomeButton();
            }
            lastUp = top;
        }
    }

    // -----------------------------------------------------//
    // コールバック
    // -----------------------------------------------------//
    @Override
    public void callback(int statusCode, int requestCode, Object result) {
        // ID2=105アナリティクスリスト（タグ）取得
        if (requestCode == 105) {
            // Every branch first clears its own request field, so the next isApiRunning check on
            // it no longer sees this request. Branches that return early skip the refreshComplete
            // call at the end of this method.
            apiAnalyticsList = null;
            if (result == null) {
                // ネットワークエラー
                showErrorDialog(getString(R.string.network_error), "100");
                return;
            } else if (result instanceof AnalyticsListData) {
                AnalyticsListData data = (AnalyticsListData) result;
                if (data.status == null) {
                    showToast(R.string.error_no_data);
                    return;
                }
                // The status code is compared as text: "0" means success, "307" calls
                // loginRequired, and any other code opens the error dialog with that code.
                String recode = Integer.toString(data.status.getCode());
                // The total is stored before the status is checked. It is written to the
                // active-count header only when no tag is selected.
                if (data.analytics != null) {
                    totalNumber = data.analytics.total;
                    if (TextUtil.stringIsNullOrBlank(tag)) {
                        activeCountTv.setText(String.valueOf(totalNumber));
                    }
                }
                if ("0".equals(recode)) {// 成功
                    List<AnalyticsListData.AnalyticsDetailTag> dataList = data.analytics.tag_data;
                    // An empty first page shows the no-items message. An empty later page only
                    // ends the footer. In both cases, term 0 on the first page still writes the
                    // first-access date.
                    if (dataList == null || dataList.size() == 0) {
                        // データなし
                        if (term == 0 && readCount == 0) {
                            date1Tv.setText(data.analytics.getFirsrAccessLocaled());
                        }
                        if (readCount == 0) {
                            invisibleFooter();
                            showMessage(getString(R.string.dialog_title_info),
                                    getString(R.string.analytics_list_no_item_body));
                        } else {
                            invisibleFooter();
                        }
                    } else {
                        if (term == 0 && readCount == 0) {
                            date1Tv.setText(data.analytics.getFirsrAccessLocaled());
                        }
                        // The counters advance only on a non-empty page, so offset always equals
                        // the number of rows actually received.
                        readCount++;
                        dataCount += dataList.size();
                        offset = dataCount;
                        // データあり
                        if (mainList == null) {
                            mainList = new ArrayList<AnalyticsListData.AnalyticsDetailTag>();
                        }
                        for (int i = 0; i < dataList.size(); i++) {
                            mainList.add(dataList.get(i));
                        }
                        createList();
                    }
                } else if ("307".equals(recode)) {
                    loginRequired();
                } else {
                    showErrorDialog(data.status.getMessage(), recode);
                }
            } else if (result instanceof ErrorData) {
                ErrorData data = (ErrorData) result;
                showErrorDialog(data.getMessage(), Integer.toString(data.getCode()));
            }
            // プログレスバー非表示
            progressBar.setVisibility(View.GONE);
        }
        // ID2=106アナリティクスリスト（コンテンツ）取得
        else if (requestCode == 106) {
            // Content rows are handled the same way as the tag branch above, except that the
            // active count is written only when no content id is selected.
            apiAnalyticsList = null;
            if (result == null) {
                // ネットワークエラー
                showErrorDialog(getString(R.string.network_error), "100");
                return;
            } else if (result instanceof AnalyticsListData) {
                AnalyticsListData data = (AnalyticsListData) result;
                if (data.status == null) {
                    showToast(R.string.error_no_data);
                    return;
                }
                String recode = Integer.toString(data.status.getCode());
                if (data.analytics != null) {
                    totalNumber = data.analytics.total;
                    if (TextUtil.stringIsNullOrBlank(contentId)) {
                        activeCountTv.setText(String.valueOf(totalNumber));
                    }
                }
                if ("0".equals(recode)) {// 成功
                    List<AnalyticsListData.AnalyticsDetailContents> dataList = data.analytics.contents_data;
                    if (dataList == null || dataList.size() == 0) {
                        if (term == 0 && readCount == 0) {
                            date1Tv.setText(data.analytics.getFirsrAccessLocaled());
                        }
                        // データなし
                        if (readCount == 0) {
                            invisibleFooter();
                            showMessage(getString(R.string.dialog_title_info),
                                    getString(R.string.analytics_list_no_item_body));
                        } else {
                            invisibleFooter();
                        }
                    } else {
                        if (term == 0 && readCount == 0) {
                            date1Tv.setText(data.analytics.getFirsrAccessLocaled());
                        }
                        readCount++;
                        dataCount += dataList.size();
                        offset = dataCount;
                        // データあり
                        if (mainContentList == null) {
                            mainContentList = new ArrayList<AnalyticsListData.AnalyticsDetailContents>();
                        }
                        for (int i = 0; i < dataList.size(); i++) {
                            mainContentList.add(dataList.get(i));
                        }
                        createList();
                    }
                } else if ("307".equals(recode)) {
                    loginRequired();
                } else {
                    showErrorDialog(data.status.getMessage(), recode);
                }
            } else if (result instanceof ErrorData) {
                ErrorData data = (ErrorData) result;
                showErrorDialog(data.getMessage(), Integer.toString(data.getCode()));
            }
            // プログレスバー非表示
            progressBar.setVisibility(View.GONE);

        }
        // ID2=130アナリティクスグラフ時間データ取得
        else if (requestCode == 130) {
            // A successful hourly result is stored and passed to setData, which draws the
            // hour-based views and starts the other four requests. A null result, a missing status
            // or a non-zero code stops the chain here with a toast or an error dialog.
            apiAnalyticsHour = null;
            if (result == null) {
                showToast(getString(R.string.network_error));
                return;
            } else if (result instanceof AnalyticsEveryHourData) {
                AnalyticsEveryHourData tmp = (AnalyticsEveryHourData) result;
                if (tmp.status == null) {
                    showErrorDialog(getString(R.string.network_error), "0");
                    return;
                }
                String recode = Integer.toString(tmp.status.getCode());
                if ("0".equals(recode)) {// 成功
                    aData = tmp;
                    setData();
                } else {
                    showErrorDialog(tmp.status.getMessage(), recode);
                }
            }
        }
        // ID2=111 新規・リピートユーザー数取得
        else if (requestCode == 111) {
            apiAnalyticsUser = null;
            if (result == null) {
                showToast(getString(R.string.network_error));
                return;
            } else if (result instanceof AnalyticsUserData) {
                AnalyticsUserData tmp = (AnalyticsUserData) result;
                if (tmp.status == null) {
                    showToast(R.string.error_no_data);
                    return;
                }
                String recode = Integer.toString(tmp.status.getCode());
                if ("0".equals(recode)) {// 成功
                    // Counts start at zero and are copied from the response inside the try. If
                    // reading fails, for example because analytics is missing, the labels keep
                    // their old text, but the pie is still drawn with whatever counts were copied.
                    // Example: 30 new and 10 repeat users give allCount 40, and piePercent
                    // receives "40" with "30", then "40" with "10".
                    int[] ints = { 0, 0 };
                    try {
                        ints[0] = tmp.analytics.new_user;
                        ints[1] = tmp.analytics.repeat_user;
                        int allCount = tmp.analytics.new_user + tmp.analytics.repeat_user;
                        String p1 = TextUtil.piePercent(String.valueOf(allCount),
                                String.valueOf(tmp.analytics.new_user));
                        String p2 = TextUtil.piePercent(String.valueOf(allCount),
                                String.valueOf(tmp.analytics.repeat_user));
                        newUserCountTv.setText(
                                TextUtil.commaSet(tmp.analytics.new_user) + String.format(getString(R.string.percent), p1));
                        repUserCountTv.setText(
                                TextUtil.commaSet(tmp.analytics.repeat_user) + String.format(getString(R.string.percent), p2));
                    } catch (Exception e) {
                    }
                    setPieUser(ints);
                } else {
                    showToast(tmp.status.getMessage());
                }
            } else {
                showToast(R.string.error_get_data);
            }
            progressBar.setVisibility(View.GONE);
        }
        // ID2=112 OS取得
        else if (requestCode == 112) {
            apiAnalyticsPlatform = null;
            if (result == null) {
                showToast(getString(R.string.network_error));
                return;
            } else if (result instanceof AnalyticsPlatformData) {
                AnalyticsPlatformData tmp = (AnalyticsPlatformData) result;
                if (tmp.status == null) {
                    showToast(R.string.error_no_data);
                    return;
                }
                String recode = Integer.toString(tmp.status.getCode());
                // Success also needs a non-null analytics object before setBarOs runs; otherwise
                // the status message is shown.
                if ("0".equals(recode) && tmp.analytics != null) {// 成功
                    setBarOs(tmp.analytics);
                } else {
                    showToast(tmp.status.getMessage());
                }
            } else {
                showToast(R.string.error_get_data);
            }
        }
        // ID2=113 アナリティクスカスタム情報取得
        else if (requestCode == 113) {
            apiAnalyticsCustom = null;
            if (result == null) {
                showToast(getString(R.string.network_error));
                return;
            } else if (result instanceof AnalyticsCustomData) {
                AnalyticsCustomData tmp = (AnalyticsCustomData) result;
                // A missing status ends this branch with no toast.
                if (tmp.status == null) {
                    return;
                } else {
                    String recode = Integer.toString(tmp.status.getCode());
                    if ("0".equals(recode)) {// 成功
                        setCustomData(tmp.analytics);
                    } else {
                        showToast(tmp.status.getMessage());
                    }
                }
            } else {
                showToast(R.string.error_get_data);
            }
        }
        refreshComplete();
    }

    // -----------------------------------------------------//
    // カスタムデータ設定
    // -----------------------------------------------------//
    private void setCustomData(AnalyticsCustomData.CustomAllData data) {
        // header
        LinearLayout addLay = (LinearLayout) subLay5.findViewById(R.id.action_add_lay);
        // Rebuilds both custom sections from scratch: old rows are removed, then one action row
        // per action and one pie per custom object are inflated. A section is switched on only
        // when its list has entries. Nothing here switches a section off, but each refresh
        // recreates both sections inactive.
        addLay.removeAllViews();
        if (data != null && data.action != null && data.action.size() > 0) {
            mergeAdapter.setActive(subLay5, true);
            for (int i = 0; i < data.action.size(); i++) {
                View addItem = getLayoutInflater().inflate(R.layout.analytics_custom_lay_5_item, null);
                TextView actionTv = (TextView) addItem.findViewById(R.id.action_name_tv);
                actionTv.setText(data.action.get(i).name);
                TextView actionCountTv = (TextView) addItem.findViewById(R.id.action_count_tv);
                actionCountTv.setText(TextUtil.commaSet(data.action.get(i).count));
                addLay.addView(addItem);
            }
        }
        // body
        LinearLayout chartLay = (LinearLayout) subLay6.findViewById(R.id.custom_pie_lay);
        chartLay.removeAllViews();
        // customDataList is replaced on every result, so a more button can only open an object
        // from the current data; each button's tag holds its loop index into this list.
        customDataList = new ArrayList<AnalyticsCustomData.CustomDataObj>();
        if (data != null && data.custom != null && data.custom.size() > 0) {
            customDataList = data.custom;
            mergeAdapter.setActive(subLay6, true);
            for (int l = 0; l < data.custom.size(); l++) {
                View addItem = getLayoutInflater().inflate(R.layout.analytics_custom_lay_6_item2, null);
                Button moreBt = (Button) addItem.findViewById(R.id.more_bt);
                moreBt.setTag(Integer.valueOf(l));
                moreBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goPieList(customDataList.get((Integer) v.getTag()));
                    }
                });

                AnalyticsCustomData.CustomDataObj tmpObj = data.custom.get(l);
                TextView titleTv = (TextView) addItem.findViewById(R.id.chart_1_title);
                titleTv.setText(tmpObj.title);
                PieChart chart = (PieChart) addItem.findViewById(R.id.chart_1);
                int[] ints = null;
                String[] strs = null;
                int otherCount = 0;
                boolean isOver = false;

                // A pie shows at most five slices. With five or more entries, entries 0 to 3 keep
                // their own slices, and every entry from index 4 on is summed into slice 4,
                // labelled other. Example: counts 9, 7, 5, 3, 2, 1 become slices 9, 7, 5, 3 and
                // other 3.
                if (tmpObj.data.size() >= 5) {
                    ints = new int[5];
                    strs = new String[5];
                    isOver = true;
                } else {
                    ints = new int[tmpObj.data.size()];
                    strs = new String[tmpObj.data.size()];
                    isOver = false;
                }

                for (int j = 0; j < tmpObj.data.size(); j++) {
                    int count = tmpObj.data.get(j).count;
                    String label = tmpObj.data.get(j).name;
                    if (j < 4 || !isOver) {
                        ints[j] = count;
                        strs[j] = label;

                        switch (j) {
                        case 0:
                            addItem.findViewById(R.id.color1_tv).setBackgroundColor(GraphUtil.colorsPattern2[j]);
                            ((TextView) addItem.findViewById(R.id.name1_tv)).setText(label);
                            ((TextView) addItem.findViewById(R.id.count1_tv)).setText(TextUtil.commaSet(count));
                            break;
                        case 1:
                            addItem.findViewById(R.id.color2_tv).setBackgroundColor(GraphUtil.colorsPattern2[j]);
                            ((TextView) addItem.findViewById(R.id.name2_tv)).setText(label);
                            ((TextView) addItem.findViewById(R.id.count2_tv)).setText(TextUtil.commaSet(count));
                            break;
                        case 2:
                            addItem.findViewById(R.id.color3_tv).setBackgroundColor(GraphUtil.colorsPattern2[j]);
                            ((TextView) addItem.findViewById(R.id.name3_tv)).setText(label);
                            ((TextView) addItem.findViewById(R.id.count3_tv)).setText(TextUtil.commaSet(count));
                            break;
                        case 3:
                            addItem.findViewById(R.id.color4_tv).setBackgroundColor(GraphUtil.colorsPattern2[j]);
                            ((TextView) addItem.findViewById(R.id.name4_tv)).setText(label);
                            ((TextView) addItem.findViewById(R.id.count4_tv)).setText(TextUtil.commaSet(count));
                            break;
                        case 4:
                            addItem.findViewById(R.id.color5_tv).setBackgroundColor(GraphUtil.colorsPattern2[j]);
                            ((TextView) addItem.findViewById(R.id.name5_tv)).setText(label);
                            ((TextView) addItem.findViewById(R.id.count5_tv)).setText(TextUtil.commaSet(count));
                            break;
                        default:
                            break;
                        }
                    } else {
                        // 5以上の場合その他を設定する
                        otherCount += count;
                        // The fifth legend row is rewritten for each entry that is added, so after
                        // the loop it holds the final other sum.
                        strs[4] = getString(R.string.other);
                        ints[4] = otherCount;
                        addItem.findViewById(R.id.color5_tv).setBackgroundColor(GraphUtil.colorsPattern2[4]);
                        ((TextView) addItem.findViewById(R.id.name5_tv)).setText(strs[4]);
                        ((TextView) addItem.findViewById(R.id.count5_tv)).setText(TextUtil.commaSet(ints[4]));
                    }
                }

                // The built-in legend is hidden because the name and count rows above the chart
                // already serve as the legend.
                PieChart mChart = GraphUtil.setMultiPieChart(chart, strs, ints, false);
                Legend lg = mChart.getLegend();
                lg.setPosition(Legend.LegendPosition.NONE);
                lg.setXEntrySpace(7f);
                lg.setYEntrySpace(5f);
                mChart.invalidate();
                chartLay.addView(addItem);
            }
        }
    }

    private void goPieList(AnalyticsCustomData.CustomDataObj data) {
        // Opens the full entry list for one pie; the whole data object travels as the PIE_DATA
        // extra.
        Intent i = new Intent(this, AnalyticsPieListActivity.class);
        i.putExtra("PIE_DATA", data);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void setCustomDataBk(AnalyticsCustomData.CustomAllData data) {
        // header
        LinearLayout addLay = (LinearLayout) subLay5.findViewById(R.id.action_add_lay);
        // Alternative layout that places two pies per row and draws every slice, without any other
        // grouping. Action counts are shown as plain numbers here, while setCustomData uses comma
        // grouping.
        addLay.removeAllViews();
        if (data != null && data.action != null && data.action.size() > 0) {
            mergeAdapter.setActive(subLay5, true);
            for (int i = 0; i < data.action.size(); i++) {
                View addItem = getLayoutInflater().inflate(R.layout.analytics_custom_lay_5_item, null);
                TextView actionTv = (TextView) addItem.findViewById(R.id.action_name_tv);
                actionTv.setText(data.action.get(i).name);
                TextView actionCountTv = (TextView) addItem.findViewById(R.id.action_count_tv);
                actionCountTv.setText(String.valueOf(data.action.get(i).count));
                addLay.addView(addItem);
            }
        }
        // body
        LinearLayout chartLay = (LinearLayout) subLay6.findViewById(R.id.custom_pie_lay);
        chartLay.removeAllViews();
        if (data != null && data.custom != null && data.custom.size() > 0) {
            mergeAdapter.setActive(subLay6, true);
            // 1行に2つずつ表示
            int l = 0;
            // Row count is 1 for a single object; otherwise it is half the count rounded up.
            // Example: 5 objects give 5 / 2 + 5 % 2 = 3 rows.
            if (data.custom.size() == 1) {
                l = 1;
            } else {
                l = data.custom.size() % 2;
                l = data.custom.size() / 2 + l;
            }

            int i = 0;
            for (int j = 0; j < l; j++) {
                View addItem = getLayoutInflater().inflate(R.layout.analytics_custom_lay_6_item, null);
                AnalyticsCustomData.CustomDataObj tmpObj = data.custom.get(i++);
                TextView titleTv = (TextView) addItem.findViewById(R.id.chart_1_title);
                titleTv.setText(tmpObj.title);
                PieChart chart = (PieChart) addItem.findViewById(R.id.chart_1);
                int[] ints = new int[tmpObj.data.size()];
                String[] strs = new String[tmpObj.data.size()];
                for (int k = 0; k < tmpObj.data.size(); k++) {
                    ints[k] = tmpObj.data.get(k).count;
                    strs[k] = tmpObj.data.get(k).name;
                }

                PieChart mChart = GraphUtil.setMultiPieChart(chart, strs, ints, true);
                Legend lg = mChart.getLegend();
                lg.setPosition(Legend.LegendPosition.NONE);
                lg.setXEntrySpace(7f);
                lg.setYEntrySpace(5f);
                mChart.invalidate();
                // The second slot reads the next object. When that read throws, as it does past
                // the end on the last row of an odd count, the second chart area is hidden
                // instead.
                try {
                    AnalyticsCustomData.CustomDataObj tmpObj2 = data.custom.get(i++);
                    TextView titleTv2 = (TextView) addItem.findViewById(R.id.chart_2_title);
                    titleTv2.setText(tmpObj2.title);
                    PieChart chart2 = (PieChart) addItem.findViewById(R.id.chart_2);
                    int[] ints2 = new int[tmpObj2.data.size()];
                    String[] strs2 = new String[tmpObj2.data.size()];
                    for (int k = 0; k < tmpObj2.data.size(); k++) {
                        ints2[k] = tmpObj2.data.get(k).count;
                        strs2[k] = tmpObj2.data.get(k).name;
                    }
                    PieChart mChart2 = GraphUtil.setMultiPieChart(chart2, strs2, ints2, true);
                    Legend lg2 = mChart2.getLegend();
                    lg2.setPosition(Legend.LegendPosition.NONE);
                    lg2.setXEntrySpace(7f);
                    lg2.setYEntrySpace(5f);
                    mChart2.invalidate();
                } catch (Exception e) {
                    addItem.findViewById(R.id.chart_2_lay).setVisibility(View.GONE);
                }
                chartLay.addView(addItem);
            }
        }
    }

    private int getTimeZoneOffset() {
        // Returns the device zone's current offset from UTC in whole hours, including any daylight
        // saving in effect now. Integer division truncates: UTC+9 gives 32400000 ms, which is 9;
        // UTC+5:30 gives 19800000 ms, which is 5.
        int offset = 0;
        Date date = new Date();
        TimeZone tz = TimeZone.getDefault();
        offset = tz.getOffset(date.getTime()) / 1000 / 60 / 60;
        return offset;
    }

    // -----------------------------------------------------//
    // データセット
    // -----------------------------------------------------//
    private void setData() {
        // Groups the response into 24 hourly unit lists for the device zone, sums each hour for
        // the bar heights, and draws the type pie, locale rows and bar chart. unitList must be
        // empty on entry, as refreshList leaves it, so that bar index i maps to unitList entry i.
        int zone = getTimeZoneOffset();
        // 24時間分の単位データ
        for (int i = 0; i < 24; i++) {
            unitList.add(DateUtil.getUnitData(aData.hour_data, zone, i));
        }

        String[] labels = new String[unitList.size()];
        String[] items = new String[unitList.size()];
        for (int i = 0; i < unitList.size(); i++) {
            labels[i] = DateUtil.mTimes[i];
            int sum = 0;
            for (int j = 0; j < unitList.get(i).size(); j++) {
                // Each unit count is text and must parse as an integer; a non-numeric value throws
                // out of setData before any chart is drawn or any follow-up request starts.
                sum += Integer.parseInt(unitList.get(i).get(j).count);
            }
            items[i] = Integer.toString(sum);
        }
        setPie2(aData.total);
        setListLocale(aData.total_count_locale);
        setBar(labels, items);

        // The other four requests start only here, after the hourly request has written the
        // checkbox filters into adOption, so they all send the same filters.
        getAnalytics();
        getAnalyticsPlatform();
        getAnalyticsCustom();
        getAnalyticsUser();
    }

    private void setListLocale(List<AnalyticsTotalCountLocaleData> list) {
        // An empty or null list leaves the locale rows and list icon as they were. Otherwise the
        // list is sorted in place with AnalyticsUtil's comparator, so both the rows and the dialog
        // opened from the icon see the sorted order.
        if (list == null || list.size() == 0)
            return;

        AnalyticsUtil util = new AnalyticsUtil();
        Collections.sort(list, util.new LocaleListComparator());
        int i = list.size();
        if (i >= 7) {
            i = 6;
        }
        // Each case falls through to the next lower one, so a count of n fills rows n down to 1
        // from the first n sorted entries.
        switch (i) {
        case 7:
            localeTitle7Tv.setText(getString(Util.getLocaleResId(list.get(6).locale)));
            localeCount7Tv.setText(list.get(6).getCountWithComma());
        case 6:
            localeTitle6Tv.setText(getString(Util.getLocaleResId(list.get(5).locale)));
            localeCount6Tv.setText(list.get(5).getCountWithComma());
        case 5:
            localeTitle5Tv.setText(getString(Util.getLocaleResId(list.get(4).locale)));
            localeCount5Tv.setText(list.get(4).getCountWithComma());
        case 4:
            localeTitle4Tv.setText(getString(Util.getLocaleResId(list.get(3).locale)));
            localeCount4Tv.setText(list.get(3).getCountWithComma());
        case 3:
            localeTitle3Tv.setText(getString(Util.getLocaleResId(list.get(2).locale)));
            localeCount3Tv.setText(list.get(2).getCountWithComma());
        case 2:
            localeTitle2Tv.setText(getString(Util.getLocaleResId(list.get(1).locale)));
            localeCount2Tv.setText(list.get(1).getCountWithComma());
        case 1:
            localeTitle1Tv.setText(getString(Util.getLocaleResId(list.get(0).locale)));
            localeCount1Tv.setText(list.get(0).getCountWithComma());
            break;
        default:
            break;
        }

        if (i > 0) {
            localeListIv.setVisibility(View.VISIBLE);
        } else {
            localeListIv.setVisibility(View.GONE);
        }
        localeListIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocaleCountListDialog(list);
            }
        });
    }

    // -----------------------------------------------------//
    // ロケール詳細
    // -----------------------------------------------------//
    private void showLocaleCountListDialog(List<AnalyticsTotalCountLocaleData> locale) {
        // Returns without doing anything while a locale dialog is already showing. It passes the
        // tag and plate name for tags, or the content id and name for contents, and leaves the
        // other fields blank. The total is read from allCountTv, which setPie2 filled from the
        // access-type counts.
        if (alcDialog != null && alcDialog.isShowing()) {
            return;
        }
        String detStart = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB);
        String detEnd = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endB);
        String tag = "";
        String contentId = "";
        String contentName = "";
        if ("1".equals(type)) {
            contentId = this.contentId;
            contentName = this.contentName;
        } else {
            tag = this.tag;
            contentName = this.plateName;
        }
        String countStr = allCountTv.getText().toString();
        int totalLocale = 0;
        try {
            // The total is read back from the displayed text with grouping commas removed. If that
            // text does not parse, the total stays 0.
            totalLocale = Integer.parseInt(countStr.replace(",", "").trim());
        } catch (NumberFormatException e) {
        }
        alcDialog = new AnalyticsLocaleCountDialog(this, type, searchType, contentId, tag, contentName, searchLabel,
                searchLabelId, searchKeyword, detTerm, detStart, detEnd, locale, totalLocale);
        alcDialog.show();
    }

    // -----------------------------------------------------//
    // OSパイチャート
    // -----------------------------------------------------//
    private void setBarOs(AnalyticsPlatformData.Platform data) {
        // The spinner is hidden first, so it goes away even when all counts are zero; in that case
        // the chart and rows stay empty. Counts go in the order Android, iOS, other, matching the
        // swatch colours. Example: 50, 30 and 20 give a total of 100, and piePercent receives
        // "100" with each count.
        devicePb.setVisibility(View.GONE);

        if (data.and + data.ios + data.oth == 0) {
            return;
        }
        if (data.and + data.ios + data.oth > 0) {
            deviceCountListIv.setVisibility(View.VISIBLE);
        } else {
            deviceCountListIv.setVisibility(View.GONE);
        }
        String[] label_data = { getString(R.string.sub_type_switch_android),
                getString(R.string.sub_type_switch_ios), getString(R.string.sub_type_switch_other) };
        int[] items = { data.and, data.ios, data.oth };
        int allCount = data.and + data.ios + data.oth;
        String p1 = TextUtil.piePercent(String.valueOf(allCount), String.valueOf(data.and));
        String p2 = TextUtil.piePercent(String.valueOf(allCount), String.valueOf(data.ios));
        String p3 = TextUtil.piePercent(String.valueOf(allCount), String.valueOf(data.oth));
        osCount1Tv.setText(TextUtil.commaSet(data.and) + String.format(getString(R.string.percent), p1));
        osCount2Tv.setText(TextUtil.commaSet(data.ios) + String.format(getString(R.string.percent), p2));
        osCount3Tv.setText(TextUtil.commaSet(data.oth) + String.format(getString(R.string.percent), p3));
        pieChartOs = GraphUtil.setMultiPieChart(pieChartOs, label_data, items, false);
        Legend lg = pieChartOs.getLegend();
        lg.setPosition(Legend.LegendPosition.NONE);
        lg.setXEntrySpace(7f);
        lg.setYEntrySpace(5f);
        pieChartOs.invalidate();
    }

    // -----------------------------------------------------//
    // Typeパイチャート
    // -----------------------------------------------------//
    private void setPie2(List<AnalyticsTotalCountTypeData> list) {
        // The list icon starts hidden and is shown only when the parsed total is above zero. An
        // empty list just shows a total of "0". Counts arrive as text, and an unparsable one
        // counts as 0 in both the chart and cdo. Example: "30", "x", "10" become 30, 0, 10 with a
        // total of 40.
        typeListIv.setVisibility(View.GONE);

        if (list == null || list.size() == 0) {
            allCountTv.setText("0");
            return;
        }
        int size = list.size();
        String[] label_data = new String[size];
        int[] items = new int[list.size()];
        // タップ用データ
        AnalyticsCustomData data = new AnalyticsCustomData();
        cdo = data.new CustomDataObj();
        List<AnalyticsCustomData.CustomDataUnitObj> unit = new ArrayList<AnalyticsCustomData.CustomDataUnitObj>();

        int allAccess = 0;
        for (int i = 0; i < list.size(); i++) {
            label_data[i] = list.get(i).name;
            // data作成
            AnalyticsCustomData.CustomDataUnitObj obj = data.new CustomDataUnitObj();
            obj.name = list.get(i).name;
            try {
                int count = Integer.parseInt(list.get(i).count);
                items[i] = count;
                allAccess += count;
                obj.count = count;
            } catch (Exception e) {
                items[i] = 0;
                obj.count = 0;
            }
            unit.add(obj);
        }
        cdo.data = unit;
        cdo.title = getString(R.string.access_type);
        if (allAccess > 0) {
            typeListIv.setVisibility(View.VISIBLE);
            typeListIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cdo != null && cdo.data != null && cdo.data.size() > 0) {
                        goPieList(cdo);
                    }
                }
            });
        }
        // This text is later read back by showLocaleCountListDialog as the locale total, so it
        // must stay a comma-grouped integer.
        allCountTv.setText(TextUtil.commaSet(allAccess));

        // Up to five legend rows are filled by falling through from the highest index down; the
        // pie itself still receives every entry.
        if (size >= 5) {
            size = 5;
        }
        switch (size) {
        case 5:
            String p4 = TextUtil.piePercent(String.valueOf(allAccess), String.valueOf(items[4]));
            typeCount5Tv.setText(TextUtil.commaSet(items[4]) + String.format(getString(R.string.percent), p4));
            typeName5Tv.setText(String.valueOf(label_data[4]));
            typeColor5Tv.setBackgroundColor(GraphUtil.colorsPattern3[4]);
        case 4:
            String p3 = TextUtil.piePercent(String.valueOf(allAccess), String.valueOf(items[3]));
            typeCount4Tv.setText(TextUtil.commaSet(items[3]) + String.format(getString(R.string.percent), p3));
            typeName4Tv.setText(String.valueOf(label_data[3]));
            typeColor4Tv.setBackgroundColor(GraphUtil.colorsPattern3[3]);
        case 3:
            String p2 = TextUtil.piePercent(String.valueOf(allAccess), String.valueOf(items[2]));
            typeCount3Tv.setText(TextUtil.commaSet(items[2]) + String.format(getString(R.string.percent), p2));
            typeName3Tv.setText(String.valueOf(label_data[2]));
            typeColor3Tv.setBackgroundColor(GraphUtil.colorsPattern3[2]);
        case 2:
            String p1 = TextUtil.piePercent(String.valueOf(allAccess), String.valueOf(items[1]));
            typeCount2Tv.setText(TextUtil.commaSet(items[1]) + String.format(getString(R.string.percent), p1));
            typeName2Tv.setText(String.valueOf(label_data[1]));
            typeColor2Tv.setBackgroundColor(GraphUtil.colorsPattern3[1]);
        case 1:
            String p0 = TextUtil.piePercent(String.valueOf(allAccess), String.valueOf(items[0]));
            typeCount1Tv.setText(TextUtil.commaSet(items[0]) + String.format(getString(R.string.percent), p0));
            typeName1Tv.setText(String.valueOf(label_data[0]));
            typeColor1Tv.setBackgroundColor(GraphUtil.colorsPattern3[0]);
            break;
        default:
            break;
        }
        pieChartType = GraphUtil.setMultiPieChart(pieChartType, label_data, items, true);
        Legend lg = pieChartType.getLegend();
        lg.setPosition(Legend.LegendPosition.NONE);
        lg.setXEntrySpace(7f);
        lg.setYEntrySpace(5f);
        pieChartType.invalidate();
    }

    // -----------------------------------------------------//
    // ユーザーパイチャート
    // -----------------------------------------------------//
    private void setPieUser(int[] ints) {
        // Draws the new and repeat counts, hides the built-in legend in favour of the count rows,
        // and removes the user spinner.
        pieChartUser = GraphUtil.setUserPieChart(this, pieChartUser, ints);
        Legend lg = pieChartUser.getLegend();
        lg.setPosition(Legend.LegendPosition.NONE);
        lg.setXEntrySpace(7f);
        lg.setYEntrySpace(5f);
        pieChartUser.invalidate();
        uuPb.setVisibility(View.GONE);
    }

    // -----------------------------------------------------//
    // OnClickListener
    // -----------------------------------------------------//
    @Override
    public void onClick(View v) {
        // Single handler for the header views registered with this listener; the view id decides
        // the action.
        switch (v.getId()) {
        case R.id.clear_iv:
            clearIv();
            break;
        case R.id.device_list_iv:
            showDeviceCountListDialog();
            break;
        case R.id.sort_ib:
            sort();
            break;
        case R.id.tag_content_lay:
            goDetail();
            break;
        default:
            break;
        }
    }

    // -----------------------------------------------------//
    // デバイスリスト
    // -----------------------------------------------------//
    private void showDeviceCountListDialog() {
        // Ignores the tap while a device dialog is already open. It sends the tag or the content
        // identity depending on type, leaves the other field blank, and passes the current span,
        // adOption and detTerm.
        if (adcDialog != null && adcDialog.isShowing()) {
            return;
        }
        String detStart = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB);
        String detEnd = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endB);
        String tag = "";
        String contentId = "";
        String contentName = "";
        if ("1".equals(type)) {
            contentId = this.contentId;
            contentName = this.contentName;
        } else {
            tag = this.tag;
            contentName = this.plateName;
        }
        adcDialog = new AnalyticsDeviceCountDialog(this, type, searchType, contentId, tag, contentName, searchLabel,
                searchLabelId, searchKeyword, detTerm, detStart, detEnd, adOption);
        adcDialog.show();
    }

    // -----------------------------------------------------//
    // 詳細画面へ
    // -----------------------------------------------------//
    private void goDetail() {
        // Opens the detail screen for the current selection: a content when type is "1" and the id
        // is neither blank nor "0", or otherwise a tag when one is set.
        if ("1".equals(type)) {
            if (!TextUtil.stringIsNullOrBlank(contentId)) {
                if (!"0".equals(contentId)) {
                    Intent intent = new Intent(this, ContentDetailActivity.class);
                    intent.putExtra("ID", contentId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        } else {
            if (!TextUtil.stringIsNullOrBlank(tag)) {
                Intent intent = new Intent(this, TagDetailActivity.class);
                intent.putExtra("PLATE_ID", tag);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    // -----------------------------------------------------//
    // クリア押下時挙動
    // -----------------------------------------------------//
    private void clearIv() {
        // Drops the selection and every label and keyword filter, then reloads. With these fields
        // blank, resetMergeAdapter switches back to the all-items view.
        tag = "";
        plateName = "";
        contentId = "";
        contentName = "";
        searchLabel = "";
        searchLabelId = "";
        searchKeyword = "";
        refreshList();
    }

    // -----------------------------------------------------//
    // ソートボタン
    // -----------------------------------------------------//
    private void sort() {
        // Flips the direction: any value other than " asc ", including the initial " desc ",
        // becomes " asc ". The reload builds a new adapter with that order and restarts paging at
        // offset 0.
        if (" asc ".equals(orderBy)) {
            orderBy = " desc ";
        } else {
            orderBy = " asc ";
        }
        refreshList();
    }

    // -----------------------------------------------------//
    // メニュー作成
    // -----------------------------------------------------//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items of its own, only what the base class adds, and returns true so the menu is
        // shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    // -----------------------------------------------------//
    // メニューアイテム選択
    // -----------------------------------------------------//
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button cancels all running requests before closing the screen; every other item
        // is consumed without doing anything.
        switch (item.getItemId()) {
        case android.R.id.home:
            apiCancel();
            finish();
            break;
        default:
            break;
        }
        return true;
    }

    // -----------------------------------------------------//
    // リアルタイムアナリティクスへ遷移
    // -----------------------------------------------------//
    private void goRealTime() {
        // Opens real-time analytics with mode 1 and the current selection. The RFC 2822 dates it
        // sends are the ones the last list request built, so they are null if no list request has
        // run.
        Intent i = new Intent(this, AnalyticsRealTimeActivity.class);
        i.putExtra("ANALYTICS_REALTIME_MODE", 1);
        i.putExtra("SEARCH_TYPE", searchType);
        i.putExtra("TYPE", type);
        i.putExtra("LABEL_ID", searchLabelId);
        i.putExtra("LABEL", searchLabel);

        String name = "name";
        i.putExtra("TAG", tag);
        i.putExtra("NAME", name);
        i.putExtra("ID", contentId);
        i.putExtra("START_DATE_RFC2822", startRfc2822);
        i.putExtra("END_DATE_RFC2822", endRfc2822);
        i.putExtra("START_DATE", start);
        i.putExtra("END_DATE", end);
        startActivity(i);
    }

    // -----------------------------------------------------//
    // onResume
    // -----------------------------------------------------//
    @Override
    public void onResume() {
        // A true RefreshFlags.analyticsHourly set elsewhere while this screen was in the
        // background closes it. If a scan left both data and uid in TempData, they are cleared
        // before use, so the plate detail opens only once.
        super.onResume();
        if (fromHistoryCheck()) {
            return;
        }
        if (RefreshFlags.analyticsHourly) {
            RefreshFlags.analyticsHourly = false;
            apiCancel();
            finish();
        }

        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
        String readData = TempData.readData;
        String uid = TempData.readUid;
        if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(uid)) {
            TempData.readData = "";
            TempData.readUid = "";
            apiCancel();
            showPlateDetail(readData, uid);
        }
    }

    // -----------------------------------------------------//
    // onKeyDown
    // -----------------------------------------------------//
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels all running requests and closes the screen, returning true. Any other key
        // returns false without passing through to the superclass.
        boolean isCompleteProcess = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            apiCancel();
            finish();
            break;
        default:
            isCompleteProcess = false;
            break;
        }
        return isCompleteProcess;
    }

    // -----------------------------------------------------//
    // API動作判定
    // -----------------------------------------------------//
    private boolean isApisRunning() {
        // Returns true when any of the five request fields is still running; the checkbox handlers
        // use it to refuse a filter change mid-load.
        boolean result = false;
        if (isApiRunning(apiAnalyticsList)) {
            result = true;
        } else if (isApiRunning(apiAnalyticsHour)) {
            result = true;
        } else if (isApiRunning(apiAnalyticsUser)) {
            result = true;
        } else if (isApiRunning(apiAnalyticsPlatform)) {
            result = true;
        } else if (isApiRunning(apiAnalyticsCustom)) {
            result = true;
        }
        return result;
    }

    // -----------------------------------------------------//
    // API停止
    // -----------------------------------------------------//
    private void apiCancel() {
        // Cancels each running request with cancel(true) and clears its field, so later
        // isApiRunning checks treat it as idle.
        if (isApiRunning(apiAnalyticsList)) {
            apiAnalyticsList.cancel(true);
            apiAnalyticsList = null;
        }
        if (isApiRunning(apiAnalyticsHour)) {
            apiAnalyticsHour.cancel(true);
            apiAnalyticsHour = null;
        }
        if (isApiRunning(apiAnalyticsUser)) {
            apiAnalyticsUser.cancel(true);
            apiAnalyticsUser = null;
        }
        if (isApiRunning(apiAnalyticsPlatform)) {
            apiAnalyticsPlatform.cancel(true);
            apiAnalyticsPlatform = null;
        }
        if (isApiRunning(apiAnalyticsCustom)) {
            apiAnalyticsCustom.cancel(true);
            apiAnalyticsCustom = null;
        }
    }

    // -----------------------------------------------------//
    // リスト生成
    // -----------------------------------------------------//
    private void createList() {
        // On the first call after an adapter is dropped, creates the adapter and reattaches the
        // merged adapter. Otherwise it passes the new total to the adapter and notifies both
        // adapters. The sort icon reflects the current direction only in the all-items view, the
        // only case where sortIb was created.
        if ("0".equals(type)) {
            if (tagListAdapter == null) {
                tagListAdapter = new AnalyticsTagListAdapter(this, 0, mainList, 0, orderBy);
                mergeAdapter.addAdapter(tagListAdapter);
                listView.setAdapter(mergeAdapter);
            } else {
                tagListAdapter.setAllCount(totalNumber);
                tagListAdapter.notifyDataSetChanged();
                mergeAdapter.notifyDataSetChanged();
            }
        } else {
            if (bookmarkListAdapter == null) {
                bookmarkListAdapter = new AnalyticsBookmarkListAdapter(this, 0, mainContentList, 0, orderBy);
                mergeAdapter.addAdapter(bookmarkListAdapter);
                listView.setAdapter(mergeAdapter);
            } else {
                bookmarkListAdapter.setAllCount(totalNumber);
                bookmarkListAdapter.notifyDataSetChanged();
                mergeAdapter.notifyDataSetChanged();
            }
        }

        if (isFromAll) {
            if (" asc ".equals(orderBy)) {
                sortIb.setImageResource(R.drawable.menu_sort_2);
            } else {
                sortIb.setImageResource(R.drawable.menu_sort);
            }
        }
    }

    // -----------------------------------------------------//
    // アナリティクス情報取得
    // -----------------------------------------------------//
    private void getAnalyticsHour() {
        // Entry point of every load. It sends no spinner reset on the early exits, and a second
        // call while the request runs is ignored.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            return;
        }
        if (isApiRunning(apiAnalyticsHour)) {
            return;
        }
        startB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822Start(start) + " +0000");
        Util.convertRfc2822toDateEveryTime("yyyy/MM/dd HH:mm:ss", startB);
        endB = Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", DateUtil.getDateRfc2822End(end) + " +0000");
        Util.convertRfc2822toDateEveryTime("yyyy/MM/dd HH:mm:ss", endB);
        ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();

        String sDate = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB);
        String eDate = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", endB);
        // オプション
        String os = "";
        // Encodes the OS boxes into adOption.os: all three checked gives an empty string (no
        // filter); otherwise the checked codes are joined in the order a, i, o. Example: Android
        // and other checked gives "a,o".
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
                    os += ",i";
                }
            }
            if (othCb.isChecked()) {
                if (TextUtil.stringIsBlank(os)) {
                    os = "o";
                } else {
                    os += ",o";
                }
            }
        }
        adOption.os = os;
        String uu = "";
        // User types are encoded the same way: both checked gives an empty string, and otherwise
        // "new" and "rep" are joined in that order. Example: only repeat checked gives "rep".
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
                    uu += ",rep";
                }
            }
        }
        adOption.uu = uu;
        // adOption now holds the encoded filters, and the follow-up requests started from setData
        // send it unchanged.
        params.setDataAnalyticsEveryHour(sDate, eDate, type, tag, contentId, searchLabelId, searchKeyword, adOption);
        // 処理(130)
        apiAnalyticsHour = new ApiAnalytics(this, 130, this, 130, params);
        // TaskExecute
        apiAnalyticsHour.execute();
    }

    // -----------------------------------------------------//
    // 集計BarChart メイングラフ
    // -----------------------------------------------------//
    private void setBar(String[] labels, String[] items) {
        // Draws the hourly bars. With 31 labels or fewer the zoom stays at 1, which covers the 24
        // labels setData passes. Longer series zoom by (n + n - 1.5n) / 10, so 40 labels give (40
        // + 40 - 60) / 10 = 2.
        barChart = GraphUtil.setDefaultBarChart(barChart, labels, items);

        float allDays = (float) labels.length;
        float desiredScaleX = 1;
        if (labels.length <= 31) {
            desiredScaleX = 1f;
        } else {
            desiredScaleX = (allDays + allDays - (allDays * 1.5f)) / 10f;
        }
        barChart.zoom(desiredScaleX, 1, 0f, 0f);

        Legend lg = barChart.getLegend();
        lg.setPosition(Legend.LegendPosition.NONE);
        lg.setXEntrySpace(7f);
        lg.setYEntrySpace(5f);

        YLabels yLabels = barChart.getYLabels();
        yLabels.setPosition(YLabels.YLabelPosition.LEFT);
        yLabels.setLabelCount(5);
        yLabels.setFormatter(new CustomValueFormatter());
        barChart.setValueFormatter(new CustomValueFormatter());

        barChart.invalidate();

        // Tapping a bar looks up that hour's units by the bar's x index. If any unit count fails
        // to parse, nothing happens; if every count is zero, nothing opens. Otherwise it opens the
        // per-minute screen for that hour with the full filter set.
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex) {
                List<AnalyticsEveryHourData.Unit> list = unitList.get(e.getXIndex());
                boolean canGoNext = false;
                for (int i = 0; i < list.size(); i++) {
                    int count = 0;
                    try {
                        count = Integer.parseInt(list.get(i).count);
                    } catch (Exception ex) {
                        return;
                    }

                    if (count != 0) {
                        canGoNext = true;
                    }
                }
                if (canGoNext) {
                    // For bar 13 the converter receives offsets 780 and 0 for the start, and 839
                    // and 59 for the end, both counted from startB.
                    String timeStart = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB, e.getXIndex() * 60, 0);
                    String timeEnd = Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", startB,
                            (e.getXIndex() * 60) + 59, 59);
                    String startPrint = DateUtil.convertRfc2822toDateAddTz("", timeStart);
                    String endPrint = DateUtil.convertRfc2822toDateAddTz("", timeEnd);
                    Intent i = new Intent(AnalyticsEveryHourActivity.this, AnalyticsEveryMinuteActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("TYPE", type);
                    i.putExtra("SEARCH_TYPE", searchType);
                    i.putExtra("TAG", tag);
                    i.putExtra("CONTENT_ID", contentId);
                    if ("0".equals(type)) {
                        i.putExtra("PLATE_NAME", plateName);
                    } else {
                        i.putExtra("CONTENT_NAME", contentName);
                    }
                    i.putExtra("IMAGE_URL", thumbUrl);
                    i.putExtra("START_TIME", timeStart);
                    i.putExtra("END_TIME", timeEnd);
                    i.putExtra("START_DATE", start);
                    i.putExtra("END_DATE", end);
                    // The heading text keeps the start with ":00:00" shortened to ":00", then a
                    // hyphen and characters 11 to 15 of the end text. The end text must therefore
                    // be at least 16 characters long, or substring throws.
                    i.putExtra("DATE", startPrint.replace(":00:00", ":00") + getString(R.string.hyphen)
                            + endPrint.substring(11, 16));
                    i.putExtra("DET_START_DATE", detStart);
                    i.putExtra("DET_END_DATE", detEnd);
                    i.putExtra("ANALYTICS_TERM", detTerm);
                    i.putExtra("LABEL_ID", searchLabelId);
                    i.putExtra("LABEL", searchLabel);
                    i.putExtra("KEYWORD", searchKeyword);
                    i.putExtra("SEARCH_DETAIL_OPTION", adOption);
                    startActivity(i);
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    private void invisibleFooter() {
    }

}
