/*
 * Shows terms-of-use and/or privacy-policy text chosen by fromMode, and makes the OK button usable
 * only after the text has been scrolled to its exact bottom. Two paths detect the bottom: the
 * scroll view's callback, and a background thread that posts btCheck to the handler every second;
 * bottomFlg makes btActive run once. Accepting in modes 0 and 1 saves the shown versions before
 * calling onAgreementOk, mode 4 only calls back, and other modes hide the OK area.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.base.model.AgreementPolicyData;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.common.Util;

public class AgreementPolicyDialog extends BaseDialog {

	public interface OnAgreementOkListener{
		void onAgreementOk();
		void onAgreementNo();
		void onAgreementChecked();
	}
	private OnAgreementOkListener mListener;
	private Button okBt;
	private AgreementScrollView sv;
	private boolean bottomFlg = false;
	/**
	 * Created with the dialog, so its posted runnables run on the constructing thread's looper,
	 * which lets btCheck touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Volatile so the polling loop sees the null written by onStop and stops after its current
	 * sleep.
	 */
	private volatile Thread pollThread;
	private int checkType = 0;

	private String agVer;
	private String ppVer;
	private int fromMode;

	/**
	 * data must be non-null because its version strings are read here. listener is called from the
	 * button handlers with no null check.
	 */
	public AgreementPolicyDialog(Context context, AgreementPolicyData data, OnAgreementOkListener listener, int _fromMode, int _checkType) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_agreement_policy);
		setCanceledOnTouchOutside(false);
		setWindowSize(context);

		agVer = data.ag_ver;
		ppVer = data.pp_ver;
		fromMode = _fromMode;
		checkType = _checkType;
		mListener = listener;

		setViewItems(data);
	}

	private void setViewItems(AgreementPolicyData data){
		sv = (AgreementScrollView) findViewById(R.id.text_sv);
		sv.setOnBottomReachedListener(
			new AgreementScrollView.OnBottomReachedListener() {
				@Override
				public void onBottomReached() {
					if(!bottomFlg) {
						bottomFlg = true;
						btActive();
					}
				}
			});

		TextView tv = (TextView) findViewById(R.id.d_body_tv);
		String messageText = "";

		switch (fromMode) {
			case 0:	//利用規約＋プライバシーポリシー
			case 1:
			case 4:
				messageText =  data.ag_body + "\n\n\n" + data.pp_body;
				break;
			case 2://利用規約
				messageText = data.ag_body;
				break;
			case 3://プライバシーポリシー
				messageText = data.pp_body;
				break;
		}

		tv.setText(messageText);

		View closeBt = findViewById(R.id.d_close_btn);
		closeBt.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						mListener.onAgreementNo();
					}
				});

		okBt = (Button) findViewById(R.id.d_ok_btn);

		// Modes 0, 1 and 4 wire the OK button. Every other mode hides ok_lay, so the dialog can
		// only be closed.
		switch (fromMode) {
			case 0://同意確認
			case 1:
			case 4:
				okBt.setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								// In mode 4 the handler reports acceptance without storing
								// versions. It does not dismiss the dialog in any mode.
								if (fromMode!=4) {
									//ダイアログ表示＆同意した場合には同意内容情報を保存
									CommonPrefs.setAgreementVersion(agVer);
									CommonPrefs.setPrivacyPolicyVersion(ppVer);
									Util.saveUserAgreementPolicy(agVer, ppVer, checkType);
								}

								mListener.onAgreementOk();
							}
						});
				break;
			case 2://利用規約　参照
			case 3://プライバシーポリシー　参照
			default:
				findViewById(R.id.ok_lay).setVisibility(View.GONE);
				break;
		}

		// Started here so the first show is covered. onStart then finds pollThread non-null and
		// does not start a second thread.
		startPolling();
	}

	private void startPolling() {
		pollThread = new Thread(
			new Runnable() {
				@Override
				public void run() {
					// Keeps looping only while this thread is still the one stored in pollThread.
					// Clearing or replacing the field ends the loop after the current sleep.
					while(pollThread == Thread.currentThread()) {
						try{
							Thread.sleep(1000);
						} catch (InterruptedException t) {

						}

						mHandler.post(
							new Runnable() {
								@Override
								public void run() {
									btCheck();
								}
							});
					}
				}
			});
		pollThread.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (pollThread == null) {
			startPolling();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops polling. A later onStart sees null and starts a fresh thread.
		pollThread = null;
	}

	/**
	 * diff is 0 when the last child's bottom meets the visible bottom, e.g. child bottom 1200,
	 * view height 800 and scrollY 400. Any other value leaves the button as it is.
	 */
	private void btCheck() {
		View view = sv.getChildAt(sv.getChildCount()-1);

		int diff = (view.getBottom()-(sv.getHeight()+sv.getScrollY()));
		if( diff == 0) {
			if( !bottomFlg ) {
				bottomFlg = true;
				btActive();
			}
		}
	}

	/**
	 * Sets the OK button enabled, clickable and fully opaque. Nothing in this dialog disables it
	 * again.
	 */
	private void btActive() {
		okBt.setEnabled(true);
		okBt.setClickable(true);
		okBt.setAlpha(1f);
	}
}
