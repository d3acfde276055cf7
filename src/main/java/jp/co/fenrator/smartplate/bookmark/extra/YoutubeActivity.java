/*
 * Collects a YouTube video id and an optional start position for a bookmark entry, and hands them
 * back to the calling screen as an activity result. The incoming AddContentTempData pre-fills the
 * id field, the time text and the checkbox. The time picker dialog writes dispTime and startSec,
 * and getUrl copies them into that data object while it builds the watch URL. The confirm button
 * opens the built URL for preview, and the next button returns the URL, the image ids and the
 * updated data with RESULT_OK. While resumed, the screen also takes NFC foreground dispatch and
 * shows plate details when a read is waiting in TempData.
 */
package jp.co.fenrator.smartplate.bookmark.extra;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.YTTimePickerDialog;

/**
 * youtube コンテンツ用Activity
 */
public class YoutubeActivity extends BaseCustomActivity implements View.OnClickListener{

	/**
	 * Video id input; its text controls whether the confirm button is shown and supplies the id
	 * for the returned URL.
	 */
	private EditText idEt;
	/**
	 * Shown or hidden by the id field's TextWatcher; opens the built URL for preview.
	 */
	private Button urlCheckBt;
	private CheckBox useStartCb; // 開始位置設定使用チェックBox
    private TextView startTimeTv; // 開始位置表示用

	/**
	 * Sent back unchanged as IMAGE_RES_ID and IMAGE_ID; nothing in this screen changes either
	 * value.
	 */
	private int imageResourceId = R.drawable.content_def; // 画像
	private int imageId = 10; // 画像ID

	/**
	 * Kept so that a second tap cannot open a second picker while one is showing; set to null
	 * after OK.
	 */
	private YTTimePickerDialog yttpDialog; // 開始位置 時間ピッカーダイアログ

	// 各種パラメータ格納用データ
	private AddContentTempData addContentTempData = new AddContentTempData();

    // 開始位置時間
    private String startSec = "";
    // 開始位置表示用時間
    private String dispTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ソフトキーボードを隠す（activity起動時）
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		startUp();
		setPending();

		setContentView(R.layout.extra_youtube);

		// Must run before findViews, which fills the id, the time text and the checkbox from
		// addContentTempData.
		getIntentInfo();
		findViews();
		setBroadcast();

