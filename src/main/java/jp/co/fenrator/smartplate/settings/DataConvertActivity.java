/*
 * Runs the device-change data migration and offers logout and account switching from the toolbar
 * menu. The convert button leads through a confirm dialog to an ApiSync request, which callback
 * matches by position 820. On success, a completion dialog wipes local database rows and files and
 * restarts at the splash screen. Logout goes through a confirm dialog and an ApiAccount request
 * behind a progress dialog to logoutEnd, and showErrorDialog offers a retry. Back is refused while
 * either request runs, and logout or switching while the sync runs.
 */
package jp.co.fenrator.smartplate.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.account.SwitchAccountListActivity;
import jp.co.fenrator.smartplate.api.ApiAccount;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiSync;
import jp.co.fenrator.smartplate.api.BaseApi;
import jp.co.fenrator.smartplate.base.model.AccountData;
import jp.co.fenrator.smartplate.base.model.CustomData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.BitmapUtil;
import jp.co.fenrator.smartplate.common.Localfiles;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.database.Dao;
import jp.co.fenrator.smartplate.dialog.CustomProgressDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.init.LoginActivity;
import jp.co.fenrator.smartplate.init.SplashActivity;

/**
 * デバイスの変更
 */
public class DataConvertActivity extends BaseCustomActivity implements View.OnClickListener, ApiCallback {
	 	
	/**
	 * Current migration request; isApiRunning on it guards a second run and blocks back, logout
	 * and account switching.
	 */
	private ApiSync apiSync;
	/**
	 * Text view for the exported data dump, filled only from the debug show-data menu item.
	 */
	private TextView dataTv;
	
	private ProgressBar progressBar;
	
	/**
	 * Progress dialog for logout; logoutNew will not open another while this one is showing.
	 */
	private CustomProgressDialog cpDialog;
	private ApiAccount apiAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startUp();
		
		setPending();
		
		// The layout must be in place before findViews looks up the toolbar, text view, progress
		// bar and button.
		setContentView(R.layout.data_convert);
		
		//画面部品検索と初期化設定
		findViews();

