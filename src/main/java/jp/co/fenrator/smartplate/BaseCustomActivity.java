/*
 * Base activity that gives its screens NFC plate reading, image picking, camera capture and image
 * upload. A tag intent becomes a hex tag id and the URI of its first NDEF message. showPlateDetail
 * opens the tag detail screen for a URL that passes the plate pattern. For images, chooseImage or
 * goCamera starts another activity. onActivityResult then decodes a downscaled Bitmap and sets
 * extension and selectedFilePath, showImageConfirmDialog keeps the Bitmap in uploadBm, and the
 * dialog's OK button runs imageUpload, which compresses it, saves a local copy and sends it with
 * request code 795. Subclasses get the server result through iuListener, and the home button
 * animations do nothing until setHomeBackButton has run on a layout that holds home_iv_lay.
 */
package jp.co.fenrator.smartplate;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiEtc;
import jp.co.fenrator.smartplate.api.ApiParams;
import jp.co.fenrator.smartplate.base.model.CommonImageData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.ImageCropActivity;
import jp.co.fenrator.smartplate.common.ImageUtils;
import jp.co.fenrator.smartplate.common.Localfiles;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.dialog.UpdateImageConfirmDialog;
import jp.co.fenrator.smartplate.nfc.GetUri;
import jp.co.fenrator.smartplate.nfc.NdefMessageParser;
import jp.co.fenrator.smartplate.nfc.TextRecord;
import jp.co.fenrator.smartplate.nfc.UriRecord;
import jp.co.fenrator.smartplate.tag.TagDetailActivity;

/**
 * NFC members such as mNfcAdapter, mNfcPendingIntent and the filter arrays, plus apiEtc,
 * isApiRunning, checkPermission and showToast, are inherited from BaseActivity rather than
 * declared here.
 */
public class BaseCustomActivity extends BaseActivity {
        //animation delay set
        public AlphaAnimation alphaShow, alphaHide;
        /**
         * Stays null until setHomeBackButton finds it; showHomeButton and hideHomeButton check for
         * null, so calling them earlier does nothing.
         */
        public LinearLayout homeIvLay;

        /**
         * The Bitmap most recently passed to showImageConfirmDialog; imageUpload reads it and
         * returns early when it is null.
         */
        public Bitmap uploadBm;
        /**
         * Must be assigned by the subclass before an upload, since imageUpload and its callback
         * change its visibility without a null check.
         */
        public ProgressBar progressBar;

        /**
         * Only one confirm dialog exists at a time: showImageConfirmDialog returns while this one
         * is showing, and the OK handler clears it.
         */
        private UpdateImageConfirmDialog uicDialog;

        /**
         * Request codes matched in onActivityResult; chooseImage uses REQUEST_KITKAT_PICK_CONTENT,
         * while REQUEST_PICK_CONTENT selects the MediaStore query branch.
         */
        private final int REQUEST_PICK_CONTENT = 777;
        private final int REQUEST_KITKAT_PICK_CONTENT = 444;
        /**
         * Text form of the picked image's URI, set in onActivityResult and sent to the crop screen
         * by goEditImage as IMAGE_URI.
         */
        public String editUri = "";
        /**
         * Has the same value as CAMERA_REQUEST, so a crop-screen result that carries data enters
         * onActivityResult's camera branch, which reads a Bitmap from the "data" extra.
         */
        private final int REQUEST_EDIT_IMAGE_CONFIRM = 1888;

        /**
         * Sent unchanged as the upload's iType; a subclass can set it before the dialog's OK is
         * pressed.
         */
        public String iType = "2";
        /**
         * Called only when the server replies with status code 0; while it is null, a successful
         * upload has no visible effect.
         */
        public ImageUploadListener iuListener;

