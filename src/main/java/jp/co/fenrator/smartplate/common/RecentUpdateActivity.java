/*
 * Shows the list of recently edited contents or plates, chosen by the TYPE extra: "1" selects
 * contents, and any other value selects plates. onCreate reads the extra and builds the toolbar
 * and list. createLayout then wraps one adapter in a MergeAdapter and starts one fetch,
 * ApiBookmark (request 340) or ApiTag (request 200), with the comma-separated ids kept in
 * CommonPrefs. callback receives the result, and createContentList or createTagList keeps only the
 * returned items whose ids are in that stored list, in stored order, then writes the matched ids
 * back to CommonPrefs. Row taps open a detail screen, and an adapter's delete callback confirms in
 * a dialog before removing the id from storage and from the list.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.TagCommonData;
import jp.co.fenrator.smartplate.base.model.TagData;
import jp.co.fenrator.smartplate.base.model.TagGetData;
import jp.co.fenrator.smartplate.bookmark.ContentDetailActivity;
import jp.co.fenrator.smartplate.bookmark.ContentListAdapter;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.home.ContentFragment;
import jp.co.fenrator.smartplate.home.PlateFragment;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;
import jp.co.fenrator.smartplate.tag.TagListAdapter;

/**
 * Receives both fetch results through callback, told apart by request code; the type, search ids
 * and backing lists in the fields are shared by the fetch, build and delete steps.
 */
