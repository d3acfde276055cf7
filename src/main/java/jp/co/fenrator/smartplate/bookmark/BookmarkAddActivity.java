/*
 * Shows a grid of content types for adding or editing a bookmark, opens the input screen for the
 * tapped type, and passes its result on to a confirmation screen. onCreate reads the launch extras
 * (plate-editing flag, generate flag, optional ContentEditData) and builds the grid from
 * BookmarkAddData. Each tap goes through goExtra, which starts the matching input activity with
 * the menu ID as its request code; READ_QR instead opens the QR reader once camera permission is
 * granted. onActivityResult keeps the returned AddContentTempData and either finishes with that
 * result (generate mode, or after confirmation) or opens the confirmation screen through
 * goConfirm. Static flags in RefreshFlags let other screens close this one when it resumes.
 */
package jp.co.fenrator.smartplate.bookmark;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.ContentEditData;
import jp.co.fenrator.smartplate.bookmark.extra.AddContentTempData;
import jp.co.fenrator.smartplate.bookmark.extra.FacebookActivity;
import jp.co.fenrator.smartplate.bookmark.extra.FoursquareActivity;
import jp.co.fenrator.smartplate.bookmark.extra.GooglePlusActivity;
import jp.co.fenrator.smartplate.bookmark.extra.GoogleTranslateActivity;
import jp.co.fenrator.smartplate.bookmark.extra.JapanTaxiActivity;
import jp.co.fenrator.smartplate.bookmark.extra.LaunchMapActivity;
import jp.co.fenrator.smartplate.bookmark.extra.LineActivity;
import jp.co.fenrator.smartplate.bookmark.extra.MailActivity;
import jp.co.fenrator.smartplate.bookmark.extra.MapNaviActivity;
import jp.co.fenrator.smartplate.bookmark.extra.PhoneCallActivity;
import jp.co.fenrator.smartplate.bookmark.extra.SmsActivity;
import jp.co.fenrator.smartplate.bookmark.extra.TwitterActivity;
import jp.co.fenrator.smartplate.bookmark.extra.UrlActivity;
import jp.co.fenrator.smartplate.bookmark.extra.WiFiActivity;
import jp.co.fenrator.smartplate.bookmark.extra.YoutubeActivity;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.qr.ReadQrLight;

