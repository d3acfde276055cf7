/*
 * Lists nearby Eddystone beacons found by a Bluetooth LE scan, one row per device address.
 * onResume asks for the scan permission that fits the Android version and starts scanning once it
 * is granted, and onPause stops the scan. Each result that carries Eddystone service data replaces
 * its device's entry, and the list is rebuilt from a map that keeps the order in which devices
 * were first seen.
 */
package jp.co.fenrator.smartplate.eddystone;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.R;

/**
 * Eddystoneビーコンの検索（サンプル画面）.
 * BLEで見つかったEddystoneのフレームを、端末アドレス・フレーム種別・RSSIで一覧表示する。
 */
public class BeaconSearchActivity extends BaseActivity {

	private static final ParcelUuid EDDYSTONE = ParcelUuid.fromString("0000FEAA-0000-1000-8000-00805F9B34FB");

	/**
	 * Keying by device address makes repeated advertisements update one row instead of adding
	 * rows, and insertion order fixes the row order.
	 */
	private final LinkedHashMap<String, String> beacons = new LinkedHashMap<>();
	private ArrayAdapter<String> adapter;
	private BluetoothLeScanner scanner;

	private final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			if (result.getScanRecord() == null) {
				return;
			}
			// Only advertisements with at least one byte of Eddystone service data are shown, and
			// the first byte is printed as the frame type. Masking with 0xff prints a byte such as
			// -16 as "0xf0" rather than as a sign-extended value.
			byte[] frame = result.getScanRecord().getServiceData(EDDYSTONE);
			if (frame == null || frame.length == 0) {
				return;
			}
			// フレーム種別 0x00:UID / 0x10:URL / 0x20:TLM
			String type = String.format("0x%02x", frame[0] & 0xff);
			String address = result.getDevice().getAddress();
			beacons.put(address, address + "  " + type + "  " + result.getRssi() + " dBm");
			// Clearing the adapter and adding every map value keeps it in step with the map, so
			// each result redraws the whole list.
			adapter.clear();
			adapter.addAll(new ArrayList<>(beacons.values()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startUp();
		setContentView(R.layout.beacon_search);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ListView beaconLv = (ListView) findViewById(android.R.id.list);
		beaconLv.setEmptyView(findViewById(android.R.id.empty));
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		beaconLv.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// From VERSION_CODES.S on, scanning needs BLUETOOTH_SCAN; earlier versions need fine
		// location.
		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.ACCESS_FINE_LOCATION;
		checkPermission(permission, new PermissionListener() {
			@Override
			public void permissionResult(boolean resultOK) {
				if (resultOK) {
					startScan();
				}
			}
		});
	}

	private void startScan() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// No adapter, Bluetooth switched off and no LE scanner all end in the same toast, and no
		// scan starts.
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || bluetoothAdapter.getBluetoothLeScanner() == null) {
			showToast(R.string.beacon_search_unavailable);
			return;
		}
		scanner = bluetoothAdapter.getBluetoothLeScanner();
		scanner.startScan(scanCallback);
	}

	@Override
	public void onPause() {
		super.onPause();
		// scanner is set only after a scan starts, so a pause without a scan skips stopScan.
		// Clearing it lets the next resume start a new scan.
		if (scanner != null) {
			scanner.stopScan(scanCallback);
			scanner = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
