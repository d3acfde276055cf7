/*
 * A dialog for editing a label name: the constructor builds the window without a title and fills
 * the text field with the given name, and the caller reads the edited text back through getName.
 * The close button only dismisses the dialog.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

/**
 * ラベル名を編集するダイアログ
 */
public class EditLabelNameDialog extends BaseDialog {
	private EditText nameEt;

	/**
	 * 画面上のカテゴリ名を取得
	 * @return
	 */
	public String getName() {
		// Reads the current field text through TextUtil. nameEt is set in setViewItems, which the
		// constructor calls, so this is safe to call at any time after construction.
		return TextUtil.getEditTextToString(nameEt);
	}

	public EditLabelNameDialog(Context context, String name) {
		super(context, R.style.Theme_CustomDialog3, "");

		// ダイアログタイトルを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, because Android rejects feature
		// requests once content has been added.
		setContentView(R.layout.dialog_edit_label_name);
		setCanceledOnTouchOutside(false);
		setWindowSize(context);

		// 画面上のアイテム設定
		setViewItems(name);
	}

	/**
	 * 画面上のアイテム設定
	 * @param name
	 */
	private void setViewItems(String name) {
		nameEt = (EditText) findViewById(R.id.name_et);
		nameEt.setText(name);

		// xボタン
		View closeBtn = this.findViewById(R.id.d_close_btn);
		closeBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
