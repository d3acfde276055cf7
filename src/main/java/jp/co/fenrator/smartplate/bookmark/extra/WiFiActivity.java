/*
 * Builds a Wi-Fi sharing URL from an SSID, a password and an optional background colour, and hands
 * it back to the calling screen as an activity result. onCreate reads an AddContentTempData extra
 * before the views are set up, so findViews can prefill the form from the ssid, pass and bg query
 * parameters of its url. The scan button asks for coarse and then fine location permission, checks
 * the Wi-Fi state, registers WifiReceiver and starts a scan. The receiver fills wifiList and opens
 * a picker that copies the chosen SSID and BSSID into the form. The scanning flag is shared by
 * scanWiFi, the receiver and onPause, so each scan's results are handled at most once.
 */
package jp.co.fenrator.smartplate.bookmark.extra;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.ColorSelectDialog;
import jp.co.fenrator.smartplate.dialog.SelectColorDialog;

/**
 * WiFi スキャンによる登録処理を行う 、 mac addressの自動入力を行う
 *
 */
public class WiFiActivity extends BaseCustomActivity implements OnClickListener {
    private TextView macAddressTv;
    private ImageButton scanWiFiIb;
    private ImageView prevIv;
    private ProgressDialog pBar;
    private WifiReceiver wifiReceiver;
    private WifiManager wifi_mng;
    /**
     * True from the start of a scan until the receiver handles its first result or onPause runs;
     * it blocks overlapping scans and makes the receiver ignore broadcasts when no scan from this
     * screen is pending.
     */
    private boolean scanning = false;
    private EditText ssidEt;
    private EditText pwEt;
    private TextView bgColorTv;
    private RadioGroup bgRg;
    /**
     * Always kept in "#RRGGBB" form; showSelectColorDialog slices the six hex digits after '#' by
     * fixed offsets, so a shorter value would make substring throw.
     */
    private String bgColor = "#0000ff";
    /**
     * Cleared and refilled on every scan result; showList is later pointed at this same list, not
     * a copy.
     */
    private List<Item> wifiList = new ArrayList<Item>();
    private List<Item> showList = new ArrayList<Item>();
    private AlertDialog dialog;
    /**
     * Both image values are passed back unchanged in the result bundle.
     */
    private int imageResourceId = R.drawable.content_def;
    private int imageId = 10;
    /**
     * Replaced in getIntentInfo whenever the intent has extras, and can become null there if the
     * key is absent, which is why findViews and returnData check for null.
     */
    private AddContentTempData addContentTempData = new AddContentTempData();
    private SelectColorDialog scDlg;
    private ColorSelectDialog ambilWarnaDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the first field is
        // editable.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        startUp();
        setPending();

