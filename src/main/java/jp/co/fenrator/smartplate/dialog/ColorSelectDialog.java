/*
 * Opens the color picker with the given color as six hex digits, dropping alpha, and reports the
 * result to a listener. OK closes the dialog and passes the parsed color together with the text as
 * typed. The close button, back and any other cancel all end in onCancel.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import jp.co.fenrator.smartplate.R;

/**
 * @brief 色選択ダイアログ（結果をリスナーで返す）.
 * 決定で onOk（色と入力欄の16進6桁）、閉じる・戻るで onCancel を呼ぶ。
 */
public class ColorSelectDialog extends SelectColorDialog {

	public interface OnAmbilWarnaListener {
		void onOk(ColorSelectDialog dialog, int color, String rgb);

		void onCancel(ColorSelectDialog dialog);
	}

	/**
	 * @param supportsAlpha 透明度は選べない（false のみ）
	 */
	public ColorSelectDialog(Context context, final int color, boolean supportsAlpha, final OnAmbilWarnaListener listener) {
		// The mask drops alpha, so 0x80FF8800 formats as "FF8800".
		super(context, String.format("%06X", 0xFFFFFF & color));

		findViewById(R.id.d_ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				String rgb = getSelectedColor();
				int selected = color;
				// If the text does not parse as a color, the original color is passed along with
				// the raw text.
				try {
					selected = Color.parseColor("#" + rgb);
				} catch (Exception e) {
					// 6桁でなければ呼び出し元が入力し直させる
				}
				listener.onOk(ColorSelectDialog.this, selected, rgb);
			}
		});
		findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel(ColorSelectDialog.this);
			}
		});
	}
}
