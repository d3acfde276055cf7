/*
 * Lets the user identify a plate either by an NFC tap or by scanning a QR code, and then opens the
 * plate's detail view. onCreate sets up the layout and the inherited NFC fields, and opens the QR
 * reader at once when there is no NFC adapter. onResume either shows a blinking prompt while NFC
 * is disabled, or takes a pending read from the shared static TempData fields, shows it and
 * finishes. Scanned URLs are sorted by regex into direct plate links or short links, and short
 * links are resolved through ApiTag tasks. The apiTag field lets only one lookup run at a time,
 * and most failures reopen the reader.
 */
package jp.co.fenrator.smartplate.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.api.ApiTag.ApiTagParams;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.TagGetData;
import jp.co.fenrator.smartplate.qr.QrcodeReaderLight;

public class TapOrScan extends BaseCustomActivity {

    /**
     * Shown only when an NFC adapter exists but is switched off; tapping it opens the wireless
     * settings screen.
     */
    private LinearLayout nfcOffLay;
    private TextView nfcOffTv;

    /**
     * The latest lookup task. Both lookup methods return early while it is RUNNING, so a second
     * scan cannot start a parallel request.
     */
    private ApiTag apiTag;
    private final int REQ_CODE_SCAN_QR = 5031;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.tag_activate);

        findViews();

        setPending();
        setBroadcast();

        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_scan_plate));

        // Devices without an NFC adapter go straight to the QR reader.
        checkNfcEnable();
    }

    private void checkNfcEnable() {
        if (mNfcAdapter == null) {
            callQrcodeReader();
        }
    }

    private void findViews() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        mainLay = (LinearLayout) findViewById(R.id.main_lay);
        progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);
        nfcOffTv = (TextView) findViewById(R.id.nfc_off_tv);
        nfcOffLay = (LinearLayout) findViewById(R.id.nfc_off_lay);

        View successAndCloseCb = findViewById(R.id.success_and_close_cb);
        // INVISIBLE rather than GONE, so the view still takes up its space in the layout.
        successAndCloseCb.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onUserLeaveHint() {

        // Clears any pending read so that a stale tag is not opened when the user comes back.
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

        if (mNfcAdapter != null) {

            // Foreground dispatch is registered whether or not NFC is enabled, before the enabled
            // check.
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,  mWriteTagFilters, mTechLists);

            if (!mNfcAdapter.isEnabled()) {

                nfcOffLay.setVisibility(View.VISIBLE);
                nfcOffLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }
                });
                startAnimation();

                // Returning here leaves TempData untouched, so a pending read is only consumed on
                // a later resume once NFC is on.
                return;

            } else {
                nfcOffLay.setVisibility(View.GONE);
            }
        }

        String readData = TempData.readData;
        String readUid = TempData.readUid;

        if (!TextUtil.stringIsNullOrBlank(readData)) {

            // The shared fields are cleared before the detail is shown, so a later resume does not
            // reopen the same plate.
            TempData.readData = "";
            TempData.readUid = "";

            showPlateDetail(readData, readUid);

            finish();

        }

    }

    private void startAnimation() {

        // Fades from opaque to transparent in 500 ms and reverses forever, so each full blink
        // takes one second.
        AlphaAnimation ala = new AlphaAnimation(1.0f, 0.0f);
        ala.setDuration(500);
        ala.setRepeatCount(Animation.INFINITE);
        ala.setRepeatMode(Animation.REVERSE);
        nfcOffTv.startAnimation(ala);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // With no result intent nothing happens, whatever the request code, and the reader is not
        // reopened.
        if (data == null) {
            return;
        }

        if (requestCode == REQ_CODE_SCAN_QR && resultCode == Activity.RESULT_OK) {

            Bundle bundle = data.getExtras();

	        String url = bundle.getString("QRCODE_RESULT");

            // Only results passing checkUrlSpRegEx are classified. Anything else gets the error
            // message and a fresh scan.
            if (TextUtil.checkUrlSpRegEx(url)) {

                String shortUrl = Util.removeGetParam(url);

                // This pattern is tested on the raw result, because the id and sig it needs sit in
                // the query, while the later patterns use shortUrl.
                if (TextUtil.checkText("^(https?|http):\\/\\/mono\\.id\\/\\?id=[a-zA-Z0-9]{14}&sig=[a-zA-Z0-9]{16}.*$", bundle.getString("QRCODE_RESULT"))) {

                    // mono.id URL with id and sig parameters

                    getOriginalUrlFromMono(bundle.getString("QRCODE_RESULT"));

                } else if (TextUtil.checkText("^(https?|http):\\/\\/mono\\.id\\/[a-zA-Z]{2}[1-9][0-9]{4}[A-Za-z][1-9][0-9]{6}.*$", shortUrl)) {

                    // mono.id tag

                    showPlateDetail(shortUrl.replace("mono.id", "plate.id"), "");

                } else if (TextUtil.checkText("^(https?|http):\\/\\/mono\\.id\\/[A-Za-z][a-zA-Z0-9]{7}.*$", shortUrl)) {

                    // mono.id short URL

                    getOriginalUrl(shortUrl.replace("mono.id", "plate.id"));

                } else if (TextUtil.checkText("^(https?|http):\\/\\/plate\\.id\\/[A-Za-z][a-zA-Z0-9]{7}$", shortUrl)) {

                    // plate.id short URL

                    getOriginalUrl(shortUrl);

                } else {

                    // other url

                    showPlateDetail(shortUrl, "");

                }
            } else {

                Toast.makeText(this.getApplicationContext(), getString(R.string.plate_error), Toast.LENGTH_LONG).show();

                showToast(R.string.plate_error);

                callQrcodeReader();
            }
        }

    }

    /**
     * Resolves a mono.id URL carrying id and sig through ApiTag request 202. When offline it
     * finishes the activity, unlike getOriginalUrl, which reopens the reader.
     */
    private void getOriginalUrlFromMono(String fullShortUrl) {

        if (apiTag != null) {
            if (apiTag.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
        }

        if (!NetworkUtil.isNetworkConnected(TapOrScan.this)) {

            Toast.makeText(this.getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();

            finish();

            return;
        }

        progressAndResultLay.setVisibility(View.VISIBLE);

        ApiTagParams apiTagParams = new ApiTagParams();
        apiTagParams.setDataTagGetOriginalFromMonoUrl(fullShortUrl);

        // The callback gets null, a TagGetData or an ErrorData. Any other type only hides the
        // progress layout.
        apiTag = new ApiTag(this, 202, new ApiCallback() {
            @Override
            public void callback(int statusCode, int requestCode, Object obj) {

                // A null result is treated as a network failure; the progress layout is hidden
                // before the return.
                if (obj == null) {

                    Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();

                    callQrcodeReader();

                    progressAndResultLay.setVisibility(View.GONE);

                    return;

                } else {

                    if (obj instanceof TagGetData) {

                        TagGetData tagGetData = (TagGetData) obj;

                        if (tagGetData.status != null) {

                            // A status code of 0 means success and opens tagGetData.url. Any other
                            // code is appended to the error text; for example, code 12 gives the
                            // plate_error string followed by "-12".
                            String strStatusCode = Integer.toString(tagGetData.status.getCode());

                            if ("0".equals(strStatusCode)) {

                                showPlateDetail(tagGetData.url, "");

                            } else {

                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.plate_error) + "-" + strStatusCode,
                                        Toast.LENGTH_LONG).show();

                                callQrcodeReader();
                            }

                        } else {

                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.error_unknown),
                                    Toast.LENGTH_LONG).show();

                            callQrcodeReader();

                        }
                    } else if (obj instanceof ErrorData) {

                        Toast.makeText(getApplicationContext(),
                                getString(R.string.error_unknown),
                                Toast.LENGTH_LONG).show();

                        callQrcodeReader();

                    }
                }

                // Reached for every non-null result, so the progress layout is hidden on every
                // path through the callback.
                progressAndResultLay.setVisibility(View.GONE);

            }
        }, 202, apiTagParams);

        apiTag.execute();
    }

    /**
     * Resolves a plate.id short URL through ApiTag request 201, with the same running-task guard
     * and result handling as the mono.id lookup.
     */
    private void getOriginalUrl(String fullShortUrl) {

        if (apiTag != null) {
            if (apiTag.getStatus() == AsyncTask.Status.RUNNING) {
                return;
            }
        }

        // When offline, the user is offered a new scan rather than the activity being closed.
        if (!NetworkUtil.isNetworkConnected(TapOrScan.this)) {

            Toast.makeText(this.getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();

            callQrcodeReader();

            return;
        }

        progressAndResultLay.setVisibility(View.VISIBLE);

        ApiTagParams apiTagParams = new ApiTagParams();
        apiTagParams.setDataTagGetOriginalFromShortUrl(fullShortUrl);

        apiTag = new ApiTag(this, 201, new ApiCallback() {
            @Override
            public void callback(int statusCode, int requestCode, Object obj) {

                // A null result counts as a network failure and returns after the progress layout
                // is hidden.
                if (obj == null) {

                    Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();

                    callQrcodeReader();

                    progressAndResultLay.setVisibility(View.GONE);

                    return;

                } else {

                    if (obj instanceof TagGetData) {

                        TagGetData tagGetData = (TagGetData) obj;

                        if (tagGetData.status != null) {

                            String strStatusCode = Integer.toString(tagGetData.status.getCode());

                            if ("0".equals(strStatusCode)) {

                                showPlateDetail(tagGetData.url, "");

                            } else {

                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.plate_error) + "-" + strStatusCode,
                                        Toast.LENGTH_LONG).show();

                                callQrcodeReader();
                            }

                        } else {

                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.error_unknown),
                                    Toast.LENGTH_LONG).show();

                            callQrcodeReader();

                        }
                    } else if (obj instanceof ErrorData) {

                        Toast.makeText(getApplicationContext(),
                                getString(R.string.error_unknown),
                                Toast.LENGTH_LONG).show();

                        callQrcodeReader();

                    }
                }

                progressAndResultLay.setVisibility(View.GONE);

            }
        }, 201, apiTagParams);

        apiTag.execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_tap_or_scan, menu);

        return true;
    }

    /**
     * Returns true for every item, including unknown ones.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in findViews simply closes the activity.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_scan_qrcode:

                callQrcodeReader();

                break;
        }

        return true;
    }

    /**
     * Asks for the camera permission through the inherited checkPermission. Only when it is
     * granted is QrcodeReaderLight started for a result under REQ_CODE_SCAN_QR; on denial nothing
     * happens.
     */
    private void callQrcodeReader() {

        checkPermission(Manifest.permission.CAMERA, new BaseActivity.PermissionListener() {

            @Override
            public void permissionResult(boolean bResult) {

                if (bResult) {

                    Intent intent = new Intent(TapOrScan.this, QrcodeReaderLight.class);
                    startActivityForResult(intent, REQ_CODE_SCAN_QR);

                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
