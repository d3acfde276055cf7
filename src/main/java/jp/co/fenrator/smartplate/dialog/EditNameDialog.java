/*
 * A dialog for editing a name. The constructor shows the given name in a text field, and getName
 * reads back whatever the user typed. Apart from its layout resource, the code matches the
 * label-name dialog, and its close button only dismisses the dialog.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

public class EditNameDialog extends BaseDialog {
	private EditText nameEt;

	/**
	 * 画面上のカテゴリ名を取得
	 * @return
	 */
	public String getName() {
		return TextUtil.getEditTextToString(nameEt);
	}

	public EditNameDialog(Context context, String name) {
		// Builds on BaseDialog with the custom theme and an empty third argument. The window setup
		// below must follow this call.
		super(context, R.style.Theme_CustomDialog3, "");

		// ダイアログタイトルを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_edit_name);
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
