/*
 * Lays out image URLs from the intent in a fixed-column grid sized to the screen width, opens
 * CommonFullScreenViewActivity at the tapped image, and deletes an image on long press. A long
 * press stores the row and file name in fields, a confirm dialog calls deleteImage, and
 * deleteImage sends an ApiEtc request with code 798. callback handles that reply and, when the
 * status code is 0, removes the stored row from imagePaths and refreshes the adapter. The
 * long-press handler and deleteImage both return early while isApiRunning reports apiEtc as
 * running.
 */
package jp.co.fenrator.smartplate.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiEtc;
import jp.co.fenrator.smartplate.api.ApiParams;
import jp.co.fenrator.smartplate.base.model.CommonImageData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.mitem.GridViewImageAdapter;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class CommonGridViewActivity extends BaseCustomActivity implements ApiCallback{
	
	private GridView gridView;
	private GridViewImageAdapter adapter;
	/**
	 * callback removes entries from this list and then notifies the adapter that was built from
	 * it.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	private String plateId;
	
	private ApiEtc apiEtc;
	/**
	 * Row and file name of the last long-pressed image, written by the long-press handler and read
	 * by deleteImage and callback.
	 */
	private int delItemRow = 0;
	private String delFileName;
	private int columnWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		startUp();
		setPending();
		setContentView(R.layout.tag_place_grid_view);
		getIntentInfo();
		findViews();
		setBroadcast();
		createGridLayout();
	}
	
	private void getIntentInfo(){
		Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
        	String[] mString = bundle.getStringArray("URLS");
        	// Copied into an ArrayList because Arrays.asList returns a fixed-size list, and
        	// callback must be able to remove from it.
        	imagePaths = new ArrayList<String>(Arrays.asList(mString));
        	plateId = bundle.getString("PLATE_ID");
        }else{
        	finish();
        }
	}
	
	private void findViews() {
		mToolbar  = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		gridView = (GridView) findViewById(R.id.grid_view);
		progressBar = (ProgressBar) findViewById(android.R.id.empty);
	}
	
	private void createGridLayout(){
		// Converts the padding from dp to pixels for this screen's density.
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Constants.GRID_PADDING, getResources().getDisplayMetrics());
		// There are NUM_OF_COLUMNS+1 gaps: the left and right padding plus the spacing between
		// columns. For example, with a 1080 px screen, 3 columns and 8 px padding: (1080 − 4×8) /
		// 3 = 349.33, truncated to 349.
		columnWidth = (int) ((Util.getScreenWidth(this) - ((Constants.NUM_OF_COLUMNS + 1) * padding)) / Constants.NUM_OF_COLUMNS);
		
		gridView.setNumColumns(Constants.NUM_OF_COLUMNS);
		gridView.setColumnWidth(columnWidth);
		// NO_STRETCH keeps the computed width exactly, so the pixels lost to truncation are left
		// unused instead of being spread over the columns.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding,
                (int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	Intent i = new Intent(CommonGridViewActivity.this, CommonFullScreenViewActivity.class);
                // The whole list goes with the tapped position, so the full-screen pager can swipe
                // across every image.
                i.putExtra("URLS", Util.listToArray(imagePaths));
                i.putExtra("POSITION", position);
                startActivity(i);
            }
        });
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				String[] arr = imagePaths.get(position).split("/");
				// The last segment after "/" is the file name sent to the server, e.g. "a/b/c.png"
				// gives "c.png"; split drops trailing empty strings, so "a/b/" gives "b".
				String fileName = arr[arr.length-1];
				// Row and name are held in fields until the API reply; callback removes this row,
				// so long presses are ignored while a delete request is running.
				if(isApiRunning(apiEtc))return true;
				delItemRow = position;
				delFileName = fileName;
				showDeleteImageConfirmDialog();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		
		
		adapter = new GridViewImageAdapter(CommonGridViewActivity.this, imagePaths, columnWidth);
		gridView.setAdapter(adapter);
	}
	
	private void showDeleteImageConfirmDialog(){
		// A second long press while the dialog is open closes it instead of opening another,
		// though the fields have already been overwritten by that press.
		if(isMessageDialogShowing()){
			dismissMessageDialog();
			return;
		}
		
		mDialog = new MessageDialog(CommonGridViewActivity.this, getString(R.string.dialog_title_confirm),
				getString(R.string.delete_confirm), true);
		Button d_ok_btn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		d_ok_btn.setText(R.string.delete);
		
		d_ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the request starts, so the progress bar is not
				// covered.
				dismissMessageDialog();
				deleteImage();
			}
		});
		mDialog.show();
	}
	
	private void deleteImage(){
		if(isApiRunning(apiEtc))return;
    	if(!NetworkUtil.isNetworkConnected(this)){
			showToast(R.string.network_error);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// The same 798 is matched as the request code in callback, which handles this reply.
		ApiParams param = new ApiParams(this, 798, 798);
		ApiParams.EtcParamObj etc = param.new EtcParamObj();
		etc.iType = "5";
		etc.tag = plateId;
		etc.delFileName = delFileName;
		param.setEtcParamObj(etc);
		apiEtc = new ApiEtc(this, param);
		apiEtc.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(fromHistoryCheck())return ;
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);
		}
		String readData = TempData.readData;
		String readUid = TempData.readUid;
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
		return true;
	}

	@Override
	public void callback(int statusCode, int requestCode, Object obj) {
		// The progress bar is hidden for every reply, whatever its request code.
		progressBar.setVisibility(View.GONE);
		switch (requestCode) {
		case 798:
			// A null result is treated as a network error; result types other than the ones
			// checked here are ignored.
			if(obj == null){
				showToast(R.string.network_error);
			} else if(obj instanceof CommonImageData){
				CommonImageData d = (CommonImageData) obj;
				if(d.status != null){
					// For example, getCode() returning 0 becomes "0" and takes the success branch.
					String code = Integer.toString((d.status.getCode()));
					if("0".equals(code)){
						showToast(R.string.delete_ok);
						// delItemRow is an int, so this calls remove(int) and removes by position,
						// not by value.
						imagePaths.remove(delItemRow);
						adapter.notifyDataSetChanged();
						RefreshFlags.relationImageUploaded = true;
					} else {
						showToast("2131755454 " + code);
					}
				} else {
					showToast(R.string.network_error);
				}
			} else if(obj instanceof ErrorData){
				ErrorData d = (ErrorData) obj;
				// Server error: shows the message followed by its numeric code.
				showToast(d.getMessage()+" "+Integer.toString(d.getCode()));
			}
			break;
		default:
			break;
		}
	}

}
