/*
 * Renders a text string as a 512 by 512 QR code in the dialog and lets the user save it as a PNG.
 * The constructor starts CreateQrTask, which encodes on a worker thread and then, on the UI
 * thread, stores the bitmap in qrBm, shows it and hides the progress bar. The save button writes
 * qrBm to a smartplate folder on external storage and reports success or failure with a toast.
 * Saving before the task finishes, or after encoding fails, finds qrBm null and ends in the
 * failure toast.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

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

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

public class QrCodeDialog extends BaseDialog {
    private ImageView qrIv;
    private ProgressBar pBar;
    private CreateQrTask qrTask;
    private Bitmap qrBm;
    /**
     * Width and height in pixels of both the encoded matrix and the bitmap.
     */
    private int size = 512;
    private String optionName;

    public QrCodeDialog(Context context, String contentStr, String optionName) {
        super(context, R.style.Theme_CustomDialog3, "");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_qr_code);
        setCanceledOnTouchOutside(false);
        setWindowSize(context);

        // A name that TextUtil.stringIsBlank reports as blank is stored as empty, so the saved
        // file name then ends in _.png.
        this.optionName = TextUtil.stringIsBlank(optionName) ? "" : optionName;

        findViews();
        // findViews must run first so that the task receives the real ImageView and ProgressBar.
        createQr(qrIv, contentStr, pBar);
    }

    private void findViews() {
        qrIv = (ImageView) findViewById(R.id.qr_iv);
        pBar = (ProgressBar) findViewById(R.id.qr_pb);

        View closeBtn = findViewById( R.id.d_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View saveBtn = findViewById( R.id.d_ok_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBitmapToSd();
            }
        });
    }

    private void createQr(ImageView resultQr, String contentStr, ProgressBar progBar) {
        qrTask = new CreateQrTask(resultQr, contentStr, progBar);
        qrTask.execute();
    }

    public void saveBitmapToSd() {
        try {
            String path = Environment.getExternalStorageDirectory().getPath();

            // 保存ディレクトリ作成
            // smartplate
            File file = new File(path + "/smartplate/");
            File wkQrFile = new File(file.getAbsolutePath());
            // Missing folders are created here. If that fails, opening the stream below throws and
            // the failure toast is shown.
            if (!wkQrFile.exists()) {
                wkQrFile.mkdirs();
            }

            final Date date = new Date();
            // Names only go down to the minute, so two saves in the same minute with the same
            // option name write to the same file, and the later one replaces the earlier.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");

            FileOutputStream out = new FileOutputStream(new File(wkQrFile, dateFormat.format(date) + "_" + this.optionName + ".png"));
            try {
                // The quality value of 100 is ignored for PNG, which is lossless.
                qrBm.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed even if compress throws.
                out.close();
            }

            showToast(R.string.save_ok);
        } catch (Exception e) {
            // Any failure ends here, including a null qrBm or an I/O error, and no exception
            // reaches the caller.
            showToast(R.string.save_failed);
        }
    }

    private void showToast(int messageId) {
        Toast.makeText(this.context, this.context.getString(messageId), Toast.LENGTH_SHORT).show();
    }

    public class CreateQrTask extends AsyncTask<Bitmap, Integer, Bitmap> {
        private String contents;
        private ImageView imageView;
        private ProgressBar pBar;

        public CreateQrTask(ImageView imageView, String contentStr, ProgressBar progBar) {
            this.contents = contentStr;
            this.imageView = imageView;
            this.pBar = progBar;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            try {
                QRCodeWriter writer = new QRCodeWriter();

                Hashtable<EncodeHintType, Object> hashtable = new Hashtable<EncodeHintType, Object>();
                // Shift_JIS is the encoding used for the content. Level Q lets a reader recover
                // roughly a quarter of damaged codewords.
                hashtable.put(EncodeHintType.CHARACTER_SET, "Shift_JIS");
                hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
                // QRCodeWriter scales the code and its quiet zone to fill size by size, so the
                // loop below covers 512 x 512 cells.
                BitMatrix bitMat = writer.encode(contents, BarcodeFormat.QR_CODE, size, size, hashtable);

                // The dark module color comes from the black color resource. Its own alpha is
                // dropped, and 255 is forced below.
                int c = ContextCompat.getColor(context, R.color.black);
                int r = Color.red(c);
                int g = Color.green(c);
                int b = Color.blue(c);

                // Drawn into a local bitmap on the worker thread; the field read by saveBitmapToSd
                // is only set in onPostExecute, so before the task finishes it may still be null.
                Bitmap qrBm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                qrBm.eraseColor(Color.argb(255, 255, 255, 255));

                // Every pixel is set one at a time: 262,144 setPixel calls for 512 x 512, with
                // dark modules in the resource color and the rest white.
                for (int x = 0; x< bitMat.getWidth(); x++)
                {
                    for (int y = 0; y< bitMat.getHeight(); y++)
                    {
                        if (bitMat.get(x,y) == true)
                        {

                            qrBm.setPixel(x, y, Color.argb(255, r, g, b));
                        }
                        else
                        {
                            qrBm.setPixel(x, y, Color.argb(255, 255, 255, 255));
                        }
                    }
                }
                return qrBm;
            } catch (Exception e) {
                // Any encoding error yields null, and onPostExecute still applies it: the image is
                // cleared and the spinner hidden.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread and assigns the dialog's field, not the local of the same name
            // in doInBackground.
            qrBm = result;
            imageView.setImageBitmap(result);
            pBar.setVisibility(View.GONE);
        }
    }
}
