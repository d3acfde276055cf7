/*
 * Screen that turns shared data (a URL, a name and optional labels from the launching intent) into
 * a bookmark that can be saved, written to an NFC plate or linked to a chosen plate. The label
 * choice lives in cpCommonDataList, which the tag chips in tagGroup mirror by index; a trailing "
 * + " chip opens the label picker. Label picking goes through CategoryList3Activity and TempData:
 * goSelectLabel fills TempData.selectedLabelHm, and onResume rebuilds the list through setCategory
 * once TempData.isLabelSelectedOk is set. Saving goes through ApiBookmark, the NFC path through
 * TapOrScan2, and the plate path through TagListActivity and then RelationActivity. In cloud mode,
 * onResume refreshes the account power through ApiAccount, and every action is refused for
 * browse-only or non-manager accounts.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiAccount;
import jp.co.fenrator.smartplate.api.ApiBookmark;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.BookmarkPutData;
import jp.co.fenrator.smartplate.base.model.ContentPlateCommonData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.UserInfoData;
import jp.co.fenrator.smartplate.common.AccountUtil;
import jp.co.fenrator.smartplate.common.CategoryList3Activity;
import jp.co.fenrator.smartplate.common.CategoryListListener;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.CustomTagView;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.common.TapOrScan2;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.UrlEditText;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.WebInfoListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.tag.TagListActivity;

public class ContentRegistActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request code handled by onActivityResult's label-result branch; 490 and 491 tag the plate
	 * picker and the link screen.
	 */
	private final int REQ_CODE_SELECT_CATEGORY = 1114;
	private final int REQ_CODE_PLATE_SELECT = 490;
	private final int REQ_CODE_LINK = 491;

	private ProgressBar progressBar;

	/**
	 * Raw values from the launching intent; bookmarkLabelIds is comma-separated and index-aligned
	 * with labelNamesArray.
	 */
	public String bookmarkName;
	public String bookmarkLabel;
	public String bookmarkLabelIds;
	private String bookmarkUrl;
	private UrlEditText bookmarkUrlEt;

	private EditText bmNameEt;
	private TextView pageTitleTv;
	private CustomTagView tagGroup;

	private ApiBookmark apiBookmark;
	private ApiAccount userInfo;

	private ListView confirmLv;
	private Button nameSetBt;

	/**
	 * Set while the label or plate picker is open so onUserLeaveHint does not finish this screen;
	 * onResume clears both.
	 */
	private boolean selectLabelFlg = false;
	private boolean selectPlateFlg = false;
	private String nameStr;
	/**
	 * Label ids sent with save, link and NFC requests, rebuilt from cpCommonDataList or from
	 * TempData.selectedLabelHm.
	 */
	private String[] labelIdArray;
	private String[] labelNamesArray;

	/**
	 * Id of the label being replaced by the next picker result; empty means a new label is added
	 * instead.
	 */
	private String editCategory; // 更新対象のラベル

	private boolean isCloudManager = false;

	private MergeAdapter mergeAdapter;
	/**
	 * Entries with label id "0" are the "add" placeholder, not real labels, and are skipped
	 * wherever ids are collected.
	 */
	private List<ContentPlateCommonData> cpCommonDataList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// getIntentInfo must run before findViews, which fills the URL and name fields from the
		// intent values.
		startUp();

		cancelNfc();

		getIntentInfo();

		setContentView(R.layout.content_regist_fragment);

		findViews();

		// Runs after findViews because it needs tagGroup and replaces the placeholder chip that
		// findViews added.
		setShareData();

		setBroadcast();

		// Cleared on entry so only a value set after this screen opened makes onResume close it.
		RefreshFlags.share = false;

		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_share));
	}

	@Override
	public void onResume() {
		super.onResume();

		if (fromHistoryCheck()) {
			return;
		}

		selectLabelFlg = false;
		selectPlateFlg = false;

		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}
		if (TempData.isLabelSelectedOk) {
			TempData.isLabelSelectedOk = false;
			setCategory();
		}

		// The flag is reset before finishing so it acts once.
		if (RefreshFlags.share) {
			RefreshFlags.share = false;
			finish();
		}

		checkUserInfo();
	}

	/**
	 * Only runs in cloud mode. It stores the account power that AccountUtil's manager checks may
	 * read, and it marks the account as non-manager while the request is still running or when
	 * offline.
	 */
	private void checkUserInfo() {
		if (Util.isCloudMode()) {
			if (isApiRunning(userInfo)) {
				isCloudManager = false;
				return;
			} else {
				if (NetworkUtil.isNetworkConnected(ContentRegistActivity.this)) {
					progressBar.setVisibility(View.VISIBLE);

					// 540 is both the request code and the call id; the callback does not inspect
					// it.
					userInfo = new ApiAccount(ContentRegistActivity.this, 540, new ApiCallback() {

						@Override
						public void callback(int statusCode, int requestCode, Object result) {

							// A null result hides the progress bar and returns.
							if (result == null) {
								progressBar.setVisibility(View.GONE);
								return;
							}

							if (result instanceof UserInfoData) {
								UserInfoData data = (UserInfoData) result;
								if (data.status != null) {
									// The account power is stored only when the status code is 0;
									// other codes and ErrorData just hide the progress bar.
									if ("0".equals(Integer.toString(data.status.getCode()))) {
										checkUserInfo(data);
									}
								}
							} else if (result instanceof ErrorData) {
							}

							progressBar.setVisibility(View.GONE);
						}
					}, 540, new ApiAccount.ApiAccountParams());
					userInfo.execute();
				} else {
					isCloudManager = false;
					showToast(R.string.network_error_0);
					return;
				}
			}
		}
	}

	private void checkUserInfo(UserInfoData data) {
		UserInfoData.UserDetail user = data.user;

		int power = user.power;

		CommonPrefs.getAccountPower();
		CommonPrefs.setAccountPower(power);
	}

	/**
	 * Finishes the screen when the user leaves it, unless one of this screen's own pickers caused
	 * the leave.
	 */
	@Override
	public void onUserLeaveHint() {
		if (!selectLabelFlg && !selectPlateFlg) {
			finish();
		}
	}

	private void findViews() {
// ==========================================================================================
// tool bar
// ==========================================================================================
		this.mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

// ==========================================================================================
// common
// ==========================================================================================
		this.progressBar = findViewById(android.R.id.empty);

// ==========================================================================================
// share
// ==========================================================================================
		bookmarkUrlEt = findViewById(R.id.bookmark_url_et);
		bookmarkUrlEt.setText(bookmarkUrl);
		final ProgressBar progress_bar = findViewById(R.id.progressbar);
		// One-shot title lookup: the first result fills the name field, or shows a toast if it
		// fails and the intent gave no name. firstFlg then blocks later results and the listener
		// is removed.
		bookmarkUrlEt.setWebInfoListener(this, new WebInfoListener() {
			@Override
			public void returnTitle(boolean result, String title) {
				if (firstFlg) {
					if (result) {
						bmNameEt.setText(title);
					} else {
						if (TextUtil.stringIsNullOrBlank(bookmarkName)) {
							showToast(R.string.error_get_page_title);
						}
					}
					firstFlg = false;
					bookmarkUrlEt.removeWebInfoListener();
				}
			}
		}, progress_bar);
		bookmarkUrlEt.loadUrl(bookmarkUrl);

		bmNameEt = findViewById(R.id.bookmark_name_et);
		bmNameEt.setText(bookmarkName);

		findViewById(R.id.add_bookmark_bt).setOnClickListener(this);

		findViewById(R.id.bm_menu_nfc_bt).setOnClickListener(this);

		findViewById(R.id.bm_menu_select_plate_bt).setOnClickListener(this);

		pageTitleTv = findViewById(R.id.page_title_tv);
		nameSetBt = findViewById(R.id.name_set_bt);
		nameSetBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bmNameEt.setText(pageTitleTv.getText().toString());
			}
		});

		tagGroup = findViewById(R.id.tag_group);
		tagGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
			@Override
			public void onTagClick(Tag tag, int position) {
				goSelectLabel();
			}
		});
		tagGroup.setOnTagLongClickListener(new TagView.OnTagLongClickListener() {
			@Override
			public void onTagLongClick(Tag tag, int position) {
				// Ignores long clicks on the placeholder and on chip positions past the list;
				// after setCategory the trailing " + " chip has no list entry, so its position
				// equals the list size.
				if (position >= cpCommonDataList.size() || "0".equals(cpCommonDataList.get(position).getLabelId())) {
					return;
				}

				deleteLabelConfirm(cpCommonDataList.get(position).getLabelId());
			}
		});

		Tag defaultTag = Util.getDefaultTag(this, " + ");
		tagGroup.addTag(defaultTag);
	}

	/**
	 * Builds the initial labels from the intent. For example, ids "5,0,7" with names [A, x, B]
	 * give entries 5/A and 7/B plus the placeholder. Names are read with the same index i, so
	 * skipping "0" keeps them aligned.
	 */
	private void setShareData() {
		mergeAdapter = new MergeAdapter();
		confirmLv = findViewById(android.R.id.list);
		tagGroup.removeAll();

		if (!TextUtil.stringIsNullOrBlank(bookmarkLabelIds)) {
			String[] tmp = bookmarkLabelIds.split(",");

			for (int i = 0; i < tmp.length; i++) {
				String labelId = tmp[i];
				if ("0".equals(labelId)) {
					continue;
				}

				ContentPlateCommonData cpCommonData = new ContentPlateCommonData();
				cpCommonData.setKind(0);
				cpCommonData.setLabelId(labelId);
				cpCommonData.setLabel(labelNamesArray[i]);
				tagGroup.addTag(Util.getDefaultTag(this, labelNamesArray[i]));
				cpCommonDataList.add(cpCommonData);
			}
			updateLabelIdArray();
		}

		ContentPlateCommonData labelCpCommonData = new ContentPlateCommonData();
		labelCpCommonData.setKind(3);
		labelCpCommonData.setLabelId("0");
		cpCommonDataList.add(labelCpCommonData);
		tagGroup.addTag(Util.getDefaultTag(this, " + "));

		// mergeAdapter gets no pieces here, so the list starts empty.
		confirmLv.setAdapter(mergeAdapter);

		confirmLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				if (adapterView.getAdapter().getItem(i) instanceof ContentPlateCommonData) {
					ContentPlateCommonData cpCommonData = (ContentPlateCommonData) adapterView.getAdapter().getItem(i);

					// A placeholder row means "add a label"; a real row means "replace this
					// label".
					if ("0".equals(cpCommonData.getLabelId())) {
						editCategory = "";
					} else {
						editCategory = cpCommonData.getLabelId();
					}

					goSelectLabel();
				}
			}
		});
	}

	/**
	 * Passes the current real labels (the placeholder is skipped) to the picker through
	 * TempData.selectedLabelHm in list order. The picker is started without a result code; its
	 * outcome comes back through TempData, which onResume checks.
	 */
	private void goSelectLabel() {
		selectLabelFlg = true;

		TempData.selectedLabelHm = new LinkedHashMap<>();
		for (int i = 0; i < cpCommonDataList.size(); i++) {
			String labelId = cpCommonDataList.get(i).labelId;
			if (labelId.equals("0")) {
				continue;
			}
			String name = cpCommonDataList.get(i).label;
			TempData.selectedLabelHm.put(labelId, name);
		}

		Intent i = new Intent(this, CategoryList3Activity.class);
		i.putExtra("SEARCH_KIND", "LABEL");
		i.putExtra("TYPE", "1");
		i.putExtra("LABEL", "");
		i.putExtra("LABEL_ID", "");
		startActivity(i);
	}

	/**
	 * Routes edit and delete requests from a category list to the same picker and
	 * delete-confirmation paths used by the chips.
	 */
	private CategoryListListener clListener = new CategoryListListener() {
		public void labelEdit(ContentPlateCommonData mLabelData) {
			editCategory = mLabelData.getLabelId();
			goSelectLabel();
		}

		public void labelDelete(ContentPlateCommonData mLabelData) {
			deleteLabelConfirm(mLabelData.getLabelId());
		}
	};

	/**
	 * Rebuilds the list and the tags from TempData.selectedLabelHm in map order. labelIdArray,
	 * which goes to the save, link and NFC calls, is also filled here.
	 */
	private void setCategory() {
		if (tagGroup != null) {
			tagGroup.removeAll();
		}

		cpCommonDataList.clear();

		// Map insertion order decides the order of the chips, the list and labelIdArray.
		Iterator<String> iterator = TempData.selectedLabelHm.keySet().iterator();
		editCategory = "";

		labelIdArray = new String[TempData.selectedLabelHm.size()];
		int index = 0;

		while (iterator.hasNext()) {
			String key = iterator.next();
			String label = TempData.selectedLabelHm.get(key);

			Tag defaultTag = Util.getDefaultTag(this, label);
			tagGroup.addTag(defaultTag);

			ContentPlateCommonData labelData = new ContentPlateCommonData();
			labelData.labelId = key;
			labelData.label = label;
			labelData.setKind(0);
			cpCommonDataList.add(labelData);

			labelIdArray[index] = key;
			index++;
		}

		// Only a chip is added for " + "; no placeholder entry goes into cpCommonDataList here.
		Tag defaultTag = Util.getDefaultTag(this, " + ");
		tagGroup.addTag(defaultTag);
	}

	/**
	 * The label is removed only when the delete button is pressed; closing the dialog leaves the
	 * list unchanged.
	 */
	private void deleteLabelConfirm(final String deleteLabelId) {

		mDialog = new MessageDialog(ContentRegistActivity.this, getString(R.string.dialog_title_confirm), getString(R.string.category_delete_confirm), true);

		Button d_close_btn = (Button) mDialog.findViewById(R.id.d_close_btn);
		d_close_btn.setText(R.string.close);
		d_close_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		Button d_ok_btn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		d_ok_btn.setText(R.string.delete);
		d_ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

				deleteLabel(deleteLabelId);
			}
		});

		mDialog.show();
	}

	/**
	 * Removes the first matching entry from the list and the chip at the same index, which relies
	 * on the two staying aligned, then recomputes labelIdArray.
	 */
	private void deleteLabel(String deleteLabelId) {
		for (int i = 0; i < cpCommonDataList.size(); i++) {
			if (deleteLabelId.equals(cpCommonDataList.get(i).labelId)) {
				cpCommonDataList.remove(i);
				tagGroup.remove(i);
				break;
			}
		}
		updateLabelIdArray();
	}

	private void updateLabelIdArray() {
		List<String> ids = new ArrayList<>();
		for (ContentPlateCommonData data : cpCommonDataList) {
			if (!"0".equals(data.labelId)) {
				ids.add(data.labelId);
			}
		}
		labelIdArray = ids.toArray(new String[0]);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.add_bookmark_bt:
				addBookmark();
				break;

			case R.id.bm_menu_nfc_bt:
				registBookmarkConfirm(R.id.bm_menu_nfc_bt);
				break;

			case R.id.bm_menu_select_plate_bt:
				selectPlate();
				break;

			case R.id.label_tv:
				goSelectLabel();
				break;

			default:
				break;
		}
	}

	private void addBookmark() {
		// While the account-power request is running, the manager check below could read an old
		// value, so saving waits.
		if (isApiRunning(userInfo)) {
			showToast(R.string.loading_title);
			return;
		} else {
			if (Util.isCloudMode() &&
					(AccountUtil.isOnlyBrowse() ||
							!AccountUtil.isManager())) {
				showToast(R.string.error_manager);
				return;
			}

			// These checks also store the current name and URL in nameStr and bookmarkUrl.
			if (TextUtil.stringIsNullOrBlank(nameStr = TextUtil.getEditTextToString(bmNameEt))) {
				showToast(R.string.share_input_name_dialog_body);
				return;
			}

			if (TextUtil.stringIsNullOrBlank(bookmarkUrl = TextUtil.getEditTextToString(bookmarkUrlEt))) {
				showToast(R.string.share_input_bookmark_dialog_body);
				return;
			}

			if (isApiRunning(apiBookmark)) {
				/** 既に実行されている場合は、抜ける。 */
				return;
			}

			progressBar.setVisibility(View.VISIBLE);

			ApiBookmark.ApiBookmarkParams params = new ApiBookmark.ApiBookmarkParams();

			// Label ids come from labelIdArray, which is built by setShareData, setCategory or
			// deleteLabel.
			String ids = Util.arrayToText(labelIdArray);

			params.setDataBookmarkSave(bookmarkUrl, nameStr, ids);

			apiBookmark = new ApiBookmark(ContentRegistActivity.this, 310, new ApiCallback() {
				@Override
				public void callback(int statusCode, int requestCode, Object result) {

					switch (requestCode) {
						case 310:
							// A null result is reported as network error code 100. The progress
							// bar is hidden before this return.
							if (result == null) {
								progressBar.setVisibility(View.GONE);
								showErrorDialog(getString(R.string.network_error), "100");
								return;
							}

							if (result instanceof BookmarkPutData) {
								BookmarkPutData data = (BookmarkPutData) result;
								String code = Integer.toString(data.status.getCode());
								// Status code 0 closes with a success message, 307 triggers
								// loginRequired, and any other code closes with that code shown.
								if ("0".equals(code)) {
									showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.save_success));
								} else {
									// ユーザ認証エラー
									if ("307".equals(code)) {
										loginRequired();
									} else {
										showMessageAndClose(getString(R.string.dialog_title_info),
												getString(R.string.content_save_failed)
														+ "\n"
														+ getString(R.string.error_code, code));
									}
								}
							} else if (result instanceof ErrorData) {
								// API errors open a retry dialog whose retry button runs
								// addBookmark again, so the fields are read fresh.
								ErrorData err = (ErrorData) result;
								showErrorDialog(err.getMessage(), Integer.toString(err.getCode()));
							}
							break;

						default:
							break;
					}

					// Reached for every non-null result, including request codes other than 310.
					progressBar.setVisibility(View.GONE);
				}
			}, 310, params);
			apiBookmark.execute();
		}
	}

	private void showErrorDialog(String message, String code) {
		mDialog = new MessageDialog(ContentRegistActivity.this, getString(R.string.dialog_title_confirm), message + "(" + code + ")", true);

		Button d_close_btn = (Button) mDialog.findViewById(R.id.d_close_btn);
		d_close_btn.setText(R.string.close);
		d_close_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		Button d_ok_btn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		d_ok_btn.setText(R.string.retry);
		d_ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

				addBookmark();
			}
		});

		mDialog.show();
	}

	/**
	 * Runs the same manager, name and URL checks as a save. The stored nameStr and bookmarkUrl are
	 * what relation later sends with the plate the user picked.
	 */
	private void selectPlate() {
		if (Util.isCloudMode()) {
			if (AccountUtil.isOnlyBrowse() ||
					!AccountUtil.isManager()) {
				showToast(R.string.error_manager);
				return;
			}
		}

		if (TextUtil.stringIsNullOrBlank(nameStr = TextUtil.getEditTextToString(bmNameEt))) {
			showToast(R.string.share_input_name_dialog_body);
			return;
		}

		if (TextUtil.stringIsNullOrBlank(bookmarkUrl = TextUtil.getEditTextToString(bookmarkUrlEt))) {
			showToast(R.string.share_input_bookmark_dialog_body);
			return;
		}

		selectPlateFlg = true;
		Intent i = new Intent(ContentRegistActivity.this, TagListActivity.class);
		// The plate list opens in select mode; its "URL" result comes back through
		// onActivityResult as REQ_CODE_PLATE_SELECT.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("TAG_SELECT_MODE", true);
		startActivityForResult(i, REQ_CODE_PLATE_SELECT);
	}

	private void relation(String plateUrl) {
		Intent i = new Intent(this, RelationActivity.class);
		i.putExtra("PLATE_URL", plateUrl);
		i.putExtra("CONTENT_ID", "");
		i.putExtra("URL", bookmarkUrl);
		i.putExtra("LABEL_ID", Util.arrayToText(labelIdArray));
		i.putExtra("NAME", nameStr);
		i.putExtra("SHARE_FLG", true);
		startActivityForResult(i, REQ_CODE_LINK);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result without data is ignored, so a picker closed without data changes nothing.
		if (null == data) {
			return;
		}

		String id;
		if (requestCode == REQ_CODE_SELECT_CATEGORY && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			id = extras.getString("LABEL_ID");
			if (TextUtil.stringIsNullOrBlank(id)) {
				return;
			}

			String name = extras.getString("LABEL");

			boolean exists = false;

			List<ContentPlateCommonData> newList = new ArrayList<>();
			// Add mode: an id that is new goes to the front and the placeholder goes last. For
			// example, [A, B, 0] plus C gives [C, A, B, 0]; an id already present leaves the list
			// unchanged.
			if (TextUtil.stringIsNullOrBlank(editCategory)) {
				for (int i = 0; i < cpCommonDataList.size(); i++) {
					if (cpCommonDataList.get(i).labelId.equals(id)) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					if (tagGroup != null) {
						tagGroup.removeAll();
					}

					ContentPlateCommonData labelData = new ContentPlateCommonData();
					labelData.labelId = id;
					labelData.label = name;
					labelData.setKind(0);
					newList.add(labelData);

					// Old placeholder entries are dropped so that only one, added below, ends the
					// list.
					for(int i=0; i<cpCommonDataList.size(); i++){
						if("0".equals(cpCommonDataList.get(i).labelId)){
							continue;
						}

						newList.add(cpCommonDataList.get(i));
					}

					cpCommonDataList.clear();

					ContentPlateCommonData labelCpCommonData = new ContentPlateCommonData();
					labelCpCommonData.setKind(3);
					labelCpCommonData.setLabelId("0");
					newList.add(labelCpCommonData);

					// The chips are rebuilt from the new list so each chip index matches its list
					// entry again.
					for (int i = 0; i < newList.size(); i++) {
						cpCommonDataList.add(newList.get(i));

						if ("0".equals(newList.get(i).labelId)) {
							Tag defaultTag = Util.getDefaultTag(this, " + ");
							tagGroup.addTag(defaultTag);
						} else {
							Tag defaultTag = Util.getDefaultTag(this, newList.get(i).label);
							tagGroup.addTag(defaultTag);
						}
					}
				}
			} else {
				// Replace mode: a result whose id is already listed is ignored. Otherwise the
				// entry with editCategory takes the new id and name in place, so [A, B, 0] with
				// editCategory A and result C gives [C, B, 0].
				for (int i = 0; i < cpCommonDataList.size(); i++) {
					if (cpCommonDataList.get(i).labelId.equals(id)) {
						exists = true;
						break;
					}
				}
				if (exists) {
					return;
				}

				if (tagGroup != null) {
					tagGroup.removeAll();
				}

				for (int i = 0; i < cpCommonDataList.size(); i++) {
					String labelId = cpCommonDataList.get(i).labelId;
					if (editCategory.equals(labelId)) {
						cpCommonDataList.get(i).labelId = id;
						cpCommonDataList.get(i).label = name;
					}

					if("0".equals(cpCommonDataList.get(i).labelId)){
						continue;
					}

					newList.add(cpCommonDataList.get(i));
				}

				cpCommonDataList.clear();

				ContentPlateCommonData labelCpCommonData = new ContentPlateCommonData();
				labelCpCommonData.setKind(3);
				labelCpCommonData.setLabelId("0");
				newList.add(labelCpCommonData);

				for (int i = 0; i < newList.size(); i++) {
					cpCommonDataList.add(newList.get(i));

					if ("0".equals(newList.get(i).labelId)) {
						Tag defaultTag = Util.getDefaultTag(this, " + ");
						tagGroup.addTag(defaultTag);
					} else {
						Tag defaultTag = Util.getDefaultTag(this, newList.get(i).label);
						tagGroup.addTag(defaultTag);
					}
				}
			}

		} else if (requestCode == REQ_CODE_PLATE_SELECT && resultCode == RESULT_OK) {
			// The chosen plate's URL is passed straight to the link screen.
			Bundle extras = data.getExtras();
			String plateUrl = extras.getString("URL");
			relation(plateUrl);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Name and URL are checked and stored before the NFC flow; any id other than the NFC button
	 * stops after the checks.
	 */
	private void registBookmarkConfirm(int id) {
		nameStr = TextUtil.getEditTextToString(bmNameEt);
		if (TextUtil.stringIsNullOrBlank(nameStr)) {
			showToast(R.string.share_input_name_dialog_body);
			return;
		}

		bookmarkUrl = TextUtil.getEditTextToString(bookmarkUrlEt);
		if (TextUtil.stringIsNullOrBlank(bookmarkUrl)) {
			showToast(R.string.share_input_bookmark_dialog_body);
			return;
		}

		if (id == R.id.bm_menu_nfc_bt) {
			showTapOrScanDialog();
		}
	}

	private void showTapOrScanDialog() {
		goTapOrScan();
	}

	/**
	 * The manager check here runs after the name and URL checks in registBookmarkConfirm. The URL
	 * is read again from the field, while the name uses the value just stored.
	 */
	private void goTapOrScan() {
		if (Util.isCloudMode() && (AccountUtil.isOnlyBrowse() ||
				!AccountUtil.isManager())) {
			showToast(R.string.error_manager);
			return;
		}

		Intent i = new Intent(this, TapOrScan2.class);
		i.putExtra("NAME", nameStr);
		i.putExtra("LABEL_ID", Util.arrayToText(labelIdArray));
		i.putExtra("LABEL_FROM_SHARE", labelNamesArray);
		i.putExtra("URL", TextUtil.getEditTextToString(bookmarkUrlEt));
		i.putExtra("SHARE_FLG", true);
		startActivity(i);
	}

	/**
	 * Reads the intent extras; without extras the activity is asked to finish.
	 */
	private void getIntentInfo() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
		} else {
			bookmarkName = extras.getString("NAME");
			bookmarkLabel = extras.getString("LABEL");
			bookmarkLabelIds = extras.getString("LABEL_ID");
			bookmarkUrl = extras.getString("SHARE_URL");
			labelNamesArray = extras.getStringArray("LABEL_FROM_SHARE");
		}
	}

	private boolean firstFlg = true;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case Constants.MENU_UPDATE:
				updateConfirm();
				break;
		}

		return true;
	}

	/**
	 * Returns early while another message dialog is showing, so dialogs do not stack.
	 */
	private void updateConfirm() {
		if (isMessageDialogShowing()) {
			return;
		}

		mDialog = new MessageDialog(ContentRegistActivity.this, getString(R.string.dialog_title_confirm), getString(R.string.regist_confirm), true);
		mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
}
