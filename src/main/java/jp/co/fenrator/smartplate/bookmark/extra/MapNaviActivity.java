/*
 * Lets the user choose a start point (or the device's current location) and a destination, then
 * hands a Google Maps directions URL back to the calling activity. With it go two image ids and
 * the carried-over AddContentTempData. onCreate reads the carried data from the intent, and
 * findViews restores the check box, the four coordinate fields and the travel-mode spinner from
 * it. onResume asks for location permission and starts updates; each fix in onLocationChanged is
 * kept as latitude/longitude strings and enables the set-start/set-end buttons. Fields are filled
 * from that fix, from MapActivity results or from SearchPlaceDialog, and the next button runs
 * inputCheck, then getUrl, then returns RESULT_OK and finishes.
 */
package jp.co.fenrator.smartplate.bookmark.extra;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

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
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.SearchPlaceDialog;
import jp.co.fenrator.smartplate.dialog.SearchPlaceDialogListener;

/**
 * Serves as the click listener for its own buttons and as the LocationListener; updates registered
 * in onResume/getLocation are removed again in onPause.
 */
public class MapNaviActivity extends BaseCustomActivity implements View.OnClickListener,LocationListener{
	
	/**
	 * Keys read from the MapActivity result bundle in onActivityResult.
	 */
	public static final String INTENT_KEY_LATITUDE = "LATITUDE";
	public static final String INTENT_KEY_LONGITUDE = "LONGITUDE";
	private int mapSearchState = 0;
	
	/**
	 * onActivityResult fills the start pair only for REQUEST_CODE_MAP_START; every other request
	 * code fills the end pair.
	 */
	private int REQUEST_CODE_MAP_START = 890;
	private int REQUEST_CODE_MAP_END = 900;
	
	private CheckBox useHereCb;
	
	private ButtonRectangle setStartBt;	
	private ButtonRectangle setEndBt;
	private EditText startLatiEt,startLongEt;
	private EditText endLatiEt,endLongEt;
	
	private SearchPlaceDialog spDialog;
	
	/**
	 * Both image values are returned unchanged as IMAGE_RES_ID and IMAGE_ID, and the resource is
	 * also shown in extra_iv.
	 */
	private int imageResourceId = R.drawable.content_def;//テンポラリ画像ID
	private int imageId = 10;//テンポラリ画像マスターID
	
	private final int MODE_START = 0;
	private final int MODE_END = 1;
	/**
	 * Set by whichever set or search button was pressed, then read by setPoint and the search
	 * dialog callback to pick the start or end pair.
	 */
	private int editMode = MODE_START;
	
	/**
	 * Last fix as strings; null until the first onLocationChanged call, and overwritten by each
	 * later fix.
	 */
	private String latitude;
	private String longitude;
	
	// 現在地表示用
	private LocationManager mLocationManager = null;
	
	private LinearLayout progLay;
	private LinearLayout startPointLay;
	
	private AlertDialog gpsCheckDlg;
	private AlertDialog gpsSearchDlg;
	private List<String> gpsSearchRows;
	
	private Spinner spinner;
	
	/**
	 * "" for the first spinner row, "r" for the second, "w" for the third; getUrl adds a dirflg
	 * parameter only when it is non-empty.
	 */
	private String selectedRoute="";
	/**
	 * getIntentInfo may replace this default with the intent's object, which is null when extras
	 * exist without that key, hence the null checks in findViews, inputCheck and getUrl.
	 */
	private AddContentTempData addContentTempData = new AddContentTempData();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the soft keyboard from opening over the coordinate fields when the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		startUp();
		setPending();
		setContentView(R.layout.extra_map_navi);
		
		// インテントの情報を取得
		getIntentInfo();
			
		// Must run after getIntentInfo, because it restores the views from addContentTempData.
		findViews();
		setBroadcast();
		
