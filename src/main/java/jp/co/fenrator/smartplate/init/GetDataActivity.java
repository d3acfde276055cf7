/*
 * Startup screen that fetches initial data before opening the main screen. onCreate locks the
 * orientation (landscape on tablets, portrait otherwise), reads the launch extras and calls
 * getData. When offline, getData shows an error dialog; otherwise it runs an ApiSync request with
 * code 800. callback opens NewMainActivity for a StatusData with code 0, and turns a null or
 * ErrorData response into a dialog offering retry or close. Every error dialog also clears the
 * stored user token.
 */
package jp.co.fenrator.smartplate.init;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import jp.co.fenrator.smartplate.BaseActivity;
import jp.co.fenrator.smartplate.NewMainActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.api.ApiSync;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.StatusData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.dialog.MessageDialog;

public class GetDataActivity extends BaseActivity implements ApiCallback {

    private String shareUrl;
    private boolean signUpFlg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (isTabletMode()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        startUp();
        cancelNfc();

        setContentView(R.layout.init);
        getIntentInfo();
        getData();
    }

    private void getData() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            this.showErrorDialog(getString(R.string.network_error), "100");
            showMainLay();
            return;
        }

        // The value 800 is passed in both code positions, and callback switches on it as the
        // request code.
        ApiSync sync = new ApiSync(this, 800, this, 800, new ApiSync.ApiSyncParams());
        sync.execute();
    }

    /**
     * If a message dialog is already showing, this only dismisses it and returns without showing
     * the new message. Close finishes the activity, while retry dismisses the dialog and calls
     * getData again.
     */
    private void showErrorDialog(String message, final String code) {
        // Clears the stored token on each error path before anything is shown.
        CommonPrefs.setUserToken("");
        if (isMessageDialogShowing()) {
            dismissMessageDialog();
            return;
        }

        mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
                message + "\n" + getString(R.string.error_code, code), false);
        Button closeBt = (Button) mDialog.findViewById(R.id.d_close_btn);
        closeBt.setText(R.string.close);
        closeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMessageDialog();
                finish();
            }
        });
        Button okBt = (Button) mDialog.findViewById(R.id.d_ok_btn);
        okBt.setText(R.string.retry);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMessageDialog();
                getData();
            }
        });

        mDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            // フォアグラウンドでNFCをキャッチするように変更
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);
        }
    }

    private void getIntentInfo() {
        Intent intent = this.getIntent();
        Bundle b = intent.getExtras();
        if (b != null) {
            shareUrl = b.getString("SHARE_URL");
            signUpFlg = b.getBoolean("FROM_SIGN_UP");
        }

    }

    @Override
    public void callback(int statusCode, int requestCode, Object response) {
        switch (requestCode) {
            case 800:
                // A null response is treated as a network failure and reported with code "100".
                if (response == null) {
                    this.showErrorDialog(getString(R.string.network_error), "100");
                    return;
                }
                if (response instanceof StatusData) {
                    StatusData data = (StatusData) response;
                    // A StatusData with any code other than 0 neither navigates nor shows a
                    // dialog.
                    if (data.code == Integer.parseInt("0")) {
                        goMain();
                    }
                } else if (response instanceof ErrorData) {
                    ErrorData data = (ErrorData) response;
                    this.showErrorDialog(data.getMessage(), Integer.toString(data.getCode()));
                }
                break;
        }
    }

    /**
     * Finishing here removes this screen, so back from the main screen does not return to it.
     */
    private void goMain() {
        startActivity(new Intent(GetDataActivity.this, NewMainActivity.class));
        finish();
    }

}
