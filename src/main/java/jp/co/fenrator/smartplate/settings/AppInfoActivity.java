/*
 * Shows the app information screen: the installed version, buttons for the development plan list,
 * the terms, the privacy policy and the license, and an inquiry email pre-filled with device
 * details. A version check starts from check_version_bt, which findViews hides. It runs ApiBoot in
 * the background, and callback receives the reply. checkAppState then compares the installed
 * versionName with the server's minimum and latest versions, and showUpdateDialog shows the
 * outcome in the shared mDialogRich. apiBoot and pBar are the state shared between starting the
 * request and handling its reply.
 */
package jp.co.fenrator.smartplate.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiBoot;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.CheckBootData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.AgreementPolicyDialog;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;
import jp.co.fenrator.smartplate.dialog.OpenSourceLicenseDialog;

/**
 * アプリケーション情報画面
 */
public class AppInfoActivity extends BaseCustomActivity implements View.OnClickListener, ApiCallback {

	/**
	 * Holds the running boot-check request so checkVersion can refuse to start a second one while
	 * isApiRunning reports it busy.
	 */
	private ApiBoot apiBoot;
	/**
	 * Spinner shown from the moment the request starts until callback handles the reply for
	 * position 777.
	 */
	private ProgressBar pBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		startUp();
		
		setPending();
		// The layout must be set before findViews, which looks up the toolbar, buttons and
		// progress bar from it.
		setContentView(R.layout.app_info);
		
		//画面部品検索と初期化設定
		findViews();
		setBroadcast();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the toolbar's up arrow closes the screen, yet every item is reported as handled by
		// returning true.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	private void findViews() {
		//ActionBar初期化
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		//リスナ設定
		findViewById(R.id.development_plan_list_bt).setOnClickListener(this);
		findViewById(R.id.agreement_bt).setOnClickListener(this);
		findViewById(R.id.privacy_policy_bt).setOnClickListener(this);
		findViewById(R.id.license_bt).setOnClickListener(this);
		
		//バージョン表示設定
		((TextView)findViewById(R.id.app_ver_tv)).setText(Util.getAppVersion(this));
		((ButtonRectangle)findViewById(R.id.check_version_bt)).setVisibility(View.GONE);
		
		findViewById(R.id.inquiry_bt).setOnClickListener(this);
		
		// The progress bar is found under the framework id android.R.id.empty; checkVersion and
		// callback use it without a null check.
		pBar = (ProgressBar) findViewById(android.R.id.empty);

	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.check_version_bt:
			checkVersion();
			break;
		case R.id.development_plan_list_bt:
			goDevelopmentPlanList();
			break;
		case R.id.inquiry_bt:
			callMailer();
			break;
		case R.id.license_bt:
			showLicense();
			break;
		case R.id.agreement_bt:
			showAgreement();
			break;			
		case R.id.privacy_policy_bt:
			showPrivacyPolicy();
			break;

