/*
 * Collects a keyword and a latitude/longitude pair on a bookmark form, builds a map search URL
 * from them and hands it back to the calling screen. Coordinates come from one of two places. The
 * first is the latest location fix, cached by onLocationChanged after onResume gets the location
 * permission and getLocation registers for updates. The second is MapActivity, whose
 * LATITUDE/LONGITUDE extras arrive in onActivityResult. getIntentInfo must restore
 * AddContentTempData before findViews so the fields can be prefilled, and returnData writes the
 * field texts back into that object. Location updates run only between onResume and onPause.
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
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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
 * 投稿フォーム(地図アプリの起動)
 */
public class LaunchMap2Activity extends BaseCustomActivity implements View.OnClickListener, LocationListener {

    private EditText keywordEt;
    private EditText latiEt;
    private EditText longEt;

    private ButtonRectangle hereSetBt;

    private int mapSearchState = 0;

    /**
     * Request code used when MapActivity is opened from goGoogleMap; onActivityResult copies
     * coordinates back only for this code.
     */
    private int REQUEST_CODE_MAP_START = 890;

    /**
     * Filled with the route-type labels in findViews, then replaced by the two location-source
     * labels whenever showSpSelectDialog builds its list.
     */
    private List<String> gpsSearchRows;

    // 位置情報
    private String latitude;
    /**
     * Both stay null until the first fix; setHerePoint treats a blank value as "no fix yet" and
     * shows a toast instead.
     */
    private String longitude;

    /**
     * Kept so showGpsConfirmDialog can return early while this dialog is still on screen instead
     * of stacking a second one.
     */
    private AlertDialog gpsCheckDlg;

    /**
     * Same guard for showSpSelectDialog; the list click handler nulls it after dismissing so the
     * next call builds a fresh dialog.
     */
    private AlertDialog gpsSearchDlg;

    /**
     * Also shown in extra_iv by findViews and returned as IMAGE_RES_ID by returnData.
     */
    private int imageResourceId = R.drawable.content_def;

    /** 画像指定フラグ */
    private int imageId = 10;

    private LinearLayout progLay;

    /**
     * Null until getLocation first runs, so onPause, the permission callback in onResume and
     * checkGpsService all depend on that call having happened.
     */
    private LocationManager mLocationManager = null;

    /**
     * Replaced in getIntentInfo by the caller's object, which is null when the extra is absent;
     * findViews and returnData both check for that.
     */
    private AddContentTempData addContentTempData = new AddContentTempData();

