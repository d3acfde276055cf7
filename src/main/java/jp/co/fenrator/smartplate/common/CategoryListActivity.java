/*
 * Shows one level of a category tree, either content categories or plate (tag) categories
 * depending on the TYPE extra, and lets the user drill down, pick a category, add a child category
 * or rename one. onCreate reads the launch extras, builds the views, fills the history tag strip
 * and the breadcrumb, then starts the matching API call, whose result comes back through callback
 * and becomes the list. Tapping a row starts another instance of this activity one level deeper,
 * and a chosen LABEL and LABEL_ID is handed back up the chain through onActivityResult until the
 * first caller gets it. cpCommonDataList, categoryListAdapter, clData and tlData are shared
 * between the fetch, callback and list-building methods. labelAddMode ties the toolbar menu, the
 * add area and the back keys together.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiLabel;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.HistoryContentData;
import jp.co.fenrator.smartplate.base.model.HistoryTagData;
import jp.co.fenrator.smartplate.base.model.LabelAddData;
import jp.co.fenrator.smartplate.base.model.TagListData;
import jp.co.fenrator.smartplate.dialog.EditLabelNameDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

/**
 * カテゴリ一覧Activity
 */
public class CategoryListActivity extends BaseCustomActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ApiCallback {

    /**
     * Filled from the SEARCH_KIND extra; child screens started here always receive "LABEL".
     */
    private String searchKind = "";
    /**
     * Request code for the child CategoryListActivity; onActivityResult forwards only results
     * carrying this code.
     */
    private final int REQ_CODE_SELECT_CATEGORY = 1114;

    /** ソート種類 */
    private String order = "cdate";
    /** ソート向き */
    private String direction = "descend";

    /**
     * コンテンツカテゴリまたは種別カテゴリ選択か
     * 1：コンテンツカテゴリ
     * 0：種別カテゴリ
     */
    private String type;

    /** 選択されたカテゴリ名 */
    private String label = "";
    /** 選択されたカテゴリID(String) */
    private String labelId = "";

    /** 選択されたカテゴリID(int) */
    private int parentId = 0;

    /** パンくずリスト */
    private String pankuzu;

    /** カテゴリ名を編集したカテゴリのカテゴリID */
    private String editLabelId;
    /** 編集したカテゴリの名前 */
    private String editLabelName;
    /** 追加するカテゴリの種別 2：コンテンツ 1：種別 */
    private String editLabelType;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar progressBar;

    private LinearLayout pankuzuLay;
    private TextView pankuzuTv;

    private Button decideBt;

    private ListView contentLv;

    private LinearLayout includeItemLay;
    private TextView includeItemTitleTv;
    private TextView includeItemTv;

    private EditText newLabelEt;
    private EditText categoryEt;

    /**
     * True while the add-category input area is open; it decides what the menu shows and whether
     * back or home closes the area or the whole screen.
     */
    private boolean labelAddMode = false;

    /**
     * Rows backing the list view. It is null until the first successful fetch or refreshList
     * creates it, and create*List appends to it, so it must be replaced before a reload or old
     * rows stay.
     */
    private List<ContentPlateCommonData> cpCommonDataList;

    /** 種別カテゴリ名検索・一覧取得 */
    private ApiTag apiTag;
    /** コンテンツカテゴリ名検索・一覧取得 */
    private ApiBookmark apiBookmark;
    /** コンテンツカテゴリ・種別カテゴリ名登録用 */
    private ApiLabel apiLabel;

    /**
     * コンテンツカテゴリ一覧取得データ
     */
    private ContentListData clData;

    /**
     * 種別カテゴリ一覧取得データ
     */
    private TagListData tlData;

    /**
     * Null means the next create*List builds a new adapter over cpCommonDataList; otherwise that
     * method only notifies the existing one.
     */
    private CategoryListAdapter categoryListAdapter;

    /**
     * Kept so that goEditName can refuse to open a second rename dialog while one is still
     * showing.
     */
    private EditLabelNameDialog elnDialog;

    private CustomTagView tagGroup;


    /**
     * One history entry: the category id and name behind a tag in the history strip.
     */
    public class CategoryObj {
        public int id;
        public String name;
    }
    /**
     * Filled in the same order as the tags added to tagGroup, so a tag's click position is also
     * its index here.
     */
    private List<CategoryObj> categoryList = new ArrayList<CategoryObj>();

