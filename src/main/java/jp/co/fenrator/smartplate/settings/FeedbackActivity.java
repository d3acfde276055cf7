/*
 * Feedback form screen: a category spinner and four text fields are checked when the send item in
 * the toolbar menu is tapped. findViews stores the views once setContentView has inflated them,
 * and onOptionsItemSelected routes the send item to inputCheck. inputCheck stops at the first
 * failing rule with a toast, and only passes the collected strings to send when all rules hold. A
 * screen-view event goes through SmartPlateApp on creation. onResume re-enables NFC foreground
 * dispatch and may reset the shared TempData read fields.
 */
package jp.co.fenrator.smartplate.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;

/**
 * フィードバック送信画面
 */

public class FeedbackActivity extends BaseCustomActivity implements View.OnClickListener {

	private Spinner categorySp;
	private EditText nicknameEt;
	private EditText titleEt;
	private EditText mailaddressEt;
	private EditText bodyEt;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// エディットテキストにフォーカス取られても自動的にキーボードを開かない
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		startUp();
		setPending();
		setContentView(R.layout.feedback);

		// 初期化
		findViews();

		setBroadcast();

		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_feedback));
	}

	/**
	 * Viewを見つける
	 */
	private void findViews() {

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		categorySp = (Spinner) findViewById(R.id.fb_category_sp);
		nicknameEt = (EditText) findViewById(R.id.fb_nickname_et);
		titleEt = (EditText) findViewById(R.id.fb_title_et);
		mailaddressEt = (EditText) findViewById(R.id.fb_mailaddresss_et);
		bodyEt = (EditText) findViewById(R.id.fb_body_et);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportActionBar().setHomeButtonEnabled(true);
		// The support toolbar that findViews installs is the action bar here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getMenuInflater().inflate(R.menu.menu_feedback_send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		switch (itemId) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_send:
			// 入力チェック
			inputCheck();
			break;
		}

		// Every item, handled or not, is reported as consumed.
		return true;
	}

	/**
	 * 入力チェック
	 */
	private void inputCheck() {

		// カテゴリが選択されているか
		if (categorySp.getSelectedItemPosition() == 0) {
			showToast(R.string.feedback_error_category_unselect);
			return;
		}

		// Position 0 is the placeholder rejected above, and positions 1 to 4 map to the four
		// category strings. Any higher position leaves category empty.
		String category = "";

		switch (categorySp.getSelectedItemPosition()) {
		case 1:
			category = getString(R.string.feedback_category_1);
			break;
		case 2:
			category = getString(R.string.feedback_category_2);
			break;
		case 3:
			category = getString(R.string.feedback_category_3);
			break;
		case 4:
			category = getString(R.string.feedback_category_4);
			break;
		}

		// Checks run in the order category, nickname, body, so only the first missing one is
		// reported. Title and mail address may be blank.
		String nickname = TextUtil.getEditTextToString(nicknameEt);
		if (TextUtil.stringIsNullOrBlank(nickname)) {
			showToast(R.string.feedback_error_no_nickname);
			return;
		}

		String title = TextUtil.getEditTextToString(titleEt);
		String mailaddress = TextUtil.getEditTextToString(mailaddressEt);
		String body = TextUtil.getEditTextToString(bodyEt);

		if (TextUtil.stringIsNullOrBlank(body)) {
			showToast(R.string.feedback_error_no_body);
			return;
		}

		send(category, nickname, title, mailaddress, body);

	}

	/**
	 * 送信する
	 *
	 * @param category
	 *            分類
	 * @param nickname
	 *            ニックネーム
	 * @param title
	 *            件名
	 * @param mailaddress
	 *            mailaddress
	 * @param body
	 *            body
	 */
	private void send(String category, String nickname, String title,
			String mailaddress, String body) {

		// TODO API作ってない、確認の為表示させるだけ
		showToastCustom("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Foreground dispatch uses the NFC adapter, pending intent, filters and tech lists held by
		// BaseCustomActivity. The step is skipped when there is no adapter.
		if (mNfcAdapter != null)
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);

		String tmpReadData = TempData.readData;
		String tmpReadUid = TempData.readUid;
		// The two shared static fields are reset to empty only when both a read payload and a UID
		// are present, so a read still pending in TempData is dropped while this screen is in
		// front.
		if (!TextUtil.stringIsNullOrBlank(tmpReadData)
				&& !TextUtil.stringIsNullOrBlank(tmpReadUid)) {
			TempData.readData = "";
			TempData.readUid = "";
		}
	}

}
