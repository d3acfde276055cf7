/*
 * Asks for the account password and shows the stored mail address only when the password matches.
 * The entered text is hashed with EncryptionUtil using "SHA" and URL-encoded as UTF-8. The result
 * is compared with the value from CommonPrefs.getUserPass, so that stored value must be in the
 * same hashed, encoded form. On a match the prompt views are hidden and the address from
 * CommonPrefs is shown in their place.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.EncryptionUtil;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;

/**
 * @brief パスワードを入力させて、現在のメールアドレスを表示するダイアログ.
 *
 */
public class ShowMailaddressDialog extends BaseDialog implements View.OnClickListener {

	private EditText passEt;
	private ButtonRectangle checkPassBt;

	public ShowMailaddressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_show_mailaddress);
		setCanceledOnTouchOutside(false);
		setWindowSize(context);

		findViews();
		// Keeps the soft keyboard open so the password can be typed at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private void findViews() {
		findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		passEt = (EditText) findViewById(R.id.pass_et);
		checkPassBt = (ButtonRectangle) findViewById(R.id.check_pass_bt);
		checkPassBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the check button is registered with this listener; the close button has its own
		// anonymous listener.
		case R.id.check_pass_bt:
			checkPass();
			break;
		default:
			break;
		}
	}

	private void checkPass() {
		String pass = passEt.getText().toString();
		// Blank input stops here with an error toast, before any hashing.
		if(TextUtil.stringIsNullOrBlank(pass)) {
			showToast(R.string.error_body_input_1);
			return;
		}

		String userPass = CommonPrefs.getUserPass();
		EncryptionUtil encPass = new EncryptionUtil("SHA", pass);

		String resultPassword = "";
		try {
			// Encoding the digest makes it directly comparable to the stored string; the
			// comparison below is an exact, case-sensitive equals.
			resultPassword = URLEncoder.encode(encPass.getResult(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if(!resultPassword.equals(userPass)) {
			showToast(R.string.error_password_incorrect);
			return;
		}

		showMailaddress();
	}

	/**
	 * Swaps the dialog in place rather than opening a new one: the label, password field and
	 * button are hidden and the address view is made visible.
	 */
	private void showMailaddress() {
		findViewById(R.id.text_1_tv).setVisibility(View.GONE);
		findViewById(R.id.pass_fet).setVisibility(View.GONE);
		checkPassBt.setVisibility(View.GONE);

		String mailaddress = CommonPrefs.getMailaddress();
		TextView mailaddressTv = (TextView) findViewById(R.id.mailaddress_tv);
		mailaddressTv.setVisibility(View.VISIBLE);
		mailaddressTv.setText(mailaddress);
	}
}
