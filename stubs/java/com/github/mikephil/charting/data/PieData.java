/*
 * Stand-in for the pie chart data of MPAndroidChart's 1.x API (com.github.mikephil.charting; no served package
 * has this API): a small replacement written from the app's calls, not the library's code.
 * The x values (slice labels, looked up by each entry's x index; extra ones are unused) and the
 * slices.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieData {

	private final ArrayList<String> xVals;
	private final PieDataSet dataSet;

	public PieData(ArrayList<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public ArrayList<String> getXVals() {
		return xVals;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}
}
