/*
 * Activity that lets the user type or pick a URL for a bookmark and hands it back to the calling
 * screen. The field can be filled from the incoming temp data, an NFC read left in TempData, a
 * Play Store link built from a chosen app, or a URL returned by the bookmark list or search
 * history screens through onActivityResult. The check button and the major-sites dialog open pages
 * in Custom Tabs. The next button puts the URL, the image ids and the temp data into the result
 * and finishes. onCreate reads the intent before findViews, because findViews prefills the field
 * from that data.
 */
package jp.co.fenrator.smartplate.bookmark.extra;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.bookmark.ContentListActivity;
import jp.co.fenrator.smartplate.common.AppsData;
import jp.co.fenrator.smartplate.common.SearchHistoryActivity;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.AppSelectDialog;
import jp.co.fenrator.smartplate.dialog.MajorSitesDialog;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

public class UrlActivity extends BaseCustomActivity implements View.OnClickListener, AppSelectDialog.OnAppSelectListener {

	private EditText urlEt;

	private Button urlCheckBt;
	/**
	 * Default image values sent back with every result; nothing in this class changes them.
	 */
	private int imageResourceId = R.drawable.content_def;
	private int imageId = 10;
	/**
	 * Replaced in getIntentInfo by the incoming extra, which makes it null when extras exist but
	 * lack this key; findViews and returnData both handle null.
	 */
	private AddContentTempData addContentTempData = new AddContentTempData();

	/**
	 * Shared by the bookmark and history pickers, so onActivityResult reads the same "URL" extra
	 * from either one.
	 */
	private final int REQ_CODE_SELECT_BOOKMARK = 3013;

	private AppSelectDialog asDialog;
	private MajorSitesDialog msDialog;

	/**
	 * Kept so that a second tap while the list dialog is open does not stack another dialog.
	 */
	private AlertDialog m_Dlg;

	private String tempUrl;


	private List<String> spSelectionRows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens, even though it starts on a text field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		startUp();

		setPending();
		setContentView(R.layout.extra_url);
		// Must run before findViews, which copies addContentTempData.url into the field.
		getIntentInfo();
		findViews();

