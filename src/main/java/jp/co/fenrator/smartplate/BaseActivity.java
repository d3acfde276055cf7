/*
 * Shared base for the app's screens. It locks orientation by device class, and in onResume it runs
 * a startup version check, at most once until it succeeds, which can force or suggest an update.
 * It also offers one message-dialog slot that many confirm helpers share, and it handles logout by
 * wiping prefs, cached data, the database, local files and social sessions. NFC dispatch setup,
 * permission requests answered through a PermissionListener, and local broadcasts that let one
 * screen finish every other registered screen round it out. enableTagWriteMode does nothing until
 * cancelNfc has set the adapter, and the layout switchers do nothing until subclasses assign
 * mainLay and progressAndResultLay.
 */
package jp.co.fenrator.smartplate;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.login.LoginManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.fenrator.smartplate.account.RegisterMailaddressActivity;
import jp.co.fenrator.smartplate.api.ApiAccount;
import jp.co.fenrator.smartplate.api.ApiBoot;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiEtc;
import jp.co.fenrator.smartplate.api.ApiParams;
import jp.co.fenrator.smartplate.api.BaseApi;
import jp.co.fenrator.smartplate.base.model.AgreementPolicyData;
import jp.co.fenrator.smartplate.base.model.CheckBootData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.UserInfoData;
import jp.co.fenrator.smartplate.bookmark.ContentDetailActivity;
import jp.co.fenrator.smartplate.common.BitmapUtil;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.Localfiles;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.RefreshFlags;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.database.Dao;
import jp.co.fenrator.smartplate.dialog.AgreementPolicyDialog;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;
import jp.co.fenrator.smartplate.init.LoginActivity;
import jp.co.fenrator.smartplate.settings.DevelopmentPlanListActivity;
import jp.co.fenrator.smartplate.settings.WebviewActivity;
import jp.co.fenrator.smartplate.sns.TwitterUtils;

