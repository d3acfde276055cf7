/*
 * Shows one image full screen over a blurred background and lets the user save it to external
 * storage. The image URL comes from the IMAGE_URL extra and is loaded through Universal Image
 * Loader, and the download button stays hidden until a load succeeds. Saving goes through a
 * storage permission check, then a confirmation dialog, then saveBitmapToSd, which writes the
 * bitmap currently shown in the zoomable view.
 */
package jp.co.fenrator.smartplate.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.mitem.BlurBehind;
import jp.co.fenrator.smartplate.common.mitem.Options;
import jp.co.fenrator.smartplate.common.mitem.ZoomableImageView;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class ZoomImageActivity extends BaseCustomActivity implements View.OnClickListener {
	private ZoomableImageView img;

	private String uri;
	private LinearLayout downloadLay;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startUp();
		// uri must be read before findViews, which starts loading it; with no extras it stays
		// null.
		getIntentInfo();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 遮盖状态栏
		setPending();
		// setContentView must come before findViews, since every view lookup there depends on this
		// layout.
		setContentView(R.layout.zoom_image);
		findViews();
		setBroadcast();
		BlurBehind.getInstance()
		.withAlpha(getResources().getInteger(R.integer.blur_alpha))
		.withFilterColor(ContextCompat.getColor(this, R.color.blur1))
				.setBackground(this);
	}

	private void getIntentInfo() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		uri = bundle.getString("IMAGE_URL");
	}

	private void findViews() {
		img = (ZoomableImageView) findViewById(R.id.image_iv);
		findViewById(R.id.close_area_ll)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ZoomImageActivity.this.finish();
					}
				});
		downloadLay = (LinearLayout) findViewById(R.id.download_lay);
		// Hidden until an image has loaded, so there is nothing to save while the view is empty.
		downloadLay.setVisibility(View.GONE);
		// ダウンロード
		downloadLay.setOnClickListener(this);

		findViewById(R.id.close_tv)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ZoomImageActivity.this.finish();
					}
				});

		setImageView(img, uri);
	}

	/**
	 * Loads in two stages: if imageUri fails, the URI from Util.getPlateUriDetail is tried next,
	 * and no_image is shown with the download button hidden only when that also fails or is
	 * cancelled. Either successful load is resized with Util.setResize and makes the download
	 * button visible.
	 */
	private void setImageView(final ImageView imageView, String imageUri) {
		imageLoader.displayImage(imageUri, imageView, Options.getThumbNailOption(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String loadingUri, View view) {
					}

					@Override
					public void onLoadingFailed(String loadingUri, View view, FailReason failReason) {
						imageLoader.displayImage(Util.getPlateUriDetail(""), imageView,
								Options.getThumbNailOption(),
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(String imageUri, View view,
																FailReason failReason) {
										((ImageView) view).setImageResource(R.drawable.no_image);
										downloadLay.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view,
																  Bitmap loadedImage) {
										ImageView i = ((ImageView) view);
										if (loadedImage != null) {
											i.setImageBitmap(Util.setResize(loadedImage,
													ZoomImageActivity.this));
										}
										i.setVisibility(View.VISIBLE);
										downloadLay.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										((ImageView) view).setImageResource(R.drawable.no_image);
										downloadLay.setVisibility(View.GONE);
									}
								});
					}

					@Override
					public void onLoadingComplete(String loadingUri, View imageView,  Bitmap loadedImage) {
						ImageView i = ((ImageView) imageView);
						if (loadedImage != null) {
							if(loadedImage != null) {
								i.setImageBitmap(Util.setResize(loadedImage, ZoomImageActivity.this));
							}
						}
						i.setVisibility(View.VISIBLE);
						downloadLay.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingCancelled(String loadingUri, View imageView) {
						((ImageView) imageView)
								.setImageResource(R.drawable.no_image);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Foreground dispatch is enabled only while resumed and only on devices with an NFC
		// adapter, so NFC intents go to this activity while it is shown.
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);
		}
		if (!TextUtil.stringIsNullOrBlank(TempData.readData)
				&& !TextUtil.stringIsNullOrBlank("")) {
			TempData.readData = "";
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.download_lay) {
			check();
		}
	}

	/**
	 * 检测权限
	 */
	private void check() {
		// If permission is denied nothing happens; the confirmation dialog opens only once
		// permission is granted.
		checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", new BaseActivity.PermissionListener() {
			/**
			 * 权限检测后
			 * @param isGranted 是否获取权限
			 */
			@Override
			public void permissionResult(boolean isGranted) {
				if (isGranted) {
					ZoomImageActivity.this.showDownloadConfirmDialog();
				}
			}
		});
	}

	private void showDownloadConfirmDialog() {
		// Stops a second dialog from stacking when the download button is tapped again.
		if (isMessageDialogShowing()) {
			return;
		}
		mDialog = new MessageDialog(ZoomImageActivity.this,
				getString(R.string.dialog_title_confirm),
				getString(R.string.download_confirm), true);
		((TextView)mDialog.findViewById(R.id.d_ok_btn)).setText(getString(R.string.save));
		((TextView)mDialog.findViewById(R.id.d_close_btn)).setText(getString(R.string.cancel));
		mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						saveBitmapToSd();
						dismissMessageDialog();
					}
				});

		mDialog.findViewById(R.id.d_close_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissMessageDialog();
					}
				});

		mDialog.show();
	}

	/**
	 * Writes the bitmap held by the zoomable view; uri is used only for its extension. The name is
	 * the current time as yyyyMMdd_HHmmss plus that extension, so a save at 14:05:09 of a URI
	 * ending in .jpg ends in "_140509.jpg".
	 */
	public void saveBitmapToSd() {
		try {
			Bitmap bitmap = img.getImageBitmap();
			if (bitmap == null) {
				showToast(R.string.save_failed);
				return;
			}

			String path = Environment.getExternalStorageDirectory().getPath();
			File f = new File(path + "/smartplate/");
			File file = new File(f.getAbsolutePath());
			if (!file.exists()) {
				file.mkdirs();
			}
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String ext = TextUtil.getExtension(uri);
			File outFile = new File(file, df.format(date) + "." + ext);
			FileOutputStream out = new FileOutputStream(outFile);
			boolean written = false;
			try {
				// Bitmap has no GIF encoder, so gif images are written as PNG; quality 100 matters
				// only for JPEG, since PNG is lossless.
				if ("png".equals(ext) || "gif".equals(ext)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} else if ("jpeg".equals(ext) || "jpg".equals(ext)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} else {
					// Other extensions, or none, show a failure toast; the finally block then
					// closes the stream and deletes the empty file because written is still false.
					showToast(R.string.save_failed);
					return;
				}
				written = true;
			} finally {
				out.close();
				if (!written) {
					outFile.delete();
				}
			}
			showToast(R.string.save_ok);
		} catch (Exception e) {
			// Any exception while creating, writing or closing the file ends with a failure toast.
			showToast(R.string.save_failed);
		}
	}

}
