/*
 * Stand-in for CalendarDay of material-calendarview (com.prolificinteractive.materialcalendarview;
 * the served 1.4.x lacks the API the app calls): a small replacement written from the app's
 * calls, not the library's code. One day; the month is 0-based as in java.util.Calendar.
 */
package com.prolificinteractive.materialcalendarview;

public final class CalendarDay {

	private final int year;
	private final int month;
	private final int day;

	public CalendarDay(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
