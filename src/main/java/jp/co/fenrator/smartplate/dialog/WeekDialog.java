/*
 * Shows seven on/off switches, one per weekday, seeded from an int array and read back through
 * getDays. SUN through SAT are the array indexes 0 to 6, shared by the seeding and the readback. A
 * value of 1 means on, and every other value means off.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Switch;

import jp.co.fenrator.smartplate.R;

/**
 * @brief 曜日選択ダイアログ.
 *
 */
public class WeekDialog extends BaseDialog {

	private Switch sunSw, monSw, tueSw, wedSw, thuSw, friSw, satSw;

	public static int SUN = 0;

	public static int MON = 1;

	public static int TUE = 2;

	public static int WED = 3;

	public static int THU = 4;

	public static int FRI = 5;

	public static int SAT = 6;



	/**
	 * Must hold at least seven entries, since findViews reads indexes 0 through 6 when the dialog
	 * is built.
	 */
	private int[] def;

	/**
	 * Returns a new 7-element array with 1 for each checked switch and 0 otherwise, in the same
	 * Sunday-first order as def.
	 */
	public int[] getDays() {
		int[] days = new int[7];

		days[SUN] = sunSw.isChecked() ? 1 : 0;

		days[MON] = monSw.isChecked() ? 1 : 0;

		days[TUE] = tueSw.isChecked() ? 1 : 0;

		days[WED] = wedSw.isChecked() ? 1 : 0;

		days[THU] = thuSw.isChecked() ? 1 : 0;

		days[FRI] = friSw.isChecked() ? 1 : 0;

		days[SAT] = satSw.isChecked() ? 1 : 0;

		return days;
	}

	public WeekDialog(Context context, int[] def) {
		super(context, R.style.Theme_CustomDialog3, "");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// def is stored before findViews, which reads it to seed the switches.
		this.def = def;

		setContentView(R.layout.dialog_week);
		setCanceledOnTouchOutside(false);
		setWindowSize(context);
		findViews();
	}

	private void findViews() {
		sunSw = (Switch) findViewById(R.id.sun_sw);
		monSw = (Switch) findViewById(R.id.mon_sw);
		tueSw = (Switch) findViewById(R.id.tue_sw);
		wedSw = (Switch) findViewById(R.id.wed_sw);
		thuSw = (Switch) findViewById(R.id.thu_sw);
		friSw = (Switch) findViewById(R.id.fri_sw);
		satSw = (Switch) findViewById(R.id.sat_sw);

		// Only the exact value 1 turns a switch on; for def {1,0,0,0,0,0,1}, only Sunday and
		// Saturday start on.
		sunSw.setChecked(def[SUN] == 1 ? true : false);
		monSw.setChecked(def[MON] == 1 ? true : false);
		tueSw.setChecked(def[TUE] == 1 ? true : false);
		wedSw.setChecked(def[WED] == 1 ? true : false);
		thuSw.setChecked(def[THU] == 1 ? true : false);
		friSw.setChecked(def[FRI] == 1 ? true : false);
		satSw.setChecked(def[SAT] == 1 ? true : false);

		findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
