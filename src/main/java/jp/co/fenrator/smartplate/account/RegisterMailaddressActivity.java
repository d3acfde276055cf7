/*
 * Lets the user type a new mail address twice, checks the two entries and sends the address to the
 * server with ApiAccount. A tap on the change button runs inputCheck, then showExistConfirm (only
 * when an address is already stored), then registMailaddressConfirm, then registMailaddress. The
 * API callback then shows a success message, login handling or an error dialog whose retry
 * restarts inputCheck. The dialog fields, the progress layout and the NFC fields come from
 * BaseCustomActivity and are shared by all these steps.
 */
package jp.co.fenrator.smartplate.account;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import jp.co.fenrator.smartplate.BaseCustomActivity;
import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.api.ApiAccount;
import jp.co.fenrator.smartplate.api.ApiCallback;
import jp.co.fenrator.smartplate.base.model.AccountData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.ErrorMessage;
import jp.co.fenrator.smartplate.common.NetworkUtil;
import jp.co.fenrator.smartplate.common.TempData;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.ButtonRectangle;
import jp.co.fenrator.smartplate.dialog.DialogListener;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.dialog.MessageDialogRich;
import jp.co.fenrator.smartplate.dialog.ShowMailaddressDialog;

public class RegisterMailaddressActivity extends BaseCustomActivity implements View.OnClickListener {

	private ProgressBar progressBar;

	private EditText newMailaddressEt;
	private EditText newMailaddressConfirmEt;
	/**
	 * Read once from CommonPrefs in findViews; inputCheck uses it to decide whether an overwrite
	 * confirmation comes first.
	 */
	private String registeredMailaddress;

