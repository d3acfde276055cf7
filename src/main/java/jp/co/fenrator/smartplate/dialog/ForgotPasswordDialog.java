/*
 * Collects a user ID and an email address for password recovery. The constructor binds both text
 * fields in findViews and forces the soft keyboard open. The caller reads the typed values through
 * getUserId and getMailaddress, and the close button only dismisses the dialog.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

public class ForgotPasswordDialog extends BaseDialog{
	
	// ユーザID
	private EditText userIdEt;
	// メールアドレス
	private EditText mailaddressEt;
	
	/**
	 * ユーザIdを取得
	 * @return
	 */
	public String getUserId() {
		// Reads the field that findViews binds. The constructor always calls findViews, so the
		// field is set before any caller can reach this getter.
		return TextUtil.getEditTextToString(userIdEt);
	}

	/**
	 * メールアドレスを取得
	 * @return
	 */
	public String getMailaddress() {
		return TextUtil.getEditTextToString(mailaddressEt);
	}
	
	
	public ForgotPasswordDialog(Context context) {
		super(context, R.style.Theme_CustomDialog3, "");
		
		// ダイアログタイトルを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_forgot_password);
		setCanceledOnTouchOutside(false);
		setWindowSize(context);
		findViews();
		
		// SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the keyboard as soon as the window gets focus, so
		// the user can type without first tapping a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	
	/**
	 * 画面部品を取得
	 */
	private void findViews(){
		
		// xボタン
		View closeBtn = this.findViewById(R.id.d_close_btn);
		closeBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// ユーザID
		userIdEt = (EditText) findViewById(R.id.user_id_et);
		// メールアドレス
		mailaddressEt = (EditText)findViewById(R.id.mailaddress_et);
	}
}