		setBroadcast();
		setBroadcastAddConntent();
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_url));
	}

	private void getIntentInfo(){
		if (getIntent().getExtras() != null) {
			addContentTempData = (AddContentTempData) getIntent().getSerializableExtra("ADD_CONTENT_TEMP_DATA");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When fromHistoryCheck reports true, NFC foreground dispatch is not enabled and no
		// pending read is applied.
		if (fromHistoryCheck()) return;

		if(mNfcAdapter!=null) mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		TempData.arinomama = true;
		final String readData = TempData.readData;
		final String readUid = TempData.readUid;
		// A tag read is applied only when both data and uid are non-blank. Both are cleared first
		// so a later resume does not apply the same read again.
		if(!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
			TempData.readData = "";
			TempData.readUid = "";
			setUrl(readData);
		}

	}

	private void setUrl(String url) {
		urlEt.setText(url);
	}

	/**
	 * URL選択ダイアログ. <br>
	 */
	private void showPlateUrlDialog(final List<String> plateRelationUrls) {

		if (m_Dlg != null) {
			if (m_Dlg.isShowing()) {
				return;
			}
		}

		String title = getString(R.string.bookmark_url);

		ListView lv = new ListView(UrlActivity.this);
		// Raw ArrayAdapter showing each URL string with the simple_text_row layout.
		lv.setAdapter(new ArrayAdapter(UrlActivity.this, R.layout.simple_text_row, plateRelationUrls));
		lv.setScrollingCacheEnabled(false);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String tUrl = plateRelationUrls.get(position);
				urlEt.setText(tUrl);
				// Clearing the field after dismissing lets the next call build a fresh dialog.
				m_Dlg.dismiss();
				m_Dlg = null;
			}
		});

		// The positive button has no listener, so it only closes the dialog, and the field stays
		// unchanged.
		m_Dlg = new AlertDialog.Builder(UrlActivity.this).setTitle(title).setPositiveButton(getString(R.string.close), null).setView(lv).create();

		m_Dlg.show();

	}

	private void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		urlEt = (EditText) findViewById(R.id.bookmark_url_et);
		TextWatcher watch = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// show the check button only when the text has non-blank content (full-width spaces ignored)
				if (s != null && !TextUtil.stringIsNullOrBlank(s.toString().trim().replace("　", ""))) {
					urlCheckBt.setVisibility(View.VISIBLE);
				} else {
					urlCheckBt.setVisibility(View.GONE);
				}
			}
		};
		urlEt.addTextChangedListener(watch);
		// The watcher is added before this button is assigned. That works only because no text is
		// set until the prefill at the end of this method.
		urlCheckBt = (Button) findViewById(R.id.url_check_bt);
		urlCheckBt.setOnClickListener(this);

		findViewById(R.id.input_http_bt).setOnClickListener(this);
		findViewById(R.id.input_https_bt).setOnClickListener(this);
		findViewById(R.id.input_clear_bt).setOnClickListener(this);

		findViewById(R.id.select_bookmark_bt).setOnClickListener(this);
		findViewById(R.id.app_select_bt).setOnClickListener(this);
		findViewById(R.id.recently_bt).setOnClickListener(this);

		findViewById(R.id.option_lay).setVisibility(View.VISIBLE);
		findViewById(R.id.show_browser_bt).setOnClickListener(this);

		ButtonRectangle mainNextBt = (ButtonRectangle) findViewById(R.id.next_bt);
		mainNextBt.setRippleSpeed(100.0F);
		mainNextBt.setOnClickListener(this);

		if (addContentTempData != null) {
			// This setText fires the watcher, so the check button is already shown or hidden to
			// match the prefilled URL.
			urlEt.setText(addContentTempData.url);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.next_bt:
				returnData();
				break;
			case R.id.url_check_bt:
				goBrowserConfirm(TextUtil.getEditTextToString(urlEt));
				break;
			case R.id.input_http_bt:
				// The text is trimmed before the TextUtil helper adds the scheme, so surrounding
				// spaces do not end up ahead of it.
				urlEt.setText(TextUtil.complementUrlHttp(TextUtil.triming(urlEt.getText().toString())));
				break;
			case R.id.input_https_bt:
				urlEt.setText(TextUtil.complementUrlHttps(TextUtil.triming(urlEt.getText().toString())));
				break;
			case R.id.app_select_bt :
				showAppSelectDialog();
				break;
			case R.id.show_browser_bt :
				showMajorSitesList();
				break;
			case R.id.select_bookmark_bt :
				selectBookmark();
				break;
			case R.id.input_clear_bt :
				urlEt.setText("");
				break;
			case R.id.recently_bt :
				selectRecently();
				break;
			default:
				break;
		}
	}

	private void showMajorSitesList() {
		if(msDialog != null) {
			if (msDialog.isShowing()) return;
		}

		// A chosen site opens in the browser and does not go into the field. The user brings a URL
		// back by other means, such as long tap, as the toast in showBrowser suggests.
		msDialog = new MajorSitesDialog(this, new MajorSitesDialog.SiteSelectListener() {
			@Override
			public void returnUrl(String url) {
				showBrowser(url);
				msDialog.dismiss();
			}
		});
		msDialog.show();
	}

	private void selectBookmark() {
		Intent i = new Intent(this, ContentListActivity.class);
		i.putExtra("SELECT_CONTENT", true);
		i.putExtra("FIRST_SELECT", true);
		// Both flags open the content list in selection mode; the chosen item comes back under
		// REQ_CODE_SELECT_BOOKMARK.
		startActivityForResult(i, REQ_CODE_SELECT_BOOKMARK);
	}

	private void selectRecently() {
		Intent i = new Intent(this, SearchHistoryActivity.class);
		// TYPE is passed as the string "1", not as an int.
		i.putExtra("TYPE", "1");
		i.putExtra("SELECT_CONTENT", true);
		startActivityForResult(i, REQ_CODE_SELECT_BOOKMARK);
	}

	/**
	 * Custom Tabsでブラウザ表示
	 */
	private void showBrowser(String url) {
		Toast.makeText(this, getString(R.string.title_long_tap_info), Toast.LENGTH_LONG).show();
		CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();

		// The browser package comes from CustomTabsHelper and is set on the intent before launch.
		String packageName = CustomTabsHelper.getPackageNameToUse(this);
		customTabsIntent.intent.setPackage(packageName);
		customTabsIntent.launchUrl(this, Uri.parse(url));
	}

	private void showAppSelectDialog() {
		if(asDialog != null) {
			if (asDialog.isShowing()) return;
		}

		asDialog = new AppSelectDialog(this);
		asDialog.show();
	}

	/**
	 * 各Activityの結果受け取り.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A null intent, as from a picker closed without a result, leaves the field unchanged.
		if (intent == null) {
			return;
		}

		Bundle extras;

		if (resultCode == RESULT_OK && requestCode == REQ_CODE_SELECT_BOOKMARK) {
			if (resultCode == RESULT_OK) {
				extras = intent.getExtras();
				// Overwrites whatever the user had typed with the picked URL.
				urlEt.setText(extras.getString("URL"));
			}
		}
	}

	private void returnData(){
		String url = TextUtil.getEditTextToString(urlEt);

		// An empty or blank field shows an error toast and keeps the screen open without setting a
		// result.
		if(TextUtil.stringIsNullOrBlank(url)) {
			showToast(R.string.error_body_input_1);
			return;
		}

		// Recreated here because getIntentInfo can leave it null.
		if(addContentTempData == null) addContentTempData = new AddContentTempData();
		addContentTempData.url = url;

		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("URL", url);
		extras.putInt("IMAGE_RES_ID", imageResourceId);
		extras.putInt("IMAGE_ID", imageId);
		extras.putSerializable("ADD_CONTENT_TEMP_DATA", addContentTempData);
		intent.putExtras(extras);
		// The caller gets RESULT_OK with the URL both as a plain extra and inside the serialized
		// temp data.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 終了処理.<br>
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Finishing here sets no result, so the caller sees the default cancelled result.
				finish();
				break;

		}
		return true;
	}

	@Override
	public void onAppSelect(AppsData appsData) {
		// Builds a Play Store details link from the package name. For example, a package
		// "com.example.app" gives a link ending in "details?id=com.example.app".
		String url = "https://play.google.com/store/apps/details?id=" + appsData.getPackageName();
		urlEt.setText(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so this screen adds no menu items of its own.
		return true;
	}

}
