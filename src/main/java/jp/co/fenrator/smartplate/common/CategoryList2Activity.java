/*
 * Lets the user pick a category from a tree of labels, for contents when type is "1" and for
 * plates otherwise. Each screen shows one level: onCreate reads the intent extras, builds the
 * views, shows recent-history chips at the root and fetches the child labels through ApiBookmark
 * or ApiTag. Tapping a child opens another instance one level deeper. A confirmed pick comes back
 * through onActivityResult, and every level then finishes with the same LABEL and LABEL_ID. From
 * the same screen the user can add a label, rename one with a long press, and assign selected
 * plates or contents to the current label. Every request reports back to callback, which branches
 * on its request code.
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
import java.util.HashMap;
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
import jp.co.fenrator.smartplate.bookmark.ContentListActivity;
import jp.co.fenrator.smartplate.dialog.EditLabelNameDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.tag.TagListActivity;

/**
 * Acts as its own click, pull-to-refresh and API listener, so every request built here passes this
 * and its result lands in callback.
 */
public class CategoryList2Activity extends BaseCustomActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ApiCallback {

    private EditText categoryEt;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar progressBar;
    private ListView contentLv;

    private String searchKind = "";
    private Button chooseBt;

    /**
     * Mode switch read from the intent. Only "1" selects content mode; any other value, including
     * null, selects plate mode because every check is "1".equals(type).
     */
    private String type;

    private ApiBookmark apiBookmark;
    /**
     * Last successful content-list response. createIncludeItem reads its contents after a 340
     * success.
     */
    private ContentListData clData;
    /**
     * Last plate-list response. It is assigned before the status check, so a non-zero status also
     * replaces it.
     */
    private TagListData tlData;
    /**
     * Backing list shared with categoryListAdapter. createContentList and createTagList append to
     * it, and refreshList replaces it with an empty list.
     */
    private List<ContentPlateCommonData> cpCommonDataList;
    /**
     * A null value makes the next list build create a new adapter and attach it to contentLv
     * instead of only notifying the old one.
     */
    private CategoryListAdapter categoryListAdapter;

    /**
     * Sort key and direction sent with every list request. Nothing in this class changes them.
     */
    private String order = "cdate";
    private String direction = "descend";

    private LinearLayout pankuzuLay;
    private TextView pankuzuTv;

    /**
     * Label name and id of the level this screen shows, taken from the intent. Both stay blank or
     * null at the root.
     */
    private String label = "";
    private String labelId = "";
    /**
     * Breadcrumb text. setPankuzu extends it with this level's label, and goNext passes the
     * extended value to the child screen.
     */
    private String pankuzu;

    private LinearLayout includeItemLay;
    private TextView includeItemTitleTv;
    private TextView includeItemTv;
    private CustomTagView tagGroup;
    private ApiTag apiTag;
    private String editLabelName;
    private ApiLabel apiLabel;
    private String editLabelType;
    private EditLabelNameDialog elnDialog;

    /**
     * labelId as an int, or 0 when labelId is blank or not numeric. It is the parent for new
     * labels, and any non-zero value hides the history chips.
     */
    private int parentId = 0;

    /**
     * Parallel to the chips in tagGroup: each chip and its CategoryObj are appended together, so a
     * chip position indexes this list directly.
     */
    private List<CategoryObj> categoryList = new ArrayList<>();

    private EditText newLabelEt;
    // グループ追加モード
    private boolean labelAddMode = false;

    private final int REQ_CODE_PLATE_SELECT = 491;
    private final int REQ_CODE_CONTENT_SELECT = 492;
    /**
     * Request code of a deeper level of this same activity; onActivityResult matches it to pass
     * the pick upward.
     */
    private final int REQ_CODE_SELECT_CATEGORY = 1114;

    /**
     * Key string built by Util.getSelectedItemsKeys in onResume. batchUpdate sends it, so the
     * retry in the error dialog sends the same selection again.
     */
    private String targetIds;
    private String targetLableId;
    private String editLabelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentInfo must run before findViews, because findViews, createHistory and setPankuzu
        // read type, parentId, label and pankuzu. When getIntentInfo calls finish, the rest of
        // onCreate still runs with those fields unset.
        super.onCreate(savedInstanceState);
        // キーボードを常に非表示にする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        startUp();

        // ホバーの設定
        setPending();
        // Intent情報の取得
        getIntentInfo();
        // コンテンツビューのセット
        setContentView(R.layout.category_list_batch_update);

        // viewの取得と関連付け
        findViews();
        // BroadCastReceive のセット
        setBroadcast();

