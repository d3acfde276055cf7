/*
 * Scans barcodes from a camera preview and acts on each code according to an integer mode read
 * from the launching intent's "QR_MODE" extra. Depending on the mode, it returns the decoded text
 * to the caller, opens a content list searched by that code, or shows a toast when the code does
 * not fit the mode. onResume builds the CameraSource, the surface callback or onResume starts it,
 * onPause stops it and surfaceDestroyed releases it. Detection results pass through the processor
 * into codeResult, and leave through setResult or goList, each of which finishes the activity. The
 * options menu toggles the torch through the Camera taken from the source by reflection.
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
import android.widget.Toast;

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
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.bookmark.ContentListActivity;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;

public class ReadQrLight extends BaseCustomActivity {

    private CameraSource _cameraSource;

    private SurfaceView _surfaceView;

    private boolean hasBackCamera;

    // ライトのON/OFF状態

    private int ON = 1;
    private int OFF = 2;

    private int flashStatus = OFF;

    private boolean lightSupportOnce = false;

    private boolean _surfaceCreated = false;

    /**
     * The last toast shown, kept so that a new message cancels it instead of queuing behind it.
     */
    private Toast toast;

    /**
     * Set once the list screen has been opened in mode 667, and volatile so later detection
     * callbacks see the write.
     */
    private volatile boolean listOpened = false;

    Camera cam = null;

    private Detector.Processor<Barcode> _detactorProcessor = new Detector.Processor<Barcode>() {
        @Override
        public void receiveDetections(Detector.Detections<Barcode> detection) {
            if (detection.getDetectedItems().size() > 0) {
                // The sparse array is keyed by id, so keyAt(0) takes the lowest key and any other
                // codes in the same frame are ignored.
                int key = detection.getDetectedItems().keyAt(0);
                Barcode barcode = detection.getDetectedItems().get(key);
                String str = barcode.rawValue;
                Rect box = barcode.getBoundingBox();

                Log.d(TAG, "detect barcode:" + str + " " + box.toString());

                // Runs for every frame that holds a code, so codeResult may be called many times
                // before the activity finishes.
                codeResult(str);
            }
        }

        @Override
        public void release() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.read_qr_light);

        findViews();
        setPending();
        // Must run before setTitle, which reads readerMode; without extras the activity finishes
        // and readerMode stays 0.
        getIntentInfo();
        setTitle();
        setBroadcast();

        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_bookmark_read_qr));

    }

    private void findViews() {

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        _surfaceView = findViewById(R.id.camera_preview);
        _surfaceView.getHolder().addCallback(_surfaceCallback);
    }

    private void setTitle() {

        int res = 0;

        // Mode 666 and any unlisted value, including 0, leave res at 0, so the layout's title
        // stays.
        if (readerMode == 77) {
            res = R.string.extra_line_text_5;

        } else if (readerMode == 88) {
            res = R.string.bookmark_add_read_qr;
        } else if (readerMode == 99) {
            res = R.string.extra_facebook_launch_qr;
        } else if (readerMode == 667) {
            res = R.string.scan_code;
        } else if (readerMode == 668) {
            res = R.string.scan_code;
        }

        // 該当するモードがなければタイトルは変更しない
        if (res != 0) {
            setActionbarTitle(res);
        }
    }

    /**
     * getInt returns 0 when the key is missing from a present bundle, and 0 matches no branch in
     * codeResult, so scans in that case do nothing.
     */
    public int readerMode = 0;

    public void getIntentInfo() {

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            readerMode = extras.getInt("QR_MODE");
        } else {
            finish();
        }

    }

    /**
     * Opens the content list with a code search, using the decoded text both as the query and as
     * its label, then finishes so the back button does not return to the scanner.
     */
    private void goList(String code) {

        Intent intent = new Intent(ReadQrLight.this, ContentListActivity.class);

        intent.putExtra("SEARCH_KIND", "CODE");

        intent.putExtra("CODE", code);
        intent.putExtra("SEARCH_LABEL", code);

        startActivity(intent);
        finish();

    }

    // Vibrate

    private void viberate() {

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // A repeat index of -1 plays the pattern once.
        vibrator.vibrate(RelationActivity.patternSuccess, -1);

    }

    // Return url

    private void setResult(String url) {

        // Overloads Activity.setResult; every mode that returns a result sends the decoded text
        // under "URL" with RESULT_OK, even when the text is not a link.
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();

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

        String url = TempData.readData;
        String uid = TempData.readUid;

        // Data left in TempData is cleared only when both the data and the uid are non-blank, and
        // otherwise both stay as they are.
        if (!TextUtil.stringIsNullOrBlank(url) && !TextUtil.stringIsNullOrBlank(uid)) {

            TempData.readData = "";
            TempData.readUid = "";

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
            // The icon shows the action a tap will take: the off icon while the torch is on.
            item.setIcon(R.drawable.ic_light_off);
        } else {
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

            case Constants.MENU_FLASH: {
                if (flashStatus == ON) {

                    flashLight(false);
                } else {
                    flashLight(true);
                }

                // Rebuilds the menu so the icon matches the new flashStatus.
                invalidateOptionsMenu();
            }
            break;

        }
        return true;

    }

    // Activate or Inactivate

    private void flashLight(boolean value) {
        try {
            if (cam == null) {
                // Null until the source has opened its camera; in that case the error toast shows
                // and flashStatus is unchanged.
                cam = getCamera(_cameraSource);

            }
            if (cam == null) {
                showToast(R.string.flash_error);
                return;
            }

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
            // Also reached on devices without the flash feature, where the torch call is skipped
            // but the state and the icon still flip.
            flashStatus = value ? ON : OFF;
        }
        catch (Exception e) {

            // Parameter failures show the toast only the first time, and flashStatus keeps its old
            // value.
            if (!lightSupportOnce) {
                lightSupportOnce = true;
                showToast(R.string.flash_error);
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The activity finishes whenever it stops being visible, so a scan never resumes from the
        // background.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (_cameraSource != null) {
            // Only stops frame delivery; onResume restarts the same source when the surface is
            // still alive.
            _cameraSource.stop();
        }

    }

    private void setupCameraSource() {

        BarcodeDetector detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        detector.setProcessor(_detactorProcessor);

        // 背面カメラが存在すれば強制的に背面使う

        try {

            int cameraNum = Camera.getNumberOfCameras();

            int cameraId = -1;

            Camera.CameraInfo cameraInfo = null;

            // Takes the first back-facing id; with id 0 front and id 1 back, cameraId becomes 1.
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
        // run, so the front camera is chosen.
        if (hasBackCamera) {
            _cameraSource = new CameraSource.Builder(this, detector).setAutoFocusEnabled(true).setFacing(CameraSource.CAMERA_FACING_BACK).build();
        } else {

            _cameraSource = new CameraSource.Builder(this, detector).setAutoFocusEnabled(true).setFacing(CameraSource.CAMERA_FACING_FRONT).build();
        }

    }

    private SurfaceHolder.Callback _surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            _surfaceCreated = true;
            try {
                // Without camera permission the preview is not started, and the permission is not
                // requested here.
                if (ActivityCompat.checkSelfPermission(ReadQrLight.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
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

            // Frees the camera and nulls the source so that the next onResume builds a new one.
            _cameraSource.stop();
            _cameraSource.release();
            _cameraSource = null;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    };

    private void startCameraSource(SurfaceHolder holder) {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            _cameraSource.start(holder);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    private void codeResult(final String code) {

        // Mode 88 returns any code, null or blank included, without checking it.
        if (readerMode == 88) {

            viberate();
            setResult(code);

        } else if (readerMode == 77) {

            // The null check covers all of the prefix checks below.
            if (code != null && (code.startsWith("http://line.naver.jp/") || code.startsWith("https://line.naver.jp/")

                    || code.startsWith("http://accountpage.line.me/") || code.startsWith("https://accountpage.line.me/")

                    || code.startsWith("http://line.me/") || code.startsWith("https://line.me/")

            )) {

                viberate();
                setResult(code);

            } else {

                // Each frame that shows a non-matching code triggers this toast again, and each
                // new one cancels the one before.
                showToastFromReader(getString(R.string.extra_line_text_6));

            }

        } else if (readerMode == 99) {

            // Mode 99 accepts only the two listed prefixes, the http and https forms of the same
            // id query address.
            if (code != null && (code.startsWith("https://www.facebook.com/qr?id=") || code.startsWith("http://www.facebook.com/qr?id=")

            )) {

                viberate();
                setResult(code);

            } else {

                showToastFromReader(getString(R.string.extra_facebook_qr_read_failed));

            }

        } else if (readerMode == 667) {

            if (!TextUtil.stringIsNullOrBlank(code)) {

                // Frames keep arriving after the first match, so this flag lets only the first
                // non-blank code start the list screen.
                if (listOpened) {
                    return;
                }
                listOpened = true;
                viberate();
                goList(code);

            } else {

                showToastFromReader(getString(R.string.extra_facebook_qr_read_failed));

            }

        } else if (readerMode == 666) {

            // Modes 666 and 668 return any non-blank code, and blank text gets the same failure
            // message used by mode 99.
            if (!TextUtil.stringIsNullOrBlank(code)) {

                viberate();
                setResult(code);

            } else {

                showToastFromReader(getString(R.string.extra_facebook_qr_read_failed));

            }

        } else if (readerMode == 668) {

            if (!TextUtil.stringIsNullOrBlank(code)) {

                viberate();
                setResult(code);

            } else {

                showToastFromReader(getString(R.string.extra_facebook_qr_read_failed));

            }

        }


    }

    private void showToastFromReader(final String message) {

        // Detection callbacks do not run on the UI thread, so the toast is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastCustom(message);
            }
        });

    }

    // 前回のToastを取り消してから表示する
    private void showToastCustom(String message) {

        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();

    }

    // CameraSource内部のCameraをリフレクションで取得
    private static Camera getCamera(CameraSource cameraSource) {
        // Finds the first declared field of type Camera in CameraSource by reflection and returns
        // its value; it returns null when no such field exists, when the field holds null, or when
        // access fails.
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
