/*
 * Lets the user set up to three bookmark URLs (Android, iPhone, other) for one content item and
 * pass them to a confirmation screen. The bookmarkUrls array and the three rows on screen are kept
 * in step: tapping a slot stores its index in edit and opens BookmarkAddSetActivity, whose result
 * is written back into the slot that edit names, and a long press offers to clear that slot. When
 * a ContentEditData extra is supplied, its URLs prefill the slots and its other fields are
 * forwarded on confirm. firstData is a snapshot that back and up navigation compare against to
 * warn about unsaved changes.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.ContentEditData;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.common.TapOrScan2;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;
import jp.co.fenrator.smartplate.tag.TagListActivity;

@SuppressWarnings("deprecation")
public class BookmarkAddDevicesActivity extends BaseCustomActivity implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Null when the screen is opened for new content; when present it prefills the slots and
	 * switches goConfirm into edit mode.
	 */
	private ContentEditData ceData;
	// 0: Android, 1: iPhone, 2: other
	private int edit = 0;

	private TextView androidBookmarkUrlTv, iphoneBookmarkUrlTv, otherBookmarkUrlTv;

	private final int REQ_CODE_SEARCH_BOOKMARK = 3367;
	private final int REQ_CODE_PLATE_SELECT = 480;
	private final int REQ_CODE_LINK = 481;
	/**
	 * Index matches edit; an empty string means the slot has no URL.
	 */
	private String[] bookmarkUrls = {"", "", ""};

	private boolean editFlg = false;
	private String editTagUrl = "";
	/**
	 * Snapshot of bookmarkUrls that checkEdit compares against; it is retaken after prefill and
	 * after each confirm.
	 */
	private String[] firstData = {"", "", ""};
	private int REQ_CODE_CONFIRM = 1982;
	private String imageId = "10";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		startUp();

		setPending();
		// getIntentInfo must run before findViews, because findViews reads ceData to prefill the
		// rows.
		getIntentInfo();
		setContentView(R.layout.bookmark_add_devices);
		findViews();

		setBroadcast();

		// Cleared here so that a value left over from an earlier screen does not make the first
		// onResume close this one.
		RefreshFlags.bookmarkAddDevicesTop = false;

		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_device));
	}

	@Override
	public void onResume() {
		super.onResume();

		// When fromHistoryCheck reports true, the rest of the resume handling is skipped.
		if (fromHistoryCheck()) return;

		// The flag is reset and the screen finishes, but with no return, so the remaining resume
		// steps still run.
		if (RefreshFlags.bookmarkAddDevicesTop) {
			RefreshFlags.bookmarkAddDevicesTop = false;
			finish();
		}

		// contentSaved is not reset here, so it stays set for whatever reads it next.
		if (RefreshFlags.contentSaved) {
			finish();
			return;
		}

		// NFC foreground dispatch uses the adapter, pending intent and filters held by the base
		// activity.
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters,
					mTechLists);
		}

		String readData = TempData.readData;
		String readUid = TempData.readUid;
		// Any tag read left in TempData is discarded; this screen does nothing with it.
		if (!TextUtil.stringIsNullOrBlank(readData)
				&& !TextUtil.stringIsNullOrBlank(readUid)) {
			TempData.readData = "";
			TempData.readUid = "";
		}
	}

	private void getIntentInfo() {
		ceData = (ContentEditData) getIntent().getSerializableExtra("CONTENT_EDIT_DATA");
	}

	private void findViews() {

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		findViewById(R.id.android_add_iv).setOnClickListener(this);
		findViewById(R.id.iphone_add_iv).setOnClickListener(this);
		findViewById(R.id.other_add_iv).setOnClickListener(this);

		findViewById(R.id.android_add_iv).setOnLongClickListener(this);
		findViewById(R.id.iphone_add_iv).setOnLongClickListener(this);
		findViewById(R.id.other_add_iv).setOnLongClickListener(this);
		findViewById(R.id.save_bt).setOnClickListener(this);

		androidBookmarkUrlTv = (TextView) findViewById(R.id.android_bookmark_url_tv);
		androidBookmarkUrlTv.setOnClickListener(this);
		androidBookmarkUrlTv.setOnLongClickListener(this);

		iphoneBookmarkUrlTv = (TextView) findViewById(R.id.iphone_bookmark_url_tv);
		iphoneBookmarkUrlTv.setOnClickListener(this);
		iphoneBookmarkUrlTv.setOnLongClickListener(this);

		otherBookmarkUrlTv = (TextView) findViewById(R.id.other_bookmark_url_tv);
		otherBookmarkUrlTv.setOnClickListener(this);
		otherBookmarkUrlTv.setOnLongClickListener(this);

		// Edit mode: the three saved URLs are copied in only when exactly three are present,
		// otherwise all rows show as empty.
		if (this.ceData != null) {
			//edit

			if (this.ceData.contentUrls != null && this.ceData.contentUrls.length == 3) {
				bookmarkUrls[0] = this.ceData.contentUrls[0];
				bookmarkUrls[1] = this.ceData.contentUrls[1];
				bookmarkUrls[2] = this.ceData.contentUrls[2];
			}
			setBookmark();
		}
		// The snapshot is taken after prefill, so an edit screen left untouched counts as
		// unchanged; for new content both arrays are three empty strings.
		firstData[0] = bookmarkUrls[0];
		firstData[1] = bookmarkUrls[1];
		firstData[2] = bookmarkUrls[2];

		ButtonRectangle b = (ButtonRectangle) findViewById(R.id.next_bt);
		b.setRippleSpeed(100f);
		b.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap on either the add icon or the URL text of a slot does the same thing: log the
		// event, set edit to that slot and open the set screen.
		switch (v.getId()) {

			case R.id.next_bt:
				goConfirm();
				break;
			case R.id.android_add_iv:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_set_url_android), 1L);

				edit = 0;
				goBookmarkSet();
				break;
			case R.id.android_bookmark_url_tv:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_set_url_android), 1L);

				edit = 0;
				goBookmarkSet();
				break;
			case R.id.iphone_add_iv:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_set_url_iphone), 1L);

				edit = 1;
				goBookmarkSet();
				break;
			case R.id.iphone_bookmark_url_tv:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_set_url_iphone), 1L);

				edit = 1;
				goBookmarkSet();
				break;
			case R.id.other_add_iv:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_set_url_other), 1L);

				edit = 2;
				goBookmarkSet();
				break;
			case R.id.other_bookmark_url_tv:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_set_url_other), 1L);

				edit = 2;
				goBookmarkSet();
				break;
			case R.id.devices_update_bt:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_tap_update_bookmarks), 1L);

				if (!inputCheck()) {
					showToast(R.string.error_body_input_1);
					return;
				}
				relation(editTagUrl);
				return;
		}
	}

	/**
	 * inputCheck both validates and refreshes bookmarkUrls from the trimmed row texts, so the
	 * array sent below matches what is on screen.
	 */
	private void goConfirm() {

		if (!inputCheck()) {
			showToast(R.string.error_body_input_1);
			return;
		}

		Intent intent = new Intent(BookmarkAddDevicesActivity.this, ContentRegisterUpdateConfirmActivity.class);

		intent.putExtra("TYPE", "1");
		intent.putExtra("IMAGE_URI", imageId);
		// Only edit mode forwards the existing content's id, name, labels, image, dates, code and
		// GPS setting; new content sends just the type, image id and URLs.
		if (ceData != null) {
			intent.putExtra("CONTENT_ID", String.valueOf(ceData.contentId));
			intent.putExtra("NAME", ceData.contentName);
			intent.putExtra("LABEL_ID_ARRAY", ceData.labelIds);
			intent.putExtra("LABEL_ARRAY", ceData.labelTexts);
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
		intent.putExtra("CONTENT_URL_ARRAY", bookmarkUrls);
		startActivityForResult(intent, REQ_CODE_CONFIRM);

		// Re-snapshot after handing off, so coming back from the confirm screen without further
		// changes lets back or up leave with no prompt.
		firstData[0] = bookmarkUrls[0];
		firstData[1] = bookmarkUrls[1];
		firstData[2] = bookmarkUrls[2];
	}

	private void showTapOrScanDialog() {
		goTapOrScan();
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
			// The icons show only for empty slots, where no dialog opens, so the tap still follows.
			case R.id.android_add_iv:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_clear_url_android), 1L);

				edit = 0;
				showClearBookmarkDialogPre();
				return false;
			case R.id.android_bookmark_url_tv:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_clear_url_android), 1L);

				edit = 0;
				showClearBookmarkDialogPre();
				break;
			case R.id.iphone_add_iv:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_clear_url_iphone), 1L);

				edit = 1;
				showClearBookmarkDialogPre();
				return false;
			case R.id.iphone_bookmark_url_tv:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_clear_url_iphone), 1L);

				edit = 1;
				showClearBookmarkDialogPre();
				break;
			case R.id.other_add_iv:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_clear_url_other), 1L);

				edit = 2;
				showClearBookmarkDialogPre();
				return false;
			case R.id.other_bookmark_url_tv:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_clear_url_other), 1L);

				edit = 2;
				showClearBookmarkDialogPre();
				break;
		}
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	private void goReadNfc() {
		goTapOrScan();
	}

	/**
	 * Rejects the request with a toast when all three slots are blank; otherwise starts TapOrScan2
	 * with the URL array, not for a result.
	 */
	public void goTapOrScan() {

		if (!inputCheck()) {
			showToast(R.string.error_body_input_1);
			return;
		}

		Intent i = new Intent(this, TapOrScan2.class);
		i.putExtra("RELATION_TYPE", 1);
		i.putExtra("URL", bookmarkUrls);
		startActivity(i);
	}

	/**
	 * The chosen plate comes back through onActivityResult, which passes its URL to relation.
	 */
	private void selectPlate() {

		if (!inputCheck()) {
			showToast(R.string.error_body_input_1);
			return;
		}

		Intent i = new Intent(this, TagListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, REQ_CODE_PLATE_SELECT);
	}

	/**
	 * Returns false only when all three trimmed texts are blank. Otherwise it overwrites
	 * bookmarkUrls with the trimmed texts as a side effect, e.g. texts " a ", "", "" give {"a",
	 * "", ""}.
	 */
	private boolean inputCheck() {

		String androidUrl = androidBookmarkUrlTv.getText().toString().trim();
		String iphoneUrl = iphoneBookmarkUrlTv.getText().toString().trim();
		String otherUrl = otherBookmarkUrlTv.getText().toString().trim();

		if (TextUtil.stringIsNullOrBlank(androidUrl)
				&& TextUtil.stringIsNullOrBlank(iphoneUrl)
				&& TextUtil.stringIsNullOrBlank(otherUrl)) {
			return false;
		}

		bookmarkUrls[0] = androidUrl;
		bookmarkUrls[1] = iphoneUrl;
		bookmarkUrls[2] = otherUrl;

		return true;
	}

	/**
	 * The clear dialog opens only when the chosen slot already has text; a long press on an empty
	 * slot does nothing.
	 */
	private void showClearBookmarkDialogPre() {
		if (edit == 0) {
			if (!TextUtil.stringIsNullOrBlank(androidBookmarkUrlTv.getText().toString()))
				showClearBookmarkDialog();

		} else if (edit == 1) {
			if (!TextUtil.stringIsNullOrBlank(iphoneBookmarkUrlTv.getText().toString()))
				showClearBookmarkDialog();

		} else if (edit == 2) {
			if (!TextUtil.stringIsNullOrBlank(otherBookmarkUrlTv.getText().toString()))
				showClearBookmarkDialog();
		}

	}

	private void showClearBookmarkDialog() {

		// If a rich dialog is already up, this call only dismisses it and returns, so a repeated
		// long press closes it instead of stacking a second one.
		if (isMessageDialogRichShowing()) {
			dismissMessageDialogRich();
			return;
		}

		MessageDialogRich.DialogItem item = new MessageDialogRich.DialogItem(
				getString(R.string.dialog_title_info),
				getString(R.string.bookmark_link_clear_bookmark),
				true,
				getString(R.string.delete),
				getString(R.string.cancel),
				0);
		mDialogRich = new MessageDialogRich(this, item, new DialogListener() {

			@Override
			public void yes(int id) {
				// Clearing restores the add icon, hides the URL row and empties both the text and
				// the array entry for slot edit.
				if (edit == 0) {
					findViewById(R.id.android_add_iv).setVisibility(View.VISIBLE);
					findViewById(R.id.android_bookmark_lay).setVisibility(View.GONE);
					androidBookmarkUrlTv.setText("");
					bookmarkUrls[0] = "";

				} else if (edit == 1) {
					findViewById(R.id.iphone_add_iv).setVisibility(View.VISIBLE);
					findViewById(R.id.iphone_bookmark_lay).setVisibility(View.GONE);
					iphoneBookmarkUrlTv.setText("");
					bookmarkUrls[1] = "";

				} else if (edit == 2) {
					findViewById(R.id.other_add_iv).setVisibility(View.VISIBLE);
					findViewById(R.id.other_bookmark_lay).setVisibility(View.GONE);
					otherBookmarkUrlTv.setText("");
					bookmarkUrls[2] = "";

				}
				dismissMessageDialogRich();
			}

			@Override
			public void no(int id) {
				dismissMessageDialogRich();
			}
		});
		// Cannot be cancelled by back or outside touch, so only the delete or cancel button closes
		// it.
		mDialogRich.setCancelable(false);
		mDialogRich.setCanceledOnTouchOutside(false);
		mDialogRich.show();
	}

	/**
	 * Passes the slot's current URL so the set screen can show it; an edit value outside 0 to 2
	 * sends an empty URL.
	 */
	private void goBookmarkSet() {
		Intent intent = new Intent(this, BookmarkAddSetActivity.class);

		String url = "";
		if (edit == 0)
			url = bookmarkUrls[0];
		else if (edit == 1)
			url = bookmarkUrls[1];
		else if (edit == 2)
			url = bookmarkUrls[2];

		intent.putExtra("SUB_TYPE", edit);
		intent.putExtra("LINK_TYPE", 1);
		intent.putExtra("URL", url);
		startActivityForResult(intent, REQ_CODE_SEARCH_BOOKMARK);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results without data are ignored, as are any result codes other than RESULT_OK.
		if (data == null) return;

		if (resultCode == RESULT_OK) {
			// A set-screen result fills slot edit; a plate-selection result starts relation with
			// the plate URL. A result for REQ_CODE_LINK matches neither branch and changes
			// nothing.
			if (requestCode == REQ_CODE_SEARCH_BOOKMARK) {
				if (resultCode == RESULT_OK)
					setBookmark(data.getExtras());
			} else if (requestCode == REQ_CODE_PLATE_SELECT) {
				if (resultCode == RESULT_OK)
					relation(data.getExtras().getString("URL"));
			}

		}
	}

	/**
	 * Starts RelationActivity with the plate URL and all three bookmark URLs.
	 */
	private void relation(String url) {

		Intent i = new Intent(this, RelationActivity.class);
		i.putExtra("PLATE_URL", url);
		i.putExtra("RELATION_TYPE", 1);
		i.putExtra("URL", bookmarkUrls);
		startActivityForResult(i, REQ_CODE_LINK);

	}

	private void setBookmark(Bundle bundle) {

		String url = bundle.getString("URL");

		// A blank URL is ignored, so returning an empty result never clears a slot; only the
		// long-press dialog does that.
		if (!TextUtil.stringIsNullOrBlank(url)) {
			if (edit == 0) {
				findViewById(R.id.android_add_iv).setVisibility(View.GONE);
				findViewById(R.id.android_bookmark_lay).setVisibility(View.VISIBLE);
				androidBookmarkUrlTv.setText(url);
				bookmarkUrls[0] = url;

			} else if (edit == 1) {
				findViewById(R.id.iphone_add_iv).setVisibility(View.GONE);
				findViewById(R.id.iphone_bookmark_lay).setVisibility(View.VISIBLE);
				iphoneBookmarkUrlTv.setText(url);
				bookmarkUrls[1] = url;

			} else if (edit == 2) {
				findViewById(R.id.other_add_iv).setVisibility(View.GONE);
				findViewById(R.id.other_bookmark_lay).setVisibility(View.VISIBLE);
				otherBookmarkUrlTv.setText(url);
				bookmarkUrls[2] = url;

			}
		}
	}

	/**
	 * Resets all three rows to their empty state first, then fills and shows each row whose entry
	 * in bookmarkUrls is not blank.
	 */
	private void setBookmark() {

		findViewById(R.id.android_add_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.android_bookmark_lay).setVisibility(View.GONE);
		androidBookmarkUrlTv.setText("");

		findViewById(R.id.iphone_add_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.iphone_bookmark_lay).setVisibility(View.GONE);
		iphoneBookmarkUrlTv.setText("");

		findViewById(R.id.other_add_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.other_bookmark_lay).setVisibility(View.GONE);
		otherBookmarkUrlTv.setText("");

		if (this.bookmarkUrls == null || bookmarkUrls.length < 1)
			return;

		try {
			if (!TextUtil.stringIsNullOrBlank(bookmarkUrls[0])) {
				androidBookmarkUrlTv.setText(bookmarkUrls[0]);
				findViewById(R.id.android_add_iv).setVisibility(View.GONE);
				findViewById(R.id.android_bookmark_lay).setVisibility(View.VISIBLE);
			}

			if (!TextUtil.stringIsNullOrBlank(bookmarkUrls[1])) {
				iphoneBookmarkUrlTv.setText(bookmarkUrls[1]);
				findViewById(R.id.iphone_add_iv).setVisibility(View.GONE);
				findViewById(R.id.iphone_bookmark_lay).setVisibility(View.VISIBLE);
			}

			if (!TextUtil.stringIsNullOrBlank(bookmarkUrls[2])) {
				otherBookmarkUrlTv.setText(bookmarkUrls[2]);
				findViewById(R.id.other_add_iv).setVisibility(View.GONE);
				findViewById(R.id.other_bookmark_lay).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up finishes only when checkEdit allows it; returning true marks every item as handled.
		if (item.getItemId() == android.R.id.home) {
			if (checkEdit())
				finish();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same unsaved-change check as the up arrow.
		if (checkEdit())
			super.onBackPressed();
	}

	/**
	 * Returns true when all three URLs equal the snapshot. Otherwise it shows a confirm dialog and
	 * returns false, e.g. firstData {"a", "", ""} against bookmarkUrls {"a", "b", ""} prompts.
	 */
	private boolean checkEdit() {
		if (firstData[0].equals(bookmarkUrls[0]) && firstData[1].equals(bookmarkUrls[1]) && firstData[2].equals(bookmarkUrls[2])) {

			return true;
		} else {
			// While the dialog is already showing, repeated back presses are swallowed without
			// opening another.
			if(isMessageDialogShowing())
				return false;

			// The OK button is relabelled to keep and stays on the screen; the close button is
			// relabelled to finish and closes it.
			mDialog = new MessageDialog(this, getString(R.string.confirm), getString(R.string.confirm_edit_data_exits), true);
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
			return false;
		}
	}

	/**
	 * Returns true without adding items, so the toolbar shows only the up arrow.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
