/*
 * Lets the user pick an image from the gallery or camera, preview it, optionally send it to a crop
 * screen, and upload it with a comment for the tag taken from the intent. onActivityResult is
 * where each image source stores the shared state: uploadBm, cameraUri, selectedFilePath,
 * extension and editUri. An upload only starts from the confirm dialog in uploadCheckAndConfirm.
 * imageUpload then has getResizeBitmap encode uploadBm into imageBytes and sends an ApiEtc
 * request. callback reports the outcome and clears uploadBm on success.
 */
package jp.co.fenrator.smartplate.tag;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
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
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class TagPlaceImageUploadActivity extends BaseCustomActivity implements View.OnClickListener, ApiCallback {

	private ApiEtc apiEtc;
	private String tag;
	private String tagId;

	private EditText commentEt;
	private ButtonRectangle uploadBt;
	private ButtonRectangle editBt;
	private ImageView uploadIv;


	/**
	 * Encoded bytes of uploadBm, rebuilt on every upload attempt; null means encoding failed or
	 * was refused, and imageUpload then sends nothing.
	 */
	private byte[] imageBytes = null;

	private static final int RESULT_GALLERY = 1003;

	private final int REQUEST_PICK_CONTENT = 7772; // コンテンツ選択ピッカーの表示
	private final int REQUEST_KITKAT_PICK_CONTENT = 4442; // コンテンツ選択ピッカーの表示
	/**
	 * Request code for the crop screen; its result carries the edited image under the IMAGE_URI
	 * extra.
	 */
	private final int REQUEST_EDIT_IMAGE = 6662;

	/**
	 * String form of the last picked or cropped image URI, handed to the crop screen; it stays
	 * empty until a result sets it.
	 */
	private String editUri = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		if (savedInstanceState != null) {
			// Restoring cameraUri lets a camera result that arrives after the activity was
			// recreated still find the captured image.
			cameraUri = savedInstanceState.getParcelable("CaptureUri");
		}

		startUp();
		getIntentInfo();
		setPending();

		setContentView(R.layout.tag_place_image_upload);
		findViews();
		setBroadcast();
		// The source dialog opens as soon as the screen is built, so the user picks an image
		// before filling in the form.
		getImageSelect();


	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the same key that onCreate reads back.
		outState.putParcelable("CaptureUri", cameraUri);

		super.onSaveInstanceState(outState);
	}

	private void getIntentInfo() {
		Bundle extras = getIntent().getExtras();
		// With no extras, tag and tagId stay null, and tag is sent as null in the upload.
		if (extras == null) return;

		tag = extras.getString("PLATE_ID");
		tagId = extras.getString("ID");
	}

	private void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		progressBar = (ProgressBar)findViewById(android.R.id.empty);

		commentEt = (EditText) findViewById(R.id.comment_et);
		uploadIv = (ImageView) findViewById(R.id.upload_iv);
		findViewById(R.id.choose_bt).setOnClickListener(this);
		uploadBt = (ButtonRectangle) findViewById(R.id.upload_bt);
		uploadBt.setOnClickListener(this);
		editBt = (ButtonRectangle) findViewById(R.id.edit_bt);
		editBt.setOnClickListener(this);

	}

	private void imageUpload() {
		// Ignores taps while the previous apiEtc request is still running.
		if (isApiRunning(apiEtc)) return;

		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}

		// This fills imageBytes from uploadBm, decoding from cameraUri only when no bitmap is held
		// yet. If encoding fails or the format is unsupported, imageBytes is null and no request
		// is sent.
		getResizeBitmap();

		// uploadBm stays null when decoding from cameraUri throws inside getResizeBitmap.
		if (uploadBm == null || imageBytes == null) {
			return;
		}

		progressBar.setVisibility(View.VISIBLE);

		// The same code is passed here and checked as the request code in callback; the two must
		// stay equal.
		ApiParams params = new ApiParams(this,
				795,
				795
		);

		// EtcParamObj is an inner class of ApiParams, so it has to be created through the params
		// instance.
		ApiParams.EtcParamObj apiParamObj = params.new EtcParamObj();
		apiParamObj.iType = "5";
		apiParamObj.tag = tag;
		apiParamObj.contentId = "";
		apiParamObj.image = imageBytes;
		apiParamObj.extension = extension;
		apiParamObj.selectedFilePath = selectedFilePath;

		// コメント
		String comment = TextUtil.getEditTextToString(commentEt);
		apiParamObj.comment = comment;

		params.setEtcParamObj(apiParamObj);

		apiEtc = new ApiEtc(this, params);
		apiEtc.execute();
	}

	/**
	 * Encodes uploadBm at quality 100 in the format that extension selects and saves a local copy
	 * under a fixed name. The only size reduction is the sampling done by the decode helper when
	 * no bitmap is held yet.
	 */
	private void getResizeBitmap(){
		// Cleared first so that any early return or exception leaves null, which imageUpload
		// treats as a stop.
		imageBytes = null;
		try {
			if (uploadBm == null) {
				// Reached when only a preview was decoded, as in the camera path, which never sets
				// uploadBm.
				uploadBm = ImageUtils.handleSamplingAndRotationBitmap(this,cameraUri);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			if ( "png".equals( extension ) ) {

				uploadBm.compress( Bitmap.CompressFormat.PNG, 100, baos );
				Localfiles.saveLocalFile( this, Bitmap.CompressFormat.PNG , "fjkhadiofjiwjeoifajoidcjoidifjaiodfjiajoifjadsckpweoti9409-2494nakfa" + "." + extension ,uploadBm);

			} else if ( "gif".equals( extension ) ) {

				// The extension is rewritten before both the save and imageUpload read it. A "gif"
				// pick is therefore sent as PNG bytes with extension "png".
				extension = "png";
				uploadBm.compress( Bitmap.CompressFormat.PNG, 100, baos );
				Localfiles.saveLocalFile(  this, Bitmap.CompressFormat.PNG , "fjkhadiofjiwjeoifajoidcjoidifjaiodfjiajoifjadsckpweoti9409-2494nakfa" + "." + extension, uploadBm );

			} else if ( "jpeg".equals( extension ) || "jpg".equals( extension) ) {

				uploadBm.compress( Bitmap.CompressFormat.JPEG, 100, baos );
				// Normalises "jpg" to "jpeg", so the saved name and the uploaded extension both
				// use "jpeg".
				if ( "jpg".equals( extension ) ) extension = "jpeg";
				Localfiles.saveLocalFile( this, Bitmap.CompressFormat.JPEG, "fjkhadiofjiwjeoifajoidcjoidifjaiodfjiajoifjadsckpweoti9409-2494nakfa" + "." + extension, uploadBm );

			} else {

				// Any other extension, including null, falls through here and leaves imageBytes
				// null.
				showToast( R.string.incompatible_image );
				return;
			}

			imageBytes = baos.toByteArray();
		} catch (Exception e) {
			// Decode or compress failures are logged and shown as an incompatible image.
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e.getMessage());
			showToast( R.string.incompatible_image );
		}
	}

	public void callback(int respCode, int requestCode, Object object) {
		// The progress bar is hidden for every callback, whatever its request code.
		progressBar.setVisibility(View.GONE);
		if (requestCode == 795) {
			// A null response is treated as a network failure.
			if (object == null) {
				showToast(R.string.network_error);
				return;

			} else if (object instanceof CommonImageData) {
				CommonImageData res = (CommonImageData) object;
				String statusCode = null;

				if (res.status != null) {
					statusCode = Integer.toString( res.status.getCode() );
					// The status code is compared as a string, so only a numeric 0 counts as
					// success.
					if( "0".equals( statusCode )) {
						// Clearing uploadBm makes the next upload decode again from cameraUri
						// instead of reusing this bitmap.
						uploadBm = null;
						showToast(R.string.upload_complete);
						RefreshFlags.relationImageUploaded = true;

					} else {
						showToast("2131755454 " + statusCode );
					}
				} else {
					showToast(R.string.network_error);
				}
			} else if (object instanceof ErrorData) {
				ErrorData res = (ErrorData) object;
				// Server errors are shown as their message followed by the numeric code.
				showToast(res.getMessage()  + " " + Integer.toString( res.getCode() ));
			}
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.upload_bt:
				uploadCheckAndConfirm();
				break;
			case R.id.edit_bt:
				goEdit();
				break;
			case R.id.choose_bt:
				getImageSelect();
				break;
			default:
				break;
		}
	}

	private void goEdit() {
		Intent intent = new Intent(TagPlaceImageUploadActivity.this, ImageCropActivity.class);
		intent.putExtra( "IMAGE_URI", editUri );
		startActivityForResult(intent , REQUEST_EDIT_IMAGE );
	}

	private void getImageSelect() {
		// Item order must match the switch below: index 0 opens the gallery and index 1 the
		// camera.
		final String[] items = {getString(R.string.from_gallery), getString(R.string.from_camera)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.choose_image)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								chooseImage();
								break;
							case 1:
								goCamera();
								break;
							default:
								break;
						}
					}
				})
				.show();
	}


	@Override
	public void chooseImage() {
		// Opens a single, local-only image picker. Its result comes back with
		// REQUEST_KITKAT_PICK_CONTENT and goes to the gallery branch of onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
		intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_KITKAT_PICK_CONTENT);
	}


	private void uploadCheckAndConfirm() {
		// cameraUri stays null until an image source sets it, so this check means no image has
		// been chosen yet.
		if( cameraUri == null ) {
			showToast( R.string.alert_select_image );
			return;
		}

		File targetFile = new File( selectedFilePath );

		// Upload also needs the file at selectedFilePath to still exist on disk.
		if( !targetFile.exists() ) {
			showToast( R.string.alert_select_image );
			return;

		} else {

			// Only the OK button starts imageUpload; the close button just dismisses the dialog.
			mDialog = new MessageDialog( this, getString( R.string.dialog_title_info ), getString( R.string.upload_confirm ), true );
			Button btmClose = (Button) mDialog.findViewById(R.id.d_close_btn);
			btmClose.setText(R.string.close);
			btmClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			Button btmOK = (Button) mDialog.findViewById(R.id.d_ok_btn);
			btmOK.setText(R.string.upload);
			btmOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					imageUpload();
				}
			});
			mDialog.show();
		}

	}



	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// A cancelled picker, camera or crop leaves the current image and state unchanged.
		if (resultCode == RESULT_CANCELED) {
			return;

		} else if (resultCode == RESULT_OK) {

			// カメラから写真を取得した場合
			if (requestCode == RESULT_CAMERA) {

				if ( cameraUri != null ) {
					try {
						// This bitmap is used only for the preview; uploadBm is left untouched
						// here.
						Bitmap bmp = ImageUtils.handleSamplingAndRotationBitmap(this, cameraUri);
						System.out.print(bmp.getWidth());
						editUri = cameraUri.toString();
						// selectedFilePath is expected to have been set when the camera was
						// launched.
						extension = TextUtil.getExtension(selectedFilePath);


						uploadIv.setImageBitmap(bmp);
						uploadBt.setVisibility(View.VISIBLE);

						// isOkFormat decides whether the crop button is offered for this image.
						if(isOkFormat()) {
							editBt.setVisibility(View.VISIBLE);
						} else {
							editBt.setVisibility(View.GONE);
						}

					} catch (Exception e) {
						e.printStackTrace();
						showToast( R.string.incompatible_image );
					}
				} else {
					Log.d("debug", "cameraUri == null");
				}

			} else if (requestCode == REQUEST_EDIT_IMAGE) {

				// Cleared first, so a failure below leaves no earlier bitmap to upload.
				uploadBm = null;

				try {
					Uri returnUri = imageReturnedIntent.getParcelableExtra("IMAGE_URI");
					editUri = returnUri.toString();
					selectedFilePath = ImageUtils.getPath(getApplicationContext(), returnUri);
					// cameraUri is rebuilt from the file path rather than the content URI.
					cameraUri = Uri.parse(ImageUtils.getPath(getApplicationContext(), returnUri));
					// The cropped image is loaded at full size, with no sampling.
					uploadBm = MediaStore.Images.Media.getBitmap(getContentResolver(), returnUri);
					extension = TextUtil.getExtension(ImageUtils.getPath(getApplicationContext(), returnUri));
					uploadIv.setImageBitmap(uploadBm);


				} catch (Exception ex) {
					MAAMLog.print(SmartPlateApp.DEBUG_MODE, ex.toString());
					showToast(ex.getMessage());
				}



			} else { // ギャラリーからの場合

				uploadBm = null;

				// This branch handles every request code other than the camera and crop codes.
				Uri returnUri = imageReturnedIntent.getData();

				// インテントからデータが取得できない場合はExtrasから取得
				if (returnUri == null) {
					Bundle extras = imageReturnedIntent.getExtras();
					if ((extras != null) && extras.containsKey("data")) {
						// When only a thumbnail comes back in the "data" extra, selectedFilePath,
						// cameraUri and extension are not updated.
						Bitmap data = (Bitmap) extras.get("data");
						if (data != null) {
							uploadBm = data;
						}
					}
				} else {

					editUri = returnUri.toString();

					selectedFilePath = ImageUtils.getPath(getApplicationContext(), returnUri);
					cameraUri = Uri.parse(ImageUtils.getPath(getApplicationContext(), returnUri));

					BitmapFactory.Options cropOptions = new BitmapFactory.Options();

					if (requestCode == REQUEST_KITKAT_PICK_CONTENT) {

						if (resultCode == RESULT_OK) {

							cropOptions.inJustDecodeBounds = true;


							// 選択したファイルのオリジナルのサイズを取得
							if (requestCode == REQUEST_KITKAT_PICK_CONTENT) {
								InputStream is = null;
								try {

									// オリジナルの IMAGE Size 取得
									is = getContentResolver().openInputStream(imageReturnedIntent.getData());
									BitmapFactory.Options opts = new BitmapFactory.Options();
									opts.inJustDecodeBounds = true;
									// First pass reads only the image bounds and allocates no
									// pixels.
									BitmapFactory.decodeStream(is,null,opts);
									Log.v("image", "Original Image Size: " + String.valueOf(opts.outWidth) + " x " + String.valueOf(opts.outHeight));
									// The bounds pass consumed the stream, so it is closed and
									// reopened for the real decode.
									is.close();
									is = getContentResolver().openInputStream(imageReturnedIntent.getData());

									float w = opts.outWidth;
									float h = opts.outHeight;
									// Ratios are taken against 1200 px. For 8000x6000 they are
									// about 6.67 and 5.
									float xRatio = w / 1200;
									float yRatio = h / 1200;

									// Both sides must exceed twice 1200. A 5000x2000 image has
									// yRatio 1.67 and is decoded at full size.
									if( xRatio > 2 && yRatio > 2 ){

										BitmapFactory.Options resampleOpts = new BitmapFactory.Options();
										// The loop keeps the largest power of two not above the
										// floor of the smaller ratio. For ratios 6.67 and 5,
										// sampleRate is 5 and inSampleSize ends at 4, giving
										// 2000x1500. For 4.17 and 2.5, sampleRate is 2, giving a
										// sample size of 2.
										int sampleRate = (int) Math.floor( xRatio > yRatio ? yRatio : xRatio );
										for( int i = 2; i <= sampleRate; i *= 2 ){
											resampleOpts.inSampleSize = i;
										}
										uploadBm = BitmapFactory.decodeStream(is, null, resampleOpts );

		 							} else {

										uploadBm = BitmapFactory.decodeStream(is);
									}

									extension = TextUtil.getExtension(ImageUtils.getPath(getApplicationContext(), returnUri));
									is.close();
								} catch (Exception e) {
									e.printStackTrace();
									showToast(R.string.extra_url_browser_no_data);
								} finally {
									if (is != null) {
										try {
											is.close();
										} catch (IOException ignored) {
										}
									}
								}
							}

						}

					} else if (requestCode == REQUEST_PICK_CONTENT) { // ギャラリーの場合

						try {
							// Reads the file path from the "_data" column of the picked content.
							String data = "_data";
							String[] columns = {data};
							ContentResolver resolver =  getContentResolver();
							Cursor cursor = resolver.query(returnUri, columns, null, null, null);
							String filePath;
							try {
								cursor.moveToFirst();
								int i = cursor.getColumnIndex(data);
								filePath = cursor.getString(i);
							} finally {
								cursor.close();
							}

							File path = new File(filePath);
							if (!path.exists()) {
								// A missing file returns before the preview and buttons are
								// updated.
								return;
							}

							extension = TextUtil.getExtension(filePath);

							cropOptions.inJustDecodeBounds = false;
							// This path always decodes at half width and half height.
							cropOptions.inSampleSize = 2;

							uploadBm = BitmapFactory.decodeFile(filePath, cropOptions);

						} catch (Exception e) {
							MAAMLog.print(SmartPlateApp.DEBUG_MODE, e.toString());
							showToast(R.string.extra_url_browser_no_data);
						}


					}
				}

				// UPLOADIMAGE　画面へ表示
				uploadIv.setImageBitmap(uploadBm);
				// The upload button is shown after every OK result that reaches this point.
				uploadBt.setVisibility(View.VISIBLE);
				if( isOkFormat() ) {
					editBt.setVisibility(View.VISIBLE);
				} else {
					editBt.setVisibility(View.GONE);
				}
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Re-enables NFC foreground dispatch while this screen is in front, using the inherited
		// NFC fields.
		if( mNfcAdapter != null ) mNfcAdapter.enableForegroundDispatch( this, mNfcPendingIntent, mWriteTagFilters, mTechLists );

		String data = TempData.readData;
		String uid = TempData.readUid;

		// A tag read while this screen was away is discarded: both values are cleared and nothing
		// else is done with them.
		if( !TextUtil.stringIsNullOrBlank( data) && !TextUtil.stringIsNullOrBlank( uid) ) {

			TempData.readData = "";
			TempData.readUid = "";
		}

	}

	// アップ/バックタンク時、メニュを表示しているときの処理
	public boolean onOptionsItemSelected( MenuItem item ) {

		// Only home is handled, and it closes the screen; true is returned for every item.
		switch( item.getItemId() ) {

			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}


}
