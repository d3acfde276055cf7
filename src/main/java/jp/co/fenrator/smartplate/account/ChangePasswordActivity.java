/*
 * Lets the user change their password. The change button runs local checks on three fields, then
 * sends the current, new and confirmation values to the account API and acts on the status code
 * that comes back. Validation in inputCheck gates changePassword, which does not start while
 * offline or while the request held in apiAccount is still running. On a zero status the new
 * password is hashed with SHA and saved both to preferences and to the account list. Status 307
 * goes to loginRequired. Any other code opens a dialog whose retry button reruns the whole
 * check-and-send path.
 */
package jp.co.fenrator.smartplate.account;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiAccount;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.ChangePasswordData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.EncryptionUtil;
import jp.co.fenrator.smartplate.common.ErrorMessage;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.Util;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

/**
 * Acts as its own click listener, so taps on the single change button are routed through onClick.
 */
public class ChangePasswordActivity extends BaseCustomActivity implements View.OnClickListener {

    /*===================================================
     * Fields
     *====================================================*/
    private EditText currentPasswordEt, newPasswordEt, newPasswordConfirmEt;

    /**
     * Holds the latest request so that isApiRunning can ignore further taps while it is in flight;
     * each new send replaces it.
     */
    private ApiAccount apiAccount;

    /*===================================================
     * Activity callback
     *===================================================*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startUp();
        setPending();
        setContentView(R.layout.account_change_password);
        // Must follow setContentView, because every findViewById call in findViews returns null
        // until the layout is inflated.
        findViews();
        setBroadcast();
        SmartPlateApp.sendGAScreen(this,getString(R.string.screen_change_password));
    }

    /*===================================================
     * Findview
     *====================================================*/
    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        // Registering the toolbar as the action bar is what lets getSupportActionBar return it on
        // the next line. It also makes the up arrow arrive in onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ButtonRectangle changeBt = findViewById(R.id.change_bt);
        changeBt.setRippleSpeed(100f);
        changeBt.setOnClickListener(this);

