/*
 * Picks a time of hours, minutes and seconds for a video position, seeded from an "h:m:s" string.
 * getTime returns the choice as unpadded "h:m:s", and getSec returns it as total seconds after a
 * "&t=" prefix.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.Window;
import android.widget.NumberPicker;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.common.TextUtil;

/**
 * @brief 時間選択ダイアログ(Video再生する場所のtimeを取得する).
 *
 */
public class YTTimePickerDialog extends BaseDialog {

	private NumberPicker hourNp, minuteNp, secondNp;

	private String def;

	public String getTime() {
		int hourInt = hourNp.getValue();
		int minuteInt = minuteNp.getValue();
		int secondInt = secondNp.getValue();

		// No zero padding, so 1 h 2 min 3 s gives "1:2:3", a form the seed parsing also accepts.
		return hourInt + ":" + minuteInt + ":" + secondInt;
	}

	public String getSec() {
		int hourInt = hourNp.getValue();
		int minuteInt = minuteNp.getValue();
		int secondInt = secondNp.getValue();

		// Converts to total seconds; 1:02:03 gives 3600 + 120 + 3 = 3723, returned as "&t=3723".
		int sec = hourInt * 60 * 60 + minuteInt * 60 + secondInt;

		return "&t=" + sec;
	}


	public YTTimePickerDialog(Context context, String def) {
		super(context, R.style.Theme_CustomDialog3, "");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.def = def;

		setContentView(R.layout.dialog_yt_time_picker);
		setCanceledOnTouchOutside(false);
		setWindowSize(context);
		findViews();
	}

	private void findViews() {
		hourNp = (NumberPicker) findViewById(R.id.hour_np);
		hourNp.setMinValue(0);
		hourNp.setMaxValue(23);

		minuteNp = (NumberPicker) findViewById(R.id.minute_np);
		minuteNp.setMinValue(0);
		minuteNp.setMaxValue(59);

		// Hours are capped at 23, so the largest value getSec can return is 23*3600 + 59*60 + 59 =
		// 86399 seconds.
		secondNp = (NumberPicker) findViewById(R.id.second_np);
		secondNp.setMinValue(0);
		secondNp.setMaxValue(59);


		if(!TextUtil.stringIsNullOrBlank(def)) {
			String[] defStrArray = def.split(":");
			// Seeds the pickers only when there are exactly three ':'-separated parts; a
			// non-numeric part makes parseInt throw.
			if(defStrArray.length == 3) {
				int hour = Integer.parseInt(defStrArray[0]);
				int min = Integer.parseInt(defStrArray[1]);
				int sec = Integer.parseInt(defStrArray[2]);

				hourNp.setValue(hour);
				minuteNp.setValue(min);
				secondNp.setValue(sec);
			}
		}
	}
}
