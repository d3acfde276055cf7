/*
 * Stand-in for MaterialCalendarView of material-calendarview
 * (com.prolificinteractive.materialcalendarview; the served 1.4.x lacks the API the app calls):
 * a small replacement written from the app's calls, not the library's code. Shows a month with
 * the platform CalendarView and reports the day the user picks.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import java.util.Date;

public class MaterialCalendarView extends FrameLayout {

	private final CalendarView calendar;
	private OnDateChangedListener listener;

	public MaterialCalendarView(Context context) {
		this(context, null);
	}

	public MaterialCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		calendar = new CalendarView(context);
		addView(calendar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				if (listener != null) {
					listener.onDateChanged(MaterialCalendarView.this, new CalendarDay(year, month, dayOfMonth));
				}
			}
		});
	}

	public void setSelectedDate(Date date) {
		calendar.setDate(date.getTime());
	}

	public void setOnDateChangedListener(OnDateChangedListener listener) {
		this.listener = listener;
	}
}
