/*
 * Shows a list of point-priced items and spends the user's points on the one they pick, in one of
 * two modes chosen by the USE_TYPE extra. Mode "1" extends a plate's expiration term: the list
 * comes from request 1104 and a purchase is sent as request 1100. Any other mode unlocks
 * functions: the list comes from request 1103, the function named by LINK_TYPE gets its own panel
 * and button, and a purchase is sent as request 1101. Every request goes through the one api_point
 * field, and callback() routes each reply by its request code. Each purchase needs two taps on the
 * confirm dialog.
 */
package jp.co.fenrator.smartplate.point;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiPoints;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.PointsData;
import jp.co.fenrator.smartplate.common.ErrorMessage;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.common.mitem.Options;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;

/**
 * Acts as the ApiCallback for every ApiPoints request it starts, and as the click listener for the
 * points header and the use button.
 */
public class UsePointsActivity extends BaseCustomActivity implements ApiCallback, View.OnClickListener{

	/**
	 * Rebuilt over piDataList each time that list changes.
	 */
	private UsePointsListAdapter adapter;
	/**
	 * The one request slot. Each network method returns early while it is still running, so at
	 * most one request from this screen is in flight at a time.
	 */
	private ApiPoints api_point;
	private ListView item_lv;
	private TextView my_points;
	/**
	 * Holds "1" for term extension and anything else for function release. Many branches compare
	 * it with equals, so it is set from the intent before findViews runs.
	 */
	private String use_type = "";
	private String plate_id;
	private String plate_name;
	private ImageView imageIv;
	private String tag_url;
	private ButtonRectangle use_bt;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private String activate_date;
	private String limit_date;
	/**
	 * The row whose target equals functionId, used when use_bt is tapped. It stays null until the
	 * list reply contains that target.
	 */
	private PointItemData main_data;
	/**
	 * Rows in the order the adapter shows them. The list click handler indexes it by the adapter's
	 * item id, which equals the position.
	 */
	private List<PointItemData> piDataList;
	/**
	 * Set once the first OK tap has shown the extra warning. The second OK tap then sends the
	 * request.
	 */
	private boolean one = false;
	/**
	 * The row last offered for confirmation, kept so the error dialog's retry can resend the same
	 * purchase.
	 */
	private PointItemData active_data;
	/**
	 * Each pair is {server target id, label string resource}. The target id is matched as text
	 * against Points.target.
	 */
	private final int[] ITEM_TERM_HALF_YEAR = {1, R.string.use_points_half_year};
	private final int[] ITEM_TERM_ONE_YEAR = {2, R.string.use_points_one_years};
	private final int[] ITEM_TERM_TWO_YEARS = {3, R.string.use_points_two_years};
	private final int[] ITEM_TERM_THREE_YEARS = {4, R.string.use_points_three_years};
	private final int[] ITEM_TERM_FIVE_YEARS = {5, R.string.use_points_five_years};
	/**
	 * Only the terms listed here are looked for in the 1104 reply. Targets in the reply that match
	 * none of them are dropped.
	 */
	private final int[][] TERM_ITEMS = {ITEM_TERM_HALF_YEAR, ITEM_TERM_ONE_YEAR};
	/**
	 * The function this screen was opened for (LINK_TYPE). It stays 0 in term mode.
	 */
	private int functionId = 0;
	/**
	 * The function id of the last release request. completeActionFunction compares it with
	 * functionId.
	 */
	private int useFunctionId = 0;
	/**
	 * When true, a successful extension ends with a dialog that returns RESULT_OK. Otherwise it
	 * sets the tag-detail refresh flag and shows a closing message.
	 */
	private boolean fromActivation = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.startUp();
		this.setPending();
		setContentView(R.layout.use_points_lay);
		// Reads the extras before findViews, because findViews picks the plate panel or the
		// function panel from use_type.
		getIntentInfo();
		findViews();
		setBroadcast();
		getPointItemList();
	}
	
	/**
	 * Starts loading the item list for the current mode. If the network is down it only shows a
	 * toast, and if a request is already running it does nothing.
	 */
	private void getPointItemList(){
		if(!NetworkUtil.isNetworkConnected(this)){
			showToast(R.string.network_error);
			return;
		}
		
		if(isApiRunning(api_point)){
			return;
		}
		
		// The list is replaced before the request, so the rows from this reply are not added after
		// older ones.
		piDataList = new ArrayList<PointItemData>();
		if(use_type.equals("1")){
			api_point = new ApiPoints(this, 1104, this, 1104, new ApiPoints.ApiPointParams());
		}else{
			api_point = new ApiPoints(this, 1103, this, 1103, new ApiPoints.ApiPointParams());
		}
		api_point.execute();
	}
	
	/**
	 * Opens the confirm dialog for piData. If a rich dialog is already showing, the call only
	 * closes it and returns, so that tap does not open a new one.
	 */
	private void showPointUseConfirm(final PointItemData piData){
		if(isMessageDialogRichShowing()){
			dismissMessageDialogRich();
			return;
		}
		
		active_data = piData;
		// Resets the two-tap guard so every new dialog asks for the warning tap first.
		one =false;
		String confirm_text_1 = "";
		if(use_type.equals("1")){
			confirm_text_1 = String.format(getString(R.string.use_points_confirm_txt_1), piData.itemName);
		}else{
			confirm_text_1 = String.format(getString(R.string.use_points_confirm_txt_3), piData.itemName);
		}
		// The second line gives the price. For a row worth 300 points, String.valueOf gives "300"
		// to the format string.
		String confirm_text_2 = String.format(getString(R.string.use_points_confirm_txt_2), String.valueOf(piData.point));

		MessageDialogRich.DialogItem item = new MessageDialogRich.DialogItem(getString(R.string.dialog_title_confirm), 
				confirm_text_1 + "\n" + confirm_text_2, 
				true, getString(R.string.ok), getString(R.string.close), 0);
		
		mDialogRich = new MessageDialogRich(this, item, new DialogListener() {
			@Override
			public void yes(int type) {
				// first tap shows an extra warning, second tap actually uses the points
				if(!one){
					// The first OK shows the extra warning in the dialog's alert view and keeps
					// the dialog open.
					TextView tv = (TextView) mDialogRich.findViewById(R.id.d_body_alert_tv);
					tv.setVisibility(View.VISIBLE);
					tv.setText(R.string.use_points_confirm_txt_4);
					one = true;
				}else{
					// The dialog is closed before the request starts, so a slow reply cannot be
					// confirmed twice from it.
					dismissMessageDialogRich();
					if(use_type.equals("1")){
						use(piData);
					}else{
						usePointFunction(piData.itemId);
					}
				}
			}

			@Override
			public void no(int type) {
				dismissMessageDialogRich();
			}
		});
		// Cancel and outside touches are turned off, so the dialog closes only through its
		// buttons.
		mDialogRich.setCancelable(false);
		mDialogRich.setCanceledOnTouchOutside(false);
		mDialogRich.show();
	}
	
	/**
	 * Asks the server to extend plate_id by the term whose id is piData.itemId. The reply reaches
	 * callback with request code 1100.
	 */
	private void use(final PointItemData piData){
		if(!NetworkUtil.isNetworkConnected(this)){
			showToast(R.string.network_error);
			return;
		}
		
		if(isApiRunning(api_point)){
			return;
		}
		
		ApiPoints.ApiPointParams paramObj = new ApiPoints.ApiPointParams();
		paramObj.updateExpirationDate(plate_id, String.valueOf(piData.itemId));
		api_point = new ApiPoints(this, 1100, this, 1100, paramObj);
		api_point.execute();
	}
	
	@Override
	public void callback(int code, int request_code, Object data) {
		if(request_code == 1100){
			if(data == null){
				showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.network_error));
				return;
			}
			
			if(data instanceof PointsData){
				PointsData rsData = (PointsData)data;
				if(rsData.status != null){
					String status = Integer.toString(rsData.status.getCode());
					if("0".equals(status)){
						// The reply's point balance is parsed and stored. If it is not a number,
						// the error dialog shows code 20610 instead.
						String point = rsData.point;
						try{
							setMyPoint(Integer.parseInt(point));
							if(fromActivation){
								showExtendDateCompleteDialog();
							}else{
								RefreshFlags.tagDetail = true;
								showMessageAndClose(getString(R.string.dialog_title_info),
										getString(R.string.use_point_success_update_expiration_date));
							}
						}catch(Exception e){
							showErrorDialog(getString(R.string.error_unknown), String.valueOf(20610));
						}
					}
					else if("307".equals(status)){
						loginRequired();
					}
					else{
						showErrorDialog(rsData.status.getMessage(), status);
					}
				}else{
					showMessageAndClose(getString(R.string.dialog_title_info), 
							getString(R.string.error_get_data) + "\n" 
							+ String.format(getString(R.string.error_code), 404));
				}
			}else if(data instanceof ErrorData){
				ErrorData rsData = (ErrorData)data;
				String errCd = Integer.toString(rsData.getCode());
				showMessageAndClose(getString(R.string.dialog_title_info),
						getString(R.string.error_get_data) + "\n" 
						+ String.format(getString(R.string.error_code), errCd));
			}
		}
		else if(request_code == 1103 || request_code == 1104){
			if(data == null){
				showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.network_error));
				return;
			}
			
			if(data instanceof PointsData){
				PointsData rsData = (PointsData)data;
				if(rsData.status != null){
					String status = Integer.toString(rsData.status.getCode());
					if("0".equals(status)){
						if(use_type.equals("1")){
							// In term mode only the terms in TERM_ITEMS are shown. In function
							// mode every target that parses is shown.
							setLayoutTermPointsList(rsData.points);
						}else{
							setLayoutFunctionPointsList(rsData.points);
						}
					}else if("307".equals(status)){
						loginRequired();
					}else{
						showMessageAndClose(getString(R.string.dialog_title_info), 
								getString(R.string.error_get_data) + "\n" 
								+ String.format(getString(R.string.error_code), status));
					}
				}else{
					showMessageAndClose(getString(R.string.dialog_title_info), 
							getString(R.string.error_get_data) + "\n" 
							+ String.format(getString(R.string.error_code), 404));
				}
			}else if(data instanceof ErrorData){
				ErrorData rsData = (ErrorData)data;
				String errCd = Integer.toString(rsData.getCode());
				showMessageAndClose(getString(R.string.dialog_title_info),
						getString(R.string.error_get_data) + "\n" 
						+ String.format(getString(R.string.error_code), errCd));
			}
		}
		else if(request_code == 1101){
			if(data == null){
				showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.network_error));
				return;
			}
			
			if(data instanceof PointsData){
				PointsData rsData = (PointsData)data;
				// As in 1100, 1103 and 1104, a missing status is shown as error code 404.
				if(rsData.status == null){
					showMessageAndClose(getString(R.string.dialog_title_info), 
							getString(R.string.error_get_data) + "\n" 
							+ String.format(getString(R.string.error_code), 404));
					return;
				}
				String status = Integer.toString(rsData.status.getCode());
				if("0".equals(status)){
					// rsData.point is passed on as text. completeActionFunction parses it to store
					// it and shows it as it came.
					completeActionFunction(rsData.point);
				}else if("307".equals(status)){
					loginRequired();
				}else{
					showErrorDialog(rsData.status.getMessage(), status);
				}
			}else if(data instanceof ErrorData){
				ErrorData rsData = (ErrorData)data;
				String errCd = Integer.toString(rsData.getCode());
				showMessageAndClose(getString(R.string.dialog_title_info),
						getString(R.string.error_get_data) + "\n" 
						+ String.format(getString(R.string.error_code), errCd));
			}
		}
	}
	
	/**
	 * Ends a successful extension made during activation. If a message dialog is already open,
	 * nothing is shown, so the screen stays open.
	 */
	private void showExtendDateCompleteDialog(){
		if(isMessageDialogShowing()){
			return;
		}
		
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
				getString(R.string.extend_complete), false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		
		mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMessageDialog();
				// The result bundle is empty. The caller gets only RESULT_OK before this screen
				// finishes.
				setReturnData();
			}
		});
		
		mDialog.show();
	}
	
	private void setReturnData(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Updates the screen after a function release. If the released function is the one in the top
	 * panel, use_bt is dimmed and disabled. Otherwise the matching row's price is set to 0 and the
	 * list is rebuilt. In both cases the balance is refreshed and a message is shown.
	 */
	private void completeActionFunction(final String point){
		RefreshFlags.releaseFunction = true;
		setMyPoint(Integer.parseInt(point));
		my_points.setText(point);
		
		if(functionId == this.useFunctionId){
			use_bt.setEnabled(false);
			use_bt.setClickable(false);
			use_bt.setAlpha(0.5f);
		}else{
			if(piDataList != null && piDataList.size() > 0){
				for(int i = 0; i < piDataList.size(); i++){
					PointItemData item = piDataList.get(i);
					if(item.itemId == this.useFunctionId){
						item.point = 0;
						break;
					}
				}
				
				adapter = new UsePointsListAdapter(UsePointsActivity.this, 0, piDataList);
				item_lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
		showMessage(getString(R.string.dialog_title_info), getString(R.string.used_point));
		getUserInfo();
	}
	
	/**
	 * Builds function rows from the server list and fills the top panel for the row matching
	 * functionId, which becomes the target of use_bt. Rows whose target or point does not parse
	 * are skipped. The parsed rows are added to piDataList, which is shown when it has entries.
	 */
	private void setLayoutFunctionPointsList(final List<PointsData.Points> rsPoints){
		if(rsPoints != null && rsPoints.size() > 0){
			int rsPointSize = rsPoints.size();
			for(int i = 0; i < rsPointSize; i++){
				PointsData.Points points = rsPoints.get(i);
				try{
					PointItemData piData = new PointItemData();
					int item_id = Integer.parseInt(points.target);
					piData.itemId = item_id;
					piData.itemName = getItemName(item_id);
					piData.point = Integer.parseInt(points.point);
					piData.isReleased = Util.isReleased(item_id);
					// The target is parsed again here, with the same result as item_id. A match
					// fills the top panel and enables use_bt.
					if(Integer.parseInt(points.target) == functionId){
						((TextView)findViewById(R.id.title_tv)).setText(getItemName(item_id));
						((TextView)findViewById(R.id.desc_tv)).setText(getItemDesc(item_id));
						((TextView)findViewById(R.id.point_tv)).setText(points.point);
						((ImageView)findViewById(R.id.icon_iv)).setImageResource(getItemIcon(item_id));
						use_bt.setEnabled(true);
						use_bt.setClickable(true);
						use_bt.setAlpha(1.0f);
						main_data = piData; 
					}
					// The panel's row is also added to the list, so the same function can be
					// picked from either place.
					piDataList.add(piData);
				}catch(Exception e){
					
				}
			}
			
			if(piDataList != null && piDataList.size() > 0){
				adapter = new UsePointsListAdapter(UsePointsActivity.this, 0, piDataList);
				item_lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Turns a function target id into its label. Ids 2 to 10 are handled, and any other id gives
	 * an empty name.
	 */
	private String getItemName(int item_id){
		String item_name = "";
		if(2 == item_id){
			item_name = getString(R.string.tiles);
		}else if(5 == item_id){
			item_name = getString(R.string.random);
		}else if(6 == item_id){
			item_name = getString(R.string.rotation);
		}else if(8 == item_id){
			item_name = getString(R.string.lot);
		}else if(9 == item_id){
			item_name = getString(R.string.multi_contents);
		}else if(10 == item_id){
			item_name = getString(R.string.my_profile);
		}else if(4 == item_id){
			item_name = getString(R.string.apps);
		}else if(7 == item_id){
			item_name = getString(R.string.programmbale);
		}else if(3 == item_id){
			item_name = getString(R.string.media);
		}
		return item_name;
	}
	
	/**
	 * Follows the same id mapping as getItemName. Id 4 uses the apps_help string, and any unknown
	 * id gives an empty string.
	 */
	private String getItemDesc(int item_id){
		String item_desc = "";
		if(2 == item_id){
			item_desc = getString(R.string.tiles_desc);
		}else if(5 == item_id){
			item_desc = getString(R.string.random_desc);
		}else if(6 == item_id){
			item_desc = getString(R.string.rotation_desc);
		}else if(8 == item_id){
			item_desc = getString(R.string.lot_desc);
		}else if(9 == item_id){
			item_desc = getString(R.string.multi_contents_desc);
		}else if(10 == item_id){
			item_desc = getString(R.string.my_profile_desc);
		}else if(4 == item_id){
			item_desc = getString(R.string.apps_help);
		}else if(7 == item_id){
			item_desc = getString(R.string.programmbale_desc);
		}else if(3 == item_id){
			item_desc = getString(R.string.media_desc);
		}
		return item_desc;
	}
	
	/**
	 * For each term in TERM_ITEMS, the reply is searched for a row with the same target. Only the
	 * first match is kept, so duplicate targets are ignored.
	 */
	private void setLayoutTermPointsList(final List<PointsData.Points> rsPoints){
		if(rsPoints != null && rsPoints.size() > 0){
			for(int i = 0; i < TERM_ITEMS.length; i++){
				String id = String.valueOf(TERM_ITEMS[i][0]);
				try{					
					PointItemData piData = new PointItemData();
					// A point value that does not parse throws before add is reached. That term is
					// then skipped, and the other terms are still processed.
					for(int j = 0; j < rsPoints.size(); j++){
						PointsData.Points points = rsPoints.get(j);
						if(id.equals(points.target)){
							piData.itemId = Integer.parseInt(id);
							piData.itemName = getString(TERM_ITEMS[i][1]);
							piData.point = Integer.parseInt(points.point);
							piDataList.add(piData);
							break;
						}
					}
				}catch(Exception e){
					
				}
			}
			
			if(piDataList != null && piDataList.size() > 0){
				adapter = new UsePointsListAdapter(UsePointsActivity.this, 0, piDataList);
				item_lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Shows a server error with Close, which finishes the screen, and Retry, which repeats the
	 * last purchase using active_data. If a message dialog is already showing, it is only closed
	 * and no new dialog appears.
	 */
	private void showErrorDialog(String message, final String errorCode){
		if(isMessageDialogShowing()){
			dismissMessageDialog();
			return;
		}
		try{
			// The passed message is used only when the code cannot be parsed or ErrorMessage.get
			// throws. Otherwise the local text for that code replaces it.
			message = ErrorMessage.get(this, Integer.parseInt(errorCode));
		}catch(Exception e){
			
		}
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), message + "\n" + getString(R.string.error_code, errorCode), true);

		Button btnClose = (Button)mDialog.findViewById(R.id.d_close_btn);
		btnClose.setText(R.string.close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				finish();
			}
		});
		
		Button btnOK = (Button)mDialog.findViewById(R.id.d_ok_btn);
		btnOK.setText(R.string.retry);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				if(use_type.equals("1")){
					use(active_data);
				}else{
					usePointFunction(active_data.itemId);
				}
			}
		});
		
		mDialog.show();
	}
	
	/**
	 * Reads the launch extras. The screen finishes when there are no extras or when USE_TYPE is
	 * blank. Term mode reads the plate fields, and function mode reads LINK_TYPE.
	 */
	private void getIntentInfo(){
		final Intent iData = getIntent();
		final Bundle bndl = iData.getExtras();
		if(bndl == null){
			finish();
			return;
		}
		use_type = bndl.getString("USE_TYPE");
		if(TextUtil.stringIsNullOrBlank(use_type)){
			finish();
			return;
		}
		if(use_type.equals("1")){
			plate_id = bndl.getString("PLATE_ID");
			plate_name = bndl.getString("PLATE_NAME");
			tag_url = bndl.getString("PLATE_URL");
			activate_date = bndl.getString("ACTIVATE_DATE");
			limit_date = bndl.getString("LIMIT_DATE");
			fromActivation = bndl.getBoolean("FROM_ACTIVATION");
		}else{
			functionId = bndl.getInt("LINK_TYPE");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void findViews(){		
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		item_lv = (ListView)findViewById(android.R.id.list);
		item_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's getItemId returns the position, so id indexes piDataList directly.
				// Rows already released only show a toast.
				if(piDataList.get((int)id).isReleased){
					showToast(R.string.use_points_already_consume);
				}else{
					showPointUseConfirm(piDataList.get((int)id));
				}
			}
		});
		
		my_points = (TextView)findViewById(R.id.my_point_tv);
		
		findViewById(R.id.my_point_title_tv).setOnClickListener(this);
		findViewById(R.id.my_point_tv).setOnClickListener(this);
		// Only the panel for the current mode is made visible. use_bt is looked up only in
		// function mode, so it stays null in term mode.
		if(use_type.equals("1")){
			findViewById(R.id.plate_lay).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tag_id_tv)).setText(plate_id);
			((TextView)findViewById(R.id.tag_name_tv)).setText(plate_name);
			((TextView)findViewById(R.id.activate_date_tv)).setText(activate_date);
			((TextView)findViewById(R.id.limit_date_tv)).setText(limit_date);
			imageIv = (ImageView) findViewById(R.id.image_iv);
			setImageView(imageIv, Util.getPlateUriDetail(plate_id));
		}else{
			findViewById(R.id.function_lay).setVisibility(View.VISIBLE);
			use_bt = (ButtonRectangle)findViewById(R.id.use_bt);
			use_bt.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.my_point_tv:
        	goManagePoints();
            break;
        case R.id.my_point_title_tv:
        	goManagePoints();
            break;
        case R.id.use_bt:
        	// main_data is the row matched to functionId in the last list reply.
        	showPointUseConfirm(main_data);
            break;
        default:
            break;
		}
	}
	
	/**
	 * useFunctionId is stored before the network and busy checks, so it changes even when no
	 * request is sent.
	 */
	private void usePointFunction(int item_id){
		useFunctionId = item_id;
		if(!NetworkUtil.isNetworkConnected(this)){
			showToast(R.string.network_error);
			return;
		}
		
		if(isApiRunning(api_point)){
			return;
		}
		
		ApiPoints.ApiPointParams paramObj = new ApiPoints.ApiPointParams();
		paramObj.releaseFunction(String.valueOf(useFunctionId));
		api_point = new ApiPoints(this, 1101, this, 1101, paramObj);
		api_point.execute();
	}
	
	private void goManagePoints(){
		Intent intent = new Intent(UsePointsActivity.this, ManagePointsActivity.class);
		// CLEAR_TOP closes any screens above an existing ManagePointsActivity in the task, instead
		// of starting a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Loads the plate image. If loading fails, it tries once more with the URI built from an empty
	 * plate id. If that also fails, or either load is cancelled, the no_image drawable is shown.
	 * The view is made visible only when a load succeeds.
	 */
	private void setImageView(final ImageView ivImage, final String url){
		imageLoader.displayImage(url, ivImage, Options.getThumbNailOption(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String uri, View arg1) {
			}
			
			@Override
			public void onLoadingFailed(String uri, View arg1, FailReason arg2) {
				imageLoader.displayImage(Util.getPlateUriDetail(""), ivImage,
						Options.getThumbNailOption(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String uri, View arg1) {
				}
				
				@Override
				public void onLoadingFailed(String uri, View arg1, FailReason arg2) {
					((ImageView)arg1).setImageResource(R.drawable.no_image);
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					((ImageView)arg1).setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingCancelled(String uri, View arg1) {
					((ImageView)arg1).setImageResource(R.drawable.no_image);
				}
				});
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				((ImageView)arg1).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingCancelled(String uri, View arg1) {
				((ImageView)arg1).setImageResource(R.drawable.no_image);
			}
		});
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// True lets the options menu show, even though nothing is added to it here.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		}
		return true;
	}
	
	@Override
	public void onResume()  {
		super.onResume();
		
		if(mNfcAdapter != null){
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, 
					mWriteTagFilters, mTechLists);
		}	
		
		// The shared NFC read values are cleared only when both are non-blank. If only one is set,
		// both are left unchanged.
		final String check = TempData.readData;
		final String uidCheck = TempData.readUid;
		if(!TextUtil.stringIsNullOrBlank(check) && !TextUtil.stringIsNullOrBlank(uidCheck)){
			TempData.readData = "";
			TempData.readUid = "";
		}
		
		// Refreshes the shown balance each time the screen returns to the front, for example after
		// a visit to ManagePointsActivity.
		my_points.setText(getMyPoint());
	}
	
	/**
	 * Follows the same id mapping as getItemName. An unknown id returns 0, which is not a valid
	 * drawable resource.
	 */
	private int getItemIcon(int item_id){
		int id = 0;
		if(2 == item_id){
			id = R.drawable.ic_bm_tiles;
		}else if(5 == item_id){
			id = R.drawable.ic_bm_random;
		}else if(6 == item_id){
			id = R.drawable.ic_bm_rotation;
		}else if(8 == item_id){
			id = R.drawable.ic_bm_stars;
		}else if(9 == item_id){
			id = R.drawable.ic_bm_list;
		}else if(10 == item_id){
			id = R.drawable.ic_bm_profile;
		}else if(4 == item_id){
			id = R.drawable.ic_bm_app;
		}else if(7 == item_id){
			id = R.drawable.ic_bm_programmable;
		}else if(3 == item_id){
			id = R.drawable.ic_bm_media;
		}
		return id;
	}
}
