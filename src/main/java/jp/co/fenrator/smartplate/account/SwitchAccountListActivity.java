/*
 * Shows the saved cloud ("cf") and in-app ("sp") accounts, switches the signed-in user to one of
 * them, and exports or imports the saved account list under a file key. A row tap or the login
 * dialog fills the shared fields app, switchUserId, switchUserPassword and switchLoginType, then
 * starts an ApiAccount request: 570 for "cf", 580 otherwise. callback() reads the result, wipes
 * local data through reset() and opens the next screen. Export and import run through ApiSync with
 * codes 840 and 830, using the filekey field set by the file-key dialog. Failures open an error
 * dialog whose retry button repeats the same kind of action.
 */
package jp.co.fenrator.smartplate.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.commonsware.cwac.merge.MergeAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiAccount;
import jp.co.fenrator.smartplate.api.ApiAccount.ApiAccountParams;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiSync;
import jp.co.fenrator.smartplate.api.ApiSync.ApiSyncParams;
import jp.co.fenrator.smartplate.base.model.AccountData;
import jp.co.fenrator.smartplate.base.model.AccountImpExpData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.StatusData;
import jp.co.fenrator.smartplate.base.model.SwitchAccountData;
import jp.co.fenrator.smartplate.common.BitmapUtil;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.EncryptionUtil;
import jp.co.fenrator.smartplate.common.Localfiles;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.database.Dao;
import jp.co.fenrator.smartplate.dialog.InputFilekeyDialog;
import jp.co.fenrator.smartplate.dialog.LoginDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.init.GetDataActivity;

/**
 * スイッチアカウントリストアクティビティ
 */
public class SwitchAccountListActivity extends BaseCustomActivity implements OnClickListener, ApiCallback {

    /** ローカルのアカウントリスト */
    private List<SwitchAccountData> appAccountDataList = new ArrayList<SwitchAccountData>();
    /** クラウドアカウントリスト */
    private List<SwitchAccountData> cloudAccountDataList = new ArrayList<SwitchAccountData>();

    /** リストビュー */
    private ListView accountLv;
    /** プログレスバー */
    private ProgressBar loginPb;

    /** スイッチアカウントアダプター */
    private SwitchAccountListAdapter switchAccountListAdapater;
    /** マージアダプター */
    private MergeAdapter mergeAdapter;

    /** アカウントAPI */
    private ApiAccount apiAccount;

    /**
     * Rebound each time showLoginDialog builds a new dialog; inputCheck reads them, so check() can
     * only run after showLoginDialog has set them.
     */
    private EditText idEt;
    private EditText passEt;

    /** ユーザID */
    private String switchUserId;
    /** ユーザパスワード */
    private String switchUserPassword;
    /** アプリ（"sp"：スマプレ＠、"cf"：クラウド＠）*/
    private String app;
    /** ログインタイプ（アプリ＠のみ） */
    private String switchLoginType;
    /** 選択したスイッチアカウント */
    private SwitchAccountData switchAccountData;
    /** ログインダイアログ */
    private LoginDialog lDlg;

    /**
     * Kept so isApiRunning can drop a second export or import started while one is still in
     * flight.
     */
    private ApiSync apiSync;
    /** インポート・エクスポートダイアログ */
    private InputFilekeyDialog ifDlg;
    /** 各種インポート・エクスポート時のファイルキー */
    private String filekey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before createList, since createList sets the adapter and click
        // listener on accountLv.
        startUp();
        setPending();
        setContentView(R.layout.switch_account_list);
        findViews();
        createList();
        setBroadcast();

