/*
 * Shows a color picker dialog: two linked GradientView controls pick the color, and a text field
 * holds it as six hex digits. A color change from the bottom gradient writes its RGB hex into the
 * field and tints the preview image. The refresh button parses the hex typed into the field and
 * pushes it back into the top gradient. The starting color comes from the constructor's six-digit
 * string, or is opaque red when that string is not six characters. Callers read the result with
 * getSelectedColor after the user closes the dialog.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;
import jp.co.fenrator.smartplate.common.mitem.GradientView;

/**
 * @brief 色選択ダイアログ.
 *
 */
public class SelectColorDialog extends BaseDialog {

	private EditText mEditText;
	/**
	 * mTop is linked to mBottom in setViewItems, and only mBottom's color-change callback updates
	 * the text field and preview.
	 */
	private GradientView mTop, mBottom;
	private ImageView prevIv;

	/**
	 * Never assigned, so it holds the int default 0; the default mode equals it.
	 */
	public static int MODE_TILE;

	public static int MODE_WIFI = 1;

	/**
	 * Decides the preview image in setViewItems; any value other than MODE_WIFI keeps the layout's
	 * own preview image.
	 */
	private int mode = MODE_TILE;

	/**
	 * Expected as six hex digits without a leading '#', such as "12AB34"; any other length falls
	 * back to red.
	 */
	private String defaultColor;

	public SelectColorDialog(Context context, String def) {
		super(context, R.style.Theme_CustomDialog3, "");
		this.context = context;
		defaultColor = def;
		init();
	}

	public SelectColorDialog(Context context, String def, int mode) {
		super(context, R.style.Theme_CustomDialog3, "");
		this.context = context;
		defaultColor = def;
		this.mode = mode;
		init();
	}

	/**
	 * setContentView must run before setViewItems, because every findViewById there reads the
	 * layout set here.
	 */
	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_color);
		setCanceledOnTouchOutside(false);
		setWindowSize(context);

		setViewItems();

	}

	private void setViewItems() {
		mEditText = (EditText) findViewById(R.id.color);
		mTop = (GradientView) findViewById(R.id.top);
		mBottom = (GradientView) findViewById(R.id.bottom);
		mTop.setBrightnessGradientView(mBottom);

		prevIv = (ImageView) findViewById(R.id.prev_iv);
		if(mode == MODE_WIFI) {
			// itemにより背景が違ってくるので
			prevIv.setImageResource(R.drawable.wifi_page);
		}

		mBottom.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
			@Override
			public void onColorChanged(GradientView gradient, int color) {
				// For an opaque color such as 0xFF12AB34, toHexString gives "ff12ab34", so the
				// string is "#ff12ab34" and the replace leaves "12ab34".
				String srcColor = "#" + Integer.toHexString(color);
				String resultColor = srcColor.replace("#ff", "");
				mEditText.setText(resultColor);
				// The hex is prefixed with '#' again because Color.parseColor needs that form.
				prevIv.setBackgroundColor(Color.parseColor("#" + resultColor));
			}
		});

		findViewById(R.id.color_refresh_ib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String colorStr = TextUtil.getEditTextToString(mEditText);
				// An empty field is ignored silently, while a wrong length or bad hex shows the
				// color_16 toast.
				if(TextUtil.stringIsNullOrBlank(colorStr)) return;

				if(colorStr.length() != 6) {
					showToast(R.string.color_16);
					return;
				}

				try {
					// Splits "RRGGBB" into two-character channels; for "12AB34", red=0x12,
					// green=0xAB, blue=0x34.
					String redStr = colorStr.substring(0, 2);
					String greenStr = colorStr.substring(2, 4);
					String blueStr = colorStr.substring(4, 6);

					int red = Integer.parseInt(redStr, 16);
					int green = Integer.parseInt(greenStr, 16);
					int blue = Integer.parseInt(blueStr, 16);

					int colorResult = getIntFromColor(red, green, blue);
					System.out.println(colorResult);
					mTop.setColor(colorResult);
				} catch (Exception e) {
					showToast(R.string.color_16);
				}
			}
		});


		// 初期の色
		int defaultRgbInt = Color.argb(255, 255, 0, 0);

		// Unlike the refresh button, this parse has no try/catch, so a six-character default with
		// non-hex digits throws from the constructor.
		if(defaultColor.length() == 6) {
			String red16 = defaultColor.substring(0, 2);
			String green16 = defaultColor.substring(2, 4);
			String blue16 = defaultColor.substring(4, 6);

			int red = Integer.parseInt(red16, 16);
			int green = Integer.parseInt(green16, 16);
			int blue = Integer.parseInt(blue16, 16);

			defaultRgbInt = getIntFromColor(red, green, blue);
		}

		mTop.setColor(defaultRgbInt);

		findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
	}

	/**
	 * Returns the field's current text, so it reflects manual edits even if refresh was never
	 * pressed.
	 */
	public String getSelectedColor() {
		return TextUtil.getEditTextToString(mEditText);
	}


	/**
	 * Packs the channels into an opaque ARGB int; for (0x12, 0xAB, 0x34) it returns 0xFF12AB34,
	 * and each mask keeps only the low 8 bits of its channel.
	 */
	public int getIntFromColor(int Red, int Green, int Blue){

	    Red = (Red << 16) & 0x00FF0000;
	    Green = (Green << 8) & 0x0000FF00;
	    Blue = Blue & 0x000000FF;

	    return 0xFF000000 | Red | Green | Blue;
	}
}
