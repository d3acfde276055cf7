/*
 * Lets the user enter a latitude and longitude, fill them from the device's latest location fix or
 * from a map screen, and return a taxi-app launch URL to the calling screen. onCreate reads any
 * saved AddContentTempData from the intent and prefills the two fields. onResume asks for location
 * permission and registers this activity for location updates, and onPause removes them.
 * onLocationChanged stores the fix and enables the current-location button, which copies the fix
 * into the fields. The next button builds the URL with writeConvertJapanTaxi and returns it
 * together with the icon ids and the updated temp data.
 */
package jp.co.fenrator.smartplate.bookmark.extra;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.MapActivity;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;

/**
 * JapanTaxiの緯度経度を扱うためのActivity
 */
public class JapanTaxiActivity extends BaseCustomActivity implements View.OnClickListener, LocationListener {
	
	/**
	 * Assigned only in getLocation, so it stays null until the first resume whose permission check
	 * succeeds; onPause and the permission callback check for null before using it.
	 */
	private LocationManager mLocationManager = null;

	private EditText latiEt;
	private EditText longEt;
	private ButtonRectangle hereSetBt;
	/**
	 * Used both to start the map screen and to recognise its result; onActivityResult applies
	 * coordinates only for this code.
	 */
	private int REQUEST_CODE_MAP_START = 890;
	private List<String> gpsSearchRows;
	private AlertDialog gpsSearchDlg;
	private int mapSearchState = 0;
	private AlertDialog gpsCheckDlg;
	private LinearLayout progLay;

	/**
	 * Last fix as decimal strings, written by onLocationChanged; setHerePoint treats null or blank
	 * here as "no location yet".
	 */
	private String latitude;
	private String longitude;
	private LocationManager locationManager;

	/**
	 * Starts as an empty instance, but getIntentInfo sets it to null when the intent has extras
	 * without this entry, so findViews and returnData both check for null.
	 */
	private AddContentTempData addContentTempData = new AddContentTempData();

/**
 * Returned to the caller by returnData and also shown as the header image in findViews.
 */
private int imageResourceId = R.drawable.content_def;
	private int imageId = 10;

