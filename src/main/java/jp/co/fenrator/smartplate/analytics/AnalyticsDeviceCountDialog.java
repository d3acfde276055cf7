/*
 * Dialog that lists per-device access counts for one analytics query, loading them one page of
 * limit rows at a time. The constructor fills the header from its arguments, sizes the window and
 * sends request 114. callback appends each returned page to mainList, advances offset and updates
 * the totals. Scrolling to the bottom asks for the next page, and pull-to-refresh resets the
 * counters and list before fetching from the start. readCount, dataCount, offset and totalNumber
 * together decide whether another page may be requested.
 */
package jp.co.fenrator.smartplate.analytics;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiAnalytics;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.BaseApi;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailOption;
import jp.co.fenrator.smartplate.base.model.AnalyticsDeviceCountData;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.dialog.BaseDialog;

public class AnalyticsDeviceCountDialog extends BaseDialog implements View.OnClickListener, ApiCallback, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener{

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView deviceCountLv;
	private ProgressBar progressBar;

	private TextView analyticsTermTv;
	private TextView analyticsTargetTv;
	private TextView searchTypeTv;
	private TextView nameTv;
	private TextView tagTv;
	private TextView deviceTotalCountTv;
	private TextView accessTotalCountTv;

	private ApiAnalytics apiAnalyticsDeviceCount;

	private String type;
	private int searchType;
	private String contentId;
	private String tag;
	private String name;
	private String startRfc2822;
	private String endRfc2822;
	private String termDisp;

	/**
	 * Paging state: offset is the first row of the next request, dataCount the rows received so
	 * far, readCount the non-empty pages received, and totalNumber the server's total.
	 */
	private int offset = 0;
	private int limit = 20;
	private int readCount = 0;
	private int totalNumber = 0;
	private int dataCount = 0;
	private String orderBy = " desc ";

	private List<AnalyticsDeviceCountData.DeviceInfo> mainList = new ArrayList<AnalyticsDeviceCountData.DeviceInfo>();
	private AnalyticsDeviceCountListAdapter adapter;
	private String searchLabel = "";
	private String searchLabelId = "";
	private String searchKeyword = "";

	private AnalyticsDetailOption adOption;

	public AnalyticsDeviceCountDialog(Context context, String type, int searchType, String contentId, String tag, String name, String searchLabel, String searchLabelId, String searchKeyword, String termDisp, String startRfc2822, String endRfc2822, AnalyticsDetailOption adOption)
	{
		super(context, R.style.Theme_CustomDialog3,"");

		// Fields are assigned before findViews, which reads type, searchType, name, tag and
		// termDisp to fill the header.
		this.context = context;
		this.type = type;
		this.searchType = searchType;
		this.contentId = contentId;
		this.tag = tag;
		this.name = name;
		this.searchLabel = searchLabel;
		this.searchLabelId = searchLabelId;
		this.searchKeyword = searchKeyword;
		this.termDisp = termDisp;
		this.startRfc2822 = startRfc2822;
		this.endRfc2822 = endRfc2822;
		this.adOption = adOption;

		setContentView(R.layout.dialog_analytics_device_count);
		// 画面設定
		findViews();
		setWindowSizeDc(context);

		// findViews has set progressBar by now, and this request shows it.
		getDeviceCountData();
	}

	@SuppressWarnings("deprecation")
	public void setWindowSizeDc(Context context){

		// ウィンドウの幅を求める
		WindowManager.LayoutParams params = getWindow().getAttributes();
		Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int windowWidth;
		int windowHeight;
		// Display.getSize only exists from API 13, so older versions use the deprecated getters.
		if (Build.VERSION.SDK_INT <= 12) {
			windowWidth = disp.getWidth();
			windowHeight = disp.getHeight();
		} else {
			Point point = new Point();
			disp.getSize(point);
			windowWidth = point.x;
			windowHeight = point.y;
		}
		// Takes 90% of each display dimension, so a 1080 x 1920 display gives a 972 x 1728 dialog.
		params.width = (int) (windowWidth * 0.90f);
		params.height = (int) (windowHeight * 0.90f);

		getWindow().setAttributes(params);
	}

