/*
 * Shows a dialog listing the tags whose IDs are passed in, fetching their details from the tag API
 * up to ten IDs per request. The constructor stores the IDs and starts the first request.
 * Scrolling to the bottom requests the next batch, and swipe-to-refresh resets all paging state
 * before requesting again. Each response arrives in callback, which advances the shared read
 * position only on a success status and appends the tags to the list that backs the adapter.
 * Tapping a row passes its tag ID to the ItemSelectListener, and a new request is not started
 * while one is running.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.api.BaseApi;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.base.model.TagGetData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.dialog.BaseDialog;
import jp.co.fenrator.smartplate.tag.TagListAdapter;

/**
 * タグリストダイアログクラス
 */
public class ContentDetailTagListDialog extends BaseDialog implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, ApiCallback {
    /** タグリスト表示用リスト */
    private ListView tagLv;

    /** Api->タグ */
    private ApiTag apiTag;

    /** プログレスバー */
    private ProgressBar progressBar;

    /** リスト下部に追加する行 */
    private View mFooter;

    /**
     * Created on the first successful batch with tagCommonDataList as its backing list and
     * afterwards only notified; refreshList sets it to null so the next batch builds a new adapter
     * over the new list.
     */
    private TagListAdapter tagListAdapater;

    /** 表示用データ */
    private List<TagCommonData> tagCommonDataList;

    /**
     * Most recent successful response; createList reads its tags.
     */
    private TagGetData tgData;

    // データ読み込み回数
    private int readCount = 0;

    /** 取得データ数 */
    private int dataCount = 0;

    /** 取得データ総件数 */
    private int totalNumber = 0;

    // 取得データソート順
    private String searchOrder = "id";
    /**
     * searchOrder and searchDirection are set from the stored plate sort setting each time a
     * request is built.
     */
    private String searchDirection = "ascend";

    /** 選択中タグ */
    private String searchTags = "";

    /** 選択中種別 */
    private String searchKind = "";

    /** タグIDリストの読み込み位置 */
    private int listOffset = 0;

    /** swipeView */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    /**リスナー*/
    private ItemSelectListener listener;

    /**
     * IDs to look up, in order; their count is the total that paging stops at.
     */
    private List<String> tagIds;

    /** 実行中リクエストの次回読み込み位置 */
    private int nextOffset = 0;
    
    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param tagIds タグIDリスト
     * @param listener リスナー
     */
    public ContentDetailTagListDialog(Context context,List<String> tagIds,ItemSelectListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_content_detail_taglist);
        setCanceledOnTouchOutside(false);
        setWindowSize(context);
        this.context = context;
        this.listener = listener;
        this.tagIds = tagIds;
        // A null ID list throws here, before any view is set up.
        totalNumber = tagIds.size();
        