    /**
     * Reads the three fields in the fixed order keyword, latitude, longitude that writeConvertMap
     * indexes by position.
     */
    public String getUrl() {

        return writeConvertMap(TextUtil.getEditTextToString(keywordEt),
                TextUtil.getEditTextToString(latiEt),TextUtil.getEditTextToString(longEt)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        startUp();
        // Base-class setup must run before setContentView and findViews, which need the layout
        // inflated first.
        setPending();

        setContentView(R.layout.extra_launch_map);
        // Must precede findViews, which prefills the fields from addContentTempData.
        getIntentInfo();

        findViews();

        setBroadcast();
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_launch_map));
    }

    /** インテントの受け取り処理 */
    private void getIntentInfo(){

        if(getIntent().getExtras() !=null){
            // getSerializableExtra returns null when this key is missing even though other extras
            // exist.
            addContentTempData = (AddContentTempData) getIntent().getSerializableExtra("ADD_CONTENT_TEMP_DATA");
        }
    }

    /**
     * Picks the best enabled provider for coarse accuracy and low power; because getBestProvider
     * is asked for enabled providers only, null means none is on and the user is told to check
     * GPS.
     */
    private void getLocation() {

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        String provider = mLocationManager.getBestProvider(criteria, true);
        if (provider != null) {
            try {
                // Zero time and distance mean every fix is delivered; a SecurityException is
                // caught and ignored, leaving no updates registered.
                mLocationManager.requestLocationUpdates(provider, 0, 0, this);
            } catch (SecurityException e) {
            }
        } else {
            showToast(R.string.gps_check);
        }
    }

    @Override
    public void onPause() {
        if (mLocationManager != null) {
            try {
                // Stops callbacks while the screen is not in front; onResume registers again.
                mLocationManager.removeUpdates(this);
            } catch (SecurityException e) {
            }
        }
        super.onPause();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix hides the waiting indicator and makes the "here" button usable, so the
        // button is only tappable once a coordinate exists.
        progLay.setVisibility(View.GONE);
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        hereSetBt.setEnabled(true);
        hereSetBt.setClickable(true);
        hereSetBt.setAlpha(1f);
    }


    @Override
    public void onResume() {
        super.onResume();

        // When fromHistoryCheck reports true, none of the NFC, permission or TempData handling
        // below runs on this resume.
        if (fromHistoryCheck()) {
            return;
        }

        // NFC読み込みを行うアプリがフォアグラウンドになった場合調査する
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, new BaseActivity.PermissionListener() {
            @Override
            public void permissionResult(boolean result) {
                if (result) {
                    // mLocationManager is only non-null on later resumes, after getLocation has
                    // run once; the GPS provider is then registered directly as well as through
                    // getLocation.
                    if (mLocationManager != null) {
                        try {
                            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, LaunchMap2Activity.this);
                        } catch (SecurityException e) {
                        }
                    }
                    getLocation();

                } else {
                    // Without location permission the form closes instead of staying open without
                    // coordinates.
                    finish();
                }
            }
        });

        String readData = TempData.readData;
        String readUid = TempData.readUid;
        if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
            // Both values are cleared before showPlateDetail so the same pending read is not shown
            // again on the next resume.
            TempData.readData = "";
            TempData.readUid = "";
            showPlateDetail(readData, readUid);
        }
    }

    private void findViews() {

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was called just
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        keywordEt = findViewById(R.id.keyword_et);
        latiEt = findViewById(R.id.s_lati_et);
        longEt = findViewById(R.id.s_long_et);

        hereSetBt = findViewById(R.id.here_set_bt);

        hereSetBt.setOnClickListener(this);

        findViewById(R.id.google_map_bt).setOnClickListener(this);

        // スピナー用のテキストをセット
        gpsSearchRows = new ArrayList<String>();
        gpsSearchRows.add(getString(R.string.extra_map_navi_spinner_car));
        gpsSearchRows.add(getString(R.string.extra_map_navi_spinner_train));
        gpsSearchRows.add(getString(R.string.extra_map_navi_spinner_walk));

        ImageView view = findViewById(R.id.extra_iv);
        view.setImageResource(imageResourceId);

        progLay = findViewById(R.id.prog_lay);
        // Tapping the small progress bar either reports that a point is still being fetched or, if
        // the GPS provider is off, lets checkGpsService show its settings dialog.
        View.OnClickListener progLayOnclick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (checkGpsService()) {
                    showToast(R.string.extra_map_getting_point);
                }
            }
        };
        findViewById(R.id.progressbar_small).setOnClickListener(progLayOnclick);

        ButtonRectangle nextBt = findViewById(R.id.next_bt);
        nextBt.setRippleSpeed(100f);
        nextBt.setOnClickListener(this);
        // Restores what the user typed earlier, so returning to the form keeps the previous
        // values.
        if(addContentTempData!=null){
            keywordEt.setText(addContentTempData.launchMapKeyword);
            latiEt.setText(addContentTempData.launchMapLat);
            longEt.setText(addContentTempData.launchMapLon);
        }
    }

    /**
     * Returns whether the GPS provider is enabled and, when it is not, also shows a dialog
     * offering the location settings screen. Expects mLocationManager to have been set by
     * getLocation.
     */
    private boolean checkGpsService() {
        boolean ret = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!ret) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(getString(R.string.gps_alert)).setCancelable(false).setPositiveButton(
                    getString(R.string.gps_alert_go_setting),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                            @SuppressWarnings("unused") final int id) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
            alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,
                                    @SuppressWarnings("unused") final int id) {
                    dialog.cancel();
                }
            });
            alertDialog.create().show();
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.here_set_bt:
                SmartPlateApp.sendGAEvent(this, getString(R.string.cat_bookmark), getString(R.string.act_tap),
                        getString(R.string.lbl_get_start_point), 1L);
                // GPSが有効か判定
                boolean isGpsStartPoint = Util.checkGps(this);
                // Util.checkGps decides between filling in the current point and showing the GPS
                // confirmation dialog.
                if (isGpsStartPoint) {
                    // 現状設定
                    mapSearchState = 10;
                    // setHerePoint checks GPS again through checkGpsService, then copies the
                    // cached fix into the fields; the request code argument is not used for a
                    // result here.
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
        }
    }

    /** googleMap再設定 */
    private void goGoogleMap() {
        Intent intent = new Intent(LaunchMap2Activity.this, MapActivity.class);
        // The picked point comes back through onActivityResult under REQUEST_CODE_MAP_START.
        startActivityForResult(intent, REQUEST_CODE_MAP_START);
    }

    // GPS設定の確認用ダイアログ
    private void showGpsConfirmDialog() {
        if ((gpsCheckDlg != null) && gpsCheckDlg.isShowing()) {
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
                // GPSの有効化設定
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        gpsCheckDlg = builder.create();
        gpsCheckDlg.show();
    }

    /** 現在地、地図設定ダイアログ */
    private void showSpSelectDialog(final int req_code) {
        if (gpsSearchDlg != null && gpsSearchDlg.isShowing()) {
            return;
        }
        // The list is rebuilt on every call, overwriting the labels set in findViews.
        gpsSearchRows = new ArrayList<String>();
        gpsSearchRows.add(getString(R.string.extra_map_navi_get_location_from_here));
        gpsSearchRows.add(getString(R.string.extra_map_navi_get_location_from_google_map));

        ListView listView = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_text_row, gpsSearchRows);
        listView.setAdapter(adapter);
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        setHerePoint(req_code);
                        break;
                    case 1:
                        Intent intent = new Intent(LaunchMap2Activity.this, MapActivity.class);
                        startActivityForResult(intent, req_code);
                        break;
                    default:
                        break;
                }

                // Runs after either choice, so the dialog closes even when the fix was missing and
                // only a toast appeared.
                gpsSearchDlg.dismiss();
                gpsSearchDlg = null;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.extra_map_navi_get_location));
        builder.setPositiveButton(getString(R.string.close), null);
        builder.setView(listView);

        gpsSearchDlg = builder.create();
        gpsSearchDlg.show();
    }

    private void setHerePoint(int req_code) {
        if (checkGpsService()) {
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
        // A cancelled MapActivity may return no Intent, so nothing is read from a null result.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // Only a successful result for the map request code overwrites the fields; other codes are
        // ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_MAP_START) {
            latiEt.setText(bundle.getString("LATITUDE"));
            longEt.setText(bundle.getString("LONGITUDE"));
        }
    }

    // Toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu leaves the toolbar with only the home button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home arrow closes the form without returning data, so the caller gets no RESULT_OK.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    private void returnData() {
        String ret = getUrl();

        // 入力忘れ回避用
        if (TextUtil.stringIsNullOrBlank(ret)) {
            // writeConvertMap returns an empty string when nothing usable was entered, so the form
            // stays open with an error toast.
            showToast(R.string.error_body_input_1);
            return;
        }

        if(addContentTempData==null){
            addContentTempData = new AddContentTempData();
        }
        // Raw field texts are stored, not the URL, so a later visit can refill each field
        // separately.
        addContentTempData.launchMapKeyword=TextUtil.getEditTextToString(keywordEt);
        addContentTempData.launchMapLat=TextUtil.getEditTextToString(latiEt);
        addContentTempData.launchMapLon=TextUtil.getEditTextToString(longEt);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The caller receives the URL, both image values and the updated form state under these
        // keys with RESULT_OK.
        bundle.putString("URL", ret);
        bundle.putInt("IMAGE_RES_ID", imageResourceId);
        bundle.putInt("IMAGE_ID", imageId);
        bundle.putSerializable("ADD_CONTENT_TEMP_DATA",addContentTempData);

        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Expects at least three arguments in the order keyword, latitude, longitude. If all are empty
     * it returns an empty string; otherwise the URL is built only from the parts that are present.
     */
    private String writeConvertMap(String... point) {
        boolean emptyCheck = false;
        // ポイントの妥当性判定
        for (int i = 0; i < point.length; i++) {
            if (!"".equals(point[i])) {
                emptyCheck = true;
                break;
            }
        }
        if (!emptyCheck) {
            return "";
        }

        String url = "";
        // If some field is non-empty, the first loop has only proved that one of the three has
        // text, so the cases below still check each value.
        String key = point[0];
        String lat = point[1];
        String lon = point[2];

        if ("".equals(key)) {
            // With no keyword, both coordinates are needed: latitude 35.6 and longitude 139.7 give
            // the query q=35.6,139.7, but a single coordinate leaves url empty and returnData
            // rejects it.
            if (!"".equals(lat) && !"".equals(lon)) {
                url = "http://maps.google.com/maps?q=" + lat + "," + lon;
            }
        } else {
            // With a keyword, the query is the keyword itself; both coordinates, when present, are
            // appended as an ll parameter, for example q=station&ll=35.6,139.7.
            url = "http://maps.google.com/maps?q=" + Uri.encode(key);
            if (!"".equals(lat) && !"".equals(lon)) {
                url += "&ll=" + lat + "," + lon;
            }

        }
        return url;
    }

    /**
     * Provider changes are not tracked; checkGpsService asks LocationManager directly each time
     * GPS state matters.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    private Location getMyLocale(String value) {
        return null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

}
