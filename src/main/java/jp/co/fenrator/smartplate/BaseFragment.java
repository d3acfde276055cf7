/*
 * Helpers shared by fragments: keyboard control, a single MessageDialog slot in mDialog, an
 * AsyncTask status check, switching between mainLay and progressAndResultLay, and a width-based
 * dp-to-pixel calculation. showMessage and goBrowserConfirm leave mDialog alone while a dialog is
 * showing, whereas loginRequired dismisses it first. The close button of loginRequired's dialog
 * leads to goTop, which blanks the stored credentials and replaces the host activity with
 * LoginActivity.
 */
package jp.co.fenrator.smartplate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.fenrator.smartplate.api.BaseApi;
import jp.co.fenrator.smartplate.common.CommonPrefs;
import jp.co.fenrator.smartplate.dialog.MessageDialog;
import jp.co.fenrator.smartplate.init.LoginActivity;

public class BaseFragment extends Fragment {

	/** コンテキスト */
	protected FragmentActivity mActivity;
	
	/** メッセージダイアログ */
	public MessageDialog mDialog;

	/** メイン画面 */
	public LinearLayout mainLay;
	
	/** 処理中・結果レイアウト */
	public LinearLayout progressAndResultLay;
	
	/**
	 * 現在のアクティビティ
	 * */
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // The cast throws ClassCastException unless the host is a FragmentActivity; the helpers
	    // below read getActivity() rather than this field.
	    mActivity = (FragmentActivity) activity;
	}	
	
	/**
	 * キーボードを表示する
	 * 
	 */
	public void showKeyboard(EditText v) {
		InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputMethodManager.showSoftInput(v, 0); 
	}
	
	/**
	 * キーボードを閉じる
	 * 
	 */
	public void closeKeyboard(EditText v) {
		// Any exception, e.g. a null activity after detach or a null view, is swallowed so hiding
		// the keyboard never breaks the caller.
		try{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){		}
	}
	
	/**
	 * メッセージ表示中かどうか、判定します。
	 */
	public boolean isMessageDialogShowing() {
		if (mDialog != null && mDialog.isShowing()) {
			return true;
		}
		return false;
	}

	/**
	 * 通信APIのステータスを調べる
	 *
	 * @return true; 通信API動作中
	 *         false; 通信APIは実行されていない
	 */
	public boolean isApiRunning(BaseApi api) {
		if(api != null){
			// Only RUNNING counts: a task that is still PENDING or already FINISHED gives false.
			if(api.getStatus() == AsyncTask.Status.RUNNING){
				return true;
			}
		}
		return false;
	}
	
	public void goBrowser(String bUrl) {
		Uri uri = Uri.parse(bUrl);
		Intent in = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(in);
	}
	
	public void goBrowserConfirm(final String bUrl) {
		// Returns without showing anything while another dialog is open, so the single mDialog
		// slot is never overwritten while visible.
		if (isMessageDialogShowing()) {
			return;
		}
		mDialog = new MessageDialog(getActivity(), getString(R.string.dialog_title_confirm), getString(R.string.open_browser) + "\n\n" + bUrl, true);
		mDialog.findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBrowser(bUrl);
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	
	/**
	 * メインレイアウトを表示する
	 */
	public void showMainLay() {
		// Both layouts must be assigned before this is called, because this method has no null
		// check.
		mainLay.setVisibility(View.VISIBLE);
		progressAndResultLay.setVisibility(View.GONE);
	}
	
	/**
	 * 処理中画面を表示する
	 */
	public void showProgressAndResultLay() {
		if (progressAndResultLay != null) {
			progressAndResultLay.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 
	 * 画面幅(dp)からdpを引いた値をピクセルに変換
	 * @param dp 差し引くdp
	 * @return int
	 */
	public int convertDpToPixel(float dp) {
		WindowManager             wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
	    Display display              = wm.getDefaultDisplay();
	    Point   size                 = new Point();
	    display.getSize(size);
	    DisplayMetrics metrics       = getResources().getDisplayMetrics();
	    float          density       = metrics.density;
	    // The screen width is turned into dp with rounding (+0.5, then truncation), the argument
	    // is subtracted, and the rest is scaled back by densityDpi/160. E.g. 1080 px at density
	    // 3.0 (480 dpi): 1080/3 = 360, +0.5 → 360; 360 − 16 = 344; 344 × 3 = 1032 px.
	    return (int) (((int) (size.x / density + 0.5f) - dp) * (metrics.densityDpi / 160f));
	}
	
	/**
	 * メッセージを表示します。
	 *
	 * @param title タイトル
	 * @param msg 表示するメッセージ
	 */
	public void showMessage(String title, String msg) {
		if (isMessageDialogShowing()) {
			return;
		}
		
		// ダイアログを表示する
		mDialog = new MessageDialog(getActivity(), title, msg, false);
		mDialog.show();
	}

	/**
	 * メッセージを消去します。
	 *
	 */
	public void dismissMessageDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * ログインが必要になった場合の処理を行う
	 * (TOPに戻す)
	 */
	public void loginRequired() {
		if (isMessageDialogShowing()) {
			// Unlike showMessage, an open dialog is dismissed here so this notice always appears.
			dismissMessageDialog();
		}
		
		mDialog = new MessageDialog(getActivity(), getString(R.string.dialog_title_info), getString(R.string.token_invalid), false);
		mDialog.setCanceledOnTouchOutside(false);
		Button b = (Button)mDialog.findViewById(R.id.d_close_btn);
		b.setText(R.string.top_after_logout);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMessageDialog();
				goTop();
			}
		});
		mDialog.show();
	}
	
	/**
	 * TOPに戻す
	 * (トークンと、ユーザIDとパスワードをクリアする)
	 */
	private void goTop() {
		// トークンとユーザIDはクリアする
		CommonPrefs.setUserId("");
		// The password is blanked along with the ID and token.
		CommonPrefs.setUserPass("");
		CommonPrefs.setUserToken("");
		// ログイン画面へ遷移する
		Intent i = new Intent(getActivity(), LoginActivity.class);
		startActivity(i);
		// Finishing the host keeps this screen from staying under the login screen.
		getActivity().finish();
	}
}
