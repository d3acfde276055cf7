/*
 * Shows one user cookie's analytics as a paged list, with content rows when type is "1" and tag
 * rows for any other type. onCreate sets defaults, reads the intent extras, binds the views and
 * requests the first page. The paging state is offset, dataCount and readCount. Each response in
 * callback appends its rows to the matching list and refreshes or creates the adapter. Reaching
 * the bottom of the list requests the next page from the current offset. A pull-to-refresh resets
 * the counters and adapters before requesting again, and apiAnalyticsUser refers to the pending
 * request between execute and callback.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiAnalytics;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailOption;
import jp.co.fenrator.smartplate.base.model.AnalyticsListData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;

/**
 * The activity is also the API callback and the scroll and refresh listener, so responses and
 * paging events all update the same instance fields below.
 */
public class AnalyticsCookieDetailActivity extends BaseCustomActivity implements View.OnClickListener, ApiCallback, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView dataLv;
    private ProgressBar progressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView titleTextView;
	/**
	 * "1" selects mainContentList and the bookmark adapter; any other value, including null,
	 * selects mainTagList and the tag adapter.
	 */
	private String type;
	private int searchType;
	private String tag;
    private String plateName;
	private String contentName;
	private String thumbUrl;

	private String start;
	private String end;

	private String startRfc2822;
	private String endRfc2822;

	private String startB;
	private String endB;
    private String detStart;
    private String detEnd;

	private String detTerm;
	private String showDate;
    
    private String contentId;
	
    private String searchId;
    private String searchName;
    private String searchTag;
    
    private String searchLabelId;
    private String searchLabel;
    private String searchKeyword;
	
	private int term;
    private ApiAnalytics apiAnalyticsUser;
    /**
     * After getIntentInfo this is never null, because an empty option object replaces a missing
     * extra.
     */
    private AnalyticsDetailOption adOption;

	private int userType;
	private String userCookie;
	
	/**
	 * refreshList and createList pass this list to the adapter, and later pages are appended here
	 * before notifyDataSetChanged is called.
	 */
	private List<AnalyticsListData.AnalyticsDetailContents> mainContentList;
	private List<AnalyticsListData.AnalyticsDetailTag> mainTagList;

    /**
     * Counts non-empty pages received since the last reset, so 0 marks the first page for the
     * no-item dialog and the first-access save.
     */
    private int readCount;
    /**
     * Set to dataCount after every non-empty page: with limit 20, a first page of 20 rows makes
     * the next request start at 20.
     */
    private int offset;
    private int limit;
    private int dataCount;
    /**
     * Overwritten from analytics.total on every successful response and reset to 0 by refreshList.
     */
    private int totalNumber;
    private AnalyticsBookmarkListAdapter bookmarkListAdapter;
    private AnalyticsTagListAdapter tagListAdapter;
    /**
     * The same sort string is sent in the request params and given to both adapters.
     */
    private String orderBy;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startUp();
        setPending();

        // These defaults come first, and getIntentInfo then overwrites most of them; searchId
        // stays "", which is what lets onScroll load further pages.
        term = 2;
        searchType = 0;
        searchId = "";
        searchName = "";
        searchTag = "";
        searchLabel = "";
        searchLabelId = "";
        searchKeyword = "";

        userType = 0;
        userCookie = "";

        readCount = 0;
        offset = 0;
        limit = 20;

        dataCount = 0;
        totalNumber = 0;
        orderBy = " desc ";
		
		// The layout must be set before findViews, and getIntentInfo and findViews must both run
		// before getAnalyticsUser, which builds its params from the extras and shows progressBar.
		setContentView(R.layout.analytics_cookie_detail_list);
		getIntentInfo();
		findViews();
		setBroadcast();
		getAnalyticsUser();
	}

	/**
	 * アナリティクス取得
	 */
	private void getAnalyticsUser(){
		//ネットワークエラーチェック
		if(!NetworkUtil.isNetworkConnected(this)){
			// Offline, no request is made and any swipe spinner is stopped so it does not stay
			// visible.
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			refreshComplete();
			return;
		}
		
		//API実行中はリターン
		if(isApiRunning(apiAnalyticsUser)) {
			// This stops onScroll, which can fire many times at the bottom, from starting a second
			// request while one is pending.
			refreshComplete();
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		ApiAnalytics.ApiAnalyticsParams params = new ApiAnalytics.ApiAnalyticsParams();
		// offset and limit define the page window, so the same call serves the first load, later
		// pages and refreshes.
		params.setDataAnalyticsUserCookieInfo(detStart, detEnd, type, tag, contentId, searchLabelId, searchKeyword, userCookie, offset, limit, orderBy, adOption);
		
		// アナリティクス
		apiAnalyticsUser = new ApiAnalytics(this, 116, this, 116, params);
		apiAnalyticsUser.execute();
	}
	
	private void refreshComplete(){
		if(mSwipeRefreshLayout != null){
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Intent情報取得
	 */
	private void getIntentInfo() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Missing int extras read as 0 and missing string extras as null.
		userType = bundle.getInt("USER_TYPE");
		userCookie = bundle.getString("USER_COOKIE");
		type = bundle.getString("TYPE");
		searchType = bundle.getInt("SEARCH_TYPE");
		tag = bundle.getString("TAG");
		term = bundle.getInt("ANALYTICS_TERM_ID");
        plateName = bundle.getString("PLATE_NAME");
		contentId = bundle.getString("CONTENT_ID");
		thumbUrl = bundle.getString("IMAGE_URL");
		contentName = bundle.getString("CONTENT_NAME");
		start = bundle.getString("START_DATE");
		end = bundle.getString("END_DATE");
		detTerm = bundle.getString("ANALYTICS_TERM");
        detStart = bundle.getString("DET_START_DATE");
        detEnd = bundle.getString("DET_END_DATE");
		showDate = bundle.getString("DATE");
        searchLabelId = bundle.getString("LABEL_ID");
        searchLabel = bundle.getString("LABEL");
        searchKeyword = bundle.getString("KEYWORD");
        // This extra is read from the intent itself, not from the bundle above.
        adOption = (AnalyticsDetailOption) getIntent().getSerializableExtra("SEARCH_DETAIL_OPTION");
        if(adOption == null){
            //アナリティクス詳細画面のオプションが取得できなければ新規で作成
            adOption = new AnalyticsDetailOption();
        }

	}

	/**
	 * View取得
	 */
	private void findViews() {
        // ツールバーをアクションバーとして設定
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionbarTitle(R.string.user_access_info);
        // Any exception here is swallowed; for example, a toolbar with no TextView child leaves
        // titleTextView null and only the white title colour is skipped.
        try {
            // The first TextView child of the toolbar is taken to be the title view.
            for(int i = 0; i < mToolbar.getChildCount(); i++){
                View childView = mToolbar.getChildAt(i);
                if(childView instanceof TextView){
                    titleTextView = (TextView) childView;
                    break;
                }
            }
            titleTextView.setTextColor(ContextCompat.getColor(AnalyticsCookieDetailActivity.this,R.color.white));
        }catch (Exception e){
        }
		progressBar = (ProgressBar) findViewById(R.id.analytics_list_pb);
		
		dataLv = (ListView) findViewById(android.R.id.list);
		dataLv.setOnScrollListener(this);
		dataLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> oparent, View view,int position, long itemId) {
			}
		});
		
	}

	/**
	 * アクションバー設定
	 * @param title
	 */
	private void setActionbarName(String title) {
		// A marquee only scrolls on a single-line, selected view, and a repeat limit of -1 makes
		// it loop forever.
		if (titleTextView != null) {
			titleTextView.setText(title);
            titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleTextView.setFocusable(true);
            titleTextView.setFocusableInTouchMode(true);
            titleTextView.requestFocus();
            titleTextView.setSingleLine(true);
            titleTextView.setSelected(true);
            titleTextView.setMarqueeRepeatLimit(-1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * アクションバー戻るボタン
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item reports handled, and only the home item closes the screen.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return true;
	}

	/**
	 * NFC読み込み
	 */
	@Override
	public void onResume() {
		super.onResume();
		// When fromHistoryCheck returns true, NFC dispatch is not enabled and the stored read data
		// is left alone.
		if(fromHistoryCheck()) return;
		if (mNfcAdapter != null) {
			// Foreground dispatch sends NFC intents to this activity while it is in the
			// foreground.
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}
		// 読み込み済みのNFCデータをクリア
		String nfcData = TempData.readData;
		String nfcUid = TempData.readUid;
		// Data and UID are cleared together, and only when data is present.
		if(!TextUtil.stringIsNullOrBlank(nfcData)) {
			TempData.readData = "";
			TempData.readUid = "";
		}
	}

    /**
     * リストを再読込み
     */
    private void refreshList() {
        // ネットワーク接続を確認
        if (!NetworkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            refreshComplete();
            return;
        }
        // The counters are reset so the next request starts again at offset 0 and counts as a
        // first page.
        Util.clearUilCache();
        readCount = 0;
        offset = 0;
        dataCount = 0;
        totalNumber = 0;
        try {
            // A new empty list and adapter replace the old ones, so old rows disappear before new
            // data arrives.
            if ("1".equals(type)) {
                mainContentList = new ArrayList<>();
                bookmarkListAdapter = new AnalyticsBookmarkListAdapter(AnalyticsCookieDetailActivity.this, 0, mainContentList, 0, false, orderBy);
                dataLv.setAdapter(bookmarkListAdapter);
            } else {
                mainTagList = new ArrayList<>();
                tagListAdapter = new AnalyticsTagListAdapter(AnalyticsCookieDetailActivity.this, 0, mainTagList, 0, false, orderBy);
                dataLv.setAdapter(tagListAdapter);
            }
        } catch (Exception e) {
        }
    }
  
     @Override
     public void onRefresh(){
         // The order matters: refreshList resets offset first, so getAnalyticsUser requests from
         // 0.
         refreshList();
         getAnalyticsUser();
     }
     @Override
 	public void onScrollStateChanged(AbsListView view, int scrollState) {
     }

 	/**
 	 * listの最終にスクロールした場合
 	 */
 	@Override
 	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
 		// With no rows there is nothing to scroll, and the first page is requested from onCreate
 		// instead.
 		if(totalItemCount == 0)return;
        // The bottom is reached when first plus visible equals total, for example first 12 and
        // visible 8 with a total of 20.
        if((totalItemCount == (firstVisibleItem + visibleItemCount)) 
        		&& (TextUtil.stringIsNullOrBlank(searchId) || "0".equals(searchId))) {
            getAnalyticsUser();
        }
	}

	@Override
	public void callback(int statusCode, int requestCode, Object obj) {
		switch (requestCode) {
		case 116:{
			// The finished request is dropped before the response is handled, so the reference no
			// longer points at it whatever branch follows.
			apiAnalyticsUser = null;
			// Each early exit here leaves the switch, so the final line still hides the progress
			// bar.
			if(obj == null){
                showToast(R.string.network_error);
				break;
			}
			if (obj instanceof AnalyticsListData) {
				AnalyticsListData respons = (AnalyticsListData) obj;
				if(respons.status == null){
					showToast(R.string.error_no_data);
					break;
				}
				// The numeric code is turned into a string for the "0" success and "307"
				// comparisons.
				String status = Integer.toString(respons.status.getCode());
				if("0".equals(status)){
		            // The analytics block is read only once the status shows success.
		            totalNumber = respons.analytics.total;
                    if("1".equals(type)) {
                        List<AnalyticsListData.AnalyticsDetailContents> list = respons.analytics.contents_data;
                        if (list == null || list.size() == 0) {
                            // When term is 0 and this is the first page, start is replaced by the
                            // first-access date from the response.
                            if (term == 0 && readCount == 0) {
                                start = respons.analytics.getFirsrAccessLocaled();
                            }
                            if (readCount == 0) {
                                // The no-item dialog appears only for the first page. An empty
                                // later page ends quietly and leaves offset unchanged, so the next
                                // scroll to the bottom asks for the same offset again.
                                showMessage(getString(R.string.dialog_title_info), getString(R.string.analytics_list_no_item_body));
                            }
                            break;
                        }
                        if (term == 0 && readCount == 0) {
                            start = respons.analytics.getFirsrAccessLocaled();
                        }
                        if (readCount == 0) {
                            // The first-access date is saved only once per load sequence, keyed
                            // "1" for content data and "0" for tag data at the matching tag
                            // branch.
                            Util.saveProjectFirstAccess("1", respons.analytics.getFirsrAccessLocaled());
                        }
                        readCount++;
                        dataCount = dataCount + list.size();
                        // Example: pages of 20 and 7 rows give dataCount 27, so the next request
                        // uses offset 27.
                        offset = dataCount;
                        if (mainContentList == null) {
                            mainContentList = new ArrayList<>();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            mainContentList.add(list.get(i));
                        }
                        // createList builds the adapter on the first page and otherwise only
                        // notifies the adapter of the appended rows.
                        createList();
                    }else{
                        List<AnalyticsListData.AnalyticsDetailTag> list = respons.analytics.tag_data;
                        if(list == null || list.size() == 0){
                            if(term == 0 && readCount == 0){
                                start = respons.analytics.getFirsrAccessLocaled();
                            }
                            if(readCount == 0){
                                showMessage(getString(R.string.dialog_title_info), getString(R.string.analytics_list_no_item_body));
                            }
                            break;
                        }
                        if(term == 0 && readCount == 0){
                            start = respons.analytics.getFirsrAccessLocaled();
                        }
                        if(readCount == 0){
                            Util.saveProjectFirstAccess("0", respons.analytics.getFirsrAccessLocaled());
                        }
                        readCount++;
                        dataCount = dataCount + list.size();
                        offset = dataCount;
                        if(mainTagList == null){
                            mainTagList = new ArrayList<>();
                        }
                        for(int i=0; i < list.size(); i++){
                            mainTagList.add(list.get(i));
                        }
                        createList();
                    }
				} else if("307".equals(status)){
					// A 307 status sends the user through loginRequired instead of showing the
					// data.
					loginRequired();
				} else {
					// Any other status shows the server message with the code on a second line.
					showToast(respons.status.getMessage() + "\n" + status);
				}

			}else if(obj instanceof ErrorData){
                showToast(R.string.error_get_data);
			}

		} break;

		}
		// This runs for every request code and after every break above, so the spinner is hidden
		// on success, error and empty results alike.
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * リスト表示を生成
	 */
	private void createList() {
        // The adapter is null only before the first page after onCreate, because refreshList
        // creates its adapter in advance.
        if ("1".equals(type)) {
            if (bookmarkListAdapter == null) {
                bookmarkListAdapter = new AnalyticsBookmarkListAdapter(AnalyticsCookieDetailActivity.this, 0, mainContentList, 0, false, orderBy);
                dataLv.setAdapter(bookmarkListAdapter);
            } else {
                bookmarkListAdapter.notifyDataSetChanged();
            }
        } else {
            if (tagListAdapter == null) {
                tagListAdapter = new AnalyticsTagListAdapter(AnalyticsCookieDetailActivity.this, 0, mainTagList, 0, false, orderBy);
                dataLv.setAdapter(tagListAdapter);
            } else {
                tagListAdapter.notifyDataSetChanged();
            }
        }
	}

	
}
