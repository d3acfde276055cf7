/*
 * Lets the user fill two bookmark slots, an owner URL and a default URL, and pass both to the
 * confirm screen. When a ContentEditData extra is present, both slots start from its stored URLs.
 * Tapping a slot's icon or text opens BookmarkAddSetActivity, and its result fills the slot chosen
 * in edit. A long press offers to clear that slot. bookmarkUrls holds the current values and
 * firstData the baseline that checkEdit compares against on back or home, to warn about unsaved
 * changes. onResume finishes the screen when RefreshFlags asks for it.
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
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;
import jp.co.fenrator.smartplate.tag.TagListActivity;

public class BookmarkAddOwnerActivity extends BaseCustomActivity implements View.OnClickListener,
View.OnLongClickListener {
	
	
	/**
	 * Null when creating new content. When editing, it supplies the starting URLs and the extra
	 * data forwarded to the confirm screen.
	 */
	private ContentEditData ceData;

	/*********************************
	 * UIコンポーネント
	 *********************************/
	
	/** ブックマークURL All */
	private TextView defaultUrlTv, ownerUrlTv;
	
	/**
	 * EDIT_OWNER and EDIT_DEFAULT also serve as indexes into bookmarkUrls (0 is owner, 1 is
	 * default). edit keeps the slot of the last tap or long press, which onActivityResult and the
	 * clear dialog read later.
	 */
	private final int EDIT_OWNER = 0;
	private final int EDIT_DEFAULT = 1;
	private int edit = EDIT_OWNER;
	
	/** 呼出し先からのリクエストコード */
	private final int REQ_CODE_SEARCH_BOOKMARK = 3367;   // ブックマークの呼び出し
	private final int REQ_CODE_PLATE_SELECT = 480; // コンテンツを選択する場合のプレート検索
	private final int REQ_CODE_LINK = 481; // 関連付け
	
	/**
	 * Current URL per slot, index 0 owner and 1 default; an empty string means the slot is unset.
	 */
	private String[] bookmarkUrls = {"", ""};
	private boolean editFlg = false;
	private String editTagUrl = "";
	
	/**
	 * Baseline for checkEdit, taken once the views are filled and again each time the confirm
	 * screen is opened.
	 */
	private String[] firstData = {"", ""};
	private int REQ_CODE_CONFIRM = 1982;
	
	private String imageId = "10";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		/** 共通初期処理 */
		startUp();
		
		setPending();
		

		/** 呼出し元画面からのIntent情報を取得 */
		getIntentInfo();
		
		/** レイアウトの設定 */
		setContentView(R.layout.bookmark_add_owner);
		

		/** ボタンの初期設定 */
		findViews();
		
		setBroadcast();
		
		// Reset before onResume reads it, so a flag left true from an earlier screen does not
		// close this one right away.
		RefreshFlags.bookmarkAddOwnerTop = false;
		
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_owner));
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A return from history skips every step below, including enabling NFC dispatch.
		if (fromHistoryCheck()) {
			// 履歴から戻ってきた場合は処理しない
			return ;
		}
		
		// 作成画面のTOPに戻す
		if (RefreshFlags.bookmarkAddOwnerTop) {
			// There is no return after finish here, so the contentSaved check and NFC enabling
			// below still run.
			RefreshFlags.bookmarkAddOwnerTop = false;
			finish();
		}
		if (RefreshFlags.contentSaved) {
			finish();
			return;
		}
		
		// Foreground dispatch routes NFC intents to this activity while it is visible; the
		// adapter, intent and filters come from the base class.
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);
		}
		
		String readData = TempData.readData;
		String readUid = TempData.readUid;
		// Tag data left in TempData is dropped here, and only when both the data and the UID are
		// non-blank.
		if(!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
			TempData.readData = "";
			TempData.readUid = "";
		}
	}
	
	/**
	 * Intent情報の取得
	 */
	private void getIntentInfo() {
		Intent intent = getIntent();
		// Stays null when the caller passed no edit data.
		ceData = (ContentEditData) intent.getSerializableExtra("CONTENT_EDIT_DATA");
		
	}
	
	/**
	 * ボタンの初期設定
	 */
	private void findViews() {

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// setSupportActionBar()がToolbarを使って、自前のActionBarを
		// 作ってくれるのでそれ以降はgetActionBar()が使えるようになる
        setSupportActionBar(mToolbar);
        // 左上の戻るボタンを設定
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// For each slot the icon and the URL text act alike: a tap opens the picker and a long
		// press offers to clear.
		findViewById(R.id.owner_iv).setOnClickListener(this);
		findViewById(R.id.default_iv).setOnClickListener(this);
		findViewById(R.id.owner_iv).setOnLongClickListener(this);
		findViewById(R.id.default_iv).setOnLongClickListener(this);
		findViewById(R.id.save_bt).setOnClickListener(this);
		
		ownerUrlTv = (TextView) findViewById(R.id.owner_url_tv);
		ownerUrlTv.setOnClickListener(this);
		ownerUrlTv.setOnLongClickListener(this);
		defaultUrlTv = (TextView) findViewById(R.id.default_url_tv);
		defaultUrlTv.setOnClickListener(this);
		defaultUrlTv.setOnLongClickListener(this);
		
		// If contentUrls is missing or does not hold exactly 2 entries, both slots stay empty, and
		// setBookmark then shows both empty.
		if (ceData != null) {
			if (ceData.contentUrls != null && ceData.contentUrls.length == 2) {
				bookmarkUrls[0] = ceData.contentUrls[0];
				bookmarkUrls[1] = ceData.contentUrls[1];
			}
			setBookmark();
		}
		
		// The snapshot is taken after prefilling, so untouched prefilled URLs do not count as a
		// change.
		this.firstData[0] = this.bookmarkUrls[0];
		this.firstData[1] = this.bookmarkUrls[1];
		
		ButtonRectangle confirmBt = (ButtonRectangle)findViewById(R.id.next_bt);
		confirmBt.setRippleSpeed(100);
		confirmBt.setOnClickListener(this);
	}
	
	/**
	 * onClickイベントハンドラ
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.owner_iv:
			edit = EDIT_OWNER;
			goBookmarkSet();
			break;
			
		case R.id.default_iv:
			edit = EDIT_DEFAULT;
			goBookmarkSet();
			break;
			
		case R.id.owner_url_tv:
			edit = EDIT_OWNER;
			goBookmarkSet();
			break;
		case R.id.default_url_tv:
			edit = EDIT_DEFAULT;
			goBookmarkSet();
			break;
			
		case R.id.next_bt:
			goConfirm();
			break;
			
		}
	}
	
	/**
	 * 確認画面へ
	 */
	private void goConfirm() {

		// inputCheck also copies the trimmed text of both views into bookmarkUrls, so the extras
		// below carry trimmed values.
		if (!inputCheck()) {
			showToast(R.string.error_body_input_1);
			return;
		}
		
		Intent intent = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
		intent.putExtra("TYPE", "16");
		intent.putExtra("IMAGE_URI", imageId);
		// The titles run parallel to CONTENT_URL_ARRAY: the owner title goes with index 0 and the
		// default title with index 1.
		String[] titles = {getString(R.string.owner_title), getString(R.string.color_default)};

		// 編集の場合
		if (ceData != null) {
			// These extras are sent only when editing; a new bookmark sends just the type, image,
			// URLs and titles.
			intent.putExtra("CONTENT_ID",
					String.valueOf(ceData.contentId));
			intent.putExtra("NAME", ceData.contentName);
			intent.putExtra("LABEL_ID_ARRAY", ceData.labelIds);
			intent.putExtra("LABEL_ARRAY", ceData.labelTexts);
			intent.putExtra("IS_EDIT", true);
			intent.putExtra("TILES_ICON_DOMAIN", ceData.domain);
			intent.putExtra("IMAGE_PATH",
					ceData.contentImageUriOrigin);

			intent.putExtra("START_DATE_TIME", ceData.start);
			intent.putExtra("END_DATE_TIME", ceData.end);
			intent.putExtra("CODE", ceData.code);
			intent.putExtra("GPS_SERVICE", ceData.gps);

			intent.putExtra("COOP_FLG", "0");
			intent.putExtra("HAMBURGER_MENU", "0");
		}

		intent.putExtra("CONTENT_URL_ARRAY", bookmarkUrls);
		intent.putExtra("TITLES_ARRAY", titles);
		// 確認画面へ
		startActivityForResult(intent, REQ_CODE_CONFIRM);
		
		// Refreshing the baseline after leaving for confirm means that a later back press with no
		// further edits needs no discard prompt.
		this.firstData[0] = this.bookmarkUrls[0];
		this.firstData[1] = this.bookmarkUrls[1];
	}
	
	/**
	 * onLongClickイベントハンドラ
	 */
	@Override
	public boolean onLongClick(View v) {
		
		switch (v.getId()) {
		case R.id.default_url_tv:
			edit = EDIT_DEFAULT;
			showClearBookmarkDialogPre();
			break;
		
		case R.id.owner_url_tv:
			edit = EDIT_OWNER;
			showClearBookmarkDialogPre();
			break;
			
		// The icons show only for empty slots, where no dialog opens, so the tap still follows.
		case R.id.owner_iv:
			edit = EDIT_OWNER;
			showClearBookmarkDialogPre();
			return false;
			
		case R.id.default_iv:
			edit = EDIT_DEFAULT;
			showClearBookmarkDialogPre();
			return false;
		
		}
		return true;
	}
	
	/**
	 * タグを情報を取得
	 */
	private void selectPlate() {
		// Requires both slots to be filled, the same check the confirm path uses.
		if (!inputCheck()) {
			showToast(R.string.error_body_input_1);
			return;
		}
		
		Intent intent = new Intent(this, TagListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQ_CODE_PLATE_SELECT);
	}
	
	/**
	 * チェック
	 */
	private boolean inputCheck() {
		// Both fields are trimmed, so text made only of spaces counts as empty.
		String ownerUrl = ownerUrlTv.getText().toString().trim();
		String defaultUrl = defaultUrlTv.getText().toString().trim();
		
		boolean flag = false;
		// 共通項目のチェック
		if (TextUtil.stringIsNullOrBlank(ownerUrl) || TextUtil.stringIsNullOrBlank(defaultUrl)) {
			flag = true;
		}
		
		if (flag) {
			return false;
		}
		
		bookmarkUrls[0] = ownerUrl;
		bookmarkUrls[1] = defaultUrl;
		
		return true;
		
	}
	
	/**
	 * ブックマーククリア ダイアログの表示
	 */
	private void showClearBookmarkDialogPre() {
		// The dialog appears only if the target slot shows text; a long press on an empty slot
		// does nothing.
		if (edit == EDIT_OWNER) {
			if (!TextUtil.stringIsNullOrBlank(ownerUrlTv.getText().toString())) {
				showClearBookmarkDialog();
			}

		}else if (edit == EDIT_DEFAULT) {
			if (!TextUtil.stringIsNullOrBlank(defaultUrlTv.getText().toString())) {
				showClearBookmarkDialog();
			}

		}
	}
	
	/**
	 * ブックマーククリア ダイアログの表示
	 */
	private void showClearBookmarkDialog() {
		
		// If a rich dialog is already showing, this call closes it rather than opening a second
		// one.
		if (isMessageDialogRichShowing()) {
			dismissMessageDialogRich();
		} else {
			
			MessageDialogRich.DialogItem item = new MessageDialogRich.DialogItem(getString(R.string.dialog_title_info),
					getString(R.string.bookmark_link_clear_bookmark), true, getString(R.string.delete), getString(R.string.cancel), 0);
		
			mDialogRich = new MessageDialogRich(this, item, new DialogListener() {
				
				@Override
				public void yes(int id) {
					// edit is read when the button is pressed, so the slot cleared is the one
					// whose long press opened the dialog.
					if (edit == EDIT_OWNER) {
						findViewById(R.id.owner_iv).setVisibility(View.VISIBLE);
						findViewById(R.id.owner_lay).setVisibility(View.GONE);
						ownerUrlTv.setText("");
						bookmarkUrls[EDIT_OWNER] = "";

					}else if (edit == EDIT_DEFAULT) {
						findViewById(R.id.default_iv).setVisibility(View.VISIBLE);
						findViewById(R.id.default_lay).setVisibility(View.GONE);
						defaultUrlTv.setText("");
						bookmarkUrls[EDIT_DEFAULT] = "";
					}
					dismissMessageDialogRich();
				}
				
				@Override
				public void no(int id) {
					dismissMessageDialogRich();
				}
			});
			
			// Back presses and outside touches cannot close the dialog, so only its two buttons
			// do.
			mDialogRich.setCancelable(false);
			mDialogRich.setCanceledOnTouchOutside(false);
			mDialogRich.show();
		}
	}

	/**
	 * ブックマーク設定
	 */
	private void goBookmarkSet() {
		Intent intent = new Intent(this, BookmarkAddSetActivity.class);
		
		String url = "";
		if (edit == EDIT_OWNER) {
			// Passes the slot's current URL so the picker can start from it; an empty string for
			// an unset slot.
			url = bookmarkUrls[EDIT_OWNER];
		} else if (edit == EDIT_DEFAULT) {
			url = bookmarkUrls[EDIT_DEFAULT];
		}
		
		intent.putExtra("SUB_TYPE", edit);
		intent.putExtra("LINK_TYPE", 16);
		intent.putExtra("URL", url);
		startActivityForResult(intent, REQ_CODE_SEARCH_BOOKMARK);
	}
	
	/**
	 * 戻り値判定
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that carry no Intent, for example a plain cancel, are ignored before the request
		// code is looked at.
		if (data == null) {
			return;
		}
		if (resultCode == RESULT_OK) {
			// Results for REQ_CODE_CONFIRM and REQ_CODE_LINK fall through with no handling.
			if (requestCode == REQ_CODE_SEARCH_BOOKMARK) {
				if (resultCode == RESULT_OK) {
					setBookmark(data.getExtras());
				}
				
			} else if (requestCode == REQ_CODE_PLATE_SELECT) {
				if (resultCode == RESULT_OK) {
					// Forwards the chosen plate URL together with both bookmark URLs to
					// RelationActivity.
					relation(data.getExtras().getString("URL"));
				}
			}
		}
	}
	
	/**
	 * 関連付け
	 * @param plateUrl
	 */
	private void relation(String plateUrl) {
		Intent intent = new Intent(this, RelationActivity.class);
		intent.putExtra("PLATE_URL", plateUrl);
		intent.putExtra("RELATION_TYPE", 16);
		intent.putExtra("URL", bookmarkUrls);
		startActivityForResult(intent, REQ_CODE_LINK);
	}
	
	/**
	 * ブックマークテキスト設定
	 */
	private void setBookmark(Bundle extras) {
		String url = extras.getString("URL");
		// A missing or blank URL leaves the slot and its views unchanged.
		if (!TextUtil.stringIsNullOrBlank(url)) {
			if (edit == EDIT_OWNER) {
				findViewById(R.id.owner_iv).setVisibility(View.GONE);
				findViewById(R.id.owner_lay).setVisibility(View.VISIBLE);
				ownerUrlTv.setText(url);
				bookmarkUrls[EDIT_OWNER] = url;

			}else if (edit == EDIT_DEFAULT) {
				findViewById(R.id.default_iv).setVisibility(View.GONE);
				findViewById(R.id.default_lay).setVisibility(View.VISIBLE);
				defaultUrlTv.setText(url);
				bookmarkUrls[EDIT_DEFAULT] = url;
			}
		}
	}
	
	/**
	 * ブックマークテキスト設定
	 */
	private void setBookmark() {
		
		// Both slots are first reset to the empty look, with the icon shown and the layout hidden.
		// Only the non-blank URLs are then shown, so an empty string leaves its slot in the empty
		// state.
		findViewById(R.id.owner_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.owner_lay).setVisibility(View.GONE);
		ownerUrlTv.setText("");
		findViewById(R.id.default_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.default_lay).setVisibility(View.GONE);
		defaultUrlTv.setText("");
		
		// Exceptions in the block below are caught and ignored, leaving the slot views as the
		// reset above set them.
		if (bookmarkUrls == null || bookmarkUrls.length < 1) {
			return ;
		}
		
		try {
			if (!TextUtil.stringIsNullOrBlank(bookmarkUrls[0])) {
				ownerUrlTv.setText(bookmarkUrls[0]);
				findViewById(R.id.owner_iv).setVisibility(View.GONE);
				findViewById(R.id.owner_lay).setVisibility(View.VISIBLE);
			}
			
			if (!TextUtil.stringIsNullOrBlank(bookmarkUrls[1])) {
				defaultUrlTv.setText(bookmarkUrls[1]);
				findViewById(R.id.default_iv).setVisibility(View.GONE);
				findViewById(R.id.default_lay).setVisibility(View.VISIBLE);
			}
			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * HOME ボタン押下
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch ( item.getItemId() ) {
		case android.R.id.home:
			// Finishes only when nothing changed; otherwise checkEdit has opened the discard
			// prompt and the screen stays open.
			if (checkEdit()) {
				finish();
			}
			break;
		}
		return true;
	}
	
	/**
	 * Back ボタン
	 */
	@Override
	public void onBackPressed() {
		if (checkEdit()) {
			super.onBackPressed();
		}
	}
	
	/**
	 * 変更チェック
	 * @return 変更がなければtrue
	 */
	private boolean checkEdit(){
		
		// 変更チェック
		boolean isSame = true;
		// The slots are compared one by one with equals. For example, firstData {"a",""} against
		// bookmarkUrls {"a","b"} differs at index 1, so the prompt is shown and false is returned.
		if (!firstData[0].equals(bookmarkUrls[0]) || !firstData[1].equals(bookmarkUrls[1])) {
			isSame = false;
		}
		
		if (!isSame) {
			// While the prompt is already up, this returns false without creating another one.
			if (isMessageDialogShowing()) {
				return isSame;
			} else {
				// The OK button is relabelled keep and only closes the prompt; the close button is
				// relabelled finish and closes the prompt and then the activity, discarding the
				// changes.
				mDialog = new MessageDialog(this, getString(R.string.confirm),
						getString(R.string.confirm_edit_data_exits), true);
				
				((TextView) mDialog.findViewById(R.id.d_ok_btn)).setText(getString(R.string.keep));
				((TextView) mDialog.findViewById(R.id.d_close_btn)).setText(getString(R.string.finish));
				
				// OKボタン
				mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissMessageDialog();
							}
						});
				
				// CLOSEボタン
				mDialog.findViewById(R.id.d_close_btn).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissMessageDialog();
								finish();
							}
						});
				
				// ダイアログを表示
				mDialog.show();
			}
		}
		
		return isSame;
	}
	
	
	
	/** メニューの生成 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are inflated, so the menu stays empty; the toolbar's up button still reaches
		// onOptionsItemSelected.
		return true;
	}

}
