/*
 * Stand-in for OnDateChangedListener of material-calendarview
 * (com.prolificinteractive.materialcalendarview; the served 1.4.x lacks it): a small replacement
 * written from the app's calls, not the library's code. Told of the day the user picks.
 */
package com.prolificinteractive.materialcalendarview;

public interface OnDateChangedListener {

	void onDateChanged(MaterialCalendarView widget, CalendarDay date);
}