public class RecentUpdateActivity extends BaseCustomActivity implements
        ApiCallback {
    /**
     * Its adapter is set to mergeAdapter in createLayout and set again on every refreshComplete.
     */
    private ListView itemLv;
    /**
     * Holds exactly one child adapter, the content one or the plate one, depending on type.
     */
    private MergeAdapter mergeAdapter;
    private ProgressBar progressBar;

    // グループ
    private CustomTagView tagGroup;
    // グループ用Adapter
    private TagListAdapter tagListAdapter;
    // グループ用Adapter(検索用)
    private List<TagCommonData> tagCommonDataList = new ArrayList<TagCommonData>();
    // 検索するカテゴリ
    private List<String> categoryList = new ArrayList<String>();
    // 検索するソート
    private String searchOrder = "cdate";
    // 検索する順序
    private String searchDirection = "descend";
    // 検索開始インデックス
    private String firstOffset = "0";
    // 検索数
    private String number = String.valueOf(10);
    // 取得したタグ一覧(事前保存用)
    private List<TagData> tagDataList;

    /**
     * Backing rows for content mode, cleared, filled and trimmed in place, with a
     * notifyDataSetChanged after each change; tagCommonDataList plays the same role for plates.
     */
    private List<ContentPlateCommonData> cpCommonDataList = new ArrayList<>();
    private ContentListAdapter contentListAdapter;
    private final int REQ_CODE_SELECT_BOOKMARK = 3013;
    private final int REQ_CODE_SELECT_TAG = 3014;
    // plate-edit画面へ遷移 requestcode
    private int REQ_CODE_PLATE_EDIT = 9090;
    // 編集中のコンテンツID（","区切り）
    private String searchContentIds;
    // 編集中のプレートID（","区切り）
    private String searchPlateIds;
    private ContentListData clData;

    // recently-update content or plate
    private String type;

    /**
     * Handles of the running requests; isApiRunning is checked against them before a new fetch
     * starts.
     */
    private ApiBookmark apiBookmark;
    private ApiTag apiTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentInfo must run before findViews and createLayout because both branch on type,
        // and setContentView must come before findViews so the ids resolve. When the intent has no
        // extras, finish() only marks the activity to close, so the later steps still run with
        // type null and take the plate branch.
        super.onCreate(savedInstanceState);
        // keyboard hide for default
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        startUp();
        setPending();
        getIntentInfo();
        setContentView(R.layout.recent_update);
        findViews();
        setBroadcast();
        createLayout();
    }

    /**
     * Sets the toolbar as action bar with an up arrow, picks the title from type and wires row
     * taps.
     */
    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Any type other than "1", including null, gets the plates title.
        if ("1".equals(type)) {
            setActionbarTitle(R.string.recently_update_contents);
        } else {
            setActionbarTitle(R.string.recently_update_plates);
        }
        itemLv = (ListView) findViewById(android.R.id.list);
        itemLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int n, long l) {
                // Each tap is dispatched by the class of the item the merged adapter returns, and
                // items of other classes do nothing; any exception here, such as a failed lookup,
                // becomes a no-data toast instead of a crash.
                try {
                    // ListViewから自分につながるアイテムの共通データを取得
                    if (parent.getAdapter().getItem(n) instanceof ContentPlateCommonData) {
                        final ContentPlateCommonData item = (ContentPlateCommonData) parent
                                .getAdapter().getItem(n);
                        goContentDetail(item);
                    } else if (parent.getAdapter().getItem(n) instanceof TagCommonData) {
                        final TagCommonData item = (TagCommonData) parent
                                .getAdapter().getItem(n);
                        goTagDetail(item);
                    }
                } catch (Exception e) {
                    showToast(R.string.error_no_data);
                }
            }

        });
        progressBar = (ProgressBar) findViewById(R.id.p_bar);
    }

    /**
     * Opens content detail, passing the label and the numeric cid as a string under LABEL and ID.
     */
    private void goContentDetail(ContentPlateCommonData cpcd) {
        Intent intent = new Intent(this, ContentDetailActivity.class);
        intent.putExtra("LABEL", cpcd.label);
        intent.putExtra("ID", String.valueOf(cpcd.cid));
        startActivity(intent);
    }

    /**
     * Same extras as goContentDetail, but with the plate's tid as ID.
     */
    private void goTagDetail(TagCommonData tcd) {
        // プレート詳細へ遷移
        Intent intent = new Intent(this, TagDetailActivity.class);
        intent.putExtra("LABEL", tcd.label);
        intent.putExtra("ID", String.valueOf(tcd.tid));
        startActivity(intent);
    }

    /**
     * type stays null when the intent has no extras, and getString also gives null when TYPE is
     * absent.
     */
    private void getIntentInfo() {
        // intentによる画面の分岐
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        type = extras.getString("TYPE");
    }

    /**
     * Builds the one adapter that matches type, with a delete listener that forwards the row
     * position to its confirmation dialog. It attaches the adapter through mergeAdapter and then
     * starts the matching fetch. The lists are still empty here, so no rows show until callback
     * fills them.
     */
    private void createLayout() {
        mergeAdapter = new MergeAdapter();

        if ("1".equals(type)) {

            // init content list
            contentListAdapter = new ContentListAdapter(this, 0, cpCommonDataList, true, new ContentFragment.DelListener() {
                @Override
                public void delete(int position) {
                    RecentUpdateActivity.this.delContentConfirm(position);
                }
            });
            mergeAdapter.addAdapter(contentListAdapter);
            contentListAdapter.notifyDataSetChanged();
            itemLv.setAdapter(mergeAdapter);
            getContentData();
        } else {
            // init plate list
            tagListAdapter = new TagListAdapter(this, 0, tagCommonDataList, R.layout.taglist_row_home, new PlateFragment.DelListener() {
                @Override
                public void delete(int position) {
                    RecentUpdateActivity.this.delPlateConfirm(position);
                }
            });
            mergeAdapter.addAdapter(tagListAdapter);
            tagListAdapter.notifyDataSetChanged();
            itemLv.setAdapter(mergeAdapter);
            getTagData();
        }
    }

    /**
     * Asks before removing a content row. Only OK deletes, and cancel just closes the dialog. The
     * position is captured when the dialog opens, so it must still point at the same row when OK
     * is pressed.
     */
    private void delContentConfirm(final int position) {
        mDialog = new MessageDialog(this, getString(R.string.confirm), getString(R.string.history_delete_confirm), true);
        ((TextView)mDialog.findViewById(R.id.d_ok_btn)).setText(getString(R.string.delete));
        ((TextView)mDialog.findViewById(R.id.d_close_btn)).setText(getString(R.string.cancel));

        mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissMessageDialog();
                deleteHistory(position);
            }
        });
        mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissMessageDialog();
            }
        });
        mDialog.show();
    }

    /**
     * Same flow as delContentConfirm for plate rows; only the dialog title string differs.
     */
    private void delPlateConfirm(final int position) {
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), getString(R.string.history_delete_confirm), true);
        ((TextView)mDialog.findViewById(R.id.d_ok_btn)).setText(getString(R.string.delete));
        ((TextView)mDialog.findViewById(R.id.d_close_btn)).setText(getString(R.string.cancel));

        mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissMessageDialog();
                deleteHistory(position);
            }
        });
        mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissMessageDialog();
            }
        });
        mDialog.show();
    }

    /**
     * Removes the id from the stored recent-edit list through Util first, then from the backing
     * list, then redraws. Contents are keyed by cid as a string and plates by their tag string.
     * position indexes the backing list directly, so an index outside it throws
     * IndexOutOfBoundsException.
     */
    private void deleteHistory(int position) {
        if ("1".equals(type)) {
            Util.deleteCurrentEditContents(String.valueOf(cpCommonDataList.get(position).getCid()));

            cpCommonDataList.remove(position);
            contentListAdapter.notifyDataSetChanged();
        } else {
            Util.deleteCurrentEditPlates(tagCommonDataList.get(position).getTag());

            tagCommonDataList.remove(position);
            tagListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null result or an exception while building shows a generic error toast, and ErrorData
     * shows its own message. A status code other than 0, or an empty item list, leaves the current
     * rows unchanged. The progress bar is hidden at the end whichever code arrives.
     */
    @Override
    public void callback(int statusCode, int requestCode, Object obj) {
        // 340 is both the id passed to ApiBookmark and the requestCode checked here. Because this
        // branch is tested first, the later identical 340 branch is never reached. As a result,
        // clData is never set and refreshComplete is not called for content results.
        if (requestCode == 340) {
            if (obj == null) {
                showToast(R.string.error_get_data);
            } else if (obj instanceof ContentListData) {
                ContentListData data = (ContentListData) obj;
                try {
                    // The code is compared through its decimal string, so only a status of exactly
                    // 0 counts as success.
                    if (("0").equals(Integer.toString(data.status.getCode()))) {
                        if (data.contents != null && data.contents.size() != 0) {
                            // set content list
                            createContentList(data);
                            contentListAdapter.notifyDataSetChanged();
                            mergeAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    showToast(R.string.error_get_data);
                }
            } else if (obj instanceof ErrorData) {
                ErrorData data = (ErrorData) obj;
                showToast(data.getMessage());
            }
        } else if (requestCode == 200) {
            // Cleared first, so the handle no longer refers to the finished request.
            apiTag = null;
            if (obj == null) {
                showToast(R.string.error_get_data);
            } else if (obj instanceof TagGetData) {
                TagGetData data = (TagGetData) obj;
                try {
                    if (("0").equals(Integer.toString(data.status.getCode()))) {
                        if (data.tags != null && data.tags.size() != 0) {
                            // createTagList matches against this field, so it must be set before
                            // that call.
                            tagDataList = data.tags;
                            createTagList(data);
                        }
                    }
                } catch (Exception e) {
                    showToast(R.string.error_get_data);
                }
            } else if (obj instanceof ErrorData) {
                ErrorData data = (ErrorData) obj;
                showToast(data.getMessage());
            }
            // Re-attaches the adapter and redraws even when no rows were built.
            refreshComplete();
        } else if (requestCode == 340) {
            if (obj == null) {
                showToast(R.string.error_get_data);
            } else if (obj instanceof ContentListData) {
                ContentListData data = (ContentListData) obj;
                try {
                    if (("0").equals(Integer.toString(data.status.getCode()))) {
                        if (data.contents != null && data.contents.size() != 0) {
                            clData = data;
                            createContentList(data);
                        }
                    }
                } catch (Exception e) {
                    showToast(R.string.error_get_data);
                }
            } else if (obj instanceof ErrorData) {
                ErrorData data = (ErrorData) obj;
                showToast(data.getMessage());
            }
            refreshComplete();
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds a two-button dialog whose body is the message followed, on a new line, by the
     * error_code string formatted with code; the close button dismisses it.
     */
    private void showErrorDialog(String message, String code) {
        // TODO
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), message + "\n" + getString(R.string.error_code, code), true);

        Button button = (Button) mDialog.findViewById(R.id.d_close_btn);
        button.setText(R.string.close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        button = (Button) mDialog.findViewById(R.id.d_ok_btn);
        button.setText(R.string.retry);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                showToast("TODO");
            }
        });
        mDialog.show();
    }

    // 取得したタグリスト(@param data)によりリスト表示を行う。
    private void createTagList(TagGetData data) {
        // Rebuilds the plate rows from scratch: each id in searchPlateIds, taken in stored order,
        // becomes a row for every fetched tag with an equal tag string. For example, stored
        // "a,b,c" and fetched tags c, a give rows a then c and store "a,c", so ids the server did
        // not return drop out of the saved list. A duplicate id in the stored string yields a
        // duplicate row. searchPlateIds must already be set by getTagData, or split throws.
        tagCommonDataList.clear();
        String tagCsv = "";
        if (tagDataList == null || tagDataList.size() == 0) {
            // ここに来る場合は問題
        } else {
            String[] ptags = searchPlateIds.split(",");
            for (int i = 0; i < ptags.length; i++) {
                String p_tag = ptags[i];
                for (int j = 0; j < tagDataList.size(); j++) {
                    String tag = tagDataList.get(j).getTag();
                    if (p_tag.equals(tag)) {
                        // 共通Dataに格納
                        TagCommonData tagCommonData = new TagCommonData();
                        tagCommonData.setKind(2);
                        tagCommonData.setTid(tagDataList.get(j).getId());
                        tagCommonData.setName(tagDataList.get(j).getName());
                        tagCommonData.setTag(tag);
                        tagCommonData
                                .setIcon(tagDataList.get(j).getIcon());
                        tagCommonData.setCdate(tagDataList.get(j)
                                .getCdate());
                        tagCommonDataList.add(tagCommonData);

                        String p_tag_for_store = tagDataList.get(j).getTag();
                        // The first match starts the string with no leading comma, and later
                        // matches are appended after a comma.
                        if (TextUtil.stringIsNullOrBlank(tagCsv)) {
                            tagCsv = p_tag_for_store;
                        } else {
                            tagCsv += "," + p_tag_for_store;
                        }
                    }
                }
            }
        }
        // Overwrites the saved plate ids with only the matched ones; when nothing matched, an
        // empty string is saved.
        CommonPrefs.setCurrentEditPlates(tagCsv);
        tagListAdapter.notifyDataSetChanged();
        mergeAdapter.notifyDataSetChanged();
    }

    // 取得したContentリスト(@param data)によりリスト表示を行う。
    private void createContentList(ContentListData data) {
        // Same matching as createTagList, with ids compared as the decimal string of each
        // content's id. For example, stored "5,12" and fetched ids 12, 7, 5 give rows 5 then 12
        // and store "5,12", while 7 is left out. Rows are marked kind 1, and plate rows kind 2.
        cpCommonDataList.clear();
        String idCsv = "";
        if (data.contents == null || data.contents.size() == 0) {
            // ここに来る場合は問題
        } else {
            String[] ptags = searchContentIds.split(",");
            for (int i = 0; i < ptags.length; i++) {
                String searchId = ptags[i];
                for (int j = 0; j < data.contents.size(); j++) {
                    String idStr = String.valueOf(data.contents.get(j).id);
                    if (searchId.equals(idStr)) {
                        // 共通Dataに格納
                        ContentPlateCommonData cpCommonData = new ContentPlateCommonData();
                        cpCommonData.setKind(1);
                        cpCommonData.setCid(data.contents.get(j).id);
                        cpCommonData.setName(data.contents.get(j).name);
                        cpCommonData.setType(data.contents.get(j).type);
                        cpCommonData.setThumbnail(data.contents.get(j).image);
                        cpCommonData.setUrl(data.contents.get(j).url);
                        cpCommonDataList.add(cpCommonData);

                        if (TextUtil.stringIsNullOrBlank(idCsv)) {
                            idCsv = idStr;
                        } else {
                            idCsv += "," + idStr;
                        }
                    }
                }
            }
        }
        // When nothing matched, an empty string is saved, clearing the stored content ids.
        CommonPrefs.setCurrentEditContents(idCsv);

        contentListAdapter.notifyDataSetChanged();
        mergeAdapter.notifyDataSetChanged();
    }

    // CommonPrefs からタグリストを取得する
    private void getTagData() {
        // Each early return calls refreshComplete so the list is redrawn and the bar hidden. The
        // checks run network, then running request, then stored ids. The bar is shown before the
        // ids are read, so the blank-ids return must hide it again.
        if (!NetworkUtil.isNetworkConnected(this)) {
            refreshComplete();
            return;
        }
        if (isApiRunning(apiTag)) {
            refreshComplete();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        searchPlateIds = CommonPrefs.getCurrentEditPlates();
        if (TextUtil.stringIsNullOrBlank(searchPlateIds)) {
            refreshComplete();
            return;
        }
        ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
        params.setDataTagGetHome("0",
                String.valueOf(10), "", searchPlateIds,
                "", "", "", "", "");
        // The 200 passed here is the code that callback branches on for plate results.
        apiTag = new ApiTag(this, 200,
                this, 200, params);
        apiTag.execute();
    }

    // CommonPrefs からコンテンツリストを取得する
    private void getContentData() {
        // Unlike getTagData, the stored ids are read before the network and running checks, and
        // the progress bar is shown only once all three pass.
        searchContentIds = CommonPrefs.getCurrentEditContents();
        if (TextUtil.stringIsNullOrBlank(searchContentIds)) {
            refreshComplete();
            return;
        }

        if (!NetworkUtil.isNetworkConnected(this)) {
            refreshComplete();
            return;
        }
        if (isApiRunning(apiBookmark)) {
            refreshComplete();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
        // Passes the stored ids along with the field values: offset "0", count "10", order "cdate"
        // and direction "descend".
        params.setDataContentListGet("0", "", firstOffset, number, searchOrder,
                searchDirection, searchContentIds);
        // 340 ties the reply to the content branch of callback.
        apiBookmark = new ApiBookmark(this, 340, this,
                340, params);
        apiBookmark.execute();
    }

    /**
     * Runs at the end of every fetch path, including early returns. Setting the adapter again and
     * notifying redraws the list from the current backing lists.
     */
    private void refreshComplete() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        itemLv.setAdapter(mergeAdapter);
        mergeAdapter.notifyDataSetChanged();
    }

    /**
     * The up arrow closes the screen; every item, handled or not, is reported as consumed by
     * returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Adds no items; returning true still lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