        currentPasswordEt = findViewById(R.id.current_password_et);
        newPasswordEt = findViewById(R.id.new_password_et);
        newPasswordConfirmEt = findViewById(R.id.new_password_confirm_et);
        // Inherited field, assigned here before any request can start, since changePassword and
        // its callback switch between the progress layout and the main layout.
        progressAndResultLay = findViewById(R.id.progress_and_result_lay);
    }

    /*===================================================
     * Onclick
     *====================================================*/
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.change_bt) {
            inputCheck();
        }
    }

    /*===================================================
     * InputCheck
     *====================================================*/
    private void inputCheck() {
        // Checks run in order (blank, then length, then match), and the first one that fails shows
        // its toast and stops.
        String currentPass = TextUtil.getEditTextToString(currentPasswordEt);
        String newPass = TextUtil.getEditTextToString(newPasswordEt);
        String newPassConfirm = TextUtil.getEditTextToString(newPasswordConfirmEt);
        if (TextUtil.stringIsNullOrBlank(currentPass) || TextUtil.stringIsNullOrBlank(newPass) || TextUtil.stringIsNullOrBlank(newPassConfirm)) {
            showToast(R.string.profile_change_pass_error_1);
            return;
        }
        // Only the two new values are length-checked, not the current password. For example "abc"
        // (3 characters) is rejected and "abcd" passes.
        if (newPass.length() < 4 || newPassConfirm.length() < 4) {
            showToast(R.string.error_password_length);
            return;
        }
        // String.equals is case-sensitive, so "Pass1" and "pass1" count as a mismatch.
        if (!newPass.equals(newPassConfirm)) {
            showToast(R.string.profile_change_pass_error_3);
            return;
        }
        changePassword(currentPass, newPass, newPassConfirm);
    }

    /*===================================================
     * ChangePassword
     *====================================================*/
    private void changePassword(String currentPass, String newPass, String newPassConfirm) {
        // The offline check comes first, so no progress layout appears for a request that cannot
        // be sent.
        if (!NetworkUtil.isNetworkConnected(ChangePasswordActivity.this)) {
            showToast(R.string.network_error);
            return;
        }
        // A tap while the previous request is still running is ignored without any message, which
        // keeps a double tap from sending two changes.
        if (isApiRunning(apiAccount)) {
            return;
        }
        showProgressAndResultLay();
        ApiAccount.ApiAccountParams params = new ApiAccount.ApiAccountParams();
        params.setDataChangePassword(currentPass, newPass, newPassConfirm);
        // 530 is passed both as the request code and again before params. The callback acts only
        // when requestCode equals 530, so the values must stay in step or every response reaches
        // nothing but showMainLay.
        apiAccount = new ApiAccount(this, 530, new ApiCallback() {
            @Override
            public void callback(int statusCode, int requestCode, Object object) {
                if (requestCode == 530) {
                    // A null result gets the generic error_get_data message.
                    if (object == null) {
                        showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.error_get_data));
                    } else {
                        if (object instanceof ChangePasswordData) {
                            ChangePasswordData changePasswordData = (ChangePasswordData) object;
                            String codeStr;
                            // A response with no status object throws here. The catch reports the
                            // generic error and returns, which also skips the showMainLay call at
                            // the end of the callback.
                            try {
                                // The numeric code is compared as text. A status of 0 becomes "0"
                                // and counts as success; 307 becomes "307" and goes to
                                // loginRequired.
                                codeStr = Integer.toString(changePasswordData.status.getCode());
                            } catch (NullPointerException e) {
                                showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.error_get_data));
                                return;
                            }
                            if ("0".equals(codeStr)) {
                                //Password change success
                                updateMyPassword();
                                showSucccessDialog();
                            } else if ("307".equals(codeStr)){
                                loginRequired();
                            }else {
                                //Password change error
                                showErrorDialog(ErrorMessage.get(ChangePasswordActivity.this,changePasswordData.status.getCode()), codeStr);
                            }
                        } else if (object instanceof ErrorData) {
                            // ErrorData gets the same generic message as a null result. An object
                            // of any other type produces no message and falls through to
                            // showMainLay.
                            showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.error_get_data));
                        }
                    }
                }
                showMainLay();
            }
        }, 530, params);
        apiAccount.execute();
    }

    /**
     * Reads the new-password field again when the response arrives and hashes it with SHA through
     * EncryptionUtil. The hash is saved in CommonPrefs and in the account list entry for the
     * stored user name.
     */
    private void updateMyPassword() {
        String newPass = TextUtil.getEditTextToString(newPasswordEt);
        //Encryption by SHA
        EncryptionUtil newPassEnc = new EncryptionUtil("SHA", newPass);
        String passEnc = newPassEnc.getResult();
        CommonPrefs.setUserPass(passEnc);
        Util.updateAccountListApp(CommonPrefs.getUserName(), passEnc);
    }

    private void showSucccessDialog() {
        showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.password_change_success));
    }

    /**
     * If a message dialog is already up, this call only dismisses it and shows nothing new.
     * Otherwise it builds a dialog with a close button and a retry button.
     */
    private void showErrorDialog(String msg, String code) {
        if (isMessageDialogShowing()) {
            dismissMessageDialog();
            return;
        } else {
            // The body is the mapped message, a newline, then the error_code string formatted with
            // the code. For example, code "101" puts its formatted line under the mapped text.
            mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), msg + "\n" + getString(R.string.error_code,code), true);
            Button cancelBt = mDialog.findViewById(R.id.d_close_btn);
            cancelBt.setText(R.string.close);
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            Button retryBt = mDialog.findViewById(R.id.d_ok_btn);
            retryBt.setText(R.string.retry);
            retryBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Retry dismisses the dialog first and then reruns inputCheck. The fields are
                    // therefore validated and read afresh, and a new request is sent with whatever
                    // they now hold.
                    inputCheck();
                }
            });
            mDialog.show();
        }
    }

    /*======================================
     * Options Menu
     *======================================*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar carries no items besides the up
        // arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow only finishes this screen. Every item, matched or not, is reported as
        // handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /*======================================
     * Pending
     *======================================*/
    @Override
    public void onResume() {
        super.onResume();
        // Foreground dispatch is enabled only on devices with an NFC adapter; it sends tag intents
        // to this activity while it is in front.
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
        String readData = TempData.readData;
        String readUid = TempData.readUid;
        // A pending tag read is cleared only when both its data and its UID are non-blank, so the
        // read is discarded on this screen instead of being handled.
        if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
            TempData.readData = "";
            TempData.readUid = "";
        }
    }
}
