/*
 * Shows a calendar that starts on a given day and keeps a text view in step with the picked day,
 * which the caller reads through getDay. The constructor sizes the window to 90 percent of the
 * display width and then parses defDate in findViews. Both the first text and each later pick use
 * year, month and day joined by slashes, and onDateChanged pads month and day to two digits.
 */
package jp.co.fenrator.smartplate.dialog;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateChangedListener;

import java.util.Calendar;

import jp.co.fenrator.smartplate.R;

/**
 * カレンダーダイアログ
 */
public class NewCalendarDialog extends BaseDialog implements OnDateChangedListener {

    private TextView selectedDateTv;

    private MaterialCalendarView widget;

    /**
     * Expected as three numbers joined by slashes with a one-based month; fewer parts or
     * non-numeric text make findViews throw.
     */
    private String defDate;

    /**
     * 選択した日付
     * @return
     */
    public String getDay() {
        // Returns the shown text, so before any pick it is defDate exactly as passed, not
        // reformatted.
        return selectedDateTv.getText().toString();
    }

    private Context context;

    /**
     * コンストラクタ
     * @param context
     * @param defDate
     */
    public NewCalendarDialog(Context context, String defDate) {
        super(context, "");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_calendar);
        setCanceledOnTouchOutside(false);
        setWindowSizeCal(context);
        this.defDate = defDate;
        this.context = context;
        findViews();
    }

    /**
     * ビュー検索
     */
    private void findViews() {
        Calendar defCal = Calendar.getInstance();
        String[] def = defDate.split("/");
        // The month is made zero-based for Calendar; fields other than year, month and day keep
        // the current time.
        defCal.set(Integer.parseInt(def[0]), Integer.parseInt(def[1]) - 1, Integer.parseInt(def[2]));

        widget = (MaterialCalendarView) findViewById(R.id.calendarView);
        widget.setSelectedDate(defCal.getTime());
        widget.setOnDateChangedListener(this);
        selectedDateTv = (TextView) findViewById(R.id.selected_date_tv);
        selectedDateTv.setText(defDate);

        this.findViewById(R.id.d_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDateChanged(MaterialCalendarView widget, CalendarDay date) {
        // The +1 turns the zero-based month into a calendar month, and %1$02d pads with a zero, so
        // month 3 and day 5 become 03 and 05.
        String day = date.getYear()
                + "/"
                + String.format("%1$02d", date.getMonth() + 1)
                + "/"
                + String.format("%1$02d", date.getDay());
        selectedDateTv.setText(day);
    }

    /**
     * ウィンドウサイズ調整
     * @param context
     */
    private void setWindowSizeCal(Context context) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Display disp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        int x = size.x;
        int y = size.y;

        // Only the width is set, to 90 percent of the display width; for example 1080 pixels gives
        // 972, and the height is left as the window had it.
        lp.width = (int) (x * 0.9f);
        getWindow().setAttributes(lp);
    }
}
