/*
 * Settings hub: its buttons open the account, tester-management and data-conversion screens and
 * clear stored plate images after a confirmation dialog. Sections of the layout are shown or
 * hidden by manager status, app mode, login type and DEBUG_MODE. It also decodes images returned
 * from a picker with downsampling, and holds a plate sync flow in which a confirmation dialog
 * starts an ApiTag request whose callback picks a result dialog. All message dialogs share the
 * base-class mDialog field, and the sync spinner lives in progressDialog.
 */
package jp.co.fenrator.smartplate.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.account.ChangePasswordActivity;
import jp.co.fenrator.smartplate.account.ChangeProjectNameActivity;
import jp.co.fenrator.smartplate.account.ChangeUserNameActivity;
import jp.co.fenrator.smartplate.account.RegisterMailaddressActivity;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.TagSyncData;
import jp.co.fenrator.smartplate.common.AccountUtil;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.Localfiles;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.concierge.ConciergeUserListActivity;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.eddystone.BeaconSearchActivity;

public class SettingsActivity extends BaseCustomActivity implements View.OnClickListener {

	/**
	 * Spinner shown while a sync request runs. showProgress replaces it, and closeProgress nulls
	 * it once dismissed.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Last sync request, kept so syncPlate can refuse to start another while isApiRunning reports
	 * it running.
	 */
	private ApiTag apiTag;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		startUp();
		setPending();
		setContentView(R.layout.settings_fragment);

		// 初期化
		findViews();