/**
 * Suppresses deprecation warnings for the whole class; AsyncTask, whose status isApiRunning reads,
 * is deprecated in recent Android versions.
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends AppCompatActivity {
	// 現在のページ位置。0:ホーム画面 / 1:コンテンツ画面 / 2:お気に入り画面
	public int currendPage=0;
	public String TAG="SP";

	public int btRssi;
	public String btUuid;

	/**
	 * Filled by cancelNfc with one NDEF_DISCOVERED filter that matches any MIME type;
	 * enableTagWriteMode hands it to foreground dispatch.
	 */
	public IntentFilter[] mWriteTagFilters;
	/**
	 * Filled by cancelNfc with one single-entry list each for NfcA, NfcB, NfcF and NfcV.
	 */
	public String[][] mTechLists;
	/**
	 * Orientation follows the is_tablet resource: landscape when it is true, portrait otherwise;
	 * the shared TempData.arinomama flag is also reset to false.
	 */
	public void startUp(){
		if(isTabletMode()){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		TempData.arinomama=false;
	}
	/**
	 * Main content and the progress/error panel, toggled by showMainLay and the
	 * showProgressAndResultLay variants; either may stay null, and every switcher null-checks
	 * them.
	 */
	public LinearLayout mainLay;
	public LinearLayout progressAndResultLay;

	/**
	 * When the activity was relaunched from the recent-apps list,
	 * FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is set and the screen is sent back to login through
	 * callTop; otherwise nothing happens.
	 */
	public void fromCheck(){
		int flag = getIntent().getFlags();
		flag = flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
		if (flag != 0) {
			callTop();
		}
	}

	/**
	 * Sets the shared RefreshFlags.forceFinish before finishing, so each BaseActivity beneath this
	 * one also finishes in onResume as it comes back to the front.
	 */
	public void forceFinish(){
		RefreshFlags.forceFinish=true;
		finish();
	}

	/**
	 * Local session data is wiped first, then a notice is shown that back and outside taps cannot
	 * close, so the user has to press a button.
	 */
	public void forceLogout(){
		TempData.forceLogout = true;
		commonLogoutOperation();
		mDialog = new MessageDialog(BaseActivity.this,
				getString(R.string.dialog_title_info),
				getString(R.string.info_force_logout), false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		((TextView)mDialog.findViewById(R.id.d_close_btn)).setText(getString(R.string.top_after_logout));
		((TextView)mDialog.findViewById(R.id.d_ok_btn)).setText(getString(R.string.finish));
		mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends the finish broadcast to every registered screen before opening login with
				// CLEAR_TOP and NEW_TASK, so no logged-in screen remains under it.
				dismissMessageDialog();
				finishBroadcast();
				Intent intent=new Intent(BaseActivity.this,LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
		});
		mDialog.show();
	}

	/**
	 * Wipes account data in a fixed order: preferences, the per-item counters, the cached
	 * top-screen data and its fetch time, the database, stored bitmaps and other local files, then
	 * the Facebook and Twitter sessions.
	 */
	public void commonLogoutOperation(){
		Util.clearPref();
		// 残っているカウンタを初期化
		TempData.lastCountsHm = new HashMap<>();

		TempData.contentTopData = null;
		TempData.plateTopData = null;
		TempData.lastGetTopDataDate = null;

		// DB
		Dao.delete_ALL();
		// ローカルファイル
		BitmapUtil.deleteLocalFileAll(BaseActivity.this);
		Localfiles.deleteAllLocalFile(BaseActivity.this);

		// twitterとfacebookをログアウト
		fbLogout();
		twLogout();
	}

	/**
	 * Any exception from the Facebook logout is swallowed, so commonLogoutOperation still reaches
	 * twLogout.
	 */
	public void fbLogout(){try{LoginManager.getInstance().logOut();}catch (Exception e){}}

	/**
	 * Acts only when a Twitter token is stored: it clears the token on the shared Twitter instance
	 * and in storage.
	 */
	public void twLogout(){
		if(TwitterUtils.hasAccessToken(this)){
			TwitterUtils.getTwitterInstance(this).setOAuthAccessToken(null);
			TwitterUtils.clearAccessToken(this);
		}
	}


	/**
	 * トップ（ログイン画面）に移動.
	 */
	private void callTop() {
		// Signals registered screens to finish, opens login and closes this screen;
		// overridePendingTransition(0, 0) after finish suppresses the transition animation.
		finishBroadcast();
		Intent new_intent = new Intent(this, LoginActivity.class);
		startActivity(new_intent);
		finish();
		overridePendingTransition(0, 0);
	}

	public Toolbar mToolbar;

	/**
	 * An Integer is treated as a string resource id and anything else is shown via toString;
	 * failures such as a missing support action bar or a null title are ignored.
	 */
	public void setActionbarTitle(Object title){
		try {
			if (title instanceof Integer) {
				getSupportActionBar().setTitle((int) title);
			} else {
				getSupportActionBar().setTitle(title.toString());
			}
		} catch (Exception e) {}
	}
	/**
	 * Picks the title text the same way as setActionbarTitle, but writes it straight into the
	 * Toolbar's private mTitleTextView via reflection so it can scroll as a marquee. A null
	 * mToolbar, a missing field or a toolbar with no title view yet all throw, and the exception
	 * is ignored, leaving the title unchanged.
	 */
	public void setActionbarTitle2(Object title){
		String s;
		try {
			if(title instanceof Integer){
				s = getString((int) title);
			}else{
				s = title.toString();
			}
			Field titleField = mToolbar.getClass().getDeclaredField("mTitleTextView");
			titleField.setAccessible(true);
			TextView title2=(TextView) titleField.get(mToolbar);
			title2.setText(s);

			// A marquee only runs on a single-line TextView that is selected or focused, hence the
			// focus, single-line and selected calls; a repeat limit of -1 makes it repeat forever.
			title2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			/*
			 * NOTE.
			 * とりあえず、無限ループのみで実装*/
			title2.setFocusable(true);
			title2.setFocusableInTouchMode(true);
			title2.requestFocus();
			title2.setSingleLine(true);
			title2.setSelected(true);
			title2.setMarqueeRepeatLimit(-1);
		} catch (Exception e) {
			/*
			 * NOTE.
			 * Reflection失敗時のことは、一旦考えない*/
		}
	}

	public boolean isTabletMode(){
		return getResources().getBoolean(R.bool.is_tablet);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pending forceFinish wins: the screen closes without any version check. Otherwise the
		// boot check runs unless a subclass has set doUpdateCheck to false.
		if (RefreshFlags.forceFinish) {
			finish();
		} else {
			if (doUpdateCheck) {
				bootCheck();
			}
		}
	}

	/**** Bootcheck ****/
	public boolean doUpdateCheck = true;

	/**
	 * Skipped once TempData.isNeedBootCheck is false, and when offline. The flag is cleared only
	 * for a CheckBootData reply with status 0, so an error or any other status leaves it set and
	 * the check runs again on the next onResume of any BaseActivity.
	 */
	private void bootCheck() {
		if (!TempData.isNeedBootCheck) return;
		if(!NetworkUtil.isNetworkConnected(this)) return;
		ApiBoot.ApiCheckBootParams p = new ApiBoot.ApiCheckBootParams();
		new ApiBoot(this, 777, new ApiCallback() {
			@Override
			public void callback(int statusCode, int requestCode, Object _obj) {
				if (_obj instanceof CheckBootData) {
					CheckBootData checkBootData = (CheckBootData) _obj;
					// The status is compared as text, and only 0, which becomes "0", goes on to
					// checkAppState.
					String status = Integer.toString(checkBootData.status);
					if ("0".equals(status)) {
						TempData.isNeedBootCheck = false;
						checkAppState(checkBootData);
					}
				}
			}
		}, 777, p).execute();
	}

	/**
	 * 既にチェック済みかどうかを確認
	 *
	 * @return true:本日チェック済み, false:本日はまだチェックしていない
	 */
	private boolean checkBefore() {
		// Compares the stored last-check date with Util.getToday() as strings; saveDate writes the
		// value being compared.
		String lastBootDate = CommonPrefs.getLastBootCheck();
		String today = Util.getToday();
		if(lastBootDate.equals(today)) return true;
		return false;
	}

	/**
	 * アプリバージョンが新しいかどうか
	 *
	 * @param data 起動チェックデータ
	 */
	private void checkAppState(CheckBootData data) {
		// Clears the stored update flag, message and URL before deciding, so earlier values do not
		// remain unless updateAction sets them again below.
		CommonPrefs.setUpdateFlg(false);
		CommonPrefs.setUpdateMessage("");
		CommonPrefs.setUpdateUrl("");

		// Actions 99 and 90 stop here with a dialog holding the server message and the finish
		// label, and versions are not compared; showUpdateDialog decides what each button does
		// with these ids.
		if(data.data.action==99){
			showUpdateDialog(new MessageDialogRich.DialogItem(
					getString(R.string.dialog_title_info),
					data.data.message,
					false,
					getString(R.string.finish),
					"",
					99),"");
			return;
		}
		if(data.data.action==90){
			showUpdateDialog(new MessageDialogRich.DialogItem(
					getString(R.string.dialog_title_info),
					data.data.message,
					false,
					getString(R.string.finish),
					"",
					90),"");
			return;
		}

		// The installed versionName must split on dots into exactly three parts. Something like
		// "1.2" shows the error dialog with id 99 here, and a part like "3-beta" in "1.2.3-beta"
		// fails later in parseInt with the same dialog.
		String versionName = "";
		String[] version = {"", "", ""};
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			versionName = packageInfo.versionName;
			version = versionName.split("\\.");
			if (version.length != 3) {
				throw new Exception();
			}
		} catch (Exception e) {
			showUpdateDialog(new MessageDialogRich.DialogItem(
					getString(R.string.dialog_title_info),
					getString(R.string.error_unknown)+":66",
					false,
					getString(R.string.finish),
					"",
					99),"");
			return;
		}
		// Variable definition, Instance number change to Integer.
		int osMajor;
		int osMinor;
		int osBuild;
		int appMajor;
		int appMinor;
		int appBuild;
		int must_osMajor;
		int must_osMinor;
		int must_osBuild;
		try {
			appMajor = Integer.parseInt(version[0]);
			appMinor = Integer.parseInt(version[1]);
			appBuild = Integer.parseInt(version[2]);

			must_osMajor = data.data.must.major;
			must_osMinor = data.data.must.minor;
			must_osBuild = data.data.must.build;

			/* Digit number align */
			String s_appMajor = String.format("%1$03d", appMajor);
			String s_appMinor = String.format("%1$03d", appMinor);
			String s_appBuild = String.format("%1$03d", appBuild);
			String s_must_osMajor = String.format("%1$03d", must_osMajor);
			String s_must_osMinor = String.format("%1$03d", must_osMinor);
			String s_must_osBuild = String.format("%1$03d", must_osBuild);

			/* Integer. */
			int i_ver = Integer.parseInt(s_appMajor + s_appMinor + s_appBuild);
			int i_must_ver = Integer.parseInt(s_must_osMajor + s_must_osMinor + s_must_osBuild);

			// Adding the same constant to both sides leaves the comparison unchanged; with parts
			// up to 999 each side stays at most 1999999999, below Integer.MAX_VALUE.
			boolean mustFlag = i_ver + 1000000000 < i_must_ver + 1000000000;
			if (mustFlag) {
				forceUpdateAction(data.data.must.message, data.data.url);
				return;
			}

			/*  ------------------------------------------------------------------------------- */

			/* 推奨バージョン */
			osMajor = data.data.major;
			// Recommended version: an exact match with the app saves today's date and returns with
			// no notice.
			osMinor = data.data.minor;
			osBuild = data.data.build;

			/* SP バージョンを推奨のSPバージョンと合わせる。  */
			if (osMajor == appMajor && osMinor == appMinor && osBuild == appBuild) {
				saveDate();
				return;
			}

			/* Digit number align */
			s_must_osMajor = String.format("%1$03d", osMajor);
			s_must_osMinor = String.format("%1$03d", osMinor);
			s_must_osBuild = String.format("%1$03d", osBuild);

			/* Integer. */
			mustFlag = i_ver + 1000000000 < Integer.parseInt(s_must_osMajor + s_must_osMinor + s_must_osBuild) + 1000000000;
			if(mustFlag){
				updateAction(data.data.action, data.data.message, data.data.url);
				return;
			}
		} catch (Exception e) {
			// Any failure while parsing or comparing, such as a reply without a must block, shows
			// the error dialog with id 99 and saves no date.
			showUpdateDialog(new MessageDialogRich.DialogItem(
					getString(R.string.dialog_title_info),
					getString(R.string.error_unknown)+":66",
					false,
					getString(R.string.finish),
					"",
					99),"");
			return;
		}
		saveDate();
	}

	/**
	 * 更新：通知
	 *
	 * @param message 更新する、しないのメッセージ
	 * @param url MARKETのURL
	 */
	private void updateAction(int action, String message, String url) {
		/* action
		1：一度だけ通知/アプリが終了する毎に通知
		2：常に通知/アプリが終了する毎に通知
		3：行動通知/選択した場合、当日にアプリ終了毎に同じ通知を表示しない
		*/
		if(action==1){
			// Action 1 stores the flag, message and URL and marks today as checked; no dialog is
			// shown.
			CommonPrefs.setUpdateFlg(true);
			CommonPrefs.setUpdateMessage(message);
			CommonPrefs.setUpdateUrl(url);
			saveDate();
		}else if(action==2){
			// Action 2 stores the message and URL but leaves the update flag false. The date is
			// saved only on the keep button; the update button opens the URL and finishes without
			// saving it.
			CommonPrefs.setUpdateMessage(message);
			CommonPrefs.setUpdateUrl(url);
			showUpdateDialog(new MessageDialogRich.DialogItem(
					getString(R.string.dialog_title_info),
					message,
					true,
					getString(R.string.update),
					getString(R.string.keep),
					2),url);
		}else if(action==3){
			// Action 3 sets the flag now and again on keep, which also saves the date. Any action
			// other than 1, 2 or 3 changes nothing here and saves no date.
			CommonPrefs.setUpdateFlg(true);
			CommonPrefs.setUpdateMessage(message);
			CommonPrefs.setUpdateUrl(url);
			showUpdateDialog(new MessageDialogRich.DialogItem(
					getString(R.string.dialog_title_info),
					message,
					true,
					getString(R.string.update),
					getString(R.string.keep),
					3),url);
		}
	}

	/**
	 * 現在日付を保存
	 */
	private void saveDate() {
		// Stores Util.getToday() as the last boot-check date that checkBefore compares against.
		CommonPrefs.setLastBootCheck(Util.getToday());
	}

	/**
	 * 強制更新
	 *
	 * @param message 強制更新
	 * @param url MARKETのURL
	 */
	private void forceUpdateAction(String message, String url) {
		// A forced update uses id 9: the update button opens the URL and finishes this screen, and
		// the finish button force-finishes every BaseActivity.
		showUpdateDialog(new MessageDialogRich.DialogItem(
				getString(R.string.dialog_title_info),
				message,
				true,
				getString(R.string.update),
				getString(R.string.finish),
				9),url);
	}

	/**
	 * mDialogRich holds one rich dialog, so a showing one is dismissed before it is replaced. Back
	 * and outside taps cannot close the dialog, so the user has to pick one of the two buttons.
	 */
	private void showUpdateDialog(final MessageDialogRich.DialogItem item,final String url){
		if (isMessageDialogRichShowing()) {
			dismissMessageDialogRich();
		}
		mDialogRich = new MessageDialogRich(this, item, new DialogListener() {
			@Override
			public void yes(int flag) {
				// Positive button: every id except 99 opens url, where a blank url does nothing,
				// and then this screen finishes.
				dismissMessageDialogRich();
				if(item.actionId!=99){
					goBrowser(url);
				}
				finish();
			}
			@Override
			public void no(int flag) {
				dismissMessageDialogRich();
				// Negative button: 2 saves the date, 3 sets the update flag and saves the date,
				// and 9, 90 and 99 force-finish the stack; any other id only closes the dialog.
				switch (item.actionId){
					case 2:
						saveDate();
						break;
					case 3:
						CommonPrefs.setUpdateFlg(true);
						saveDate();
						break;
					case 9:
						forceFinish();
						break;
					case 90:
						forceFinish();
						break;
					case 99:
						forceFinish();
						break;
					default:break;
				}
			}
		});
		mDialogRich.setCancelable(false);
		mDialogRich.setCanceledOnTouchOutside(false);
		mDialogRich.show();
	}

	/**
	 * Uses for NFC
	 */
	public NfcAdapter mNfcAdapter;
	public PendingIntent mNfcPendingIntent;
	public IntentFilter[] mNdefExchangeFilters;

	/**
	 * Function for NFC
	 *
	 */
	public void cancelNfc(){
		// Stores the default adapter, which is null on devices without NFC, and a PendingIntent
		// that reopens this same activity class as single-top so discovered tags reach
		// onNewIntent. It then builds the filter and tech lists.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		final Intent intent = new Intent(this, getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Immutable PendingIntent; from API 31 a mutability flag has to be given.
		mNfcPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		// Write tag filters
		IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		try {
			tag.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		mWriteTagFilters = new IntentFilter[]{tag
		};

		mTechLists = new String[][]{
				new String[]{NfcA.class.getName()},
				new String[]{NfcB.class.getName()},
				new String[]{NfcF.class.getName()},
				new String[]{NfcV.class.getName()}
		};
	}
	@Override
	public void onPause() {
		super.onPause();
		// Foreground dispatch must be off before the activity leaves the foreground, so every
		// pause disables it when an adapter exists; onResume here does not turn it back on.
		if(mNfcAdapter!=null) mNfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 検出されたタグからIDを取得
		byte[] tag_data = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		MAAMLog.print(SmartPlateApp.DEBUG_MODE,tag_data);
	}

	/**
	 * Routes NDEF tags of any type to this activity while it is in front, and does nothing until
	 * cancelNfc has set mNfcAdapter. The tech-list argument is null, so mTechLists plays no part
	 * in this dispatch.
	 */
	public void enableTagWriteMode() {
		if(mNfcAdapter==null){
			return;
		}
		mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, null);
	}

	public void disableTagWriteMode() {
		if(mNfcAdapter==null){
			return;
		}
		mNfcAdapter.disableForegroundDispatch(this);
	}
	/**
	 * Requests the soft keyboard for the field with no flags; unlike closeKeyboard, exceptions are
	 * not caught.
	 */
	public void showKeyboard(EditText _et){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(_et, 0);
	}
	/**
	 * Hides the keyboard using the field's window token. HIDE_NOT_ALWAYS leaves a keyboard that
	 * was forced open, and any failure is ignored.
	 */
	public void closeKeyboard(EditText _et){
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){}
	}

	/**** Dialogs ****/

	public MessageDialog mDialog;
	/**
	 * One slot each for the plain and the rich dialog. Most helpers return early while mDialog is
	 * showing, so a second request is dropped rather than stacking a dialog.
	 */
	public MessageDialogRich mDialogRich;

	public boolean isMessageDialogShowing() {
		if (mDialog != null && mDialog.isShowing()) {
			return true;
		}
		return false;
	}
	public boolean isMessageDialogRichShowing() {
		if (mDialogRich != null && mDialogRich.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * The field is cleared only if the dialog was showing. A dialog dismissed elsewhere stays
	 * referenced, but isMessageDialogShowing then reports false.
	 */
	public void dismissMessageDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	public void dismissMessageDialogRich() {
		if (mDialogRich != null && mDialogRich.isShowing()) {
			mDialogRich.dismiss();
			mDialogRich = null;
		}
	}


	/**
	 * Toastを出す. BaseActivityからの暫定的な処理.
	 *
	 * @param _obj
	 */
	public void showToast(Object _obj){
		// Accepts a String or a string resource id; any other object, including null, gives an
		// empty toast.
		String msg = "";
		if(_obj instanceof String){
			msg = _obj.toString();
		}else if(_obj instanceof Integer){
			msg = getString((int)_obj);
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	public void showToastCenter(Object _obj){
		String msg = "";
		if(_obj instanceof String){
			msg = _obj.toString();
		}else if(_obj instanceof Integer){
			msg = getString((int)_obj);
		}
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * The text goes into the dialogMsg field first. An argument that is neither String nor Integer
	 * keeps the previous message, and a blank result falls back to under_development.
	 */
	public void showToastCustom(Object _obj){
		/*
		 * under Development
		 * と描かれたDialogを表示する。
		 * 1. タイトル = 下記の通り
		 * 2. 内容 = 渡された文言（空なら開発中の文言）
		 * 3. ボタンが２つ
		 * a. 開発予定 → タップで「開発予定一覧」に移動
		 * b. 「close」→タップでDialogを消す。
		 */
		if(_obj instanceof String){
			dialogMsg = _obj.toString();
		}else if(_obj instanceof Integer){
			dialogMsg = getString((int)_obj);
		}
		if (TextUtil.stringIsNullOrBlank(dialogMsg)) {
			dialogMsg = getString(R.string.under_development);
		}
		showInDevelopmentDialog(dialogMsg);
	}
	private String dialogMsg = "";
	/**
	 * If a rich dialog is already showing, this call only dismisses it and shows nothing new.
	 * Otherwise the positive button opens the development plan list and the negative one just
	 * closes.
	 */
	private void showInDevelopmentDialog(String msg) {
		if (isMessageDialogRichShowing()) {
			dismissMessageDialogRich();
			return;
		}
		MessageDialogRich.DialogItem item = new MessageDialogRich.DialogItem(
				getString(R.string.dialog_title_info),
				msg,
				true,
				getString(R.string.progress_in_development),
				getString(R.string.close),
				0);
		mDialogRich = new MessageDialogRich(this, item, new DialogListener() {
			@Override
			public void yes(int flag) {
				dismissMessageDialogRich();
				// 開発予定一覧に移動する
				Intent intent = new Intent(BaseActivity.this, DevelopmentPlanListActivity.class);
				startActivity(intent);
			}
			@Override
			public void no(int flag) {
				dismissMessageDialogRich();
			}
		});
		mDialogRich.show();
	}

	/**
	 * True only while the task's status is RUNNING; a null, pending or finished task counts as
	 * idle, so callers may start a new one.
	 */
	public boolean isApiRunning(BaseApi api){
		if(api==null){
			return false;
		}
		if(api.getStatus()==AsyncTask.Status.RUNNING){
			return true;
		}
		return false;
	}

	/**
	 * Opens url with ACTION_VIEW. A null or blank url does nothing, and when no app can take the
	 * intent an error toast is shown instead.
	 */
	public void goBrowser(String url){
		if(TextUtil.stringIsNullOrBlank(url)){
			return;
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try{
			startActivity(intent);
		}catch(Exception e){
			showToast(R.string.error_app_not_found);
		}
	}
	public void goBrowserConfirm(final String bUrl){
		if (isMessageDialogShowing()) {
			return;
		}
		/*
		 * content:<数字> の場合
		 * コンテンツ詳細画面に移動する
		 */
		if(bUrl.startsWith("content:")){
			// "content:<digits>" goes to the content detail confirm. Example: "content:42" gives
			// "42", which parses, so goContentDetailConfirm("42") runs; "content:abc" fails
			// parseInt and falls through to the browser confirm. The parse is only a check, and
			// the id is passed on as text.
			try{
				String last=bUrl.replace("content:","");
				Integer.parseInt(last);
				goContentDetailConfirm(last);
				return;
			}catch (Exception e){}
		}




		// The OK button opens the URL and dismisses; the close button is wired inside
		// MessageDialog.
		mDialog = new MessageDialog(this,
				getString(R.string.dialog_title_confirm),
				getString(R.string.open_browser), true);
		mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBrowser(bUrl);
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	/**
	 * Same confirm dialog as goBrowserConfirm without the content: shortcut, so any string is sent
	 * to the browser.
	 */
	public void goBrowserConfirmNoUrl(final String bUrl){
		if (isMessageDialogShowing()) {
			return;
		}
		mDialog = new MessageDialog(this,
				getString(R.string.dialog_title_confirm),
				getString(R.string.open_browser), true);
		mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBrowser(bUrl);
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	/**
	 * No showing-dialog check is made here, so mDialog is replaced. OK starts
	 * ContentDetailActivity with the id as the string extra "ID", clearing screens above it, and
	 * finishes this one.
	 */
	public void goContentDetailConfirm(final String cid) {
		mDialog = new MessageDialog(this,
				getString(R.string.dialog_title_confirm),
				getString(R.string.move_content_detail_confirm)+"\n\ncontent:"+cid, true);
		mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				Intent intent = new Intent(BaseActivity.this, ContentDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("ID",cid);
				startActivity(intent);
				finish();
			}
		});
		mDialog.show();
	}
	/**
	 * Shows a plain dialog unless one is already up; any exception from show is swallowed.
	 */
	public void showMessage(String t,String m){
		if (isMessageDialogShowing()) {
			return;
		}
		mDialog = new MessageDialog(this,
				t ,
				m, false);
		try{
		mDialog.show();
		}catch (Exception e){

		}

	}

	/**
	 * Back and outside taps cannot close this dialog, and its close button also finishes the
	 * screen; checkAgreement uses it to leave after a data error.
	 */
	public void showMessageAndClose(String t,String m){
		if (isMessageDialogShowing()) {
			return;
		}
		mDialog = new MessageDialog(this,
				t,
				m, false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissMessageDialog();
				finish();
			}
		});
		mDialog.show();
	}

	/** ベースアクティビティで処理 **/
	private BroadcastReceiver mReceiver;
	/**
	 * Registers a local receiver that finishes this screen whenever any screen calls
	 * finishBroadcast.
	 */
	public void setBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.fenrator.smartplate.FINISH_BROADCAST_ACTION");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// On receipt, both of this screen's receivers are removed before it finishes.
				unregisterReceiver();
				finish();
			}
		};
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver( mReceiver, filter );
	}
	/**
	 * Sent through LocalBroadcastManager, so only receivers in this app process get it. Every
	 * screen that called setBroadcast finishes, including the sender if it registered.
	 */
	public void finishBroadcast(){
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("jp.co.fenrator.smartplate.FINISH_BROADCAST_ACTION");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast( broadcastIntent );
	}
	private BroadcastReceiver mReceiverAddContent;
	/**
	 * Same pattern as setBroadcast for the content-add action; receiving it likewise removes both
	 * receivers and finishes.
	 */
	public void setBroadcastAddConntent(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.fenrator.smartplate.CONTENT_ADD_BROADCAST_ACTION");
		mReceiverAddContent = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				unregisterReceiver();
				finish();
			}
		};
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver( mReceiverAddContent, filter );
	}
	public void finishBroadcastAddConntent(){
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("jp.co.fenrator.smartplate.CONTENT_ADD_BROADCAST_ACTION");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast( broadcastIntent );
	}

	/**
	 * Removes whichever receivers were created; the references are kept, not nulled.
	 */
	private void unregisterReceiver(){
		if(mReceiver!=null){
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver( mReceiver );
		}
		if(mReceiverAddContent!=null){
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiverAddContent);
		}
	}
	/**
	 * Shows the main content and hides the progress/error panel; either view may be null.
	 */
	public void showMainLay(){
		if(mainLay!=null){
			mainLay.setVisibility(View.VISIBLE);
		}
		if(progressAndResultLay!=null){
			progressAndResultLay.setVisibility(View.GONE);
		}
	}
	/**
	 * Hides the main content and shows the panel with code and tag in error_code_tv and
	 * error_tag_tv, so the panel layout must contain both views.
	 */
	public void showProgressAndResultLay(String code,String tag){
		if(mainLay!=null){
			mainLay.setVisibility(View.GONE);
		}
		if(progressAndResultLay!=null){
			progressAndResultLay.setVisibility(View.VISIBLE);
			((TextView)progressAndResultLay.findViewById(R.id.error_code_tv)).setText(code);
			((TextView)progressAndResultLay.findViewById(R.id.error_tag_tv)).setText(tag);
		}
	}
	/**
	 * Only makes the panel visible; mainLay keeps its current visibility.
	 */
	public void showProgressAndResultLay(){
		if(progressAndResultLay!=null){
			progressAndResultLay.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Fills code, tag and message from ErrorData, converting the code to text, then shows the
	 * panel; ed must not be null.
	 */
	public void showProgressAndResultLayWithMessage(ErrorData ed){
		if(mainLay!=null){
			mainLay.setVisibility(View.GONE);
		}
		if(progressAndResultLay!=null){
			((TextView)progressAndResultLay.findViewById(R.id.error_code_tv)).setText(Integer.toString(ed.getCode()));
			((TextView)progressAndResultLay.findViewById(R.id.error_tag_tv)).setText(ed.getTag());
			((TextView)progressAndResultLay.findViewById(R.id.error_msg_tv)).setText(ed.getMessage());
			progressAndResultLay.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the in-app WebviewActivity with title and URL extras. CLEAR_TOP closes the screens
	 * above an existing WebviewActivity in the task instead of stacking another.
	 */
	public void goSettingBrowser(String t,String u){
		Intent intent=new Intent(this, WebviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("WEBVIEW_TITLE", t);
		intent.putExtra("WEBVIEW_URL", u);
		startActivity(intent);
	}
	/**
	 * ヘルプ画面に飛ぶ.
	 */
	public void goHelp(){
		// Appends a language code to the base URL from Constants.getURL(600). Locale.JAPAN is
		// ja_JP, so only that exact default locale gets "ja"; a plain "ja" locale with no country
		// gets "en".
		final String HOST = Constants.getURL(600);
		String url;
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			url = HOST + "ja";
		} else {
			url = HOST + "en";
		}
		goSettingBrowser(getString(R.string.settings_help), url);
	}

	/**
	 * Works like fromCheck but clears the whole task when opening login, and returns true when it
	 * redirected, so callers can stop their own setup.
	 */
	public boolean fromHistoryCheck(){
		boolean b=false;
		int flag = getIntent().getFlags();
		flag = flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
		if (flag != 0) {
			Intent new_intent = new Intent(this, LoginActivity.class);
			new_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(new_intent);
			finish();
			overridePendingTransition(0, 0);
			b=true;
		}
		return b;
	}

	public void loginRequired(){
		forceLogout();
	}

	/**
	 * Back and outside taps cannot close this dialog. Keep just closes it, and the settings button
	 * closes it and opens Settings.ACTION_WIRELESS_SETTINGS.
	 */
	public void showNfcDisableDialog() {
		if (isMessageDialogShowing()) {
			return;
		}
		mDialog = new MessageDialog(this,
				getString(R.string.nfc_error),
				getString(R.string.nfc_error_go_setting),
				true);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);

		Button btn1 = mDialog.findViewById(R.id.d_close_btn);
		btn1.setText(R.string.keep);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});

		Button btn2 = mDialog.findViewById(R.id.d_ok_btn);
		btn2.setText(R.string.action_settings);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
			}
		});
		mDialog.show();
	}

	/**
	 * Blank text or an already showing dialog makes this return at once. The copy happens only
	 * after the user confirms, followed by a save_ok toast.
	 */
	public void copyConfirm(final String copied){
		if(TextUtil.stringIsNullOrBlank(copied)){
			return;
		}
		if (isMessageDialogShowing()) {
			return;
		}
		mDialog = new MessageDialog(this,
				getString(R.string.dialog_title_confirm),
				getString(R.string.save_confirm), true);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);

		Button btn1 = mDialog.findViewById(R.id.d_close_btn);
		btn1.setText(R.string.close);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});

		Button btn2 = mDialog.findViewById(R.id.d_ok_btn);
		btn2.setText(R.string.copy_bt);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				copy(copied);
				showToast(R.string.save_ok);
			}
		});
		mDialog.show();
	}

	/**
	 * Puts the text on the clipboard as plain text under the fixed label "label", replacing the
	 * current clip.
	 */
	public void copy(String copied){
		ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData cd = ClipData.newPlainText("label", copied);
		cbm.setPrimaryClip(cd);
	}
	/**
	 * Points are stored in CommonPrefs and returned here as a decimal string.
	 */
	public String getMyPoint(){
		return String.valueOf(CommonPrefs.getMyPoint());
	}
	public void setMyPoint(int i){
		CommonPrefs.setMyPoint(i);
	}
	/**
	 * Read-add-write on the stored points: 120 stored plus 30 saves 150, and a negative value
	 * subtracts.
	 */
	public void addMyPoint(int a){
		CommonPrefs.setMyPoint(CommonPrefs.getMyPoint() + a);
	}
	private ApiAccount userInfo;
	/**
	 * At most one user-info request runs at a time, and none while offline. Only a UserInfoData
	 * reply with status code 0 is applied; errors and other replies change nothing.
	 */
	public void getUserInfo(){
		if(isApiRunning(userInfo)){return;}
		if (!NetworkUtil.isNetworkConnected(this)) {return;}

		ApiAccount.ApiAccountParams p = new ApiAccount.ApiAccountParams();
		userInfo = new ApiAccount(this, 540, new ApiCallback() {
			@Override
			public void callback(int statusCode, int requestCode, Object _obj) {
				if (_obj == null) {
					return;
				}
				if (_obj instanceof UserInfoData) {
					UserInfoData uiData = (UserInfoData) _obj;
					if (uiData.status != null) {
						String status = Integer.toString(uiData.status.getCode());
						if (!"0".equals(status)) {
							return;
						}
						/* NOTE.
						 * Work
						 * ①　ポイント
						 * ②　機能（features） */

						/*  ①　ポイント */
						String point = uiData.point;
						// A blank or non-numeric point leaves the stored points unchanged.
						if (!TextUtil.stringIsNullOrBlank(point)) {
							try {
								int a = Integer.parseInt(point);
								setMyPoint(a);
							} catch (Exception e) {
								/* NOP.
								 * @see POINTが無い場合*/
							}
						}

						/* ② 機能（features） */
						List<UserInfoData.Function> ff = uiData.functions;
						// Each returned function code is passed to Util.release in list order; a
						// null or empty list ends the callback.
						if (ff == null) return;
						if (ff.size() == 0) return;
						for (int i = 0; i < ff.size(); i++) {
							UserInfoData.Function f = ff.get(i);
							int content = f.function;
							Util.release(content);
						}
					}
				} else if (_obj instanceof ErrorData) {
					/*  NOT_HERE... */
					return;
				}
			}
		}, 540, p);
		userInfo.execute();
	}

	/**** START. Agreement and Policy. ****/

	/**
	 * API
	 */
	public ApiEtc apiEtc;
	/**
	 * apiEtc keeps checkAgreement from starting a second request while one runs. agreementDialog
	 * holds the last shown agreement dialog, which checkMailaddressConfirm also checks before
	 * showing anything.
	 */
	public AgreementPolicyDialog agreementDialog;

	/**
	 * Dismisses only if showing; the reference is kept.
	 */
	public void dismissAgreementDialog() {
		if (agreementDialog != null && agreementDialog.isShowing()) {
			agreementDialog.dismiss();
		}
	}

	/**
	 * 利用規約とプライバシーポリシーの確認.
	 *
	 * 1. 常に最新版の確認.
	 * 2. アプリ起動、ログイン画面から<br>
	 *  - 未同意でログイン不可.<br>
	 * 3. 設定画面から<br>
	 *  - ダイアログ表示<br>
	 * 4. 会員規約作成画面から<br>
	 * - 未同意でアカウント新規作成不可.
	 * fromMode: 0. ログイン画面. 1. アカウント作成画面. 2. 設定画面.
	 * @param fromMode
	 * @param checkType
	 */
	public void checkAgreement(final AgreementPolicyDialog.OnAgreementOkListener listener,
							   boolean isAccountEdit,
							   final int fromMode,
							   final int checkType) {
		/*
		 * 通信
		 */
		if (isApiRunning(apiEtc)) {
			return;
		}
		// A call made while an earlier request is running is dropped silently, while an offline
		// call shows a toast.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error_0);
			return;
		}
		/* 単純に確認のみのもの */
		ApiParams p = new ApiParams(this, 791, 791);
		apiEtc = new ApiEtc(new ApiCallback() {
			@SuppressWarnings("unused")
			@Override
			public void callback(int statusCode, int requestCode, Object _obj) {
				// A null result means no data came back, and the user only gets a toast.
				if (_obj == null) {
					showToast(R.string.network_error);
					return;
				} else {
					if (_obj instanceof AgreementPolicyData) {
						AgreementPolicyData apData = (AgreementPolicyData) _obj;
						try {
							/*
							 * ログイン画面・アカウント作成画面からは
							 * 最新版に同意済みかを確認する. */
							boolean needCheck = false;
							// Modes 0 and 1 show the dialog only when
							// Util.checkUserAgreementPolicy reports that the server's ag_ver and
							// pp_ver for checkType are not yet agreed. Every other mode always
							// shows it, and when no dialog is needed the listener is called at
							// once.
							if(fromMode==0||fromMode==1){
								String agVersion = apData.ag_ver;
								String ppVersion = apData.pp_ver;
								String agVersionDB = CommonPrefs.getAgreementVersion();
								String ppVersionDB = CommonPrefs.getPrivacyPolicyVersion();
								boolean check = Util.checkUserAgreementPolicy(agVersion, ppVersion, checkType);
								if(!check){
									// 最新版じゃない場合にDialogに行く;
									needCheck = true;
								}
							} else {
								// それ以外の画面からは常にDialogを表示する
								needCheck = true;
							}

							if (needCheck) {
								agreementDialog = new AgreementPolicyDialog(BaseActivity.this, apData, listener, fromMode, checkType);
								agreementDialog.show();
							} else {
								// 同意済みの場合リスナーに移る。
								listener.onAgreementChecked();
							}
						} catch (Exception e) {
							// Any exception while handling the data shows an error carrying code
							// 791 and finishes this screen once it is closed.
							showMessageAndClose(getString(R.string.dialog_title_info),
									getString(R.string.error_get_data) + "\n"
											+ String.format(getString(R.string.error_code),
											String.valueOf(791)));
							return;
						}
					} else if (_obj instanceof ErrorData) {
						// Server errors become a toast with the message and its formatted code.
						ErrorData ed = (ErrorData) _obj;
						showToast(ed.getMessage() + "\n" + String.format(getString(R.string.error_code), String.valueOf(ed.getCode())));
					}
				}
			}
		}, p);
		apiEtc.execute();
	}

	/**
	 * Same as goSettingBrowser(t, u), plus a PREVIEW_MODE boolean extra.
	 */
	public void goSettingBrowser(String t,String u,boolean previewMode){
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("WEBVIEW_TITLE", t);
		intent.putExtra("WEBVIEW_URL", u);
		intent.putExtra("PREVIEW_MODE", previewMode);
		startActivity(intent);
	}

	public void searchBeacon(){
		/*  NOP.*/
	}
	/**
	 * Acts only when neither a message dialog nor the agreement dialog is showing. ("1","0") shows
	 * the failure notice and stores state "0"; ("1","2") shows completion with the OK button
	 * hidden and stores "2"; ("0","0") shows the setup prompt only once. Other pairs do nothing,
	 * and both arguments must be non-null.
	 */
	public void checkMailaddressConfirm(String notification_flag, String confirm_state) {
		if (isMessageDialogShowing()) return;
		if (agreementDialog != null && agreementDialog.isShowing()) return;

		/*
		 * 通知フラグ=1のとき
		 * 認証失敗・認証完了を通知
		 */
		if (notification_flag.equals("1") && confirm_state.equals("0")) {
			//認証失敗
			mDialog = new MessageDialog(this,
					getString(R.string.dialog_title_info),
					getString(R.string.mail_setting_failed), true);
			Button btn1 = mDialog.findViewById(R.id.d_close_btn);
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mDialog.dismiss();
				}
			});

			Button btn2 = mDialog.findViewById(R.id.d_ok_btn);
			// OK is relabelled as the setup action, which opens the mail-address registration
			// screen.
			btn2.setText(R.string.set_on);
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mDialog.dismiss();
					goMailaddressSetting();
				}
			});
			CommonPrefs.setMailaddressSettingsState("0");
			mDialog.show();
		} else if(notification_flag.equals("1") && confirm_state.equals("2")) {
			mDialog = new MessageDialog(this,
					getString(R.string.dialog_title_info),
					getString(R.string.mail_setting_complete), true);
			Button btn1 = mDialog.findViewById(R.id.d_close_btn);
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mDialog.dismiss();
				}
			});

			Button btn2 = mDialog.findViewById(R.id.d_ok_btn);
			btn2.setVisibility(View.GONE);
			CommonPrefs.setMailaddressSettingsState("2");
			mDialog.show();
		}

		/*
		 * 通知フラグ=0のとき
		 * 初回のみ通知
		 */

		else if(notification_flag.equals("0") && confirm_state.equals("0")) {
			if (!CommonPrefs.isMailaddressConfirm()) {
				// 未認証
				mDialog = new MessageDialog(this,
						getString(R.string.dialog_title_info),
						getString(R.string.mailaddress_text_1), true);
				Button btn1 = mDialog.findViewById(R.id.d_close_btn);
				btn1.setText(R.string.later);
				btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mDialog.dismiss();
					}
				});

				Button btn2 = mDialog.findViewById(R.id.d_ok_btn);
				btn2.setText(R.string.set_on);
				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mDialog.dismiss();
						goMailaddressSetting();
					}
				});
				CommonPrefs.setMailaddressSettingsState("0");
				mDialog.show();
				// The prompt is marked as seen right after it is shown, so later ("0","0") calls
				// skip it whichever button is pressed.
				CommonPrefs.setMailaddressConfirm(true);
			}
		}
	}
	/**
	 * OK, relabelled with the home title, closes every registered screen and returns to
	 * NewMainActivity.
	 */
	public void backToHomeConfirm(){
		if (isMessageDialogShowing()) {
			return;
		}
		mDialog = new MessageDialog(this,
				getString(R.string.dialog_title_confirm),
				getString(R.string.back_to_home), true);
		Button btn2 = mDialog.findViewById(R.id.d_ok_btn);
		btn2.setText(R.string.menu_title_home);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				backToHome();
			}
		});
		mDialog.show();
	}
	public void backToHome(){
		// The finish broadcast goes out before home starts, so registered screens close; CLEAR_TOP
		// then removes screens above an existing home instance.
		finishBroadcast();
		Intent intent=new Intent(this,NewMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	private void goMailaddressSetting() {
		Intent intent = new Intent(this, RegisterMailaddressActivity.class);
		// Opens registration with CLEAR_TOP and NEW_TASK without finishing this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**** END. Agreement and Policy. ****/

	@Override
	protected void onDestroy(){
		// Removes both local receivers before the activity goes away, so they do not outlive it.
		unregisterReceiver();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void checkPermission(String _permission, PermissionListener listener) {
		// The permission and listener are stored before asking, because onRequestPermissionsResult
		// answers through this listener. A permission already granted calls it at once with true.
		this.checkingPermission = _permission;
		this.permissionListener = listener;

		int permissionCheck = ActivityCompat.checkSelfPermission(this, _permission);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			// 許可済みの場合
			permissionListener.permissionResult(true);
		} else {
			// 未許可の場合は要求する
			requestPermission();
		}
	}

	/**
	 * Storage permissions used below API 33, returned by permissions().
	 */
	public static String[] storage_permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE};

	/**
	 * Set used from API 33 on: the three media read permissions plus camera.
	 */
	public static String[] storage_permissions_33 = {
			Manifest.permission.READ_MEDIA_IMAGES,
			Manifest.permission.READ_MEDIA_AUDIO,
			Manifest.permission.READ_MEDIA_VIDEO,
			Manifest.permission.CAMERA};

	private PermissionListener permissionListener;
	private String checkingPermission = "";
	/**
	 * Request code matched in onRequestPermissionsResult; results with other codes only go to
	 * super.
	 */
	private final int REQUEST_PERMISSION = 1000;

	/**
	 * Picks the permission list by the runtime SDK level, so callers need no version check of
	 * their own.
	 */
	public static String[] permissions(){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
			return storage_permissions_33;
		}else{
			return storage_permissions;
		}
	}

	/**
	 * Gets true when the permission is held or was granted, false otherwise.
	 */
	public interface PermissionListener {
		void permissionResult(boolean resultOK);
	}

	/**
	 * On API 33 and above, a storage check (never granted there) requests the fixed media and
	 * camera set instead of checkingPermission. The result checks only grantResults[0], which is
	 * READ_MEDIA_IMAGES there.
	 */
	private void requestPermission() {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(checkingPermission)) {
			ActivityCompat.requestPermissions(this, storage_permissions_33, REQUEST_PERMISSION);
		}else {
			ActivityCompat.requestPermissions(this, new String[]{checkingPermission}, REQUEST_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The listener answered is the one stored by the latest checkPermission call, so
		// overlapping checks all reply to the last caller.
		if (requestCode == REQUEST_PERMISSION) {
			// 許可された（要求が中断された場合は結果が空）
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				permissionListener.permissionResult(true);
			} else {
				permissionListener.permissionResult(false);
			}
		}
	}
}
