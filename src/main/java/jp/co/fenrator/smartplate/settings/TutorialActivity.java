/*
 * Loads tutorial content from the server and shows it as swipeable pages. onCreate reads the mode
 * from the launching intent, sets up the toolbar and hides the close and OK bars, then requests
 * the data through ApiEtc. A TutorialData result marks the tutorial as shown in CommonPrefs and
 * builds the ViewPager. A null or ErrorData result opens an error dialog whose retry button
 * repeats the request. OK opens NewMainActivity and close just finishes. onResume enables NFC
 * foreground dispatch and discards any pending tag read.
 */
package jp.co.fenrator.smartplate.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiEtc;
import jp.co.fenrator.smartplate.api.ApiParams;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.TutorialData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class TutorialActivity extends BaseCustomActivity implements View.OnClickListener {

	/**
	 * Expected values of the TUTORIAL_MODE intent extra.
	 */
	public static final int MODE_FIRST = 0;
	public static final int MODE_SETTING = 1;

	private int mode = MODE_FIRST;
	private ProgressBar progressBar;
	private TutorialData tData;
	private ApiEtc apiEtc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startUp();
		setPending();
		setContentView(R.layout.tutorial);
		getIntentInfo();
		findViews();
		setBroadcast();
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_tutorial));
		getTutorialData();
	}

	private void getTutorialData() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			showErrorDialog(getString(R.string.network_error), "100");
			return;
		}

		if (isApiRunning(apiEtc)) {
			return;// リクエスト中ならリクエストしない
		}

		// The same value fills both numeric arguments of ApiParams.
		int method = 792;
		ApiParams params = new ApiParams(this, method, method);

		apiEtc = new ApiEtc(new ApiCallback() {
			@Override
			public void callback(int statusCode, int requestCode, Object object) {
				// A null result is reported as the same network error, code 100, as having no
				// connection. The progress bar is hidden after every outcome, including a result
				// that matches no branch.
				if (object == null) {
					showErrorDialog(getString(R.string.network_error), "100");
				} else if (object instanceof TutorialData) {
					// The shown flag is set as soon as data arrives, even when its page list later
					// turns out to be null.
					CommonPrefs.setTutorialShow(true);
					tData = (TutorialData) object;
					createLayout();
				} else if (object instanceof ErrorData) {
					ErrorData error = (ErrorData) object;
					showErrorDialog(error.getMessage(), Integer.toString(error.getCode()));
				}
				progressBar.setVisibility(View.GONE);
			}
		}, params);
		apiEtc.execute();
	}

	/**
	 * Relies on tData having been set by the API callback. A null page list shows a toast and
	 * leaves the pager without an adapter.
	 */
	private void createLayout() {
		if (tData.tutorial == null) {
			showToast(R.string.error_get_data);
			return;
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		TutorialFragmentPagerAdapter pagerAdapter = new TutorialFragmentPagerAdapter(fragmentManager, tData);
		ViewPager viewPager = (ViewPager) findViewById(R.id.manual_vp);
		viewPager.setAdapter(pagerAdapter);
		showToast(R.string.tu_msg_info);
	}

	/**
	 * The message gets a second line carrying the error code. Retry dismisses the dialog and calls
	 * getTutorialData again, which can open this dialog anew on another failure.
	 */
	private void showErrorDialog(String errorMessage, String errorCode) {
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), errorMessage + "\n" + getString(R.string.error_code, errorCode), true);
		Button close = (Button) mDialog.findViewById(R.id.d_close_btn);
		close.setText(R.string.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		Button retry = (Button) mDialog.findViewById(R.id.d_ok_btn);
		retry.setText(R.string.retry);
		retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mDialog.dismiss();
				getTutorialData();
			}
		});
		mDialog.show();
	}

	private void getIntentInfo() {
		Bundle bundle = getIntent().getExtras();
		// finish only schedules the close, so onCreate still runs findViews and the API request
		// afterwards.
		if (bundle == null) {
			finish();
			return;
		}

		// A bundle without this key yields 0, which is MODE_FIRST.
		mode = bundle.getInt("TUTORIAL_MODE");
	}

	private void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		progressBar = (ProgressBar) findViewById(android.R.id.empty);
		findViewById(R.id.tu_close_lay).setVisibility(View.VISIBLE);

		// Both button bars end up hidden. The button ids are looked up in the activity layout, not
		// in a dialog.
		findViewById(R.id.tu_close_lay).setVisibility(View.GONE);
		findViewById(R.id.tu_ok_lay).setVisibility(View.GONE);
		findViewById(R.id.d_close_btn).setOnClickListener(this);
		findViewById(R.id.d_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.d_ok_btn:
			goMain();
			break;
		case R.id.d_close_btn:
			finish();
			break;
		default:
			// 何もしない
			break;
		}
	}

	private void goMain() {
		Intent intent = new Intent(this, NewMainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
	}

	/**
	 * The NFC handling matches the tester screen: dispatch is enabled, and a pending tag read is
	 * cleared only when both values are non-blank.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (fromHistoryCheck()) {
			return;
		}

		if(mNfcAdapter != null){
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}

		String stringData = TempData.readData;
		String stringUID = TempData.readUid;
		if (TextUtil.stringIsNullOrBlank(stringData) || TextUtil.stringIsNullOrBlank(stringUID)) {
			return;
		}
		TempData.readUid = "";
		TempData.readData = "";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only Up acts, but every item is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

}
