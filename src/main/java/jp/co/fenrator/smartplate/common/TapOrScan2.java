/*
 * Resolves a plate URL from an NFC read or a scanned QR code and passes it to RelationActivity,
 * together with the bookmark fields read from the launching intent. With no NFC adapter the QR
 * scanner opens from onCreate. Otherwise onResume turns on foreground dispatch and forwards any
 * non-empty TempData.readData. Scanned text is sorted by the TextUtil patterns: full plate URLs go
 * straight to relation, while short and id/sig forms first pass through an ApiTag lookup whose
 * callback calls relation. A RelationActivity result then closes the screen, returns to
 * ContentRegistActivity for a share flow, or, without NFC, reopens the scanner.
 */
package jp.co.fenrator.smartplate.common;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.TagGetData;
import jp.co.fenrator.smartplate.bookmark.ContentRegistActivity;
import jp.co.fenrator.smartplate.qr.QrcodeReaderLight;

/**
 * NFCタップまたはQRコード読み取りでプレートURLを取得し、連携画面へ中継するActivity
 */
public class TapOrScan2 extends BaseCustomActivity {

	/**
	 * Banner shown by onResume while NFC is switched off; tapping it opens the wireless settings.
	 */
	private LinearLayout nfcOffLay;
	private TextView nfcOffTv;
	/**
	 * Its checked state decides in checkRenzokuCb what happens after a completed link.
	 */
	private CheckBox renzokuLinkCb;

	private String tagUrl;
	private String tagUid;

	private ApiTag apiTag;

