/*
 * Runs a camera preview that scans for barcodes of any format and returns the first decoded value
 * to the calling activity as its result, then closes. onResume builds a CameraSource wired to a
 * barcode processor. The surface callback or onResume starts that source once the preview surface
 * exists and camera permission is granted. The options menu toggles the torch by pulling the
 * Camera object out of the CameraSource by reflection and changing its flash mode. Pausing stops
 * the source, destroying the surface releases it, and stopping the activity finishes it.
 */
package jp.co.fenrator.smartplate.qr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.lang.reflect.Field;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;

public class QrcodeReaderLight extends BaseCustomActivity {

	/**
	 * Null until onResume calls setupCameraSource, and set back to null when the preview surface
	 * is destroyed, so the next onResume builds a fresh one.
	 */
	private CameraSource _cameraSource;

	private SurfaceView _surfaceView;

	private boolean hasBackCamera;

	// ライトのON/OFF状態

	private int ON = 1;
	private int OFF = 2;

	/**
	 * Holds ON or OFF and starts OFF; only flashLight changes it, and only after a Camera was
	 * found.
	 */
	private int flashStatus = OFF;

	/**
	 * Limits the flash error toast from the catch block to one showing per activity instance.
	 */
	private boolean lightSupportOnce = false;

	/**
	 * Tracks whether the preview surface exists, so onResume knows to restart the source itself
	 * rather than wait for surfaceCreated.
	 */
	private boolean _surfaceCreated = false;

	/**
	 * Filled on the first torch toggle from the CameraSource internals, and null until the source
	 * has opened its camera.
	 */
	Camera cam = null;

	private Detector.Processor<Barcode> _detactorProcessor = new Detector.Processor<Barcode>() {
		@Override
		public void receiveDetections(Detector.Detections<Barcode> detection) {
			if (detection.getDetectedItems().size() > 0) {
				// Detections are a sparse array keyed by id, and keyAt(0) takes the lowest key, so
				// when one frame holds several codes only that one is returned.
				int key = detection.getDetectedItems().keyAt(0);
				Barcode barcode = detection.getDetectedItems().get(key);
				String str = barcode.rawValue;
				Rect box = barcode.getBoundingBox();

				Log.d(TAG, "detect barcode:" + str + " " + box.toString());

				// Every processed frame that holds a code calls this, so a result may be set more
				// than once before finish takes effect, and the last setResult wins.
				returnData(str);
			}
		}

		@Override
		public void release() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qrcode_reader_light);

