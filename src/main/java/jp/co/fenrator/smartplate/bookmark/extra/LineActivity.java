/*
 * Lets the user pick one of three LINE entry modes and returns a URL for it to the calling screen.
 * The radio group sets the ViewFlipper page and, through menuState and invalidateOptionsMenu,
 * whether the next layout is shown, which happens only for the third button. The first two modes
 * read a QR code with ReadQrLight; a successful result shows the scanned URL in a confirmation
 * dialog, and accepting it returns that URL. The third mode takes a typed ID and returns it with a
 * URL prefix. Both paths also return the image ids and an AddContentTempData that records the mode
 * for restoring the screen.
 */
package jp.co.fenrator.smartplate.bookmark.extra;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;
import jp.co.fenrator.smartplate.qr.ReadQrLight;

public class LineActivity extends BaseCustomActivity implements View.OnClickListener {
	
	// 画面内の View
	private RadioGroup lineRg;
	private ViewFlipper viewFlipper;
	private EditText idEt;
	
	private int imageResourceId = R.drawable.content_def;
	private int imageId = 10;
	
	private final int REQ_CODE_LINE = 5959;
	/**
	 * Holds the checked radio button's view id, not a page index; onCreateOptionsMenu compares it
	 * with R.id.line_rb3.
	 */
	private int menuState = 0;
	
	/**
	 * The two QR request codes are handled identically in onActivityResult, which does not look at
	 * requestCode.
	 */
	private final int REQ_CODE_LINE_PERSONAL = 8709;
	private final int REQ_CODE_LINE_AT = 8710;
	
	/**
	 * May become null in getIntentInfo when the extras lack the key, so returnData and returnData2
	 * recreate it if needed.
	 */
	private AddContentTempData addContentTempData = new AddContentTempData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// 基本的な初期処理
		// 最初しか使わないので、ここだけでの初期処理とする
		startUp();
		
		// トランジション設定
		setPending();

		// View をセット
		setContentView(R.layout.extra_line);
		
		// Must run before findViews, which restores the radio choice and ID from
		// addContentTempData.
		getIntentInfo();
		
		// View を取得
        findViews();
        
		// ブロードキャストのセット
		setBroadcast();
		
