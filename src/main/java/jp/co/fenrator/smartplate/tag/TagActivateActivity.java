/*
 * Walks a plate through activation: a tag URL and UID come from the launching intent, from a
 * pending NFC read left in the static TempData fields, or from a QR scan, and these lead to
 * existCheck, which asks the server whether the plate can be activated. Based on the answer it
 * opens RelationActivity to activate, reports that the plate is already registered, or offers to
 * switch to one of the user's own accounts that registered it. A QR result may first be resolved
 * from a short or id/sig URL through ApiTag, and the single apiTag field lets only one such lookup
 * run at a time. Devices with no NFC adapter fall back to the QR reader, and cancelling it closes
 * the screen.
 */
package jp.co.fenrator.smartplate.tag;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.account.SwitchAccountListActivity;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiTag;
import jp.co.fenrator.smartplate.base.model.CustomData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.SwitchAccountData;
import jp.co.fenrator.smartplate.base.model.TagGetData;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.RelationActivity;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.qr.QrcodeReaderLight;

/**
 * タグ有効化共通
 */
public class TagActivateActivity extends BaseCustomActivity {

	// URL取得APIのタスク
	private ApiTag apiTag;

	// 有効化画面のリクエストコード
	private final int REQ_CODE_ACTIVATE = 5030;

