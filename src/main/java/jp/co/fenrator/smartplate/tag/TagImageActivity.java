/*
 * Shows a plate's image full screen in a zoomable view, with a tap on the close area dismissing
 * it. The plate id from the extras becomes a detail image URL through Util.getPlateUriDetail, and
 * Universal Image Loader loads it. If that fails, the loader tries the URL built from an empty id,
 * and if that fails too the no_image drawable is shown. Any pending read data found on resume is
 * discarded rather than acted on.
 */
package jp.co.fenrator.smartplate.tag;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.Options;
import jp.co.fenrator.smartplate.common.mitem.ZoomableImageView;

public class TagImageActivity extends BaseCustomActivity {
	private ZoomableImageView img;
	private String tag;
	/**
	 * Uses the process-wide ImageLoader singleton, so cache and settings are shared with other
	 * screens.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startUp();
		
		getIntentInfo();

		setPending();

		setContentView(R.layout.tag_image);

		findViews();

		setBroadcast();

		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_plate_image_view));
	}

	private void getIntentInfo() {
		Bundle bundle = getIntent().getExtras();

		// Without extras, tag stays null and is passed to getPlateUriDetail as is.
		if (bundle == null) {
			return;
		}

		tag = bundle.getString("PLATE_ID");
	}

	private void findViews() {
		img = (ZoomableImageView) findViewById(R.id.tag_image_iv);
		
		// The image cache is cleared only when online, so offline a cached copy can still be
		// shown.
		if (NetworkUtil.isNetworkConnected(this)) {
			Util.clearUilCache();
		}
		setImageView(img, Util.getPlateUriDetail(tag));

		findViewById(R.id.close_area_ll).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void onResume() {
		super.onResume();
		// 戻ってきた時にNFC待ち受けを再開させる
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);
		}
		String tag = TempData.readData;
		String uid = TempData.readUid;
		// Read data is cleared only when both value and uid are present; this screen never uses
		// it.
		if (!TextUtil.stringIsNullOrBlank(tag) && !TextUtil.stringIsNullOrBlank(uid)) {
			TempData.readData = "";
			TempData.readUid = "";
		}
	}
	
	private void setImageView(final ImageView imageView, String url) {
		imageLoader.displayImage(url, imageView, Options.getThumbNailOption(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					// A failed load retries once with the URL built from an empty plate id.
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// fall back to the default plate image
						imageLoader.displayImage(Util.getPlateUriDetail(""), imageView, Options.getThumbNailOption(),
								new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							// A second failure ends the chain with the bundled no_image drawable,
							// so there is no further retry.
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								((ImageView) view).setImageResource(R.drawable.no_image);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								((ImageView) view).setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								((ImageView) view).setImageResource(R.drawable.no_image);
							}
						});
						
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						((ImageView) view).setVisibility(View.VISIBLE);
					}

					// A cancelled first load shows no_image directly, without trying the fallback
					// URL.
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						((ImageView) view).setImageResource(R.drawable.no_image);
					}

				});
	}
}
