/*
 * Registration screen. The sign-up button validates the three fields and sends an ApiAccount
 * request with code 510. callback saves the login data and moves on when the response is an
 * AccountData with status 0 and a non-blank token. Any other result clears the stored name and
 * token and shows a dialog whose retry calls signUp again. On success it opens
 * ContentRegistActivity when a share URL came in the intent, and NewMainActivity otherwise. Back
 * returns to LoginActivity, carrying the share URL.
 */
package jp.co.fenrator.smartplate.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiAccount;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.AccountData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.bookmark.ContentRegistActivity;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.EncryptionUtil;
import jp.co.fenrator.smartplate.common.ErrorMessage;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.dialog.AgreementPolicyDialog;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    /**
     * Set only from the SHARE_URL extra; it decides where goMain goes and is passed on by the back
     * key.
     */
    private String shareUrl;

    private EditText userIdEt;
    private EditText userPasswordEt;
    private EditText userPasswordConfirmEt;

    private ApiAccount apiAccount;

    /**
     * userId and pass are written only when inputCheck passes, and signUp, including its retry
     * from the error dialog, sends these values.
     */
    private String userId;
    private String pass;
    /**
     * Holds the token from a successful response until saveLoginParams stores it.
     */
    private String tokenStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        startUp();
        cancelNfc();

        getIntentInfo();
        setContentView(R.layout.sign_up);

        findViews();

        setBroadcast();

        SmartPlateApp.sendGAScreen(this, getString(R.string.screen_sign_up));
    }

    private void getIntentInfo() {
        Intent intent = this.getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            shareUrl = b.getString("SHARE_URL");
        }

    }

    private void findViews() {
        mainLay = (LinearLayout) findViewById(R.id.main_lay);
        progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);

        userIdEt = (EditText) findViewById(R.id.user_id_et);
        userPasswordEt = (EditText) findViewById(R.id.password_et);
        userPasswordConfirmEt = (EditText) findViewById(R.id.password_confirm_et);

        Button signUpBt = (Button) findViewById(R.id.sign_up_bt);
        signUpBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_up_bt:
                check();
                break;
            default:
                break;
        }
    }

    private void check() {
        if (inputCheck()) {
            signUp();
        }
    }

    /**
     * Checks in order and reports only the first failure: any blank field, then an id or password
     * under four characters, then a password that differs from its confirmation. For example, id
     * "abc" with password "abcd" fails the length check.
     */
    private boolean inputCheck() {
        boolean flg = true;

        String id = TextUtil.getEditTextToString(userIdEt);
        String pass = TextUtil.getEditTextToString(userPasswordEt);
        String passConfirm = TextUtil.getEditTextToString(userPasswordConfirmEt);

        if (TextUtil.stringIsNullOrBlank(id) || TextUtil.stringIsNullOrBlank(pass) || TextUtil.stringIsNullOrBlank(passConfirm)) {
            showErrorMessageDialog(getString(R.string.dialog_title_info), getString(R.string.error_body_input_1));
            flg = false;
        } else if (id.length() < 4 || pass.length() < 4) {
            showErrorMessageDialog(getString(R.string.dialog_title_info), getString(R.string.error_sign_up_input_check_1));
            flg = false;
        } else if (!pass.equals(passConfirm)) { // 新しいパスワードが一致しているかどうか確認
            showErrorMessageDialog(getString(R.string.dialog_title_info), getString(R.string.error_body_input_check_pass));
            flg = false;
        } else {
            this.userId = id;
            this.pass = pass;
        }

        return flg;
    }

    private void signUp() {
        // Skips the call while the previous request is still running, so repeated taps or retries
        // send one request at a time.
        if (isApiRunning(apiAccount)) {
            return;
        }
        // Offline, it shows a toast and the input layout instead of sending.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error_0);
            showMainLay();
            return;
        }

        ApiAccount.ApiAccountParams mParams = new ApiAccount.ApiAccountParams();
        mParams.setDataSignUp(userId, pass);
        apiAccount = new ApiAccount(this, 510, this, 510, mParams);
        apiAccount.execute();
    }

    private void showErrorMessageDialog(String title, String message) {
        // Same rule as the other dialog: when one is already showing, it is only dismissed.
        if (isMessageDialogRichShowing()) {
            dismissMessageDialogRich();
            return;
        }

        MessageDialogRich.DialogItem dialogItem = new MessageDialogRich.DialogItem(title, message, false, null, null, 0);
        // Both listener branches only dismiss, so a validation message never triggers a request.
        mDialogRich = new MessageDialogRich(this, dialogItem, new DialogListener() {
            @Override
            public void yes(int position) {
                dismissMessageDialogRich();
            }

            @Override
            public void no(int position) {
                dismissMessageDialogRich();
            }
        });
        mDialogRich.show();
    }

    @Override
    public void callback(int statusCode, int requestCode, Object response) {
        switch (requestCode) {
            case 510:
                // A null response is reported as a network error with code "100"; the early return
                // also skips showMainLay.
                if (response == null) {
                    this.showErrorDialog(getString(R.string.network_error), "100");
                    return;
                }
                if (response instanceof AccountData) {
                    AccountData data = (AccountData) response;
                    String code = Integer.toString(data.status.getCode());
                    // Success needs both status 0 and a non-blank token. For example, status 0
                    // with an empty token still clears the stored name and token and shows the
                    // server message.
                    if ("0".equals(code)) {
                        String token = data.token;
                        if (!TextUtil.stringIsNullOrBlank(token)) {
                            tokenStr = token;
                            saveLoginParams();
                            this.goMain();
                        } else {
                            //正常時だが、トークンが空の場合。エラー
                            CommonPrefs.setUserName("");
                            CommonPrefs.setUserToken("");
                            this.showErrorDialog(data.status.message, Integer.toString(data.status.code));
                        }
                    } else {
                        //正常時以外。エラー
                        CommonPrefs.setUserName("");
                        CommonPrefs.setUserToken("");
                        this.showErrorDialog(ErrorMessage.get(this, data.status.getCode()), code);
                    }
                } else if (response instanceof ErrorData) {
                    ErrorData data = (ErrorData) response;
                    this.showErrorDialog(data.getMessage(), Integer.toString(data.getCode()));
                }
                break;
        }

        // Runs after every non-null response, on success as well as on error.
        this.showMainLay();
    }

    /**
     * Stores the entered id as the user name, clears the user id, and saves the token and the app
     * value "sp". The password field is hashed with EncryptionUtil using "SHA", and that hash goes
     * both to the account list and to the stored password.
     */
    private void saveLoginParams() {
        CommonPrefs.setUserName(userId);
        CommonPrefs.setUserId("");
        CommonPrefs.setUserToken(tokenStr);

        CommonPrefs.setApp("sp");

        String inputPass = TextUtil.getEditTextToString(userPasswordEt);
        EncryptionUtil eu = new EncryptionUtil("SHA", inputPass);
        String passSha = eu.getResult();

        Util.saveAccountListApp(userId, passSha);

        CommonPrefs.setUserPass(passSha);
    }

    private void goMain() {
        Intent intent;

        if (!TextUtil.stringIsNullOrBlank(shareUrl)) {
            intent = new Intent(SignUpActivity.this, ContentRegistActivity.class);
            intent.putExtra("SHARE_URL", shareUrl);
        } else {
            intent = new Intent(SignUpActivity.this, NewMainActivity.class);
        }

        startActivity(intent);
        finish();
    }

    /**
     * The code is always numeric text, from Integer.toString or the literal "100", so parsing it
     * here succeeds. Yes retries signUp with the last validated id and password, and no returns to
     * the input layout.
     */
    private void showErrorDialog(String message, final String code) {
        if (isMessageDialogRichShowing()) {
            dismissMessageDialogRich();
            return;
        }

        MessageDialogRich.DialogItem dialogItem = new MessageDialogRich.DialogItem(getString(R.string.dialog_title_confirm),
                message + "\n" + getString(R.string.error_code, code), true,
                null, getString(R.string.close), Integer.parseInt(code));
        mDialogRich = new MessageDialogRich(this, dialogItem, new DialogListener() {
            @Override
            public void yes(int position) {
                signUp();
                dismissMessageDialogRich();
            }

            @Override
            public void no(int position) {
                showMainLay();
                dismissMessageDialogRich();
            }
        });
        mDialogRich.show();
    }

    /**
     * 規約同意ダイアログの結果を受け取ります．
     * 同意時はサインアップを行い、不同意時は画面を閉じます．
     */
    private AgreementPolicyDialog.OnAgreementOkListener oaoListener = new AgreementPolicyDialog.OnAgreementOkListener() {
        @Override
        public void onAgreementOk() {
            dismissAgreementDialog();
            signUp();
        }

        @Override
        public void onAgreementNo() {
            dismissAgreementDialog();
            finish();
        }

        @Override
        public void onAgreementChecked() {
            dismissAgreementDialog();
            signUp();
            return;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            // フォアグラウンドでNFCをキャッチするように変更
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("SHARE_URL", shareUrl);
                startActivity(intent);
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