	/**
	 * Plate URL under check; it is set from the extras, a pending read, a QR result or a resolved
	 * URL, and read by existCheck, activationConfirm and goTagDetail.
	 */
	private String tagUrl;
	/**
	 * UID paired with tagUrl; it stays null when neither the extras nor a pending read supply it,
	 * and the QR paths do not change it.
	 */
	private String tagUid;
	private LinearLayout nfcOffLay;
	private TextView nfcOffTv;
	/**
	 * Checked means a successful activation jumps to the tag detail and closes this screen;
	 * unchecked keeps the screen open for the next plate.
	 */
	private CheckBox sacCb;
	/**
	 * Request code for the QR reader, told apart from REQ_CODE_ACTIVATE (5030) in
	 * onActivityResult.
	 */
	private final int REQ_CODE_SCAN_QR = 5031;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_activate);

		setPending();
		getIntentInfo();
		// Views must be bound before onResume touches nfcOffLay and before any callback shows or
		// hides progressAndResultLay.
		findViews();
		setBroadcast();

		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_plate_activate));

		// onResume runs right after onCreate and would run existCheck again on any pending read,
		// so the read is cleared first and only the URL from the extras is checked.
		if (!TextUtil.stringIsNullOrBlank(tagUrl)) {
			TempData.readData = "";
			TempData.readUid = "";
			existCheck();
		} else {
			// With no URL in the extras, NFC devices wait for a tag, while devices without NFC go
			// straight to the QR reader.
			checkNfcEnable();
		}
	}

	/**
	 * NFC非対応デバイスの場合はQRコード読み取りを呼び出す
	 */
	private void checkNfcEnable() {
		// A null adapter means the device has no NFC, so a QR scan is the only way to get a plate
		// URL.
		if (mNfcAdapter == null) {
			// NFC非対応デバイス (QRコード読み取り処理を呼び出し)
			callQrcodeReader();
		}
	}

	/**
	 * Intentから必要な情報を取得する
	 */
	private void getIntentInfo() {
		Bundle extras = getIntent().getExtras();
		// With no extras, tagUrl stays null and onCreate takes the NFC or QR route.
		if (extras == null) {
			return;
		}

		tagUrl = extras.getString("PLATE_URL");
		tagUid = extras.getString("PLATE_UID");

	}

	/**
	 * アプリ切替前
	 */
	@Override
	public void onUserLeaveHint() {
		// 読み取りデータをクリア
		TempData.readData = "";
		// Dropping the pending read when the user leaves the app keeps a tag read from before from
		// being processed on return.
		TempData.readUid = "";
	}

	/**
	 * 終了する際に呼ばれる
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// TempData is static and outlives this activity, so the read is cleared to keep it from
		// reaching the next instance.
		TempData.readData = "";
		TempData.readUid = "";
	}

	/**
	 * アクティビティが一時停止状態から復帰したときに呼ばれる
	 */
	@Override
	public void onResume() {
		super.onResume();

		// NFC
		if (mNfcAdapter != null) {
			// NFCアダプター有効化
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);

			// With NFC switched off, a tap on the banner opens the wireless settings and the
			// banner text blinks.
			if (!mNfcAdapter.isEnabled()) {
				nfcOffLay.setVisibility(View.VISIBLE);
				nfcOffLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				});

				startAnimation();

				// Returning early leaves any pending read in TempData, so it is processed on a
				// later resume once NFC is on.
				return;
			} else {
				nfcOffLay.setVisibility(View.GONE);
			}
		}

		String readData = TempData.readData;
		String readUid = TempData.readUid;

		// 既にタグを読み込み済みかどうか
		if (!TextUtil.stringIsNullOrBlank(readData)) {
			// The read is moved into the fields and cleared before the check so that a later
			// onResume does not run it twice.
			tagUrl = TempData.readData;
			tagUid = TempData.readUid;
			TempData.readData = "";
			TempData.readUid = "";

			existCheck();
		}

	}

	private void startAnimation() {
		// アニメーション
		final AlphaAnimation animAlpha = new AlphaAnimation(1.0f, 0.0f);
		// Alpha runs from 1 to 0 in 500 ms, then reverses forever, so one full blink takes 1000
		// ms.
		animAlpha.setDuration(500L);
		animAlpha.setRepeatCount(Animation.INFINITE);
		animAlpha.setRepeatMode(Animation.REVERSE);

		nfcOffTv.startAnimation(animAlpha);
	}

	/**
	 * プレート存在チェック
	 */
	private void existCheck() {
		// When offline, only a toast is shown and the screen stays as it is.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}

		// APIコール準備
		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
		params.setDataTagActivateCheck(tagUrl, tagUid);
		// Request code 270 is passed in and checked again in the callback, so responses for other
		// codes are ignored.
		new ApiTag(TagActivateActivity.this, 270,
				new ApiCallback() {

					@Override
					public void callback(int statusCode, int requestCode, Object responseData) {
						// APIレスポンス処理
						if (requestCode == 270) {
							if (responseData == null) {
								// ネットワークエラー
								showErrorDialog(getString(R.string.network_error), "100");
								return;
							} else if (responseData instanceof CustomData) {
								CustomData returnCustomData = (CustomData) responseData;
								if (returnCustomData.status != null) {
									// The numeric status is turned into a string for comparison: 0
									// is success, 307 leads to loginRequired, and any other code
									// goes to the error dialog.
									String code = Integer.toString(returnCustomData.status
											.getCode());
									if ("0".equals(code)) {
										// 有効化状態の確認
										int activateStatus = returnCustomData.status.getActivate();
										// Activation state 0 opens the relation screen with the
										// server's activation code, 1 shows a toast, and 2 checks
										// whether a registering user is one of the user's own
										// accounts; other values change nothing.
										if (activateStatus == 0) {
											activationConfirm(returnCustomData.status.activation_code);
										} else if (activateStatus == 1) {
											showToast(R.string.already_plate_registered);
										} else if (activateStatus == 2) {
											// 他のユーザーが有効化
											otherUserCheck(returnCustomData.user);
										}
									} else if ("307".equals(code)) {
										// ログインが必要
										loginRequired();
									} else {
										showErrorDialog(returnCustomData.status.getMessage(), code);
									}
								} else {
									// A response with no status block shows an info message with
									// 404 put into the error code text.
									showMessageAndClose(
											getString(R.string.dialog_title_info),
											getString(R.string.error_get_data) + "\n"
													+ String.format(
															getString(R.string.error_code), 404));
								}
							} else if (responseData instanceof ErrorData) {
								ErrorData errorData = (ErrorData) responseData;
								showErrorDialog(errorData.getMessage(), Integer.toString(errorData
										.getCode()));
							}
						}
					}
				}, 270, params).execute();

	}

	/**
	 * タグを登録したユーザーに自分のアカウントが含まれるかどうかチェック
	 * 
	 * @param users
	 */
	private void otherUserCheck(List<CustomData.ActivatedUser> users) {
		// With no user list, the plate is treated as registered by someone else.
		if (users == null) {
			// 他のユーザーにより登録されている
			showOtherUserPlateDialog();
			return;
		}

		// 自分のアカウント取得
		List<SwitchAccountData> appAccount = Util.getAppAccountList();
		List<SwitchAccountData> servicesAccounts = Util.getAccountList();

		// 自分のアカウントを選択
		List<String> myAccounts = new ArrayList<String>();
		// Each login_name is matched first against the app accounts and then against the service
		// accounts; for users [a, b] where only b is an app account, myAccounts becomes [b].
		for (int i = 0; i < users.size(); i++) {
			String userName = users.get(i).login_name;

			boolean isMyAccount = false;

			// アプリのアカウント一覧に入っているか
			for (int j = 0; j < appAccount.size(); j++) {
				if (userName.equals(appAccount.get(j).userId)) {
					isMyAccount = true;
					break;
				}
			}
			if (!isMyAccount) {
				// アカウント一覧に入っているか
				for (int j = 0; j < servicesAccounts.size(); j++) {
					if (userName.equals(servicesAccounts.get(j).userId)) {
						isMyAccount = true;
						break;
					}
				}
			}

			if (isMyAccount) {
				myAccounts.add(userName);
			}

		}

		// No match means the plate is shown as another user's; any match offers an account switch
		// that lists the matched names.
		if (myAccounts.size() == 0) {
			// 他ユーザーが登録しているメッセージ表示
			showOtherUserPlateDialog();
		} else {
			// アカウント切替実行メッセージ表示
			showSwitchAccountDialog(myAccounts);
		}
	}

	/**
	 * アカウント切替実行メッセージ表示
	 * 
	 * @param myAccounts
	 */
	private void showSwitchAccountDialog(List<String> myAccounts) {
		// Each matched name goes on its own line between the two fixed texts, for example text1,
		// "\na", "\nb", then text2.
		String message = getString(R.string.my_accounts_plate_1);
		for (int i = 0; i < myAccounts.size(); i++) {
			message += "\n" + myAccounts.get(i);
		}
		message += getString(R.string.my_accounts_plate_2);

		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), message, true);

		Button closeButton = (Button) mDialog.findViewById(R.id.d_close_btn);
		closeButton.setText(R.string.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();

				// Closing ends the activity, so the plate stays unactivated.
				finish();
			}
		});

		Button switchButton = (Button) mDialog.findViewById(R.id.d_ok_btn);
		switchButton.setText(R.string.switch_account);
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();

				goSwitchAccount();
			}
		});

		mDialog.show();
	}

	/**
	 * アカウント切替へ
	 */
	private void goSwitchAccount() {
		Intent intent = new Intent(this, SwitchAccountListActivity.class);
		// CLEAR_TOP removes any activities above an existing account list, and this screen then
		// finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}

	/**
	 * 他のユーザーによりプレート登録されている
	 */
	private void showOtherUserPlateDialog() {
		showMessageAndClose(getString(R.string.dialog_title_info),
				getString(R.string.already_plate_registered_by_other));
	}

	/**
	 * エラーダイアログ表示
	 * 
	 * @param errorMessage
	 * @param statusCode
	 */
	private void showErrorDialog(String errorMessage, String statusCode) {
		// If a message dialog is already up, this call only dismisses it and shows nothing new.
		if (isMessageDialogShowing()) {
			dismissMessageDialog();
			return;
		}

		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), errorMessage
				+ "\n" + getString(R.string.error_code, statusCode), true);

		Button closeButton = (Button) mDialog.findViewById(R.id.d_close_btn);
		closeButton.setText(R.string.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();

				finish();
			}
		});

		Button retryButton = (Button) mDialog.findViewById(R.id.d_ok_btn);
		retryButton.setText(R.string.retry);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike close, this button leaves the activity running.
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * リレーション確認へ
	 */
	private void activationConfirm(String activationCode) {
		Intent intent = new Intent(this, RelationActivity.class);

		intent.putExtra("PLATE_URL", tagUrl);
		intent.putExtra("PLATE_UID", tagUid);
		intent.putExtra("PLATE_UID", activationCode);
		// btUuid is not declared here and comes from the superclass.
		intent.putExtra("BEACON_UUID", btUuid);
		intent.putExtra("RELATION_ACTION", 1);

		// The result comes back to onActivityResult under REQ_CODE_ACTIVATE.
		startActivityForResult(intent, REQ_CODE_ACTIVATE);
	}

	/**
	 * 呼び出した画面の結果を受け取る
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result無しの場合何もしない
		if (data == null) {
			// NFC非対応デバイス(QRコード読み取りをキャンセルした場合)
			if (mNfcAdapter == null) {
				finish();
			}
			return;
		}

		// ***** 処理種別毎に処理
		if (requestCode == REQ_CODE_ACTIVATE) {
			// 有効化登録時（結果が20000の場合のみ処理する）
			if (resultCode == RESULT_OK
					&& 20000 == data.getExtras().getInt(
							"RESULT")) {

				if (sacCb.isChecked()) {
					// アルバムへ
					goTagDetail();
					finish();
				} else {
					// Reopens the QR reader on devices with no NFC so the next plate can be
					// scanned; on NFC devices it does nothing and the screen waits for the next
					// read.
					checkNfcEnable();
				}
			}
		} else if (requestCode == REQ_CODE_SCAN_QR) {
			// QRコード読み込み時

			if (resultCode == RESULT_OK) {

				Bundle bundle = data.getExtras();

				// URL 入力チェック
				final String QrTagUrl = bundle.getString("QRCODE_RESULT");
				// A result that fails the URL check gets an error toast and reopens the scanner.
				if (!TextUtil.checkUrlSpRegEx(QrTagUrl)) {
					Toast.makeText(getApplicationContext(), getString(R.string.plate_error),
							Toast.LENGTH_LONG).show();
					showToast(R.string.plate_error);
					callQrcodeReader();
					return;
				}

				// URL(GETパラメータ付き)の場合、GETパラメータを削除したURLを取得する
				final String replacedQrTagUrl = Util.removeGetParam(QrTagUrl);

				final String regExForMonoTagUrl = "^(https?|http):\\/\\/items\\.example\\/\\?id=[a-zA-Z0-9]{14}&sig=[a-zA-Z0-9]{16}.*$";
				// Any scanned text is checked against the patterns in this order, and the first
				// match decides the route.
				if (TextUtil.checkText(regExForMonoTagUrl, bundle.getString("QRCODE_RESULT"))) {
					// id・sig付きURLの場合はオリジナルのURLを取得する
					getOriginalUrlFromMono(bundle.getString("QRCODE_RESULT"));
				} else {

					// 特殊URL .../AA1234A1234567のタグの場合
					final String regExForSpecialMonoUrl = "^(https?|http):\\/\\/links\\.example\\/[a-zA-Z]{2}[1-9][0-9]{4}[A-Za-z][1-9][0-9]{6}.*$";
					// Shape: two letters, a digit 1-9, four digits, a letter, a digit 1-9, six
					// digits, such as links.example/AB12345C1234567. This path would also match
					// the 8-character pattern below, so it must be tested first; on a match the
					// host is swapped to tags.example and the plate is checked directly.
					if (TextUtil.checkText(regExForSpecialMonoUrl, replacedQrTagUrl)) {
						tagUrl = replacedQrTagUrl.replace("links.example", "tags.example");
						existCheck();
						return;

					}

					// 8桁の短縮URLの場合
					final String regExForMonoUrl7str = "^(https?|http):\\/\\/links\\.example\\/[A-Za-z][a-zA-Z0-9]{7}.*$";
					// Paths of one letter plus seven letters or digits, with anything after, are
					// resolved through the short-URL API once the host is swapped.
					if(TextUtil.checkText(regExForMonoUrl7str, replacedQrTagUrl)){
						// ドメインを置き換えてからオリジナルのURLを取得する
						getOriginalUrl(replacedQrTagUrl.replace("links.example", "tags.example"));
						return;
					}

					// 別ドメインの短縮URLの場合
					final String regExForAnotherShortUrlDomain = "^(https?|http):\\/\\/tags\\.example\\/[A-Za-z][a-zA-Z0-9]{7}$";
					// On tags.example the path must be exactly eight characters, with nothing
					// after, because of the closing $.
					if (TextUtil.checkText(regExForAnotherShortUrlDomain, replacedQrTagUrl)) {
						getOriginalUrl(replacedQrTagUrl);
						return;
					}

					// それ以外のURLはそのまま有効チェックに流す
					tagUrl = replacedQrTagUrl;
					existCheck();
				}
			}
		}
	}


	/**
	 * id・sig付きURLからオリジナルのURLを取得する
	 * @param monoUrl
	 */
	private void getOriginalUrlFromMono(String monoUrl) {
		// APIコール準備
		if (apiTag != null) {
			// apiTag is shared with getOriginalUrl, so a running lookup of either kind makes this
			// call return with no effect.
			if (apiTag.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
		}

		// When offline, this lookup closes the screen, while getOriginalUrl reopens the scanner
		// instead.
		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(getApplicationContext(), getString(R.string.network_error),
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// Progress stays visible until the callback hides it.
		progressAndResultLay.setVisibility(View.VISIBLE);

		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
		params.setDataTagGetOriginalFromMonoUrl(monoUrl);
		apiTag = new ApiTag(TagActivateActivity.this,
				202, new ApiCallback() {
					@Override
					public void callback(int statusCode, int requestCode, Object responseData) {

						// APIレスポンス処理
						if (responseData == null) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.network_error), Toast.LENGTH_LONG).show();
							progressAndResultLay.setVisibility(View.GONE);
							callQrcodeReader();
							return;
						} else if (responseData instanceof TagGetData) {
							TagGetData returnTagData = (TagGetData) responseData;
							if (returnTagData.status != null) {
								String code = Integer.toString(returnTagData.status.getCode());
								// Only status 0 takes the resolved URL and goes on to existCheck;
								// other codes show plate_error with the code attached and reopen
								// the scanner.
								if ("0".equals(code)) {
									tagUrl = returnTagData.url;
									existCheck();
								} else {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.plate_error) + "-"
													+ code, Toast.LENGTH_LONG).show();
									callQrcodeReader();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										getString(R.string.error_unknown),
										Toast.LENGTH_LONG).show();
								callQrcodeReader();
							}
						} else if (responseData instanceof ErrorData) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
							callQrcodeReader();
						}
						// A null response hides the progress view itself before returning early
						// and showing the QR reader again.
						progressAndResultLay.setVisibility(View.GONE);
					}
				}, 202, params);

		// APIコール実行
		apiTag.execute();
	}

	/**
	 * 短縮URLからオリジナルのURLを取得する
	 * 
	 * @param shortUrl
	 */
	private void getOriginalUrl(String shortUrl) {
		// APIコール準備
		if (apiTag != null) {
			if (apiTag.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
		}

		// When offline, the scanner reopens so another code can be tried.
		if (!NetworkUtil.isNetworkConnected(this)) {
			Toast.makeText(getApplicationContext(), getString(R.string.network_error),
					Toast.LENGTH_LONG).show();
			callQrcodeReader();
			return;
		}

		progressAndResultLay.setVisibility(View.VISIBLE);

		ApiTag.ApiTagParams params = new ApiTag.ApiTagParams();
		params.setDataTagGetOriginalFromShortUrl(shortUrl);
		apiTag = new ApiTag(TagActivateActivity.this,
				201, new ApiCallback() {
					@Override
					public void callback(int statusCode, int requestCode, Object responseData) {

						// APIレスポンス処理
						if (responseData == null) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.network_error), Toast.LENGTH_LONG).show();
							progressAndResultLay.setVisibility(View.GONE);
							callQrcodeReader();
							return;
						} else if (responseData instanceof TagGetData) {
							TagGetData returnTagData = (TagGetData) responseData;
							if (returnTagData.status != null) {
								String code = Integer.toString(returnTagData.status.getCode());
								// On success the resolved URL replaces tagUrl before the plate
								// check.
								if ("0".equals(code)) {
									tagUrl = returnTagData.url;
									existCheck();
								} else {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.plate_error) + "-"
													+ code, Toast.LENGTH_LONG).show();
									callQrcodeReader();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										getString(R.string.error_unknown),
										Toast.LENGTH_LONG).show();
								callQrcodeReader();
							}
						} else if (responseData instanceof ErrorData) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
							callQrcodeReader();
						}
						// A null response hides the progress view itself before returning early
						// and showing the QR reader again.
						progressAndResultLay.setVisibility(View.GONE);
					}
				}, 201, params);

		// APIコール実行
		apiTag.execute();
	}

	/**
	 * タグ詳細へ
	 */
	private void goTagDetail() {
		// 画面遷移
		String tagId = Util.getTagId(tagUrl);
		Util.addCurrentEditPlates(tagId);
		Intent detailIntent = new Intent(this, TagDetailActivity.class);
		detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		detailIntent.putExtra("PLATE_ID", tagId);
		detailIntent.putExtra("URL", tagUrl);
		startActivity(detailIntent);
	}

	private void findViews() {
		// The toolbar has to be set as the action bar before getSupportActionBar can return it.
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // デフォルトの戻るボタン有効化

		progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);

		// 完了後アルバムへ
		sacCb = (CheckBox) findViewById(R.id.success_and_close_cb);

		// NFC OFF
		nfcOffTv = (TextView) findViewById(R.id.nfc_off_tv);
		nfcOffLay = (LinearLayout) findViewById(R.id.nfc_off_lay);
	}

	/**
	 * 戻り時リフレッシュフラグ
	 */
	private void refreshFlgOn() {
		// Sets the static tag list flag in RefreshFlags.
		RefreshFlags.tagList = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tag_activate, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Every item is reported as handled, including ones with no branch here.
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.menu_scan_qrcode) {
			// QRコード読み取り
			callQrcodeReader();
		}

		return true;
	}

	/**
	 * QRコード読取画面呼出
	 */
	private void callQrcodeReader() {
		// The reader only opens once camera permission is granted; if it is denied, nothing is
		// started.
		checkPermission(Manifest.permission.CAMERA, new BaseActivity.PermissionListener() {

			@Override
			public void permissionResult(boolean isAllowed) {
				if (isAllowed) {
					Intent intent = new Intent(TagActivateActivity.this, QrcodeReaderLight.class);
					startActivityForResult(intent, REQ_CODE_SCAN_QR);
				}
			}
		});
	}

	/*
	 * アクティビティが一時停止状態になったとき
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/*
	 * アクティビティが停止したときに呼ばれる
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

}