		default:
			break;
		}
		
	}
	
	private void checkVersion() {
		// A second tap while apiBoot is still running is ignored, so replies never overlap.
		if (isApiRunning(apiBoot)) return;
		
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(getString(R.string.network_error));
			return;
		}
		
		pBar.setVisibility(View.VISIBLE);
		
		ApiBoot.ApiCheckBootParams params = new ApiBoot.ApiCheckBootParams();
		// 777 is passed both as caller id and as requestCode; callback filters on requestCode 777, so
		// the two must stay in step.
		apiBoot = new ApiBoot(this, 777, this, 777, params);
		
		apiBoot.execute(new String[0]);
				
	}

	@Override
	public void callback(int statusCode, int requestCode, Object result) {
		
		// Replies for any other requestCode are ignored entirely, including hiding the spinner.
		if (requestCode == 777) {
			
			pBar.setVisibility(View.GONE);
			
			// A null result means nothing came back, and it gets the same get-data error as
			// ErrorData.
			if (result == null) {
				//エラーダイアログ
				showMessage(getString(R.string.dialog_title_info), 
						getString(R.string.error_get_data));
			} else if (result instanceof CheckBootData){
				CheckBootData uData = (CheckBootData) result;
				// The status is compared as a string: only 0 goes on to the version comparison,
				// and any other code shows the unknown-error message.
				String code = Integer.toString(uData.status);
				
				if ("0".equals(code)) {
					//応答あり
					//アプリ状態をチェック
					checkAppState(uData);
				} else {
					//不明なエラー
					showMessage(getString(R.string.dialog_title_info), 
							getString(R.string.error_unknown));
				}
				
			} else if (result instanceof ErrorData) {
				// Results of any other type fall through silently after the spinner is hidden.
				showMessage(getString(R.string.dialog_title_info), 
						getString(R.string.error_get_data));

			}

			
		}
		
	}

	/**
	 * Suspension (action 99) and maintenance (action 90) are handled first and end the flow.
	 * Otherwise the installed version is compared with the required minimum, which forces an
	 * update, and then with the latest, which offers one. Equal or newer shows the latest-version
	 * message.
	 */
	private void checkAppState(CheckBootData uData) {
		//利用停止（メンテナンス以外）
		if (uData.data.action == 99) {
			// Both suspension dialogs pass an empty url and show only a finish button; its yes
			// handler falls to the default branch and then closes this screen.
			showUpdateDialog(
					new MessageDialogRich.DialogItem(getString(R.string.dialog_title_info), 
					uData.data.message, false, getString(R.string.finish), "", 99)
					, "");
			return;
		} else if (uData.data.action == 90) {
			//利用停止メンテナンス
			showUpdateDialog(
					new MessageDialogRich.DialogItem(getString(R.string.dialog_title_info), 
					uData.data.message, false, getString(R.string.finish), "", 90)
					, "");
			return;
		}
		
		String[] verArray = new String[]{"", "", ""};
		
		//更新チェック
		//自端末バージョン 取得
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo appInfo = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
			
			String[] currentVerArray = appInfo.versionName.split("\\.");
			// versionName must have exactly three dot-separated numeric parts, such as "1.2.3".
			// Any other shape, or a non-numeric part, jumps to the catch block's error dialog.
			if (currentVerArray.length != 3) {
				throw new Exception();
			}
			
			String currentVersionMajor = currentVerArray[0];
			String currentVersionMinor = currentVerArray[1];
			String currentVersionBuild = currentVerArray[2];
			
			int currentVerMj = Integer.parseInt(currentVersionMajor);
			int currentVerMin = Integer.parseInt(currentVersionMinor);
			int currentVerBl = Integer.parseInt(currentVersionBuild);
			
			//利用可能な最小バージョン
			int mustVerMj = uData.data.must.major;
			int mustVerMin = uData.data.must.minor;
			int mustVerBl = uData.data.must.build;
			
			// Each part is zero-padded to three digits so that concatenation gives a number that
			// sorts like the version: 1.2.3 becomes "001002003", parsed as 1002003.
			currentVersionMajor = String.format("%1$03d", currentVerMj);
			currentVersionMinor = String.format("%1$03d", currentVerMin);
			currentVersionBuild = String.format("%1$03d", currentVerBl);
			
			String mustVerMjStr = String.format("%1$03d", mustVerMj);
			String mustVerMinStr = String.format("%1$03d", mustVerMin);
			String mustVerBlStr = String.format("%1$03d", mustVerBl);
						
			// The ordering holds only while every part stays within three digits; a wider part
			// lengthens its field and shifts the others.
			int currentVersionValue = Integer.parseInt(currentVersionMajor + currentVersionMinor + currentVersionBuild);			
			int mustVersionValue = Integer.parseInt(mustVerMjStr + mustVerMinStr + mustVerBlStr);
			
			//各3桁×3の9桁の値に1000000000を加えて比較
			long currentVersionValueKai = currentVersionValue + 1000000000;
			// The offset is added in int arithmetic before widening to long. Nine digits plus
			// 1000000000 stays below 2000000000, which fits in an int. Both sides shift equally,
			// so the comparison is unchanged.
			long mustVersionValueKai = mustVersionValue + 1000000000;			
			boolean forceUpdate = false;
			// Only strictly older than the minimum forces an update. For example, installed 1.2.3
			// (1001002003) against minimum 1.3.0 (1001003000) forces one, while equal values pass.
			if (currentVersionValueKai < mustVersionValueKai) {
				forceUpdate = true;
			}
			
			if (forceUpdate) {
				//強制バージョンアップ
				forceUpdateAction(uData.data.must.message, uData.data.url);
				return;
			}
		
			
			//最新バージョン利用可能チェック
			int latestVerMj = uData.data.major;
			int latestVerMin = uData.data.minor;
			int latestVerBl = uData.data.build;
						
			//最新のバージョン情報と比較
			if (latestVerMj == currentVerMj &&
				latestVerMin == currentVerMin &&
				latestVerBl == currentVerBl) {
				//最新バージョン
				checkOk();
				return;
			} 
			
			//バージョン識別用数値 作成
			String latestVersionMj = String.format("%1$03d", latestVerMj);
			String latestVersionMn = String.format("%1$03d", latestVerMin);
			String latestVersionBl = String.format("%1$03d", latestVerBl);
			// Reached only when the latest differs from the installed version in some part; the
			// same padding turns latest 1.2.4 into 1002004.
			int version = Integer.parseInt(latestVersionMj + latestVersionMn + latestVersionBl);
			
			version = version + 1000000000;	
			
			// An installed version older than the latest offers an optional update whose dialog
			// actionId is the server's action. Only 2 or 3 makes the update button open the url.
			if (currentVersionValueKai < version) {
				//現在のverは最新バージョンより古い
				updateAction(uData.data.action, uData.data.message, uData.data.url);
				return;
			}
			
			//自端末のほうが新しい・・・変更なし
			checkOk();
			
		} catch (Exception e) {
			//バージョン比較できない
			String msg = getString(R.string.error_unknown) + ":66";
			// Any exception in the try block, such as a malformed versionName or a null must,
			// shows a finish-only dialog with actionId 99, so tapping it closes the screen.
			showUpdateDialog(
					new MessageDialogRich.DialogItem(getString(R.string.dialog_title_info), 
						msg, false, getString(R.string.finish), "", 99)
						, "");
		}

	}

	private void checkOk() {
		//最新バージョンのため、処理しない。
		String okStr = getString(R.string.latest_ver);
		
		showMessage(getString(R.string.dialog_title_info), okStr);
		
	}

	private void updateAction(int updateAction, String actionMsg, String updateUrl) {
		// The second button, labelled keep, goes to no(), which only dismisses the dialog.
		showUpdateDialog(
				new MessageDialogRich.DialogItem(getString(R.string.dialog_title_info), 
				actionMsg, true, getString(R.string.update), getString(R.string.keep), updateAction)
				, updateUrl);
	}

	private void forceUpdateAction(String actionMsg, String updateUrl) {
		// The fixed actionId 9 makes the update button open the url and then finish. The
		// finish-labelled second button goes to no(), which only dismisses.
		showUpdateDialog(
				new MessageDialogRich.DialogItem(getString(R.string.dialog_title_info), 
				actionMsg, true, getString(R.string.update), getString(R.string.finish), 9)
				, updateUrl);
	}

	
	private void showUpdateDialog(final MessageDialogRich.DialogItem item, final String url) {
		// If a rich dialog is already on screen, this call dismisses it and returns without
		// showing item, so a second result closes the first dialog instead of stacking on it.
		if (isMessageDialogRichShowing()) {
			dismissMessageDialogRich();
			return;
		}
		
		mDialogRich = new MessageDialogRich(this, item, new DialogListener() {

			@Override
			public void yes(int which) {
				dismissMessageDialogRich();
				
				// actionIds 2, 3 and 9 open url in a browser. Every yes path, including suspension
				// codes 99 and 90, then finishes this activity.
				switch (item.actionId) {
				case 2:
					//アプリ更新
					goBrowser(url);
					break;
				case 3:
					//アプリ更新・更新しない
					goBrowser(url);
					break;
				case 9:
					//アプリ更新
					goBrowser(url);
					break;

				default:
					break;
				}
				finish();
			}

			@Override
			public void no(int which) {
				dismissMessageDialogRich();
			}
			
		});
		
		// Neither back nor an outside touch can cancel the dialog, so the user must pick a button.
		mDialogRich.setCancelable(false);
		mDialogRich.setCanceledOnTouchOutside(false);
		mDialogRich.show();
		
	}	
	
	/**
	 * 利用規約表示
	 */
	private void showAgreement() {
		// Every listener outcome only dismisses the agreement dialog; this screen records nothing
		// from it.
		checkAgreement(new AgreementPolicyDialog.OnAgreementOkListener() {
			@Override
			public void onAgreementOk() {
				dismissAgreementDialog();
				
			}

			@Override
			public void onAgreementNo() {
				dismissAgreementDialog();
			}

			@Override
			public void onAgreementChecked() {
				dismissAgreementDialog();
			}

		}, true, 2, 1);
	}
	
	/**
	 * プライバシーポリシー表示
	 */
	private void showPrivacyPolicy() {
		// Same handling as showAgreement, but with the arguments 3 and 2 instead of 2 and 1.
		checkAgreement(new AgreementPolicyDialog.OnAgreementOkListener() {
			@Override
			public void onAgreementOk() {
				dismissAgreementDialog();
				
			}

			@Override
			public void onAgreementNo() {
				dismissAgreementDialog();
			}

			@Override
			public void onAgreementChecked() {
				dismissAgreementDialog();
			}

		}, true, 3, 2);
	}
	
	/**
	 * 開発プラン一覧表示
	 */
	private void goDevelopmentPlanList() {
		Intent intent = new Intent(this, DevelopmentPlanListActivity.class);
		// CLEAR_TOP reuses an existing instance in the task and closes activities above it rather
		// than stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}	
	/**
	 * メーラー呼び出し
	 */
	private void callMailer() {

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// ACTION_SENDTO with a mailto uri limits the chooser to apps that handle email addresses.
		intent.setData(Uri.parse("mailto:" + getString(R.string.inquiry_mail_address)));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.inquiry_mail_subject));
		
		String body = getString(R.string.inquiry_mail_body);
		// Manufacturer, OS release, model and SDK level are appended one per line after the
		// template body, followed by a blank line.
		body = body + "MFG:" + Build.MANUFACTURER + "\n";
		body = body + "Android:" + Build.VERSION.RELEASE + "\n";
		body = body + "Model:" + Build.MODEL + "\n";
		body = body + "SDK:" + Build.VERSION.SDK_INT + "\n";
		body = body + "\n";
		
		//ID追加
		if (Util.isAppMode()) {
			// The ID line uses the user name in app mode and the user id otherwise; no newline
			// follows it.
			body = body + "ID:" + CommonPrefs.getUserName();
		} else {
			body = body + "ID:" + CommonPrefs.getUserId();
		}
		
		intent.putExtra(Intent.EXTRA_TEXT, body); 
		startActivity(Intent.createChooser(intent, getString(R.string.inquiry_mailer_chooser)));

	}
	
	/**
	 * ライセンス表示
	 */
	private void showLicense() {
		OpenSourceLicenseDialog dialog = new OpenSourceLicenseDialog
				(this, getString(R.string.settings_license), true);
		
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Foreground NFC dispatch is re-enabled on every resume, and only when an adapter exists,
		// so tags read while this screen is visible come to it.
		if (mNfcAdapter != null) {
			mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
		}
		
		//読込データがあればクリア
        String readData = TempData.readData;
        String readUid = TempData.readUid;
        // A pending tag read is cleared only when both data and uid are non-blank; a half-filled
        // pair is left as it is.
        if (TextUtil.stringIsNullOrBlank(readData) == false 
        		&& TextUtil.stringIsNullOrBlank(readUid) == false) {
        	
        	TempData.readData = "";
        	TempData.readUid = "";

        }

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating a menu leaves the toolbar with only the up arrow.
		return true;
	}	

}