		findViews();
		setPending();
		setBroadcast();
	}

	private void findViews() {

		mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		_surfaceView = findViewById(R.id.camera_preview);
		_surfaceView.getHolder().addCallback(_surfaceCallback);
	}

	/**
	 * Puts the decoded text under the "QRCODE_RESULT" key and finishes with RESULT_OK.
	 */
	private void returnData(String qrData) {
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putString("QRCODE_RESULT", qrData);
		intent.putExtras(bundle);

		setResult(RESULT_OK, intent);
		finish();

	}

	// Vibrate

	private void viberate() {

		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		vibrator.vibrate(RelationActivity.patternSuccess, -1);

	}

	@Override
	public void onUserLeaveHint() {
		TempData.readData = "";
		TempData.readUid = "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		TempData.readData = "";
		TempData.readUid = "";
	}

	@Override
	public void onResume() {
		super.onResume();

		// When fromHistoryCheck returns true, this resume skips NFC dispatch and all camera setup.
		if (fromHistoryCheck()) {
			return;
		}

		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}

		// Covers both the first resume and a resume after surfaceDestroyed released and nulled the
		// source.
		if (_cameraSource == null) {
			setupCameraSource();

		}

		// When the surface is still alive, surfaceCreated will not run again, so the preview
		// restarts here.
		if (_surfaceCreated) {
			startCameraSource(_surfaceView.getHolder());
		}

		String readData = TempData.readData;
		String uid = TempData.readUid;

		// Read data left in TempData is discarded here, not acted on, and both fields are cleared
		// only when readData has content.
		if (!TextUtil.stringIsNullOrBlank(readData)) {
			TempData.readData = "";
			TempData.readUid = "";
			return;
		}
	}

	private boolean isFlashSupported(PackageManager packageManager) {

		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {

			return true;
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Add flash light on/off.
		MenuItem item = menu.add(Menu.NONE, Constants.MENU_FLASH, Menu.NONE, getString(R.string.flash_setting));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		// Set image by state

		if (flashStatus == ON) {
			// The icon shows the action a tap will take: the off icon while the torch is on, and
			// the on icon while it is off.
			item.setIcon(R.drawable.ic_light_off);
		}

		else {
			item.setIcon(R.drawable.ic_light_on);
		}

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			// app icon in action bar clicked; go home
			finish();
			break;

		case Constants.MENU_FLASH:

			if (flashStatus == ON) {
				flashLight(false);

			}

			else {
				flashLight(true);
			}

			// Rebuilds the menu so onCreateOptionsMenu picks the icon for the new flashStatus.
			invalidateOptionsMenu();

			break;
		default:
			break;
		}

		return true;

	}

	// Activate or Inactivate

	private void flashLight(boolean value) {
		try {
			if (cam == null) {
				// Before the source has started, its internal Camera field is null, so this yields
				// null and the error toast shows with flashStatus unchanged.
				cam = getCamera(_cameraSource);

			}
			if (cam == null) {
				showToast(R.string.flash_error);
				return;
			}

			// On devices without a flash the call does nothing, but flashStatus is still toggled
			// below.
			if (isFlashSupported(getPackageManager())) {

				Camera.Parameters p = cam.getParameters();
				// Activate
				if (value) {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					cam.setParameters(p);
					cam.startPreview();
					// Inactivate
				} else {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					cam.setParameters(p);
					cam.startPreview();
				}
			}
			flashStatus = value ? ON : OFF;
		} catch (Exception e) {

			// Failures from getParameters or setParameters land here with flashStatus unchanged,
			// so the next tap tries the same change again.
			if (!lightSupportOnce) {
				lightSupportOnce = true;
				showToast(R.string.flash_error);
			}

		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// The activity finishes whenever it stops being visible, so a scan never resumes after the
		// user leaves the screen.
		finish();

	}

	@Override
	public void onPause() {
		super.onPause();

		if (_cameraSource != null) {
			// Only stops frame delivery and keeps the source, so onResume can start it again while
			// the surface is alive.
			_cameraSource.stop();
		}

	}

	private void setupCameraSource() {

		BarcodeDetector detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
		detector.setProcessor(_detactorProcessor);

		// 背面カメラが存在すれば強制的に背面使う

		try {

			// Picks the first camera id that reports a back-facing lens; with id 0 front and id 1
			// back, cameraId becomes 1 and the loop stops.
			int cameraNum = Camera.getNumberOfCameras();

			int cameraId = -1;

			Camera.CameraInfo cameraInfo = null;

			for (int i = 0; i < cameraNum; i++) {
				cameraInfo = new Camera.CameraInfo();

				Camera.getCameraInfo(i, cameraInfo);

				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
					break;
				}
			}

			// 背面カメラ発見
			if (cameraId > -1) {
				hasBackCamera = true;
			} else {
				hasBackCamera = false;
			}

			Log.d(TAG, "back camera exists ? " + (cameraId > -1));
			Log.d(TAG, "back camera id  :" + cameraId);

		} catch (Exception e) {
		}

		// If the scan threw, hasBackCamera keeps its earlier value, which is false on the first
		// run, so the front camera is used.
		if (hasBackCamera) {
			_cameraSource = new CameraSource.Builder(this, detector)
					.setAutoFocusEnabled(true)
					.setFacing(CameraSource.CAMERA_FACING_BACK)
					.build();
		} else {
			_cameraSource = new CameraSource.Builder(this, detector)
					.setAutoFocusEnabled(true)
					.setFacing(CameraSource.CAMERA_FACING_FRONT)
					.build();
		}

	}

	private SurfaceHolder.Callback _surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			_surfaceCreated = true;
			try {
				// Without camera permission the source is not started and no preview appears; the
				// permission is not requested here.
				if (ActivityCompat.checkSelfPermission(QrcodeReaderLight.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				_cameraSource.start(holder);
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			_surfaceCreated = false;
			try {
				// Stop and release free the camera, and the catch swallows any error, including
				// the one thrown when the source is already null.
				_cameraSource.stop();
				_cameraSource.release();
				_cameraSource = null;
			} catch (Exception e) {
			}

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
	};

	private void startCameraSource(SurfaceHolder holder) {
		try {
			// Same permission guard as surfaceCreated, used from onResume when the surface already
			// exists.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			_cameraSource.start(holder);
		} catch (Exception e) {
			Log.e(TAG, "", e);

		}
	}

	// CameraSource内部のCameraをリフレクションで取得
	private static Camera getCamera(CameraSource cameraSource) {
		// Finds the first declared field of type Camera in CameraSource by reflection and returns
		// its current value; it returns null when no such field exists, when the field holds null,
		// or when access fails.
		Field[] declaredFields = CameraSource.class.getDeclaredFields();

		for (Field field : declaredFields) {
			if (field.getType() == Camera.class) {
				field.setAccessible(true);
				try {
					Camera camera = (Camera) field.get(cameraSource);
					if (camera != null) {
						return camera;
					}

					return null;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				// Only the first Camera-typed field is tried, and after an access failure the
				// search stops.
				break;
			}
		}

		return null;
	}

}
