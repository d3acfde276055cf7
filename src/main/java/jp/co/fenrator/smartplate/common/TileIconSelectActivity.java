/*
 * Lets the user pick a tile icon from the common or uploaded icon lists, or upload a new image,
 * and returns the choice to the caller. On start it builds the pager from cached icon JSON,
 * falling back to the icon-list request (code 797). Tapping an icon opens a confirm dialog whose
 * OK returns path and domain through setResult. An upload goes gallery or camera, then crop, then
 * a confirm dialog, then request 795. callback handles both requests; on upload success it shows
 * the new image for confirmation and fetches the list again. isAfterUpload links those two steps.
 */
package jp.co.fenrator.smartplate.common;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiEtc;
import jp.co.fenrator.smartplate.api.ApiParams;
import jp.co.fenrator.smartplate.base.model.CommonImageData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.mitem.LockableViewPager;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.UpdateImageConfirmDialog;

public class TileIconSelectActivity extends BaseCustomActivity implements ApiCallback {
	private String iType;

	private LockableViewPager viewPager;
	private TabLayout tabLayout;
	private TileIconPagerAdapter adapter;
	private UpdateImageConfirmDialog uicDialog;

	private ApiEtc apiEtc;
	private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

	private final int REQUEST_PICK_CONTENT_ORIGIN = 7778;
	private final int REQUEST_KITKAT_PICK_CONTENT_ORIGIN = 4445;
	/**
	 * Tab to reselect once the pager is rebuilt; saved before each fetch that follows an upload or
	 * a refresh.
	 */
	private int tabPosition = 0;
	private List<CommonImageData.Path> commonList = new ArrayList<CommonImageData.Path>();
	private List<CommonImageData.Path> originalList = new ArrayList<CommonImageData.Path>();
	/**
	 * True from a successful upload until the next icon-list response; makes setImageConfirm show
	 * uploadBm and keeps that response from deleting the local icon files.
	 */
	private boolean isAfterUpload = false;
	/**
	 * Checkbox state from the upload dialog, sent to the server as a string.
	 */
	private int addCommon = 0;
	private final int REQUEST_EDIT_IMAGE = 6662;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		startUp();
		setPending();
		getIntentInfo();

