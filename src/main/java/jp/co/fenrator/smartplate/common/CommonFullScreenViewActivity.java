/*
 * Shows the image URLs passed in the launching intent as a swipeable full-screen pager and lets
 * the user save the page on screen to external storage. onCreate reads the "URLS" array and
 * "POSITION" extras, binds them to a FullScreenImageAdapter and jumps to that page. Tapping the
 * download area opens a confirm dialog whose save button asks for write-storage permission, then
 * saveBitmapToSd reloads the current URL through Picasso and writeBitmapToSd encodes the bitmap
 * into a timestamped file. Every outcome is reported through a toast.
 */
package jp.co.fenrator.smartplate.common;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.mitem.FullScreenImageAdapter;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class CommonFullScreenViewActivity extends BaseCustomActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private FullScreenImageAdapter adapter;
	/**
	 * Starts as an empty list so it is non-null even when the extras are missing; in that case
	 * finish() is requested but onCreate still builds the pager from this empty list.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * Index of the page to open first; stays 0 when the extras lack "POSITION".
	 */
	private int startPosition;
	private LinearLayout downloadLay; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		startUp();
		setPending();
		setContentView(R.layout.slide_fullscreen_view);
		// Must run before createView, which builds the adapter from imagePaths and startPosition;
		// findViews must also come first because it assigns viewPager.
		getIntentInfo();
		findViews();
		setBroadcast();
		createView();
	}
	
	private void findViews(){
		mToolbar  = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		downloadLay = (LinearLayout) findViewById(R.id.download_lay);
		downloadLay.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(android.R.id.empty);
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()){
			case R.id.download_lay:
				showDownloadConfirmDialog();
				break;
		 }	 
	}
	
	private void showDownloadConfirmDialog(){
		// A tap while a dialog is already open is ignored, so dialogs never stack.
		if(isMessageDialogShowing())return;
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
				getString(R.string.download_confirm), true);
		
		TextView d_ok_btn = (TextView) mDialog.findViewById(R.id.d_ok_btn);
		d_ok_btn.setText(getString(R.string.save));
		
		TextView d_close_btn = (TextView) mDialog.findViewById(R.id.d_close_btn);
		d_close_btn.setText(getString(R.string.cancel));
		
		mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog stays open until permission is granted; on denial nothing else
				// happens.
				checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new BaseActivity.PermissionListener(){
					@Override
					public void permissionResult(boolean grant) {
						if(grant){
							// The save starts an asynchronous load, so the dialog closes before
							// the file is written and the result toast arrives later.
							saveBitmapToSd();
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
	
	public void saveBitmapToSd() {
	        try {
				// Uses the page shown now, not startPosition; an index outside the list throws and
				// is reported by the catch below.
				final String path = imagePaths.get(viewPager.getCurrentItem());
				// Never attached to a layout; it only receives the decoded bitmap for
				// writeBitmapToSd.
				final ImageView img = new ImageView(this);
				// The bitmap is written once the loader has filled the view; a load error shows
				// the failure toast.
				Picasso.with(this).load(path).into(img, new Callback() {
					@Override
					public void onSuccess() {
						writeBitmapToSd(path, img);
					}

					@Override
					public void onError() {
						showToast(R.string.save_failed);
					}
				});
	        } 
	        catch (Exception e) {
	        	showToast(R.string.save_failed);
	        } 
	}

	private void writeBitmapToSd(String path, ImageView img) {
	        try {
				// A drawable that is not a BitmapDrawable throws ClassCastException, which the
				// outer catch turns into the failure toast.
				Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
				
				if(null == bitmap){
					showToast(R.string.save_failed);
					return;
				}
				
				// Root of shared external storage, not an app-specific directory.
				String sdpath = Environment.getExternalStorageDirectory().getPath();
				File appFile = new File( sdpath+"/smartplate/");
	        	File file = new File(appFile.getAbsolutePath());
	        	if(!file.exists()){
	          		// The result of mkdirs is not checked; if the folder cannot be made, the
	          		// FileOutputStream below throws and the catch reports failure.
	          		file.mkdirs();
	        	}
	        	Date date = new Date();
	        	// The file name is the date and time to the second plus the source extension, so
	        	// two saves of the same type within one second write to the same name and the
	        	// second truncates the first.
	        	SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
	        	String ext = TextUtil.getExtension(path);
				File f = new File(file, format.format(date)+"."+ext);
				FileOutputStream fos;
				fos = new FileOutputStream(f);
				
				// GIF sources are re-encoded as PNG but keep the .gif extension; any other
				// extension reports failure and the empty file is removed.
				try {
					if("png".equals(ext) || "gif".equals(ext)){
						// Quality 100 only affects JPEG; PNG output is lossless whatever the
						// value.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} else if("jpeg".equals(ext) || "jpg".equals(ext)){
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					} else {
						fos.close();
						f.delete();
						showToast(R.string.save_failed);
						return;
					}
				} finally {
					fos.close();
				}
				showToast(R.string.save_ok);
	        } 
	        catch (Exception e) {
	        	showToast(R.string.save_failed);
	        } 
	}
	
	private void getIntentInfo(){
		Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
        	// A missing "POSITION" key makes getInt return 0, so the pager opens on the first
        	// image.
        	imagePaths = Util.ArrayToList(bundle.getStringArray("URLS"));
        	startPosition = bundle.getInt("POSITION");
        }else{
        	finish();
        }
	}
	
	private void createView(){
		adapter = new FullScreenImageAdapter(this, imagePaths);
        viewPager.setAdapter(adapter);
        // Opens the pager on the image that was tapped in the calling screen instead of the first
        // one.
        viewPager.setCurrentItem(startPosition);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When fromHistoryCheck returns true, neither NFC dispatch nor the TempData clearing below
		// runs.
		if(fromHistoryCheck())return ;
		// While resumed, NFC tag intents are routed to this activity using the inherited filters
		// and pending intent.
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);
		}
		String readData = TempData.readData;
		String readUid = TempData.readUid;
		// Both shared values are cleared only when both are non-blank; the read data is discarded,
		// not used here.
		if(!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)){
			TempData.readData = "";
			TempData.readUid = "";
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		// Returns true for every item, so any menu selection counts as handled although only home
		// closes the screen.
		return true;
	}
}