	/**
	 * Request codes that let onActivityResult tell a RelationActivity result from a scanner
	 * result.
	 */
	private final int REQ_CODE_LINK = 448;
	private final int REQ_CODE_SCAN_QR = 5031;
	/**
	 * Taken from the QR_MODE extra; the value 667 makes getIntentInfo fix bookmarkId to "0".
	 */
	public int readerMode = 0;
	public boolean registFlg = false;
	/**
	 * When true, leaving the screen goes back through backShare unless RefreshFlags.share is set.
	 */
	public boolean shareFlg = false;
	private String labelId = "";
	public String bookmarkId;
	public String bookmarkName;
	public String bookmarkLabel;
	public String bookmarkUrl;
	/**
	 * Passed through unchanged to ContentRegistActivity by backShare.
	 */
	private String[] labelNamesArray;

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_activate);

		//Pending取得
		setPending();

		//Intentからの値取得
		getIntentInfo();

		//ViewのFind
		findViews();

		//ブロードキャストレシーバーの登録
		setBroadcast();

		//Analytics送信
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_link));

		// With no NFC adapter the screen goes straight to the camera scanner, and the scan comes
		// back through onActivityResult.
		checkNfcEnable();
	}

	/**
	 * NFC非搭載の場合にQRコードを起動
	 */
	private void checkNfcEnable() {
		if (mNfcAdapter == null) {
			callQrcodeReader();
		}
	}

	/**
	 * 引き渡し値の取得
	 */
	public void getIntentInfo() {
		// Without extras the activity finishes, but finish only schedules closing, so onCreate
		// still runs findViews and the rest with default field values.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			readerMode = extras.getInt("QR_MODE");
			shareFlg = extras.getBoolean("SHARE_FLG");
			// In mode 667 the other bookmark extras are not read, so relation passes name, label
			// and URL as null and labelId as "". A missing ID in the other mode sets registFlg.
			if (readerMode == 667) {
				setActionbarTitle(getString(R.string.read_code));
				bookmarkId = "0";
			} else {
				bookmarkId = extras.getString("ID");
				if (bookmarkId == null) registFlg = true;
				bookmarkName = extras.getString("NAME");
				bookmarkLabel = extras.getString("LABEL");
				bookmarkUrl = extras.getString("URL");
				labelId = extras.getString("LABEL_ID");
				labelNamesArray = extras.getStringArray("LABEL_FROM_SHARE");
			}
		} else {
			finish();
		}
	}

	/**
	 * ViewのFind
	 */
	private void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mainLay = (LinearLayout) findViewById(R.id.main_lay);
		progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);
		nfcOffTv = (TextView) findViewById(R.id.nfc_off_tv);
		nfcOffLay = (LinearLayout) findViewById(R.id.nfc_off_lay);
		renzokuLinkCb = (CheckBox) findViewById(R.id.success_and_close_cb);
	}

	@Override
	public void onUserLeaveHint() {
		// Clearing the shared read here and in onDestroy keeps onResume from forwarding an old tag
		// URL again the next time the screen is shown.
		TempData.readData = "";
		TempData.readUid = "";
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TempData.readData = "";
		TempData.readUid = "";
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mNfcAdapter != null) {
			// Foreground dispatch sends tag reads to this activity while it is in front; the
			// pending intent, filters and tech lists are inherited fields.
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);

			// With NFC switched off the method returns before reading TempData, so no stored read
			// is forwarded until NFC is on again.
			if (!mNfcAdapter.isEnabled()) {
				nfcOffLay.setVisibility(View.VISIBLE);
				nfcOffLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
				startAnimation();
				return;
			} else {
				nfcOffLay.setVisibility(View.GONE);
			}
		}
		// TempData.readData is never written in this class; any non-empty value is taken as the
		// tag URL.
		if (!TextUtil.stringIsNullOrBlank(TempData.readData)) {
			tagUrl = TempData.readData;
			relation(tagUrl);
		}
	}


	/**
	 * 点滅アニメーションの開始
	 */
	private void startAnimation() {
		// Fades from opaque to transparent in 500 ms and back again, repeating forever, so one
		// blink lasts 1000 ms.
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		nfcOffTv.startAnimation(anim);
	}

	/**
	 * 連携画面を起動
	 * @param url platelinkUrl
	 */
	private void relation(String url){
		// The result of RelationActivity returns under REQ_CODE_LINK.
		Intent intent = new Intent(TapOrScan2.this, RelationActivity.class);
		intent.putExtra("PLATE_URL", url);
		intent.putExtra("CONTENT_ID", bookmarkId);
		intent.putExtra("URL", bookmarkUrl);
		intent.putExtra("NAME", bookmarkName);
		intent.putExtra("LABEL", bookmarkLabel);
		intent.putExtra("LABEL_ID", labelId);
		intent.putExtra("SHARE_FLG",shareFlg);
		startActivityForResult(intent, REQ_CODE_LINK);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data closes the screen only when there is no NFC adapter; with NFC the
		// screen stays open for a tap.
		if (data == null){
			if (mNfcAdapter == null){
				finish();
			}
			return;
		}

		if (requestCode == REQ_CODE_LINK) {
			if (resultCode == RESULT_OK) {
				// A completed link goes to checkRenzokuCb. Any other RESULT leaves through
				// backShare in an open share flow, or else finishes. Result codes other than
				// RESULT_OK leave the screen as it is.
				if (data.getExtras().getInt("RESULT") == Constants.LINK_RESULT_COMPLETE) {
					checkRenzokuCb();
				} else {
					if (shareFlg && !RefreshFlags.share) {
						backShare();
					} else {
						finish();
					}
				}
			}
		}else if (requestCode == REQ_CODE_SCAN_QR) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				String tmpUrl = extras.getString("QRCODE_RESULT");

				// Text that matches none of the SP_URL_REGEXES is rejected, and the scanner opens
				// again.
				if(!TextUtil.checkUrlSpRegEx(tmpUrl)){
					Toast.makeText(getApplicationContext(), getString(R.string.plate_error), Toast.LENGTH_LONG).show();
					showToast(R.string.plate_error);
					callQrcodeReader();
					return;
				}

				tmpUrl = Util.removeGetParam(tmpUrl);
				//id・sig付き形式
				if (TextUtil.checkText(TextUtil.MATCH_URL_MONO_ID, extras.getString("QRCODE_RESULT"))) {
					getOriginalUrlFromMono(extras.getString("QRCODE_RESULT"));
				}
				//元ID形式
				else if (TextUtil.checkText(TextUtil.MATCH_URL_MONO_ID_ORIGIN, tmpUrl)) {
					// A full-length items URL maps to the tags host and needs no lookup.
					tagUrl = tmpUrl.replace("items.example", "tags.example");
					relation(tagUrl);
				}
				//短縮ID形式
				else if (TextUtil.checkText(TextUtil.MATCH_URL_MONO_ID_SHORT, tmpUrl)) {
					// Short items URLs get the same host change before the short-URL lookup.
					getOriginalUrl(tmpUrl.replace("items.example", "tags.example"));
				}
				//短縮URL形式
				else if(TextUtil.checkText(TextUtil.MATCH_URL_PLATE_ID_SHORT, tmpUrl)) {
					getOriginalUrl(tmpUrl);
				}else{
					// Other accepted forms, such as the links URL and full tags or plate.id URLs,
					// are forwarded without a lookup.
					tagUrl = tmpUrl;
					relation(tagUrl);
				}
			}
		}
	}


	/**
	 * id・sig付きURLから元のURLを取得
	 * @param monoUrl id・sig付きURL
	 */
	private void getOriginalUrlFromMono(String monoUrl){
		// Only one ApiTag lookup runs at a time; a call made while the previous task is RUNNING is
		// dropped.
		if(apiTag!=null && apiTag.getStatus() == AsyncTask.Status.RUNNING){
			return;
		}
		// When offline, this lookup closes the screen, whereas getOriginalUrl reopens the scanner.
		if(!NetworkUtil.isNetworkConnected(TapOrScan2.this)){
			Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		progressAndResultLay.setVisibility(View.VISIBLE);
		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
		params.setDataTagGetOriginalFromMonoUrl(monoUrl);

		apiTag = new ApiTag(TapOrScan2.this, 202, new ApiCallback() {
			@Override
			public void callback(int statusCode, final int requestCode, Object result) {
				// A null result counts as a network failure. The progress layout is hidden before
				// this return.
				if (result == null) {
					Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
					//QRコードを起動
					callQrcodeReader();
					progressAndResultLay.setVisibility(View.GONE);
					return;
				} else if (result instanceof TagGetData) {
					TagGetData data = (TagGetData) result;
					if (data.status != null) {
						String code = Integer.toString(data.status.getCode());
						// Status code 0 is treated as success, and data.url becomes the tag URL.
						// Any other code, e.g. 3, shows plate_error followed by "-3" and reopens
						// the scanner.
						if ("0".equals(code)) {
							tagUrl = data.url;
							relation(tagUrl);
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.plate_error) + "-" + code, Toast.LENGTH_LONG).show();
							//QRコードを起動
							callQrcodeReader();
						}
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
						//QRコードを起動
						callQrcodeReader();
					}
				} else if (result instanceof ErrorData) {
					Toast.makeText(getApplicationContext(), getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
					//QRコードを起動
					callQrcodeReader();
				}
				progressAndResultLay.setVisibility(View.GONE);
			}
		}, 202, params);
		apiTag.execute();
	}

	/**
	 * 短縮URLからアクセスURLを取得
	 * @param shortUrl 短縮URL
	 */
	private void getOriginalUrl(String shortUrl){
		if(apiTag!=null && apiTag.getStatus() == AsyncTask.Status.RUNNING){
			return;
		}
		if(!NetworkUtil.isNetworkConnected(TapOrScan2.this)){
			Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
			callQrcodeReader();
			return;
		}

		progressAndResultLay.setVisibility(View.VISIBLE);
		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
		// Same request and callback flow as getOriginalUrlFromMono, using request code 201 and the
		// short-URL parameter.
		params.setDataTagGetOriginalFromShortUrl(shortUrl);

		apiTag = new ApiTag(TapOrScan2.this, 201, new ApiCallback() {
			@Override
			public void callback(int statusCode, final int requestCode, Object result) {
				// A null result counts as a network failure. The progress layout is hidden before
				// this return.
				if (result == null) {
					Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
					//QRコードを起動
					callQrcodeReader();
					progressAndResultLay.setVisibility(View.GONE);
					return;
				} else if (result instanceof TagGetData) {
					TagGetData data = (TagGetData) result;
					if (data.status != null) {
						String code = Integer.toString(data.status.getCode());
						if ("0".equals(code)) {
							tagUrl = data.url;
							relation(tagUrl);
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.plate_error) + "-" + code, Toast.LENGTH_LONG).show();
							//QRコードを起動
							callQrcodeReader();
						}
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
						//QRコードを起動
						callQrcodeReader();
					}
				} else if (result instanceof ErrorData) {
					Toast.makeText(getApplicationContext(), getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
					//QRコードを起動
					callQrcodeReader();
				}
				progressAndResultLay.setVisibility(View.GONE);
			}
		}, 201, params);
		apiTag.execute();
	}

	/**
	 * 連続連携のチェック状態を確認
	 */
	private void checkRenzokuCb(){
		// If the checkbox exists and is unchecked, the screen stays open and relaunches the
		// scanner only when there is no NFC adapter. A checked or missing checkbox finishes the
		// screen with no exit animation.
		if(renzokuLinkCb != null && !renzokuLinkCb.isChecked()){
			//QRコードを起動
			if(mNfcAdapter == null){
				callQrcodeReader();
			}
		}else{
			finish();
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tap_or_scan, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home and Back make the same choice: an open share flow returns through
				// backShare, and anything else just finishes.
				if(shareFlg && !RefreshFlags.share){
					backShare();
				}else{
					finish();
				}
				break;
			case R.id.menu_scan_qrcode:
				callQrcodeReader();
				break;
		}
		return true;
	}


	/**
	 * QRコードReaderを起動
	 */
	private void callQrcodeReader() {
		// The scanner starts only after CAMERA permission is granted; a refusal leaves the screen
		// unchanged.
		checkPermission(Manifest.permission.CAMERA, new BaseActivity.PermissionListener() {
			@Override
			public void permissionResult(boolean permitResult) {
				if(permitResult){
					Intent intent = new Intent(TapOrScan2.this, QrcodeReaderLight.class);
					startActivityForResult(intent, REQ_CODE_SCAN_QR);
				}
			}
		});
	}






	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				if(shareFlg && !RefreshFlags.share){
					backShare();
				}else{
					finish();
				}
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 共有から戻る
	 */
	public void backShare() {
		// Callers already check RefreshFlags.share; repeating the check means a direct call with
		// the flag set just finishes.
		if (RefreshFlags.share) {
			finish();
		} else {
			Intent intent = new Intent(this, ContentRegistActivity.class);
			intent.putExtra("NAME", bookmarkName);
			intent.putExtra("LABEL", bookmarkLabel);
			intent.putExtra("LABEL_ID", labelId);
			// The bookmark URL goes back as SHARE_URL, and finish then removes this screen from
			// the back stack.
			intent.putExtra("SHARE_URL", bookmarkUrl);
			intent.putExtra("LABEL_FROM_SHARE", labelNamesArray);
			startActivity(intent);
			finish();
		}
	}




	@Override
	public void onStop() {
		super.onStop();

	}



}