    /**
     * {@inheritDoc}
     * @see  BaseCustomActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // getIntentInfo must run before findViews, because createHistory and setPankuzu read type,
        // parentId, label and pankuzu from the extras.
        startUp();
        setPending();
        getIntentInfo();

        setContentView(R.layout.category_list_fragment);

        findViews();
        setBroadcast();

        // TYPE "1" loads content categories; any other value, null included, loads plate
        // categories.
        if ("1".equals(type)) {
            SmartPlateApp.sendGAScreen(this, getString(R.string.screen_content_category_list));
            getContentLabels();
        } else {
            SmartPlateApp.sendGAScreen(this, getString(R.string.screen_plate_category_list));
            getPlateLabels();
        }
    }

    /**
     * Binds the views and listeners, then builds the history strip and the breadcrumb, which need
     * the views and the values from the extras.
     */
    private void findViews() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        categoryEt = (EditText) findViewById(R.id.label_et);

        includeItemLay = (LinearLayout) findViewById(R.id.include_item_lay);
        includeItemTitleTv = (TextView) findViewById(R.id.include_item_title_tv);
        includeItemTv = (TextView) findViewById(R.id.include_item_tv);

        findViewById(R.id.clear_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryEt.setText("");
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.sp_red, R.color.green, R.color.blue, R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The progress bar uses the list's empty-view id; the fetch and edit methods show it, and
        // callback hides it.
        progressBar = (ProgressBar) findViewById(android.R.id.empty);

        contentLv = (ListView) findViewById(android.R.id.list);

        pankuzuLay = (LinearLayout) findViewById(R.id.pankuzu_lay);
        pankuzuTv = (TextView) findViewById(R.id.pankuzu_tv);

        decideBt = (Button) findViewById(R.id.decide_bt);
        // Shown here but hidden again by setPankuzu at the top level, where no category is
        // selected yet.
        decideBt.setVisibility(View.VISIBLE);
        decideBt.setOnClickListener(this);

        findViewById(R.id.sort_lay).setVisibility(View.GONE);
        findViewById(R.id.add_bt).setOnClickListener(this);

        // Must come after the toolbar and list are bound and before setPankuzu, which may lengthen
        // pankuzu.
        createHistory();

        setPankuzu();
    }

