/*
 * Lets the user set a map destination as a keyword, a latitude and longitude, or both, and returns
 * it to the calling screen as a Google Maps URL. Coordinates can be typed, copied from the latest
 * device location, or taken from the result of MapActivity. onResume asks for fine-location
 * permission and registers this activity for location updates. onLocationChanged keeps the newest
 * fix and enables the here button, and onPause unregisters. The next button builds the URL from
 * the three fields and finishes with the URL, the image ids and the field values to restore later.
 */
package jp.co.fenrator.smartplate.bookmark.extra;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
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
 * Acts as its own click listener for the here, map and next buttons, and as the LocationListener
 * that receives position fixes.
 */
public class LaunchMapActivity extends BaseCustomActivity implements View.OnClickListener, LocationListener {
	
	// 画面内の View
	private ButtonRectangle hereSetBt;
	private EditText keywordEt, latiEt, longEt;
	private LinearLayout progLay;
	
	/**
	 * Kept so showGpsConfirmDialog can see an open dialog and not stack a second one.
	 */
	private AlertDialog gpsCheckDlg;
	private AlertDialog gpsSearchDlg;	// GPS検索方法 
	/**
	 * Filled with three travel-mode labels in findViews, then replaced with two start-point
	 * choices by showSpSelectDialog.
	 */
	private List<String> gpsSearchRows;	// 選択リスト
	
	private LocationManager locationManager;
	
	// 訪問中フラグ
	private int mapSearchState = 0;
	
	/**
	 * Request code for every MapActivity launch; onActivityResult copies coordinates back only for
	 * this code.
	 */
	private final int REQUEST_CODE_MAP_START = 890;

	/**
	 * Both image values are sent back unchanged to the caller as IMAGE_RES_ID and IMAGE_ID.
	 */
	private int imageResourceId = R.drawable.content_def;
	private int imageId = 10;
	
	// 現在地取得で使う
	private LocationManager mLocationManager = null;
	
	/**
	 * Latest fix as strings, written by onLocationChanged; they stay null until the first fix
	 * arrives, and setHerePoint checks for that.
	 */
	private String latitude, longitude;
	
	/**
	 * getIntentInfo may replace this with null when the extras lack the key, so later code checks
	 * for null before use.
	 */
	private AddContentTempData addContentTempData = new AddContentTempData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// 基本的な初期処理
		startUp();
		
		// トランジション設定
		setPending();

		// View をセット
		setContentView(R.layout.extra_launch_map);
		
		// Must run before findViews, which fills the text fields from addContentTempData.
		getIntentInfo();
		
		// View を取得
		findViews();
		
		// ブロードキャストのセット
		setBroadcast();
		
