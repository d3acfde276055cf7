/*
 * Stand-in for the legend settings of MPAndroidChart's 1.x API (com.github.mikephil.charting; no served package
 * has this API): a small replacement written from the app's calls, not the library's code.
 * Every chart of the app turns its legend off (NONE), so this holds the settings and the charts
 * draw no legend.
 */
package com.github.mikephil.charting.utils;

public class Legend {

	public enum LegendPosition {
		NONE
	}

	private LegendPosition position = LegendPosition.NONE;
	private float xEntrySpace;
	private float yEntrySpace;

	public void setPosition(LegendPosition position) {
		this.position = position;
	}

	public void setXEntrySpace(float space) {
		xEntrySpace = space;
	}

	public void setYEntrySpace(float space) {
		yEntrySpace = space;
	}
}