        /**
         * Builds the 500 ms fade-in and fade-out and wires the home button. Must run after the
         * content view is set: if home_iv_lay is not in the layout, findViewById returns null and
         * setOnClickListener throws.
         */
        public void setHomeBackButton() {
                // setFillAfter keeps the final alpha once the animation ends, so the button stays
                // fully shown or fully transparent.
                this.alphaShow = new AlphaAnimation(0, 1);
                this.alphaShow.setDuration(500);
                this.alphaShow.setFillAfter(true);
                this.alphaShow.setInterpolator(new DecelerateInterpolator());
                this.alphaShow.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                                // Making the view visible at the start lets the fade from 0 to 1
                                // be seen; a GONE view would draw nothing.
                                homeIvLay.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                });

                this.alphaHide = new AlphaAnimation(1, 0);
                this.alphaHide.setDuration(500);
                this.alphaHide.setFillAfter(true);
                this.alphaHide.setInterpolator(new DecelerateInterpolator());
                this.alphaHide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                                // isShown is false when the view or an ancestor is not visible,
                                // and in that case the button is hidden at once instead of fading.
                                if(homeIvLay != null && !homeIvLay.isShown()) {
                                        homeIvLay.setVisibility(View.GONE);
                                }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // Alpha 0 alone would leave the button clickable; GONE removes it
                                // from layout and touch handling.
                                homeIvLay.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                });


                // The listeners above read homeIvLay only when they fire, so assigning it after
                // building them is enough.
                this.homeIvLay = findViewById(R.id.home_iv_lay);
                this.homeIvLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                backToHomeConfirm();
                        }
                });
        }

        /**
         * Starts the fade-in only when the button is not already on screen, so repeated calls do
         * not restart it from alpha 0.
         */
        public void showHomeButton() {
                if (this.homeIvLay != null && this.alphaShow != null) {
                        if (!homeIvLay.isShown()) {
                                this.homeIvLay.startAnimation(this.alphaShow);
                        }
                }
            }

            /**
             * There is no isShown check here; alphaHide's start listener handles a button that is
             * already hidden.
             */
            public void hideHomeButton() {
                if (this.homeIvLay != null && this.alphaHide != null) {
                        this.homeIvLay.startAnimation(this.alphaHide);
                }
            }

        /**
         * Prepares NFC foreground dispatch: the adapter, a PendingIntent that sends tag intents to
         * GetUri, and three intent filters. The adapter is null on a device without NFC, which
         * enableTagWriteMode2 and disableTagWriteMode2 check.
         */
        public void setPending() {

                mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
                // Handle all of our received NFC intents in this activity.
                int flag = 0;
                // From API level S a PendingIntent must state its mutability; a mutable one lets
                // the system add the tag extras to the delivered intent.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                        flag = PendingIntent.FLAG_MUTABLE;
                }else{
                        flag = PendingIntent.FLAG_UPDATE_CURRENT;
                }
                // SINGLE_TOP lets a GetUri instance already on top receive the tag through
                // onNewIntent instead of a new copy being started.
                mNfcPendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, GetUri.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flag);

                // Intent filters for reading a note from a tag or exchanging over p2p.
                IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
                IntentFilter NDEF = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
                IntentFilter TECH = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

                try {
                        ndef.addDataType("*/*");
                } catch (IntentFilter.MalformedMimeTypeException e) {
                        throw new RuntimeException("fail", e);
                }
                //intent filter 3개를 준비한다.
                mWriteTagFilters = new IntentFilter[] {
                        ndef, NDEF, TECH
                };
        }

        /**
         * Opens the tag detail screen only for data that matches the plate URL pattern; anything
         * else shows the plate_error toast. The plate id comes from Util.getTagId on the same
         * string, and the raw URL and tag UID are sent as extras.
         */
        public void showPlateDetail(String readData, String plateUId) {

                //표준 url 패턴과 맞으면 바로 아래 태그상세 정보를 타게 된다
                if (TextUtil.checkUrlSpRegEx(readData)) {
                        String plate = Util.getTagId(readData);
                        Intent intent = new Intent(this, TagDetailActivity.class);
                        // NEW_TASK with CLEAR_TOP removes the activities above an existing
                        // TagDetailActivity instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("PLATE_ID", plate);
                        intent.putExtra("PLATE_UID", plateUId);
                        intent.putExtra("URL", readData);
                        startActivity(intent);
                } else {
                        showToast(R.string.plate_error);
                }
        }


        /**
         * Handles a tag intent: vibrates, stores the tag id as lowercase hex in tagId, and acts on
         * the URI record of the first NDEF message only. The intent must carry EXTRA_ID.
         */
        void resolveIntent(Intent intent) {
                ((Vibrator) getSystemService(this.VIBRATOR_SERVICE)).vibrate(new long[]{100, 100}, -1);
                // Parse the intent
                Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                byte[] tagIdBytes = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
                tagId = new StringBuilder();
                // Masking turns each byte into 0 to 255 before it becomes two hex digits, so the
                // bytes 0x04 and (byte) 0xA1 give "04a1" rather than a negative value.
                for (int i = 0; i < tagIdBytes.length; i++) {
                        tagId.append(String.format("%02x", tagIdBytes[i] & 0xff));
                }
                NdefMessage[] msgs;
                if (rawMsgs != null) {
                        msgs = new NdefMessage[rawMsgs.length];
                        for (int i = 0; i < rawMsgs.length; i++) {
                                msgs[i] = (NdefMessage) rawMsgs[i];

                                // Each message is also passed to NdefMessageParser.parse, and its
                                // result is not kept here.
                                NdefMessageParser.parse((NdefMessage) rawMsgs[i]);
                        }
                } else {
                        // Unknown tag type
                        byte[] empty = new byte[0];
                        byte[] id = new byte[0];
                        // With no NDEF data, a message of one empty TNF_UNKNOWN record is built so
                        // msgs[0] exists; that record is neither URI nor text, so uriRecord stays
                        // null and the method ends without action.
                        NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, id, empty);
                        NdefMessage msg = new NdefMessage(new NdefRecord[]{record});
                        msgs = new NdefMessage[]{msg};
                }
                NdefMessage message = msgs[0];
                NdefRecord[] records = message.getRecords();
                List<Object> mRecords = new ArrayList<>();
                UriRecord uriRecord = null;
                // When a message holds several URI records, uriRecord ends up as the last one;
                // text records are only collected into mRecords.
                for (NdefRecord record : records) {
                        if (UriRecord.isUri(record)) {
                                mRecords.add(UriRecord.parse(record));
                                uriRecord = UriRecord.parse(record);

                                /*
                                 * Android can also parse MIME Records, but we don't support that
                                 * yet either.
                                 */
                        } else if (TextRecord.isText(record)) {
                                mRecords.add(TextRecord.parse(record));
                        }
                }

                // An empty URI string closes the activity; any other URI goes to modeAction.
                if(uriRecord != null) {
                        String mUri = uriRecord.getUri().toString();
                        if ("".equals(mUri)) {
                                finish();
                        } else {
                                modeAction(mUri);
                        }
                }
        }


        /**
         * Only logs the URI through MAAMLog with the app's debug flag.
         */
        private void modeAction(String str) {
                MAAMLog.print(SmartPlateApp.DEBUG_MODE,str);
        }

        /**
         * Lowercase hex id of the most recently read tag, rebuilt by resolveIntent and
         * resolveIntent2.
         */
        private StringBuilder tagId;

        /**
         * While this activity is in front, tag intents go to mNfcPendingIntent, filtered by
         * mNdefExchangeFilters; the null tech list adds no tech filter.
         */
        public void enableTagWriteMode2() {
                if(mNfcAdapter != null) {
                        mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mNdefExchangeFilters, null);
                }
        }

        private void disableTagWriteMode2() {
                if(mNfcAdapter != null) {
                        mNfcAdapter.disableForegroundDispatch(this);
                }
        }

        @Override
        public void onPause() {
                super.onPause();
                // Foreground dispatch must be switched off before the activity leaves the
                // foreground, so it is done in every onPause.
                disableTagWriteMode2();

        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                // TempData.readData is shared static state, and clearing it here stops later
                // screens from seeing a tag read on this one.
                TempData.readData = "";

        }

        /**
         * Does the same tag id conversion as resolveIntent, without vibration or NDEF parsing, for
         * callers that need only tagId.
         */
        void resolveIntent2(Intent intent) {
                // Parse the intent
                byte[] tagIdBytes = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
                tagId = new StringBuilder();
                for (int i = 0; i < tagIdBytes.length; i++) {
                        tagId.append(String.format("%02x", tagIdBytes[i] & 0xff));
                }
        }

        /**
         * Frag Activity chooseImage Intent
         */
        public void chooseImage() {
                // Asks for a single local image; the result returns with
                // REQUEST_KITKAT_PICK_CONTENT and is decoded in onActivityResult.
                Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                photoPickerIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, REQUEST_KITKAT_PICK_CONTENT);
        }

        /**
         * Path of the current image on disk, from ImageUtils.getPath for a picked URI or from
         * createImageFile for the camera; it is sent with the upload.
         */
        public String selectedFilePath;
        /**
         * Extension of the current image, set by the pick and camera paths and read by isOkFormat
         * and imageUpload; imageUpload rewrites "gif" to "png" and "jpg" to "jpeg".
         */
        public String extension;


        //uri = Intent Data
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Any result without an Intent stops at the check below, whatever its request
                // code.
                super.onActivityResult(requestCode, resultCode, data);

                //카메라 또는 사진선택 후 이미지 편집 및 못열었을 시 처리
                if ( data == null) {
                        return;
                }


                if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
                        Bitmap photo = (Bitmap) data.getExtras().get("data");

                }

                if (resultCode == RESULT_OK) {
                        // The Bitmap under "data" is what the confirm dialog shows, and extension
                        // is set to jpg because that Bitmap has no file.
                        if (requestCode == CAMERA_REQUEST) {
                                try {
                                        extension = "jpg";
                                        showImageConfirmDialog((Bitmap) data.getExtras().get("data"));
                                } catch (Exception e) {
                                        MAAMLog.print(SmartPlateApp.DEBUG_MODE,e.toString());
                                        showToast(e.getMessage());
                                }
                        }else if (requestCode == REQUEST_KITKAT_PICK_CONTENT || requestCode == REQUEST_PICK_CONTENT) {
                                Uri selectedImageUri = data.getData();
                                // Kept so that goEditImage can pass this string to the crop
                                // screen.
                                editUri = selectedImageUri.toString();

                                selectedFilePath = ImageUtils.getPath(this.getApplicationContext(),selectedImageUri);
                                String imagePath = "";
                                if (requestCode == REQUEST_KITKAT_PICK_CONTENT) {
                                        getExtension(selectedImageUri);
                                } else if (requestCode == REQUEST_PICK_CONTENT) {
                                        // This branch reads the DATA column for a file path and
                                        // returns without a dialog when that file does not exist.
                                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                        Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                                        cursor.moveToFirst();
                                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                        imagePath = cursor.getString(columnIndex);
                                        File chosenFile = new File(imagePath);
                                        if (!chosenFile.exists()) {
                                                return;
                                        }

                                        extension = TextUtil.getExtension(imagePath);

                                }
                                Bitmap scaledBitmap = null;
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // Only this request decodes a Bitmap; for REQUEST_PICK_CONTENT,
                                // scaledBitmap reaches the dialog as null.
                                if (requestCode == REQUEST_KITKAT_PICK_CONTENT) {
                                        InputStream input = null;
                                        try {
                                                options.inJustDecodeBounds = true;
                                                if (requestCode >= REQUEST_KITKAT_PICK_CONTENT) {

                                                        // Decoding the bounds consumes the first stream, so
                                                        // a second stream is opened for the real decode.
                                                        input = getContentResolver().openInputStream(data.getData());
                                                        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                                                        onlyBoundsOptions.inJustDecodeBounds = true;
                                                        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
                                                        input.close();

                                                        input = getContentResolver().openInputStream(data.getData());

                                                        // These are ratios to a 500 px target. For 3000 x
                                                        // 2000, dw is 6 and dh is 4, both above 2, so k =
                                                        // floor(4) = 4; the loop sets inSampleSize to 2,
                                                        // then 4, and stops at 8, giving about 750 x 500.
                                                        // For 1200 x 800, dh is 1.6, so the image is decoded
                                                        // at full size.
                                                        float dw = (float) onlyBoundsOptions.outWidth / 500;
                                                        float dh = (float) onlyBoundsOptions.outHeight / 500;
                                                        if (dw > 2 && dh > 2) {
                                                /* If the image is really big then we set the inSampleSize
                                                 * of the image that will make our image as close to the
                                                 * width and height of the image view as possible. */
                                                                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                                                int k = (int) Math.floor(dw > dh ? dh : dw);
                                                                // Leaves inSampleSize at the largest power of two
                                                                // not above k, the smaller ratio, so the shorter
                                                                // side stays at about 500 px or more.
                                                                for (int p = 2; p <= k; p *= 2) {
                                                                        bitmapOptions.inSampleSize = p;
                                                                }
                                                                scaledBitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
                                                        } else {
                                                                scaledBitmap = BitmapFactory.decodeStream(input);
                                                        }
                                                        getExtension(selectedImageUri);
                                                        input.close();
                                                }
                                        }catch(Exception e){
                                                // This fallback decodes from selectedFilePath at half width
                                                // and half height. It runs whenever anything in the
                                                // stream path throws.
                                                options.inJustDecodeBounds = false;
                                                options.inSampleSize = 2;
                                                scaledBitmap = BitmapFactory.decodeFile(selectedFilePath, options);
                                        } finally {
                                                // Closes a stream left open when decoding throws
                                                // part way through.
                                                if (input != null) {
                                                        try {
                                                                input.close();
                                                        } catch (IOException ignored) {
                                                        }
                                                }
                                        }
                                }
                                // The dialog is shown even when decoding returned null;
                                // imageUpload then stops at its null check.
                                showImageConfirmDialog(scaledBitmap);
                        }
                }
        }

        /**
         * Copies the content behind a URI into a file in the document cache directory and returns
         * that file's absolute path. It returns null for a null URI or when
         * ImageUtils.generateFileName returns null. The name comes from the path of a file URI or
         * from DISPLAY_NAME for a content URI, and any other scheme leaves it null.
         */
        public static String getPath(Context context, Uri uri) {
                if (uri == null) {
                        return null;
                }
                String fileName = null;
                String scheme = uri.getScheme();
                switch (scheme) {
                        case "file":
                                fileName = new File(uri.getPath()).getName();
                                break;
                        case "content":
                                String[] proj = {OpenableColumns.DISPLAY_NAME};
                                Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
                                if (cursor != null) {
                                        if (cursor.moveToFirst()) {
                                                int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                                                String displayName = cursor.getString(columnIndex);
                                                // getName keeps only the last path segment, so a
                                                // display name of "a/b.png" becomes "b.png".
                                                fileName = displayName == null ? null : new File(displayName).getName();
                                        }
                                        // The cursor is closed whether or not a row was found.
                                        cursor.close();
                                }
                                break;
                        default:
                                break;
                }

                File file = ImageUtils.generateFileName(fileName, ImageUtils.getDocumentCacheDir(context));
                String destinationPath = null;
                if (file != null) {
                        destinationPath = file.getAbsolutePath();
                        ImageUtils.saveFileFromUri(context, uri, destinationPath);
                }

                return destinationPath;
        }

        /**
         * 확장자 필터
         * extension
         *
         * @return boolean okFormat
         */
        public boolean isOkFormat() {
                // The check ignores case, so "PNG", "Jpg" and "jpeg" pass and "gif" fails.
                // extension must already be set by a pick or camera result.
                String extensionLower = extension.toLowerCase();
                if (extensionLower.equals("png")) {
                        return true;
                } else if (extensionLower.equals("jpg")) {
                        return true;
                } else if (extensionLower.equals("jpeg")) {
                        return true;
                } else {
                        return false;
                }
        }

        /**
         * Sends editUri to ImageCropActivity; its result comes back under
         * REQUEST_EDIT_IMAGE_CONFIRM.
         */
        public void goEditImage() {
                Intent cropIntent = new Intent(this, ImageCropActivity.class);
                cropIntent.putExtra("IMAGE_URI", editUri);
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cropIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                startActivityForResult(cropIntent, REQUEST_EDIT_IMAGE_CONFIRM);
        }


        /**
         * 이미지 확장자 구하고
         *
         * @param uri 이미지 Uri
         */
        private void getExtension(Uri uri) {
                // Get the File path from the Uri
                String selectedImagePath = ImageUtils.getPath(getApplicationContext(), uri);
                // Check if the file is not null
                if (!TextUtil.stringIsNullOrBlank(selectedImagePath)) {
                        // For a local path, TextUtil.getExtension supplies the extension.
                        extension = TextUtil.getExtension(selectedImagePath);
                } else {
                        // Get the Uri Path
                        String uriPath = uri.toString();
                        // Otherwise the part of the URI text after its last dot is used, keeping
                        // case, so ".../photo.PNG" gives "PNG", which imageUpload's exact
                        // lowercase checks reject. A URI with no dot splits into one element, and
                        // extension becomes the whole URI string.
                        String[] split = uriPath.split("\\.");
                        if (split.length != 0) {
                                extension = split[split.length - 1];
                        }
                }

        }



        /**
         * Matched in onActivityResult's camera branch; the camera that cameraIntent starts uses
         * RESULT_CAMERA instead.
         */
        private static final int CAMERA_REQUEST = 1888;

        /**
         * 이미지 확인을 위한 dialog를 보여준다.
         */
        public void showImageConfirmDialog(Bitmap bm) {
                // uploadBm is replaced even while a dialog is open, so OK on that dialog uploads
                // the newest Bitmap, not the one it shows.
                uploadBm = bm;
                if (uicDialog != null && uicDialog.isShowing()) {
                        return;
                }
                uicDialog = new UpdateImageConfirmDialog(this, bm,0);
                // The OK handler uploads first, then dismisses and clears uicDialog so the next
                // call builds a new dialog.
                uicDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                imageUpload();
                                uicDialog.dismiss();
                                uicDialog = null;
                        }
                });
                uicDialog.show();
        }

        /**
         * 이미지 업로드
         */
        private void imageUpload() {
                //유저가 연속작동 못하게...
                if (isApiRunning(apiEtc))
                        return;

                // The running-request, connection and null Bitmap checks all return before the
                // progress bar is shown, so none of them leaves it visible.
                if (!NetworkUtil.isNetworkConnected(this)) {
                        showToast(R.string.network_error);
                        return;
                }

                if (uploadBm == null) return;

                byte[] uploadImg;

                // Bitmap ==> byteArray
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Only exact lowercase extensions match; anything else, such as "PNG" or "JPG",
                // gets the incompatible_image toast. Each accepted branch compresses at quality
                // 100 and saves a local copy whose name ends in the extension.
                if ("png".equals(extension)) {
                        uploadBm.compress(Bitmap.CompressFormat.PNG, 100, baos);

                        //로컬 저장
                        Localfiles.saveLocalFile(this, Bitmap.CompressFormat.PNG, "fjkhadiofjiwjeoifajoidcjoidifjaiodfjiajoifjadsckpweoti9409-2494nakfa." + extension, uploadBm);
                } else if ("gif".equals(extension)) {
                        // A gif is sent as PNG, so extension is rewritten before the local file
                        // name and the upload use it.
                        extension = "png";
                        uploadBm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        Localfiles.saveLocalFile(this, Bitmap.CompressFormat.PNG, "fjkhadiofjiwjeoifajoidcjoidifjaiodfjiajoifjadsckpweoti9409-2494nakfa." + extension, uploadBm);
                } else if ("jpeg".equals(extension) || "jpg".equals(extension)) {
                        uploadBm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        // The rename comes after compressing and before saving, so both the local
                        // file and the server get "jpeg".
                        if ("jpg".equals(extension)) {
                                extension = "jpeg";
                        }
                        Localfiles.saveLocalFile(this, Bitmap.CompressFormat.JPEG, "fjkhadiofjiwjeoifajoidcjoidifjaiodfjiajoifjadsckpweoti9409-2494nakfa." + extension, uploadBm);
                } else {
                        showToast(R.string.incompatible_image);
                        return;
                }
                // Shown only after every early return is passed; the callback hides it for any
                // reply.
                progressBar.setVisibility(View.VISIBLE);
                uploadImg = baos.toByteArray(); //해당 이미지 여기 있음
                // 795 is both the request code given to ApiParams and the one the callback checks,
                // so a reply with any other code only hides the progress bar.
                ApiParams params = new ApiParams(this, 795, 795);
                ApiParams.EtcParamObj epo = params.new EtcParamObj();
                epo.iType = iType;
                // tag and contentId are sent empty; the image bytes, extension, path and iType
                // carry the upload.
                epo.tag = "";
                epo.contentId = "";
                epo.image = uploadImg;
                epo.extension = extension;
                epo.selectedFilePath = selectedFilePath;
                params.setEtcParamObj(epo);
                ApiEtc api = new ApiEtc(new ApiCallback() {
                        @Override
                        public void callback(int statusCode, int requestCode, Object returnObj) {
                                progressBar.setVisibility(View.GONE);
                                if (requestCode == 795) {
                                        // A null reply object is treated as a network failure.
                                        if (returnObj == null) {
                                                showToast(R.string.network_error);
                                                return;
                                        }

                                        if (returnObj instanceof CommonImageData) {
                                                CommonImageData obj = (CommonImageData) returnObj;
                                                // A CommonImageData with no status is also treated
                                                // as a network failure.
                                                if (obj.status != null) {
                                                        String code = Integer.toString(obj.status.getCode());
                                                        // Status 0 is success and goes to the listener. Any
                                                        // other code is shown next to the error_process
                                                        // text.
                                                        if ("0".equals(code)) {
                                                                if(iuListener != null){
                                                                        iuListener.result(obj);
                                                                }
                                                        } else {
                                                                showToast(getString(R.string.error_process) + " " + code);
                                                        }
                                                } else {
                                                        showToast(R.string.network_error);
                                                }
                                        } else if (returnObj instanceof ErrorData) {
                                                ErrorData err = (ErrorData) returnObj;
                                                // An ErrorData reply shows its message followed by
                                                // its numeric code.
                                                showToast(err.getMessage() + " " + Integer.toString(err.getCode()));
                                        }
                                }
                        }
                }, params);

                // execute starts the request, and the callback runs when ApiEtc delivers a reply.
                api.execute();
        }

        /**
         * Implemented by screens that need the server's data for the uploaded image; see
         * iuListener.
         */
        public interface ImageUploadListener{
                void result(CommonImageData data);
        }

        /**
         * FileProvider URI of the file created for the latest camera shot; the camera writes
         * there, and selectedFilePath holds the same file's path.
         */
        public Uri cameraUri;
        //region Request Camera Permission
        public static final int REQUEST_PERMISSION = 1002;
        /**
         * Request code for the camera activity started by cameraIntent; REQUEST_PERMISSION tags
         * the permission request.
         */
        public static final int RESULT_CAMERA = 1001;
        private String checkingPermission = "";
        public void goCamera(){
                // Below API level M, permissions are granted at install time, so the camera opens
                // without a check.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkPermission();
                } else {
                        cameraIntent();
                }
        }

        private void checkPermission() {
                // From API level TIRAMISU, READ_MEDIA_IMAGES is checked; below it,
                // WRITE_EXTERNAL_STORAGE. The request is skipped only when both that permission
                // and CAMERA are granted.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                                        == PackageManager.PERMISSION_GRANTED) {
                                cameraIntent();
                        } else {
                                requestCameraPermission();
                        }
                }else{
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED) {
                                cameraIntent();
                        } else {
                                requestCameraPermission();
                        }
                }
        }

        private void requestCameraPermission() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_PERMISSION);
                }else{
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                }
        }
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                if (requestCode == REQUEST_PERMISSION) {
                        // Only the first result, for CAMERA, decides, so a denied storage
                        // permission still leads to cameraIntent; an empty result array, as from a
                        // cancelled request, shows the toast.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                cameraIntent();
                        } else {
                                showToast("unable to image upload");
                        }
                }
        }
        private void cameraIntent() {
                // Asks BaseActivity.checkPermission about the camera once more and builds the
                // capture intent only when its listener reports a grant.
                checkPermission(Manifest.permission.CAMERA, new BaseActivity.PermissionListener() {
                        @Override
                        public void permissionResult(boolean permissionGranted) {
                                if(permissionGranted){
                                        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                        File photoFile = null;
                                        try {
                                                // If the file cannot be created, the camera is not
                                                // started and the user sees nothing.
                                                photoFile = createImageFile();
                                        } catch (IOException e) {
                                                e.printStackTrace();
                                                return;
                                        }
                                        // The authority must match a FileProvider declared for
                                        // this package name plus ".provider", or getUriForFile
                                        // throws.
                                        cameraUri = FileProvider.getUriForFile(
                                                BaseCustomActivity.this,
                                                getPackageName() + ".provider",
                                                photoFile
                                        );
                                        // The camera writes the photo to cameraUri; the screens
                                        // take RESULT_CAMERA on to the crop screen.
                                        intent1.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                        startActivityForResult(intent1, RESULT_CAMERA);
                                }
                        }
                });
        }
        // 카메라 촬영 결과 처리(또는 사진 파일 공유)
        // 카메라에서 촬영한 사진은 생성한 사진 파일에 저장
        private File createImageFile() throws IOException {
                // Create an image file name
                // 사진 파일 이름 생성
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                // The prefix holds the capture time as year-month-day_hour-minute-second;
                // createTempFile adds a random part and the .jpg suffix, so two shots in the same
                // second still get separate files.
                String imageFileName = "IMG_" + timeStamp + "_";
                // 저장할 디렉토리 가져오기
                File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // 파일 생성
                File image = File.createTempFile(
                        imageFileName,  /* 파일 이름 */
                        ".jpg",         /* 파일 형식 */
                        storageDir      /* 경로 */
                );
                // Set here so that a later upload's selectedFilePath points at the camera file.
                selectedFilePath = image.getAbsolutePath();
                return image;
        }

}