		// GA
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_launch_map));
		
	}
	
	
	private void getIntentInfo() {
		if (getIntent().getExtras() != null) {
			// getSerializableExtra returns null when the key is missing, so any extras without it
			// leave this field null.
			addContentTempData = (AddContentTempData) getIntent().getSerializableExtra("ADD_CONTENT_TEMP_DATA");
		}
	}
	
	
	/**
	 * Creates mLocationManager here; onResume's own "gps" request is skipped until this has run
	 * once.
	 */
	private void getLocation() {
		mLocationManager =(LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria cr = new Criteria();
		
		// Coarse accuracy and low power let getBestProvider choose a network-style provider
		// instead of GPS.
		cr.setAccuracy(Criteria.ACCURACY_COARSE);
        // 電力消費少
        cr.setPowerRequirement(Criteria.POWER_LOW);

        // With enabledOnly true, only enabled providers are considered; null means none qualifies,
        // so the user gets a toast instead.
        String searve_id = mLocationManager.getBestProvider(cr, true);
        if (null != searve_id) {
			// 現在地を取得する
	        try {
	        	// A minimum time and distance of 0 deliver every update the provider produces.
	        	mLocationManager.requestLocationUpdates(searve_id,0, 0, this);
	        } catch (SecurityException e) {
	        	
	        }
        } else {
        	showToast(R.string.gps_check);
        }
	}
	
	
	@Override
	public void onPause() {
		// 現在地更新の停止
        if (mLocationManager != null) {
        	try {
        		// Stops updates while the screen is not visible; onResume registers them again.
        		mLocationManager.removeUpdates(this); 
        	} catch (SecurityException e) {
        		
        	}
        }
        super.onPause();
    }
	
	
	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * Each fix replaces the stored coordinates; the text fields change only when the user taps the
	 * here button.
	 */
	@Override
	public void onLocationChanged(Location location) {
		progLay.setVisibility(View.GONE);
		
		// 緯度を取得
		latitude = String.valueOf(location.getLatitude());
		// 経度を取得
		longitude = String.valueOf(location.getLongitude());
		// The button becomes fully usable only after a fix exists, so setHerePoint normally has
		// values to copy.
		hereSetBt.setEnabled(true);
		hereSetBt.setClickable(true);
		hereSetBt.setAlpha(1.0f);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		// When the base class reports a move from history, permission, location and NFC setup are
		// all skipped.
		if (fromHistoryCheck()) {
			// 蓄積からの遷移の場合、以降の処理をしない
			return;
		}

		// NFCフォアグラウンドディスパッチのセット
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}
		
		// 現在地を取得する
		checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, new BaseActivity.PermissionListener() {

			@Override
			public void permissionResult(boolean granted) {

				if (granted) {
					// On the first resume this is still null, so only getLocation's request runs;
					// on later resumes both the "gps" and the best-provider requests are made.
					if (null != mLocationManager) {
				        try {
				        	mLocationManager.requestLocationUpdates("gps", 0, 0, LaunchMapActivity.this);
				        } catch (SecurityException e) {
				        	
				        }
					}
			        
					getLocation();
					
				} else {
					// Without location permission the screen closes instead of waiting for
					// coordinates.
					finish();
				}

			}
		});
		
		// 読み込みデータ表示
		String data = TempData.readData;
		// TempData is static and shared, so a tag read by another screen is shown here.
		String uid = TempData.readUid;
		
		if (TextUtil.stringIsNullOrBlank(data) || TextUtil.stringIsNullOrBlank(uid)) {
			// データ読み込み前であれば…
			// nop
		} else {
			// nullのクリア
			TempData.readData = "";
			// Both values are cleared before showing the detail, so the same read is shown only
			// once.
			TempData.readUid = "";

			// 詳細画面の表示
			showPlateDetail(data, uid);
		}
		
	}
	

	// View の取得
	private void findViews() {

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// Enables the up arrow, which onOptionsItemSelected handles by finishing.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		keywordEt = (EditText) findViewById(R.id.keyword_et);
		latiEt = (EditText) findViewById(R.id.s_lati_et);
		longEt = (EditText) findViewById(R.id.s_long_et);
		hereSetBt = (ButtonRectangle) findViewById(R.id.here_set_bt);
		hereSetBt.setOnClickListener(this);
		
		findViewById(R.id.google_map_bt).setOnClickListener(this);
		
		// Indexes 0 to 2 match the order of the adds below.
		gpsSearchRows = new ArrayList<String> ();
		
		// 0
		gpsSearchRows.add(getString(R.string.extra_map_navi_spinner_car));
		// 1
		gpsSearchRows.add(getString(R.string.extra_map_navi_spinner_train));
		// 2
		gpsSearchRows.add(getString(R.string.extra_map_navi_spinner_walk));
		
		((ImageView) findViewById(R.id.extra_iv)).setImageResource(imageResourceId);
		progLay = (LinearLayout) findViewById(R.id.prog_lay);
		// Tapping the spinner tells the user a position is still being fetched, or opens the GPS
		// settings prompt if GPS is off.
		findViewById(R.id.progressbar_small).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkGpsService()) {
					showToast(R.string.extra_map_getting_point);
				}

			}
		});
		
		ButtonRectangle nextBt = (ButtonRectangle) findViewById(R.id.next_bt);
		nextBt.setRippleSpeed(100.0f);
		nextBt.setOnClickListener(this);
		
		
		//------------------------------------------------------------------------------------
		// データを復元する
		//------------------------------------------------------------------------------------
		if (addContentTempData != null) {
			// Restores the values saved by an earlier returnData on this screen.
			keywordEt.setText(addContentTempData.launchMapKeyword);
			latiEt.setText(addContentTempData.launchMapLat);
			longEt.setText(addContentTempData.launchMapLon);
		}

	}

	
	/**
	 *  GPSが有効かどうかチェック
	 *  
	 *  @return boolean GPSの有効性
	 */
	private boolean checkGpsService() {
		// GPSが有効かどうかチェック
		boolean gps_on = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// When the GPS provider is off, a non-cancelable dialog offers the location settings; the
		// caller still receives false and does nothing more.
		if (!gps_on) {
	        AlertDialog.Builder gps_alert = new AlertDialog.Builder(this);
	        gps_alert.setMessage(getString(R.string.gps_alert))
	             .setCancelable(false)
	             .setPositiveButton(getString(R.string.gps_alert_go_setting),
	                         new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id){
	                           Intent i = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
	                           startActivity(i);
	                        }
	           });
	           gps_alert.setNegativeButton(getString(R.string.cancel),
	                        new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int id){
	                        	   dialog.cancel();
	                          }
	            });
	            AlertDialog alert = gps_alert.create();
	            alert.show();
		}
		
		// Returns the state at the time of the check, even if the user then turns GPS on from the
		// dialog.
		return gps_on;
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.here_set_bt:
			// GA
			SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark), getString(R.string.act_tap), getString(R.string.lbl_get_start_point), 1L);
			// 現在地を設定する
			if (Util.checkGps(this)) {
				// Util.checkGps gates the tap first; setHerePoint then checks the GPS provider
				// again through checkGpsService.
				mapSearchState = 10;
				setHerePoint(REQUEST_CODE_MAP_START);	
			} else {
				showGpsConfirmDialog();
			}
			break;
		case R.id.google_map_bt:
			goGoogleMap();
			break;
		case R.id.next_bt:
			returnData();
			break;
		default:
			break;
		}

	}
	
	
	/**
	 * The chosen point comes back through onActivityResult under REQUEST_CODE_MAP_START.
	 */
	private void goGoogleMap() {
		Intent intent = new Intent(LaunchMapActivity.this, MapActivity.class);
		startActivityForResult(intent, REQUEST_CODE_MAP_START);
	}
	
	
	// GPS設定確認ダイアログ
    private void showGpsConfirmDialog() {
    	
		// Returns while a previous dialog is still open, so repeated taps show only one.
		if (gpsCheckDlg != null && gpsCheckDlg.isShowing()) {
			return;
		}
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getText(R.string.dialog_title_info));
        builder.setMessage(getText(R.string.error_gps));
        builder.setNegativeButton(getText(R.string.close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getText(R.string.settings),
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        
        gpsCheckDlg = builder.create();
        gpsCheckDlg.show();
        
    }
	
    
    /**
     * 地図開始地点選択のメニューダイアログを表示 
     */
    private void showSpSelectDialog(final int req_code) {
    	
    	// Same single-dialog guard as showGpsConfirmDialog.
    	if (gpsSearchDlg != null && gpsSearchDlg.isShowing()) {
    		return;
    	}
    	
    	// Row 0 copies the current location and row 1 opens MapActivity, matching the switch in
    	// onItemClick.
    	gpsSearchRows = new ArrayList<String> ();
		
		gpsSearchRows.add(getString(R.string.extra_map_navi_get_location_from_here));
		gpsSearchRows.add(getString(R.string.extra_map_navi_get_location_from_google_map));
		
		ListView lv = new ListView(this);
		lv.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_text_row, gpsSearchRows));
		lv.setScrollingCacheEnabled(false);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// 現在地取得
					setHerePoint(req_code);
					break;
				case 1:
					// googleマップ起動
					Intent intent = new Intent(LaunchMapActivity.this, MapActivity.class);
					startActivityForResult(intent, req_code);
					break;
				default:
					break;
				}
				
				// Clearing the field after dismissing lets the next call pass the guard at the
				// top.
				gpsSearchDlg.dismiss();
				gpsSearchDlg = null;
			}
			
			
		});
		
		gpsSearchDlg = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.extra_map_navi_get_location))
			.setPositiveButton(getString(R.string.close), null)
			.setView(lv).create();
		gpsSearchDlg.show();
		
    }
    
    
    /**
     * ここからの出発点を設定する
     */
    private void setHerePoint(final int req_code) {
		if (checkGpsService()) {
			// Both coordinates must be present; before the first fix they are null and a toast is
			// shown instead.
			if (!TextUtil.stringIsNullOrBlank(latitude) && !TextUtil.stringIsNullOrBlank(longitude)) {
				latiEt.setText(latitude);
				longEt.setText(longitude);
			} else {
				showToast(R.string.extra_map_navi_failed_get_location);
			}
		}
    }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or empty return carries no extras, so the method stops before reading the
		// bundle.
		if(data == null) return;
		
		Bundle bundle = data.getExtras();
		
		switch(resultCode) {
		case RESULT_OK:
			switch(requestCode) {
			// For example, a bundle with LATITUDE "35.68" and LONGITUDE "139.76" fills the two
			// fields with exactly those strings.
			case REQUEST_CODE_MAP_START:
				// 地図アプリによるマーカーの選択を受け取る
				latiEt.setText(bundle.getString("LATITUDE"));
				longEt.setText(bundle.getString("LONGITUDE"));
				break;
			default:
				break;
			}
			break;
		case RESULT_CANCELED:
			// 何もしない
			break;
		}
	}
	
	
	// メニューの作成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
	
	
	/**
	 * Validates the fields, saves them for restoration, and finishes with RESULT_OK and the result
	 * bundle.
	 */
	private void returnData() {
		String url = getUrl();
		// An empty URL means there is neither a keyword nor both coordinates, for example when
		// only latitude is filled in.
		if (TextUtil.stringIsNullOrBlank(url)) {
			// url が生成されていなければ処理を中断
			showToast(R.string.error_body_input_1);
			return;
		}
		
		// データを保存しておく
		if (addContentTempData == null) {
			// Covers the null left by getIntentInfo when the extras did not carry temp data.
			addContentTempData = new AddContentTempData();
		}
		addContentTempData.launchMapKeyword = TextUtil.getEditTextToString(keywordEt);
		addContentTempData.launchMapLat = TextUtil.getEditTextToString(latiEt);
		addContentTempData.launchMapLon = TextUtil.getEditTextToString(longEt);
		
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

	/**
	 * Passes keyword, latitude and longitude in that order, matching the indexes read in
	 * writeConvertMap.
	 */
	public String getUrl() {
		return writeConvertMap(TextUtil.getEditTextToString(keywordEt),TextUtil.getEditTextToString(latiEt), TextUtil.getEditTextToString(longEt));
	}
	
	
	private Location getMyLocale(String location) {
		return null;
	}
	
	
	/**
	 * Expects at least three strings in keyword, latitude, longitude order, and returns "" when no
	 * URL can be built.
	 */
	private String writeConvertMap(String... str) {
		
		boolean containValue = false;
		String url = "";
		
        // いずれかの項目が入っていた時、containValue に true が代入
		for (int i = 0; i < str.length; i++) {
			// Only exact empty strings count as missing, so a field of spaces counts as a value.
			if (!"".equals(str[i]) ) {
				containValue = true;
				break;
			}
		}
		
		if (!containValue) {}
		else {
			// 目的地設定（キーワード、緯度、経度）
			String keyword = str[0];
			String lat = str[1];
			String lon = str[2];

			if (!"".equals(keyword)) {
				url = "http://maps.google.com/maps?q=" + Uri.encode(keyword);
				// The hint needs both coordinates; with only one of them, the URL has the keyword
				// alone.
				if (!"".equals(lat) && !"".equals(lon)) {
					url += "&ll=" + lat + "," + lon;
				}
			} else if (!"".equals(lat) && !"".equals(lon)) {
				url = "http://maps.google.com/maps?q=" + lat + "," + lon;
			}
		}
		
		return url;
	}

}
