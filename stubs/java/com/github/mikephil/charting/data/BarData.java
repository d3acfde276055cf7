/*
 * Stand-in for the bar chart data of MPAndroidChart's 1.x API (com.github.mikephil.charting; no served package
 * has this API): a small replacement written from the app's calls, not the library's code.
 * The x values (one label per bar slot) and the bar series.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarData {

	private final ArrayList<String> xVals;
	private final ArrayList<BarDataSet> dataSets;

	public BarData(ArrayList<String> xVals, ArrayList<BarDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public ArrayList<String> getXVals() {
		return xVals;
	}

	public ArrayList<BarDataSet> getDataSets() {
		return dataSets;
	}
}
