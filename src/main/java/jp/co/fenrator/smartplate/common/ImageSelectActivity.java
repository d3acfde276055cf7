/*
 * Lets the user pick a plate image (I_TYPE "1", with a common-image tab and an upload tab) or a
 * content image (upload tab only) and hands the choice back to the calling activity. onCreate
 * reads I_TYPE, builds the tabs, and then fills the pager. It uses the cached JSON in CommonPrefs
 * when that holds a result, and otherwise calls getImages, which sends an ApiEtc request whose
 * reply comes back through callback. Both paths end in createViews, which builds the pager adapter
 * on the first call and refreshes the existing fragments on later calls. setImageConfirm shows a
 * preview dialog, and its OK button puts the result extras on the intent and closes the screen.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiEtc;
import jp.co.fenrator.smartplate.api.ApiParams;
import jp.co.fenrator.smartplate.base.model.CommonImageData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.mitem.LockableViewPager;
import jp.co.fenrator.smartplate.dialog.UpdateImageConfirmDialog;

/**
 * プレート画像（I_TYPE "1"：共通画像とアップロード画像のタブ）・コンテンツ画像（"2"：アップロード画像）の選択画面。
 * TileIconSelectActivity のプレート・コンテンツ版。選んだ画像は IMAGE_ID, IMAGE_RES_ID, IMAGE_PATH,
 * TILES_ICON_DOMAIN で返す。
 */
public class ImageSelectActivity extends BaseCustomActivity implements ApiCallback {

	private LockableViewPager viewPager;
	private TabLayout tabLayout;
	/**
	 * The confirm dialog currently open, or null; setImageConfirm checks it so a second dialog
	 * cannot stack on top.
	 */
	private UpdateImageConfirmDialog uicDialog;
	/**
	 * The last list request, kept so getImages can skip a new request while this one is still
	 * running.
	 */
	private ApiEtc apiEtc;
	/**
	 * Null until the first createViews call; once it is set, createViews refreshes the fragments
	 * instead of building a new adapter.
	 */
	private FragmentPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		startUp();
		setPending();
		Bundle extras = getIntent().getExtras();
		// Without the extra, iType keeps whatever value it already holds.
		if (extras != null && extras.getString("I_TYPE") != null) {
			iType = extras.getString("I_TYPE");
		}

		// The layout must be set and iType must already be read before findViews, because
		// findViews decides the tabs from iType.
		setContentView(R.layout.tile_icon_select_new);
		findViews();

		// アップロードが終わったら一覧を取り直す（アップロードは BaseCustomActivity が行う）
		iuListener = new ImageUploadListener() {
			@Override
			public void result(CommonImageData data) {
				showToast(R.string.upload_complete);
				getImages();
			}
		};

