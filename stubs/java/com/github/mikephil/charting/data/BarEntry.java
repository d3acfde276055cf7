/*
 * Stand-in for the bar data point of MPAndroidChart's 1.x API (com.github.mikephil.charting; no served package
 * has this API): a small replacement written from the app's calls, not the library's code.
 * One bar: its value and x index.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}