	/**
	 * Returns an empty string unless both fields hold text; returnData treats that as invalid
	 * input.
	 */
	public String getUrl() {
		return writeConvertJapanTaxi(TextUtil.getEditTextToString(latiEt), TextUtil.getEditTextToString(longEt));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		startUp();
		setPending();
		setContentView(R.layout.extra_japan_taxi);
		// Must run before findViews, which prefills the fields from addContentTempData.
		getIntentInfo();
		findViews();
		setBroadcast();
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_launch_map));
	}

	private void getIntentInfo() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			addContentTempData = (AddContentTempData) getIntent().getSerializableExtra("ADD_CONTENT_TEMP_DATA");
		}
	}

	/**
	 * Picks the best enabled provider for coarse accuracy at low power and asks for updates with
	 * zero minimum time and distance, so every fix the provider sends reaches onLocationChanged.
	 * With no enabled provider it only shows a toast.
	 */
	private void getLocation() {
		// LocationManager インスタンス生成
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		final String usableProvider = mLocationManager.getBestProvider(criteria, true);

		if (usableProvider != null) {
			try {
				mLocationManager.requestLocationUpdates(usableProvider, 0, 0, JapanTaxiActivity.this);
			} catch (SecurityException e) {}

		} else {
			showToast(R.string.gps_check);
		}
	}

	@Override
	public void onPause() {
		// Updates are removed on every pause and registered again in the permission callback of
		// onResume.
		if (mLocationManager != null) {
			try {
				mLocationManager.removeUpdates(this);
			} catch (SecurityException e) {}
		}
		super.onPause();
	}

	@Override
	public void onLocationChanged(Location location) {
		// The first fix hides the progress row and makes the current-location button opaque and
		// clickable.
		progLay.setVisibility(View.GONE);

		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());
		hereSetBt.setEnabled(true);
		hereSetBt.setClickable(true);
		hereSetBt.setAlpha(1.0f);
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onResume() {
		super.onResume();

		// When this returns true, nothing below runs, including the permission request.
		if (fromHistoryCheck())
			return;

		if (mNfcAdapter != null)
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);

		// On the first resume mLocationManager is still null, so only getLocation registers; later
		// resumes also register the GPS provider directly. Denying the permission closes the
		// screen.
		checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, new BaseActivity.PermissionListener() {
			@Override
			public void permissionResult(boolean result) {
				if (result) {
					if (mLocationManager != null) {
						try {
							mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, JapanTaxiActivity.this);
						} catch (SecurityException e) {}
					}
					getLocation();
				} else {
					finish();
				}
			}
		});

		// Read data is consumed once: both values are cleared before showPlateDetail so a later
		// resume does not show the same plate again.
		String readData = TempData.readData;
		String readUid = TempData.readUid;

		if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
			TempData.readData = "";
			TempData.readUid = "";

			showPlateDetail(readData, readUid);
		}
	}

	/**
	 * 各種Viewを設定する
	 */

	private void findViews() {

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		latiEt = (EditText) findViewById(R.id.s_lati_et);
		longEt = (EditText) findViewById(R.id.s_long_et);
		hereSetBt = (ButtonRectangle) findViewById(R.id.here_set_bt);
		hereSetBt.setOnClickListener(this);
		findViewById(R.id.google_map_bt).setOnClickListener(this);

		// showSpSelectDialog later replaces this list with its own two rows.
		gpsSearchRows = new ArrayList<String>();
		gpsSearchRows.add(getString(R.string.extra_map_navi_spinner_car));
		gpsSearchRows.add(getString(R.string.extra_map_navi_spinner_train));
		gpsSearchRows.add(getString(R.string.extra_map_navi_spinner_walk));

		((ImageView) findViewById(R.id.extra_iv)).setImageResource(imageResourceId);

		progLay = (LinearLayout) findViewById(R.id.prog_lay);
		// Tapping the spinner shows the GPS settings dialog when GPS is off, otherwise a toast
		// that the location is still being acquired.
		findViewById(R.id.progressbar_small).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (checkGpsService())
						showToast(R.string.extra_map_getting_point);
				}
			});

		ButtonRectangle nextBt = (ButtonRectangle) findViewById(R.id.next_bt);
		nextBt.setRippleSpeed(100.0f);
		nextBt.setOnClickListener(this);

		// Restores coordinates saved by an earlier returnData call.
		if (addContentTempData != null) {
			latiEt.setText(addContentTempData.jpLat);
			longEt.setText(addContentTempData.jpLon);
		}

		TextView linkText = (TextView) findViewById(R.id.info_and_gp_link_tv);
		// The store link sits between two text resources; LinkMovementMethod makes the anchor
		// tappable.
		Spanned link = Html.fromHtml(getString(R.string.japan_taxi_info_1) +
			"<a href=\"https://play.google.com/store/apps/details?id=jp.co.nikko_data.japantaxi\">" +
			getString(R.string.google_play) + "</a>"
			+ getString(R.string.japan_taxi_info_2));
		linkText.setMovementMethod(LinkMovementMethod.getInstance());
		linkText.setText(link);
	}

	/**
	 * GPS情報が利用可能か確認する
	 */
	private boolean checkGpsService() {
		// Checks only the GPS provider, not network location. When it is off, a non-cancelable
		// dialog offers the location settings screen and false is returned.
		boolean usable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!usable) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.gps_alert))
				.setCancelable(false).setPositiveButton(getString(R.string.gps_alert_go_setting),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						Intent callGpsSettingIntent = new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(callGpsSettingIntent);
					}
				});
			builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.cancel();
					}
				});
			final AlertDialog alert = builder.create();
			alert.show();
		}
		return usable;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_bt:
			returnData();
			break;
		case R.id.here_set_bt:
			SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark),
				getString(R.string.act_tap), getString(R.string.lbl_get_start_point), 1L);

			// When this check passes, setHerePoint copies the last fix into the fields; otherwise
			// a dialog offers the location settings.
			if (Util.checkGps(this)) {
				mapSearchState = 10;
				setHerePoint(REQUEST_CODE_MAP_START);
			} else {
				showGpsConfirmDialog();
			}
			break;
		case R.id.google_map_bt:
			goGoogleMap();
			break;
		}
	}

	private void goGoogleMap() {
		//GoogleMapを起動
		Intent startMapIntent = new Intent(this, MapActivity.class);
		// The chosen point comes back through onActivityResult as LATITUDE and LONGITUDE extras.
		startActivityForResult(startMapIntent, REQUEST_CODE_MAP_START);
	}

	private void showGpsConfirmDialog() {
		// Prevents stacking a second dialog while one is already showing.
		if (gpsCheckDlg != null && gpsCheckDlg.isShowing())
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(getText(R.string.dialog_title_info));
		builder.setMessage(getText(R.string.error_gps));
		builder.setNegativeButton(getText(R.string.close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		builder.setPositiveButton(getText(R.string.settings), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS); //GPS配置画面
					startActivity(intent);
				}
			});

		gpsCheckDlg = builder.create();
		gpsCheckDlg.show();
	}


	/**
	 * Offers two choices: row 0 copies the current location, row 1 opens the map with req_code.
	 * Either choice dismisses the dialog and clears the reference so the next call builds a new
	 * one.
	 */
	private void showSpSelectDialog(final int req_code) {
		if (gpsSearchDlg != null && gpsSearchDlg.isShowing())
			return;

		gpsSearchRows = new ArrayList<String>();
		gpsSearchRows.add(getString(R.string.extra_map_navi_get_location_from_here));
		gpsSearchRows.add(getString(R.string.extra_map_navi_get_location_from_google_map));

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_text_row, gpsSearchRows));
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0://現在地から設定
					setHerePoint(req_code);
					break;
				case 1://GoogleMapから設定
					Intent intent = new Intent(JapanTaxiActivity.this, MapActivity.class);
					startActivityForResult(intent, req_code);
					break;
				}
				gpsSearchDlg.dismiss();
				gpsSearchDlg = null;
			}
		});

		gpsSearchDlg = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.extra_map_navi_get_location))
			.setPositiveButton(getString(R.string.close), null)
			.setView(listView).create();
		gpsSearchDlg.show();
	}

	/**
	 * 現在地の緯度経度を入力欄に設定する
	 */
	private void setHerePoint(int req_code) {
		// If GPS is on and a fix of 35.68, 139.76 has arrived, those two strings are written into
		// the fields; without a fix, a failure toast is shown.
		if (checkGpsService()) {
			if (!TextUtil.stringIsNullOrBlank(latitude) && !TextUtil.stringIsNullOrBlank(longitude)) {
				latiEt.setText(latitude);
				longEt.setText(longitude);
			} else {
				showToast(R.string.extra_map_navi_failed_get_location);
			}
		}
	}

	private Location getMyLocale(String provider) {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled map screen may return no intent; the fields are left unchanged then.
		if (intent == null)
			return;

		Bundle extra = intent.getExtras();

		if (resultCode == RESULT_OK) {

			if (requestCode == REQUEST_CODE_MAP_START) {

				latiEt.setText(extra.getString("LATITUDE"));
				longEt.setText(extra.getString("LONGITUDE"));
			}
		}
	}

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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so no menu entries are shown.
		return true;
	}

	private void returnData() {
		String formedUrl = getUrl();

		// A blank URL keeps the screen open with an input error toast.
		if (TextUtil.stringIsNullOrBlank(formedUrl)) {
			showToast(R.string.error_body_input_1);
			return;
		}

		if (addContentTempData == null)
			addContentTempData = new AddContentTempData();

		// Raw field text is saved so that reopening the screen with this data restores the fields.
		addContentTempData.jpLat = TextUtil.getEditTextToString(latiEt);
		addContentTempData.jpLon = TextUtil.getEditTextToString(longEt);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("URL", formedUrl);

		//アイコン画像とそのIDも返す
		bundle.putInt("IMAGE_RES_ID", imageResourceId);
		bundle.putInt("IMAGE_ID", imageId);
		bundle.putSerializable("ADD_CONTENT_TEMP_DATA", addContentTempData);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 緯度(1番目)と経度(2番目)からJapanTaxi起動用URLを作成する
	 * 全て空、またはどちらかが空の場合は空文字を返す
	 */
	private String writeConvertJapanTaxi(String... convertString) {

		boolean isNotNull = false;

		// First pass: if every argument is the empty string the result is empty. For example, ("",
		// "") returns "" here.
		for (String result : convertString) {
			if (!"".equals(result)) {
				isNotNull = true;
				break;
			}
		}

		if (!isNotNull)
			return "";

		// getUrl always passes exactly two arguments, latitude then longitude.
		String latitude = convertString[0];
		String longitude = convertString[1];

		String url = "";

		// Both must be non-empty. ("35.68", "139.76") yields a URL with
		// lat=35.68&lng=139.76&rf=smartplate, while ("35.68", "") passes the first loop but fails
		// here and returns "".
		if (!"".equals(latitude) && !"".equals(longitude))
			url = "japantaxi://open?lat=" + latitude + "&lng=" + longitude + "&rf=smartplate";


		return url;
	}

}