		// GA
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_youtube));
	}

	private void getIntentInfo() {
		// パラメータ取得
		if (getIntent().getExtras() != null) {
			// If extras exist but lack this key, getSerializableExtra returns null and replaces
			// the default object, so later code re-creates the object when it is null.
			this.addContentTempData = (AddContentTempData) getIntent().getSerializableExtra("ADD_CONTENT_TEMP_DATA");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 履歴からの起動の場合
		if (fromHistoryCheck()) {
			return;
		}

		// Foregroundイベントを設定
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}

		// NFC読み取りデータがあるかチェック
		String tempData = TempData.readData;
		String tempUid = TempData.readUid;

		// A pending read is handled only when both the read data and the uid are non-blank.
		if (!TextUtil.stringIsNullOrBlank(tempData) &&
				!TextUtil.stringIsNullOrBlank(tempUid)) {
			// 空にしてもう一度呼ばれないようにする
			TempData.readData = "";
			TempData.readUid = "";

			this.showPlateDetail(tempData, tempUid);
		}
	}

	private void findViews() {
		// ツールバー
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);

		// id EditText
		idEt = (EditText) findViewById(R.id.id_et);

		// 入力が空でない場合確認ボタン表示にする
		idEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable text) {
				// Example: a full-width space followed by ASCII spaces trims to the full-width
				// space alone, which replace then removes, so the button hides. urlCheckBt is
				// assigned after this listener is added but before setText below triggers it.
				if (text != null && !TextUtil.stringIsNullOrBlank(text.toString().trim().replace("　", ""))) {
					urlCheckBt.setVisibility(View.VISIBLE);
				} else {
					urlCheckBt.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// 確認BT
		urlCheckBt = (Button) findViewById(R.id.url_check_bt);
		urlCheckBt.setOnClickListener(this);

		// youtube image
		ImageView extraIv = (ImageView) findViewById(R.id.extra_iv);
		extraIv.setImageResource(imageResourceId);

		// 追加変更ボタン
		ButtonRectangle nextBt = (ButtonRectangle) findViewById(R.id.next_bt);
		nextBt.setRippleSpeed(100);
		nextBt.setOnClickListener(this);

		useStartCb= (CheckBox) findViewById(R.id.use_start_cb);
        useStartCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking opens the picker. Unticking clears only startSec, so dispTime stays as
                // the picker's starting value next time.
                if (useStartCb.isChecked()) {
                    showTimePickerDialog();
                } else {
                    useStartCb.setChecked(false);
                    startSec = "";
                }
            }
        });

        startTimeTv = (TextView) findViewById(R.id.start_time_tv);

        // This is null when the intent carried extras without the data key. The time is restored
        // only when a display string exists, and in that case the checkbox is ticked.
        if (addContentTempData != null) {
			idEt.setText(addContentTempData.youtubeVideoId);

            if (!TextUtil.stringIsNullOrBlank(addContentTempData.youtubeStartTimeDisp)) {
                this.setTimeText(addContentTempData.youtubeStartTimeDisp);
                this.dispTime = addContentTempData.youtubeStartTimeDisp;

                this.startSec = addContentTempData.youtubeStartTime;
                useStartCb.setChecked(true);
            }
		}
	}

    private void showTimePickerDialog() {
        // Ignores the tap while a picker is already showing.
        if (yttpDialog != null && yttpDialog.isShowing()) {return;}

		yttpDialog = new YTTimePickerDialog(YoutubeActivity.this, dispTime);
        yttpDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies both picker values, drops the reference so the next tick creates a fresh
                // dialog, and then shows the formatted time.
                dispTime = yttpDialog.getTime();
                startSec=yttpDialog.getSec();
                yttpDialog.dismiss();
                yttpDialog = null;
                useStartCb.setChecked(true);

                setTimeText(dispTime);
            }
        });
        yttpDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the checkbox back. The tap that opened the picker ticked it, so cancelling
                // leaves it unticked; startSec and dispTime are not touched.
                useStartCb.setChecked(!useStartCb.isChecked());
                yttpDialog.dismiss();
            }
        });
        yttpDialog.show();
    }

	private void setTimeText(String time) {
		if (TextUtil.stringIsNullOrBlank(time)) {return;}

		String timeStr = "";
		// Expects "h:m:s"; any other number of parts leaves timeStr empty. Hours and minutes are
		// dropped only when they are exactly "0", and minutes are kept once hours are shown.
		// Example: "1:0:5" gives 1 hour 0 minutes 5 seconds, and "0:0:30" gives only 30 seconds,
		// while "00" would still be shown.
		String[] prgTimes = time.split(":");
		if (prgTimes.length == 3) {
			if (!"0".equals(prgTimes[0])) {
				timeStr = (prgTimes[0] + getString(R.string.disp_hour));
			}

			if (!"0".equals(prgTimes[1])) {
				timeStr += (prgTimes[1] + getString(R.string.disp_minute));
			} else if (!"".equals(timeStr)) {
				// 空でない場合 00分を表示したいので
				timeStr += (prgTimes[1] + getString(R.string.disp_minute));
			}
			timeStr += (prgTimes[2] + getString(R.string.disp_second));
		}

		startTimeTv.setText(String.format(getString(R.string.start_time_txt), timeStr));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.url_check_bt: // 確認BT
				// getUrl also writes the current start fields into addContentTempData before the
				// preview opens.
				goBrowserConfirm(getUrl(TextUtil.getEditTextToString(idEt)));
				break;

			case R.id.next_bt:
				returnData();
				break;
		}
	}

	private void returnData() {
		String youtubeVideoId = TextUtil.getEditTextToString(idEt);
		// A blank id shows a toast and keeps the screen open.
		if (TextUtil.stringIsNullOrBlank(youtubeVideoId)) {
			showToast(R.string.error_body_input_1);
			return;
		}

		if (addContentTempData == null) {
			addContentTempData = new AddContentTempData();
		}
		addContentTempData.youtubeVideoId = youtubeVideoId;

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// getUrl runs after the id is stored and before the data is bundled, so the returned data
		// carries the same start fields as the URL.
		bundle.putString("URL", getUrl(youtubeVideoId));
		bundle.putInt("IMAGE_RES_ID", this.imageResourceId);
		bundle.putInt("IMAGE_ID", this.imageId);
		bundle.putSerializable("ADD_CONTENT_TEMP_DATA", addContentTempData);

		intent.putExtras(bundle);

		// 呼び元に返す
		this.setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Besides building the URL, this copies dispTime and startSec into addContentTempData when the
	 * checkbox is ticked. If it is unticked, the start fields in the data are cleared.
	 */
	private String getUrl(String youtubeVideoId) {

		// The text from the picker's getSec is appended exactly as returned, with nothing added
		// between the id and it.
		String url = "http://www.youtube.com/watch?v=" + youtubeVideoId;

		// 再生時間指定
		if (addContentTempData == null) {
			addContentTempData = new AddContentTempData();
		}
		if (useStartCb.isChecked()) {
			addContentTempData.youtubeStartTimeDisp = this.dispTime;
			addContentTempData.youtubeStartTime = this.startSec;
			url = url + this.startSec;
		} else {
			addContentTempData.youtubeStartTimeDisp = "";
			addContentTempData.youtubeStartTime = "";
		}

		return url;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Up finishes without setResult, so the caller receives the default cancelled result;
		// every item returns true.
		if (id == android.R.id.home) {
            finish();
        }

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu resource, so no items are added here.
		return true;
	}
}
