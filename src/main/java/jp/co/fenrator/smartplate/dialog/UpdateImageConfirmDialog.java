/*
 * Shows a selected image and asks the user to confirm it, with wording set by the type:
 * SET_CONFIRM for setting it, UPLOAD_CONFIRM for uploading. It also has a checkbox for adding the
 * image to the shared items, read as 1 or 0 through getIsCheck. The close button dismisses the
 * dialog.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.fenrator.smartplate.R;

/**
 * @brief 画像の選択後、それを確定させるダイアログ.
 *
 */
public class UpdateImageConfirmDialog extends BaseDialog {

	private Context context;

	public static final int SET_CONFIRM = 0;

	public static final int UPLOAD_CONFIRM = 1;

	// 共通アイテムへかどうか
	private CheckBox addIconListCb;

	private Button okBt;

	private ImageView iv;

	private TextView titleTv, confirmTv;

	public UpdateImageConfirmDialog(Context context, Bitmap bm, int type) {
		super(context);
		this.context = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update_image_confirm);
		setCanceledOnTouchOutside(true);

		// findViews must run before createView, which writes to the views it looks up.
		findViews();

		setWindowSize(context);
		createView(bm, type);
	}

	/**
	 * A null bitmap keeps the layout's own image. A type other than the two constants leaves the
	 * layout's default texts.
	 */
	private void createView(Bitmap bm, int type) {
		if(null != bm) {
			iv.setImageBitmap(bm);
		}

		if(type == SET_CONFIRM) {
			titleTv.setText(R.string.dialog_title_confirm);
			confirmTv.setText(R.string.confirm_image);
			okBt.setText(R.string.set_on);
			// Only the set-confirm case gives the image the tile background color.
			iv.setBackgroundColor(ContextCompat.getColor(context, R.color.tiles_bg));
		}
		else if(type == UPLOAD_CONFIRM) {
			titleTv.setText(R.string.upload_icon);
			confirmTv.setText(R.string.upload_image_confirm);
			okBt.setText(R.string.upload);
		}
	}

	private void findViews() {
		titleTv = (TextView) findViewById(R.id.title_tv);
		confirmTv = (TextView) findViewById(R.id.confirm_tv);
		addIconListCb = (CheckBox) findViewById(R.id.add_common_cb);
		okBt = (Button) findViewById(R.id.d_ok_btn);
		iv = (ImageView) findViewById(R.id.confirm_iv);

		findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * @return 共通アイテムにも追加するかどうか
	 */
	public int getIsCheck() {
		// Returns an int rather than a boolean: 1 when the box is checked, 0 otherwise.
		return addIconListCb.isChecked() ? 1 : 0;
	}
}