        // GA用にスクリーン名を送信
        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_switch_account));
    }

    /**
     * リスト作成
     */
    private void createList() {
        // A new MergeAdapter on every call lets deleteAccount and a successful import rerun
        // createList without duplicating sections.
        mergeAdapter = new MergeAdapter();
        // クラウドアカウント
        cloudAccountDataList = Util.getAccountList();
        // A section and its title row are added only for a non-empty list. Cloud accounts come
        // first, then app accounts, and if both are empty the list shows nothing.
        if(cloudAccountDataList != null && cloudAccountDataList.size() > 0) {
            View v = getLayoutInflater().inflate(R.layout.switch_account_title_lay, null);
            TextView titleTextView = (TextView) v.findViewById(R.id.switch_account_title_tv);
            titleTextView.setText(R.string.cloud_account);
            mergeAdapter.addView(v);
            switchAccountListAdapater = new SwitchAccountListAdapter(this, 0, cloudAccountDataList);
            mergeAdapter.addAdapter(switchAccountListAdapater);
        }
        // ローカル（アプリ）アカウント
        appAccountDataList = Util.getAppAccountList();
        if(appAccountDataList != null && appAccountDataList.size() > 0) {
            View v = getLayoutInflater().inflate(R.layout.switch_account_title_lay, null);
            TextView titleTextView = (TextView) v.findViewById(R.id.switch_account_title_tv);
            titleTextView.setText(R.string.app_account);
            mergeAdapter.addView(v);
            // Overwrites the field set for the cloud section, so after this the field refers only
            // to the last section's adapter.
            switchAccountListAdapater = new SwitchAccountListAdapter(this, 0, appAccountDataList);
            mergeAdapter.addAdapter(switchAccountListAdapater);
        }
        accountLv.setAdapter(mergeAdapter);
        accountLv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
                SwitchAccountData switchAccountData = (SwitchAccountData) parent.getAdapter().getItem(position);
                app = switchAccountData.app;
                // Both types copy id and password. Only "sp" copies loginType, so a cloud row
                // leaves switchLoginType as it was, but the 570 path never reads it.
                if("cf".equals(app)) {
                    switchUserId = switchAccountData.userId;
                    switchUserPassword = switchAccountData.password;
                } else if("sp".equals(app)) {
                    switchUserId = switchAccountData.userId;
                    switchUserPassword = switchAccountData.password;
                    switchLoginType = switchAccountData.loginType;
                }
                SwitchAccountListActivity.this.switchAccountData = switchAccountData;
                // This path sends the saved password as stored; only passwords typed into the
                // login dialog are hashed, in check().
                switchAccountConfirm();
            }
        });
    }

    /**
     * ログインダイアログを表示
     * @param restoreState 状態を復元する場合はtrue、しない場合はfalseを指定
     */
    private void showLoginDialog(boolean restoreState) {
        // A new dialog is built on each call, so handlers and field bindings always refer to the
        // current one.
        lDlg = new LoginDialog(this);
        idEt = (EditText) lDlg.findViewById(R.id.id_et);
        passEt = (EditText) lDlg.findViewById(R.id.pass_et);

        // true is used by the error dialog's retry: the id and the cloud checkbox are refilled
        // from the last attempt, but the password field is not, so it must be typed again. false
        // clears the previous target.
        if(restoreState) {
            idEt.setText(switchUserId);
            if("cf".equals(app)) {
                lDlg.cloudCb.setChecked(true);
            } else if("sp".equals(app)) {
                lDlg.cloudCb.setChecked(false);
            }
        } else {
            switchUserId = "";
            switchUserPassword = "";
            app = "";
        }
        ButtonRectangle loginBt = (ButtonRectangle) lDlg.findViewById(R.id.login_bt);
        loginBt.setRippleSpeed(100f);
        loginBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The main button takes the target from the checkbox. Choosing "sp" also forces
                // loginType "0" (plain id login), so the SNS branches in callback are not reached
                // from this dialog.
                if(lDlg.isCloudCheck()) {
                    app = "cf";
                } else {
                    app = "sp";
                    switchLoginType = String.valueOf(0);
                }
                check();
            }
        });

        View appLoginBt = lDlg.findViewById(R.id.login_app_bt);
        appLoginBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                app = "sp";
                switchLoginType = String.valueOf(0);
                check();
            }
        });

        View cloudLoginBt = lDlg.findViewById(R.id.login_cloud_bt);
        cloudLoginBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                app = "cf";
                check();
            }
        });
        lDlg.show();
    }

    /**
     * 入力チェック
     */
    private void check() {
        // inputCheck copies the raw input into the fields. The password is then replaced by its
        // digest from EncryptionUtil("SHA", ...) before the request, so callback later saves the
        // hashed value.
        if(inputCheck()) {
            if(lDlg != null && lDlg.isShowing()) {
                lDlg.dismiss();
            }
            EncryptionUtil eu = new EncryptionUtil("SHA", switchUserPassword);
            switchUserPassword = eu.getResult();

            // Any app value other than "cf" goes to the in-app route.
            if("cf".equals(app)) {
                switchAccountSpc();
            } else {
                switchAccountSpa();
            }
        }
    }

    /**
     * 入力値チェック
     * @return エラーがある場合はfalse、無い場合はtrue
     */
    private boolean inputCheck() {
        String id = TextUtil.getEditTextToString(idEt);
        String pass = TextUtil.getEditTextToString(passEt);
        // IDまたはパスワードが空の場合は処理を中止
        if(TextUtil.stringIsNullOrBlank(id) || TextUtil.stringIsNullOrBlank(pass)) {
            showToast(R.string.login_error_body_1);
            return false;
        } else {
            switchUserId = id;
            switchUserPassword = pass;
        }
        return true;
    }

    /**
     * アカウント切替の確認ダイアログ表示
     */
    private void switchAccountConfirm() {
        // Ignores the tap while another message dialog is up, so confirmations never stack.
        if(isMessageDialogShowing()){
            return;
        }
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
                getString(R.string.switch_user_confirm), true);
        Button okBtn = (Button)mDialog.findViewById(R.id.d_ok_btn);
        okBtn.setText(R.string.login);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Uses the app value the row tap has just set.
                if("cf".equals(app)) {// クラウド＠
                    switchAccountSpc();
                } else { // スマプレ＠（アプリ内アカウント）
                    switchAccountSpa();
                }
            }
        });
        mDialog.show();
    }

    /**
     * スマートプレートの場合の処理
     */
    public void switchAccountSpa() {
        // Checks the network first, then returns silently if an account request is already
        // running, so double taps send only one request. The progress bar stays visible until
        // callback hides it.
        if(!NetworkUtil.isNetworkConnected(this)) {
            showErrorDialog(getString(R.string.network_error), "100");
            return;
        }
        if(isApiRunning(apiAccount)) {
            return;
        }
        loginPb.setVisibility(View.VISIBLE);
        ApiAccountParams params = new ApiAccountParams();
        params.setDataSwitchApp(switchUserId, switchUserPassword, switchLoginType);
        // 580 serves as both request codes; callback branches on it.
        apiAccount = new ApiAccount(this, 580, this, 580, params);
        apiAccount.execute();
    }
    /**
     * クラウドの場合の処理
     */
    public void switchAccountSpc() {
        if(!NetworkUtil.isNetworkConnected(this)) {
            showErrorDialog(getString(R.string.network_error), "100");
            return;
        }
        if(isApiRunning(apiAccount)) {
            return;
        }
        loginPb.setVisibility(View.VISIBLE);
        ApiAccountParams params = new ApiAccountParams();
        params.setDataSwitch(switchUserId, switchUserPassword);
        // 570 serves as both request codes; callback branches on it.
        apiAccount = new ApiAccount(this, 570, this, 570, params);
        apiAccount.execute();
    }

    /**
     * アカウント削除
     * @param data スイッチアカウント
     */
    public void deleteAccount(final SwitchAccountData data){

        // If a dialog is already open, this tap only closes it, and a second tap is needed to get
        // the delete confirmation.
        if(isMessageDialogShowing()){
            dismissMessageDialog();
            return;
        }
        // 選択アカウントを削除
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
                getString(R.string.delete_confirm), true);
        Button closeBtn = (Button)mDialog.findViewById(R.id.d_close_btn);
        closeBtn.setText(R.string.close);
        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismissMessageDialog();
            }
        });
        Button okBtn = (Button) mDialog.findViewById(R.id.d_ok_btn);
        okBtn.setText(R.string.delete);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMessageDialog();
                // Deletes through the Util call matching the account type, then rebuilds the whole
                // list from Util's lists.
                if("cf".equals(data.app)) {
                    Util.deleteAccount(data.userId, data.password);
                } else if("sp".equals(data.app)) {
                    Util.deleteAppAccount(data.userId, data.password, data.loginType);
                }
                // リスト再生成
                createList();
            }
        });
        mDialog.show();
    }


    /* (非 Javadoc)
     * @see jp.co.fenrator.smartplate.
     * 				api.ApiCallback#callback(int, int, java.lang.Object)
     */
    @Override
    public void callback(int statusCode, int requestCode, Object data) {
        // Hidden first, so every branch, including the early returns, ends with the bar gone.
        loginPb.setVisibility(View.GONE);
        if(requestCode == 570) {// クラウド＠
            // A null result is treated as a network failure with code "100"; the dialog's retry
            // reopens the login dialog in restore mode.
            if(data == null) {
                showErrorDialog(getString(R.string.network_error), "100");
                return;
            } else if(data instanceof AccountData) {
                AccountData accountData = (AccountData) data;
                // The status is turned into text and compared with "0". For example, status 5
                // shows the login-failed message with "(5)".
                String code = Integer.toString(accountData.status.getCode());
                if("0".equals(code)) {// 正常
                    // Local data is wiped before leaving, so nothing from the previous user
                    // reaches NewMainActivity.
                    reset();
                    goMain();
                } else {
                    showErrorDialog(getString(R.string.error_msg_login_failed), code);
                }
            } else if(data instanceof ErrorData) {
                // エラーの場合
                ErrorData errorData = (ErrorData) data;
                showErrorDialog(errorData.getMessage(), Integer.toString(errorData.getCode()));
            }
        } else if(requestCode == 580) {// スマートプレート＠
            if(data == null) {
                showErrorDialog(getString(R.string.network_error), "100");
                return;
            } else if(data instanceof AccountData) {
                AccountData accountData = (AccountData) data;
                String code = Integer.toString(accountData.status.getCode());
                if("0".equals(code)) {// 正常
                    reset();// DBをクリア
                    // Types "1" and "2" can only come from a tapped row, so switchAccountData is
                    // that row here. "1" stores the display name; "2" stores it plus the icon URL.
                    if(String.valueOf(1).equals(switchLoginType)) {// Facebook
                        CommonPrefs.setSnsProfileName(switchAccountData.dispName);
                    } else if(String.valueOf(2).equals(switchLoginType)){ // Twitter
                        CommonPrefs.setSnsProfileName(switchAccountData.dispName);
                        CommonPrefs.setSnsProfileImageUrl(switchAccountData.twitterIconUrl);
                    }
                    // Stores the password as sent, which is hashed when it came from the login
                    // dialog.
                    Util.saveAccountListApp(switchUserId, switchUserPassword);
                    // The server's converted flag decides the next screen.
                    goMainApp(accountData.converted);
                } else {
                    showErrorDialog(getString(R.string.error_msg_login_failed), code);
                }
            } else if(data instanceof ErrorData) {
                // エラーの場合
                ErrorData errorData = (ErrorData) data;
                showErrorDialog(errorData.getMessage(), Integer.toString(errorData.getCode()));
            }
        } else if(requestCode == 840) {// エクスポート
            // viewMode is passed on so the error dialog's retry repeats the export rather than an
            // import.
            int viewMode = InputFilekeyDialog.MODE_EXPORT;
            if(data == null) {
                showErrorDialog(getString(R.string.network_error), "100", viewMode);
                return;
            } else if(data instanceof StatusData) {// 正常終了
                StatusData status = (StatusData) data;
                String code = Integer.toString(status.getCode());
                if("0".equals(code)) {// 正常
                    showToast(R.string.exported);
                } else {
                    showErrorDialog(getString(R.string.export_failed), code, viewMode);
                }
            } else if(data instanceof ErrorData) {// エラーの場合
                ErrorData errorData = (ErrorData) data;
                showErrorDialog(errorData.getMessage(), Integer.toString(errorData.getCode()), viewMode);
            }
        } else if(requestCode == 830) {// インポート
            int viewMode = InputFilekeyDialog.MODE_IMPORT;
            if(data == null) {
                showErrorDialog(getString(R.string.network_error), "100", viewMode);
                return;
            } else if(data instanceof StatusData) {// 正常終了
                StatusData status = (StatusData) data;
                String code = Integer.toString(status.getCode());
                if("0".equals(code)) {// 正常
                    showToast(R.string.imported);
                    // The imported accounts are shown by rebuilding the list.
                    createList();
                } else {
                    showErrorDialog(getString(R.string.import_failed), code, viewMode);
                }
            } else if(data instanceof ErrorData) {// エラーの場合
                ErrorData errorData = (ErrorData) data;
                showErrorDialog(errorData.getMessage(), Integer.toString(errorData.getCode()), viewMode);
            }
        }
        loginPb.setVisibility(View.GONE);
    }

    /**
     * リセット
     */
    private void reset() {
        // Clears the database, cached images and local files, stops the broadcast, signs out of
        // both SNS, then turns off the three display states.
        Dao.delete_ALL(); // SQLiteデータを削除
        BitmapUtil.deleteLocalFileAll(SwitchAccountListActivity.this); // ローカルの画像を削除
        Localfiles.deleteAllLocalFile(SwitchAccountListActivity.this);
        finishBroadcast();
        // ログアウト時、特有処理
        fbLogout();
        twLogout();
        // 各種ステータスをリセット
        CommonPrefs.setTilesState(false);
        CommonPrefs.setRandomState(false);
        CommonPrefs.setRotationState(false);
    }

    /**
     * ログイン画面からメイン画面への遷移
     */
    private void goMain() {
        Intent goMainIntent = new Intent(SwitchAccountListActivity.this, NewMainActivity.class);
        // NEW_TASK with CLEAR_TOP, plus finish(), keeps this screen off the back stack after
        // switching.
        goMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goMainIntent);
        finish();
    }
    /**
     * ログイン画面からメイン画面への遷移
     * @param converted データ変換による起動
     */
    private void goMainApp(int converted) {
        Intent goMainIntent;
        // Only converted == 1 goes straight to the main screen; any other value, such as 0, goes
        // to GetDataActivity first.
        if(1 == converted) {
            goMainIntent = new Intent(SwitchAccountListActivity.this, NewMainActivity.class);
        } else {
            goMainIntent = new Intent(SwitchAccountListActivity.this, GetDataActivity.class);
        }
        goMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goMainIntent);
        finish();
    }

    /**
     * エラーメッセージダイアログ表示
     * @param msg メッセージ
     * @param code エラーコード
     */
    private void showErrorDialog(String msg, String code){
        // The code follows the message in parentheses, e.g. "...(100)". Retry reopens the login
        // dialog with the last id and app filled in.
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
                msg + "(" + code + ")", true);
        Button closeBtn = (Button)mDialog.findViewById(R.id.d_close_btn);
        closeBtn.setText(R.string.close);
        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        Button okBtn = (Button)mDialog.findViewById(R.id.d_ok_btn);
        okBtn.setText(R.string.retry);
        okBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
                showLoginDialog(true);
            }
        });
        mDialog.show();
    }

    /**
     * エラーメッセージダイアログ表示
     * @param msg メッセージ
     * @param code エラーコード
     * @param viewMode viewMode
     */
    private void showErrorDialog(String msg, String code, final int viewMode){
        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
                msg + "(" + code + ")", true);
        Button closeBtn = (Button)mDialog.findViewById(R.id.d_close_btn);
        closeBtn.setText(R.string.close);
        closeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
        Button okBtn = (Button)mDialog.findViewById(R.id.d_ok_btn);
        okBtn.setText(R.string.retry);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDialog.dismiss();
                // Retry reuses the filekey field from the last accepted entry; any mode other than
                // export runs the import.
                if(viewMode == InputFilekeyDialog.MODE_EXPORT) {
                    exportAccount();
                } else {
                    importAccount();
                }
            }
        });
        mDialog.show();
    }

    /**
     * Required by OnClickListener; the buttons use their own anonymous listeners instead.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // -------------------------------------------------------------------------
    // private method
    // -------------------------------------------------------------------------

    /**
     * ビューを設定します.
     */
    private void findViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Must follow setSupportActionBar, otherwise getSupportActionBar() has no bar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        accountLv = (ListView) findViewById(android.R.id.list);
        loginPb = (ProgressBar) findViewById(R.id.login_pb);
    }
    // -------------------------------------------------------------------------
    // override method
    // -------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        CommonPrefs.getUserId();

        getMenuInflater().inflate(R.menu.menu_switch_account_new, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled here.
        switch (item.getItemId()) {

        case R.id.data_export: // エクスポート
            showInputFilekeyDialog(InputFilekeyDialog.MODE_EXPORT);
            break;

        case R.id.data_import: // インポート
            showInputFilekeyDialog(InputFilekeyDialog.MODE_IMPORT);
            break;

        case R.id.switch_account: // アカウント切替
            showLoginDialog(false);
            break;

        case android.R.id.home:
            finish();
            break;

        default :
                break;
        }
        return true;
    }
    /**
     * インポート・エクスポート時のファイルキー入力ダイアログを表示
     * @param viewMode viewMode
     */
    private void showInputFilekeyDialog(final int viewMode){
        // クラウドユーザの場合は説明メッセージを表示する
        if(Util.isCloudMode()) {
            showMessage(getString(R.string.dialog_title_info), getString(R.string.imp_exp_desc));
            return;
        }
        // An open file-key dialog is reused rather than stacked.
        if(ifDlg != null && ifDlg.isShowing()){
            return;
        }
        ifDlg = new InputFilekeyDialog(this, viewMode);
        View okBtn = ifDlg.findViewById(R.id.d_ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String filekey = ifDlg.getFilekey();
                // The key must be non-blank and at least 4 characters: "abc" is rejected, "abcd"
                // is accepted.
                if(TextUtil.stringIsNullOrBlank(filekey)){
                    showToast(R.string.error_input_filekey);
                    return;
                }else if(filekey.length() < 4){
                    showToast(R.string.error_input_filekey_4digits);
                    return;
                }
                // Kept in the field so exportAccount, importAccount and the error dialog's retry
                // can reuse it.
                SwitchAccountListActivity.this.filekey = filekey;

                if(viewMode == InputFilekeyDialog.MODE_EXPORT) {
                    exportAccount();
                } else if(viewMode == InputFilekeyDialog.MODE_IMPORT) {
                    importAccount();
                }
                // The dialog closes after the request starts; a failure then comes back through
                // callback.
                ifDlg.dismiss();
            }
        });
        ifDlg.show();
    }

    /**
     * エクスポートAPIを呼び出します
     */
    private void exportAccount(){
        String account = CommonPrefs.getAccountAppData();
        String mixiAccount = CommonPrefs.getAccountData();
        // Export stops only when both stored account strings are blank. Either one alone is
        // enough, and both go into one AccountImpExpData serialized to JSON by Gson.
        if(TextUtil.stringIsNullOrBlank(account)
                && TextUtil.stringIsNullOrBlank(mixiAccount)) {
            showToast(R.string.error_no_data);
            return;
        }
        // ネットワーク判定
        if(!NetworkUtil.isNetworkConnected(this)){
            showToast(R.string.network_error);
            return;
        }
        if(isApiRunning(apiSync)){
            return;
        }
        loginPb.setVisibility(View.VISIBLE);

        AccountImpExpData aiExData = new AccountImpExpData(account, mixiAccount);
        Gson gson = new Gson();
        String data = gson.toJson(aiExData);

        ApiSyncParams params = new ApiSyncParams();
        params.accountExport(data, filekey);
        apiSync = new ApiSync(this, 840, this, 840, params);
        apiSync.execute();
    }
    /**
     * インポートAPIを呼び出します
     */
    private void importAccount(){
        // ネットワーク判定
        if(!NetworkUtil.isNetworkConnected(this)){
            showToast(R.string.network_error);
            return;
        }
        if(isApiRunning(apiSync)){
            return;
        }
        loginPb.setVisibility(View.VISIBLE);
        ApiSyncParams params = new ApiSyncParams();
        // Import sends only the file key; callback rebuilds the list when it succeeds.
        params.accountImport(filekey);
        apiSync = new ApiSync(this, 830, this, 830, params);
        apiSync.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Foreground NFC dispatch uses the adapter, intent and filters held by the base activity.
        if(mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
        // Any pending value in TempData.readData is dropped whenever this screen resumes.
        if(! "".equals(TempData.readData)) {
            TempData.readData = "";
        }
    }
}
