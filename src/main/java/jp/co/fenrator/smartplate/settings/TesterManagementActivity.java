/*
 * Shows two QR codes that put the user token into a tester registration URL and a tester
 * cancellation URL. On creation the token is split in half, and the halves are appended in swapped
 * order to both URL fields. One CreateQrTask per URL then renders a colored bitmap off the main
 * thread into its ImageView. A ViewFlipper switches between the two codes. Tapping a code passes
 * its URL to a browser confirmation, and a long press offers to save that code's bitmap as a PNG
 * once storage permission is granted. On resume the screen enables NFC foreground dispatch and
 * discards any pending tag read held in TempData.
 */
package jp.co.fenrator.smartplate.settings;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class TesterManagementActivity extends BaseCustomActivity implements View.OnClickListener {

    private ViewFlipper qrShowVf;
    private ImageView qrRegsitrationIv;
    private ImageView qrCancellationIv;
    private ProgressBar qrRegsitrationPb;
    private ProgressBar qrCancellationPb;
    /**
     * Requested width and height in pixels of the QR matrix; the bitmap it is painted into is
     * created at the same size.
     */
    private int size = 500;
    /**
     * Holds only the prefix until createQr appends the token segments; onClick and CreateQrTask
     * read the completed value.
     */
    private String REGISTRATION_URL = "https://qr-service.example/tools/tester/0/";
    private String CANCELLATION_URL = "https://qr-service.example/tools/tester/1/";
    /**
     * Passed from the long-press handlers through the confirm dialog to saveBitmapToSd, where any
     * value other than DOWNLOAD_MODE_REGISTER is handled as cancellation.
     */
    private final int DOWNLOAD_MODE_REGISTER = 0;
    private final int DOWNLOAD_MODE_CANCEL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUp();
        setPending();
        setContentView(R.layout.tester_management);
        findViews();
        setBroadcast();
        // Must follow findViews, because the tasks are built with the ImageViews and ProgressBars
        // it looks up.
        createQr();
    }

    private void createQr() {
        String token = CommonPrefs.getUserToken();

        // Without a token no task starts, and both URL fields stay bare prefixes.
        if (TextUtil.stringIsNullOrBlank(token)) {
            showToast(R.string.failed_to_create_qr);
            return;
        }
        // Example: token "abcde" (length 5) gives half1 "ab" and half2 "cde", so each URL gets
        // "cde/ab/" appended; with an odd length the second half is the longer one.
        String half1 = token.substring(0, token.length() / 2);
        String half2 = token.substring(token.length() / 2);
        REGISTRATION_URL += half2 + "/" + half1 + "/";
        CANCELLATION_URL += half2 + "/" + half1 + "/";
        // Only exceptions thrown while starting a task reach this catch; failures during encoding
        // are handled inside CreateQrTask.
        try {
            new CreateQrTask(qrRegsitrationIv, REGISTRATION_URL, qrRegsitrationPb).execute();
            new CreateQrTask(qrCancellationIv, CANCELLATION_URL, qrCancellationPb).execute();
        } catch (Exception e) {
            showToast(R.string.error_create_qr);
        }

    }

    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        qrShowVf = (ViewFlipper) findViewById(R.id.qr_show_vf);
        qrRegsitrationIv = (ImageView) findViewById(R.id.qr_registration_iv);
        qrCancellationIv = (ImageView) findViewById(R.id.qr_cancellation_iv);
        qrRegsitrationIv.setOnClickListener(this);
        qrCancellationIv.setOnClickListener(this);
        qrRegsitrationIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDownloadConfirmDialog(DOWNLOAD_MODE_REGISTER);
                return true;
            }
        });
        qrCancellationIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDownloadConfirmDialog(DOWNLOAD_MODE_CANCEL);
                return true;
            }
        });
        qrRegsitrationPb = (ProgressBar) findViewById(R.id.qr_registration_pb);
        qrCancellationPb = (ProgressBar) findViewById(R.id.qr_cancellation_pb);
        TextView showRegistrationTv = (TextView) findViewById(R.id.show_registration_qr_tv);
        showRegistrationTv.setText("< " + getString(R.string.tester_registration_qr));
        showRegistrationTv.setOnClickListener(this);
        TextView showCancellationDv = (TextView) findViewById(R.id.show_cancellation_qr_tv);
        showCancellationDv.setText(getString(R.string.tester_cancellation_qr) + " >");
        showCancellationDv.setOnClickListener(this);
    }

    /**
     * The guard keeps a second dialog from replacing one already showing. The dialog is dismissed
     * only after a granted save, so it stays open if permission is refused.
     */
    private void showDownloadConfirmDialog(final int mode) {
        if (isMessageDialogShowing()) {
            return;
        }

        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), getString(R.string.download_confirm), true);
        TextView okBtn = (TextView) mDialog.findViewById(R.id.d_ok_btn);
        TextView cancelBtn = (TextView) mDialog.findViewById(R.id.d_close_btn);
        okBtn.setText(getString(R.string.save));
        cancelBtn.setText(getString(R.string.cancel));
        mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", new BaseActivity.PermissionListener() {
                    @Override
                    public void permissionResult(boolean isGranted) {
                        if (isGranted) {
                            saveBitmapToSd(mode);
                            dismissMessageDialog();
                        }
                    }
                });
            }
        });

        mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissMessageDialog();
            }
        });

        mDialog.show();
    }

    /**
     * Writes the chosen code's current bitmap as a PNG into a smartplate folder on external
     * storage. If the ImageView has no drawable yet, or its drawable is not a BitmapDrawable, the
     * cast or call throws, and the outer catch shows the failure toast.
     */
    public void saveBitmapToSd(int mode) {
        try {
            String filePrefix;
            Bitmap bitmap;
            if (mode == DOWNLOAD_MODE_REGISTER) {
                filePrefix = "QR_reg_";
                bitmap = ((BitmapDrawable) qrRegsitrationIv.getDrawable()).getBitmap();
            } else {
                filePrefix = "QR_unreg_";
                bitmap = ((BitmapDrawable) qrCancellationIv.getDrawable()).getBitmap();
            }
            // With no bitmap the failure toast is shown once and nothing is written.
            if (bitmap == null) {
                showToast(R.string.save_failed);
                return;
            }

            FileOutputStream out;
            String rootDirectory = Environment.getExternalStorageDirectory().getPath();
            File file = new File(rootDirectory + "/smartplate/");

            File storageDir = new File(file.getAbsolutePath());
            // If the directory is still missing, opening the stream throws and the outer catch
            // reports the failure.
            if (!storageDir.exists())storageDir.mkdirs();

            Date date = new Date();
            // Names are unique only to the second: saving the same code twice within one second
            // reuses the name, and the later write replaces the file.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String date_str = dateFormat.format(date);

            File outFile = new File(storageDir, filePrefix + date_str + ".png");
            out = new FileOutputStream(outFile);
            try {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (RuntimeException e) {
                // If compress throws, the stream is closed and the partial file removed.
                out.close();
                outFile.delete();
                throw e;
            }
            out.close();

            showToast(R.string.save_ok);

        } catch (Exception e) {
            showToast(R.string.save_failed);
        }
    }
    @Override
    public void onClick(View v) {
        // Child 0 is the registration code and child 1 the cancellation code, matching the arrow
        // labels set in findViews.
        switch (v.getId()) {
            case R.id.show_registration_qr_tv:
                qrShowVf.setDisplayedChild(0);
                break;
            case R.id.show_cancellation_qr_tv:
                qrShowVf.setDisplayedChild(1);
                break;
            case R.id.qr_registration_iv:
                // When createQr succeeded, the URL already carries the swapped token halves.
                goBrowserConfirm(REGISTRATION_URL);
                break;
            case R.id.qr_cancellation_iv:
                goBrowserConfirm(CANCELLATION_URL);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When fromHistoryCheck returns true, both NFC setup and the TempData clearing are
        // skipped.
        if (fromHistoryCheck()) {
            return;
        }

        if(mNfcAdapter != null){
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }

        String stringData = TempData.readData;
        String stringUID = TempData.readUid;
        // The values are cleared only when both data and UID are non-blank, so a tag read that
        // arrives while this screen is open is dropped, not acted on.
        if (TextUtil.stringIsNullOrBlank(stringData) || TextUtil.stringIsNullOrBlank(stringUID)) {
            return;
        }
        TempData.readUid = "";
        TempData.readData = "";
    }

    /**
     * Encodes one URL into a QR matrix on a background thread and paints it into a bitmap. The
     * ImageView and ProgressBar given to the constructor are updated on the main thread when it
     * finishes. All input comes through the constructor, not through execute's arguments.
     */
    public class CreateQrTask extends AsyncTask<Bitmap, Integer, Bitmap> {

        private ImageView imageView;
        private String contents;
        private ProgressBar pBar;

        public CreateQrTask(ImageView imageView, String url, ProgressBar pBar){
            this.imageView = imageView;
            this.contents = url;
            this.pBar = pBar;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            Bitmap bitmap;

            try {
                QRCodeWriter writer = new QRCodeWriter();
                Hashtable hints = new Hashtable();
                // Level L spends the fewest codewords on recovery, which gives fewer, larger
                // modules at a fixed pixel size. The character-set hint sets the byte encoding of
                // the text.
                hints.put(EncodeHintType.CHARACTER_SET, "Shift_JIS");
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                BitMatrix bm = writer.encode(contents, BarcodeFormat.QR_CODE, size, size, hints);

                int red;
                int green;
                int blue;
                // Registration codes are drawn in image_color_1 and all others in sp_red. The
                // match compares against this literal, so it must equal the starting value of
                // REGISTRATION_URL.
                if (contents.startsWith("https://qr-service.example/tools/tester/0/")) {
                    red = Color.red(ContextCompat.getColor(getApplicationContext(), R.color.image_color_1));
                    green = Color.green(ContextCompat.getColor(getApplicationContext(), R.color.image_color_1));
                    blue = Color.blue(ContextCompat.getColor(getApplicationContext(), R.color.image_color_1));
                } else {
                    red = Color.red(ContextCompat.getColor(getApplicationContext(), R.color.sp_red));
                    green = Color.green(ContextCompat.getColor(getApplicationContext(), R.color.sp_red));
                    blue = Color.blue(ContextCompat.getColor(getApplicationContext(), R.color.sp_red));
                }
                bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                // The white fill and the per-pixel loop together give set modules the chosen color
                // at full opacity and unset modules white.
                bitmap.eraseColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
                for (int x = 0; x < bm.getWidth(); x++) {
                    for (int y = 0; y < bm.getHeight(); y++) {
                        if (bm.get(x, y)) {
                            bitmap.setPixel(x, y, Color.argb(0xFF, red, green, blue));
                        } else {
                            bitmap.setPixel(x, y, Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
                        }
                    }
                }
            } catch (Exception e) {
                // Any encoding or drawing failure yields null; onPostExecute still hands this to
                // the ImageView and hides the progress bar.
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap){
            imageView.setImageBitmap(bitmap);
            pBar.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_test_management, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item reports handled, including ids not listed here.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.menu_help:
            showHelpDialog();
            break;
        }
        return true;
    }

    /**
     * Does nothing while another message dialog is showing.
     */
    private void showHelpDialog() {
        if (isMessageDialogShowing()) {
            return;
        }

        mDialog = new MessageDialog(this, getString(R.string.tester_management_help_title), getString(R.string.tester_management_help_detail), false);
        mDialog.show();
    }
}
