/*
 * Shows a paged, pull-to-refresh list of labels and tags fetched from the server, and lets the
 * user drill into a label, open a tag's detail screen, or pick tags for the calling screen.
 * getTagData() asks for the next page when the list is scrolled to its end. Each page comes back
 * in callback() under code 231, which appends rows through createList(). A first page also starts
 * a count request (233) whose reply fills the counter. refreshList() must run before getTagData()
 * to restart from offset 0 with a new list and adapter. Label drill-downs and keyword searches
 * open new instances of this same activity, carrying the pankuzu text and selection flags, and a
 * confirmed pick unwinds the whole chain through onActivityResult and TempData.isPlateSelectedOk.
 */
package jp.co.fenrator.smartplate.tag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.analytics.AnalyticsTopActivity;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiLabel;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.LabelAddData;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.base.model.TagData;
import jp.co.fenrator.smartplate.base.model.TagListData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.SearchActivity;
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

public class TagListActivity extends BaseCustomActivity implements OnClickListener, OnRefreshListener,
        OnScrollListener, ApiCallback {
    private ListView tagLv;
    /**
     * Most recent page reply; createList() reads its labels and tags.
     */
    private TagListData tlData;
    private EditLabelNameDialog elnDialog;
    private SortingDialog sortDlg;
    private FilteringDialog filteringDlg;
    /**
     * Rows of the main list: label rows (kind 0) and tag rows (kind 2) share one list, and the
     * adapter is built over this same instance, so refreshList() replaces both together.
     */
    private List<TagCommonData> tagCommonDataList;
    private String keyword;
    /**
     * Tag keyword sent with each page request; stays empty unless the screen was opened in KEYWORD
     * mode.
     */
    private String searchTags = "";
    /**
     * Order and direction used when the saved sort value is none of 0, 1, 3, 4, 5 or 6.
     */
    private String searchOrder = "id";
    private String searchDirection = "ascend";
    /**
     * Pages received since the last refreshList(); 0 means the next reply is a first page, which
     * resets the counter and starts the count request.
     */
    private int readCount = 0;
    /**
     * Server offset for the next page, kept equal to dataCount as a string.
     */
    private String firstOffset = "0";
    private String number = "20";
    /**
     * Tags received so far; once it reaches totalNumber, paging stops.
     */
    private int dataCount = 0;
    /**
     * Total from the latest list reply; createList() sets it to 0 in first-select mode so that no
     * further pages are requested.
     */
    private int totalNumber = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TagListAdapter tagListAdapter;
    private boolean selectMode;
    private boolean bookmarkEditFlg = false;
    private String searchKind = "";
    private String labelId, label;
    private View mFooter;
    private TextView countTv;
    private TextView selectedItemCountTv;
    private ProgressBar progressBar;
    private ApiTag apiTag;
    private ApiTag apiTagCount;
    private ApiLabel apiLabel;
    /**
     * Approximate scroll offset at the last idle state, used to tell a downward scroll from an
     * upward one.
     */
    private int lastUp;
    /**
     * Tag ids the caller has already assigned: in multiple-select mode they cannot be picked
     * again, and they are passed to the adapter and to every child screen.
     */
    private String[] alreadySetPlates;
    /**
     * Request code for every child screen that can return a picked tag; a RESULT_OK reply with
     * this code closes this screen as well.
     */
    private final int REQ_CODE_PLATE_SELECT = 9448;
    private LinearLayout pankuzuLay;
    private TextView pankuzuTv;
    private String pankuzu;
    /**
     * Left and right numbers of the count text, kept between the list total and the separate count
     * request.
     */
    private int count = 0;
    private int all = 0;
    /**
     * When set, the list shows label rows plus a single unselected row instead of tags, and the
     * counter shows only the count request's number.
     */
    private boolean firstSelect = false;
    private boolean isSelectModeMultiple = false;
    private boolean isFromHistory = false;
    /**
     * Filled by RecentTagsCallback before it calls setAdapter().
     */
    List<TagCommonData> recentDataList;
    private HorizontalListView mHlvCustomListWithDividerAndFadingEdge;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 直前画面からきた場合のアニメーションを設定する
        startUp();
        setPending();

        setContentView(R.layout.taglist_fragment);
        // インテント情報から変数に設定
        getIntentInfo();

        // findViews() reads the flags and search kind set by getIntentInfo(), so it must run after
        // it.
        findViews();

        setBroadcast();

        // プレート更新時通知のレシーバーを登録する
        setPlateUpdateBroadcast();

        // Google Analyticsに送信
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_plate_list));
    }

    private void getIntentInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // 必要なパラメータが取得できないため元に戻る
            finish();
            return;
        }

        // Missing boolean extras read as false, so a launch without flags gives a plain browsing
        // list.
        selectMode = bundle.getBoolean("TAG_SELECT_MODE");

        isSelectModeMultiple = bundle.getBoolean("TAG_SELECT_MODE_MULTIPLE");

        bookmarkEditFlg = bundle.getBoolean("BOOKMARK_EDIT");

        // SEARCH_KIND chooses label mode or keyword mode; any other value, including null, gives
        // the unfiltered list.
        searchKind = bundle.getString("SEARCH_KIND");
        pankuzu = bundle.getString("PANKUZU");

        firstSelect = bundle.getBoolean("FIRST_SELECT");
        alreadySetPlates = bundle.getStringArray("ALREADY_SET_PLATES");
        isFromHistory = bundle.getBoolean("IS_FROM_HISTORY");

        // Only the extras for the given search kind are read; the others stay null, which later
        // checks such as stringIsNullOrBlank(labelId) rely on.
        if ("LABEL".equals(searchKind)) {
            label = bundle.getString("LABEL");
            labelId = bundle.getString("LABEL_ID");
        } else if ("KEYWORD".equals(searchKind)) {
            keyword = bundle.getString("KEYWORD");
        }
    }

    private void findViews() {
        // ツールバー
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // 戻るボタンを使用可能にする
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        countTv = (TextView) findViewById(R.id.count_tv);
        selectedItemCountTv = (TextView) findViewById(R.id.selected_count_tv);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.sp_red, R.color.green, R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        View secondLay = findViewById(R.id.second_lay);
        secondLay.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) findViewById(android.R.id.empty);

        tagLv = (ListView) findViewById(android.R.id.list);
        tagLv.setOnScrollListener(this);
        tagLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter's row id, not the position, indexes tagCommonDataList; any
                    // failure in the lookup or in navigating ends in a toast.
                    TagCommonData data = tagCommonDataList.get((int) id);
                    goNext(data, position);
                } catch (Exception e) {
                    showToast(R.string.error_no_data);
                }
            }
        });
        tagLv.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // An id outside the current list, such as a row from the list shown before a
                // refresh, is ignored.
                if (id < 0 || id >= tagCommonDataList.size()) {
                    return true;
                }
                TagCommonData data = tagCommonDataList.get((int) id);
                // A long press asks to rename the row with type "1"; for rows that are not labels,
                // goEditName() takes its other branch.
                goEditName(data, "1");
                return true;
            }
        });

        // Multiple-select mode shows the confirm bar, whose counter expects
        // TempData.selectedPlateIds to exist already.
        if (isSelectModeMultiple) {
            secondLay = findViewById(R.id.plate_select_lay);
            secondLay.setVisibility(View.VISIBLE);
            findViewById(R.id.selected_cancel_bt).setOnClickListener(this);
            findViewById(R.id.selected_ok_bt).setOnClickListener(this);
            selectedItemCountTv.setText(getSelectedItemsCount());
        } else {
            findViewById(R.id.plate_select_lay).setVisibility(View.GONE);
        }

        findViewById(R.id.sort_lay).setOnClickListener(this);
        findViewById(R.id.sort_ib).setOnClickListener(this);
        findViewById(R.id.filter_lay).setOnClickListener(this);
        findViewById(R.id.filter_ib).setOnClickListener(this);
        pankuzuLay = (LinearLayout) findViewById(R.id.pankuzu_lay);
        pankuzuTv = (TextView) findViewById(R.id.pankuzu_tv);
        setPankuzu();

        // ホームボタンの設定
        setHomeBackButton();
    }

    /**
     * ラベル名編集ダイアログ表示処理
     */
    private void goEditName(final TagCommonData cData, final String type) {
        // すべてカテゴリ・未選択カテゴリは編集不可
        if ("0".equals(cData.labelId) || "-1".equals(cData.labelId)) {

        } else {
            // カテゴリのみカテゴリ編集可能
            if (cData.getKind() == 0) {
                // すでにダイアログが表示されている場合はイベントを消費して処理終了
                if (elnDialog != null && elnDialog.isShowing()) {
                    return;
                }

                // ダイアログ生成
                elnDialog = new EditLabelNameDialog(TagListActivity.this, cData.label);
                // Rows with label id 0 or -1 are the all and unselected rows that createList()
                // adds itself, so they never reach this dialog. The OK handler keeps the dialog
                // open on blank input and sends the rename only after dismissing it.
                elnDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = elnDialog.getName();
                        if (TextUtil.stringIsNullOrBlank(name)) {
                            showToast(R.string.error_body_input_1);
                        } else {
                            elnDialog.dismiss();

                            // API通信でカテゴリ名を編集する
                            editLabel(cData.labelId, name, type);
                        }
                    }
                });
                elnDialog.show();
            } else {
                // Rows that are not labels only install a multi-choice listener on the list;
                // nothing is opened or edited.
                tagLv.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

                    @Override
                    public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                            boolean checked) {
                        // Here you can do something when items are selected/de-selected,
                        // such as update the title in the CAB
                        mode.setTitle(tagLv.getCheckedItemCount()+" "+
                                getString(R.string.list_selected_title));
                        // The title shows the checked count, e.g. three checked rows give "3 "
                        // followed by the selected-title string; the adapter's toggleSelection()
                        // is told which position changed.
                        tagListAdapter.toggleSelection(position);
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                        // Inflate the menu for the CAB
                        MenuInflater inflater = mode.getMenuInflater();
                        inflater.inflate(R.menu.menu_main, menu);
                        return true;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Here you can make any necessary updates to the activity when
                        // the CAB is removed. By default, selected items are deselected/unchecked.
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        // Respond to clicks on the actions in the CAB
                        return false;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        // Here you can perform updates to the CAB due to
                        // an invalidate() request
                        return false;
                    }
                });
            }
        }
    }

    private void editLabel(String targetLabelId, String name, String type) {
        // ネットワーク接続ができない場合は処理しない
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        // Only one rename request runs at a time; a second confirm while one is in flight is
        // dropped.
        if (isApiRunning(apiLabel)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiLabel.ApiLabelParams params = new ApiLabel.ApiLabelParams();
        params.setDataLabelEdit(targetLabelId, name, type);
        // 420 is the code callback() branches on for the rename reply, which reloads the list on
        // success.
        apiLabel = new ApiLabel(this, 420, this, 420, params);
        apiLabel.execute();
    }

    private void setPankuzu() {
        if ("LABEL".equals(searchKind)) {
            // 初回のみ設定
            if (TextUtil.stringIsNullOrBlank(pankuzu) || isFromHistory) {
                pankuzu = label;
                isFromHistory = false;
            } else {
                // パンくずの設定
                pankuzu = pankuzu + " > " + label;
            }
            // labelId must be numeric here, because saving the history parses it with
            // Integer.parseInt, which throws otherwise.
            pankuzuTv.setText(pankuzu);
            // パンくずリストを表示する
            pankuzuLay.setVisibility(View.VISIBLE);
            // 履歴を保存する
            Util.saveHistoryLabel("0", Integer.parseInt(labelId), pankuzu);
        } else if ("KEYWORD".equals(searchKind)) {
            // Keyword screens show the keyword instead of a trail and save no history.
            pankuzuTv.setText(getString(R.string.search_keyword)+" : "+keyword);
            // パンくずリストを表示する
            pankuzuLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 次画面へ遷移する処理
     * @param data
     * @param position
     */
    private void goNext(TagCommonData data, int position) {
        // 次画面へ遷移する為のintent
        Intent intent = null;

        // Label rows open another instance of this screen filtered by that label, passing on the
        // current trail so the child can extend it.
        if (data.getKind() == 0) {
            intent = new Intent(this, TagListActivity.class);
            intent.putExtra("SEARCH_KIND", "LABEL");
            intent.putExtra("LABEL", data.label);
            intent.putExtra("LABEL_ID", data.labelId);
            intent.putExtra("PANKUZU", pankuzu);
            intent.putExtra("IS_FROM_HISTORY", isFromHistory);
        } else {
            // In multiple-select mode a tag tap toggles its entry in TempData.selectedPlateIds
            // instead of navigating. An id whose stored URL is blank or absent gets the tag URL
            // (selected); one that already has a URL gets an empty string (deselected).
            if (isSelectModeMultiple) {
                // すでに選択されているかチェック
                if (alreadySetPlates != null && isIncludeAlreadySet(String.valueOf(data.tid))) {
                    showToast(R.string.already_plate_registered);
                } else {
                    // 選択状況を保持するMapの生成
                    if (TempData.selectedPlateIds == null) {
                        TempData.selectedPlateIds = new HashMap<String, String>();
                    }

                    // 選択情報が入っているかをチェック
                    String url = "";
                    if (TempData.selectedPlateIds.get(String.valueOf(data.tid)) != null) {
                        url = TempData.selectedPlateIds.get(String.valueOf(data.tid));
                    }

                    // 選択状況格納モデルに格納
                    TempData.selectedPlateIds.put(String.valueOf(data.tid),
                            TextUtil.stringIsBlank(url) ? data.getTagUrl() : "");
                    // Recount and redraw so that the bar and the row highlights match the map.
                    selectedItemCountTv.setText(getSelectedItemsCount());
                    tagListAdapter.notifyDataSetChanged();
                }
                return;
            }

            // Outside multiple-select mode, a tag opens its detail screen.
            intent = new Intent(this, TagDetailActivity.class);
            intent.putExtra("LABEL", data.label);
            intent.putExtra("ID", String.valueOf(data.tid));
        }
        // Selection flags and already-set ids go with every child, and the shared request code
        // lets a pick made deep in the chain come back through onActivityResult.
        intent.putExtra("TAG_SELECT_MODE", selectMode);
        intent.putExtra("TAG_SELECT_MODE_MULTIPLE", isSelectModeMultiple);
        intent.putExtra("ALREADY_SET_PLATES", alreadySetPlates);

        startActivityForResult(intent, REQ_CODE_PLATE_SELECT);
    }

    /**
     * すでに選択済みかチェック
     * @param selectedId
     * @return
     */
    private boolean isIncludeAlreadySet(String selectedId) {
        // Linear scan by exact string match; the caller checks that alreadySetPlates is non-null
        // first.
        boolean bl = false;
        for (int i = 0; i < alreadySetPlates.length; i++) {
            if (selectedId.equals(alreadySetPlates[i])) {
                bl = true;
                break;
            }
        }
        return bl;
    }

    /**
     * Count of selected entries from the last getSelectedItemsCount() call; selectedOkConfirm()
     * refuses to finish while it is 0.
     */
    private int itemCount = 0;

    /**
     * 選択済みプレート数を取得する
     * @return
     */
    private String getSelectedItemsCount() {
        itemCount = 0;
        // Only entries with a non-blank URL count, because deselected ids stay in the map with an
        // empty value; e.g. {1:url, 2:"", 3:url} counts 2.
        if (TempData.selectedPlateIds.size() == 0) {
            return String.format(getString(R.string.selected_plate_count), itemCount);
        }

        for (String key : TempData.selectedPlateIds.keySet()) {
            // チェックされているかをチェック
            if (!TextUtil.stringIsNullOrBlank(TempData.selectedPlateIds.get(key))) {
                itemCount++;
            }
        }
        return String.format(getString(R.string.selected_plate_count), itemCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reply without an Intent is ignored, whatever its codes.
        if (data == null) {
            return;
        }

        if (resultCode == RESULT_OK) {
            // A confirmed pick from any child is passed unchanged to this screen's own caller, so
            // the chain of list screens closes one by one.
            if (requestCode == REQ_CODE_PLATE_SELECT) {
                // プレート選択時
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else if (requestCode == 4567) {
                // 検索結果取得
                Bundle bundle = data.getExtras();
                // Reply from the search screen; its keyword opens a new keyword list rather than
                // filtering this one.
                if (bundle != null) {
                    String searchKey = bundle.getString("KEYWORD");
                    // 検索実行
                    searchTag(searchKey);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * タグを検索する
     * @param searchKey
     */
    private void searchTag(String searchKey) {
        // ネットワーク接続ができない場合は処理しない
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            return;
        }

        // The keyword list is started with the tag-select request code, so a pick made there also
        // comes back here.
        Intent intent = new Intent(this, TagListActivity.class);
        intent.putExtra("SEARCH_KIND", "KEYWORD");
        intent.putExtra("KEYWORD", searchKey);
        intent.putExtra("SEARCH_LABEL", searchKey);
        intent.putExtra("TAG_SELECT_MODE", selectMode);
        intent.putExtra("TAG_SELECT_MODE_MULTIPLE", isSelectModeMultiple);
        startActivityForResult(intent, REQ_CODE_PLATE_SELECT);
    }

    private ListView getListView() {
        if (tagLv == null) {
            tagLv = (ListView) findViewById(android.R.id.list);
        }
        return tagLv;
    }

    // Listビューに表示するカスタムレイアウトを取得
    private View getFooter() {
        // Inflated once and reused, so that removeFooterView() receives the same view instance
        // each time.
        if (mFooter == null) {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mFooter = mInflater.inflate(R.layout.listview_footer, null);
        }
        return mFooter;
    }

    private void visibleFooter() {
    }

    private void invisibleFooter() {
        // ListViewの最後に自作layoutを削除
        try {
            // Removing a footer that was never added is tolerated, and any exception here is
            // ignored.
            getListView().removeFooterView(getFooter());
        } catch (Exception e) {
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Asks for the next page whenever the last item is visible; this also holds for an empty
        // list (0 == 0 + 0). getTagData()'s running-request and all-loaded checks stop repeated
        // calls from sending duplicate requests.
        if (totalItemCount == firstVisibleItem + visibleItemCount) {
            getTagData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE: // スクロールが停止したイベント
            // スクロールした際に必要な各viewの表示状態などを移動する
            View v = view.getChildAt(0);
            int top = v.getTop();

            int height = v.getHeight();
            int fvp = view.getFirstVisiblePosition();
            // Estimates the scroll offset by assuming all rows have the same height: first visible
            // position 3, row height 100 and top -20 give 320.
            int now = -top + fvp * height;

            // An offset larger than last time means the list moved down, so the home button hides;
            // otherwise it is shown.
            if (now > lastUp) {
                // 下スクロール
                if (homeIvLay.isShown()) {
                    hideHomeButton();
                }
            } else {
                // 上スクロール
                showHomeButton();
            }
            lastUp = now;
            break;
        }
    }

    /**
     * 一覧作成、データ組み直しの度呼び出される
     */
    private void refreshList() {
        // ネットワーク接続ができない場合は処理しない
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            refreshComplete();
            return;
        }
        Util.clearUilCache();
        if (isApiRunning(apiTag)) {
            apiTag.cancel(true);
        }
        apiTag = null;

        visibleFooter();
        // Resets paging so that the next getTagData() is treated as a first page from offset 0.
        readCount = 0;

        firstOffset = "0";
        dataCount = 0;
        totalNumber = 0;
        // リストを初期化
        tagCommonDataList = new ArrayList<TagCommonData>();
        // Dropping the adapter makes createList() build a new one over the new list, instead of
        // notifying an adapter that still holds the old list.
        tagListAdapter = null;
    }

    private void getTagData() {
        // ネットワーク接続ができない場合は処理しない
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            refreshComplete();
            return;
        }
        // A first page resets the counter text and both count fields.
        if (readCount == 0) {
            count = 0;
            all = 0;
            countTv.setText("0" + " / " + "0");
        }

        // 全件読み込み済みの場合は通信しない
        if (readCount != 0 && dataCount >= totalNumber) {
            invisibleFooter();
            return;
        }

        // Only one page request runs at a time; further scroll events while it is running are
        // ignored.
        if (isApiRunning(apiTag)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
        String categoryId = "";
        // Label mode sends the label id as the category, and keyword mode sends the keyword as the
        // tags; otherwise both stay empty.
        if ("LABEL".equals(searchKind)) {
            categoryId = labelId;
        } else if ("KEYWORD".equals(searchKind)) {
            searchTags = keyword;
        }

        // Saved sort value to server order: 0 id descend, 1 id ascend, 3 name descend, 4 name
        // ascend, 5 cdate descend, 6 cdate ascend. Any other value keeps the previous order, which
        // starts as id ascend.
        int sort = CommonPrefs.getPlateSort();
        // 並び順の設定からAPIの並び替え条件を決める
        if (sort == 0) {
            searchOrder = "id";
            searchDirection = "descend";
        } else if (sort == 1) {
            searchOrder = "id";
            searchDirection = "ascend";
        } else if (sort == 3) {
            searchOrder = "name";
            searchDirection = "descend";
        } else if (sort == 4) {
            searchOrder = "name";
            searchDirection = "ascend";
        } else if (sort == 5) {
            searchOrder = "cdate";
            searchDirection = "descend";
        } else if (sort == 6) {
            searchOrder = "cdate";
            searchDirection = "ascend";
        }

        // Offset and page size: with 20 per page and 45 in total, requests go out at offsets 0, 20
        // and 40. After that, dataCount 45 reaches totalNumber and paging stops.
        params.setDataTagListGet(categoryId, searchTags, firstOffset, number, searchOrder, searchDirection);
        // 231 is the code that callback() handles as a list page.
        apiTag = new ApiTag(this, 231, this, 231, params);
        apiTag.execute();
    }

    /**
     * プレート件数を取得する
     */
    private void getPlateCount() {
        if (isApiRunning(apiTagCount)) {
            refreshComplete();
            return;
        }

        // A separate count request without parameters; its reply under code 233 fills the
        // right-hand number of the counter.
        apiTagCount = new ApiTag(this, 233, this, 233, null);
        apiTagCount.execute();
    }

    private void refreshComplete() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // This runs after every page, so only the first page after a sort sees sortFlg set.
        sortFlg = false;
        invisibleFooter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.selected_cancel_bt:
            selectedCancelConfirm();
            break;

        case R.id.selected_ok_bt:
            selectedOkConfirm();
            break;

        // The sort icon and its layout share one handler, as do the filter icon and layout below.
        case R.id.sort_ib:

        case R.id.sort_lay:
            showSortingDialog();
            break;

        case R.id.filter_ib:

        case R.id.filter_lay:
            showFilteringDialog();
            break;
        }
    }

    /**
     * プレート選択内容を確定する処理
     */
    private void selectedOkConfirm() {
        // アイテム数で処理を分岐
        if (itemCount == 0) {
            showToast(R.string.no_plate_count);
        } else {
            // The flag makes each list screen below this one in the stack finish as well when it
            // resumes.
            TempData.isPlateSelectedOk = true;
            finish();
        }
    }

    /**
     * プレート選択内容をキャンセルする処理
     */
    private void selectedCancelConfirm() {
        // メッセージダイアログを生成
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
                getString(R.string.select_cancel_confirm), true);
        // 閉じるボタン
        Button dialogCanselButton = (Button) mDialog.findViewById(R.id.d_close_btn);
        dialogCanselButton.setText(R.string.close);
        dialogCanselButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        // OKボタン(キャンセル時の画面選択)
        Button dialogOkButton = (Button) mDialog.findViewById(R.id.d_ok_btn);
        dialogOkButton.setText(R.string.cancel);
        dialogOkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                selectedCancel();
            }
        });
        mDialog.show();
    }

    /**
     * プレート選択をキャンセルする処理
     */
    private void selectedCancel() {
        // キャンセルしたので選択モデルをクリアして、親画面に戻る
        TempData.selectedPlateIds = new HashMap<String, String>();
        // Cancelling empties the selection map and sets the same flag, so the whole chain of list
        // screens closes just as on confirm.
        TempData.isPlateSelectedOk = true;
        finish();
    }

    private SortingListener sortListener = new SortingListener() {

        @Override
        public void onClick(int sortNum) {
            // 初期化
            sortFlg = true;

            // Each sort choice reloads from the first page, and getTagData() reads the saved sort
            // value again.
            refreshList();
            // 再リストの表示
            getTagData();
        }
    };
    /**
     * Set by a sort choice so that the first page after it skips the getRecent() calls; cleared in
     * refreshComplete().
     */
    private boolean sortFlg = false;

    /**
     * 並び替えダイアログ表示処理
     */
    private void showSortingDialog() {
        // すでに表示されている場合は何もしない
        if (sortDlg != null && sortDlg.isShowing()) {
            return;
        }
        sortDlg = new SortingDialog(TagListActivity.this, sortListener, 2);
        sortDlg.show();
    }

    private FilteringListener filteringListener = new FilteringListener() {

        @Override
        public void onClick(int filterNum) {
            // filterNum is not read here; the list is simply reloaded from the first page.
            refreshList();
            // 再リストの表示
            getTagData();
        }
    };

    /**
     * 絞り込みダイアログ表示処理
     */
    private void showFilteringDialog() {
        // すでに表示されている場合は何もしない
        if (filteringDlg != null && filteringDlg.isShowing()) {
            return;
        }
        filteringDlg = new FilteringDialog(TagListActivity.this, filteringListener,
                2);
        filteringDlg.show();
    }

    @Override
    public void callback(int statusCode, int requestCode, Object object) {
        if (requestCode == 231) {
            if (object == null) {
                // A null object means no reply object arrived, and it is reported as a network
                // error with code 100.
                showErrorDialog(getString(R.string.network_error), "100");
                refreshComplete();
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                return;
            } else if (object instanceof TagListData) {
                TagListData data = (TagListData) object;
                try {
                    String errCode = Integer.toString(data.status.getCode());
                    // The total is stored before the status check, so an error reply also
                    // overwrites it.
                    totalNumber = data.total;
                    if ("0".equals(errCode)) {
                        // A page with neither labels nor tags closes the screen after a message if
                        // it is the first page; on later pages it only removes the footer.
                        if (((data.labels == null || data.labels.size() == 0) && (data.tags == null || data.tags.size() == 0))) {
                            // 0件
                            if (readCount == 0) {
                                // ダイアログOKボタン押下時に画面を終了する
                                showMessageAndClose(getString(R.string.dialog_title_info),
                                        getString(R.string.tag_list_no_item_body_0));
                            } else {
                                // 自作のフッダーのレイアウトを非表示にする。こうすることで通信エラー時にも再度スクロールしたら通信を試みるようにする。
                                invisibleFooter();
                            }
                        } else {
                            tlData = data;
                            // First page only: show "total / 0" until the count reply arrives,
                            // then start the count request.
                            if (readCount == 0) {
                                if (!firstSelect) {
                                    countTv.setText(data.total + " / " + "0");
                                }
                                // プレート件数を取得する
                                getPlateCount();
                                if ((bookmarkEditFlg || selectMode
                                        || TextUtil.stringIsNullOrBlank(labelId) && TextUtil.stringIsNullOrBlank(keyword)) && !sortFlg) {
                                    getRecent();
                                }
                                if ((bookmarkEditFlg || selectMode) && (TextUtil.stringIsNullOrBlank(labelId)
                                        && TextUtil.stringIsNullOrBlank(keyword)) && !sortFlg) {
                                    getRecent();
                                }
                            }

                            // Advance paging: a page of 20 tags after an earlier page of 20 makes
                            // dataCount 40 and the next offset "40".
                            readCount++;
                            dataCount += data.tags == null ? 0 : data.tags.size();
                            firstOffset = Integer.toString(dataCount);
                            // The list is created here if the first page arrives before any
                            // refreshList() has run.
                            if (tagCommonDataList == null) {
                                tagCommonDataList = new ArrayList<TagCommonData>();
                            }
                            // 表示用のリスト作成
                            createList();
                        }
                    } else if ("307".equals(errCode)) {
                        // Status 307 goes to loginRequired(); any other non-zero status shows the
                        // server message with its code and a retry button.
                        loginRequired();
                    } else {
                        showErrorDialog(data.status.getMessage(), errCode);
                    }
                } catch (Exception e2) {
                    // Any exception while reading the reply, such as a missing status, shows a
                    // fixed error with code 22100.
                    showErrorDialog(getString(R.string.error_get_data),
                            Integer.toString(22100));
                }
            } else if (object instanceof ErrorData) {
                ErrorData data = (ErrorData) object;
                showErrorDialog(data.getMessage(), Integer.toString(data.getCode()));
            }
            // After every list reply, success or error, the swipe spinner and the progress bar are
            // stopped.
            refreshComplete();
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        } else if (requestCode == 233) {
            if (object == null) {
                showErrorDialog(getString(R.string.network_error), "100");
            } else if (object instanceof TagListData) {
                TagListData data = (TagListData) object;
                try {
                    String errCode = Integer.toString(data.status.getCode());
                    // This local count hides the field. On success the counter shows just the
                    // count in first-select mode, and otherwise the list total over this count.
                    int count = data.total;
                    if ("0".equals(errCode)) {
                        if (firstSelect) {
                            countTv.setText(String.valueOf(count));
                        } else {
                            setTotalCount(totalNumber, count);
                        }
                    } else {
                        // A non-zero status resets the counter to "0 / 0".
                        countTv.setText("0" + " / " + "0");
                    }
                } catch (Exception e2) {
                }
            } else if (object instanceof ErrorData) {
                ErrorData data = (ErrorData) object;
                showErrorDialog(data.getMessage(), Integer.toString(data.getCode()));
            }
        } else if (requestCode == 420) {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            // Rename failures only show a toast, unlike list errors, which open a retry dialog.
            if (object == null) {
                showToast(R.string.network_error);
            } else if (object instanceof LabelAddData) {
                LabelAddData data = (LabelAddData) object;
                try {
                    String errCode = Integer.toString(data.status.getCode());
                    if ("0".equals(errCode)) {
                        // A successful rename reloads the list from the first page so that the new
                        // name appears.
                        showToast(R.string.edit_complete);
                        // 一覧の再表示
                        refreshList();
                        getTagData();
                    } else if ("307".equals(errCode)) {
                        loginRequired();
                    } else {
                        showToast(data.status.getMessage());
                    }
                } catch (Exception e2) {
                }
            } else if (object instanceof ErrorData) {
                showToast(((ErrorData) object).getMessage());
            }
        }
    }

    private void setTotalCount(int totalNumber, int count) {
        // Each non-zero argument replaces its side of the text and is kept in the count fields:
        // total 45 then count 120 shows "45 / 120". A zero count leaves the previous right-hand
        // number in place.
        if ( totalNumber != 0) {
            countTv.setText(totalNumber+" / "+all);
            this.count = totalNumber;
        }
        if (count != 0) {
            countTv.setText(this.count+" / "+count);
            all = count;
        }
    }

    private void createList() {
        // Row order is: an optional all row (label id 0), then the page's labels, then either one
        // unselected row (label id -1) in first-select mode or the page's tags. The all row is
        // added only when labels exist and this screen is not the unselected list itself.
        if (!"-1".equals(labelId) && firstSelect && tlData.labels != null
                && tlData.labels.size() != 0) {
            TagCommonData addData = new TagCommonData();
            addData.setKind(0);
            addData.setLabel(getString(R.string.search_all));
            addData.setLabelId("0");
            tagCommonDataList.add(addData);
        }

        // Inside the unselected list (label id -1), label rows are never shown.
        if (!"-1".equals(labelId) && tlData.labels != null
                && tlData.labels.size() != 0) {

            // カテゴリーリストに追加する。
            for (int i = 0; i < tlData.labels.size(); i++) {
                TagCommonData addData = new TagCommonData();
                // カテゴリー情報の設定を行う。最初はカテゴリーとして設定する
                addData.setKind(0);
                addData.setLabel(tlData.labels.get(i).label);
                addData.setLabelId(String.valueOf(tlData.labels.get(i).id));
                // リストに追加
                tagCommonDataList.add(addData);
            }
        }
        if (firstSelect) {
            if ((tlData.tags != null && tlData.tags.size() != 0)) {
                // 未選択タグの追加
                TagCommonData addData = new TagCommonData();
                addData.setKind(0);
                addData.setLabel(getString(R.string.unselected_category));
                addData.setLabelId("-1");
                tagCommonDataList.add(addData);
                // Zeroing the total makes the next getTagData() stop paging, because dataCount is
                // always at least 0.
                totalNumber = 0;
            }
        } else {
            // タグデータが存在する場合のみタグのリスト作成を行う
            if (tlData.tags != null && tlData.tags.size() != 0) {
                // タグのみのリストを作成する
                for (int i = 0; i < tlData.tags.size(); i++) {
                    TagCommonData addData = new TagCommonData();
                    // Kind 2 marks a tag row; goNext(), goEditName() and the update receiver
                    // branch on it.
                    addData.setKind(2);
                    addData.setTid(tlData.tags.get(i).id);
                    addData.setName(tlData.tags.get(i).name);
                    addData.setTag(tlData.tags.get(i).tag);
                    addData.setCid(tlData.tags.get(i).bookmark_id);
                    addData.setIcon(tlData.tags.get(i).icon);
                    addData.setCdate(tlData.tags.get(i).cdate);
                    // リストに追加
                    tagCommonDataList.add(addData);
                }
            }
        }

        // The adapter is built once per refresh; later pages append to the same list and only
        // notify.
        if (tagListAdapter == null) {
            if (alreadySetPlates == null) {
                tagListAdapter = new TagListAdapter(TagListActivity.this, 0, tagCommonDataList);
            } else {
                tagListAdapter = new TagListAdapter(TagListActivity.this, 0, tagCommonDataList,
                        alreadySetPlates);
            }
            tagLv.setAdapter(tagListAdapter);
        } else {
            tagListAdapter.notifyDataSetChanged();
        }
    }

    private void showErrorDialog(String message, String code) {
        // The code is appended in parentheses, so a message with code 100 shows as "message(100)".
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), message+"("+code+")", true);
        Button dialogCanselButton = (Button) mDialog.findViewById(R.id.d_close_btn);
        dialogCanselButton.setText(R.string.close);
        dialogCanselButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        // リトライボタン
        Button dialogOkButton = (Button) mDialog.findViewById(R.id.d_ok_btn);
        dialogOkButton.setText(R.string.retry);
        dialogOkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                // Retry always asks for a list page again, whichever request failed.
                getTagData();
            }
        });
        mDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Browsing screens offer analytics only when they are not showing a keyword search.
        // Selecting screens get the search menu with some items hidden, and history is hidden as
        // well when several tags can be picked.
        if (!selectMode) {
            if (TextUtil.stringIsNullOrBlank(keyword)) {
                getMenuInflater().inflate(R.menu.menu_go_analytics, menu);
            }
        } else {
            getMenuInflater().inflate(R.menu.search_menu_tag, menu);
            mToolbar.getMenu().findItem(R.id.menu_activate_tag).setVisible(false);
            mToolbar.getMenu().findItem(R.id.menu_concierge).setVisible(false);
            mToolbar.getMenu().findItem(R.id.menu_tag_history).setVisible(!isSelectModeMultiple);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;

        case R.id.menu_analytics:
            goAnalytics();
            break;

        case R.id.menu_search_plate:
            searchPlate();
            break;

        case R.id.menu_tag_history:
            selectHistory();
            break;
        }
        return true;
    }

    private void selectHistory() {
        HistoryDialog historyDialog = new HistoryDialog(this, "0", new HistoryListener() {

            @Override
            public void returnLabel(String labelId, String labelName) {
                TagCommonData data = new TagCommonData();
                data.setKind(0);
                data.setLabel(labelName);
                data.setLabelId(labelId);
                isFromHistory = true;
                goNext(data, 0);
            }

            @Override
            public void returnTag(TagCommonData data) {
                // A tag from history goes through goNext() as if its row had been tapped.
                isFromHistory = true;
                goNext(data, 0);
            }

            @Override
            public void returnContent(ContentPlateCommonData cData) {

            }
        });
        historyDialog.show();
    }

    private void searchPlate() {
        Intent searchIntent = new Intent(this, SearchActivity.class);
        // The reply comes back to onActivityResult under request code 4567.
        searchIntent.putExtra("TYPE", "0");
        startActivityForResult(searchIntent, 4567);
    }

    /**
     * アナリティクス画面へ遷移する処理
     */
    private void goAnalytics() {
        Intent intent = new Intent(TagListActivity.this, AnalyticsTopActivity.class);
        intent.putExtra("ANALYTICS_TERM_ID", 2);
        intent.putExtra("TYPE", "0");
        // A blank label id or the all id 0 sends no label, so analytics covers every label.
        if (TextUtil.stringIsNullOrBlank(labelId) || "0".equals(labelId)) {

        } else {
            intent.putExtra("LABEL_ID", labelId);
            intent.putExtra("LABEL", label);
        }
        intent.putExtra("KEYWORD", keyword);
        intent.putExtra("SEARCH_TYPE", 2);

        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Foreground NFC dispatch is turned on while this screen is in front, using the inherited
        // NFC fields.
        if (mNfcAdapter != null) {

            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters,
                    mTechLists);
        }
        // Data read from a tag is taken from TempData and cleared before it is used, so each read
        // opens its detail at most once, and never in multiple-select mode.
        final String data = TempData.readData;
        String uid = TempData.readUid;
        // UIDをブランククリア
        if (!"".equals(data)) {
            // データのクリア
            TempData.readData = "";
            TempData.readUid = "";

            if (isSelectModeMultiple) {
                // タグ選択時かつ複数選択モードの場合はNFcデータ読み込みをしない
            } else {
                showPlateDetail(data, uid);
            }
        }

        // TempData.selectedPlateIds must be non-null in this mode, because it is checked with
        // isEmpty().
        if (isSelectModeMultiple) {
            // 前画面で選択したプレートをマップに追加される
            if (!TempData.selectedPlateIds.isEmpty()) {
                selectedItemCountTv.setText(getSelectedItemsCount());
            }

            // 前画面でOKボタンが押されたらこの画面も終わる
            if (TempData.isPlateSelectedOk) {
                finish();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the same reset-then-load pair as the sort and filter choices.
        refreshList();
        // リストの再表示
        getTagData();
    }

    // 通知イベントを受け取るBroadcastReceiverを生成
    private BroadcastReceiver mPlateUpdateReceiver;

    private void setPlateUpdateBroadcast() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("jp.co.fenrator.smartplate.PLATE_UPDATE_BROADCAST_ACTION");

        mPlateUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // プレート編集からの通知
                try {
                    // Edits made elsewhere arrive as a TagData stored under the action name as the
                    // extra key. Only the first tag row whose id matches gets the new name, and
                    // any exception, such as a list that has not loaded yet, is ignored.
                    TagData data = (TagData) intent.getSerializableExtra("jp.co.fenrator.smartplate.PLATE_UPDATE_BROADCAST_ACTION");
                    if (data != null) {
                        // リストから一致するデータを探して更新する
                        for (int i = 0; i < tagCommonDataList.size(); i++) {
                            TagCommonData tData = tagCommonDataList.get(i);

                            // IDが一致する場合のみチェックする
                            if (tData.getKind() == 2 && (tData.tid == data.getId())) {
                                // プレート名を取得して一覧に反映
                                tData.name = data.getName();
                                tagCommonDataList.set(i, tData);
                                break;
                            }
                        }

                        // 表示を更新する
                        tagListAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }
        };
        // BroadcastReceiverを登録
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mPlateUpdateReceiver,
                mIntentFilter);
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate() is removed here so that it does not outlive the
        // activity.
        super.onDestroy();
        // レシーバを削除
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mPlateUpdateReceiver);
    }

    @Override
    public void onBackPressed() {

        // In-flight list and count requests are force-cancelled before leaving; a rename request
        // is left running.
        if (isApiRunning(apiTag)) {
            apiTag.forceCancel();
        }

        if (isApiRunning(apiTagCount)) {
            apiTagCount.forceCancel();
        }

        finish();
    }

    /**
     * Package-private entry used by RecentTagsCallback once it has filled recentDataList. It binds
     * that list to the horizontal strip, whose taps go through goNext() like rows of the main
     * list.
     */
    final void setAdapter() {
        mHlvCustomListWithDividerAndFadingEdge = (HorizontalListView) findViewById(R.id.hlvCustomListWithDividerAndFadingEdge);
        mHlvCustomListWithDividerAndFadingEdge.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    TagCommonData data = recentDataList.get((int) id);
                    goNext(data, position);
                } catch (Exception e) {
                    showToast(R.string.error_no_data);
                }
            }
        });
        RecentTagsArrayAdapter adapter = new RecentTagsArrayAdapter(this, recentDataList);
        mHlvCustomListWithDividerAndFadingEdge.setAdapter(adapter);
    }

    private void getRecent() {
        // 最近登録されたプレート (新しい順に10件) を RecentTagsCallback が横並びのリストに表示する
        ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
        params.setDataTagListGet("0", "", "0", "10", "cdate", "descend");
        new ApiTag(this, 231, new RecentTagsCallback(this), 231, params).execute();
    }
}