    /**
     * Fills the tag strip with categories the user picked before, stored as JSON per user in
     * CommonPrefs, and mirrors each tag in categoryList for goNextFromHistory.
     */
    private void createHistory() {

        tagGroup = (CustomTagView) findViewById(R.id.tag_group);
        // History appears only on the top level, where parentId is 0; deeper levels hide the
        // strip.
        if (parentId != 0) {
            tagGroup.setVisibility(View.GONE);
            return;
        }
        // The tag position indexes categoryList, which works because tags and entries are added in
        // step below.
        tagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                goNextFromHistory(categoryList.get(position));
            }
        });

        Gson gson = new Gson();
        if ("1".equals(type)) {
            String str = CommonPrefs.getContentSearchHistoryAll();
            // No saved history at all hides the strip; other early returns below leave it visible
            // but empty.
            if ("".equals(str)) {
                tagGroup.setVisibility(View.GONE);
                return;
            }
            HistoryContentData hct = gson.fromJson(str, HistoryContentData.class);
            if (hct == null) {
                return;
            }
            try {
                // History is kept per user id, so only entries for the signed-in user are shown.
                HistoryContentData.Hist hist = hct.histDataHm.get(CommonPrefs.getUserId());
                if (hist == null) {
                    return;
                }
                Iterator<Integer> integer = hist.categoryHm.keySet().iterator();
                while (integer.hasNext()) {
                    Integer key = integer.next();
                    // Compares by value after unboxing; since this code only runs with parentId 0,
                    // it skips only a history key of 0.
                    if (key == parentId) {
                        continue;
                    }
                    String strName = hist.categoryHm.get(key);
                    Tag tagObj = Util.getDefaultTag(this, strName);
                    tagGroup.addTag(tagObj);

                    // Any exception stops the loop but keeps the tags and entries already added,
                    // so the two stay aligned.
                    CategoryObj mObj = new CategoryObj();
                    mObj.id = key;
                    mObj.name = strName;
                    categoryList.add(mObj);
                }
            } catch (Exception e) {
                // 履歴が読めない場合は表示しない
            }
        } else {
            // Same steps as the content branch, reading the plate (tag) history instead.
            String str = CommonPrefs.getTagSearchHistoryAll();
            if ("".equals(str)) {
                tagGroup.setVisibility(View.GONE);
                return;
            }
            HistoryTagData hct = gson.fromJson(str, HistoryTagData.class);
            if (hct == null) {
                return;
            }
            try {
                HistoryTagData.Hist hist = hct.histDataHm.get(CommonPrefs.getUserId());
                if (hist == null) {
                    return;
                }
                Iterator<Integer> integer = hist.categoryHm.keySet().iterator();
                while (integer.hasNext()) {
                    Integer key = integer.next();
                    if (key == parentId) {
                        continue;
                    }
                    String strName = hist.categoryHm.get(key);
                    Tag tagObj = Util.getDefaultTag(this, strName);
                    tagGroup.addTag(tagObj);

                    CategoryObj mObj = new CategoryObj();
                    mObj.id = key;
                    mObj.name = strName;
                    categoryList.add(mObj);
                }
            } catch (Exception e) {
                // 履歴が読めない場合は表示しない
            }
        }
    }

    /**
     * 一覧データとアダプタをクリアする。
     */
    private void refreshList() {
        // Offline, the old rows and adapter are kept and only the spinner stops.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        // A fresh list and a null adapter make the next create*List build a new adapter instead of
        // appending to the old rows.
        cpCommonDataList = new ArrayList<ContentPlateCommonData>();
        categoryListAdapter = null;
    }

    /**
     * SwipeRefreshLayoutの更新表示を終了する。
     */
    private void refreshComplete() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * コンテンツのカテゴリ一覧を取得する。
     */
    private void getContentLabels() {
        // Each fetch checks the network first, then refuses to start while the previous call of
        // the same API is still running, stopping the pull-to-refresh spinner in both cases.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        if (isApiRunning(apiBookmark)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // labelId is the parent whose children are listed; it is empty or null at the top level.
        // Sorting uses order and direction, which default to newest cdate first.
        ApiBookmark.ApiBookmarkParams mParams = new ApiBookmark.ApiBookmarkParams();
        mParams.setDataContentListGet(labelId, "", "0",
                "6", order, direction);

        // The same number is passed as both ids, and callback dispatches on it as requestCode to parse
        // the result.
        apiBookmark = new ApiBookmark(this, 340, this,
                340,
                mParams);
        apiBookmark.execute();
    }

    /**
     * 種別のカテゴリ一覧を取得する。一覧の検索
     */
    private void getPlateLabels() {

        // Same flow as getContentLabels but through ApiTag; its result also carries the plates in
        // the category for createIncludeItem.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        if (isApiRunning(apiTag)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiTag.ApiTagParams mParams = new ApiTag.ApiTagParams();
        mParams.setDataTagListGet(labelId, "", "0",
                "6", order, direction);
        apiTag = new ApiTag(this, 231, this,
                231, mParams);
        apiTag.execute();
    }

    /**
     * {@inheritDoc}
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bt:
                addLabel();
                break;
            case R.id.decide_bt:
                decide();
                break;
        }
    }

    /**
     * Creates a child category under the current one from the text in categoryEt; the server
     * result arrives in callback under requestCode 400.
     */
    private void addLabel() {
        String labelName = TextUtil.getEditTextToString(categoryEt);

        // Blank input stops here before any network check, so nothing is sent.
        if (TextUtil.stringIsBlank(labelName)) {
            // エラーメッセージを表示
            showToast(R.string.error_body_input_category);
            return;
        }

        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        // apiLabel is shared with editLabel, so an add and a rename never run at the same time.
        if (isApiRunning(apiLabel)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiLabel.ApiLabelParams mParams = new ApiLabel.ApiLabelParams();

        // The label API uses its own type codes: content categories ("1" here) are sent as "2",
        // plate categories as "1".
        if ("1".equals(type)) {
            editLabelType = "2";
        } else {
            editLabelType = "1";
        }

        // parentId is 0 at the top level, so a category added there is sent with parent "0".
        mParams.setDataLabelAdd(String.valueOf(parentId), labelName, editLabelType);
        apiLabel = new ApiLabel(this, 400, this,
                400, mParams);
        apiLabel.execute();
    }

    /**
     * Returns the category shown on this screen to the caller. The button is hidden at the top
     * level, where label is blank.
     */
    private void decide() {
        // 履歴を保存
        if ("1".equals(type)) {
            // Records the choice in history with its full breadcrumb; "1" and "0" mark content and
            // plate history, the same split createHistory reads back.
            Util.saveHistoryLabel("1", Integer.parseInt(labelId), pankuzu);
        } else {
            Util.saveHistoryLabel("0", Integer.parseInt(labelId), pankuzu);
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("LABEL", label);
        bundle.putString("LABEL_ID", labelId);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Opens the next level for a tapped row; the child appends the row's label to the pankuzu
     * passed here.
     */
    private void goNext(ContentPlateCommonData cpData) {
        Intent intent = new Intent(this, CategoryListActivity.class);
        intent.putExtra(
                "SEARCH_KIND", "LABEL");
        intent.putExtra("TYPE", type);
        intent.putExtra("LABEL", cpData.label);
        intent.putExtra("LABEL_ID", cpData.labelId);
        // pankuzu already includes this level's label because setPankuzu ran in onCreate, so each
        // level adds one " > " segment.
        intent.putExtra("PANKUZU", pankuzu);
        startActivityForResult(intent, REQ_CODE_SELECT_CATEGORY);
    }

    /**
     * Same as goNext, but the id comes from a history entry and is turned into the string LABEL_ID
     * the child expects.
     */
    private void goNextFromHistory(CategoryObj categoryObj) {
        Intent intent = new Intent(this, CategoryListActivity.class);
        intent.putExtra(
                "SEARCH_KIND", "LABEL");
        intent.putExtra("TYPE", type);
        intent.putExtra("LABEL", categoryObj.name);
        intent.putExtra("LABEL_ID", String.valueOf(categoryObj.id));
        intent.putExtra("PANKUZU", pankuzu);
        startActivityForResult(intent, REQ_CODE_SELECT_CATEGORY);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A child that finished with RESULT_OK passes its choice up, and this screen finishes too,
        // so one pick closes every level opened on the way down.
        switch (requestCode) {
            case REQ_CODE_SELECT_CATEGORY:
                // 子カテゴリで選択された値を呼び出し元へ返す
                if (resultCode == RESULT_OK) {
                    // RESULT_OK results here always come from decide or this method, both of which
                    // attach extras with LABEL and LABEL_ID.
                    Bundle bundle = intent.getExtras();
                    Intent resultIntent = new Intent();
                    Bundle resultBundle = new Bundle();
                    resultBundle.putString(
                            "LABEL_ID", bundle.getString("LABEL_ID"));
                    resultBundle.putString(
                            "LABEL", bundle.getString("LABEL"));
                    resultIntent.putExtras(resultBundle);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * {@inheritDoc}
     * @see  ApiCallback#callback(int ,int ,Object)
     */
    @Override
    public void callback(int statusCode, int requestCode, Object obj) {
        // Handles every API result, chosen by requestCode: 340 content list, 231 tag list, 400 add, 420
        // rename. null means the call failed and is shown as code "100". ErrorData shows its own
        // code, status "307" calls loginRequired, and other statuses show the server message.
        if (requestCode == 340) {
            if (obj == null) {
                // 通信エラー
                String errorCode = "100";
                String errorMsg = getString(R.string.network_error);
                showErrorDialog(errorMsg, errorCode,
                        340);
            } else if (obj instanceof ContentListData) {
                ContentListData mData = (ContentListData) obj;
                // Any exception while reading the response, such as a null status, is shown under
                // code 21100.
                try {
                    String code = Integer.toString(mData.status.getCode());
                    if ("0".equals(code)) {
                        // clData is stored only on success; createIncludeItem reads it right
                        // after.
                        clData = mData;
                        if (categoryListAdapter != null && (clData.labels == null
                                || clData.labels.size() == 0)) {
                            // do nothing
                        } else {
                            // The list may still be null on the first load, because only
                            // refreshList creates it.
                            if (cpCommonDataList == null) {
                                cpCommonDataList = new ArrayList<ContentPlateCommonData>();
                            }
                            createContentList();
                        }
                        // Runs even when no child categories came back, so the preview of contents
                        // in this category can still appear.
                        createIncludeItem();
                    } else if ("307".equals(code)) {
                        loginRequired();
                    } else {
                        // 処理しなかったレスポンス
                        String errorCode = code;
                        String errorMsg = mData.status.getMessage();
                        showErrorDialog(errorMsg, errorCode,
                                340);
                    }
                } catch (Exception e) {
                    // 予期せぬエラー
                    String errorCode = Integer.toString(21100);
                    String errorMsg = getString(R.string.error_get_data);
                    showErrorDialog(errorMsg, errorCode,
                            340);
                }
            } else if (obj instanceof ErrorData) {
                ErrorData mData = (ErrorData) obj;
                String errorCode = Integer.toString(mData.getCode());
                String errorMsg = mData.getMessage();
                showErrorDialog(errorMsg, errorCode,
                        340);
            }
        } else if (requestCode == 231) {

            if (obj == null) {
                // 通信エラー
                String errorCode = "100";
                String errorMsg = getString(R.string.network_error);
                showErrorDialog(
                        errorMsg, errorCode, 231);
            }

            if (obj instanceof TagListData) {
                TagListData mData = (TagListData) obj;
                try {
                    String code = Integer.toString(mData.status.getCode());
                    // tlData is stored before the status check, so createIncludeItem and
                    // createTagList always read the latest response.
                    tlData = mData;
                    if ("0".equals(code)) {
                        // The list is built when either child labels or tags are present; with
                        // tags only, createTagList adds no rows but still sets the adapter and
                        // click listeners.
                        if (mData.labels == null || mData.labels.size() == 0) {
                            if (categoryListAdapter != null && (mData.tags == null || mData.tags.size() == 0)) {
                                // do nothing
                            } else {
                                if (cpCommonDataList == null) {
                                    cpCommonDataList = new ArrayList<ContentPlateCommonData>();
                                }
                                createTagList();
                            }
                        } else {
                            if (cpCommonDataList == null) {
                                cpCommonDataList = new ArrayList<ContentPlateCommonData>();
                            }
                            createTagList();
                        }
                        createIncludeItem();
                    } else if ("307".equals(code)) {
                        loginRequired();
                    } else {
                        String errorCode = code;
                        String errorMsg = mData.status.getMessage();
                        showErrorDialog(
                                errorMsg, errorCode, 231);
                    }
                } catch (Exception e) {
                    // 予期せぬエラー
                    String errorCode = Integer.toString(22100);
                    String errorMsg = getString(R.string.error_get_data);
                    showErrorDialog(
                            errorMsg, errorCode, 231);
                }
            } else if (obj instanceof ErrorData) {
                ErrorData mData = (ErrorData) obj;

                String errorCode = Integer.toString(mData.getCode());
                String errorMsg = mData.getMessage();
                showErrorDialog(errorMsg, errorCode, 231);
            }
        } else if (requestCode == 400) {
            if (obj == null) {
                // 通信エラー
                String errorCode = "100";
                String errorMsg = getString(R.string.network_error);
                showErrorDialog(errorMsg, errorCode, 400);
            } else if (obj instanceof LabelAddData) {
                LabelAddData mData = (LabelAddData) obj;
                try {
                    String code = Integer.toString(mData.status.getCode());
                    if ("0".equals(code)) {
                        // After a successful add, the input is cleared, the keyboard closed and
                        // add mode left; invalidateOptionsMenu makes onCreateOptionsMenu bring the
                        // add menu back and hide the input area.
                        categoryEt.setText("");
                        closeKeyboard(categoryEt);
                        labelAddMode = false;
                        invalidateOptionsMenu();
                        showToast(R.string.added);
                        // 成功したらカテゴリを再取得する
                        refreshList();
                        if ("1".equals(type)) {
                            getContentLabels();
                        } else {
                            getPlateLabels();
                        }
                    } else if ("307".equals(code)) {
                        loginRequired();
                    } else if ("4".equals(code)) {
                        // 同名のカテゴリが既に存在する
                        String errorCode = code;
                        String errorMsg = getString(R.string.error_label_already_exist);
                        showErrorDialog(errorMsg, errorCode, 400);
                    } else {
                        // 処理しなかったレスポンス
                        String errorCode = code;
                        String errorMsg = mData.status.getMessage();
                        showErrorDialog(errorMsg, errorCode, 400);
                    }
                } catch (Exception e) {
                    // 予期せぬエラー
                    String errorCode = Integer.toString(22201);
                    String errorMsg = getString(R.string.error_get_data);
                    showErrorDialog(errorMsg, errorCode, 400);
                }
            } else if (obj instanceof ErrorData) {
                ErrorData mData = (ErrorData) obj;
                String errorCode = Integer.toString(mData.getCode());
                String errorMsg = mData.getMessage();
                showErrorDialog(errorMsg, errorCode, 400);
            }
        } else if (requestCode == 420) {
            if (obj == null) {
                // 通信エラー
                String errorCode = "100";
                String errorMsg = getString(R.string.network_error);
                showErrorDialog(errorMsg, errorCode, 420);
            } else if (obj instanceof LabelAddData) {
                LabelAddData mData = (LabelAddData) obj;
                try {
                    String code = Integer.toString(mData.status.getCode());
                    if ("0".equals(code)) {
                        // A successful rename reloads the list the same way as an add, without
                        // touching add mode.
                        showToast(R.string.edit_complete);
                        // 成功したらカテゴリを再取得する
                        refreshList();
                        if ("1".equals(type)) {
                            getContentLabels();
                        } else {
                            getPlateLabels();
                        }
                    } else if ("307".equals(code)) {
                        loginRequired();
                    } else {
                        // 処理しなかったレスポンス
                        String errorCode = code;
                        String errorMsg = mData.status.getMessage();
                        showErrorDialog(errorMsg, errorCode, 420);
                    }
                } catch (Exception e) {
                    // 予期せぬエラー
                    String errorCode = Integer.toString(22203);
                    String errorMsg = getString(R.string.error_get_data);
                    showErrorDialog(errorMsg, errorCode, 420);
                }
            } else if (obj instanceof ErrorData) {
                ErrorData mData = (ErrorData) obj;
                String errorCode = Integer.toString(mData.getCode());
                String errorMsg = mData.getMessage();
                showErrorDialog(errorMsg, errorCode, 420);
            }
        }

        // Every path ends here, which stops the pull-to-refresh spinner and hides the progress
        // bar.
        refreshComplete();

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows "message(code)", for example a network error message followed by "(100)", with a close
     * button and a retry button.
     */
    private void showErrorDialog(String errorMsg, final String errorCode, final int apiNo) {
        mDialog = new MessageDialog(this,
                getString(R.string.dialog_title_confirm),
                errorMsg + "(" + errorCode + ")", true);

        Button closeBtn = (Button) mDialog.findViewById(R.id.d_close_btn);
        closeBtn.setText(R.string.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        Button retryBtn = (Button) mDialog.findViewById(R.id.d_ok_btn);
        retryBtn.setText(R.string.retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Retry repeats the list fetch for either list API, picking content or plate by
                // type; 420 repeats the last rename, and any other apiNo retries addLabel with
                // whatever is now in the input.
                if (apiNo == 340 || apiNo == 231) {
                    if ("1".equals(type)) {
                        getContentLabels();
                    } else {
                        getPlateLabels();
                    }
                } else if (apiNo == 420) {
                    editLabel(editLabelId, editLabelName, editLabelType);
                } else {
                    // カテゴリ追加のリトライ
                    addLabel();
                }
            }
        });

        mDialog.show();
    }

    /**
     * Adds one row per child label in clData to cpCommonDataList, each with kind 0 and its id as a
     * string, then attaches or refreshes the adapter.
     */
    private void createContentList() {

        if (clData.labels == null
                || clData.labels.size() == 0) {
            // do nothing
        } else {
            for (int i = 0; i < clData.labels.size(); i++) {
                ContentPlateCommonData cpData = new ContentPlateCommonData();
                cpData.setKind(0);
                cpData.setLabel(clData.labels.get(i).label);
                cpData.setLabelId(String.valueOf(clData.labels.get(i).id));
                cpCommonDataList.add(cpData);
            }
        }

        // The adapter wraps the same list object, so notifyDataSetChanged is enough for appended
        // rows until refreshList replaces the list.
        if (categoryListAdapter == null) {
            categoryListAdapter = new CategoryListAdapter(
                    this, 0, cpCommonDataList, true, null);
            contentLv.setAdapter(categoryListAdapter);
        } else {
            categoryListAdapter.notifyDataSetChanged();
        }

        // The row id is used as the index into cpCommonDataList.
        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                goNext(cpCommonDataList.get((int) id));
            }
        });

        contentLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // A long press opens the rename dialog; "2" is the label API type for content
                // categories, matching addLabel.
                goEditName(cpCommonDataList.get((int) id), "2");
                return true;
            }
        });
    }

    /**
     * Fills the preview of items directly inside the current category: contents from clData for
     * type "1", plates from tlData otherwise.
     */
    private void createIncludeItem() {
        if ("1".equals(type)) {
            // labelId is blank only on the top level, where the preview area is left as it is.
            if (TextUtil.stringIsNullOrBlank(labelId)) {
                // トップカテゴリでは表示しない
            } else {
                // カテゴリ内のアイテムの表示
                if (clData.contents == null
                        || clData.contents.size() == 0) {
                    // 0個の場合は領域ごと消す
                    includeItemLay.setVisibility(View.GONE);
                } else {
                    includeItemLay.setVisibility(View.VISIBLE);
                    includeItemTitleTv.setText(R.string.include_contents_in_category);
                    String str = "";
                    // At most five names are listed, one per line, each prefixed with a dot mark;
                    // blank names become the no_name text.
                    for (int i = 0; i < clData.contents.size(); i++) {
                        if (i == 5) {
                            break;
                        }
                        if (!"".equals(str)) {
                            str += "\n";
                        }
                        str += "\u30fb" + convertNoName(clData.contents.get(i).name);
                    }
                    // A trailing space and the etc text follow when there are more than five. With
                    // 7 items, five lines plus " " and etc are shown; with 3 items, three lines
                    // plus a lone space.
                    includeItemTv.setText(str + " " + (clData.contents.size() > 5 ? getString(R.string.etc) : ""));
                }
            }
        } else {
            if (TextUtil.stringIsNullOrBlank(labelId)) {
                // トップカテゴリでは表示しない
            } else {
                // カテゴリ内のアイテムの表示
                if (tlData.tags == null
                        || tlData.tags.size() == 0) {
                    // 0個の場合は領域ごと消す
                    includeItemLay.setVisibility(View.GONE);
                } else {
                    includeItemLay.setVisibility(View.VISIBLE);
                    includeItemTitleTv.setText(R.string.include_plates_in_category);
                    String str = "";
                    for (int i = 0; i < tlData.tags.size(); i++) {
                        if (i == 5) {
                            break;
                        }
                        if (!"".equals(str)) {
                            str += "\n";
                        }
                        str += "\u30fb" + convertNoName(tlData.tags.get(i).name);
                    }
                    includeItemTv.setText(str + " " + (tlData.tags.size() > 5 ? getString(R.string.etc) : ""));
                }
            }
        }
    }

    /**
     * Returns the no_name string for null or blank names, otherwise the name unchanged.
     */
    private String convertNoName(String str) {
        String rValue = "";
        if (TextUtil.stringIsNullOrBlank(str)) {
            rValue = getString(R.string.no_name);
        } else {
            rValue = str;
        }
        return rValue;
    }

    /**
     * Same as createContentList but over tlData.labels, and long presses rename with type "1", the
     * plate category code.
     */
    private void createTagList() {
        if (tlData.labels == null
                || tlData.labels.size() == 0) {
        } else {
            for (int i = 0; i < tlData.labels.size(); i++) {
                ContentPlateCommonData cpData = new ContentPlateCommonData();
                cpData.setKind(0);
                cpData.setLabel(tlData.labels.get(i).label);
                cpData.setLabelId(String.valueOf(tlData.labels.get(i).id));
                cpCommonDataList.add(cpData);
            }
        }

        if (categoryListAdapter == null) {
            categoryListAdapter = new CategoryListAdapter(
                    this, 0, cpCommonDataList, true, null);
            contentLv.setAdapter(categoryListAdapter);
        } else {
            categoryListAdapter.notifyDataSetChanged();
        }

        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                goNext(cpCommonDataList.get((int) id));
            }
        });

        contentLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                goEditName(cpCommonDataList.get((int) id), "1");
                return true;
            }
        });
    }

    /**
     * The type parameter hides the field of the same name and holds the label API type ("2"
     * content, "1" plate) chosen by the list builder.
     */
    private void goEditName(ContentPlateCommonData cpData, final String type) {

        // Rows with labelId "0" or "-1" cannot be renamed, so no dialog is shown for them.
        if ("0".equals(cpData.labelId)) {
            return;
        }

        if ("-1".equals(cpData.labelId)) {
            return;
        }

        // Prevents a second dialog when a long press lands while one is already open.
        if (elnDialog != null && elnDialog.isShowing()) {
            return;
        }

        elnDialog = new EditLabelNameDialog(this, cpData.label);

        // Captured for the OK listener; a blank name keeps the dialog open with an error toast.
        final ContentPlateCommonData cData = cpData;

        elnDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editName = elnDialog.getName();
                if (TextUtil.stringIsNullOrBlank(editName)) {
                    showToast(R.string.error_body_input_1);
                } else {
                    elnDialog.dismiss();
                    editLabel(cData.labelId, editName, type);
                }
            }
        });

        elnDialog.show();
    }

    /**
     * Sends the new name for labelId; the result arrives in callback as requestCode 420.
     */
    private void editLabel(String labelId, String labelName, String labelType) {
        editLabelId = labelId;
        editLabelName = labelName;
        editLabelType = labelType;
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        // Shares apiLabel with addLabel, so a rename is dropped while an add or another rename is
        // still running.
        if (isApiRunning(apiLabel)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiLabel.ApiLabelParams mParams = new ApiLabel.ApiLabelParams();
        mParams.setDataLabelEdit(labelId, labelName, labelType);
        apiLabel = new ApiLabel(this, 420, this,
                420,
                mParams);
        apiLabel.execute();
    }

    /**
     * {@inheritDoc}
     * @see BaseCustomActivity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // When fromHistoryCheck returns true, the rest of resume handling is skipped.
        if (fromHistoryCheck()) {
            return;
        }

        // Only resets the flag; this screen reloads nothing in response to it.
        if (RefreshFlags.contentList) {
            RefreshFlags.contentList = false;
        }

        // While this screen is in front, NFC tags are routed to it using the pending intent and
        // filters from the base activity.
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(
                    this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        String readDataStr = TempData.readData;
        String readUidStr = TempData.readUid;
        // Tag data read earlier is dropped only when both data and uid are present, so a stale
        // read is not acted on later.
        if (!TextUtil.stringIsNullOrBlank(readDataStr) && !TextUtil.stringIsNullOrBlank(readUidStr)) {
            // 読み取り済みのTag情報は破棄する
            TempData.readData = "";
            TempData.readUid = "";
        }
    }

    /**
     * Copies the launch extras into fields; without extras the activity is finished.
     */
    private void getIntentInfo() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // 起動元が無いとおかしい
            finish();
            return;
        }

        // Each extra may be missing and then reads as null; type, label, labelId and pankuzu all
        // treat null like blank later.
        searchKind = bundle.getString("SEARCH_KIND");

        pankuzu = bundle.getString("PANKUZU");

        type = bundle.getString("TYPE");
        label = bundle.getString("LABEL");
        labelId = bundle.getString("LABEL_ID");
        // parentId is the numeric labelId, used for history and as the parent of new categories;
        // blank or non-numeric ids fall back to 0, the top level.
        if (TextUtil.stringIsNullOrBlank(labelId)) {
            parentId = 0;
        } else {
            try {
                parentId = Integer.parseInt(labelId);
            } catch (Exception e) {
                parentId = 0;
            }
        }
    }

    /**
     * Builds the breadcrumb for this level and decides whether the decide button is shown.
     */
    private void setPankuzu() {
        if (TextUtil.stringIsNullOrBlank(label)) {
            // トップカテゴリはパンくずなし、決定ボタンも出さない
            pankuzuTv.setText(R.string.category_notitle);
            pankuzuLay.setVisibility(View.VISIBLE);
            decideBt.setVisibility(View.GONE);
            return;
        } else {
            // Appends this level's label: a parent pankuzu "A" and label "B" give "A > B", and
            // with no parent pankuzu it is just "B".
            if (TextUtil.stringIsNullOrBlank(pankuzu)) {
                pankuzu = label;
            } else {
                pankuzu = pankuzu + " > " + label;
            }
            pankuzuTv.setText(pankuzu);
            pankuzuLay.setVisibility(View.VISIBLE);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // invalidateOptionsMenu calls this after each change of labelAddMode. In add mode the menu
        // stays empty, so the add item disappears while the input area is open.
        menu.clear();
        if (!labelAddMode) {
            getMenuInflater().inflate(R.menu.menu_select_category, menu);
            // Outside add mode the input area is hidden here as well, which closes it after a
            // successful add.
            findViewById(R.id.add_lay).setVisibility(View.GONE);
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The up arrow first leaves add mode, closing the keyboard but keeping the typed text;
            // only outside add mode does it close the screen.
            if (labelAddMode) {
                findViewById(R.id.add_lay).setVisibility(View.GONE);
                labelAddMode = false;
                closeKeyboard(categoryEt);
                invalidateOptionsMenu();
            } else {
                finish();
            }
            break;
        // Opens the input area, focuses it and shows the keyboard; the menu rebuild then removes
        // this item.
        case R.id.menu_add_category:
            findViewById(R.id.add_lay).setVisibility(View.VISIBLE);
            categoryEt.requestFocus();
            showKeyboard(categoryEt);
            labelAddMode = true;
            invalidateOptionsMenu();
            break;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     * @see androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener#onRefresh()
     */
    @Override
    public void onRefresh() {
        // Discards the current rows before fetching, so the result replaces the list instead of
        // being appended to it.
        refreshList();
        if ("1".equals(type)) {
            getContentLabels();
        } else {
            getPlateLabels();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Back also leaves add mode first, and unlike the up arrow it clears the typed name.
        if (labelAddMode) {
            categoryEt.setText("");
            findViewById(R.id.add_lay).setVisibility(View.GONE);
            labelAddMode = false;
            invalidateOptionsMenu();
        } else {
            finish();
        }
    }
}