		// The plate and content lists are cached under separate keys, so the cache read must match
		// iType.
		String data = "1".equals(iType) ? CommonPrefs.getPlateImagesJson() : CommonPrefs.getContentImagesJson();
		if (!"".equals(data)) {
			CommonImageData commonData = new Gson().fromJson(data, CommonImageData.class);
			if (commonData.result != null) {
				createViews(commonData.result.domain, commonData.result.common_path, commonData.result.original_path);
				// A usable cache skips the network request, so the cached list stays on screen
				// until an upload triggers getImages.
				return;
			}
		}
		getImages();
	}

	private void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setActionbarTitle(R.string.choose_image);

		progressBar = (ProgressBar) findViewById(android.R.id.empty);
		viewPager = (LockableViewPager) findViewById(R.id.pager);
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		// The common-image tab exists only for type "1", so there are 2 tabs for plates and 1 for
		// content; createViews passes this count to the adapter.
		if ("1".equals(iType)) {
			tabLayout.addTab(tabLayout.newTab().setText(R.string.common_icon));
		}
		tabLayout.addTab(tabLayout.newTab().setText(R.string.upload_icon));
		// The first colour is for unselected tabs and the second for the selected tab.
		tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.black_30), ContextCompat.getColor(this, R.color.sp_red));
		// Selecting a tab moves the pager to that page.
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
		// Swiping the pager updates the selected tab in turn, so the two stay in step in both
		// directions.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
	}

	private void getImages() {
		// Allows only one request at a time; repeated triggers while a request runs are dropped.
		if (isApiRunning(apiEtc)) {
			return;
		}
		// When offline, a toast is shown and the progress bar is never made visible.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);

		// callback checks for this same request code 797, so the two values must match.
		ApiParams apiParams = new ApiParams(this, 797, 797);
		ApiParams.EtcParamObj paramObj = apiParams.new EtcParamObj();
		// Sends iType so the server returns the list for the matching image type.
		paramObj.iType = iType;
		apiParams.setEtcParamObj(paramObj);
		apiEtc = new ApiEtc(this, apiParams);
		apiEtc.execute();
	}

	/**
	 * 初回はアダプタを作り、2回目からは表示中のフラグメントに新しい一覧を渡して作り直す
	 */
	private void createViews(String domain, List<CommonImageData.Path> commonList, List<CommonImageData.Path> originalList) {
		// Null lists are replaced with empty ones, so adapters and fragments always get a non-null
		// list.
		if (commonList == null) {
			commonList = new ArrayList<CommonImageData.Path>();
		}
		if (originalList == null) {
			originalList = new ArrayList<CommonImageData.Path>();
		}
		if (adapter == null) {
			if ("1".equals(iType)) {
				adapter = new PlateImagePagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), iType, domain, commonList, originalList);
			} else {
				adapter = new ContentImagePagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), iType, domain, commonList, originalList);
			}
			viewPager.setAdapter(adapter);
			return;
		}
		// For a FragmentPagerAdapter, instantiateItem returns the fragment already added for the
		// position, or attaches one. finishUpdate below then commits any transaction this opened.
		for (int i = 0; i < adapter.getCount(); i++) {
			Fragment f = (Fragment) adapter.instantiateItem(viewPager, i);
			if (f instanceof PlateCommonImagesFragment) {
				((PlateCommonImagesFragment) f).setListData(domain, commonList);
				// Fragments with no view yet only receive the data; the grid is rebuilt only for
				// those already showing.
				if (f.getView() != null) {
					((PlateCommonImagesFragment) f).createGridView();
				}
			} else if (f instanceof UploadImageFragment) {
				((UploadImageFragment) f).setListData(domain, originalList);
				if (f.getView() != null) {
					((UploadImageFragment) f).createGridView();
				}
			}
		}
		adapter.finishUpdate(viewPager);
	}

	@Override
	public void callback(int statusCode, int requestCode, Object response) {
		// The progress bar is hidden on every callback, including ones with other request codes.
		progressBar.setVisibility(View.GONE);
		if (requestCode != 797) {
			return;
		}
		if (response instanceof CommonImageData) {
			CommonImageData commonData = (CommonImageData) response;
			// Success needs status code 0 and a non-null result; anything else shows the network
			// error toast.
			if (commonData.status != null && commonData.status.getCode() == 0 && commonData.result != null) {
				createViews(commonData.result.domain, commonData.result.common_path, commonData.result.original_path);
			} else {
				showToast(R.string.network_error);
			}
		} else if (response instanceof ErrorData) {
			ErrorData err = (ErrorData) response;
			// The toast shows the message followed by the code, for example "message 500".
			showToast(err.getMessage() + " " + Integer.toString(err.getCode()));
		} else {
			showToast(R.string.network_error);
		}
	}

	/**
	 * 選んだ画像を確認ダイアログで見せ、OK で結果を返して閉じる
	 */
	public void setImageConfirm(final int id, final int image_res_id, final String path, final String domain) {
		// Taps are ignored while a preview dialog is already showing.
		if (uicDialog != null && uicDialog.isShowing()) {
			return;
		}
		// The file prefix depends on the type and is passed to Localfiles to load the locally
		// stored bitmap for the preview.
		String filePrefix = "1".equals(iType) ? "PLATE_dkmsqu_" : "CONTENT_eappdk_";
		Bitmap bm = Localfiles.getLocalFilePrefix(this, path, filePrefix);

		uicDialog = new UpdateImageConfirmDialog(this, bm, 0);
		uicDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("IMAGE_ID", id);
				intent.putExtra("IMAGE_RES_ID", image_res_id);
				intent.putExtra("IMAGE_PATH", path);
				intent.putExtra("TILES_ICON_DOMAIN", domain);
				// The caller reads IMAGE_ID, IMAGE_RES_ID, IMAGE_PATH and TILES_ICON_DOMAIN from
				// this result.
				setResult(RESULT_OK, intent);
				uicDialog.dismiss();
				// Cleared so the check at the top of setImageConfirm does not see a dismissed
				// dialog.
				uicDialog = null;
				finish();
			}
		});
		uicDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the screen without setResult, so the caller receives RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every menu item, including unhandled ones.
		return true;
	}
}