		setContentView(R.layout.tile_icon_select_new);
		findViews();
		firstCheck();
	}

	private void firstCheck() {
		// An empty string means nothing is cached. A failure while reading the parsed fields, such
		// as a null result, also falls back to the network fetch.
		final String data = CommonPrefs.getTileIconsJson();
		if(!"".equals(data)) {
			Gson gson = new Gson();
			CommonImageData commonData = gson.fromJson(data, CommonImageData.class);
			try {
				final String domain = commonData.result.domain;
				commonList = commonData.result.common_path;
				originalList = commonData.result.original_path;
				createViews(domain);

			} catch (Exception e) {
				getIcons();
			}
		} else {
			getIcons();
		}
	}

	private void getIcons() {
		// Only one API request runs at a time; a second call while one is in flight is dropped.
		if (isApiRunning(apiEtc)) {
			return;
		}

		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}

		progressBar.setVisibility(View.VISIBLE);

		// Overwrites the value read from the intent, so pages built after this fetch get "3".
		iType = "3";
		// 797 is the request code callback uses to recognise this icon-list response.
		ApiParams apiParams = new ApiParams(this, 797, 797);
		ApiParams.EtcParamObj paramObj = apiParams.new EtcParamObj();
		paramObj.iType = iType;
		apiParams.setEtcParamObj(paramObj);
		apiEtc = new ApiEtc(this, apiParams);
		apiEtc.execute();
	}

	private void getIntentInfo() {
		Bundle extras = this.getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}

		// finish() does not end onCreate, so the layout and views are still set up when extras are
		// missing.
		iType = extras.getString("I_TYPE");
	}

	/**
	 * Every shown caller passes 0 for id and image_res_id. The bitmap is chosen before the
	 * already-showing check: right after an upload it is the uploaded image, otherwise the local
	 * file saved under the tile prefix for this path.
	 */
	public void setImageConfirm(final int id, final int image_res_id, final String path, final String domain) {
		Bitmap bm;
		if (isAfterUpload) {
			bm = uploadBm;
		} else {
			String filePrefix = "TILE_feaefa_";
			bm = Localfiles.getLocalFilePrefix(this, path, filePrefix);
		}

		if (uicDialog != null && uicDialog.isShowing()) {
			return;
		}

		uicDialog = new UpdateImageConfirmDialog(this, bm, 0);
		uicDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK sends the choice back and finishes the activity, so this dialog ends the
				// selection.
				returnResult(id, image_res_id, path, domain);
				uicDialog.dismiss();
				uicDialog = null;
			}
		});
		uicDialog.show();
	}

	private void returnResult(int id, int image_res_id, String path, String domain) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putInt("IMAGE_ID", id);
		bundle.putInt("IMAGE_RES_ID", image_res_id);
		bundle.putString("IMAGE_PATH", path);
		bundle.putString("TILES_ICON_DOMAIN", domain);

		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	public void goImageSelect() {
		// Gallery or camera is offered only once storage permission is granted; a denial does
		// nothing.
		checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new BaseActivity.PermissionListener() {
			@Override
			public void permissionResult(boolean isGranted) {
				if (isGranted) {
					final String[] items = new String[]{getString(R.string.from_gallery), getString(R.string.from_camera)};
					new AlertDialog.Builder(TileIconSelectActivity.this)
							.setTitle(R.string.choose_image)
							.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									switch (item) {
										case 0:
											chooseImage();
											break;

										case 1:
											goCamera();
											break;
									}
								}
							}).show();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A camera capture can come back with no intent data, since the image was written to
		// cameraUri; that case is handled here and then returns.
		if (data == null) {
			if (resultCode == RESULT_OK && requestCode == RESULT_CAMERA && cameraUri != null) {
				try {
					uploadBm = null;

					try {
						extension = TextUtil.getExtension(selectedFilePath);
						// Only formats isOkFormat accepts go on to cropping; others stop here.
						if (isOkFormat()) {
							editUri = cameraUri.toString();
							goEditImage();
						}
					} catch (Exception e) {
						MAAMLog.print(SmartPlateApp.DEBUG_MODE, e.toString());
						showToast(e.getMessage());
					}
				} catch (Exception ie) {
					ie.printStackTrace();
				}
			} else {
				Log.d("debug", "cameraUri == null");
			}
			return;
		}

		if (resultCode == RESULT_OK) {
			if (resultCode == RESULT_OK && requestCode == RESULT_CAMERA && cameraUri != null) {
				try {
					extension = TextUtil.getExtension(selectedFilePath);
					if (isOkFormat()) {
						editUri = cameraUri.toString();
						goEditImage();
					}
				} catch (Exception ie) {
					ie.printStackTrace();
				}
			} else if (requestCode == REQUEST_EDIT_IMAGE) {
				uploadBm = null;
				try {
					data.getData();
					final Uri uri = data.getParcelableExtra("IMAGE_URI");
					editUri = uri.toString();

					selectedFilePath = ImageUtils.getPath(getApplicationContext(), uri);
					// cameraUri is replaced by the resolved file path of the cropped image.
					cameraUri = Uri.parse(ImageUtils.getPath(getApplicationContext(), uri));
					final Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					extension = TextUtil.getExtension(ImageUtils.getPath(getApplicationContext(), uri));

					showImageConfirmDialog(bm);
				} catch (Exception e) {
					MAAMLog.print(SmartPlateApp.DEBUG_MODE, e.toString());
					showToast(e.getMessage());
				}
			}
		}
	}

	@Override
	public void goEditImage() {
		final Intent intent = new Intent(this, ImageCropActivity.class);
		intent.putExtra("IMAGE_URI", editUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_EDIT_IMAGE);
	}

	private void getExtension(Uri uri) {
		final String path = ImageUtils.getPath(getApplicationContext(), uri);

		if (!TextUtil.stringIsNullOrBlank(path)) {
			extension = TextUtil.getExtension(path);
		} else {
			final String[] fileNames = uri.toString().split("\\.");
			if (fileNames.length != 0) {
				extension = fileNames[fileNames.length - 1];
			}
		}
	}

	/**
	 * Stores the bitmap before the already-showing check, so uploadBm changes even when no new
	 * dialog appears. Also shown for an image picked from the gallery (BaseCustomActivity).
	 */
	@Override
	public void showImageConfirmDialog(final Bitmap bm) {
		uploadBm = bm;

		if (uicDialog != null && uicDialog.isShowing()) {
			return;
		}

		// Mode 1 with the add-to-common checkbox shown marks this as the upload confirmation,
		// unlike the mode 0 dialog used to pick an icon.
		uicDialog = new UpdateImageConfirmDialog(this, bm, 1);
		uicDialog.findViewById(R.id.add_common_cb).setVisibility(View.VISIBLE);
		uicDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addCommon = uicDialog.getIsCheck();
				imageUpload();

				uicDialog.dismiss();
				uicDialog = null;
			}
		});
		uicDialog.show();
	}

	private void imageUpload() {
		if (isApiRunning(apiEtc)) {
			return;
		}

		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}

		// uploadBm is set by showImageConfirmDialog; without it there is nothing to send.
		if (uploadBm == null) {
			return;
		}

		// bitmap to byte array
		ByteArrayOutputStream blob = new ByteArrayOutputStream();

		String filePrefix = "fjkhadiofjiwjeoifajoidcjoidifjaiodfjiajoifjadsckpweoti9409-2494nakfa";

		// The bytes sent and the locally saved copy use the same format. A GIF is re-encoded as
		// PNG and its extension renamed, and "jpg" becomes "jpeg" after compressing, so a JPEG is
		// saved under the file prefix plus ".jpeg". Any other extension shows a toast and sends
		// nothing.
		if ("png".equals(extension)) {
			uploadBm.compress(Bitmap.CompressFormat.PNG, 100, blob);
			Localfiles.saveLocalFile(this, Bitmap.CompressFormat.PNG, filePrefix + "." + extension, uploadBm);
		} else if ("gif".equals(extension)) {
			extension = "png";
			uploadBm.compress(Bitmap.CompressFormat.PNG, 100, blob);
			Localfiles.saveLocalFile(this, Bitmap.CompressFormat.PNG, filePrefix + "." + extension, uploadBm);
		} else if ("jpeg".equals(extension) ||
				"jpg".equals(extension)) {
			uploadBm.compress(Bitmap.CompressFormat.JPEG, 100, blob);
			if ("jpg".equals(extension)) {
				extension = "jpeg";
			}
			Localfiles.saveLocalFile(this, Bitmap.CompressFormat.JPEG, filePrefix + "." + extension, uploadBm);
		} else {
			showToast(R.string.incompatible_image);
			return;
		}

		progressBar.setVisibility(View.VISIBLE);


		byte[] blobImage = blob.toByteArray();
		// 795 marks this as the upload request in callback.
		ApiParams apiParams = new ApiParams(this, 795, 795);
		ApiParams.EtcParamObj paramObj = apiParams.new EtcParamObj();
		paramObj.iType = "3";
		paramObj.tag = "";
		paramObj.contentId = "";
		paramObj.image = blobImage;
		paramObj.extension = extension;
		paramObj.selectedFilePath = selectedFilePath;
		paramObj.addCommon = String.valueOf(addCommon);
		apiParams.setEtcParamObj(paramObj);
		apiEtc = new ApiEtc(this, apiParams);
		apiEtc.execute();
	}

	@Override
	public void callback(int statusCode, int requestCode, Object response) {
		progressBar.setVisibility(View.GONE);
		// Cleared so the icon fetch started after an upload is not taken for a running request.
		apiEtc = null;

		Integer msg;
		String domain = "";

		// Network error is the default message for a missing response or a missing status.
		msg = R.string.network_error;
		if (requestCode == 795) {
			if (response == null) {
				showToast(msg);
			} else if (response instanceof CommonImageData) {
				CommonImageData commonData = (CommonImageData) response;
				if (commonData.status != null) {
					final String status_code = Integer.toString((commonData.status.getCode()));

					// A status code of 0 means success. The dialog opened here reads uploadBm
					// because isAfterUpload is now true; the tab is saved before the list is
					// fetched again.
					if ("0".equals(status_code)) {
						showToast(R.string.upload_complete);

						isAfterUpload = true;
						showConfirm(commonData.result);

						tabPosition = tabLayout.getSelectedTabPosition();

						getIcons();
					} else {
						showToast("2131755454 " + status_code);
					}
				} else {
					showToast(msg);
				}
			} else if (response instanceof ErrorData) {
				ErrorData err = (ErrorData) response;
				showToast(err.getMessage() + " " + Integer.toString(err.getCode()));
			}
		} else if (requestCode == 797) {
			if (response == null) {
				showToast(msg);
			} else if (response instanceof CommonImageData) {
				CommonImageData commonData = (CommonImageData) response;
				if (commonData.status != null) {
					final String status_code = Integer.toString((commonData.status.getCode()));
					if ("0".equals(status_code)) {
						// A normal fetch clears the local icon files so they are rebuilt from the
						// new list; a fetch right after an upload keeps them.
						if (!isAfterUpload) {
							String filePrefix = "TILE_feaefa_";
							Localfiles.deletePrefixLocalFile(this, filePrefix);
						}
						isAfterUpload = false;

						domain = commonData.result.domain;
						commonList = commonData.result.common_path;
						originalList = commonData.result.original_path;
					} else {
						showToast("2131755454 " + status_code);
					}
				} else {
					showToast(msg);
				}
			} else if (response instanceof ErrorData) {
				ErrorData err = (ErrorData) response;
				showToast(err.getMessage() + " " + Integer.toString(err.getCode()));
			}

			// Runs for every icon-list response, failures included; domain stays "" on failure, so
			// createViews shows both lists empty.
			createViews(domain);
		}
	}


	private void showConfirm(CommonImageData.ImageDataResult imageDataResult) {
		// With no result in the upload response, no confirm dialog is shown.
		if (imageDataResult == null) {
			return;
		}

		setImageConfirm(0, 0, imageDataResult.path, imageDataResult.domain);
	}

	private void showErrorDialog(String message, String code) {
		// The text reads as message followed by the code in brackets, e.g. "Failed(12)".
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), message + "(" + code + ")", true);
		final Button bt_close = (Button) mDialog.findViewById(R.id.d_close_btn);
		bt_close.setText(R.string.close);
		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		final Button bt_ok = (Button) mDialog.findViewById(R.id.d_ok_btn);
		bt_ok.setText(R.string.retry);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				showToast("TODO");
			}
		});
		mDialog.show();
	}

	private void findViews() {
		mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setActionbarTitle(R.string.choose_icon);

		// progressBar is a base-class field; the layout supplies it under android.R.id.empty.
		progressBar = (ProgressBar) findViewById(android.R.id.empty);

		viewPager = (LockableViewPager) findViewById(R.id.pager);

		tabLayout = (TabLayout) findViewById(R.id.tab_layout);

		// Tab order (common, then upload) must match pager positions 0 and 1; the tab count of 2
		// also sets the pager's page count.
		tabLayout.addTab(tabLayout.newTab().setText(R.string.common_icon));
		tabLayout.addTab(tabLayout.newTab().setText(R.string.upload_icon));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.black_30), ContextCompat.getColor(this, R.color.sp_red));

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		// keep tab labels from being shown in capitals
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			//noinspection ConstantConditions
			TextView textView = (TextView) ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i)).getChildAt(1);
			// The cast chain expects each tab view's second child to be its TextView.
			textView.setAllCaps(false);
		}
	}

	private void createViews(String domain) {
		// A blank domain, as after a failed fetch, replaces both lists with empty ones before they
		// are shown.
		if (TextUtil.stringIsNullOrBlank(domain)) {
			commonList = new ArrayList<CommonImageData.Path>();
			originalList = new ArrayList<CommonImageData.Path>();
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The first call creates the pager; later calls refresh the existing pages in place, which
		// uses each fragment's inflated view, so both pages must already be created.
		if (adapter == null) {
			adapter = new TileIconPagerAdapter(fragmentManager, tabLayout.getTabCount(), iType, domain, commonList, originalList);
			viewPager.setAdapter(adapter);
		} else {
			TileCommonIconsFragment commonTileFragment = (TileCommonIconsFragment) adapter.findFragmentByPosition(viewPager, 0);
			// setListData must come before createGridView, which builds the adapter from the
			// stored list.
			commonTileFragment.setListData(domain, commonList);
			commonTileFragment.createGridView();

			UploadImageFragment uploadImageFragment = (UploadImageFragment) adapter.findFragmentByPosition(viewPager, 1);
			uploadImageFragment.setListData(domain, originalList);
			uploadImageFragment.createGridView();
		}

		// The previous tab-sync listener is replaced, so only one stays attached.
		if (pageChangeListener != null) {
			viewPager.removeOnPageChangeListener(pageChangeListener);
		}
		pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
		viewPager.addOnPageChangeListener(pageChangeListener);
		// Restores the tab saved before the fetch; it starts at 0.
		viewPager.setCurrentItem(tabPosition);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				finish();
				break;

			case R.id.menu_refresh:
				refreshConfirm();
				break;
		}

		return true;
	}

	private void refreshConfirm() {
		// If a message dialog is already open, the refresh prompt is not shown again.
		if (isMessageDialogShowing()) {
			return;
		}

		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), getString(R.string.refresh_image), true);
		final Button bt_ok = (Button) mDialog.findViewById(R.id.d_ok_btn);
		bt_ok.setText(R.string.re_get);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				refresh();
			}
		});
		mDialog.show();
	}

	/**
	 * The selected tab is saved first, so the pager returns to it when the 797 response rebuilds
	 * the views.
	 */
	private void refresh() {
		tabPosition = tabLayout.getSelectedTabPosition();
		getIcons();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (fromHistoryCheck()) {
			return;
		}

		if (mNfcAdapter != null) {
			// While this screen is in front, NFC tag intents are dispatched to it.
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}

		String readData = TempData.readData;
		String readUid = TempData.readUid;
		// Read data and UID held in TempData are cleared only when both are present.
		if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
			TempData.readData = "";
			TempData.readUid = "";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
