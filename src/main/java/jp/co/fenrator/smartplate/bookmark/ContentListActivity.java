/*
 * Shows bookmarked contents and their labels as a paged, pull-to-refresh list, and lets the user
 * open a label level, open a content's details, or pick contents for a calling screen. onCreate
 * reads the launch extras into the search fields, builds the views and requests the first page.
 * callback receives each page, createList appends it to cpCommonDataList and the adapter, and
 * onScroll asks for more until dataCount reaches totalNumber. readCount, firstOffset, dataCount
 * and totalNumber are the paging state: refreshList resets it and must run before getContents
 * whenever the list restarts. Multi-pick selection is shared with other screens through TempData,
 * and single picks return to the caller through setResult.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.fenrator.smartplate.BaseActivity.PermissionListener;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.analytics.AnalyticsTopActivity;
import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiLabel;
import jp.co.fenrator.smartplate.base.model.ContentDetailData;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.LabelAddData;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.common.AccountUtil;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.common.SearchActivity;
import jp.co.fenrator.smartplate.common.SearchHistoryActivity;
import jp.co.fenrator.smartplate.common.SwipeRefreshWrapper;
import jp.co.fenrator.smartplate.common.TapOrScan2;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.HorizontalListView;
import jp.co.fenrator.smartplate.dialog.EditLabelNameDialog;
import jp.co.fenrator.smartplate.dialog.FilteringDialog;
import jp.co.fenrator.smartplate.dialog.FilteringListener;
import jp.co.fenrator.smartplate.dialog.HistoryDialog;
import jp.co.fenrator.smartplate.dialog.HistoryDialog.HistoryListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.SortingDialog;
import jp.co.fenrator.smartplate.dialog.SortingListener;
import jp.co.fenrator.smartplate.qr.ReadQrLight;
import jp.co.fenrator.smartplate.tag.TagListActivity;

/**
 * お気に入りページ
 */
