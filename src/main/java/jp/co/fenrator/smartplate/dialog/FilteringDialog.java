/*
 * A dialog that slides up from the bottom with a close button. It keeps the context, a
 * FilteringListener and an int type, and touching outside the dialog cancels it.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;

import jp.co.fenrator.smartplate.R;

public class FilteringDialog extends BaseDialog{
	private Context context;
	private FilteringListener listener;
	private int type;
	
	public FilteringDialog(Context context, FilteringListener listener, int type) {
		// MODE_BOTTOM_UP is passed to BaseDialog instead of a theme style, unlike the other
		// dialogs here.
		super(context, MODE_BOTTOM_UP);
		this.context = context;
		this.listener = listener;
		this.type = type;
		// ダイアログタイトルを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_filtering);
		// Unlike the other dialogs in this package, this one closes when the user taps outside it.
		setCanceledOnTouchOutside(true);
		setWindowSize(context);
		findViews();
		defaultCheck();
	}
	
	/**
	 * 画面アイテムを取得
	 */
	private void findViews(){
		// xボタン
		View closeBtn = this.findViewById(R.id.d_close_btn);
		closeBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	private void defaultCheck() {
	}
	
}
