/*
 * Stand-in for the selection callback of MPAndroidChart's 1.x API (com.github.mikephil.charting; no served package
 * has this API): a small replacement written from the app's calls, not the library's code.
 * Told when a tap selects a slice or bar, or selects nothing.
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

	void onValueSelected(Entry e, int dataSetIndex);

	void onNothingSelected();
}