	private void getDeviceCountData(){
		if(!NetworkUtil.isNetworkConnected(context)){
			showToast(R.string.network_error);
			return;
		}

		// Ignores calls while a page is loading, since onScroll fires repeatedly while the bottom
		// is visible.
		if (isApiRunning(apiAnalyticsDeviceCount)){
			return;
		}
		// Stops once every row is loaded. With totalNumber 45 and limit 20, pages of 20, 20 and 5
		// bring dataCount to 45, and later calls return here. Before the first page readCount is
		// 0, so this check is skipped.
		if(readCount != 0 && dataCount >= totalNumber){
			return;
		}
		progressBar.setVisibility(View.VISIBLE);


		ApiAnalytics.ApiAnalyticsParams args = new ApiAnalytics.ApiAnalyticsParams();
		// For type "1" the request filters by contentId with a blank tag; otherwise it filters by
		// tag with a blank content id.
		if("1".equals(type)){
			args.setDataAnalyticsDeviceCount(type, contentId, "", startRfc2822, endRfc2822, offset, limit, orderBy, searchLabelId, searchKeyword, adOption);

		} else {
			args.setDataAnalyticsDeviceCount(type, "", tag, startRfc2822, endRfc2822, offset, limit, orderBy, searchLabelId, searchKeyword, adOption);

		}

		// 114 is both the request id and the requestCode; callback() only handles case 114.
		apiAnalyticsDeviceCount = new ApiAnalytics(context, 114, this, 114, args);
		apiAnalyticsDeviceCount.execute();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void callback(int statusCode, int requestCode, Object responseObj) {

		switch (requestCode) {
		case 114:

			// Cleared so isApiRunning returns false and the next page can be requested.
			apiAnalyticsDeviceCount = null;

			// This path returns before the final refreshComplete, so the indicators are reset here
			// only when the bar is showing.
			if (responseObj == null){
				showToast(R.string.network_error);
				if(progressBar.isShown()){
					refreshComplete();
				}
				return;
			} else {

				if(responseObj instanceof AnalyticsDeviceCountData){
					AnalyticsDeviceCountData data = (AnalyticsDeviceCountData) responseObj;
					if(data.status == null){
						showToast(R.string.error_no_data);
						refreshComplete();
						return;
					}
					String apiResultCode = Integer.toString(data.status.getCode());

					if("0".equals(apiResultCode)){
						// The total is taken from every successful response, so after a refresh
						// the stopping point follows the new count.
						totalNumber = data.analytics.total_number;
						deviceTotalCountTv.setText(String.format(context.getString(R.string.total_device_count), totalNumber));
						accessTotalCountTv.setText(String.format(context.getString(R.string.total_access_count), data.analytics.total_count));
						try {
							List<AnalyticsDeviceCountData.DeviceInfo> mlist = data.analytics.data;
							// An empty page is reported as no data only on the first read; on
							// later reads it ends quietly.
							if ((mlist != null) && (mlist.size() != 0)) {// データがない場合エラー表示
								readCount++;

								dataCount = dataCount + mlist.size();

								// offset follows dataCount, so after pages of 20 and 20 the next
								// request starts at 40.
								offset = dataCount;

								for (int i = 0; i < mlist.size(); i++) {
									mainList.add(mlist.get(i));
								}
								createList();
							} else {
								if(readCount == 0){
									showToast(R.string.error_no_data);
								}
							}
						} catch (Exception e) {
							showToast(R.string.error_no_data);
						}
					} else {
						showToast(data.status.getMessage());
					}
				}
			}
			break;
		}
		// Reached on success, on empty data and on a response of another type, and hides both
		// indicators.
		refreshComplete();
	}


	/**
	 * 端末カウントリストを生成します。
	 */
	private void createList() {
		// refreshList attaches a new adapter over the new mainList, so the next page only
		// notifies it.
		if(adapter == null){
			adapter = new AnalyticsDeviceCountListAdapter(context, 0, mainList);
			deviceCountLv.setAdapter(adapter);
		} else {
			// The adapter wraps the same mainList object that callback appends to, so notifying it
			// is enough to show the new rows.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		// refreshList resets readCount to 0 first, so the all-loaded check in getDeviceCountData
		// lets the first page through again.
		refreshList();
		getDeviceCountData();
	}

	private void refreshComplete(){
		if(mSwipeRefreshLayout != null)mSwipeRefreshLayout.setRefreshing(false);
		if(progressBar.isShown())progressBar.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	private void findViews(){

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.sp_red, R.color.green, R.color.blue, R.color.orange);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		analyticsTermTv = (TextView) findViewById(R.id.analytics_term_tv);
		analyticsTargetTv = (TextView) findViewById(R.id.analytics_target_tv);

		searchTypeTv = (TextView) findViewById(R.id.search_type_tv);

		nameTv = (TextView) findViewById(R.id.name_tv);
		tagTv = (TextView) findViewById(R.id.tag_tv);

		deviceTotalCountTv = (TextView) findViewById(R.id.device_total_count_tv);
		accessTotalCountTv = (TextView) findViewById(R.id.access_total_count_tv);
		// The totals show 0 until the first successful response replaces them.
		deviceTotalCountTv.setText(String.format(context.getString(R.string.total_device_count), 0));
		accessTotalCountTv.setText(String.format(context.getString(R.string.total_access_count), 0));

		progressBar = (ProgressBar) findViewById(android.R.id.empty);

		deviceCountLv = (ListView) findViewById(android.R.id.list);
		adapter = new AnalyticsDeviceCountListAdapter(context, 0, mainList);
		deviceCountLv.setAdapter(adapter);
		// Scroll events drive the loading of later pages.
		deviceCountLv.setOnScrollListener(this);

		findViewById(R.id.d_close_btn).setOnClickListener(this);

		analyticsTermTv.setText(termDisp);

		if("1".equals(type)){
			analyticsTargetTv.setText(R.string.home_bookmarks_title);
		} else {
			analyticsTargetTv.setText(R.string.home_plates_title);
		}

		// searchType 0 shows the content name only when contentId is set and not "0", falls back
		// to no_name when the name is blank, and shows "-" otherwise. 1 does the same keyed on tag
		// and also shows the tag. 2 shows the category label. Other values leave these views
		// unset.
		if(searchType == 0){
			searchTypeTv.setText(R.string.home_bookmarks_title);
			String platename = "-";

			if(!TextUtil.stringIsNullOrBlank(contentId) && !"0".equals(contentId)){
				if(!TextUtil.stringIsNullOrBlank(name)){
					platename = name;
				} else {
					platename = context.getString(R.string.no_name);
				}
			}
			nameTv.setText(platename);
			tagTv.setVisibility(View.GONE);
		} else if(searchType == 1){
			searchTypeTv.setText(R.string.home_plates_title);

			String platename = "-";
			if(!TextUtil.stringIsNullOrBlank(tag)){
				if(!TextUtil.stringIsNullOrBlank(name)){
					platename = name;
				} else {
					platename = context.getString(R.string.no_name);
				}
				tagTv.setVisibility(View.VISIBLE);
				tagTv.setText(tag);
			} else {
				tagTv.setVisibility(View.GONE);
			}
			nameTv.setText(platename);

		} else if(searchType == 2){
			searchTypeTv.setText(R.string.category);
			nameTv.setText(searchLabel);
			tagTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// True when the last item is visible: with 20 items, first visible 12 and 8 visible, 12 +
		// 8 = 20 triggers a request. An empty list also matches, as 0 == 0 + 0.
		if(totalItemCount == firstVisibleItem + visibleItemCount){
			getDeviceCountData();
		}

	}

	private void refreshList(){
		// When offline nothing is reset, so the rows already shown remain.
		if(!NetworkUtil.isNetworkConnected(context)){
			showToast(R.string.network_error);
			refreshComplete();
			return;
		}

		Util.clearUilCache();

		// With these counters at 0, the next request starts from offset 0 and passes the
		// all-loaded check.
		readCount = 0;
        offset = 0;
        dataCount = 0;
        totalNumber = 0;
        // A new list is created rather than cleared, and a new adapter over it is attached at
        // once.
        mainList = new ArrayList<AnalyticsDeviceCountData.DeviceInfo>();
        adapter = new AnalyticsDeviceCountListAdapter(context, 0, mainList);
        deviceCountLv.setAdapter(adapter);
	}

	/**
	 * OnClickListener
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.d_close_btn) {
			this.dismiss();
		}
	}

	/**
	 * 実行しているか
	 * @param api
	 * @return true:実行中
     */
    public boolean isApiRunning(BaseApi api){
		// Only RUNNING counts: a null task, or one that is PENDING or FINISHED, lets a new request
		// start.
		if (api != null && api.getStatus() == AsyncTask.Status.RUNNING){
			return true;
		}
		return false;
    }

}