public class ContentListActivity extends BaseCustomActivity
implements OnClickListener, AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener, ApiCallback{

    /** お気に入り検索結果取得用 */
    private ApiBookmark apiBookmark;
    /** お気に入り検索結果件数のみ取得用 */
    private ApiBookmark apiBookmarkCount;

    /**
     * Label rename request. Its reply reaches callback with requestCode 420, and editLabel checks it
     * so that only one rename runs at a time.
     */
    private ApiLabel apiLabel;


    /**
     * Search word sent with every list request. Set from the KEYWORD extra only for the KEYWORD
     * kind, and that extra may be absent, which makes it null.
     */
    private String keyword = "";
    private String label = "";
    /**
     * Label filter for the LABEL kind. The value "-1" selects the unlabelled view, in which
     * createList adds no label rows. setPankuzu parses it as an integer.
     */
    private String labelId = "";
    /**
     * Stays null unless the screen was launched with neither LABEL nor KEYWORD. In that case it
     * holds the CODE extra and is sent in the keyword slot of the request.
     */
    private String code;
    /**
     * Chooses the query that getContents builds: "LABEL" sends labelId with keyword, "KEYWORD"
     * sends keyword alone, and any other value, including null, sends code.
     */
    private String searchKind = "";

    private SwipeRefreshWrapper mSwipeRefreshLayout;
    /**
     * Scroll offset recorded at the last idle state. onScrollStateChanged compares the new offset
     * with it to tell a downward scroll from an upward one.
     */
    private int lastUp;
    private ListView contentLv;
    private View mFooter;
    private TextView countTv;
    private ProgressBar progressBar;

    /** お気に入りデータ取得用 */
    private ContentListData clData;

    /** お気に入り一覧用リスト */
    private ContentListAdapter contentListAdapter;
    /**
     * Rows behind the adapter, where kind 0 is a label row and kind 1 is a content row. The click
     * listeners index into it by row id, so its order must match the adapter. refreshList replaces
     * it and drops the adapter so that createList builds a new one.
     */
    private List<ContentPlateCommonData> cpCommonDataList;

    private LinearLayout pankuzuLay;
    private TextView pankuzuTv;
    /**
     * Breadcrumb received from the parent level. setPankuzu extends it with this level's label,
     * and goNext passes it on, so each deeper level adds one " > label" part.
     */
    private String pankuzu;

    /**
     * Start values only. getContents overwrites searchOrder and searchDirection from the saved
     * sort choice before every request.
     */
    private String searchOrder = "id";
    private String searchDirection = "descend";
    private SortingDialog sortDlg;
    private FilteringDialog filteringDlg;
    private EditLabelNameDialog elnDialog;

    private TextView selectedItemCountTv;

    /**
     * Number of pages received since the last reset. A value of 0 marks the next reply as the
     * first page: that page sets the counters, may close an empty screen, and starts the count
     * request.
     */
    private int readCount = 0;
    /**
     * Offset of the next page, kept as a string because the request parameters take strings.
     */
    private String firstOffset = "0"; //0件目
    /**
     * Page size sent with every list request.
     */
    private String number = "20";

    /**
     * Sum of content rows received so far; label rows are not counted. Once it reaches totalNumber
     * on a later page, getContents stops asking for more.
     */
    private int dataCount = 0;//取得したデータの件数

    /**
     * Total hit count from the latest list reply. It is also the paging limit, so zeroing it stops
     * any further page requests.
     */
    private int totalNumber = 0;//APIから返って来る総件数

    /**
     * When either this or selectContentFlg is set, the screen is picking one content for a caller.
     * Children are started for a result and their ID, URL and NAME are passed back. The link icons
     * are hidden, and the search menu replaces the analytics menu.
     */
    private boolean plateEditFlg = false;
    private boolean selectContentFlg = false;

    /**
     * Only forwarded to child screens; nothing in this class branches on it.
     */
    private boolean selectMode;


    /**
     * Request codes whose OK results are copied into this screen's own result before it finishes.
     */
    private int REQ_CODE_PLATE_EDIT = 9090;
    private int REQ_CODE_SELECT_CONTENT = 9091;


    private int labelsCnt = 0;
    /**
     * While true, back and the home button only clear it and rebuild the menu instead of closing
     * the screen.
     */
    private boolean bookmarkSearchFlg = false;

    /**
     * Values shown as "count / all" in countTv. getContents zeroes both on a first page, and
     * setTotalCount fills them in from the two replies.
     */
    private int count = 0;
    private int all = 0;
    /**
     * Top-level picking mode. createList shows label rows, an "all" row and one row for unlabelled
     * contents instead of the contents themselves, and the count text shows a single number.
     */
    private boolean firstSelect = false;
    /**
     * Multi-pick mode. Tapping a content toggles it in TempData.selectedContentIds instead of
     * opening it, and the OK/Cancel bar with the selected count is shown.
     */
    private boolean selectModeMultiple;
    /**
     * Content ids the caller has already linked. In multi-pick mode, tapping one of them is
     * refused. A non-null array also chooses the adapter constructor that receives it.
     */
    private String[] alreadySetContents;
    /**
     * Set when a level is opened from the history dialog. setPankuzu then starts the breadcrumb
     * from this label alone instead of appending it to the parent's path.
     */
    private boolean isFromHistory = false;
    /**
     * Number of selected ids, recomputed by getSelectedItemsCount. selectedOkConfirm refuses to
     * finish while it is 0.
     */
    private int itemCount;

    // リレーション用
    private HorizontalListView mHlvCustomListWithDividerAndFadingEdge;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    private BroadcastReceiver mContentUpdateReceiver;
    /**
     * Filled by RecentContentCallback and shown by setAdapter. It is package-visible so that class
     * can replace it.
     */
    List<ContentPlateCommonData> recentDataList;


    /**
     * Any button in the sort dialog restarts paging from offset 0, using the sort value that
     * getContents reads from CommonPrefs.
     */
    private SortingListener sortListener = new SortingListener(){

        @Override
        public void onClick(int whichBt) {

            // Read when the first page arrives so that a sort change does not call getRecent.
            // refreshComplete clears it after every reply.
            sortFlg = true;

            refreshList();
            getContents();

        }

    };
    private boolean sortFlg = false;

    /**
     * Reloads the list from offset 0 on any button press, in the same way as a pull-to-refresh.
     */
    private FilteringListener filteringListener = new FilteringListener(){

        @Override
        public void onClick(int whichBt) {

            refreshList();
            getContents();

        }

    };

    private EditText searchKeywordEt;

    /**
     * Content whose link popup was opened last. The tap/scan, plate selection and relation steps
     * that follow from that popup all act on this id.
     */
    private String listContentId = "";

    private final int REQ_CODE_PLATE_SELECT = 1115;
    private final int REQ_CODE_LINK = 491;
    /**
     * The order of the calls matters. getIntentInfo must fill searchKind, labelId and the mode
     * flags before findViews, because findViews sets up the selection bar and the breadcrumb from
     * them, and getContents builds its query from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        startUp();

        setPending();

        getIntentInfo();


        setContentView(R.layout.content_list_fragment);
        findViews();

        setBroadcast();
        setContentUpdateBroadcast();
        // First page request. Its reply, with requestCode 340, builds the list.
        getContents();

        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_content_list));

    }

    private void findViews() {



        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        countTv = (TextView) findViewById(R.id.count_tv);

        mSwipeRefreshLayout = (SwipeRefreshWrapper) findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.sp_red,
                R.color.green,
                R.color.blue,
                R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        findViewById(R.id.second_lay).setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) findViewById(android.R.id.empty);
        contentLv = (ListView) findViewById(android.R.id.list);
        if(searchKind != null || code != null){
            TextUtil.stringIsNullOrBlank(labelId);
        }


        // The row id indexes cpCommonDataList. Any exception from the lookup or from goNext is
        // shown as a no-data toast.
        contentLv.setOnItemClickListener(new OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                try{
                    goNext(cpCommonDataList.get((int)id));
                }catch(Exception e){
                    showToast(R.string.error_no_data);
                }
            }
        });

        // A long press calls goEditName, which acts only on label rows. The type "2" is passed
        // through to the rename request.
        contentLv.setOnItemLongClickListener(new OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                    int position, long id) {

                if(id < 0 || id >= cpCommonDataList.size()){
                    return false;
                }
                goEditName(cpCommonDataList.get((int)id), "2");
                return true;
            }

        });


        countTv = (TextView) findViewById(R.id.count_tv);

        selectedItemCountTv = (TextView) findViewById(R.id.selected_count_tv);
        // The OK/Cancel bar and its count appear only in multi-pick mode. Elsewhere
        // selectedItemCountTv is never updated.
        if(selectModeMultiple){
            findViewById(R.id.content_select_lay).setVisibility(View.VISIBLE);
            findViewById(R.id.selected_cancel_bt).setOnClickListener(this);
            findViewById(R.id.selected_ok_bt).setOnClickListener(this);
            selectedItemCountTv.setText(getSelectedItemsCount());

        }else{
            findViewById(R.id.content_select_lay).setVisibility(View.GONE);
        }

        contentLv.setOnScrollListener(this);

        findViewById(R.id.sort_lay).setOnClickListener(this);
        findViewById(R.id.sort_ib).setOnClickListener(this);
        findViewById(R.id.filter_lay).setOnClickListener(this);
        findViewById(R.id.filter_ib).setOnClickListener(this);

        pankuzuLay = (LinearLayout) findViewById(R.id.pankuzu_lay);
        pankuzuTv = (TextView) findViewById(R.id.pankuzu_tv);
        setPankuzu();

        setHomeBackButton();

    }



    /**
     * Counts the entries in TempData.selectedContentIds whose value is not blank, because goNext
     * toggles a tapped id between "c" and "" rather than removing it. For example,
     * {"5":"c","7":"","9":"c"} gives 2. An empty map returns early with the plate-count string and
     * leaves itemCount unchanged.
     */
    private String getSelectedItemsCount(){

        itemCount = 0;
        if(TempData.selectedContentIds.size() == 0){
            return String.format(getString(R.string.selected_plate_count),0);
        }

        Set<String> key = TempData.selectedContentIds.keySet();
        for(Iterator<String> i = key.iterator(); i.hasNext();) {

            String contentId = i.next();

            if( !TextUtil.stringIsNullOrBlank(TempData.selectedContentIds.get(contentId))){
                itemCount++;
            }
        }

        return String.format(getString(R.string.selected_content_count), itemCount);
    }

    /**
     * Only label rows (kind 0) can be renamed. No second dialog opens while one is showing. A
     * blank name gives a toast and keeps the dialog open; any other name closes the dialog and
     * sends the rename through editLabel.
     */
    private void goEditName(ContentPlateCommonData cData, String type) {

        if(cData.getKind() == 0){

            if(elnDialog != null && elnDialog.isShowing()){
                return;
            }
            elnDialog = new EditLabelNameDialog(this, cData.label);

            Button okBt = (Button) elnDialog.findViewById(R.id.d_ok_btn);
            okBt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    String name = elnDialog.getName();


                    if(TextUtil.stringIsNullOrBlank(name)){
                        //入力値エラー
                        showToast(R.string.error_body_input_1);
                    } else{

                        elnDialog.dismiss();
                        editLabel(cData.labelId, name, type);

                    }
                }
            });

            elnDialog.show();
        }

    }


    /**
     * ラベルリネーム&TYPE更新APIを叩く
     */
    private void editLabel(String id, String title, String type){


        // Without a network, or while a rename is already running, the method stops the refresh
        // spinner and returns without sending anything.
        if(!NetworkUtil.isNetworkConnected(this)){
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        if(isApiRunning(apiLabel)){
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiLabel.ApiLabelParams param = new ApiLabel.ApiLabelParams();
        param.setDataLabelEdit(id, title, type);

        // Purpose 420 routes the reply to the rename branch of callback, which reloads the list
        // from the start on success.
        apiLabel = new ApiLabel(this, 420, this, 420, param);
        apiLabel.execute();

    }

    /**
     * リスト更新
     */
    private void refreshList(){

        if(!NetworkUtil.isNetworkConnected(this)){
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        Util.clearUilCache();

        if(isApiRunning(apiBookmark)){
            apiBookmark.forceCancel();
            apiBookmark.cancel(true);
            apiBookmark = null;
        }

        readCount = 0;
        firstOffset = "0";
        dataCount = 0;
        totalNumber = 0;

        cpCommonDataList = new ArrayList<ContentPlateCommonData>();
        // Dropping the adapter makes createList build a new one around the new list instead of
        // notifying the old adapter.
        contentListAdapter = null;


        visibleFooter();

    }


    /**
     * Stops the pull-to-refresh spinner and clears sortFlg. It runs on every early exit and after
     * every list reply.
     */
    private void refreshComplete(){
        if(mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
        sortFlg = false;

    }
    /**
     * Requests the next page, starting at firstOffset, with number rows. On a first page it zeroes
     * the counters. On later pages it returns once dataCount has reached totalNumber. Calls made
     * while a list request is running are dropped, so repeated scroll events send only one
     * request.
     */
    private void getContents(){

        if(!NetworkUtil.isNetworkConnected(this)){
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        if(readCount == 0){
            count = 0;
            all = 0;
            countTv.setText("0 / 0");
        }

        if(readCount != 0){

            if(dataCount >= totalNumber){//取得したcontentの合計が検索ヒット数を超えたら処理しない
                refreshComplete();
                return;
            }

        }


        if(isApiRunning(apiBookmark)){
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);


        ApiBookmark.ApiBookmarkParams param = new ApiBookmark.ApiBookmarkParams();

        //ソート順変更
        int bookmarkSort = CommonPrefs.getBookmarkSort();
        // Maps the saved sort choice to a field and a direction. The value 2, and any value not
        // listed, keeps the previous searchOrder and searchDirection, which start as id
        // descending.
        if(bookmarkSort == 0){
            searchOrder = "id";
            searchDirection = "descend";
        }else if(bookmarkSort == 1){
            searchOrder = "id";
            searchDirection = "ascend";
        }else if(bookmarkSort == 3){
            searchOrder = "name";
            searchDirection = "descend";
        }else if(bookmarkSort == 4){
            searchOrder = "name";
            searchDirection = "ascend";
        }else if(bookmarkSort == 5){
            searchOrder = "cdate";
            searchDirection = "descend";
        }else if(bookmarkSort == 6){
            searchOrder = "cdate";
            searchDirection = "ascend";
        }

        if("LABEL".equals(searchKind)) {

            //ラベル押下
            param.setDataContentListGet(labelId, keyword, firstOffset, number,searchOrder, searchDirection);

        }else if("KEYWORD".equals(searchKind)) {

            //テキスト検索
            param.setDataContentListGet("", keyword, firstOffset, number,searchOrder, searchDirection);


        }else{

            // Used for every kind other than LABEL and KEYWORD. It sends code, possibly null, in
            // the keyword slot with an empty label filter.
            param.setDataContentListGet("", code, firstOffset, number,searchOrder, searchDirection);

        }

        // Purpose 340 routes the reply to the list-page branch of callback.
        apiBookmark = new ApiBookmark(this, 340, this, 340, param);
        apiBookmark.execute();

    }

    /**
     * Asks for the counts without parameters. The reply, with requestCode 341, updates countTv. The
     * method is skipped while a previous count request is still running.
     */
    private void getContentsCount(){

        if(isApiRunning(apiBookmarkCount)){
            return;
        }

        apiBookmarkCount = new ApiBookmark(this, 341, this, 341, null);
        apiBookmarkCount.execute();

    }

    /**
     * Finds the list view on first use if findViews has not set it.
     */
    private ListView getListView(){
        if(contentLv == null){
            contentLv = (ListView) findViewById(android.R.id.list);
        }
        return contentLv;
    }

    /**
     * Inflates the footer once and reuses it, so removeFooterView is always given the same view
     * instance.
     */
    private View getFooter(){
        if(mFooter == null){
            LayoutInflater inflater = getLayoutInflater();
            mFooter = inflater.inflate(R.layout.listview_footer, null);
        }
        return mFooter;
    }

    /**
     * Any exception from the removal is ignored.
     */
    private void invisibleFooter(){
        try{
            contentLv.removeFooterView(getFooter());
        }catch(Exception e){

        }
    }

    /**
     * Asks for the next page when the last row comes into view, that is, when firstVisibleItem
     * plus visibleItemCount equals totalItemCount. For example, with 20 rows and rows 12 to 19
     * visible, 12 + 8 = 20 triggers getContents. No request is made while the first child is
     * aligned exactly at the top.
     */
    @Override
    public void onScroll(AbsListView v, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        if(contentLv.getChildAt(0) != null){

            if(contentLv.getChildAt(0).getTop() == 0) {
                return;
            }
        }

        int maxListItemCount = firstVisibleItem + visibleItemCount;
        if(totalItemCount == (maxListItemCount)){
            getContents();
        }
    }

    /**
     * When scrolling stops, the offset is estimated as the first visible position times the first
     * row's height minus that row's top, which assumes equal row heights. For example, position 3,
     * height 100 and top -40 give 340. A value larger than lastUp means the list moved down, so
     * the home button is hidden.
     */
    @Override
    public void onScrollStateChanged(AbsListView lista, int state) {
        switch (state) {
        case SCROLL_STATE_IDLE:

            View c = lista.getChildAt(0);
            int scrollY = -c.getTop() + lista.getFirstVisiblePosition() * c.getHeight();


            if (scrollY > lastUp) {

                if(homeIvLay.isShown()) hideHomeButton();

            } else {

                showHomeButton();
            }

            lastUp = scrollY;
            break;
        }
    }

    /**
     * Dispatches the selection bar buttons, the sort and filter buttons (icon or surrounding
     * layout), and the voice button.
     */
    @Override
    public void onClick(View v) {

        switch(v.getId()){

        case R.id.selected_ok_bt:
            selectedOkConfirm();
            break;

        case R.id.selected_cancel_bt:
            selectedCancelConfirm();
            break;

        case R.id.sort_lay:
            showSortingDialog();
            break;
        case R.id.sort_ib:
            showSortingDialog();
            break;
        case R.id.filter_lay:
            showFilteringDialog();
            break;
        case R.id.filter_ib:
            showFilteringDialog();
            break;

        case R.id.voice_bt:
            speak();
            break;


        }
    }

    /**
     * TempData.isContentSelectedOk tells the caller that the selection is finished. onResume of
     * every multi-pick level finishes when it sees the flag, so all the nested label levels close
     * in turn.
     */
    private void selectedOkConfirm() {

        if(itemCount == 0){
            showToast(R.string.no_content_count);
            return;
        }

        TempData.isContentSelectedOk = true;
        finish();



    }
    /**
     * In this dialog the OK button is relabelled Cancel and confirms that the selection is
     * discarded; the close button only dismisses the dialog.
     */
    private void selectedCancelConfirm() {

        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), getString(R.string.select_cancel_confirm), true);
        Button closeBt = (Button) mDialog.findViewById(R.id.d_close_btn);
        closeBt.setText(R.string.close);
        closeBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        Button okBt = (Button) mDialog.findViewById(R.id.d_ok_btn);
        okBt.setText(R.string.cancel);
        okBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                selectedCancel();

            }
        });
        mDialog.show();
    }


    /**
     * Clears every selection, then sets the same flag as OK so that the parent levels close too.
     * The caller receives an empty map.
     */
    private void selectedCancel(){
        TempData.selectedContentIds = new HashMap<String, String>();
        TempData.isContentSelectedOk = true;
        finish();


    }

    /**
     * Taps are ignored while a sort dialog is already showing.
     */
    private void showSortingDialog(){

        if(sortDlg != null && sortDlg.isShowing()){
            return;
        }


        sortDlg = new SortingDialog(this, sortListener, 1);
        sortDlg.show();

    }

    private void showFilteringDialog(){

        if(filteringDlg != null && filteringDlg.isShowing()){
            return;
        }


        filteringDlg = new FilteringDialog(this, filteringListener, 1);
        filteringDlg.show();
    }
    

    /**
     * Starts free-form speech recognition with request code 1122. A missing recognizer gives a
     * toast instead.
     */
    private void speak() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.search_voice_speak));

        // インテントの発行
        try {
            startActivityForResult(intent, 1122);
        } catch (ActivityNotFoundException e) {
            // インテントが存在しない場合
            Toast.makeText(this, getString(R.string.error_reco), Toast.LENGTH_SHORT).show();
        }

    }
    

    /**
     * A null data intent returns at once, so super is not called for it. For the plate edit and
     * content selection codes, an OK result's ID, URL and NAME are copied into this screen's own
     * result before it finishes. In this way a pick made several levels deep is passed back
     * through every level.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 例外処理（インテントがnullの場合）
        if (data == null) {
            return;
        }

        String str = "";

        if (requestCode == 1122

                && resultCode == RESULT_OK) { //正常な結果が返ってきたとき

            // 認識結果のArrayListを取得
            ArrayList<String> strList = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Joins all recognition candidates with no separator and only shows them as a toast.
            // For example, ["abc","abd"] shows "abcabd".
            for (int i=0; i<strList.size(); i++){
                str += strList.get(i);
            }
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        }else if (requestCode == REQ_CODE_PLATE_EDIT) {

            Bundle bundle = data.getExtras();

            if(resultCode == RESULT_OK){

                Intent resultIntent = new Intent();

                Bundle values = new Bundle();
                values.putString("ID", bundle.getString("ID"));
                values.putString("URL", bundle.getString("URL"));
                values.putString("NAME", bundle.getString("NAME"));
                resultIntent.putExtras(values);
                setResult(RESULT_OK, resultIntent);
                finish();
            }


        }else if (requestCode == REQ_CODE_SELECT_CONTENT) {

            Bundle bundle = data.getExtras();

            if(resultCode == RESULT_OK){

                Intent resultIntent = new Intent();

                Bundle values = new Bundle();
                values.putString("ID", bundle.getString("ID"));
                values.putString("URL", bundle.getString("URL"));
                values.putString("NAME", bundle.getString("NAME"));
                resultIntent.putExtras(values);
                setResult(RESULT_OK, resultIntent);
                finish();
            }


        } else if (requestCode == 3456) {

            // Result of the SearchActivity started by searchContent(). Its KEYWORD opens a new
            // keyword-search level; the result code is not checked.
            Bundle bundle = data.getExtras();    // 受け取ったインテントからデータを取り出す

            if (bundle != null) {

                searchContent("KEYWORD", bundle.getString("KEYWORD"), "");

            }

            //タグからの検索遷移
        } else if(requestCode == REQ_CODE_PLATE_SELECT){

            // A plate picked from the list or from history, both started from the link popup. Its
            // URL is linked to listContentId through relation.
            if(resultCode == RESULT_OK){
                relation(data.getExtras().getString("URL"));
            }

            //リレーションからの戻り
        } else if(requestCode == REQ_CODE_LINK){
            // After a successful link, listContentId is handed to Util.addCurrentEditContents.
            if(resultCode == RESULT_OK){
                //リレーション再描画
                Util.addCurrentEditContents(listContentId);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens a new level of this screen for a keyword search and starts it for a plate-edit result,
     * so a pick made there is passed back here. The child always gets PLATE_EDIT true. The word
     * goes into both KEYWORD and SEARCH_LABEL, and the code parameter is not sent.
     */
    private void searchContent(String kind, String word, String code) {

        if(!NetworkUtil.isNetworkConnected(this)){
            showToast(R.string.network_error);
            return;
        }


        Intent intent = new Intent(this, ContentListActivity.class);

        intent.putExtra("SEARCH_KIND", kind);
        intent.putExtra("KEYWORD", word);
        intent.putExtra("SEARCH_LABEL", word);
        intent.putExtra("PLATE_EDIT", true);
        intent.putExtra("CONTENT_SELECT_MODE", selectMode);
        intent.putExtra("CONTENT_SELECT_MODE_MULTIPLE", selectModeMultiple);
        intent.putExtra("SELECT_CONTENT", selectContentFlg);


        startActivityForResult(intent, REQ_CODE_PLATE_EDIT);
    }





    /**
     * Handles replies by requestCode: 340 is a list page, 341 the counts, 420 a label rename. A null
     * result is reported as a network error. A status code of 0 means success and 307 starts a
     * login.
     */
    @Override
    public void callback(int statusCode, int requestCode, Object result) {
        if(requestCode == 340){

            if(result == null){
                showErrorDialog(getString(R.string.network_error), "100");
            }else if(result instanceof ContentListData){

                ContentListData cloData = (ContentListData) result;
                try{
                    String responseCode = Integer.toString(cloData.status.getCode());

                    // Stored before the status is checked, so even an error reply replaces the
                    // paging limit.
                    totalNumber = cloData.total_number;

                    if("0".equals(responseCode)){

                        // A reply with neither labels nor contents closes the screen with a
                        // message when it is the first page. On a later page it only removes the
                        // footer.
                        if( (cloData.labels == null || cloData.labels.size() == 0) && (cloData.contents == null || cloData.contents.size() == 0) ){
                            if(readCount == 0){
                                showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.bookmark_list_no_item_body));
                            }else{
                                invisibleFooter();
                            }
                        }else{
                            if(cloData.labels != null) labelsCnt = cloData.labels.size();

                            clData = cloData;


                            if(readCount == 0){

                                if(!firstSelect) countTv.setText(cloData.total_number + " / " +  cloData.all);

                                // Counts are requested only once per reset, after the first page.
                                getContentsCount();

                                // Recent contents are requested only on an unfiltered first load
                                // in a picking mode, and not when the load follows a sort change.
                                if((plateEditFlg || selectContentFlg) && TextUtil.stringIsNullOrBlank(labelId) && TextUtil.stringIsNullOrBlank(keyword) && TextUtil.stringIsNullOrBlank(code) && !sortFlg){//一覧再取得時は呼ばない

                                    getRecent();

                                }

                            }

                            readCount++;
                            // A reply with labels but a null contents list throws here, and the
                            // catch below reports it with code 21100.
                            dataCount = dataCount + cloData.contents.size();
                            // The next offset equals the rows received so far. For example, two
                            // pages of 20 give "40".
                            firstOffset = Integer.toString(dataCount);
                            if(cpCommonDataList == null) cpCommonDataList = new ArrayList<ContentPlateCommonData>();
                            createList();


                        }





                    }else if("307".equals(responseCode)){

                        //ログイン要求
                        loginRequired();

                    }else{

                        //エラーメッセージ
                        showErrorDialog(cloData.status.getMessage(), responseCode);

                    }
                }catch(Exception e){
                    showErrorDialog(getString(R.string.error_get_data), Integer.toString(21100));
                }

            }else if(result instanceof ErrorData){

                ErrorData eData = (ErrorData) result;
                showErrorDialog(eData.getMessage(), Integer.toString(eData.getCode()));

            }

            // Runs after every reply of this requestCode, errors included, so the spinner and the
            // progress bar always stop.
            refreshComplete();
            if(progressBar != null) progressBar.setVisibility(View.GONE);

        }else if(requestCode == 341){

            if(result == null){
                showErrorDialog(getString(R.string.network_error), "100");
            }else if(result instanceof ContentListData){

                ContentListData cloData = (ContentListData) result;
                try{
                    String responseCode = Integer.toString(cloData.status.getCode());

                    int total_number  = cloData.total_number;

                    if("0".equals(responseCode)){
                        // In firstSelect mode only the total is shown. Otherwise setTotalCount
                        // combines the hits from the list page with the count from this reply.
                        if(firstSelect){
                            countTv.setText(String.valueOf(total_number));
                        }else{
                            setTotalCount(totalNumber, total_number);
                        }
                    }else{
                        countTv.setText("0 / 0");
                    }
                }catch(Exception e){

                }

            }else if(result instanceof ErrorData){

                ErrorData eData = (ErrorData) result;
                showErrorDialog(eData.getMessage(), Integer.toString(eData.getCode()));

            }
        }else if(requestCode == 420){
            if(progressBar != null) progressBar.setVisibility(View.GONE);
            if(result == null){
                showToast(R.string.network_error);
            }else if(result instanceof LabelAddData){

                LabelAddData lcData = (LabelAddData) result;

                try{
                    String responseCode = Integer.toString(lcData.status.getCode());


                    if("0".equals(responseCode)){
                        showToast(R.string.edit_complete);
                        // A successful rename reloads the list from offset 0 so that the new label
                        // name is shown.
                        refreshList();
                        getContents();
                    }else if("307".equals(responseCode)){

                        //ログイン要求
                        loginRequired();

                    }else{

                        //エラーメッセージ
                        showToast(lcData.status.getMessage());

                    }

                }catch(Exception e){

                }
            }else if(result instanceof ErrorData){
                ErrorData eData = (ErrorData) result;
                showToast(eData.getMessage());
            }

        }

    }

    /**
     * Writes "count / all" in two steps, so a zero argument keeps the stored value. With total 12
     * and all 50, the text first becomes "12 / 0" (this.all is still 0) and then "12 / 50". With
     * total 0, the stored count is kept. The parameter all hides the field of the same name.
     */
    private void setTotalCount(int total, int all){

        if(total != 0){
            countTv.setText(total + " / " + this.all);
            count = total;
        }

        if(all != 0){
            countTv.setText(count + " / " + all);
            this.all = all;

            if(searchKind != null || code != null){
                TextUtil.stringIsNullOrBlank(labelId);
            }
        }



    }

    /**
     * Shows the message with the code in parentheses, such as "message(100)". Retry calls
     * getContents, which continues from the current offset instead of restarting.
     */
    private void showErrorDialog(String message, String errorCode){
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), message + "(" + errorCode + ")", true);

        Button closeBt = (Button) mDialog.findViewById(R.id.d_close_btn);
        closeBt.setText(R.string.close);
        closeBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        Button retryBt = (Button) mDialog.findViewById(R.id.d_ok_btn);
        retryBt.setText(R.string.retry);
        retryBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                getContents();


            }
        });

        mDialog.show();
    }

    /**
     * Appends rows built from clData to cpCommonDataList. Label rows come first, except in the
     * "-1" unlabelled view. Then come either the content rows or, in firstSelect mode, one
     * "unselected category" row with label id "-1". The adapter is created on the first call after
     * a reset and only notified on later calls.
     */
    private void createList(){


        if(!"-1".equals(labelId)){
            // The "all" row uses label id "0" and is added in firstSelect mode only when the reply
            // has labels.
            if(firstSelect && clData.labels != null && clData.labels.size() != 0){
                ContentPlateCommonData cpcData = new ContentPlateCommonData();
                cpcData.setKind(0);
                cpcData.setLabel(getString(R.string.search_all));
                cpcData.setLabelId("0");
                cpCommonDataList.add(cpcData);
            }
        }

        if(!"-1".equals(labelId)){
            //ラベルリスト表示
            if(clData.labels != null && clData.labels.size() != 0){
                for(int i=0; i<clData.labels.size(); i++){
                    ContentPlateCommonData cpcData = new ContentPlateCommonData();
                    cpcData.setKind(0);
                    cpcData.setLabel(clData.labels.get(i).label);
                    cpcData.setLabelId(String.valueOf(clData.labels.get(i).id));
                    cpCommonDataList.add(cpcData);
                }
            }
        }


        //IDなしプレートのみ
        if(firstSelect){

            if(clData.contents != null && clData.contents.size() != 0){
                ContentPlateCommonData cpcData = new ContentPlateCommonData();
                cpcData.setKind(0);
                cpcData.setLabel(getString(R.string.unselected_category));
                cpcData.setLabelId("-1");
                cpCommonDataList.add(cpcData);
                // Zeroing totalNumber makes getContents stop after this single page.
                totalNumber = 0;
            }

            //通常リスト表示
        }else{
            if(clData.contents != null && clData.contents.size() != 0){
                for(int i=0; i<clData.contents.size(); i++){

                    ContentPlateCommonData cpcData = new ContentPlateCommonData();
                    cpcData.setKind(1);
                    cpcData.setCid(clData.contents.get(i). id);
                    cpcData.setName(clData.contents.get(i). name);
                    cpcData.setType(clData.contents.get(i). type);
                    cpcData.setThumbnail(clData.contents.get(i). image);
                    cpcData.setUrl(clData.contents.get(i). url);
                    cpCommonDataList.add(cpcData);

                }
            }
        }



        if(searchKind != null || code != null){
            TextUtil.stringIsNullOrBlank(labelId);
        }


        if(contentListAdapter == null){
            if(alreadySetContents == null){
                contentListAdapter = new ContentListAdapter(this, 0, cpCommonDataList);
                // Link icons are hidden while picking or in browse-only use. The adapter built
                // with alreadySetContents does not get this call.
                contentListAdapter.showLinkPlate(plateEditFlg || selectContentFlg || AccountUtil.isOnlyBrowse() ? false: true);// 編集モードの場合リンクアイコンを非表示にする
            }else{
                contentListAdapter = new ContentListAdapter(this, 0, cpCommonDataList, alreadySetContents);
            }
            contentLv.setAdapter(contentListAdapter);

        }else{
            contentListAdapter.notifyDataSetChanged();
        }

        // Multi-pick mode hides the link icons whichever constructor was used.
        if(selectModeMultiple){
            contentListAdapter.showLinkPlate(false);
        }

    }

    /**
     * A label row opens a new level of this screen filtered by that label, carrying the
     * breadcrumb. A content row opens the detail screen, or in multi-pick mode toggles the
     * selection and returns. In a picking mode the child is started for a result so that
     * onActivityResult can pass the pick back.
     */
    private void goNext(ContentPlateCommonData cpCommonData){

        Intent intent;
        if(cpCommonData.getKind() == 0){
            intent = new Intent(this, ContentListActivity.class);
            intent.putExtra("SEARCH_KIND", "LABEL");
            intent.putExtra("LABEL", cpCommonData.label);
            intent.putExtra("LABEL_ID", cpCommonData.labelId);
            intent.putExtra("PANKUZU", pankuzu);
            intent.putExtra("IS_FROM_HISTORY", isFromHistory);
        }else{

            if(selectModeMultiple){

                // すでにリレーション済みの場合
                if(alreadySetContents != null){
                    if(isIncludeAlreadySet(String.valueOf(cpCommonData.cid))){
                        showToast(R.string.already_plate_registered); // 既に登録済みです
                        return;
                    }
                }

                if(TempData.selectedContentIds == null){
                    TempData.selectedContentIds = new HashMap<String, String>();
                }

                String selectedContentId = "";

                if(TempData.selectedContentIds.get(String.valueOf(cpCommonData.cid)) != null){
                    selectedContentId = TempData.selectedContentIds.get(String.valueOf(cpCommonData.cid));
                }

                // Toggles the value between "c" (selected) and "" (not selected); entries are
                // never removed. For example, a first tap stores "c" and a second tap stores "".
                TempData.selectedContentIds.put(String.valueOf(cpCommonData.cid), TextUtil.stringIsBlank(selectedContentId) ? "c" : "");
                selectedItemCountTv.setText(getSelectedItemsCount());
                contentListAdapter.notifyDataSetChanged();
                return;
            }
            intent = new Intent(this, ContentDetailActivity.class);
            intent.putExtra("LABEL", cpCommonData.label);
            intent.putExtra("ID", String.valueOf(cpCommonData.cid));
        }

        intent.putExtra("CONTENT_SELECT_MODE", selectMode);
        intent.putExtra("CONTENT_SELECT_MODE_MULTIPLE", selectModeMultiple);
        intent.putExtra("ALREADY_SET_CONTENTS", alreadySetContents);

        intent.putExtra("PLATE_EDIT", plateEditFlg);
        intent.putExtra("SELECT_CONTENT", selectContentFlg);

        if(plateEditFlg){
            startActivityForResult(intent, REQ_CODE_PLATE_EDIT);
        }else if(selectContentFlg){
            startActivityForResult(intent, REQ_CODE_SELECT_CONTENT);
        }else{
            startActivity(intent);
        }
    }

    /**
     * すでにリレーション済みのプレートか判定する
     *
     * @param contentId
     */
    private boolean isIncludeAlreadySet(String contentId){
        // Linear search over the id strings. goNext checks that alreadySetContents is non-null
        // before calling it.
        boolean hasHit = false;

        for(int i=0; i< alreadySetContents.length; i++){

            if(contentId.equals(alreadySetContents[i])){
                hasHit = true;
                break;
            }

        }

        return hasHit;
    }




    @Override
    public void onResume() {
        super.onResume();

        // fromHistoryCheck can end the method before anything below runs.
        if(fromHistoryCheck()) return;

        // The flag is reset here, but no reload is started.
        if (RefreshFlags.contentList) {
            RefreshFlags.contentList = false;
        }


        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        String readData = TempData.readData;
        String readUid = TempData.readUid;

        // Pending read data is cleared only when both the data and the uid are present.
        if ((!TextUtil.stringIsNullOrBlank(readData)) && (!TextUtil.stringIsNullOrBlank(readUid))) {

            TempData.readData = "";
            TempData.readUid = "";
        }


        if(selectModeMultiple){
            if( !TempData.selectedContentIds.isEmpty()){
                selectedItemCountTv.setText(getSelectedItemsCount());
            }

            // Finishes when a deeper level confirmed or cancelled the selection, so each level
            // closes as it returns to the foreground.
            if(TempData.isContentSelectedOk){
                finish();
            }
        }



    }




    /**
     * Missing extras finish the screen. Only the fields for the chosen kind are read: LABEL reads
     * the label and its id, KEYWORD reads the keyword, and any other kind reads CODE. Missing
     * booleans default to false and missing strings to null.
     */
    private void getIntentInfo() {
        Bundle data = getIntent().getExtras();
        if(data == null){
            finish();
            return;
        }

        selectMode = data.getBoolean("CONTENT_SELECT_MODE");
        selectModeMultiple = data.getBoolean("CONTENT_SELECT_MODE_MULTIPLE");
        plateEditFlg = data.getBoolean("PLATE_EDIT");
        selectContentFlg = data.getBoolean("SELECT_CONTENT");



        searchKind = data.getString("SEARCH_KIND");
        pankuzu = data.getString("PANKUZU");
        firstSelect = data.getBoolean("FIRST_SELECT");

        alreadySetContents = data.getStringArray("ALREADY_SET_CONTENTS");
        isFromHistory = data.getBoolean("IS_FROM_HISTORY");

        if("LABEL".equals(searchKind)) {

            label = data.getString("LABEL");
            labelId = data.getString("LABEL_ID");

        }else if("KEYWORD".equals(searchKind)) {

            keyword = data.getString("KEYWORD");

        }else{

            code = data.getString("CODE");

        }


    }

    /**
     * Builds the breadcrumb for a label: "parent > label", or the label alone when there is no
     * parent or the level came from history. For example, "Work" becomes "Work > Invoices". The
     * path is saved to the label history. Keyword and code searches show their own prefix, and
     * otherwise the bar is hidden.
     */
    private void setPankuzu(){

        if("LABEL".equals(searchKind)) {

            if( TextUtil.stringIsNullOrBlank(pankuzu) == false && !isFromHistory){
                pankuzu = pankuzu + " > " + label;
            }else{
                pankuzu = label;
                // Resetting the flag makes later label taps on this level extend the new
                // breadcrumb.
                isFromHistory = false;
            }

            pankuzuTv.setText(pankuzu);
            pankuzuLay.setVisibility(View.VISIBLE);


            // labelId must be a numeric string here, because parseInt throws otherwise.
            Util.saveHistoryLabel("1", Integer.parseInt(labelId), pankuzu);

        }else if("KEYWORD".equals(searchKind)) {

            pankuzuTv.setText(getString(R.string.search_keyword) + " : " + keyword);
            pankuzuLay.setVisibility(View.VISIBLE);

        }else if(!TextUtil.stringIsNullOrBlank(code)){
            pankuzuTv.setText(getString(R.string.code) + " : " + code);
            pankuzuLay.setVisibility(View.VISIBLE);
        }else{
            pankuzuLay.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Picking modes show the search menu without code search and add. Otherwise the analytics
        // menu appears only when no keyword is set.
        if(plateEditFlg || selectContentFlg){
            getMenuInflater().inflate(R.menu.search_menu_bookmark, menu);
            mToolbar.getMenu().findItem(R.id.menu_search_code).setVisible(false);
            mToolbar.getMenu().findItem(R.id.menu_content_add).setVisible(false);


        }else{

            if(TextUtil.stringIsNullOrBlank(keyword)){
                getMenuInflater().inflate(R.menu.menu_go_analytics, menu);
            }
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case R.id.menu_search_content://コンテンツから検索
            searchContent();
            break;

        // The home button behaves like back, and also drops the references to the cancelled
        // requests.
        case android.R.id.home:

            if(bookmarkSearchFlg){
                bookmarkSearchFlg = false;
                invalidateOptionsMenu();

            }else{

                if(isApiRunning(apiBookmark)){
                    apiBookmark.forceCancel();
                    apiBookmark = null;
                }

                if(isApiRunning(apiBookmarkCount)){
                    apiBookmarkCount.forceCancel();
                    apiBookmarkCount = null;
                }

                finish();

            }
            break;

        case R.id.menu_analytics:

            goAnalytics();

            break;

        case R.id.menu_content_history:

            selectHistory();

            break;

        case R.id.menu_search_code:

            goReader();

            break;



        default:
            break;
        }

        return true;
    }


    /**
     * A label picked from history arrives with its id in the contentId parameter. Both label and
     * content picks set isFromHistory before goNext, so a label level starts a new breadcrumb. Tag
     * picks are ignored.
     */
    private void selectHistory(){

        new HistoryDialog(this, "1", new HistoryListener() {

            public void returnTag(TagCommonData tgData) {

            }

            @Override
            public void returnLabel(String contentId, String labelName) {

                ContentPlateCommonData cpCommonData = new ContentPlateCommonData();

                cpCommonData.setKind(0);
                cpCommonData.setLabel(labelName);
                cpCommonData.setLabelId(contentId);

                isFromHistory = true;
                goNext(cpCommonData);


            }

            @Override
            public void returnContent(ContentPlateCommonData content) {
                isFromHistory = true;
                goNext(content);
            }
        }).show();

    }

    private void goAnalytics() {

        Intent intent = new Intent(this, AnalyticsTopActivity.class);

        int analyticsType = 2;

        intent.putExtra("ANALYTICS_TERM_ID", analyticsType);

        intent.putExtra("TYPE", "1");

        // A label filter is sent only for a real label. "0" is the id that createList gives the
        // "all" row.
        if(TextUtil.stringIsNullOrBlank(labelId) == false && !"0".equals(labelId)){
            intent.putExtra("LABEL_ID", labelId);
            intent.putExtra("LABEL", label);
        }

        intent.putExtra("KEYWORD", keyword);
        intent.putExtra("SEARCH_TYPE", 2);

        startActivity(intent);
    }

    private void goReader() {

        // The QR reader opens only after camera permission is granted; a denial does nothing.
        checkPermission(Manifest.permission.CAMERA, new PermissionListener() {

            @Override
            public void permissionResult(boolean granted) {
                if(granted){
                    Intent intent = new Intent(ContentListActivity.this, ReadQrLight.class);
                    intent.putExtra("QR_MODE", 667);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Same as the home button, except that the request references are kept.
     */
    @Override
    public void onBackPressed() {

        if(bookmarkSearchFlg){
            bookmarkSearchFlg = false;
            invalidateOptionsMenu();
        }else{

            if(isApiRunning(apiBookmark)){
                apiBookmark.forceCancel();
            }

            if(isApiRunning(apiBookmarkCount)){
                apiBookmarkCount.forceCancel();
            }

            finish();
        }
    }

    /**
     * Pull-to-refresh reloads from offset 0.
     */
    @Override
    public void onRefresh() {
        refreshList();
        getContents();

    }


    /**
     * 画像更新ブロードキャスト設定
     */
    private void setContentUpdateBroadcast(){

        // An extra holding a ContentDetailData updates the name and thumbnail of the first
        // matching content row in place. An extra without one reloads the whole list from offset
        // 0. Any exception, such as one raised before the list exists, is ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.fenrator.smartplate.CONTENT_UPDATE_BROADCAST_ACTION");
        mContentUpdateReceiver = new BroadcastReceiver(){
            public void onReceive(Context context, Intent intent) {

                try{
                    ContentDetailData cdData = (ContentDetailData) intent.getSerializableExtra("jp.co.fenrator.smartplate.CONTENT_UPDATE_BROADCAST_ACTION");
                    if(cdData != null){

                        //画像一覧を更新

                        for(int i=0; i<cpCommonDataList.size(); i++){

                            ContentPlateCommonData cpData = cpCommonDataList.get(i);

                            if(cpData.getKind()  == 1 && cpData.cid == cdData.content.getId()){
                                cpData.name = cdData.content.getName();
                                cpData.thumbnail = cdData.content.getThumnailFromImage();

                                cpCommonDataList.set(i, cpData);

                                break;
                            }
                        }

                        contentListAdapter.notifyDataSetChanged();

                    }else{
                        //最初からデータ取得

                        refreshList();
                        getContents();
                    }


                }catch(Exception e){

                }

            }
        };
        // Registered with the application context; onDestroy unregisters it with the same context.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mContentUpdateReceiver, filter);



    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // broadcast unregister
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mContentUpdateReceiver);
    }



    //以下 リレーション
    final void setAdapter(){

        // Called by RecentContentCallback once recentDataList is filled. It binds the horizontal
        // recent list, whose taps open items through goNext just like the main list.
        mHlvCustomListWithDividerAndFadingEdge = (HorizontalListView)findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);

        // item action
        mHlvCustomListWithDividerAndFadingEdge.setOnItemClickListener(new OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                try{
                    goNext(recentDataList.get((int)id));
                }catch(Exception e){
                    showToast(R.string.error_no_data);
                }
            }
        });



        RecentContentsArrayAdapter recentAdapter = new RecentContentsArrayAdapter(ContentListActivity.this, recentDataList);
        mHlvCustomListWithDividerAndFadingEdge.setAdapter( recentAdapter);

    }

    /**
     * Opens the search screen. Its keyword comes back under request code 3456.
     */
    private void searchContent() {

        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("TYPE","1");
        startActivityForResult(intent, 3456);

    }


    public void showLinkPlateOption(int contentId, View v){


        // Remembers the content for the popup actions that follow. A blank id or "0" opens
        // nothing.
        listContentId = String.valueOf(contentId);

        if(TextUtil.stringIsNullOrBlank(listContentId) || "0".equals(listContentId)) return;


        showPopup(v);

    }

    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(ContentListActivity.this, v);
        // Each popup item starts a different way of choosing the plate that will be linked to
        // listContentId.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case R.id.menu_select_list:
                    selectPlate();
                    return true;
                case R.id.menu_select_history:
                    selectPlateHistory();
                    return true;
                case R.id.menu_tap_sp:
                    goTapOrScan();
                    return true;

                default:
                    break;
                }
                return false;
            }
        });
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_content_list, popup.getMenu());

        popup.show();
    }

    private void goTapOrScan(){

        Intent intent = new Intent(this, TapOrScan2.class);

        intent.putExtra("ID", listContentId);

        startActivity(intent);

    }

    /**
     * Opens the plate list in selection mode. The chosen URL comes back under
     * REQ_CODE_PLATE_SELECT and leads to relation.
     */
    private void selectPlate(){

        Intent intent = new Intent(this, TagListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TAG_SELECT_MODE", true);
        intent.putExtra("FIRST_SELECT", true);

        startActivityForResult(intent, REQ_CODE_PLATE_SELECT);
    }

    private void  relation(String plateUrl){

        // The result comes back under REQ_CODE_LINK.
        Intent intent = new Intent(this, RelationActivity.class);
        intent.putExtra("PLATE_URL", plateUrl);
        intent.putExtra("CONTENT_ID", listContentId);
        startActivityForResult(intent, REQ_CODE_LINK);
    }


    private void selectPlateHistory(){

        // Opens plate history in selection mode and returns through the same request code as
        // selectPlate.
        Intent intent = new Intent(this, SearchHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("TYPE", "0");
        intent.putExtra("TAG_SELECT_MODE", true);

        startActivityForResult(intent, REQ_CODE_PLATE_SELECT);
    }

    private void getRecent(){
        // Recently edited contents (ids kept by Util.addCurrentEditContents); the reply goes to
        // RecentContentCallback.
        String ids = CommonPrefs.getCurrentEditContents();
        if(TextUtil.stringIsNullOrBlank(ids)) return;
        ApiBookmark.ApiBookmarkParams param = new ApiBookmark.ApiBookmarkParams();
        param.setDataContentListGet("", "", "0", number, searchOrder, searchDirection, ids);
        new ApiBookmark(this, 340, new RecentContentCallback(this), 340, param).execute();
    }

    private void visibleFooter() {
    }

}