        // A content-mode screen sends the content analytics screen name and loads content labels.
        // Every other type uses the plate name and loads tag labels.
        if ("1".equals(type)) {
            SmartPlateApp.sendGAScreen(this, getString(R.string.screen_content_category_list));
            getContentLabels();
        } else {
            SmartPlateApp.sendGAScreen(this, getString(R.string.screen_plate_category_list));
            getPlateLabels();
        }
    }

    /**
     * viewの取得と関連付け
     */
    private void findViews() {
        // ツールバー
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        categoryEt = (EditText) findViewById(R.id.label_et);
        includeItemLay = (LinearLayout) findViewById(R.id.include_item_lay);
        includeItemTitleTv = (TextView) findViewById(R.id.include_item_title_tv);
        includeItemTv = (TextView) findViewById(R.id.include_item_tv);

        // The clear button only empties the input. It does not leave add mode.
        findViewById(R.id.clear_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                categoryEt.setText("");
            }
        });

        // Pull to refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
        // Now define the color scheme
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.sp_red,
                R.color.green,
                R.color.blue,
                R.color.orange);
        // Now define the listener
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The framework empty and list ids are used for the progress bar and the list view.
        progressBar = (ProgressBar) findViewById(android.R.id.empty);
        contentLv = (ListView) findViewById(android.R.id.list);

        pankuzuLay = (LinearLayout) findViewById(R.id.pankuzu_lay);
        pankuzuTv = (TextView) findViewById(R.id.pankuzu_tv);

        chooseBt = (Button) findViewById(R.id.choose_bt);
        // The button text follows the mode, and the button starts visible; setPankuzu hides it
        // again at the root.
        chooseBt.setText(("1".equals(type) ? R.string.assign_content : R.string.assign_plate));
        chooseBt.setVisibility(View.VISIBLE);
        chooseBt.setOnClickListener(this);

        // The sort row stays hidden here; sorting is reached through the menu, which opens
        // CategorySortActivity.
        findViewById(R.id.sort_lay).setVisibility(View.GONE);

        findViewById(R.id.add_bt).setOnClickListener(this);

        // History is built before setPankuzu, so chips appear even at the root, where setPankuzu
        // returns early.
        createHistory();

        setPankuzu();
    }

    /**
     * Shows recent categories as tappable chips, only on the root screen (parentId 0). It reads
     * the JSON history from CommonPrefs and picks the entry for the current user id. Each stored
     * id and name becomes one chip plus one CategoryObj. An empty history string hides the group.
     * A null parse result or a missing user entry returns with the group still visible but without
     * chips.
     */
    private void createHistory() {

        tagGroup = (CustomTagView) findViewById(R.id.tag_group);

        if (parentId != 0) {
            tagGroup.setVisibility(View.GONE);
            return;
        }

        tagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag, int position) {
                // The position is used as an index into categoryList, which holds only because
                // chips and objects are appended in the same order below.
                goNextFromHistory(categoryList.get(position));
            }
        });

        Gson gson = new Gson();

        if ("1".equals(type)) {

            String jsonStr = CommonPrefs.getContentSearchHistoryAll();

            if ("".equals(jsonStr)) {
                tagGroup.setVisibility(View.GONE);
                return;
            }

            HistoryContentData historyContentData = gson.fromJson(jsonStr, HistoryContentData.class);
            if (historyContentData == null) {return;}

            try {

                HistoryContentData.Hist hist = historyContentData.histDataHm.get(CommonPrefs.getUserId());
                if (hist == null) {return;}

                for (int id : hist.categoryHm.keySet()) {
                    // parentId is always 0 at this point, because the method returned earlier for
                    // any other value, so this skips only an entry with id 0.
                    if (id == parentId) { continue;}

                    String name = hist.categoryHm.get(id);
                    Tag tag = Util.getDefaultTag(this, name);
                    tagGroup.addTag(tag);

                    CategoryObj categoryObj = new CategoryObj();
                    categoryObj.id = id;
                    categoryObj.name = name;
                    categoryList.add(categoryObj);
                }
            } catch (Exception e) {
                // 履歴の読み込みエラーは無視する
            }
        } else {

            // The plate branch mirrors the content branch, using the tag search history instead.
            String jsonStr = CommonPrefs.getTagSearchHistoryAll();
            if ("".equals(jsonStr)) {
                tagGroup.setVisibility(View.GONE);
                return;
            }

            HistoryTagData historyTagData = gson.fromJson(jsonStr, HistoryTagData.class);
            if (historyTagData == null) {return;}

            try {
                HistoryTagData.Hist hist = historyTagData.histDataHm.get(CommonPrefs.getUserId());
                if (hist == null) {return;}

                for (int id : hist.categoryHm.keySet()) {
                    if (id == parentId) { continue;}

                    String name = hist.categoryHm.get(id);
                    Tag tag = Util.getDefaultTag(this, name);
                    tagGroup.addTag(tag);

                    CategoryObj categoryObj = new CategoryObj();
                    categoryObj.id = id;
                    categoryObj.name = name;
                    categoryList.add(categoryObj);
                }
            } catch (Exception e) {
                // 履歴の読み込みエラーは無視する
            }
        }
    }

    /**
     * Drops the current rows and the adapter so the next fetch builds a fresh adapter. It does not
     * fetch anything itself, so callers follow it with getContentLabels or getPlateLabels. When
     * offline, it only stops the refresh indicator and keeps the old rows.
     */
    private void refreshList() {

        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        cpCommonDataList = new ArrayList<>();
        categoryListAdapter = null;
    }

    private void refreshComplete() {
        // Guarded because this is called from early exits and from callback as well as from
        // pull-to-refresh.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * コンテンツカテゴリーの取得
     */
    private void getContentLabels() {

        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        // One content request at a time. When one is still running, the refresh indicator is
        // stopped so a pull-to-refresh does not spin forever.
        if (isApiRunning(apiBookmark)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiBookmark.ApiBookmarkParams apiBookmarkParams = new ApiBookmark.ApiBookmarkParams();
        // labelId is passed as read from the intent. At the root it is blank or null.
        apiBookmarkParams.setDataContentListGet(labelId, "", "0", "6", order, direction);

        // The request code 340 is the one callback branches on for content-list results.
        apiBookmark = new ApiBookmark(this, 340, this, 340, apiBookmarkParams);
        apiBookmark.execute();
    }

    /**
     * タグカテゴリーの取得
     */
    private void getPlateLabels() {

        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        // Uses the same guard as getContentLabels, tracked through apiTag.
        if (isApiRunning(apiTag)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiTag.ApiTagParams apiTagParams = new ApiTag.ApiTagParams();
        apiTagParams.setDataTagListGet(labelId, "", "0", "6", order, direction);

        // Request code 231 routes the result to the plate-list branch of callback.
        apiTag = new ApiTag(this, 231, this, 231, apiTagParams);
        apiTag.execute();
    }

    @Override
    public void onClick(View view) {
        // Only choose_bt and add_bt register this activity as their listener; the clear button has
        // its own listener.
        switch (view.getId()) {

            case R.id.choose_bt: // プレートまたはコンテンツを選ぶ
                choose();
                break;

            case R.id.add_bt: // 追加
                addLabel();
                break;
        }
    }


    /**
     * プレートまたは、コンテンツを選ぶ
     */
    private void choose() {

        if ("1".equals(type)) { // コンテンツが選択されている場合
            // 前回の選択をクリア
            TempData.selectedContentIds = new HashMap();
            Intent intent = new Intent(this, ContentListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // コンテンツ選択モード
            intent.putExtra("CONTENT_SELECT_MODE", true);
            // 複数選択モード
            intent.putExtra("CONTENT_SELECT_MODE_MULTIPLE", true);
            // 初回起動フラグ
            intent.putExtra("FIRST_SELECT", true);
            // コンテンツリストへ遷移
            startActivity(intent);
        } else { // タグまたはグループが選択されている場合
            // 前回の選択をクリア
            TempData.selectedPlateIds = new HashMap();
            Intent intent = new Intent(this, TagListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // タグ選択モード
            intent.putExtra("TAG_SELECT_MODE", true);
            // 複数選択モード
            intent.putExtra("TAG_SELECT_MODE_MULTIPLE", true);
            // 初回起動フラグ
            intent.putExtra("FIRST_SELECT", true);
            // タグリストへ遷移
            startActivity(intent);
        }
    }

    /**
     * 新規カテゴリの追加
     */
    private void addLabel() {

        // This local label hides the label field; the screen's own label is not changed.
        String label = TextUtil.getEditTextToString(categoryEt);
        if (TextUtil.stringIsBlank(label)) {
            showToast(R.string.error_body_input_category);
            return;
        }

        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        // apiLabel is shared with renaming and batch updates, so only one label operation can run
        // at a time.
        if (isApiRunning(apiLabel)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);  // 通信処理中ダイアログ表示

        ApiLabel.ApiLabelParams apiLabelParams = new ApiLabel.ApiLabelParams();
        if ("1".equals(type)) { // タイプ (0:グループ, 1:コンテンツ)
            // Maps the screen type to the label type sent to the server. Type "1" (content) sends
            // "2"; any other type sends "1".
            editLabelType = "2";
        } else {
            editLabelType = "1";
        }

        // The new label is created under parentId, which is 0 at the root.
        apiLabelParams.setDataLabelAdd(String.valueOf(parentId), label, editLabelType);
        apiLabel = new ApiLabel(this, 400, this, 400, apiLabelParams);
        apiLabel.execute();
    }

    /**
     * カテゴリの決定 
     */
    private void decide() {

        if ("1".equals(type)) { // コンテンツ
            Util.saveHistoryLabel("1", Integer.parseInt(labelId), pankuzu);
        } else { // グループ
            Util.saveHistoryLabel("0", Integer.parseInt(labelId), pankuzu);
        }

        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("LABEL", label);
        bundle.putString("LABEL_ID", labelId);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * カテゴリを選ぶ
     */
    private void goNext(ContentPlateCommonData ctData) {
        Intent intent = new Intent(this, CategoryList2Activity.class);
        intent.putExtra("SEARCH_KIND", "LABEL");
        intent.putExtra("TYPE", type);
        // ラベル
        intent.putExtra("LABEL", ctData.label);
        // ラベルID
        intent.putExtra("LABEL_ID", ctData.labelId);
        // パンくず
        intent.putExtra("PANKUZU", pankuzu);
        // 画面遷移　onActivityResultで結果を受け取る
        startActivityForResult(intent, REQ_CODE_SELECT_CATEGORY);
    }

    private void goNextFromHistory(CategoryObj ctData) {
        Intent intent = new Intent(this, CategoryList2Activity.class);
        intent.putExtra("SEARCH_KIND", "LABEL");
        intent.putExtra("TYPE", type);
        // ラベル
        intent.putExtra("LABEL", ctData.name);
        // ラベルID
        intent.putExtra("LABEL_ID", String.valueOf(ctData.id));
        // パンくず
        intent.putExtra("PANKUZU", pankuzu);
        // 画面遷移　onActivityResultで結果を受け取る
        startActivityForResult(intent, REQ_CODE_SELECT_CATEGORY);
    }

    /**
     * 画面遷移の戻り
     * @param requestCode リクエストコード
     * @param resultCode  結果コード
     * @param data        戻りのIntent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When a deeper level returns OK, its LABEL_ID and LABEL are copied into this screen's
        // result and this screen finishes. Each level in turn does the same, so the pick unwinds
        // the whole stack back to the first caller. A cancelled child leaves this screen open.
        if (requestCode == REQ_CODE_SELECT_CATEGORY) {
            if (resultCode == RESULT_OK) {
                // 選択されたカテゴリを読み取り
                Bundle extras = data.getExtras();
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();
                String categoryId = extras.getString("LABEL_ID");
                bundle.putString("LABEL_ID", categoryId);
                String categoryName = extras.getString("LABEL");
                bundle.putString("LABEL", categoryName);
                returnIntent.putExtras(bundle);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * APIのコールバック
     *
     * @param apiTaskId  タスクID
     * @param requestCode リクエストコード
     * @param response   APIの返り値
     */
    @Override
    public void callback(int apiTaskId, int requestCode, Object response) {

        if (requestCode == 340) {
            // レスポンスチェック
            if (response == null) {
                // ！ネットワークの接続エラー
                showErrorDialog(getString(R.string.network_error), "100", 340);

            } else if (response instanceof ContentListData) {
                // response が ContentListData オブジェクトの場合

                ContentListData data = (ContentListData) response;

                try {
                    // The numeric status is turned into a string and compared with string
                    // literals, e.g. code 0 becomes "0".
                    String statusCode = Integer.toString(data.status.getCode());

                    if ("0".equals(statusCode)) {

                        clData = data;

                        // An empty label list leaves the current rows and adapter untouched unless
                        // the adapter was dropped, in which case an empty list is attached.
                        if (categoryListAdapter == null || (clData.labels != null && clData.labels.size() != 0)) {

                            // The list is null on the first load, because only refreshList and
                            // these lines assign it.
                            if (cpCommonDataList == null) {
                                cpCommonDataList = new ArrayList<>();
                            }
                            // コンテンツリストの作成
                            createContentList();
                        }
                        // インクルードアイテムの作成（コンテンツ一覧など）
                        createIncludeItem();
                    } else if ("307".equals(statusCode)) { // ログインしていない場合
                        loginRequired();
                    } else {
                        showErrorDialog(data.status.getMessage(), statusCode, 340);
                    }

                } catch (Exception e) {
                    // ステータスコードの取得エラー
                    showErrorDialog(getString(R.string.error_get_data), Integer.toString(21100), 340);
                }
            } else if (response instanceof ErrorData) {
                // response が ErrorData オブジェクトの場合
                ErrorData data = (ErrorData) response;
                // エラーダイアログの表示
                showErrorDialog(data.getMessage(), Integer.toString(data.getCode()), 340);
            }

        } else if (requestCode == 231) {
            // レスポンスチェック
            if (response == null) {
                // ！ネットワークの接続エラー
                showErrorDialog(getString(R.string.network_error), "100", 231);
            }

            if (response instanceof TagListData) {
                // response が TagListData オブジェクトの場合
                TagListData data = (TagListData) response;

                try {
                    String statusCode = Integer.toString(data.status.getCode());

                    tlData = data;

                    if ("0".equals(statusCode)) {

                        // A response with tags but no labels still reaches createTagList, which
                        // only appends labels. Tags are shown only in the include area.
                        if (categoryListAdapter == null || (tlData.labels != null && tlData.labels.size() != 0)
                                || (tlData.tags != null && tlData.tags.size() != 0)) {

                            if (cpCommonDataList == null) {
                                cpCommonDataList = new ArrayList<>();
                            }

                            // タグリストの作成
                            createTagList();
                        }

                        // インクルードアイテムの作成（コンテンツ一覧など）
                        createIncludeItem();

                    } else if ("307".equals(statusCode)) { // ログインしていない場合
                        loginRequired();
                    } else {
                        showErrorDialog(data.status.getMessage(), statusCode, 231);
                    }

                } catch (Exception e) {
                    // ステータスコードの取得エラー
                    showErrorDialog(getString(R.string.error_get_data), Integer.toString(22100), 231);
                }
            } else if (response instanceof ErrorData) {
                // response が ErrorData オブジェクトの場合
                ErrorData data = (ErrorData) response;
                // エラーダイアログの表示
                showErrorDialog(data.getMessage(), Integer.toString(data.getCode()), 231);
            }

        } else if (requestCode == 400) {
            // レスポンスチェック
            if (response == null) {
                // ！ネットワークの接続エラー
                showErrorDialog(getString(R.string.network_error), "100", 400);

            } else if (response instanceof LabelAddData) {

                LabelAddData data = (LabelAddData) response;

                try {
                    String statusCode = Integer.toString(data.status.getCode());
                    // After a label is added, the input is cleared and add mode ends. The list is
                    // then reset and fetched again so the new label appears.
                    if ("0".equals(statusCode)) {
                        // ラベルの追加が成功した場合

                        // 入力欄をクリアしてキーボードを閉じる
                        categoryEt.setText("");
                        closeKeyboard(categoryEt);
                        // グループの追加モード解除
                        labelAddMode = false;
                        // Re-runs onCreateOptionsMenu. With labelAddMode now false, it inflates
                        // the menu again and hides the add row.
                        invalidateOptionsMenu();

                        // 追加完了
                        showToast(R.string.added);
                        refreshList();

                        // カテゴリー一覧の取得
                        if ("1".equals(type)) {
                            getContentLabels();
                        }else {
                            getPlateLabels();
                        }
                    } else if ("307".equals(statusCode)) { // ログインしていない場合
                        loginRequired();
                    } else if ("4".equals(statusCode)) { // すでに登録済みになっている場合
                        showErrorDialog(getString(R.string.error_label_already_exist), statusCode, 400);
                    } else {
                        showErrorDialog(data.status.getMessage(), statusCode, 400);
                    }

                } catch (Exception e) {
                    // ステータスコードの取得エラー
                    showErrorDialog(getString(R.string.error_get_data), Integer.toString(22201), 400);
                }


            } else if (response instanceof ErrorData) {
                // response が ErrorData オブジェクトの場合
                ErrorData data = (ErrorData) response;
                // エラーダイアログの表示
                showErrorDialog(data.getMessage(), Integer.toString(data.getCode()), 400);
            }

        } else if (requestCode == 420) {
            // レスポンスチェック
            if (response == null) {
                // ！ネットワークの接続エラー
                showErrorDialog(getString(R.string.network_error), "100", 420);

            } else if (response instanceof LabelAddData) {

                LabelAddData data = (LabelAddData) response;

                try {
                    String statusCode = Integer.toString(data.status.getCode());
                    // A successful rename resets the list and fetches it again so the new name is
                    // shown.
                    if ("0".equals(statusCode)) {
                        // ラベル名編集の保存が成功した場合
                        // 名称編集完了
                        showToast(R.string.edit_complete);
                        refreshList();
                        // カテゴリー一覧の取得
                        if ("1".equals(type)) {
                            getContentLabels();
                        }else {
                            getPlateLabels();
                        }
                    } else if ("307".equals(statusCode)) { // ログインしていない場合
                        loginRequired();
                    } else {
                        showErrorDialog(data.status.getMessage(), statusCode, 420);
                    }

                } catch (Exception e) {
                    // ステータスコードの取得エラー
                    showErrorDialog(getString(R.string.error_get_data), Integer.toString(22203), 420);
                }


            } else if (response instanceof ErrorData) {
                // response が ErrorData オブジェクトの場合
                ErrorData data = (ErrorData) response;
                // エラーダイアログの表示
                showErrorDialog(data.getMessage(), Integer.toString(data.getCode()), 420);
            }

        } else if (requestCode == 430) {
            // レスポンスチェック
            if (response == null) {
                // ！ネットワークの接続エラー
                showErrorDialog(getString(R.string.network_error), "100", 430);

            } else if (response instanceof LabelAddData) {
                // レスポンスが LabelAddData の場合
                LabelAddData data = (LabelAddData) response;

                try {
                    String statusCode = Integer.toString(data.status.getCode());
                    // A successful assignment only shows a toast; the category list is not
                    // reloaded.
                    if ("0".equals(statusCode)) {
                        // プレートまたはコンテンツの付け替えが成功した場合
                        showToast(R.string.label_registered); // ラベルを登録しました
                    } else if ("307".equals(statusCode)) { // ログインしていない場合
                        loginRequired();
                    } else {
                        // アラート表示
                        showErrorDialog(data.status.getMessage(), statusCode, 430);
                    }

                } catch (Exception e) {
                    // ステータスコードの取得エラー
                    showErrorDialog(getString(R.string.error_get_data), Integer.toString(22203), 430);
                }


            } else if (response instanceof ErrorData) {
                // レスポンスが ErrorData オブジェクトの場合
                ErrorData data = (ErrorData) response;
                // エラーダイアログの表示
                showErrorDialog(data.getMessage(), Integer.toString(data.getCode()), 430);
            }
        }

        // Reached by every branch. It stops the pull indicator and hides the progress bar.
        refreshComplete();
        if (progressBar != null ) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * エラーダイアログの表示
     *
     * @param msg      内容
     * @param code     コード
     * @param apiReqCode リクエストコード
     */
    private void showErrorDialog(String msg, String code, final int apiReqCode) {

        // Each call builds a new dialog into mDialog, and both button listeners dismiss whichever
        // dialog mDialog holds when they run.
        mDialog = new MessageDialog(this,
                getString(R.string.dialog_title_confirm),
                msg + "(" + code + ")",
                true);

        Button cancel = (Button) mDialog.findViewById(R.id.d_close_btn);
        cancel.setText(R.string.close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        Button ok = (Button) mDialog.findViewById(R.id.d_ok_btn);
        ok.setText(R.string.retry);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                if (apiReqCode == 340 || apiReqCode == 231) {
                    // カテゴリーの取得
                    if ("1".equals(type)) {
                        getContentLabels();
                    }else {
                        getPlateLabels();
                    }

                } else if (apiReqCode == 430) {
                    // 付け替えの再実行
                    batchUpdate();
                } else if (apiReqCode == 420) {
                    // 名称変更の再実行
                    editLabel(editLabelId, editLabelName, "1".equals(type) ? "2" : "1");
                } else {
                    // ラベルの追加
                    addLabel();
                }
            }
        });
        mDialog.show();
    }


    /**
     * コンテンツリストを作成する
     */
    private void createContentList() {

        if (clData.labels != null && clData.labels.size() != 0) {

            for (int i = 0; i < clData.labels.size(); i++) {
                ContentPlateCommonData ctData = new ContentPlateCommonData();
                ctData.setKind(0);
                ctData.setLabel(clData.labels.get(i).label);
                ctData.setLabelId(String.valueOf(clData.labels.get(i).id));
                cpCommonDataList.add(ctData);
            }

        }
        if (categoryListAdapter == null) {
            categoryListAdapter = new CategoryListAdapter(this, 0, cpCommonDataList, true ,null);
            contentLv.setAdapter(categoryListAdapter);
        } else {
            categoryListAdapter.notifyDataSetChanged();
        }

        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id the list reports, cast to int, is used as the index into
                // cpCommonDataList.
                goNext(cpCommonDataList.get((int) id));
            }
        });

        contentLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView< ?> parent, View view, int position, long id) {
                // ラベルの名称変更ダイアログを表示
                goEditName(cpCommonDataList.get((int) id), "2");

                return true;
            }
        });
    }

    /**
     * Lists up to five of the items inside the current category, each on its own line prefixed
     * with "・". The etc text is added when there are more than five. Example: 7 contents show five
     * lines followed by " " and the etc text; exactly 5 show five lines and a trailing space. At
     * the root (blank labelId) nothing is changed, so the layout keeps its current visibility.
     */
    private void createIncludeItem() {

        if ("1".equals(type)) {

            if (!TextUtil.stringIsNullOrBlank(labelId)) {

                // clData is set just before this call in the 340 success path, so it is not null
                // here.
                if (clData.contents != null && clData.contents.size() != 0) {
                    includeItemLay.setVisibility(View.VISIBLE);
                    includeItemTitleTv.setText(R.string.include_contents_in_category);
                    String includeItemStr = "";
                    // 最大5件まで表示
                    for (int i = 0; i < clData.contents.size(); i++) {
                        // Stops after indices 0 to 4, so at most five names are joined.
                        if (i == 5) {
                            break;
                        }
                        if (!"".equals(includeItemStr)) {
                            includeItemStr = includeItemStr + "\n";
                        }
                        includeItemStr = includeItemStr + "・" + convertNoName(clData.contents.get(i).name);
                    }
                    includeItemTv.setText(includeItemStr + " " + (clData.contents.size() > 5 ? getString(R.string.etc) : "") );
                } else {
                    includeItemLay.setVisibility(View.GONE);
                }
            }
        } else {
            if (!TextUtil.stringIsNullOrBlank(labelId)) {
                // tlData is assigned at the start of the 231 handling, before this method runs.
                if (tlData.tags != null && tlData.tags.size() != 0) {
                    includeItemLay.setVisibility(View.VISIBLE);
                    includeItemTitleTv.setText(R.string.include_plates_in_category);
                    String includeItemStr = "";
                    // 最大5件まで表示
                    for (int i = 0; i < tlData.tags.size(); i++) {
                        if (i == 5) {
                            break;
                        }
                        if (!"".equals(includeItemStr)) {
                            includeItemStr = includeItemStr + "\n";
                        }
                        includeItemStr = includeItemStr + "・" + convertNoName(tlData.tags.get(i).name);
                    }
                    includeItemTv.setText(includeItemStr + " " + (tlData.tags.size() > 5 ? getString(R.string.etc) : "") );
                } else {
                    includeItemLay.setVisibility(View.GONE);
                }
            }
        }
    }

    private String convertNoName(String name) {
        // A null or blank name is shown as the no-name string instead of an empty line.
        return TextUtil.stringIsNullOrBlank(name) ? getString(R.string.no_name) : name;
    }

    /**
     * プレートリストの作成
     */
    private void createTagList() {

        if (tlData.labels != null && tlData.labels.size() != 0) {

            for (int i = 0; i < tlData.labels.size(); i++) {
                ContentPlateCommonData ctData = new ContentPlateCommonData();
                ctData.setKind(0);
                ctData.setLabel(tlData.labels.get(i).label);
                ctData.setLabelId(String.valueOf(tlData.labels.get(i).id));
                cpCommonDataList.add(ctData);
            }
        }
        if (categoryListAdapter == null) {
            categoryListAdapter = new CategoryListAdapter(this, 0, cpCommonDataList, true, null);
            contentLv.setAdapter(categoryListAdapter);
        } else {
            categoryListAdapter.notifyDataSetChanged();
        }

        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goNext(cpCommonDataList.get((int) id));
            }
        });

        contentLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView< ?> parent, View view, int position, long id) {

                goEditName(cpCommonDataList.get((int) id), "1");

                return true;
            }
        });
    }

    /**
     * ラベルの名称変更
     *
     * @param cData ラベル情報
     */
    private void goEditName(final ContentPlateCommonData cData,final String type) {

        if ("0".equals(cData.labelId) || "-1".equals(cData.labelId)) { // カテゴリ未選択などの場合は編集は出来ない
            return;
        }

        if (elnDialog != null) {
            if (elnDialog.isShowing()) {
                return;
            }
        }

        elnDialog = new EditLabelNameDialog(this, cData.label);
        View ok = elnDialog.findViewById(R.id.d_ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 名称の入力情報を取得
                String tagNameInput = elnDialog.getName();

                if (TextUtil.stringIsNullOrBlank(tagNameInput)) {
                    // エラーメッセージ入力必須 「入力必須項目です」
                    showToast(R.string.error_body_input_1);
                    return;
                }

                // ダイアログを閉じる
                elnDialog.dismiss();

                // 名称の変更処理を行う
                editLabel(cData.labelId, tagNameInput, type);
            }
        });

        // ダイアログの表示
        elnDialog.show();
    }

    /**
     * ラベル名の変更
     *
     * @param tagId   ラベルID
     * @param newName 変更後のラベル名
     */
    private void editLabel(String tagId, String newName , String type) {

        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }

        if (isApiRunning(apiLabel)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);  // 通信処理中ダイアログ表示

        ApiLabel.ApiLabelParams apiLabelParams = new ApiLabel.ApiLabelParams();
        editLabelId = tagId;
        editLabelName = newName;
        apiLabelParams.setDataLabelEdit(tagId, newName, type );
        apiLabel = new ApiLabel(this, 420, this, 420, apiLabelParams);
        apiLabel.execute();
    }

    /**
     * 画面が再開する（画面遷移などで）
     */
    @Override
    public void onResume() {
        super.onResume();

        // When fromHistoryCheck returns true, the NFC setup and the selection handling below are
        // skipped for this resume.
        if (fromHistoryCheck()) { return;}

        // NFC
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        // NFC読み取り内容がある場合
        String uid = TempData.readUid;
        String data = TempData.readData;
        // A pending NFC read is cleared only when both the uid and the data are non-blank; it is
        // not used on this screen.
        if (!TextUtil.stringIsNullOrBlank(data) && !TextUtil.stringIsNullOrBlank(uid)) {
            // 読み取り情報をクリア
            TempData.readData = "";
            TempData.readUid = "";
        }

        // Returning from the plate list with a confirmed selection: the selected keys become
        // targetIds and are assigned to this screen's labelId. The selection state is then reset
        // so the same picks are not applied again on the next resume.
        if (TempData.isPlateSelectedOk) {  // プレート選択画面から戻った場合

            String targetIds = Util.getSelectedItemsKeys(TempData.selectedPlateIds);
            if (!TextUtil.stringIsNullOrBlank(targetIds)) {
                this.targetLableId = labelId;
                this.targetIds = targetIds;
                batchUpdate();
            }

            // プレートOK情報を初期化
            TempData.isPlateSelectedOk = true;
            TempData.selectedPlateIds = new HashMap();
            TempData.isPlateSelectedOk = false;
        }

        // The content path matches the plate path, using the content selection map and flag.
        if (TempData.isContentSelectedOk) {  // コンテンツ選択画面から戻った場合

            String targetIds = Util.getSelectedItemsKeys(TempData.selectedContentIds);
            if (!TextUtil.stringIsNullOrBlank(targetIds)) {
                this.targetLableId = labelId;
                this.targetIds = targetIds;
                batchUpdate();
            }

            // コンテンツOK情報を初期化
            TempData.isContentSelectedOk = true;
            TempData.selectedContentIds = new HashMap();
            TempData.isContentSelectedOk = false;
        }
    }

    /**
     * コンテンツ・プレートの付け替え
     */
    private void batchUpdate() {

        // リフレッシュフラグをセット
        RefreshFlags.contentDetail = false;

        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            refreshComplete();
            return;
        }

        if (isApiRunning(apiLabel)) {
            refreshComplete();
            return;
        }

        progressBar.setVisibility(View.VISIBLE);  // 通信処理中ダイアログ表示

        ApiLabel.ApiLabelParams apiLabelParams = new ApiLabel.ApiLabelParams();
        apiLabelParams.setDataBatchUpdate(labelId, targetIds);
        apiLabel = new ApiLabel(this, 430, this, 430, apiLabelParams);
        apiLabel.execute();
    }

    /**
     * Intent情報の取得
     */
    private void getIntentInfo() {

        Bundle bundle = getIntent().getExtras();

        // Without extras the screen finishes. The fields keep their defaults, and type stays null,
        // which means plate mode.
        if (bundle == null) {
            finish();
            return;
        }

        searchKind = bundle.getString("SEARCH_KIND");

        pankuzu = bundle.getString("PANKUZU");

        type = bundle.getString("TYPE"); // (0:グループ, 1:コンテンツ)

        label = bundle.getString("LABEL");

        labelId = bundle.getString("LABEL_ID");

        // Example: "12" gives parentId 12; a blank, null or non-numeric value such as "abc" gives
        // 0, the root.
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
     * パンくず作成
     */
    private void setPankuzu() {

        // At the root there is no label to assign items to, so a placeholder title is shown and
        // the choose button is hidden.
        if (TextUtil.stringIsNullOrBlank(label)) { // カテゴリ未選択の場合
            pankuzuTv.setText(R.string.category_notitle);
            pankuzuLay.setVisibility(View.VISIBLE);
            chooseBt.setVisibility(View.GONE);  // 選択するボタンを非表示
            return;
        }

        // Appends this level to the breadcrumb. Example: pankuzu "Food" and label "Fruit" give
        // "Food > Fruit", which goNext then passes down.
        if (TextUtil.stringIsNullOrBlank(pankuzu)) {
            pankuzu = label;
        } else {
            pankuzu = pankuzu + " > " + label;
        }
        pankuzuTv.setText(pankuzu);
        pankuzuLay.setVisibility(View.VISIBLE);
    }

    /**
     * オプションメニューの作成（invalidateOptionsMenuの度にコールされる）
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared on every call. In add mode it stays empty and the add row stays
        // visible. Outside add mode the select menu is inflated and the add row is hidden.
        menu.clear();
        if (!labelAddMode) { // グループ追加モードでない場合
            // 選択モードメニューセット
            getMenuInflater().inflate(R.menu.menu_select_category, menu);
            findViewById(R.id.add_lay).setVisibility(View.GONE);
        }
        return true;
    }


    /**
     * メニュー項目が選択された場合の動作
     *
     * @param item 選択されたメニュー項目
     * @return true:正常終了
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Every item returns true, including ids not listed here.
        switch (id) {
            case R.id.menu_add_category: // グループ追加ボタン
                // Entering add mode shows the input row, focuses it and opens the keyboard. The
                // menu is then redrawn as empty.
                findViewById(R.id.add_lay).setVisibility(View.VISIBLE);
                categoryEt.requestFocus();
                showKeyboard(categoryEt);
                // グループ追加モード
                labelAddMode = true;
                invalidateOptionsMenu();
                break;

            case R.id.menu_sort_category: // 並び替え
                goCategorySort();
                break;

            case android.R.id.home:
                // In add mode, up only leaves add mode and closes the keyboard, and the typed text
                // is kept. Otherwise it finishes without setResult, so the parent receives
                // RESULT_CANCELED and stays open.
                if (labelAddMode) {
                    findViewById(R.id.add_lay).setVisibility(View.GONE);
                    labelAddMode = false;
                    closeKeyboard(categoryEt);
                    invalidateOptionsMenu();
                } else {
                    finish();
                }
                break;
        }

        return true;

    }

    /**
     * カテゴリーの並び替え
     */
    private void goCategorySort() {
        // Opened without a result request; the list here is not fetched again on return.
        Intent intent = new Intent(this, CategorySortActivity.class);
        intent.putExtra("TYPE", type);
        startActivity(intent);
    }

    /**
     * リフレッシュ
     */
    @Override
    public void onRefresh() {

        // 表示情報のリフレッシュ
        refreshList();
        // カテゴリーの取得
        if ("1".equals(type)) {
            getContentLabels();
        }else {
            getPlateLabels();
        }
    }


    /**
     * 戻るボタンがタップされた場合の動作
     */
    @Override
    public void onBackPressed() {
        // Back in add mode clears the typed text, unlike up, and leaves add mode. Otherwise it
        // finishes with a cancelled result, and the parent level stays open.
        if (labelAddMode) {
            categoryEt.setText("");
            findViewById(R.id.add_lay).setVisibility(View.GONE);
            labelAddMode = false;
            invalidateOptionsMenu();
        } else {
            finish();
        }
    }

    /**
     * One history chip: the category id and name. Its index in categoryList equals the chip
     * position in tagGroup.
     */
    public class CategoryObj {
        public int id;
        public String name;
    }


}
