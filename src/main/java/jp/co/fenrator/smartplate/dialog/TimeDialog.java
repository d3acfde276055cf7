/*
 * Shows a dialog with hour (0-23) and minute (0-59) pickers, titled for a start time or an end
 * time. It can be seeded from an "H:mm" string and reports the choice through getTime in the same
 * form.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

/**
 * @brief 時間選択ダイアログ.
 *
 */
public class TimeDialog extends BaseDialog {

	private NumberPicker hourNp, minuteNp;

	public static final int END = 1;

	public static final int START = 0;

	/**
	 * Compared only with START; any other value, not just END, shows the end-time title.
	 */
	private int startOrEnd = 0;

	private String def;

	public TimeDialog(Context context, int startOrEnd, String def) {
		super(context, R.style.Theme_CustomDialog3, "");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.def = def;
		this.startOrEnd = startOrEnd;

		// setContentView must come before findViews, which looks up the pickers from this layout.
		setContentView(R.layout.dialog_time);
		setCanceledOnTouchOutside(false);
		setWindowSize(context);
		findViews();
	}

	private void findViews() {
		if(startOrEnd == START) {
			((TextView)findViewById(R.id.d_title_tv)).setText(R.string.start_time);
		}
		else {
			((TextView)findViewById(R.id.d_title_tv)).setText(R.string.end_time);
		}

		hourNp = (NumberPicker) findViewById(R.id.hour_np);
		// The picker ranges are set before setValue below, so seeded values are applied within
		// 0-23 and 0-59.
		hourNp.setMinValue(0);
		hourNp.setMaxValue(23);

		minuteNp = (NumberPicker) findViewById(R.id.minute_np);
		minuteNp.setMinValue(0);
		minuteNp.setMaxValue(59);


		if(!TextUtil.stringIsNullOrBlank(def)) {
			// Only a string with exactly one ':' seeds the pickers; a non-numeric part such as
			// "ab:10" makes parseInt throw.
			String[] defStrArray = def.split(":");
			if(defStrArray.length == 2) {
				int hour = Integer.parseInt(defStrArray[0]);
				int min = Integer.parseInt(defStrArray[1]);

				hourNp.setValue(hour);
				minuteNp.setValue(min);
			}
		}

		findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The hour is left unpadded and only the minute is zero-padded; hour 9 with minute 5 gives
	 * "9:05", and 14:30 gives "14:30".
	 */
	public String getTime() {
		int hourInt = hourNp.getValue();
		int minuteInt = minuteNp.getValue();

		String hour = String.valueOf(hourInt);
		String minute = minuteInt < 10 ? "0" + minuteInt : String.valueOf(minuteInt);

		return hour + ":" + minute;
	}


}
