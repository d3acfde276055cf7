/*
 * Stand-in for the data point of MPAndroidChart's 1.x API (com.github.mikephil.charting; no served package
 * has this API): a small replacement written from the app's calls, not the library's code.
 * One value at one x index (the position of its label in the chart data's x values).
 */
package com.github.mikephil.charting.data;

public class Entry {

	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