		// Google Analycticsのデータ送信
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_route_navi));
	}
	
	// インテントの情報を取得
	private void getIntentInfo() {
		// The default instance is kept when the intent carries no extras at all.
		if (getIntent().getExtras() != null) {
			addContentTempData = (AddContentTempData)getIntent().getSerializableExtra("ADD_CONTENT_TEMP_DATA");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// When fromHistoryCheck returns true, nothing else here runs: no NFC dispatch, no location
		// request and no plate handling.
		if (fromHistoryCheck()) {
			return;
		}

		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);
		}

		// On the first resume mLocationManager is still null, so only getLocation registers; on
		// later resumes GPS is registered first and then the best provider too. A denied
		// permission closes the screen.
		checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, new BaseActivity.PermissionListener() {
			@Override
			public void permissionResult(boolean isGranted) {
				if (isGranted) {
					if (mLocationManager != null) {
						try{
							mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, MapNaviActivity.this);
						} catch (SecurityException e) {

						}
					}
					getLocation();
				} else {
					finish();
				}
			}
		});

		// プレート読取データの処理を行う
		String readData = TempData.readData;
		String readUid = TempData.readUid;
		// Plate data is handled only when both values are non-blank, and it is cleared before
		// showPlateDetail so a later resume does not show it again.
		if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
			
			// プレート読取データを初期化
			TempData.readData = "";
			TempData.readUid = "";
			
			showPlateDetail(readData, readUid);
		}
	}
	
	/**
	 * Re-fetches the LocationManager on each call, which also sets the field checkGpsService and
	 * onPause depend on. getBestProvider with true considers enabled providers only; coarse,
	 * low-power criteria are used.
	 */
	private void getLocation(){
		
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String provider = mLocationManager.getBestProvider(criteria, true);
		
		if (provider != null) {
		    try{
		    	mLocationManager.requestLocationUpdates(provider, 0, 0, MapNaviActivity.this);
		    } catch (SecurityException e) {
		    }
		} else {
			// No enabled provider matched, so no updates arrive and the set buttons are not
			// enabled by onLocationChanged.
			showToast(R.string.gps_check);
		}
	}
	
	// GPSが有効でなければ、有効にする設定画面に遷移
	private boolean checkGpsService() {
		
		// Checks the GPS provider specifically, whatever provider getLocation chose. When it is
		// off, a non-cancelable dialog offers the location settings or cancel, and false is
		// returned so callers stop there.
		boolean gpsCheck = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!gpsCheck) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.extra_map_check_1)).setCancelable(false).setPositiveButton(
					getString(R.string.extra_map_check_2), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			builder.create().show();
		}
		return gpsCheck;
	}
	
	@Override
	public void onPause() {
	
		// Paired with the registrations in onResume so no fixes are delivered while paused; the
		// manager is null if the permission callback never reached getLocation.
		if (mLocationManager != null) {
			try{
				mLocationManager.removeUpdates(this);
			} catch (SecurityException e) {

			}
		}
		
		super.onPause();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Hides the progress layout and enables both set buttons at full opacity once any fix is
		// available.
		progLay.setVisibility(View.GONE);
		latitude = String.valueOf(location.getLatitude());
		longitude = String.valueOf(location.getLongitude());
		setStartBt.setEnabled(true);
		setStartBt.setClickable(true);
		setStartBt.setAlpha(1);
		
		setEndBt.setEnabled(true);
		setEndBt.setClickable(true);
		setEndBt.setAlpha(1);
	}
	
	@Override
	public void onProviderDisabled(final String provider) {
		
	}
	
	@Override
	public void onProviderEnabled(final String provider) {
		
	}
	
	@Override
	public void onStatusChanged(final String provider, final int status,
		final Bundle extras) {
		
	}
	
	/** ビューからのイベントキャッチ */
	private void findViews(){
		
		mToolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// The up arrow arrives as android.R.id.home, which onOptionsItemSelected answers by
		// finishing.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		useHereCb = (CheckBox) findViewById(R.id.use_here_cb);
		setStartBt = (ButtonRectangle) findViewById(R.id.set_start_bt);
		setStartBt.setOnClickListener(this);
		
		setEndBt = (ButtonRectangle) findViewById(R.id.set_end_bt);
		setEndBt.setOnClickListener(this);
		
		findViewById(R.id.launch_gm1_bt).setOnClickListener(this);
		findViewById(R.id.launch_gm2_bt).setOnClickListener(this);
		findViewById(R.id.search_keyword1_bt).setOnClickListener(this);
		findViewById(R.id.search_keyword2_bt).setOnClickListener(this);
				
		startPointLay = (LinearLayout) findViewById(R.id.start_point_lay);
		// Only toggles visibility; inputCheck and getUrl read the check state itself, so hidden
		// start fields are ignored but keep their text.
		useHereCb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (useHereCb.isChecked()) {
					startPointLay.setVisibility(View.GONE);
				} else {
					startPointLay.setVisibility(View.VISIBLE);
				}
			}
		});
				
		startLatiEt = (EditText) findViewById(R.id.s_lati_et);
		startLongEt = (EditText) findViewById(R.id.s_long_et);

		endLatiEt = (EditText) findViewById(R.id.d_lati_et);
		endLongEt = (EditText) findViewById(R.id.d_long_et);

		
		// 交通手段の選択用スピナーの設定
		gpsSearchRows = new ArrayList<String>();
		gpsSearchRows.add(getString(R.string.extra_map_navi_spinner_car));
		gpsSearchRows.add(getString(R.string.extra_map_navi_spinner_train));
		gpsSearchRows.add(getString(R.string.extra_map_navi_spinner_walk));
		
		spinner = (Spinner)findViewById(R.id.route_sp);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item , gpsSearchRows);
		spinner.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setPrompt(getString(R.string.extra_map_navi_choose_transpotaion));
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					selectedRoute="";
					break;
				case 1:
					selectedRoute="r";
					break;
				case 2:
					selectedRoute="w";
					break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				selectedRoute="";
			}
		});
										
		ImageView extraIv = (ImageView) findViewById(R.id.extra_iv);
		extraIv.setImageResource(imageResourceId);
		
		progLay = (LinearLayout) findViewById(R.id.prog_lay);
				
		// Tapping the progress indicator shows a "getting point" toast when GPS is on, otherwise
		// the settings dialog from checkGpsService.
		findViewById(R.id.progressbar_small).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkGpsService()) {
					showToast(R.string.extra_map_getting_point);
				}
			}
		});
							
		ButtonRectangle nextBt = (ButtonRectangle)findViewById(R.id.next_bt);	
		nextBt.setRippleSpeed(100f);
		nextBt.setOnClickListener(this);
		
		// データ引き継ぎ
		if (addContentTempData != null) {
			
			// 現在地チェックの設定を引き継ぐ
			if (TextUtil.stringIsNullOrBlank(addContentTempData.mapNaviStartLat)) {
				useHereCb.setChecked(true);
				startPointLay.setVisibility(View.GONE);
			} else {
				useHereCb.setChecked(false);
				startPointLay.setVisibility(View.VISIBLE);
			}
			
			startLatiEt.setText(addContentTempData.mapNaviStartLat);
			startLongEt.setText(addContentTempData.mapNaviStartLon);
			
			endLatiEt.setText(addContentTempData.mapNaviEndLat);
			endLongEt.setText(addContentTempData.mapNaviEndLon);
			
			// 交通手段の指定
			int index = 0;
			if (TextUtil.stringIsNullOrBlank(addContentTempData.mapNaviWay)) {
				index = 0;
			} else if ("r".equals(addContentTempData.mapNaviWay)) {
				index = 1;
			} else if ("w".equals(addContentTempData.mapNaviWay)) {
				index = 2;
			}
			// selectedRoute is updated through onItemSelected rather than set directly here.
			spinner.setSelection(index);
		}
	}

	
	@Override
	public void onClick( View v ) {
		// 何かのボタンをクリックした際の処理を記述。
		switch ( v.getId() ) {
			// Both set buttons copy the latest fix, which may still be null, into the pair chosen
			// by editMode.
			case R.id.set_start_bt:
				editMode = MODE_START;
				setPoint(latitude, longitude);
				break;
			case R.id.set_end_bt:
				editMode = MODE_END;
				setPoint(latitude, longitude);
				break;
			// The request code decides in onActivityResult which pair the picked map point fills.
			case R.id.launch_gm1_bt:
				goGoogleMap(REQUEST_CODE_MAP_START);
				break;
			case R.id.launch_gm2_bt:
				goGoogleMap(REQUEST_CODE_MAP_END);
				break;
			case R.id.search_keyword1_bt:
				editMode = MODE_START;
				showSearchPlaceDialog();
				break;
			case R.id.search_keyword2_bt:
				editMode = MODE_END;
				showSearchPlaceDialog();
				break;
			case R.id.next_bt:
				returnData();
				break;
		}
	}
	
	// 場所検索ダイアログを表示
	private void showSearchPlaceDialog() {
		// Prevents a second search dialog while one is open.
		if (spDialog != null && spDialog.isShowing()) {
			return;
		}
		spDialog = new SearchPlaceDialog(this, new SearchPlaceDialogListener() {
			// The search text goes into the latitude field and the address into the longitude
			// field; getUrl URL-encodes each field, so free text still forms a valid query.
			public void select(String searchText, String address) {
				closeKeyboard(endLatiEt);
				if (editMode == MODE_START) {
					// スタート地点
					startLatiEt.setText(searchText);
					startLongEt.setText(address);
				} else {
					// ゴール地点
					endLatiEt.setText(searchText);
					endLongEt.setText(address);
				}
			}
		});
		spDialog.show();
	}
	
	private void goGoogleMap(int requestCode){
		Intent intent = new Intent(this, MapActivity.class);
		startActivityForResult(intent, requestCode);
	}
	
	private void setPoint(String pLatitude, String pLongitude){
		closeKeyboard(endLatiEt);
		if (editMode == MODE_START) {
			// スタート地点
			startLatiEt.setText(pLatitude);
			startLongEt.setText(pLongitude);
		} else {
			// ゴール地点
			endLatiEt.setText(pLatitude);
			endLongEt.setText(pLongitude);
		}		
	}
	
	/**
	 * Non-cancelable info dialog: close dismisses it, settings dismisses it and opens the location
	 * source settings.
	 */
	private void showGpsConfirmDialog() {
		if (gpsCheckDlg != null && gpsCheckDlg.isShowing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(getText(R.string.dialog_title_info));
		builder.setMessage(getText(R.string.error_gps));
		builder.setNegativeButton(getText(R.string.close), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(getText(R.string.settings), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		gpsCheckDlg = builder.create();
		gpsCheckDlg.show();
	}
	
	// スマホ本体での位置取得設定ダイアログの表示
	private void showSpSelectDialog(final int req_code) {
		if (gpsSearchDlg != null && gpsSearchDlg.isShowing()) {
			return;
		}
		// Assigning a new list to the field leaves the spinner's adapter on the list built in
		// findViews.
		gpsSearchRows = new ArrayList<String>();
		gpsSearchRows.add(getString(R.string.extra_map_navi_get_location_from_here));
		gpsSearchRows.add(getString(R.string.extra_map_navi_get_location_from_google_map));
		
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this,R.layout.simple_text_row, gpsSearchRows));
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				switch (position) {
				
				// 現在地から取得
				case 0:
					setHerePoint(req_code);
					break;
					
				// GoogleMapから選択
				case 1:
					Intent intent = new Intent(MapNaviActivity.this, MapActivity.class);
					startActivityForResult(intent, req_code);
					break;
				}
				
				gpsSearchDlg.dismiss();
				gpsSearchDlg = null;
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MapNaviActivity.this);
		builder.setTitle(getString(R.string.extra_map_navi_get_location))
		.setPositiveButton(getString(R.string.close), null)
		.setView(listView);
		gpsSearchDlg = builder.create();
		gpsSearchDlg.show();
	}
	
	// 現在地をセットする
	private void setHerePoint(int req_code) {
		
		// Writes only when GPS is enabled and a fix exists; otherwise the settings dialog or a
		// failure toast appears.
		if (checkGpsService()) {
			if (!TextUtil.stringIsNullOrBlank(latitude) && !TextUtil.stringIsNullOrBlank(longitude)) {
				if (req_code == REQUEST_CODE_MAP_START) {
					startLatiEt.setText(latitude);
					startLongEt.setText(longitude);
				} else {
					endLatiEt.setText(latitude);
					endLongEt.setText(longitude);
				}
			} else {
				showToast(R.string.extra_map_navi_failed_get_location);
			}
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A null intent, such as returning from MapActivity without a result, changes nothing;
		// only RESULT_OK results are applied.
		if (data == null) {
			return;
		}

		Bundle bundle = data.getExtras();
			
		if (resultCode == RESULT_OK){
			if (requestCode == REQUEST_CODE_MAP_START) {
				startLatiEt.setText(bundle.getString(INTENT_KEY_LATITUDE));
				startLongEt.setText(bundle.getString(INTENT_KEY_LONGITUDE));
			} else {
				endLatiEt.setText(bundle.getString(INTENT_KEY_LATITUDE));
				endLongEt.setText(bundle.getString(INTENT_KEY_LONGITUDE));
			}
		}
	}
	
	/**
	 * The message is followed by a line with the error code, and both buttons only dismiss the
	 * dialog.
	 */
	private void showErrorDialog(String message, String ecd) {
		mDialog = new MessageDialog(this,
				getString(R.string.dialog_title_confirm), message
						+ "\n" + getString(R.string.error_code, ecd),
				true);
		Button btn = (Button) mDialog.findViewById(R.id.d_close_btn);
		btn.setText(R.string.close);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		btn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		btn.setText(R.string.retry);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
	/**
	 * Every item is reported as handled, but only the home item finishes the screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == android.R.id.home) {
			this.finish();
		}
		
		return true;
	}
		
	/**
	 * With the check box set, only the destination pair must be non-blank; otherwise all four
	 * fields must be. Example: checked, destination "35.6" and "139.7", blank start fields: result
	 * is true, mapNaviStartCheck becomes 1 and the saved start is cleared.
	 */
	private boolean inputCheck() {

		String sZahyou1 = TextUtil.getEditTextToString(startLatiEt);
		String sZahyou2 = TextUtil.getEditTextToString(startLongEt);
		String dZahyou1 = TextUtil.getEditTextToString(endLatiEt);
		String dZahyou2 = TextUtil.getEditTextToString(endLongEt);
		
		boolean result = false;
		
		// 現在地からチェックあり
		if (useHereCb.isChecked()) {
			if (!TextUtil.stringIsNullOrBlank(dZahyou1) && !TextUtil.stringIsNullOrBlank(dZahyou2)) {
				result = true;
			}
			
		} else {
			if (!TextUtil.stringIsNullOrBlank(sZahyou1) && !TextUtil.stringIsNullOrBlank(sZahyou2)
					&& !TextUtil.stringIsNullOrBlank(dZahyou1) && !TextUtil.stringIsNullOrBlank(dZahyou2)) {
				result = true;
			}
		}
		
		// データ引き継ぎ
		if (result) {
			if (addContentTempData == null) {
				addContentTempData = new AddContentTempData();
			}
			
			if (useHereCb.isChecked()) {
				addContentTempData.mapNaviStartCheck = 1;
				addContentTempData.mapNaviStartLat = "";
				addContentTempData.mapNaviStartLon = "";
			} else {
				addContentTempData.mapNaviStartCheck = 0;
				addContentTempData.mapNaviStartLat = sZahyou1;
				addContentTempData.mapNaviStartLon = sZahyou2;
			}
			
			addContentTempData.mapNaviEndLat = dZahyou1;
			addContentTempData.mapNaviEndLon = dZahyou2;
			// Stores the spinner position as text, e.g. "2", but returnData calls getUrl right
			// after, which overwrites it with selectedRoute ("w"), matching what findViews expects
			// on restore.
			addContentTempData.mapNaviWay = String.valueOf(spinner.getSelectedItemPosition());
		}
		
		return result;
	}
	
	// URL作成
	private String getUrl() {
	
		//出発地座標1
		String sZahyou1 = TextUtil.getEditTextToString(startLatiEt);
		//出発地座標2
		String sZahyou2 = TextUtil.getEditTextToString(startLongEt);
		//目的地座標1
		String dZahyou1 = TextUtil.getEditTextToString(endLatiEt);
		//目的地座標2
		String dZahyou2 = TextUtil.getEditTextToString(endLongEt);
		
		// Repeats the data carry-over except mapNaviStartCheck, which only inputCheck sets.
		String url = "";
		// データ引き継ぎ
		if (addContentTempData == null) {
			addContentTempData = new AddContentTempData();
		}
		
		if (useHereCb.isChecked()) {
			addContentTempData.mapNaviStartLat = "";
			addContentTempData.mapNaviStartLon = "";
		} else {
			addContentTempData.mapNaviStartLat = sZahyou1;
			addContentTempData.mapNaviStartLon = sZahyou2;
		}
		addContentTempData.mapNaviEndLat = dZahyou1;
		addContentTempData.mapNaviEndLon = dZahyou2;
		addContentTempData.mapNaviWay = selectedRoute;
		
		// Example: checked, destination 35.6/139.7, selectedRoute "w" gives saddr from the
		// g_map_my_location string, daddr=35.6,139.7 and &dirflg=w. Each value is encoded
		// separately so the joining comma stays literal.
		if (useHereCb.isChecked()) {
			url = "http://maps.google.com/maps?saddr=" 
					+ getString(R.string.g_map_my_location)
					+ "&daddr=" + Uri.encode(dZahyou1) + "," + Uri.encode(dZahyou2) 
					+ (!"".equals(selectedRoute) ? "&dirflg=" + selectedRoute : "");
		
		} else {
			url = "http://maps.google.com/maps?saddr=" 
				+ Uri.encode(sZahyou1) + "," + Uri.encode(sZahyou2)
				+ "&daddr=" + Uri.encode(dZahyou1) + "," + Uri.encode(dZahyou2) 
				+ (!"".equals(selectedRoute) ? "&dirflg=" + selectedRoute : "");
		}
		
		return url;
	}
	
	// データを返す
	private void returnData() {
		
		// inputCheck must pass first: it validates the fields and fills addContentTempData before
		// getUrl and the bundle use it.
		if (!inputCheck()) {
			showToast(R.string.error_body_input_1);
			return;
		}
		
		Intent data = new Intent();
		
		// URL情報の作成
		Bundle bundle = new Bundle();
		String url = getUrl();
		bundle.putString("URL", url);
		
		// 画像情報
		bundle.putInt("IMAGE_RES_ID", imageResourceId);
		bundle.putInt("IMAGE_ID", imageId);
		
		// データの引継ぎ
		bundle.putSerializable("ADD_CONTENT_TEMP_DATA", addContentTempData);
		
		data.putExtras(bundle);
		setResult(Activity.RESULT_OK, data);
		
		finish();
	}

	/**
	 * Returns null for every provider.
	 */
	private Location getMyLocale(String provider) {
		return null;
	}
	
	
	
}
