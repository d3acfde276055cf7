/*
 * Lets the user rename the account's management name. The field is prefilled from CommonPrefs, and
 * the change button sends the entered text to the account API with request code 590. Validation in
 * inputCheck gates updateUserInfo, which does not start while offline or while the request held in
 * apiAccount is still in flight. A zero status shows a completion dialog and stores the field's
 * text through setAccountManagementName. Other statuses show a failure dialog and keep the stored
 * name.
 */
package jp.co.fenrator.smartplate.account;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiAccount;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.AccountData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;

public class ChangeUserNameActivity extends BaseCustomActivity implements View.OnClickListener {

    /*===================================================
     * Fields
     *====================================================*/
    private EditText accountNameEt;
    /**
     * Kept so that isApiRunning can ignore new taps until this request finishes; each send
     * replaces it.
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
        setContentView(R.layout.account_change_user_name);
        // Runs after setContentView, since it looks up views in the inflated layout and writes the
        // stored name into the field.
        findViews();
        setBroadcast();
        SmartPlateApp.sendGAScreen(this,getString(R.string.screen_change_user_name));

    }

    /*===================================================
     * Findview
     *====================================================*/
    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ButtonRectangle changeBt = findViewById(R.id.change_bt);
        changeBt.setRippleSpeed(100f);
        changeBt.setOnClickListener(this);


        accountNameEt = findViewById(R.id.account_name_et);
        progressAndResultLay = findViewById(R.id.progress_and_result_lay);
        String account =  CommonPrefs.getAccountManagementName();
        // The stored name appears in the field, so an unedited tap sends it back unchanged.
        accountNameEt.setText(account);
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
        String accountName = TextUtil.getEditTextToString(accountNameEt);
        // Only blank input is rejected, with a toast; any non-blank text is sent as is.
        if (TextUtil.stringIsNullOrBlank(accountName)) {
            showToast(R.string.profile_change_pass_error_1);
            return;
        }
        updateUserInfo(accountName);
    }


    /*===================================================
     * UpdateUserInfo
     *====================================================*/
    private void updateUserInfo(String accountName) {
        // When offline, a toast is shown and neither the progress layout nor a request is started.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showToast(R.string.network_error);
            return;
        }
        if (isApiRunning(apiAccount)){
            return;
        }
        showProgressAndResultLay();
        ApiAccount.ApiAccountParams params = new ApiAccount.ApiAccountParams();
        // The same setDataEditUserInfo setter that ChangeProjectNameActivity uses. Here only the
        // request code 590 and the preference updated on success set this flow apart.
        params.setDataEditUserInfo(accountName);
        // 590 appears both as the request code and again before params, and the callback filters
        // on it. Changing one value without the other leaves every response unhandled.
        apiAccount = new ApiAccount(this, 590, new ApiCallback() {
            @Override
            public void callback(int statusCode, int requestCode, Object object) {
                if (requestCode == 590) {
                    if (object == null) {
                        showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.error_get_data));
                    } else {
                        if (object instanceof AccountData) {
                            AccountData accountData = (AccountData) object;
                            String resultCode;
                            try {
                                // A null status throws here. The catch shows the generic error and
                                // returns before showMainLay.
                                resultCode = Integer.toString(accountData.status.getCode());
                                // The status is turned into text before comparing. For example, 0
                                // becomes "0", shows edit_complete and saves the name; 5 becomes
                                // "5" and shows edit_failed.
                                if ("0".equals(resultCode)){
                                    showResultDialog(getString(R.string.dialog_title_info), getString(R.string.edit_complete));
                                    // The value stored is the field's text when the response
                                    // arrives, and it is written after the dialog opens.
                                    CommonPrefs.setAccountManagementName(TextUtil.getEditTextToString(accountNameEt));
                                }else {
                                    showResultDialog(getString(R.string.dialog_title_info), getString(R.string.edit_failed));
                                }
                            } catch (NullPointerException e) {
                                showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.error_get_data));
                                return;
                            }
                        } else if (object instanceof ErrorData) {
                            showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.error_get_data));
                        }
                    }
                }
                showMainLay();
            }
        }, 590, params);
        apiAccount.execute();
    }

    /**
     * Delegates to the base showMessage for both outcomes.
     */
    private void showResultDialog(String title, String msg) {
        showMessage(title, msg);
    }

    /*======================================
     * Options Menu
     *======================================*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true still creates the empty menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the screen. The method returns true for every item.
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
        // Foreground NFC dispatch is set up only when the device has an adapter.
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
        String readData = TempData.readData;
        String readUid = TempData.readUid;
        // The stored tag data and UID are reset to empty only when both are non-blank, so a
        // pending read is dropped on this screen.
        if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
            TempData.readData = "";
            TempData.readUid = "";
        }
    }

}