		// GA
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_line));

	}
	
	
	private void getIntentInfo() {
		if (getIntent().getExtras() != null) {
			addContentTempData = (AddContentTempData) getIntent().getSerializableExtra("ADD_CONTENT_TEMP_DATA");
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		if (fromHistoryCheck()) {
			// 蓄積からの遷移の場合、以降の処理をしない
			return;
		}

		// NFCフォアグラウンドディスパッチのセット
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}

		// 読み込みデータ表示
		String data = TempData.readData;
		String uid = TempData.readUid;
		
		// A tag read is shown only when both static values are non-blank; they are cleared first
		// so it is shown once.
		if (TextUtil.stringIsNullOrBlank(data) || TextUtil.stringIsNullOrBlank(uid)) {
			// データ読み込み前であれば…
			// nop
		} else {
			// nullのクリア
			TempData.readData = "";
			TempData.readUid = "";

			// 詳細画面の表示
			showPlateDetail(data, uid);
		}
	}
	

	// View の取得
	private void findViews() {

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);
		
		lineRg = (RadioGroup) findViewById(R.id.line_rg);
		// Checking a button flips to page 0, 1 or 2 and stores the id, then invalidateOptionsMenu
		// makes onCreateOptionsMenu show or hide the next layout.
		lineRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
				case R.id.line_rb1:
					viewFlipper.setDisplayedChild(0);
					break;
				case R.id.line_rb2:
					viewFlipper.setDisplayedChild(1);
					break;
				case R.id.line_rb3:
					viewFlipper.setDisplayedChild(2);
					break;
				default:
					break;
				}
				
				menuState = checkedId;
				invalidateOptionsMenu();
			}
			
		});
		
		idEt = (EditText) findViewById(R.id.id_et);
		
		ButtonRectangle readQr1Bt = (ButtonRectangle) findViewById(R.id.read_qr_1_bt);
		readQr1Bt.setOnClickListener(this);
		readQr1Bt.setRippleSpeed(100.0f);
		ButtonRectangle readQr2Bt = (ButtonRectangle) findViewById(R.id.read_qr_2_bt);
		readQr2Bt.setOnClickListener(this);
		readQr2Bt.setRippleSpeed(100.0f);

		((ImageView) findViewById(R.id.extra_iv)).setImageResource(imageResourceId);
		// The flipper must be assigned before the restore below, because lineRg.check fires the
		// listener, which uses viewFlipper.
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		
		ButtonRectangle nextBt = (ButtonRectangle) findViewById(R.id.next_bt);
		nextBt.setRippleSpeed(100.0f);
		nextBt.setOnClickListener(this);
		
		
		//------------------------------------------------------------------------------------
		// データを復元する
		//------------------------------------------------------------------------------------
		if (addContentTempData != null) {
			// lineRadio 0 and 1 restore the QR modes; 2 restores the ID mode and its typed ID.
			if (addContentTempData.lineRadio == 0) {
				lineRg.check(R.id.line_rb1);
			} else if (addContentTempData.lineRadio == 1) {
				lineRg.check(R.id.line_rb2);
			} else if (addContentTempData.lineRadio == 2) {
				lineRg.check(R.id.line_rb3);
				idEt.setText(addContentTempData.lineAccuntId);
				
			}
		}
		
		

	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.read_qr_1_bt:
			goReadQr(REQ_CODE_LINE_PERSONAL);
			break;
		case R.id.read_qr_2_bt:
			goReadQr(REQ_CODE_LINE_AT);
			break;
		case R.id.next_bt:
			returnData();
			break;
		default:
			break;
		}

	}
	
	
	private void goReadQr(final int reqCode) {
		checkPermission(Manifest.permission.CAMERA, new BaseActivity.PermissionListener() {

			@Override
			public void permissionResult(boolean granted) {
				if (granted) {
					// QR読み込み画面起動
					Intent intent = new Intent(LineActivity.this, ReadQrLight.class);
					// Opens the scanner only when camera permission is granted; a denial does
					// nothing.
					intent.putExtra("QR_MODE", 77);
					startActivityForResult(intent, reqCode);
				}
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled scan without data is ignored before the bundle is read.
		if(data == null) return;
		
		Bundle bundle = data.getExtras();
		
		switch(resultCode) {
		case RESULT_OK:
			// Any successful scan, from either QR button, goes to the confirmation dialog.
			showConfirmDialog(bundle.getString("URL"));
			break;
		case RESULT_CANCELED:
			
			break;
		}
	}
	
	
	private void showConfirmDialog(final String url) {

		// If a rich dialog is already open, this call only closes it and does not show a new one.
		if (isMessageDialogRichShowing()) {
			dismissMessageDialogRich();
			return;
		} 
		
		MessageDialogRich.DialogItem di = new MessageDialogRich.DialogItem(getString(R.string.extra_line_text_9), url, true, null, getString(R.string.close), 0);
		mDialogRich = new MessageDialogRich(this, di, new DialogListener() {
			
			@Override
			public void yes(int requestCode) {
				dismissMessageDialogRich();
				// The dialog is closed before returnData2 finishes the activity with the scanned
				// URL.
				returnData2(url);
			}
			
			@Override
			public void no(int requestCode) {
				dismissMessageDialogRich();
			}
		});
		mDialogRich.show();
		
	}
	
	
	private void returnData() {
		String str = TextUtil.getEditTextToString(idEt);
		// A blank ID stops the flow with a toast, so the result always carries a non-blank ID.
		if (TextUtil.stringIsNullOrBlank(str)) {
			// ID が入力されていなければ処理を中断
			showToast(R.string.error_body_input_1);
			return;
		}
		
		// データを保存しておく
		if (addContentTempData == null) {
			addContentTempData = new AddContentTempData();
		}
		addContentTempData.lineAccuntId = str;
		// Records mode 2 so a later visit restores the third radio button and this ID.
		addContentTempData.lineRadio = 2;
		
		// データを戻す
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("URL", getUrl(str));
		bundle.putInt("IMAGE_RES_ID", imageResourceId);
		bundle.putInt("IMAGE_ID", imageId);
		bundle.putSerializable("ADD_CONTENT_TEMP_DATA", addContentTempData);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	private void returnData2(final String url) {
		
		// データを保存しておく
		if (addContentTempData == null) {
			addContentTempData = new AddContentTempData();
		}
		// Records which QR mode produced the URL; if neither of the first two is checked,
		// lineRadio keeps its earlier value.
		if (lineRg.getCheckedRadioButtonId() == R.id.line_rb1) {
			addContentTempData.lineRadio = 0;
		} else if (lineRg.getCheckedRadioButtonId() == R.id.line_rb2) {
			addContentTempData.lineRadio = 1;
		}
		
		// データを戻す
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("URL", url);
		bundle.putInt("IMAGE_RES_ID", imageResourceId);
		bundle.putInt("IMAGE_ID", imageId);
		bundle.putSerializable("ADD_CONTENT_TEMP_DATA", addContentTempData);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}


	private String getUrl(String str) {
		String url = "";
		
		if (lineRg.getCheckedRadioButtonId() == R.id.line_rb3) {
			url = "http://line.naver.jp/ti/p/%40";
		}
		url += str;

		return url;
	}

	
	// メニューの作成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Called again after each invalidateOptionsMenu, so the next layout follows the current
		// radio choice.
		if (menuState == R.id.line_rb3) {
			findViewById(R.id.next_lay).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.next_lay).setVisibility(View.GONE);
		}
		return true;
	}
	
	
	// 左上のアイコン選択時に呼ばれる
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		return true;
	}

}