        setContentView(R.layout.extra_wifi);
        // getIntentInfo must run before findViews, because findViews prefills the form from
        // addContentTempData.
        getIntentInfo();
        findViews();
        setBroadcast();
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_add_call));
    }

    private void getIntentInfo() {
        if (getIntent().getExtras() != null) {
            addContentTempData = (AddContentTempData) getIntent().getSerializableExtra("ADD_CONTENT_TEMP_DATA");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When fromHistoryCheck returns true, the rest of resume, including the NFC foreground
        // dispatch and the pending plate read, is skipped.
        if (fromHistoryCheck()) {
            return;
        }

        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
                    mWriteTagFilters, mTechLists);
        }
        // TempData holds a plate read that is waiting to be shown; both values must be non-blank,
        // and they are cleared before showPlateDetail so that resuming again does not show the
        // same plate twice.
        String readData = TempData.readData;
        String readUid = TempData.readUid;
        if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
            TempData.readData = "";
            TempData.readUid = "";
            showPlateDetail(readData, readUid);
        }
    }

    private void findViews() {
        // set_toolbar
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressAndResultLay = findViewById(R.id.progress_and_result_lay);
        this.ssidEt = (EditText) findViewById(R.id.ssid_et);
        this.pwEt = (EditText) findViewById(R.id.pw_et);

        this.macAddressTv = (TextView) findViewById(R.id.mac_address_tv);
        this.scanWiFiIb = (ImageButton) findViewById(R.id.wifi_search_ib);
        this.scanWiFiIb.setOnClickListener(this);
        this.prevIv = (ImageView) findViewById(R.id.prev_iv);
        this.pBar = new ProgressDialog(this);

        ImageView imageView = (ImageView) findViewById(R.id.extra_iv);
        imageView.setImageResource(this.imageResourceId);

        ButtonRectangle nextBt = findViewById(R.id.next_bt);
        nextBt.setRippleSpeed(100);
        nextBt.setOnClickListener(this);

        this.bgColorTv = (TextView) findViewById(R.id.bg_color_tv);
        this.bgColorTv.setOnClickListener(this);
        // Masks the resource colour to its low 24 bits, dropping alpha, and formats it as six
        // upper-case hex digits, e.g. 0xFF1E90FF becomes "#1E90FF".
        this.bgColor = String.format("#%06X",
                (0xFFFFFF & ContextCompat.getColor(this, R.color.wifi_bg)));
        this.bgColorTv.setBackgroundColor(Color.parseColor(this.bgColor));
        this.prevIv.setBackgroundColor(Color.parseColor(bgColor));
        this.bgRg = (RadioGroup) findViewById(R.id.change_bg_rg);
        this.bgRg.check(R.id.color_default_rb);

        // Prefills from an earlier URL; for example "...?ssid=Home&pass=abc&bg=FF0000" fills both
        // fields, sets bgColor to "#FF0000" and selects the custom radio button, while a URL
        // without bg keeps the default colour.
        if (this.addContentTempData != null) {
            if (!TextUtil.stringIsNullOrBlank(this.addContentTempData.url)) {
                Uri uri = Uri.parse(this.addContentTempData.url);
                String ssid = uri.getQueryParameter("ssid");
                String pass = uri.getQueryParameter("pass");
                String bg = uri.getQueryParameter("bg");
                if (!TextUtil.stringIsNullOrBlank(ssid)) {
                    this.ssidEt.setText(ssid);
                }
                if (!TextUtil.stringIsNullOrBlank(pass)) {
                    this.pwEt.setText(pass);
                }
                if (!TextUtil.stringIsNullOrBlank(bg)) {
                    this.bgColor = "#" + bg;
                    this.bgColorTv.setBackgroundColor(Color.parseColor(this.bgColor));
                    this.prevIv.setBackgroundColor(Color.parseColor(bgColor));
                    this.bgRg.check(R.id.color_custom_rb);
                } else {
                    this.bgRg.check(R.id.color_default_rb);
                }
            }
        }

        // This label's text, not bgColor, is what getUrl reads for the bg parameter, so every
        // colour change must also update it.
        this.bgColorTv.setText(this.bgColor);

        // The listener runs after the check state has changed, so a tap on the custom button
        // reopens the picker each time, even when it was already checked.
        this.findViewById(R.id.color_custom_rb).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bgRg.getCheckedRadioButtonId() == R.id.color_custom_rb) {
                    showSelectColorDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.wifi_search_ib:
                this.scanWifiPrev();
                break;

            case R.id.next_bt:
                this.returnData();
                break;

            default:
                break;
        }
    }

    private void scanWifiPrev() {
        // Fine location is requested only after coarse location is granted, and the scan starts
        // only when both are granted; a denial ends the flow without any message.
        checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, new BaseActivity.PermissionListener() {
            @Override
            public void permissionResult(boolean isPermitted) {
                if (isPermitted) {
                    checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                            new BaseActivity.PermissionListener() {
                        @Override
                        public void permissionResult(boolean isPermitted) {
                            if (isPermitted) {
                                scanWiFi();
                            }
                        }
                    });
                }
            }
        });
    }

    private void scanWiFi() {
        // Ignores the tap while a scan is still pending.
        if (scanning) {
            return;
        }
        boolean wifiIsEnable = true;
        // Wi-Fiの状態をチェックする
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        // Disabling, disabled and unknown states show a toast and abort; enabling counts as
        // usable, so the scan may start while the radio is still coming up.
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_DISABLED:
                //Wi-Fi無効
                this.showToast(R.string.check_wifi_setting);
                wifiIsEnable = false;
                break;

            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_ENABLED:
                // Wi-Fi有効
                break;

            default:
                // Wi-Fi不明
                this.showToast(R.string.check_wifi_setting);
                wifiIsEnable = false;
                break;
        }
        if (!wifiIsEnable) {
            return;
        }
        this.pBar.setMessage(getText(R.string.wifi_scanning));
        this.pBar.show();
        this.scanning = true;
        this.wifi_mng = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Drops any receiver left from an earlier scan; the exception is swallowed because onPause
        // may already have unregistered it.
        if (wifiReceiver != null) {
            try {
                unregisterReceiver(wifiReceiver);
            } catch (Exception ex) {
                // NOP
            }
        }
        wifiReceiver = new WifiReceiver();
        registerReceiver(wifiReceiver, new IntentFilter(
                WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The return value of startScan is not checked; completion arrives only through the
        // SCAN_RESULTS_AVAILABLE_ACTION broadcast.
        wifi_mng.startScan();
    }

    private void returnData() {
        String ssid = TextUtil.getEditTextToString(this.ssidEt);
        String password = TextUtil.getEditTextToString(this.pwEt);
        String macAddress = this.macAddressTv.getText().toString();
        // SSID and password are both required; either one blank shows an error toast and keeps the
        // screen open.
        if (TextUtil.stringIsNullOrBlank(ssid) || TextUtil.stringIsNullOrBlank(password)) {
            this.showToast(R.string.error_body_input_1);
            return;
        }
        if (addContentTempData == null) {
            addContentTempData = new AddContentTempData();
        }
        // The same URL is stored in the temp data and also put under "URL", so the caller gets it
        // both ways.
        String url = this.getUrl(ssid, password);
        addContentTempData.url = url;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("URL", getUrl(ssid, password));
        bundle.putInt("IMAGE_RES_ID", this.imageResourceId);
        bundle.putInt("IMAGE_ID", this.imageId);
        bundle.putSerializable("ADD_CONTENT_TEMP_DATA", this.addContentTempData);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Adds bg only when the custom radio button is checked, and strips '#'; the SSID and password
     * are percent-encoded, e.g. "My Net", "a&b" and "#00FF00" give
     * "ssid=My%20Net&pass=a%26b&bg=00FF00" after the fixed base address.
     */
    private String getUrl(String ssid, String password) {
        String bg = "";
        if (this.bgRg.getCheckedRadioButtonId() == R.id.color_custom_rb) {
            bg = this.bgColorTv.getText().toString();
            bg = bg.replace("#", "");
        }
        ssid = "ssid=" + Uri.encode(ssid);
        password = "&pass=" + Uri.encode(password);
        bg = TextUtil.stringIsNullOrBlank(bg) ? "" : "&bg=" + bg;
        return "https://plate.example/wifi/?" + ssid + password + bg;
    }

    /**
     * Opens the system contact picker; its result would come back through onActivityResult under
     * the given request code.
     */
    private void callSearch(int requestCode) {
        Intent callIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(callIntent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without setting a result; every item is reported
        // as consumed.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        // The receiver stays registered after a scan finishes and is removed here or by the next
        // scan. The exception is swallowed because onPause may run when nothing is registered.
        if (wifiReceiver != null) {
            try {
                unregisterReceiver(wifiReceiver);
            } catch (Exception ex) {
                // NOP
            }
        }
        super.onPause();
        // Resetting the flag lets the next scan start and makes a late broadcast from the
        // abandoned scan be ignored.
        this.scanning = false;
        if (this.pBar != null && this.pBar.isShowing()) {
            this.pBar.dismiss();
        }
    }

    /**
     * Clears scanning before any other work, so repeated result broadcasts from one scan produce
     * one dialog; entries with a blank SSID are skipped, so a scan that finds only such networks
     * leaves wifiList empty, and showWiFiListDialog then reports that nothing was found.
     */
    class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (!scanning) {
                return;
            }
            scanning = false;
            List<ScanResult> result = wifi_mng.getScanResults();
            if (result == null || result.size() == 0) {
                if (pBar != null && pBar.isShowing()) {
                    pBar.dismiss();
                }
                showToast(R.string.wifi_not_found);
                return;
            }
            Item item;
            wifiList.clear();
            for (int result_num = 0; result_num < result.size(); result_num++) {
                item = new Item();
                if (!TextUtil.stringIsNullOrBlank(result.get(result_num).SSID)) {
                    item.ssid = result.get(result_num).SSID;
                    item.macAddress = result.get(result_num).BSSID;
                    // The signal level is kept as a string of its dBm value, e.g. "-45".
                    item.dbm = String.valueOf(result.get(result_num).level);
                    wifiList.add(item);
                }
            }
            if (pBar != null && pBar.isShowing()) {
                pBar.dismiss();
            }
            showWiFiListDialog();
        }
    }

    private void showWiFiListDialog() {
        // If a picker is already open, the new results are not shown, though wifiList has already
        // been replaced.
        if (this.dialog != null && this.dialog.isShowing()) {
            return;
        }
        // Shares the list reference, so the click handler reads exactly the entries the adapter
        // shows.
        this.showList = wifiList;
        if (this.showList.size() == 0) {
            this.showToast(R.string.wifi_not_found);
            return;
        }

        // Row resource 0 is never used, because getView inflates its own row layout.
        CustomAdapter adapter = new CustomAdapter(
                getApplicationContext(), 0, this.showList);

        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_wifi_list, null);

        ListView list = (ListView) dialogView.findViewById(android.R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Copies the SSID into the editable field and the BSSID into the read-only label,
                // then closes the picker through the dialog field.
                Item item = showList.get(position);
                ssidEt.setText(item.ssid);
                macAddressTv.setText(item.macAddress);
                dialog.dismiss();
            }
        });

        this.dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.choose_wifi))
                .setNegativeButton(R.string.close, null)
                .setView(dialogView)
                .create();
        this.dialog.show();
    }

    /**
     * Its fields are private, but as an inner class the outer activity and the adapter can still
     * read them directly.
     */
    public class Item {
        private String ssid;
        private String macAddress;
        private String dbm;
    }

    /**
     * Reuses convertView when the list passes one in, and rebinds all three labels on every call
     * so that recycled rows don't keep stale text.
     */
    public class CustomAdapter extends ArrayAdapter<Item> {
        private LayoutInflater inflater;

        public CustomAdapter(Context context, int rowResId, List<Item> objects) {
            super(context, rowResId, objects);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            Item item = getItem(position);

            if (null == convertView) {
                convertView = inflater.inflate(
                        R.layout.extra_wifi_list_item, null);
            }

            TextView text1 = (TextView) convertView.findViewById(R.id.ssid_tv);
            text1.setText(item.ssid);
            TextView text2 = (TextView) convertView
                    .findViewById(R.id.mac_address_tv);
            text2.setText(item.macAddress);
            TextView text3 = (TextView) convertView.findViewById(R.id.dbm_tv);
            // Shows the level with its unit, e.g. "-45 dBm".
            text3.setText(item.dbm + " dBm");
            return convertView;
        }
    }

    private void showSelectColorDialog() {
        if (this.ambilWarnaDialog != null && this.ambilWarnaDialog.isShowing()) {
            return;
        }
        // Turns "#RRGGBB" back into an opaque colour int for the picker, e.g. "#1E90FF" gives 30,
        // 144 and 255, which becomes 0xFF1E90FF.
        String bgColorHex = this.bgColor.replace("#", "");
        String red = bgColorHex.substring(0, 2);
        String green = bgColorHex.substring(2, 4);
        String blue = bgColorHex.substring(4, 6);
        int color = getIntFromColor((int) Long.parseLong(red, 16), (int) Long.parseLong(green, 16), (int) Long.parseLong(blue, 16));

        this.ambilWarnaDialog = new ColorSelectDialog(this, color, false,
                new ColorSelectDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(ColorSelectDialog dialog) {
                        // NOP
                    }

                    @Override
                    public void onOk(ColorSelectDialog dialog, int color, String colorCode) {
                        String hexColor = String.format("#%06X", (0xFFFFFF & color));
                        // A code that is not six characters long shows a hint toast and reopens
                        // the picker so the user can try again; bgColor keeps its previous value.
                        if (colorCode.length() != 6) {
                            showToast(R.string.color_16);
                            showSelectColorDialog();
                            return;
                        }
                        // Updates the stored colour, the swatch, the preview and the label text
                        // that getUrl later reads.
                        bgColor = "#" + colorCode;
                        bgColorTv.setBackgroundColor(Color.parseColor(bgColor));
                        prevIv.setBackgroundColor(Color.parseColor(bgColor));
                        bgColorTv.setText(bgColor);
                    }
                });
        this.ambilWarnaDialog.show();
    }

    /**
     * Another picker built on SelectColorDialog; its OK button is overridden, so a code that is
     * not six characters long leaves the dialog open without a message.
     */
    private void showSelectColorDialogBk() {
        if (this.scDlg != null && this.scDlg.isShowing()) {
            return;
        }

        this.scDlg = new SelectColorDialog(this,
                this.bgColor.replace("#", ""), SelectColorDialog.MODE_WIFI);
        this.scDlg.findViewById(R.id.d_ok_btn).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String newColor = scDlg.getSelectedColor();
                        if (newColor.length() != 6) {
                            return;
                        }
                        bgColor = "#" + newColor;
                        bgColorTv.setBackgroundColor(Color.parseColor(bgColor));
                        bgColorTv.setText(bgColor);
                        scDlg.dismiss();
                    }
                });
        this.scDlg.show();
    }

    /**
     * Each channel is masked after shifting, so bits above 0xFF are dropped, e.g. (0x12, 0x34,
     * 0x56) gives 0xFF123456.
     */
    public int getIntFromColor(int Red, int Green, int Blue) {
        Red = (Red << 16) & 0x00FF0000; //Shift red 16-bits and mask out other stuff
        Green = (Green << 8) & 0x0000FF00; //Shift Green 8-bits and mask out other stuff
        Blue = Blue & 0x000000FF; //Mask out anything not blue.
        return 0xFF000000 | Red | Green | Blue; //0xFF000000 for 100% Alpha. Bitwise OR everything together.
    }
}