		setBroadcast();

	}

	/**
	 * データ移行確認ダイアログ
	 */
	private void dataConvertConfirm() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_confirm)
				.setMessage(R.string.data_migration_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only OK starts the migration; the close button has no listener and just
						// dismisses.
						dataConvert();
					}
				})
				.setNegativeButton(R.string.close, null).show();
	}

	/**
	 * データ移行実行
	 */
	private void dataConvert() {
        // The network is checked before the running-request guard, so an offline tap shows a toast
        // even while a request runs.
        if (!NetworkUtil.isNetworkConnected(this)) {
        	showToast(R.string.network_error);
        	return;
        }
        
		if (isApiRunning(apiSync)) return;
		
		progressBar.setVisibility(View.VISIBLE);
		
		ApiSync.ApiSyncParams params = new ApiSync.ApiSyncParams();
		// 820 is both caller id and requestCode; callback acts only on requestCode 820.
		apiSync = new ApiSync(this, 820, this, 820, params);
		apiSync.execute(new String[0]);
	}

	@Override
	public void callback(int statusCode, int requestCode, Object result) {
		
		if (requestCode == 820) {
			
			if (result == null) {
				showToast(R.string.network_error);
				
			} else if (result instanceof CustomData) {
				CustomData data = (CustomData)result;
				String code = "";

				try {
					// getCode on a null status throws, and the catch turns that into the get-data
					// error toast.
					code = Integer.toString(data.status.getCode());
					
					// 0 shows the completion dialog and 307 calls loginRequired. Any other code
					// toasts the server message with the code appended, for example "message:5".
					if ("0".equals(code)) {
						dataConvertComplete();
					} else if ("307".equals(code)) {
						//ログイン必要：login_requiredダイアログ
						loginRequired();
					} else {
						showToast(data.status.getMessage() + ":" + code);
					}
				} catch (Exception e) {
					showToast(R.string.error_get_data);
				}
				
				
			} else if (result instanceof ErrorData) {
				ErrorData data = (ErrorData)result;
				// ErrorData is shown as its message and code joined by a colon.
				String displayErrorMessage = data.getMessage() + ":" + Integer.toString(data.getCode());
				showToast(displayErrorMessage);
			}
		} 

		// The spinner is hidden after every callback, whatever the requestCode.
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * データ移行完了メッセージ
	 */
	private void dataConvertComplete() {
		// If a message dialog is already up, the completion dialog is skipped, and with it the
		// reset and restart.
		if (isMessageDialogShowing()) return;
		mDialog = new MessageDialog(this, 
				getString(R.string.dialog_title_info), 
				getString(R.string.data_convert_complete_msg), false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.findViewById(R.id.d_close_btn)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMessageDialog();

				//データリセット
				reset();
				
				//スプラッシュ画面へ
				Intent intent = new Intent(DataConvertActivity.this, SplashActivity.class);
				// Local data is wiped before starting SplashActivity, and this screen is finished
				// so it cannot be returned to.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				DataConvertActivity.this.finish();
			}
		});
		mDialog.show();
	}

	/**
	 * データリセット
	 */
	private void reset() {
		//保有データ削除
		Dao.delete_ALL();
		// Deletes all database rows, then local bitmaps and other local files, then stops the
		// broadcast; it runs only after the server reports status 0.
		BitmapUtil.deleteLocalFileAll(this);
		Localfiles.deleteAllLocalFile(this);
		
		//ブロードキャストストップ
		finishBroadcast();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_data_convert, menu);
		
		// The show-data item is visible only when DEBUG_MODE is set; it is looked up through
		// mToolbar, which findViews made the action bar.
		mToolbar.getMenu().findItem(R.id.menu_show_data).setVisible(SmartPlateApp.DEBUG_MODE);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_show_data:
			showData();
			break;
		case R.id.menu_logout:
			logoutConfirm();
			break;
		case R.id.menu_switch_account:
			goSwitchAccount();
			break;
		
		default:
			break;
		}
		return true;
	}
	
	private void goSwitchAccount() {
		
		// Switching is refused while the sync runs, because this screen finishes as it leaves.
		if (isApiRunning(apiSync)) {
			showToast(R.string.loading_title);
			return;
		}
		
		Intent intent = new Intent(this, SwitchAccountListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();

	}
	/**
	 * データ内容の表示
	 */
	private void showData() {
		// BaseApi is built with a null callback only to produce the export data. Putting a blank
		// line before each "{" makes every nested object start its own block.
		BaseApi base = new BaseApi(this, null, 0);
		
		String jsonStr = base.createExportData().toString();
		jsonStr = jsonStr.replace("{", "\n\n{");
		
		dataTv.setText(jsonStr);
		
	}
	
	private void findViews() {
		//ActionBar初期化
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		dataTv = (TextView) findViewById(R.id.convert_data_tv);
		
		// The progress bar uses the framework id android.R.id.empty, as in the layout.
		progressBar = (ProgressBar) findViewById(android.R.id.empty);
		
		findViewById(R.id.convert_data_bt).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch(vid) {
		case R.id.convert_data_bt:
			dataConvertConfirm();
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (mNfcAdapter != null) {
			// NFC foreground dispatch is re-enabled on every resume when an adapter exists.
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}
		
		//読込データがあればクリア
        String readData = TempData.readData;
        String readUid = TempData.readUid;
        // A pending tag read is cleared only when both data and uid are non-blank.
        if (TextUtil.stringIsNullOrBlank(readData) == false 
        		&& TextUtil.stringIsNullOrBlank(readUid) == false) {
        	
        	TempData.readData = "";
        	TempData.readUid = "";

        }

	}

	/**
	 * ログアウト確認ダイアログ
	 */
	private void logoutConfirm() {
		// Confirmation is refused while the sync runs. The OK button is relabelled logout, and its
		// click starts logoutNew.
		if (isApiRunning(apiSync)) {
			showToast(R.string.loading_title);
			return;
		}
		
		if (isMessageDialogShowing()) return;
		mDialog = new MessageDialog(this, 
				getString(R.string.logout), 
				getString(R.string.logout_confirm), 
				true);
		((TextView)mDialog.findViewById(R.id.d_ok_btn))
			.setText(getString(R.string.logout));
		mDialog.findViewById(R.id.d_ok_btn)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMessageDialog();

				//ログアウト実行
				logoutNew();
				
			}
		});
		mDialog.show();
		
	}

	/**
	 * ログアウト動作
	 */
	private void logoutNew() {
		// Checks run in order: request running, network, then progress dialog already showing.
		// Offline shows the error dialog with code 100, whose close returns to the main layout.
		if (isApiRunning(apiAccount)) return;
		
		if (!NetworkUtil.isNetworkConnected(this)) {
			showErrorDialog(
				getString(R.string.network_error), 
				"100");
			return;
		}

		if (cpDialog != null) {
			if (cpDialog.isShowing()) return;
		}
		cpDialog = new CustomProgressDialog(
				this, 
				getString(R.string.loading_title),
				getString(R.string.loading_body),
				false);
		cpDialog.show();

		ApiAccount.ApiAccountParams registParams = new ApiAccount.ApiAccountParams();
		
		// 520 is both caller id and requestCode. This anonymous callback handles the logout reply
		// instead of the activity's callback method.
		apiAccount = new ApiAccount(this, 520, new ApiCallback() {

			@Override
			public void callback(int statusCode, int requestCode, Object result) {
				
				if ( result == null ) {
					showErrorDialog(
							getString(R.string.network_error), "100");
				} else if (result instanceof AccountData) {
					//正常
					AccountData accountData = (AccountData) result;
					
					// A missing status is treated like a network failure, using code 100.
					if (accountData.status != null) {
						String code = Integer.toString(accountData.status.getCode());
						
						if ("0".equals(code)) {
							logoutEnd();
							
						} else {
							showErrorDialog(accountData.status.message, 
									Integer.toString(accountData.status.code));
						}
						
					} else {
						showErrorDialog(
								getString(R.string.network_error), "100");
					}

				} else if (result instanceof ErrorData) {
					ErrorData utErr = (ErrorData) result;
					showErrorDialog(utErr.getMessage(), 
							Integer.toString(utErr.getCode()));
				} 

				// The progress dialog is dismissed after every outcome, including after an error
				// dialog has been created.
				cpDialog.dismiss();
			}
			
		}, 520, registParams);
		
		apiAccount.execute(new String[0]);
		
	}

	/**
	 * 終了後、ログインへ
	 */
	private void logoutEnd() {
		
		// With a message dialog already showing, commonLogoutOperation is skipped along with the
		// dialog.
		if (isMessageDialogShowing()) return;
		
		commonLogoutOperation();
		
		mDialog = new MessageDialog(this, 
				getString(R.string.logout), 
				getString(R.string.logout_ok), 
				true);
		// Not cancelable, so the user must choose between finishing and going to login.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		((TextView)mDialog.findViewById(R.id.d_close_btn)).setText(getString(R.string.top_after_logout));
		((TextView)mDialog.findViewById(R.id.d_ok_btn)).setText(getString(R.string.finish));
		// OK, relabelled finish, stops the broadcast and closes the screen; the isFinishing check
		// avoids a second finish.
		mDialog.findViewById(R.id.d_ok_btn)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dismissMessageDialog();
				
				//放送停止
				finishBroadcast();
				
				if (isFinishing()) return;
				finish();
			}
		});
		// Close, relabelled for going to the top after logout, opens LoginActivity before stopping
		// the broadcast and finishing.
		mDialog.findViewById(R.id.d_close_btn)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dismissMessageDialog();
				
				//ログイン画面へ
				Intent intent = new Intent(DataConvertActivity.this, LoginActivity.class);
				startActivity(intent);

				//放送停止
				finishBroadcast();
				
				if (isFinishing()) return;
				finish();
			}
		});
		mDialog.show();
		
	}

	/**
	 * エラーが出た場合のダイアログ
	 */
	private void showErrorDialog(String message, final String errCd) {
		// An already visible dialog is dismissed and this error dropped, so a second error closes
		// the first rather than stacking on it.
		if (isMessageDialogShowing()) {
			dismissMessageDialog();
			return;
		}
		
		mDialog = new MessageDialog(this, 
				getString(R.string.dialog_title_confirm), 
				message + "\n" + getString(R.string.error_code, errCd), 
				true);
		Button btEnd = (Button) mDialog.findViewById(R.id.d_close_btn);
		btEnd.setText(R.string.close);
		btEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dismissMessageDialog();
				
				// Codes 1, 100 and 20 return to the main layout through showMainLay; any other
				// code closes the screen. An offline logout passes 100, so close keeps the user
				// here.
				if ("1".equals(errCd)
						|| "100".equals(errCd)
						|| "20".equals(errCd)) {
					showMainLay();
				} else {
					DataConvertActivity.this.finish();
				}
				
			}
		});
		Button btRetry = (Button) mDialog.findViewById(R.id.d_ok_btn);
		btRetry.setText(R.string.retry);
		btRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				dismissMessageDialog();
				
				// Retry repeats the whole of logoutNew, including its running-request and network
				// checks.
				logoutNew();

			}
		});
		
		mDialog.show();
		
	}
	
	@Override
	public void onBackPressed() {
		// Back is refused with a loading toast while either the logout or the sync request runs.
		if (isApiRunning(apiAccount)) {
			showToast(R.string.loading_title);
			return;
		}
		
		if (isApiRunning(apiSync)) {
			showToast(R.string.loading_title);
			return;
		}
		
		finish();
	}


}