public class BookmarkAddActivity extends BaseCustomActivity implements
		View.OnClickListener {

	/** 選択されたイメージID（文字列） */
	private String selectedImageUriString = "";

	private ListView itemsLv;

	/**
	 * Built in createItemsLayout; the grid click handler uses it to turn a tapped item into its
	 * menu ID.
	 */
	private BookmarkAddData addData;

	/** ブックマーク追加(QR読み取り)に対応するRequestCode */
	private final int REQ_CODE_ADD_BOOKMARK = 4090;

	/** プレート編集画面からのRequestCode */
	private final int REQ_CODE_PLATE_EDITING = 5090;

	private final int REQ_CODE_ADD_CONTENT = 5091;

	/** プレート編集から遷移したかどうか */
	private boolean plateEditing = false;

	/**
	 * Content being edited, or null when a new bookmark is added. When set, it changes the title,
	 * fills in the single URL on the input screen and supplies the edit extras for the
	 * confirmation screen.
	 */
	private ContentEditData ceData;
	/** QRコード作成の場合 */
	private boolean isGenerate;

	/** 選択されたときのコード(extraで使用) */
	private int selectedRequestCode = 0;

	/** メニュー追加時の一時データ */
	private AddContentTempData addContentTempData = new AddContentTempData();

	// activiteが最初にアクティブになった時に呼び出だesれる
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		startUp();
		setPending();
		// Must run before findViews and createItemsLayout, because both read ceData and
		// isGenerate.
		getIntentInfo();
		setContentView(R.layout.bookmark_add);

		findViews();
		setBroadcast();
		createItemsLayout();

		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_top));
	}

	/**
	 * If there are no extras, plateEditing and isGenerate stay false. ceData is null when no
	 * CONTENT_EDIT_DATA extra was sent.
	 */
	private void getIntentInfo() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			plateEditing = bundle.getBoolean("PLATE_EDIT");
			isGenerate = bundle.getBoolean("IS_GENERATE");
		}
		this.ceData = (ContentEditData) getIntent().getSerializableExtra(
				"CONTENT_EDIT_DATA");
	}

	@Override
	public void onResume() {
		super.onResume();

		if (fromHistoryCheck())
			return;

		// Another screen sets this static flag to close this one. It is cleared first so that a
		// later instance of this screen is not closed as well.
		if (RefreshFlags.bookmarkAddTop) {
			RefreshFlags.bookmarkAddTop = false;
			finish();
			return;
		}

		// Unlike bookmarkAddTop, this flag is not cleared here, so this screen finishes on every
		// resume while the flag stays set.
		if (RefreshFlags.contentSaved) {
			finish();
			return;
		}

		// 自分を最優先にする
		if (mNfcAdapter != null) {
			// Sends NFC tag intents to this activity while it is in the foreground. The call is
			// skipped when no adapter is set.
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);
		}

		//ICからの受信情報が残っていたらクリア
		String data = TempData.readData;
		String uid = TempData.readUid;
		// Old read results are cleared only when both the data and the UID are non-blank; if only
		// one is set, both are kept.
		if (!TextUtil.stringIsNullOrBlank(data) && !TextUtil.stringIsNullOrBlank(uid)) {
			TempData.readData = "";
			TempData.readUid = "";
		}

	}

	/**
	 * XMLのresourceとクラスインスタンスを結び付けるもの
	 */
	private void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The later calls override the earlier ones, so the generate title wins over the edit
		// title, which wins over the default add title.
		setActionbarTitle(R.string.add_bookmark);
		if(ceData != null) {
			setActionbarTitle(R.string.bookmark_edit_title);
		}
		if(isGenerate) {
			setActionbarTitle(R.string.create_url);
		}
	}

	/**
	 * Gridにアイテムをセットする
	 */
	private void createItemsLayout() {
		new ArrayList<BookmarkAddActivity.AddContentItem>();
		GridView gv = (GridView) findViewById(R.id.bookmark_add_gv);
		// The grid contents depend on isGenerate: in generate mode the URL entry is left out.
		addData = new BookmarkAddData(isGenerate);

		BookmarkAddGridAdapter adapter = new BookmarkAddGridAdapter(this, 0,
				addData.getData());
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new GridView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Fresh temp data for each tap, so input entered for an earlier type is not
				// carried into a new one.
				addContentTempData = new AddContentTempData();
				// The grid's id is used as an index into addDataList, so it must match the item's
				// position in that list.
				goExtra(addData.addDataList.get((int)id).id);

			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 選択されたメニューIDに対応する処理を呼び出す
	 *
	 * @param index メニューID
	 */
	private void goExtra(int index) {
		Intent intent = null;

		// The cases are the menu IDs from BookmarkAddData. Any other ID, APP included, leaves
		// intent null and starts nothing.
		switch (index) {
			case BookmarkAddData.URL:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_url), 1L);
				intent = new Intent(this, UrlActivity.class);
				break;
			case BookmarkAddData.MAIL:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_mail), 1L);
				intent = new Intent(this, MailActivity.class);
				break;
			case BookmarkAddData.CALL:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_call), 1L);
				intent = new Intent(this, PhoneCallActivity.class);
				break;
			case BookmarkAddData.SMS:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_sms), 1L);
				intent = new Intent(this, SmsActivity.class);
				break;
			case BookmarkAddData.ROUTE_NAVI:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_route_navi), 1L);
				intent = new Intent(this, MapNaviActivity.class);
				break;
			case BookmarkAddData.FACEBOOK:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_facebook), 1L);
				intent = new Intent(this, FacebookActivity.class);
				break;
			case BookmarkAddData.TWITTER:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_twitter), 1L);
				intent = new Intent(this, TwitterActivity.class);
				break;
			case BookmarkAddData.YOUTUBE:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_youtube), 1L);
				intent = new Intent(this, YoutubeActivity.class);
				break;
			case BookmarkAddData.GOOGLE_PLUS:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_youtube), 1L);
				intent = new Intent(this, GooglePlusActivity.class);
				break;
			case BookmarkAddData.FOURSQUARE:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_foursquare), 1L);
				intent = new Intent(this, FoursquareActivity.class);
				break;
			case BookmarkAddData.LINE:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_line), 1L);
				intent = new Intent(this, LineActivity.class);
				break;
			case BookmarkAddData.LAUNCH_MAP:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_launch_map), 1L);
				intent = new Intent(this, LaunchMapActivity.class);
				break;
			case BookmarkAddData.READ_QR:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_qr), 1L);
				// The ID is recorded so that checkRequestCode can reopen the scanner. The early
				// return skips the generic start below; the scanner result comes back with
				// REQ_CODE_ADD_BOOKMARK.
				selectedRequestCode = index;
				goReadQr();
				return;

			case BookmarkAddData.WIFI_GENERATE:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_wifi), 1L);
				intent = new Intent(this, WiFiActivity.class);
				break;

			case BookmarkAddData.JAPAN_TAXI:
				SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
						getString(R.string.act_tap), getString(R.string.lbl_bookmark_japan_taxi), 1L);
				intent = new Intent(this, JapanTaxiActivity.class);
				break;

				case BookmarkAddData.GOOGLE_TRANSLATE:
					SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
							getString(R.string.act_tap), getString(R.string.lbl_bookmark_add_google_translate), 1L);
					intent = new Intent(this, GoogleTranslateActivity.class);
					break;
		}

		if (intent != null) {

			if(ceData != null){
				String[] contentUrls = ceData.contentUrls;
				// The URL is filled in only when the edited content has exactly one URL. With none
				// or several, the temp data's URL is left unchanged.
				if(contentUrls != null && contentUrls.length == 1){
					addContentTempData.url = contentUrls[0];
				}
			}
			intent.putExtra("ADD_CONTENT_TEMP_DATA", addContentTempData);
			// The request code equals the menu ID (100 to 116), so onActivityResult sends these
			// results to its final else branch, and checkRequestCode can reopen the same screen.
			selectedRequestCode = index;
			startActivityForResult(intent, selectedRequestCode);
		}
	}

	/**
	 * チェックしてからリクエストオープン ContentSaveが終わっていたらfinish
	 */
	private void checkRequestCode() {
		// Runs when the confirmation screen returns without data. It reopens the last chosen input
		// screen with the current addContentTempData unless the content has already been saved.
		// Example: the user chose SMS (104) and backed out of confirmation, so the SMS screen
		// opens again.
		if (RefreshFlags.contentSaved) {
			finish();
			return;
		}
		goExtra(selectedRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no data, only a return from the confirmation screen reopens the input screen. A
		// cancelled input screen just leaves the grid showing.
		if (data == null) {
			if (requestCode == REQ_CODE_PLATE_EDITING) {
				checkRequestCode();
			}
			return;
		}

		Bundle bundle = data.getExtras();

		// Results that are not RESULT_OK but do carry data are ignored.
		if (resultCode == RESULT_OK) {
			// The returned temp data is kept so that a reopened input screen shows what the user
			// already entered.
			addContentTempData = (AddContentTempData)bundle.getSerializable("ADD_CONTENT_TEMP_DATA");
			if (requestCode == REQ_CODE_ADD_BOOKMARK) {
				selectedImageUriString = "10";
			} else if(requestCode == REQ_CODE_PLATE_EDITING){
				RefreshFlags.bookmarkAddTop = false;
				setResult(RESULT_OK, data);
				finish();
				return;
			}else {
				// For an input screen, the image ID is stored as text. For example, IMAGE_ID 3
				// becomes "3" and is passed to confirmation as IMAGE_URI.
				selectedImageUriString = Integer.toString(bundle.getInt("IMAGE_ID"));
			}
			// In generate mode the confirmation step is skipped and the input screen's result
			// intent goes straight back to the caller.
			if(isGenerate) {
				setResult(RESULT_OK, data);
				finish();
				return;
			}
			// The confirmation screen is opened with REQ_CODE_PLATE_EDITING, so when it returns,
			// it lands in the branch above or in checkRequestCode.
			goConfirm(bundle.getString("URL"), REQ_CODE_PLATE_EDITING);
		}

	}

	@Override
	public void onClick(View view) {
		view.getId();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 登録確認画面を開く
	 *
	 * @param shareUrl 登録するURL
	 * @param code RequestCode
	 */
	private void goConfirm(String shareUrl, int code) {
		// Every call sends TYPE "0", the image, the plate-editing flag and a one-element URL
		// array. The edit extras are added only when ceData is present, and then IS_EDIT is true.
		Intent intent = new Intent(this, ContentRegisterUpdateConfirmActivity.class);
		intent.putExtra("SHARE_URL", shareUrl);

		intent.putExtra("TYPE", "0");
		if(ceData != null){
			// ContentEdit時のみ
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
			intent.putExtra("GPS_SERVICE",ceData.gps);
			intent.putExtra("COOP_FLG",ceData.coop);
			intent.putExtra("HAMBURGER_MENU", ceData.hamb);
		}
		intent.putExtra("IMAGE_URI", selectedImageUriString);
		intent.putExtra("PLATE_EDIT", plateEditing);
		intent.putExtra("CONTENT_URL_ARRAY", new String[] { shareUrl });
		startActivityForResult(intent, code);
	}

	public class AddContentItem {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow closes this screen. The method returns true for every item.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	private void goReadQr() {
		// The QR reader starts only if camera permission is granted. When permission is denied,
		// this method starts nothing.
		checkPermission(Manifest.permission.CAMERA, new BaseActivity.PermissionListener() {
			@Override
			public void permissionResult(boolean grantedMessage) {
				if(grantedMessage){
					Intent readQr = new Intent(BookmarkAddActivity.this, ReadQrLight.class);
					readQr.putExtra("QR_MODE", 88);
					startActivityForResult(readQr, REQ_CODE_ADD_BOOKMARK);
				}
			}
		});
	}
}
