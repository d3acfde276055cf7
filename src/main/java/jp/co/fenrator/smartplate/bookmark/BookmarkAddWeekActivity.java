/*
 * Lets the user keep up to MAX_COUNT URL entries, each tied to a set of weekdays, and pass them on
 * for confirmation or plate linking. Entries live in dataList, which is seeded from an edited
 * content in the launch intent. Rows are added or edited through BookmarkAddSetActivity, and its
 * result is merged back according to addFlg and editNo. Every change rebuilds the list view and
 * its footer, and checkDuplication rejects a weekday claimed by two entries. firstData holds the
 * last loaded or sent state, which checkEdit compares against before the screen may close.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.ContentEditData;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.common.TapOrScan2;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;
import jp.co.fenrator.smartplate.tag.TagListActivity;

public class BookmarkAddWeekActivity extends BaseCustomActivity implements View.OnClickListener {
	/**
	 * Caps the entry count, so the add footer disappears at this size, and sizes every days array,
	 * one slot per weekday index.
	 */
	public static final int MAX_COUNT = 7;
	private final int REQ_CODE_SET_BOOKMARK = 333;
	private final int REQ_CODE_PLATE_SELECT = 3368;
	private final int REQ_CODE_LINK = 483;
	private int REQ_CODE_CONFIRM = 1982;
	private ListView weekLv;
	private BookmarkAddWeekListAdapter barListAdapter;
	private View footer;
	private String tagUrl;
	/**
	 * Filled by inputCheck from dataList and sent to the tap/scan and relation screens.
	 */
	private String[] urls = new String[MAX_COUNT];

	private boolean editFlg = false;
	/**
	 * editNo and addFlg are set by the row click and read when BookmarkAddSetActivity returns: in
	 * add mode the entry is appended, otherwise the entry at editNo is replaced.
	 */
	private int editNo = 0;
	private String editUrl = "";
	private int[] days = new int[MAX_COUNT];
	private boolean addFlg = true;

	private List<BookmarkAddWeekData> dataList = new ArrayList<BookmarkAddWeekData>();
	/**
	 * Holds index:url strings of the state last loaded or sent to confirmation; checkEdit compares
	 * against them to decide whether leaving needs a prompt.
	 */
	private List<String> firstData = new ArrayList<String>();

	private String imageId = "10";

	/** Intent Data:From RegisterTop. */
	private ContentEditData ceData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		startUp();
		setPending();
		setContentView(R.layout.bookmark_add_week);
		getIntentInfo();
		findViews();
		setBroadcast();
		RefreshFlags.bookmarkAddWeekTop = false;
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_week));
		// Runs last because it needs weekLv from findViews and the entries loaded by
		// getIntentInfo.
		createWeekListView();
	}

	private void getIntentInfo() {
		ceData = (ContentEditData)getIntent().getSerializableExtra("CONTENT_EDIT_DATA");
		// Each array is read at the same index i, so subType must be at least as long as
		// contentUrls. If contentColonText is shorter or null, the try block leaves memo unset.
		if (ceData != null && ceData.contentUrls != null && ceData.contentUrls.length > 0) {
			for (int i = 0; i < ceData.contentUrls.length; ++i) {
				BookmarkAddWeekData bawd = new BookmarkAddWeekData();
				bawd.weekId = i;
				bawd.url = ceData.contentUrls[i];
				bawd.days = Util.numberToDays(ceData.subType[i]);
				try {
					if (!TextUtil.stringIsNullOrBlank(ceData.contentColonText[i])) {
						bawd.memo = ceData.contentColonText[i];
					}
				} catch (Exception e) {
				}
				dataList.add(bawd);
				// Recording the loaded entries here means an untouched screen can be left without
				// a prompt.
				firstData.add(bawd.weekId + ":" + bawd.url);
			}
		}
	}

	// edit and add
	private void goBookmarkSet() {
		// The row click sets editUrl and days before calling this, so the editor opens either
		// prefilled or blank.
		Intent intent = new Intent(this, BookmarkAddSetActivity.class);
		intent.putExtra("LINK_TYPE", 14);
		intent.putExtra("URL", editUrl);
		intent.putExtra("WEEKLY", days);
		startActivityForResult(intent, REQ_CODE_SET_BOOKMARK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results without a data intent are ignored entirely.
		if(intent == null) return;

		if(resultCode == RESULT_OK) {
			if (requestCode == REQ_CODE_SET_BOOKMARK) {
				if (resultCode == RESULT_OK) {
					Bundle bundle = intent.getExtras();
					String url = bundle.getString("URL");
					int[] days = bundle.getIntArray("WEEKLY");

					// A fresh entry replaces the old one, so only url and days come back; memo and
					// weekId are not carried over.
					BookmarkAddWeekData bar = new BookmarkAddWeekData();
					bar.url = url;
					bar.days = days;

					if(addFlg) {
						dataList.add(bar);
					} else {
						dataList.set(editNo, bar);
					}
					// The return value is not used here: a clash only shows a toast and the entry
					// stays. goConfirm checks again before moving on.
					checkDuplication();
					createWeekListView();
				}
			} else if (requestCode == REQ_CODE_PLATE_SELECT && resultCode == RESULT_OK) {
				Bundle bundle = intent.getExtras();
				tagUrl = bundle.getString("URL");
				relation(tagUrl);
			}
		}
	}

	/**
	 * Walks the entries in order and marks each day slot whose value is 1 in correctWeeklyData; a
	 * second 1 in the same slot is a clash, reported by one toast. Example: entry 0
	 * {1,0,0,0,0,0,0} and entry 1 {1,1,0,0,0,0,0}; at i=1, j=0 slot 0 is already marked, so it
	 * returns true.
	 */
	private boolean checkDuplication() {
		boolean result = false;
		int[] correctWeeklyData = new int[MAX_COUNT];
		for(int i = 0;i < dataList.size(); i++) {
			BookmarkAddWeekData data = dataList.get(i);
			int[] weeks = data.days;
			for(int j = 0; j < weeks.length; j++) {
				int dayOfWeek = weeks[j];
				if(dayOfWeek == 1) {
					if(correctWeeklyData[j] == 1) {
						result = true;
						break;
					}
					correctWeeklyData[j] = 1;
				}
			}
			if(result) {
				showToast(R.string.error_duplicated_day);
				break;
			}
		}

		return result;
	}
	private void createWeekListView() {
		// A new adapter wraps the same dataList on each call, so the rows always mirror the list
		// after an add, edit or delete.
		barListAdapter = new BookmarkAddWeekListAdapter(this, R.layout.bookmark_add_weeklist_row, dataList);
		weekLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// An id that does not index dataList, such as the footer row's, makes get throw
				// and sends the click to the add branch below.
				try {
					editUrl = dataList.get((int) id).url;
					days = dataList.get((int) id).days;
					editNo = (int) id;
					addFlg = false;
					goBookmarkSet();
				} catch (Exception e) {
					// Add from footer
					editUrl = "";
					days = new int[MAX_COUNT];
					editNo = (int) id;
					addFlg = true;
					goBookmarkSet();
				}
			}
		});

		// footer
		if(dataList.size() == MAX_COUNT) {
			invisibleFooter();
		} else {
			// Adding only when no footer is attached keeps repeated rebuilds from stacking a
			// second footer.
			if(weekLv.getFooterViewsCount() == 0) {
				visibleFooter();
			}
		}

		weekLv.setAdapter(barListAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (fromHistoryCheck()) {
			return;
		}
		// These RefreshFlags are set by other screens; either one makes this screen close when it
		// resumes.
		if (RefreshFlags.bookmarkAddWeekTop) {
			RefreshFlags.bookmarkAddWeekTop = false;
			finish();
		}
		if (RefreshFlags.contentSaved) {
			this.finish();
			return;
		}
		if (super.mNfcAdapter != null) {
			super.mNfcAdapter.enableForegroundDispatch(this, super.mNfcPendingIntent, super.mWriteTagFilters, super.mTechLists);
		}
		final String readData = TempData.readData;
		final String readUid = TempData.readUid;
		// A pending NFC read is discarded here; both values are cleared so the read is not picked
		// up again.
		if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
			TempData.readData = "";
			TempData.readUid = "";
			return;
		}
	}

	private void findViews() {
		mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		weekLv = (ListView) this.findViewById(R.id.week_lv);
		// Inflated once, then attached or removed by createWeekListView as the entry count
		// changes.
		footer = getLayoutInflater().inflate(R.layout.bookmark_add_week_footer, null);

		ButtonRectangle nextButton = (ButtonRectangle) this.findViewById(R.id.next_bt);
		nextButton.setRippleSpeed(100f);
		nextButton.setOnClickListener(this);

	}

	private void visibleFooter() {
		weekLv.addFooterView(footer);
	}

	private void invisibleFooter() {
		weekLv.removeFooterView(footer);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without inflating any items, so the toolbar shows only the up arrow.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_bt:
			goConfirm();
			break;
		case R.id.bm_menu_select_plate_bt:
			selectPlate();
			break;
		case R.id.bm_menu_nfc_bt:
			goTapOrScan();
			break;
		}
	}

	private void goConfirm() {
		// Validate input value.
		if (!this.inputCheck()) {
			this.showToast(R.string.error_body_input_1);
			return;
		}
		// On clashing weekdays it stops here, after the toast shown by checkDuplication.
		if(checkDuplication()) return;

		Intent intent = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
		intent.putExtra("TYPE", "14");
		intent.putExtra("IMAGE_URI", imageId);
		// Content fields are added only when an existing content is being edited; a new one is
		// sent with only the type, image and entry arrays.
		if(ceData != null) {
			intent.putExtra("CONTENT_ID", String.valueOf(ceData.contentId));
			intent.putExtra("NAME", ceData.contentName);
			intent.putExtra("LABEL_ID_ARRAY", ceData.labelIds); // labelIdText
			intent.putExtra("LABEL_ARRAY", ceData.labelTexts); // labelText
			intent.putExtra("IS_EDIT", true);
			intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
			intent.putExtra("IMAGE_PATH", ceData.contentImageUriOrigin);
			intent.putExtra("START_DATE_TIME", ceData.start);
			intent.putExtra("END_DATE_TIME", ceData.end);
			intent.putExtra("CODE", ceData.code);
			intent.putExtra("GPS_SERVICE", ceData.gps);
			intent.putExtra("COOP_FLG", "0");
			intent.putExtra("HAMBURGER_MENU", "0");
		}

		String[] urlArray = new String[dataList.size()];
		String[] titleArray = new String[dataList.size()];
		String[] memoArray = new String[dataList.size()];
		String[] weeklyArray = new String[dataList.size()];

		// The baseline is reset to what is being sent, so a later back press does not prompt about
		// these entries.
		firstData = new ArrayList<String>();

		// The four arrays are parallel by index with dataList.
		for(int i = 0; i < dataList.size(); i++) {
			urlArray[i] = dataList.get(i).url;
			titleArray[i] = getString(R.string.week) + " " + (i+1);
			memoArray[i] = dataList.get(i).memo;
			weeklyArray[i] = Util.getDaysComma(dataList.get(i).days);
			firstData.add(i + ":" + dataList.get(i).url);
		}

		intent.putExtra("CONTENT_URL_ARRAY", urlArray);
		intent.putExtra("TITLES_ARRAY", titleArray);
		intent.putExtra("TMEMOS_ARRAY", memoArray);
		intent.putExtra("WEEKLY_ARRAY", weeklyArray);
		startActivityForResult(intent, REQ_CODE_CONFIRM);
	}

	/* relation */
	private void updatePlate() {
		// Validate input value.
		if (!this.inputCheck()) {
			this.showToast(R.string.error_body_input_1);
			return;
		}
		relation(tagUrl);
	}

	public void goTapOrScan() {
		// Validate input value.
		if (!this.inputCheck()) {
			this.showToast(R.string.error_body_input_1);
			return;
		}
		// inputCheck runs first because it is what fills urls for this intent.
		Intent intent = new Intent(this, TapOrScan2.class);
		intent.putExtra("RELATION_TYPE", 14);
		intent.putExtra("URL", urls);
		startActivity(intent);
	}

	private void selectPlate() {
		// Validate input value.
		if (!this.inputCheck()) {
			this.showToast(R.string.error_body_input_1);
			return;
		}
		Intent intent = new Intent(this, TagListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQ_CODE_PLATE_SELECT);
		return;
	}

	private boolean inputCheck() {
		// Check existing contents (at least one)
		if(dataList == null || dataList.size() == 0) {
			return false;
		}
		urls = new String[MAX_COUNT];
		for(int i = 0; i < dataList.size(); i++) {
			String urlStr = dataList.get(i).url;
			urls[i] = urlStr;
		}

		return true;
	}

	/**
	 * A call made while the confirm dialog is open just closes it. On yes, the entry at position
	 * is removed and the list is rebuilt, which also restores the add footer if the list was full.
	 */
	public void showClearBookmarkDialog(final int position) {
		if(isMessageDialogRichShowing()) {
			dismissMessageDialogRich();
			return;
		}

		MessageDialogRich.DialogItem item = new MessageDialogRich.DialogItem(
				getString(R.string.dialog_title_info),
				getString(R.string.delete_confirm),
				true,
				getString(R.string.delete),
				getString(R.string.cancel),
				0
		);

		mDialogRich = new MessageDialogRich(this, item, new DialogListener() {

			@Override
			public void yes(int id) {
				dataList.remove(position);
				createWeekListView();
				dismissMessageDialogRich();
			}

			@Override
			public void no(int id) {
				dismissMessageDialogRich();
			}

		});
		mDialogRich.setCancelable(false);
		mDialogRich.setCanceledOnTouchOutside(false);
		mDialogRich.show();
	}

	private void relation(final String plateUrl) {
		Intent intent = new Intent(this, RelationActivity.class);
		intent.putExtra("PLATE_URL", plateUrl);
		intent.putExtra("RELATION_TYPE", 14);
		intent.putExtra("URL", urls);
		startActivityForResult(intent, REQ_CODE_LINK);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The screen closes only when nothing changed; otherwise the dialog from checkEdit
				// decides.
				if (checkEdit()) {
					finish();
				}
				return true;
			default:
				return true;
		}
	}

	@Override
	public void onBackPressed() {
		if (checkEdit()) {
			super.onBackPressed();
		}
	}

	/**
	 * Compares entries as index:url strings, so a change to days or memo alone counts as no edit.
	 * Example: first {0:a,1:b}; after deleting a, after is {0:b}, the sizes differ, so it returns
	 * false and shows the keep/finish dialog. A true result means the caller may close.
	 */
	private boolean checkEdit() {
		List<String> afterData = new ArrayList<>();

		boolean equals = false;

		for(int i = 0; i < dataList.size(); i++) {
			afterData.add(i + ":" + dataList.get(i).url);
		}

		if (firstData.size() == afterData.size()) {
			equals = true;
			for (int i = 0; i < firstData.size(); i++) {
				boolean found = false;
				String first = firstData.get(i);
				for (int j = 0; j < afterData.size(); j++) {
					String after = afterData.get(j);
					if (first.equals(after)) {
						found = true;
						break;
					}
				}
				if (!found) {
					equals = false;
					break;
				}
			}
		}

		if (!equals) {
			// If a dialog is already open, no second one is created; the caller still gets false
			// and the screen stays.
			if (isMessageDialogShowing()) {
				return equals;
			}
			mDialog = new MessageDialog(this, getString(R.string.confirm),
					getString(R.string.confirm_edit_data_exits), true);
			((TextView) mDialog.findViewById(R.id.d_ok_btn)).setText(getString(R.string.keep));
			((TextView) mDialog.findViewById(R.id.d_close_btn)).setText(getString(R.string.finish));
			mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissMessageDialog();
				}
			});
			mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissMessageDialog();
					finish();
				}
			});
			mDialog.show();
		}
		return equals;
	}
}
