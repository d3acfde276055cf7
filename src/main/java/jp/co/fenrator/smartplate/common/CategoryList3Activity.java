/*
 * Lets the user pick one or more categories (labels) for contents or plates while moving down a
 * label hierarchy. Intent extras give the type, the current label, its id and the breadcrumb.
 * onCreate loads the child labels through ApiBookmark for contents or ApiTag for plates, and every
 * API result returns to callback, which routes it by request code. Picks build up in the shared
 * TempData.selectedLabelHm map, shown as removable tags by refreshTag. A row tap opens another
 * instance of this screen one level down, and OK sets TempData.isLabelSelectedOk so that instances
 * resumed afterwards finish. Adding and renaming labels go through ApiLabel and reload the list on
 * success.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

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
 * Serves as its own click, swipe-refresh and API-callback listener, so ok_bt and add_bt clicks,
 * pull-to-refresh and every API completion arrive in methods of this class.
 */
public class CategoryList3Activity extends BaseCustomActivity implements
		OnClickListener, OnRefreshListener, ApiCallback {

    /**
     * Compared only with "1" throughout; any other value, including null, takes the plate branch.
     */
    private String type;  // 1:コンテンツ 0:プレート
    private String label = "";
    /**
     * "", "0" and "-1" count as having no current category, which hides the select button.
     * Otherwise the value is parsed into parentId and sent as the level whose children are listed.
     */
    private String labelId = "";
    private String searchKind = "";

    // 定数
    private final int REQ_CODE_SELECT_CATEGORY = 1114;

    // 並び順・其の他
    private String order = "cdate";
    /**
     * Sent with every list request together with order; nothing in this class changes either
     * value.
     */
    private String direction = "descend";

    // スイープリフレッシュレイアウト
    private SwipeRefreshLayout mSwipeRefreshLayout;

    // プログレスバー
    private ProgressBar progressBar;

    // plate・contentリスト
    private List<ContentPlateCommonData> cpCommonDataList;

    // リストヘッダー表示用
    private TextView includeItemTv;
    private TextView includeItemTitleTv;
	private LinearLayout includeItemLay;

    /** パンくずリスト */
    private String pankuzu; // 表示用パンくず
    /**
     * On entry this holds the parent screen's breadcrumb. setPankuzu then appends the current
     * label, so a parent path "Food" and label "Fruit" become "Food > Fruit".
     */
    private TextView pankuzuTv;

	// 通信関連
	private ApiBookmark apiBookmark;
    private ApiTag apiTag;
    private ApiLabel apiLabel;

    /**
     * The last content response whose status was "0"; createIncludeItem reads its contents for the
     * header.
     */
    private ContentListData clData;
    /**
     * The last plate response, stored before its status is checked; createTagList and
     * createIncludeItem read it.
     */
    private TagListData tlData;

    // リスト
    private ListView categoryLv;
    /**
     * Null means the next successful load builds a new adapter over cpCommonDataList. A non-null
     * adapter is only notified of changes.
     */
    private CategoryListAdapter categoryListAdapter;

    // ラベル追加Views
    private EditText categoryEt;

    // ダイアログ
    private EditLabelNameDialog elnDialog;

    /**
     * Derived from labelId in getIntentInfo: "15" gives 15, while null, blank or non-numeric gives
     * 0. It is the parent of labels added here and is left out of the history tags.
     */
    private int parentId = 0;

    /**
     * True while the add-label row is open; onCreateOptionsMenu, the home button and back all
     * consult it.
     */
    private boolean labelAddMode = false;

    // カテゴリ選択（Button）
    private Button selectBt;

    // 選択したカテゴリ一覧（Tags）
    private CustomTagView tagGroup;
    private LinearLayout selectedLabelsLay;

    /** リクエストコード（プレート選択） */
    private final int REQ_CODE_PLATE_SELECT = 491;
    /** リクエストコード（コンテンツ選択） */
    private final int REQ_CODE_CONTENT_SELECT = 492;

    /**
     * recentCategoryList is filled in the same order as tags are added to recentTagGroup, so a
     * tag's position indexes its entry.
     */
    private List<CategoryObj> categoryList = new ArrayList<CategoryObj>();
    private List<RecentCategoryObj> recentCategoryList = new ArrayList<RecentCategoryObj>();
    private CustomTagView recentTagGroup;

    /**
     * Arguments of the last rename, kept so the retry button for action 420 can call editLabel
     * again with them; addLabel also overwrites editLabelType.
     */
    private String editLabelId;
    private String editLabelName;
    private String editLabelType;
    private String targetIds;
    private String targetLableId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden on entry even though the screen has an edit field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		startUp();
		setPending();
		// Must run before findViews, which reads labelId for the select button and label and
		// pankuzu for the breadcrumb.
		getIntentInfo();
		setContentView(R.layout.category_list_multi_select);
		findViews();
		setBroadcast();

		// Picks the analytics screen name and the loader by type; content loads go out with
		// request code 340 and plate loads with 231.
		if ("1".equals(type)) {
			SmartPlateApp.sendGAScreen(this, getString(R.string.screen_content_category_list));
			getContentLabels();
		} else {
			SmartPlateApp.sendGAScreen(this, getString(R.string.screen_plate_category_list));
			getPlateLabels();
		}

		// 履歴
		createHistory();
	}
	private void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		categoryEt = (EditText) findViewById(R.id.label_et);
		// The IME Done action adds the typed label just as add_bt does; returning false leaves the
		// event unconsumed so the editor's default handling still runs.
		categoryEt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// カテゴリ追加ボタンを押した時の処理
					addLabel();
				}
				return false;
			}
		});
		includeItemLay = (LinearLayout) findViewById(R.id.include_item_lay);
		includeItemTitleTv = (TextView) findViewById(R.id.include_item_title_tv);
		includeItemTv = (TextView) findViewById(R.id.include_item_tv);
		findViewById(R.id.clear_ib).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				categoryEt.setText("");
			}
		});
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
		mSwipeRefreshLayout.setColorSchemeResources(
				R.color.sp_red, R.color.green, R.color.blue, R.color.orange);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// Takes the list's android.R.id.empty view as the progress bar, which is shown while any
		// request runs and hidden at the end of callback.
		progressBar = (ProgressBar) findViewById(android.R.id.empty);
		categoryLv = (ListView) findViewById(android.R.id.list);
		pankuzuTv = (TextView) findViewById(R.id.pankuzu_tv);
		// カテゴリ選択
		selectBt = (Button) findViewById(R.id.select_bt);
		// At the root there is no current category to choose, so the button is hidden. Deeper down
		// it records the current category in history and adds it to the selection.
		if("".equals(labelId) || "0".equals(labelId) || "-1".equals(labelId)){
			selectBt.setVisibility(View.GONE);
		} else {
			selectBt.setVisibility(View.VISIBLE);
			selectBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("1".equals(type)) {	// コンテンツ
						// By the time this click can happen, setPankuzu has already made pankuzu
						// the full path including the current label.
						Util.saveHistoryLabel("1", Integer.parseInt(labelId), pankuzu);
					} else {
						Util.saveHistoryLabel("0", Integer.parseInt(labelId), pankuzu);
					}
					selectLabel(labelId, label);
				}
			});
		}

		selectedLabelsLay = (LinearLayout) findViewById(R.id.selected_labels_lay);
		// OKボタン・カテゴリ追加ボタン
		findViewById(R.id.ok_bt).setOnClickListener(this);
		findViewById(R.id.add_bt).setOnClickListener(this);

		tagGroup = (CustomTagView) findViewById(R.id.tag_group);
		// refreshTag sets each tag's id from its map key, so String.valueOf(tag.id) gives back the
		// key: key "12" becomes id 12 and then "12" again for removal.
		tagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
			@Override
			public void onTagClick(Tag tag, int position) {
				showTagRemoveConfirm(String.valueOf(tag.id));
			}
		});

		// Needs pankuzuTv, found above, and rewrites pankuzu into the full path that later history
		// saves use.
		setPankuzu();
	}

	/**
	 * ラベルを選択する
	 * @param labelId
	 * @param label
	 */
	private void selectLabel(String labelId, String label) {
		// Putting an id that is already present only replaces its name, so the same category never
		// appears as two tags.
		TempData.selectedLabelHm.put(labelId, label);
		refreshTag();
	}

	/**
	 * 選択したタグをリフレッシュする
	 */
	private void refreshTag() {
		// The tag row is rebuilt from scratch each time, in the map's key iteration order, so it
		// always mirrors the shared map.
		tagGroup.removeAll();
		for (String id: TempData.selectedLabelHm.keySet()) {
			Tag tag = Util.getDefaultTag(CategoryList3Activity.this, TempData.selectedLabelHm.get(id));
			tag.id = Integer.parseInt(id);
			tagGroup.addTag(tag);
		}
		if (TempData.selectedLabelHm.isEmpty()) {
			// INVISIBLE rather than GONE keeps the row's space, so the layout does not jump when
			// the last tag is removed.
			selectedLabelsLay.setVisibility(View.INVISIBLE);
		} else {
			selectedLabelsLay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * リストをリフレッシュする
	 */
	private void refreshList() {
		// ネットワーク接続チェック
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(getString(R.string.network_error));
			refreshComplete();
			return;
		}

		// Gives the next load a fresh empty list and drops the adapter, so the next successful
		// callback builds a new adapter instead of appending to the old rows. When offline it
		// returns earlier and the old list stays.
		cpCommonDataList = new ArrayList<ContentPlateCommonData>();
		categoryListAdapter = null;
	}

	/**
	 * 更新完了処理
	 */
	private void refreshComplete() {
        // Only stops the swipe spinner; callback also calls this on paths where no refresh gesture
        // started.
        if (mSwipeRefreshLayout != null) {
        	mSwipeRefreshLayout.setRefreshing(false);
        }
	}

	/**
	 * コンテンツのラベルを取得する
	 */
	private void getContentLabels() {
		// ネットワーク接続チェック
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(getString(R.string.network_error));
			refreshComplete();
			return;
		}
		// API実行チェック
		if (isApiRunning(apiBookmark)) {
			refreshComplete();
        	return;
    	}

		progressBar.setVisibility(View.VISIBLE);
		// パラメータクラス作成
		ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
		// labelId chooses the level whose child labels are fetched; order and direction come from
		// the fields.
		params.setDataContentListGet(labelId, "", "0",
				"6", order, direction);
		// Request code 340 is what callback uses to send this response to the content-list branch
		// and what the error dialog uses to retry it.
		apiBookmark = new ApiBookmark(this, 340, this,
				340, params);
		apiBookmark.execute();
	}

	/**
	 * プレートのラベルを取得する
	 */
	private void getPlateLabels() {
		// ネットワーク接続チェック
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(getString(R.string.network_error));
			refreshComplete();
			return;
		}
		// API実行チェック
		if (isApiRunning(apiTag)) {
			refreshComplete();
        	return;
    	}

		progressBar.setVisibility(View.VISIBLE);
		// パラメータクラス作成
		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
		// Same request shape as the content load, with labelId as the level to list.
		params.setDataTagListGet(labelId, "", "0",
				"6", order, direction);
		// Request code 231 sends the response to callback's plate branch and makes retry reload by
		// type.
		apiTag = new ApiTag(this, 231, this,
				231, params);
		apiTag.execute();
	}

	@Override
	public void onClick(View v) {
		// Only ok_bt and add_bt register this activity as their listener.
		switch (v.getId()) {
		case R.id.ok_bt:
			returnLabelIds();
			break;
		case R.id.add_bt:
			addLabel();
			break;
		default:
			break;
		}
	}

	/**
	 * ラベルIDを返す
	 */
	private void returnLabelIds() {
		// カテゴリ未選択チェック
		if (TempData.selectedLabelHm.isEmpty()) {
			showToast(R.string.feedback_error_category_unselect);
			return;
		}
		// The result carries an empty bundle; the picks themselves stay in
		// TempData.selectedLabelHm. isLabelSelectedOk makes instances of this screen resumed
		// afterwards finish in onResume, unless fromHistoryCheck returns true first.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		TempData.isLabelSelectedOk = true;
		// resultをセットし、戻る
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * ラベルを追加する
	 */
	private void addLabel() {
		// 入力チェック
		String input = TextUtil.getEditTextToString(categoryEt);
		// Blank input stops here with a toast before any network check or request.
		if (TextUtil.stringIsBlank(input)) {
			showToast(R.string.error_body_input_category);
			return;
		}
		// ネットワーク接続チェック
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(getString(R.string.network_error));
			refreshComplete();
			return;
		}
		// API実行チェック
    	if(isApiRunning(apiLabel)) {
			refreshComplete();
    		return;
		}

		progressBar.setVisibility(View.VISIBLE);
		// パラメータクラス作成
		ApiLabel.ApiLabelParams params = new ApiLabel.ApiLabelParams();
		// The label type is the reverse of the screen type: content ("1") sends "2" and plate
		// sends "1", the same codes goEditName uses.
		if ("1".equals(type)) {
			editLabelType = "2";
		} else {
			editLabelType = "1";
		}
		// The new label is created under parentId, which is 0 at the root.
		params.setDataLabelAdd(String.valueOf(parentId), input, editLabelType);
		apiLabel = new ApiLabel(this, 400, this,
				400, params);
		apiLabel.execute();
	}

	/**
	 * ラベルを選択
	 */
	private void decide() {
		if ("1".equals(type)) {	// コンテンツ
			Util.saveHistoryLabel("1", Integer.parseInt(labelId), pankuzu);
		} else {
			Util.saveHistoryLabel("0", Integer.parseInt(labelId), pankuzu);
		}
		// Uses the same LABEL and LABEL_ID keys that onActivityResult relays upward.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("LABEL", label);
		bundle.putString("LABEL_ID", labelId);
		// resultをセットし、戻る
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 次へ
	 * @param cpCommonData
	 */
	private void goNext(ContentPlateCommonData cpCommonData) {
        // Opens this same screen one level down. It forwards type and the current full breadcrumb,
        // and the child appends its own label to it.
        Intent intent = new Intent(this, CategoryList3Activity.class);
        intent.putExtra("SEARCH_KIND", "LABEL");
        intent.putExtra("TYPE", type);
        intent.putExtra("LABEL", cpCommonData.label);
        intent.putExtra("LABEL_ID", cpCommonData.labelId);
        intent.putExtra("PANKUZU", pankuzu);
        startActivityForResult(intent, REQ_CODE_SELECT_CATEGORY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A child returning OK makes this instance pass LABEL_ID and LABEL up and finish, so a
		// chain root → A → B closes level by level once B finishes.
		if (requestCode == REQ_CODE_SELECT_CATEGORY) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = intent.getExtras();
				Intent newIntent = new Intent();
				Bundle newBundle = new Bundle();
				// resultをセットし、戻る
				newBundle.putString("LABEL_ID", bundle.getString("LABEL_ID"));
				newBundle.putString("LABEL", bundle.getString("LABEL"));
				newIntent.putExtras(newBundle);
				setResult(RESULT_OK, newIntent);
				finish();
			}
		}
		// Called for every request code, including after this instance has finished.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void callback(int requestApiId, int requestCode, Object result) {
		// The result is routed by requestCode: 340 content list, 231 plate list, 400 add, 420 rename,
		// 430 batch update. Any other code only clears the spinner and the progress bar at the end.
		if(requestCode == 340) {
			// A null result is treated as a network failure with display code "100" under action
			// 340, so retry reloads the list.
			if(result == null) {
				showErrorDialog(getString(R.string.network_error),
						"100", 340);
			} else if(result instanceof ContentListData) {
				ContentListData clData = (ContentListData) result;

				
				try {
					// Status codes are compared as strings: "0" is success, "307" asks for login,
					// and any other code shows the server message.
					String statusCode =	Integer.toString(clData.status.getCode());
					if ("0".equals(statusCode)) {
						this.clData = clData;
						// An empty label list leaves the adapter and its click listeners
						// untouched unless the adapter was dropped, but the header is still
						// updated from the contents.
						if (categoryListAdapter == null || clData.labels != null && clData.labels.size() != 0) {
							// The list is null on the first load because only refreshList and this
							// branch create it.
							if(cpCommonDataList == null) {
								cpCommonDataList = new ArrayList<ContentPlateCommonData>();
							}
							createContentList();
						}
						createIncludeItem();
					} else if ("307".equals(statusCode)) {
						loginRequired();
					} else {
						showErrorDialog(clData.status.getMessage(), statusCode,
								340);
					}
				} catch (Exception e) {
					showErrorDialog(getString(R.string.error_get_data),
							Integer.toString(21100),
							340);
				}
				
				
			} else if (result instanceof ErrorData) {
				// A transport error shows its own message and code, still with action 340 for
				// retry.
				ErrorData errorData = (ErrorData) result;
				showErrorDialog(errorData.getMessage(),
						Integer.toString(errorData.getCode()),
						340);
			}
		} else if(requestCode == 231){
			if(result == null) {
				showErrorDialog(getString(R.string.network_error),
						"100", 231);
			} else if(result instanceof TagListData) {
				TagListData tlData = (TagListData) result;
				
				
				try {
					String statusCode =	Integer.toString(tlData.status.getCode());
					// Unlike the content branch, the response is stored before the status check,
					// so a failed response also replaces tlData.
					this.tlData = tlData;

					if ("0".equals(statusCode)) {
						// Rows are also rebuilt when only tags are present. For example, no labels
						// and three tags add no rows but still rebind the listeners and fill the
						// header.
						if (categoryListAdapter == null || tlData.labels != null && tlData.labels.size() != 0
								|| tlData.tags != null && tlData.tags.size() != 0) {
							if(cpCommonDataList == null) {
								cpCommonDataList = new ArrayList<ContentPlateCommonData>();
							}
							createTagList();
						}
						createIncludeItem();
					} else if ("307".equals(statusCode)) {
						loginRequired();
					} else {
						showErrorDialog(tlData.status.getMessage(), statusCode,
								231);
					}
				} catch (Exception e) {
					showErrorDialog(getString(R.string.error_get_data),
							Integer.toString(22100),
							231);
				}
			} else if (result instanceof ErrorData) {
				ErrorData errorData = (ErrorData) result;
				showErrorDialog(errorData.getMessage(),
						Integer.toString(errorData.getCode()),
						231);
			}
		} else if(requestCode == 400) {
			if(result == null) {
				showErrorDialog(getString(R.string.network_error),
						"100", 400);
			} else if(result instanceof LabelAddData) {
				LabelAddData addData = (LabelAddData) result;
				
				try {
					String statusCode =	Integer.toString(addData.status.getCode());
					if ("0".equals(statusCode)) {
						// On success the add row closes, the menu is redrawn and the list is
						// cleared and reloaded by type.
						labelAddMode = false;
						invalidateOptionsMenu();
						showToast(R.string.added);
						refreshList();
						if ("1".equals(type)) {
							getContentLabels();
						} else {
							getPlateLabels();
						}
					} else if ("307".equals(statusCode)) {
						loginRequired();
					} else if ("4".equals(statusCode)) {
						showErrorDialog(getString(R.string.error_label_already_exist),
								statusCode, 400);
					} else {
						showErrorDialog(addData.status.getMessage(), statusCode,
								400);
					
					}
				} catch (Exception e) {
					showErrorDialog(getString(R.string.error_get_data),
							Integer.toString(22201),
							400);
				}
			} else if (result instanceof ErrorData) {
				ErrorData errorData = (ErrorData) result;
				showErrorDialog(errorData.getMessage(),
						Integer.toString(errorData.getCode()),
						400);
			}
		} else if(requestCode == 420) {
			if(result == null) {
				// A null rename result shows its dialog under action 420, so retry runs editLabel.
				showErrorDialog(getString(R.string.network_error),
						"100", 420);
			} else if(result instanceof LabelAddData) {
				LabelAddData addData = (LabelAddData) result;
				
				try {
					String statusCode =	Integer.toString(addData.status.getCode());
					// After a rename the list is cleared and reloaded so the new name shows.
					if ("0".equals(statusCode)) {
						showToast(R.string.edit_complete);
						refreshList();
						if ("1".equals(type)) {
							getContentLabels();
						} else {
							getPlateLabels();
						}
					} else if ("307".equals(statusCode)) {
						loginRequired();
					} else {
						showErrorDialog(addData.status.getMessage(), statusCode,
								420);
					
					}
				} catch (Exception e) {
					showErrorDialog(getString(R.string.error_get_data),
							Integer.toString(22203),
							420);
				}
			} else if (result instanceof ErrorData) {
				ErrorData errorData = (ErrorData) result;
				showErrorDialog(errorData.getMessage(),
						Integer.toString(errorData.getCode()),
						420);
			}
		} else if(requestCode == 430) {
			if(result == null) {
				showErrorDialog(getString(R.string.network_error),
						"100", 430);
			} else if(result instanceof LabelAddData) {
				LabelAddData addData = (LabelAddData) result;
				
				try {
					String statusCode =	Integer.toString(addData.status.getCode());
					// A successful batch update only shows a toast; the list is not reloaded.
					if ("0".equals(statusCode)) {
						showToast(R.string.label_registered);
					} else if ("307".equals(statusCode)) {
						loginRequired();
					} else {
						showErrorDialog(addData.status.getMessage(), statusCode,
								430);
					
					}
				} catch (Exception e) {
					showErrorDialog(getString(R.string.error_get_data),
							Integer.toString(22203),
							430);
				}
			} else if (result instanceof ErrorData) {
				ErrorData errorData = (ErrorData) result;
				showErrorDialog(errorData.getMessage(),
						Integer.toString(errorData.getCode()),
						430);
			}
		}
		
		// Runs after every branch, including unknown request codes, so neither the spinner nor the
		// progress bar is left showing.
		refreshComplete();
		if(progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 選択したカテゴリの削除を確認する
	 * @param tagId
	 */
	private void showTagRemoveConfirm(final String tagId) {
		mDialog = new MessageDialog(CategoryList3Activity.this,
				getString(R.string.dialog_title_confirm),
				getString(R.string.category_delete_confirm), true);

		Button d_cancel = (Button) mDialog.findViewById(R.id.d_close_btn);
        d_cancel.setText(R.string.cancel);
        d_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // "cancel" ボタンが押された場合の処理
                mDialog.dismiss();
            }
        });

        Button d_delete = (Button) mDialog.findViewById(R.id.d_ok_btn);
        d_delete.setText(R.string.delete);
        d_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	mDialog.dismiss();
            	// Removes the key from the shared map and redraws, so other instances also see the
            	// removal when they refresh their tags.
            	TempData.selectedLabelHm.remove(tagId);
            	refreshTag();
            }
        });
		mDialog.show();
	}

	/**
	 * エラーダイアログを表示する
	 * @param message
	 * @param errorCode
	 */
	private void showErrorDialog(String message, String errorCode, final int action) {
		// The code is appended in parentheses; a network failure reads as the network-error text
		// followed by "(100)".
		mDialog = new MessageDialog(CategoryList3Activity.this,
				getString(R.string.dialog_title_confirm), message + "(" + errorCode + ")", true);

		Button d_close = (Button) mDialog.findViewById(R.id.d_close_btn);
        d_close.setText(R.string.close);
        d_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeボタンの処理
                mDialog.dismiss();
            }
        });
        // d_ok_btn, relabelled as retry, repeats the failed operation chosen by action.
        Button d_retry = (Button) mDialog.findViewById(R.id.d_ok_btn);
        d_retry.setText(R.string.retry);
        d_retry.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// retryボタンの処理
        		mDialog.dismiss();
        		// Retry is routed by action: 340 and 231 reload by type, 420 repeats the rename,
        		// 430 repeats the batch update, and any other action runs addLabel.
        		if (action == 340 || action == 231) {
        			if ("1".equals(type)) {
        				getContentLabels();
        			} else {
        				getPlateLabels();
        			}
        		} else if (action == 420) {
        			editLabel(editLabelId, editLabelName, editLabelType);
        		} else if (action == 430) {
        			batchUpdate();
        		} else {
        			addLabel();
        		}
        	}
        });
		mDialog.show();
	}

	/**
	 * カテゴリリスト（コンテンツ）を作成
	 */
	private void createContentList() {
		// Rows are appended, not replaced; refreshList provides an empty list before reloads, so
		// the list starts empty on each reload. Every row is kind 0.
		if (clData.labels != null && clData.labels.size() != 0) {
			// コンテンツ一覧
	        for (int i = 0; i < clData.labels.size(); i++) {
	        	ContentPlateCommonData cpcData = new ContentPlateCommonData();
	        	cpcData.setKind(0);
	        	cpcData.setLabel(clData.labels.get(i).label);
	        	cpcData.setLabelId(String.valueOf(clData.labels.get(i).id));
	            cpCommonDataList.add(cpcData);
	        }
		}

		if (categoryListAdapter == null) {
			categoryListAdapter = new CategoryListAdapter(this, 0, cpCommonDataList,
					true, null, true);
			categoryLv.setAdapter(categoryListAdapter);
		} else {
			categoryListAdapter.notifyDataSetChanged();
		}

		// The listeners are set again on each build; both use the row id as the index into
		// cpCommonDataList.
		categoryLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goNext(cpCommonDataList.get((int) id));
			}

		});
		categoryLv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// A long press opens the rename dialog with label type "2", the content code.
				goEditName(cpCommonDataList.get((int) id), "2");
				return true;
			}
		});
	}

	/**
	 * リストから選択する
	 * @param position
	 */
	public void selectFromList(int position) {
		final String labelId = cpCommonDataList.get(position).labelId;
		final String label = cpCommonDataList.get(position).label;
		// The history entry stores the full path: breadcrumb "Food" and label "Fruit" give "Food >
		// Fruit", and a blank breadcrumb gives just "Fruit".
		String fullLabel = "";
		if (TextUtil.stringIsNullOrBlank(pankuzu)) {
			fullLabel = label;
		} else {
			fullLabel = pankuzu + " > "+ label;
		}
		if ("1".equals(type)) {	// コンテンツ
			Util.saveHistoryLabel("1", Integer.parseInt(labelId), fullLabel);
		} else {
			Util.saveHistoryLabel("0", Integer.parseInt(labelId), fullLabel);
		}
		selectLabel(labelId, label);
	}

	/**
	 * リストヘッダーの作成
	 */
	private void createIncludeItem() {
		if ("1".equals(type)) {	// コンテンツ
			// At the root (blank labelId) the header is left as it is.
			if (TextUtil.stringIsNullOrBlank(labelId)) {
				return;
			} else {
				if (clData.contents == null || clData.contents.size() == 0) {
					// 含まれていない場合
					includeItemLay.setVisibility(View.GONE);
				} else {
					// 含まれてる場合
					includeItemLay.setVisibility(View.VISIBLE);
					// タイトル
					includeItemTitleTv.setText(R.string.include_contents_in_category);
					// リスト
					String dispSt = "";
					for (int i = 0; i < clData.contents.size(); i++) {
						// Shows at most five names, one per line with a "・" prefix; blank names
						// become the no-name text.
						if (i == 5) {
							break;
						}
						if (!"".equals(dispSt)) {
							dispSt += "\n";
						}
						String input = convertNoName(clData.contents.get(i).name);
						dispSt += "・" + input;
					}
					// A space is always appended, and the etc text is added only past five. Seven
					// contents give five lines plus " " and etc, while three give three lines and
					// a trailing space.
					dispSt += " " + ((clData.contents.size() > 5) ? getString(R.string.etc) : "");
					includeItemTv.setText(dispSt);
				}
			}
		} else {	// プレート
			if(TextUtil.stringIsNullOrBlank(labelId)) {
				return;
			} else {
				// Same header logic as for contents, but it uses the plate response's tags.
				if (tlData.tags == null || tlData.tags.size() == 0) {
					// 含まれていない場合
					includeItemLay.setVisibility(View.GONE);
				} else {
					// 含まれてる場合
					includeItemLay.setVisibility(View.VISIBLE);
					// タイトル
					includeItemTitleTv.setText(R.string.include_plates_in_category);
					// リスト
					String dispSt = "";
					for (int i = 0; i < tlData.tags.size(); i++) {
						if (i == 5) {
							break;
						}
						if (!"".equals(dispSt)) {
							dispSt += "\n";
						}
						String input = convertNoName(tlData.tags.get(i).name);
						dispSt += "・" + input;
					}
					dispSt += " " + ((tlData.tags.size() > 5) ? getString(R.string.etc) : "");
					includeItemTv.setText(dispSt);
				}
			}
		}
	}

	/**
	 * ノーネーム対応
	 * @param input
	 * @return
	 */
	private String convertNoName(String input) {
		// Null or blank names are replaced with the no-name string resource.
		if (TextUtil.stringIsNullOrBlank(input)) {
			return getString(R.string.no_name);
		} else {
			return input;
		}
	}

	/**
	 * カテゴリリスト（プレート）を作成
	 */
	private void createTagList() {
		// Builds plate rows exactly as createContentList does, from the plate response's labels.
		if (tlData.labels != null && tlData.labels.size() != 0) {
	        for (int i = 0; i < tlData.labels.size(); i++) {
	        	ContentPlateCommonData cpcData = new ContentPlateCommonData();
	        	cpcData.setKind(0);
	        	cpcData.setLabel(tlData.labels.get(i).label);
	        	cpcData.setLabelId(String.valueOf(tlData.labels.get(i).id));
	            cpCommonDataList.add(cpcData);
	        }
		}

		if (categoryListAdapter == null) {
			categoryListAdapter = new CategoryListAdapter(this, 0, cpCommonDataList,
					true, null, true);
			categoryLv.setAdapter(categoryListAdapter);
		} else {
			categoryListAdapter.notifyDataSetChanged();
		}

		categoryLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goNext(cpCommonDataList.get((int) id));
			}
		});
		categoryLv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Long-pressing a plate row renames with label type "1".
				goEditName(cpCommonDataList.get((int) id), "1");
				return true;
			}
		});
	}

	/**
	 * グループ名編集Dialogを表示
	 * @param cData
	 * @param type "1"プレート、"2"コンテンツ
	 */
	private void goEditName(final ContentPlateCommonData cData, final String type) {
		// Rows with id "0" or "-1" cannot be renamed.
		if ("0".equals(cData.labelId) || "-1".equals(cData.labelId)){
			// ラベルIDが0または-1の場合は編集ダイアログを表示しない
			return;
		} else {
			// Stops a second rename dialog from opening over one that is still showing.
			if (elnDialog != null && elnDialog.isShowing()) {
				return;
			}
			elnDialog = new EditLabelNameDialog(this, cData.label);
			elnDialog.findViewById(R.id.d_ok_btn).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A blank name leaves the dialog open with a toast; only a valid name
							// dismisses it and sends the rename.
							String name = elnDialog.getName();
							if (TextUtil.stringIsNullOrBlank(name)) {
								showToast(R.string.error_body_input_1);
								return;
							}
							elnDialog.dismiss();

							editLabel(cData.labelId, name, type);
						}
					});
			elnDialog.show();
		}
	}

	private void editLabel(String labelId, String labelName,	String type) {

        // ネットワーク接続チェック
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(getString(R.string.network_error));
            refreshComplete();
            return;
        }
        	
        // API実行チェック
        if (isApiRunning(apiLabel)) {
			refreshComplete();
        	return;
        }


		progressBar.setVisibility(View.VISIBLE);
		// パラメータクラス作成
		ApiLabel.ApiLabelParams params = new ApiLabel.ApiLabelParams();
		// Saved before the request so the retry button can repeat exactly this rename.
		editLabelId = labelId;
		editLabelName = labelName;
		editLabelType = type;
		params.setDataLabelEdit(labelId, labelName, type);
		// Request code 420 sends the response to callback's rename branch.
		apiLabel = new ApiLabel(this, 420, this,
				420, params);
		apiLabel.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// 再開チェック
		if(fromHistoryCheck()) {
			return;
		}

		// Set by returnLabelIds in any instance; it makes this one close as well.
		if (TempData.isLabelSelectedOk) {
			this.finish();
			return;
		}

		// NFC foreground dispatch is enabled only when the device has an adapter.
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this,
					mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}

		// 読み取り済みのNFCデータをクリアする
		String tmpData = TempData.readData;
		String tmpUid = TempData.readUid;
		// Leftover NFC read data is cleared only when both the data and the uid are non-blank.
		if (!TextUtil.stringIsNullOrBlank(tmpData) && !TextUtil.stringIsNullOrBlank(tmpUid)) {
			TempData.readData = "";
			TempData.readUid = "";
		}
		// Deeper instances change the shared selection, so the tags are redrawn each time this
		// screen returns to the foreground.
		refreshTag();
	}

	/**
	 * コンテンツ所属変更API
	 */
	private void batchUpdate() {

        // ネットワーク接続チェック
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            refreshComplete();
            return;
        }

        // API実行チェック
        if (isApiRunning(apiLabel)) {
			refreshComplete();
        	return;
        }

		progressBar.setVisibility(View.VISIBLE);
		// パラメータクラス作成
		ApiLabel.ApiLabelParams params = new ApiLabel.ApiLabelParams();
		// Sends the current labelId with targetIds; the response returns to callback under request
		// code 430.
		params.setDataBatchUpdate(labelId, targetIds);
		apiLabel = new ApiLabel(this, 430, this,
				430, params);
		apiLabel.execute();
	}

	/**
	 * インテント情報を取得する
	 */
    private void getIntentInfo() {
    	Bundle bd = getIntent().getExtras();
		// Without extras the screen is finished.
		if(bd == null) {
			finish();
			return;
		}

		searchKind = bd.getString("SEARCH_KIND");
		pankuzu = bd.getString("PANKUZU");
		type = bd.getString("TYPE");
		label = bd.getString("LABEL");
		labelId = bd.getString("LABEL_ID");

		// Blank, null or unparsable ids all give parent 0, so label adds and history filtering
		// then work at root level.
		if (TextUtil.stringIsNullOrBlank(labelId)) {
			parentId = 0;
		} else {
			try {
				parentId = Integer.parseInt(labelId);
			}
			catch(Exception e) {
				parentId = 0;
			}
		}
    }

	/**
	 * パンくずをセット
	 */
	private void setPankuzu() {
		// With no label the no-title text is shown and pankuzu keeps the value passed in.
		if (TextUtil.stringIsNullOrBlank(label)) {
			pankuzuTv.setText(R.string.category_notitle);
			return;
		}

		if (TextUtil.stringIsNullOrBlank(pankuzu)) {
			pankuzu = label;
		} else {
			// Appends with " > ": "Food" plus "Fruit" gives "Food > Fruit".
			pankuzu = pankuzu + " > " + label;
		}
		pankuzuTv.setText(pankuzu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// invalidateOptionsMenu brings the code back here. In add mode the menu stays empty;
		// otherwise it is inflated and add_lay is hidden again.
		menu.clear();
		if (!labelAddMode) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_select_category, menu);
			findViewById(R.id.add_lay).setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// In add mode, home closes the add row and keyboard instead of leaving the screen.
			if (labelAddMode) {
				findViewById(R.id.add_lay).setVisibility(View.GONE);
				labelAddMode = false;
				closeKeyboard(categoryEt);
				invalidateOptionsMenu();
			} else {
				finish();
			}
			break;
		case R.id.menu_add_category:
			// Opening the add row focuses the field and shows the keyboard before the menu is
			// cleared.
			findViewById(R.id.add_lay).setVisibility(View.VISIBLE);
			categoryEt.requestFocus();
			showKeyboard(categoryEt);
			labelAddMode = true;
			invalidateOptionsMenu();
			break;
		default:
			break;
		}
		return true;
	}
	@Override
	public void onRefresh() {
		// Clears the current rows first so the reload starts from an empty list and a new adapter.
		refreshList();
		if ("1".equals(type)) {
			getContentLabels();
		} else {
			getPlateLabels();
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors the home button, except that it does not close the keyboard itself.
		if (labelAddMode) {
			findViewById(R.id.add_lay).setVisibility(View.GONE);
			labelAddMode = false;
			invalidateOptionsMenu();
		} else {
			finish();
		}
	}

    public class CategoryObj {
        public int id;
        public String name;
    }

    /**
     * One entry per recent-history tag, holding the id and name a tag tap selects.
     */
    public class RecentCategoryObj {
        public int id;
        public String name;
    }

    /**
     * 履歴作成
     */
    private void createHistory() {
    	recentTagGroup = (CustomTagView) findViewById(R.id.recent_tag_group);

    	recentTagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {

			@Override
			public void onTagClick(Tag tag, int position) {
				// Position indexes recentCategoryList, which is filled in the same order the loop
				// adds tags.
				String labelId = String.valueOf(recentCategoryList .get(position).id);
				String label = recentCategoryList .get(position).name;
				selectLabel(labelId, label);
			}
		});

	   	Gson gson = new Gson();
	   	if ("1".equals(type)) {
		   	String jsonString = CommonPrefs.getContentSearchHistoryAll();
		   	// An empty stored history hides the recent row.
		   	if("".equals(jsonString)) {
		   		recentTagGroup.setVisibility(View.GONE);
		   		return;
		   	}
			HistoryContentData histData = gson.fromJson(jsonString, HistoryContentData.class);
			if(histData == null) {
				return;
			}

	        try {
	        	// History is stored per user and looked up by the current user id; a missing entry
	        	// leaves the row empty.
	        	HistoryContentData.Hist hist = histData.histDataHm.get(CommonPrefs.getUserId());
				if(hist == null) {
					return;
				}
				// category設定
				Iterator<Integer> it = hist.categoryHm.keySet().iterator();
				while (it.hasNext()) {
	                int id = it.next();
	                // The current category and id 0 are skipped, so the recent row never offers
	                // the level being viewed or the root.
	                if (id == parentId ) {
	                	continue;
	                }
	                if (id == 0){
	                	continue;
	                }
	    			String name = hist.categoryHm.get(id);
					Tag tag = Util.getDefaultTag(CategoryList3Activity.this, name);
					recentTagGroup.addTag(tag);
					RecentCategoryObj obj = new RecentCategoryObj();
					obj.id = id;
					obj.name = name;
					recentCategoryList.add(obj);
				}
	        } catch (Exception e) {
	            // do nothing
	        }

	   	} else {
		   	// The plate branch reads tag search history but otherwise fills the recent row exactly
		   	// like the content branch.
		   	String jsonString = CommonPrefs.getTagSearchHistoryAll();
		   	if("".equals(jsonString)) {
		   		recentTagGroup.setVisibility(View.GONE);
		   		return;
		   	}
			HistoryTagData histData = gson.fromJson(jsonString, HistoryTagData.class);
			if(histData == null) {
				return;
			}

	        try {
	        	HistoryTagData.Hist hist = histData.histDataHm.get(CommonPrefs.getUserId());
				if(hist == null) {
					return;
				}
				// category設定
				Iterator<Integer> it = hist.categoryHm.keySet().iterator();
				while (it.hasNext()) {
	                int id = it.next();
	                // Same skipping rule as for contents: the current parent and id 0 are left
	                // out.
	                if (id == parentId ) {
	                	continue;
	                }
	                if (id == 0){
	                	continue;
	                }
	    			String name = hist.categoryHm.get(id);
					Tag tag = Util.getDefaultTag(CategoryList3Activity.this, name);
					recentTagGroup.addTag(tag);
					RecentCategoryObj obj = new RecentCategoryObj();
					obj.id = id;
					obj.name = name;
					recentCategoryList.add(obj);
				}
	        } catch (Exception e) {
	            // do nothing
	        }
	   	}
    }
}
