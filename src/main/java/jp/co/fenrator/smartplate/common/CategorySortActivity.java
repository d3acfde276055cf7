/*
 * Shows the child categories of one category in a drag-sortable list and sends sort or move
 * requests for a category to the server. onCreate reads the extras, and onResume clears the list
 * and fetches the children: through the bookmark-list API when type is "1", otherwise through the
 * tag-list API. callback turns each response into ContentPlateCommonData rows in cpCommonDataList,
 * which the adapter displays and edits in place. Dropping a row, or tapping the here button in
 * move mode, opens a confirm dialog whose OK runs moveExec; a successful move response reloads the
 * list. In move mode a tapped row opens this screen again one level deeper, and a RESULT_OK from a
 * child is passed up the chain.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiLabel;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.ContentListData;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.LabelAddData;
import jp.co.fenrator.smartplate.base.model.TagListData;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class CategorySortActivity extends BaseCustomActivity implements
		View.OnClickListener, ApiCallback {

	private TextView pankuzuTv;
	/**
	 * Backing list of categorySortListAdapter: adapter remove and insert reorder this same list,
	 * and item clicks index into it.
	 */
	private List<ContentPlateCommonData> cpCommonDataList;

	private ApiBookmark apiBookmark;
	private ApiTag apiTag;
	private ApiLabel apiLabel;

	/**
	 * The category whose children are listed; labelId is sent as the parent to both list APIs and
	 * is parsed into parentId.
	 */
	private String label = "";
	private String labelId = "";
	private String pankuzu;
	private String type;
	private ContentListData clData;
	private TagListData tlData;

	/**
	 * The category being moved; drop overwrites movingLabelId with the dragged row's id before the
	 * move request.
	 */
	private String movingPankuzu;
	private String movingLabel;
	private String movingLabelId;

	private DragSortListView categoryLv;
	private DragSortController mController;
	private CategorySortListAdapter categorySortListAdapter;

	public final static String INTENT_KEY_MOVING_PANKUZU = "moving_pankuzu";
	public final static String INTENT_KEY_MOVING_LABEL = "moving_label";
	public final static String INTENT_KEY_MOVING_LABEL_ID = "moving_label_id";
	public final static String INTENT_KEY_PARENT_LABEL_ID = "parent_label_id";
	public final static String INTENT_KEY_FIRST_PARENT_LABEL_ID = "first_parent_label_id";
	public final static String INTENT_KEY_IS_MOVE_MODE = "is_move_mode";

	/**
	 * Request code for child screens opened by goNext; onActivityResult matches it to relay the
	 * picked label.
	 */
	private final int REQ_CODE_SELECT_CATEGORY = 1114;

	private String order = "cdate";
	private String direction = "descend";

	/**
	 * parentId is labelId as a number, 0 when blank or not numeric. firstParentId is the category
	 * a move started from. aboveLabelId is the id of the row just above a drop, or "0" at the top.
	 */
	private int parentId = 0;
	private int firstParentId = 0;
	private boolean isMoveMode = false;
	private String aboveLabelId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 起動完了
		startUp();
		// NFCインテント処理のキャッチ
		setPending();
		// 前画面からの引き継ぎ情報
		getIntentInfo();

		setContentView(R.layout.category_sort_list);

		findViews();
		setBroadcast();
	}

	private void findViews() {
		// 共通
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// The controller starts drags from the row's drag handle; onDrop sends each reorder to the
		// confirm dialog.
		categoryLv = (DragSortListView) findViewById(R.id.category_lv);
		mController = buildController(categoryLv);
		categoryLv.setFloatViewManager(mController);
		categoryLv.setOnTouchListener(mController);
		categoryLv.setDragEnabled(true);
		categoryLv.setDropListener(onDrop);
		categoryLv.setRemoveListener(onRemove);
		pankuzuTv = (TextView) findViewById(R.id.pankuzu_tv);

		// Move mode shows the confirm button and titles the bar with the category being moved.
		if (isMoveMode) {
			findViewById(R.id.here_ok_bt).setVisibility(View.VISIBLE);
			findViewById(R.id.here_ok_bt).setOnClickListener(this);
			setActionbarTitle(movingLabel);
		} else {
			findViewById(R.id.here_ok_bt).setVisibility(View.GONE);
		}
		// Appends this screen's label to the path received from the previous screen.
		setPankuzu();
	}

	private void refreshList() {
		if (!NetworkUtil.isNetworkConnected(CategorySortActivity.this)) {
			showToast(getString(R.string.network_error));
			return;
		}
		// A new empty list plus a null adapter makes the next createContentList or createTagList
		// build a fresh adapter on this list, instead of notifying one bound to the old list.
		cpCommonDataList = new ArrayList<ContentPlateCommonData>();
		categorySortListAdapter = null;

	}

	/**
	 * ブックマークリスト取得API
	 */
	private void getContentLabels() {
		if (!NetworkUtil.isNetworkConnected(CategorySortActivity.this)) {
			showToast(getString(R.string.network_error));
			return;
		}
		// Only one bookmark-list request runs at a time; a second call while one is running does
		// nothing.
		if (isApiRunning(apiBookmark)) {
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();
		params.setDataContentListGet(labelId, "", "0", "1", order, direction);

		// 340 is the request code that callback and the retry button use to recognise this
		// request.
		this.apiBookmark = new ApiBookmark(this,
				340, this,
				340, params);
		this.apiBookmark.execute();
	}

	/**
	 * タグリスト取得API
	 */
	private void getPlateLabels() {
		if (!NetworkUtil.isNetworkConnected(CategorySortActivity.this)) {
			showToast(getString(R.string.network_error));
			return;
		}
		// Same single-request guard as getContentLabels; 231 identifies the tag-list response in
		// callback.
		if (isApiRunning(apiTag)) {
			return;
		}

		progressBar.setVisibility(View.VISIBLE);
		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
		params.setDataTagListGet(labelId, "", "0", "1", order, direction);
		this.apiTag = new ApiTag(this, 231, this,
				231, params);
		this.apiTag.execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.here_ok_bt:
			showMoveDialog();
			break;
		}
	}

	private void goNext(ContentPlateCommonData obj) {

		// The category being moved cannot be opened as a target, so the move can't go into itself.
		if (obj.labelId.equals(movingLabelId)) {
			showToast(R.string.can_not_choose);
			return;
		}
		Intent intent = new Intent(this, CategorySortActivity.class);
		intent.putExtra("SEARCH_KIND", "LABEL");
		intent.putExtra("TYPE", type);
		intent.putExtra("LABEL", obj.label);
		intent.putExtra("LABEL_ID", obj.labelId);
		intent.putExtra("PANKUZU", pankuzu);
		intent.putExtra("is_move_mode", isMoveMode);
		intent.putExtra("moving_pankuzu", movingPankuzu);
		intent.putExtra("moving_label", movingLabel);
		intent.putExtra("moving_label_id", movingLabelId);
		intent.putExtra("parent_label_id", obj.labelId);

		// Started for a result, so a choice made deeper in the chain comes back through
		// onActivityResult.
		startActivityForResult(intent, REQ_CODE_SELECT_CATEGORY);

	}

	private ContentPlateCommonData movingObj;

	private int moveFrom;
	private int moveTo;

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			// Dropping a row at its own position changes nothing, so no dialog is shown.
			if (from != to) {
				movingLabelId = categorySortListAdapter.getItem(from).labelId;
				movingObj = categorySortListAdapter.getItem(from);

				System.out.println("movingLabelId : " + movingLabelId + "   "
								+ movingObj.label);
				// The row is moved on screen at once; Close in the confirm dialog puts it back at
				// moveFrom.
				categorySortListAdapter.remove(movingObj);
				categorySortListAdapter.insert(movingObj,
						to);

				moveFrom = from;
				moveTo = to;

				// 移動先の一つ上の項目（先頭なら"0"）
				int aboveId = moveTo - 1;
				try {
					aboveLabelId = categorySortListAdapter.getItem(aboveId).labelId;
				} catch (Exception e) {
					aboveLabelId = "0";
				}
				showMoveDialog();
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Removes the row only from the adapter and its list. buildController turns fling
			// removal off.
			categorySortListAdapter
					.remove(categorySortListAdapter.getItem(which));
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQ_CODE_SELECT_CATEGORY:
			// Passes the child's LABEL_ID and LABEL up as this screen's own result and closes it,
			// so a pick several levels deep unwinds the whole chain.
			if (resultCode == RESULT_OK) {

				Bundle extras = data.getExtras();
				Intent result = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("LABEL_ID", extras.getString("LABEL_ID"));
				bundle.putString("LABEL", extras.getString("LABEL"));
				result.putExtras(bundle);
				setResult(RESULT_OK, result);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void callback(int statusCode, int requestCode, Object result) {
		// 340 is the bookmark list, 231 is the tag list and 440 is the label move. The codes must
		// match the ones given to the API constructors.
		if (requestCode == 340) {
			if (result == null) {
				 showErrorDialog(getString(R.string.network_error),
				 "100",
				 340);

			} else if (result instanceof ContentListData) {
				ContentListData data = (ContentListData) result;
				try {
					String code = Integer.toString(data.status.getCode());
					// Status 0 is success, 307 sends the user to login, and any other status shows
					// the server message with its code.
					if ("0".equals(code)) {
						clData = data;
						// An empty result adds no rows; onResume or refreshList has already
						// cleared the list.
						if (data.labels == null || data.labels.size() == 0) {
						} else {
							if (cpCommonDataList == null) {
								cpCommonDataList = new ArrayList<ContentPlateCommonData>();
							}
							createContentList();
						}
					} else if ("307".equals(code)) {
						loginRequired();
					} else {
						showErrorDialog(data.status.getMessage(), code,
								340);
					}
				} catch (Exception e) {
					// A failure while reading the response, such as a missing status, is shown
					// with code 21100.
					showErrorDialog(getString(R.string.error_get_data),
							Integer.toString(21100),
							340);
				}
			} else if (result instanceof ErrorData) {
				ErrorData errorData = (ErrorData) result;
				showErrorDialog(errorData.getMessage(),
						Integer.toString(errorData.getCode()),
						340);
			}
		} else if (requestCode == 231) {
			if (result == null) {
				showErrorDialog(getString(R.string.network_error),
						"100",
						231);
			} else if (result instanceof TagListData) {
				TagListData data = (TagListData) result;
				try {
					String code = Integer.toString(data.status.getCode());
					// tlData is stored before the status check, but createTagList runs only on
					// status 0.
					tlData = data;
					if ("0".equals(code)) {
						// The list is built when either labels or tags are present. createTagList
						// reads only labels, so a result with tags and no labels builds the
						// adapter with no rows.
						if ((data.labels == null || data.labels.size() == 0)
								&& (data.tags == null || data.tags.size() == 0)) {
						} else {
							if (cpCommonDataList == null) {
								cpCommonDataList = new ArrayList<ContentPlateCommonData>();
							}
							createTagList();
						}
					} else if ("307".equals(code)) {
						loginRequired();
					} else {
						showErrorDialog(data.status.getMessage(), code,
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
		} else if (requestCode == 440) {
			if (result == null) {
				// The move request uses process ids 400 and 420, which match neither list code, so
				// Retry in the error dialog runs moveExec again.
				showErrorDialog(getString(R.string.network_error),
						"100",
						400);
			} else if (result instanceof LabelAddData) {
				LabelAddData data = (LabelAddData) result;
				try {
					String code = Integer.toString(data.status.getCode());
					if ("0".equals(code)) {
						/* 編集完了 */
						showToast(R.string.edit_complete);
						// Set for every screen: move-mode screens close in onResume when it is
						// true.
						TempData.isLabelMoved = true;
						// Clears the list and adapter, then refetches the children so the new
						// order comes from the server.
						refreshList();

						if ("1".equals(type)) {
							getContentLabels();
						} else {
							getPlateLabels();
						}

					} else if ("307".equals(code)) {
						loginRequired();
					} else {
						showErrorDialog(data.status.getMessage(), code,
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
		}

		// Hides the progress bar after every response, success or error.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * エラーダイアログを表示する
	 * 
	 * @param message
	 * @param code
	 * @param processId
	 */
	private void showErrorDialog(String message, String code, int processId) {

		// The code is appended in parentheses, for example a network failure reads "message(100)".
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
				message + "(" + code + ")", true);

		// Closeボタン
		Button dCloseBtn = (Button) mDialog
				.findViewById(R.id.d_close_btn);
		dCloseBtn.setText(R.string.close);
		dCloseBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		// OKボタン
		Button dOkBtn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		dOkBtn.setText(R.string.retry);
		// The retry button repeats the request that failed.
		dOkBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// 340 repeats the bookmark list, 231 the tag list, and any other id (400, 420)
				// repeats moveExec.
				if (processId == 340) {
					getContentLabels();
				} else if (processId == 231) {
					getPlateLabels();
				} else {
					moveExec();
				}
			}
		});
		mDialog.show();
	}

	private void createContentList() {

		// Rows are appended, not replaced; the callers clear cpCommonDataList first.
		if (clData.labels == null || clData.labels.size() == 0) {
		} else {
			for (int i = 0; i < clData.labels.size(); i++) {
				ContentPlateCommonData obj = new ContentPlateCommonData();
				obj.setKind(0);
				obj.setLabel(clData.labels.get(i).label);
				obj.setLabelId(String.valueOf(clData.labels.get(i).id));
				cpCommonDataList.add(obj);
			}
		}

		// The adapter is created once per list; later loads only notify it because it shares
		// cpCommonDataList.
		if (categorySortListAdapter == null) {
			categorySortListAdapter = new CategorySortListAdapter(this, 0,
					cpCommonDataList, isMoveMode);
			categoryLv.setAdapter(categorySortListAdapter);
		} else {
			categorySortListAdapter.notifyDataSetChanged();
		}

		categoryLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterview,
							View view, int i, long id) {

						// The item id is used as the index into cpCommonDataList, the list the
						// adapter shows.
						goNext(cpCommonDataList.get((int) id));
					}
				});
	}

	private void createTagList() {

		// Same as createContentList but built from the tag-list response; only its labels become
		// rows.
		if (tlData.labels == null || tlData.labels.size() == 0) {
		} else {
			for (int i = 0; i < tlData.labels.size(); i++) {
				ContentPlateCommonData obj = new ContentPlateCommonData();
				obj.setKind(0);
				obj.setLabel(tlData.labels.get(i).label);
				obj.setLabelId(String.valueOf(tlData.labels.get(i).id));
				cpCommonDataList.add(obj);
			}
		}

		if (categorySortListAdapter == null) {
			categorySortListAdapter = new CategorySortListAdapter(this, 0,
					cpCommonDataList, isMoveMode);
			categoryLv.setAdapter(categorySortListAdapter);
		} else {
			categorySortListAdapter.notifyDataSetChanged();
		}

		categoryLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterview,
							View view, int i, long id) {

						goNext(cpCommonDataList.get((int) id));
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// When fromHistoryCheck returns true, the rest of resume, including the list fetch, is
		// skipped.
		if (fromHistoryCheck()) {
			return;
		}
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);
		}

		String nData = TempData.readData;
		String uid = TempData.readUid;
		// NFC data read while this screen is open is discarded here.
		if (!TextUtil.stringIsNullOrBlank(nData)
				&& !TextUtil.stringIsNullOrBlank(uid)) {
			TempData.readData = "";
			TempData.readUid = "";
		}
		// After a successful move, every move-mode screen closes as it resumes, unwinding the
		// stack of move screens.
		if (TempData.isLabelMoved && isMoveMode) {
			this.finish();
		} else {
			// Clears the old rows so the fetch below does not append to them.
			if (cpCommonDataList != null) {
				cpCommonDataList.clear();
				if (categorySortListAdapter != null) {
					categorySortListAdapter.notifyDataSetChanged();
				}
			}
			if ("1".equals(type)) {
				// ブックマークリスト取得APIで選択中のカテゴリの下の情報を取得してくる
				getContentLabels();
			} else {
				// タグリスト取得APIで選択中のカテゴリの下の情報を取得してくる
				getPlateLabels();
			}
		}
	}

	private void getIntentInfo() {
		// 画面遷移時の情報を取得
		Bundle extras = getIntent().getExtras();

		// With no extras the screen finishes, but onCreate still runs to the end with default
		// field values.
		if (extras == null) {
			this.finish();
		} else {

			pankuzu = extras.getString("PANKUZU");
			movingPankuzu = extras.getString("moving_pankuzu");
			movingLabel = extras.getString("moving_label");
			movingLabelId = extras.getString("moving_label_id");
			type = extras.getString("TYPE");
			label = extras.getString("LABEL");
			labelId = extras.getString("LABEL_ID");

			// Missing extras read as false and 0, so a plain sort screen has firstParentId 0.
			isMoveMode = extras.getBoolean("is_move_mode");
			firstParentId = extras.getInt("first_parent_label_id");
			// For example "12" gives parentId 12, while "" or "abc" gives 0, the top level.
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
	}

	/**
	 * Called by the adapter's move button with the row position; opens a move-mode screen for that
	 * row's category.
	 */
	public void move(int index) {

		// A flag left by an earlier sort or move would close the new move screen at once
		TempData.isLabelMoved = false;
		Intent intent = new Intent(this, CategorySortActivity.class);
		intent.putExtra("is_move_mode", true);

		String movingLabel = categorySortListAdapter.getItem(index).label;
		String movnigLabelId = categorySortListAdapter.getItem(index).labelId;
		intent.putExtra("TYPE", type);
		intent.putExtra("moving_pankuzu", movingPankuzu);
		intent.putExtra("moving_label", movingLabel);
		intent.putExtra("moving_label_id", movnigLabelId);
		// The current category becomes firstParentId on the new screen, so showMoveDialog refuses
		// moving the category back into the parent it is already in. A non-numeric id leaves 0.
		int firstId = 0;
		try {
			firstId = Integer.parseInt(labelId);
		} catch (Exception e) {

		}
		intent.putExtra("first_parent_label_id", firstId);
		// An empty LABEL_ID makes the new screen start at the top level, with parentId 0. No LABEL
		// is passed, so its path shows "-".
		intent.putExtra("LABEL_ID", "");
		startActivity(intent);
	}

	private void setPankuzu() {
		// For example, pankuzu "A" with label "B" becomes "A > B". goNext passes the result on, so
		// each level adds one segment. A blank label shows "-" and leaves pankuzu unchanged.
		if (TextUtil.stringIsNullOrBlank(label)) {
			pankuzuTv.setText("-");
		} else {
			if (TextUtil.stringIsNullOrBlank(pankuzu)) {
				pankuzu = label;
			} else {
				pankuzu += " > " + label;
			}
			pankuzuTv.setText(pankuzu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			this.finish();
			break;
		}
		// Returns true for every item, not only Home.
		return true;
	}

	/**
	 * このカテゴリへ移動しますダイアログ
	 */
	private void showMoveDialog() {

		// In move mode, the category the move started from is refused as a target. The check
		// applies only in move mode, never to a reorder.
		if (parentId == firstParentId && isMoveMode) {
			showToast(R.string.can_not_move);
			return;
		}

		mDialog = new MessageDialog(this,
				getString(R.string.dialog_title_confirm),
				getString(R.string.move_confirm), true);

		// Closeボタン
		Button dCloseBtn = (Button) mDialog.findViewById(R.id.d_close_btn);
		dCloseBtn.setText(R.string.close);
		dCloseBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close after a drag in sort mode puts the row back at its original position. In
				// move mode nothing was reordered.
				if (!isMoveMode) {
					categorySortListAdapter.remove(movingObj);
					categorySortListAdapter.insert(movingObj,
							moveFrom);
				}
				mDialog.dismiss();
			}
		});

		// OKボタン
		Button dOkBtn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		dOkBtn.setText(R.string.ok);
		dOkBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the move; the list refreshes when callback receives request 440.
				moveExec();
				mDialog.dismiss();

			}
		});

		mDialog.show();
	}

	private void moveExec() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}
		// 通信中か確認
		if (isApiRunning(this.apiLabel)) {
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// Type "0" gives object type "1"; any other type gives "2".
		String objType = "0".equals(type) ? "1" : "2";

		ApiLabel.ApiLabelParams params = new ApiLabel.ApiLabelParams();
		// This local shadows the moveTo field: "1" is a reorder within the list and "2" is a move
		// into the shown category.
		String moveTo = "1";
		if (isMoveMode) {
			moveTo = "2";
		}
		// Sends the moving id, the id of the row above it ("0" when none), and the shown category
		// as the parent.
		params.setDataSortLabel(movingLabelId, aboveLabelId,
				String.valueOf(parentId), moveTo, objType);

		this.apiLabel = new ApiLabel(this, 440,
				this, 440, params);
		this.apiLabel.execute();

	}

	/**
	 * A drag starts when the drag handle is pressed; fling removal is turned off, so only sorting
	 * is active.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		return controller;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu stays empty.
		return true;
	}

}