	private String mailaddress;
	/**
	 * Kept so registMailaddress can refuse to start a second request while isApiRunning reports
	 * this one as busy.
	 */
	private ApiAccount apiAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startUp();
		setPending();
		setContentView(R.layout.register_mailaddress);
		// Must come after setContentView, because every findViewById here looks inside that layout
		// and would return null before it.
		findViews();
		setBroadcast();
		SmartPlateApp.sendGAScreen(this, getString(R.string.screen_register_mailaddress));
	}

	private void findViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ButtonRectangle changeButton = (ButtonRectangle) findViewById(R.id.change_bt);
		changeButton.setRippleSpeed(100.0F);
		changeButton.setOnClickListener(this);

		ButtonRectangle mailCheckButton = (ButtonRectangle) findViewById(R.id.mail_check_bt);
		mailCheckButton.setOnClickListener(this);

		newMailaddressEt = (EditText) findViewById(R.id.new_mailaddress_et);
		newMailaddressConfirmEt = (EditText) findViewById(R.id.new_mailaddress_confirm_et);

		progressAndResultLay = (LinearLayout) findViewById(R.id.progress_and_result_lay);

		TextView nowMailTextView = (TextView) findViewById(R.id.now_mail_tv);
		// A null or blank stored address shows the unregistered text in red and hides the mail
		// check button; otherwise the button is shown.
		registeredMailaddress = CommonPrefs.getMailaddress();
		if (TextUtil.stringIsNullOrBlank(registeredMailaddress)) {
			nowMailTextView.setTextColor(ContextCompat.getColor(this, R.color.sp_red));
			nowMailTextView.setText(R.string.unregistered);
			mailCheckButton.setVisibility(View.GONE);
		} else {
			nowMailTextView.setText(R.string.registered);
			mailCheckButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons registered in findViews are handled; any other id does nothing.
		switch (v.getId()) {
			case R.id.change_bt :
				inputCheck();
				break;
			case R.id.mail_check_bt :
				showMailAddressDialog();
				break;
		}
	}

	private void showMailAddressDialog() {
		new ShowMailaddressDialog(this).show();
	}

	private void inputCheck() {
		String mailaddressInput = TextUtil.getEditTextToString(newMailaddressEt);
		String confirmMailaddressInput = TextUtil.getEditTextToString(newMailaddressConfirmEt);
		// The blank check runs first, so equals is only reached with two non-blank strings; the
		// match is exact and case-sensitive, so "A@x" and "a@x" fail.
		if (TextUtil.stringIsNullOrBlank(mailaddressInput)
				|| TextUtil.stringIsNullOrBlank(confirmMailaddressInput)) {
			showToast(R.string.error_body_input_1);
			return;
		}
		if (!mailaddressInput.equals(confirmMailaddressInput)) {
			showToast(R.string.error_body_input_check_mail);
			return;
		}
		// An address already on record gets an extra overwrite question; an unregistered one goes
		// straight to the address confirmation.
		if (!TextUtil.stringIsNullOrBlank(registeredMailaddress)) {
			showExistConfirm();
		} else {
			// 未登録の場合は登録確認へ
			registMailaddressConfirm(mailaddressInput);
		}
	}

	private void showExistConfirm() {
		// Stops repeated taps from stacking a second confirmation dialog.
		if (isMessageDialogShowing()) {
			return;
		}
		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm),
				getString(R.string.mail_exist_confirm), true);
		Button yes = (Button) mDialog.findViewById(R.id.d_ok_btn);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read again when Yes is tapped, so the value used is what it holds
				// at that moment.
				String mailaddressInput = TextUtil.getEditTextToString(newMailaddressEt);
				registMailaddressConfirm(mailaddressInput);
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	private void registMailaddressConfirm(final String newMailaddress) {
		// If the rich dialog is already open, this call only closes it and returns without
		// building a new one.
		if (isMessageDialogRichShowing()) {
			dismissMessageDialogRich();
			return;
		}
		MessageDialogRich.DialogItem dialogItem = new MessageDialogRich.DialogItem(
				getString(R.string.dialog_title_confirm),
				getString(R.string.mailaddress_confirm),
				true,
				getString(R.string.ok),
				getString(R.string.close),
				0
		);
		// Yes and no both close the dialog; only yes goes on to send the request, and the
		// requestCode passed to them is ignored.
		mDialogRich = new MessageDialogRich(this, dialogItem, new DialogListener() {
			@Override
			public void yes(int requestCode) {
				dismissMessageDialogRich();
				registMailaddress(newMailaddress);
			}

			@Override
			public void no(int requestCode) {
				dismissMessageDialogRich();
			}
		});

		TextView body = (TextView) mDialogRich.findViewById(R.id.d_body_alert_tv);
		body.setVisibility(View.VISIBLE);
		// Puts the typed address in the body so the user sees exactly what will be sent.
		body.setText(newMailaddress);

		// Neither back nor an outside touch closes the dialog, so one of the two buttons must be
		// pressed.
		mDialogRich.setCancelable(false);
		mDialogRich.setCanceledOnTouchOutside(false);
		mDialogRich.show();
	}

	private void registMailaddress(final String mailaddress) {

		// Checked before anything is shown, so an offline tap only shows a toast and no progress
		// view.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(R.string.network_error);
			return;
		}

		// A request still in flight makes this tap a no-op.
		if (isApiRunning(apiAccount)) {
			return;
		}

		this.mailaddress = mailaddress;
		showProgressAndResultLay();

		ApiAccount.ApiAccountParams params = new ApiAccount.ApiAccountParams();
		params.setDataRegisterMailaddress(mailaddress);
		apiAccount = new ApiAccount(this, 550, new ApiCallback() {

			@Override
			public void callback(int statusCode, int requestCode, Object data) {
				switch (requestCode) {
					case 550 :
						// Null data, an ErrorData result and a null status all show the same
						// generic message.
						if (data == null) {
							showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.error_get_data));
							break;
						}

						if (data instanceof AccountData) {
							AccountData registMailResult = (AccountData) data;
							String registMailCode;
							// A null status makes getCode throw; the catch handles it, and its
							// return leaves before showMainLay below.
							try {
								registMailCode = Integer.toString(registMailResult.status.getCode());
							} catch (NullPointerException e) {
								showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.error_get_data));
								return;
							}
							// The numeric code is compared as text. 0 means success and 307 calls
							// loginRequired. Any other code, for example 12, becomes "12" and goes
							// to showErrorDialog next to the ErrorMessage text for 12.
							if ("0".equals(registMailCode)) {
								showSucccessDialog();
							} else if ("307".equals(registMailCode)) {
								loginRequired();
							} else {
								showErrorDialog(ErrorMessage.get(RegisterMailaddressActivity.this, registMailResult.status.getCode()), registMailCode);
							}
						} else if (data instanceof ErrorData) {
							showMessageAndClose(getString(R.string.dialog_title_info), getString(R.string.error_get_data));
						}

						break;
				}
				// Runs for every request code, including ones other than 550, so the progress view is
				// always swapped back once the call answers.
				showMainLay();
			}

		}, 550, params);
		apiAccount.execute();
	}

	private void showSucccessDialog() {
		String message = getString(R.string.mailaddress_registered);
		// On success the stored address is set to "" and the settings state to "1" before the
		// closing message.
		CommonPrefs.setMailaddress("");
		CommonPrefs.setMailaddressSettingsState("1");
		showMessageAndClose(getString(R.string.dialog_title_info), message);
	}

	private void showErrorDialog(String message, String errorCode) {
		// When a message dialog is already open, it is closed and this error is not shown for that
		// call.
		if (isMessageDialogShowing()) {
			dismissMessageDialog();
			return;
		}

		// For example, code "12" gives the message, a line break, then the error_code string
		// formatted with "12".
		String msg = message + "\n" + getString(R.string.error_code, errorCode);

		mDialog = new MessageDialog(this, getString(R.string.dialog_title_confirm), msg, true);

		Button close = (Button) mDialog.findViewById(R.id.d_close_btn);
		close.setText(R.string.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		Button ok = (Button) mDialog.findViewById(R.id.d_ok_btn);
		// Retry runs inputCheck again on the current field contents, so the whole confirmation
		// chain is repeated.
		ok.setText(R.string.retry);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				inputCheck();
			}
		});

		mDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; true still lets the bar show, so only the home arrow is usable.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Every item is reported as handled, but only home does anything, by closing the screen.
		if (id == android.R.id.home) finish();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Foreground NFC dispatch is turned on only when the base class has an adapter.
		if (mNfcAdapter != null) mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, mTechLists);

		String readData = TempData.readData;
		String readUid = TempData.readUid;
		// Both values are cleared only when both are non-blank; if only one is set, both are left
		// as they are.
		if (!TextUtil.stringIsNullOrBlank(readData) && !TextUtil.stringIsNullOrBlank(readUid)) {
			TempData.readData = "";
			TempData.readUid = "";
		}
	}
}