        // Views must be found before the first request, because getTagData shows progressBar.
        findViews();
        getTagData();
    }

    /**
     * View取得
     */
    private void findViews() {
        mSwipeRefreshLayout = findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sp_red, R.color.green, R.color.blue,  R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        progressBar = findViewById(android.R.id.empty);
        tagLv = findViewById(android.R.id.list);
        tagLv.setOnScrollListener(this);
        tagLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	    	
            	// Reads the row by the item ID the adapter reports and passes its tag ID to the
            	// listener as a string.
            	listener.itemSelect(String.valueOf(tagCommonDataList.get((int) id).getTid()));
            }
        });
        
        // 右上のxをクリックした時の処理
        View v = findViewById(R.id.d_close_btn);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * スクロールリスナー
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True whenever the last row is visible, including an empty list where all three values
        // are 0, so it fires often; getTagData drops calls while a request runs or once all IDs
        // are loaded.
        if (totalItemCount == firstVisibleItem + visibleItemCount) {
            getTagData();
        }
    }

    /**
     * スクロールリスナー
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * リスト下部に追加する行の作成・取得
     */
    private View getFooter() {
        if (mFooter == null) {
            // Inflated once and kept, so removeFooterView is always given the same instance.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mFooter = inflater.inflate(R.layout.listview_footer, null);
        }
        return mFooter;
    }

    /**
     * リスト下部に追加する行の表示
     */
    private void visibleFooter() {
    }

    /**
     * タグ表示用リストView取得
     */
    private ListView getListView() {
        if (tagLv == null) {
            tagLv = findViewById(android.R.id.list);
        }
        return tagLv;
    }

    /**
     * 前回取得情報のクリア
     */
    private void refreshList() {
        // Without a connection nothing is reset, so the current list stays on screen.
        if (!NetworkUtil.isNetworkConnected(context)) {
            showToast(R.string.network_error);
            refreshComplete();
            return;
        }
        Util.clearUilCache();
        // An unfinished request is cancelled so its result cannot be appended to the cleared list.
        if (isApiRunning(apiTag)) {
            apiTag.cancel(true);
        }
        apiTag = null;
        readCount = 0;
        dataCount = 0;
        listOffset = 0;
        totalNumber = tagIds.size();
        // A new list object is created, so the adapter is dropped too; createList then builds a
        // fresh one over this list.
        tagCommonDataList = new ArrayList<TagCommonData>();
        tagListAdapater = null;
        getListView().setAdapter(null);
        visibleFooter();
    }

    /**
     * タグ情報リクエスト
     */
    private void getTagData() {
        if (!NetworkUtil.isNetworkConnected(context)) {
            showToast(R.string.network_error);
            refreshComplete();
            return;
        }
        // Paging stops once at least one batch has loaded and the received tag count reaches the
        // ID count; with 25 IDs that each return one tag, batches of 10, 10 and 5 give dataCount
        // 25, after which further scrolls only remove the footer.
        if ((readCount != 0) && (dataCount >= totalNumber)) {
            invisibleFooter();
            return;
        } else if (isApiRunning(apiTag)) {
            refreshComplete();
            return;
        }

        // The batch is built from listOffset, which is then put back; it moves past the batch only
        // when a successful response arrives.
        int requestOffset = listOffset;
        String tagIdText = getTagIdText();
        nextOffset = listOffset;
        listOffset = requestOffset;
        // Empty when listOffset is already past the last ID or the ID list is empty.
        if ("".equals(tagIdText)) {
            invisibleFooter();
            return;	
        }
        
        progressBar.setVisibility(View.VISIBLE);
        ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
        // Values 0 and 1 sort by id, 3 and 4 by name, 5 and 6 by cdate, each descending then
        // ascending; any other value, such as 2, keeps the previous order.
        int sortKind = CommonPrefs.getPlateSort();

        if (sortKind == 0) {
            searchOrder = "id";
            searchDirection = "descend";
        } else if (sortKind == 1) {
            searchOrder = "id";
            searchDirection = "ascend";
        } else if (sortKind == 3) {
            searchOrder = "name";
            searchDirection = "descend";
        } else if (sortKind == 4) {
            searchOrder = "name";
            searchDirection = "ascend";
        } else if (sortKind == 5) {
            searchOrder = "cdate";
            searchDirection = "descend";
        } else if (sortKind == 6) {
            searchOrder = "cdate";
            searchDirection = "ascend";
        }
        params.setDataTagGet("", "", tagIdText, "", "", "", "",
                "", "");
        // Request code 200 is the value callback checks for.
        apiTag = new ApiTag(context, 200, this, 200, params);
        apiTag.execute();
    }

    /**
     * リフレッシュ終了
     */
    private void refreshComplete() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 読み込み位置からタグIDを最大10件カンマ区切りで連結
     * @return タグID
     */
    private String getTagIdText() {
        // Reads from listOffset and advances it past each ID read (getTagData restores it), adding
        // a comma before every attempt after the first; it stops after 10 attempts or at the first
        // index that throws, so with 12 IDs the first call takes indexes 0 to 9.
        String tagIdText = "";

        for (int i = 0; i < 10; i++) {
            if (i != 0) {
                tagIdText += ",";
            }
            try {
                tagIdText += tagIds.get(listOffset++);
            } catch (Exception e) {
                break;
            }
        }
        return tagIdText;
    }

    /**
     * リスト下部に追加する行の非表示
     */
    private void invisibleFooter() {
        // Removal is attempted even if the footer was never added, and any exception is ignored.
        try {
            getListView().removeFooterView(getFooter());
        } catch (Exception e) {
        }
    }

    /**
     * API 非同期リクエスト完了時の処理
     * @param statusCode ステータスコード
     * @param requestCode リクエストコード
     * @param obj データ
     */
	public void callback(int statusCode, int requestCode, Object obj) {
        // Only responses to the tag request built in getTagData are handled.
        if (requestCode == 200) {
            if (obj == null) {
                showToast(R.string.network_error);
                // The progress bar and swipe spinner are stopped before returning.
                refreshComplete();
                return;
            } else if (obj instanceof TagGetData) {
                TagGetData data = (TagGetData) obj;
                try {
                    String code = Integer.toString(data.status.getCode());
                    if ("0".equals(code)) {
                        // The read position moves past the batch only on a success status, so
                        // after an error the next scroll resends the same IDs.
                        listOffset = nextOffset;
                        if (data.tags != null && (data.tags.size() != 0)) {
                            tgData = data;
                            readCount++;
                            dataCount += data.tags.size();
                            // Created here in case no refresh has created the list before the
                            // first response.
                            if (tagCommonDataList == null) {
                                tagCommonDataList = new ArrayList<>();
                            }
                            createList();
                        } else {
                            // No tags in the very first batch means there is nothing to show; in a
                            // later batch it ends paging.
                            if (readCount == 0) {
                                // データが無い場合の処理

                                showToast(R.string.tag_list_no_item_body);
                            } else {
                                invisibleFooter();
                            }
                        }
                    } else {
                        showToast(R.string.error_get_data);
                    }
                } catch (Exception e) {
                    // Any exception while reading the response, such as a missing status, is shown
                    // as a data error.
                    showToast(R.string.error_get_data);
                }
            } else if (obj instanceof ErrorData) {
                showToast(R.string.error_get_data);
            }
        }
        // Other request codes show nothing and only stop the loading indicators.
        refreshComplete();
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * リスト作成
     */
    private void createList() {
        // Each tag becomes a kind 2 row whose content ID is its bookmark ID as a string.
        if (tgData.tags != null && (tgData.tags.size() != 0)) {
            for (int i = 0; i < tgData.tags.size(); i++) {
                TagCommonData tcData = new TagCommonData();
                tcData.setKind(2);
                tcData.setTid(tgData.tags.get(i).getId());
                tcData.setName(tgData.tags.get(i).getName());
                tcData.setTag(tgData.tags.get(i).getTag());
                tcData.setCid(String.valueOf(tgData.tags.get(i).getBookmarkId()));
                tcData.setIcon(tgData.tags.get(i).getIcon());
                tagCommonDataList.add(tcData);
            }
        }
        // The adapter holds tagCommonDataList itself, so later batches only need a change
        // notification.
        if (tagListAdapater == null) {
            tagListAdapater = new TagListAdapter(context, 0,
                    tagCommonDataList,R.layout.taglist_row_dialog);
            tagLv.setAdapter(tagListAdapater);
        } else {
        	tagListAdapater.notifyDataSetChanged();
        }
    }

    /**
     * API実行確認
     * 
     * @param api
     *            実行API
     */
    private boolean isApiRunning(BaseApi api) {
        // A pending or finished task counts as not running.
        return (api != null && api.getStatus() == AsyncTask.Status.RUNNING);
    }

    @Override
    public void onRefresh() {
        // Resetting first makes the request start from the first ID with an empty list.
        refreshList();
        getTagData();
    }
	
	/**
	 * Receives the tapped row's tag ID as a string.
	 */
	public interface ItemSelectListener{
		public void itemSelect(String tagId);
	}
}