		setBroadcast();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		switch (itemId) {
		case android.R.id.home:
			finish();
			break;
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Viewを見つけたりリスナーやリストをセットしたりする
	 */
	private void findViews() {

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		findViewById(R.id.change_pw_bt).setOnClickListener(this);
		findViewById(R.id.register_mailaddress_bt).setOnClickListener(this);
		findViewById(R.id.clear_plate_bt).setOnClickListener(this);

		findViewById(R.id.tester_management_bt).setOnClickListener(this);

		findViewById(R.id.change_user_name_bt).setOnClickListener(this);
		findViewById(R.id.change_project_name_bt).setOnClickListener(this);


		// The tester section is made visible only for managers and otherwise stays as the layout
		// declares it.
		if (AccountUtil.isManager()) {
			findViewById(R.id.tester_management_lay).setVisibility(View.VISIBLE);
		}


		// アプリモード
		if (Util.isAppMode()) {
			// 連携
			if (CommonPrefs.getLoginType() == 0) {
				findViewById(R.id.app_lay).setVisibility(View.VISIBLE);
			}
			// データ変換
			findViewById(R.id.data_convert_bt).setOnClickListener(this);

			// The data convert button gets its listener only in app mode, so outside app mode its
			// taps reach no handler. The user-info section is hidden in app mode and shown
			// otherwise.
			findViewById(R.id.edit_user_info_lay).setVisibility(View.GONE);

		} else {

			findViewById(R.id.edit_user_info_lay).setVisibility(View.VISIBLE);
		}




		// With DEBUG_MODE on, the app_dc section appears in app mode, and the aqua section appears
		// with a fixed server address label.
		if (SmartPlateApp.DEBUG_MODE) {
			// アプリモード
			if (Util.isAppMode()) {
				findViewById(R.id.app_dc_lay).setVisibility(View.VISIBLE);
			}
		}


		CommonPrefs.getUserId();
		if (SmartPlateApp.DEBUG_MODE) {

			findViewById(R.id.aqua_lay).setVisibility(View.VISIBLE);

			TextView server_tv = (TextView) findViewById(R.id.server_tv);
			server_tv.setText("http://plate-server.example/");

		}

	}

	private void goEddyStoneSample() {
		Intent intent = new Intent(this, BeaconSearchActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the document picker for any image type under REQUEST_KITKAT_PICK_CONTENT, which the
	 * first branch of onActivityResult handles.
	 */
	private void getImage() {
		Intent getMediaIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		getMediaIntent.addCategory(Intent.CATEGORY_OPENABLE);
		getMediaIntent.setType("image/*");
		startActivityForResult(getMediaIntent, REQUEST_KITKAT_PICK_CONTENT);
	}

	private final int REQUEST_PICK_CONTENT = 777;//ギャラリーからの画像取得時に使用されるコード
	private final int REQUEST_KITKAT_PICK_CONTENT = 444;//ギャラリーからの画像取得時に使用されるコード

	/**
	 * ギャラリーに画像を取得しに行く結果を受け取ります
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A null intent ends handling before the result code or request code is looked at.
		if (intent == null) {
			return;
		}

		if (resultCode == Activity.RESULT_OK) {

			Uri resultUri = intent.getData();

			BitmapFactory.Options opt = new BitmapFactory.Options();

			if (requestCode == REQUEST_KITKAT_PICK_CONTENT) {
				if (resultCode == Activity.RESULT_OK) {
					opt.inJustDecodeBounds = true;
					if (requestCode >= REQUEST_KITKAT_PICK_CONTENT) {
						// Read permission on the picked document is persisted so the URI stays
						// readable beyond this result.
						getContentResolver().takePersistableUriPermission(resultUri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
						InputStream in = null;
						try {
							in = getContentResolver().openInputStream(intent.getData());

							// inJustDecodeBounds=trueで画像のサイズをチェック
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							// This first pass decodes only the bounds and consumes the stream, so
							// a second stream is opened for the sized decode.
							BitmapFactory.decodeStream(in, null, options);
							Log.v("image", "Original Image Size: " + options.outWidth + " x " + options.outHeight);

							in.close();
							in = null;

							// サイズを指定して表示
							in = getContentResolver().openInputStream(intent.getData());
							final int REQUIRED_SIZE = 500;
							float sw = (float) options.outWidth / (float) REQUIRED_SIZE;
							float sh = (float) options.outHeight / (float) REQUIRED_SIZE;
							// Downsampling applies only when both sides exceed twice
							// REQUIRED_SIZE, and the loop keeps the largest power of two not above
							// the smaller ratio. For example, 2400 x 1800 gives sw 4.8 and sh 3.6,
							// so scale is 3 and inSampleSize is 2. 4000 x 3000 gives scale 6 and
							// inSampleSize 4, while 900 x 3000 decodes at full size.
							if ((sw > 2.0f && sh > 2.0f)) {
								BitmapFactory.Options o2 = new BitmapFactory.Options();
								int scale = (int) Math.floor(Math.min(sw, sh));
								for (int i = 2; i <= scale; i *= 2) {
									o2.inSampleSize = i;
								}
								BitmapFactory.decodeStream(in, null, o2); // 画像の読み込み
								Log.v("image", "Sample Size: 1/" + o2.inSampleSize);

							} else {
								BitmapFactory.decodeStream(in); // 画像の読み込み
							}
							in.close();
							in = null;

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Each successful close sets in to null, so this block only closes a
							// stream left open by an exception.
							if (in != null) {
								try {
									in.close();
								} catch (IOException ignored) {
								}
							}
						}
					}
				}
			} else if (requestCode == REQUEST_PICK_CONTENT) {
				try {
					// The MediaStore DATA column gives a file path for the picked URI. The cursor
					// is closed in finally even when reading the row fails.
					String[] columns = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(resultUri, columns, null, null, null);

					String fileName;
					try {
						cursor.moveToFirst();
						fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					} finally {
						cursor.close();
					}

					File f = new File(fileName);
					boolean isExist = f.exists();

					// A path that does not point to an existing file ends handling without a
					// message.
					if (!isExist) {
						return;
					}

					opt.inJustDecodeBounds = false;
					// inSampleSize 2 decodes at half width and half height.
					opt.inSampleSize = 2;
					BitmapFactory.decodeFile(fileName, opt);

				} catch (Exception e) {
					// Any failure in this branch, such as a null cursor or a missing row, is
					// logged through MAAMLog and reported with a toast.
					MAAMLog.print(SmartPlateApp.DEBUG_MODE, e.toString());
					this.showToast(R.string.extra_url_browser_no_data);
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each case matches a button registered in findViews, and other ids are ignored.
		switch (v.getId()) {
		case R.id.change_pw_bt:
			// パスワード変更
			goChangePassword();
			break;

		case R.id.register_mailaddress_bt:
			// メルアド登録
			goRegisterMailaddress();
			break;
		case R.id.clear_plate_bt:
			// プレート画像クリア
			showClearPlateImagesConfirmDialog();
			break;

		case R.id.tester_management_bt:
			// テスター管理
			goTesterManagement();
			break;

		case R.id.change_user_name_bt:
			// ユーザー名変更
			goChangeUserName();
			break;

		case R.id.change_project_name_bt:
			// プロジェクト名変更
			goChangeProjectName();
			break;

		case R.id.data_convert_bt:
			// データ変換
			goDataConvert();
			break;
		}
	}

	private void goConciergeUserList() {
		Intent i = new Intent(this, ConciergeUserListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}


	private void goChangeProjectName() {
		// NEW_TASK with CLEAR_TOP brings forward an existing instance of the target in the task
		// and finishes the activities above it. The project-name, user-name and data-convert
		// screens use these flags, while the password, mail address and tester screens are started
		// plainly.
		Intent intent = new Intent(this, ChangeProjectNameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void goChangeUserName() {
		Intent intent = new Intent(this, ChangeUserNameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void goTesterManagement() {
		Intent intent = new Intent(this, TesterManagementActivity.class);
		startActivity(intent);
	}

	private void goDataConvert() {
		Intent intent = new Intent(this, DataConvertActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}


	/**
	 * プレート画像クリア確認ダイアログを開く
	 */
	private void showClearPlateImagesConfirmDialog() {
		// A tap while any message dialog is open only closes that dialog and opens nothing, so a
		// second tap is needed.
		if (isMessageDialogShowing()) {
			dismissMessageDialog();
			return;
		}

		mDialog = new MessageDialog(this,
				getString(R.string.dialog_title_confirm),
				getString(R.string.clear_image_data_confirm), true);

		Button btn = (Button) mDialog.findViewById(R.id.d_close_btn);
		btn.setText(R.string.close);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listeners read the shared mDialog field when clicked, so they dismiss
				// whichever dialog it holds at that moment.
				mDialog.dismiss();
			}
		});

		btn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		btn.setText(R.string.clear);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the delete runs, and the toast follows once
				// Localfiles.deleteAllLocalFile returns.
				mDialog.dismiss();

				// クリアする
				Localfiles.deleteAllLocalFile(SettingsActivity.this);

				showToast(R.string.cleared_images);
			}
		});

		mDialog.show();
	}

	/**
	 * メールアドレス登録画面にいく
	 */
	private void goRegisterMailaddress() {
		Intent intent = new Intent(this, RegisterMailaddressActivity.class);
		startActivity(intent);
	}

	/********************************
	 * 同期
	 ********************************/

	/**
	 * 同期確認ダイアログを開く
	 */
	private void showSyncConfirm() {
		// Unlike the other dialogs here, an open dialog is left in place and this request is
		// ignored.
		if (isMessageDialogShowing()) {
			return;
		}

		mDialog = new MessageDialog(this,
				getString(R.string.dialog_title_confirm),
				getString(R.string.setting_sync_plate_confirm), true);

		Button btn = (Button) mDialog.findViewById(R.id.d_close_btn);
		btn.setText(R.string.close);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		btn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		btn.setText(R.string.sync);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// プレート連携
				syncPlate();
			}
		});

		mDialog.show();
	}

	/**
	 * プレート連携
	 */
	private void syncPlate() {

		// ネットワークがない時
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}

		// The network check runs first and an in-flight request blocks a new one; only after both
		// checks is the spinner shown, so neither early exit leaves a spinner open.
		if (isApiRunning(apiTag)) {
			return;
		}

		showProgress(getString(R.string.loading_body));

		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
		params.setDataTagSync();

		// The 299 passed here is the requestCode the callback checks. Results with any other code are
		// ignored, but the progress dialog still closes.
		apiTag = new ApiTag(this, 299,
				new ApiCallback() {

					@Override
					public void callback(int statusCode, int requestCode, Object result) {
						if (requestCode == 299) {

							// A null result counts as a network failure and is reported with code
							// "100". The progress dialog is closed before the return.
							if (result == null) {
								showErrorDialog(getString(R.string.network_error), "100");
								closeProgress();
								return;
							} else if (result instanceof TagSyncData) {
								TagSyncData data = (TagSyncData) result;

								// The status code is compared as a string: 0 opens the completion
								// dialog and 307 calls loginRequired. Any other value, for example
								// 500, shows the server message with that code.
								String code = Integer.toString(data.status.getCode());

								if ("0".equals(code)) {
									showSyncCompleteDialog();
								} else if ("307".equals(code)) {
									// ログイン必要
									loginRequired();
								} else {
									showErrorDialog(data.status.getMessage(), code);
								}
							} else if(result instanceof ErrorData) {
								// ErrorData results show their own message and code. Any other
								// result type does nothing apart from closing the spinner below.
								final ErrorData data = (ErrorData) result;
								showErrorDialog(data.getMessage(), Integer.toString(data.getCode()));
							}
						}
						// Runs for every non-null result, including results that carry another
						// requestCode.
						closeProgress();
					}

				}, 299, params);
		apiTag.execute();
	}

	private void showSyncCompleteDialog() {
		// As with the other dialogs here, an open dialog is only closed, and the completion
		// message is not shown in that case.
		if (isMessageDialogShowing()) {
			dismissMessageDialog();
			return;
		}

		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
				getString(R.string.sync_completed), false);

		Button btn = (Button) mDialog.findViewById(R.id.d_close_btn);
		btn.setText(R.string.close);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * エラーダイアログを表示
	 *
	 * @param message
	 *            メッセージ
	 * @param code
	 *            code
	 */
	private void showErrorDialog(String message, String code) {
		// If another dialog is open, it is closed and this error is not shown.
		if (isMessageDialogShowing()) {
			dismissMessageDialog();
			return;
		}

		// The body is the message, a newline, then error_code formatted with the code; a null sync
		// result, for example, gets the network error text followed by the line formatted with
		// 100.
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
				message + "\n" + getString(R.string.error_code, code), true);

		Button btn = (Button) mDialog.findViewById(R.id.d_close_btn);
		btn.setText(R.string.close);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		btn = (Button) mDialog.findViewById(R.id.d_ok_btn);
		btn.setText(R.string.retry);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	private void showProgress(String message) {
		// Closing first means progressDialog refers to at most one spinner.
		closeProgress();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	private void closeProgress() {
		// The reference is cleared only when the dialog is showing, so a dialog dismissed
		// elsewhere keeps its reference until showProgress replaces it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	////////////////////////////// 同期終末尾

	private void goChangePassword() {
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Foreground dispatch is re-enabled on each resume with the base-class adapter, pending
		// intent, filters and tech lists, but only when the device has an NFC adapter.
		if (mNfcAdapter != null)
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent,
					mWriteTagFilters, mTechLists);

		String tmpReadData = TempData.readData;
		String tmpReadUid = TempData.readUid;
		// The shared TempData read fields are reset only when both hold non-blank text.
		if (!TextUtil.stringIsNullOrBlank(tmpReadData)
				&& !TextUtil.stringIsNullOrBlank(tmpReadUid)) {
			TempData.readData = "";
			TempData.readUid = "";
		}
	}
}
