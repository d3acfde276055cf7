/*
 * Shows a login dialog with a cloud checkbox whose state the caller reads through isCloudCheck.
 * The constructor sets up the window, finds the checkbox, wires the close button to dismiss the
 * dialog, and keeps the soft keyboard visible.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import jp.co.fenrator.smartplate.R;

/**
 * ログインダイアログ
 */
public class LoginDialog extends BaseDialog {

    /**
     * Public and assigned in findViews, so it stays null until the constructor has called
     * findViews.
     */
    public CheckBox cloudCb;

    /**
     * クラウドチェック状態
     * @return
     */
    public boolean isCloudCheck() {
        return cloudCb.isChecked();
    }

    /**
     * コンストラクタ
     * @param context
     */
    public LoginDialog(Context context) {
        super(context, R.style.Theme_CustomDialog3, "");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        setCanceledOnTouchOutside(false);
        setWindowSize(context);
        findViews();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * ビュー検索
     */
    private void findViews() {
        cloudCb = (CheckBox) findViewById(R.id.cloud_cb);
        this.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
